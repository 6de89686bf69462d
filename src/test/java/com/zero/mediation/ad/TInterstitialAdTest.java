/*
 * Loads an interstitial for each of two slots and shows it from inside the load callback. It
 * checks that showing starts AudienceNetworkActivity. It also checks that the listener hears load
 * and show first, and closed only once that activity has been finished and torn down.
 */
package com.zero.mediation.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.ads.AudienceNetworkActivity;
import com.zero.common.bean.TAdRequestBody;
import com.zero.mediation.MediationTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TInterstitialAdTest extends MediationTestBase {

    @Test
    public void interstitialLoadsShowsAndCloses() throws Exception {
        initSdk();
        for (String slot : new String[]{"2008124", "2008127"}) {
            // A one-element array lets the anonymous listener reach the ad, because the ad is
            // assigned only after the listener exists.
            final TInterstitialAd[] ad = new TInterstitialAd[1];
            Events events = new Events() {
                @Override
                public void onAllianceLoad() {
                    super.onAllianceLoad();
                    // Showing from onAllianceLoad means the show happens during the load wait, so
                    // the started activity is already queued when waitFor returns.
                    ad[0].show();
                }
            };
            ad[0] = new TInterstitialAd(app, slot);
            ad[0].setRequestBody(new TAdRequestBody.AdRequestBodyBuild().setAllianceListener(events)
                    .showInterstitialAdByApk(true).build());
            ad[0].loadAd();
            waitFor(events::ended);
            Intent shown = shadowOf(app).getNextStartedActivity();
            assertEquals(AudienceNetworkActivity.class.getName(), shown.getComponent().getClassName());
            ActivityController<AudienceNetworkActivity> screen = Robolectric.buildActivity(AudienceNetworkActivity.class, shown).setup();
            assertEquals("[load, show]", events.events.toString());
            Activity activity = screen.get();
            // finish() must come before destroy so that isFinishing() is true in the activity's
            // onDestroy, which is the only place it reports the ad dismissed. Without it the list
            // would stay at load and show.
            activity.finish();
            screen.pause().stop().destroy();
            assertEquals("[load, show, closed]", events.events.toString());
        }
    }
}
