/*
 * One slot's config as the mediation layer uses it. adt picks the ad type, model and the network
 * list govern loading, and isExpires uses lastLoadTime with offdur to tell when the config must be
 * fetched again. Only rid, offdur and lastLoadTime can change after construction.
 */
package com.zero.mediation.bean;

import java.util.ArrayList;

/**
 * The SSP server's config of one slot (code 0: usable): its ad type (adt), how its networks load
 * (model: Constants.AdModle), the networks, and how long it may be reused (offdur, seconds from
 * lastLoadTime). Stored per slot in the AdResponseBody table.
 */
public class ResponseBody {
    private int code;
    private String cid;
    private String rid;
    private String msg;
    private String slotid;
    private int adt;
    private int adnum;
    private int navt;
    private int offdur;
    private int waitime;
    private int cwaittime;
    private int model;
    private ArrayList<NetWork> network;
    /**
     * Boxed so that null can mean never stamped; setLastLoadTime takes a primitive long, so once a
     * time is set it cannot go back to null.
     */
    private Long lastLoadTime;

    public ResponseBody(int code, String cid, String rid, String msg, String slotid, int adt, int adnum,
                        int navt, int offdur, int waitime, int cwaittime, int model,
                        ArrayList<NetWork> network, Long lastLoadTime) {
        this.code = code;
        this.cid = cid;
        this.rid = rid;
        this.msg = msg;
        this.slotid = slotid;
        this.adt = adt;
        this.adnum = adnum;
        this.navt = navt;
        this.offdur = offdur;
        this.waitime = waitime;
        this.cwaittime = cwaittime;
        this.model = model;
        this.network = network;
        this.lastLoadTime = lastLoadTime;
    }

    public ResponseBody(int code, String cid, String msg, String slotid, int adt, int adnum, int navt,
                        int offdur, int waitime, int model, ArrayList<NetWork> network) {
        // The short form leaves rid null, cwaittime 0 and lastLoadTime null, so a body built this
        // way is stale until setLastLoadTime stamps it.
        this(code, cid, null, msg, slotid, adt, adnum, navt, offdur, waitime, 0, model, network, null);
    }

    /**
     * Stale when it was never stamped or offdur seconds have passed since lastLoadTime.
     */
    public boolean isExpires() {
        // offdur is widened to long before the multiply, so large values cannot overflow int. With
        // offdur 3600 stamped at time T, the config turns stale once the clock passes T + 3600000
        // ms; with offdur 0 it is stale after the first millisecond.
        return lastLoadTime == null || System.currentTimeMillis() - lastLoadTime > offdur * 1000L;
    }

    public int getCode() {
        return code;
    }

    public String getCid() {
        return cid;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getMsg() {
        return msg;
    }

    public String getSlotid() {
        return slotid;
    }

    public int getAdt() {
        return adt;
    }

    public int getAdnum() {
        return adnum;
    }

    public int getNavt() {
        return navt;
    }

    public int getOffdur() {
        return offdur;
    }

    public void setOffdur(int offdur) {
        this.offdur = offdur;
    }

    public int getWaitime() {
        return waitime;
    }

    public int getCwaittime() {
        return cwaittime;
    }

    public int getModel() {
        return model;
    }

    public ArrayList<NetWork> getNetwork() {
        return network;
    }

    public Long getLastLoadTime() {
        return lastLoadTime;
    }

    /**
     * isExpires measures against System.currentTimeMillis, so the stamp must come from that clock
     * for the elapsed time to be right.
     */
    public void setLastLoadTime(long lastLoadTime) {
        this.lastLoadTime = lastLoadTime;
    }

    @Override
    public String toString() {
        // Lists every field, the networks included through NetWork.toString, for logs.
        return "ResponseBody{code=" + code + ", cid='" + cid + "', rid='" + rid + "', msg='" + msg
                + "', slotid='" + slotid + "', adt=" + adt + ", adnum=" + adnum + ", navt=" + navt
                + ", offdur=" + offdur + ", waitime=" + waitime + ", cwaittime=" + cwaittime
                + ", model=" + model + ", network=" + network + ", lastLoadTime=" + lastLoadTime + '}';
    }
}
