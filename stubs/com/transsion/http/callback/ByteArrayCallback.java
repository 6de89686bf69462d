// Stand-in for the maker's HTTP client library (com.transsion.http): a response body as bytes.
package com.transsion.http.callback;

public abstract class ByteArrayCallback extends HttpCallback {

    public ByteArrayCallback(boolean mainThread) {
        super(mainThread);
    }

    @Override
    protected final void handle(int status, byte[] body, Throwable error) {
        if (error == null) {
            onSuccess(status, body);
        } else {
            onFailure(status, body, error);
        }
    }

    public abstract void onSuccess(int statusCode, byte[] body);

    public abstract void onFailure(int statusCode, byte[] body, Throwable throwable);
}
