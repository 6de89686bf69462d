/*
 * Wraps one key in a pair of AES/CBC/PKCS5 ciphers, one for each direction. Both are set up once
 * in the constructor with the same fixed IV, so every encrypt or decrypt call on an instance uses
 * identical parameters.
 */
package com.transsion.athena.cache;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    private Cipher encryptCipher;
    private Cipher decryptCipher;

    /**
     * Any setup failure, such as a key length that AES rejects, is only printed. The later encrypt
     * and decrypt calls then return null instead of throwing.
     */
    public AesCipher(byte[] key) {
        try {
            SecretKeySpec encryptKeySpec = new SecretKeySpec(key, "AES");
            encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            encryptCipher.init(Cipher.ENCRYPT_MODE, encryptKeySpec, new IvParameterSpec("abcdefghijk1mnop".getBytes()));

            SecretKeySpec decryptKeySpec = new SecretKeySpec(key, "AES");
            decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decryptCipher.init(Cipher.DECRYPT_MODE, decryptKeySpec, new IvParameterSpec("abcdefghijk1mnop".getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * doFinal resets the cipher after each call, so one instance can encrypt many records in turn.
     * Returns null when setup or encryption has failed.
     */
    public byte[] encrypt(String cleartext) {
        byte[] result = null;
        if (encryptCipher != null) {
            try {
                result = encryptCipher.doFinal(cleartext.getBytes("UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Expects bytes produced by encrypt with the same key; a wrong key or corrupted padding yields
     * null.
     */
    public byte[] decrypt(byte[] encrypted) {
        byte[] result = null;
        if (decryptCipher != null) {
            try {
                result = decryptCipher.doFinal(encrypted);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;

    }
}
