/*
 * Fetches ad data for one placement, keyed by the inherited tag, on a thread-pool worker. It
 * chooses between a JSON response stored in preferences under a hash of the tag and a POST to the
 * ad server. Callers set type, count and dimensions through the chained setters before the
 * inherited machinery calls execute. For type 5 any stored JSON is delivered at once and the
 * network request still runs to refresh the store; other types use the store only while
 * CacheManager says it is unexpired, otherwise they clear it and ask the server. buildRequest
 * assembles the body and keeps it in the request field, which cacheResponse and loadFromCache
 * reuse as parsing context.
 */
package com.zero.iad.core.request;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.transsion.core.device.DeviceUtil;
import com.transsion.core.pool.ThreadPool;
import com.transsion.core.device.GaidHelper;
import com.transsion.core.utils.AppUtil;
import com.transsion.core.util.EncodeUtil;
import com.transsion.core.utils.NetworkChecker;
import com.transsion.core.utils.ScreenUtils;
import com.transsion.http.HttpClient;
import com.transsion.http.builder.PostRequestBuilder;
import com.transsion.http.callback.StringCallback;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.AdSize;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.request.AppBean;
import com.zero.iad.core.bean.request.DeviceBean;
import com.zero.iad.core.bean.request.ExtBean;
import com.zero.iad.core.bean.request.ImpBean;
import com.zero.iad.core.bean.request.NativeBean;
import com.zero.iad.core.bean.request.RegsBean;
import com.zero.iad.core.bean.request.Request;
import com.zero.iad.core.bean.response.AdBean;
import com.zero.iad.core.bean.response.Response;
import com.zero.iad.core.config.SdkConfig;
import com.zero.iad.core.callback.DrawableResponseListener;
import com.zero.iad.core.service.LocationTracker;
import com.zero.iad.core.utils.ConfigUtils;
import com.zero.iad.core.utils.JsonUtil;
import com.zero.iad.core.utils.Logger;
import com.transsion.core.utils.SharedPreferencesUtil;
import com.zero.iad.core.utils.SdkInfo;
import com.zero.iad.core.utils.SystemInfo;
import com.zero.iad.core.utils.cache.CacheManager;

import java.util.ArrayList;
import java.util.List;

/**
 * sdk广告请求
 */
public class AdServerRequest extends BaseRequest<AdServerRequest> {

    //请求的广告信息bean
    private Request request;

    //请求的广告尺寸
    private AdSize adSize = null;

    //广告类型
    private int ad_type;

    //广告数量
    private int ads = 1;

    //广告宽
    private int adWidth = 0;

    //广告高
    private int adHeight = 0;

    /**
     * Per-instance counter that numbers native assets and is never reset, so a second build on the
     * same instance numbers its six assets 7 to 12 instead of 1 to 6.
     */
    private int assetIdCounter = 0;

    //静态变量 累计
    private static int instanceCounter = 0;

    /**
     * Taken from the static counter at construction, so the first instance gets 1, the second 2,
     * and so on; it becomes the impression id.
     */
    private int instanceId = ++instanceCounter;

    /**
     * Shared by all instances and incremented once per banner impression built, so banner ids keep
     * rising for the life of the process.
     */
    private static int bannerIdCounter = 0;

    /**
     * Set just before each delivery: true when the payload came from the stored JSON, false when
     * it came from a network response.
     */
    private boolean fromCache = false;

    public boolean isFromCache() {
        return fromCache;
    }

    /**
     * 设置广告尺寸
     *
     * @param adSize 广告尺寸
     * @return AdServerRequest
     */
    public AdServerRequest setAdSize(AdSize adSize) {
        this.adSize = adSize;
        return this;
    }

    /**
     * 设置广告类型
     *
     * @param ad_type 广告类型
     * @return AdServerRequest
     */
    public AdServerRequest setAdType(int ad_type) {
        // Drives every branch in this class: the cache policy in execute and onSuccess, and
        // whether the impression carries a banner or a native object.
        this.ad_type = ad_type;
        return this;
    }

    /**
     * 设置广告数量
     *
     * @param ads 广告数量
     * @return AdServerRequest
     */
    public AdServerRequest setAds(int ads) {
        // Copied as-is into the impression ext when the request is built; it stays 1 if never set.
        this.ads = ads;
        return this;
    }

