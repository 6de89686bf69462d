/*
 * Stores CacheAdItem objects as JSON strings in the "tad_sdk_prefs" shared preferences under keys
 * chosen by the caller. getAdItem parses an entry back, saveAdItem serializes one and overwrites
 * the key, and clearCache removes the key.
 */
package com.zero.iad.core.cache;

import android.text.TextUtils;

import com.zero.iad.core.bean.CacheAdItem;
import com.zero.iad.core.utils.Logger;
import com.transsion.json.JsonUtil;
import com.transsion.core.utils.SharedPreferencesUtil;

public class AdCacheRepository {

    public AdCacheRepository() {
    }

    public CacheAdItem getAdItem(String key) {
        String cache = SharedPreferencesUtil.getInstance("tad_sdk_prefs").getString(key, null);
        // Any non-null stored string, including an empty one, goes to the parser; a missing key
        // skips it and returns null.
        if (cache != null || !TextUtils.isEmpty(cache)) {
            try {
                // A parse failure is logged and falls through to return null, which callers cannot
                // tell apart from a missing entry.
                return JsonUtil.fromJson(cache, CacheAdItem.class);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().e("AdCacheRepository", "getString() :" + e);
            }
        }
        return null;
    }

    public void saveAdItem(String key, CacheAdItem adItem) {
        // A null item writes nothing and leaves any earlier entry under the key in place; a
        // serialization failure also leaves it unchanged.
        if (adItem != null) {
            try {
                String itemStr = JsonUtil.toJson(adItem);
                SharedPreferencesUtil.getInstance("tad_sdk_prefs").putString(key, itemStr);
                Logger.getInstance().d("AdCacheRepository", "adItem save cache success");
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getInstance().e("AdCacheRepository", "save cache fail ,get String e:" + e);
            }
        } else {
            Logger.getInstance().e("AdCacheRepository", "adItem is null");
        }
    }

    public void clearCache(String key){
        SharedPreferencesUtil.getInstance("tad_sdk_prefs").remove(key);
    }
}
