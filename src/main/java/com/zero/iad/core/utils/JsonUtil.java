/*
 * Flattens the bids of all seats of an AdBean into one list of AdItems and fills a missing
 * placement id from the matching imp of the request. It then wraps the list in a Response with the
 * answer's id, nbr and customdata.
 */
package com.zero.iad.core.utils;

import android.text.TextUtils;

import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.request.ImpBean;
import com.zero.iad.core.bean.request.Request;
import com.zero.iad.core.bean.response.AdBean;
import com.zero.iad.core.bean.response.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the ad server's answer into the ads the views use.
 */
public class JsonUtil {

    /**
     * Collects the bids of every seat. An ad that names no placement id gets the slot of the
     * request's imp it answers. The request may be null (an answer served from cache before any
     * request was built).
     */
    public static Response parseResponse(AdBean adBean, Request request) {
        List<AdItem> adItems = new ArrayList<>();
        // Null seat lists, seats, bid lists and bids are skipped, so a no-bid answer gives a
        // Response with an empty list; adBean itself must not be null.
        if (adBean.getSeatbid() != null) {
            for (AdBean.SeatbidBean seatbid : adBean.getSeatbid()) {
                if (seatbid == null || seatbid.getBid() == null) {
                    continue;
                }
                for (AdItem adItem : seatbid.getBid()) {
                    if (adItem == null) {
                        continue;
                    }
                    ImpBean imp = findImp(request, adItem.getImpid());
                    // A placement id the ad already carries is kept; only an empty one is filled
                    // from the imp's slot_id.
                    if (imp != null && imp.getExt() != null && TextUtils.isEmpty(adItem.getPlacementId())) {
                        adItem.setPlacementId(imp.getExt().getSlot_id());
                    }
                    adItems.add(adItem);
                }
            }
        }
        return new Response(adBean.getId(), adBean.getNbr(), adBean.getCustomdata(), adItems);
    }

    private static ImpBean findImp(Request request, String impId) {
        if (request == null || request.getImp() == null) {
            return null;
        }
        for (ImpBean imp : request.getImp()) {
            // An ad with no impid matches the first imp, so imps [a, b] give a. Otherwise the
            // first imp with an equal id wins, and when none matches the result is null.
            if (TextUtils.isEmpty(impId) || impId.equals(imp.getId())) {
                return imp;
            }
        }
        return null;
    }
}
