/*
 * Process-wide static settings: server host and paths, a test-mode switch choosing the host,
 * session, channel, app key and extras, the id filter, and the ReportListener other classes use
 * for diagnostic codes. URLs are concatenated on each call, so host and path fields must be set
 * first; otherwise the text "null" appears in the URL.
 */
package com.transsion.athena.config;

import android.os.Bundle;

import com.transsion.athena.cache2.NetUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class Config {
    private static long startTime;
    private static boolean started;
    private static boolean testMode;
    private static String sessionId;
    private static int channelId;
    private static long sessionInterval;
    private static String appKey;
    private static String sessionToken;
    private static Bundle extras;
    public static String host;
    public static String testHost;
    public static String configPath;
    public static String reportPath;
    public static String logPath;
    public static String uploadPath;
    public static String dataPath;
    public static String errorPath;
    private static ArrayList<Integer> enabledIds;
    private static ReportListener reporter;
    public static ArrayList<byte[]> keyPool;
    public static byte[] fileKey;
    public static boolean allowAllIds;

    static {
        Config.testMode = false;
        Config.sessionId = "";
        Config.channelId = 0;
        Config.sessionInterval = 600000;
        Config.appKey = "";
        Config.sessionToken = "";
        // The default listener discards every report, so getReporter never returns null and
        // callers use it without a check.
        Config.reporter = new ReportListener() {
            @Override
            public void report(int eventClass, int code, String message) {
            }
        };
        // By default every id passes isIdAllowed and none counts as listed.
        Config.allowAllIds = true;
    }

    public Config() {
        super();
    }

    public static void setTestMode(boolean enabled) {
        Config.testMode = enabled;
    }

    public static boolean isTestMode() {
        return Config.testMode;
    }

    public static String getBaseUrl() {
        return "https://" + Config.getHost();
    }

    private static String getHost() {
        return !Config.testMode ? Config.host : Config.testHost;
    }

    public static String getReportUrl() {
        return Config.getBaseUrl() + Config.reportPath;
    }

    public static String getLogUrl() {
        return Config.getBaseUrl() + Config.logPath;
    }

    public static String getConfigUrl() {
        return Config.getBaseUrl() + Config.configPath;
    }

    public static void setAppKey(String key) {
        Config.appKey = key;
    }

    public static String getAppKey() {
        return Config.appKey;
    }

    public static ReportListener getReporter() {
        return Config.reporter;
    }

    public static void setSessionId(String id) {
        Config.sessionId = id;
    }

    public static String getSessionId() {
        return Config.sessionId;
    }

    public static void setExtras(Bundle bundle) {
        Config.extras = bundle;
    }

    public static void setChannelId(int id) {
        Config.channelId = id;
    }

    public static int getChannelId() {
        return Config.channelId;
    }

    public static Bundle getExtras() {
        return Config.extras;
    }

    public static void setStartTime(long time) {
        Config.startTime = time;
    }

    public static long getStartTime() {
        return Config.startTime;
    }

    public static void setSessionInterval(long interval) {
        // Zero is ignored and the previous interval kept.
        if(interval != 0) {
            Config.sessionInterval = interval;
            NetUtils.logger.debug("set sessionInterval:" + interval);
        }
    }

    public static long getSessionInterval() {
        // Any interval below 300000 ms, negatives included, reads as 600000: setting 120000
        // returns 600000, while 900000 stays 900000.
        return Config.sessionInterval < 300000 ? 600000 : Config.sessionInterval;
    }

    public static String getSessionToken() {
        return Config.sessionToken;
    }

    public static boolean isStarted() {
        return Config.started;
    }

    /**
     * True for every id when allowAllIds is set, otherwise only for ids in enabledIds; a null list
     * allows none.
     */
    public static boolean isIdAllowed(int id) {
        if(Config.allowAllIds) {
            return true;
        }

        if(Config.enabledIds != null) {
            Iterator<Integer> iterator = Config.enabledIds.iterator();
            while(iterator.hasNext()) {
                if(iterator.next().intValue() != id) {
                    continue;
                }

                return true;
            }
        }

        return false;
    }

    public static boolean isIdListed(int id) {
        // Opposite of isIdAllowed when allowAllIds is set; otherwise both give the same membership
        // answer.
        if(Config.allowAllIds) {
            return false;
        }

        if(Config.enabledIds != null) {
            Iterator<Integer> iterator = Config.enabledIds.iterator();
            while(iterator.hasNext()) {
                if(iterator.next().intValue() != id) {
                    continue;
                }

                return true;
            }
        }

        return false;
    }
}
