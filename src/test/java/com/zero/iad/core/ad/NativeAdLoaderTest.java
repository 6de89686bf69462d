/*
 * Drives NativeAdLoader through one self native ad: loading, display inside a TAdNativeView,
 * registration of clickable views, impression and click pings, unregistering and destroy. It also
 * checks that the Facebook and AdMob placements end in PLATFORM_IS_NOT_EXIT and that a load after
 * a timeout still reports its failure. A last test checks that a reused TAdNativeView keeps the
 * newer ad's icon when the previous ad's download lands late. The listener stores the last loaded
 * info in loaded so tests can build views from it.
 */
package com.zero.iad.core.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zero.iad.core.IadTestSupport;
import com.zero.iad.core.ad.request.AdRequest2;
import com.zero.iad.core.api.BaseAdListener;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.ui.activity.TAdExposureActivity;
import com.zero.iad.core.widget.TAdNativeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeAdLoaderTest {

    private Application app;
    private final List<String> events = new ArrayList<>();
    /**
     * Set by onNativeInfoLoaded. Tests read it only after load has awaited the first event.
     */
    private TAdNativeInfo loaded;

    private final BaseAdListener listener = new BaseAdListener() {
        @Override
        public void onNativeInfoLoaded(TAdNativeInfo info) {
            loaded = info;
            events.add("loaded " + info.getTitle());
        }

        @Override
        public void onAdShow() {
            events.add("show");
        }

        @Override
        public void onNativeInfoClicked(TAdNativeInfo info) {
            events.add("clicked " + info.getcId());
        }

        @Override
        public void onAdFailed(TAdError error) {
            events.add("failed " + error.getErrorCode());
        }
    };

    @Before
    public void setUp() throws Exception {
        app = IadTestSupport.start();
    }

    private NativeAdLoader load(String placementId) throws Exception {
        events.clear();
        NativeAdLoader loader = new NativeAdLoader(app, placementId);
        loader.setAdRequest(new AdRequest2.AdRequestBuilder().setListener(listener).build());
        loader.loadAd();
        assertTrue(IadTestSupport.await(() -> !events.isEmpty()));
        return loader;
    }

    @Test
    public void selfNativeBindsInTheNativeViewReportsItsClickAndIsReleased() throws Exception {
        NativeAdLoader loader = load("tad_native");
        assertEquals("[loaded Torch Pro]", events.toString());
        assertTrue(loader.isAdLoaded());

        // The native view is put into a real activity's content, so it is attached to a window the
        // way an app would show it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        TextView title = new TextView(activity);
        title.setText(loaded.getTitle());
        ImageView image = new ImageView(activity);
        layout.addView(title);
        layout.addView(image);
        TAdNativeView nativeView = new TAdNativeView(activity);
        activity.setContentView(nativeView);
        // The layout and image are bound to the loaded info first. Then the title and image are
        // registered as the clickable views for the same info.
        nativeView.addNativeAdView(layout, loaded);
        nativeView.setImageView(image, loaded);
        loader.registerView(nativeView, Arrays.asList(title, image), loaded);
        assertEquals(View.VISIBLE, nativeView.getVisibility());
        // The image's drawable is set only after its download finishes, so it is awaited.
        assertTrue(IadTestSupport.await(() -> image.getDrawable() != null));
        assertTrue(IadTestSupport.await(() -> IadTestSupport.count("et.adplatform.example", "/imp", "tad_native") == 1));

        title.performClick();
        // show comes before the click, and the click callback carries the info, whose cId c-501 is
        // recorded.
        assertEquals("[loaded Torch Pro, show, clicked c-501]", events.toString());
        Intent landing = shadowOf(app).getNextStartedActivity();
        assertEquals(TAdExposureActivity.class.getName(), landing.getComponent().getClassName());
        // This landing page opens TAdExposureActivity with webViewFlag 2, asserted as a literal,
        // instead of the url extra that other formats put on the intent.
        assertEquals(2, landing.getIntExtra("webViewFlag", 0));
        assertTrue(IadTestSupport.await(() -> IadTestSupport.count("et.adplatform.example", "/clk", "tad_native") == 1));

        loader.unregisterAdEvents(loaded);
        // After unregisterAdEvents the title has no click handling, so performClick returns false.
        // destroy then leaves getAdRequest returning null.
        assertFalse(title.performClick());
        loader.destroy();
        assertNull(loader.getAdRequest());
    }

    @Test
    public void aViewRegisteredBeforeDestroyStillReportsItsClick() throws Exception {
        NativeAdLoader loader = load("tad_native");
        TextView title = new TextView(app);
        // The views are registered with a detached layout, and then the loader is destroyed. The
        // title must still send exactly one click ping, so destroy does not remove views that were
        // already registered.
        loader.registerView(new LinearLayout(app), Arrays.asList((View) title), loaded);
        loader.destroy();
        title.performClick();
        assertTrue(IadTestSupport.await(() -> IadTestSupport.count("et.adplatform.example", "/clk", "tad_native") == 1));
    }

    @Test
    public void facebookAndAdmobAdaptersAreAskedAndDeclineAndNoAdFails() throws Exception {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // com.facebook.katana is installed before the Facebook placement loads. Both the Facebook
        // and AdMob placements still end in PLATFORM_IS_NOT_EXIT.
        shadowOf(app.getPackageManager()).installPackage(facebook);
        load("tad_native_fan");
        assertEquals("[failed " + TAdError.PLATFORM_IS_NOT_EXIT.getErrorCode() + "]", events.toString());
        load("tad_native_admob");
        assertEquals("[failed " + TAdError.PLATFORM_IS_NOT_EXIT.getErrorCode() + "]", events.toString());
        load("tad_none");
        assertEquals("[failed 2]", events.toString());
    }

    @Test
    public void aLoadAfterATimedOutOneStillReportsItsFailure() throws Exception {
        events.clear();
        NativeAdLoader loader = new NativeAdLoader(app, "tad_native");
        loader.setAdRequest(new AdRequest2.AdRequestBuilder().setListener(listener).setScheduleTime(1).build());
        loader.loadAd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(loader.isTimeout());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        loader.loadAd();
        // Asserted right after loadAd without waiting, so the no-network failure is delivered
        // during the call.
        assertEquals("[failed " + TAdError.NETWORK_ERROR.getErrorCode() + "]", events.toString());
    }

    @Test
    public void aReusedNativeViewKeepsTheNewAdsIconWhenTheOldOnesDownloadLandsLate() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TAdNativeView nativeView = new TAdNativeView(activity);
        ImageView icon = new ImageView(activity);
        TAdNativeInfo first = new TAdNativeInfo();
        // first's icon has only a URL and must be downloaded. second carries a ready drawable, so
        // binding it needs no download.
        first.setIconImage(new TAdNativeInfo.Image("https://cdn.adplatform.example/img/64x64/ffc107.png"));
        TAdNativeInfo second = new TAdNativeInfo();
        second.setIconImage(new TAdNativeInfo.Image());
        ColorDrawable secondIcon = new ColorDrawable(0xff2196f3);
        second.getIconImage().setDrawable(secondIcon);
        // Draining setup tasks leaves the looper idle. The loop below can then detect the first
        // icon's result by the looper no longer being idle.
        shadowOf(Looper.getMainLooper()).idle();

        nativeView.addNativeAdView(new LinearLayout(activity), first);
        nativeView.setIconView(icon, first);
        // the first icon's download has come back and waits on the main looper
        long end = System.currentTimeMillis() + 10_000;
        // Sleeping instead of idling leaves the first icon's result queued. The loop ends when a
        // task is queued or after 10 seconds.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        nativeView.addNativeAdView(new LinearLayout(activity), second);
        nativeView.setIconView(icon, second);
        // Idling now runs the old result after the second ad was bound. The icon must still hold
        // the second ad's drawable, so a late result for a replaced ad must not overwrite the
        // view.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(secondIcon, icon.getDrawable());
    }
}
