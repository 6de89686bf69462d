/*
 * Read-only target for the raw answer, filled from JSON by name. Callers walk seatbid and each bid
 * list to collect the AdItems that Response holds in a single list.
 */
package com.zero.iad.core.bean.response;

import com.zero.iad.core.bean.AdItem;

import java.util.List;

/**
 * The ad server's answer as it comes: {id, nbr, customdata, seatbid: [{bid: [AdItem]}],
 * ext: {offline}}. An empty seatbid means no ad, with the reason in nbr and customdata.
 */
public class AdBean {

    private String id;
    /**
     * An int, so a missing nbr reads as 0 rather than null.
     */
    private int nbr;
    private String customdata;
    /**
     * Null rather than empty when the key is missing, so callers must check for both.
     */
    private List<SeatbidBean> seatbid;
    private Ext ext;

    public String getId() {
        return id;
    }

    public int getNbr() {
        return nbr;
    }

    public String getCustomdata() {
        return customdata;
    }

    public List<SeatbidBean> getSeatbid() {
        return seatbid;
    }

    public Ext getExt() {
        return ext;
    }

    public static class SeatbidBean {
        private List<AdItem> bid;

        public List<AdItem> getBid() {
            return bid;
        }
    }

    public static class Ext {
        // seconds the answer may be served from the offline cache; 0: not cached
        private int offline;

        public int getOffline() {
            return offline;
        }
    }
}
