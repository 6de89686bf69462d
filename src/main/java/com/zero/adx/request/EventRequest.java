/*
 * Sends a GET request to the url given to setUrl and forwards the string response, or the failure,
 * to the listener while one is set. The StringCallback is created with the main looper.
 */
package com.zero.adx.request;

import android.os.Looper;

import com.transsion.http.HttpClient;
import com.transsion.http.callback.StringCallback;
import com.zero.adx.util.AdxLogger;

public class EventRequest extends BaseRequest<EventRequest> {

    private String url = "";
    private String TAG = "EventRequest";

    public EventRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    protected String getRequestUrl() {
        // Unlike DownloadRequest, an empty url is returned as is; only null becomes empty.
        return url != null ? url : "";
    }

    /**
     * Runs only after BaseRequest's network check passes, since netRequestPreExecute is not
     * overridden here.
     */
    @Override
    protected void netRequestPosExecute() {
        AdxLogger.getInstance().d(TAG, "log to net url:= " + getRequestUrl());
        HttpClient.get()
            .url(getRequestUrl())
            .build()
            .execute(new StringCallback(Looper.getMainLooper()) {

                @Override
                public void onSuccess(int statusCode, String response) {
                    AdxLogger.getInstance().d(TAG, "response=" + response + " statusCode=" + statusCode);
                    if (listener != null) {
                        // This is the String overload, which ServerRequestListener leaves empty
                        // and JsonResponseListener parses.
                        listener.onServerRequestSuccess(statusCode, response);
                    }
                }

                @Override
                public void onFailure(int statusCode, String response, Throwable throwable) {
                    AdxLogger.getInstance().e(TAG, "error code = " + statusCode + " error message = " + throwable.getMessage());
                    if (listener != null) {
                        // The base implementation wraps the status code and response text in a
                        // TAdErrorCode and reports it through onRequestError.
                        listener.onServerRequestFailure(statusCode, response, throwable);
                    }
                }
            });
    }
}
