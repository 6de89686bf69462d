/*
 * Sets up analytics and ad mediation once per process, before any activity runs. Firebase
 * analytics goes first, then AppContext, then the tracker with EventTracker's app id and debug
 * output off, and last TAdManager from a built config.
 */
package com.cyrenex.cnlight;

import android.app.Application;

import com.cyrenex.cnlight.analytics.EventTracker;
import com.cyrenex.cnlight.analytics.FirebaseAnalyticsHelper;
import com.transsion.tracker.Analytics;
import com.transsion.core.AppContext;
import com.zero.mediation.config.TAdManager;

public class FlashApplication extends Application {

  @Override
  public void onCreate() {
    super.onCreate();

    FirebaseAnalyticsHelper.init(this);
    AppContext.init(this);
    Analytics.init(this, "GP", EventTracker.appId, false);
    Analytics.setDebugEnabled(false);

    TAdManager.init(new TAdManager.AdConfigBuilder()
        .setAppToken("YOUR_APP_TOKEN")
        .setAppId(0)
        .setAdxAppId(0)
        .setAdxToken("YOUR_ADX_TOKEN")
        .setDebug(false)
        .build());
  }
}
