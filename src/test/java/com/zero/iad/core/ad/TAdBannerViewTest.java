/*
 * Tests TAdBannerView against AdServer. It covers an image banner's impression, click position and
 * landing page, and an HTML banner set up from XML attributes that clicks on touch-up. It checks
 * offline answers cached in shared preferences until they expire, server no-ad and platform
 * failures, and a load after a timeout. It also checks how a GPS fix is reported in the request
 * body and how empty or unreadable answers fail. load waits for show or any failure, because a
 * banner is only done once it is displayed.
 */
package com.zero.iad.core.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.transsion.core.util.EncodeUtil;
import com.zero.iad.core.IadTestSupport;
import com.zero.iad.core.R;
import com.zero.iad.core.ad.request.AdRequest2;
import com.zero.iad.core.api.BaseAdListener;
import com.zero.iad.core.bean.TAdError;
import com.transsion.core.utils.SharedPreferencesUtil;

import org.json.JSONObject;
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
import standin.StandinServers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TAdBannerViewTest {

    private Application app;
    private final List<String> events = new ArrayList<>();

    private final BaseAdListener listener = IadTestSupport.recorder(events);

    @Before
    public void setUp() throws Exception {
        app = IadTestSupport.start();
    }

    private TAdBannerView load(String placementId) throws Exception {
        events.clear();
        TAdBannerView banner = new TAdBannerView(app, placementId, 0);
        banner.setAdListener(listener);
        banner.loadAd();
        assertTrue(IadTestSupport.await(() -> events.contains("show") || events.toString().contains("failed")));
        return banner;
    }

    @Test
    public void imageBannerShowsTracksAndOpensItsLandingPage() throws Exception {
        ImageView image = (ImageView) load("tad_banner_image").getChildAt(0);
        assertNotNull(image.getDrawable());
        assertTrue(IadTestSupport.await(() -> AdServer.received("et.adplatform.example", "/imp").size() == 1));

        long now = SystemClock.uptimeMillis();
        // The ACTION_DOWN at (12, 34) gives the banner a touch point before the click. The click
        // ping must then carry pos=12.0,34.0 and no longer contain the literal __TS__.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 12, 34, 0));
        image.performClick();
        assertTrue(events.contains("clicked"));
        assertTrue(IadTestSupport.await(() -> AdServer.received("et.adplatform.example", "/clk").size() == 1));
        String click = AdServer.received("et.adplatform.example", "/clk").get(0).query;
        assertTrue(click, click.contains("&pos=12.0,34.0") && !click.contains("__TS__"));
        Intent landing = shadowOf(app).getNextStartedActivity();
        assertEquals("https://www.adplatform.example/landing/tad_banner_image", landing.getStringExtra("url"));
    }

    @Test
    public void htmlBannerFromXmlAttributesClicksOnTouch() throws Exception {
        TAdBannerView banner = new TAdBannerView(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.placementId, "tad_banner_html").addAttribute(R.attr.tadSize, "1").build());
        banner.setAdListener(listener);
        banner.loadAd();
        // The WebView is added after the answer arrives, so the child count is awaited.
        assertTrue(IadTestSupport.await(() -> banner.getChildCount() == 1));
        WebView web = (WebView) banner.getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Try the new torch"));
        // the page engine reports the page as finished
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        // show is expected only after onPageFinished, so an HTML banner reports its show once the
        // page is finished, not when its data is loaded.
        assertTrue(IadTestSupport.await(() -> events.contains("show")));

        long now = SystemClock.uptimeMillis();
        // A lone ACTION_UP at (5, 5), with no performClick, must count as a click and open this
        // placement's landing page.
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(events.contains("clicked"));
        assertEquals("https://www.adplatform.example/landing/tad_banner_html",
                shadowOf(app).getNextStartedActivity().getStringExtra("url"));
        // its click ping lands here, not in the next test
        assertTrue(IadTestSupport.await(() -> AdServer.received("et.adplatform.example", "/clk").size() == 1));
    }

    @Test
    public void offlineAnswerIsServedFromCacheUntilItExpires() throws Exception {
        load("tad_banner_offline");
        assertEquals(1, AdServer.received("test2.adplatform.example", "/tad/v2").size());

        // The second load is served from the cache: the /tad/v2 count stays at 1, and one /cache
        // ping with cache_num=1 is sent.
        load("tad_banner_offline");
        assertTrue(events.contains("show"));
        assertEquals(1, AdServer.received("test2.adplatform.example", "/tad/v2").size());
        assertTrue(IadTestSupport.await(() -> AdServer.received("et.adplatform.example", "/cache").size() == 1));
        assertTrue(AdServer.received("et.adplatform.example", "/cache").get(0).query.contains("cache_num=1"));

        // cached 601 s ago, for 600 s
        SharedPreferencesUtil.getInstance("tad_sdk_prefs").putString("lastModified_" + EncodeUtil.hashKey("tad_banner_offline"),
                String.valueOf(System.currentTimeMillis() - 601_000));
        load("tad_banner_offline");
        assertTrue(events.contains("show"));
        assertEquals(2, AdServer.received("test2.adplatform.example", "/tad/v2").size());
    }

    @Test
    public void noAdFailsWithTheServersReasonAndAFailedPlatformDoesNotHideTheNextAd() throws Exception {
        load("tad_none");
        assertEquals("[failed 2]", events.toString());

        TAdBannerView banner = load("tad_banner_fan");
        assertEquals("[failed " + TAdError.PLATFORM_IS_NOT_EXIT.getErrorCode() + "]", events.toString());
        // The same banner is pointed at the image placement after a platform failure. It must show
        // and be VISIBLE, so a failed platform does not leave the view hidden.
        banner.setPlacementId("tad_banner_image");
        events.clear();
        banner.loadAd();
        assertTrue(IadTestSupport.await(() -> events.contains("show")));
        assertEquals(android.view.View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void aLoadAfterATimedOutOneStillReportsItsFailure() throws Exception {
        events.clear();
        TAdBannerView banner = new TAdBannerView(app, "tad_banner_image", 0);
        // A schedule time of 1 with 1 ms of looper time times the load out before its answer. The
        // next load, with no network, must report NETWORK_ERROR during loadAd.
        banner.setAdRequest(new AdRequest2.AdRequestBuilder().setListener(listener).setScheduleTime(1).build());
        banner.loadAd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(banner.isTimeout());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        banner.loadAd();
        assertEquals("[failed " + TAdError.NETWORK_ERROR.getErrorCode() + "]", events.toString());
    }

    @Test
    public void theAdRequestSendsAGpsFixAsAGpsFix() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.5);
        fix.setLongitude(13.4);
        // This sets fine location permission, enables both providers and gives a last-known GPS
        // fix. The request body's device.geo.type is then expected to be 1.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        load("tad_banner_image");
        JSONObject geo = new JSONObject(AdServer.received("test2.adplatform.example", "/tad/v2").get(0).bodyText())
                .getJSONObject("device").getJSONObject("geo");
        assertEquals(1, geo.getInt("type"));
    }

    @Test
    public void anEmptyOrUnreadableAnswerFailsTheLoad() throws Exception {
        // register replaces the /tad/v2 handler for the rest of this test. An empty 204 answer
        // must fail with NO_AD, and an HTML body sent as JSON with -101.
        StandinServers.register("test2.adplatform.example", false, 80, "/tad/v2",
                request -> new StandinServers.Response(204, "text/plain", new byte[0]));
        load("tad_banner_image");
        assertEquals("[failed " + TAdError.NO_AD.getErrorCode() + "]", events.toString());

        StandinServers.register("test2.adplatform.example", false, 80, "/tad/v2",
                request -> StandinServers.Response.json("<html>busy</html>"));
        load("tad_banner_image");
        assertEquals("[failed -101]", events.toString());
    }
}
