/*
 * Writes ad life-cycle events to the debug log, one line per placement. For example,
 * trackEvent("fan", "123", "Click", "native") logs "fan_native_Click, placementId:123".
 */
package com.zero.iad.core.utils;

import java.util.List;

/**
 * The life-cycle events of the platform ads (LoadAd, Loaded, Show, Impression, Click, Closed), per
 * source ("self", "fan", "admob") and format, written to the SDK's log.
 */
public class AdEventTracker {

    public static void trackEvent(String source, String placementId, String event, String format) {
        Logger.getInstance().d("AdEventTracker", source + "_" + format + "_" + event + ", placementId:" + placementId);
    }

    public static void trackAll(String source, List<String> placementIds, String event, String format) {
        // A null list logs nothing. Duplicate ids each get their own line.
        if (placementIds != null) {
            for (String placementId : placementIds) {
                trackEvent(source, placementId, event, format);
            }
        }
    }
}
