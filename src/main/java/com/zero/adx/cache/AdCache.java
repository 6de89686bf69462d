/*
 * getInstance lazily creates one shared AdCache under the class lock. getString treats the key as
 * a file name inside CacheDirUtil's directory and reads the whole file as UTF-8 text. A missing
 * directory, a missing or non-regular file, or a read error all give null.
 */
package com.zero.adx.cache;

import com.zero.adx.util.AdxLogger;
import com.zero.adx.util.CacheDirUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Cached ad answers: one file per key in the ADX cache directory.
 */
public class AdCache {
    private static AdCache instance = null;

    public static synchronized AdCache getInstance() {
        if (null == instance) {
            instance = new AdCache();
        }
        return instance;
    }

    /**
     * The text cached under the key, or null when there is none or no cache directory.
     */
    public String getString(String key) {
        File dir = CacheDirUtil.getCacheDir();
        File file = dir == null ? null : new File(dir, key);
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads in 4 KB chunks until read returns -1, so a file of any size is copied whole,
            // and try-with-resources closes the stream on every path.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            AdxLogger.getInstance().e("AdCache", "read cache error: " + e.getMessage());
            return null;
        }
    }
}
