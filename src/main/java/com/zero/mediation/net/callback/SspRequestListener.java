/*
 * The HTTP layer calls onServerRequestSuccess or onServerRequestFailure. Success parses the body
 * and failure builds a TAdErrorCode. Both go through deliver, which posts to the Handler captured
 * at construction or runs at once. Subclasses receive the result in onRequestSuccess or
 * onRequestError.
 */
package com.zero.mediation.net.callback;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zero.common.bean.TAdErrorCode;
import com.zero.mediation.bean.MediaConfig;
import com.zero.mediation.bean.ResponseBody;

/**
 * Listener of an SSP server request. It reads the answer (a slot config as ResponseBody, or a
 * media config, wrapped in "data", as MediaConfig.ConfigData) and reports it on the thread that
 * made the listener, or, when made sync, on the thread that got the answer.
 */
public abstract class SspRequestListener {
    private final Handler handler;

    public SspRequestListener() {
        this(false);
    }

    public SspRequestListener(boolean sync) {
        Looper looper = Looper.myLooper();
        // There is no Handler when sync is set or the constructing thread has no Looper; callbacks
        // then run on the thread that reports the answer.
        handler = sync || looper == null ? null : new Handler(looper);
    }

    protected abstract void onRequestSuccess(int statusCode, Object data);

    protected abstract void onRequestError(TAdErrorCode error);

    public void onServerRequestSuccess(String response) {
        // An answer without a status counts as 200.
        onServerRequestSuccess(200, response);
    }

    public void onServerRequestSuccess(final int statusCode, String response) {
        final Object data;
        try {
            JsonObject json = JsonParser.parseString(response).getAsJsonObject();
            // A top-level "data" key marks a media config; any other JSON object is read as a slot
            // config.
            if (json.has("data")) {
                data = new Gson().fromJson(json, MediaConfig.class).getData();
            } else {
                data = new Gson().fromJson(json, ResponseBody.class);
            }
        } catch (RuntimeException e) {
            onServerRequestFailure(TAdErrorCode.RESPONSE_ERROR);
            return;
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                onRequestSuccess(statusCode, data);
            }
        });
    }

    /** An HTTP answer other than 2xx (its status and body), or none at all (status 0). */
    public void onServerRequestFailure(int statusCode, String message, Throwable throwable) {
        // With status 0, the throwable's message is used: status 0 with an exception whose message
        // is "timeout" gives TAdErrorCode(0, "timeout"), and a null message becomes "null".
        // Otherwise the given message is kept.
        onServerRequestFailure(new TAdErrorCode(statusCode, statusCode == 0 && throwable != null
                ? String.valueOf(throwable.getMessage()) : message));
    }

    public void onServerRequestFailure(final TAdErrorCode error) {
        deliver(new Runnable() {
            @Override
            public void run() {
                onRequestError(error);
            }
        });
    }

    private void deliver(Runnable callback) {
        if (handler != null) {
            handler.post(callback);
        } else {
            callback.run();
        }
    }
}
