/*
 * Receives the outcome of a network request and hands it to subclass callbacks, either directly on
 * the delivering thread or posted through a Handler to a chosen looper. The constructor decides
 * once which mode applies by setting the shared handler field or leaving it null, and
 * deliverError, dispatchMessage and subclasses all consult that field. Failures arrive through
 * onServerRequestFailure, become a TAdError and flow to onError.
 */
package com.zero.iad.core.callback;

import android.os.Handler;
import android.os.Looper;

import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.request.BaseRequest;

public abstract class BaseResponseListener {
    Handler handler = null;

    private class ResponseHandler extends Handler {
        ResponseHandler(Looper looper) {
            super(looper);
        }
    }

    /**
     * null matches only the Looper overload, so this binds callbacks to the constructing thread's
     * looper.
     */
    BaseResponseListener() {
        this(null);
    }

    BaseResponseListener(boolean onCurrentThread) {
        // true leaves handler null, so callbacks run directly; false posts them to the current
        // thread's looper.
        this(onCurrentThread ? null : Looper.myLooper(), onCurrentThread);
    }

    // without a handler the callbacks run directly on the calling thread
    private BaseResponseListener(Looper looper, boolean onCurrentThread) {
        if (onCurrentThread) {
            this.handler = null;
        } else {
            this.handler = new ResponseHandler(looper);
        }
    }

    BaseResponseListener(Looper looper) {
        this(looper == null ? Looper.myLooper() : looper, false);
    }

    public void onServerRequestFailure(int statusCode, String responseString, Throwable error) {
        // Builds, for example, "erro msg = not found, timeout" for response "not found" and error
        // message "timeout".
        deliverError(new TAdError(statusCode, "erro msg = " + responseString + ", " + error.getMessage()));
    }

    public void onServerRequestFailure(int statusCode, byte[] responseBytes, Throwable error) {
        // Null bytes appear as the text null; other bytes are decoded with the platform default
        // charset.
        deliverError(new TAdError(statusCode, "erro msg = " + (responseBytes == null ? null : new String(responseBytes)) + ", " + error.getMessage()));
    }

    protected abstract void onError(final TAdError adError);

    public void deliverError(final TAdError error) {
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                public void run() {
                    onError(error);
                }
            });
        } else {
            onError(error);
        }
    }

    public void onStringResponse(int statusCode, String response, BaseRequest requestParams) {
    }

    public void onStringSuccess(String response, BaseRequest requestParams) {
        // A plain string success is reported as status 200.
        onStringResponse(200, response, requestParams);
    }

    public abstract void onBytesResponse(int statusCode, byte[] bytes, BaseRequest requestParams);

    public void onMessage(String message) {
    }

    public void dispatchMessage(final String message) {
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                public void run() {
                    onMessage(message);
                }
            });
        } else {
            onMessage(message);
        }
    }
}
