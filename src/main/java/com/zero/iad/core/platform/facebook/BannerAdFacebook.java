/*
 * Loads a Facebook Audience Network banner and forwards its events to a BaseAdListener. The call
 * order is setPlacementId, setBannerType and setAdListener, then createView, which builds the
 * AdView and starts timing, then loadAd. SDK callbacks first check isValid, so loads and errors
 * that arrive after the owning request timed out only get logged. Successes and errors are
 * reported through TrackerHelper with type_code "2" and a status. Clicks and impressions are also
 * sent to the server URLs of the AdItem stored by isPlatformItem.
 */
package com.zero.iad.core.platform.facebook;

import android.content.Context;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.constants.AdSource;
import com.zero.iad.core.api.AdPlatform;
import com.zero.iad.core.api.AdRequestOwner;
import com.zero.iad.core.api.BannerPlatform;
import com.zero.iad.core.api.BaseAdListener;
import com.zero.iad.core.request.StatisticsReporter;
import com.zero.iad.core.platform.BasePlatformAd;
import com.zero.iad.core.tracker.TrackerHelper;
import com.zero.iad.core.utils.AdEventTracker;
import com.zero.iad.core.utils.AdUtils;
import com.zero.iad.core.utils.Logger;

import java.util.HashMap;

public class BannerAdFacebook
        extends BasePlatformAd
        implements BannerPlatform, AdPlatform{

    /**
     * Built only in createView and set to null by destroy, so loadAd depends on a prior
     * createView.
     */
    private AdView adView;
    private AdSize adSize;
    private int bannerType;
    private String placementId;
    private BaseAdListener listener;
    private AdItem adItem;
    /**
     * Time of the last counted click, used for the 2000 ms debounce in onAdClicked.
     */
    private long lastClickTime;

    public BannerAdFacebook(AdRequestOwner owner) {
        super(owner);
    }

    @Override
    public void setBannerType(int type) {
        this.bannerType = type;
    }

    @Override
    public View createView(Context ctx) {

        // 0 maps to height 50, 1 to height 90 and 2 to the interstitial size; any other type
        // leaves adSize as it was, which is null on the first call.
        switch (bannerType) {
            case 0:
                adSize = AdSize.BANNER_HEIGHT_50;
                break;
            case 1:
                adSize = AdSize.BANNER_HEIGHT_90;
                break;
            case 2:
                adSize = AdSize.INTERSTITIAL;
                break;
        }

        adView = new AdView(ctx, placementId, adSize);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdClicked(Ad ad) {
                Logger.getInstance().d("AdBannerFacebook", "fb banner被点击");
                long clickTime = System.currentTimeMillis();
                // Clicks within 2000 ms of the last counted one are dropped; with clicks at 10000,
                // 11500 and 12100, the second is ignored and the third counts. lastClickTime is
                // updated even when no listener is set.
                if (clickTime - lastClickTime > 2000) {
                    if (adItem != null && adItem.getClkUrlsList() != null) {
                        StatisticsReporter.reportClicks("", adItem.getClkUrlsList(),adItem.getCacheNum());
                    }

                    if (listener != null) {
                        AdEventTracker.trackEvent("fan", placementId, "Click", "banner");
                        listener.onAdClicked();
                    }
                    lastClickTime = clickTime;
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                AdEventTracker.trackEvent("fan", placementId, "Impression", "banner");
            }

            @Override
            public void onError(Ad ad, AdError adError) {

                Logger.getInstance().e("AdBannerFacebook", "fb banner加载错误，errorCode:" + adError.getErrorCode() + ", msg:" +adError.getErrorMessage()  );

                // An error after the owner timed out or was collected is only logged, and the
                // listener is not told.
                if (isValid()) {
                    Logger.getInstance().e("AdBannerFacebook", adError.getErrorMessage());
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


                // A success is reported with status "200"; the "Loaded" and "Show" events bracket
                // onAdLoaded and are tracked only when a listener exists.
                if (isValid()) {
                    HashMap<String, String> map = buildReportMap();
                    map.put("type_code", "2");
                    map.put("status", "200");
                    TrackerHelper.dispatchThirdEvent(adRef, map, true);

                    Logger.getInstance().d("AdBannerFacebook", "fb banner加载成功");
                    if (listener != null) {

                        AdEventTracker.trackEvent("fan", placementId, "Loaded", "banner");
                        listener.onAdLoaded();
                        AdEventTracker.trackEvent("fan", placementId, "Show", "banner");
                    }
                } else {
                    Logger.getInstance().d("AdBannerFacebook", "fb banner加载成功,但超时不显示");
                }
            }
        });
        // Timing starts when the view is created rather than in loadAd, so "during" includes the
        // time between the two calls.
        requestTime = System.currentTimeMillis();
        return adView;
    }

    /**
     * Returns false on every path.
     */
    @Override
    public boolean isAvailable() {

        try {
            Logger.getInstance().d("AdBannerFacebook", "此tan版本没有fb");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().e("AdBannerFacebook", "fb平台不存在，Platform not exists");
        }
        return false;
    }

    @Override
    public void loadAd() {
        Logger.getInstance().d("AdBannerFacebook", "fb banner开始加载");
        AdEventTracker.trackEvent("fan", placementId, "LoadAd", "banner");
        // Throws if createView has not run or destroy has cleared the view.
        adView.loadAd();
    }

    /**
     * A non-null item is stored for later click reporting even when its source is not FAN; a null
     * item leaves any earlier stored item in place.
     */
    @Override
    public boolean isPlatformItem(AdItem adItem) {

        if (adItem == null) {
            Logger.getInstance().e("AdBannerFacebook", "AdItem为空");
            return false;
        } else {
            this.adItem = adItem;
            return this.adItem.getAdSource() == AdSource.AD_FAN;
        }

    }

    @Override
    public void setPlacementId(String placementId) {
        this.placementId  = placementId;
    }


    @Override
    public void setAdListener(BaseAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {

        // The listener is detached before destroy so that no SDK callback reaches this object
        // afterward; a later load needs a new createView.
        if (adView != null) {
            adView.setAdListener(null);
            adView.destroy();
            adView = null;
        }
        Logger.getInstance().d("AdBannerFacebook", "fb banner 销毁");

    }


}
