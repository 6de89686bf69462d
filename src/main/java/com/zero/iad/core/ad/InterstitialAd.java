/*
 * Loads an interstitial ad in two stages: a server request returns ad items, and then the first
 * item is loaded through a self, Facebook or AdMob platform ad. The request's listener, held in
 * the AdRequest, gets all events through the internal adListener, which also wraps the platform
 * ad's callbacks. A timer started at the end of loadAd races both stages, and the shared timedOut
 * flag makes late callbacks drop out once it fires. setAdRequest should come before loadAd, and
 * show is needed only when the request is shown by the APK; destroy releases everything. Load,
 * result and fill events go to Analytics, and other events go to the delegated tracker.
 */
package com.zero.iad.core.ad;

import android.content.Context;
import android.text.TextUtils;

import com.transsion.athena.config.EventParamsBuilder;
import com.transsion.core.AppContext;
import com.transsion.core.util.EncodeUtil;
import com.transsion.core.utils.NetworkChecker;
import com.transsion.tracker.Analytics;
import com.zero.iad.core.ad.request.AdRequest;
import com.zero.iad.core.api.AdPlatform;
import com.zero.iad.core.api.AdRequestOwner;
import com.zero.iad.core.api.BaseAdListener;
import com.zero.iad.core.api.InterceptListenerHolder;
import com.zero.iad.core.api.InterstitialPlatform;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.response.AdBean;
import com.zero.iad.core.bean.response.Response;
import com.zero.iad.core.callback.JsonResponseListener;
import com.zero.iad.core.config.MediaControl;
import com.zero.iad.core.constants.AdSource;
import com.zero.iad.core.platform.banner.SelfInterstitialAd;
import com.zero.iad.core.platform.facebook.InterstitialAdFacebook;
import com.zero.iad.core.platform.admob.AdmobInterstitialAd;
import com.zero.iad.core.request.AdServerRequest;
import com.zero.iad.core.request.BaseRequest;
import com.zero.iad.core.request.StatisticsReporter;
import com.zero.iad.core.service.TimerTaskRunner;
import com.zero.iad.core.tracker.Tracker;
import com.zero.iad.core.tracker.TrackerImpl;
import com.zero.iad.core.utils.AdUtils;
import com.zero.iad.core.utils.ConfigUtils;
import com.zero.iad.core.utils.JsonUtil;
import com.zero.iad.core.utils.Logger;
import com.zero.adx.util.NetworkTypeUtil;
import com.transsion.core.utils.SharedPreferencesUtil;
import com.zero.iad.core.utils.SdkInfo;
import com.zero.iad.core.utils.cache.CacheManager;

import java.util.HashMap;
import java.util.List;

/**
 * 插屏广告类 核心
 */
public class InterstitialAd implements Tracker, AdRequestOwner {

    /**
     * Set once in the constructor to the application context, so no Activity is held; used for
     * installed-app checks and passed to the platform ad on show.
     */
    private Context mContext;

    /**
     * The current second-stage ad. loadPlatformAd destroys the previous one before creating
     * another, and show and isLoaded cast it to InterstitialPlatform.
     */
    private AdPlatform platformAd;
    private String placementId = "";
    /**
     * Starts as a default-built request so listener lookups work before setAdRequest; destroy sets
     * it to null, which is why every use checks for null first.
     */
    private AdRequest adRequest = new AdRequest.AdRequestBuilder().build();

    /**
     * One timer per instance: runTimerTask releases and re-arms it, success or failure releases
     * it, and destroy releases it and sets it to null.
     */
    private TimerTaskRunner scheduler = new TimerTaskRunner();
    /**
     * Set true only by timeoutListener and reset by loadAd and runTimerTask; while true, load and
     * fail callbacks and server responses are ignored.
     */
    private boolean timedOut = false;

    private Tracker tracker = new TrackerImpl();
    /**
     * Set just after the server request starts; every "during" value is the current time minus
     * this.
     */
    private Long requestStartTime;
    /**
     * The server request in flight; a new loadAd cancels it, and so does destroy, which does not
     * set it to null.
     */
    private AdServerRequest requestTask;

