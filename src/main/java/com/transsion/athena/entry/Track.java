/*
 * Holds one event's tid, name, flag and parameters in plain fields behind getters and setters.
 * setJson keeps only the object's toString text, so later changes to that JSONObject do not reach
 * the Track.
 */
package com.transsion.athena.entry;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One tracked event on its way to the cache. Serializable, because TrackWorker writes it to a
 * file with ObjectOutputStream; the parameters are therefore kept as their JSON text.
 */
public class Track implements Serializable {

    private static final long serialVersionUID = 1L;

    private int tid;
    private String eventName;
    /**
     * Starts as the text of an empty JSON object, so getJsonData is never null before setJson is
     * called.
     */
    private String jsonData = "{}";
    /** 0 plain, 1 aggregated, -1 rejected. */
    private int flag;

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJson(JSONObject json) {
        this.jsonData = json.toString();
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
