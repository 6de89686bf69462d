package com.zero.common.event;

import com.transsion.tracker.a;
import com.transsion.athena.config.b_2;

public class AthenaEventTrack implements ITrack {

    public static void track(String key, b_2 builder, int action) {
        a.cu(action).track(key, builder, action);
    }

    /**
     * Unlike the static track method, this skips a null builder instead of passing it on.
     */
    @Override
    public void logEvent(String key, b_2 builder, int action) {
        if (builder != null) {
            a.cu(action).track(key, builder, action);
        }

    }
}
