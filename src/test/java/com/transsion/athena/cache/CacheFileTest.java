/*
 * Appends records through CacheFile to a file in the app's files directory, then reads the raw
 * bytes back to check their layout. The int at offset 0 is the record count and the int at offset
 * 4 indexes Config.keyPool. Slots of 4 bytes start at offset 40 and hold record end offsets.
 * Encrypted record data starts after 8192 such slots. The second test covers the 8192-record
 * limit, copies made by UploadHelper.copyFile and trimming by UploadHelper.trimFiles.
 */
package com.transsion.athena.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.transsion.athena.config.Config;
import com.transsion.athena.storage.UploadHelper;
import com.transsion.core.AppContext;
import com.transsion.tracker.ProcessStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import java.util.Set;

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
        // A record without tid and event is still counted, so the count is 3, but readAll leaves
        // it out.
        cache.append("{\"data\":\"no tid or event\"}");
        cache.append(second);

        byte[] bytes = Files.readAllBytes(file.toPath());
        ByteBuffer header = ByteBuffer.wrap(bytes);
        assertEquals(3, cache.readCount());
        // The first slot, at offset 40, holds the end of the first record. Data starts at 40 +
        // 8192 × 4 = 32808, so the first ciphertext spans bytes 32808 to 32808 + firstEnd.
        int firstEnd = header.getInt(40);
        // The int at offset 4 selects the AES key from Config.keyPool, so decrypting with it must
        // give back the first record exactly.
        byte[] key = Config.keyPool.get(header.getInt(4));
        byte[] record = Arrays.copyOfRange(bytes, 40 + 8192 * 4, 40 + 8192 * 4 + firstEnd);
        assertEquals(first, new String(new AesCipher(key).decrypt(record), StandardCharsets.UTF_8));
        // ISO-8859-1 maps every byte to one char, so contains() searches the raw bytes for the
        // plain event name.
        assertFalse(new String(bytes, StandardCharsets.ISO_8859_1).contains("flash_torch"));

        assertEquals(first + "\n" + second + "\n", cache.readAll());
    }

    @Test
    public void aFileIsFullAt8192RecordsAndCopiesAndTrimsStayWithTheApp() throws Exception {
        Application app = ProcessStart.begin();
        AppContext.init(app);
        File file = new File(app.getFilesDir(), "f_10350001-");
        CacheFile cache = new CacheFile(file.getPath());
        cache.append("{\"tid\":10350001,\"event\":\"flash_torch\"}");
        assertFalse(cache.isFull());

        File copy = new File(app.getFilesDir(), "f_10350002-");
        UploadHelper.copyFile(10350002, file.getPath(), copy.getPath());
        Set<PosixFilePermission> rights = Files.getPosixFilePermissions(copy.toPath());
        // The copy must not be writable by other users.
        assertFalse(rights.contains(PosixFilePermission.OTHERS_WRITE));

        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // Writing 8192 over the count at offset 0 makes isFull true without appending 8192
            // records.
            raf.writeInt(8192);
        }
        assertTrue(cache.isFull());

        // a leftover file named by a millisecond time is trimmed like the tids' files
        File dir = new File(app.getFilesDir(), "trim");
        dir.mkdirs();
        File leftover = new File(dir, "1700000000000");
        Files.write(leftover.toPath(), new byte[100]);
        // With a limit of 50, trimFiles removes the 100-byte file even though its name is a number
        // rather than a tid's f_ name.
        UploadHelper.trimFiles(dir.getPath(), 50);
        assertFalse(leftover.exists());
    }
}
