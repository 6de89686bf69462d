// Host side of the analytics SDK's settings. The SDK keeps its hosts, paths and keys in a hidden
// built-in config that this build does not decode (CryptoUtil), so the host gives them instead:
// apply() reads stubs/standin/athena-settings.json and puts each value into
// com.transsion.athena.config.Config, plus the SDK's test mode (Analytics.setDebugEnabled).
// Call it before Analytics.init runs (in tests and the start command: before the Application's
// onCreate).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.transsion.athena.config.Config;
import com.transsion.tracker.Analytics;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public final class HostSettings {

    public static final String FILE = "athena-settings.json";

    private HostSettings() {
    }

    /** The settings file as read. */
    public static JsonObject settings() {
        try {
            return JsonParser.parseString(StandinServers.readData(FILE)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void apply() {
        JsonObject settings = settings();
        Config.host = settings.get("host").getAsString();
        Config.testHost = settings.get("testHost").getAsString();
        Config.reportPath = settings.get("reportPath").getAsString();
        Config.configPath = settings.get("configPath").getAsString();
        Config.logPath = settings.get("logPath").getAsString();
        Config.uploadPath = settings.get("uploadPath").getAsString();
        Config.dataPath = settings.get("dataPath").getAsString();
        Config.errorPath = settings.get("errorPath").getAsString();
        Config.fileKey = settings.get("buffer").getAsString().getBytes(StandardCharsets.UTF_8);
        Config.keyPool = new ArrayList<>();
        for (JsonElement key : settings.getAsJsonArray("pendingData")) {
            Config.keyPool.add(key.getAsString().getBytes(StandardCharsets.UTF_8));
        }
        Analytics.setDebugEnabled(settings.get("testMode").getAsBoolean());
    }
}
