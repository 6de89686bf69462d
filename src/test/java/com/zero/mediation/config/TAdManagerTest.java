/*
 * Checks what one TAdManager.init on the main thread sets up. This covers the app token and id,
 * the adapter classes registered per network code, the shared SdkConfig and the companion
 * com.zero.adx.config.TAdManager. It also checks the slot-config store, which must start empty. A
 * second init must leave the first configuration in place, and init from a worker thread must
 * throw.
 */
package com.zero.mediation.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zero.fblibrary.excuter.FanBanner;
import com.zero.fblibrary.excuter.FanInterstitia;
import com.zero.iad.core.config.SdkConfig;
import com.zero.iad.core.constants.NotificationActions;
import com.zero.mediation.MediationTestBase;
import com.zero.mediation.db.ResponseBodyDaoProxy;
import com.zero.mediation.util.AdRegistry;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

public class TAdManagerTest extends MediationTestBase {

    @Test
    public void initOnMainThreadSetsUpEverySdkOnce() throws Exception {
        initSdk();
        assertEquals("token-1", TAdManager.getAppToken());
        assertEquals(1201, TAdManager.getAppId());
        assertTrue(AdRegistry.getInstance().hasFanSdk());
        // Code 3 maps to the fan classes for both banner and interstitial. Code 1 has no banner
        // adapter and gives an empty string, not null.
        assertEquals(FanBanner.class.getName(), AdRegistry.getAdapterClassName(3));
        assertEquals(FanInterstitia.class.getName(), AdRegistry.getInterClassName(3));
        assertEquals("", AdRegistry.getAdapterClassName(1));
        assertEquals("1201", SdkConfig.getAppId());
        assertEquals("com.cyrenex.cnlight.interstitialad_action", NotificationActions.RECEIVER_ACTION_INTERSTITIALAD);
        assertEquals("adx-token-1", com.zero.adx.config.TAdManager.getAppToken());
        assertEquals(1301, com.zero.adx.config.TAdManager.getAppId());
        // The store is checked only after getAll() gives a list at all, and that list must then
        // hold no slot configurations.
        waitFor(() -> ResponseBodyDaoProxy.getInstance().getAll() != null);
        assertEquals(0, ResponseBodyDaoProxy.getInstance().getAll().size());

        TAdManager.init(new TAdManager.AdConfigBuilder().setAppToken("token-2").setAppId(1202).build());
        // Still token-1, so the second init with token-2 and 1202 changed nothing.
        assertEquals("token-1", TAdManager.getAppToken());
        final AtomicReference<Throwable> offMain = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                TAdManager.init(new TAdManager.AdConfigBuilder().build());
            } catch (Throwable t) {
                offMain.set(t);
            }
        });
        thread.start();
        thread.join();
        // Any Throwable counts; the test requires only that init off the main thread does not
        // return normally.
        assertNotNull(offMain.get());
    }
}
