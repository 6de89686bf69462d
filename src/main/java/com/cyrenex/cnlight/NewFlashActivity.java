/*
 * Runs a flashlight screen. A switch turns the camera torch on and off, a five-item gallery picks
 * steady light, one of three blink rates or an SOS pattern, a slider sets window brightness, and a
 * compass view follows sensor callbacks. A switch press flips flashing and calls setTorch;
 * scheduleBlink then posts blinkTask on the ball view's handler, and each run toggles the torch
 * and reposts itself while flashing is true. torchOn and blinkStep are shared by that task and the
 * click and gallery callbacks, all on the main thread. Switch presses and torch-off counts also
 * drive banner and interstitial loads through SspAdPresenter.
 */
package com.cyrenex.cnlight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrenex.cnlight.ad.SspAdPresenter;
import com.cyrenex.cnlight.analytics.EventTracker;
import com.cyrenex.cnlight.compass.sensor.CompassSensor;
import com.cyrenex.cnlight.compass.sensor.SensorCallbacks;
import com.cyrenex.cnlight.compass.view.CompassView;
import com.cyrenex.cnlight.view.BrightnessControllerView;
import com.cyrenex.cnlight.view.CustomGallery;
import com.transsion.core.utils.SharedPreferencesUtil;
import com.zero.mediation.ad.view.TAdView;

public class NewFlashActivity extends Activity implements SensorCallbacks.RotationListener {

  private ImageView switchView;
  private ImageView ballView;
  private BrightnessControllerView brightnessView;
  private CustomGallery galleryView;
  private Camera camera;
  private CompassSensor sensorController;
  private CompassView compassView;

  /**
   * Indexed by gallery position, but scheduleBlink switches on the position, not the text, so
   * reordering this array changes which pattern each label starts.
   */
  private static final String[] galleryLabels =
      new String[] { "3", "SOS", "0", "1", "2" };

  /**
   * SOS progress: blinkTask raises it just before each flash, and scheduleBlink reads it to pick a
   * 333 ms or 1000 ms delay. After the ninth flash scheduleBlink resets it to -1, so the next
   * raise starts again at 0.
   */
  private int blinkStep = -1;
  /**
   * Real torch state, changed only after setTorch's camera call returns. flashing is the switch
   * state the user chose, so in blink modes flashing stays true while torchOn alternates.
   */
  boolean torchOn = false;
  boolean flashing = false;
  private TAdView bannerAdView;
  private SspAdPresenter adPresenter;
  private int percent = 0;
  /**
   * Raised by each setTorch(false) made while the torch was on, blink phases included, even when
   * the camera call then fails.
   */
  private int torchOffCount = 0;

  /**
   * When flashing is false, a run that is still pending does not touch the torch. In SOS mode with
   * the torch off, it can still raise blinkStep.
   */
  private Runnable blinkTask = new Runnable() {

    @Override public void run() {
      if (!torchOn && galleryView.getCenterPosition() == 1) {
        // 提前加，因为我们闪烁节奏的判断是在开启后面的
        blinkStep++;
      }
      if (flashing && !isFinishing()) {
        // change flash light
        setTorch(!torchOn);
        scheduleBlink();
      }
    }
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.new_activity_flash);
    EventTracker.track("f0100_flashlight_enter");
    torchOffCount = 0;

    // Sensors start out paused here; onResume unpauses and starts them, and onStop pauses and
    // stops them again.
    sensorController = new CompassSensor(this, this);
    sensorController.initSensors();
    sensorController.setPaused(true);

