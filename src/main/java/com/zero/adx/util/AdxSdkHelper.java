package com.zero.adx.util;

import com.transsion.core.prefs.PrefsStore;

/**
 * Preferences store of the ADX SDK.
 *
 */

public class AdxSdkHelper {

    public static PrefsStore getInstance() {
        // Every caller shares the store named "ZERO_AD_SDK_ADX". A different name reads a separate
        // store.
        return PrefsStore.getInstance("ZERO_AD_SDK_ADX");
    }
}
