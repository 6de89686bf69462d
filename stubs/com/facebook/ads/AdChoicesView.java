// Stand-in for Facebook Audience Network's AdChoicesView (com.facebook.ads, served only as an AAR): the small AdChoices mark of a native ad, a plain block.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdChoicesView extends View {

    /**
     * Both arguments are ignored here; the SDK's view shows the ad's AdChoices icon.
     */
    public AdChoicesView(Context context, NativeAdBase nativeAd, boolean expandable) {
        super(context);
        int size = (int) (16 * context.getResources().getDisplayMetrics().density);
        setMinimumWidth(size);
        setMinimumHeight(size);
        setBackgroundColor(Color.LTGRAY);
    }
}
