/*
 * digest hashes the UTF-8 bytes of the text with the named MessageDigest and writes each byte as
 * two lowercase hex digits, so MD5 yields 32 characters. A null text is hashed as the string
 * "null", and an unknown algorithm name becomes an IllegalArgumentException.
 */
package com.transsion.core.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex digests; hashKey is the cache key of a tag or placement id (its MD5).
 */
public class EncodeUtil {

    public static String hashKey(String key) {
        return digest(key, "MD5");
    }

    public static String digest(String text, String algorithm) {
        try {
            byte[] hash = MessageDigest.getInstance(algorithm)
                    .digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(algorithm, e);
        }
    }
}
