/*
 * Two static helpers used around an ad request: whether SdkConfig holds an app id, and the
 * connection type code to send with the request.
 */
package com.zero.iad.core.utils;

import android.text.TextUtils;

import com.zero.adx.util.NetworkTypeUtil;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.config.SdkConfig;

/**
 * Checks made before a load, and request values derived from the device state.
 */
public class ConfigUtils {

    /**
     * Null when ads may load; an error while SdkConfig has not been initialized with an app id.
     */
    public static TAdError getConfigError() {
        return TextUtils.isEmpty(SdkConfig.getAppId()) ? TAdError.CONFIG_ERROR : null;
    }

    /**
     * OpenRTB connection type: 0 unknown, 2 Wi-Fi, 3 mobile of unknown kind, 4 2G, 5 3G, 6 4G.
     */
    public static int getConnectionType() {
        int netType = NetworkTypeUtil.getNetType();
        // Zero stays zero and any other value moves up by one, so a netType of 1 becomes 2 and a
        // netType of 5 becomes 6.
        return netType == 0 ? 0 : netType + 1;
    }
}
