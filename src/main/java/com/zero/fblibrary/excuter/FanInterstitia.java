/*
 * Wraps the Facebook Audience Network InterstitialAd for the common ad framework. Each loadAd
 * checks that the Facebook app is installed and replaces any previous ad object with a new one. It
 * then registers a listener that maps SDK callbacks to alliance tracking and AllianceListener
 * events, loads the ad and starts the base-class timer. show displays the ad only when the SDK
 * reports it loaded and still valid. A load callback stops the timer. If the timer fires first,
 * onTimeOut records a timeout and destroyAd drops the ad and its listener.
 */
package com.zero.fblibrary.excuter;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.zero.common.base.BaseInterstitial;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TrackInfor;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.utils.AutomatedLogUtil;
import com.zero.common.utils.PackageUtil;

public class FanInterstitia extends BaseInterstitial {

    private InterstitialAd interstitialAd;

    public FanInterstitia(Context context, String alliance, String mPlacementId) {
        this(context, alliance, mPlacementId, null);
    }

    public FanInterstitia(Context context, String alliance, String mPlacementId, TrackInfor trackInfor) {
        super(context, alliance, mPlacementId, trackInfor);
        AdLogUtil.Log().d("FanInterstitia" , "placemen id:=" + mPlacementId);
    }

    @Override
    public void loadAd() {
        // If the context is already gone, this check is skipped and the next check ends the load.
        if (mContext!=null && mContext.get()!=null && !PackageUtil.checkExistFB(mContext.get())){//  如果不存在 fb
            AdLogUtil.Log().e("FanInterstitia" , "not exist fb application");
            if (mAdRequestBody != null && mAdRequestBody.getAllianceListener()!=null)
                mAdRequestBody.getAllianceListener().onAllianceError(TAdErrorCode.NO_FB);
            return;
        }
        // Without a live context no ad can be built, so the load ends with no callback to the
        // listener.
        if (mContext == null || mContext.get() == null)
            return;

        AutomatedLogUtil.AutomatedRecord("Fan", mPlacementId, "Interstitia", "LoadAd");

        // A fresh ad object is created on every load, using the application context. The one of an
        // earlier load is destroyed first, so its callbacks no longer reach the listener.
        destroyAd();
        interstitialAd = new InterstitialAd(mContext.get().getApplicationContext(), mPlacementId);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // The isLoaded field is set on error too, marking that this load has ended. The
                // isLoaded() method below instead asks the SDK whether an ad is ready.
                isLoaded = true;

                AdLogUtil.Log().e("FanInterstitia" , "interstitia is error, error code is " + error.getErrorCode() +
                        ", error msg is " + error.getErrorMessage());
                allianceLoad(System.currentTimeMillis()-startTime , error.getErrorCode() , error.getErrorMessage());
                if (mAdRequestBody!=null && mAdRequestBody.getAllianceListener()!=null)
                    mAdRequestBody.getAllianceListener().onAllianceError(new TAdErrorCode(error.getErrorCode(),error.getErrorMessage()));
                // Stops the timeout so onTimeOut does not report a second result for the same
                // load.
                stopTimer();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                isLoaded = true;

                AdLogUtil.Log().d("FanInterstitia" , "interstitia is Loaded");

                AutomatedLogUtil.AutomatedRecord("Fan", mPlacementId, "Interstitia", "Loaded");
                allianceLoad(System.currentTimeMillis()-startTime , defultCode , defultMsg);
                if (mAdRequestBody!=null && mAdRequestBody.getAllianceListener()!=null){
                    mAdRequestBody.getAllianceListener().onAllianceLoad();
                }
                stopTimer();
            }

            @Override
            public void onAdClicked(Ad ad) {

                AdLogUtil.Log().d("FanInterstitia" , "interstitia is click");
                AutomatedLogUtil.AutomatedRecord("Fan", mPlacementId, "Interstitia", "Click");
                allianceOnclick();
                if (mAdRequestBody!=null && mAdRequestBody.getAllianceListener()!=null)
                    mAdRequestBody.getAllianceListener().onClicked();

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                AutomatedLogUtil.AutomatedRecord("Fan", mPlacementId, "Interstitia", "Impression");
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                AdLogUtil.Log().d("FanInterstitia" , "fan interstitia ad show");
                if (mAdRequestBody != null && mAdRequestBody.getAllianceListener()!=null)
                    mAdRequestBody.getAllianceListener().onShow();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

                AdLogUtil.Log().d("FanInterstitia" , "interstitia close");
                AutomatedLogUtil.AutomatedRecord("Fan", mPlacementId, "Interstitia", "Closed");
                if (mAdRequestBody!=null && mAdRequestBody.getAllianceListener()!=null)
                    mAdRequestBody.getAllianceListener().onClosed();
            }
        });

        AdLogUtil.Log().d("FanInterstitia" , "fan interstitia ad start load, placement id is:=" + mPlacementId);
        // The ad object was just created, so this normally passes. startTime is the base for the
        // durations reported by the callbacks and onTimeOut.
        if (interstitialAd!=null && !interstitialAd.isAdLoaded()){
            interstitialAd.loadAd();
            startTime = System.currentTimeMillis();
            allianceStart();
            startTimer();
        }
    }

    @Override
    public void show() {
        // Exceptions from the SDK's show are caught and only logged, so they do not reach the
        // caller.
        try {
            // Shown only when the SDK reports the ad loaded and not invalidated. Otherwise the
            // call only logs.
            if (interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated()){
                interstitialAd.show();
                allianceShow();
                AdLogUtil.Log().d("FanInterstitia", "fan interstitial ad show");
                AutomatedLogUtil.AutomatedRecord("Fan", mPlacementId, "Interstitia", "Show");
            }
            else
                AdLogUtil.Log().e("FanInterstitia" , "fan interstitial is not ready or ad invalidated ");
        }catch (Exception e){
            AdLogUtil.Log().e("FanInterstitia" , "show exception");
        }
    }

    @Override
    public boolean isExpired() {
        if (interstitialAd!=null){
            // Expired when the SDK has invalidated the ad or when the base-class expiry rule says
            // so.
            return interstitialAd.isAdInvalidated() || super.isExpired();
        }else {
            return super.isExpired();
        }
    }

    @Override
    public boolean isLoaded() {
        if (interstitialAd != null){
            // Reflects the SDK's own state. It is false after destroyAd or a timeout, since the ad
            // object is then null.
            return interstitialAd.isAdLoaded();
        }
        return false;
    }

    @Override
    public void destroyAd() {
        super.destroyAd();

        if (interstitialAd!=null){
            // The listener is removed before destroy, so late callbacks from this ad reach
            // nothing.
            interstitialAd.setAdListener(null);
            interstitialAd.destroy();
            interstitialAd = null;
            AdLogUtil.Log().d("FanInterstitia" , "Fan interstitia destroy");
        }
    }

    @Override
    public void onTimeOut() {
        super.onTimeOut();
        // Tracks the elapsed time since the load with the network-timeout code, then destroys the
        // ad so any late result is ignored.
        allianceLoad(System.currentTimeMillis() - startTime , TAdErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode() , "timeout");
        destroyAd();
    }
}
