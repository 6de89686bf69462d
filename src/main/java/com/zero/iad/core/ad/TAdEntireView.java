/*
 * A RelativeLayout that loads one ad in two stages and shows it with an optional countdown. loadAd
 * checks network and config, cancels any earlier first-stage request, sends a new AdServerRequest
 * and arms a timeout timer. The JSON listener parses the reply, keeps only the first AdItem, may
 * drop it when its app is already installed, and otherwise hands it to loadPlatformAd, which
 * builds a SelfEntireAd, adds its view and a hidden countdown. The internal adListener gates
 * results on the shared timedOut flag, forwards them to the AdRequest2 listener, and on load shows
 * the countdown; the countdown finishing is reported as a close.
 */
package com.zero.iad.core.ad;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.transsion.athena.config.EventParamsBuilder;
import com.transsion.core.AppContext;
import com.transsion.core.utils.NetworkChecker;
import com.transsion.tracker.Analytics;
import com.zero.iad.core.R;
import com.zero.iad.core.ad.request.AdRequest2;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.response.AdBean;
import com.zero.iad.core.bean.response.Response;
import com.zero.iad.core.compatible.CompatibleListener;
import com.zero.iad.core.config.MediaControl;
import com.zero.iad.core.constants.AdSource;
import com.zero.iad.core.api.AdRequestOwner;
import com.zero.iad.core.api.BaseAdListener;
import com.zero.iad.core.callback.JsonResponseListener;
import com.zero.iad.core.request.AdServerRequest;
import com.zero.iad.core.request.BaseRequest;
import com.zero.iad.core.request.StatisticsReporter;
import com.zero.iad.core.platform.banner.SelfEntireAd;
import com.zero.iad.core.service.TimerTaskRunner;
import com.zero.iad.core.tracker.Tracker;
import com.zero.iad.core.tracker.TrackerImpl;
import com.zero.iad.core.utils.AdUtils;
import com.zero.iad.core.utils.ConfigUtils;
import com.zero.iad.core.utils.JsonUtil;
import com.zero.iad.core.utils.Logger;
import com.zero.adx.util.NetworkTypeUtil;
import com.zero.iad.core.utils.SdkInfo;
import com.zero.iad.core.widget.CountTimeView;

import java.util.HashMap;

public class TAdEntireView extends RelativeLayout implements Tracker, AdRequestOwner, CountTimeView.CountDownTimerListener {

    private final String TAG = "TAdEntireView";
    /**
     * Second-stage ad object; loadPlatformAd destroys and replaces it for each new item, and
     * destroy releases it.
     */
    private SelfEntireAd platformAdView;
    /**
     * Comes from the four-argument constructor, the XML entireId attribute or setPlacementId; it
     * is sent as the request tag and as "pid" in every analytics event.
     */
    private String placementId = "";
    // 广告宽高
    private int adWidth = 0;
    private int adHeight = 0;
    /**
     * Item chosen by the last successful first-stage reply; showAd reads its impression trackers.
     */
    private AdItem adItem;
    /**
     * Created per loaded ad only when countTimeEnabled is true; stays GONE until showAd makes it
     * visible and starts it.
     */
    private CountTimeView countTimeView;
    //开屏画面展现时间，默认5秒
    private int showSeconds = 5;
    //开屏画面展现时间开关，默认开启, 默认5秒
    private boolean countTimeEnabled = true;
    // 广告请求
    private AdRequest2 adRequest = new AdRequest2.AdRequestBuilder().build();
    private SkipListener skipListener;
    /**
     * Created in the constructor; all Tracker methods of this view delegate to it.
     */
    private Tracker tracker;
    /**
     * The current first-stage request; it is cancelled and replaced at the next loadAd and
     * cancelled in destroy.
     */
    private AdServerRequest adServerRequest;
    /**
     * Set to null by destroy, after which runTimerTask does nothing and later loads run without a
     * timeout.
     */
    private TimerTaskRunner timerService = new TimerTaskRunner();
    /**
     * Set just before the request is handed off; every "during" value is milliseconds measured
     * from here.
     */
    private long startTime;
    /**
     * Set only by timeoutListener and cleared at loadAd and runTimerTask; while true, load and
     * failure results of the request are dropped.
     */
    private boolean timedOut = false;

