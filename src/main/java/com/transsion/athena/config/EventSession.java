package com.transsion.athena.config;

import android.util.Log;

import com.transsion.athena.cache2.NetUtils;
import com.transsion.athena.upload.impl.Uploader;
import com.transsion.athena.entry.data.JsonFiller;

import org.json.JSONObject;

/**
 * Gathers JSON entries for one event and hands them to the uploader on flush.
 */
public class EventSession {
    private static final String TAG = EventSession.class.getName();
    private int eventType;
    private int eventId;
    private Uploader storage;
    private JSONObject json;

    public EventSession(Uploader uploader) {
        super();
        // -1 stays the ID until setEventId is called.
        this.eventId = -1;
        this.storage = uploader;
    }

    public void addEntry(JsonFiller filler) {
        // The object is created lazily, so a session with no entries flushes nothing.
        if(this.json == null) {
            this.json = new JSONObject();
        }

        filler.fillJson(this.json);
    }

    public void flush() {
        if(this.json != null) {
            try {
                String content = this.json.toString();
                this.storage.isUploadAllowed(content, this.eventType, this.eventId);
                NetUtils.logger.debug("endJson:" + content);
                Config.getReporter().report(this.eventType, 201, "endJson:" + this.eventType);
                // Cleared only after a successful hand-off. If an exception occurs, the entries
                // are kept and sent again on the next flush.
                this.json = null;
            }
            catch (Exception e) {
                NetUtils.logger.error(Log.getStackTraceString(e));
            }
        }
    }

    public boolean isReadyToFlush() {
        return this.storage.submitAll(this.eventType);
    }

    public void setEventId(int id) {
        this.eventId = id;
    }

    public void setEventType(int type) {
        this.eventType = type;
    }

    public int getEventType() {
        return this.eventType;
    }
}
