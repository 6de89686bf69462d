/*
 * Builds a white vertical card holding an icon, a title, a description and a main image, fills it
 * from a TAdNativeInfo, and registers the whole card with the platform. createAdView must run
 * before render, because render writes into the child views that createAdView keeps in fields. A
 * renderer therefore serves one card at a time, and a second createAdView rebinds the fields to
 * the newer card. Each image comes from its drawable if one is present, or else from an
 * asynchronous fetch by url.
 */
package com.zero.iad.core.render;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.transsion.core.utils.ScreenUtils;
import com.zero.iad.core.api.NativePlatform;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.callback.DrawableResponseListener;
import com.zero.iad.core.request.BaseRequest;
import com.zero.iad.core.request.ImageRequest;
import com.zero.iad.core.utils.Logger;

import java.util.Collections;

/**
 * Lays out a native ad full-size (icon, title, description, main image) in a container and
 * registers it with its platform, which then reports the impression and handles clicks.
 */
public class NativeAdRenderer {

    private final NativePlatform platform;
    /**
     * These four view fields stay null until createAdView runs. Calling render before that throws
     * a NullPointerException at the first setText.
     */
    private ImageView iconView;
    private TextView titleView;
    private TextView descriptionView;
    private ImageView imageView;

    public NativeAdRenderer(NativePlatform platform) {
        this.platform = platform;
    }

    public View createAdView(Context context, ViewGroup parent) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // The 16 dp padding is converted to pixels for the current screen density.
        int padding = ScreenUtils.dpToPx(16.0F);
        layout.setPadding(padding, padding, padding, padding);
        iconView = new ImageView(context);
        layout.addView(iconView, new LinearLayout.LayoutParams(ScreenUtils.dpToPx(48.0F), ScreenUtils.dpToPx(48.0F)));
        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(20);
        layout.addView(titleView);
        descriptionView = new TextView(context);
        descriptionView.setTextColor(Color.DKGRAY);
        layout.addView(descriptionView);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A height of 0 with weight 1 lets the main image take whatever vertical space is left
        // after the icon, title and description.
        layout.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // The card is already added to parent here, so callers must not add the returned view
        // again.
        parent.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return layout;
    }

    public void render(View adView, TAdNativeInfo info) {
        // With a null view or info, nothing is shown and nothing is registered with the platform.
        if (adView == null || info == null) {
            return;
        }
        // Text always goes into the views of the last createAdView, whichever adView is passed.
        // adView itself is used only for registration, both as the ad view and as its single
        // clickable view.
        titleView.setText(info.getTitle());
        descriptionView.setText(info.getDescription());
        showImage(iconView, info.getIconImage());
        showImage(imageView, info.getImage());
        platform.registerView(adView, Collections.singletonList(adView), info);
    }

    /**
     * The image's drawable when it still has one (the platform may have dropped it after caching),
     * else the image fetched again by its url.
     */
    private void showImage(final ImageView view, TAdNativeInfo.Image image) {
        // A missing image leaves the view's earlier content in place.
        if (image == null) {
            return;
        }
        if (image.getDrawable() != null) {
            view.setImageDrawable(image.getDrawable());
        } else if (!TextUtils.isEmpty(image.getUrl())) {
            // The drawable arrives later through the listener, and the status code is ignored. On
            // error the view keeps what it had and only a log line is written.
            new ImageRequest().setListener(new DrawableResponseListener() {
                @Override
                public void onDrawableResponse(int statusCode, Drawable drawable, BaseRequest request) {
                    view.setImageDrawable(drawable);
                }

                @Override
                protected void onError(TAdError error) {
                    Logger.getInstance().e("NativeAdRenderer", "image failed: " + error);
                }
            }).setUrl(image.getUrl()).netRequestPreExecute();
        }
    }
}
