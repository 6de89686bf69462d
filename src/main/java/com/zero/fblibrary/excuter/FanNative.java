/*
 * Loads native ads from Facebook Audience Network for one placement and passes the ads that
 * survive filtering to the alliance listener held in mAdRequestBody. loadAd chooses a path: a
 * NativeAdsManager batch when more than one ad is requested and the type is not native banner,
 * otherwise a single NativeAd or NativeBannerAd. Both paths wrap each result with PltatformUtil,
 * drop ads with sensitive text or invalid material, and then report either the list or an error.
 * The shared fields nativeAd and nativeInfos are rebuilt on each load and released by destroyAd,
 * which onTimeOut also calls. Views are bound to a delivered ad later through
 * registerViewForInteraction.
 */
package com.zero.fblibrary.excuter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdsManager;
import com.facebook.ads.NativeBannerAd;
import com.transsion.core.AppContext;
import com.zero.common.base.BaseNative;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdNativeInfo;
import com.zero.common.bean.TrackInfor;
import com.zero.common.constant.Constants;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.utils.AutomatedLogUtil;
import com.zero.common.utils.PackageUtil;
import com.zero.common.utils.SensitiveUtil;
import com.zero.fblibrary.excuter.util.PltatformUtil;

import java.util.ArrayList;
import java.util.List;

public class FanNative extends BaseNative {

    private String TAG = "FanNative";

    /**
     * Set only by the single-ad path; ads from the batch path are reachable only through their
     * TAdNativeInfo wrappers.
     */
    private NativeAdBase nativeAd;
    /**
     * Ads accepted by the current load; loadAd replaces it with a new list, so a list already
     * handed to the listener is not filled by a later load.
     */
    private ArrayList<TAdNativeInfo> nativeInfos = new ArrayList<>();

    /**
     * Number of ads to request; values above 1 choose the batch path unless the type is native
     * banner.
     */
    private int adCount;


    /**
     * Requests a single ad.
     */
    public FanNative(Context context, String alliance, String placementId, int adType, TrackInfor trackInfor) {
        this(context, alliance, placementId, 1, adType, trackInfor);
    }

    public FanNative(Context context, String alliance, String placementId, int adCount, int adType, TrackInfor trackInfor) {
        super(context, alliance, placementId, adType, trackInfor);
        this.adCount = adCount;
    }

    /**
     * Passes a null trackInfor and, through the constructor above, an adCount of 1.
     */
    public FanNative(Context context, String alliance, String placementId, int adType) {
        this(context, alliance, placementId,adType, null);
    }

