package com.zero.iad.core.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.transsion.core.AppContext;
import com.zero.iad.core.request.BaseRequest;
import com.zero.iad.core.utils.Logger;

public abstract class DrawableResponseListener extends BaseResponseListener {
    private String TAG = "DrawableResponseListener";

    protected DrawableResponseListener() {}

    protected DrawableResponseListener(boolean onCurrentThread) {
        super(onCurrentThread);
    }

    /**
     * Decoding runs on the delivering thread and only the callback is posted. If decoding fails or
     * throws (null bytes included), the callback still fires with a null drawable.
     */
    @Override
    public final void onBytesResponse(int statusCode, byte[] bytes, final BaseRequest request) {
        Drawable drawable = null;
        try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            drawable = bitmap == null ? null : new BitmapDrawable(AppContext.getContext().getResources(), bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().e(TAG, "IOException");
        }
        if (handler != null) {
            // The posted Runnable needs an effectively final copy of drawable.
            final Drawable decoded = drawable;
            handler.post(new Runnable() {
                public void run() {
                    onDrawableResponse(statusCode, decoded, request);
                }
            });
            return;
        }
        onDrawableResponse(statusCode, drawable, request);
    }

    public abstract void onDrawableResponse(int statusCode, Drawable drawable, BaseRequest request);
}
