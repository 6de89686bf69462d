package com.transsion.tracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.transsion.athena.config.CodePrefixSet;
import com.transsion.athena.entry.config.ConfigManager;
import com.transsion.athena.entry.config.GlobalConfig;
import com.transsion.core.AppContext;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.CollectorServer;
import standin.HostSettings;

/**
 * Each test stands for a new start of the app's process. Robolectric gives every test a new
 * Application but keeps static fields across the tests of one sandbox, so the SDK's process
 * singletons, which a real start finds empty, are emptied here; then the host's settings are
 * applied and the collector stand-in serves with no uploads held.
 */
public final class ProcessStart {

    /**
     * Static helpers only, so the class is never instantiated.
     */
    private ProcessStart() {
    }

    public static Application begin() throws IOException {
        // The old worker is read before its field is nulled below, because afterwards nothing
        // would still reach its looper to quit it.
        TrackWorker previous = ReflectionHelpers.getStaticField(TrackWorker.class, "instance");
        if (previous != null) {
            // The previous process has ended, and with it its worker thread.
            ReflectionHelpers.<Handler>getField(previous, "handler").getLooper().quit();
        }
        ReflectionHelpers.setStaticField(AppContext.class, "context", null);
        ReflectionHelpers.setStaticField(Analytics.class, "instance", null);
        ReflectionHelpers.setStaticField(TrackWorker.class, "instance", null);
        ReflectionHelpers.setStaticField(ConfigManager.class, "instance", null);
        ReflectionHelpers.setStaticField(GlobalConfig.class, "instance", null);
        // The code prefix set is static state too and is cleared along with the singletons.
        CodePrefixSet.getCodes().clear();
        HostSettings.apply();
        CollectorServer.start();
        // Clearing after start drops uploads recorded by an earlier test in the same sandbox.
        CollectorServer.clear();
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Lets the SDK's delays pass (Robolectric's clock moves only when the main looper is told to,
     * 50 ms each round here) and runs the main looper's due work, until the condition holds;
     * false after timeoutMillis of real time.
     */
    public static boolean await(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        // The deadline is measured in real time, not in Robolectric's clock.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            // The clock moves only here, so a condition that depends on a delay of 8 s needs at
            // least 160 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            // The real sleep lets the SDK's own threads make progress between rounds. Each round
            // sleeps at least 20 ms, so a 20000 ms timeout allows at most 1000 rounds, or at most
            // 50 s of simulated time.
            Thread.sleep(20);
        }
        // The condition is first checked only after one clock step; it is never checked before the
        // first idle.
        return false;
    }
}
