/*
 * Drives the whole app through AppHost the way a user would. Each test starts from a new process:
 * the SDK singletons are nulled, the ad caches are replaced and the SSP server is started. It then
 * issues taps, drags, back presses, heading changes and waits through host.perform, and checks
 * views, the torch, window brightness, ads and logged events. Timing checks advance Robolectric's
 * paused main looper clock directly. host.torchChanges holds one signed time per torch change, and
 * holds() turns consecutive entries into hold lengths. until() is the shared polling helper for
 * work that finishes later, such as banner and interstitial loads or collector uploads.
 */
package com.cyrenex.cnlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyrenex.cnlight.analytics.EventTracker;
import com.transsion.core.AppContext;
import com.transsion.tracker.ProcessStart;
import com.zero.mediation.bean.AdCache;
import com.zero.mediation.config.TAdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.CollectorServer;
import standin.SspServer;

/** The app as a user starts it (FlashApplication, then the launcher's NewFlashActivity). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(qualifiers = AppHost.SCREEN)
public class NewFlashActivityTest {
    /**
     * Rebuilt by startApp before every test. host.main is dereferenced with get() for the current
     * activity and is null once back has finished the activity.
     */
    private AppHost host;

    @Before
    public void startApp() throws Exception {
        // A new process: the SDKs' singletons left by earlier tests of this sandbox are emptied.
        for (String field : new String[]{"com.zero.mediation.config.TAdManager.config",
                "com.zero.iad.core.config.SdkConfig.config", "com.zero.adx.config.TAdManager.config",
                "com.zero.mediation.util.AdRegistry.instance", "com.zero.mediation.db.DatabaseProvider.instance",
                "com.zero.mediation.db.ResponseBodyDaoProxy.instance",
                "com.google.firebase.analytics.FirebaseAnalytics.instance"}) {
            // Each entry is a class name plus a static field name, split at the last dot. For
            // example "com.zero.mediation.util.AdRegistry.instance" gives class
            // com.zero.mediation.util.AdRegistry and field instance.
            int dot = field.lastIndexOf('.');
            // Class.forName throws ClassNotFoundException if a listed class is absent, which fails
            // the setup rather than skipping that entry.
            ReflectionHelpers.setStaticField(Class.forName(field.substring(0, dot)), field.substring(dot + 1), null);
        }
        // The handlers' static caches are replaced by new empty AdCache objects, so ads cached by
        // an earlier test in the same sandbox are not reused.
        ReflectionHelpers.setStaticField(com.zero.mediation.banner.BannerHandler.class, "bannerCache", new AdCache<>());
        ReflectionHelpers.setStaticField(com.zero.mediation.interstitial.InterstitialHandler.class,
                "interstitialCache", new AdCache<>());
        // The server is up before the app is launched, so any request made during launch already
        // finds it.
        SspServer.start();
        // ProcessStart.begin() supplies the application that AppHost.launch starts; the first test
        // checks that this same object becomes AppContext's context.
        host = AppHost.launch(ProcessStart.begin());
    }

    /**
     * Looks up a view in the current main activity. The generic return type lets callers assign it
     * to ViewGroup or TextView without a cast, so a wrong type surfaces as a ClassCastException at
     * the assignment.
     */
    private <T extends View> T view(int id) {
        return host.main.get().findViewById(id);
    }

    /**
     * Polls up to 300 times, letting the host wait 50 ms between checks, so a condition gets at
     * most 300 × 50 = 15000 ms of app time. The final assert fails the test if the condition is
     * still false.
     */
    private void until(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            host.perform("wait", "50");
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Returns the trimmed placement id of the AdView inside the banner slot, or null while the
     * slot is empty; a first child of any other type would throw ClassCastException.
     */
    private String banner() {
        ViewGroup slot = view(R.id.ad_banner_view);
        return slot.getChildCount() == 0 ? null : ((AdView) slot.getChildAt(0)).getPlacementId().trim();
    }

    @Test
    public void startRunsTheApplicationChainAndShowsEveryView() {
        // The application created by ProcessStart must be the one AppContext hands out, and the ad
        // SDK must already hold its app token, so both start-up steps must have run before the
        // activity.
        assertEquals(host.app, AppContext.getContext());
        assertEquals("YOUR_APP_TOKEN", TAdManager.getAppToken());
        // Each control must be shown, have a nonzero width, and have window y plus height at most
        // 640. For example, y 500 with height 100 ends at 600 and passes, while height 150 would
        // end at 650 and fail.
        for (int id : new int[]{R.id.iv_brightness, R.id.iv_compass, R.id.iv_ball, R.id.iv_switch, R.id.cg_gallery}) {
            View shown = view(id);
            int[] at = new int[2];
            shown.getLocationInWindow(at);
            assertTrue(shown.isShown() && shown.getWidth() > 0 && at[1] + shown.getHeight() <= 640);
        }
        assertTrue(view(R.id.ad_banner_view).isShown());
        // The brightness panel starts hidden; a tap on iv_brightness shows it, as the brightness
        // test checks.
        assertFalse(view(R.id.cv_brightness).isShown());
        ViewGroup gallery = view(R.id.cg_gallery);
        List<String> labels = new ArrayList<>();
        // The first and last gallery children are skipped and only the labels between them are
        // read. Child index 3 is label "0", and it alone is checked for the highlight colour; the
        // rhythm test later finds "1" at that index after one drag.
        for (int i = 1; i < gallery.getChildCount() - 1; i++) {
            labels.add(((TextView) gallery.getChildAt(i)).getText().toString());
        }
        assertEquals("[3, SOS, 0, 1, 2]", labels.toString());
        assertEquals(0xFF5DA000, ((TextView) gallery.getChildAt(3)).getCurrentTextColor());
    }

    @Test
    public void galleryLabelsAreAsHighAsTheGalleryBelowItsMargin() {
        ViewGroup gallery = view(R.id.cg_gallery);
        // The gallery must sit below its parent's top edge, and every child, the first and last
        // included, must be exactly as tall as the gallery.
        assertTrue(gallery.getTop() > 0);
        for (int i = 0; i < gallery.getChildCount(); i++) {
            assertEquals(gallery.getHeight(), gallery.getChildAt(i).getHeight());
        }
    }

    @Test
    public void switchTurnsTheTorchOnAndOff() {
        // Torch state is read from Robolectric's CameraManager shadow for camera id "0". The
        // selected state of both the switch and the ball must follow the torch on each tap.
        CameraManager camera = (CameraManager) host.app.getSystemService(Context.CAMERA_SERVICE);
        host.perform("tap", "iv_switch");
        assertTrue(shadowOf(camera).getTorchMode("0"));
        assertTrue(view(R.id.iv_switch).isSelected() && view(R.id.iv_ball).isSelected());
        host.perform("tap", "iv_switch");
        assertFalse(shadowOf(camera).getTorchMode("0"));
        assertFalse(view(R.id.iv_switch).isSelected() || view(R.id.iv_ball).isSelected());
    }

    @Test
    public void beforeApi23TheCameraStaysOpenWhileTheTorchIsOn() {
        // SDK_INT is saved and restored in finally, because the changed static value would
        // otherwise carry over into later tests in the same sandbox.
        int sdk = Build.VERSION.SDK_INT;
        // At API 22 the activity takes the old Camera path. The camera must stay open in torch
        // flash mode while the torch is on, and the second tap must release it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            host.perform("tap", "iv_switch");
            // camera is the activity's own field, read by reflection since the test has no
            // accessor for it.
            Camera camera = ReflectionHelpers.getField(host.main.get(), "camera");
            assertFalse(shadowOf(camera).isReleased());
            assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
            host.perform("tap", "iv_switch");
            assertTrue(shadowOf(camera).isReleased());
            assertFalse(view(R.id.iv_switch).isSelected() || view(R.id.iv_ball).isSelected());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /**
     * The hold times between the torch's changes while the clock moves by millis, each within 3 ms
     * (the host's frame delay moves the clock 1 ms) of a rhythm's times.
     */
    private String holds(long millis) {
        // Only changes made during this window count, so earlier entries are cleared first.
        host.torchChanges.clear();
        // idleFor advances the paused main looper's clock by millis and runs every task that comes
        // due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        List<Long> holds = new ArrayList<>();
        for (int i = 1; i < host.torchChanges.size(); i++) {
            // Entries may be negative, so their absolute values are subtracted. For example,
            // changes at -1000 and 1500 give a hold of 500.
            long hold = Math.abs(host.torchChanges.get(i)) - Math.abs(host.torchChanges.get(i - 1));
            // Each rhythm in turn snaps the hold to itself if the two are within 3 ms. For
            // example, 501 becomes 500 and 168 becomes 166, while 170 stays 170 because it is 4
            // away from 166.
            for (long rhythm : new long[]{166, 250, 333, 500, 1000, 2000}) {
                hold = Math.abs(hold - rhythm) <= 3 ? rhythm : hold;
            }
            holds.add(hold);
        }
        return holds.toString();
    }

    @Test
    public void galleryLabelsSetTheBlinkRhythm() {
        // Without the Facebook app no interstitial covers the screen.
        shadowOf(host.app.getPackageManager()).deletePackage("com.facebook.katana");
        // With the torch on at the starting label there are fewer than two changes in the first
        // second, which gives "[]".
        host.perform("tap", "iv_switch");
        assertEquals("[]", holds(1000));
        // Each -60 drag moves the gallery one label along. The first puts "1" at index 3 and gives
        // 500 ms holds; the next two drags give 250 ms and then 166 ms.
        host.perform("drag", "cg_gallery", "-60", "0");
        assertEquals("1", ((TextView) ((ViewGroup) view(R.id.cg_gallery)).getChildAt(3)).getText());
        assertTrue(holds(2000).startsWith("[500, 500, "));
        host.perform("drag", "cg_gallery", "-60", "0");
        assertTrue(holds(1000).startsWith("[250, 250, "));
        host.perform("drag", "cg_gallery", "-60", "0");
        assertTrue(holds(1000).startsWith("[166, 166, 166, "));
        // Off, one more drag, then on again. The 15 s that follow show a repeating mix of 333,
        // 1000 and 2000 ms holds, and the expected prefix pins the whole order down.
        host.perform("tap", "iv_switch");
        host.perform("drag", "cg_gallery", "-60", "0");
        host.perform("tap", "iv_switch");
        assertTrue(holds(15000).startsWith("[333, 333, 333, 333, 333, 1000, 1000, 1000, 1000, 1000, 1000, "
                + "333, 333, 333, 333, 333, 2000, 333, 333, 333, 333, 333, 333, 1000]"));
    }

    @Test
    public void brightnessPanelSetsWindowBrightnessAndBackClosesIt() {
        host.perform("tap", "iv_brightness");
        assertTrue(view(R.id.cv_brightness).isShown());
        // Opening the panel sets a window brightness override above 0, which the drags below then
        // move.
        float opened = host.main.get().getWindow().getAttributes().screenBrightness;
        assertTrue(opened > 0);
        // A (-100, 100) drag lowers the override while keeping it above 0; a (60, -60) drag raises
        // it again.
        host.perform("drag", "cv_brightness", "-100", "100");
        float dimmed = host.main.get().getWindow().getAttributes().screenBrightness;
        assertTrue(dimmed > 0 && dimmed < opened);
        host.perform("drag", "cv_brightness", "60", "-60");
        assertTrue(host.main.get().getWindow().getAttributes().screenBrightness > dimmed);
        // The first back only closes the panel and resets the override to
        // BRIGHTNESS_OVERRIDE_NONE; the second back finishes the activity, leaving host.main null.
        host.perform("back");
        assertFalse(view(R.id.cv_brightness).isShown());
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
                host.main.get().getWindow().getAttributes().screenBrightness, 0f);
        host.perform("back");
        assertNull(host.main);
    }

    @Test
    public void headingTurnsTheCompassDial() {
        // After a heading of 90 and 3 s of looper time, the dial's degrees field must have settled
        // at 270 (360 minus the heading), within 0.5.
        host.perform("heading", "90");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(270f, (float) ReflectionHelpers.getField(view(R.id.iv_compass), "degrees"), 0.5f);
    }

    @Test
    public void firstSwitchPressLoadsBannerAndLaterStartsLoadItAtOnce() {
        // Half a second after start no banner has loaded; it appears only after the first switch
        // press.
        host.perform("wait", "500");
        assertNull(banner());
        host.perform("tap", "iv_switch");
        until(() -> "1203040506_2008123".equals(banner()));
        // Back and launch show the activity again, and this time the same placement loads without
        // any switch press.
        host.perform("back");
        host.perform("launch");
        until(() -> "1203040506_2008123".equals(banner()));
    }

    @Test
    public void interstitialShowsFromTheSecondTorchOff() {
        // One on/off cycle followed by 1.5 s leaves no interstitial; the second torch-off brings
        // one, and tapping Close removes it.
        host.perform("tap", "iv_switch");
        host.perform("tap", "iv_switch");
        host.perform("wait", "1500");
        assertTrue(host.interstitials.isEmpty());
        host.perform("tap", "iv_switch");
        host.perform("tap", "iv_switch");
        until(() -> !host.interstitials.isEmpty());
        host.perform("tap", "Close");
        assertTrue(host.interstitials.isEmpty());
    }

    @Test
    public void blinkOffsLoadNoInterstitialOnlyTheSwitchOffDoes() {
        // Blinking turns the torch off many times during the 3 s wait, yet no interstitial
        // appears; the tap that switches the torch off does bring one.
        host.perform("tap", "iv_switch");
        host.perform("drag", "cg_gallery", "-60", "0");
        host.perform("wait", "3000");
        assertTrue(host.interstitials.isEmpty());
        host.perform("tap", "iv_switch");
        until(() -> !host.interstitials.isEmpty());
    }

    @Test
    public void startAndExitEventsReachFirebaseAndTheCollector() {
        // Back finishes the activity, which logs the exit event after the enter event logged at
        // start.
        host.perform("back");
        assertNull(host.main);
        List<String> logged = new ArrayList<>();
        // startApp nulled the FirebaseAnalytics instance, so only this test's events are listed;
        // each is written as name/ITEM_NAME.
        for (FirebaseAnalytics.Event event : FirebaseAnalytics.getInstance(host.app).events) {
            logged.add(event.name + "/" + event.params.getString(FirebaseAnalytics.Param.ITEM_NAME));
        }
        assertEquals("[f0100_flashlight_enter/f0100_flashlight_enter, f0100_flashlight_exit/f0100_flashlight_exit]",
                logged.toString());
        // Both events must also reach the collector as flash_torch records with the tracker's
        // appId as tid and the event name in data. until() allows for the upload finishing later.
        for (String data : new String[]{"f0100_flashlight_enter", "f0100_flashlight_exit"}) {
            until(() -> CollectorServer.records().stream().anyMatch(r -> r.tid == EventTracker.appId
                    && "flash_torch".equals(r.event) && data.equals(r.param("data"))));
        }
    }
}
