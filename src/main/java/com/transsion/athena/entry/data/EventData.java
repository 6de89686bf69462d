/*
 * Holds one event's data for a tid as two JSON strings, fixed fields and accumulated "shifty"
 * fields. Each is kept in its own encrypted file, <tid>_<event>.event or .shift, in a shared data
 * folder. The constructor sets the static basePath and loads both files only when the track's flag
 * is 1; otherwise both start as "{}". fillJson copies both into an upload record. The static path
 * helpers build on basePath, so they give usable paths only after some EventData has been
 * constructed.
 */
package com.transsion.athena.entry.data;

import android.text.TextUtils;
import android.util.Log;

import com.transsion.athena.cache.EncryptedFileIo;
import com.transsion.athena.cache2.NetUtils;
import com.transsion.athena.entry.Track;
import com.transsion.athena.config.Config;
import com.transsion.core.AppContext;

import java.io.File;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class EventData implements JsonFiller {
    private int tid;
    private String eventName;
    private String fixedData = "{}";
    private String shiftyData = "{}";
    /**
     * Shared by all instances. It is null until initDir first runs, and every constructor resets
     * it.
     */
    private static String basePath;

    public EventData(final Track track, String eventName) {
        this.tid = track.getTid();
        this.eventName = eventName;
        initDir();
        if (track.getFlag() == 1) {
            load(tid, eventName);
        }
    }

    public void initDir() {
        basePath = AppContext.getContext().getFilesDir()+ File.separator + Config.dataPath + File.separator;
        File file = new File(basePath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public static String getDir(){
        return basePath;
    }

    public static String getEventPath(int tid, String eventName){
        // Example: tid 7 and event "click" give basePath + "7_click.event".
        return basePath + String.format(Locale.ENGLISH, "%d_%s.event", tid, eventName);
    }

    public static String getShiftPath(int tid, String eventName){
        return basePath + String.format(Locale.ENGLISH, "%d_%s.shift", tid, eventName);
    }

    public void save() {
        EncryptedFileIo.saveEncrypted(getEventPath(tid, eventName), fixedData);
        EncryptedFileIo.saveEncrypted(getShiftPath(tid, eventName), shiftyData);
    }

    private void load(int tid, String eventName) {
        fixedData = EncryptedFileIo.loadEncrypted(new File(getEventPath(tid, eventName)));
        // An empty or absent file falls back to "{}", so later JSON parsing still works.
        if (TextUtils.isEmpty(fixedData)) {
            fixedData = "{}";
        }
        shiftyData = EncryptedFileIo.loadEncrypted(new File(getShiftPath(tid, eventName)));
        if (TextUtils.isEmpty(shiftyData)) {
            shiftyData = "{}";
        }
    }

    public void flush(){
        save();
    }

    @Override
    public String toString() {
        return "AppData{" +
                ", eventName='" + eventName + '\'' +
                ", fixedData='" + fixedData + '\'' +
                ", shiftyData='" + shiftyData + '\'' +
                '}';
    }

    @Override
    public void fillJson(JSONObject jsonObject) {
        try{
            jsonObject.put("event", eventName);
            if (fixedData != null && !TextUtils.isEmpty(fixedData)) {
                JSONObject data = new JSONObject(fixedData);
                Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    jsonObject.put(key, data.get(key));
                }
            }

            // Shifty keys are copied after the fixed ones, so on a shared key the shifty value
            // wins. An empty string, as submitTrack sets, is skipped.
            if (shiftyData != null && !TextUtils.isEmpty(shiftyData)) {
                JSONObject data = new JSONObject(shiftyData);
                Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    jsonObject.put(key, data.get(key));
                }
            }
        }catch (Exception e){
            NetUtils.logger.error("buildJson error:"+e.getMessage());
            NetUtils.logger.error(Log.getStackTraceString(e));
        }
    }

    public void setFixedData(String fixedData) {
        this.fixedData = fixedData;
    }

    public String getShiftyData() {
        return shiftyData;
    }

    public void setShiftyData(String shiftyData) {
        this.shiftyData = shiftyData;
    }

}
