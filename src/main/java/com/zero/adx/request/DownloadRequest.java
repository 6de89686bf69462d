/*
 * Downloads the bytes at the url given to setUrl and passes them to the listener, without the
 * network check that BaseRequest runs first. The download has caching on, logging off, a 15 second
 * connect timeout and a 20 second read timeout. Success and failure are forwarded only while a
 * listener is still set.
 */
package com.zero.adx.request;

import android.text.TextUtils;

import com.transsion.core.AppContext;
import com.transsion.http.HttpClient;
import com.transsion.http.callback.ByteArrayCallback;
import com.zero.adx.util.AdxLogger;

/**
 * 下载简单的图片对象，对外提供设置地址的方法
 */
public class DownloadRequest extends BaseRequest<DownloadRequest>{

	private String url = "";

    public DownloadRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    protected String getRequestUrl() {
        // A null or empty url becomes an empty string.
        return TextUtils.isEmpty(url) ? "" : url;
    }

    /**
     * 下载简单bitmap，直接跳过预处理
     */
    @Override
    public void netRequestPreExecute() {
        // Skipping BaseRequest's check means no NETWORK_ERROR is reported when offline; any
        // failure arrives through the download callback instead.
        netRequestPosExecute();
    }

    /**
     * 下载bitmap
     */
    @Override
    protected void netRequestPosExecute() {
        AdxLogger.getInstance().d("DownLoadRequest", "download bitmap url = " + getRequestUrl());
        HttpClient.download(AppContext.getContext())
            .log(false)
            .cache(true)
            .connectTimeout(15000)
            .readTimeout(20000)
            .url(getRequestUrl())
            .build()
            .execute(new ByteArrayCallback(true) {

                @Override
                public void onSuccess(int statusCode, byte[] buffer) {
                    // The listener field is read when the callback runs, so a cancelRequest made
                    // before then stops delivery.
                    if (listener != null) {
                        AdxLogger.getInstance().d("DownLoadRequest", "statusCode = " + statusCode);
                        listener.onServerRequestSuccess(statusCode, buffer);
                    }
                }

                @Override
                public void onFailure(int statusCode, byte[] buffer, Throwable throwable) {
                    if (listener != null) {
                        listener.onServerRequestFailure(statusCode, buffer, throwable);
                    }
                    AdxLogger.getInstance().e("DownLoadRequest",
                        "error statusCode = " + statusCode + ", error message = " + throwable.getMessage());
                }
            });
    }
}
