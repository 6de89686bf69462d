/*
 * Mutable record of one tracking event's fields, built by one of three constructors that all end
 * in the ten-argument one. Afterwards only the result code can change, through setCode. Unset
 * string fields default to "", so the getters return null only when null was passed in.
 */
package com.zero.common.bean;

/**
 * The fields of one tracking event (see EventTrack): the slot (sid), app (aid, tk, appv), device,
 * config (cid, ccode) and network (nwId, nwpid) it is about, and its result code.
 */
public class TrackInfor {
    /** The mediation SDK's version, as its slot config request sends it. */
    private static final String SDK_VERSION = "1.5.0.1.1";

    private String cid = "";
    private String did = "";
    private int appv;
    private String tk = "";
    private int aid;
    private String sid = "";
    private int adt;
    private int netType;
    private int ccode;
    private int code;
    private String rid = "";
    private int nwId;
    private String nwpid = "";
    private int count;
    private String deviceId = "";

    public TrackInfor(String did, int appv, String tk, int aid, String sid, int adt, int netType,
                      int code) {
        // Slot-level event without a config: cid "" and ccode 0 are filled in.
        this("", did, appv, tk, aid, sid, adt, netType, 0, code);
    }

    /**
     * ccode: where the config came from (0 server, 1 cache, 2 stale cache after a failed request,
     * -1 none).
     */
    public TrackInfor(String cid, String did, int appv, String tk, int aid, String sid, int adt,
                      int netType, int ccode, int code) {
        this.cid = cid;
        this.did = did;
        this.appv = appv;
        this.tk = tk;
        this.aid = aid;
        this.sid = sid;
        this.adt = adt;
        this.netType = netType;
        this.ccode = ccode;
        this.code = code;
    }

    /**
     * One network of a slot config: its id and placement id (nwpid), with the config's cid and
     * rid.
     */
    public TrackInfor(String cid, String tk, String rid, int nwId, int aid, String sid, String nwpid,
                      int count, int adt, String deviceId, String did, int appv, int netType) {
        // Network-level event: ccode and code start at 0, and the network fields are set after the
        // shared fields.
        this(cid, did, appv, tk, aid, sid, adt, netType, 0, 0);
        this.rid = rid;
        this.nwId = nwId;
        this.nwpid = nwpid;
        this.count = count;
        this.deviceId = deviceId;
    }

    public String getCid() {
        return cid;
    }

    public String getSid() {
        return sid;
    }

    public String getTk() {
        return tk;
    }

    /**
     * Returns the same constant for every instance, not a per-event value.
     */
    public String getSdkv() {
        return SDK_VERSION;
    }

    public String getNwpid() {
        return nwpid;
    }

    public int getAid() {
        return aid;
    }

    public int getAdt() {
        return adt;
    }

    public int getAppv() {
        return appv;
    }

    public int getNetType() {
        return netType;
    }

    public int getCode() {
        return code;
    }

    /**
     * Overwrites the code given at construction. BaseIad logs all of its events with one
     * TrackInfor, so every later event of that adapter carries the last code set here.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public int getNwId() {
        return nwId;
    }

    public int getCcode() {
        return ccode;
    }
}
