package com.zero.adx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.transsion.core.AppContext;
import com.zero.adx.bean.request.ImpBean;
import com.zero.adx.config.TAdManager;
import com.zero.common.bean.TAdErrorCode;
import com.zero.adx.listener.DrawableResponseListener;
import com.zero.adx.listener.JsonResponseListener;
import com.zero.adx.request.AdServerRequest;
import com.zero.adx.request.DownloadRequest;
import com.zero.adx.request.EventRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import standin.AdxServer;
import standin.StandinServers;

/**
 * A caller's use of the ADX requests against the stand-in (mvn -q test -Dtest=AdxExample): asks
 * for the ads of three placements, fires each ad's impression tracker, downloads its image.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdxExample {

    /**
     * Every request increments this counter before it starts, and exactly one of its two callbacks
     * decrements it. An ad answer adds its follow-up requests before removing itself, so the
     * counter never hits zero too early: one placement with two ads goes 1, 3, 5, then 4 after its
     * own callback, and ends at 0.
     */
    private final AtomicInteger pending = new AtomicInteger();

    @Test
    public void run() throws Exception {
        // The context and the ad config must be set before any request is built.
        AppContext.init(RuntimeEnvironment.getApplication());
        TAdManager.init(new TAdManager.AdConfigBuilder().setAppId(7).setAppToken("tok-7").build());
        AdxServer.start();
        // The three placements are requested together, and each reports through either its success
        // or its error callback.
        for (String placement : new String[] {"adx_banner_1", "adx_rect_2", "adx_none"}) {
            requestAds(placement);
        }
        long end = System.currentTimeMillis() + 15000;
        // The loop ends when nothing is pending or the deadline passes, whichever comes first.
        while (pending.get() > 0 && System.currentTimeMillis() < end) {
            // Running the main looper's queued work lets any callbacks posted there run; the sleep
            // gives the network threads real time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The recorded requests are printed even if the deadline cut the wait short.
        System.out.println("stand-in received:");
        for (StandinServers.Request request : StandinServers.requests()) {
            System.out.println("  " + request);
        }
    }

    private void requestAds(final String placement) {
        ImpBean imp = new ImpBean();
        imp.setPlacementId(placement);
        pending.incrementAndGet();
        new AdServerRequest().setPlacementId(placement).setImpList(Collections.singletonList(imp))
                .setListener(new JsonResponseListener<JsonObject>() {
                    @Override
                    protected void onRequestSuccess(int statusCode, JsonObject answer) {
                        System.out.println(placement + ": " + statusCode + " " + answer);
                        for (JsonElement ad : answer.getAsJsonArray("ads")) {
                            String adId = ad.getAsJsonObject().get("adId").getAsString();
                            // Only the first impression tracker of each ad is fired.
                            fireTracker(adId, ad.getAsJsonObject().getAsJsonArray("impTrackers").get(0).getAsString());
                            download(adId, ad.getAsJsonObject().get("image").getAsString());
                        }
                        // The decrement comes after the loop, so the tracker and download
                        // increments are already counted.
                        pending.decrementAndGet();
                    }

                    @Override
                    protected void onRequestError(TAdErrorCode error) {
                        System.out.println(placement + ": error " + error);
                        pending.decrementAndGet();
                    }
                }).netRequestPreExecute();
    }

    private void fireTracker(final String adId, String url) {
        pending.incrementAndGet();
        new EventRequest().setUrl(url).setListener(new JsonResponseListener<String>() {
            @Override
            protected void onRequestSuccess(int statusCode, String response) {
                System.out.println("  " + adId + " impression tracked: " + statusCode);
                pending.decrementAndGet();
            }

            @Override
            protected void onRequestError(TAdErrorCode error) {
                System.out.println("  " + adId + " tracker error " + error);
                pending.decrementAndGet();
            }
        }).netRequestPreExecute();
    }

    private void download(final String adId, String url) {
        pending.incrementAndGet();
        new DownloadRequest().setUrl(url).setListener(new DrawableResponseListener() {
            @Override
            public void onRequestSuccess(int statusCode, Drawable drawable) {
                // The printed size is the decoded image's intrinsic width and height.
                System.out.println("  " + adId + " image: " + drawable.getIntrinsicWidth() + "x"
                        + drawable.getIntrinsicHeight());
                pending.decrementAndGet();
            }

            @Override
            protected void onRequestError(TAdErrorCode error) {
                System.out.println("  " + adId + " image error " + error);
                pending.decrementAndGet();
            }
        }).netRequestPreExecute();
    }
}
