package com.transsion.athena.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.transsion.athena.config.Config;
import com.transsion.core.AppContext;
import com.transsion.tracker.ProcessStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** The upload cache file: a header, then each record AES-encrypted under the pool key it names. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class CacheFileTest {

    @Test
    public void recordsAreEncryptedUnderTheHeadersPoolKeyAndOnlyEventsReadBack() throws Exception {
        Application app = ProcessStart.begin();
        AppContext.init(app);
        File file = new File(app.getFilesDir(), "f_10350001-");
        CacheFile cache = new CacheFile(file.getPath());
        String first = "{\"tid\":10350001,\"event\":\"flash_torch\",\"data\":\"e0\"}";
        String second = "{\"tid\":10350001,\"event\":\"flash_torch\",\"data\":\"e1\"}";
        cache.append(first);
        cache.append("{\"data\":\"no tid or event\"}");
        cache.append(second);

        byte[] bytes = Files.readAllBytes(file.toPath());
        ByteBuffer header = ByteBuffer.wrap(bytes);
        assertEquals(3, cache.readCount());
        int firstEnd = header.getInt(40);
        byte[] key = Config.pendingData.get(header.getInt(4));
        byte[] record = Arrays.copyOfRange(bytes, 40 + 8192 * 4, 40 + 8192 * 4 + firstEnd);
        assertEquals(first, new String(new AesCipher(key).decrypt(record), StandardCharsets.UTF_8));
        assertFalse(new String(bytes, StandardCharsets.ISO_8859_1).contains("flash_torch"));

        assertEquals(first + "\n" + second + "\n", cache.readAll());
    }
}
