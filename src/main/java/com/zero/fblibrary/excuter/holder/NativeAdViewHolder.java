/*
 * Supplies the Audience Network views that the base native view holder places into its layout: an
 * icon view, an AdChoices badge wrapped in a LinearLayout, and a media view. Only the media view
 * is kept in a field, so that destroy can release it after the base cleanup.
 */
package com.zero.fblibrary.excuter.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdBase;
import com.zero.common.base.BaseNativeViewHolder;
import com.zero.common.bean.TAdNativeInfo;

public class NativeAdViewHolder extends BaseNativeViewHolder {

    private MediaView mediaView;

    @Override
    protected View createIconView(Context context) {
        return new AdIconView(context);
    }

    @Override
    protected View createChoicesView(Context context, TAdNativeInfo adNativeInfo) {
        LinearLayout linearLayout = new LinearLayout(context);
        // The cast needs the wrapper to hold a NativeAdBase; getTAdNativeInfo stores either a
        // NativeAd or a NativeBannerAd there, and both are NativeAdBase subtypes.
        NativeAdBase nativeAd = (NativeAdBase) adNativeInfo.getNativeAdWrapper().getNativeAd();
        AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
        linearLayout.addView(adChoicesView);
        return linearLayout;
    }

    @Override
    protected View createMediaView(Context context, TAdNativeInfo adNativeInfo) {
        // The field holds only the most recently created media view, and that is the one destroy
        // releases.
        mediaView = new MediaView(context);
        return mediaView;
    }

    @Override
    public void setIconDrawable(Drawable drawable) {

    }

    @Override
    public void addContentView(View customView) {
    }

    @Override
    public void destroy() {
        super.destroy();
        // The null check and the reset to null let destroy run more than once without touching a
        // destroyed view.
        if (mediaView != null) {
            mediaView.destroy();
            mediaView = null;
        }
    }
}
