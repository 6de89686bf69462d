// Stand-in for Facebook Audience Network's AudienceNetworkAds (com.facebook.ads, served only as an AAR): the SDK's start.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    /**
     * Does nothing here, whereas the SDK's initialize starts its setup.
     */
    public static void initialize(Context context) {
    }
}