    /**
     * Internal listener given to SelfEntireAd and also called directly for first-stage outcomes,
     * so both stages go through the same timeout check before reaching the app's listener on
     * adRequest.
     */
    private BaseAdListener adListener = new BaseAdListener() {
        @Override
        public void onAdLoaded() {

            // After the timer has fired the app has already had onTimeOut, so a late load is only
            // logged and no fill event or show follows.
            if (timedOut) {
                Logger.getInstance().e(TAG, "Request time out");
                return;
            }

            // Stops the timer so it cannot report a timeout after a successful load.
            if (timerService != null) {
                timerService.release();
            }

            trackFillEvent();
            if (adRequest != null && adRequest.getListener() != null) {
                Logger.getInstance().d(TAG, "onAdLoaded");
                adRequest.getListener().onAdLoaded();
            }

            // Starts the countdown and reports impressions only after the app has heard
            // onAdLoaded.
            showAd();
        }

        @Override
        public void onAdFailed(TAdError error) {

            if (timedOut) {
                Logger.getInstance().e(TAG, "Request time out");
                return;
            }

            // Same as on load: the timer is stopped so a failure is never followed by a timeout
            // report.
            if (timerService != null) {
                timerService.release();
            }

            if (adRequest != null && adRequest.getListener() != null) {
                Logger.getInstance().e(TAG, "onError");
                adRequest.getListener().onAdFailed(error);
            }
        }

        @Override
        public void onAdClicked() {
            if (adRequest != null && adRequest.getListener() != null) {
                Logger.getInstance().d(TAG, "onAdClicked");
                adRequest.getListener().onAdClicked();
            }
        }

        @Override
        public void onAdShow() {
            if (adRequest != null && adRequest.getListener() != null) {
                Logger.getInstance().d(TAG, "onAdShow");
                adRequest.getListener().onAdShow();
            }
        }

        @Override
        public void onAdClosed() {
            // The close event is tracked even when the app has no listener.
            trackCloseEvent();
            if (adRequest != null && adRequest.getListener() != null) {
                Logger.getInstance().d(TAG, "onAdClosed");
                adRequest.getListener().onAdClosed();
            }
        }

        @Override
        public void onTimeOut() {
            if (adRequest != null && adRequest.getListener() != null) {
                Logger.getInstance().e(TAG, "onTimeOut");
                adRequest.getListener().onTimeOut();
            }
        }
    };

    /**
     * 加载广告数据超时，该广告中的回调
     * 有可能先与{@link AdServerRequest} 中的{@link JsonResponseListener} 返回，也有可能后于该监听返回
     * 所以这里这个标记主要判断广告是否加载超时
     */
    private TimerTaskRunner.TimerListener timeoutListener = new TimerTaskRunner.TimerListener() {
        // Sets the flag before anything else so responses that arrive later are ignored; for
        // example with a schedule time of 3000, a reply at 3500 ms finds timedOut true and is
        // dropped.
        @Override
        public void onTimeout() {
            timedOut = true;
            // Records the configured schedule time, or 0 when adRequest has been cleared.
            trackKeyValue("timeout", String.valueOf(adRequest != null ? adRequest.getScheduleTime() : 0), true);
            // Timeout is logged as a failed load_result: empty request id, result 0, reason -2,
            // data source -1.
            trackLoadResult("", 0, -2, -1);
            if (adListener != null) {
                adListener.onTimeOut();
            }
        }
    };

    public TAdEntireView(final Context context) {
        this(context, null);
    }

