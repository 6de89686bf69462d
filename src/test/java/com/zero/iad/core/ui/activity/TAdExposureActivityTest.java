/*
 * Opens TAdExposureActivity with a landing URL and a webViewFlag and checks what it does with
 * them. With flag 1, an ordinary URL loads in the page's WebView, whose toolbar offers refresh, a
 * three-item more menu and close. With flag 2, a Play store URL is handed to the store app and the
 * page finishes. If no activity can take that intent, the URL loads in the WebView instead.
 */
package com.zero.iad.core.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zero.iad.core.R;
import com.zero.iad.core.IadTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TAdExposureActivityTest {

    private static final String LANDING = "https://www.adplatform.example/landing/tad_native_group";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = IadTestSupport.start();
    }

    /**
     * Runs the activity through its full setup with the extras it reads: url, webViewFlag,
     * placementId and adType 3.
     */
    private TAdExposureActivity open(String url, int webViewFlag) {
        Intent intent = new Intent(app, TAdExposureActivity.class).putExtra("url", url)
                .putExtra("webViewFlag", webViewFlag).putExtra("placementId", "tad_native").putExtra("adType", 3);
        return Robolectric.buildActivity(TAdExposureActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheLandingPageWithRefreshMoreMenuAndClose() {
        TAdExposureActivity page = open(LANDING, 1);
        WebView web = page.findViewById(R.id.wv_webview);
        assertEquals(LANDING, shadowOf(web).getLastLoadedUrl());
        assertEquals(LANDING, ((TextView) page.findViewById(R.id.tv_url)).getText().toString());

        page.findViewById(R.id.ib_refresh).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());

        page.findViewById(R.id.ib_more).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        ListView items = menu.getContentView().findViewById(R.id.lsvMore);
        assertEquals(3, items.getCount());
        // Item 0 copies the URL as the clip's URI and shows a toast, and item 1 opens the URL with
        // ACTION_VIEW.
        items.performItemClick(null, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(LANDING, clipboard.getPrimaryClip().getItemAt(0).getUri().toString());
        assertEquals("copy success", ShadowToast.getTextOfLatestToast());
        // no Chrome here: the browser opens the page
        items.performItemClick(null, 1, 1);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(LANDING, browser.getDataString());

        page.findViewById(R.id.ib_close).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPlayPageGoesToTheStoreApp() {
        TAdExposureActivity page = open("https://play.google.com/store/apps/details?id=com.example.torchpro", 2);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.example.torchpro", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        assertTrue(page.isFinishing());
    }

    @Test
    public void withoutTheStoreAppAPlayPageShowsInThePageAndRefreshes() {
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no installed activity resolves. The store intent therefore fails, and the page keeps the
        // Play URL in its WebView, where refresh still reloads it.
        shadowOf(app).checkActivities(true);
        String play = "https://play.google.com/store/apps/details?id=com.example.torchpro";
        TAdExposureActivity page = open(play, 2);
        WebView web = page.findViewById(R.id.wv_webview);
        assertEquals(play, shadowOf(web).getLastLoadedUrl());

        page.findViewById(R.id.ib_refresh).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }
}
