/*
 * Covers TAdEntireView, created at 360 by 640, which shows an image ad with a CountTimeView
 * countdown. It checks that loading and display report loaded and show, that the skip and end of
 * the countdown reach the caller, and that a no-ad answer leaves the view empty. It also checks
 * that an answer arriving after a zero request timeout is dropped.
 */
package com.zero.iad.core.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.zero.iad.core.IadTestSupport;
import com.zero.iad.core.ad.request.AdRequest2;
import com.zero.iad.core.widget.CountTimeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TAdEntireViewTest {

    private Application app;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = IadTestSupport.start();
    }

    private TAdEntireView load(String placementId) throws Exception {
        events.clear();
        TAdEntireView entire = new TAdEntireView(app, placementId, 360, 640);
        entire.setAdRequest(new AdRequest2.AdRequestBuilder().setListener(IadTestSupport.recorder(events)).build());
        entire.setOnSkipListener(() -> events.add("skip"));
        // Three seconds give the countdown its starting text "3s Skip".
        entire.setShowSecondsTime(3);
        entire.loadAd();
        assertTrue(IadTestSupport.await(() -> events.contains("show") || events.toString().contains("failed")));
        return entire;
    }

    @Test
    public void showsTheAdWithItsCountdownWhoseSkipAndEndReachTheCaller() throws Exception {
        TAdEntireView entire = load("tad_entire_image");
        assertEquals("[loaded, show]", events.toString());
        assertNotNull(((ImageView) entire.getChildAt(0)).getDrawable());
        CountTimeView countdown = (CountTimeView) entire.getChildAt(1);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals("3s Skip", countdown.getText().toString());
        assertTrue(IadTestSupport.await(() -> IadTestSupport.count("et.adplatform.example", "/imp", "tad_entire_image") == 1));

        // Clicking the countdown reports skip. Three seconds of looper time then let it run out,
        // and closed must follow skip.
        countdown.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("[loaded, show, skip, closed]", events.toString());
        entire.destroy();
    }

    @Test
    public void noAdFailsWithTheServersReason() throws Exception {
        TAdEntireView entire = load("tad_none");
        assertEquals("[failed 2]", events.toString());
        assertEquals(0, entire.getChildCount());
    }

    @Test
    public void anAnswerAfterTheTimeoutIsDropped() throws Exception {
        TAdEntireView entire = new TAdEntireView(app, "tad_entire_image", 360, 640);
        entire.setAdListener(IadTestSupport.recorder(events));
        // With a timeout of 0 the load fails at once, but the request still reaches the server.
        // The loop idles 15 times, about 300 ms, so a late answer would be delivered. Only failure
        // 106 may be recorded, and no child may be added.
        entire.setRequestTimeout(0);
        entire.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(IadTestSupport.await(() -> IadTestSupport.count("test2.adplatform.example", "/tad/v2", "tad_entire_image") == 1));
        for (int i = 0; i < 15; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[failed 106]", events.toString());
        assertEquals(0, entire.getChildCount());
    }
}
