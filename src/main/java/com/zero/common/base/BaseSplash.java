/*
 * Abstract base of a network's splash adapter; it adds nothing to BaseIad's load, timeout, expiry
 * and tracking.
 */
package com.zero.common.base;

import android.content.Context;

import com.zero.common.bean.TrackInfor;

/**
 * A network's splash ad.
 */
public abstract class BaseSplash extends BaseIad {

    public BaseSplash(Context context, String alliance, String placementId, TrackInfor trackInfor) {
        super(context, alliance, placementId, trackInfor);
    }
}
