/*
 * Outcome callbacks for an ad server request: onRequestSuccess takes the report map as a HashMap,
 * and onRequestError takes a TAdError.
 */
package com.zero.iad.core.listener;

import com.zero.iad.core.bean.TAdError;

import java.util.HashMap;

/**
 * The outcome of an ad server request: the report map of a request that brought ads, or the error.
 */
public interface AdRequestListener {

    void onRequestSuccess(HashMap<String, String> map);

    void onRequestError(TAdError error);
}
