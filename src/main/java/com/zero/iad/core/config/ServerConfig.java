package com.zero.iad.core.config;

/**
 * Used to configure server address
 */
public class ServerConfig {
    // Package type, 0: official environment, 1: test environment, 2: development environment
    private static int APP_MODE = 0;

    public static int getAppModle() {
        return APP_MODE;
    }

    public static void setAppModle(int appModle) {
        APP_MODE = appModle;
    }

    public static String getServerUrl() {

        String serverUrl = "https://api.adplatform.example/tad/v2";

        switch (getAppModle()) {
            case 0://Official environment deployment address
                serverUrl = "https://api.adplatform.example/tad/v2";
                break;
            case 1://Test environment deployment address
                serverUrl = "http://test2.adplatform.example/tad/v2";
                break;
            case 2://Development environment deployment address
                serverUrl = "http://dev.adplatform.example/tad/v2";
                break;
            case 3:
                serverUrl = "http://dev.adplatform.example:90/tad/v2";
                break;
            case 4:
                serverUrl = "http://dev.adplatform.example:90/tad/v2";
                break;
            default:
                break;
        }

        return serverUrl;
    }
}