    /**
     * Given to the platform ad as its listener and also called directly for early failures; it
     * filters by timeout, stops the timer, then forwards to the request's listener.
     */
    private BaseAdListener adListener = new BaseAdListener() {

        @Override
        public void onAdLoaded() {
            // The caller already got onTimeOut, so a late load must not also report success.
            if (timedOut) {
                Logger.getInstance().d("TAdInterstitial", "Request time out");
                return;
            }

            // Stops the timer so it cannot fire a timeout after the ad has loaded.
            if (null != scheduler) {
                scheduler.release();
            }

            if ((null != adRequest) && adRequest.getListener() != null) {
                Logger.getInstance().d("TAdInterstitial", "onAdLoaded");
                adRequest.getListener().onAdLoaded();
            }

            // Third-party fills report their fill URL along with the cache number, which is "0" or
            // a stored value for cached responses; self ads skip this.
            if (null != adItem) {
                if (adItem.getAdSource() != AdSource.AD_SELF) {
                    if (adItem.getFill_url() != null) {
                        StatisticsReporter.reportImpressions(adItem.getFill_url(), null, adItem.getCacheNum());
                    }
                }
            }
            trackFillEvent();

            // Shows the ad at once unless the request says the APK will show it, in which case the
            // caller must call show.
            if ((null != adRequest) && !adRequest.isShowByApk()) {
                show();
            }
        }

        @Override
        public void onAdFailed(final TAdError error) {
            // Failures after the timeout are dropped, because the caller has already been told of
            // the timeout.
            if (timedOut) {
                Logger.getInstance().e("TAdInterstitial", "Request time out");
                return;
            }

            if (scheduler != null) {
                scheduler.release();
            }
            if (adRequest != null && adRequest.getListener() != null) {
                Logger.getInstance().e("TAdInterstitial", "onError");
                adRequest.getListener().onAdFailed(error);
            }
        }

        @Override
        public void onAdClicked() {
            if ((adRequest != null) && adRequest.getListener() != null) {
                Logger.getInstance().d("TAdInterstitial", "onAdClicked");
                adRequest.getListener().onAdClicked();
            }
        }

        @Override
        public void onAdClosed() {
            if ((adRequest != null) && adRequest.getListener() != null) {
                Logger.getInstance().d("TAdInterstitial", "onAdClosed");
                adRequest.getListener().onAdClosed();
            }
        }

        @Override
        public void onAdShow() {
            if ((adRequest != null) && adRequest.getListener() != null) {
                Logger.getInstance().d("TAdInterstitial", "插屏 显示");
                adRequest.getListener().onAdShow();
            }
        }

        // Has no timedOut check, since timeoutListener calls it right after setting the flag.
        @Override
        public void onTimeOut() {
            if ((adRequest != null) && adRequest.getListener() != null) {
                Logger.getInstance().e("TAdInterstitial", "onTimeOut");
                adRequest.getListener().onTimeOut();
            }
        }
    };

    /**
     * Sets timedOut before anything else so that callbacks racing with it are dropped; it then
     * logs the schedule time and a load_result with result 0, reason -2 and data source -1, and
     * tells the caller.
     */
    TimerTaskRunner.TimerListener timeoutListener = new TimerTaskRunner.TimerListener() {
        @Override
        public void onTimeout() {
            timedOut = true;
            trackKeyValue("timeout", String.valueOf(adRequest != null ? adRequest.getScheduleTime() : 0), true);
            trackLoadResult("", 0, -2, -1);
            if (adListener != null) {
                adListener.onTimeOut();
            }
        }
    };
    /**
     * The first item of the latest response, saved by loadPlatformAd and read by onAdLoaded for
     * impression reporting.
     */
    private AdItem adItem;


    /**
     * Replaces the listener, the schedule time and the flags used by the next loadAd; a null
     * request disables callbacks and the timer.
     */
    public void setAdRequest(AdRequest request) {
        this.adRequest = request;
    }

    /**
     * 创建插屏广告
     */
    public InterstitialAd(Context context, String adPosId) {
        placementId = adPosId;
        mContext = context.getApplicationContext();
    }

    /**
     * Exposes the request to platform ads created with this instance as owner.
     */
    @Override
    public AdRequest getAdRequest() {
        return adRequest;
    }

