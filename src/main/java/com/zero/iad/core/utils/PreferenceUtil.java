package com.zero.iad.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.transsion.core.AppContext;

/**
 * The SDK's settings and counters, in its own shared preferences.
 */
public class PreferenceUtil {

    private static final PreferenceUtil INSTANCE = new PreferenceUtil();

    public static PreferenceUtil getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("tad_sdk_prefs", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
