/*
 * Sends each tracked string twice: to Firebase as an event name through the helper, and to a
 * second analytics tracker as the data parameter of one fixed event under appId.
 */
package com.cyrenex.cnlight.analytics;

import com.transsion.tracker.Analytics;
import com.transsion.athena.config.EventParamsBuilder;

public class EventTracker {

    // ATHENA Data config
    public static int appId = 10350001;
    private static Analytics athenaTracker;

    public static void track(String data) {
        FirebaseAnalyticsHelper.logEvent(data);
        athenaTracker = Analytics.getInstance(appId);
        athenaTracker.track("flash_torch", new EventParamsBuilder().putString("data", data), appId);
    }

}
