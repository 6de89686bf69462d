/*
 * Loads a group of the SDK's own native ads in two stages under a timeout. A first request to the
 * ad server returns ad items; these are filtered and handed to a NativeFeedAd secondary loader,
 * which produces the TAdNativeInfo results. Both stages report through the inner adListener, which
 * checks the shared timedOut flag, stops the timer and forwards to the listener of the current
 * AdRequest2. The timer listener sets timedOut when the schedule time elapses, so later outcomes
 * are only logged. loadAd must run before bindAdView, because views are registered on the loader
 * that a load creates.
 */
package com.zero.iad.core.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.transsion.athena.config.EventParamsBuilder;
import com.transsion.core.AppContext;
import com.transsion.core.util.EncodeUtil;
import com.transsion.core.utils.NetworkChecker;
import com.transsion.tracker.Analytics;
import com.zero.iad.core.ad.request.AdRequest2;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.bean.response.AdBean;
import com.zero.iad.core.bean.response.Response;
import com.zero.iad.core.config.MediaControl;
import com.zero.iad.core.api.AdRequestOwner;
import com.zero.iad.core.api.BaseAdListener;
import com.zero.iad.core.callback.JsonResponseListener;
import com.zero.iad.core.request.AdServerRequest;
import com.zero.iad.core.request.BaseRequest;
import com.zero.iad.core.request.StatisticsReporter;
import com.zero.iad.core.platform.banner.NativeFeedAd;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 自有Native广告位，请求的是SDK加载自有广告的接口，
 * 并根据接口的返回结果，加载SecondaryLoader返回多个自由广告即:List<TAdNativeInfo>
 */
public class NativeAdGroup implements Tracker, AdRequestOwner {
    /**
     * 上下文
     */
    private final Context mContext;

    private String TAG = "TAdsNativeGroup";

    /**
     * 广告位
     */
    private String slotId = "";

    /**
     * 广告数量，默认一条
     */
    private int adCount = 1;

    /**
     * 自有广告材料请求
     */
    private AdServerRequest adRequestTask = null;

    /**
     * 是否超时
     */
    private boolean timedOut = false;

    /**
     * 定时任务
     */
    private TimerTaskRunner timerTask = new TimerTaskRunner();

    /**
     * 广告请求
     */
    private AdRequest2 adRequest = new AdRequest2.AdRequestBuilder().build();

    /**
     * 跟踪
     */
    private Tracker tracker = new TrackerImpl();

    /**
     * 请求开始时间记录
     */
    private Long requestStartTime;

    /**
     * 自有广告，监听加载结果
     */
    private BaseAdListener adListener = new BaseAdListener() {
        @Override
        public void onAdLoaded(List<TAdNativeInfo> ads) {
            // A result that arrives after the timer fired is dropped, because the caller was
            // already sent onTimeOut and would otherwise get two outcomes for one load.
            if (timedOut) {
                Logger.getInstance().e(TAG, "自有NativeGroup加载成功，但是超时");
            } else {
                // Releasing the timer before forwarding keeps onTimeout from firing after a
                // success has been reported.
                if (timerTask != null) {
                    timerTask.release();
                }
                // The fill event is tracked only for this list form of success, not for the
                // no-argument onAdLoaded below.
                trackFillEvent();
                Logger.getInstance().d(TAG, "自有NativeGroup加载成功,size:" + ads.size());

                if (adRequest != null && adRequest.getListener() != null) {
                    adRequest.getListener().onAdLoaded(ads);
                }
            }
        }

        @Override
        public void onNativeInfoLoaded(TAdNativeInfo ad) {
            // Per-item results are forwarded without the timedOut check and without releasing the
            // timer, so items can still reach the caller after a timeout.
            Logger.getInstance().d(TAG, "自有NativeGroup逐个加载成功");

            if (adRequest != null && adRequest.getListener() != null) {
                adRequest.getListener().onNativeInfoLoaded(ad);
            }
        }

        @Override
        public void onAdLoaded() {
            // Same timeout guard and timer release as the list form, but the base class runs first
            // and no fill event is tracked.
            super.onAdLoaded();
            if (timedOut) {
                Logger.getInstance().e(TAG, "自有NativeGroup加载成功，但是超时(无参函数)");
            } else {
                if (timerTask != null) {
                    timerTask.release();
                }
                Logger.getInstance().d(TAG, "自有NativeGroup加载成功");


                if (adRequest != null && adRequest.getListener() != null) {
                    adRequest.getListener().onAdLoaded();
                }
            }
        }

        @Override
        public void onAdFailed(TAdError error) {
            // Failures are guarded like successes: after a timeout they are only logged, otherwise
            // the timer is released and the error forwarded.
            if (timedOut) {
                Logger.getInstance().e(TAG, "自有NativeGroup加载失败，且超时");
            } else {
                Logger.getInstance().e(TAG, "自有NativeGroup加载失败");
                if (timerTask != null) {
                    timerTask.release();
                }

                if (adRequest != null && adRequest.getListener() != null) {
                    adRequest.getListener().onAdFailed(error);
                }
            }
        }

        @Override
        public void onAdClicked() {
            Logger.getInstance().d(TAG, "自有NativeGroup被点击");

            if (adRequest != null && adRequest.getListener() != null) {
                adRequest.getListener().onAdClicked();
            }
        }

        @Override
        public void onAdShow() {
            Logger.getInstance().d(TAG, "自有NativeGroup显示");
            if (adRequest != null && adRequest.getListener() != null) {
                adRequest.getListener().onAdShow();
            }
        }

        @Override
        public void onTimeOut() {
            // Reached from timerListener after timedOut is already true, so it forwards with no
            // guard of its own.
            Logger.getInstance().w(TAG, "自有NativeGroup超时");

            if (adRequest != null && adRequest.getListener() != null) {
                adRequest.getListener().onTimeOut();
            }
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();

            Logger.getInstance().d(TAG, "自有NativeGroup关闭");
            // The close event is tracked before the caller's onAdClosed runs.
            trackCloseEvent();
            if (adRequest != null && adRequest.getListener() != null) {
                adRequest.getListener().onAdClosed();
            }
        }
    };

