package com.zero.mediation.util;

import android.webkit.WebSettings;

import com.transsion.core.AppContext;

/**
 * The device's web User-Agent, which the SDK's requests send. It is read once (the first call
 * should be on the main thread, as TAdManager.init makes it) and kept.
 */
public class UserAgentUtil {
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
