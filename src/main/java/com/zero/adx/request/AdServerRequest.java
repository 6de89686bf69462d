/*
 * Builds and sends one ADX ad request for the inherited placement id and reports progress to the
 * inherited listener. netRequestPosExecute hands the work to the shared ThreadPool. Cache mode 4
 * may first deliver a cached answer. doRequest then gathers device and app data in
 * buildRequestBody, serializes it, and posts it to the server address from getRequestUrl.
 * setImpList and setCacheMode should be called before netRequestPosExecute, because the pool
 * thread reads their values when it runs.
 */
package com.zero.adx.request;

import android.text.TextUtils;

import com.transsion.core.device.DeviceUtil;
import com.transsion.core.device.GaidHelper;
import com.transsion.core.pool.ThreadPool;
import com.transsion.core.utils.AppUtil;
import com.transsion.core.util.EncodeUtil;
import com.transsion.core.utils.ScreenUtils;
import com.transsion.http.HttpClient;
import com.transsion.http.callback.StringCallback;
import com.transsion.json.JsonUtil;
import com.zero.adx.bean.request.AdRequestBody;
import com.zero.adx.bean.request.ImpBean;
import com.zero.adx.cache.AdCache;
import com.zero.adx.config.TAdManager;
import com.zero.common.bean.TAdErrorCode;
import com.zero.adx.util.AdxLogger;
import com.zero.adx.util.CarrierUtil;
import com.zero.adx.util.MacUtil;
import com.zero.adx.util.NetworkTypeUtil;
import com.zero.iad.core.service.LocationTracker;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Locale;

/**
 * 发起广告请求
 */
public class AdServerRequest extends BaseRequest<AdServerRequest> {
    /**
     * The list object is kept, not copied, so changes made to it before the pool thread builds the
     * body are sent.
     */
    private List<ImpBean> impList;
    /**
     * Only the value 4 has special handling in netRequestPosExecute; the default 0, like any other
     * value, goes straight to the network.
     */
    private int cacheMode;

    private boolean servedFromCache = false;
    private int type = 1;
    private int status = 0;
    /**
     * Shared counter across all instances. The first AdServerRequest gets requestId 1, the next gets 2,
     * and so on.
     */
    public static int requestCount = 0;
    private int requestId;
    private int retries = 0;
    private String url = "";

    public AdServerRequest setImpList(List<ImpBean> impList) {
        this.impList = impList;
        return this;
    }

