// Stand-in for the maker's HTTP client library (com.transsion.http): quiet close.
package com.transsion.http.util;

import java.io.Closeable;
import java.io.IOException;

public final class IOUtil {

    private IOUtil() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing to do: the stream is being dropped
            }
        }
    }
}
