/*
 * Writes the tid, the timezone and, for tids that Config.isIdListed does not list, the GAID and
 * VID into an upload record's JSON.
 */
package com.transsion.athena.entry.data;

import android.text.TextUtils;
import android.util.Log;

import com.transsion.athena.cache2.NetUtils;
import com.transsion.athena.config.Config;
import com.transsion.core.device.GaidHelper;
import com.transsion.core.utils.VidHelper;

import org.json.JSONObject;

public class DeviceInfo implements JsonFiller {

    private int tid;
    private String gaid;

    /**
     * A null or empty GAID is replaced by GaidHelper's default GAID.
     */
    public void setGaid(String gaid){
        if (TextUtils.isEmpty(gaid)) {
            this.gaid = GaidHelper.getDefaultGaid();
        } else {
            this.gaid = gaid;
        }
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    @Override
    public void fillJson(JSONObject jsonObject) {
        try {
            jsonObject.put("tid", tid);
            jsonObject.put("tz", NetUtils.getTimezoneString());
            // Listed tids get no device identifiers.
            if (!Config.isIdListed(tid)) {
                jsonObject.put("gaid", gaid);
                jsonObject.put("vid", VidHelper.getVid());
            }
        } catch (Exception e) {
            NetUtils.logger.error(Log.getStackTraceString(e));
        }
    }
}
