package com.zero.iad.core.utils.cache;

import android.text.TextUtils;

import com.transsion.core.util.EncodeUtil;
import com.zero.iad.core.utils.PreferenceUtil;

/**
 * When a placement's cached answer expires: it was cached at "lastModified_<key>" (ms) and may be
 * served for "expires_<key>" seconds (the answer's ext.offline), key being the cache key.
 */
public class CacheManager {

    public static void markCached(String tag) {
        PreferenceUtil.getInstance().putString("lastModified_" + EncodeUtil.hashKey(tag),
                String.valueOf(System.currentTimeMillis()));
    }

    public static void setOfflineTime(String tag, int offlineSeconds) {
        PreferenceUtil.getInstance().putString("expires_" + EncodeUtil.hashKey(tag), String.valueOf(offlineSeconds));
    }

    /**
     * True when the placement has no cache time or its offline time has passed.
     */
    public static boolean isExpired(String tag) {
        String cachedAt = PreferenceUtil.getInstance().getString("lastModified_" + EncodeUtil.hashKey(tag), "");
        String offline = PreferenceUtil.getInstance().getString("expires_" + EncodeUtil.hashKey(tag), "");
        if (TextUtils.isEmpty(cachedAt) || TextUtils.isEmpty(offline)) {
            return true;
        }
        return System.currentTimeMillis() - Long.parseLong(cachedAt) > Long.parseLong(offline) * 1000;
    }
}
