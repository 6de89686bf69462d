package com.zero.iad.core.tracker;

import android.text.TextUtils;

import com.transsion.core.device.DeviceUtil;
import com.transsion.core.device.GaidHelper;
import com.transsion.http.HttpClient;
import com.transsion.http.callback.StringCallback;
import com.zero.iad.core.utils.CertificateUtils;
import com.zero.iad.core.utils.Logger;
import com.zero.adx.util.NetworkTypeUtil;
import com.zero.iad.core.utils.SdkInfo;
import com.zero.iad.core.config.SdkConfig;

import java.util.HashMap;

import org.json.JSONObject;

public class TrackerImpl implements Tracker {
    private JSONObject mEventMap;

    public TrackerImpl() {
        mEventMap = new JSONObject();
    }

    @Override
    public void trackSelfSlotId(String tadSid, boolean isElastic) {
        Logger.getInstance().d("TrackerImpl", "track slot");
        trackKeyValue("gaid", GaidHelper.getGaid(), false);
        trackKeyValue("version", SdkInfo.getSdkVersion(), false);
        trackKeyValue("net_type", String.valueOf(NetworkTypeUtil.getNetType()), false);
        trackKeyValue("sid", tadSid, isElastic);
    }

    @Override
    public void trackKeyValue(String key, String value, boolean isElastic) {
        putEvent(key, value, isElastic);
    }

    @Override
    public void trackSelfEvent(HashMap<String, String> eventTad, boolean isElastic) {
        Logger.getInstance().d("TrackerImpl", "track tad");
        putMapEvent("tad", eventTad, isElastic);
    }

    @Override
    public void trackThirdEvent(HashMap<String, String> eventAlliance, boolean isElastic) {
        Logger.getInstance().d("TrackerImpl", "track alliance");
        putMapEvent("alliance", eventAlliance, isElastic);
    }

    @Override
    public synchronized void trackDestroyEvent() {
        if (hasPendingEvents()) {
            Logger.getInstance().d("TrackerImpl", "track destroy");
            trackKeyValue("break", "1", true);
        }
    }

    private synchronized void putMapEvent(final String key, final HashMap<String, String> event, final boolean force) {
        try {
            if (null == mEventMap) {
                mEventMap = new JSONObject();
            }
            mEventMap.put(key, new JSONObject(event));
            if (force) {
                flush(mEventMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void putEvent(final String key, final String event, final boolean force) {
        try {
            if (null == mEventMap) {
                mEventMap = new JSONObject();
            }
            mEventMap.put(key, event);
            if (force) {
                flush(mEventMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackClearEvent() {
        if (mEventMap != null) {
            mEventMap = null;
        }
    }

    private boolean hasPendingEvents() {
        return null != mEventMap && mEventMap.keys().hasNext();
    }

    private void flush(JSONObject bodyJsonObj) {
        if (bodyJsonObj != null) {
            sendTrack(bodyJsonObj.toString(), bodyJsonObj);
        }
        trackClearEvent();
    }

    private void sendTrack(final String content, JSONObject bodyJsonObj) {
        if (!TextUtils.isEmpty(content)) {
            Logger.getInstance().d("TrackerImpl", "content info is := " + content);

            StringBuffer strURL = new StringBuffer("https://et.adplatform.example/tad/e2/track");
            if (bodyJsonObj != null && !TextUtils.isEmpty(bodyJsonObj.optString("sid"))) {
                strURL.append("?sid=" + bodyJsonObj.optString("sid"));
            }

            Logger.getInstance().d("TrackerImpl", "url is := " + strURL);

            HttpClient.post().log(SdkConfig.isDebug())
                    .sslSocketFactory(CertificateUtils.createSocketFactory("" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            ""))
                    .content(content).url(strURL.toString())
                    .addHeader("User-Agent", DeviceUtil.getUserAgent()).build()
                    .execute(new StringCallback(true) {
                        @Override
                        public void onFailure(int code, String errMsg, Throwable throwable) {
                            Logger.getInstance().e("TrackerImpl", "full even track to service is failed,reason is :=" + errMsg);
                        }

                        @Override
                        public void onSuccess(int code, String retMsg) {
                            Logger.getInstance().d("TrackerImpl", "full even track to service is success");
                        }
                    });
        } else {
            Logger.getInstance().d("TrackerImpl", "full even track info is empty");
        }
    }
}