    /**
     * 设置广告宽
     *
     * @param adWidth 广告宽
     * @return AdServerRequest
     */
    public AdServerRequest setAdWidth(int adWidth) {
        // Sent as adw in the impression ext, and as 0 when never set.
        this.adWidth = adWidth;
        return this;
    }

    /**
     * 设置广告高
     *
     * @param adHeight 广告高
     * @return AdServerRequest
     */
    public AdServerRequest setAdHeight(int adHeight) {
        // Sent as adh in the impression ext, and as 0 when never set.
        this.adHeight = adHeight;
        return this;
    }

    /**
     * 执行请求广告信息操作
     */
    @Override
    protected void execute() {
        // All cache and network work runs on a pool thread, so listener calls made directly from
        // here arrive off the main thread.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Type 5 reads the store without any expiry check; every other type goes through
                // CacheManager's expiry first.
                switch (ad_type) {
                    //全屏广告使用缓存
                    case 5: {
                        //查询缓存
                        String cacheResult = SharedPreferencesUtil.getInstance("tad_sdk_cache").getString(EncodeUtil.hashKey(tag));
                        Logger.getInstance().d("AdServerRequest", "全屏，根据placementId获取缓存，placementId:" + tag + "，CacheResult:" + cacheResult);
                        // Stays true only when nothing was served from the store; requestAds then
                        // announces the network load and reports an empty body as an error, while
                        // after a cache hit the refresh runs quietly, though a network failure
                        // still reaches the listener.
                        boolean requestAdInfo = true;
                        //有缓存的话,从缓存获取数据
                        if (!TextUtils.isEmpty(cacheResult) && listener != null) {
                            requestAdInfo = false;
                            fromCache = true;
                            //开始加载
                            listener.dispatchMessage("1");
                            //返回json结构广告数据
                            listener.onStringSuccess(cacheResult, AdServerRequest.this);
                        }
                        //请求广告信息
                        requestAds(requestAdInfo);
                        break;
                    }
                    default: {
                        //查询缓存
                        String cacheResult = SharedPreferencesUtil.getInstance("tad_sdk_cache").getString(EncodeUtil.hashKey(tag));
                        Logger.getInstance().d("AdServerRequest", "根据placementId获取缓存，placementId:" + tag + "，CacheResult:" + cacheResult);
                        //缓存未过期,直接使用缓存
                        if (!CacheManager.isExpired(tag) && !TextUtils.isEmpty(cacheResult)) {
                            // loadFromCache reads the same key again and falls back to the server
                            // itself if the stored JSON yields no ad items.
                            loadFromCache();
                        } else {
                            Logger.getInstance().d("AdServerRequest", "缓存过期或者无缓存");
                            //移除过期缓存
                            if (!TextUtils.isEmpty(cacheResult)) {
                                SharedPreferencesUtil.getInstance("tad_sdk_cache").remove(EncodeUtil.hashKey(tag));
                            }
                            // The expiry and last-modified keys are removed even when no body was
                            // stored, so the next lookup starts from a clean state.
                            SharedPreferencesUtil.getInstance("tad_sdk_prefs").remove("expires_" + EncodeUtil.hashKey(tag));
                            SharedPreferencesUtil.getInstance("tad_sdk_prefs").remove("lastModified_" + EncodeUtil.hashKey(tag));
                            requestFromServer();
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Stores a response only if it has at least one seat bid and parses into at least one ad item,
     * so an empty or useless reply never overwrites what is stored. Parsing uses the request field
     * that requestAds filled just before sending. With preDownload set, the first item's image URL
     * is fetched ahead of time unless its html flag is 1 or the URL is empty, and the outcome is
     * only logged.
     */
    private void cacheResponse(String response, boolean preDownload) {
        AdBean adBean = com.transsion.json.JsonUtil.fromJson(response, AdBean.class);
        if (adBean != null && adBean.getSeatbid() != null && adBean.getSeatbid().size() > 0) {
            //解析广告信息
            Response sdkResponse = JsonUtil.parseResponse(adBean, getRequest());
            if (sdkResponse.getAdItems() != null && sdkResponse.getAdItems().size() > 0) {
                //缓存广告数据
                SharedPreferencesUtil.getInstance("tad_sdk_cache").putString(EncodeUtil.hashKey(tag), response);
                Logger.getInstance().d("AdServerRequest", "cache response successful");
                //全屏广告预加载图片
                if (preDownload) {
                    // Only the first item is pre-downloaded, even when the response holds several.
                    AdItem adItem = sdkResponse.getAdItems().get(0);
                    if (adItem != null && adItem.getHtml_flag() != 1 && !TextUtils.isEmpty(adItem.getIurl())) {
                        Logger.getInstance().d("AdServerRequest", "start preDownload picture");
                        new ImageRequest().setListener(new DrawableResponseListener(true) {
                            @Override
                            protected void onError(TAdError error) {
                                Logger.getInstance().e("AdServerRequest", "picture pre download is failed");
                            }

                            @Override
                            public void onDrawableResponse(int statusCode, Drawable drawable, BaseRequest request) {
                                Logger.getInstance().d("AdServerRequest", "picture pre download is successful");
                            }
                        }).setUrl(adItem.getIurl()).netRequestPreExecute();
                    }
                }
            }
        }
    }

    /**
     * 向服务器请求广告信息
     */
    private void requestFromServer() {
        // Used on the non-type-5 path where nothing has been delivered yet, so the listener is
        // always told about the start and an empty body.
        requestAds(true);
    }

    /**
     * 广告请求
     */
    private void requestAds(boolean notify) {
        // buildRequest runs first on every call and replaces the request field that later parsing
        // relies on. notify only controls the start message and the empty-body error; onFailure
        // and exceptions here reach the listener regardless.
        try {
            String adsJson = com.transsion.json.JsonUtil.toJson(buildRequest());
            // The placement tag goes in the sid query parameter; with tag "p1" the URL is the
            // inherited base URL followed by "?sid=p1".
            String url = getUrl() + "?sid=" + tag;
            Logger.getInstance().d("AdServerRequest", "请求广告信息，url:" + url);
            Logger.getInstance().d("AdServerRequest", "请求广告信息post参数，content:" + adsJson.trim());
            //请求广告
            if (!TextUtils.isEmpty(url)) {
                //开始请求广告
                if (notify && listener != null) {
                    listener.dispatchMessage("2");
                }
                // The JSON body is posted with 15000 ms connect and read timeouts, the inherited
                // SSL socket factory and the device user agent; HTTP logging follows the SDK debug
                // flag.
                PostRequestBuilder requestBuilder = HttpClient.post().log(SdkConfig.isDebug()).sslSocketFactory(getSslSocketFactory()).content(adsJson).connectTimeout(15 * 1000 ).readTimeout(15 * 1000 ).url(url);
                requestBuilder.addHeader("User-Agent", DeviceUtil.getUserAgent()).build().execute(new StringCallback(true) {
                            @Override
                            public void onSuccess(int statusCode, String response) {
                                Logger.getInstance().d("AdServerRequest", "广告信息请求成功，statusCode:" + statusCode + ", response:" + response);
                                //解析响应结果
                                if (!TextUtils.isEmpty(response)) {
                                    //根据广告类型请求
                                    switch (ad_type) {
                                        //全屏获取缓存
                                        case 5: {
                                            //查询缓存
                                            String cacheResult = SharedPreferencesUtil.getInstance("tad_sdk_cache").getString(EncodeUtil.hashKey(tag));
                                            // For type 5 the store decides delivery: with no
                                            // stored entry the fresh response goes to the listener
                                            // and is then stored without image pre-download; when
                                            // an entry exists it was already served in execute, so
                                            // the response only replaces it and pre-downloads its
                                            // image.
                                            Logger.getInstance().d("AdServerRequest", "全屏，根据placementId查询缓存，cache:" + cacheResult);
                                            //无缓存时
                                            if (TextUtils.isEmpty(cacheResult)) {
                                                Logger.getInstance().d("AdServerRequest", "全屏，无缓存，返回回调");
                                                fromCache = false;
                                                if (listener != null) {
                                                    listener.onStringResponse(statusCode, response, AdServerRequest.this);
                                                }
                                                //缓存网络请求的数据
                                                cacheResponse(response, false);
                                            } else {
                                                Logger.getInstance().d("AdServerRequest", "全屏，有缓存更新缓存");
                                                cacheResponse(response, true);
                                            }
                                            break;
                                        }

                                        default: {
                                            if (listener != null) {
                                                //清除缓存使用次数
                                                SharedPreferencesUtil.getInstance("tad_sdk_prefs").remove("cache_num" + tag);
                                                fromCache = false;
                                                Logger.getInstance().d("AdServerRequest", "加载数据，数据来自网络请求");
                                                listener.onStringResponse(statusCode, response, AdServerRequest.this);
                                            }
                                            break;
                                        }
                                    }
                                } else {
                                    // An empty body counts as an error only when the caller has
                                    // not already been served from the store.
                                    Logger.getInstance().e("AdServerRequest", "广告信息请求成功，但响应数据为空，statusCode:" + statusCode + ", response:" + response);
                                    if (notify && listener != null) {
                                        listener.deliverError(TAdError.NO_AD);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, String error_response, Throwable e) {
                                Logger.getInstance().e("AdServerRequest", "广告信息请求错误，errorCode:" + statusCode + ", response:" + error_response + ", throwable:" + e.getMessage());
                                if (listener != null) {
                                    // Failures are forwarded even when stored data was already
                                    // delivered for this request.
                                    listener.onServerRequestFailure(statusCode, error_response, e);
                                }
                            }
                        });
            }
        } catch (Exception e) {
            // Any exception while building or sending is reported as error code -101 carrying the
            // exception message.
            Logger.getInstance().e("AdServerRequest", "请求广告信息异常，error:" + e.getMessage());
            if (listener != null) {
                listener.deliverError(new TAdError(-101, e.getMessage()));
            }
        }

    }

    /**
     * 读取缓存
     */
    private void loadFromCache() {
        // Delivers the stored JSON only when it parses into at least one ad item; otherwise it
        // asks the server. Before delivery it increments the per-tag cache_num counter, so "2"
        // becomes "3", and starts an offline cache request for each item that has a third-party
        // cache URL while the network is up. Exceptions are only logged, so the listener hears
        // nothing in that case.
        try {
            //从缓存中读取广告数据
            String cacheResponse = SharedPreferencesUtil.getInstance("tad_sdk_cache").getString(EncodeUtil.hashKey(tag));
            if (!TextUtils.isEmpty(cacheResponse)) {
                AdBean adBean = com.transsion.json.JsonUtil.fromJson(cacheResponse, AdBean.class);
                // On a fresh instance getRequest is null, so a request is built here just to give
                // the parser context; this also uses up an impression id and, for native types,
                // asset ids.
                Request adRequest = getRequest() != null ? getRequest() : buildRequest();
                Response response = JsonUtil.parseResponse(adBean, adRequest);
                if (response != null && response.getAdItems() != null && response.getAdItems().size() > 0) {
                    if (listener != null) {
                        listener.dispatchMessage("1");
                    }
                    //解析广告数据
                    List<AdItem> adList = response.getAdItems();
                    Logger.getInstance().d("AdServerRequest", "广告缓存数据条数，count:" + adList.size());
                    //缓存广告总数累计
                    String old = SharedPreferencesUtil.getInstance("tad_sdk_prefs").getString("cache_num" + tag, "0");
                    // A stored value that is not a number makes parseInt throw, which ends in the
                    // catch below without any delivery.
                    SharedPreferencesUtil.getInstance("tad_sdk_prefs").putString("cache_num" + tag, String.valueOf(Integer.parseInt(old) + 1));

                    // Runs after the counter update, so each OfflineCacheRequest's buildProperties
                    // reads the incremented cache_num.
                    for (AdItem adData : adList) {
                        if (adData != null && !TextUtils.isEmpty(tag)) {
                            if (!TextUtils.isEmpty(adData.getThird_cache_url()) && NetworkChecker.isNetworkConnected()) {
                                OfflineCacheRequest offlineCacheRequest = new OfflineCacheRequest();
                                offlineCacheRequest.setUrl(adData.getThird_cache_url()).setTag(tag);
                                offlineCacheRequest.setProperties(offlineCacheRequest.buildProperties());
                                offlineCacheRequest.netRequestPreExecute();
                            }
                        }
                    }

                    if (listener != null) {
                        // fromCache is set before onStringSuccess so the listener can read it
                        // during the callback.
                        fromCache = true;
                        Logger.getInstance().d("AdServerRequest", "加载数据，数据来自缓存");
                        listener.onStringSuccess(cacheResponse, AdServerRequest.this);
                    }
                } else {
                    Logger.getInstance().w("AdServerRequest", "缓存数据为空，网络请求广告信息");
                    requestFromServer();
                }
            } else {
                Logger.getInstance().w("AdServerRequest", "缓存数据为无效，网络请求广告信息");
                requestFromServer();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().e("AdServerRequest", "请求广告信息（网络/缓存）异常，error:" + e.getMessage());
        }
    }

    /**
     * Null until buildRequest has run once; after that it is the body built most recently.
     */
    public Request getRequest() {
        return request;
    }

    /**
     * 构建广告请求体
     *
     * @return request
     */
    private Request buildRequest() {
        // The id is the SHA-1 digest of Android id, advertising id, tag and current milliseconds
        // joined together, so two builds for the same device and placement in the same millisecond
        // get the same id.
        String ifa = GaidHelper.getGaid();
        String  androidId = DeviceUtil.getAndroidId();
        long timestamp = System.currentTimeMillis();
        String uniqueKey = androidId + ifa + tag + timestamp;
        request = new Request();
        request.setId(EncodeUtil.digest(uniqueKey,"SHA-1"));//唯一标识
        request.setApp(buildAppBean());//app信息
        request.setDevice(buildDeviceBean());//device信息
        request.setImp(buildImpBeans());//imp信息
        request.setRegs(buildRegsBean());//regs信息
        request.setTest(0);
        request.setExt(new ExtBean());
        return request;
    }

    //app信息
    private AppBean buildAppBean() {
        AppBean app = new AppBean();
        // The app id comes from SdkConfig and the name and bundle from the host application; the
        // ext carries the SDK version with an empty SDK type.
        app.setId(SdkConfig.getAppId());
        app.setName(AppUtil.getAppName());
        app.setBundle(AppUtil.getPkgName());
        //ext信息
        AppBean.Ext ext = new AppBean.Ext();
        ext.setSdk_version(SdkInfo.getSdkVersion());
        ext.setSdk_type("");
        app.setExt(ext);
        return app;
    }

    //device信息
    private DeviceBean buildDeviceBean() {
        DeviceBean device = new DeviceBean();
        // The carrier field takes the IMSI when one is available and falls back to the SIM
        // operator code otherwise.
        String operator;
        if (!TextUtils.isEmpty(DeviceUtil.getImsi())) {
            operator = DeviceUtil.getImsi();
        } else {
            operator = DeviceUtil.getSimOperator();
        }
        device.setCccode(operator);
        device.setDidmd5(DeviceUtil.getIfidMd5());
        // Device type is 2 for tablets and 1 for everything else.
        device.setDevicetype(DeviceUtil.isTablet() ? 2 : 1);
        device.setMake(Build.MANUFACTURER);
        device.setModel(Build.MODEL);
        device.setIfa(DeviceUtil.getImei());
        device.setW(ScreenUtils.getScreenWidth());
        device.setH(ScreenUtils.getScreenHeight());
        device.setLanguage(SystemInfo.getLocale());
        device.setOs("Android");
        device.setOsv(Build.VERSION.RELEASE);
        device.setPpi(ScreenUtils.getDensityDpi());
        // Divided by DisplayMetrics.DENSITY_DEFAULT, which is 160, so a 480 dpi screen gives a
        // ratio of 3.
        device.setPxratio(ScreenUtils.getDensityDpi() / DisplayMetrics.DENSITY_DEFAULT);
        device.setUa(DeviceUtil.getUserAgent());
        device.setConnectiontype(ConfigUtils.getConnectionType());
        //geo
        DeviceBean.Geo geo = new DeviceBean.Geo();
        // A new LocationTracker is created on every build, and its coordinates are cast to float
        // for the geo object.
        final LocationTracker locationTracker = new LocationTracker();
        geo.setLat((float) locationTracker.getLatitude());
        geo.setLon((float) locationTracker.getLongitude());
        geo.setCity(locationTracker.getLocality());
        geo.setCountry(locationTracker.getCountryCode());
        geo.setRegion(locationTracker.getAdminArea());
        geo.setAccuracy(locationTracker.getAccuracy());
        geo.setType(locationTracker.getType());
        device.setGeo(geo);
        //ext
        DeviceBean.Ext ext = new DeviceBean.Ext();
        ext.setBundle(Build.BRAND);
        ext.setBrand(Build.BRAND);
        ext.setAndroid_id(DeviceUtil.getAndroidId());
        ext.setGaid(GaidHelper.getGaid());
        ext.setOrientation(ScreenUtils.getOrientation());
        ext.setLocale(SystemInfo.getFullLocale());
        device.setExt(ext);
        return device;
    }

    //imp信息
    private List<ImpBean> buildImpBeans() {
        // Always returns a list holding exactly one impression, with this instance's id as its id.
        // Types 1 and 2 attach a banner whose id is the next shared banner counter value; types 3
        // and 4 attach a native object of version 1.1 with the asset list. Any other type, 5
        // included, carries neither and is described only by the ext fields.
        List<ImpBean> imps = new ArrayList<>();
        ImpBean imp = new ImpBean();
        imp.setId("" + instanceId);
        String bannerIdSuffix = "";

        switch (ad_type) {
            case 1:
            case 2:
                ImpBean.Banner banner = new ImpBean.Banner();
                bannerIdSuffix = "" + (++bannerIdCounter);
                banner.setId(bannerIdSuffix);
                imp.setBanner(banner);
                break;
            case 3:
            case 4:
            {
                NativeBean nativeBean = new NativeBean();
                nativeBean.setVer("1.1");
                nativeBean.setAssets(buildAssetBeans());
                imp.setNative(nativeBean);
                break;
            }
        }

        ImpBean.Ext ext = new ImpBean.Ext();
        ext.setSlot_id(tag);
        ext.setAds(ads);
        ext.setAd_type(ad_type);
        ext.setAdw(adWidth);
        ext.setAdh(adHeight);
        imp.setExt(ext);
        imps.add(imp);
        return imps;
    }

    //构建assets
    private List<NativeBean.AssetsBean> buildAssetBeans() {
        // For types 3 and 4 it builds six required assets in a fixed order: images of type 1, 3
        // and 4, a title, then data of type 2 and 10. Their ids come from the instance counter, so
        // the first build yields 1 to 6. Any other type gets an empty list.
        List<NativeBean.AssetsBean> assets = new ArrayList<>();

        switch (ad_type) {
            case 3:
            case 4:
            {
                assets.add(buildImgAsset(1));
                assets.add(buildImgAsset(3));
                assets.add(buildImgAsset(4));
                assets.add(buildTitleAsset());
                assets.add(buildDataAsset(2));
                assets.add(buildDataAsset(10));
                break;
            }

        }
        return assets;
    }

    //构造图片assets
    private NativeBean.AssetsBean buildImgAsset(int type) {
        NativeBean.AssetsBean asset = new NativeBean.AssetsBean();
        asset.setId(++assetIdCounter);
        asset.setRequired(1);
        NativeBean.AssetsBean.ImgBean imgBean = new NativeBean.AssetsBean.ImgBean();
        imgBean.setType(type);
        asset.setImg(imgBean);
        return asset;
    }

    //构造title assets
    private NativeBean.AssetsBean buildTitleAsset() {
        NativeBean.AssetsBean asset = new NativeBean.AssetsBean();
        asset.setId(++assetIdCounter);
        asset.setRequired(1);
        NativeBean.AssetsBean.TitleBean titleBean = new NativeBean.AssetsBean.TitleBean();
        asset.setTitle(titleBean);
        return asset;
    }

    //构造data assets
    private NativeBean.AssetsBean buildDataAsset(int type) {
        NativeBean.AssetsBean asset = new NativeBean.AssetsBean();
        asset.setId(++assetIdCounter);
        asset.setRequired(1);
        NativeBean.AssetsBean.DataBean dataBean = new NativeBean.AssetsBean.DataBean();
        dataBean.setType(type);
        asset.setData(dataBean);
        return asset;
    }

    //构建regs
    private RegsBean buildRegsBean() {
        RegsBean regs = new RegsBean();
        // COPPA is always sent as 1, whatever the placement or type.
        regs.setCoppa(1);
        return regs;
    }
}
