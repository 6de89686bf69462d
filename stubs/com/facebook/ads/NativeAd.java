// Stand-in for Facebook Audience Network's NativeAd (com.facebook.ads, served only as an AAR): a native ad with a cover image shown in a MediaView.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    /**
     * Fixed 1200 by 628 once loaded, where the network gives the served image's size.
     */
    public Image getAdCoverImage() {
        return isAdLoaded() ? new Image(1200, 628) : null;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView,
                                           List<View> clickableViews) {
        register(view, mediaView, adIconView, clickableViews);
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        register(view, null, null, clickableViews);
    }
}
