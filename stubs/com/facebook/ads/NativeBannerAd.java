// Stand-in for Facebook Audience Network's NativeBannerAd (com.facebook.ads, served only as an AAR): a native ad with an icon and no cover image.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {

    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void registerViewForInteraction(View view, AdIconView adIconView, List<View> clickableViews) {
        register(view, null, adIconView, clickableViews);
    }
}
