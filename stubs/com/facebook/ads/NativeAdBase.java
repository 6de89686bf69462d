// Stand-in for Facebook Audience Network's NativeAdBase (com.facebook.ads, served only as an AAR): a native ad whose assets the app lays out; the stand-in's assets are plain texts naming the placement and fixed-size images, and registered views report an impression and their clicks.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAdBase implements Ad {
    private static int loads;

    private final String placementId;
    private AdListener listener;
    private boolean loaded;
    private boolean destroyed;
    private String id;
    private final List<View> registeredViews = new ArrayList<>();

    public NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener adListener) {
        this.listener = adListener;
    }

    /** A listener without the media callback (older callers). */
    public void setAdListener(AdListener adListener) {
        this.listener = adListener;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    void markLoaded() {
        loaded = true;
        id = placementId + "#" + (++loads);
    }

    @Override
    public void loadAd() {
        StandinNetwork.load(this, new StandinNetwork.Loading() {
            @Override
            public AdListener listener() {
                return listener;
            }

            @Override
            public void loaded() {
                markLoaded();
                if (listener instanceof NativeAdListener) {
                    ((NativeAdListener) listener).onMediaDownloaded(NativeAdBase.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    public String getId() {
        return id;
    }

    /**
     * Fixed text built from the placement id, unlike the network, whose texts come from the served
     * ad.
     */
    public String getAdvertiserName() {
        return "Advertiser of " + placementId;
    }

    public String getAdBodyText() {
        return "An ad served for placement " + placementId;
    }

    public String getAdSocialContext() {
        return "";
    }

    /**
     * Always the English word here, where the network gives it in the device's language.
     */
    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    public String getAdCallToAction() {
        return "Learn More";
    }

    public Image getAdIcon() {
        return loaded ? new Image(128, 128) : null;
    }

    /** Colours the network's views and makes the clickable ones report clicks. */
    void register(View container, View mediaView, View iconView, List<View> clickableViews) {
        unregisterView();
        if (mediaView != null) {
            // Fixed colours stand in for the cover image and icon, which the network loads into
            // these views.
            mediaView.setBackgroundColor(Color.rgb(66, 103, 178));
        }
        if (iconView != null) {
            iconView.setBackgroundColor(Color.rgb(250, 180, 40));
        }
        List<View> views = clickableViews != null ? clickableViews : java.util.Collections.singletonList(container);
        for (View view : views) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked(NativeAdBase.this);
                    }
                }
            });
            registeredViews.add(view);
        }
        StandinNetwork.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !registeredViews.isEmpty()) {
                    listener.onLoggingImpression(NativeAdBase.this);
                }
            }
        });
    }

    public void unregisterView() {
        for (View view : registeredViews) {
            view.setOnClickListener(null);
        }
        registeredViews.clear();
    }

    @Override
    public void destroy() {
        unregisterView();
        destroyed = true;
        loaded = false;
        listener = null;
    }

    public static class Image {
        private final int width;
        private final int height;

        Image(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
