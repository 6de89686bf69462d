// Stand-in for Facebook Audience Network (com.facebook.ads): a loaded ad.
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();
}
