/*
 * Abstract base of a network's banner adapter: it adds show(WrapTadView) to BaseIad's load,
 * timeout and tracking, so the network's view lands in the caller's container.
 */
package com.zero.common.base;

import android.content.Context;

import com.zero.common.bean.TrackInfor;
import com.zero.common.widget.WrapTadView;

/**
 * A network's banner: loadAd, then show puts its view into the caller's WrapTadView.
 */
public abstract class BaseBanner extends BaseIad {

    public BaseBanner(Context context, String alliance, String placementId, TrackInfor trackInfor) {
        super(context, alliance, placementId, trackInfor);
    }

    public abstract void show(WrapTadView wrapTadView);
}
