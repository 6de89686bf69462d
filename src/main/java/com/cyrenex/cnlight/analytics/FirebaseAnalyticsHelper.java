/*
 * Holds one shared FirebaseAnalytics instance set up by init and logs named events through it,
 * with the event name also sent as the item-name parameter.
 */
package com.cyrenex.cnlight.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsHelper {

    private static FirebaseAnalytics analyticsInstance;

    public static void init(Context context) {
        analyticsInstance = FirebaseAnalytics.getInstance(context);
    }

    static void logEvent(String eventName) {
        // Events logged before init has run are dropped with an error log, not queued.
        if (null == analyticsInstance) {
            Log.e("FirebaseAnalyticsUtils", "logEvent: mAnalytics = null");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, eventName);
        analyticsInstance.logEvent(eventName, bundle);
    }
}
