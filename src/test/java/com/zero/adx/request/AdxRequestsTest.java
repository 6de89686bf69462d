package com.zero.adx.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.transsion.core.AppContext;
import com.transsion.core.device.DeviceUtil;
import com.transsion.core.util.EncodeUtil;
import com.zero.adx.bean.request.ImpBean;
import com.zero.adx.config.TAdManager;
import com.zero.common.bean.TAdErrorCode;
import com.zero.adx.listener.DrawableResponseListener;
import com.zero.adx.listener.JsonResponseListener;
import com.zero.adx.util.CacheDirUtil;
import com.zero.adx.util.CarrierUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.AdxServer;
import standin.StandinServers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdxRequestsTest {

    private static final String CDN = "https://cdn.adplatform.example";

    /** The ad server's answer as a caller reads it. */
    public static class AdAnswer {
        int code;
        List<Ad> ads;
    }

    public static class Ad {
        String adId;
        String image;
        List<String> impTrackers;
    }

    /**
     * Keeps start types, parsed answers and errors in arrival order, so a test can check both the
     * count and the order of callbacks.
     */
    static class AdListener extends JsonResponseListener<AdAnswer> {
        final List<Integer> starts = new ArrayList<>();
        final List<AdAnswer> answers = new ArrayList<>();
        final List<TAdErrorCode> errors = new ArrayList<>();

        @Override
        public void onRequestStart(int requestType) {
            // The tests expect type 1 for a plain ad request and type 0 when cache mode 4 is set.
            starts.add(requestType);
        }

        @Override
        protected void onRequestSuccess(int statusCode, AdAnswer response) {
            answers.add(response);
        }

        @Override
        protected void onRequestError(TAdErrorCode error) {
            errors.add(error);
        }
    }

    static class TextListener extends JsonResponseListener<String> {
        final List<Integer> statuses = new ArrayList<>();
        final List<TAdErrorCode> errors = new ArrayList<>();

        @Override
        protected void onRequestSuccess(int statusCode, String response) {
            statuses.add(statusCode);
        }

        @Override
        protected void onRequestError(TAdErrorCode error) {
            errors.add(error);
        }
    }

    static class ImageListener extends DrawableResponseListener {
        final List<Drawable> drawables = new ArrayList<>();
        final List<TAdErrorCode> errors = new ArrayList<>();

        @Override
        public void onRequestSuccess(int statusCode, Drawable drawable) {
            drawables.add(drawable);
        }

        @Override
        protected void onRequestError(TAdErrorCode error) {
            errors.add(error);
        }
    }

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        // Debug mode is set here but not in AdxExample; the other config values match it.
        TAdManager.init(new TAdManager.AdConfigBuilder().setAppId(7).setAppToken("tok-7").setDebug(true).build());
        AdxServer.start();
        // Without this, requests from earlier tests in the sandbox would show up in recorded.
        StandinServers.clearRequests();
    }

    /**
     * A single ImpBean carries the same placement id, which the body check later expects as
     * impList [{"placementId":...}].
     */
    private static AdServerRequest adRequest(String placementId, AdListener listener) {
        ImpBean imp = new ImpBean();
        imp.setPlacementId(placementId);
        return new AdServerRequest().setPlacementId(placementId).setImpList(Collections.singletonList(imp))
                .setListener(listener);
    }

    /**
     * The condition is checked again after the loop, so a timeout fails with "timed out" instead
     * of letting later asserts fail on empty lists.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Matches by path prefix and keeps the recording order, so get(0) is the first matching
     * request.
     */
    private static List<StandinServers.Request> recorded(String path) {
        List<StandinServers.Request> found = new ArrayList<>();
        for (StandinServers.Request request : StandinServers.requests()) {
            if (request.path.startsWith(path)) {
                found.add(request);
            }
        }
        return found;
    }

    @Test
    public void adRequestPostsBodyForPlacementAndDeliversParsedAnswer() throws Exception {
        AdListener listener = new AdListener();
        adRequest("adx_rect_2", listener).netRequestPreExecute();
        await(() -> !listener.answers.isEmpty());

        AdAnswer answer = listener.answers.get(0);
        assertEquals(0, answer.code);
        assertEquals("adx-2001", answer.ads.get(0).adId);
        assertEquals(2, answer.ads.size());
        // Exactly one start callback, of type 1, for a request without cache mode.
        assertEquals(Collections.singletonList(1), listener.starts);
        StandinServers.Request post = recorded(AdxServer.AD_PATH).get(0);
        assertEquals("POST ssp-api.adserver.example/svr/api/v1/reqad", post.toString());
        String body = post.bodyText();
        // The body is checked by substrings rather than as full JSON, and the message argument
        // prints the whole body on failure.
        assertTrue(body, body.contains("\"token\":\"tok-7\"") && body.contains("\"appId\":7")
                && body.contains("\"impList\":[{\"placementId\":\"adx_rect_2\"}]"));
        assertEquals(DeviceUtil.getUserAgent(), post.header("User-Agent"));
    }

    @Test
    public void eventRequestFiresTrackingUrl() throws Exception {
        TextListener listener = new TextListener();
        new EventRequest().setUrl(CDN + "/adx/track/imp?ad=adx-1001").setListener(listener).netRequestPreExecute();
        await(() -> !listener.statuses.isEmpty());

        // The cast unboxes the Integer, so the primitive overload compares values.
        assertEquals(200, (int) listener.statuses.get(0));
        assertEquals("GET cdn.adplatform.example/adx/track/imp?ad=adx-1001",
                recorded(AdxServer.TRACK_PATH).get(0).toString());
    }

    @Test
    public void downloadRequestDeliversImageAsDrawable() throws Exception {
        ImageListener listener = new ImageListener();
        new DownloadRequest().setUrl(CDN + "/adx/img/adx-banner.png").setListener(listener).netRequestPreExecute();
        await(() -> !listener.drawables.isEmpty());

        Drawable drawable = listener.drawables.get(0);
        assertEquals(320, drawable.getIntrinsicWidth());
        assertEquals(50, drawable.getIntrinsicHeight());
    }

    @Test
    public void emptyAnswerIsHttpResponseErrorAndHttpStatusReachesListener() throws Exception {
        AdListener noFill = new AdListener();
        // An unknown placement gets an answer that the request treats as empty, which is reported
        // as HTTP_RESPONSE_ERROR.
        adRequest("adx_unknown", noFill).netRequestPreExecute();
        AdListener noImps = new AdListener();
        new AdServerRequest().setPlacementId("adx_banner_1").setListener(noImps).netRequestPreExecute();
        ImageListener noImage = new ImageListener();
        new DownloadRequest().setUrl(CDN + "/adx/img/missing.png").setListener(noImage).netRequestPreExecute();
        // All three requests run together, and the wait ends only when each one has reported its
        // error.
        await(() -> !noFill.errors.isEmpty() && !noImps.errors.isEmpty() && !noImage.errors.isEmpty());

        assertEquals(TAdErrorCode.HTTP_RESPONSE_ERROR.getErrorCode(), noFill.errors.get(0).getErrorCode());
        assertEquals(400, noImps.errors.get(0).getErrorCode());
        assertEquals("erro msg = no impList", noImps.errors.get(0).getErrorMessage());
        assertEquals(404, noImage.errors.get(0).getErrorCode());
        assertTrue(noFill.answers.isEmpty() && noImps.answers.isEmpty() && noImage.drawables.isEmpty());
    }

    @Test
    public void withoutNetworkAdAndEventRequestsFailButDownloadStillRuns() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) AppContext.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm.getActiveNetworkInfo();
        // With no active network info the SDK sees no network; the saved value is put back in
        // finally even if an assertion fails.
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            AdListener ad = new AdListener();
            adRequest("adx_banner_1", ad).netRequestPreExecute();
            TextListener event = new TextListener();
            new EventRequest().setUrl(CDN + "/adx/track/imp?ad=adx-1001").setListener(event).netRequestPreExecute();
            ImageListener image = new ImageListener();
            new DownloadRequest().setUrl(CDN + "/adx/img/adx-banner.png").setListener(image).netRequestPreExecute();
            await(() -> !ad.errors.isEmpty() && !event.errors.isEmpty() && !image.drawables.isEmpty());

            assertEquals(TAdErrorCode.NETWORK_ERROR, ad.errors.get(0));
            assertEquals(TAdErrorCode.NETWORK_ERROR, event.errors.get(0));
            assertTrue(recorded(AdxServer.AD_PATH).isEmpty() && recorded(AdxServer.TRACK_PATH).isEmpty());
        } finally {
            shadowOf(cm).setActiveNetworkInfo(active);
        }
    }

    @Test
    public void cacheModeFourServesCachedAnswerFirstThenAsksServer() throws Exception {
        // The cache entry is named by EncodeUtil.hashKey of the placement id inside CacheDirUtil's
        // directory, which is where cache mode 4 found the cached answer in this test.
        File cached = new File(CacheDirUtil.getCacheDir(), EncodeUtil.hashKey("adx_banner_1"));
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write("{\"code\":0,\"ads\":[{\"adId\":\"cached-1\"}]}".getBytes(StandardCharsets.UTF_8));
        }
        try {
            AdListener listener = new AdListener();
            adRequest("adx_banner_1", listener).setCacheMode(4).netRequestPreExecute();
            // Two answers are expected: the cached one first, then the server's.
            await(() -> listener.answers.size() == 2);

            assertEquals("cached-1", listener.answers.get(0).ads.get(0).adId);
            assertEquals("adx-1001", listener.answers.get(1).ads.get(0).adId);
            // Only one start callback is made, and it has type 0, even though two answers arrive.
            assertEquals(Collections.singletonList(0), listener.starts);
        } finally {
            // The file is deleted in finally, so later tests using adx_banner_1 get no cached
            // answer.
            cached.delete();
        }
    }

    @Test
    public void unreadableAnswerIsResponseError() throws Exception {
        AdListener listener = new AdListener();
        // The listener is fed text directly with no network; HTML cannot be read into AdAnswer,
        // and the error is awaited in case it is delivered through the looper.
        listener.parseResponse(200, "<html>busy</html>");
        await(() -> !listener.errors.isEmpty());

        assertEquals(TAdErrorCode.RESPONSE_ERROR, listener.errors.get(0));
        assertTrue(listener.answers.isEmpty());
    }

    @Test
    public void mncIsTheTwoOrThreeDigitsAfterTheCountryCode() {
        // CarrierUtil reads the subscriber id, which needs this permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSubscriberId("310260123456789");
        shadowOf(telephony).setSimOperator("310260");
        // Operator 310260 gives 260 and operator 26201 gives 01: in both cases the expected MNC is
        // the operator string after its first three digits.
        assertEquals("260", CarrierUtil.getMnc());
        shadowOf(telephony).setSubscriberId("262011234567890");
        shadowOf(telephony).setSimOperator("26201");
        assertEquals("01", CarrierUtil.getMnc());
    }
}