    /**
     * 二段请求
     */
    private NativeFeedAd secondaryLoader;

    /**
     * 定时任务，超时的任务
     */
    private TimerTaskRunner.TimerListener timerListener = new TimerTaskRunner.TimerListener() {
        @Override
        public void onTimeout() {
            // The flag is set first, so any load callback that runs after this point takes its
            // logged-only branch.
            timedOut = true;
            // Records the schedule time that elapsed, or 0 when no request is set.
            trackKeyValue("timeout",String.valueOf(adRequest != null ? adRequest.getScheduleTime() : 0),true);
            // Result 0 with reason -2 sits in the same field where onError puts a server error
            // code, so timeouts stay apart from those failures.
            trackLoadResult("",0,-2,-1);//超时理解为没有广告
            if (adListener != null) {
                adListener.onTimeOut();
            }
        }
    };

    public NativeAdGroup(Context context, String slotId, int adCount) {
        // Only the application context is kept, so the group does not hold an activity.
        this.mContext = context.getApplicationContext();
        this.slotId = slotId;
        this.adCount = adCount;
        // The count is capped at 5, so a request for 8 asks the server for 5; values of 5 or less,
        // including zero or negatives, pass unchanged.
        if (this.adCount > 5) this.adCount = 5;
    }

    /**
     * 加载nativeGroup广告
     */
    public void loadAd() {
        // A timeout of the previous load must not swallow this load's early failures.
        timedOut = false;
        //未连接上网络
        if (!NetworkChecker.isNetworkAvailable()) {
            if (adListener != null) {
                // This fails before any request or tracking, so no load event is recorded for a
                // load without network.
                adListener.onAdFailed(TAdError.NETWORK_ERROR);
            }
            return;
        }

        MediaControl.closeMediaConfig();

        //加载之前，判断配置
        if (ConfigUtils.getConfigError() != null) {
            if (adListener != null) {
                Logger.getInstance().d(TAG, "根据配置文件不请求NativeGroup广告");
                // The configured error object is passed to the listener unchanged, and no request
                // or tracking happens.
                adListener.onAdFailed(ConfigUtils.getConfigError());
            }
            return;
        }

        if (adRequestTask != null) {
            Logger.getInstance().d(TAG, "加载NativeGroup广告信息前，取消正在加载的广告信息请求");
            // A first-stage request still held from an earlier load is cancelled and dropped
            // before the new one replaces it.
            adRequestTask.cancelRequest();
            adRequestTask = null;
        }
        /*清除*/
        trackClearEvent();

        /*绑定mediaSlotId*/
        trackSelfSlotId(slotId, false);

        /*统计*/
        trackLoadEvent();

        // The slot id becomes the request tag, which later serves as the cache key and the
        // cache_num key; ad type is 4 and the count is the capped adCount.
        adRequestTask = new AdServerRequest()
                .setListener(new JsonResponseListener<AdBean>() {
                    @Override
                    public void onMessage(String message) {
                        if (adRequest != null && adRequest.getListener() != null) {
                            Logger.getInstance().d(TAG, "开始请求NativeGroup广告信息, type:" + message + "(1为缓存，2为网络)");
                            // The message is only logged and forwarded; the log reads 1 as cache
                            // and 2 as network.
                            adRequest.getListener().onMessage(message);
                        }
                    }

                    @Override
                    protected void onObjectResponse(int code, AdBean adBean, BaseRequest request, String adStr) {
                        // A response that arrives after the timeout gets no tracking and no
                        // listener call.
                        if (isTimeout()) {
                            Logger.getInstance().w(TAG, "NativeGroup广告信息加载成功，但超时");

                        } else if (adBean == null) {
                            Logger.getInstance().e(TAG, "nativeGroup广告信息加载失败，一段请求，adBean为空");

                        } else if (request != null && request instanceof AdServerRequest) {
                            // The response is parsed together with the request that produced it.
                            final Response response = JsonUtil.parseResponse(adBean, ((AdServerRequest) request).getRequest());
                            Logger.getInstance().d(TAG, "NativeGroup广告信息加载成功，一段请求，response = " + response.toString());
                            if (response.getAdItems() != null && response.getAdItems().size() > 0) {//一段广告位返回的广告条数＞0
                                Logger.getInstance().d(TAG, "nativeGroup广告信息加载成功，广告条数：" + response.getAdItems().size());
                                // Only network responses with a positive offline value and a
                                // non-empty raw body are cached, so a response read from cache is
                                // never stored again.
                                if (!((AdServerRequest) request).isFromCache() && adBean.getExt() != null && adBean.getExt().getOffline() > 0 && !TextUtils.isEmpty(adStr)) {
                                    /*缓存机制，对网络返回结果进行缓存处理*/
                                    Logger.getInstance().d(TAG, "nativeGroup广告信息添加缓存，placementId："+request.getTag());
                                    // The raw JSON is stored in "tad_sdk_cache" under the hashed
                                    // slot id, and CacheManager records that it is cached and its
                                    // offline time.
                                    SharedPreferencesUtil.getInstance("tad_sdk_cache").putString(EncodeUtil.hashKey(request.getTag()), adStr);
                                    CacheManager.markCached(request.getTag());
                                    CacheManager.setOfflineTime(request.getTag(), adBean.getExt().getOffline());
                                }

                                if (((AdServerRequest) request).isFromCache()) {
                                    // For a cached response, every item gets the stored
                                    // "cache_num" plus slot id value, or "0" when none is stored.
                                    String cacheNum = SharedPreferencesUtil.getInstance("tad_sdk_prefs").getString("cache_num" + request.getTag(), "0");
                                    for (int i = 0; i < response.getAdItems().size(); i++) {
                                        response.getAdItems().get(i).setCacheNum(cacheNum);
                                    }
                                }

                                // "during" counts from requestStartTime, set just before the
                                // request ran, and data_type is "1" for cache and "2" for network.
                                HashMap<String, String> reportMap = new HashMap<>();
                                reportMap.put("net_type", String.valueOf(NetworkTypeUtil.getNetType()));
                                reportMap.put("during", String.valueOf(System.currentTimeMillis() - requestStartTime));
                                reportMap.put("tid", response.getResponse_id());
                                reportMap.put("status","200");
                                reportMap.put("data_type",((AdServerRequest) request).isFromCache()?"1":"2");
                                trackSelfEvent(reportMap, true);
                                // A success result: result 1, reason 200, and data source 1 or 2,
                                // matching data_type.
                                trackLoadResult(response.getResponse_id(),1,200,((AdServerRequest) request).isFromCache()?1:2);
                                //过滤已安装应用的自有广告
                                List<AdItem> filterList = new ArrayList<>();
                                for (AdItem adItem : response.getAdItems()) {
                                    // An item is dropped only when filtering is on, landing URL,
                                    // package and version are all non-empty, the URL is a market
                                    // URL, and the app is installed. Because of short-circuiting,
                                    // pkgver must parse as an int only when the checks before it
                                    // pass; otherwise Integer.parseInt throws. With filtering off,
                                    // every item is kept.
                                    if (adRequest != null && adRequest.isFilterInstalledApp() && !TextUtils.isEmpty(adItem.getLanding_url())
                                            && !TextUtils.isEmpty(adItem.getPkgname()) && !TextUtils.isEmpty(adItem.getPkgver())
                                            && AdUtils.isMarketUrl(adItem.getLanding_url())
                                            && SdkInfo.isAppInstalled(mContext, adItem.getPkgname(), Integer.parseInt(adItem.getPkgver()))) {//已安装
                                        // A dropped item still reports its pu_url impression when
                                        // it has one.
                                        if (!TextUtils.isEmpty(adItem.getPu_url())) {
                                            StatisticsReporter.reportImpressions(adItem.getPu_url(), null, "");
                                        }
                                    } else {
                                        filterList.add(adItem);
                                    }
                                }

                                // Survivors go to the second stage after the report map, still
                                // with status "200", is sent to the caller's onReport.
                                if (filterList.size() > 0) {//自有广告被过滤剩余的条数
                                    Logger.getInstance().e(TAG, "nativeGroup自有广告被过滤后，条数：" + filterList.size());

                                    if (adRequest != null && adRequest.getListener() != null) {
                                        adRequest.getListener().onReport(reportMap);
                                    }

                                    loadSecondary(filterList);
                                } else {//自有广告被过滤完了
                                    Logger.getInstance().w(TAG, "nativeGroup自有广告被过滤");

                                    if (adRequest != null && adRequest.getListener() !=
                                            null) {
                                        // The status is changed to -999 only in the map sent to
                                        // the caller; trackSelfEvent above already recorded "200".
                                        reportMap.put("status",String.valueOf(-999));
                                        Logger.getInstance().e(TAG, "self ad is exist");
                                        adRequest.getListener().onReport(reportMap);
                                    }

                                    if (adListener != null) {
                                        // With every item filtered out, the load ends as a
                                        // failure, which adListener forwards only if the timeout
                                        // has not fired.
                                        adListener.onAdFailed(TAdError.SELF_AD_BE_FILTER);
                                    }
                                }
                            } else {//没有广告
                                Logger.getInstance().e(TAG, "NativeGroup广告信息加载成功，但广告条数为：0");
                                // An empty response is reported with status "1001" and no tid, and
                                // no load_result event is tracked in this branch.
                                HashMap<String, String> reportMap = new HashMap<>();
                                reportMap.put("net_type", String.valueOf(NetworkTypeUtil.getNetType()));
                                reportMap.put("during", String.valueOf(System.currentTimeMillis() - requestStartTime));
                                reportMap.put("status","1001");
                                trackSelfEvent(reportMap, true);

                                if (adRequest != null && adRequest.getListener() != null) {
                                    adRequest.getListener().onReport(reportMap);
                                }

                                if (adListener != null) {
                                    // The failure carries the server's nbr and customdata from the
                                    // parsed response.
                                    adListener.onAdFailed(new TAdError(response.getNbr(),response.getCustomdata()));
                                }
                            }
                        } else {
                            // This branch calls no listener, so the caller learns the outcome only
                            // from the timer.
                            Logger.getInstance().e(TAG, "nativeGroup广告信息加载失败，一段请求，requestBase为空或者对象不是AdServerRequest， requestBase：" + request);
                        }
                    }

                    @Override
                    protected void onError(TAdError error) {
                        // Errors after a timeout are only logged.
                        if (isTimeout()) {
                            Logger.getInstance().e(TAG, "NativeGroup广告信息加载失败，且超时");

                        } else {
                            // The server error code goes into the report status and into
                            // load_result as the reason, with result 0 and data source -1.
                            HashMap<String, String> reportMap = new HashMap<>();
                            reportMap.put("net_type", String.valueOf(NetworkTypeUtil.getNetType()));
                            reportMap.put("during", String.valueOf(System.currentTimeMillis() - requestStartTime));
                            reportMap.put("status",String.valueOf(error.getErrorCode()));
                            trackSelfEvent(reportMap, true);//统计
                            trackLoadResult("",0,error.getErrorCode(),-1);

                            if (adRequest != null && adRequest.getListener() != null) {
                                adRequest.getListener().onReport(reportMap);
                            }

                            if (adListener != null) {
                                adListener.onAdFailed(error);
                            }
                        }
                    }
                })
                .setTag(slotId)//广告位ID
                .setAdType(4)//自有广告类型
                .setAds(adCount);
        // The start time is set just before the request runs, and every "during" value is measured
        // from it.
        requestStartTime = System.currentTimeMillis();
        adRequestTask.netRequestPreExecute();

        //启动定时任务
        runTimerTask();
    }

