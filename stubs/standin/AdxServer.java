// Stand-in for the ADX ad server (POST /svr/api/v1/reqad on the SSP hosts that
// com.zero.adx.config.ServerHostConfig names) and for the host its ads point at
// (cdn.adplatform.example/adx/: tracking URLs and images). Ads come from the data file
// stubs/standin/adx-ads.json (placement id -> list of ads), images from the files in stubs/standin/;
// StandinServers records every request.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class AdxServer {

    public static final String AD_PATH = "/svr/api/v1/reqad";
    public static final String CDN_HOST = "cdn.adplatform.example";
    public static final String TRACK_PATH = "/adx/track/";
    public static final String IMAGE_PATH = "/adx/img/";

    private AdxServer() {
    }

    public static void start() throws IOException {
        StandinServers.register("ssp-api.adserver.example", true, 443, AD_PATH, AdxServer::requestAd);
        StandinServers.register("test.adserver-dev.example", false, 90, AD_PATH, AdxServer::requestAd);
        StandinServers.register(CDN_HOST, true, 443, TRACK_PATH,
                request -> new StandinServers.Response(200, "text/plain", new byte[0]));
        StandinServers.register(CDN_HOST, true, 443, IMAGE_PATH, AdxServer::image);
    }

    /**
     * Answers the ads of every placement in the body's impList: 200 with {code, msg, ads}, 204
     * (no content) when none of them has an ad, 400 for a body that is no JSON or has no impList.
     */
    private static StandinServers.Response requestAd(StandinServers.Request request) throws IOException {
        if (!"POST".equals(request.method)) {
            return text(405, "POST only");
        }
        JsonArray impList;
        try {
            JsonElement body = JsonParser.parseString(request.bodyText());
            JsonElement imps = body.isJsonObject() ? body.getAsJsonObject().get("impList") : null;
            impList = imps != null && imps.isJsonArray() ? imps.getAsJsonArray() : new JsonArray();
        } catch (JsonSyntaxException e) {
            return text(400, "body is no JSON");
        }
        if (impList.isEmpty()) {
            return text(400, "no impList");
        }
        JsonObject data = JsonParser.parseString(StandinServers.readData("adx-ads.json")).getAsJsonObject();
        JsonArray ads = new JsonArray();
        for (JsonElement imp : impList) {
            JsonElement placementId = imp.isJsonObject() ? imp.getAsJsonObject().get("placementId") : null;
            if (placementId != null && data.has(placementId.getAsString())) {
                ads.addAll(data.getAsJsonArray(placementId.getAsString()));
            }
        }
        if (ads.isEmpty()) {
            return new StandinServers.Response(204, "text/plain", new byte[0]);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("msg", "ok");
        answer.add("ads", ads);
        return StandinServers.Response.json(answer.toString());
    }

    /** Serves stubs/standin/<name> for /adx/img/<name>, 404 when there is no such image. */
    private static StandinServers.Response image(StandinServers.Request request) throws IOException {
        String name = request.path.substring(IMAGE_PATH.length());
        Path file = StandinServers.dataDir().resolve(name);
        if (name.isEmpty() || name.contains("/") || !name.endsWith(".png") || !Files.isRegularFile(file)) {
            return text(404, "no image " + name);
        }
        return new StandinServers.Response(200, "image/png", Files.readAllBytes(file));
    }

    private static StandinServers.Response text(int status, String text) {
        return new StandinServers.Response(status, "text/plain", text.getBytes(StandardCharsets.UTF_8));
    }
}
