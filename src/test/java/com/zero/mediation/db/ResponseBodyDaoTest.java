/*
 * Round-trips slot configurations through the ResponseBodyDaoProxy singleton: insert, look-up by
 * slot id, replace, update, delete and clear. body() derives the request id and the fan network's
 * pmid from the slot id, so rows for different slots can be told apart.
 */
package com.zero.mediation.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zero.mediation.MediationTestBase;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class ResponseBodyDaoTest extends MediationTestBase {

    private static ResponseBody body(String slotId, String msg, Long lastLoadTime) {
        ArrayList<NetWork> networks = new ArrayList<>(Arrays.asList(
                new NetWork(2, 3, "fan", "pm_" + slotId, 3600), new NetWork(1, 1, "tan", "62100310616", 300)));
        return new ResponseBody(0, "cid", "rid-" + slotId, msg, slotId, 1, 2, 0, 3600, 5000, 4000, 2,
                networks, lastLoadTime);
    }

    @Test
    public void slotConfigsRoundTripOneRowPerSlot() {
        ResponseBodyDaoProxy dao = ResponseBodyDaoProxy.getInstance();
        // Slot 2 is stored with a null msg and a null lastLoadTime. The checks below show both
        // come back as null, not empty or zero.
        dao.insertAll(body("1", "first", 1700000000000L), body("2", null, null));
        assertEquals(body("1", "first", 1700000000000L).toString(), dao.getAdMsgById("1").toString());
        ResponseBody second = dao.getAdMsgById("2");
        assertNull(second.getMsg());
        assertNull(second.getLastLoadTime());
        assertEquals("pm_2", second.getNetwork().get(0).getPmid());

        // Inserting slot 1 again replaces its row instead of adding one. Updating slot 3, which
        // has no row, adds nothing, so the count stays 2.
        dao.insertAll(body("1", "replaced", null));
        dao.update(body("2", "updated", 5L));
        dao.update(body("3", "no such row", 5L));
        assertEquals("replaced", dao.getAdMsgById("1").getMsg());
        assertEquals(Long.valueOf(5L), dao.getAdMsgById("2").getLastLoadTime());
        assertEquals(2, dao.getAll().size());
        // The deleting body's msg (null) differs from the stored row's ("replaced"), and the row
        // still goes, so delete matches on the slot.
        dao.delete(body("1", null, null));
        assertNull(dao.getAdMsgById("1"));
        // A null id gives null instead of throwing.
        assertNull(dao.getAdMsgById(null));
        dao.deleteAll();
        assertEquals(0, dao.getAll().size());
    }
}
