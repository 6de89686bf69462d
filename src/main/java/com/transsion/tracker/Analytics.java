/*
 * Public entry point for event tracking. init sets the context, debug flags, app key and a new
 * session id, then calls getInstance. getInstance registers the code and builds the one Analytics,
 * whose TrackSender feeds the shared TrackWorker, and it also registers a connectivity receiver
 * and schedules a device report. track validates the id, may roll the session and hands a JSON
 * body to the sender. Network changes reach flushPendingTracks through onNetworkChanged.
 */
package com.transsion.tracker;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.transsion.athena.cache2.NetUtils;
import com.transsion.athena.config.CodePrefixSet;
import com.transsion.athena.config.Config;
import com.transsion.athena.config.EventParamsBuilder;
import com.transsion.athena.entry.config.GlobalConfig;
import com.transsion.athena.storage.CacheManager;
import com.transsion.core.AppContext;
import com.transsion.core.device.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Analytics {

    private static Analytics instance;

    private static final Object lock = new Object();

    private TrackSender trackSender;

    private Analytics() {
    }

    /**
     * Created lazily on first use; every sender wraps the same TrackWorker singleton, so all
     * events end up on one worker thread.
     */
    private TrackSender getTrackSender() {
        if (trackSender == null) {
            trackSender = new TrackSender(TrackWorker.getInstance());
        }
        return trackSender;
    }

    public static void init(Context context, String appKey, int code, boolean debug) {
        // initSdk must run first: getInstance reads the app key and registers a receiver through
        // AppContext, which both need the values set here.
        initSdk(context, appKey, debug);
        Config.setSessionId(NetUtils.generateUuid());
        Analytics.getInstance(code);
    }

    private static void initSdk(Context context, String appKey, boolean debug) {
        // Empty or null keys become a placeholder, so the app-key check in getInstance still
        // schedules the device report.
        appKey = TextUtils.isEmpty(appKey) ? "un set" : appKey;
        AppContext.init(context);
        AppContext.setDebug(debug);
        AppContext.setEnabledFlag(debug);
        Config.setAppKey(appKey);
        NetUtils.logger.log("SDK Version is 1.2.17.15");
    }


    public static void setDebugEnabled(boolean enabled) {
        Config.setTestMode(enabled);
    }

    public static Analytics getInstance(int appId) {
        // Needs at least four decimal characters: 999 gives "999" (3) and throws, while 1000
        // passes. The same four-character prefix is read back in track.
        if (String.valueOf(appId).length() < 4) {
            throw new IllegalArgumentException("Length of appId must be large than 4");
        }
        CodePrefixSet.addCode(appId);
        synchronized (lock) {
            if (instance == null) {
                instance = new Analytics();
                instance.getTrackSender();
                // registerReceiver
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                NetworkReceiver receiver = new NetworkReceiver();
                AppContext.getContext().registerReceiver(receiver, intentFilter);
                if (!TextUtils.isEmpty(Config.getAppKey())) {
                    // The Handler binds to the calling thread's Looper, so the first getInstance
                    // call must come from a thread that has one; the report then runs on that
                    // thread after 8000 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reportDeviceInfo();
                        }
                    }, 8 * 1000);
                }
            }
        }
        return instance;
    }

    public final void track(String eventName, EventParamsBuilder params, int appId) {
        if (Config.isIdAllowed(appId) && AppContext.isInitialized()) {
            // Uses the first four characters of the appId, e.g. "1234" for 12345678; an appId
            // shorter than four characters throws StringIndexOutOfBoundsException here.
            if (!CodePrefixSet.containsCode(String.valueOf(appId).substring(0, 4))) {
                throw new IllegalArgumentException("the appId is not belong the app");
            }
            // Start time is refreshed on every track, so the interval measures the gap since the
            // previous event, and rolling needs extras stored by changeSession. When changeSession
            // re-enters track, the start time was just reset, so it does not roll again.
            if (Config.getExtras() != null && System.currentTimeMillis() - Config.getStartTime() > Config.getSessionInterval()) {
                Config.setStartTime(System.currentTimeMillis());
                NetUtils.logger.log("changeSession:" + Config.getSessionInterval());
                changeSession(Config.getChannelId(), Config.getExtras());
            } else {
                Config.setStartTime(System.currentTimeMillis());
            }
            Config.getReporter().report(appId, 101, "appId:" + appId);
            Config.getReporter().report(appId, 121, "appId:" + appId);
            // A null builder becomes an empty object because TrackSender adds fields to it.
            if (params != null) {
                getTrackSender().send(eventName, params.build(), appId);
            } else {
                getTrackSender().send(eventName, new JSONObject(), appId);
            }
        }
    }

    private void flushPendingTracks() {

        Context context = AppContext.getContext();

        if (!NetUtils.hasAnyNetwork(context)) {
            // Never execute flush event while the network is unavailable
            return;
        }

        if (getTrackSender() == null || getTrackSender().getWorker() == null) {
            return;
        }

        // Posts a delayed worker message that calls uploadByTid(-1) and rechecks configs.
        getTrackSender().getWorker().scheduleClear();
    }

    public static void onNetworkChanged() {
        if (instance != null) {
            instance.flushPendingTracks();
        }
    }

    private static void reportDeviceInfo() {
        // Sent as tid 2 through the instance, which getInstance sets before posting this report.
        if (Config.allowAllIds && (!GlobalConfig.getInstance().isDeviceReported() || !GlobalConfig.getInstance().isDeviceUploaded())) {
            try {
                JSONObject deviceInfo = new JSONObject();
                deviceInfo.put("mcc", DeviceUtil.getMcc());
                deviceInfo.put("cl", DeviceUtil.getCarrier());
                deviceInfo.put("cn", Config.getAppKey());
                deviceInfo.put("aver", Build.VERSION.RELEASE);
                deviceInfo.put("model", Build.MODEL);
                deviceInfo.put("brand", Build.BRAND);
                deviceInfo.put("aid", DeviceUtil.getAndroidId());
                instance.getTrackSender().send("device", deviceInfo, 2);
                GlobalConfig.getInstance().setDeviceReported(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void changeSession(int appId, Bundle extras) {
        // Tracks the "session" event first, then stores the id and extras that let track roll
        // later sessions.
        if (Config.isIdAllowed(appId)) {
            String sessionId = NetUtils.generateUuid();
            Config.setSessionId(sessionId);
            NetUtils.logger.log("new session is " + sessionId);
            NetUtils.logger.log("changeSession:" + Config.getSessionInterval());
            Analytics.getInstance(appId).track("session", new EventParamsBuilder(extras), appId);
            Config.setChannelId(appId);
            Config.setExtras(extras);
        }
    }

    /**
     * Turning this off clears cached data. fetchConfigsIfNeeded and reportDeviceInfo also stop while it
     * is false.
     */
    public static void setAllowAllIds(boolean allowed) {
        Config.allowAllIds = allowed;
        if (!Config.allowAllIds) {
            CacheManager.clearCache();
        }
    }

}
