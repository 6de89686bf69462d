// Stand-in for Facebook Audience Network's AudienceNetworkActivity (com.facebook.ads, served only as an AAR): the screen of a shown interstitial: a plain block (a tap is a click) and a Close button; created it reports the ad displayed, finished it reports it dismissed.
package com.facebook.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

public class AudienceNetworkActivity extends Activity {
    static final String EXTRA_AD = "standin_interstitial";

    private InterstitialAd ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = InterstitialAd.SHOWING.remove(getIntent().getStringExtra(EXTRA_AD));
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.rgb(66, 103, 178));
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener() != null) {
                    listener().onAdClicked(ad);
                }
            }
        });
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
        if (listener() != null) {
            listener().onInterstitialDisplayed(ad);
            listener().onLoggingImpression(ad);
        }
    }

    private InterstitialAdListener listener() {
        return ad == null ? null : ad.getAdListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing() && listener() != null) {
            listener().onInterstitialDismissed(ad);
        }
    }
}
