/*
 * Neither method reads its argument, so a null or malformed input still yields a fresh zero-length
 * array rather than an exception.
 */
package com.transsion.athena.cache;

/**
 * Decoder of the SDK's hidden built-in configuration. That configuration stays hidden in this
 * build: these methods decode nothing and return an empty array, so UploadManager.initConfig
 * leaves Config as the host's setting gave it (see README, "Settings").
 */
public class CryptoUtil {

    public static byte[] hexToBytes(String hex) {
        return new byte[0];
    }

    public static byte[] decode(byte[] data) {
        return new byte[0];
    }
}
