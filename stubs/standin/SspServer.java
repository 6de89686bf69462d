// Stand-in for the SSP mediation server (ssp-api.adserver.example, test.adserver-dev.example:90 in
// the SDK's test mode) and its media config host (ds.adserver.example, ds-test.adserver-dev.example).
// POST /svr/api/v1/network answers the slot config (ResponseBody JSON) of the posted slotid from
// ssp-slots.json, with a new rid; a slot it lacks gets code 40001. GET /common/conf/v1/ssp/ad
// answers the media config from ssp-media-config.json (or the file useMediaConfig names).
// StandinServers records every request.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.UUID;

public final class SspServer {
    public static final String SLOT_PATH = "/svr/api/v1/network";
    public static final String MEDIA_CONFIG_PATH = "/common/conf/v1/ssp/ad";

    private static volatile String mediaConfigFile = "ssp-media-config.json";

    private SspServer() {
    }

    public static void start() throws IOException {
        StandinServers.register("ssp-api.adserver.example", true, 443, SLOT_PATH, SspServer::slotConfig);
        StandinServers.register("test.adserver-dev.example", false, 90, SLOT_PATH, SspServer::slotConfig);
        StandinServers.register("ds.adserver.example", true, 443, MEDIA_CONFIG_PATH, SspServer::mediaConfig);
        // The test-mode URL has "//common/conf/...": the server reads "//common" as an authority
        // and the path as "/conf/v1/ssp/ad".
        StandinServers.register("ds-test.adserver-dev.example", true, 443, "/conf/v1/ssp/ad", SspServer::mediaConfig);
    }

    /** The data file the media config is answered from, in stubs/standin. */
    public static void useMediaConfig(String dataFile) {
        mediaConfigFile = dataFile;
    }

    private static StandinServers.Response slotConfig(StandinServers.Request request) throws IOException {
        String slotId = JsonParser.parseString(request.bodyText()).getAsJsonObject().get("slotid").getAsString();
        JsonArray slots = JsonParser.parseString(StandinServers.readData("ssp-slots.json")).getAsJsonArray();
        for (JsonElement slot : slots) {
            JsonObject config = slot.getAsJsonObject();
            if (slotId.equals(config.get("slotid").getAsString())) {
                config.addProperty("rid", UUID.randomUUID().toString());
                return StandinServers.Response.json(config.toString());
            }
        }
        JsonObject unknown = new JsonObject();
        unknown.addProperty("code", 40001);
        unknown.addProperty("msg", "unknown slot " + slotId);
        unknown.addProperty("slotid", slotId);
        return StandinServers.Response.json(unknown.toString());
    }

    private static StandinServers.Response mediaConfig(StandinServers.Request request) throws IOException {
        return StandinServers.Response.json(StandinServers.readData(mediaConfigFile));
    }
}
