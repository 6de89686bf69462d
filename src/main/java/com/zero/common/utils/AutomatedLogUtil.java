/*
 * Writes one pipe-separated line per step, such as "a|p|t|s"; it goes through AdLogUtil.d, so
 * nothing appears unless debug is on.
 */
package com.zero.common.utils;

/**
 * One line per network ad step (alliance, placement, ad type, step) for automated test runs to
 * follow in the log.
 */
public class AutomatedLogUtil {

    public static void AutomatedRecord(String alliance, String placementId, String adType, String step) {
        AdLogUtil.Log().d("AutomatedLog", alliance + "|" + placementId + "|" + adType + "|" + step);
    }
}
