/*
 * Drives TBannerAd loads against SspServer and checks the Events words, the number of slot and
 * media config requests, and what ends up shown. Each load goes through the helper, which builds
 * the ad with both listeners set to one Events and waits until a load or an error is recorded. The
 * slot id decides the path through the slot config SspServer answers: success, serial or parallel
 * loading, or a specific error code. The last test checks ResponseBody and FanBanner expiry and
 * AdCache on their own, without a load.
 */
package com.zero.mediation.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.facebook.ads.AdView;
import com.zero.common.base.BaseBanner;
import com.zero.common.bean.TAdRequestBody;
import com.zero.fblibrary.excuter.FanBanner;
import com.zero.mediation.banner.BannerHandler;
import com.zero.mediation.handler.AdAdapter;
import com.zero.mediation.util.AdTimer;
import com.zero.mediation.MediationTestBase;
import com.zero.mediation.ad.view.TAdView;
import com.transsion.core.utils.SharedPreferencesUtil;
import com.zero.common.constant.Constants;
import com.zero.mediation.bean.AdCache;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.config.MediaConfigSync;
import com.zero.mediation.db.ResponseBodyDaoProxy;

import org.junit.Test;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import standin.SspServer;
import standin.StandinServers;

public class TBannerAdTest extends MediationTestBase {

    /**
     * Flags 1 and 2 are added to every helper load; tests that need another request body, such as
     * one with a schedule time, build it themselves.
     */
    private TBannerAd load(String slotId, Events events) throws Exception {
        TBannerAd ad = new TBannerAd(app, slotId, 0);
        ad.setRequestBody(new TAdRequestBody.AdRequestBodyBuild().setAllianceListener(events)
                .setMediationListener(events).addFlag(1).addFlag(2).build());
        ad.loadAd();
        waitFor(events::ended);
        return ad;
    }

    private static String shownPlacement(TAdView view) {
        // Child 0 of the view is the Facebook AdView that the shown banner placed there.
        return ((AdView) view.getChildAt(0)).getPlacementId();
    }

    @Test
    public void bannerLoadsShowsAndReusesStoredConfig() throws Exception {
        initSdk();
        TAdView view = new TAdView(app);
        Events first = new Events();
        TBannerAd banner = load("2008123", first);
        assertEquals("[config:1, load]", first.events.toString());
        banner.show(view);
        assertEquals("1203040506_2008123", shownPlacement(view));
        assertTrue(first.events.contains("show"));
        ResponseBody stored = ResponseBodyDaoProxy.getInstance().getAdMsgById("2008123");
        assertNotNull(stored.getLastLoadTime());
        assertEquals(1, requests(SspServer.SLOT_PATH));

        // The first load fetched the slot config (config:1, one slot request) and stored it with a
        // last load time. This second load reads it back (config:0), and the slot request count
        // stays at 1.
        Events second = new Events();
        TBannerAd again = load("2008123", second);
        assertEquals("[config:0, load]", second.events.toString());
        assertEquals(1, requests(SspServer.SLOT_PATH));
        again.show(view);
        // Destroying the first banner leaves the second one's view, and destroying the second
        // empties the container.
        banner.onDestroy();
        assertEquals(1, view.getChildCount());
        again.onDestroy();
        assertEquals(0, view.getChildCount());
    }

    @Test
    public void mediaConfigSwitchOffEndsLoadsWithoutSlotRequest() throws Exception {
        initSdk();
        SspServer.useMediaConfig("ssp-media-config-off.json");
        MediaConfigSync.syncMediaConfig();
        // The off config is stored as AD_FLAG 0. After that both slots end with 6006 and no slot
        // request is sent; the single media config request is the sync above.
        waitFor(() -> SharedPreferencesUtil.getInstance(Constants.SP_NAME).getInt(Constants.AD_FLAG, 1) == 0);
        for (String slot : new String[]{"2008123", "2008130"}) {
            Events events = new Events();
            load(slot, events);
            assertEquals("[error:6006]", events.events.toString());
        }
        assertEquals(0, requests(SspServer.SLOT_PATH));
        assertEquals(1, requests(SspServer.MEDIA_CONFIG_PATH));
    }

    @Test
    public void mediaConfigErrorAnswerSetsOneHourWindowAndLoadGoesOn() throws Exception {
        initSdk();
        SspServer.useMediaConfig("ssp-media-config-error.json");
        Events events = new Events();
        load("2008123", events);
        // The error answer stores 1 under config_offdur_time, and the load still completes with
        // config:1 and load.
        waitFor(() -> SharedPreferencesUtil.getInstance(Constants.SP_NAME).getInt("config_offdur_time", 0) == 1);
        assertEquals("[config:1, load]", events.events.toString());
        assertEquals(1, requests(SspServer.MEDIA_CONFIG_PATH));
    }

    @Test
    public void errorPaths() throws Exception {
        initSdk();
        Events closed = new Events();
        load("2008199", closed);
        // 2008199 and 2008100 end in an error before any config event, while 2008126 gets its
        // config and then 6005.
        assertEquals("[error:40302]", closed.events.toString());
        Events unknown = new Events();
        load("2008100", unknown);
        assertEquals("[error:40001]", unknown.events.toString());
        Events nativeSlot = new Events();
        load("2008126", nativeSlot);
        assertEquals("[config:1, error:6005]", nativeSlot.events.toString());

        setFacebookInstalled(false);
        Events noFacebook = new Events();
        load("2008123", noFacebook);
        // The same slot that loads in the first test; with the Facebook package removed, the load
        // ends in 6008 after its config.
        assertEquals("[config:1, error:6008]", noFacebook.events.toString());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, this load ends in 6001 without a slot request, so only four of
        // the five loads reach the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Events offline = new Events();
        load("2008131", offline);
        assertEquals("[error:6001]", offline.events.toString());
        assertEquals(4, requests(SspServer.SLOT_PATH));
    }

