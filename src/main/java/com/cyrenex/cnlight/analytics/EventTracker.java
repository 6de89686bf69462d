package com.cyrenex.cnlight.analytics;

import com.transsion.tracker.a;
import com.transsion.athena.config.b_2;

public class EventTracker {

    // ATHENA Data config
    public static int appId = 10350001;
    private static a athenaTracker;

    /**
     * Each call logs data to Firebase first, then sends it as "flash_torch" under appId.
     */
    public static void track(String data) {
        FirebaseAnalyticsHelper.logEvent(data);
        athenaTracker = a.cu(appId);
        b_2 builder = new b_2().h("data", data);
        athenaTracker.track("flash_torch", builder, appId);
    }

}
