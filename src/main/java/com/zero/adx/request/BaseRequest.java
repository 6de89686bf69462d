/*
 * Holds the listener and placement id shared by request classes, with chained setters that return
 * the subclass type T. netRequestPreExecute checks the network first: offline it reports
 * NETWORK_ERROR to the listener, and online it runs the subclass's netRequestPosExecute.
 */
package com.zero.adx.request;

import com.transsion.core.utils.NetworkChecker;
import com.zero.adx.config.ServerHostConfig;
import com.zero.common.bean.TAdErrorCode;
import com.zero.adx.listener.ServerRequestListener;

/**
 * this is the base class of request classes
 */
public abstract class BaseRequest<T extends BaseRequest> {
	protected ServerRequestListener listener = null;
    protected String placementId = "0";

    public T setListener(ServerRequestListener serverRequestListener) {
        this.listener = serverRequestListener;
        return (T) this;
    }

    public T setPlacementId(String placementId) {
        this.placementId = placementId;
        return (T) this;
    }
    /**
     * cancel request
     */
	public void cancelRequest() {
		// This only drops the listener; the subclass callbacks check it for null and then report
		// nothing.
		if (listener != null) {
			listener = null;
		}
	}

    /**
     * do request
     */
	public void netRequestPreExecute() {
		if (!NetworkChecker.isNetworkAvailable()) {
			if (listener != null) {
				listener.onServerRequestFailure(TAdErrorCode.NETWORK_ERROR);
			}
		} else {
			netRequestPosExecute();
		}
	}

    /**
     * implement the do request
     */
	protected abstract void netRequestPosExecute();

	protected String getRequestUrl() {
        return ServerHostConfig.getServerUrl();
    }
}
