/*
 * Runs UploadManager in a new application. start() installs a push config, track() saves one event
 * through saveTrack, and uploads go to CollectorServer, whose received records the tests inspect.
 * The tests cover keeping tracks by GAID bucket and aggregated events kept encrypted under
 * Config.dataPath. They also cover an upload to a path the collector rejects, event files that go
 * out only with their own tid, a session submitted without a track, and the network check before
 * API 21.
 */
package com.transsion.athena.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.transsion.athena.cache2.NetUtils;
import com.transsion.athena.config.Config;
import com.transsion.athena.config.EventSession;
import com.transsion.athena.entry.Track;
import com.transsion.athena.entry.config.ConfigManager;
import com.transsion.athena.upload.impl.DefaultUploader;
import com.transsion.core.AppContext;
import com.transsion.core.device.GaidHelper;
import com.transsion.tracker.ProcessStart;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.CollectorServer;
import standin.StandinServers;

/** The worker's own calls: sampling, aggregated events, an upload the collector does not take, the network check. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class UploadManagerTest {

    /**
     * Set by start(); wifiAloneIsANetworkBeforeApi21 sets only app.
     */
    private Application app;
    private UploadManager manager;

    private void start(String pushConfig) throws Exception {
        app = ProcessStart.begin();
        AppContext.init(app);
        manager = new UploadManager();
        ConfigManager.getInstance().updateConfig(pushConfig);
    }

    private Track track(int tid) throws Exception {
        return track(tid, "flash_torch", new JSONObject().put("data", "x"));
    }

    private Track track(int tid, String event, JSONObject json) throws Exception {
        Track track = new Track();
        track.setTid(tid);
        track.setEventName(event);
        // The event name is also written into the JSON under "event" before saving.
        track.setJson(json.put("event", event));
        manager.saveTrack(track);
        return track;
    }

    private File cacheFile(int tid) {
        // A tid's cache file is f_<tid>- under Config.uploadPath, for example f_10350001- for tid
        // 10350001.
        return new File(app.getFilesDir(), Config.uploadPath + "/f_" + tid + "-");
    }

    @Test
    public void onlyTheGaidBucketsTheConfigNamesAreKept() throws Exception {
        // The device bucket is |GAID hash| mod 100. Tid 10350001 covers exactly that bucket, and
        // tid 10350002 starts one above it. For example, bucket 42 gives ranges 42–42 and 43–100,
        // so only the first tid keeps its track.
        int bucket = Math.abs(GaidHelper.getGaid().hashCode()) % 100;
        start("{\"10350001\":{\"cv\":0,\"ur\":100,\"iw\":0,\"ct\":1,\"gmin\":" + bucket + ",\"gmax\":" + bucket + "},"
                + "\"10350002\":{\"cv\":0,\"ur\":100,\"iw\":0,\"ct\":1,\"gmin\":" + (bucket + 1) + ",\"gmax\":100}}");
        // A flag of 0 with a cache file means the track was kept; a flag of -1 with no file means
        // it was dropped.
        assertEquals(0, track(10350001).getFlag());
        assertTrue(cacheFile(10350001).exists());
        assertEquals(-1, track(10350002).getFlag());
        assertFalse(cacheFile(10350002).exists());
    }

    @Test
    public void countsAndListsAddUpInTheEncryptedEventFilesUntilUploaded() throws Exception {
        start("{\"10350001\":{\"cv\":0,\"ur\":100,\"iw\":0,\"ct\":1}}");
        // Values like "2&add" and "a&append" make saveTrack return flag 1 and merge both saves.
        // The upload must then carry count 2 + 3 = 5 and tag ["a","b"].
        assertEquals(1, track(10350001, "sum", new JSONObject().put("count", "2&add").put("tag", "a&append")).getFlag());
        track(10350001, "sum", new JSONObject().put("count", "3&add").put("tag", "b&append"));
        File shift = new File(app.getFilesDir(), Config.dataPath + "/10350001_sum.shift");
        // The merged values in the .shift file are encrypted, so not even the field name is
        // readable.
        assertFalse(new String(Files.readAllBytes(shift.toPath()), StandardCharsets.ISO_8859_1).contains("count"));

        // Uploading sends the merged event and deletes the .shift file.
        manager.uploadByTid(10350001);
        assertFalse(shift.exists());
        CollectorServer.Record record = CollectorServer.records().stream()
                .filter(r -> "sum".equals(r.event)).findFirst().get();
        assertEquals(5, record.params.get("count").getAsInt());
        assertEquals("[\"a\",\"b\"]", record.params.get("tag").toString());
    }

    @Test
    public void anUploadTheCollectorDoesNotTakeStaysForTheNextTry() throws Exception {
        start("{\"10350001\":{\"cv\":0,\"ur\":100,\"iw\":0,\"ct\":1}}");
        track(10350001);
        // Config.logPath points at a path the collector does not serve during this one upload,
        // then is put back. The request goes out, but the collector does not take it.
        String logPath = Config.logPath;
        Config.logPath = "/athena/v1/missing";
        StandinServers.clearRequests();
        manager.uploadByTid(10350001);
        Config.logPath = logPath;
        assertTrue(StandinServers.requests().stream().anyMatch(r -> r.path.equals("/athena/v1/missing")));
        // The cache file survives the failed upload; the next upload, at the normal path, sends
        // the record and deletes the file.
        assertTrue(cacheFile(10350001).exists());

        manager.uploadByTid(10350001);
        assertFalse(cacheFile(10350001).exists());
        assertTrue(CollectorServer.records().stream().anyMatch(r -> r.tid == 10350001 && "x".equals(r.param("data"))));
    }

    @Test
    public void eventFilesGoOutOnlyWithTheirOwnTid() throws Exception {
        start("{\"13\":{\"cv\":0,\"ur\":100,\"iw\":0,\"ct\":1}}");
        // Tid 13 gets an aggregated event and tid 3's data flag is set to 1; uploading tid 3 must
        // send nothing from tid 13's event file.
        track(13, "sum", new JSONObject().put("count", "2&add"));
        ConfigManager.getInstance().updateDataFlag(3, 1);
        manager.uploadByTid(3);
        assertFalse(CollectorServer.records().stream().anyMatch(r -> r.tid == 3));

        // Only tid 13's own upload sends its event with count 2 and removes 13_sum.event.
        manager.uploadByTid(13);
        assertFalse(new File(app.getFilesDir(), Config.dataPath + "/13_sum.event").exists());
        assertEquals(2, CollectorServer.records().stream()
                .filter(r -> r.tid == 13 && "sum".equals(r.event)).findFirst().get().params.get("count").getAsInt());
    }

    @Test
    public void aSessionWithoutATrackSendsTheDeviceInfo() throws Exception {
        start("{\"10350001\":{\"cv\":0,\"ur\":100,\"iw\":0,\"ct\":1}}");
        // submitTrack with a null track still writes a record for the session's tid, so the cache
        // file appears.
        EventSession session = new EventSession(new DefaultUploader(app));
        session.setTid(10350001);
        new RecordBuilder().submitTrack(session, null);
        assertTrue(cacheFile(10350001).exists());
    }

    @Test
    public void wifiAloneIsANetworkBeforeApi21() throws Exception {
        app = ProcessStart.begin();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Mobile reports no network info and wifi is connected, so the check must find wifi on its
        // own.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is faked to 19 and restored in finally, so later tests in the sandbox see the
        // real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            assertTrue(NetUtils.hasAnyNetwork(app));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
