/*
 * FrameLayout whose onAddView makes one ad view its only child, sized to full width and the view's
 * own height.
 */
package com.zero.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The container a banner shows in: onAddView replaces what it holds by the network's ad view.
 */
public class WrapTadView extends FrameLayout {

    public WrapTadView(Context context) {
        super(context);
    }

    public WrapTadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapTadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void onAddView(View adView) {
        removeAllViews();
        // A view that has a parent cannot be added again, so it is detached first. If it was
        // already this container's child, removeAllViews has detached it.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
