/*
 * Tests the splash view's two-start cycle against a recorded event list. A start with an empty
 * cache fails, the service it launches fetches an ad into the repository under "ad_cache", and the
 * next start shows that ad. The start helper builds a fresh activity and view, records listener
 * and skip events into the shared list, and calls loadAd. fetchNext then runs the service from the
 * intent that start left behind and polls the cache until the expected creative id is there. Tests
 * call start, fetchNext and start again in that order, because the service intent only exists
 * after a start.
 */
package com.zero.iad.core.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.zero.iad.core.IadTestSupport;
import com.transsion.json.JsonUtil;
import com.zero.iad.core.ad.request.AdRequest2;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.CacheAdItem;
import com.zero.iad.core.cache.AdCacheRepository;
import com.zero.iad.core.service.SplashAdLoadServer;
import com.zero.iad.core.widget.CountTimeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TAdSplashViewTest {

    private Application app;
    /**
     * Cleared at each start, so an assertion sees only the events of the latest start; a test that
     * reloads a view without calling start must clear the list itself.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = IadTestSupport.start();
    }

    /** A start of the app: the splash shows what is cached and starts its service. */
    private TAdSplashView start(String placementId) throws Exception {
        events.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TAdSplashView splash = new TAdSplashView(activity);
        activity.setContentView(splash);
        splash.setPlacementId(placementId);
        splash.setAdRequest(new AdRequest2.AdRequestBuilder().setListener(IadTestSupport.recorder(events)).build());
        splash.setOnSkipListener(new TAdSplashView.OnSkipListener() {
            @Override
            public void onClick() {
                events.add("skip");
            }

            @Override
            public void onTimeReach() {
                events.add("time up");
            }
        });
        splash.loadAd();
        return splash;
    }

    /** The service started by the last start fetches the next ad and waits until cId's ad is cached. */
    private CacheAdItem fetchNext(String placementId, String cId) throws Exception {
        // Takes the intent that the last loadAd started. Robolectric only records it, so the
        // service is built and run by hand here with startCommand.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(placementId, service.getStringExtra("placementId"));
        Robolectric.buildService(SplashAdLoadServer.class, service).create().startCommand(0, 1);
        // a late answer of an earlier test may come first
        assertTrue(IadTestSupport.await(() -> cached() != null && cId.equals(cached().ad.getcId())));
        return cached();
    }

    private static CacheAdItem cached() {
        // A new repository on each read; the tests rely on it seeing what the service or another
        // repository instance saved under the same key.
        return new AdCacheRepository().getAdItem("ad_cache");
    }

    @Test
    public void theServiceCachesAnAdThatTheNextStartShows() throws Exception {
        start("tad_splash_image");
        // With nothing cached, the first start fails with 108 and shows nothing; the service then
        // fetches the c-401 ad with its image cached.
        assertEquals("[failed 108]", events.toString());
        assertTrue(fetchNext("tad_splash_image", "c-401").imageCached);

        TAdSplashView splash = start("tad_splash_image");
        assertTrue(IadTestSupport.await(() -> events.contains("show")));
        assertEquals("[loaded, show]", events.toString());
        assertNotNull(((ImageView) splash.getChildAt(0)).getDrawable());
        // Child 2 is the countdown. Clicking it reports skip and sends exactly one /skip request
        // for the placement. Idling 3 s then lets the countdown reach its end, so time up follows
        // skip, and the impression is counted once.
        CountTimeView countdown = (CountTimeView) splash.getChildAt(2);
        countdown.performClick();
        assertTrue(IadTestSupport.await(() -> IadTestSupport.count("et.adplatform.example", "/skip", "tad_splash_image") == 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("[loaded, show, skip, time up]", events.toString());
        assertTrue(IadTestSupport.await(() -> IadTestSupport.count("et.adplatform.example", "/imp", "tad_splash_image") == 1));
    }

    @Test
    public void anExpiredCacheShowsNothing() throws Exception {
        start("tad_splash_image");
        CacheAdItem old = fetchNext("tad_splash_image", "c-401");
        // 25 × 60 × 60 × 1000 = 90,000,000 ms, which pushes the save time 25 hours back. Saved
        // again, it makes the next start fail with 107 and leave the view without children.
        old.savedAt -= 25 * 60 * 60 * 1000L;
        new AdCacheRepository().saveAdItem("ad_cache", old);

        TAdSplashView splash = start("tad_splash_image");
        assertEquals("[failed 107]", events.toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, splash.getChildCount());
    }

    @Test
    public void anAdWhoseImageDidNotCacheIsNotShown() throws Exception {
        start("tad_splash_broken");
        // The broken placement's ad is cached with imageCached false, and the next start fails
        // with 108, the same code as an empty cache.
        assertFalse(fetchNext("tad_splash_broken", "c-403").imageCached);

        start("tad_splash_broken");
        assertEquals("[failed 108]", events.toString());
    }

    @Test
    public void aCachedAdThatThePlatformRejectsFailsAndClearingAnotherKeyKeepsTheCache() throws Exception {
        start("tad_splash_image");
        CacheAdItem next = fetchNext("tad_splash_image", "c-401");
        TAdSplashView splash = start("tad_splash_image");
        assertTrue(IadTestSupport.await(() -> events.contains("show")));

        // the same view's image platform gets an AdMob item
        AdItem admob = JsonUtil.fromJson(JsonUtil.toJson(next.ad).replace("\"source\":1", "\"source\":2"), AdItem.class);
        AdCacheRepository cache = new AdCacheRepository();
        // Saved with imageCached true and the current time so that only the source differs from
        // the shown ad; reloading the same view then fails with 103.
        cache.saveAdItem("ad_cache", new CacheAdItem(admob, true, System.currentTimeMillis()));
        events.clear();
        splash.loadAd();
        assertEquals("[failed 103]", events.toString());

        cache.saveAdItem("ad_cache", next);
        cache.saveAdItem("other", next);
        // Clearing the other key removes only that entry; the ad_cache entry saved just before
        // stays readable.
        cache.clearCache("other");
        assertNull(cache.getAdItem("other"));
        assertNotNull(cached());
    }
}
