/*
 * Shows a splash ad inside a RelativeLayout. loadAd checks the network and config, then takes a
 * cached ad item stored under "ad_cache", builds a platform ad for it by material type and source,
 * and then starts SplashAdLoadServer with the placement id. The private adListener gets the
 * platform callbacks, passes each one on to the request's own listener, draws the ad with
 * SelfAdRenderer or NativeAdRenderer, adds the ad mark and a countdown, and fades the children out
 * on failure, click, close or timeout. loadPlatformAd sets adItem and platformAd, which the render
 * methods then read. destroy clears the request, timer, children and listener and stops the
 * service.
 */
package com.zero.iad.core.ad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.transsion.athena.config.EventParamsBuilder;
import com.transsion.core.AppContext;
import com.transsion.core.utils.NetworkChecker;
import com.transsion.tracker.Analytics;
import com.zero.iad.core.R;
import com.zero.iad.core.ad.request.AdRequest2;
import com.zero.iad.core.api.AdPlatform;
import com.zero.iad.core.api.AdRequestOwner;
import com.zero.iad.core.api.BaseAdListener;
import com.zero.iad.core.api.InterceptListenerHolder;
import com.zero.iad.core.api.NativePlatform;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.CacheAdItem;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.bean.response.ImptrackersBean;
import com.zero.iad.core.compatible.CompatibleListener;
import com.zero.iad.core.config.MediaControl;
import com.zero.iad.core.constants.AdSource;
import com.zero.iad.core.cache.AdCacheRepository;
import com.zero.iad.core.request.StatisticsReporter;
import com.zero.iad.core.platform.banner.SelfImageAd;
import com.zero.iad.core.platform.banner.SelfNativeAd;
import com.zero.iad.core.render.NativeAdRenderer;
import com.zero.iad.core.render.SelfAdRenderer;
import com.zero.iad.core.service.SplashAdLoadServer;
import com.zero.iad.core.tracker.Tracker;
import com.zero.iad.core.tracker.TrackerImpl;
import com.zero.iad.core.utils.ConfigUtils;
import com.zero.iad.core.utils.Logger;
import com.zero.adx.util.NetworkTypeUtil;
import com.zero.iad.core.utils.SdkInfo;
import com.zero.iad.core.widget.CountTimeView;

public class TAdSplashView extends RelativeLayout implements AdRequestOwner {

    private final String TAG = "TAdSplashView";
    /**
     * Created in the constructor but never read by the shown methods; impressions go through
     * StatisticsReporter and Analytics instead.
     */
    private Tracker tracker;
    /**
     * Rebuilt on every loadAd call that gets past the network and config checks, so no cache state
     * carries over between loads.
     */
    private AdCacheRepository adCache;
    private AdRequest2 adRequest;

    private BaseAdListener adListener;
    /**
     * Set by loadPlatformAd before the platform ad loads. The render, countdown and reporting
     * methods read it without a null check, so it must be set before any load callback arrives.
     */
    private AdItem adItem;
    /**
     * Assigned only for the material type and source pairs that loadPlatformAd supports. For any
     * other pair it keeps its earlier value, which is null on the first load.
     */
    private AdPlatform platformAd = null;
    private OnSkipListener skipListener;
    private CountTimeView countTimeView;
    /**
     * Sent to the load service, the platform ad and every analytics event. Set it before loadAd;
     * otherwise those calls carry the empty default.
     */
    private String placementId = "";

    public TAdSplashView(Context context) {
        this(context, null);
    }

