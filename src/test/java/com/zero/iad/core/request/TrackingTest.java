/*
 * Checks three ways the SDK reaches the ad server: the S2S tracker's POST, impression and click
 * tracker URLs with their macros filled in, and a redirect chain followed to a store link. Each
 * test triggers the call and then polls AdServer's record of requests by host and path, since the
 * requests go out on background threads.
 */
package com.zero.iad.core.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.transsion.json.JsonUtil;
import com.zero.iad.core.IadTestSupport;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.tracker.TrackerImpl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import standin.AdServer;
import standin.StandinServers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackingTest {

    @Before
    public void setUp() throws Exception {
        IadTestSupport.start();
    }

    @Test
    public void s2sTrackerPostsItsEvents() throws Exception {
        TrackerImpl tracker = new TrackerImpl();
        // The slot id set here comes back as the sid query of the post. The map given to
        // trackSelfEvent is sent under the body's tad key, next to a version field.
        tracker.trackSelfSlotId("tad_banner_image", false);
        HashMap<String, String> tad = new HashMap<>();
        tad.put("status", "200");
        tracker.trackSelfEvent(tad, true);
        assertTrue(IadTestSupport.await(() -> !AdServer.received("et.adplatform.example", "/tad/e2/track").isEmpty()));
        StandinServers.Request post = AdServer.received("et.adplatform.example", "/tad/e2/track").get(0);
        assertEquals("sid=tad_banner_image", post.query);
        JSONObject body = new JSONObject(post.bodyText());
        assertEquals("2.0.0", body.getString("version"));
        assertEquals("200", body.getJSONObject("tad").getString("status"));
    }

    @Test
    public void trackerUrlsGetTheirMacros() throws Exception {
        AdItem item = JsonUtil.fromJson("{\"imptrackers\":[{\"url\":\"https://et.adplatform.example/imp?sid=s&rts=__TS__\","
                + "\"tags\":[{\"key\":\"ts\",\"value\":\"__TS__\"}]}],"
                + "\"clktrackers\":[{\"url\":\"https://et.adplatform.example/clk?sid=s&rts=__TS__&pos=xy\","
                + "\"tags\":[{\"key\":\"pos\",\"value\":\"x,y\"},{\"key\":\"ts\",\"value\":\"__TS__\"}]}]}", AdItem.class);
        // The "2" becomes cache_num=2 appended to the impression URL, and __TS__ is replaced by
        // digits.
        StatisticsReporter.reportImpressions("", item.getImptrackers(), "2");
        // The click point 12, 34 fills the pos tag, turning pos=xy into pos=12.0,34.0, and is
        // appended again as x and y.
        StatisticsReporter.reportClicksAt("", item.getClkUrlsList(), null, 12, 34);
        // The path "/" counts both the /imp and the /clk request, so received matches by path
        // prefix; a count of 2 means each tracker was sent once.
        assertTrue(IadTestSupport.await(() -> AdServer.received("et.adplatform.example", "/").size() == 2));
        String imp = AdServer.received("et.adplatform.example", "/imp").get(0).query;
        assertTrue(imp, imp.matches("sid=s&rts=\\d+&cache_num=2"));
        String click = AdServer.received("et.adplatform.example", "/clk").get(0).query;
        assertTrue(click, click.matches("sid=s&rts=\\d+&pos=12.0,34.0&x=12.0&y=34.0"));
    }

    @Test
    public void redirectsEndInTheStore() throws Exception {
        AtomicReference<String> market = new AtomicReference<>();
        new RedirectRequest().resolveRedirect("https://et.adplatform.example/r/app1", market::set);
        assertTrue(IadTestSupport.await(() -> market.get() != null));
        assertEquals("market://details?id=com.example.app", market.get());
        assertEquals(2, AdServer.received("et.adplatform.example", "/r/").size());
    }
}
