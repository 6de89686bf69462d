/*
 * Forwards mediation events to the caller's listener when one is set. onMediationError and
 * onTimeOut then use endLoad to pass an error to the alliance listener in the slot's current
 * request body.
 */
package com.zero.mediation.listener;

import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.interfacz.TAdMediationListener;
import com.zero.mediation.ad.BaseAd;

/**
 * Stands between an ad slot and the caller's mediation listener (which may be null). A mediation
 * error or a timeout ends the load, so it also reaches the slot's alliance listener as
 * onAllianceError, for callers that listen only there.
 */
public class MediationListenerWrapper implements TAdMediationListener {
    private final TAdMediationListener listener;
    private final BaseAd baseAd;

    public MediationListenerWrapper(BaseAd baseAd) {
        this(null, baseAd);
    }

    public MediationListenerWrapper(TAdMediationListener listener, BaseAd baseAd) {
        this.listener = listener;
        this.baseAd = baseAd;
    }

    private void endLoad(TAdErrorCode error) {
        // Read from the slot at the time of the error, so a body set after the load began is the
        // one told; nothing happens when there is no body or no alliance listener.
        TAdRequestBody body = baseAd.getRequestBody();
        if (body != null && body.getAllianceListener() != null) {
            body.getAllianceListener().onAllianceError(error);
        }
    }

    @Override
    public void onMediationStartLoad() {
        if (listener != null) {
            listener.onMediationStartLoad();
        }
    }

    @Override
    public void onMediationLoad(int loadType) {
        if (listener != null) {
            listener.onMediationLoad(loadType);
        }
    }

    @Override
    public void onMediationError(TAdErrorCode errorCode) {
        if (listener != null) {
            listener.onMediationError(errorCode);
        }
        endLoad(errorCode);
    }

    @Override
    public void onTimeOut() {
        if (listener != null) {
            listener.onTimeOut();
        }
        // A timeout carries no error code of its own, so the alliance listener hears
        // NETWORK_TIMEOUT_ERROR.
        endLoad(TAdErrorCode.NETWORK_TIMEOUT_ERROR);
    }
}
