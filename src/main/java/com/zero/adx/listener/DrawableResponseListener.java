package com.zero.adx.listener;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.transsion.core.AppContext;

/**
 * Drawable请求callback
 */
public abstract class DrawableResponseListener extends ServerRequestListener {
	private String TAG = "DrawableResponseListener";
	protected DrawableResponseListener() {
    }
    
    protected DrawableResponseListener(boolean sync) {
        super(sync);
    }
    
    protected DrawableResponseListener(Looper looper) {
        super(looper);
    }
    
    /**
     * Delivers a ready drawable to onRequestSuccess
     *
     * @param statusCode http状态码
     * @param drawable 图片
     */
    public final void onServerRequestSuccess(final int statusCode, final Drawable drawable) {
        // Callbacks are posted to the listener's looper when one exists. Otherwise they run on the
        // calling thread.
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    onRequestSuccess(statusCode, drawable);
                }
            });
        } else {
            onRequestSuccess(statusCode, drawable);
        }
    }
    /**
     * Called when request succeeds
     *
     * @param statusCode http状态码
     * @param drawable   解码得到的图片，解码失败时为null
     */
    public abstract void onRequestSuccess(final int statusCode, Drawable drawable);

    /**
     * Used to manage byte stream responses
     * @param statusCode http返回状体码
     * @param buffer byte响应数据
     */
	@Override
	public final void onServerRequestSuccess(final int statusCode, byte[] buffer) {
		Drawable drawable = null;
		try {
			// A null buffer throws here. The exception is caught, and the callback then receives a
			// null drawable, as it does when the bytes are no image.
			Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
              Resources resources = AppContext.getContext().getResources();
              drawable = bitmap == null ? null : new BitmapDrawable(resources, bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        // Delivery happens even when decoding failed, so onRequestSuccess is always called once
        // per success response.
        if (handler != null) {
            final Drawable decoded = drawable;
            handler.post(new Runnable() {

                @Override
                public void run() {
                    onRequestSuccess(statusCode, decoded);
                }
            });
        } else {
            onRequestSuccess(statusCode, drawable);
        }
	}
}
