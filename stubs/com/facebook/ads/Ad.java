// Stand-in for Facebook Audience Network's Ad (com.facebook.ads, served only as an AAR): an ad of any format.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    void loadAd();

    void destroy();
}
