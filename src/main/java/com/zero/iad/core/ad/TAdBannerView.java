/*
 * Fetches and shows one banner ad in two stages inside a RelativeLayout. loadAd sends a server
 * request for the placement, and the first item of the response picks a platform ad class by its
 * source in loadPlatformAd; that platform's view becomes this layout's child. A TimerTaskRunner
 * bounds the load, and once its timeout sets timedOut, later server and platform callbacks are
 * dropped. Platform callbacks pass through the inner adListener, which releases the timer, reports
 * fill and impressions, and forwards each event to the listener of the current AdRequest2. Load,
 * result, fill and close events go to Analytics, other tracking goes to a TrackerImpl, and destroy
 * tears all of this down.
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
import com.transsion.core.util.EncodeUtil;
import com.transsion.core.utils.NetworkChecker;
import com.transsion.tracker.Analytics;
import com.zero.iad.core.R;
import com.zero.iad.core.ad.request.AdRequest2;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.AdSize;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.response.AdBean;
import com.zero.iad.core.bean.response.Response;
import com.zero.iad.core.compatible.CompatibleListener;
import com.zero.iad.core.config.MediaControl;
import com.zero.iad.core.constants.AdSource;
import com.zero.iad.core.api.AdPlatform;
import com.zero.iad.core.api.AdRequestOwner;
import com.zero.iad.core.api.BannerPlatform;
import com.zero.iad.core.api.BaseAdListener;
import com.zero.iad.core.api.InterceptListenerHolder;
import com.zero.iad.core.callback.JsonResponseListener;
import com.zero.iad.core.request.AdServerRequest;
import com.zero.iad.core.request.BaseRequest;
import com.zero.iad.core.request.StatisticsReporter;
import com.zero.iad.core.platform.admob.AdmobBannerAd;
import com.zero.iad.core.platform.banner.SelfBannerAd;
import com.zero.iad.core.platform.facebook.BannerAdFacebook;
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

/**
 * banner广告view，用于布局使用广告，需要先加载广告请求，然后设置回调，最后调用Load。
 */

public class TAdBannerView extends RelativeLayout implements Tracker, AdRequestOwner {

    /**
     * 打印log的TAG
     */
    private final String TAG = "TAdBannerView";
    /**
     * 广告位id
     */
    private String placementId = "";
    /**
     * banner广告大小
     * 0: BANNER_HEIGHT_50
     * 1: BANNER_HEIGHT_90
     * 2: RECTANGLE_HEIGHT_250
     * */
    private int bannerSize = 0;
    
    /**
     * 广告请求信息类
     */
    private AdRequest2 adRequest = new AdRequest2.AdRequestBuilder().build();
    
    /**
     * 请求广告的bean
     */
    private AdServerRequest serverRequest;
    
    /**
     * 广告平台
     */
    private AdPlatform platformAd;
    /**
     * 具体广告，包含图片，link等信息
     */
    private AdItem currentAdItem;
    
    /**
     * 是否使用自定义宽高，大小影响广告填充方式。false: 实际宽高填充，true：自定义宽高填充
     */
    private boolean fixedSize = false;
    
    /**
     * 定时器，用于广告超时
     */
    private TimerTaskRunner adTimer = new TimerTaskRunner();

    
    /**
     * banner广告view的宽
     */
    private int width;
    /**
     * banner广告view的高
     */
    private int height;
    
    /**
     * 广告是否已超时
     */
    private boolean timedOut = false;
    
    /**
     * 记录请求本sdk开始请求时间
     */
    private Long requestStartTime;
    
