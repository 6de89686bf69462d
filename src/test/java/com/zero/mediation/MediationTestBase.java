/*
 * Base class that gives every mediation test a fresh start. freshProcess resets SDK singletons and
 * caches by writing their static fields through reflection. It then inits AppContext with the
 * Robolectric application, installs the Facebook package, starts SspServer with the default media
 * config and clears the recorded requests. Tests call initSdk to set up TAdManager and then wait
 * with waitFor or settle; both run the main looper, so callbacks posted from background answers
 * take place. Events records listener calls as words in order, so a single toString comparison
 * checks a whole load.
 */
package com.zero.mediation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.transsion.core.AppContext;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.common.interfacz.TAdMediationListener;
import com.zero.mediation.config.TAdManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.SspServer;
import standin.StandinServers;

/**
 * Each test starts on a fresh app: the SDKs' process-wide state is cleared, the Facebook app is
 * installed and the SSP server stand-in runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class MediationTestBase {
    protected Application app;

    @Before
    public void freshProcess() throws Exception {
        // Static fields can keep their values from test to test, so each singleton is nulled and
        // the two handler caches get a new empty AdCache. AppContext is cleared first and then set
        // again by init(app) below.
        clear("com.transsion.core.AppContext", "context", null);
        clear("com.zero.mediation.config.TAdManager", "config", null);
        clear("com.zero.iad.core.config.SdkConfig", "config", null);
        clear("com.zero.adx.config.TAdManager", "config", null);
        clear("com.zero.mediation.util.AdRegistry", "instance", null);
        clear("com.zero.mediation.db.DatabaseProvider", "instance", null);
        clear("com.zero.mediation.db.ResponseBodyDaoProxy", "instance", null);
        clear("com.zero.mediation.banner.BannerHandler", "bannerCache", new com.zero.mediation.bean.AdCache<>());
        clear("com.zero.mediation.interstitial.InterstitialHandler", "interstitialCache", new com.zero.mediation.bean.AdCache<>());
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        // Installed by default; the missing-app path removes it with setFacebookInstalled(false).
        setFacebookInstalled(true);
        SspServer.start();
        SspServer.useMediaConfig("ssp-media-config.json");
        // Clearing after the server has started means requests counts only what the test itself
        // sends.
        StandinServers.clearRequests();
    }

    private static void clear(String className, String field, Object value) throws Exception {
        // getDeclaredField finds only fields declared by that class itself, and set(null, ...)
        // works only on static fields; a renamed or non-static field makes setup throw.
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected void initSdk() {
        TAdManager.init(new TAdManager.AdConfigBuilder().setAppToken("token-1").setAppId(1201)
                .setAdxAppId(1301).setAdxToken("adx-token-1").setDebug(true).build());
    }

    protected void setFacebookInstalled(boolean installed) {
        if (installed) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.facebook.katana";
            shadowOf(app.getPackageManager()).installPackage(info);
        } else {
            shadowOf(app.getPackageManager()).deletePackage("com.facebook.katana");
        }
    }

    /** Runs the main looper until the condition holds (background answers land there). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 10000 ms. Each pass runs whatever the main looper has queued, re-checks
        // the condition, and sleeps 20 ms so background threads can answer.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Lets pending answers arrive and runs what they post. */
    protected static void settle() throws InterruptedException {
        // 15 passes of idle plus a 20 ms sleep, at least 300 ms, used where there is no single
        // condition to wait on.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected static int requests(String path) {
        int count = 0;
        for (StandinServers.Request request : StandinServers.requests()) {
            // Exact path match, counted over every request recorded since the last clear.
            if (request.path.equals(path)) {
                count++;
            }
        }
        return count;
    }

    /** Records the events of a load as words ("load", "error:1008", "show", ...). */
    public static class Events extends TAdAllianceListener implements TAdMediationListener {
        public final List<String> events = new ArrayList<>();

        @Override
        public void onAllianceLoad() {
            events.add("load");
        }

        @Override
        public void onAllianceError(TAdErrorCode errorCode) {
            events.add("error:" + errorCode.getErrorCode());
        }

        @Override
        public void onShow() {
            events.add("show");
        }

        @Override
        public void onClicked() {
            events.add("click");
        }

        @Override
        public void onClosed() {
            events.add("closed");
        }

        /**
         * This callback and onMediationError record nothing, so they never appear in a list.
         */
        @Override
        public void onMediationStartLoad() {
        }

        @Override
        public void onMediationLoad(int loadType) {
            // Recorded as config:N; in these tests config:1 comes with a fetched slot config and
            // config:0 with a stored one.
            events.add("config:" + loadType);
        }

        @Override
        public void onMediationError(TAdErrorCode errorCode) {
        }

        @Override
        public void onTimeOut() {
            events.add("timeout");
        }

        public boolean ended() {
            // True once a load has succeeded or any error code has been recorded; waitFor uses it
            // as the end of a load.
            return events.contains("load") || events.toString().contains("error:");
        }
    }
}