    public AdServerRequest setCacheMode(int cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    public AdServerRequest() {
        requestId = ++requestCount;
    }

    @Override
    protected void netRequestPosExecute() {
        // The cache read and the request setup run on a pool thread, so listener callbacks start
        // from that thread.
        ThreadPool.getInstance()
            .execute(new Runnable() {
                @Override
                public void run() {
                    // Stays false on a cache hit, so doRequest then skips the start callback that
                    // the cached delivery already sent.
                    boolean needExecuteRequest = false;
                    switch (cacheMode) {
                        // Mode 4 serves the cached response first when there is one, then still
                        // asks the server. Any other mode goes straight to the network.
                        case 4:
                            // The key is the 32-character MD5 hex of the placement id, which
                            // matches the file name AdCache reads; a null placement id is hashed
                            // as the text "null".
                            String cacheData = AdCache.getInstance().getString(EncodeUtil.hashKey(placementId));
                            // A hit needs both non-empty text and a listener; with no listener
                            // set, the request runs as a miss.
                            if (!TextUtils.isEmpty(cacheData) && listener != null) {
                                servedFromCache = true;
                                // Start type 0 marks a cache delivery. Network requests report
                                // start type 1.
                                listener.onServerRequestStart(0);
                                // After this cached success, the network answer still arrives
                                // later for the same request, as a second onServerRequestSuccess
                                // or as an onServerRequestFailure, so a listener in mode 4 can be
                                // called twice.
                                listener.onServerRequestSuccess(HttpURLConnection.HTTP_OK, cacheData);
                            } else {
                                needExecuteRequest = true;
                            }
                            // the network request still runs after a cache hit, only without a start notification
                            doRequest(needExecuteRequest);
                            break;
                        default:
                            // Modes other than 4 never read the cache and always send the start
                            // callback of type 1 when a listener is set.
                            executeRequest();
                            break;
                    }
                }
            });
    }

    private void executeRequest() {
        doRequest(true);
    }

    /**
     * callRequestStart is false only after a cache hit in mode 4; every other path passes true.
     */
    private void doRequest(boolean callRequestStart) {
        try {
            // Building the body or serializing it can throw. That is reported as error code 10000
            // with the exception message.
            String content = JsonUtil.toJson(buildRequestBody());
            String fullUrl = getRequestUrl() + "/svr/api/v1/reqad";
            AdxLogger.getInstance().d("AdServerRequest", "full url:=" + fullUrl + " placementid:=" + placementId);
            AdxLogger.getInstance().d("AdServerRequest", "content=" + content.trim());
            // The post carries the JSON body. Client logging follows TAdManager's debug flag,
            // which is false before init, and the header sends the same cached user agent as the
            // body's ua field. The answer comes back on the client's callback below.
            if (!TextUtils.isEmpty(fullUrl)) {
                // The start callback is skipped when a cached response was already delivered, so
                // the listener sees one start per cycle.
                if (null != listener && callRequestStart) {
                    listener.onServerRequestStart(1);
                }
                // Both the connect and read timeouts are 15 seconds.
                HttpClient.post()
                    .log(TAdManager.isDebug())
                    .content(content)
                    .connectTimeout(15000)
                    .readTimeout(15000)
                    .url(fullUrl)
                    .addHeader("User-Agent", DeviceUtil.getUserAgent())
                    .build()
                    .execute(new StringCallback(true) {
                        @Override
                        public void onSuccess(int statusCode, String response) {
                            AdxLogger.getInstance().d("AdServerRequest", "status code:=" + statusCode + "  response =" + response);
                            // An empty body is reported as HTTP_RESPONSE_ERROR even when the
                            // status code indicates success.
                            if (TextUtils.isEmpty(response)) {
                                if (null != listener) {
                                    listener.onServerRequestFailure(TAdErrorCode.HTTP_RESPONSE_ERROR.getErrorCode(), TAdErrorCode.HTTP_RESPONSE_ERROR.getErrorMessage(), null);
                                }
                            } else {
                                if (null != listener) {
                                    listener.onServerRequestSuccess(statusCode, response);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String response, Throwable throwable) {
                            AdxLogger.getInstance()
                                .e("AdServerRequest", "error statusCode:=" + statusCode + " error message = " + throwable.getMessage());
                            // The status code, text and throwable are passed on unchanged.
                            // ServerRequestListener turns them into a TAdErrorCode.
                            if (null != listener) {
                                listener.onServerRequestFailure(statusCode, response, throwable);
                            }
                        }
                    });
            }
        } catch (Exception e) {
            // Any Exception raised while the body is built or serialized ends here, for example
            // one from a device or location reader. Its message may be null, and it is passed on
            // unchanged as the text of code 10000.
            AdxLogger.getInstance().e("AdServerRequest", e.getMessage());
            if (null != listener) {
                listener.onServerRequestFailure(new TAdErrorCode(10000, e.getMessage()));
            }
        }
    }

    /**
     * Reads every value fresh on each call, so changes to the network, SIM, orientation or
     * TAdManager between requests show in the next body. Several readers fall back to defaults:
     * for example, before TAdManager.init the token is "" and the app id -1, and with no SIM
     * operator mcc is "".
     */
    private AdRequestBody buildRequestBody() {
        AdRequestBody bodyObj = new AdRequestBody();
        bodyObj.setToken(TAdManager.getAppToken());
        bodyObj.setAppId(TAdManager.getAppId());
        bodyObj.setAppver(String.valueOf(AppUtil.getVersionCode()));
        bodyObj.setSdkver("1.1.8.5");
        bodyObj.setUa(DeviceUtil.getUserAgent());
        bodyObj.setMake(android.os.Build.MANUFACTURER);
        bodyObj.setBrand(android.os.Build.BRAND);
        bodyObj.setModel(android.os.Build.MODEL);
        bodyObj.setSw(ScreenUtils.getScreenWidth());
        bodyObj.setSh(ScreenUtils.getScreenHeight());
        bodyObj.setSd(ScreenUtils.getScreenDensity());
        bodyObj.setOs("Android");
        bodyObj.setOsv(android.os.Build.VERSION.RELEASE);
        // For example, a default locale of en_US sends "en".
        bodyObj.setLang(Locale.getDefault().getLanguage());
        bodyObj.setConn(NetworkTypeUtil.getNetType());
        bodyObj.setMcc(CarrierUtil.getMcc());
        bodyObj.setMnc(CarrierUtil.getMnc());
        bodyObj.setCarrier(CarrierUtil.getCarrier());
        bodyObj.setGaid(GaidHelper.getGaid());
        // The MD5 here and the raw anid on the next line come from the same getAndroidId value, so
        // both are "" based when the platform gives no id.
        bodyObj.setIfidMd5(DeviceUtil.getIfidMd5());
        bodyObj.setAnid(DeviceUtil.getAndroidId());
        bodyObj.setMac(MacUtil.getMacAddress());
        // A new LocationTracker is created for every body, so each request reads its own position
        // and accuracy.
        LocationTracker location = new LocationTracker();
        // Latitude and longitude are narrowed from double to float for the request body.
        bodyObj.setLat((float) location.getLatitude());
        // For example, a longitude of 103.85198765 stored as a float keeps only about seven
        // significant digits and is sent close to 103.85199.
        bodyObj.setLon((float) location.getLongitude());
        bodyObj.setAccuracy(location.getAccuracy());
        // The imp list is sent as set. It is null if setImpList was never called.
        bodyObj.setImpList(impList);
        return bodyObj;
    }
}
