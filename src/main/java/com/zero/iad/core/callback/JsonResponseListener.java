/*
 * Turns a raw text or byte response into an object of the subclass's declared type argument and
 * delivers it, together with the raw text, to onObjectResponse on the handler's thread. Bytes are
 * decoded as UTF-8 with a leading byte order mark removed, then both entry points meet in
 * parseAndDeliver. That method parses on the delivering thread and only posts the callback. Any
 * exception during type lookup or parsing becomes a TAdError with code -101 through deliverError.
 */
package com.zero.iad.core.callback;

import com.transsion.json.JsonUtil;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.request.BaseRequest;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * E is read from the direct superclass's type argument, so subclasses must extend
 * JsonResponseListener<SomeType> directly. Otherwise the thrown "Missing type parameter." reaches
 * onError.
 */
public abstract class JsonResponseListener<E> extends BaseResponseListener {
    /**
     * super() creates a handler on the constructing thread's looper, which parseAndDeliver needs
     * because it posts without a null check.
     */
    protected JsonResponseListener() {
        super();
    }

    @Override
    public void onStringResponse(int statusCode, String response, BaseRequest requestParams) {
        parseAndDeliver(statusCode, response, requestParams);
    }

    @Override
    public void onBytesResponse(int statusCode, byte[] bytes, BaseRequest requestParams) {
        String response = null;
        try {
            // Null bytes give a null response, and an encoding exception also leaves it null.
            response = getResponseString(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        parseAndDeliver(statusCode, response, requestParams);
    }

    public void parseAndDeliver(final int statusCode, final String response, final BaseRequest request) {
        try {
            // the subclass's type argument decides how the response is parsed
            Type superclass = getClass().getGenericSuperclass();
            if (superclass instanceof ParameterizedType) {
                Type typeArg = ((ParameterizedType) superclass).getActualTypeArguments()[0];
                E parsed = null;
                // For String the raw text is passed through as is; a type argument that is neither
                // String nor a plain Class, such as a parameterized type, leaves parsed null.
                if ("class java.lang.String".equals(typeArg.toString())) {
                    parsed = (E) response;
                } else if (typeArg instanceof Class) {
                    parsed = (E) JsonUtil.fromJson(response, (Class) typeArg);
                }
                final E result = parsed;
                handler.post(new Runnable() {
                    public void run() {
                        onObjectResponse(statusCode, result, request, response);
                    }
                });
                return;
            }
            throw new RuntimeException("Missing type parameter.");
        } catch (Exception e) {
            // A parse failure reaches the listener as an error.
            e.printStackTrace();
            deliverError(new TAdError(-101, e.getMessage()));
        }
    }

    protected abstract void onObjectResponse(int statusCode, E response, BaseRequest request,
                                             String rawResponse);

    private String getResponseString(byte[] binaryData, String encoding) throws UnsupportedEncodingException {
        String text = null;
        if (binaryData != null) {
            text = new String(binaryData, encoding);
        }
        // strip a leading byte order mark
        return text != null && text.startsWith("\ufeff") ? text.substring(1) : text;
    }
}
