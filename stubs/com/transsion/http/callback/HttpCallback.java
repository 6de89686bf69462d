// Stand-in for the maker's HTTP client library (com.transsion.http): where a response is
// delivered. A Looper, or true, delivers on that Looper (true: the main one) after the request
// ran in the background; false runs the request and its callback on the calling thread.
package com.transsion.http.callback;

import android.os.Handler;
import android.os.Looper;

public abstract class HttpCallback {

    private final Handler handler;

    protected HttpCallback(boolean mainThread) {
        this(mainThread ? Looper.getMainLooper() : null);
    }

    protected HttpCallback(Looper looper) {
        handler = looper == null ? null : new Handler(looper);
    }

    public boolean isAsync() {
        return handler != null;
    }

    /** error is null for a 2xx status. */
    public void deliver(final int status, final byte[] body, final Throwable error) {
        if (handler == null) {
            handle(status, body, error);
        } else {
            handler.post(() -> handle(status, body, error));
        }
    }

    protected abstract void handle(int status, byte[] body, Throwable error);
}