    /**
     * 请求获取插屏广告信息
     */
    public void loadAd() {
        // A timeout of the previous load must not swallow this load's early failures.
        timedOut = false;

        // 没有网络，不请求广告
        if (!NetworkChecker.isNetworkAvailable()) {
            // Without a network the load fails at once through adListener: no tracking, no server
            // request and no timer.
            if (null != adListener) {
                Logger.getInstance().d("TAdInterstitial", "根据配置文件不请求插屏广告");
                adListener.onAdFailed(TAdError.NETWORK_ERROR);
            }
            return;
        }
        MediaControl.closeMediaConfig();
        // A config error also aborts before any request or tracking is done.
        TAdError configError = ConfigUtils.getConfigError();
        if (null != configError) {
            if (null != adListener) {
                adListener.onAdFailed(configError);
            }
            return;
        }

        // 如果之前请求还没完成，则无视之前
        if (requestTask != null) {
            // Cancelling the old request keeps its response from starting a second platform load
            // that would overwrite this one.
            Logger.getInstance().d("TAdInterstitial", "加载插屏广告信息前，取消正在加载的广告信息请求");
            requestTask.cancelRequest();
            requestTask = null;
        }

        // 上报跟踪事件
        trackClearEvent();
        // The tracker is cleared and then given the slot id without upload, before the Analytics
        // load event.
        trackSelfSlotId(placementId, false);
        trackLoadEvent();

        // 请求广告
        requestTask = new AdServerRequest().setListener(new JsonResponseListener<AdBean>() {
            // Passes the source type on to the caller; the log reads 1 as cache and 2 as network.
            @Override
            public void onMessage(String type) {
                if ((adRequest != null) && adRequest.getListener() != null) {
                    Logger.getInstance().d("TAdInterstitial", "开始请求插屏广告信息, type:" + type + "(1为缓存，2为网络)");
                    adRequest.getListener().onMessage(type);
                }
            }

            @Override
            protected void onObjectResponse(int code, AdBean adBean, BaseRequest request, String resultJson) {
                //已经超时
                if (isTimeout()) {
                    Logger.getInstance().w("TAdInterstitial", "插屏广告信息加载成功，但超时");
                    return;
                }

                // A null bean or a request of the wrong type returns without any callback or timer
                // release, so the caller hears only through the timeout.
                if (adBean == null) {
                    Logger.getInstance().e("TAdInterstitial", "插屏广告信息加载失败，一段请求，adBean为空");
                    return;
                }

                if (request == null || !(request instanceof AdServerRequest)) {
                    Logger.getInstance().e("TAdInterstitial", "插屏广告信息加载失败，一段请求，requestBase为空或者对象不是AdServerRequest， requestBase：" + request);
                    return;
                }

                // The response is parsed together with the original request; only the first item
                // of the list is used.
                Response response = JsonUtil.parseResponse(adBean, ((AdServerRequest) request).getRequest());
                Logger.getInstance().d("TAdInterstitial", "插屏广告信息加载成功，一段请求，response = " + response.toString());
                List<AdItem> list = response.getAdItems();
                if ((null != list) && (list.size() > 0)) {
                    Logger.getInstance().d("TAdInterstitial", "插屏广告信息加载成功，广告条数：" + response.getAdItems().size());
                    AdItem adItem = list.get(0);
                    // Only network responses are cached, and only when the ext offline value is
                    // positive and the JSON is not empty: stored under the hashed tag, marked as
                    // cached, and given that offline time.
                    if (!((AdServerRequest) request).isFromCache()) {
                        if (adBean.getExt() != null && adBean.getExt().getOffline() > 0 && !TextUtils.isEmpty(resultJson)) {
                            Logger.getInstance().d("TAdInterstitial", "插屏广告信息添加缓存，placementId：" + request.getTag());
                            SharedPreferencesUtil.getInstance("tad_sdk_cache").putString(EncodeUtil.hashKey(request.getTag()), resultJson);
                            CacheManager.markCached(request.getTag());
                            CacheManager.setOfflineTime(request.getTag(), adBean.getExt().getOffline());
                        }
                    }
                    // Cached responses take their cache number from prefs under "cache_num" plus
                    // the tag, defaulting to "0".
                    if (((AdServerRequest) request).isFromCache()) {
                        adItem.setCacheNum(SharedPreferencesUtil.getInstance("tad_sdk_prefs").getString("cache_num" + request.getTag(), "0"));
                    }


                    // Report map: data_type is "1" for cache and "2" for network; status starts at
                    // 200 and may become -999 if the item is filtered below.
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("net_type", NetworkTypeUtil.getNetType() + "");
                    params.put("during", (System.currentTimeMillis() - requestStartTime) + "");
                    params.put("tid", response.getResponse_id());
                    params.put("status", 200 + "");
                    params.put("data_type", ((AdServerRequest) request).isFromCache() ? "1" : "2");

                    // The upload flag is true only for self ads.
                    trackSelfEvent(params, adItem.getAdSource() == AdSource.AD_SELF);
                    // Logged as success whether or not the item is later filtered: result 1,
                    // reason 200, data source 1 for cache or 2 for network.
                    trackLoadResult(response.getResponse_id(), 1, 200, ((AdServerRequest) request).isFromCache() ? 1 : 2);

                    // 插屏自有广告检测应用是否已经安装，如果已经安装，不显示广告
                    if ((adItem.getAdSource() == AdSource.AD_SELF)
                            && (null != adRequest)
                            && adRequest.isFilterInstalledApp()
                            && !TextUtils.isEmpty(adItem.getLanding_url())
                            && !TextUtils.isEmpty(adItem.getPkgname())
                            && !TextUtils.isEmpty(adItem.getPkgver())
                            && AdUtils.isMarketUrl(adItem.getLanding_url())
                            && SdkInfo.isAppInstalled(mContext, adItem.getPkgname(), Integer.parseInt(adItem.getPkgver()))) {

                        // Reached when filtering is on and a self ad with a market landing URL
                        // names an app that SdkInfo reports as installed; the report carries
                        // status -999, the load fails with SELF_AD_BE_FILTER, and the pu_url, if
                        // present, is still hit.
                        if ((null != adRequest) && (adRequest.getListener() != null)) {
                            params.put("status", -999 + "");
                            Logger.getInstance().e("TAdInterstitial", adItem.getPkgname() + " " + adItem.getVer() + " is exist");
                            adRequest.getListener().onReport(params);
                        }

                        if (adListener != null) {
                            adListener.onAdFailed(TAdError.SELF_AD_BE_FILTER);
                        }
                        if (!TextUtils.isEmpty(adItem.getPu_url())) {
                            StatisticsReporter.reportImpressions(adItem.getPu_url(), null, "");
                        }
                        Logger.getInstance().w("TAdInterstitial", "插屏自有广告被过滤");

                    } else {
                        // The item passed the filter, so the report keeps status 200 and the
                        // second stage begins.
                        if ((null != adRequest) && (adRequest.getListener() != null)) {
                            adRequest.getListener().onReport(params);
                        }
                        loadPlatformAd(request, adItem);
                    }
                } else {

                    // An empty list reports status 1001 with upload and fails with the response's
                    // nbr and custom data; no load_result is logged on this path.
                    Logger.getInstance().e("TAdInterstitial", "插屏广告信息加载成功，但广告条数为：0");

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("net_type", NetworkTypeUtil.getNetType() + "");
                    params.put("during", (System.currentTimeMillis() - requestStartTime) + "");
                    params.put("status", 1001 + "");
                    trackSelfEvent(params, true);

                    if ((null != adRequest) && (adRequest.getListener() != null)) {
                        adRequest.getListener().onReport(params);
                    }
                    if (null != adListener) {
                        adListener.onAdFailed(new TAdError(response.getNbr(), response.getCustomdata()));
                    }
                }
            }

            // Transport or server errors use the error code both as the report status and as the
            // load_result reason, with data source -1.
            @Override
            protected void onError(TAdError error) {
                //已经超时
                if (isTimeout()) {
                    Logger.getInstance().e("TAdInterstitial", "插屏广告信息加载失败，且超时");
                    return;
                }
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("net_type", NetworkTypeUtil.getNetType() + "");
                params.put("during", (System.currentTimeMillis() - requestStartTime) + "");
                params.put("status", error.getErrorCode() + "");

                trackSelfEvent(params, true);
                trackLoadResult("", 0, error.getErrorCode(), -1);

                if ((null != adRequest) && (adRequest.getListener() != null)) {
                    adRequest.getListener().onReport(params);
                }

                if (null != adListener) {
                    adListener.onAdFailed(error);
                }
            }

        }).setTag(placementId).setAdType(2);
        // The request starts before requestStartTime is recorded, and the timer starts last, so
        // the timeout is measured from after the request starts.
        requestTask.netRequestPreExecute();
        requestStartTime = System.currentTimeMillis();

        runTimerTask();
    }



