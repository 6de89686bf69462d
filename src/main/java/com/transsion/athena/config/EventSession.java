/*
 * Gathers fields from JsonFiller calls into one JSON object per batch and hands its text to the
 * Uploader under this session's tid and stream flag. setTid and setStreamFlag should come before
 * flush, which sends the current values. After a successful flush the object is dropped so the
 * next addEntry starts a fresh batch.
 */
package com.transsion.athena.config;

import android.util.Log;

import com.transsion.athena.cache2.NetUtils;
import com.transsion.athena.upload.impl.Uploader;
import com.transsion.athena.entry.data.JsonFiller;

import org.json.JSONObject;

public class EventSession {
    private static final String TAG = EventSession.class.getName();
    private int tid;
    private int streamFlag;
    private Uploader uploader;
    private JSONObject json;

    public EventSession(Uploader uploader) {
        super();
        // -1 stays the stream flag until setStreamFlag is called.
        this.streamFlag = -1;
        this.uploader = uploader;
    }

    public void addEntry(JsonFiller filler) {
        // The object is created lazily, so a session with no entries sends nothing.
        if(this.json == null) {
            this.json = new JSONObject();
        }

        filler.fillJson(this.json);
    }

    public void flush() {
        if(this.json != null) {
            try {
                String content = this.json.toString();
                this.uploader.appendData(content, this.tid, this.streamFlag);
                NetUtils.logger.debug("endJson:" + content);
                Config.getReporter().report(this.tid, 201, "endJson:" + this.tid);
                // Cleared only after appendData succeeds; if it throws, the batch stays for a
                // later flush.
                this.json = null;
            }
            catch (Exception e) {
                NetUtils.logger.error(Log.getStackTraceString(e));
            }
        }
    }

    public boolean submitAll() {
        // Asks the uploader to submit all data stored under this session's tid.
        return this.uploader.submitAll(this.tid);
    }

    public void setStreamFlag(int flag) {
        this.streamFlag = flag;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public int getTid() {
        return this.tid;
    }
}
