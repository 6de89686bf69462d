/*
 * Sends the GET request for the media configuration and hands the raw answer to the listener
 * inherited from RequestBase. The caller sets the URL, and the request itself is made in
 * netRequestPosExecute. A non-empty body goes to onServerRequestSuccess; an empty body or a
 * transport failure goes to onServerRequestFailure.
 */
package com.zero.mediation.request;

import android.text.TextUtils;

import com.transsion.core.device.DeviceUtil;
import com.transsion.http.HttpClient;
import com.transsion.http.callback.StringCallback;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.http.request.RequestBase;
import com.zero.common.utils.AdLogUtil;

public class MediaConfigRequest extends RequestBase<MediaConfigRequest> {
    private String url;

    public MediaConfigRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Turns a null URL into "", which the check in netRequestPosExecute treats as nothing to send.
     */
    private String getUrl() {
        return url != null ? url : "";
    }

    @Override
    protected void netRequestPosExecute() {
        String url = getUrl();
        AdLogUtil.Log().d("MediaConfigRequest", "netRequestPosExecute url = " + url);
        // With an empty URL no request is made and the listener is never called, so a caller
        // waiting for it gets no answer.
        if (!TextUtils.isEmpty(url)) {
            // Connect and read timeouts are 15 s each, and the User-Agent header carries the
            // device user agent.
            HttpClient.get()
                    .url(url)
                    .connectTimeout(15000).readTimeout(15000)
                    .addHeader("User-Agent", DeviceUtil.getUserAgent())
                    .build()
                    .execute(new StringCallback(true) {

                        @Override
                        public void onSuccess(int statusCode, String response) {
                            // Only a non-empty body reaches onServerRequestSuccess. An empty one
                            // is reported as RESPONSE_ERROR.
                            if (!TextUtils.isEmpty(response)) {
                                if (listener != null) {
                                    AdLogUtil.Log().d("MediaConfigRequest", "response = " + response.trim());
                                    listener.onServerRequestSuccess(statusCode, response);
                                }
                            } else if (listener != null) {
                                listener.onServerRequestFailure(TAdErrorCode.RESPONSE_ERROR);
                            }
                        }

                        @Override
                        public void onFailure(int errorNo, String errorMsg, Throwable t) {
                            // Without a listener the failure is dropped, together with its log
                            // line.
                            if (listener != null) {
                                AdLogUtil.Log().e("MediaConfigRequest", "error response ,result is:= " + errorMsg + ", error code is := " + errorNo);
                                listener.onServerRequestFailure(errorNo, errorMsg, t);
                            }
                        }
                    });
        }
    }
}
