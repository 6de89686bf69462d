package com.zero.iad.core.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zero.iad.core.IadTestSupport;
import com.zero.iad.core.ad.request.AdRequest2;
import com.zero.iad.core.api.BaseAdListener;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.ui.activity.TAdExposureActivity;
import com.zero.iad.core.widget.TAdNativeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeAdLoaderTest {

    private Application app;
    private final List<String> events = new ArrayList<>();
    private TAdNativeInfo loaded;

    private final BaseAdListener listener = new BaseAdListener() {
        @Override
        public void onNativeInfoLoaded(TAdNativeInfo info) {
            loaded = info;
            events.add("loaded " + info.getTitle());
        }

        @Override
        public void onAdShow() {
            events.add("show");
        }

        @Override
        public void onNativeInfoClicked(TAdNativeInfo info) {
            events.add("clicked " + info.getcId());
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

    private NativeAdLoader load(String placementId) throws Exception {
        events.clear();
        NativeAdLoader loader = new NativeAdLoader(app, placementId);
        loader.setAdRequest(new AdRequest2.AdRequestBuilder().setListener(listener).build());
        loader.loadAd();
        assertTrue(IadTestSupport.await(() -> !events.isEmpty()));
        return loader;
    }

    @Test
    public void selfNativeBindsInTheNativeViewReportsItsClickAndIsReleased() throws Exception {
        NativeAdLoader loader = load("tad_native");
        assertEquals("[loaded Torch Pro]", events.toString());
        assertTrue(loader.isAdLoaded());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        TextView title = new TextView(activity);
        title.setText(loaded.getTitle());
        ImageView image = new ImageView(activity);
        layout.addView(title);
        layout.addView(image);
        TAdNativeView nativeView = new TAdNativeView(activity);
        activity.setContentView(nativeView);
        nativeView.addNativeAdView(layout, loaded);
        nativeView.setImageView(image, loaded);
        loader.registerView(nativeView, Arrays.asList(title, image), loaded);
        assertEquals(View.VISIBLE, nativeView.getVisibility());
        assertTrue(IadTestSupport.await(() -> image.getDrawable() != null));
        assertTrue(IadTestSupport.await(() -> IadTestSupport.count("et.adplatform.example", "/imp", "tad_native") == 1));

        title.performClick();
        assertEquals("[loaded Torch Pro, show, clicked c-501]", events.toString());
        Intent landing = shadowOf(app).getNextStartedActivity();
        assertEquals(TAdExposureActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals(2, landing.getIntExtra("webViewFlag", 0));
        assertTrue(IadTestSupport.await(() -> IadTestSupport.count("et.adplatform.example", "/clk", "tad_native") == 1));

        loader.unregisterAdEvents(loaded);
        assertFalse(title.performClick());
        loader.destroy();
        assertNull(loader.getAdRequest());
    }

    @Test
    public void aViewRegisteredBeforeDestroyStillReportsItsClick() throws Exception {
        NativeAdLoader loader = load("tad_native");
        TextView title = new TextView(app);
        loader.registerView(new LinearLayout(app), Arrays.asList((View) title), loaded);
        loader.destroy();
        title.performClick();
        assertTrue(IadTestSupport.await(() -> IadTestSupport.count("et.adplatform.example", "/clk", "tad_native") == 1));
    }

    @Test
    public void facebookAndAdmobAdaptersAreAskedAndDeclineAndNoAdFails() throws Exception {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);
        load("tad_native_fan");
        assertEquals("[failed " + TAdError.PLATFORM_IS_NOT_EXIT.getErrorCode() + "]", events.toString());
        load("tad_native_admob");
        assertEquals("[failed " + TAdError.PLATFORM_IS_NOT_EXIT.getErrorCode() + "]", events.toString());
        load("tad_none");
        assertEquals("[failed 2]", events.toString());
    }
}