    /**
     * Layout-inflation constructor; it passes a default style attribute of 0, so placement id and
     * size come only from the XML attributes read in the three-argument constructor.
     */
    public TAdBannerView(Context context,AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * Constructor for code: it runs the attribute constructor with null attrs, then overwrites
     * placementId and bannerSize. A size outside 0..2 is clamped back to 0, so passing 5 gives the
     * 50-high banner.
     */
    public TAdBannerView(Context context,String placeId,int size) {
        this(context, null);
        placementId = placeId;
        bannerSize = size;
        if (bannerSize < 0 || bannerSize > 2) {
            bannerSize = 0;
        }
        Logger.getInstance().d(TAG, "placementId=" + placeId + ",bannerSize=" + bannerSize);
    }
    public TAdBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The view is bound to the application context rather than the passed one, while styled
        // attributes are still read through the passed context below.
        super(context.getApplicationContext(), attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.TAdBannerView);
        final int count = typedArray.getIndexCount();
        // Walks only the attributes actually present; a tadSize outside 0..2 falls back to 0, the
        // same clamp the code constructor applies.
        for (int i=0;i<count;i++){
            int attr =typedArray.getIndex(i);
            if (attr == R.styleable.TAdBannerView_placementId) {
                placementId = typedArray.getString(attr);
            } else if(attr == R.styleable.TAdBannerView_tadSize){
                bannerSize = typedArray.getInt(attr, 0);
                if (bannerSize < 0 || bannerSize > 2) {
                    bannerSize = 0;
                }
            }
        }
        if (typedArray.getIndexCount() > 0) {
            Logger.getInstance().d(TAG, "placementId=" + placementId + ",bannerSize=" + bannerSize);
        }
        // The TypedArray is recycled here, after both values have been copied out; it is not
        // touched again.
        typedArray.recycle();
    }

    /**
     * 设置placementId
     */
    public void setPlacementId(String placeId) {
        // Takes effect on the next loadAd, which tags the server request with this id; self-served
        // ads later load with that tag.
        placementId = placeId;
    }

    /**
     * 自定义banner的宽高尺寸
     * false: 不使用自定义的宽高，而是使用实际控件的宽高
     * true:使用自定义的宽高
     */
    public void setBannerWH(boolean fixed, int w, int h) {
        // width and height are read only when fixed is true, as the child view's size in
        // loadPlatformAd; with false the ad view fills this layout.
        fixedSize = fixed;
        width = w;
        height = h;
    }

    /**
     * 设置banner的广告尺寸
     */
    public void setAdBannerSize(int size) {
        // No range check here, unlike the constructors; loadAd maps only 0, 1 and 2 to an AdSize
        // and leaves it null for any other value.
        bannerSize = size;
    }

    /**
     * 设置广告请求
     */
    public void setAdRequest(AdRequest2 request) {
        // Replaces the request whose listener receives every forwarded callback and whose schedule
        // time sets the load timeout. The many null checks tolerate null, but with no request
        // runTimerTask starts no timer.
        adRequest = request;
    }

