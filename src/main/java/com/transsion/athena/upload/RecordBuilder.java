/*
 * Turns Track objects into event records and hands them to an EventSession. recordTrack merges a
 * track into the event's stored files. Plain values replace the fixed data, JSONObject values are
 * appended to arrays, and "value&add" or "value&append" strings sum or append into the shifty
 * data. submitTrack sends one track at once. uploadCached loads each stored event for the
 * session's tid, adds it to the session, deletes its files and flushes once at the end. Both
 * sending paths add the shared DeviceInfo before the event data.
 */
package com.transsion.athena.upload;

import android.util.Log;

import com.transsion.athena.cache2.NetUtils;
import com.transsion.athena.entry.Track;
import com.transsion.athena.entry.data.DeviceInfo;
import com.transsion.athena.entry.data.EventData;
import com.transsion.athena.storage.UploadHelper;
import com.transsion.athena.config.EventSession;
import com.transsion.core.device.GaidHelper;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordBuilder {
    /**
     * One instance serves every session; fillDeviceInfo overwrites its tid and GAID each time.
     */
    private DeviceInfo deviceInfo = new DeviceInfo();

    public RecordBuilder() {}

    /**
     * Stored data is loaded only when the track's flag is 1. Fixed data is rebuilt from this track
     * alone, while shifty data accumulates. Example: a stored {"n":3} with the value "2&add" gives
     * 5, and "x&append" on an absent key gives ["x"]. Any exception is logged and nothing is
     * saved, because flush runs last.
     */
    public void recordTrack(final Track track) {
        try {
            String eventName = track.getEventName();
            JSONObject trackData = new JSONObject(track.getJsonData());
            track.getTid();
            Iterator<String> keys = trackData.keys();
            EventData eventData = new EventData(track, eventName);
            JSONObject fixedData = new JSONObject();
            JSONObject shiftyData = new JSONObject(eventData.getShiftyData());
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = trackData.get(key);
                // a string value may carry an operation as "value&add" or "value&append"
                String[] flags = new String[1];
                // Non-string values keep a one-element array, so unless they are JSONObjects they
                // go to the fixed data.
                if (value.getClass().getName().contains("String")) {
                    flags = ((String) value).split("&");
                }
                if (value.getClass().getName().contains("JSONObject")) {
                    JSONArray array;
                    if (shiftyData.has(key)) {
                        array = shiftyData.getJSONArray(key);
                    } else {
                        array = new JSONArray();
                    }
                    array.put(value);
                    shiftyData.put(key, array);
                } else if (flags.length > 2) {
                    throw new IllegalArgumentException("value & " + " > 2");
                } else if (flags.length == 1) {
                    try {
                        fixedData.put(key, value);
                    } catch (Exception e) {
                        NetUtils.logger.error(Log.getStackTraceString(e));
                    }
                } else if (flags.length == 2) {
                    // need shifting data
                    if (shiftyData.has(key)) {
                        // On an existing key, add needs a stored number and append needs an array;
                        // otherwise getLong or getJSONArray throws and the track is dropped. Any
                        // other operation word is ignored.
                        if ("add".equals(flags[1])) {
                            long number = shiftyData.getLong(key);
                            number += Long.parseLong(flags[0]);
                            shiftyData.put(key, number);
                        } else if ("append".equals(flags[1])) {
                            JSONArray array = shiftyData.getJSONArray(key);
                            array.put(flags[0]);
                            shiftyData.put(key, array);
                        }
                    } else {
                        if ("add".equals(flags[1])) {
                            shiftyData.put(key, Long.parseLong(flags[0]));
                        } else if ("append".equals(flags[1])) {
                            JSONArray array = new JSONArray();
                            array.put(flags[0]);
                            shiftyData.put(key, array);
                        }
                    }
                }
            }
            eventData.setFixedData(fixedData.toString());
            eventData.setShiftyData(shiftyData.toString());
            eventData.flush();
        } catch (Exception e) {
            NetUtils.logger.error(Log.getStackTraceString(e));
        }
    }

    /**
     * The session's tid must be set before this call, because the tid is read from it.
     */
    private void fillDeviceInfo(final EventSession session) {
        deviceInfo.setTid(session.getTid());
        deviceInfo.setGaid(GaidHelper.getGaid());
        session.addEntry(deviceInfo);
    }

    /**
     * Sends one track at once, with its raw JSON as fixed data and no add/append parsing. The
     * stream flag is always 1. A null track sends only the device info, under the session's
     * tid.
     */
    public void submitTrack(final EventSession session, final Track track) {
        if (track != null) {
            session.setTid(track.getTid());
        }
        session.setStreamFlag(1);

        fillDeviceInfo(session);
        if (track != null) {
            EventData eventData = new EventData(track, track.getEventName());
            eventData.setFixedData(track.getJsonData());
            eventData.setShiftyData("");
            session.addEntry(eventData);
        }
        session.flush();
    }

    /**
     * Uploads and then deletes cached event files. A file matches when its name starts with the
     * tid and "_" and ends with "event".
     */
    public void uploadCached(final EventSession session) {
        List<File> cachedData = UploadHelper.listFiles(EventData.getDir());
        if (cachedData != null && cachedData.size() != 0) {
            String tid = ""+session.getTid();

            for (File cached : cachedData) {
                if (cached.isFile()) {
                    String fileName = cached.getName();
                    // The "_" keeps tid 7 from matching files of tid 70.
                    if ((fileName.startsWith(tid + "_")) && (fileName.endsWith("event"))) {
                        // Files of 921600 bytes or more are skipped and stay on disk.
                        if (cached.length() < 921600L) {
                            // The event name lies between the first "_" and the first ".".
                            // Example: "7_click.event" gives "click".
                            String name = fileName.substring(fileName.indexOf("_") + 1, fileName.indexOf("."));
                            // Adds the device info to the session once for each matched file.
                            fillDeviceInfo(session);
                            Track track = new Track();
                            track.setTid(session.getTid());
                            track.setFlag(1);
                            EventData eventData = new EventData(track, name);
                            session.addEntry(eventData);
                            // The files are deleted right after the event is added. The EventData
                            // already holds their contents because flag 1 made it load them.
                            new File(EventData.getEventPath(session.getTid(), name)).delete();
                            new File(EventData.getShiftPath(session.getTid(), name)).delete();
                        }
                    }
                }
            }
            // Runs whenever the listing is non-empty, even if no file matched.
            session.flush();
        }
    }
}
