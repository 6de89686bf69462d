/*
 * Immutable holder that keeps an answer's id, nbr and customdata next to one list of AdItems. The
 * list reference is stored as given and returned as-is, so changes made to it by the caller or
 * through getAdItems show up here. toString includes every ad's own summary.
 */
package com.zero.iad.core.bean.response;

import com.zero.iad.core.bean.AdItem;

import java.util.List;

/**
 * An answer as the ad views use it: the ads of every seat in one list.
 */
public class Response {

    private final String response_id;
    private final int nbr;
    private final String customdata;
    private final List<AdItem> adItems;

    public Response(String response_id, int nbr, String customdata, List<AdItem> adItems) {
        this.response_id = response_id;
        this.nbr = nbr;
        this.customdata = customdata;
        this.adItems = adItems;
    }

    public String getResponse_id() {
        return response_id;
    }

    public int getNbr() {
        return nbr;
    }

    public String getCustomdata() {
        return customdata;
    }

    public List<AdItem> getAdItems() {
        return adItems;
    }

    @Override
    public String toString() {
        return "Response{response_id='" + response_id + "', nbr=" + nbr + ", customdata='" + customdata
                + "', adItems=" + adItems + "}";
    }
}