    /**
     * Saves the item, destroys any previous platform ad and builds one for the item's source; if
     * none fits, or it refuses the item, the load fails with PLATFORM_IS_NOT_EXIT.
     */
    private void loadPlatformAd(BaseRequest request, AdItem adItem) {

        this.adItem = adItem;

        if (null != platformAd) {
            platformAd.destroy();
            platformAd = null;
        }
        try {
            String platformPlacementId = placementId;
            Logger.getInstance().d("TAdInterstitial", "插屏开始加载二段请求，mPlacementId：" + platformPlacementId + ", adSource:" + adItem.getAdSource());
            switch (adItem.getAdSource()) {
                case AD_SELF: {
                    // Self ads use the request tag as the placement id. Facebook and AdMob use the
                    // placement id carried in the item.
                    platformPlacementId = request.getTag();
                    platformAd = new SelfInterstitialAd(this);
                    break;
                }
                case AD_FAN: {
                    // The Facebook platform is used only when that package is installed; otherwise
                    // platformAd stays null and the fallback failure below runs.
                    if (SdkInfo.isAppInstalled(mContext, "com.facebook.katana", 0)) {
                        platformPlacementId = adItem.getPlacementId();
                        platformAd = new InterstitialAdFacebook(this);
                    } else {
                        Logger.getInstance().w("TAdInterstitial", "插屏手机没有安装facebook，不加载fb");
                    }
                    break;
                }
                case AD_ADMOB: {
                    platformPlacementId = adItem.getPlacementId();
                    platformAd = new AdmobInterstitialAd(this);
                    break;
                }
                default:
                    break;
            }
            if (null != platformAd) {

                // The platform must be available and must accept this item, or it is kept but not
                // loaded.
                if (platformAd.isAvailable() && platformAd.isPlatformItem(adItem)) {
                    platformAd.setPlacementId(platformPlacementId);
                    platformAd.setAdListener(adListener);
                    // Only self ads get the request's intercept listener, and the platform ad is
                    // cast to InterceptListenerHolder for this.
                    if ((adItem.getAdSource() == AdSource.AD_SELF) && (null != adRequest) && (adRequest.getInterceptListener() != null)) {
                        ((InterceptListenerHolder) platformAd).setInterceptListener(adRequest.getInterceptListener());
                    }
                    Logger.getInstance().d("TAdInterstitial", "插屏开始加载二段请求的广告");
                    // From here the result comes back through adListener, which the platform calls
                    // on load or failure.
                    platformAd.loadAd();
                    return;
                } else {
                    Logger.getInstance().e("TAdInterstitial", "插屏,平台不存在或者不接受广告");
                }
            }
            // Reached when no platform was created or the platform refused the item.
            if (adListener != null) {
                adListener.onAdFailed(TAdError.PLATFORM_IS_NOT_EXIT);
            }
            Logger.getInstance().e("TAdInterstitial", "插屏不显示，设置隐藏。no ad show, set visible gone");

        } catch (Exception e) {
            // An exception is only logged, with no failure callback, so the caller is left to the
            // timeout.
            Logger.getInstance().e("TAdInterstitial", "插屏二段请求加载异常，error:" + e.getMessage());
        }

    }

