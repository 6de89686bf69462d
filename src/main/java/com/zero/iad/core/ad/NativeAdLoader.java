/*
 * Loads one native ad for a placement in two stages: a server request returns ad items, and the
 * first item picks a platform adapter (self, FAN or AdMob) that loads the creative. loadAd checks
 * network and config, cancels any earlier request, sends the new one and starts a timeout timer.
 * The inner adListener is given to the adapter and relays its results to the listener held in the
 * AdRequest2 config. A shared timedOut flag, set by the timer callback, makes late results be
 * dropped. Each stage reports metrics through the Tracker delegate and Analytics events, and
 * destroy releases the adapter, the timer and the request.
 */
package com.zero.iad.core.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.transsion.athena.config.EventParamsBuilder;
import com.transsion.core.AppContext;
import com.transsion.core.util.EncodeUtil;
import com.transsion.core.utils.NetworkChecker;
import com.transsion.tracker.Analytics;
import com.zero.iad.core.ad.request.AdRequest2;
import com.zero.iad.core.api.AdPlatform;
import com.zero.iad.core.api.AdRequestOwner;
import com.zero.iad.core.api.BaseAdListener;
import com.zero.iad.core.api.InterceptListenerHolder;
import com.zero.iad.core.api.NativePlatform;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.bean.response.AdBean;
import com.zero.iad.core.bean.response.Response;
import com.zero.iad.core.config.MediaControl;
import com.zero.iad.core.constants.AdSource;
import com.zero.iad.core.callback.JsonResponseListener;
import com.zero.iad.core.request.AdServerRequest;
import com.zero.iad.core.request.BaseRequest;
import com.zero.iad.core.request.StatisticsReporter;
import com.zero.iad.core.platform.admob.AdmobNativeAdapter;
import com.zero.iad.core.platform.banner.SelfNativeAd;
import com.zero.iad.core.platform.facebook.NativeAdFacebook;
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

public class NativeAdLoader implements Tracker, AdRequestOwner {

    private final Context mContext;
    /**
     * Number of ads asked of the AdMob adapter; adListener.onAdLoaded also branches on it, sending
     * the first item through onNativeInfoLoaded when it is 1.
     */
    private final int defaultAdCount = 1;
    private int adCount = defaultAdCount;
    private String placementId = "";
    //  时间相关
    private Long requestStartTime;

    //    状态相关
    private boolean adLoaded = false;


    /**
     * Holds the caller's listener and options (schedule time, install filter, intercept listener);
     * setAdRequest replaces it and destroy nulls it, so every use checks for null.
     */
    private AdRequest2 adRequestConfig;
    /**
     * Adapter chosen in the second stage; the previous one is destroyed before a new one is made,
     * and registerView and unregisterAdEvents work through it.
     */
    private AdPlatform platformAd = null;
    /**
     * Server request in flight; loadAd cancels it before sending a new one, so only one response
     * chain feeds the shared listener.
     */
    private AdServerRequest adNetRequest = null;
    /**
     * Item from the last response handed to startPlatformLoad; its fill URL and cache number are
     * read when the adapter reports a load.
     */
    private AdItem adItem;

    private TAdNativeInfo nativeInfo;
    private TimerTaskRunner.TimerListener timeoutListener;
    /**
     * Set only by the timer callback and cleared by loadAd and runTimerTask; each result path
     * checks it first and drops the result once it is set.
     */
    private boolean timedOut = false;
    /**
     * Nulled by destroy, after which runTimerTask does nothing.
     */
    private TimerTaskRunner timerTask = new TimerTaskRunner();
    /**
     * Receives every Tracker call this class implements.
     */
    private Tracker adTracker = new TrackerImpl();

    /**
     * Callbacks read this field when they fire, not when loadAd runs, so a later call changes
     * where pending results go.
     */
    public void setAdRequest(AdRequest2 adRequest) {
        adRequestConfig = adRequest;
    }

    @Override
    public AdRequest2 getAdRequest() {
        return adRequestConfig;
    }

    /**
     * Keeps the application context rather than the one passed in, and starts with an empty
     * AdRequest2 so the config is non-null until setAdRequest or destroy.
     */
    public NativeAdLoader(Context context, String placementId) {
        this.placementId = placementId;
        this.mContext = context.getApplicationContext();
        adRequestConfig = new AdRequest2.AdRequestBuilder()
                .build();
    }

