/*
 * Every method reads the current DisplayMetrics or Configuration of the application resources at
 * call time, so the values follow rotation. dpToPx scales by density and rounds to the nearest
 * pixel: 10 dp at density 2.75 is 27.5, which Math.round makes 28.
 */
package com.transsion.core.utils;

import android.util.DisplayMetrics;

import com.transsion.core.AppContext;

/**
 * Screen size and density of the application's resources.
 */
public class ScreenUtils {

    private static DisplayMetrics metrics() {
        return AppContext.getContext().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int getDensityDpi() {
        return metrics().densityDpi;
    }

    public static float getScreenDensity() {
        return metrics().density;
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * metrics().density);
    }

    /** Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2). */
    public static int getOrientation() {
        return AppContext.getContext().getResources().getConfiguration().orientation;
    }
}
