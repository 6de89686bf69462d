// Stand-in for Google Mobile Ads (com.google.android.gms.ads, pre-v20 API): an interstitial.
// Plain: loadAd reports loaded on the main looper; show reports an impression.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener listener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    /**
     * Shows nothing, where the library shows a full-screen ad and calls onAdOpened, then
     * onAdClosed.
     */
    public void show() {
        if (loaded && listener != null) {
            listener.onAdImpression();
        }
    }
}
