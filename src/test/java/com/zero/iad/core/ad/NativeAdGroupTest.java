/*
 * Checks NativeAdGroup, which loads several self native ads in one request and hands them over
 * together through onAdLoaded with a list. The main test leaves out the ad for an installed app,
 * checks that images are fetched once before delivery, and binds each ad to its own view with one
 * impression ping per ad. It then checks clicks, the release of a binding, and the rejection of an
 * ad the group never loaded. A no-ad placement checks the failure code.
 */
package com.zero.iad.core.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zero.iad.core.IadTestSupport;
import com.zero.iad.core.ad.request.AdRequest2;
import com.zero.iad.core.api.BaseAdListener;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.TAdNativeInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeAdGroupTest {

    private Application app;
    private final List<String> events = new ArrayList<>();
    /**
     * Every delivered info is appended in order. Unlike events, load does not clear this list.
     */
    private final List<TAdNativeInfo> ads = new ArrayList<>();

    private final BaseAdListener listener = new BaseAdListener() {
        @Override
        public void onAdLoaded(List<TAdNativeInfo> infos) {
            ads.addAll(infos);
            events.add("loaded " + infos.size());
        }

        @Override
        public void onAdClicked() {
            events.add("clicked");
        }

        @Override
        public void onAdFailed(TAdError error) {
            events.add("failed " + error.getErrorCode());
        }
    };

    @Before
    public void setUp() throws Exception {
        app = IadTestSupport.start();
    }

    private NativeAdGroup load(String placementId) throws Exception {
        events.clear();
        // Asks for up to 3 ads. The assertion below expects two of them once the installed app's
        // ad is left out.
        NativeAdGroup group = new NativeAdGroup(app, placementId, 3);
        group.setAdRequest(new AdRequest2.AdRequestBuilder().setListener(listener).build());
        group.loadAd();
        assertTrue(IadTestSupport.await(() -> !events.isEmpty()));
        return group;
    }

    /**
     * The layout's only child is a TextView with the title, so getChildAt(0) later reaches that
     * title for the click.
     */
    private LinearLayout adView(TAdNativeInfo info) {
        LinearLayout layout = new LinearLayout(app);
        TextView title = new TextView(app);
        title.setText(info.getTitle());
        layout.addView(title);
        return layout;
    }

    @Test
    public void loadsSeveralSelfAdsLeavingOutInstalledAppsAndBindsEach() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        installed.setLongVersionCode(1);
        shadowOf(app.getPackageManager()).installPackage(installed);

        NativeAdGroup group = load("tad_native_group");
        assertEquals("[loaded 2]", events.toString());
        assertEquals("Torch Pro", ads.get(0).getTitle());
        assertEquals("Compass Plus", ads.get(1).getTitle());
        // the images were cached before the ads were handed over; the main image's drawable is dropped
        assertEquals(1, AdServer.received("cdn.adplatform.example", "/img/360x200/f44336").size());
        assertEquals(1, AdServer.received("cdn.adplatform.example", "/img/360x200/2196f3").size());
        assertNotNull(ads.get(0).getIconImage().getDrawable());

        LinearLayout first = adView(ads.get(0));
        group.bindAdView(first, ads.get(0));
        group.bindAdView(adView(ads.get(1)), ads.get(1));
        // Two binds must produce two impression pings for this placement. count filters by sid, so
        // requests for other placements do not disturb the total.
        assertTrue(IadTestSupport.await(() -> IadTestSupport.count("et.adplatform.example", "/imp", "tad_native_group") == 2));

        // The click callback is asserted without waiting, so it runs during performClick. The
        // click ping is sent in the background and is awaited.
        first.getChildAt(0).performClick();
        assertEquals("[loaded 2, clicked]", events.toString());
        assertEquals("https://www.adplatform.example/landing/tad_native_group",
                shadowOf(app).getNextStartedActivity().getStringExtra("url"));
        assertTrue(IadTestSupport.await(() -> IadTestSupport.count("et.adplatform.example", "/clk", "tad_native_group") == 1));

        group.bindAdEvents(ads.get(0));
        // After bindAdEvents on the first ad, its layout has no click handling left, so
        // performClick returns false.
        assertFalse(first.performClick());
        TAdNativeInfo foreign = new TAdNativeInfo();
        // This TAdNativeInfo was never loaded by the group, so binding it is reported through
        // onAdFailed with REGISTER_VIEW_ERROR instead of throwing.
        group.bindAdView(adView(foreign), foreign);
        assertEquals("[loaded 2, clicked, failed " + TAdError.REGISTER_VIEW_ERROR.getErrorCode() + "]", events.toString());
        group.destroy();
    }

    @Test
    public void noAdFailsWithTheServersReason() throws Exception {
        load("tad_none");
        assertEquals("[failed 2]", events.toString());
    }
}