    /**
     * 开启定时器
     */
    public void runTimerTask() {

        // Does nothing without a request or scheduler, so after destroy no timer runs; the
        // schedule time comes from the request as given.
        if ((adRequest != null) && (scheduler != null)) {
            int scheduleTime = adRequest.getScheduleTime();

            timedOut = false;

            // Releasing first means a load that follows another load never leaves two timers
            // running.
            scheduler.release();
            scheduler.setListener(timeoutListener);
            scheduler.setScheduleTime(scheduleTime);

            scheduler.runTimerTask();
        }
    }

    /**
     * Read by the server response callbacks to drop results that arrive after the timer fired.
     */
    @Override
    public boolean isTimeout() {
        return timedOut;
    }

    /**
     * 显示广告
     */
    public void show() {
        // Needs a platform ad from a finished second stage, which is cast to InterstitialPlatform;
        // without one, only an error is logged.
        if (platformAd != null && mContext != null) {
            InterstitialPlatform interstitialPlatform = (InterstitialPlatform) platformAd;
            interstitialPlatform.setContext(mContext);
            interstitialPlatform.show();
        } else {
            Logger.getInstance().e("TAdInterstitial", "插屏显示错误，platform或者Context为空");
        }
    }

    /**
     * 是否已加载好
     */
    public boolean isLoaded() {

        // False until loadPlatformAd has created a platform ad; after that the platform decides.
        if (platformAd != null) {
            InterstitialPlatform interstitialPlatform = (InterstitialPlatform) platformAd;
            return interstitialPlatform.isLoaded();
        }
        return false;
    }

