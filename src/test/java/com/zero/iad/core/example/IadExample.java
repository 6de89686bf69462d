package com.zero.iad.core.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

import com.zero.iad.core.IadTestSupport;
import com.zero.iad.core.ad.InterstitialAd;
import com.zero.iad.core.ad.TAdBannerView;
import com.zero.iad.core.ad.request.AdRequest;
import com.zero.iad.core.api.BaseAdListener;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.ui.activity.TAdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A caller's use of the ad SDK: a banner in an activity and an interstitial shown when loaded,
 * against the ad server stand-in. Run: mvn -o -q test -Dtest=IadExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IadExample {

    private static final List<String> seen = new ArrayList<>();

    private static void print(String line) {
        seen.add(line);
        System.out.println("[example] " + line);
    }

    private static BaseAdListener printing(final String name) {
        return new BaseAdListener() {
            @Override
            public void onAdLoaded() {
                print(name + ": loaded");
            }

            @Override
            public void onAdShow() {
                print(name + ": shown");
            }

            @Override
            public void onAdClicked() {
                print(name + ": clicked");
            }

            @Override
            public void onAdClosed() {
                print(name + ": closed");
            }

            @Override
            public void onAdFailed(TAdError error) {
                print(name + ": failed " + error);
            }
        };
    }

    @Test
    public void run() throws Exception {
        Application app = IadTestSupport.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout screen = new FrameLayout(activity);
        activity.setContentView(screen);

        // banner: placement id and size 0 (50 dp high)
        TAdBannerView banner = new TAdBannerView(activity, "tad_banner_image", 0);
        banner.setAdListener(printing("banner"));
        screen.addView(banner);
        banner.loadAd();
        IadTestSupport.await(() -> seen.contains("banner: shown"));
        banner.getChildAt(0).performClick();
        print("banner: opened " + shadowOf(app).getNextStartedActivity().getStringExtra("url"));

        TAdBannerView empty = new TAdBannerView(activity, "tad_none", 0);
        empty.setAdListener(printing("banner tad_none"));
        empty.loadAd();
        IadTestSupport.await(() -> seen.size() == 5);

        // interstitial: the caller shows it once it has loaded
        InterstitialAd interstitial = new InterstitialAd(activity, "tad_inter_image");
        interstitial.setAdRequest(new AdRequest.AdRequestBuilder()
                .setListener(printing("interstitial")).setShowByApk(true).build());
        interstitial.loadAd();
        IadTestSupport.await(interstitial::isLoaded);
        interstitial.show();
        TAdActivity shown = Robolectric.buildActivity(TAdActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        IadTestSupport.await(() -> seen.contains("interstitial: shown"));
        shown.onBackPressed();
        IadTestSupport.await(shown::isFinishing);
        interstitial.destroy();
        banner.destroy();
    }
}
