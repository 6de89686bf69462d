package com.zero.iad.core.utils;

import android.webkit.WebSettings;

import com.transsion.core.AppContext;

/**
 * The browser's user agent, sent with every request of the SDK.
 */
public class DeviceInfo {

    private static String userAgent;

    public static synchronized String getUserAgent() {
        if (userAgent == null) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(AppContext.getContext());
            } catch (RuntimeException e) {
                userAgent = System.getProperty("http.agent", "");
            }
        }
        return userAgent;
    }
}
