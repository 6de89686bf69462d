/*
 * Banner setup: choose a size type, then build the view.
 */
package com.zero.iad.core.api;

import android.content.Context;
import android.view.View;

public interface BannerPlatform {

    void setBannerType(int type);

    View createView(Context ctx);

}
