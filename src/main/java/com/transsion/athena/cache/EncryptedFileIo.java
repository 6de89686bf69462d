/*
 * Saves and loads whole files as a single AES/CBC blob under Config.fileKey, through a pair of
 * static ciphers shared by all callers. Each cipher is built on its first use with the key passed
 * at that moment and reused afterwards, so key arguments in later calls have no effect.
 * saveEncrypted overwrites the target file with the encrypted UTF-8 text. loadEncrypted reads the
 * file back and decrypts it, returning an empty string when the file is absent or anything fails.
 */
package com.transsion.athena.cache;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.transsion.athena.cache2.NetUtils;
import com.transsion.athena.config.Config;

public class EncryptedFileIo {
    /**
     * Both ciphers stay null until their first encrypt or decrypt call.
     */
    private static Cipher encryptCipher;
    private static Cipher decryptCipher;

    // Synchronized: the worker thread and the config executor save through the same ciphers.
    private static synchronized byte[] encryptString(byte[] key, String str) throws Exception {
        if (encryptCipher == null) {
            SecretKeySpec skeySpec =new SecretKeySpec(key, "AES");
            encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            encryptCipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec("abcdefghijk1mnop".getBytes()));
        }

        return encryptCipher.doFinal(str.getBytes("UTF-8"));
    }
    private static synchronized byte[] decryptBytes(byte[] key, byte[] bytes) throws Exception {
        if (decryptCipher == null) {
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            decryptCipher= Cipher.getInstance("AES/CBC/PKCS5Padding");
            decryptCipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec("abcdefghijk1mnop".getBytes()));

        }
        return decryptCipher.doFinal(bytes);
    }
    /**
     * If encryption fails, the method returns before opening the stream, so any existing file
     * stays unchanged. Write failures are only logged.
     */
    public static void saveEncrypted(String path, String content) {
        byte[] encrypted;
        try {
            encrypted = encryptString(Config.fileKey,content);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        NetUtils.logger.debug("bufferSave " + path);
        try (FileOutputStream outputStream = new FileOutputStream(path)) {
            outputStream.write(encrypted);
        } catch (Exception e) {
            NetUtils.logger.error(Log.getStackTraceString(e));
        }
    }

    public static String loadEncrypted(File file ) {
        String content = "";
        if (!file.exists()) {
            return content;
        }
        try (FileInputStream inputStream = new FileInputStream(file)) {
            // Takes the whole content in one read, with the buffer sized from available().
            byte[] buffer = new byte[inputStream.available()];
            //noinspection ResultOfMethodCallIgnored
            inputStream.read(buffer);
            // Decrypted bytes are decoded with the platform default charset, while saving encoded
            // them as UTF-8.
            content = new String(decryptBytes(Config.fileKey, buffer));
        } catch (Exception e) {
            NetUtils.logger.error(Log.getStackTraceString(e));
        }
        return content;
    }

}
