/*
 * Abstract base of a network's interstitial adapter: it adds show() and exposes BaseIad's isLoaded
 * field, which is false until something sets it.
 */
package com.zero.common.base;

import android.content.Context;

import com.zero.common.bean.TrackInfor;

/**
 * A network's interstitial: loadAd, then show() opens it full screen.
 */
public abstract class BaseInterstitial extends BaseIad {

    public BaseInterstitial(Context context, String alliance, String placementId, TrackInfor trackInfor) {
        super(context, alliance, placementId, trackInfor);
    }

    public abstract void show();

    public boolean isLoaded() {
        return isLoaded;
    }
}
