/*
 * Abstract base of a network's entirety adapter: beyond BaseIad's load, timeout and tracking it
 * needs only show(WrapTadView), which puts the loaded ad into the caller's container.
 */
package com.zero.common.base;

import android.content.Context;

import com.zero.common.bean.TrackInfor;
import com.zero.common.widget.WrapTadView;

/**
 * A network's entirety ad, an ad filling a whole view: loadAd, then show puts it into the
 * caller's WrapTadView.
 */
public abstract class BaseEntirety extends BaseIad {

    public BaseEntirety(Context context, String alliance, String placementId, TrackInfor trackInfor) {
        super(context, alliance, placementId, trackInfor);
    }

    public abstract void show(WrapTadView wrapTadView);
}
