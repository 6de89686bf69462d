/*
 * Builds and fires a GET request that reports one statistics URL. setCacheNum must come before
 * setUrl, because setUrl reads cacheNum when it stores the URL. An optional Position adds x and y
 * coordinates when the URL is read. execute sends the request with 15-second timeouts and the
 * device user agent, and delivers results on the main looper to the listener inherited from
 * BaseRequest.
 */
package com.zero.iad.core.request;

import android.os.Looper;
import android.text.TextUtils;

import com.transsion.core.device.DeviceUtil;
import com.transsion.http.HttpClient;
import com.transsion.http.callback.StringCallback;
import com.zero.iad.core.config.SdkConfig;
import com.zero.iad.core.utils.Logger;

public class StatisticsRequest extends BaseRequest<StatisticsRequest> {

    private String TAG = "StatisticsRequest";
    private String url = "";
    private String cacheNum;
    private Position position = null;

    /**
     * The cache number is added only if it was set earlier; for example, "base?a=1" with cacheNum
     * "3" becomes "base?a=1&cache_num=3", while a later setCacheNum has no effect on the stored
     * URL.
     */
    public StatisticsRequest setUrl(String url) {
        if (TextUtils.isEmpty(cacheNum)) {
            this.url = url;
        } else {
            this.url = url + "&cache_num=" + cacheNum;
        }
        return this;
    }

    @Override
    protected String getUrl() {
        // Coordinates are appended with "&", so the stored URL is expected to contain a query
        // already; for example, position (12.5, 40) adds "&x=12.5&y=40.0".
        if (url != null) {
            if (position != null) {
                return url + "&x=" + position.offsetX + "&y=" + position.offsetY;
            } else {
                return url;
            }
        } else {
            return "";
        }
    }

    public StatisticsRequest setPosition(Position position) {
        this.position = position;
        return this;
    }


    /**
     * Offsets to append as the x and y query parameters.
     */
    static class Position {
        public float offsetX;
        public float offsetY;

        Position(float offsetX, float offsetY) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }
    }


    public StatisticsRequest setCacheNum(String cacheNum) {
        this.cacheNum = cacheNum;
        return this;
    }

    @Override
    protected void execute() {

        Logger.getInstance().d(TAG, "log to net url:= " + getUrl());

        // Both timeouts are 15 000 ms, and the callback runs on the main looper, so listener code
        // runs on the UI thread.
        HttpClient.get()
                .log(SdkConfig.isDebug())
                .url(getUrl())
                .sslSocketFactory(getSslSocketFactory())
                .connectTimeout(15 * 1000)
                .readTimeout(15 * 1000)
                .addHeader("User-Agent", DeviceUtil.getUserAgent())
                .build()
                .execute(new StringCallback(Looper.getMainLooper()) {
                    @Override
                    public void onSuccess(int statusCode, String result) {
                        // A success with an empty body is logged nowhere and not passed to the
                        // listener.
                        if (!TextUtils.isEmpty(result)) {
                            Logger.getInstance().d(TAG, "response=" + result + "statusCode=" + statusCode);
                            if (listener != null) {
                                listener.onStringResponse(statusCode, result, StatisticsRequest.this);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String response, Throwable error) {
                        Logger.getInstance().e(TAG, "error response = " + response);
                        if (listener != null) {
                            listener.onServerRequestFailure(statusCode, response, error);
                        }

                    }
                });
    }
}
