// Stand-in for Facebook Audience Network's InterstitialAd (com.facebook.ads, served only as an AAR): a full-screen ad; show() opens AudienceNetworkActivity, which reports it displayed and, when closed, dismissed.
package com.facebook.ads;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class InterstitialAd implements Ad {
    static final Map<String, InterstitialAd> SHOWING = new HashMap<>();
    private static int nextId;

    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.listener = adListener;
    }

    InterstitialAdListener getAdListener() {
        return listener;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void loadAd() {
        StandinNetwork.load(this, new StandinNetwork.Loading() {
            @Override
            public AdListener listener() {
                return listener;
            }

            @Override
            public void loaded() {
                loaded = true;
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * This is true only once destroy() has run, whereas the SDK also reports an interstitial
     * invalidated when it has expired.
     */
    public boolean isAdInvalidated() {
        return destroyed;
    }

    /** Opens the ad once; it is then used up. */
    public boolean show() {
        if (!loaded || destroyed) {
            return false;
        }
        loaded = false;
        String id = placementId + "#" + (++nextId);
        SHOWING.put(id, this);
        context.startActivity(new Intent(context, AudienceNetworkActivity.class)
                .putExtra(AudienceNetworkActivity.EXTRA_AD, id)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
    }
}
