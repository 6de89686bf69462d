/*
 * Downloads an image's bytes with a cached GET that sends the device user agent, then hands either
 * the bytes or the failure to the request's listener.
 */
package com.zero.iad.core.request;

import android.text.TextUtils;

import com.transsion.core.AppContext;
import com.transsion.core.device.DeviceUtil;
import com.transsion.http.HttpClient;
import com.transsion.http.callback.ByteArrayCallback;
import com.zero.iad.core.config.SdkConfig;
import com.zero.iad.core.utils.Logger;

public class ImageRequest extends BaseRequest<ImageRequest> {
    private String url = "";

    public ImageRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    protected String getUrl() {
        // A null or empty url both yield an empty string.
        return !TextUtils.isEmpty(url) ? url : "";
    }

    @Override
    protected void execute() {
        Logger.getInstance().d("DownLoadRequest", "图片下载, " + "url:" + getUrl());
        // Connect timeout is 15 seconds and read timeout is 30 seconds.
        HttpClient.newRequest(AppContext.getContext()).setDebug(SdkConfig.isDebug()).setUseCaches(true)
                .setConnectTimeout(15000).setReadTimeout(30000)
                .setUrl(getUrl()).addHeader("User-Agent", DeviceUtil.getUserAgent())
                .build()
                .execute(new ByteArrayCallback(true) {
                    @Override
                    public void onSuccess(int statusCode, byte[] bytes) {
                        // The listener is read when the response arrives, so calling cancelRequest
                        // beforehand silences success.
                        if (listener != null) {
                            Logger.getInstance().d("DownLoadRequest", "图片下载成功 statusCode：" + statusCode);
                            // Passing this request lets the listener tell downloads apart, for
                            // instance by getTag.
                            listener.onBytesResponse(statusCode, bytes, ImageRequest.this);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, byte[] bytes, Throwable throwable) {
                        Logger.getInstance().e("DownLoadRequest", "图片下载失败，statusCode：" + statusCode + ", msg:" + throwable.getMessage());
                        if (listener != null) {
                            // Failure goes through the byte-array overload, which turns the status
                            // and body into a TAdError for onError.
                            listener.onServerRequestFailure(statusCode, bytes, throwable);
                        }
                    }
                });
    }
}