    public TAdSplashView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TAdSplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The default request has no listener, so callbacks are not passed on until setAdRequest
        // or setSplashListener supplies one.
        adRequest = new AdRequest2.AdRequestBuilder().build();
        tracker = new TrackerImpl();
        // Every callback null-checks the request and its listener, because destroy sets adRequest
        // to null while callbacks may still be on their way.
        adListener = new BaseAdListener() {
            @Override
            public void onNativeInfoLoaded(TAdNativeInfo ad) {
                if (adRequest != null && adRequest.getListener() != null) {
                    Logger.getInstance().d(TAG, "onAdLoaded");
                    adRequest.getListener().onAdLoaded();
                }
                // The fill event is sent before rendering, so a fill is counted even if rendering
                // then throws.
                reportFill();
                renderNativeAd(ad);
            }

            @Override
            public void onAdLoaded() {
                if (adRequest != null && adRequest.getListener() != null) {
                    Logger.getInstance().d(TAG, "onAdLoaded");
                    adRequest.getListener().onAdLoaded();
                }
                reportFill();
                // This path reads the adItem field because onAdLoaded carries no payload. Without
                // an item, nothing is drawn, but the fill event has already been sent.
                if (adItem != null) {
                    renderSelfAd(adItem);
                }
            }

            @Override
            public void onAdFailed(TAdError error) {
                Logger.getInstance().e(TAG, "onError:" + error.toString());
                if (adRequest != null && adRequest.getListener() != null) {
                    adRequest.getListener().onAdFailed(error);
                }
                // A zero duration removes the children at once, so a failed load leaves nothing on
                // screen.
                fadeOutAndRemove(0L);
            }

            @Override
            public void onAdClicked() {
                if (adRequest != null && adRequest.getListener() != null) {
                    Logger.getInstance().d(TAG, "onAdClicked");
                    adRequest.getListener().onAdClicked();
                }
                // The click fade runs 500 ms, longer than the 100 ms used for close and timeout.
                fadeOutAndRemove(500L);
            }

            @Override
            public void onAdShow() {
                // Fires the item's own impression trackers when the ad is shown. This is separate
                // from the analytics "imp" event that the render methods send.
                trackImpression();
                if (adRequest != null && adRequest.getListener() != null) {
                    Logger.getInstance().d(TAG, "onAdShow");
                    adRequest.getListener().onAdShow();
                }
            }

            @Override
            public void onAdClosed() {
                if (adRequest != null && adRequest.getListener() != null) {
                    Logger.getInstance().d(TAG, "onAdClosed");
                    adRequest.getListener().onAdClosed();
                }
                reportClose();
                fadeOutAndRemove(100L);
            }

            @Override
            public void onTimeOut() {
                if (adRequest != null && adRequest.getListener() != null) {
                    Logger.getInstance().e(TAG, "onTimeOut");
                    adRequest.getListener().onTimeOut();
                }
                fadeOutAndRemove(100L);
            }
        };
    }

    public void setOnSkipListener(OnSkipListener skipListener) {
        this.skipListener = skipListener;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setAdRequest(AdRequest2 adRequest) {
        this.adRequest = adRequest;
    }

    @Override
    public AdRequest2 getAdRequest() {
        return adRequest;
    }

    public void setAdListener(BaseAdListener adListener) {

    }

    /**
     * Wraps the caller's listener in CompatibleListener. If a request exists, its listener is
     * replaced; if not, a new request is built that holds only this listener.
     */
    @Deprecated
    public void setSplashListener(BaseAdListener adListener) {
        if (adRequest != null) {
            adRequest.setListener(new CompatibleListener(adListener));
        } else {
            this.adRequest = new AdRequest2.AdRequestBuilder().setListener(new CompatibleListener(adListener)).build();
        }
    }

    public String getPlacementId() {
        return this.placementId;
    }

    /**
     * Sends nothing when the item or its tracker list is null. The item's cache count is passed
     * along with the trackers.
     */
    private void trackImpression() {
        if (adItem != null && adItem.getImptrackers() != null) {
            StatisticsReporter.reportImpressions("", adItem.getImptrackers(), adItem.getCacheNum());
        }
    }

    /**
     * Network and config failures go through adListener, so they also clear the view. Cache misses
     * and expiry call the request listener directly and leave the view as it is.
     */
    public void loadAd() {

        if (!NetworkChecker.isNetworkAvailable()) {
            if (adListener != null) {
                adListener.onAdFailed(TAdError.NETWORK_ERROR);
            }
            return;
        }

        // This runs only after the network check succeeds, so an offline call leaves media config
        // as it was.
        MediaControl.closeMediaConfig();

        if (ConfigUtils.getConfigError() != null) {
            if (adListener != null) {
                adListener.onAdFailed(ConfigUtils.getConfigError());
            }
            return;
        }
        adCache = new AdCacheRepository();
        // A cached entry counts only when its image is cached too. An entry without a cached image
        // is reported as AD_NO_CACHED and is not cleared.
        CacheAdItem cachedAd = adCache.getAdItem("ad_cache");
        if (cachedAd != null && cachedAd.imageCached) {
            if (!cachedAd.isExpire()) {
                loadPlatformAd(cachedAd.ad);
            } else {
                if (adRequest != null && adRequest.getListener() != null) {
                    adRequest.getListener().onAdFailed(TAdError.AD_EXPIRE);
                }
            }
            // The cache entry is cleared whether it was used or expired, so each cached ad is
            // offered at most once.
            adCache.clearCache("ad_cache");
        } else {
            if (adRequest != null && adRequest.getListener() != null) {
                adRequest.getListener().onAdFailed(TAdError.AD_NO_CACHED);
            }
        }
        // The service is started on both cache branches. It is skipped only by the early returns
        // for network and config errors.
        startLoadService();
    }

    private void startLoadService() {
        // destroy stops the service with an Intent built on the same class as this one.
        Intent intent = new Intent(getContext(), SplashAdLoadServer.class);
        intent.putExtra("placementId", placementId);
        getContext().startService(intent);
    }

    public void runTimerTask() {

    }

    @Override
    public boolean isTimeout() {
        return false;
    }

    /**
     * Material type 1 needs the self source and gets a SelfImageAd. Material type 3 with the self
     * source gets a SelfNativeAd. For example, type 3 from any other source creates nothing.
     */
    private void loadPlatformAd(AdItem adItem) {
        this.adItem = adItem;
        int matType = adItem.getMatType();
        AdSource source = adItem.getAdSource();
        if (matType == 1 && source == AdSource.AD_SELF) {
            switch (source) {
                case AD_SELF:
                    SelfImageAd selfImageAd = new SelfImageAd(this, getContext());
                    selfImageAd.setAdListener(adListener);
                    selfImageAd.isPlatformItem(this.adItem);
                    platformAd = selfImageAd;
                    break;
                default:
                    break;
            }
        } else if (matType == 3) {
            switch (source) {
                case AD_SELF:
                    platformAd = new SelfNativeAd(this);
                    break;
                default:
                    break;
            }
        }

        if (platformAd != null) {
            // If the platform is unavailable or rejects the item, nothing loads and the load fails
            // with PLATFORM_IS_NOT_EXIT.
            if (platformAd.isAvailable() && platformAd.isPlatformItem(adItem)) {
                platformAd.setPlacementId(placementId);
                platformAd.setAdListener(adListener);
                // An intercept listener is attached only to self-sourced items, and only when the
                // current request carries one.
                if (adItem.getAdSource() == AdSource.AD_SELF && adRequest != null && adRequest.getInterceptListener() != null) {
                    ((InterceptListenerHolder) platformAd).setInterceptListener(adRequest.getInterceptListener());
                }
                Logger.getInstance().d(TAG, "load platform ad start load ad");
                platformAd.loadAd();
            } else if (adListener != null) {
                adListener.onAdFailed(TAdError.PLATFORM_IS_NOT_EXIT);
            }
        } else {
            if (adListener != null) {
                adListener.onAdFailed(TAdError.PLATFORM_IS_NOT_EXIT);
            }
            Logger.getInstance().e(TAG, "load platform ad failed");
        }
    }

    private void renderSelfAd(final AdItem adItem) {
        // Assumes platformAd is the SelfImageAd that loadPlatformAd built for material type 1.
        SelfAdRenderer selfAdRenderer = new SelfAdRenderer((SelfImageAd) this.platformAd);
        selfAdRenderer.render(selfAdRenderer.createAdView(getContext(), this), adItem);
        addAdMark();
        // The ad mark and countdown are added after the renderer's view, so they sit above it in
        // drawing order.
        addCountdownView();
        reportImpression();
    }

    private void renderNativeAd(TAdNativeInfo ad) {
        // Assumes platformAd is the native platform ad built for material type 3.
        NativeAdRenderer nativeAdRenderer = new NativeAdRenderer((NativePlatform) this.platformAd);
        nativeAdRenderer.render(nativeAdRenderer.createAdView(getContext(), this), ad);
        addAdMark();
        addCountdownView();
        reportImpression();
    }

    private void addAdMark() {
        ImageView adMarkView = new ImageView(getContext());
        adMarkView.setImageResource(R.drawable.ad_icon);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margin goes on the physical left in LTR and on the right otherwise. This keeps the
        // mark at a fixed inset from the start edge.
        if (getLayoutDirection() == LAYOUT_DIRECTION_LTR) {
            layoutParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.ad_mark_margin_start);
        } else {
            layoutParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.ad_mark_margin_start);
        }
        layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.ad_mark_margin_top);
        addView(adMarkView, layoutParams);
    }

    private void addCountdownView() {
        // The countdown starts from the item's start time. It only notifies skipListener and does
        // not remove the view itself.
        countTimeView = new CountTimeView(getContext());
        countTimeView.setStartTime(adItem.getStartTime());
        countTimeView.setCountDownTimerListener(new CountTimeView.CountDownTimerListener() {
            @Override
            public void onFinish() {
                if (skipListener != null) {
                    skipListener.onTimeReach();
                }
            }

            @Override
            public void onClick() {
                if (skipListener != null) {
                    skipListener.onClick();
                }
                // The skip URL is reported on every skip click, even when no skip listener is set.
                StatisticsReporter.reportUrl(adItem.getSkipUrl());
            }

            @Override
            public void onStart() {

            }
        });

        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This mirrors addAdMark: the inset goes on the side opposite the mark, since the view is
        // aligned to the parent's end.
        if (getLayoutDirection() == LAYOUT_DIRECTION_LTR) {
            layoutParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.ad_mark_margin_start);
        } else {
            layoutParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.ad_mark_margin_start);
        }
        layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.ad_mark_margin_top);

        // Android's getDimensionPixelSize rounds and keeps a non-zero size at least one pixel
        // wide. getDimensionPixelOffset, used for the height, truncates.
        int countDownWidth = getContext().getResources().getDimensionPixelSize(R.dimen.skip_view_width);
        int countDownHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.skip_view_height);
        layoutParams.width = countDownWidth;
        layoutParams.height = countDownHeight;
        layoutParams.addRule(ALIGN_PARENT_END);
        addView(countTimeView, layoutParams);
        // The timer is started only after the view has been added to the layout.
        countTimeView.start();
    }

    /**
     * Fades this view out over duration ms and removes its children then. With 0 they go on the
     * next looper pass. The view itself stays in its parent.
     */
    private void fadeOutAndRemove(long duration) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
        alphaAnimation.setDuration(duration);
        startAnimation(alphaAnimation);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
            }
        }, duration);
    }

    /**
     * Cancelling the countdown and clearing its listener stops a later tick from reaching
     * skipListener after teardown.
     */
    public void destroy() {
        if (adRequest != null) {
            adRequest = null;
        }
        if (countTimeView != null) {
            countTimeView.cancel();
            countTimeView.setCountDownTimerListener(null);
            countTimeView = null;
        }
        removeAllViews();
        // With adListener null, a later loadAd still runs, but its network and config failures are
        // not reported.
        adListener = null;
        getContext().stopService(new Intent(getContext(), SplashAdLoadServer.class));
        Logger.getInstance().d(TAG, "destroy");
    }

    @Override
    protected void onFocusChanged(boolean hasWindowFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(hasWindowFocus, direction, previouslyFocusedRect);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    public interface OnSkipListener {
        void onClick();

        void onTimeReach();
    }

    /**
     * Appends each tracker URL in list order with no separator. Returns an empty string when the
     * item is null or has no trackers.
     */
    private String buildImpTrackUrls() {
        StringBuilder trackUrl = new StringBuilder();
        if (adItem != null && adItem.getImptrackers() != null && adItem.getImptrackers().size() > 0) {
            for (ImptrackersBean imptracker : adItem.getImptrackers()) {
                trackUrl.append(imptracker.getUrl());
            }
            return trackUrl.toString();
        }
        return trackUrl.toString();
    }

    /**
     * Reads adItem without a null check, so it runs only after an item is loaded. The same numeric
     * id is passed both to getInstance and to track.
     */
    private void reportImpression() {
        EventParamsBuilder paramsBuilder = new EventParamsBuilder();
        paramsBuilder.put("sdk_v", SdkInfo.getSdkVersion())
                .put("pid", placementId)
                .putInt("net_type", NetworkTypeUtil.getNetType())
                .put("pkg", AppContext.getContext().getPackageName())
                .putInt("ad_type", 4)
                .putInt("render", 1)
                .put("cache_num", adItem.getCacheNum())
                .put("rid", "")
                .put("track_url", buildImpTrackUrls())
                .putInt("rts", -1);
        Analytics.getInstance(10300004).track("imp", paramsBuilder, 10300004);
    }

    /**
     * Sent only from onAdClosed, after the request listener has been told and before the fade
     * starts.
     */
    private void reportClose() {
        EventParamsBuilder paramsBuilder = new EventParamsBuilder();
        paramsBuilder.put("sdk_v", SdkInfo.getSdkVersion())
                .put("pid", placementId)
                .putInt("net_type", NetworkTypeUtil.getNetType())
                .put("rid", "")
                .put("pkg", AppContext.getContext().getPackageName())
                .putInt("ad_type", 4);
        Analytics.getInstance(10300006).track("close", paramsBuilder, 10300006);
    }

    /**
     * Carries the same base fields as the close event under its own event id.
     */
    private void reportFill() {
        EventParamsBuilder paramsBuilder = new EventParamsBuilder();
        paramsBuilder.put("sdk_v", SdkInfo.getSdkVersion())
                .put("pid", placementId)
                .putInt("net_type", NetworkTypeUtil.getNetType())
                .put("rid", "")
                .put("pkg", AppContext.getContext().getPackageName())
                .putInt("ad_type", 4);
        Analytics.getInstance(10300003).track("fill", paramsBuilder, 10300003);
    }

}
