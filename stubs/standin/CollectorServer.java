// Stand-in for the analytics SDK's collector server: HTTPS on the host and paths that
// athena-settings.json gives the SDK. It answers the push-config and global-config requests from
// stubs/standin/collector.json and keeps every upload with its headers and body, so that a run
// can list what arrived.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CollectorServer {

    public static final String DATA_FILE = "collector.json";

    /** One event record of an upload. */
    public static final class Record {
        public final int tid;
        public final String event;
        public final long ts;
        public final String scode;
        /** The whole record as sent, tid, event, ts and scode included. */
        public final JsonObject params;

        Record(JsonObject json) {
            params = json;
            tid = json.has("tid") ? json.get("tid").getAsInt() : 0;
            event = json.has("event") ? json.get("event").getAsString() : null;
            ts = json.has("ts") ? json.get("ts").getAsLong() : 0;
            scode = json.has("scode") ? json.get("scode").getAsString() : null;
        }

        public String param(String name) {
            return params.has(name) ? params.get(name).getAsString() : null;
        }

        @Override
        public String toString() {
            return "tid=" + tid + " event=" + event + " ts=" + ts + " scode=" + scode + " " + params;
        }
    }

    /** One upload as it arrived and what the collector answered. */
    public static final class Upload {
        public final Map<String, List<String>> headers;
        public final String body;
        public final List<Record> records = new ArrayList<>();
        public final boolean accepted;

        Upload(StandinServers.Request request, boolean accepted) {
            this.headers = request.headers;
            this.body = request.bodyText();
            this.accepted = accepted;
            for (String line : body.split("\n")) {
                if (!line.trim().isEmpty()) {
                    records.add(new Record(JsonParser.parseString(line).getAsJsonObject()));
                }
            }
        }
    }

    private static final List<Upload> UPLOADS = new ArrayList<>();
    private static String uploadAnswer = "accept";

    private CollectorServer() {
    }

    /** Serves the collector on the hosts and paths of athena-settings.json. */
    public static void start() throws IOException {
        JsonObject settings = HostSettings.settings();
        for (String host : new String[]{settings.get("host").getAsString(), settings.get("testHost").getAsString()}) {
            StandinServers.register(host, true, 443, settings.get("reportPath").getAsString(), CollectorServer::pushConfig);
            StandinServers.register(host, true, 443, settings.get("configPath").getAsString(), CollectorServer::globalConfig);
            StandinServers.register(host, true, 443, settings.get("logPath").getAsString(), CollectorServer::upload);
        }
    }

    /** Picks the answer of later uploads by its name in collector.json's uploadAnswers. */
    public static synchronized void answerUploadsWith(String name) {
        uploadAnswer = name;
    }

    public static synchronized List<Upload> uploads() {
        return new ArrayList<>(UPLOADS);
    }

    /** The records of every accepted upload, in arrival order. */
    public static synchronized List<Record> records() {
        List<Record> records = new ArrayList<>();
        for (Upload upload : UPLOADS) {
            if (upload.accepted) {
                records.addAll(upload.records);
            }
        }
        return records;
    }

    public static synchronized void clear() {
        UPLOADS.clear();
        uploadAnswer = "accept";
    }

    private static JsonObject data() throws IOException {
        return JsonParser.parseString(StandinServers.readData(DATA_FILE)).getAsJsonObject();
    }

    /** Body {sname, appver, ...}: the push configs of the tids that start with sname. */
    private static StandinServers.Response pushConfig(StandinServers.Request request) throws IOException {
        String sname = JsonParser.parseString(request.bodyText()).getAsJsonObject().get("sname").getAsString();
        JsonObject answer = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : data().getAsJsonObject("push").entrySet()) {
            if (entry.getKey().startsWith(sname)) {
                answer.add(entry.getKey(), entry.getValue());
            }
        }
        System.out.println("collector: push config for " + sname + ": " + answer);
        if (answer.size() == 0) {
            return new StandinServers.Response(404, "text/plain", "no config".getBytes(StandardCharsets.UTF_8));
        }
        return StandinServers.Response.json(answer.toString());
    }

    private static StandinServers.Response globalConfig(StandinServers.Request request) throws IOException {
        JsonObject answer = data().getAsJsonObject("global");
        System.out.println("collector: global config: " + answer);
        return StandinServers.Response.json(answer.toString());
    }

    private static StandinServers.Response upload(StandinServers.Request request) throws IOException {
        JsonObject answer;
        Upload upload;
        synchronized (CollectorServer.class) {
            answer = data().getAsJsonObject("uploadAnswers").getAsJsonObject(uploadAnswer);
            upload = new Upload(request, answer.get("code").getAsInt() == 0);
            UPLOADS.add(upload);
        }
        System.out.println("collector: upload record-id=" + request.header("record-id") + " count="
                + request.header("count") + " encrypt-level=" + request.header("encrypt-level")
                + " accepted=" + upload.accepted);
        for (Record record : upload.records) {
            System.out.println("collector:   " + record);
        }
        return StandinServers.Response.json(answer.toString());
    }
}
