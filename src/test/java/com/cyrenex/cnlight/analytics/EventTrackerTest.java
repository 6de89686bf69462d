package com.cyrenex.cnlight.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.transsion.core.AppContext;
import com.transsion.tracker.Analytics;
import com.transsion.tracker.ProcessStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.CollectorServer;

/** A8, analytics half: the enter event reaches Firebase and the analytics collector. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventTrackerTest {

    @Test
    public void enterEventReachesFirebaseAndCollector() throws Exception {
        Application app = ProcessStart.begin();
        // FlashApplication.onCreate's analytics calls, in its order
        FirebaseAnalyticsHelper.init(app);
        AppContext.init(app);
        Analytics.init(app, "GP", EventTracker.appId, false);
        Analytics.setDebugEnabled(false);

        EventTracker.track("f0100_flashlight_enter");

        List<FirebaseAnalytics.Event> events = FirebaseAnalytics.getInstance(app).events;
        FirebaseAnalytics.Event logged = events.get(events.size() - 1);
        assertEquals("f0100_flashlight_enter", logged.name);
        assertEquals("f0100_flashlight_enter", logged.params.getString(FirebaseAnalytics.Param.ITEM_NAME));
        assertTrue(ProcessStart.await(() -> CollectorServer.records().stream().anyMatch(r -> r.tid == 10350001
                && "flash_torch".equals(r.event) && "f0100_flashlight_enter".equals(r.param("data"))), 20000));
    }
}
