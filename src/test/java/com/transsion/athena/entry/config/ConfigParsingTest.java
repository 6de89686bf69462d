/*
 * Feeds push configs to ConfigManager and legacy global configs to GlobalConfig, then checks the
 * values they hand out. The files written under Config.errorPath must not contain those values as
 * plain text. Nulling each singleton's instance field and calling getInstance again must reload
 * the same values from those files, as a new process start would. It also covers tids that take no
 * push interval, and entries that stop partway.
 */
package com.transsion.athena.entry.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.transsion.athena.config.Config;
import com.transsion.core.AppContext;
import com.transsion.tracker.ProcessStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The collector's push and global configs as the SDK reads, keeps (encrypted) and uses them. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class ConfigParsingTest {

    /**
     * Every test begins with a new application and AppContext set to it; stored() reads that
     * application's files directory.
     */
    private Application start() throws Exception {
        Application app = ProcessStart.begin();
        AppContext.init(app);
        return app;
    }

    /**
     * Reads the file as ISO-8859-1 so each byte is one char and contains() checks the raw bytes
     * for plain text.
     */
    private static String stored(Application app, String name) throws Exception {
        File file = new File(app.getFilesDir(), Config.errorPath + "/" + name);
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void pushConfigIsParsedAndKeptEncryptedAcrossStarts() throws Exception {
        Application app = start();
        ConfigManager.getInstance().updateConfig("{\"10350001\":{\"cv\":5,\"ur\":80,\"iw\":1,\"ct\":0,"
                + "\"gmin\":10,\"gmax\":90,\"num\":3,\"s\":6}}");
        // The tid must not appear as plain text in the stored app.cfg.
        assertFalse(stored(app, "app.cfg").contains("10350001"));

        // Nulling instance makes getInstance build a new ConfigManager, which can only get tid
        // 10350001 from app.cfg.
        ReflectionHelpers.setStaticField(ConfigManager.class, "instance", null);
        PushConfig push = ConfigManager.getInstance().findTidConfig(10350001).getPushConfig();
        // cv and s are given in minutes and returned in milliseconds: cv 5 gives 300000 and s 6
        // gives 360000.
        assertEquals(5 * 60000L, push.getPushDuration());
        assertEquals(80, push.getUrHash());
        assertEquals(1, push.getNetWorkFlag());
        assertEquals(0, push.getStreamFlag());
        assertEquals(10, push.getGMin());
        assertEquals(90, push.getGMax());
        assertEquals(3, push.getUploadLimit());
        assertEquals(6 * 60000L, push.getPushInterval());
        // the defaults of a first start (tids 0..10) stay, pushing at once
        assertEquals(1, ConfigManager.getInstance().getPushStatus(2));
    }

    @Test
    public void aConfigWithoutAnyPushIntervalStopsTheDefaultTids() throws Exception {
        start();
        // A config whose only tid has cv -1 and no s turns the default tid 2 to status -1.
        ConfigManager.getInstance().updateConfig("{\"10350001\":{\"cv\":-1,\"ur\":100,\"iw\":0,\"ct\":1}}");
        assertEquals(-1, ConfigManager.getInstance().getPushStatus(2));
        // an entry that lacks a required field stops parsing there
        ConfigManager.getInstance().updateConfig("{\"10350002\":{\"cv\":7,\"ur\":100,\"gmin\":40}}");
        // gmin 40 is taken, but the push duration stays at 600000 ms (10 minutes) instead of cv 7.
        PushConfig push = ConfigManager.getInstance().findTidConfig(10350002).getPushConfig();
        assertEquals(40, push.getGMin());
        assertEquals(10 * 60000L, push.getPushDuration());
    }

    @Test
    public void globalConfigSetsPeriodThresholdAndKeyPool() throws Exception {
        Application app = start();
        GlobalConfig global = GlobalConfig.getInstance();
        // A first start reports push status 1.
        assertEquals(1, global.getPushStatus());
        global.parseLegacyJson("{\"cv\":12,\"threshold\":150,\"once\":0,\"p\":[\"ServerPoolKey001\"]}");
        global.setLastPushTime(System.currentTimeMillis());
        // Recording a push just now moves the status to 3. The threshold is given in KiB and kept
        // in bytes, 150 × 1024 = 153600, and once 0 makes isRunOnce false.
        assertEquals(3, global.getPushStatus());
        assertEquals(150 * 1024L, global.getThreshold());
        assertFalse(global.isRunOnce());
        // The pool key must not be stored as plain text in global.cfg.
        assertFalse(stored(app, "global.cfg").contains("ServerPoolKey001"));

        // a reply without threshold keeps the rest as it was
        global.parseLegacyJson("{\"cv\":0}");
        assertEquals(150 * 1024L, global.getThreshold());

        // The reloaded instance reports status 2 and gets the threshold, the once flag and the key
        // pool back from global.cfg.
        ReflectionHelpers.setStaticField(GlobalConfig.class, "instance", null);
        global = GlobalConfig.getInstance();
        assertEquals(2, global.getPushStatus());
        assertTrue(!global.isRunOnce() && global.getThreshold() == 150 * 1024L);
        assertArrayEquals("ServerPoolKey001".getBytes(), global.keyPoolBytes.get(0));

        // and the key pool is still there at the start after that
        ReflectionHelpers.setStaticField(GlobalConfig.class, "instance", null);
        assertArrayEquals("ServerPoolKey001".getBytes(), GlobalConfig.getInstance().keyPoolBytes.get(0));
    }
}
