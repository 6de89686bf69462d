/*
 * Image view that draws its drawable rotated about the view centre by the last angle passed to
 * updateDirection, and redraws on each update.
 */
package com.cyrenex.cnlight.compass.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CompassView extends ImageView {

    private float degrees = 0;
    private Drawable dial = null;

    public CompassView(Context context) {
        super(context);
    }

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompassView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (dial == null) {
            // The drawable is fetched and sized only on the first draw, so a later size change or
            // new image keeps the first bounds; an image must be set before the view first draws.
            dial = this.getDrawable();
            dial.setBounds(0, 0, getWidth(), getHeight());
        }
        canvas.save();
        // Pivots at the centre, e.g. 50,50 for a 100x100 view; save and restore keep the rotation
        // from affecting later drawing on this canvas.
        canvas.rotate(degrees, getWidth() / 2, getHeight() / 2);
        dial.draw(canvas);
        canvas.restore();
    }

    public void updateDirection(float degrees) {
        this.degrees = degrees;
        this.invalidate();
    }
}
