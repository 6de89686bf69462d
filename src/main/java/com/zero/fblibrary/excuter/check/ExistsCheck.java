/*
 * Connects the Audience Network adapter to the common ad layer. init starts the SDK through
 * reflection, and the getters return the banner, interstitial, native and native view holder
 * classes for the caller to instantiate. The splash getter returns null, so no splash
 * implementation is offered.
 */
package com.zero.fblibrary.excuter.check;

import android.content.Context;

import com.zero.common.base.BaseBanner;
import com.zero.common.base.BaseInterstitial;
import com.zero.common.base.BaseNative;
import com.zero.common.base.BaseNativeViewHolder;
import com.zero.common.base.BaseSplash;
import com.zero.common.interfacz.IBaseAdSummary;
import com.zero.fblibrary.excuter.FanBanner;
import com.zero.fblibrary.excuter.FanInterstitia;
import com.zero.fblibrary.excuter.FanNative;
import com.zero.fblibrary.excuter.holder.NativeAdViewHolder;

import java.lang.reflect.Method;

public class ExistsCheck implements IBaseAdSummary{

    public ExistsCheck(){

    }
    @Override
    public void init(Context context) {
        try {
            // The SDK entry point is looked up by name, so a missing class or method ends in the
            // catch block instead of failing at class load; any Throwable from the lookup or the
            // call is dropped without logging.
            Class<?> clazz = Class.forName("com.facebook.ads.AudienceNetworkAds");
            Method method = clazz.getMethod("initialize", Context.class);
            // The receiver is null because initialize is a static method.
            method.invoke(null, context);
        } catch (Throwable t) {
        }
    }

    @Override
    public boolean checkExist() {
        return true;
    }

    @Override
    public Class<? extends BaseBanner> getBannerClass() {
        return FanBanner.class;
    }

    @Override
    public Class<? extends BaseInterstitial> getInterClass() {
        return FanInterstitia.class;
    }

    @Override
    public Class<? extends BaseNative> getNativeClass() {
        return FanNative.class;
    }

    @Override
    public Class<? extends BaseSplash> getSplashClass() {
        return null;
    }

    @Override
    public Class<? extends BaseNativeViewHolder> getNativeViewHolderClass() {
        return NativeAdViewHolder.class;
    }

    public void check(){
    }
}
