/*
 * Checks how parseResponse turns a bid answer, already parsed into AdBean by
 * com.transsion.json.JsonUtil, into a Response of AdItems, using the request to fill in placement
 * ids. The unqualified JsonUtil is this package's class, which does that mapping.
 */
package com.zero.iad.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.request.ImpBean;
import com.zero.iad.core.bean.request.Request;
import com.zero.iad.core.bean.response.AdBean;
import com.zero.iad.core.bean.response.Response;
import com.zero.iad.core.constants.AdSource;

import org.junit.Test;

import java.util.Arrays;

public class JsonUtilTest {

    /**
     * Two seats with three bids: a1 and a2 answer imp 7, the only imp of request(), while a3
     * answers imp 9, which no request imp has. a2 also carries its own placement_id.
     */
    private static final String ANSWER = "{\"id\":\"rsp-1\",\"nbr\":0,\"ext\":{\"offline\":60},\"seatbid\":["
            + "{\"bid\":[{\"adid\":\"a1\",\"cid\":\"c1\",\"impid\":\"7\",\"source\":1,\"html_flag\":1,\"adm\":\"<p>\",\"wait_time\":3,"
            + "\"clktrackers\":[{\"url\":\"u\",\"tags\":[{\"key\":\"ts\",\"value\":\"__TS__\"}]}]}]},"
            + "{\"bid\":[{\"adid\":\"a2\",\"impid\":\"7\",\"source\":3,\"placement_id\":\"fb_1\"},"
            + "{\"adid\":\"a3\",\"impid\":\"9\",\"source\":4}]}]}";

    private static Request request() {
        ImpBean.Ext ext = new ImpBean.Ext();
        ext.setSlot_id("slot_x");
        ext.setAd_type(2);
        ImpBean imp = new ImpBean();
        imp.setId("7");
        imp.setExt(ext);
        Request request = new Request();
        request.setImp(Arrays.asList(imp));
        return request;
    }

    @Test
    public void adsOfEverySeatTakeTheirSlotFromTheRequest() {
        AdBean bean = com.transsion.json.JsonUtil.fromJson(ANSWER, AdBean.class);
        Response response = JsonUtil.parseResponse(bean, request());
        assertEquals("rsp-1", response.getResponse_id());
        assertEquals(60, bean.getExt().getOffline());
        // Bids of all seats are flattened in order, giving 3 items from 2 seats.
        assertEquals(3, response.getAdItems().size());
        AdItem self = response.getAdItems().get(0);
        assertEquals(AdSource.AD_SELF, self.getAdSource());
        assertEquals("c1", self.getcId());
        assertEquals(1, self.getHtml_flag());
        assertEquals(3, self.getWaitTime());
        assertEquals("__TS__", self.getClkUrlsList().get(0).getTags().get(0).getValue());
        // a1 takes slot_x from the request imp with the same id 7, while a2 keeps its own fb_1.
        assertEquals("slot_x", self.getPlacementId());
        AdItem fan = response.getAdItems().get(1);
        assertEquals(AdSource.AD_FAN, fan.getAdSource());
        assertEquals("fb_1", fan.getPlacementId());
        // answers another slot, and comes from a source this SDK does not know
        AdItem other = response.getAdItems().get(2);
        assertEquals(null, other.getPlacementId());
        assertEquals(null, other.getAdSource());
    }

    @Test
    public void noRequestAndNoAdsAreAnswersToo() {
        Response cached = JsonUtil.parseResponse(com.transsion.json.JsonUtil.fromJson(ANSWER, AdBean.class), null);
        assertEquals(3, cached.getAdItems().size());
        // Without a request no placement id is filled in, even for an ad whose imp id would have
        // matched.
        assertEquals(null, cached.getAdItems().get(0).getPlacementId());

        Response none = JsonUtil.parseResponse(com.transsion.json.JsonUtil.fromJson(
                "{\"id\":\"rsp-2\",\"nbr\":2,\"customdata\":\"no fill\",\"seatbid\":[]}", AdBean.class), request());
        // An empty seatbid gives an empty list, while nbr and customdata still carry over to the
        // Response.
        assertTrue(none.getAdItems().isEmpty());
        assertEquals(2, none.getNbr());
        assertEquals("no fill", none.getCustomdata());
    }
}
