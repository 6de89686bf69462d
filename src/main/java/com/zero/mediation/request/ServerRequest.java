/*
 * Asks the mediation server which ad networks to use for a slot and passes the raw JSON answer to
 * the listener inherited from RequestBase. In test mode it skips the network and returns a fixed,
 * serialized ResponseBody. Otherwise buildRequestBody gathers app, device, network, carrier,
 * identifier and location data, and that body is posted as JSON to the base URL plus a fixed path.
 * Empty answers, HTTP failures and local exceptions are all reported through
 * onServerRequestFailure.
 */
package com.zero.mediation.request;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.transsion.core.device.DeviceUtil;
import com.transsion.core.device.GaidHelper;
import com.transsion.core.utils.AppUtil;
import com.transsion.core.utils.ScreenUtils;
import com.transsion.http.HttpClient;
import com.transsion.http.callback.StringCallback;
import com.zero.adx.util.CarrierUtil;
import com.zero.adx.util.MacUtil;
import com.zero.adx.util.NetworkTypeUtil;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.constant.Constants;
import com.zero.common.http.request.RequestBase;
import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.RequestBody;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.config.TAdManager;
import com.zero.iad.core.service.LocationTracker;

import java.util.ArrayList;
import java.util.Locale;

public class ServerRequest extends RequestBase<ServerRequest> {
    /**
     * Read in netRequestPosExecute to decide whether the fixed local answer replaces the network
     * call.
     */
    private boolean testMode = false;
    /**
     * Holds the base server address; the request path is appended to it.
     */
    private String url = "";

    public ServerRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    private String getUrl() {
        return url != null ? url : "";
    }

    public boolean isTestMode() {
        return testMode;
    }

    @Override
    protected void netRequestPosExecute() {
        // The test answer goes through the one-argument onServerRequestSuccess, with no status
        // code, unlike the network path.
        if (isTestMode()) {
            NetWork networkBody = new NetWork(3, Constants.AllianceType.TAN, "tan", "62100310616", 300);
            ArrayList<NetWork> networks = new ArrayList<>();
            networks.add(networkBody);
            ResponseBody responseBody = new ResponseBody(0,
                    "1", "success", "62100310004",
                    Constants.AdType.NATIVE, 2, 1, 0, 500, Constants.AdModle.PARALLEL, networks);
            AdLogUtil.Log().d("AdServerRequest", " test infor is " + responseBody.toString());
            String responseContent = new Gson().toJson(responseBody);
            AdLogUtil.Log().d("AdServerRequest", "response is " + responseContent);
            if (listener != null) {
                listener.onServerRequestSuccess(responseContent);
            }

        } else {
            try {
                final Gson gson = new Gson();
                // buildRequestBody runs inside the try, so an exception while reading device data
                // is reported as HTTP_FRAME_ERROR instead of reaching the caller.
                String content = gson.toJson(buildRequestBody());
                AdLogUtil.Log().d("AdServerRequest", "content= " + content.trim());
                // An empty base URL sends nothing and calls no listener method.
                if (!TextUtils.isEmpty(getUrl())) {
                    // The path is appended as is, so a base URL ending in "/" produces a double
                    // slash.
                    String url = getUrl() + "/svr/api/v1/network";
                    AdLogUtil.Log().d("AdServerRequest", "url = " + url);
                    // HTTP logging follows TAdManager.isDebug, so it is off before init.
                    HttpClient.post().log(TAdManager.isDebug()).content(content)
                            .addHeader("User-Agent", DeviceUtil.getUserAgent())
                            .connectTimeout(15000).readTimeout(15000).url(url).build()
                            .execute(new StringCallback(true) {
                                @Override
                                public void onSuccess(int statusCode, String response) {
                                    AdLogUtil.Log().d("AdServerRequest", "status code:=" + statusCode + "  response =" + response);
                                    if (!TextUtils.isEmpty(response)) {
                                        if (listener != null) {
                                            listener.onServerRequestSuccess(statusCode, response);
                                        }
                                    } else {
                                        if (listener != null) {
                                            // An empty body becomes a failure carrying
                                            // RESPONSE_ERROR's code and message, with no
                                            // throwable.
                                            listener.onServerRequestFailure(TAdErrorCode.RESPONSE_ERROR.getErrorCode(), TAdErrorCode.RESPONSE_ERROR.getErrorMessage(), null);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int errorNo, String errorMsg, Throwable t) {
                                    AdLogUtil.Log().e("AdServerRequest", "error code:=" + errorNo + " error message=" + errorMsg);
                                    if (listener != null) {
                                        listener.onServerRequestFailure(errorNo, errorMsg, t);
                                    }
                                }
                            });
                }
            } catch (Exception e) {
                AdLogUtil.Log().e("AdServerRequest", e.getMessage());
                if (listener != null) {
                    listener.onServerRequestFailure(TAdErrorCode.HTTP_FRAME_ERROR);
                }
            }
        }
    }

    /**
     * Token and app id come from TAdManager, so before init they are "" and -1. slotId is
     * inherited and holds whatever was set before the request ran.
     */
    private RequestBody buildRequestBody() {
        RequestBody requestBody = new RequestBody();
        requestBody.setToken(TAdManager.getAppToken());
        requestBody.setAppid(TAdManager.getAppId());
        requestBody.setAppver(String.valueOf(AppUtil.getVersionCode()));
        requestBody.setPkgname(AppUtil.getPkgName());
        requestBody.setSdkver("1.5.0.1.1");
        requestBody.setSlotid(slotId);
        requestBody.setUa(DeviceUtil.getUserAgent());
        requestBody.setMake(Build.MANUFACTURER);
        requestBody.setBrand(Build.BRAND);
        requestBody.setModel(Build.MODEL);
        requestBody.setSw(ScreenUtils.getScreenWidth());
        requestBody.setSh(ScreenUtils.getScreenHeight());
        requestBody.setSd(ScreenUtils.getScreenDensity());

        requestBody.setOs("Android");
        requestBody.setOsv(Build.VERSION.RELEASE);
        // Only the language code of the default Locale is sent, for example "en" for en_US,
        // without the country.
        requestBody.setLang(Locale.getDefault().getLanguage());
        requestBody.setConn(NetworkTypeUtil.getNetType());

        requestBody.setMcc(CarrierUtil.getMcc());
        requestBody.setMnc(CarrierUtil.getMnc());
        requestBody.setCarrier(CarrierUtil.getCarrier());

        // Identifiers sent with each request: the advertising id, an MD5 value from DeviceUtil,
        // the Android ID and the MAC address.
        requestBody.setGaid(GaidHelper.getGaid());
        requestBody.setIfidMd5(DeviceUtil.getIfidMd5());
        requestBody.setAnid(DeviceUtil.getAndroidId());
        requestBody.setMac(MacUtil.getMacAddress());

        // A new LocationTracker is created per request, so coordinates are whatever it reports at
        // this moment.
        LocationTracker locationTracker = new LocationTracker();
        // The double coordinates are narrowed to float, which keeps about seven significant
        // digits; for example, 12.3456789 is sent as about 12.345679.
        requestBody.setLat((float) locationTracker.getLatitude());
        requestBody.setLon((float) locationTracker.getLongitude());
        requestBody.setAccuracy(locationTracker.getAccuracy());

        return requestBody;
    }

}
