package com.zero.adx.listener;

import android.os.Handler;
import android.os.Looper;

import com.zero.common.bean.TAdErrorCode;

/**
 * Base for request callbacks. It routes start, success and failure notifications either through a
 * Handler or directly on the caller's thread.
 */
public abstract class ServerRequestListener {
    /**
     * This is null only in sync mode. Every dispatch method checks it to choose between posting
     * and a direct call.
     */
    protected Handler handler = null;

    /**
     * In sync mode no handler is made, so callbacks run on whichever thread reports the result.
     */
    private ServerRequestListener(Looper looper, boolean sync) {
        if (!sync) {
            handler = new ListenerHandler(looper);
        } else {
            handler = null;
        }
    }

    /**
     * null resolves to the Looper overload, so this binds to the constructing thread's looper.
     */
    public ServerRequestListener() {
        this(null);
    }

    /**
     * true gives direct delivery on the reporting thread. false binds to the constructing thread's
     * looper.
     */
    protected ServerRequestListener(boolean sync) {
        this(sync ? null : Looper.myLooper(), sync);
    }

    /**
     * A null looper falls back to the looper of the thread constructing the listener.
     */
    protected ServerRequestListener(Looper looper) {
        this(looper == null ? Looper.myLooper() : looper, false);
    }

    /**
     * Method indicates failure of server request
     *
     * @param statusCode http状态码
     */
    public void onServerRequestFailure(final int statusCode, String response, Throwable throwable) {
        // The status code is kept, and the text is prefixed with "erro msg = " to form the error
        // message.
        onServerRequestFailure(new TAdErrorCode(statusCode, "erro msg = " + response));
    }

    /**
     * Method are using for notification on request failure
     *
     * @param statusCode http返回状态码
     * @param buffer byte数据
     */
    public void onServerRequestFailure(final int statusCode, byte[] buffer, Throwable throwable) {
        onServerRequestFailure(new TAdErrorCode(statusCode, "erro msg = " + (buffer == null ? null : new String(buffer))));
    }

    /**
     * Fire when request failed
     *
     * @param error error对象解释
     */
    public void onServerRequestFailure(final TAdErrorCode error) {
        // Failure is delivered on the handler's thread when one exists, matching where success
        // callbacks arrive.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onRequestError(error);
                }
            });
        } else {
            onRequestError(error);
        }
    }

    /**
     * Request success callback
     * @param statusCode http返回状态码
     */
    public void onServerRequestSuccess(final int statusCode, String response) {
    }

    /**
     * Request success callback with bytes received
     *
     * @param statusCode http返回状态码
     * @param response byte响应数据
     */
    public abstract void onServerRequestSuccess(final int statusCode, byte[] response);

    public void onRequestStart(final int requestType) {
    }

    /**
     * On request start
     *
     * @param requestType 请求类型
     */
    public void onServerRequestStart(final int requestType) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onRequestStart(requestType);
                }
            });
        } else {
            onRequestStart(requestType);
        }
    }

    /**
     * 请求失败回调方法
     * @param error 回调的错误封装对象
     */
    protected abstract void onRequestError(TAdErrorCode error);

    private class ListenerHandler extends Handler {
        ListenerHandler(Looper looper) {
            super(looper);
        }
    }
}