    @Override
    public AdRequest2 getAdRequest() {
        return adRequest;
    }

    
    /**
     * 加载banner广告信息请求
     * 设置标签，请求超时时间，广告类型，广告大小
     * 发送请求。
     * */
    public void loadAd() {
        // A timeout of the previous load must not swallow this load's early failures.
        timedOut = false;
        // Offline: the load fails at once through the inner listener, which forwards to the
        // request's listener because timedOut was just cleared.
        if (!NetworkChecker.isNetworkAvailable()) {
        	if(adListener!=null) {
        		adListener.onAdFailed(TAdError.NETWORK_ERROR);
        	}
            return;
        }
        MediaControl.closeMediaConfig();
        // A stored configuration error blocks banner requests, and that error is reported as the
        // failure.
        if (ConfigUtils.getConfigError() != null) {
        	if(adListener != null){
        		Logger.getInstance().d(TAG, "根据配置文件不请求banner广告");
        		adListener.onAdFailed(ConfigUtils.getConfigError());
        	}
            return;
        }
        // A pending server request is cancelled and dropped before the new one is built, so at
        // most one request per view is held.
        if (serverRequest != null) {
            Logger.getInstance().d(TAG, "加载Banner广告信息前，取消正在" + "加载的广告信息请求");
            serverRequest.cancelRequest();
            serverRequest = null;
        }
        AdSize adSize = null;
        // Maps bannerSize to the size sent to the server: 0 is BANNER_HEIGHT_50, 1 is
        // BANNER_HEIGHT_90, 2 is RECTANGLE_HEIGHT_250, and any other value leaves adSize null.
        switch (bannerSize) {
        case 0:
            adSize = AdSize.BANNER_HEIGHT_50;
            break;

        case 1:
            adSize = AdSize.BANNER_HEIGHT_90;
            break;
        case 2:
            adSize = AdSize.RECTANGLE_HEIGHT_250;
            break;
        default:
            break;
        }
        // Clears tracker state of the previous load before the new slot id is recorded.
        trackClearEvent();
        // 自定义事件
        trackSelfSlotId(placementId, false);

        // Analytics 'load' event; its counterpart is sent by reportLoadResult on success, on error
        // or on timeout.
        reportLoadRequest();
        // 开始请求
        serverRequest = new AdServerRequest()
                .setListener(new JsonResponseListener<AdBean>() {

                    @Override
                    public void onMessage(String message) {
                    	// Passes the request's source message through to the caller; per the log
                    	// text, 1 means cache and 2 means network.
                    	if(adRequest != null &&adRequest.getListener()!=null) {
                    		Logger.getInstance().d(TAG, "开始请求banner广告信息, type:" + message + "(1为缓存，2为网络)");
                    		adRequest.getListener().onMessage(message);
                    	}
                    }

                    @Override
                    protected void onObjectResponse(int statusCode,
                            AdBean ad, BaseRequest requestBase, String json) {
                        // Once the timer has fired, the caller has already been told of the
                        // timeout, so a late response is dropped without any callback.
                        if (isTimeout()) {
                            Logger.getInstance().w(TAG, "banner广告信息加载成功，但超时");
                            return;
                        }
                        // These two early returns send no failure callback; the caller then hears
                        // of the outcome only through the timer.
                        if (ad == null) {
                            Logger.getInstance().e(TAG, "banner广告信息加载失败，一段请求，adBean为空");
                            return;
                        }
                        if (requestBase == null
                                || !(requestBase instanceof AdServerRequest)) {
                            Logger.getInstance().e(TAG, "banner广告信息加载失败，一段请求，requestBase为空或者对象不是AdServerRequest，"
                                    + " requestBase：" + requestBase);
                            return;
                        }
                        // Parses the bean against the request that produced it; only the first ad
                        // item of the response is used.
                        Response response = JsonUtil.parseResponse(ad,
                                ((AdServerRequest) requestBase).getRequest());
                        Logger.getInstance().d(TAG, "banner广告信息加载成功，一段请求，response = " + response.toString());

                        AdItem data = null;
                        // No ads: reported with status 1001 and 'during' measured from
                        // requestStartTime, so an answer 1700 ms after sending gives during=1700.
                        // The server's nbr code and custom data then become the TAdError.
                        if (response.getAdItems() == null
                                || response.getAdItems().size() <= 0) {
                            Logger.getInstance().e(TAG, "banner广告信息加载成功，但广告条数为：0");
                            HashMap<String, String> ext = new HashMap<String, String>();
                            // 统计上报
                            ext.put("net_type", NetworkTypeUtil.getNetType() + "");
                            ext.put("during", System.currentTimeMillis()
                                    - requestStartTime + "");
                            ext.put("status", "1001");

                            trackSelfEvent(ext,true);
                            if (adRequest != null && adRequest.getListener() != null) {
                            	adRequest.getListener().onReport(ext);
                            }
                            if(adListener != null){
                            	adListener.onAdFailed(new TAdError(response.getNbr(),
                                        response.getCustomdata()));
                            }
                            return;
                        } else {
                            Logger.getInstance().d(TAG, "banner广告信息加载成功，广告条数：" + response.getAdItems().size());
                            data = response.getAdItems().get(0);
                        }

                        // Network responses are cached only when the server gives a positive
                        // offline time and the raw JSON is non-empty. The JSON is stored under a
                        // hash of the placement tag, and CacheManager records the tag and its
                        // offline time.
                        if (!((AdServerRequest) requestBase).isFromCache()) {
                            // 加入缓存
                            if (ad.getExt() != null
                                    && ad.getExt().getOffline() > 0
                                    && !TextUtils.isEmpty(json)) {
                                Logger.getInstance().d(TAG, "banner广告信息添加缓存，placementId："
                                        + requestBase.getTag());
                                SharedPreferencesUtil.getInstance("tad_sdk_cache").putString(EncodeUtil.hashKey(requestBase.getTag()), json);
                                CacheManager.markCached(requestBase.getTag());
                                CacheManager.setOfflineTime(requestBase.getTag(),
                                        ad.getExt().getOffline());
                            }

                        } else {// 本地缓存
                            // Items from the cache carry the stored cache_num for this tag,
                            // defaulting to "0"; it is later sent with impression and fill
                            // reports.
                            data.setCacheNum(SharedPreferencesUtil.getInstance("tad_sdk_prefs")
                                    .getString("cache_num" + requestBase.getTag(), "0"));
                        }

                        // Success report: status 200, data_type 1 for cache or 2 for network, and
                        // the server response id as tid. The same 1 or 2 is sent as the data
                        // source of the load_result event.
                        HashMap<String, String> ext = new HashMap<String, String>();
                        // 统计上报
                        ext.put("net_type", NetworkTypeUtil.getNetType() + "");
                        ext.put("during", System.currentTimeMillis()
                                - requestStartTime + "");
                        ext.put("tid", response.getResponse_id());
                        ext.put("status", "200");
                        ext.put("data_type", ((AdServerRequest) requestBase).isFromCache() ? "1" : "2");
                        trackSelfEvent(ext,data.getAdSource() == AdSource.AD_SELF );

                        reportLoadResult(response.getResponse_id(),1,200, ((AdServerRequest) requestBase).isFromCache() ? 1 : 2);

                        // 判断是否已存在本地应用程序
                        if (data.getAdSource() == AdSource.AD_SELF
                                && adRequest!= null && adRequest.isFilterInstalledApp()
                                && !TextUtils.isEmpty(data.getLanding_url())
                                && !TextUtils.isEmpty(data.getPkgname())
                                && !TextUtils.isEmpty(data.getPkgver())
                                && (AdUtils.isMarketUrl(data.getLanding_url()))
                                && (SdkInfo.isAppInstalled(getContext(),data.getPkgname(),Integer.parseInt(data.getPkgver())))) {

                            // Reached only for a self-served item whose market landing URL names a
                            // package already installed at the given version; Integer.parseInt
                            // throws if pkgver is not numeric. The caller's report gets status
                            // -999 instead of 200, the load fails with SELF_AD_BE_FILTER, and a
                            // pu_url, if present, is still reported.
                            if (adRequest != null &&adRequest.getListener()!=null) {
                                ext.put("status", String.valueOf(-999));
                                Logger.getInstance().e(TAG, data.getPkgname() + " " + data.getVer() + " is exist");
                                adRequest.getListener().onReport(ext);
                            }

                            if(adListener != null){
                                adListener.onAdFailed(TAdError.SELF_AD_BE_FILTER);
                            }

                            if (!TextUtils.isEmpty(data.getPu_url())) {
                                StatisticsReporter.reportImpressions(data.getPu_url(), null, "");
                            }
                            Logger.getInstance().w(TAG, "banner自有广告被过滤");
                            return;
                        } else if (adRequest != null && adRequest.getListener()
                                != null) {
                        	// Items that are not filtered report the status-200 map before the
                        	// platform stage starts.
                        	adRequest.getListener().onReport(ext);
                        }

                        // Second stage: builds and loads the platform ad for the chosen item.
                        loadPlatformAd(requestBase, data);
                    }

                    @Override
                    protected void onError(TAdError error) {
                        // As on the success path, an error after the timeout is ignored because
                        // the timeout was already forwarded.
                        if (isTimeout()) {
                            Logger.getInstance().e(TAG, "banner广告信息加载失败，且超时");
                            return;
                        }

                        HashMap<String, String> ext = new HashMap<String, String>();
                        // 统计上报
                        ext.put("net_type", NetworkTypeUtil.getNetType() + "");
                        ext.put("during", System.currentTimeMillis()
                                - requestStartTime + "");
                        ext.put("status", String.valueOf(error.getErrorCode()));
                        trackSelfEvent(ext,true);

                        // load_result with result 0, the error code as reason, and data source -1
                        // since no data arrived.
                        reportLoadResult("",0,error.getErrorCode(), -1);
                        if (adRequest != null && adRequest.getListener()!= null) {
                        	adRequest.getListener().onReport(ext);
                        }
                        if(adListener != null){
                        	adListener.onAdFailed(error);
                        }
                    }

                }).setTag(placementId).setAdType(1).setAdSize(adSize);

        // Set just before sending, since every 'during' value in the callbacks and in
        // reportLoadResult subtracts it.
        requestStartTime = System.currentTimeMillis();
        // 发送请求
        serverRequest.netRequestPreExecute();

        // Clears the previous ad's view and platform object for this load.
        reset();

        // The timeout starts only after the request is sent; runTimerTask clears timedOut again.
        runTimerTask();
    }

