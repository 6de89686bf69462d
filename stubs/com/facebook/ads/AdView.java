// Stand-in for Facebook Audience Network's AdView (com.facebook.ads, served only as an AAR): a banner, shown as a plain block of the size's height; it loads on loadAd(), reports an impression once on screen and a click when tapped.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View implements Ad {
    private final String placementId;
    private AdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        int heightDp = adSize == null ? 50 : adSize.getHeight();
        setMinimumHeight((int) (heightDp * context.getResources().getDisplayMetrics().density));
        setBackgroundColor(Color.rgb(66, 103, 178));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(AdView.this);
                }
            }
        });
    }

    public void setAdListener(AdListener adListener) {
        this.listener = adListener;
    }

    @Override
    public String getPlacementId() {
        return placementId;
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
                loaded = true;
            }
        });
    }

    /**
     * This is true only once destroy() has run, whereas the SDK also reports an ad invalidated
     * when it has expired.
     */
    public boolean isAdInvalidated() {
        return destroyed;
    }

    /**
     * An impression is reported on every attach after a load, with none of the SDK's visibility
     * checks.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded && listener != null) {
            listener.onLoggingImpression(this);
        }
    }

    @Override
    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
