// Stand-in for Facebook Audience Network's AudienceNetworkAds (com.facebook.ads, served only as an AAR): the SDK's start.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }
}
