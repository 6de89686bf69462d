// Stand-in for Facebook Audience Network (com.facebook.ads): the banner sizes.
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
    public static final AdSize BANNER_HEIGHT_90 = new AdSize();
    public static final AdSize INTERSTITIAL = new AdSize();
}
