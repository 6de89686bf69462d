// Stand-in for the ad server of the ad SDK (com.zero.iad.core) and its hosts: the ad request
// (POST /tad/v2?sid=<placement> on api/test2/dev.adplatform.example) answered from the data file
// ad-server.json, the creatives on cdn.adplatform.example (images as solid PNGs, html pages from
// the data file), and the tracker host et.adplatform.example (impression, click, fill and cache
// pings, redirects to the store, and the s2s POST /tad/e2/track). Every request is recorded by
// StandinServers.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Rereads ad-server.json on every request, so edits to it take effect at once. Each bid reply gets
 * an OpenRTB-style shape, and its id carries a counter shared by the whole process. received
 * filters the request log that all hosts share.
 */
public final class AdServer {

    public static final String DATA_FILE = "ad-server.json";

    private static final Pattern IMAGE = Pattern.compile("/img/(\\d+)x(\\d+)/([0-9a-fA-F]{6})\\.png");
    private static final AtomicInteger RESPONSES = new AtomicInteger();

    private AdServer() {
    }

    /** Serves the ad server (https mode 0, http modes 1-4), the creatives and the trackers. */
    public static void start() throws IOException {
        StandinServers.register("api.adplatform.example", true, 443, "/tad/v2", AdServer::ads);
        StandinServers.register("test2.adplatform.example", false, 80, "/tad/v2", AdServer::ads);
        StandinServers.register("dev.adplatform.example", false, 80, "/tad/v2", AdServer::ads);
        StandinServers.register("dev.adplatform.example", false, 90, "/tad/v2", AdServer::ads);
        StandinServers.register("cdn.adplatform.example", true, 443, "/", AdServer::creative);
        StandinServers.register("cdn.adplatform.example", false, 80, "/", AdServer::creative);
        StandinServers.register("et.adplatform.example", true, 443, "/", AdServer::tracker);
        StandinServers.register("et.adplatform.example", false, 80, "/", AdServer::tracker);
    }

    /** The recorded requests to host whose path starts with pathPrefix, oldest first. */
    public static List<StandinServers.Request> received(String host, String pathPrefix) {
        List<StandinServers.Request> found = new ArrayList<>();
        for (StandinServers.Request request : StandinServers.requests()) {
            if (request.host.equals(host) && request.path.startsWith(pathPrefix)) {
                found.add(request);
            }
        }
        return found;
    }

    private static JsonObject data() throws IOException {
        return JsonParser.parseString(StandinServers.readData(DATA_FILE)).getAsJsonObject();
    }

    /**
     * The placement's ads, at most the count the request's first imp asks for (ext.ads), as
     * seatbid[0].bid (each answering that imp), with ext.offline; a placement without ads gets an
     * empty seatbid and nbr 2 (no fill).
     */
    private static StandinServers.Response ads(StandinServers.Request request) throws IOException {
        if (!"POST".equals(request.method)) {
            return new StandinServers.Response(405, "text/plain", new byte[0]);
        }
        String sid = query(request.query, "sid");
        JsonObject placement = data().getAsJsonObject("placements").getAsJsonObject(sid == null ? "" : sid);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", "rsp-" + sid + "-" + RESPONSES.incrementAndGet());
        JsonArray seatbid = new JsonArray();
        JsonArray bids = new JsonArray();
        if (placement != null && placement.has("bids")) {
            JsonObject imp = firstImp(request.bodyText());
            JsonObject impExt = imp == null ? null : imp.getAsJsonObject("ext");
            // With no ext.ads, every listed bid is returned; for example, ads 2 with three bids
            // listed returns the first two, and the loop stops when the size reaches 2.
            int asked = impExt != null && impExt.has("ads") ? impExt.get("ads").getAsInt() : Integer.MAX_VALUE;
            for (JsonElement bid : placement.getAsJsonArray("bids")) {
                if (bids.size() >= asked) {
                    break;
                }
                if (imp != null) {
                    // Writes into the bid object just parsed from the file, so each reply's impid
                    // echoes that request's first imp id.
                    bid.getAsJsonObject().add("impid", imp.get("id"));
                }
                bids.add(bid);
            }
        }
        if (bids.size() > 0) {
            JsonObject seat = new JsonObject();
            seat.add("bid", bids);
            seatbid.add(seat);
            answer.addProperty("nbr", 0);
        } else {
            answer.addProperty("nbr", 2);
            answer.addProperty("customdata", "no fill for " + sid);
        }
        answer.add("seatbid", seatbid);
        JsonObject ext = new JsonObject();
        ext.addProperty("offline", placement != null && placement.has("offline") ? placement.get("offline").getAsInt() : 0);
        answer.add("ext", ext);
        return StandinServers.Response.json(answer.toString());
    }

    private static JsonObject firstImp(String body) {
        try {
            JsonArray imps = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("imp");
            return imps == null || imps.size() == 0 ? null : imps.get(0).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** /img/<w>x<h>/<rrggbb>.png is a solid PNG of that size and colour; html pages come from "creatives". */
    private static StandinServers.Response creative(StandinServers.Request request) throws IOException {
        Matcher image = IMAGE.matcher(request.path);
        if (image.matches()) {
            return new StandinServers.Response(200, "image/png", png(Integer.parseInt(image.group(1)),
                    Integer.parseInt(image.group(2)), Integer.parseInt(image.group(3), 16)));
        }
        JsonElement html = data().getAsJsonObject("creatives").get(request.path);
        if (html == null) {
            return new StandinServers.Response(404, "text/plain", "no creative".getBytes(StandardCharsets.UTF_8));
        }
        return new StandinServers.Response(200, "text/html; charset=utf-8", html.getAsString().getBytes(StandardCharsets.UTF_8));
    }

    /** Paths listed in "redirects" answer 302 to their target; every other path answers "ok". */
    private static StandinServers.Response tracker(StandinServers.Request request) throws IOException {
        JsonElement target = data().getAsJsonObject("redirects").get(request.path);
        if (target != null) {
            return StandinServers.Response.redirect(302, target.getAsString());
        }
        if (request.path.startsWith("/tad/e2/track")) {
            return StandinServers.Response.json("{\"code\":0}");
        }
        return new StandinServers.Response(200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
    }

    private static String query(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    private static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < height; y++) {
                // Each PNG scanline starts with filter byte 0 (none), followed by one RGB triple
                // per pixel; for example, a 2x1 image gives 7 raw bytes.
                out.write(0);
                for (int x = 0; x < width; x++) {
                    out.write(rgb >> 16);
                    out.write(rgb >> 8);
                    out.write(rgb);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // IHDR holds width, height, bit depth 8 and colour type 2 (truecolour), then zero
        // compression, filter and interlace.
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height)
                .put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(typeBytes);
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
