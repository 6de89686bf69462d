/*
 * Places a self image ad's own view into a container and labels it with the ad's title. The view
 * is taken from the ad rather than built, so the same view can move between containers.
 */
package com.zero.iad.core.render;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.platform.banner.SelfImageAd;

/**
 * Shows a loaded self image ad (its image view, which already handles clicks) in a container.
 */
public class SelfAdRenderer {

    private final SelfImageAd ad;

    public SelfAdRenderer(SelfImageAd ad) {
        this.ad = ad;
    }

    /**
     * Adds the ad's view to parent, filling it; null once the ad is destroyed.
     */
    public View createAdView(Context context, ViewGroup parent) {
        // A null view means the ad has nothing to show, and the caller gets null instead of a
        // view.
        View view = ad.getView();
        if (view == null) {
            return null;
        }
        // A view can have only one parent, so addView would throw IllegalStateException if the
        // view were still attached to an earlier container.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        parent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    /**
     * The image is already in the view; the ad's title describes it.
     */
    public void render(View view, AdItem adItem) {
        if (view != null && adItem != null) {
            // The title becomes the view's accessibility text. The image itself is not touched
            // here.
            view.setContentDescription(adItem.getTitle());
        }
    }
}
