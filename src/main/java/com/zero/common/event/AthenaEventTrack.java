/*
 * Implements ITrack by forwarding the key, parameter builder and action code to the Analytics
 * instance that is fetched for that same action.
 */
package com.zero.common.event;

import com.transsion.tracker.Analytics;
import com.transsion.athena.config.EventParamsBuilder;

public class AthenaEventTrack implements ITrack {

    public static void track(String key, EventParamsBuilder builder, int action) {
        Analytics.getInstance(action).track(key, builder, action);
    }

    @Override
    public void logEvent(String key, EventParamsBuilder builder, int action) {
        // A null builder is dropped silently here, while the static track method above has no such
        // check.
        if (builder != null) {
            Analytics.getInstance(action).track(key, builder, action);
        }

    }
}
