/*
 * Feeds an SspRequestListener raw server answers and transport failures, and records what reaches
 * its two callbacks. A slot answer must become a ResponseBody and a media answer a
 * MediaConfig.ConfigData. An unreadable body must become error 6002, and a failure must keep its
 * status with a message.
 */
package com.zero.mediation.net.callback;

import static org.junit.Assert.assertEquals;

import com.zero.common.bean.TAdErrorCode;
import com.zero.mediation.MediationTestBase;
import com.zero.mediation.bean.MediaConfig;
import com.zero.mediation.bean.ResponseBody;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SspRequestListenerTest extends MediationTestBase {

    @Test
    public void answersAndFailuresMapToTheirResults() {
        final List<String> results = new ArrayList<>();
        SspRequestListener listener = new SspRequestListener(true) {
            @Override
            protected void onRequestSuccess(int statusCode, Object data) {
                results.add(statusCode + " " + (data instanceof ResponseBody ? "slot " + ((ResponseBody) data).getSlotid()
                        : "media adFlag " + ((MediaConfig.ConfigData) data).getAdFlag()));
            }

            @Override
            protected void onRequestError(TAdErrorCode error) {
                results.add(error.getErrorCode() + " " + error.getErrorMessage());
            }
        };
        listener.onServerRequestSuccess(200, "{\"code\":0,\"slotid\":\"2008123\",\"network\":[]}");
        // The one-argument form passes no status code, yet the recorded result shows 200.
        listener.onServerRequestSuccess("{\"code\":0,\"data\":{\"adFlag\":0,\"offdur\":2}}");
        // A status of 200 does not save a body that is not JSON; it still ends in onRequestError.
        listener.onServerRequestSuccess(200, "<html>");
        listener.onServerRequestFailure(503, "busy", null);
        // With an empty message and an exception, the error takes the exception's message and
        // keeps status 0.
        listener.onServerRequestFailure(0, "", new IOException("connection refused"));
        assertEquals("[200 slot 2008123, 200 media adFlag 0, 6002 response is empty or cannot be read, "
                + "503 busy, 0 connection refused]", results.toString());
    }
}
