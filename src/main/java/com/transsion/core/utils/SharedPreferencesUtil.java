/*
 * getInstance builds a new wrapper on each call, and each wrapper holds the SharedPreferences the
 * platform keeps for that name, so separate wrappers of one name see the same data. Getters fall
 * back to false, "" or the given default when a key is absent. Every write commits through apply,
 * which updates memory at once and disk later.
 */
package com.transsion.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.transsion.core.AppContext;

/**
 * Shared preferences of one name, over the application context.
 */
public class SharedPreferencesUtil {

    private final SharedPreferences prefs;

    private SharedPreferencesUtil(String name) {
        prefs = AppContext.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesUtil getInstance(String name) {
        return new SharedPreferencesUtil(name);
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        // If another type is stored under this key, getString throws ClassCastException, and the
        // other getters behave the same way on a type mismatch.
        return prefs.getString(key, "");
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