    /**
     * The order is: timeout flag cleared, network check, config check, cancel of the previous
     * request, tracking, request build, start time, execute, then timer. Early failures go straight
     * to adListener.
     */
    public void loadAd() {
        // Cleared first so a timeout left from an earlier load cannot block the results of this
        // one.
        timedOut = false;
        // Without a network nothing is tracked, no request is built and the timer is not started.
        if (!NetworkChecker.isNetworkAvailable()) {
            if (null != adListener) {
                adListener.onAdFailed(TAdError.NETWORK_ERROR);
            }
            return;
        }
        MediaControl.closeMediaConfig();

        // A non-null config error means the config forbids native requests; the same error is
        // looked up again for the callback.
        TAdError adError = ConfigUtils.getConfigError();
        if (adError != null) {
            if (adListener != null) {
                Logger.getInstance().d("TAdNative", "根据配置文件不请求Native广告");
                adListener.onAdFailed(ConfigUtils.getConfigError());
            }
            return;
        }

        //如果有正在进行的请求，先取消。
        if (adNetRequest != null) {
            // Cancelling keeps the old request from reaching the shared callbacks after this load
            // has begun.
            Logger.getInstance().d("TAdNative", "加载Native广告信息前，取消正在加载的广告信息请求");
            adNetRequest.cancelRequest();
            adNetRequest = null;
        }

        // Clear, slot id and load events are tracked in this order, before the request is built.
        trackClearEvent();
        trackSelfSlotId(placementId, false);
        trackLoadEvent();

        // The anonymous listener reads this loader's fields as they are when a response arrives,
        // not when the request is sent.
        adNetRequest = new AdServerRequest()
                .setListener(new JsonResponseListener<AdBean>() {
                    @Override
                    public void onMessage(String msg) {
                        // Forwards the source type of the request to the caller; the log reads 1
                        // as cache and 2 as network.
                        if (adRequestConfig != null && adRequestConfig.getListener() != null) {
                            Logger.getInstance().d("TAdNative", "开始请求Native广告信息, type:" + msg + "(1为缓存，2为网络)");
                            adRequestConfig.getListener().onMessage(msg);
                        }
                    }

                    @Override
                    protected void onObjectResponse(int responseCode, AdBean adBean, BaseRequest requestBase, String responseString) {
                        // A response after the timer fired is dropped without any callback, since
                        // the caller has already had onTimeOut.
                        if (isTimeout()) {
                            Logger.getInstance().w("TAdNative", "native广告信息加载成功，但超时");
                            return;
                        }
                        // A null bean or a request of another type ends the callback with no
                        // failure sent, so the caller only hears of it when the timer fires.
                        if (adBean == null) {
                            Logger.getInstance().e("TAdNative", "native广告信息加载失败，一段请求，adBean为空");
                            return;
                        }
                        if (requestBase == null || !(requestBase instanceof AdServerRequest)) {
                            Logger.getInstance().e("TAdNative", "native广告信息加载失败，一段请求，requestBase为空或者对象不是AdServerRequest， requestBase：" + requestBase);
                            return;
                        }

                        // Parses the bean against the request the AdServerRequest was built from,
                        // giving a Response with its item list.
                        Response response = JsonUtil.parseResponse(adBean, ((AdServerRequest) requestBase).getRequest());
                        Logger.getInstance().d("TAdNative", "native广告信息加载成功，一段请求，response = " + response.toString());

                        // An empty or missing item list is a no-fill: status 1001 is tracked and
                        // reported, and the failure carries the response's nbr and custom data.
                        if (response.getAdItems() == null || response.getAdItems().size() <= 0) {
                            Logger.getInstance().e("TAdNative", "native广告信息加载成功，但广告条数为：0");

                            HashMap<String, String> map = new HashMap<>();
                            map.put("net_type", String.valueOf(NetworkTypeUtil.getNetType()));
                            // during is milliseconds since loadAd set requestStartTime, e.g. sent
                            // at 1000 and answered at 1350 gives "350".
                            map.put("during", String.valueOf(System.currentTimeMillis() - requestStartTime));
                            map.put("status", "1001");
                            trackSelfEvent(map, true);
                            if (null != adRequestConfig && null != adRequestConfig.getListener()) {
                                adRequestConfig.getListener().onReport(map);
                            }
                            if (adListener != null) {
                                adListener.onAdFailed(new TAdError(response.getNbr(), response.getCustomdata()));
                            }
                        } else {
                            Logger.getInstance().d("TAdNative", "native广告信息加载成功，广告条数：" + response.getAdItems().size());
                            //取第一条广告
                            AdItem adItem = response.getAdItems().get(0);
                            //如果不是缓存，做广告信息缓存，且获取可缓存字符串
                            if (!((AdServerRequest) requestBase).isFromCache()) {
                                //如果有设置返回缓存扩展，存入缓存
                                if (adBean.getExt() != null && adBean.getExt().getOffline() > 0
                                        && !TextUtils.isEmpty(responseString)) {
                                    // Caching needs a fresh network response, an offline value
                                    // above zero and a non-empty body; the raw body is stored
                                    // under the hashed placement tag, then the tag is marked
                                    // cached along with its offline time.
                                    Logger.getInstance().d("TAdNative", "native广告信息添加缓存，placementId：" + requestBase.getTag());
                                    SharedPreferencesUtil.getInstance("tad_sdk_cache").putString(EncodeUtil.hashKey(requestBase.getTag()), responseString);
                                    //记录placementId
                                    CacheManager.markCached(requestBase.getTag());
                                    //记录过期时间
                                    CacheManager.setOfflineTime(requestBase.getTag(), adBean.getExt().getOffline());
                                    Logger.getInstance().d("TAdNative", "from net");
                                }
                            } else {
                                Logger.getInstance().d("TAdNative", "from cache");
                            }

                            //如果是从缓存来的，取读取缓存使用的第一次数
                            if (((AdServerRequest) requestBase).isFromCache()) {
                                // A cached response takes the stored cache_num for this tag,
                                // default "0", which is later sent with the fill impression.
                                adItem.setCacheNum(SharedPreferencesUtil.getInstance("tad_sdk_prefs").getString("cache_num" + requestBase.getTag(), "0"));
                            }

                            HashMap<String, String> map = new HashMap<>();
                            map.put("net_type", String.valueOf(NetworkTypeUtil.getNetType()));
                            map.put("during", String.valueOf(System.currentTimeMillis() - requestStartTime));
                            map.put("tid", response.getResponse_id());
                            map.put("status", "200");
                            // data_type is "1" for a cached response and "2" for a network one;
                            // the map is tracked with once-upload only for self ads, and
                            // load_result follows with result 1, reason 200 and data source 1 or
                            // 2.
                            map.put("data_type", ((AdServerRequest) requestBase).isFromCache() ? "1" : "2");
                            trackSelfEvent(map, adItem.getAdSource() == AdSource.AD_SELF);
                            //埋点
                            trackLoadResultEvent(response.getResponse_id(), 1, 200, ((AdServerRequest) requestBase).isFromCache() ? 1 : 2);

                            //额外验证自有广告是否已安装
                            if (adItem.getAdSource() == AdSource.AD_SELF && adRequestConfig != null && adRequestConfig.isFilterInstalledApp()
                                    && !TextUtils.isEmpty(adItem.getLanding_url())
                                    && !TextUtils.isEmpty(adItem.getPkgname())
                                    && !TextUtils.isEmpty(adItem.getPkgver())
                                    && AdUtils.isMarketUrl(adItem.getLanding_url())
                                    && SdkInfo.isAppInstalled(mContext, adItem.getPkgname(), Integer.parseInt(adItem.getPkgver()))) {
                                //已安装，过滤该自有广告并回调失败
                                if (null != adRequestConfig && null != adRequestConfig.getListener()) {
                                    // Reached only for a self ad with the filter option on, a
                                    // non-empty landing URL, package and version, a market landing
                                    // URL and that package installed at that version; the report
                                    // then carries -999 instead of 200.
                                    map.put("status", String.valueOf(-999));
                                    Logger.getInstance().e("TAdNative", adItem.getPkgname() + " " + adItem.getVer() + " is exist");
                                    adRequestConfig.getListener().onReport(map);
                                }
                                if (null != adListener) {
                                    adListener.onAdFailed(TAdError.SELF_AD_BE_FILTER);
                                }
                                if (!TextUtils.isEmpty(adItem.getPu_url())) {
                                    // The pu URL is still reported, with an empty third argument,
                                    // and the method returns without a second-stage load.
                                    StatisticsReporter.reportImpressions(adItem.getPu_url(), null, "");
                                }
                                Logger.getInstance().w("TAdNative", "native自有广告被过滤");
                                return;
                            }
                            // On the normal path the report map reaches the caller before the
                            // platform load starts.
                            if (adRequestConfig != null && adRequestConfig.getListener() != null) {
                                adRequestConfig.getListener().onReport(map);
                            }
                            // Only this path reaches the second stage; the timer keeps running
                            // until the adapter answers through adListener.
                            startPlatformLoad(requestBase, adItem);
                        }
                    }

                    @Override
                    protected void onError(TAdError tAdError) {
                        // A failure after timeout is dropped; otherwise the error code becomes
                        // both the report status and the load_result reason, with result 0 and
                        // data source -1.
                        if (isTimeout()) {
                            Logger.getInstance().e("TAdNative", "Native广告信息加载失败，且超时");
                            return;
                        }
                        HashMap<String, String> map = new HashMap<>();
                        map.put("net_type", String.valueOf(NetworkTypeUtil.getNetType()));
                        map.put("during", String.valueOf(System.currentTimeMillis() - requestStartTime));
                        map.put("status", String.valueOf(tAdError.getErrorCode()));
                        trackSelfEvent(map, true);
                        //埋点
                        trackLoadResultEvent("", 0, tAdError.getErrorCode(), -1);
                        if (null != adRequestConfig && null != adRequestConfig.getListener()) {
                            adRequestConfig.getListener().onReport(map);
                        }
                        if (adListener != null) {
                            adListener.onAdFailed(tAdError);
                        }
                    }
                })
                // 设置placementId
                .setTag(placementId)
                .setAdType(4);

        // Set before the request runs because each callback subtracts it to compute during.
        requestStartTime = System.currentTimeMillis();
        adNetRequest.netRequestPreExecute();
        // The timer starts after the request is sent, so the timeout window counts from here.
        runTimerTask();
    }

