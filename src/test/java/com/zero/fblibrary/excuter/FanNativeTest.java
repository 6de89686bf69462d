/*
 * Tests FanNative loading on top of MediationTestBase. load builds a FanNative for a placement id,
 * ad count and ad type, attaches a NativeEvents listener through a request body, and starts
 * loading. It waits for the first event and then puts the class name at the front of the log, so
 * results read as "[FanNative, load:2]". Each loaded FanNative is kept in natives in load order,
 * so a later step can register a view for a specific one.
 */
package com.zero.fblibrary.excuter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.transsion.core.utils.SharedPreferencesUtil;
import com.zero.common.bean.TAdNativeInfo;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.constant.Constants;
import com.zero.fblibrary.excuter.holder.NativeAdViewHolder;
import com.zero.mediation.MediationTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FanNativeTest extends MediationTestBase {

    /**
     * Adds the delivered infos and a "load:n" entry; the show, click and error:code entries in the
     * expected logs come from Events.
     */
    static class NativeEvents extends Events {
        final List<TAdNativeInfo> infos = new ArrayList<>();

        @Override
        public void onAllianceLoad(List<TAdNativeInfo> adNativeInfos) {
            infos.addAll(adNativeInfos);
            events.add("load:" + adNativeInfos.size());
        }
    }

    private NativeEvents load(String pmid, int count, int adType) throws Exception {
        FanNative fanNative = new FanNative(app, "cid", pmid, count, adType, null);
        NativeEvents events = new NativeEvents();
        fanNative.setRequestBody(new TAdRequestBody.AdRequestBodyBuild().setAllianceListener(events).build());
        fanNative.loadAd();
        // Only the first event is awaited; show and click are added later, as the first test
        // shows.
        waitFor(() -> !events.events.isEmpty());
        // Inserting at index 0 after the wait puts the class name before every event, including
        // the ones already logged.
        events.events.add(0, fanNative.getClass().getSimpleName());
        natives.add(fanNative);
        return events;
    }

    /**
     * In the first test, index 0 is the two-ad native group and index 1 is the native banner.
     */
    private final List<FanNative> natives = new ArrayList<>();

    @Test
    public void nativeAdsLoadAndBindIntoAView() throws Exception {
        NativeEvents group = load("1203040506_2008126", 2, Constants.AdType.NATIVE);
        assertEquals("[FanNative, load:2]", group.events.toString());
        assertEquals("Advertiser of 1203040506_2008126", group.infos.get(0).getTitle());
        NativeEvents banner = load("1203040506_2008128", 1, Constants.AdType.NATIVE_BANNER);
        assertEquals("[FanNative, load:1]", banner.events.toString());

        FrameLayout layout = new FrameLayout(app);
        NativeAdViewHolder holder = new NativeAdViewHolder();
        // Binding puts an AdIconView at child 0 and a MediaView at child 1 of the layout.
        holder.bindView(layout, banner.infos.get(0));
        assertTrue(layout.getChildAt(0) instanceof AdIconView);
        assertTrue(layout.getChildAt(1) instanceof MediaView);
        // natives.get(1) is the FanNative that loaded banner.infos, so the registration and the
        // info belong to the same ad.
        natives.get(1).registerViewForInteraction(layout, Collections.<View>singletonList(layout), banner.infos.get(0));
        settle();
        layout.performClick();
        // With the view registered and the looper settled, a show entry appears, and a click on
        // the layout adds click.
        assertEquals("[FanNative, load:1, show, click]", banner.events.toString());
        holder.destroy();
        // destroy on the holder leaves the layout with no children.
        assertEquals(0, layout.getChildCount());
    }

    @Test
    public void sensitiveOrMissingAdsEndInErrors() throws Exception {
        // The keyword list includes 2008129, which also ends the placement id loaded next; that
        // load ends in error 6009 instead of a load.
        SharedPreferencesUtil.getInstance(Constants.SP_NAME).putString("sensitive_keywords", "lottery, 2008129");
        assertEquals("[FanNative, error:6009]", load("1203040506_2008129", 1, Constants.AdType.NATIVE).events.toString());
        // An empty placement id ends in error 1001.
        assertEquals("[FanNative, error:1001]", load("", 2, Constants.AdType.NATIVE).events.toString());
        setFacebookInstalled(false);
        // The same placement id that loaded in the first test ends in error 6008 once Facebook is
        // marked as not installed.
        assertEquals("[FanNative, error:6008]", load("1203040506_2008126", 1, Constants.AdType.NATIVE).events.toString());
    }
}
