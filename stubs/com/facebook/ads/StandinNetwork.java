// Part of the Facebook Audience Network stand-in (com.facebook.ads): how every ad of the stand-in
// answers a load. Answers come later on the main thread, as the network's do; a blank placement id
// gets no fill, any other one an ad.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

final class StandinNetwork {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandinNetwork() {
    }

    static void post(Runnable task) {
        MAIN.post(task);
    }

    static AdError answer(String placementId) {
        return TextUtils.isEmpty(placementId) ? new AdError(AdError.NO_FILL_ERROR_CODE, "No fill") : null;
    }

    /** Answers ad's load to the listener it has then; an ad destroyed before has none. */
    static void load(final Ad ad, final Loading loading) {
        post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = loading.listener();
                if (listener == null) {
                    return;
                }
                AdError error = answer(ad.getPlacementId());
                if (error != null) {
                    listener.onError(ad, error);
                } else {
                    loading.loaded();
                    listener.onAdLoaded(ad);
                }
            }
        });
    }

    interface Loading {
        AdListener listener();

        void loaded();
    }
}
