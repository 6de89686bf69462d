/*
 * Sets up each Robolectric test and gives the ad tests their shared helpers. start must run before
 * any ad object is built: it resets AppContext, initialises SdkConfig and ServerConfig, starts
 * AdServer and empties its request log. recorder turns listener callbacks into strings that tests
 * compare as a list. count and await let a test check the requests AdServer received, which arrive
 * from background threads, by pumping the main looper until the expected state appears.
 */
package com.zero.iad.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.transsion.core.AppContext;
import com.zero.iad.core.api.BaseAdListener;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.config.SdkConfig;
import com.zero.iad.core.config.ServerConfig;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.AdServer;
import standin.StandinServers;

/**
 * Brings the SDK up as a caller does (SdkConfig.init, ServerConfig test mode) against the ad
 * server stand-in, on the current test's application.
 */
public final class IadTestSupport {

    private IadTestSupport() {
    }

    public static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // AppContext keeps the first application it is given; each test has a new one
        Field context = AppContext.class.getDeclaredField("context");
        context.setAccessible(true);
        // The field is static, so null is passed as the target object. setAccessible lets this
        // write pass Java access checks, and writing null first means the init call that follows
        // takes this test's application.
        context.set(null, null);
        AppContext.init(app);
        SdkConfig.init(new SdkConfig.Builder().setAppId("iad-test").setDebugMode(true).build());
        ServerConfig.setAppModle(1);
        AdServer.start();
        // Clearing the log makes received sizes start from zero in each test. A late request from
        // an earlier test can still land after this, which is why count also filters by placement.
        StandinServers.clearRequests();
        return app;
    }

    /** A caller's listener that writes each callback into events ("failed <code>" for errors). */
    public static BaseAdListener recorder(final List<String> events) {
        return new BaseAdListener() {
            @Override
            public void onAdLoaded() {
                events.add("loaded");
            }

            @Override
            public void onAdShow() {
                events.add("show");
            }

            @Override
            public void onAdClicked() {
                events.add("clicked");
            }

            @Override
            public void onAdClosed() {
                events.add("closed");
            }

            @Override
            public void onAdFailed(TAdError error) {
                events.add("failed " + error.getErrorCode());
            }
        };
    }

    /** How many requests to host under pathPrefix named placement sid (earlier tests' late requests left out). */
    public static int count(String host, String pathPrefix, String sid) {
        int count = 0;
        for (StandinServers.Request request : AdServer.received(host, pathPrefix)) {
            // Wrapping the query in '&' on both sides matches whole parameters only. For sid
            // tad_native, the query "a=1&sid=tad_native_group" becomes
            // "&a=1&sid=tad_native_group&", which does not contain "&sid=tad_native&", so group
            // requests are not counted. The wrapping also works when sid is the first or last
            // parameter.
            if (("&" + request.query + "&").contains("&sid=" + sid + "&")) {
                count++;
            }
        }
        return count;
    }

    /** Runs the main looper until condition holds (background answers land there), at most 10 s. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            // Idling runs every task posted so far, so results that background threads posted to
            // the main looper reach listeners before the check. The 20 ms sleep gives those
            // threads time to post. After 10 seconds it returns false instead of throwing, leaving
            // the assertion to the caller.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
