// Stand-in for Facebook Audience Network's NativeAdsManager (com.facebook.ads, served only as an AAR): loads a number of native ads for one placement at once.
package com.facebook.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes no network request, unlike the real manager: on the main thread, a blank placement id gets
 * a no-fill error, and any other id gets count new NativeAds that are marked loaded at once.
 */
public class NativeAdsManager {
    private final Context context;
    private final String placementId;
    private final int count;
    private final List<NativeAd> ads = new ArrayList<>();
    private int next;
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int count) {
        this.context = context;
        this.placementId = placementId;
        this.count = count;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        StandinNetwork.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                AdError error = StandinNetwork.answer(placementId);
                if (error != null) {
                    listener.onAdError(error);
                    return;
                }
                ads.clear();
                next = 0;
                for (int i = 0; i < count; i++) {
                    NativeAd ad = new NativeAd(context, placementId);
                    ad.markLoaded();
                    ads.add(ad);
                }
                listener.onAdsLoaded();
            }
        });
    }

    public int getUniqueNativeAdCount() {
        return ads.size();
    }

    public NativeAd nextNativeAd() {
        if (ads.isEmpty()) {
            return null;
        }
        return ads.get(next++ % ads.size());
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }
}
