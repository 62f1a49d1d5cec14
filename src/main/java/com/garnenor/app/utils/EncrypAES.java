/*
 * Encrypts strings with AES under a key derived per instance from the given key string, and
 * returns URL-safe Base64 without padding or line breaks.
 */
package com.garnenor.app.utils;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES加密：密钥由给定的key导出(SHA-256取前16字节)，同一明文总得到同一密文，输出为URL安全的Base64 */
public class EncrypAES {

    private final SecretKeySpec keySpec;

    private EncrypAES(String key) {
        try {
            // The key string, with a fixed prefix before it, is hashed with SHA-256, and the first
            // 16 bytes give an AES-128 key. A missing algorithm or charset becomes
            // IllegalStateException.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(("garnenor" + key).getBytes("UTF-8"));
            keySpec = new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static EncrypAES getInstance(String key) {
        return new EncrypAES(key);
    }

    public String EncrytorString(String str) {
        try {
            // ECB with PKCS5 padding takes no IV, so equal input and key always give equal output.
            // A 5-byte input pads to one 16-byte block.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            byte[] encrypted = cipher.doFinal(str.getBytes("UTF-8"));
            // Example: one 16-byte block encodes to 22 characters once the two padding characters
            // are dropped.
            return Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (GeneralSecurityException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
