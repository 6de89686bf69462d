/*
 * Sends a GET to a third-party cache URL with device identifiers and the placement's cache usage
 * count appended as query parameters, and passes a non-empty reply to the inherited listener. The
 * caller sets the URL and tag, passes the list from buildProperties to setProperties, then starts
 * the request; execute merges the properties into the URL only at send time. Replies are handled
 * through a StringCallback bound to the main looper.
 */
package com.zero.iad.core.request;

import android.os.Looper;
import android.text.TextUtils;

import com.transsion.core.device.DeviceUtil;
import com.transsion.http.HttpClient;
import com.transsion.http.callback.StringCallback;
import com.zero.iad.core.bean.request.HttpProperty;
import com.zero.iad.core.config.SdkConfig;
import com.zero.iad.core.utils.Logger;
import com.transsion.core.utils.SharedPreferencesUtil;
import com.zero.iad.core.utils.UrlUtil;

import java.util.ArrayList;

public class OfflineCacheRequest extends BaseRequest<OfflineCacheRequest> {

    private String url = "";

    private ArrayList<HttpProperty> properties;

    private String TAG = "OfflineCacheRequest";

    public OfflineCacheRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Overwrites the url field with the appended result, so each call adds the parameters to
     * whatever the field already holds.
     */
    public String buildUrl(ArrayList<HttpProperty> properties) {
        url = UrlUtil.appendParams(url, properties);
        return url;
    }

    public OfflineCacheRequest setProperties(ArrayList<HttpProperty> properties) {
        this.properties = properties;
        return this;
    }

    @Override
    protected void execute() {
        String httpUrl = buildUrl(properties);
        Logger.getInstance().d(TAG, "url:=" + httpUrl);
        // The request uses 15000 ms connect and read timeouts and the device user agent; logging
        // follows the SDK debug flag.
        HttpClient.get().log(SdkConfig.isDebug()).url(httpUrl)
                .connectTimeout(15 * 1000)
                .readTimeout(15 * 1000)
                .addHeader("User-Agent", DeviceUtil.getUserAgent())
                .build()
                .execute(new StringCallback(Looper.getMainLooper()) {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        // An empty body is dropped without notice: the listener gets neither a
                        // response nor a failure.
                        if (!TextUtils.isEmpty(response)) {
                            Logger.getInstance().d(TAG, "response = " + response);

                            if (listener != null) {
                                listener.onStringResponse(statusCode, response, OfflineCacheRequest.this);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_response, Throwable e) {
                        if (listener != null) {
                            listener.onServerRequestFailure(statusCode, error_response, e);
                        }
                        Logger.getInstance().e(TAG, "error statusCode:=" + statusCode + " error message = " + e.getMessage());
                    }
                });
    }

    /**
     * Null or empty values are replaced by defaultValue, so every key is always added. When
     * properties is null the new list is only local and is discarded, so nothing reaches the
     * caller.
     */
    private void addProperty(ArrayList<HttpProperty> properties, String key, String value, String defaultValue) {
        if (properties == null) {
            properties = new ArrayList<>();
        }

        if (!TextUtils.isEmpty(value)) {
            properties.add(new HttpProperty(key, value));
        } else {
            properties.add(new HttpProperty(key, defaultValue));
        }

    }

    /**
     * 构建用户属性
     *
     * @return 用户属性列表
     */
    public ArrayList<HttpProperty> buildProperties() {
        ArrayList<HttpProperty> properties = new ArrayList<>();
        addProperty(properties, "imei", DeviceUtil.getImei(), "");
        addProperty(properties, "imsi", DeviceUtil.getImsi(), "");
        addProperty(properties, "android_id", DeviceUtil.getAndroidId(), "");

        // Reads the per-tag counter that AdServerRequest increments when it serves stored ads,
        // defaulting to "0" when nothing is stored.
        String cacheNum = SharedPreferencesUtil.getInstance("tad_sdk_prefs").getString("cache_num" + tag, "0");
        if (!"".equals(cacheNum.trim())) {
            addProperty(properties, "cache_num", cacheNum, "");
        }

        return properties;
    }
}
