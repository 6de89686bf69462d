/*
 * Abstract base of a network's native adapter: it keeps the requested ad type and adds the view
 * registration that links a laid-out TAdNativeInfo to the network's impression and click tracking.
 * BaseIad's getAdSource and getPriority already satisfy IadNative.
 */
package com.zero.common.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zero.common.bean.TAdNativeInfo;
import com.zero.common.bean.TrackInfor;
import com.zero.common.interfacz.IadNative;

import java.util.List;

/**
 * A network's native ads: loadAd hands TAdNativeInfos to onAllianceLoad(List); the caller lays
 * one out and registers its views for the network's impression and clicks.
 */
public abstract class BaseNative extends BaseIad implements IadNative {
    /** The ad type (Constants.AdType) asked for. */
    protected int mAdt;

    public BaseNative(Context context, String alliance, String placementId, int adType, TrackInfor trackInfor) {
        super(context, alliance, placementId, trackInfor);
        this.mAdt = adType;
    }

    public abstract void registerViewForInteraction(ViewGroup containerView, List<View> clickViews, TAdNativeInfo adNativeInfo);

    /**
     * Undoes registerViewForInteraction for the given info.
     */
    public abstract void unregisterView(TAdNativeInfo adNativeInfo);
}