    /**
     * 根据自有广告返回的广告列表进行二段请求
     */
    private void loadSecondary(List<AdItem> adItems) {
        // An earlier loader is destroyed, so bindAdView and bindAdEvents act on the loader of the
        // latest load.
        if (secondaryLoader != null) {
            secondaryLoader.destroy();
            secondaryLoader = null;
        }

        Logger.getInstance().d(TAG, "NativeGroup开始加载二段请求");
        // This returns without calling any listener; only the timer can then end the load.
        if (adRequest == null) {
            Logger.getInstance().e(TAG, "NativeGroup加载tAdRequest为空,结束加载");
            return;
        }
        // The loader gets this group, which serves as its Tracker and AdRequestOwner.
        secondaryLoader = new NativeFeedAd(this);
        secondaryLoader.setPlacementId(slotId);
        secondaryLoader.setAdItems(adItems);
        // The loader shares adListener, so second-stage results pass the same timeout guard and
        // timer release.
        secondaryLoader.setAdListener(adListener);
        if (adRequest != null) {
            secondaryLoader.setFlags(adRequest.getFlags());
        }
        /*设置拦截监听*/
        if (adRequest != null && adRequest.getInterceptListener() != null) {
            // The intercept listener is passed on only when the request has one.
            secondaryLoader.setInterceptListener(adRequest.getInterceptListener());
        }
        Logger.getInstance().d(TAG, "nativeGroup开始加载二段请求的广告");
        secondaryLoader.loadAd();
    }

