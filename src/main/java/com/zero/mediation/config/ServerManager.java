/*
 * Holds the process-wide app mode and maps it to server addresses. setAppModle stores the mode and
 * pushes matching mode values into ServerConfig and ServerHostConfig. getServerUrl and
 * getMediaConfigUrl read the stored mode on each call, so a URL fetched before a mode change keeps
 * the old host.
 */
package com.zero.mediation.config;

import com.zero.adx.config.ServerHostConfig;
import com.zero.common.utils.AdLogUtil;
import com.zero.iad.core.config.ServerConfig;

public class ServerManager {
    public static final int APP_RELEASE = 0;
    public static final int TEST = 1;

    private static String TAG = "ServerManager";

    /**
     * app current running state
     */
    private static int appMode = APP_RELEASE;

    public static int getAppModle() {
        return appMode;
    }

    /**
     * Only TEST selects the test values, 4 for ServerConfig and 1 for ServerHostConfig. Any other
     * value, even one outside APP_RELEASE and TEST, sets both to 0, while appMode keeps the raw
     * value; that value then takes the default branch in both URL getters and yields the release
     * address.
     */
    public static void setAppModle(int modle) {
        appMode = modle;
        if (modle == TEST) {
            ServerConfig.setAppModle(4);
            ServerHostConfig.setAppModle(1);
        } else {
            ServerConfig.setAppModle(0);
            ServerHostConfig.setAppModle(0);
        }
        AdLogUtil.Log().d(TAG, "app mode is " + appMode);
    }

    public static String getServerUrl() {
        String serverUrl = "";
        switch (getAppModle()) {

            case APP_RELEASE:
                serverUrl = "https://ssp-api.adserver.example";
                break;
            case TEST:
                serverUrl = "http://test.adserver-dev.example:90";
                break;

            default:
                serverUrl = "https://ssp-api.adserver.example";
                break;
        }
        return serverUrl;
    }

    /**
     * Uses the same mode switch as getServerUrl, but for the endpoint MediaConfigSync requests;
     * unknown modes fall back to the release endpoint.
     */
    public static String getMediaConfigUrl() {
        String url = "";
        switch (getAppModle()) {
            case APP_RELEASE:
                url = "https://ds.adserver.example/common/conf/v1/ssp/ad";
                break;
            case TEST:
                url = "https://ds-test.adserver-dev.example//common/conf/v1/ssp/ad";
                break;
            default:
                url = "https://ds.adserver.example/common/conf/v1/ssp/ad";
                break;
        }
        return url;
    }
}
