// Stand-in for the maker's HTTP client library (com.transsion.http): a response body as text.
package com.transsion.http.callback;

import android.os.Looper;

import java.nio.charset.StandardCharsets;

/**
 * Decodes every body as UTF-8, error bodies included, before routing on the error.
 */
public abstract class StringCallback extends HttpCallback {

    public StringCallback(boolean mainThread) {
        super(mainThread);
    }

    public StringCallback(Looper looper) {
        super(looper);
    }

    @Override
    protected final void handle(int status, byte[] body, Throwable error) {
        String text = new String(body, StandardCharsets.UTF_8);
        if (error == null) {
            onSuccess(status, text);
        } else {
            onFailure(status, text, error);
        }
    }

    public abstract void onSuccess(int statusCode, String response);

    public abstract void onFailure(int statusCode, String response, Throwable throwable);
}
