/*
 * Walks through each ad type as a caller would use it, with every listener callback printed and
 * appended to the shared seen list through printing(name). Each step loads and then waits on seen,
 * or on the ad's own state, before acting. Answers arrive on background threads and land on the
 * main looper, which IadTestSupport.await lets run. Activities and services that the SDK starts
 * are only recorded by Robolectric, so the example takes their intents from the application shadow
 * and builds them itself. The native listener also stores the loaded info in nativeAd, which the
 * last step binds into a view.
 */
package com.zero.iad.core.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zero.iad.core.IadTestSupport;
import com.zero.iad.core.ad.InterstitialAd;
import com.zero.iad.core.ad.NativeAdLoader;
import com.zero.iad.core.ad.TAdBannerView;
import com.zero.iad.core.ad.TAdEntireView;
import com.zero.iad.core.ad.TAdSplashView;
import com.zero.iad.core.ad.request.AdRequest;
import com.zero.iad.core.ad.request.AdRequest2;
import com.zero.iad.core.api.BaseAdListener;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.cache.AdCacheRepository;
import com.zero.iad.core.service.SplashAdLoadServer;
import com.zero.iad.core.ui.activity.TAdActivity;
import com.zero.iad.core.widget.TAdNativeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A caller's use of the ad SDK: a banner in an activity, an interstitial shown when loaded, a
 * full-screen ad, a splash and a native ad, against the ad server stand-in. Run: mvn -o -q test -Dtest=IadExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IadExample {

    /**
     * Static and shared by every listener that printing creates; the waits in run check its
     * contents or its size, so the number and order of lines matter.
     */
    private static final List<String> seen = new ArrayList<>();
    /**
     * Set by onNativeInfoLoaded and null until the native load answers; the native step waits on
     * it before binding.
     */
    private static TAdNativeInfo nativeAd;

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

            @Override
            public void onNativeInfoLoaded(TAdNativeInfo info) {
                print(name + ": loaded " + info.getTitle());
                nativeAd = info;
            }

            @Override
            public void onNativeInfoClicked(TAdNativeInfo info) {
                print(name + ": clicked " + info.getTitle());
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
        // Clicking the banner's first child starts an activity whose url extra is printed.
        banner.getChildAt(0).performClick();
        print("banner: opened " + shadowOf(app).getNextStartedActivity().getStringExtra("url"));

        TAdBannerView empty = new TAdBannerView(activity, "tad_none", 0);
        empty.setAdListener(printing("banner tad_none"));
        empty.loadAd();
        // Waits on the total count of printed lines, the tad_none banner's answer included, rather
        // than on a particular text.
        IadTestSupport.await(() -> seen.size() == 5);

        // interstitial: the caller shows it once it has loaded
        InterstitialAd interstitial = new InterstitialAd(activity, "tad_inter_image");
        interstitial.setAdRequest(new AdRequest.AdRequestBuilder()
                .setListener(printing("interstitial")).setShowByApk(true).build());
        interstitial.loadAd();
        // show is called only once isLoaded turns true. show then starts TAdActivity, as the
        // recorded intent shows, and the activity is built from that intent so its lifecycle runs.
        IadTestSupport.await(interstitial::isLoaded);
        interstitial.show();
        TAdActivity shown = Robolectric.buildActivity(TAdActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        IadTestSupport.await(() -> seen.contains("interstitial: shown"));
        // Back closes the ad activity; the interstitial and the banner are destroyed only after it
        // is finishing.
        shown.onBackPressed();
        IadTestSupport.await(shown::isFinishing);
        interstitial.destroy();
        banner.destroy();

        // full-screen ad with a 3 s countdown; the countdown's end closes it
        TAdEntireView entire = new TAdEntireView(activity, "tad_entire_image", 360, 640);
        entire.setAdListener(printing("entire"));
        entire.setShowSecondsTime(3);
        screen.addView(entire);
        entire.loadAd();
        IadTestSupport.await(() -> seen.contains("entire: shown"));
        // Idling the main looper for 3 s runs the countdown set by setShowSecondsTime(3) to its
        // end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        entire.destroy();

        // splash: the first start has nothing cached and its service caches an ad for the next start
        for (int start = 1; start <= 2; start++) {
            TAdSplashView splash = new TAdSplashView(activity);
            splash.setPlacementId("tad_splash_image");
            splash.setSplashListener(printing("splash start " + start));
            screen.addView(splash);
            splash.loadAd();
            Robolectric.buildService(SplashAdLoadServer.class, shadowOf(app).getNextStartedService()).create()
                    .startCommand(0, 1);
            IadTestSupport.await(() -> new AdCacheRepository().getAdItem("ad_cache") != null);
        }
        IadTestSupport.await(() -> seen.contains("splash start 2: shown"));

        // native: bound in the caller's layout inside a TAdNativeView
        NativeAdLoader loader = new NativeAdLoader(activity, "tad_native");
        loader.setAdRequest(new AdRequest2.AdRequestBuilder().setListener(printing("native")).build());
        loader.loadAd();
        IadTestSupport.await(() -> nativeAd != null);
        TextView title = new TextView(activity);
        title.setText(nativeAd.getTitle());
        TAdNativeView nativeView = new TAdNativeView(activity);
        screen.addView(nativeView);
        nativeView.addNativeAdView(title, nativeAd);
        // registerView makes the listed views clickable for the ad, so a click on title starts the
        // landing activity whose url is printed next.
        loader.registerView(nativeView, Collections.singletonList(title), nativeAd);
        title.performClick();
        print("native: opened " + shadowOf(app).getNextStartedActivity().getStringExtra("url"));
        loader.destroy();
    }
}
