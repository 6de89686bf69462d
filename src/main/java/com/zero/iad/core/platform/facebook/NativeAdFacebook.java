/*
 * Loads a Facebook Audience Network native ad, converts it to a TAdNativeInfo and forwards events
 * to a BaseAdListener. isPlatformItem must store a non-null AdItem before loadAd, which otherwise
 * only logs. On load, the title and description go through MediaControl's sensitivity check: a
 * flagged ad is reported and failed with SENSITIVE_ERROR, otherwise it is reported with status
 * "200" and handed over through onNativeInfoLoaded. The host then calls registerView to attach its
 * views and fire impression tracking, and unregisterView or destroy to release them.
 */
package com.zero.iad.core.platform.facebook;

import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.config.MediaControl;
import com.zero.iad.core.constants.AdSource;
import com.zero.iad.core.api.AdRequestOwner;
import com.zero.iad.core.api.BaseAdListener;
import com.zero.iad.core.api.NativePlatform;
import com.zero.iad.core.request.StatisticsReporter;
import com.zero.iad.core.platform.BasePlatformAd;
import com.zero.iad.core.tracker.TrackerHelper;
import com.zero.iad.core.utils.AdEventTracker;
import com.zero.iad.core.utils.AdUtils;
import com.zero.iad.core.utils.Logger;

import java.util.HashMap;
import java.util.List;

public class NativeAdFacebook
        extends BasePlatformAd
        implements NativePlatform {

    private String placementId;
    private BaseAdListener listener;
    private NativeAd nativeAd;
    private AdItem adItem;

    public NativeAdFacebook(AdRequestOwner owner) {
        super(owner);
    }


    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void loadAd() {
        // The stored AdItem acts as a precondition; without one, nothing is loaded and the
        // listener gets no callback.
        if (adItem != null) {
            nativeAd = new NativeAd(com.transsion.core.AppContext.getContext(), placementId);
            Logger.getInstance().d("AdNativeFacebook", "fb native开始加载");

            nativeAd.setAdListener(new AdListener() {

                @Override
                public void onAdClicked(Ad ad) {
                    Logger.getInstance().d("AdNativeFacebook", "fb native 被点击");
                    // No debounce here: every SDK click is reported to the click URLs and
                    // forwarded.
                    if (adItem != null && adItem.getClkUrlsList() != null) {
                        StatisticsReporter.reportClicks("", adItem.getClkUrlsList(), adItem.getCacheNum());
                    }

                    if (listener != null) {
                        AdEventTracker.trackEvent("fan", placementId, "Click", "native");
                        listener.onAdClicked();
                    }

                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    AdEventTracker.trackEvent("fan", placementId, "Impression", "native");
                }

                @Override
                public void onError(Ad ad, AdError adError) {

                    Logger.getInstance().e("AdNativeFacebook", "fb native加载失败，errorCode：" + adError.getErrorCode() + ", msg:" + adError.getErrorMessage());

                    // The conversion runs on every error, but the report and the listener are
                    // reached only while the request is valid.
                    TAdError tadError = AdUtils.toTAdError(adError.getErrorCode());

                    if (isValid()) {
                        HashMap<String, String> map = buildReportMap();
                        map.put("type_code", "2");
                        map.put("status", String.valueOf(adError.getErrorCode()));
                        TrackerHelper.dispatchThirdEvent(adRef, map, true);

                        if (listener != null) {
                            listener.onAdFailed(tadError);
                        }
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {

                    if (isValid()) {
                        // A null ad after a valid load is only logged, so the listener hears
                        // neither success nor failure.
                        if (ad != null) {
                            Logger.getInstance().d("AdNativeFacebook", "fb native加载成功");
                            TAdNativeInfo nativeAdInfo = AdUtils.toNativeInfo(ad);
                            // A sensitive title or description turns the success into a failure:
                            // the report status is SENSITIVE_ERROR's code and the listener gets
                            // onAdFailed, then the method returns before the success report.
                            if (MediaControl.isSensitive(nativeAdInfo.getTitle()) || MediaControl.isSensitive(nativeAdInfo.getDescription())) {
                                HashMap<String, String> map = buildReportMap();
                                map.put("type_code", "2");
                                map.put("status", String.valueOf(TAdError.SENSITIVE_ERROR.getErrorCode()));
                                TrackerHelper.dispatchThirdEvent(adRef, map, true);
                                if (listener != null) {
                                    listener.onAdFailed(TAdError.SENSITIVE_ERROR);
                                }
                                Logger.getInstance().w("AdNativeFacebook", "fb native加载成功，但被过滤");
                                return;
                            }

                            // The success report uses status "200" and goes out even when there is
                            // no listener; the "Loaded" event is tracked only with a listener.
                            HashMap<String, String> map = buildReportMap();
                            map.put("type_code", "2");
                            map.put("status", "200");
                            TrackerHelper.dispatchThirdEvent(adRef, map, true);

                            if (listener != null) {
                                AdEventTracker.trackEvent("fan", placementId, "Loaded", "native");
                                listener.onNativeInfoLoaded(nativeAdInfo);
                            }
                        } else {
                            Logger.getInstance().e("AdNativeFacebook", "fb native加载成功, 但ad为空");
                        }


                    } else {
                        Logger.getInstance().d("AdNativeFacebook", "fb native加载成功,但超时不显示");
                    }
                }
            });

            // Timing starts just before the SDK load, so "during" covers only the network fetch.
            requestTime = System.currentTimeMillis();
            AdEventTracker.trackEvent("fan", placementId, "LoadAd", "native");
            nativeAd.loadAd();

        } else {
            // Reached when isPlatformItem has not stored a non-null item.
            Logger.getInstance().e("AdNativeFacebook", "admob native adView为空，开始加载失败");
        }
    }

    @Override
    public void registerView(View adView, List<View> clickableViews, TAdNativeInfo nativeInfo) {
        // Registration needs a non-null view and an ad that the SDK reports as loaded; otherwise
        // the call does nothing, and impression URLs and onAdShow are skipped.
        if (adView != null && nativeAd != null && nativeAd.isAdLoaded()) {
            nativeAd.registerViewForInteraction(adView, clickableViews);

            // Impression URLs are sent each time registration succeeds, so registering the same ad
            // twice reports twice.
            if (adItem != null && adItem.getImptrackers() != null) {
                StatisticsReporter.reportImpressions("",adItem.getImptrackers(), adItem.getCacheNum());
            }

            if (listener != null) {
                AdEventTracker.trackEvent("fan", placementId, "Show", "native");
                listener.onAdShow();

            }
        }

    }

    /**
     * The nativeInfo argument is ignored; the current SDK ad's views are unregistered.
     */
    @Override
    public void unregisterView(TAdNativeInfo nativeInfo) {
        if ( nativeAd != null ) {
            nativeAd.unregisterView();
        }
    }



    /**
     * Stores the item, null included, which also decides whether loadAd proceeds; returns true
     * only for a non-null FAN item.
     */
    @Override
    public boolean isPlatformItem(AdItem adItem) {
        this.adItem = adItem;
        return this.adItem != null && this.adItem.getAdSource() == AdSource.AD_FAN;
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

        // The SDK ad is destroyed but keeps its listener and stays referenced; clearing adItem and
        // listener means later callbacks report no URLs and reach no listener.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (adItem != null) {
            adItem = null;
        }
        if (listener != null) {
            listener = null;
        }
        Logger.getInstance().d("AdNativeFacebook", "fb native destroy");
    }


}
