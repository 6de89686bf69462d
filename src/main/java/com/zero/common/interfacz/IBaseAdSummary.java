/*
 * Interface each network library implements so the SDK can start it, check that it is usable, and
 * reach its ad classes by format, each bounded by the matching base class.
 */
package com.zero.common.interfacz;

import android.content.Context;

import com.zero.common.base.BaseBanner;
import com.zero.common.base.BaseInterstitial;
import com.zero.common.base.BaseNative;
import com.zero.common.base.BaseNativeViewHolder;
import com.zero.common.base.BaseSplash;

/**
 * What a network library offers the mediation SDK: its start, whether it is usable, and its ad
 * classes by format (null for a format it lacks).
 */
public interface IBaseAdSummary {
    void init(Context context);

    boolean checkExist();

    Class<? extends BaseBanner> getBannerClass();

    Class<? extends BaseInterstitial> getInterClass();

    Class<? extends BaseNative> getNativeClass();

    Class<? extends BaseSplash> getSplashClass();

    /**
     * The holder class that builds this network's native views, paired with getNativeClass.
     */
    Class<? extends BaseNativeViewHolder> getNativeViewHolderClass();
}
