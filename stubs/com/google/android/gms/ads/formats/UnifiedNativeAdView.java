// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats, pre-v20 API): the container
// of a native ad's views. Plain: a block; the stand-in's ads track no asset views.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
    }

    public void setCallToActionView(View view) {
    }

    public void setIconView(View view) {
    }

    public void setImageView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void destroy() {
        removeAllViews();
    }
}