    brightnessView = findViewById(R.id.cv_brightness);
    galleryView = findViewById(R.id.cg_gallery);
    switchView = findViewById(R.id.iv_switch);
    ballView = findViewById(R.id.iv_ball);
    compassView = findViewById(R.id.iv_compass);
    bannerAdView = findViewById(R.id.ad_banner_view);
    adPresenter = new SspAdPresenter(this);
    // The flag is stored by onClick on a switch press, so until the first press the banner first
    // loads only on that press.
    if (SharedPreferencesUtil.getInstance(getPackageName()).getBoolean("is_show_once")) {
      adPresenter.loadBanner(bannerAdView);
    }
    brightnessView.setOnScaleListener(new BrightnessControllerView.OnScaleListener() {
      @Override public void onScaled(float scaled) {
        Log.i("NewFlashActivity", "scaled=" + scaled);
        // A scale of 0.5 gives (int)127.5 = 127.
        setScreenBrightness((int)(scaled * 255));
      }
    });
    galleryView.setAdapter(new CustomGallery.CustomGalleryAdapter() {
      @Override public CustomGallery.CustomGalleryHolder onCreateHolder() {
        return createItemHolder();
      }

      @Override public void onBindView(CustomGallery.CustomGalleryHolder holder, int position) {
        bindItem((GalleryItemHolder) holder, position);
      }

      @Override public int getCount() {
        return galleryLabels.length;
      }

      public GalleryItemHolder createItemHolder() {
        return new GalleryItemHolder(LayoutInflater.from(NewFlashActivity.this)
            .inflate(R.layout.gallery_item, null));
      }

      public void bindItem(GalleryItemHolder holder, int position) {
        holder.label.setText(galleryLabels[position]);

        if (position == galleryView.getCenterPosition()) {
          holder.label.setTextColor(Color.rgb(93, 160, 0));//设置色值
        } else {
          holder.label.setTextColor(Color.rgb(100, 100, 100));
        }
      }
    });

