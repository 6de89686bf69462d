/*
 * getGaid delegates to getDefaultGaid, so every call returns the same constant string and never
 * reaches any advertising-id service; the ad request body always receives that constant.
 */
package com.transsion.core.device;

/**
 * The Google advertising id. Google Play services is not part of this build, so no id can be
 * read and the all-zero id (what the platform reports for a limited id) stands in; never null.
 */
public class GaidHelper {

    private static final String DEFAULT_GAID = "00000000-0000-0000-0000-000000000000";

    public static String getGaid() {
        return getDefaultGaid();
    }

    public static String getDefaultGaid() {
        return DEFAULT_GAID;
    }
}