    /**
     * Called from onAdLoaded. It emits onAdShow through the inner listener and reports the item's
     * impression trackers with its cache number, and it does nothing without a platform ad.
     */
    private void reportImpression() {
         if (platformAd != null) {
             if(adListener!=null) {
             	Logger.getInstance().d(TAG, "Request onAdShow");
             	adListener.onAdShow();
             }
             if(currentAdItem!=null && currentAdItem.getImptrackers() != null){
                 Logger.getInstance().d(TAG, "banner 显示");
                 StatisticsReporter.reportImpressions("",
                         currentAdItem.getImptrackers(), currentAdItem.getCacheNum());
             }
         }
     }

    /**
     * Restarts the load timeout: it releases any running timer, then schedules timerListener after
     * the request's schedule time. It does nothing once destroy has nulled adTimer or when no
     * AdRequest2 is set, so such loads have no timeout.
     */
    public void runTimerTask() {
        if (adRequest == null || adTimer == null) {
            return;
        }
        int totalTime = adRequest.getScheduleTime();
        timedOut = false;
        adTimer.release();
        adTimer.setListener(timerListener);
        adTimer.setScheduleTime(totalTime);
        adTimer.runTimerTask();
    }

    /**
     * 返回广告是否已经超时
     */
    @Override
    public boolean isTimeout() {
        // Read by the server callbacks to discard results that arrive after the timer fired.
        return timedOut;
    }

    
    /**
     * 销毁广告正在加载的状态
     */
    private void reset() {
        // The child views are removed first, so the layout shows nothing until loadPlatformAd adds
        // the next ad view.
        removeAllViews();
        if(platformAd!=null){
        	platformAd.destroy();
        	platformAd = null;
        }
        Logger.getInstance().d(TAG, "reset");
    }
    
