// Stand-in for Google Mobile Ads (com.google.android.gms.ads, pre-v20 API): the banner sizes.
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * These sizes carry no dimensions.
     */
    public static final AdSize BANNER = new AdSize();
    public static final AdSize LARGE_BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