    @Test
    public void scheduleTimePassingFirstTimesOut() throws Exception {
        initSdk();
        CountDownLatch slowServer = new CountDownLatch(1);
        // The slot handler blocks until the latch opens, so its answer can only come after the 500
        // ms schedule time has run out.
        StandinServers.register("ssp-api.adserver.example", true, 443, SspServer.SLOT_PATH, request -> {
            try {
                slowServer.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            return StandinServers.Response.json("{\"code\":0,\"slotid\":\"2008130\",\"adt\":1}");
        });
        Events events = new Events();
        TBannerAd ad = new TBannerAd(app, "2008130", 0);
        ad.setRequestBody(new TAdRequestBody.AdRequestBodyBuild().setAllianceListener(events)
                .setMediationListener(events).setScheduleTime(500).build());
        ad.loadAd();
        // Advancing the main looper 500 ms fires the schedule timeout first. Releasing the server
        // then lets the late answer arrive, which yields timeout followed by 6007.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        slowServer.countDown();
        settle();
        assertEquals("[timeout, error:6007]", events.events.toString());
    }

    @Test
    public void adapterGetsTheLoadsTimer() throws Exception {
        initSdk();
        AdTimer[] given = new AdTimer[1];
        Events events = new Events();
        // The anonymous subclasses reach protected members: createAdapter returns a BannerHandler
        // that copies its timer field when a response arrives, showing the timer is set by then.
        TBannerAd ad = new TBannerAd(app, "2008123", 0) {
            @Override
            protected AdAdapter createAdapter() {
                return new BannerHandler(slotId, mAdRequestBody) {
                    @Override
                    public boolean handleResponse(Context context, ResponseBody body) {
                        given[0] = timer;
                        return super.handleResponse(context, body);
                    }
                };
            }
        };
        ad.setRequestBody(new TAdRequestBody.AdRequestBodyBuild().setAllianceListener(events)
                .setMediationListener(events).build());
        ad.loadAd();
        waitFor(events::ended);
        assertEquals("[config:1, load]", events.events.toString());
        assertNotNull(given[0]);
    }

    @Test
    public void serialAndParallelFollowModelAndPriority() throws Exception {
        initSdk();
        TAdView view = new TAdView(app);
        Events serial = new Events();
        // 2008130 loads serially and shows its own placement.
        load("2008130", serial).show(view);
        assertEquals("[config:1, load, show]", serial.events.toString());
        assertEquals("1203040506_2008130", shownPlacement(view));

        Events parallel = new Events();
        load("2008131", parallel).show(view);
        // 2008131 loads in parallel, and settle lets the other placement's answer arrive.
        // Placement b is shown and a is kept, so the next load of the same slot shows a with
        // neither a config event nor a new slot request.
        settle();
        assertEquals("[config:1, load, show]", parallel.events.toString());
        assertEquals("1203040506_2008131b", shownPlacement(view));
        Events pooled = new Events();
        load("2008131", pooled).show(view);
        assertEquals("[load, show]", pooled.events.toString());
        assertEquals("1203040506_2008131a", shownPlacement(view));

        Events allFail = new Events();
        load("2008132", allFail);
        settle();
        // 2008132 fails on every placement and ends in 1001. Slot requests total 3, one each for
        // 2008130, 2008131 and 2008132.
        assertEquals("[config:1, error:1001]", allFail.events.toString());
        assertEquals(3, requests(SspServer.SLOT_PATH));
    }

    @Test
    public void offdurAndTtlExpire() {
        // A body never loaded counts as expired. The 59 s and 61 s checks bracket a 60 s window:
        // 59000 ms ago is fresh and 61000 ms ago is expired.
        ResponseBody body = new ResponseBody(0, "c", "ok", "1", 1, 1, 0, 60, 0, 1, null);
        assertTrue(body.isExpires());
        body.setLastLoadTime(System.currentTimeMillis() - 59000);
        assertEquals(false, body.isExpires());
        body.setLastLoadTime(System.currentTimeMillis() - 61000);
        assertTrue(body.isExpires());

        AdCache<BaseBanner> cache = new AdCache<>();
        FanBanner old = new FanBanner(app, "cid", "pm_old", 0) {
            @Override
            public void loadAd() {
                super.loadAd();
                // Moves the start time 61000 ms back after loading, so with a ttl of 60 this
                // banner is already past it.
                startTime -= 61000;
            }
        };
        FanBanner fresh = new FanBanner(app, "cid", "pm_fresh", 0);
        for (FanBanner banner : new FanBanner[]{old, fresh}) {
            banner.setTtl(60);
            banner.loadAd();
        }
        // Runs what the two loads posted before their expiry is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(old.isExpired());
        assertEquals(false, fresh.isExpired());
        cache.putCache("1", old);
        cache.putCache("1", fresh);
        // Both banners go under key 1. The first get returns the fresh one, and the second returns
        // null, so the expired banner is never handed out and a get takes the banner it returns
        // out of the cache.
        assertEquals(fresh, cache.getCache("1"));
        assertEquals(null, cache.getCache("1"));
    }
}
