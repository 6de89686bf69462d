package com.zero.adx.util;

import com.transsion.core.utils.SharedPreferencesUtil;

/**
 * Preferences store of the ADX SDK.
 *
 */

public class AdxSdkHelper {

    public static SharedPreferencesUtil getInstance() {
        // Every caller shares the store named "ZERO_AD_SDK_ADX". A different name reads a separate
        // store.
        return SharedPreferencesUtil.getInstance("ZERO_AD_SDK_ADX");
    }
}
