/*
 * Binds an interstitial slot to BaseAd. createAdapter gives an InterstitialHandler the slot id and
 * the request body, and show asks that handler for its interstitial. Only the interstitial ad type
 * is accepted and only a non-empty load id is a valid slot. onAdDataReady and onAdUpdate do
 * nothing for this slot.
 */
package com.zero.mediation.ad;

import android.content.Context;
import android.text.TextUtils;

import com.zero.common.base.BaseInterstitial;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.constant.Constants;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.handler.AdAdapter;
import com.zero.mediation.interstitial.InterstitialHandler;

/**
 * An interstitial slot: loadAd loads an interstitial over the slot's networks, show() opens it.
 */
public class TInterstitialAd extends BaseAd {

    public TInterstitialAd(Context context, String slotId) {
        super(context, slotId);
    }

    /** Opens the loaded interstitial unless it has expired. */
    public void show() {
        InterstitialHandler handler = (InterstitialHandler) getAdapter();
        BaseInterstitial interstitial = handler == null ? null : handler.getInterstitial();
        // A missing, unloaded or expired interstitial is skipped silently: it is not shown, no use
        // is logged and the caller gets no callback.
        if (interstitial != null && interstitial.isLoaded() && !interstitial.isExpired()) {
            interstitial.show();
            // Use is logged after show, so only interstitials that were actually opened are
            // counted.
            logReqAdUse();
        }
    }

    @Override
    protected AdAdapter createAdapter() {
        return new InterstitialHandler(slotId, mAdRequestBody);
    }

    @Override
    public int getAdt() {
        return Constants.AdType.INTERSTITIAL;
    }

    @Override
    protected boolean isAdTypeSupported(int adType) {
        return adType == Constants.AdType.INTERSTITIAL;
    }

    /** No network of the config could build an interstitial. */
    @Override
    protected void onAdLoaded(ResponseBody responseBody) {
        if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
            mAdRequestBody.getAllianceListener().onAllianceError(TAdErrorCode.RESPONSE_ERROR);
        }
    }

    @Override
    protected void onAdDataReady(ResponseBody responseBody) {
    }

    @Override
    protected boolean isValidSlot(String loadId) {
        return !TextUtils.isEmpty(loadId);
    }

    @Override
    protected void onAdUpdate(ResponseBody responseBody) {
    }
}
