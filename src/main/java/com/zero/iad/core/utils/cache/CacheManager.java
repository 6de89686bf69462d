/*
 * Keeps two values per hashed cache key in the tad_sdk_prefs preferences: when an answer was
 * cached and for how many seconds it may be served. Expiry is judged from the two. markCached and
 * setOfflineTime must both have run for a key before isExpired can return false.
 */
package com.zero.iad.core.utils.cache;

import android.text.TextUtils;

import com.transsion.core.util.EncodeUtil;
import com.transsion.core.utils.SharedPreferencesUtil;

/**
 * When a placement's cached answer expires: it was cached at "lastModified_<key>" (ms) and may be
 * served for "expires_<key>" seconds (the answer's ext.offline), key being the cache key.
 */
public class CacheManager {

    public static void markCached(String tag) {
        // Stamps the current time, so calling it again starts the offline period over.
        SharedPreferencesUtil.getInstance("tad_sdk_prefs").putString("lastModified_" + EncodeUtil.hashKey(tag),
                String.valueOf(System.currentTimeMillis()));
    }

    public static void setOfflineTime(String tag, int offlineSeconds) {
        SharedPreferencesUtil.getInstance("tad_sdk_prefs").putString("expires_" + EncodeUtil.hashKey(tag), String.valueOf(offlineSeconds));
    }

    /**
     * True when the placement has no cache time or its offline time has passed.
     */
    public static boolean isExpired(String tag) {
        String cachedAt = SharedPreferencesUtil.getInstance("tad_sdk_prefs").getString("lastModified_" + EncodeUtil.hashKey(tag), "");
        String offline = SharedPreferencesUtil.getInstance("tad_sdk_prefs").getString("expires_" + EncodeUtil.hashKey(tag), "");
        if (TextUtils.isEmpty(cachedAt) || TextUtils.isEmpty(offline)) {
            return true;
        }
        // Seconds become milliseconds in long arithmetic. With offline 300, the answer expires
        // once more than 300000 ms have passed; at exactly 300000 ms it is still fresh.
        return System.currentTimeMillis() - Long.parseLong(cachedAt) > Long.parseLong(offline) * 1000;
    }
}
