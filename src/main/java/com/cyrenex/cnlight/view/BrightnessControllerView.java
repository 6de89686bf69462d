/*
 * Draws a white filled circle centred in the view and lets the user change its radius by dragging.
 * It reports the radius as a fraction between a minimum and half the view diagonal. Limits that
 * depend on the view size are worked out on the first draw, and each move is measured from the
 * touch-down point and the radius at that moment.
 */
package com.cyrenex.cnlight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class BrightnessControllerView extends View {


    public interface OnScaleListener {
        void onScaled(float scale);
    }

    /**
     * Converted to pixels in the constructor, e.g. 50 at scaledDensity 3 becomes 150 px.
     */
    float paddingPx = 50f; // unit is 'dp'
    float minRadius = 20f; // unit is 'dp'
    /**
     * Zero means not yet computed; onDraw fills in maxRadius and defaultRadius from the view size.
     */
    float maxRadius = 0;   // unit is 'px'
    float defaultRadius = 0; // unit is 'px'

    Paint paint = new Paint();
    /**
     * Zero until the first draw sets it to defaultRadius.
     */
    private float radius = 0;

    /**
     * Radius at touch-down; -1 once the gesture ends.
     */
    private float startRadius;
    private float touchSlop;
    // Touch event located
    private float downX;
    private float downY;

    // Distance diff to down
    private float deltaX;
    private float deltaY;

    // OnScaleListener
    private OnScaleListener scaleListener;

    public BrightnessControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrightnessControllerView(Context context) {
        this(context, null);
    }

    public BrightnessControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setClickable(true);
        // scaledDensity also follows the user's font size setting, so these sizes grow with it.
        minRadius = (minRadius * context.getResources().getDisplayMetrics().scaledDensity);
        paddingPx = (paddingPx * context.getResources().getDisplayMetrics().scaledDensity);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // A move shorter than this on both axes leaves the radius unchanged.
        touchSlop = configuration.getScaledTouchSlop();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (defaultRadius == 0) {
            // Leaves paddingPx above and below the circle, e.g. height 600 with 150 px padding
            // gives 150.
            defaultRadius = (getHeight() - paddingPx * 2) / 2;
        }
        if (radius == 0) {
            radius = defaultRadius;
        }

        if (maxRadius == 0) {
            // Half the view diagonal, so the largest circle reaches the corners; e.g. 400x600
            // gives sqrt(40000 + 90000) ≈ 360.6. The squares are divided as ints before the root.
            maxRadius = (float) Math.sqrt(getWidth() * getWidth() / 4 +
                    getHeight() * getHeight() / 4);
        }
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // -1 marks that no gesture is active, so a move without a preceding down is
                // ignored.
                downX = -1f;
                downY = -1f;
                startRadius = -1f;
                break;
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                startRadius = radius;
                break;
            case MotionEvent.ACTION_MOVE:
                // A down at exactly x = 0 also fails this test, so that drag changes nothing.
                if (downX > 0) {
                    deltaX = event.getX() - downX;
                    deltaY = event.getY() - downY;
                    if (Math.abs(deltaX) >= touchSlop || Math.abs(deltaY) >= touchSlop) {
                        // The drag length, truncated to whole pixels, is the size change; the
                        // direction only decides its sign.
                        int delta = (int) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                        // Taken together, these branches grow the circle when deltaX > deltaY,
                        // meaning the finger is up or right of the diagonal through the down
                        // point, and shrink it otherwise; e.g. start 150, deltaX 30, deltaY -40
                        // gives delta 50 and radius 200.
                        if (deltaX > 0) { // Drag to right
                            if (deltaY < 0) { // Upward
                                radius = startRadius + delta;
                            } else { //Downward
                                if (deltaX > deltaY) {
                                    radius = startRadius + delta;
                                } else {
                                    radius = startRadius - delta;
                                }
                            }
                        } else { // Drag to left
                            if (deltaY < 0) { // Upward
                                if (-deltaY > -deltaX) {
                                    radius = startRadius + delta;
                                } else {
                                    radius = startRadius - delta;
                                }
                            } else { // Downward
                                radius = startRadius - delta;
                            }
                        }

                        // Keeping the radius within the limits keeps getCurrentScaled between 0
                        // and 1.
                        if (radius < minRadius) {
                            radius = minRadius;
                        } else if (radius >= maxRadius) {
                            radius = maxRadius;
                        }
                        if (scaleListener != null) {
                            // Sent on every move past the slop, even when clamping left the radius
                            // unchanged.
                            scaleListener.onScaled(getCurrentScaled());
                        }
                        postInvalidate();
                    }
                }
                break;
            default:
                break;

        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    public float getCurrentScaled() {
        // Linear place of the radius between the limits, e.g. minRadius 60, maxRadius 360, radius
        // 210 gives 0.5; it is only meaningful after the first draw has set maxRadius.
        return (radius - minRadius) / (maxRadius - minRadius);
    }

    public void setOnScaleListener(OnScaleListener listener) {
        this.scaleListener = listener;
    }
}
