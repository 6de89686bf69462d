/*
 * Interstitial listener adding source-tagged load, error and failure callbacks, each empty by
 * default, to the base events.
 */
package com.zero.iad.core.api;

import com.google.android.gms.ads.InterstitialAd;
import com.zero.iad.core.bean.TAdError;

public class InterstitialListener extends BaseAdListener {

    public void onInterstitialLoaded(InterstitialAd interstitialAd, String source) {
    }

    public void onInterstitialError(String source) {
    }

    public void onInterstitialFailed(TAdError tAdError, String source) {
    }
}