    galleryView.setOnGalleryScrollListener(new CustomGallery.OnGalleryScrollListener() {
      @Override public void onSelected(int position) {
        // reset the blink step to 0;
        blinkStep = 0;
        // prepare to blink.
        scheduleBlink();
      }
    });
  }

  @Override protected void onResume() {
    super.onResume();

    sensorController.setPaused(false);
    sensorController.start();
  }

  @Override protected void onStop() {
    super.onStop();

    sensorController.setPaused(true);
    sensorController.stop();
  }

  /**
   * The sensor is built earlier in onCreate than compassView is assigned, so the null check covers
   * a callback arriving before that.
   */
  @Override public void onDegreesChanged(float degrees) {
    if (compassView != null) {
      compassView.updateDirection(degrees);
    }
  }

  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.iv_brightness:
        //open screen brightness change panel
        brightnessView.setVisibility(View.VISIBLE);
        // The slider value is reapplied when the panel opens, because onBackPressed hands
        // brightness back to the system when it closes the panel.
        setScreenBrightness((int)(255 * brightnessView.getCurrentScaled()));
        break;
      case R.id.iv_switch:
        // With a null receiver, registerReceiver returns the last sticky battery intent and
        // registers nothing.
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Integer math: level 30 of scale 200 gives 15 and is refused. A missing intent gives 0,
        // which skips the low-battery check.
        percent = battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
            / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Only turning the light on is refused at 1 to 15 percent; turning it off always goes
        // through.
        if (!flashing && percent > 0 && percent <= 15) {
          Toast.makeText(this, R.string.low_battery, Toast.LENGTH_SHORT).show();
          return;
        }
        blinkStep = 0;
        // Drops any pending blink so an older task cannot toggle the torch after the switch flips.
        ballView.getHandler().removeCallbacks(blinkTask);
        toggleFlashing();
        if (adPresenter != null){
          adPresenter.loadBanner(bannerAdView);
          SharedPreferencesUtil.getInstance(getPackageName()).putBoolean("is_show_once", true);
        }
        break;
    }
  }

  /**
   * make ball blink
   * delay time by selected label:
   *    3   -> 166ms
   *  SOS   -> 333ms, 1000ms for steps 3..5, 2000ms pause after step 8
   *    0   -> steady light
   *    1   -> 500ms
   *    2   -> 250ms
   */
  private void scheduleBlink() {
    // Removing first keeps at most one blinkTask queued, since both the task and the gallery
    // callback call this.
    ballView.getHandler().removeCallbacks(blinkTask);
    switch (galleryView.getCenterPosition()) {
      case 3:
        // flash constantly.
        ballView.postDelayed(blinkTask, 500);
        break;
      case 4:
        // flash fast constantly.
        ballView.postDelayed(blinkTask, 250);
        break;
      case 1:
        // Trace from a switch press. Flash 0 starts at step 0, and each later flash raises
        // blinkStep as it turns on. Flashes 0 to 2 last 333 ms, flashes 3 to 5 last 1000 ms both
        // on and off, and flashes 6 to 8 last 333 ms. The off phase after flash 8 waits 2000 ms
        // and sets -1.
        if (blinkStep >= 8 && !torchOn){
          ballView.postDelayed(blinkTask, 2000);
          blinkStep = -1;
        } else {
          ballView.postDelayed(blinkTask, blinkStep >= 3 && blinkStep <= 5 ? 1000 : 333);
        }
        break;
      case 0:
        ballView.postDelayed(blinkTask, 166);
        break;
      // Steady mode posts nothing, so blinking stops here. It relights the torch only if a blink
      // left it off while flashing.
      case 2:
        if (flashing && !torchOn) {
          setTorch(true);
        }
        break;
    }
  }

  /**
   * flashing is flipped last. The posted blinkTask still sees it as true, because it runs later on
   * the same main thread.
   */
  private void toggleFlashing() {
    if (!flashing) {
      setTorch(true);
      scheduleBlink();
    } else {
      setTorch(false);
      // From the second torch-off onward, each switch-off loads an interstitial.
      if (torchOffCount >= 2 && adPresenter != null) {
        adPresenter.loadInterstitial();
      }
    }

    flashing = !flashing;
    switchView.setSelected(flashing);
  }

  /**
   * Returns early when the torch is already in the requested state, so repeated offs neither count
   * nor touch the camera. On an exception torchOn keeps its old value, so ballView shows the real
   * state.
   */
  private void setTorch(boolean on) {
    if (torchOn == on) return;
    if (!on) {
      // Blink offs count too, but only a switch-off (toggleFlashing) loads an interstitial. The
      // count resets in onCreate.
      torchOffCount++;
    }
    //change the status of the flash
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        CameraManager cm = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        if (on) {
          cm.setTorchMode("0", true);
          torchOn = true;
        } else {
          cm.setTorchMode("0", false);
          torchOn = false;
        }
      } else {
        if (on) {
          // Older devices open the legacy Camera on each on and release it on each off, so the
          // field refers to an open camera only while torchOn is true.
          camera = Camera.open();
          Camera.Parameters parameters = camera.getParameters();
          parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
          camera.setParameters(parameters);
          torchOn = true;
        } else {
          Camera.Parameters parameters = camera.getParameters();
          parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
          camera.setParameters(parameters);
          camera.release();
          torchOn = false;
        }
      }
    } catch (Exception e) {
      Log.e("NewFlashActivity", "set flash light failed", e);
    }
    ballView.setSelected(torchOn);
  }

  private void setScreenBrightness(int brightness) {
    WindowManager.LayoutParams params = getWindow().getAttributes();
    // 128 gives about 0.502. 0 and the -1 passed from onBackPressed and onDestroy hand brightness
    // back to the system.
    params.screenBrightness =
        brightness <= 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : brightness / 255f;
    getWindow().setAttributes(params);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Once the permission for request code 0xFFEE is granted, a tap on the switch is replayed
    // through performClick.
    if (requestCode == 0xFFEE && grantResults != null && grantResults.length > 0 &&
        grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
      switchView.performClick();
    }
  }

  /**
   * Going through toggleFlashing makes exiting while lit count as a switch-off, which can load an
   * interstitial. Any queued blink is removed before the presenter destroys its banners.
   */
  @Override protected void onDestroy() {
    EventTracker.track("f0100_flashlight_exit");
    if (flashing) {
      toggleFlashing();
    }
    flashing = false;
    setScreenBrightness(-1);
    ballView.getHandler().removeCallbacks(blinkTask);
    adPresenter.onDestroy();
    super.onDestroy();
  }

  @Override public void onBackPressed() {
    // Back first closes the brightness panel and restores system brightness; only the next press
    // leaves.
    if (brightnessView.getVisibility() == View.VISIBLE) {
      brightnessView.setVisibility(View.GONE);
      setScreenBrightness(-1);
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Caches the item's label so bindItem sets text and colour without searching the view on each
   * bind.
   */
  public class GalleryItemHolder extends CustomGallery.CustomGalleryHolder {
    public TextView label;

    public GalleryItemHolder(View itemView) {
      super(itemView);
      label = itemView.findViewById(R.id.tv_gallery_item);
    }
  }
}
