/*
 * Loads and shows a Facebook Audience Network interstitial and forwards its events to a
 * BaseAdListener. loadAd builds a new InterstitialAd on the application context, registers the
 * callbacks and starts timing before it loads. Load results are reported through TrackerHelper
 * only while isValid holds. show works only once the ad has loaded, and it fires the impression
 * trackers of the AdItem stored by isPlatformItem. Dismissal or destroy frees the SDK ad, so
 * isLoaded then returns false until loadAd runs again.
 */
package com.zero.iad.core.platform.facebook;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.constants.AdSource;
import com.zero.iad.core.api.AdRequestOwner;
import com.zero.iad.core.api.BaseAdListener;
import com.zero.iad.core.api.InterstitialPlatform;
import com.zero.iad.core.request.StatisticsReporter;
import com.zero.iad.core.platform.BasePlatformAd;
import com.zero.iad.core.tracker.TrackerHelper;
import com.zero.iad.core.utils.AdEventTracker;
import com.zero.iad.core.utils.AdUtils;
import com.zero.iad.core.utils.Logger;

import java.util.HashMap;

public class InterstitialAdFacebook
        extends BasePlatformAd
        implements InterstitialPlatform {


    private InterstitialAd interstitialAd;
    private AdItem adItem;
    private String placementId;

    private BaseAdListener listener;
    private long lastClickTime;

    public InterstitialAdFacebook(AdRequestOwner owner) {
        super(owner);
    }

    /**
     * Does nothing; loadAd takes the application context instead.
     */
    @Override
    public void setContext(Context ctx) {

    }




    /**
     * Returns false on every path.
     */
    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void loadAd() {

        Logger.getInstance().d("AdInterstitialFacebook", "fb 插屏开始加载");
        // A new SDK ad is built on every call and replaces the field, using the current
        // placementId.
        interstitialAd= new InterstitialAd(com.transsion.core.AppContext.getContext(), placementId);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Logger.getInstance().d("AdInterstitialFacebook", "fb 插屏关闭");
                // The ad is freed on dismissal, so isLoaded becomes false and show becomes a no-op
                // until the next loadAd.
                if(interstitialAd!=null){
                    interstitialAd.setAdListener(null);
                    interstitialAd.destroy();
                    interstitialAd=null;
                }

                if (listener != null) {
                    AdEventTracker.trackEvent("fan", placementId, "Closed", "interstitial");
                    listener.onAdClosed();
                }

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Logger.getInstance().e("AdInterstitialFacebook", "fb 插屏加载失败，errorCode:" + adError.getErrorCode() + ", msg:"  + adError.getErrorMessage());
                // Late errors, after the owner timed out or was collected, are only logged, and
                // the listener is not told.
                if (isValid()) {
                    HashMap<String, String> map = buildReportMap();
                    map.put("type_code", "2");
                    map.put("status", String.valueOf(adError.getErrorCode()));
                    TrackerHelper.dispatchThirdEvent(adRef, map, true);

                    TAdError tadError = AdUtils.toTAdError(adError.getErrorCode());
                    if (listener != null) {
                        listener.onAdFailed(tadError);
                    }
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {

                // Reports status "200" and notifies the listener only while the request is still
                // valid; a late load is just logged.
                if (isValid()) {
                    Logger.getInstance().d("AdInterstitialFacebook", "fb 插屏加载成功");
                    HashMap<String, String> map = buildReportMap();
                    map.put("type_code", "2");
                    map.put("status", "200");
                    TrackerHelper.dispatchThirdEvent(adRef, map, true);
                    if (listener != null) {
                        AdEventTracker.trackEvent("fan", placementId, "Loaded", "interstitial");
                        listener.onAdLoaded();
                    }
                } else {
                    Logger.getInstance().e("AdInterstitialFacebook", "fb 插屏加载成功，但超时");
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Logger.getInstance().d("AdInterstitialFacebook", "fb 插屏被点击");
                long thisTime = System.currentTimeMillis();
                // Same 2000 ms debounce as the banner, but lastClickTime is set before the
                // listener runs; for example, clicks at 5000 and 6999 count only once.
                if(thisTime - lastClickTime > 2000) {
                    if (adItem != null && adItem.getClkUrlsList() != null) {
                        StatisticsReporter.reportClicks("", adItem.getClkUrlsList(), adItem.getCacheNum());
                    }
                    lastClickTime = thisTime;
                    if (listener != null) {
                        AdEventTracker.trackEvent("fan", placementId, "Click", "interstitial");
                        listener.onAdClicked();
                    }
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                AdEventTracker.trackEvent("fan", placementId, "Impression", "interstitial");
            }
        });
        // Timing starts right before loadAd, so "during" covers only the SDK load.
        requestTime = System.currentTimeMillis();

        AdEventTracker.trackEvent("fan", placementId, "LoadAd", "interstitial");

        interstitialAd.loadAd();

    }

    @Override
    public void show() {
        Logger.getInstance().d("AdInterstitialFacebook", "fb 插屏 显示"   );
        // Showing does nothing unless the SDK reports a loaded ad. This covers a missing loadAd, a
        // load still pending, and dismissal or destroy.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            AdEventTracker.trackEvent("fan", placementId, "Show", "interstitial");
            interstitialAd.show();

            // Impression URLs are sent, and onAdShow called, right after the show request instead
            // of from the SDK impression callback.
            if (adItem != null && adItem.getImptrackers() != null) {
                StatisticsReporter.reportImpressions("",adItem.getImptrackers(), adItem.getCacheNum());
            }

            if (listener != null) {
                listener.onAdShow();
            }
        }

    }

    /**
     * False when no ad exists, for example before loadAd or after dismissal or destroy.
     */
    @Override
    public boolean isLoaded() {
        if(interstitialAd!=null){
            return interstitialAd.isAdLoaded();
        }
        return false;
    }

    /**
     * Stores the item, null included, so click and impression reporting use whatever was passed
     * last; returns true only for a non-null FAN item.
     */
    @Override
    public boolean isPlatformItem(AdItem adItem) {
        this.adItem = adItem;
        return this.adItem != null && adItem.getAdSource() == AdSource.AD_FAN;
    }

    @Override
    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public void setAdListener(BaseAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        // Detaching the listener first stops SDK callbacks from reaching this object after
        // destroy.
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd.destroy();
            interstitialAd = null;
        }
        Logger.getInstance().d("AdInterstitialFacebook", "fb 插屏 destroy");
    }
}
