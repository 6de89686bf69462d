/*
 * run reads the action file, applies HostSettings and starts CollectorServer and SspServer. It
 * then creates the app and device through launch, drives them with perform, prints screen() after
 * each step, and calls leave at the end. The host keeps the activity controllers: main for the
 * app's screen, null once it is left, and a stack of AudienceNetworkActivity screens above it.
 * follow keeps these in step with the activities the app starts and finishes. Time moves only
 * while the main looper idles, so each action ends with the looper idle.
 */
package com.cyrenex.cnlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zero.mediation.ad.view.TAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import standin.CollectorServer;
import standin.HostSettings;
import standin.SspServer;

/**
 * The start command's host (./run), not a test: surefire runs it only when named (-Dtest=AppHost).
 * It is the device: settings and stand-in servers before FlashApplication.onCreate, camera "0"
 * with a flash, an orientation sensor and the Facebook app; it starts NewFlashActivity as the
 * launcher does and performs the actions of the file in -Dactions, printing the screen after each.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class AppHost {
    /** A phone's screen. */
    static final String SCREEN = "w360dp-h640dp";

    Application app;
    ActivityController<NewFlashActivity> main;
    /**
     * Newest interstitial at the head; push and peek both work there.
     */
    final Deque<ActivityController<AudienceNetworkActivity>> interstitials = new ArrayDeque<>();
    /**
     * The torch state last reported by the torch callback.
     */
    boolean torch;
    /** The clock times of the torch's changes during the action: positive on, negative off. */
    final List<Long> torchChanges = new ArrayList<>();
    /**
     * Uptime at launch; printed torch times are relative to it.
     */
    long launched;
    /**
     * How many Firebase events screen() has printed, so each event is printed once.
     */
    int firebaseSeen;
    /**
     * Reused between draws while the window keeps its size.
     */
    Bitmap frame;

    @Test
    public void run() throws Exception {
        String file = System.getProperty("actions");
        List<String> actions = file == null ? List.of() : Files.readAllLines(Paths.get(file));
        HostSettings.apply();
        CollectorServer.start();
        SspServer.start();
        // With lazy loading on, getApplication creates the application and runs its onCreate, so
        // settings and servers must be in place first.
        AppHost host = launch(RuntimeEnvironment.getApplication());
        System.out.println("> (launcher) start\n" + host.screen());
        for (String line : actions) {
            // The trimmed line split on whitespace: "drag iv_ball 0 -120" gives drag, iv_ball, 0,
            // -120, and a blank line gives one empty word.
            String[] action = line.trim().split("\\s+");
            if (action[0].isEmpty() || action[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            // quit ends the actions, but leave still runs afterwards.
            if (action[0].equals("quit")) {
                break;
            }
            try {
                host.perform(action);
            } catch (RuntimeException e) {
                System.out.println("  cannot: " + e);
            }
            System.out.println(host.screen());
        }
        host.leave();
        System.out.println(host.screen());
    }

    /** The device around the started app, then the launcher's start of its screen. */
    public static AppHost launch(Application app) {
        AppHost host = new AppHost();
        host.app = app;
        // Robolectric moves its clock a frame's delay on when a frame is asked for (15 ms): at 1 ms,
        // posted work runs within a millisecond of its time.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        // Camera "0" gets a flash unit; the callback below records each torch change reported on
        // the main looper.
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager camera = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(camera).addCamera("0", flash);
        camera.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                host.torch = enabled;
                // The sign carries the state: on at 1500 is stored as 1500, off at 2300 as -2300.
                host.torchChanges.add(enabled ? SystemClock.uptimeMillis() : -SystemClock.uptimeMillis());
            }
        }, new Handler(Looper.getMainLooper()));
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Without this, getDefaultSensor(TYPE_ORIENTATION) finds no sensor and the heading action
        // has nothing to send from.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Installs a package named com.facebook.katana so the package manager reports it.
        shadowOf(app.getPackageManager()).installPackage(facebook);
        // Taken before the launch, so torch changes made while starting count from here.
        host.launched = SystemClock.uptimeMillis();
        host.perform("launch");
        return host;
    }

    public void perform(String... action) {
        // Start of this action; wait measures its duration from here.
        long actionStart = SystemClock.uptimeMillis();
        // Cleared per action, so screen() shows only this action's torch changes.
        torchChanges.clear();
        switch (action[0]) {
            case "launch": // the launcher icon again, after the screen was left
                // Only when there is no screen; launching while the app is shown does nothing.
                if (main == null) {
                    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                    // Built with the launcher's intent and brought through create, start,
                    // postCreate and resume, as a start from the icon would be.
                    main = Robolectric.buildActivity(NewFlashActivity.class, launcher).create().start()
                            .postCreate(null).resume();
                    // A device's first traversal measures the window twice (the size it asks for,
                    // then the frame it is given) before its layout; Robolectric's measures once.
                    DisplayMetrics display = app.getResources().getDisplayMetrics();
                    main.get().getWindow().getDecorView().measure(
                            View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
                    main.visible();
                }
                break;
            case "tap":
                // A tap is a touch with no movement.
                touch(find(action[1]), 0, 0);
                break;
            case "drag":
                // dx and dy are pixels: "drag iv_ball 0 100" moves the finger 100 px down.
                touch(find(action[1]), Float.parseFloat(action[2]), Float.parseFloat(action[3]));
                break;
            case "back":
                // Down and up both go to the top screen, so back reaches a shown interstitial
                // before the app's screen.
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "heading":
                SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
                // An orientation event with the heading in degrees as its first value and 0 for
                // the other two.
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION))
                        .setValues(new float[]{Float.parseFloat(action[1]), 0, 0})
                        .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
                break;
            case "wait": // the clock moves 10 ms at a time, in step with real time for HTTP answers
                // Each step idles at most the time left, so wait 25 idles 10, 10 and 5 ms. follow
                // runs after each step, so screens started meanwhile are built during the wait.
                // The loop ends when the looper's clock reaches actionStart plus the wait.
                for (long end = actionStart + Long.parseLong(action[1]), now = actionStart; now < end;
                        now = SystemClock.uptimeMillis()) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, end - now)));
                    follow();
                    sleep(10);
                }
                break;
            case "screenshot":
                screenshot(action[1]);
                break;
            default:
                System.out.println("  unknown action: " + action[0]);
        }
        // Every action ends by running due work and bringing the screens up to date.
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    /** The screen on top: a shown interstitial, else the app's. */
    Activity top() {
        if (!interstitials.isEmpty()) {
            return interstitials.peek().get();
        }
        // Actions that need a screen fail from the moment the app is left until the next launch.
        if (main == null) {
            throw new IllegalStateException("the app's screen was left (launch starts it again)");
        }
        return main.get();
    }

    /** The display draws the top window, as a device does each frame (views size themselves in onDraw). */
    Bitmap draw() {
        View decor = top().getWindow().getDecorView();
        // A new bitmap is made only when the window's size has changed.
        if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) {
            frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        }
        decor.draw(new Canvas(frame));
        return frame;
    }

    /** A view of the top screen by id name, else by its text (an interstitial's Close). */
    View find(String name) {
        View root = top().getWindow().getDecorView();
        // getIdentifier gives 0 for a name that is no id, and the view is then looked up by its
        // text.
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        View view = id != 0 ? root.findViewById(id) : withText(root, name);
        if (view == null) {
            throw new IllegalArgumentException("no view " + name + " on the screen");
        }
        return view;
    }

    private static View withText(View view, String text) {
        // Case-insensitive match on the whole text, searched depth first in child order; the first
        // match wins.
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger down on the view's centre, moved by dx, dy in ten steps, and lifted. */
    void touch(View view, float dx, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The view's centre in window coordinates, the coordinates the activity's
        // dispatchTouchEvent takes.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        Activity screen = top();
        long down = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // No moves without an offset; otherwise ten even steps, so dy 100 moves to y+10, y+20 and
        // so on up to y+100, and the finger lifts at the last point.
        for (int i = 1; i <= 10 && (dx != 0 || dy != 0); i++) {
            screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** What the system does with started and finished screens. */
    void follow() {
        Intent started;
        // Drains every intent started since the last call; only AudienceNetworkActivity is built,
        // and any other intent is printed.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            if (started.getComponent() != null
                    && AudienceNetworkActivity.class.getName().equals(started.getComponent().getClassName())) {
                // The app's screen pauses and stops only for the first interstitial over it.
                if (interstitials.isEmpty() && main != null) {
                    main.pause().stop();
                }
                // setup takes the interstitial through create, start, postCreate, resume and
                // visible.
                interstitials.push(Robolectric.buildActivity(AudienceNetworkActivity.class, started).setup());
            } else {
                System.out.println("  started " + started);
            }
        }
        // Finishing interstitials are removed from the top down; when the last one goes, the app's
        // screen comes back through restart, start and resume.
        while (!interstitials.isEmpty() && interstitials.peek().get().isFinishing()) {
            interstitials.pop().pause().stop().destroy();
            if (interstitials.isEmpty() && main != null) {
                main.restart().start().resume();
            }
        }
        // A finished app screen is destroyed and main is cleared, which screen() reports as
        // screen=left.
        if (main != null && main.get().isFinishing()) {
            main.pause().stop().destroy();
            main = null;
        }
        // Drawn only when a window exists and has been laid out with a width.
        if ((main != null || !interstitials.isEmpty()) && top().getWindow().getDecorView().getWidth() > 0) {
            draw();
        }
    }

    /** Quit: the app's screen ends (onDestroy) if it is still there. */
    public void leave() {
        // Cleared first, so the last screen() lists only torch changes made while the screens
        // close.
        torchChanges.clear();
        while (!interstitials.isEmpty()) {
            interstitials.pop().pause().stop().destroy();
        }
        if (main != null) {
            main.pause().stop().destroy();
            main = null;
        }
        // Runs the work posted while the screens closed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void screenshot(String name) {
        File file = new File(name);
        if (!file.isAbsolute()) {
            // A relative name resolves against the caller.dir property, or else the working
            // directory.
            file = new File(System.getProperty("caller.dir", "."), name);
        }
        Bitmap bitmap = draw();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            // Rethrown unchecked, so run prints it as a failed action.
            throw new java.io.UncheckedIOException(e);
        }
        System.out.println("  wrote " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    /** What the screen shows, one line, with the torch's changes and Firebase's new events. */
    public String screen() {
        StringBuilder line = new StringBuilder();
        if (!torchChanges.isEmpty()) {
            line.append("  torch changes at ms since the start:");
            for (long change : torchChanges) {
                // Times are relative to launch: with launched 1000, a stored -3500 prints " off
                // 2500,".
                line.append(change > 0 ? " on " : " off ").append(Math.abs(change) - launched).append(',');
            }
            line.append('\n');
        }
        List<FirebaseAnalytics.Event> events = FirebaseAnalytics.getInstance(app).events;
        // Continues from firebaseSeen, so only events new since the last call are printed.
        for (; firebaseSeen < events.size(); firebaseSeen++) {
            line.append("  firebase: ").append(events.get(firebaseSeen).name).append('\n');
        }
        line.append("  torch=").append(torch ? "on" : "off");
        if (main == null) {
            return line.append(" screen=left").toString();
        }
        NewFlashActivity activity = main.get();
        ViewGroup gallery = activity.findViewById(R.id.cg_gallery);
        View panel = activity.findViewById(R.id.cv_brightness);
        TAdView banner = activity.findViewById(R.id.ad_banner_view);
        // The banner's first child, the ad view it holds, if any.
        View held = banner.getChildCount() == 0 ? null : banner.getChildAt(0);
        // The compass view's private degrees field, read by reflection.
        float compass = ReflectionHelpers.getField(activity.findViewById(R.id.iv_compass), "degrees");
        // gallery prints the text of its fourth child, or "?" when it has fewer than four
        // children; toast shows the latest toast of the whole run.
        line.append(" switch=").append(activity.findViewById(R.id.iv_switch).isSelected() ? "selected" : "not-selected")
                .append(" ball=").append(activity.findViewById(R.id.iv_ball).isSelected() ? "selected" : "not-selected")
                .append(" gallery=").append(gallery.getChildCount() > 3 ? ((TextView) gallery.getChildAt(3)).getText() : "?")
                .append(" panel=").append(panel.isShown() ? "shown" : "hidden")
                .append(" brightness=").append(activity.getWindow().getAttributes().screenBrightness)
                .append(" compass=").append(String.format("%.1f", compass))
                .append(" banner=").append(held == null ? "empty" : held instanceof AdView
                        ? "FacebookBanner(" + ((AdView) held).getPlacementId().trim() + ")" : held.getClass().getSimpleName())
                .append(" interstitial=").append(interstitials.isEmpty() ? "none" : "shown(" + interstitials.size() + ")")
                .append(" toast=").append(ShadowToast.getLatestToast() == null ? "none" : ShadowToast.getTextOfLatestToast());
        return line.toString();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the interruption is not lost.
            Thread.currentThread().interrupt();
        }
    }
}
