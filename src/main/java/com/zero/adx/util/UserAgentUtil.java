package com.zero.adx.util;

import android.webkit.WebSettings;

import com.transsion.core.AppContext;

/**
 * The device's default browser user agent, read once and kept; the system http.agent when the
 * WebView cannot give it.
 */
public class UserAgentUtil {

    private static String userAgent;

    public static synchronized String getUserAgent() {
        if (userAgent == null) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(AppContext.getContext());
            } catch (Exception e) {
                AdxLogger.getInstance().e("UserAgentUtil", "get user agent error: " + e.getMessage());
                userAgent = System.getProperty("http.agent", "");
            }
        }
        return userAgent;
    }
}
