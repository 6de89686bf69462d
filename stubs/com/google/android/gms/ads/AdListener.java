// Stand-in for Google Mobile Ads (com.google.android.gms.ads, pre-v20 API): ad callbacks, each a
// no-op until overridden.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdImpression() {
    }
}
