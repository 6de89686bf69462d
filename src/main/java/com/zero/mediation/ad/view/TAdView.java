/*
 * Adds no behaviour to WrapTadView. Its three constructors pass straight through, so the view can
 * be made in code or inflated from XML, with or without a default style.
 */
package com.zero.mediation.ad.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zero.common.widget.WrapTadView;

/**
 * The caller's banner slot in a layout; TBannerAd.show puts the loaded banner into it.
 */
public class TAdView extends WrapTadView {

    public TAdView(Context context) {
        super(context);
    }

    public TAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
