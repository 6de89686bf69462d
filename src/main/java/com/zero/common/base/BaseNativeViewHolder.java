/*
 * Abstract holder that creates a network's icon, media and AdChoices views through the subclass
 * factory methods and adds them to a container. It keeps them in a list, so destroy can take
 * exactly those views out again. setIconDrawable and addContentView are left to subclasses.
 */
package com.zero.common.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.zero.common.bean.TAdNativeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a network's own views of one native ad (icon, media, AdChoices mark) into the caller's
 * layout, where the network then finds them when the layout is registered.
 */
public abstract class BaseNativeViewHolder {
    private final List<View> views = new ArrayList<>();

    protected abstract View createIconView(Context context);

    protected abstract View createChoicesView(Context context, TAdNativeInfo adNativeInfo);

    protected abstract View createMediaView(Context context, TAdNativeInfo adNativeInfo);

    public abstract void setIconDrawable(Drawable drawable);

    public abstract void addContentView(View customView);

    /**
     * Adds the icon, media and AdChoices views for adNativeInfo to container, in that order.
     */
    public void bindView(ViewGroup container, TAdNativeInfo adNativeInfo) {
        // Clearing first makes rebinding safe: the previous ad's views leave their layout before
        // new ones are made, so a container never holds two sets.
        destroy();
        Context context = container.getContext();
        views.add(createIconView(context));
        views.add(createMediaView(context, adNativeInfo));
        views.add(createChoicesView(context, adNativeInfo));
        for (View view : views) {
            container.addView(view);
        }
    }

    /** Takes the views it added out of the caller's layout. */
    public void destroy() {
        for (View view : views) {
            // A view may have been moved or already removed; it is taken from whatever parent it
            // has now, and a view with no parent is skipped.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        views.clear();
    }
}
