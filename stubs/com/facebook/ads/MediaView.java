// Stand-in for Facebook Audience Network's MediaView (com.facebook.ads, served only as an AAR): a plain block that the ad colours when registered.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class MediaView extends View {

    public MediaView(Context context) {
        super(context);
    }

    public void destroy() {
        setBackground(null);
    }
}
