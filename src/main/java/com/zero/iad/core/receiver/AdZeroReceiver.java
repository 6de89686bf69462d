/*
 * Switches the SDK debug mode from a broadcast: it passes the boolean extra "isDebug" to
 * SdkConfig.setDebug and shows a short toast with the new value.
 */
package com.zero.iad.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zero.iad.core.config.SdkConfig;

public class AdZeroReceiver extends BroadcastReceiver {

    private final String debugKey = "isDebug";
    private final String TAG = "AdZeroReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        // A missing extra counts as false; a null intent changes nothing and shows no toast.
        if (intent != null) {
            Boolean isDebug = intent.getBooleanExtra(debugKey, false);
            SdkConfig.setDebug(isDebug);
            Toast.makeText(context, "ad sdk debug is " + isDebug, Toast.LENGTH_SHORT).show();
        }
    }
}
