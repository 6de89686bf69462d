/*
 * Turns a server response into an object of the type argument E that the direct subclass supplies,
 * and hands it to onRequestSuccess. Byte responses are decoded as UTF-8 with a leading byte order
 * mark stripped, and then follow the same path as string responses through parseResponse. When E
 * is String, the text passes through unchanged. Any other plain class goes through
 * JsonUtil.fromJson. The callback is posted through the inherited handler when there is one, and
 * otherwise runs on the calling thread.
 */
package com.zero.adx.listener;

import android.os.Looper;

import com.transsion.json.JsonUtil;
import com.zero.common.bean.TAdErrorCode;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class JsonResponseListener<E> extends ServerRequestListener {
    private static final String DEFAULT_CHARSET = "UTF-8";
    private static final String UTF8_BOM = "\uFEFF";

    protected JsonResponseListener() {
    }

    protected JsonResponseListener(Looper looper) {
        super(looper);
    }

    /**
     * Receives the parsed value, or null when the type argument is not a plain class.
     */
    protected abstract void onRequestSuccess(final int statusCode, E response);

    @Override
    public void onServerRequestSuccess(int statusCode, String response) {
        parseResponse(statusCode, response);
    }

    @Override
    public void onServerRequestSuccess(int statusCode, byte[] data) {
        String jsonString = null;
        try {
            // Java requires every runtime to support UTF-8, so the catch should not run; if it
            // did, parseResponse would get null.
            jsonString = getResponseString(data, DEFAULT_CHARSET);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        parseResponse(statusCode, jsonString);
    }

    public void parseResponse(final int statusCode, String response) {
        Object parsed = null;
        try {
            // Only the direct superclass is inspected. A subclass of a subclass sees an
            // unparameterized superclass, hits the RuntimeException below, and gets
            // RESPONSE_ERROR instead of onRequestSuccess.
            Type superClass = getClass().getGenericSuperclass();
            if (superClass instanceof ParameterizedType) {
                final Type type = ((ParameterizedType) superClass).getActualTypeArguments()[0];
                // Only String.class prints as this text, so the raw response becomes the result
                // without JSON parsing.
                if ("class java.lang.String".equals(type.toString())) {
                    parsed = response;
                } else {
                    // An argument such as List<Foo> is a ParameterizedType, not a Class, so the
                    // callback gets null rather than an error.
                    if (type instanceof Class) {
                        parsed = JsonUtil.fromJson(response, (Class) type);
                    } else {
                        parsed = null;
                    }
                    response = null;
                }
            } else {
                throw new RuntimeException("Missing type parameter.");
            }
            if (handler != null) {
                // Copied to a final local so the anonymous Runnable can capture it.
                final Object parseObject = parsed;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onRequestSuccess(statusCode, (E) parseObject);
                    }
                });
            } else {
                onRequestSuccess(statusCode, (E) parsed);
            }
        } catch (Exception e) {
            // Parse errors and a missing type argument end here and are reported as RESPONSE_ERROR.
            e.printStackTrace();
            onServerRequestFailure(TAdErrorCode.RESPONSE_ERROR);
        }
    }

    /**
     * The bytes EF BB BF decode to the single char U+FEFF, so dropping one char removes the mark;
     * for example, EF BB BF 7B 7D becomes "{}".
     */
    private String getResponseString(byte[] stringBytes, String charSet)
            throws UnsupportedEncodingException {
        String text = stringBytes == null ? null : new String(stringBytes, charSet);
        if (text != null && text.startsWith(UTF8_BOM)) {
            text = text.substring(1);
        }
        return text;
    }
}
