// Stand-in for Facebook Audience Network's InterstitialAdListener (com.facebook.ads, served only as an AAR): an interstitial's events.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
