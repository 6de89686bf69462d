/*
 * Forwards each alliance event to the caller's listener when one is set. Both load forms and
 * errors run endLoad on the BaseAd first. Show, click, close and click-intercept pass straight
 * through.
 */
package com.zero.mediation.listener;

import com.zero.common.bean.InterceptAdapter;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdNativeInfo;
import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.mediation.ad.BaseAd;

import java.util.List;

/**
 * Stands between an ad slot and the caller's alliance listener (which may be null): an ad or an
 * error ends the slot's load (timer stopped, result tracked) before the caller hears of it.
 */
public class AllianceListenerWrapper extends TAdAllianceListener {
    private final TAdAllianceListener listener;
    private final BaseAd baseAd;

    public AllianceListenerWrapper(BaseAd baseAd) {
        this(null, baseAd);
    }

    public AllianceListenerWrapper(TAdAllianceListener listener, BaseAd baseAd) {
        this.listener = listener;
        this.baseAd = baseAd;
    }

    /**
     * The timer stops first so the timeout cannot fire after a result; code is 0 for a load and
     * the network's error code for an error.
     */
    private void endLoad(boolean loaded, int code) {
        baseAd.stopTimer();
        baseAd.setLoaded(loaded);
        baseAd.setLoading(false);
        baseAd.logReqAdResponse(code);
    }

    @Override
    public void onAllianceStart() {
        if (listener != null) {
            listener.onAllianceStart();
        }
    }

    @Override
    public void onAllianceLoad() {
        endLoad(true, 0);
        if (listener != null) {
            listener.onAllianceLoad();
        }
    }

    /**
     * The native form of the load ends the load exactly as the plain form does.
     */
    @Override
    public void onAllianceLoad(List<TAdNativeInfo> adNativeInfos) {
        endLoad(true, 0);
        if (listener != null) {
            listener.onAllianceLoad(adNativeInfos);
        }
    }

    /**
     * errorCode must not be null, since its code is read before the caller is told.
     */
    @Override
    public void onAllianceError(TAdErrorCode errorCode) {
        endLoad(false, errorCode.getErrorCode());
        if (listener != null) {
            listener.onAllianceError(errorCode);
        }
    }

    @Override
    public void onShow() {
        if (listener != null) {
            listener.onShow();
        }
    }

    @Override
    public void onClicked() {
        if (listener != null) {
            listener.onClicked();
        }
    }

    @Override
    public void onClosed() {
        if (listener != null) {
            listener.onClosed();
        }
    }

    @Override
    public void onClickIntercept(InterceptAdapter interceptAdapter) {
        if (listener != null) {
            listener.onClickIntercept(interceptAdapter);
        }
    }
}
