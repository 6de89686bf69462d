package com.transsion.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.transsion.athena.cache.CacheFile;
import com.transsion.athena.config.Config;
import com.transsion.athena.config.EventParamsBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.CollectorServer;
import standin.CollectorServer.Record;
import standin.CollectorServer.Upload;

/** Track, encrypted cache file per tid, upload once the config lists the tid, device report, flush on network change. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class AnalyticsPipelineTest {

    /** True once a refused upload of tid 10350001 came after the first refused device report. */
    private static boolean bothRefusedAfterDeviceReport() {
        List<Upload> uploads = CollectorServer.uploads();
        boolean device = false;
        for (Upload upload : uploads) {
            // An upload's tid is read from its first record; an empty upload counts as tid 0,
            // which matches neither 2 nor 10350001.
            int tid = upload.records.isEmpty() ? 0 : upload.records.get(0).tid;
            // The flag latches, so only a 10350001 upload arriving after a device upload counts:
            // [10350001, 2, 10350001] returns true on the third upload, while [10350001, 2]
            // returns false.
            device |= tid == 2;
            if (device && tid == 10350001) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void tracksCachesAndUploadsEachRecord() throws Exception {
        Application app = ProcessStart.begin();
        CollectorServer.answerUploadsWith("refuse");
        Analytics.init(app, "GP", 10350001, false);
        for (int i = 0; i < 3; i++) {
            Analytics.getInstance(10350001).track("flash_torch",
                    new EventParamsBuilder().putString("data", "e" + i).putInt("n", i), 10350001);
        }
        // A tid of a registered app that the collector's config does not list stays cached.
        Analytics.getInstance(10350001).track("flash_torch", new EventParamsBuilder(), 10359999);

        // Refused uploads (code != 0) leave the records in the tid's encrypted cache file.
        assertTrue(ProcessStart.await(() -> !CollectorServer.uploads().isEmpty(), 20000));
        // Each tid has its own cache file under Config.uploadPath, named f_ plus the tid plus a
        // dash.
        File cache = new File(app.getFilesDir(), Config.uploadPath + "/f_10350001-");
        // ISO-8859-1 maps every byte to one char, so the raw file can be searched for the plain
        // event name without decoding errors.
        String raw = new String(Files.readAllBytes(cache.toPath()), StandardCharsets.ISO_8859_1);
        assertFalse(raw.contains("flash_torch"));
        // CacheFile.readAll gives back readable lines, one per held record; this file holds
        // exactly the three 10350001 events, and the 10359999 event is not in it.
        assertEquals(3, new CacheFile(cache.getPath()).readAll().split("\n").length);

        // The device report is posted 8 s after the first getInstance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue(ProcessStart.await(AnalyticsPipelineTest::bothRefusedAfterDeviceReport, 20000));

        // Accepting alone sends nothing; the next network change flushes what is held.
        CollectorServer.answerUploadsWith("accept");
        // The condition never holds, so this only lets 1.5 s of real time pass with the clock
        // moving, proving that switching to accept does not upload by itself.
        ProcessStart.await(() -> false, 1500);
        assertTrue(CollectorServer.records().isEmpty());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The four records are the device report plus the three events, and the tid's cache file
        // is gone once they are accepted.
        assertTrue(ProcessStart.await(() -> CollectorServer.records().size() == 4 && !cache.exists(), 20000));

        List<Record> records = CollectorServer.records();
        Record device = records.get(0);
        assertEquals(2, device.tid);
        assertEquals("device", device.event);
        assertEquals("GP", device.param("cn"));
        Set<String> data = new HashSet<>();
        for (Record record : records.subList(1, 4)) {
            assertEquals(10350001, record.tid);
            assertEquals("flash_torch", record.event);
            // The data param must agree with the n param of the same record, so e1 paired with n 0
            // would fail.
            assertEquals(record.param("data"), "e" + record.params.get("n").getAsInt());
            assertEquals(Config.getSessionId(), record.scode);
            assertTrue(record.ts > 0);
            data.add(record.param("data"));
        }
        // Three records giving three distinct values means each event arrived exactly once.
        assertEquals(Set.of("e0", "e1", "e2"), data);
        // The unlisted tid's file is still there after the flush.
        assertTrue(new File(app.getFilesDir(), Config.uploadPath + "/f_10359999-").exists());
    }
}
