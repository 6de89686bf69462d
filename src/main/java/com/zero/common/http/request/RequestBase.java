/*
 * Abstract base of server requests. The setters return the subclass type T so calls chain.
 * netRequestPreExecute checks the network before handing over to the subclass's
 * netRequestPosExecute; without a network, the listener gets NETWORK_ERROR and nothing is sent.
 */
package com.zero.common.http.request;

import com.transsion.core.utils.NetworkChecker;
import com.zero.common.bean.TAdErrorCode;
import com.zero.mediation.net.callback.SspRequestListener;

/**
 * Base of the SSP server requests: a listener and a slot; netRequestPreExecute sends the request
 * when the device has a network and reports NETWORK_ERROR otherwise.
 */
public abstract class RequestBase<T extends RequestBase> {
    /** Cleared by cancelRequest, so a cancelled request reports nothing. */
    protected SspRequestListener listener;
    protected String slotId = "";

    public T setListener(SspRequestListener listener) {
        this.listener = listener;
        // Unchecked cast to T; it holds as long as each subclass names itself as T.
        return (T) this;
    }

    public T setSlotId(String slotId) {
        this.slotId = slotId;
        return (T) this;
    }

    public void cancelRequest() {
        listener = null;
    }

    public void netRequestPreExecute() {
        if (!NetworkChecker.isNetworkAvailable()) {
            // A request that was cancelled, or never given a listener, fails silently here.
            if (listener != null) {
                listener.onServerRequestFailure(TAdErrorCode.NETWORK_ERROR);
            }
        } else {
            netRequestPosExecute();
        }
    }

    protected abstract void netRequestPosExecute();
}