    public void runTimerTask() {
        // Does nothing after destroy, when both fields are null.
        if (adRequestConfig == null || timerTask == null) return;
        int scheduleTime = adRequestConfig.getScheduleTime();
        timedOut = false;
        // reset before start task.
        timerTask.release();

        // Schedule time comes from the config, and the listener is the one built in the instance
        // initializer, or null once destroy has run.
        timerTask.setScheduleTime(scheduleTime);
        timerTask.setListener(timeoutListener);
        timerTask.runTimerTask();
    }

    @Override
    public boolean isTimeout() {
        // Exposed through the owner interface that the adapters are built with.
        return timedOut;
    }

    /**
     * Given to each adapter as its listener; it filters results by timedOut, stops the timer, sets
     * adLoaded and forwards to the caller's listener. Early failures in loadAd also pass through
     * it, so they stop the timer the same way.
     */
    private BaseAdListener adListener = new BaseAdListener() {

        @Override
        public void onNativeInfoLoaded(TAdNativeInfo tAdNativeInfo) {
            try {
                // After a timeout the result is dropped and no fill is tracked.
                if (timedOut) {
                    Logger.getInstance().d("TAdNative", "Request time out");
                    return;
                }

                if (timerTask != null) {
                    timerTask.release();
                }
                adLoaded = true;
                // A fill impression is reported only for non-self items with a fill URL, passing
                // the cache number set for cached responses.
                if (adItem != null && adItem.getAdSource() != AdSource.AD_SELF && !TextUtils.isEmpty(adItem.getFill_url())) {
                    StatisticsReporter.reportImpressions(adItem.getFill_url(), null, adItem.getCacheNum());
                }
                trackFillEvent();
                if (null != adRequestConfig && null != adRequestConfig.getListener()) {
                    // A null info still counts as loaded and is tracked as a fill, but nothing
                    // reaches the caller.
                    if (tAdNativeInfo != null) {
                        nativeInfo = tAdNativeInfo;
                        Logger.getInstance().d("TAdNative", "onAdLoaded tAdNativeInfo is:=" + tAdNativeInfo.toString());
                        adRequestConfig.getListener().onNativeInfoLoaded(tAdNativeInfo);
                    }
                }
            } catch (Exception e) {
                // An exception from the caller's callback is caught and printed, so it does not
                // reach the adapter.
                e.printStackTrace();
            }
        }

        @Override
        public void onAdLoaded(List<TAdNativeInfo> list) {
            // With adCount 1 the single-info path gets element 0, e.g. a list of three passes only
            // its first; a null or empty list is ignored and the timer keeps running.
            if (adCount == 1) {
                if(list!=null && list.size() > 0) {
                    onNativeInfoLoaded(list.get(0));
                }
            } else {
                // For other counts the whole list is forwarded; unlike the single path, no fill
                // event is tracked here.
                try {
                    if (timedOut) {
                        Logger.getInstance().d("TAdNative", "Request time out");
                        return;
                    }

                    if (timerTask != null) {
                        timerTask.release();
                    }
                    adLoaded = true;
                    if (adItem != null && adItem.getAdSource() != AdSource.AD_SELF && !TextUtils.isEmpty(adItem.getFill_url())) {
                        StatisticsReporter.reportImpressions(adItem.getFill_url(), null, adItem.getCacheNum());
                    }
                    if (null != adRequestConfig && null != adRequestConfig.getListener()) {
                        if (list!= null) {
                            Logger.getInstance().d("TAdNative", "onAdLoaded tAdNativeInfos size is:=" + list.size());
                            adRequestConfig.getListener().onAdLoaded(list);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onAdFailed(TAdError tAdError) {
            // Failures after timeout are dropped; otherwise the timer stops and adLoaded is
            // cleared even if an earlier load had set it.
            if (timedOut) {
                Logger.getInstance().e("TAdNative", "Request time out");
                return;
            }

            if (timerTask != null) {
                timerTask.release();
            }
            adLoaded = false;
            if (null != adRequestConfig && null != adRequestConfig.getListener()) {
                Logger.getInstance().e("TAdNative", "native onError");
                adRequestConfig.getListener().onAdFailed(tAdError);
            }
        }

        @Override
        public void onAdClicked() {
            if (null != adRequestConfig && null != adRequestConfig.getListener()) {
                Logger.getInstance().d("TAdNative", "onAdClicked");
                adRequestConfig.getListener().onAdClicked();
            }
        }

        @Override
        public void onNativeInfoClicked(TAdNativeInfo adNativeInfo) {
            if (null != adRequestConfig && null != adRequestConfig.getListener()) {
                Logger.getInstance().d("TAdNative", "onAdClicked");
                adRequestConfig.getListener().onNativeInfoClicked(adNativeInfo);
            }
        }

        @Override
        public void onAdShow() {
            if (null != adRequestConfig && null != adRequestConfig.getListener()) {
                Logger.getInstance().d("TAdNative", "native 显示");
                adRequestConfig.getListener().onAdShow();
            }
        }

        @Override
        public void onTimeOut() {
            // Called from the timer callback right after timedOut is set, so it does not check the
            // flag.
            if (null != adRequestConfig && null != adRequestConfig.getListener()) {
                Logger.getInstance().e("TAdNative", "onError");
                adRequestConfig.getListener().onTimeOut();
            }
        }

        @Override
        public void onAdClosed() {
            if (null != adRequestConfig && null != adRequestConfig.getListener()) {
                // The close event is tracked after forwarding, whether or not the caller's
                // listener exists.
                adRequestConfig.getListener().onAdClosed();
            }
            trackCloseEvent();
        }
    };

    // 计时器，超时时间一到就通知请求超时
    {
        // Built in an instance initializer, which runs before the constructor body; on firing it
        // sets timedOut, tracks the timeout with the configured schedule time (0 without config),
        // logs load_result with reason -2 and tells adListener.
        timeoutListener = new TimerTaskRunner.TimerListener() {
            @Override
            public void onTimeout() {
                timedOut = true;
                trackKeyValue("timeout", String.valueOf(adRequestConfig != null ? adRequestConfig.getScheduleTime() : 0), true);
                //埋点
                trackLoadResultEvent("", 0, -2, -1);
                if (null != adListener) {
                    adListener.onTimeOut();
                }
            }
        };
    }

    /**
     * Second stage: stores the item, destroys any previous adapter, then builds one from the
     * item's source and starts it. Any other source, a missing adapter, or one that is unavailable
     * or rejects the item ends in PLATFORM_IS_NOT_EXIT. Exceptions are only logged, with no
     * callback, so the caller then hears only the timeout.
     */
    private void startPlatformLoad(BaseRequest requestBase, AdItem item) {
        AdSource adSource = item.getAdSource();
        adItem = item;
        //如果有展示平台，析构使其释放
        if (platformAd != null) {
            platformAd.destroy();
            platformAd = null;
        }
        try {
            String platformPlacementId = placementId;
            Logger.getInstance().d("TAdNative", "Native开始加载二段请求，mPlacementId：" + platformPlacementId + ", adSource:" + adSource);

            //加载
            switch (adSource) {
                case AD_SELF:
                    // Self ads use the request tag, which loadAd set to placementId.
                    platformPlacementId = requestBase.getTag();
                    platformAd = new SelfNativeAd(this);
                    break;
                case AD_FAN:
                    //判断是否安装了Facebook，如果安装，才加载FB
                    if (SdkInfo.isAppInstalled(mContext, "com.facebook.katana", 0)) {
                        // Built only when that app is installed, at any version since the minimum
                        // passed is 0; otherwise platformAd stays null and the failure below is
                        // sent.
                        platformAd = new NativeAdFacebook(this);
                        platformPlacementId = item.getPlacementId();
                    } else {
                        Logger.getInstance().w("TAdNative", "native手机没有安装facebook，不加载fb");
                    }
                    break;
                case AD_ADMOB:
                    // AdMob is the only adapter given adCount, and it uses the item's own
                    // placement id.
                    platformAd = new AdmobNativeAdapter(this, adCount);
                    platformPlacementId = item.getPlacementId();
                    break;
            }

            //使用接口，需要判断接口是否为空，如果是空，不会进入注册
            if (platformAd != null) {
                // Only an available adapter that accepts the item gets the placement id, the
                // shared adListener and, for self ads, the caller's intercept listener before it
                // loads.
                if (platformAd.isAvailable() && platformAd.isPlatformItem(item)) {
                    platformAd.setPlacementId(platformPlacementId);
                    platformAd.setAdListener(adListener);
                    if (adSource == AdSource.AD_SELF && adRequestConfig != null && adRequestConfig.getInterceptListener() != null) {
                        ((InterceptListenerHolder) platformAd).setInterceptListener(adRequestConfig.getInterceptListener());
                    }
                    Logger.getInstance().d("TAdNative", "Native开始加载二段请求的广告");
                    platformAd.loadAd();
                    // Returning here skips the failure callback below.
                    return;
                }
            } else {
                Logger.getInstance().e("TAdNative", "native,平台不存在或者不接受广告");
            }

            if (null != adListener) {
                // Reached when no adapter was built or it refused the item.
                adListener.onAdFailed(TAdError.PLATFORM_IS_NOT_EXIT);
            }
            Logger.getInstance().e("TAdNative", "native不显示，设置隐藏。no ad show, set visible gone");
        } catch (Exception e) {
            Logger.getInstance().e("TAdNative", "Native二段请求加载异常，error:" + e.getMessage());
        }
    }

    public boolean isAdLoaded() {
        // True after a successful load callback and false after a failure; a new loadAd does not
        // reset it.
        return adLoaded;
    }

    /**
     * Binds a view to the current adapter: a null or empty clickable list returns at once, a
     * not-loaded state is only logged, and an existing adapter is unbound from this info before
     * binding again. A GONE view is made visible even when there is no adapter.
     */
    public synchronized void registerView(View nativeAdView, List<View> clickableViews, TAdNativeInfo adNativeInfo) {

        if (clickableViews == null || clickableViews.size() == 0) {
            return;
        }

        //1. 广告没有加载
        if (!isAdLoaded()) {
            Logger.getInstance().e("TAdNative", "Ad not loaded.");
        }

        //2.有注册过了
        if (platformAd != null) {
            Logger.getInstance().d("TAdNative", "Native Ad was already registered with a View. Auto unregistering and proceeding.");
            ((NativePlatform) platformAd).unregisterView(adNativeInfo);
        }

        if (platformAd != null) {
            ((NativePlatform) platformAd).registerView(nativeAdView, clickableViews, adNativeInfo);
            Logger.getInstance().d("TAdNative", "Native Ad start registered");
        }
        if (View.GONE == nativeAdView.getVisibility()) {
            nativeAdView.setVisibility(View.VISIBLE);
        }
    }

    public synchronized void unregisterAdEvents(TAdNativeInfo adNativeInfo) {
        // Unbinds only through an existing adapter; the log then reads the info's title, so the
        // info must not be null in that case.
        if (null != platformAd) {
            ((NativePlatform) platformAd).unregisterView(adNativeInfo);
            Logger.getInstance().d("TAdNative", "反注册广告事件绑定，" + adNativeInfo.getTitle());
        }
    }

    /**
     * Nulls the timeout listener first, then destroys the adapter, releases the timer and cancels
     * the request; with config and adListener null, any later callback forwards nothing.
     */
    public synchronized void destroy() {
        timeoutListener = null;
        if (null != platformAd) {
            platformAd.destroy();
            platformAd = null;
        }
        if (timerTask != null) {
            timerTask.release();
            timerTask = null;
        }
        if (adNetRequest != null) {
            adNetRequest.cancelRequest();
            adNetRequest = null;
        }
        adRequestConfig = null;
        adListener = null;
        trackDestroyEvent();
        Logger.getInstance().d("TAdNative", "destroy");
    }


    @Override
    public void trackSelfSlotId(String slotId, boolean onceUpload) {
        // Tracker calls are delegated to the TrackerImpl instance.
        adTracker.trackSelfSlotId(slotId, onceUpload);
    }

    @Override
    public void trackKeyValue(String key, String value, boolean onceUpload) {
        adTracker.trackKeyValue(key, value, onceUpload);
    }

    @Override
    public void trackSelfEvent(HashMap<String, String> map, boolean onceUpload) {
        adTracker.trackSelfEvent(map, onceUpload);
    }

    @Override
    public void trackThirdEvent(HashMap<String, String> map, boolean onceUpload) {
        // Also passes the map to the caller's onTrack when a caller listener exists.
        adTracker.trackThirdEvent(map, onceUpload);
        if (adRequestConfig != null && adRequestConfig.getListener() != null) {
            adRequestConfig.getListener().onTrack(map);
        }
    }

    @Override
    public void trackDestroyEvent() {
        adTracker.trackDestroyEvent();
    }

    @Override
    public void trackClearEvent() {
        adTracker.trackClearEvent();
    }

    private void trackLoadEvent() {
        // Load, fill and close events share the same base fields: SDK version, placement id,
        // network type, empty rid, app package and ad_type 3, each sent through its own Analytics
        // instance id.
        Analytics.getInstance(10300001).track("load", new EventParamsBuilder()
                .putString("sdk_v", SdkInfo.getSdkVersion())
                .putString("pid", placementId)
                .putInt("net_type", NetworkTypeUtil.getNetType())
                .putString("rid", "")
                .putString("pkg", AppContext.getContext().getPackageName())
                .putInt("ad_type", 3), 10300001);
    }

    private void trackLoadResultEvent(String rid, int result, int reason, int dataSource) {
        // during is cast to int, e.g. 1500 ms becomes 1500; result is 1 on success and 0 on error
        // or timeout, and dataSource is 1 for cache, 2 for network and -1 for none.
        long during = System.currentTimeMillis() - requestStartTime;
        Analytics.getInstance(10300002).track("load_result", new EventParamsBuilder()
                .putString("sdk_v", SdkInfo.getSdkVersion())
                .putString("pid", placementId)
                .putInt("net_type", NetworkTypeUtil.getNetType())
                .putString("rid", rid)
                .putString("pkg", AppContext.getContext().getPackageName())
                .putInt("ad_type", 3)
                .putInt("result", result)
                .putInt("reason", reason)
                .putInt("during", (int)during)
                .putInt("data_source", dataSource), 10300002);
    }

    private void trackFillEvent() {
        // Sent only from onNativeInfoLoaded, after the timer is released.
        Analytics.getInstance(10300003).track("fill", new EventParamsBuilder()
                .putString("sdk_v", SdkInfo.getSdkVersion())
                .putString("pid", placementId)
                .putInt("net_type", NetworkTypeUtil.getNetType())
                .putString("rid", "")
                .putString("pkg", AppContext.getContext().getPackageName())
                .putInt("ad_type", 3), 10300003);
    }

    private void trackCloseEvent() {
        // Sent from onAdClosed.
        Analytics.getInstance(10300006).track("close", new EventParamsBuilder()
                .putString("sdk_v", SdkInfo.getSdkVersion())
                .putString("pid", placementId)
                .putInt("net_type", NetworkTypeUtil.getNetType())
                .putString("rid", "")
                .putString("pkg", AppContext.getContext().getPackageName())
                .putInt("ad_type", 3), 10300006);
    }
}