    public TAdEntireView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Runs the attribute constructor first, so these arguments override anything set in XML.
     */
    public TAdEntireView(Context context, String placementId, int adWidth, int adHeight) {

        this(context, null);
        this.placementId = placementId;
        this.adWidth = adWidth;
        this.adHeight = adHeight;
        Logger.getInstance().d(TAG, "placementId=" + placementId);
    }

    public TAdEntireView(Context context, AttributeSet attrs, int defStyle) {

        // The layout itself is built on the application context, while styled attributes are read
        // with the context passed in.
        super(context.getApplicationContext(), attrs, defStyle);
        tracker = new TrackerImpl();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TAdEntireView);
        // Only attributes actually present are visited, so unset ones keep their defaults: empty
        // placementId and sizes of 0.
        for (int i = 0; i < typedArray.getIndexCount(); i++) {
            int index = typedArray.getIndex(i);
            if (index == R.styleable.TAdEntireView_entireId) {
                placementId = typedArray.getString(index);
            }

            if (index == R.styleable.TAdEntireView_adw) {
                adWidth = typedArray.getInt(index, 0);
            }

            if (index == R.styleable.TAdEntireView_adh) {
                adHeight = typedArray.getInt(index, 0);
            }
        }

        // Logs only when at least one attribute was present in the layout.
        if (typedArray.getIndexCount() > 0) {
            Logger.getInstance().d(TAG, "placementId=" + placementId);
        }

