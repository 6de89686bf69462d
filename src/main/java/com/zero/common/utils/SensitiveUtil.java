/*
 * Matches ad text against the comma-separated keywords kept in shared preferences,
 * case-insensitively and as substrings; the first hit is logged and returns true.
 */
package com.zero.common.utils;

import android.text.TextUtils;

import com.transsion.core.utils.SharedPreferencesUtil;
import com.zero.common.constant.Constants;

/**
 * Sensitive-word filter of ad texts; the words come from the media config ("sensitive_keywords",
 * comma separated).
 */
public class SensitiveUtil {

    public static boolean isSensitive(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        String keywords = SharedPreferencesUtil.getInstance(Constants.SP_NAME).getString("sensitive_keywords");
        for (String word : keywords.split(",")) {
            // Blank entries are skipped and each word is trimmed. Example: keywords "foo, Bar"
            // match the content "a bar here" through "bar".
            if (!TextUtils.isEmpty(word.trim()) && content.toLowerCase().contains(word.toLowerCase().trim())) {
                AdLogUtil.Log().e("SensitiveUtil", "is sensitive, word is: " + word);
                return true;
            }
        }
        return false;
    }
}
