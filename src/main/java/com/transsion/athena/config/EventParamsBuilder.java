/*
 * Wraps one JSONObject that every put method writes through the private set, which swallows
 * JSONException so chained calls never throw. build hands back that same live object, so puts made
 * after build still change what the caller holds.
 */
package com.transsion.athena.config;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects an event's parameters; build() gives them to Analytics.track as a JSONObject.
 */
public class EventParamsBuilder {

    private final JSONObject params = new JSONObject();

    public EventParamsBuilder() {
    }

    /** Takes every value of the bundle, each under its key. */
    public EventParamsBuilder(Bundle extras) {
        if (extras != null) {
            for (String key : extras.keySet()) {
                set(key, JSONObject.wrap(extras.get(key)));
            }
        }
    }

    private EventParamsBuilder set(String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException ignored) {
            // a null key or a non-finite number: the parameter is left out
        }
        return this;
    }

    public EventParamsBuilder putString(String key, String value) {
        return set(key, value);
    }

    public EventParamsBuilder put(String key, String value) {
        return set(key, value);
    }

    public EventParamsBuilder putInt(String key, int value) {
        return set(key, value);
    }

    public EventParamsBuilder putFloat(String key, float value) {
        return set(key, value);
    }

    public JSONObject build() {
        return params;
    }
}