        // TypedArray must be recycled once read.
        typedArray.recycle();
    }

    /**
     * 设置广告尺寸
     * @param adW 广告宽度
     * @param adH 广告高度
     */
    public void setAdSize(int adW, int adH) {
        // Sizes are read when loadAd builds the request, so a change applies to the next load
        // only.
        this.adWidth = adW;
        this.adHeight = adH;
        Logger.getInstance().d(TAG, "adW=" + adW + ",adH=" + adH);
    }

    /**
     * 设置 开屏画面展示时间
     * @param showSeconds 默认5秒
     */
    public void setShowSecondsTime(int showSeconds) {

        // Negative values throw; the value becomes the countdown start of the next ad built by
        // loadPlatformAd.
        if (showSeconds < 0) {
            throw new IllegalArgumentException("The show time must be > 0");
        }

        this.showSeconds = showSeconds;
    }

    /**
     * 设置 开屏画面展示时间 开关
     * @param enable 默认开启
     */
    public void enableCountTime(boolean enable) {
        // Read when loadPlatformAd builds the ad view, so an ad already on screen keeps or lacks
        // its countdown.
        countTimeEnabled = enable;
    }

    public void setOnSkipListener(SkipListener listener) {
        skipListener = listener;
    }

    /**
     * 设置开屏广告位ID
     *
     * @param slotId 广告位ID
     */
    public void setPlacementId(String slotId) {
        // Takes effect at the next loadAd, which sends it as the request tag.
        placementId = slotId;
    }

    /**
     * 设置AdRequest
     *
     * @see AdRequest2
     * @see AdRequestOwner#getAdRequest()
     */
    public void setAdRequest(AdRequest2 request) {
        // Replaces listener, timeout and filter settings together; with null, app callbacks are
        // skipped and runTimerTask arms no timer.
        adRequest = request;
    }

    /**
     * 获取AdRequest
     *
     * @see AdRequest2
     */
    @Override
    public AdRequest2 getAdRequest() {
        return adRequest;
    }

    /**
     * 设置广告加载流程对应的监听
     *
     * @see BaseAdListener
     */
    @Deprecated
    public void setAdListener(BaseAdListener listener) {
        // The old-style listener is wrapped in CompatibleListener; if no request exists, a default
        // one is built to hold it.
        if (adRequest != null) {
            adRequest.setListener(new CompatibleListener(listener));
        } else {
            adRequest = new AdRequest2.AdRequestBuilder()
                    .setListener(new CompatibleListener(listener))
                    .build();
        }
    }

    /**
     * 设置请求超时的时间
     *
     * @param scheduleTime 超时时间
     * @see AdRequest2#setScheduleTime
     * @see AdRequest2.AdRequestBuilder#setScheduleTime
     */
    public void setRequestTimeout(int scheduleTime) {
        // Negative values throw; when no request exists, one is built just to carry the timeout.
        if (scheduleTime < 0) {
            throw new IllegalArgumentException("The show time must be > 0");
        }

        if (adRequest != null) {
            adRequest.setScheduleTime(scheduleTime);
        } else {
            adRequest = new AdRequest2.AdRequestBuilder()
                    .setScheduleTime(scheduleTime)
                    .build();
        }

    }

    public String getPlacementId() {
        return placementId;
    }

    /**
     * Called only from onAdLoaded once the load was not timed out; makes the countdown visible and
     * starts it, tells the app the ad is shown, then reports impressions with an empty URL plus
     * the item's trackers.
     */
    private void showAd() {

        if (countTimeView != null) {
            countTimeView.setVisibility(VISIBLE);
            // 开始计时
            countTimeView.start();
        }

        if (adListener != null) {
            adListener.onAdShow();
        }

        if (adItem != null && adItem.getImptrackers() != null) {

            StatisticsReporter.reportImpressions("", adItem.getImptrackers(), adItem.getCacheNum());
        }

    }

    /**
     * Each call either fails at once through adListener or starts a new first-stage request plus
     * its timeout timer; the early failure paths start no timer and send no load event.
     */
    public void loadAd() {
        // A timeout of the previous load must not swallow this load's early failures.
        timedOut = false;
        // Without a network the failure is reported immediately and nothing is requested or
        // tracked.
        if (!NetworkChecker.isNetworkAvailable()) {
            if (adListener != null) {
                adListener.onAdFailed(TAdError.NETWORK_ERROR);
            }
        } else {
            MediaControl.closeMediaConfig();
            // A config error from ConfigUtils stops the load and is passed on as the failure
            // reason.
            if (ConfigUtils.getConfigError() != null) {
                if (adListener != null) {
                    Logger.getInstance().d(TAG, "根据配置文件不请求entire广告");
                    adListener.onAdFailed(ConfigUtils.getConfigError());
                }
            } else {

                // Only one first-stage request is kept; the earlier one is cancelled and dropped
                // before a new one is built.
                if (adServerRequest != null) {
                    Logger.getInstance().d(TAG, "加载entire广告信息前，取消正在加载的广告信息请求");
                    adServerRequest.cancelRequest();
                    adServerRequest = null;
                }

                // Tracking state is cleared before the new slot id and load event are recorded, so
                // events are tied to this load.
                trackClearEvent();
                trackSelfSlotId(placementId, false);
                trackLoadEvent();

                // The request carries placementId as its tag, ad type 5 and the current width and
                // height.
                adServerRequest = new AdServerRequest()
                        .setListener(new JsonResponseListener<AdBean>() {
                            @Override
                            public void onMessage(String type) {
                                // Passes the request type through to the app; per the log text 1
                                // means cache and 2 means network.
                                if (adRequest != null && adRequest.getListener() != null) {
                                    Logger.getInstance().d(TAG, "开始请求entire广告信息, type:" + type + "(1为缓存，2为网络)");
                                    adRequest.getListener().onMessage(type);
                                }
                            }

                            @Override
                            protected void onObjectResponse(int code, AdBean adBean,
                                                            BaseRequest requestBase, String json) {

                                // A reply after the timeout is dropped without tracking or
                                // callbacks.
                                if (isTimeout()) {
                                    Logger.getInstance().w(TAG, "entire广告信息加载成功，但超时");
                                    return;
                                }

                                if (adBean != null) {

                                    if (requestBase != null && requestBase instanceof AdServerRequest) {

                                        // The reply is parsed against the request it answered.
                                        Response response = JsonUtil.parseResponse(adBean, ((AdServerRequest) requestBase).getRequest());
                                        Logger.getInstance().d(TAG, "entire广告信息加载成功，一段请求，response = " + response.toString());

                                        // An empty item list counts as a failure with status 1001;
                                        // the error passed on carries the reply's nbr and
                                        // customdata.
                                        if (response.getAdItems() == null
                                                || response.getAdItems().size() <= 0) {

                                            Logger.getInstance().e(TAG, "entire广告信息加载成功，但广告条数为：0");
                                            HashMap<String, String> selfEventMap = new HashMap<>();
                                            selfEventMap.put("net_type", String.valueOf(NetworkTypeUtil.getNetType()));
                                            selfEventMap.put("during", String.valueOf(System.currentTimeMillis() - startTime));
                                            selfEventMap.put("status", String.valueOf(1001));
                                            trackSelfEvent(selfEventMap, true);
                                            if (adRequest != null && adRequest.getListener() != null) {

                                                adRequest.getListener().onReport(selfEventMap);
                                            }
                                            if (adListener != null) {
                                                adListener.onAdFailed(new TAdError(response.getNbr(), response.getCustomdata()));
                                            }
                                        } else {

                                            Logger.getInstance().d(TAG, "entire广告信息加载成功，广告条数：" + response.getAdItems().size());
                                            // Only the first item is used, even when several are
                                            // returned.
                                            AdItem item = response.getAdItems().get(0);

                                            HashMap<String, String> selfEventMap = new HashMap<>();
                                            selfEventMap.put("net_type", String.valueOf(NetworkTypeUtil.getNetType()));
                                            selfEventMap.put("during", String.valueOf(System.currentTimeMillis() - startTime));
                                            selfEventMap.put("tid", response.getResponse_id());
                                            selfEventMap.put("status", "200");
                                            // "data_type" and the load_result data source both use
                                            // 1 for a cached reply and 2 for a network reply.
                                            selfEventMap.put("data_type", ((AdServerRequest) requestBase).isFromCache() ? "1" : "2");
                                            trackSelfEvent(selfEventMap, true);
                                            trackLoadResult(response.getResponse_id(), 1, 200, ((AdServerRequest) requestBase).isFromCache() ? 1 : 2);

                                            // Filtering needs all conditions: filter enabled,
                                            // landing URL, package name and version all set, a
                                            // market URL, and the app installed at that version;
                                            // for example, with filtering on and the package
                                            // already installed, the ad is not shown and
                                            // SELF_AD_BE_FILTER is reported.
                                            if (adRequest != null && adRequest.isFilterInstalledApp()
                                                    && !TextUtils.isEmpty(item.getLanding_url())
                                                    && !TextUtils.isEmpty(item.getPkgname())
                                                    && !TextUtils.isEmpty(item.getPkgver())
                                                    && AdUtils.isMarketUrl(item.getLanding_url())
                                                    && SdkInfo.isAppInstalled(getContext(), item.getPkgname(), Integer.parseInt(item.getPkgver()))) {

                                                if (adRequest != null && adRequest.getListener() != null) {
                                                    // The self event was already tracked with status
                                                    // 200; only the copy sent to the app's onReport
                                                    // carries -999.
                                                    selfEventMap.put("status", String.valueOf(-999));
                                                    Logger.getInstance().e(TAG, item.getPkgname() + " " + item.getVer() + " is exist");
                                                    adRequest.getListener().onReport(selfEventMap);
                                                }

                                                if (adListener != null) {
                                                    adListener.onAdFailed(TAdError.SELF_AD_BE_FILTER);
                                                }

                                                // When the item has a pu_url it is still reported as
                                                // an impression for the filtered ad.
                                                if (!TextUtils.isEmpty(item.getPu_url())) {

                                                    StatisticsReporter.reportImpressions(
                                                            item.getPu_url(), null, "");
                                                }

                                                Logger.getInstance().w(TAG, "entire自有广告被过滤");
                                            } else {
                                                // The app receives the 200 report, then the second
                                                // stage starts.
                                                if (adRequest != null && adRequest.getListener() != null) {
                                                    adRequest.getListener().onReport(selfEventMap);
                                                }
                                                loadPlatformAd(item);
                                            }
                                        }
                                    } else {
                                        // Neither malformed case calls adListener or stops the
                                        // timer, so the app hears only the later timeout.
                                        Logger.getInstance().e(TAG, "entire广告信息加载失败，一段请求，requestBase为空或者对象不是AdServerRequest，" +
                                                " requestBase：" + requestBase);
                                    }
                                } else {
                                    Logger.getInstance().e(TAG, "entire广告信息加载失败，一段请求，adBean为空");
                                }
                            }

                            @Override
                            protected void onError(final TAdError tAdError) {
                                // An error after the timeout is only logged.
                                if (isTimeout()) {
                                    Logger.getInstance().e(TAG, "entire广告信息加载失败，且超时");
                                } else {
                                    HashMap<String, String> selfEventMap = new HashMap<>();
                                    selfEventMap.put("net_type", String.valueOf(NetworkTypeUtil.getNetType()));
                                    selfEventMap.put("during", String.valueOf(System.currentTimeMillis() - startTime));
                                    // The error code becomes both the event status and the
                                    // load_result reason, with result 0 and data source -1.
                                    selfEventMap.put("status", String.valueOf(tAdError.getErrorCode()));
                                    trackSelfEvent(selfEventMap, true);
                                    trackLoadResult("", 0, tAdError.getErrorCode(), -1);
                                    if (adRequest != null && adRequest.getListener() != null) {
                                        adRequest.getListener().onReport(selfEventMap);
                                    }

                                    if (adListener != null) {
                                        adListener.onAdFailed(tAdError);
                                    }
                                }
                            }
                        })
                        .setTag(placementId)
                        .setAdType(5)
                        .setAdWidth(adWidth)
                        .setAdHeight(adHeight);

                // Set before hand-off so "during" spans the whole request.
                startTime = System.currentTimeMillis();
                adServerRequest.netRequestPreExecute();

                // The timer is armed after the request is handed off, using the request's schedule
                // time.
                runTimerTask();
            }
        }
    }

    /**
     * 运行定时器
     * 该方法主要用来设置开始倒计时
     */
    public void runTimerTask() {
        // Resets the flag, releases any earlier timer and re-arms it; does nothing after destroy
        // or when adRequest is null.
        if (adRequest != null && timerService != null) {
            timedOut = false;
            timerService.release();
            timerService.setListener(timeoutListener);
            timerService.setScheduleTime(adRequest.getScheduleTime());
            timerService.runTimerTask();
        }
    }

    /**
     * 请求数据返回后，是否超时
     * @return 根据 定时器{@link TimerTaskRunner} 来决定
     */
    @Override
    public boolean isTimeout() {
        // True from the moment the timer fires until the next loadAd or runTimerTask.
        return timedOut;
    }

    /**
     * 二段对平台的请求
     *
     * @param adItem 服务器返回的广告数据实体信息
     */
    private void loadPlatformAd(AdItem adItem) {
        // Stores the item for showAd, then builds the second stage; any exception inside is only
        // logged, no failure reaches the app, and the timer keeps running.
        this.adItem = adItem;
        try {
            if (platformAdView != null) {
                platformAdView.destroy();
                platformAdView = null;
            }

            Logger.getInstance().d(TAG, "entire开始加载二段请求, AdSource:" + adItem.getAdSource());
            // The view is passed as owner, and the internal adListener is given so second-stage
            // callbacks get the same timeout check and forwarding.
            platformAdView = new SelfEntireAd(this);
            platformAdView.setPlacementId(placementId);

            platformAdView.setAdListener(adListener);
            platformAdView.isPlatformItem(this.adItem);
            // The view is created before loadAd is called on the platform ad.
            View adView = platformAdView.createView(getContext());

            // 设置自有广告拦截监听
            if (adItem.getAdSource() == AdSource.AD_SELF
                    && adRequest != null && adRequest.getInterceptListener() != null) {
                // The intercept listener applies only to items whose source is AD_SELF.
                platformAdView.setInterceptListener(adRequest.getInterceptListener());
            }

            platformAdView.loadAd();
            Logger.getInstance().d(TAG, "entire开始加载二段请求的广告");
            if (adView != null) {

                // removeAllViews clears any earlier ad and countdown before the new view is added;
                // a countdown still running for the earlier ad is stopped first.
                if (countTimeView != null) {
                    countTimeView.cancel();
                    countTimeView = null;
                }
                removeAllViews();
                // The ad view fills the width; the layout is made visible again since a failed
                // earlier load may have hidden it.
                addView(adView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                setVisibility(VISIBLE);

                // The countdown is added after the ad view, so RelativeLayout draws it on top, at
                // the top-right corner with margins from dimension resources.
                if (countTimeEnabled) {
                    final int width = getContext().getResources().getDimensionPixelSize(
                            R.dimen.count_time_view_width);
                    final int height = getContext().getResources().getDimensionPixelSize(
                            R.dimen.count_time_view_height);
                    // 添加倒计时控件
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            width, height);
                    layoutParams.addRule(ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    layoutParams.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    layoutParams.topMargin = getContext().getResources().getDimensionPixelSize(
                            R.dimen.count_time_view_margin_top);
                    layoutParams.rightMargin = getContext().getResources().getDimensionPixelSize(
                            R.dimen.count_time_view_margin_right);
                    countTimeView = new CountTimeView(getContext());
                    // Uses showSeconds as read now; later setShowSecondsTime calls affect only the
                    // next ad.
                    countTimeView.setStartTime(showSeconds);
                    // This view receives the countdown's onStart, onFinish and onClick.
                    countTimeView.setCountDownTimerListener(this);
                    countTimeView.setVisibility(GONE);
                    addView(countTimeView, layoutParams);
                }

            } else {
                // A missing view is reported as PLATFORM_IS_NOT_EXIT and the layout is hidden.
                Logger.getInstance().e(TAG, "entire获取显示的EntireView为空");
                Logger.getInstance().e(TAG, "entire不显示，设置隐藏。" + "no ad show, set visible gone");
                if (adListener != null) {
                    adListener.onAdFailed(TAdError.PLATFORM_IS_NOT_EXIT);
                }
                setVisibility(GONE);
            }

        } catch (Exception e) {
            Logger.getInstance().e(TAG, "entire二段请求加载异常，error:" + e.getMessage());
        }
    }

    @Override
    public void onStart() {

    }

    /**
     * The countdown running out is treated as the ad closing: the close event is tracked and
     * onAdClosed forwarded.
     */
    @Override
    public void onFinish() {
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }

    /**
     * A tap on the countdown only goes to the skip listener; the view itself stays as it is.
     */
    @Override
    public void onClick() {

        if (skipListener != null) {
            skipListener.onClick();
        }
    }

    /**
     * Releases timer, platform ad, countdown and pending request and clears the app request and
     * internal listener, so later callbacks that null-check these fields skip forwarding; the
     * destroy event is tracked last.
     */
    public void destroy() {

        timeoutListener = null;
        if (platformAdView != null) {
            platformAdView.destroy();
        }

        if (timerService != null) {
            timerService.release();
            timerService = null;
        }

        if (adRequest != null) {
            adRequest = null;
        }
        if (countTimeView != null) {
            countTimeView.cancel();
            countTimeView.setCountDownTimerListener(null);
            countTimeView = null;
        }

        if (adServerRequest != null) {
            adServerRequest.cancelRequest();
        }

        removeAllViews();
        adListener = null;
        trackDestroyEvent();
        Logger.getInstance().d(TAG, "TAdEntireView destroy");
    }

    @Override
    public void trackSelfSlotId(String slotId, boolean isElastic) {
        tracker.trackSelfSlotId(slotId, isElastic);
    }

    @Override
    public void trackKeyValue(String key, String value, boolean isElastic) {
        tracker.trackKeyValue(key, value, isElastic);
    }

    @Override
    public void trackSelfEvent(HashMap<String, String> eventMap, boolean isElastic) {
        tracker.trackSelfEvent(eventMap, isElastic);
    }

    /**
     * Besides tracking, third-party events are passed to the app's onTrack when a listener exists.
     */
    @Override
    public void trackThirdEvent(HashMap<String, String> eventMap, boolean isElastic) {
        tracker.trackThirdEvent(eventMap, isElastic);

        if (adRequest != null && adRequest.getListener() != null) {
            adRequest.getListener().onTrack(eventMap);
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
     * Sends the "load" analytics event with an empty request id; the same number is used as the
     * instance key and the event id.
     */
    private void trackLoadEvent() {

        EventParamsBuilder eventParams = new EventParamsBuilder();
        eventParams.putString("sdk_v", SdkInfo.getSdkVersion())
                .putString("pid", placementId)
                .putInt("net_type", NetworkTypeUtil.getNetType())
                .putString("rid", "")
                .putString("pkg", AppContext.getContext().getPackageName())
                .putInt("ad_type", 5);

        Analytics.getInstance(10300001)
                .track("load", eventParams, 10300001);
    }

    /**
     * Callers pass result 1 with reason 200 on success and result 0 on timeout or error; "during"
     * is the time since startTime cast to int.
     */
    private void trackLoadResult(String requestId, int result, int reason, int dataSource) {
        EventParamsBuilder eventParamsBuilder = new EventParamsBuilder();
        eventParamsBuilder.putString("sdk_v", SdkInfo.getSdkVersion())
                .putString("pid", placementId)
                .putInt("net_type", NetworkTypeUtil.getNetType())
                .putString("rid", requestId)
                .putString("pkg", AppContext.getContext().getPackageName())
                .putInt("ad_type", 5)
                .putInt("result", result)
                .putInt("reason", reason)
                .putInt("during", (int) (System.currentTimeMillis() - startTime))
                .putInt("data_source", dataSource);

        Analytics.getInstance(10300002)
                .track("load_result", eventParamsBuilder, 10300002);
    }

    /**
     * Sent from onAdLoaded before the app is told of the load.
     */
    private void trackFillEvent() {

        EventParamsBuilder eventParamsBuilder = new EventParamsBuilder();
        eventParamsBuilder.putString("sdk_v", SdkInfo.getSdkVersion())
                .putString("pid", placementId)
                .putInt("net_type", NetworkTypeUtil.getNetType())
                .putString("rid", "")
                .putString("pkg", AppContext.getContext().getPackageName())
                .putInt("ad_type", 5);

        Analytics.getInstance(10300003)
                .track("fill", eventParamsBuilder, 10300003);
    }

    /**
     * Sent from onAdClosed, which the countdown finishing triggers.
     */
    private void trackCloseEvent() {
        EventParamsBuilder eventParamsBuilder = new EventParamsBuilder();
        eventParamsBuilder.putString("sdk_v", SdkInfo.getSdkVersion())
                .putString("pid", placementId)
                .putInt("net_type", NetworkTypeUtil.getNetType())
                .putString("rid", "")
                .putString("pkg", AppContext.getContext().getPackageName())
                .putInt("ad_type", 5);
        Analytics.getInstance(10300006)
                .track("close", eventParamsBuilder, 10300006);
    }

    /**
     * Receives taps on the countdown; what skipping does is left to the host.
     */
    public interface SkipListener {

        void onClick();
    }
}
