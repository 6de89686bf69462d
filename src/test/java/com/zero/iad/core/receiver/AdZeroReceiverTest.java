/*
 * Checks that AdZeroReceiver, reached by an explicit broadcast to its component, sets SdkConfig's
 * debug switch from the isDebug extra and reports the new value in a toast.
 */
package com.zero.iad.core.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.zero.iad.core.config.SdkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdZeroReceiverTest {

    private void broadcast(Application app, boolean debug) {
        app.sendBroadcast(new Intent().setComponent(new ComponentName(app, AdZeroReceiver.class)).putExtra("isDebug", debug));
        // The broadcast is delivered through the main looper, so without this idle the receiver
        // would not yet have run when the asserts read the flag and the toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aBroadcastByComponentNameSwitchesTheDebugLog() {
        Application app = RuntimeEnvironment.getApplication();
        broadcast(app, true);
        assertTrue(SdkConfig.isDebug());
        assertEquals("ad sdk debug is true", ShadowToast.getTextOfLatestToast());
        // Sending false afterwards shows that the switch turns both ways, not only on.
        broadcast(app, false);
        assertFalse(SdkConfig.isDebug());
        assertEquals("ad sdk debug is false", ShadowToast.getTextOfLatestToast());
    }
}