    @Override
    public void loadAd() {
        // Returns silently when the context is gone, with no listener callback and no timer
        // started.
        if (mContext == null || mContext.get() == null) {
            return;
        }
        // When PackageUtil.checkExistFB fails, nothing is requested and the listener gets
        // TAdErrorCode.NO_FB.
        if (PackageUtil.checkExistFB(mContext.get())) {
            AutomatedLogUtil.AutomatedRecord("Fan",mPlacementId,"Native","LoadAd");
            nativeInfos = new ArrayList<>();

            // Example: adCount 3 with a non-banner type goes to loadAds; adCount 3 with native
            // banner, or adCount 1, goes to loadSingleNativeAd and yields at most one ad.
            if (adCount>1&&mAdt != Constants.AdType.NATIVE_BANNER) {
                loadAds();
            } else {
                loadSingleNativeAd();
            }
            // The elapsed times passed to allianceLoad in the callbacks are measured from
            // startTime, and each callback stops the timer started here.
            startTime = System.currentTimeMillis();
            allianceStart();
            startTimer();
        } else {
            AdLogUtil.Log().e(TAG, "not exist fb application");
            if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                mAdRequestBody.getAllianceListener().onAllianceError(TAdErrorCode.NO_FB);
            }
        }
    }

    /**
     * Stores the ad in nativeAd so destroyAd can detach its listener and destroy it; it is built
     * with the application context from AppContext rather than mContext.
     */
    private void loadSingleNativeAd() {
        // ad type 4 requests a native banner ad
        nativeAd = (mAdt == Constants.AdType.NATIVE_BANNER ? new NativeBannerAd(AppContext.getContext().getApplicationContext(), mPlacementId) : new NativeAd(AppContext.getContext().getApplicationContext(), mPlacementId));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                AdLogUtil.Log().d(TAG, "fan native ad media download");

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // The request counts as finished on failure as well as on success.
                isLoaded = true;
                AdLogUtil.Log().d(TAG, "fan native is error, error code is " + adError.getErrorCode() + ", error msg is " + adError.getErrorMessage());

                // Reports the network's own error code and message with the elapsed time, and then
                // forwards the same pair to the listener.
                allianceLoad(System.currentTimeMillis() - startTime, adError.getErrorCode(), adError.getErrorMessage());

                if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                    mAdRequestBody.getAllianceListener().onAllianceError(new TAdErrorCode(adError.getErrorCode(), adError.getErrorMessage()));

                }
                stopTimer();
            }

            @Override
            public void onAdLoaded(Ad ad) {

                isLoaded = true;
                AutomatedLogUtil.AutomatedRecord("Fan",mPlacementId,"Native","Loaded");
                // When the wrapper is null nothing is added, so the empty list leads to the
                // SENSITIVE_ERROR branch below.
                TAdNativeInfo tAdNativeInfo = PltatformUtil.getTAdNativeInfo(ad, mAdt, getTtl(),FanNative.this);

                if (tAdNativeInfo != null) {
                    // A sensitive word in either the title or the description discards the ad and
                    // destroys its wrapper.
                    if (SensitiveUtil.isSensitive(tAdNativeInfo.getTitle()) || SensitiveUtil.isSensitive(tAdNativeInfo.getDescription())) {

                        tAdNativeInfo.destroyAd();


                        AdLogUtil.Log().e(TAG, "fan ad include sensitive word: " + tAdNativeInfo.getTitle() + "," + tAdNativeInfo.getDescription());

                    } else {
                        // Ads whose material fails the check are destroyed instead of being
                        // delivered; the log names a missing icon or image.
                        if (tAdNativeInfo.isMaterielValid()) {
                            nativeInfos.add(tAdNativeInfo);
                        } else {
                            tAdNativeInfo.destroyAd();

                            AdLogUtil.Log().e(TAG, "fan has no icon&image");
                        }
                    }
                }


                AdLogUtil.Log().d(TAG, "fan native ad load finished");
                // With no listener attached the loaded ad has no receiver, so destroyAd releases
                // it.
                if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                    if (nativeInfos.size() > 0) {
                        allianceLoad(System.currentTimeMillis() - startTime, defultCode, defultMsg);
                        if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                            mAdRequestBody.getAllianceListener().onAllianceLoad(nativeInfos);
                        }
                    } else {
                        // An empty list is reported as SENSITIVE_ERROR whichever filter removed
                        // the ad, including a null wrapper.
                        allianceLoad(System.currentTimeMillis() - startTime, TAdErrorCode.SENSITIVE_ERROR.getErrorCode(), TAdErrorCode.SENSITIVE_ERROR.getErrorMessage());
                        if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                            mAdRequestBody.getAllianceListener().onAllianceError(TAdErrorCode.SENSITIVE_ERROR);
                        }
                    }
                } else {
                    destroyAd();
                }
                // Stops the timer started in loadAd once this load has reported.
                stopTimer();


            }

            @Override
            public void onAdClicked(Ad ad) {
                AdLogUtil.Log().d(TAG, "fan ad clicked");

                AutomatedLogUtil.AutomatedRecord("Fan",mPlacementId,"Native","Click");
                // The click goes to the base class tracking first and then to the listener.
                allianceOnclick();
                if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null)
                    mAdRequestBody.getAllianceListener().onClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                AdLogUtil.Log().d(TAG, "fan ad impression");

                AutomatedLogUtil.AutomatedRecord("Fan",mPlacementId,"Native","Impression");
                // The network's impression callback is what counts as a show for tracking and for
                // the listener.
                allianceShow();
                if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null)
                    mAdRequestBody.getAllianceListener().onShow();
            }
        });
        AdLogUtil.Log().d(TAG, "fan native ad start load");
        // The result arrives only through the listener set above.
        nativeAd.loadAd();
    }


    /**
     * Needs its own context check because the manager is built with mContext.get(), unlike the
     * single path.
     */
    private void loadAds() {
        if (mContext == null || mContext.get() == null) {
            return;
        }
        // Repeats the caller's condition, so a native banner type never reaches the manager.
        if (mAdt != Constants.AdType.NATIVE_BANNER) {
            // Asks for adCount ads in one request; these ads are not stored in the nativeAd field.
            final NativeAdsManager adsManager = new NativeAdsManager(mContext.get(), mPlacementId, adCount);
            adsManager.setListener(new NativeAdsManager.Listener() {
                @Override
                public void onAdsLoaded() {
                    isLoaded = true;
                    AdLogUtil.Log().d(TAG, "onAdsLoaded");
                    // Loops over the unique count, which may be below adCount. Example: adCount 5
                    // returns 3 unique ads, so nextNativeAd is called 3 times, and if one fails a
                    // filter the listener gets 2.
                    for (int index = 0; index < adsManager.getUniqueNativeAdCount(); index++) {
                        NativeAd nativeAd = adsManager.nextNativeAd();
                        TAdNativeInfo tAdNativeInfo = PltatformUtil.getTAdNativeInfo(nativeAd, mAdt,getTtl(),FanNative.this);
                        if (tAdNativeInfo != null) {
                            //Sensitive check
                            if (SensitiveUtil.isSensitive(tAdNativeInfo.getTitle()) || SensitiveUtil.isSensitive(tAdNativeInfo.getDescription())) {

                                tAdNativeInfo.destroyAd();

                                AdLogUtil.Log().e(TAG, "fan ad include sensitive word: " + tAdNativeInfo.getTitle() + "," + tAdNativeInfo.getDescription());


                            } else {
                                //ImageView icon&image check
                                if (tAdNativeInfo.isMaterielValid()) {
                                    nativeInfos.add(tAdNativeInfo);
                                } else {
                                    tAdNativeInfo.destroyAd();
                                    AdLogUtil.Log().e(TAG, "fan has no icon&image");
                                }
                            }
                        }
                    }

                    if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                        if (nativeInfos.size() > 0) {
                            allianceLoad(System.currentTimeMillis() - startTime, defultCode, defultMsg);

                            // The listener was already checked as non-null just above.
                            mAdRequestBody.getAllianceListener().onAllianceLoad(nativeInfos);

                        } else {
                            allianceLoad(System.currentTimeMillis() - startTime, TAdErrorCode.SENSITIVE_ERROR.getErrorCode(), TAdErrorCode.SENSITIVE_ERROR.getErrorMessage());
                            mAdRequestBody.getAllianceListener().onAllianceError(TAdErrorCode.SENSITIVE_ERROR);
                        }
                    } else {
                        // With no listener, destroyAd releases the wrappers already added to
                        // nativeInfos.
                        destroyAd();
                    }
                    stopTimer();

                }

                @Override
                public void onAdError(AdError adError) {
                    // Errors from the batch are handled the same way as single-ad errors: report,
                    // forward, stop timer.
                    isLoaded = true;

                    AdLogUtil.Log().d(TAG, "adError:" + adError.getErrorCode() + "," + adError.getErrorMessage());

                    allianceLoad(System.currentTimeMillis() - startTime, adError.getErrorCode(), adError.getErrorMessage());

                    if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                        mAdRequestBody.getAllianceListener().onAllianceError(new TAdErrorCode(adError.getErrorCode(), adError.getErrorMessage()));

                    }
                    stopTimer();

                }
            });

            adsManager.loadAds();
        }

    }


    @Override
    public void registerViewForInteraction(ViewGroup containerView, List<View> clickViews, TAdNativeInfo adNativeInfo) {
        // The wrapper's ad is cast to NativeAdBase; binding is skipped when the container is null
        // or the ad is missing or not loaded.
        NativeAdBase nativeAd = (NativeAdBase) adNativeInfo.getNativeAdWrapper().getNativeAd();
        if (containerView == null || nativeAd == null || !nativeAd.isAdLoaded()) {
            return;
        }
        // Detaches the ad from any earlier views before binding it again.
        unregisterView(adNativeInfo);
        List<View> views = new ArrayList<>();
        // Collects MediaView and AdIconView instances inside the container; if there are several
        // of a kind the last one wins, and a missing one stays null.
        PltatformUtil.findFbMediaViewAndIconView(containerView, views);
        MediaView mediaView = null;
        AdIconView adIcon = null;
        for (View view : views) {
            if (view instanceof AdIconView) {
                adIcon = (AdIconView) view;
            } else if (view instanceof MediaView) {
                mediaView = (MediaView) view;
            }
        }
        // NativeAd binds both media and icon; NativeBannerAd takes only the icon, so a MediaView
        // found for a banner is not used.
        if (nativeAd instanceof NativeAd) {
            ((NativeAd) nativeAd).registerViewForInteraction(containerView, mediaView, adIcon, clickViews);
        }else if(nativeAd instanceof NativeBannerAd){
            ((NativeBannerAd) nativeAd).registerViewForInteraction(containerView, adIcon, clickViews);
        }
        // Recorded whenever the guard above passes, even if the ad is neither subtype.
        AutomatedLogUtil.AutomatedRecord("Fan",mPlacementId,"Native","Show");
    }

    @Override
    public void unregisterView(TAdNativeInfo adNativeInfo) {
        NativeAdBase nativeAd;
        // Reads the ad through the wrapper, so it works for batch ads as well as the single
        // nativeAd.
        nativeAd = (NativeAdBase) adNativeInfo.getNativeAdWrapper().getNativeAd();
        if (nativeAd != null) {
            nativeAd.unregisterView();
        }
    }


    @Override
    public void destroyAd() {
        // Base class cleanup runs before this class releases its own ads.
        super.destroyAd();
        if (nativeAd != null) {
            // Clearing the listener first means later network callbacks no longer reach this
            // instance.
            nativeAd.setAdListener(null);
            nativeAd.destroy();
            nativeAd = null;
        }
        // Releasing every wrapper also covers the batch path, whose ads are never held in
        // nativeAd.
        if (nativeInfos != null && nativeInfos.size() > 0) {
            for (TAdNativeInfo nativeInfo : nativeInfos) {
                nativeInfo.release();
            }
            nativeInfos.clear();
        }
        AdLogUtil.Log().d(TAG, "fan destroy");

    }

    @Override
    public void onTimeOut() {
        // The base class handles the timeout first; here the timeout is reported with the elapsed
        // time, and then everything loaded so far is released.
        super.onTimeOut();

        // Reports the timeout code and message, then releases everything.
        allianceLoad(System.currentTimeMillis() - startTime, TAdErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), TAdErrorCode.NETWORK_TIMEOUT_ERROR.getErrorMessage());

        destroyAd();
    }
}
