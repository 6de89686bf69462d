/*
 * Drives InterstitialAd end to end against AdServer. It covers loading by placement and showing
 * through TAdActivity, either on the caller's show() or by the ad itself. It checks impression and
 * click pings, close reporting, the filtering of self ads for installed apps, a second load after
 * a timeout, and AdmobInterstitialAd dropping results that are still pending at destroy. Callbacks
 * are recorded as strings and compared as a joined list, so both their order and their exact
 * content are asserted.
 */
package com.zero.iad.core.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.zero.iad.core.R;
import com.zero.iad.core.IadTestSupport;
import com.zero.iad.core.ad.request.AdRequest;
import com.zero.iad.core.api.BaseAdListener;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.platform.admob.AdmobInterstitialAd;
import com.zero.iad.core.ui.activity.TAdActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InterstitialAdTest {

    private Application app;
    private final List<String> events = new ArrayList<>();

    /**
     * Built at field initialisation around events. JUnit makes a new instance for each test, so
     * every test starts with its own empty list.
     */
    private final BaseAdListener listener = IadTestSupport.recorder(events);

    @Before
    public void setUp() throws Exception {
        app = IadTestSupport.start();
    }

    /**
     * Clears events so that await ends on this load's first callback. showByApk decides whether
     * the caller must call show() (true) or the ad starts its activity by itself (false), as the
     * first two tests show.
     */
    private InterstitialAd load(String placementId, boolean showByApk) throws Exception {
        events.clear();
        InterstitialAd ad = new InterstitialAd(app, placementId);
        ad.setAdRequest(new AdRequest.AdRequestBuilder().setListener(listener).setShowByApk(showByApk).build());
        ad.loadAd();
        assertTrue(IadTestSupport.await(() -> !events.isEmpty()));
        return ad;
    }

    @Test
    public void shownByTheCallerItReportsShowAndClick() throws Exception {
        InterstitialAd ad = load("tad_inter_image", true);
        assertEquals("[loaded]", events.toString());
        // With showByApk true, loading alone must start no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        ad.show();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The started intent carries the AdItem as the serializable extra "aditem". Robolectric
        // only records the start, so the test builds TAdActivity from that intent itself, as the
        // system would.
        assertEquals("c-201", ((AdItem) intent.getSerializableExtra("aditem")).getcId());
        TAdActivity activity = Robolectric.buildActivity(TAdActivity.class, intent).setup().get();
        assertTrue(IadTestSupport.await(() -> events.contains("show")));
        // Exactly one impression ping is expected, so showing the activity sends it only once.
        assertTrue(IadTestSupport.await(() -> AdServer.received("et.adplatform.example", "/imp").size() == 1));

        // Clicking the interstitial image must report clicked, start an activity whose "url" extra
        // is this placement's landing page, and send a single click ping.
        activity.findViewById(R.id.interstitial_img).performClick();
        assertTrue(IadTestSupport.await(() -> events.contains("clicked")));
        assertEquals("https://www.adplatform.example/landing/tad_inter_image",
                shadowOf(app).getNextStartedActivity().getStringExtra("url"));
        assertTrue(IadTestSupport.await(() -> AdServer.received("et.adplatform.example", "/clk").size() == 1));
    }

    @Test
    public void loadedItShowsItselfAndItsCloseReachesTheListener() throws Exception {
        // another interstitial loaded at the same time hears nothing of this one's close
        List<String> otherEvents = new ArrayList<>();
        InterstitialAd other = new InterstitialAd(app, "tad_inter_image");
        other.setAdRequest(new AdRequest.AdRequestBuilder().setListener(IadTestSupport.recorder(otherEvents)).setShowByApk(true).build());
        other.loadAd();
        assertTrue(IadTestSupport.await(() -> otherEvents.contains("loaded")));
        // With showByApk false the load itself starts TAdActivity, so the next started intent is
        // read without calling show(). The HTML placement loads a page ending in /html/inter.html
        // into the webview.
        InterstitialAd ad = load("tad_inter_html", false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        TAdActivity activity = Robolectric.buildActivity(TAdActivity.class, intent).setup().get();
        assertTrue(shadowOf((android.webkit.WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl()
                .endsWith("/html/inter.html"));
        assertTrue(IadTestSupport.await(() -> events.contains("show")));

        // onClickClose is called directly with a view taken from the activity. It must report
        // closed to this ad's listener and finish the activity.
        activity.onClickClose(activity.findViewById(R.id.interstitial_img));
        assertTrue(IadTestSupport.await(() -> events.contains("closed")));
        assertTrue(activity.isFinishing());
        // other must still hold only its own loaded event, so close callbacks are routed per ad,
        // not to every live interstitial.
        assertEquals("[loaded]", otherEvents.toString());
        ad.destroy();
        other.destroy();
    }

    @Test
    public void selfAdForAnInstalledAppIsFilteredAndNoAdFails() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        installed.setLongVersionCode(3);
        // With this package installed at version 3, the self ad is dropped with SELF_AD_BE_FILTER
        // and one /pu ping is sent. Reinstalling the package at version 2 lets the same placement
        // load.
        shadowOf(app.getPackageManager()).installPackage(installed);
        load("tad_inter_installed", true);
        assertEquals("[failed " + TAdError.SELF_AD_BE_FILTER.getErrorCode() + "]", events.toString());
        assertTrue(IadTestSupport.await(() -> AdServer.received("et.adplatform.example", "/pu").size() == 1));

        // an older version than the advertised one is no reason to filter
        installed.setLongVersionCode(2);
        shadowOf(app.getPackageManager()).installPackage(installed);
        load("tad_inter_installed", true);
        assertEquals("[loaded]", events.toString());

        load("tad_none", true);
        // The failure code for tad_none is the one the server answers with, asserted as the
        // literal 2.
        assertEquals("[failed 2]", events.toString());
    }

    @Test
    public void aLoadAfterATimedOutOneStillReportsItsFailure() throws Exception {
        events.clear();
        InterstitialAd ad = new InterstitialAd(app, "tad_inter_image");
        // A schedule time of 1 with 1 ms of looper time lets the load's timeout fire before any
        // answer, so isTimeout is true. The second load, with no network, is asserted without
        // await, so its NETWORK_ERROR reaches the listener before loadAd returns.
        ad.setAdRequest(new AdRequest.AdRequestBuilder().setListener(listener).setShowByApk(true).setScheduleTime(1).build());
        ad.loadAd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(ad.isTimeout());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ad.loadAd();
        assertEquals("[failed " + TAdError.NETWORK_ERROR.getErrorCode() + "]", events.toString());
    }

    @Test
    public void admobResultsPendingAtDestroyAreNotDelivered() throws Exception {
        events.clear();
        InterstitialAd owner = new InterstitialAd(app, "tad_inter_admob");
        AdmobInterstitialAd admob = new AdmobInterstitialAd(owner);
        // The item built from this JSON is passed to isPlatformItem before the load. Its return
        // value is not used here.
        admob.isPlatformItem(com.transsion.json.JsonUtil.fromJson("{\"source\":2,\"wait_time\":1}", AdItem.class));
        // Two comma-separated unit ids make the adapter try unit-a and then unit-b.
        admob.setPlacementId("unit-a,unit-b");
        admob.setAdListener(listener);
        // Draining tasks posted during setup first means the two runOneTask calls below step
        // through exactly the two unit results.
        shadowOf(Looper.getMainLooper()).idle();
        admob.loadAd();
        // unit-a loads (its delivery is posted), then unit-b loads (its wait starts)
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(Looper.getMainLooper()).runOneTask();
        // destroy falls between unit-a's posted delivery and unit-b's wait. Idling two seconds
        // then runs both, and neither may reach the listener.
        admob.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[]", events.toString());
        owner.destroy();
    }
}
