// Stand-in for Facebook Audience Network's AdIconView (com.facebook.ads, served only as an AAR): a plain block that the ad colours when registered.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdIconView extends View {

    public AdIconView(Context context) {
        super(context);
    }
}
