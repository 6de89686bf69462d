package com.zero.iad.core.config;

import android.text.TextUtils;

import com.zero.iad.core.utils.Logger;
import com.transsion.core.utils.SharedPreferencesUtil;

public class MediaControl {

    /**
     * Sensitive word filtering
     *
     * @return Whether it is a sensitive word
     */
    public static boolean isSensitive(String content) {
        boolean isSensitive = false;
        if (!TextUtils.isEmpty(content)) {
            String keywords = SharedPreferencesUtil.getInstance("tad_sdk_prefs").getString("keywords", "");
            Logger.getInstance().d("MediaControl", "Sensitive keywords is:=" + keywords);
            if (keywords.length() > 0) {
                String[] words = keywords.split(",");
                for (String word : words) {
                    if (!TextUtils.isEmpty(word)) {
                        if (content.toLowerCase().trim().contains(word.toLowerCase().trim())) {
                            Logger.getInstance().e("MediaControl", "is sensitive ,word is: " + word);
                            Logger.getInstance().e("MediaControl", "is sensitive ,content is: " + content);
                            return true;
                        }
                    }
                }
            }

            Logger.getInstance().d("MediaControl", "sensitive check is pass");
        }

        return isSensitive;
    }

    /**
     * Turn off media configuration
     */
    public static void closeMediaConfig() {
        Logger.getInstance().d("MediaControl", "SSP AAR closed media config");
    }
}
