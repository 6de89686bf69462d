/*
 * Holds one helper that shrinks or enlarges a bitmap by a single ratio, with filtering.
 */
package com.zero.iad.core.utils.image;

import android.graphics.Bitmap;

/**
 * Bitmap helpers.
 */
public class BitmapUtils {

    /**
     * The bitmap with both sides divided by ratio: ratio 1.5 turns 1080x540 into 720x360.
     */
    public static Bitmap scale(Bitmap bitmap, float ratio) {
        // Each side is rounded and kept at 1 px or more, because createScaledBitmap rejects zero
        // sizes: 3x3 at ratio 10 gives 1x1.
        int width = Math.max(1, Math.round(bitmap.getWidth() / ratio));
        int height = Math.max(1, Math.round(bitmap.getHeight() / ratio));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