    /**
     * 销毁
     */
    public void destroy() {

        // Clears the timeout listener and the timer, cancels the request and nulls the listener
        // and request, so no callback reaches the caller afterwards; a later loadAd would run
        // without a timer or caller callbacks.
        timeoutListener = null;
        if (null != platformAd) {
            platformAd.destroy();
            platformAd = null;
        }

        if (requestTask != null) {
            requestTask.cancelRequest();
        }

        if (null != adRequest) {
            adRequest = null;
        }

        if (null != scheduler) {
            scheduler.release();
            scheduler = null;
        }

        adListener = null;

        trackDestroyEvent();
        Logger.getInstance().d("TAdInterstitial", "插屏 destroy");
    }


    /**
     * Tracker calls are delegated to the TrackerImpl instance.
     */
    @Override
    public void trackSelfSlotId(String slotId, boolean upload) {
        tracker.trackSelfSlotId(slotId, upload);
    }

    @Override
    public void trackKeyValue(String key, String value, boolean upload) {
        tracker.trackKeyValue(key, value, upload);
    }

    @Override
    public void trackSelfEvent(HashMap<String, String> report, boolean upload) {
        tracker.trackSelfEvent(report, upload);
    }

    /**
     * Third-party platform events also go to the caller through onTrack when a listener is set.
     */
    @Override
    public void trackThirdEvent(HashMap<String, String> reportFanAdmob, boolean upload) {
        tracker.trackThirdEvent(reportFanAdmob, upload);
        if (adRequest != null && adRequest.getListener() != null) {
            adRequest.getListener().onTrack(reportFanAdmob);
        }
    }

    @Override
    public void trackDestroyEvent() {
        tracker.trackDestroyEvent();
    }

    @Override
    public void trackClearEvent() {
        tracker.trackClearEvent();
    }


    /**
     * Logs the load event with an empty rid and ad_type 2, using the same number as the Analytics
     * instance id and the event id.
     */
    private void trackLoadEvent() {
        Analytics.getInstance(10300001)
                .track("load", new EventParamsBuilder()
                                .putString("sdk_v", SdkInfo.getSdkVersion())
                                .putString("pid", placementId)
                                .putInt("net_type", NetworkTypeUtil.getNetType())
                                .putString("rid", "")
                                .putString("pkg", AppContext.getContext().getPackageName())
                                .putInt("ad_type", 2),
                        10300001);
    }

    /**
     * Shared by three paths: timeout (0, -2, -1), success (1, 200, 1 or 2) and error (0, error
     * code, -1); the during value is the elapsed milliseconds since the request started, cast to
     * int.
     */
    private void trackLoadResult(String rid, int result, int reason, int dataSource) {
        Analytics.getInstance(10300002)
                .track("load_result", new EventParamsBuilder()
                                .putString("sdk_v", SdkInfo.getSdkVersion())
                                .putString("pid", placementId)
                                .putInt("net_type", NetworkTypeUtil.getNetType())
                                .putString("rid", rid)
                                .putString("pkg", AppContext.getContext().getPackageName())
                                .putInt("ad_type", 2)
                                .putInt("result", result)
                                .putInt("reason", reason)
                                .putInt("during", (int) (System.currentTimeMillis() - requestStartTime))
                                .putInt("data_source", dataSource),
                        10300002);
    }

    /**
     * Called from onAdLoaded after impressions are reported, so it fires only for loads that beat
     * the timeout.
     */
    private void trackFillEvent() {
        Analytics.getInstance(10300003)
                .track("fill", new EventParamsBuilder()
                                .putString("sdk_v", SdkInfo.getSdkVersion())
                                .putString("pid", placementId)
                                .putInt("net_type", NetworkTypeUtil.getNetType())
                                .putString("rid", "")
                                .putString("pkg", AppContext.getContext().getPackageName())
                                .putInt("ad_type", 2),
                        10300003);
    }

}
