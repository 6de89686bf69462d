package com.zero.iad.core.utils.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.transsion.core.AppContext;

/**
 * The offline cache of ad server answers, by cache key (EncodeUtil.hashKey of the placement id).
 */
public class CacheStore {

    private static final CacheStore INSTANCE = new CacheStore();

    public static CacheStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("tad_sdk_cache", Context.MODE_PRIVATE);
    }

    /**
     * Null when nothing is cached under key.
     */
    public String getString(String key) {
        return prefs().getString(key, null);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
