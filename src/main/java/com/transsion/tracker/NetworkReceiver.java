/*
 * Handles the connectivity broadcasts registered in Analytics.getInstance and, only when some
 * network is available, asks Analytics to flush tracks still waiting for upload.
 */
package com.transsion.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.transsion.athena.cache2.NetUtils;

class NetworkReceiver extends BroadcastReceiver {

    public NetworkReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetUtils.logger.log("Athena service receive net state change.");
        if (NetUtils.hasAnyNetwork(context)) {
            Analytics.onNetworkChanged();
        }
    }
}