    /**
     * 启动超时计时
     */
    public void runTimerTask() {
        // With no request, or after destroy has nulled the timer, no countdown starts and the load
        // has no timeout.
        if (adRequest == null || timerTask == null) return;
        // The schedule time is read on each run, so a request set through setAdRequest applies
        // from the next load.
        int delayTime = adRequest.getScheduleTime();
        timedOut = false;

        // The old countdown is released before rearming, so only one timeout can be pending.
        timerTask.release();
        timerTask.setScheduleTime(delayTime);
        timerTask.setListener(timerListener);
        timerTask.runTimerTask();
    }

    /**
     * 是否已经超时
     */
    @Override
    public boolean isTimeout() {
        // The response callbacks read this, and so can holders of this group as AdRequestOwner.
        return timedOut;
    }

    /**
     * 绑定广告视图及其所有子视图
     */
    public synchronized void bindAdView(View view, TAdNativeInfo adNativeInfo) {
        // The view and all its descendants are collected depth first; a layout holding a title and
        // an image yields three views, all registered as click views.
        List<View> clickViews = new ArrayList<>();
        addViewTree(clickViews, view);
        bindViews(clickViews, adNativeInfo);
    }

    public synchronized void bindAdEvents(TAdNativeInfo adNativeInfo) {
        // The given ad is unregistered from the current secondary loader; before any load has
        // created one, nothing happens.
        if (secondaryLoader != null) {
            secondaryLoader.unregisterView(adNativeInfo);
            Logger.getInstance().d(TAG, "反注册广告事件绑定，" + adNativeInfo.getTitle());
        }
    }

