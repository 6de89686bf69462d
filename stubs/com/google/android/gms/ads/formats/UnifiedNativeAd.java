// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats, pre-v20 API): a loaded native
// ad; its texts name the ad unit and the ad's number in the load.
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd {
    private final String adUnitId;
    private final int number;

    public UnifiedNativeAd(String adUnitId, int number) {
        this.adUnitId = adUnitId;
        this.number = number;
    }

    public String getHeadline() {
        return "Ad " + number + " of " + adUnitId;
    }

    public String getBody() {
        return "An ad served for ad unit " + adUnitId;
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