    /**
     * 加载banner平台广告
     *
     */
    private void loadPlatformAd(BaseRequest requestBase, AdItem item) {
        // Kept for the fill and impression reporting done in the inner listener's callbacks.
        currentAdItem = item;
        try {
            String platformPlacementId = placementId;
            Logger.getInstance().d(TAG, "banner开始加载二段请求，mPlacementId：" + platformPlacementId + ", adSource:" + item.getAdSource());
            // Chooses the platform and the id it loads with: self ads use the tag the server
            // request was sent with, and the other two sources use the placement id inside the
            // item. Any other source, or the second source when the app it checks for is not
            // installed, creates no platform ad here and ends in the no-fill branch below.
            switch (item.getAdSource()) {
                case AD_SELF:
                    platformPlacementId = requestBase.getTag();
                    platformAd = new SelfBannerAd(this);
                    break;
                case AD_FAN:
                    if (SdkInfo.isAppInstalled(getContext(), "com.facebook.katana",0)) {
                    	platformPlacementId = item.getPlacementId();
                        platformAd = new BannerAdFacebook(this);
                    } else {
                        Logger.getInstance().w(TAG, "banner手机没有安装facebook，不加载fb");
                    }
                    break;
                case AD_ADMOB:
                	platformPlacementId = item.getPlacementId();
                    platformAd = new AdmobBannerAd(this);
                    break;
                default:
                    Logger.getInstance().e(TAG, "banner没有匹配的广告广告源");
                    break;
            }
    
            // The platform must report itself available and accept the item. Every class created
            // above is cast to BannerPlatform, and a failed cast is caught below.
            if (platformAd != null && platformAd.isAvailable()&&platformAd.isPlatformItem(item)) {
                platformAd.setPlacementId(platformPlacementId);
                // Platform callbacks go to the inner adListener, so they pass its timeout check
                // and timer release before they reach the caller.
                platformAd.setAdListener(adListener);
                ((BannerPlatform)platformAd).setBannerType(bannerSize);
                // 添加拦截
                if (item.getAdSource() == AdSource.AD_SELF
                        && adRequest != null && adRequest.getInterceptListener() != null)  {
                	((InterceptListenerHolder)platformAd).setInterceptListener(adRequest.getInterceptListener());
                }
                // The view is created before the platform load starts and added afterwards, sized
                // by setBannerWH when fixed, otherwise filling this layout.
                View view = ((BannerPlatform)platformAd).createView(getContext());
                Logger.getInstance().d(TAG, "banner开始加载二段请求的广告");
                platformAd.loadAd();
                if (view != null) {
                    if (fixedSize) {
                        addView(view, width, height);
                    } else {
                        addView(view, RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                    }
                    setVisibility(View.VISIBLE);
                    return;
                } else {
                    Logger.getInstance().e(TAG, "banner获取显示的BannerView为空");
                }

            }
            
            // 二段广告没有填充
            if (adListener != null) {
                // Covers every case where no ad view was added: no platform, one unavailable or
                // rejecting the item, or a null view.
                adListener.onAdFailed(TAdError.PLATFORM_IS_NOT_EXIT);
            }
            Logger.getInstance().e(TAG, "banner没有广告显示，设置隐藏。");
            // Hides the whole view on failure; the next load that adds an ad view shows it again.
            setVisibility(View.GONE);
        } catch (Exception e) {
        	// An exception is only logged; this catch sends no failure callback, so the caller's
        	// next signal is the timer's timeout if the timer is still running.
        	Logger.getInstance().e(TAG, "banner二段请求加载异常，error:" + e.getMessage());
        }
    }
    
    /**
     * Bridge from platform ads and loadAd's early failures to the caller's listener. Loaded and
     * failed events are ignored after a timeout, release the timer, and are forwarded to the
     * AdRequest2 listener.
     */
    private BaseAdListener adListener = new BaseAdListener() {
        @Override
        public void onAdLoaded() {
            // After a timeout the caller has already received onTimeOut, so a late load is neither
            // reported nor forwarded.
            if (timedOut) {
                Logger.getInstance().e(TAG, "Request time out");
                return;
            }

            if (adTimer != null) {
                adTimer.release();
            }
            // The fill URL is reported for third-party items only; self-served items skip it.
            if (currentAdItem != null
                    && !TextUtils
                    .isEmpty(currentAdItem.getFill_url())&&currentAdItem.getAdSource()!=AdSource.AD_SELF) {
                StatisticsReporter.reportImpressions(
                        currentAdItem.getFill_url(), null, currentAdItem.getCacheNum());
            }
            reportFill();
            if (adRequest != null && adRequest.getListener() != null) {
            	Logger.getInstance().d(TAG, "onAdLoaded");
            	adRequest.getListener().onAdLoaded();
            }
            // Follows onAdLoaded at once with onAdShow and the impression trackers.
            reportImpression();
        }

        @Override
        public void onAdFailed(TAdError adError) {
            if (timedOut) {
                Logger.getInstance().e(TAG, "Request time out");
                return;
            }
            if (adTimer != null) {
                adTimer.release();
            }
            // The error message is read only when a caller listener exists.
            if (adRequest != null && adRequest.getListener() != null) {
                Logger.getInstance().e(TAG, "adError：="
                        + adError.getErrorMessage());
                adRequest.getListener().onAdFailed(adError);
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
        public void onAdClosed() {
            if (adRequest != null && adRequest.getListener() != null) {
            	Logger.getInstance().d(TAG, "onAdClosed");
            	adRequest.getListener().onAdClosed();
            }
            // The close event goes to Analytics even when there is no caller listener.
            reportClose();
        }

        @Override
        public void onAdShow() {
            if (adRequest != null && adRequest.getListener() != null) {
            	Logger.getInstance().d(TAG, "onAdShow");
            	adRequest.getListener().onAdShow();
            }
        }

        @Override
        public void onTimeOut() {
            // Reached from the timer listener and forwarded without a timedOut check, since the
            // timer itself sets that flag.
            if (adRequest != null && adRequest.getListener() != null) {
            	Logger.getInstance().e(TAG, "onTimeOut");
            	adRequest.getListener().onTimeOut();
            }
        }
    };
    
    /**
     * banner广告回调
     */
    @Deprecated
    public void setAdListener(BaseAdListener listener) {
    	// Builds a fresh AdRequest2 carrying only the wrapped listener, so the settings of a
    	// request passed earlier to setAdRequest, such as schedule time or install filtering, are
    	// discarded.
    	adRequest = new AdRequest2.AdRequestBuilder().setListener(
    			new CompatibleListener(listener)).build();
    }
    public String getPlacementId() {
        return placementId;
    }

    /**
     * Fired by adTimer when the schedule time elapses before the load finished or failed. It marks
     * the load as timed out first, so any later callback is dropped.
     */
    private TimerTaskRunner.TimerListener timerListener = new TimerTaskRunner.TimerListener() {

    @Override
    public void onTimeout() {
        // 广告请求超时
        timedOut = true;
        // Tracks the timeout value that was used, or 0 when no request is set.
        trackKeyValue("timeout", String.valueOf(adRequest == null ? 0 : adRequest
                .getScheduleTime()), true);

        // load_result for a timeout: result 0, reason -2, data source -1.
        reportLoadResult("",0,-2, -1);
        if(adListener!=null) {
        	adListener.onTimeOut();
        }
    }
    };
    /**
     * 销毁adview
     */
    public void destroy() {
        // Tears down in a fixed order: the ad view and platform ad, then the callback chains, the
        // timer and the pending server request, then the destroy event. After this, a loadAd call
        // starts no timer and its callbacks reach no caller.
        reset();
        timerListener = null;
        if(adRequest!=null){
        	adRequest = null;
        }
        if(adListener!=null){
        	adListener = null;
        }
        if(adTimer != null) {
            adTimer.release();
            adTimer = null;
        }
        if(serverRequest!=null) {
            serverRequest.cancelRequest();
            serverRequest = null;
        }
        trackDestroyEvent();
        Logger.getInstance().d(TAG, "TAdBannerView destroy");
    }
    
    /**
     * Every Tracker method below delegates to this instance.
     */
    private Tracker tracker = new TrackerImpl();
    @Override
    public void trackSelfSlotId(String placeId, boolean s2s) {
        tracker.trackSelfSlotId(placeId, s2s);
    }

    @Override
    public void trackKeyValue(String mapKey, String mapValue, boolean s2s) {
        tracker.trackKeyValue(mapKey, mapValue, s2s);
    }

    @Override
    public void trackSelfEvent(HashMap<String, String> ext, boolean s2s) {
        tracker.trackSelfEvent(ext, s2s);
    }

    @Override
    public void trackThirdEvent(HashMap<String, String> ext, boolean s2s) {
        // Third-party events also go to the caller's onTrack hook, unlike the other tracking
        // calls.
        tracker.trackThirdEvent(ext,s2s);
        if (adRequest != null && adRequest.getListener() != null) {
            adRequest.getListener().onTrack(ext);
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

    private void reportLoadRequest() {
        // Each report method sends one Analytics event with the SDK version, placement id, network
        // type, package name and ad_type 1. The same numeric id selects the Analytics instance and
        // is passed with the event, and rid is empty here.
        Analytics.getInstance(10300001).track("load",
                new EventParamsBuilder()
                        .putString("sdk_v", SdkInfo.getSdkVersion())
                        .putString("pid", placementId)
                        .putInt("net_type",NetworkTypeUtil.getNetType())
                        .putString("rid", "")
                        .putString("pkg", AppContext.getContext().getPackageName())
                        .putInt("ad_type", 1), 10300001);
    }

    /**
     * result is 1 for success and 0 otherwise; reason is 200, the error code, or -2 for a timeout;
     * dataSource is 1 for cache, 2 for network, -1 for none. loadAd must have set
     * requestStartTime, since unboxing a null Long throws; a result 2300 ms after sending gives
     * during=2300.
     */
    private void reportLoadResult(String requestId, int result, int reason, int dataSource){
        Analytics.getInstance(10300002).track("load_result",new EventParamsBuilder()
                .putString("sdk_v",SdkInfo.getSdkVersion())
                .putString("pid",placementId)
                .putInt("net_type",NetworkTypeUtil.getNetType())
                .putString("rid",requestId)
                .putString("pkg",AppContext.getContext().getPackageName())
                .putInt("ad_type",1)
                .putInt("result",result)
                .putInt("reason",reason)
                .putInt("during",(int)(System.currentTimeMillis()-requestStartTime))
                .putInt("data_source",dataSource),
                10300002);
    }

    private void reportFill() {
        // Sent from onAdLoaded once a platform ad has filled, with an empty rid.
        Analytics.getInstance(10300003).track("fill",
                new EventParamsBuilder()
                        .putString("sdk_v", SdkInfo.getSdkVersion())
                        .putString("pid", placementId)
                        .putInt("net_type",NetworkTypeUtil.getNetType())
                        .putString("rid", "")
                        .putString("pkg", AppContext.getContext().getPackageName())
                        .putInt("ad_type", 1), 10300003);
    }

    private void reportClose(){
        // Sent from onAdClosed, with an empty rid.
        Analytics.getInstance(10300006).track("close",
                new EventParamsBuilder()
                        .putString("sdk_v", SdkInfo.getSdkVersion())
                        .putString("pid", placementId)
                        .putInt("net_type",NetworkTypeUtil.getNetType())
                        .putString("rid", "")
                        .putString("pkg", AppContext.getContext().getPackageName())
                        .putInt("ad_type", 1), 10300006);
    }
}