    /**
     * 销毁，同时销毁自有广告，二段请求
     */
    public synchronized void destroy() {
        // The timer listener is cleared and the timer released first, so no timeout callback runs
        // during teardown.
        timerListener = null;
        if (timerTask != null) {
            timerTask.release();
            timerTask = null;
        }

        if (adRequestTask != null) {
            // Cancelling the pending first-stage request comes before the request is cleared.
            adRequestTask.cancelRequest();
            adRequestTask = null;
        }

        if (adRequest != null) {
            // With adRequest null, every forwarding guard in adListener skips the caller, so late
            // callbacks reach no one.
            adRequest = null;
        }

        if (secondaryLoader != null) {
            secondaryLoader.destroy();
        }

        // The destroy event is tracked after the loader is destroyed.
        trackDestroyEvent();

        Logger.getInstance().d(TAG, "TAdsNativeGroup destroy");
    }

    public void setAdRequest(AdRequest2 adRequest) {
        // This replaces the default request built at construction. Its listener, flags, filter
        // setting, intercept listener and schedule time are read whenever they are used.
        this.adRequest = adRequest;
    }

    @Override
    public AdRequest2 getAdRequest() {
        return this.adRequest;
    }

    private void addViewTree(List<View> viewTree, View view) {
        // With a null list this returns before descending, so nothing is collected.
        if (viewTree != null) {
            viewTree.add(view);
        } else {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children are visited in index order, and each ViewGroup child is recursed into.
                addViewTree(viewTree, group.getChildAt(i));
            }
        }
    }

    private synchronized void bindViews(List<View> clickViews, TAdNativeInfo adNativeInfo) {
        // Nothing is registered when there are no views or no loader yet, which is the case before
        // the first successful response.
        if (clickViews == null || clickViews.size() == 0 || secondaryLoader == null) {
            return;
        }
        // The views are registered as click views, with null as the first argument.
        secondaryLoader.registerView(null, clickViews, adNativeInfo);
    }

    @Override
    public void trackSelfSlotId(String mediaSlotId, boolean isElastic) {
        // The tracking overrides delegate to the TrackerImpl held by this group.
        tracker.trackSelfSlotId(mediaSlotId, isElastic);
    }

    @Override
    public void trackKeyValue(String key, String value, boolean isElastic) {
        tracker.trackKeyValue(key, value, isElastic);
    }

    @Override
    public void trackSelfEvent(HashMap<String, String> tagMap, boolean isElastic) {
        tracker.trackSelfEvent(tagMap, isElastic);
    }

    @Override
    public void trackThirdEvent(HashMap<String, String> tagMap, boolean isElastic) {
        // Unlike the other tracking overrides, third-party events are also sent to the caller's
        // onTrack.
        tracker.trackThirdEvent(tagMap, isElastic);
        if (adRequest != null && adRequest.getListener() != null) {
            adRequest.getListener().onTrack(tagMap);
        }
    }

    @Override
    public void trackDestroyEvent() {
        tracker.trackDestroyEvent();
    }

    @Override
    public void trackClearEvent() {
        // Called at the start of every load, before the slot id is bound and the load event is
        // tracked.
        tracker.trackClearEvent();
    }

    private void trackLoadEvent() {
        // The analytics instance id and the id passed with the event are the same number, and
        // ad_type is 7 in all four events.
        Analytics.getInstance(10300001).track("load", new EventParamsBuilder()
                .putString("sdk_v", SdkInfo.getSdkVersion())
                .putString("pid", slotId)
                .putInt("net_type", NetworkTypeUtil.getNetType())
                .putString("rid","")
                .putString("pkg", AppContext.getContext().getPackageName())
                .putInt("ad_type", 7),10300001
        );
    }

    private void trackLoadResult(String rid,int result,int reason,int dataSource) {
        // "during" is the time since requestStartTime, cast to int; the timeout path also calls
        // this, after loadAd has set that start time.
        Analytics.getInstance(10300002).track("load_result", new EventParamsBuilder()
                .putString("sdk_v", SdkInfo.getSdkVersion())
                .putString("pid", slotId)
                .putInt("net_type", NetworkTypeUtil.getNetType())
                .putString("rid", rid)
                .putString("pkg", AppContext.getContext().getPackageName())
                .putInt("ad_type", 7)
                .putInt("result", result)
                .putInt("reason", reason)
                .putInt("during", (int)(System.currentTimeMillis() - requestStartTime))
                .putInt("data_source", dataSource),10300002
        );
    }

    private void trackFillEvent() {
        // Tracked only from the list form of onAdLoaded, with an empty rid.
        Analytics.getInstance(10300003).track("fill", new EventParamsBuilder()
                .putString("sdk_v", SdkInfo.getSdkVersion())
                .putString("pid", slotId)
                .putInt("net_type", NetworkTypeUtil.getNetType())
                .putString("rid", "")
                .putString("pkg", AppContext.getContext().getPackageName())
                .putInt("ad_type", 7),10300003
        );
    }

    private void trackCloseEvent() {
        // Tracked from adListener's onAdClosed, with an empty rid like the load and fill events.
        Analytics.getInstance(10300006).track("close", new EventParamsBuilder()
                .putString("sdk_v", SdkInfo.getSdkVersion())
                .putString("pid", slotId)
                .putInt("net_type", NetworkTypeUtil.getNetType())
                .putString("rid", "")
                .putString("pkg", AppContext.getContext().getPackageName())
                .putInt("ad_type", 7),10300006
        );
    }
}
