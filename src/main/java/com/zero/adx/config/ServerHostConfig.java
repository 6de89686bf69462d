/*
 * getServerUrl checks only for mode 1, so any other value passed to setAppModle, such as 2 or -1,
 * selects the release host.
 */
package com.zero.adx.config;

/**
 * The ADX server, which is the SSP server: mode 0 the release host, 1 the test host.
 */
public class ServerHostConfig {
    private static int appMode = 0;

    public static void setAppModle(int appModle) {
        appMode = appModle;
    }

    public static String getServerUrl() {
        return appMode == 1 ? "http://test.adserver-dev.example:90" : "https://ssp-api.adserver.example";
    }
}
