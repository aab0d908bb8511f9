/*
 * AES-encrypts and decrypts byte ranges with one fixed key, and converts them to and from
 * single-line Base64. Each operation builds its own Cipher, so the static methods share no mutable
 * state across threads. decode turns malformed Base64 into GeneralSecurityException, so callers
 * handle one exception type for both steps.
 */
package com.bw.gamecomb.lite.util;

import android.util.Base64;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求内容的加解密（AES）与编解码（Base64）
 */
public class CryptoUtils {

    /**
     * The key bytes come from a constant string through the platform default charset; encryption
     * and decryption only match when both sides derive the same bytes.
     */
    private static final SecretKeySpec KEY = new SecretKeySpec("GameCombLite2014".getBytes(), "AES");

    public static byte[] encrypt(byte[] content, int offset, int length) throws GeneralSecurityException {
        return cipher(Cipher.ENCRYPT_MODE).doFinal(content, offset, length);
    }

    public static byte[] decrypt(byte[] content, int offset, int length) throws GeneralSecurityException {
        return cipher(Cipher.DECRYPT_MODE).doFinal(content, offset, length);
    }

    public static byte[] encode(byte[] content, int offset, int length) {
        return Base64.encode(content, offset, length, Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] content, int offset, int length) throws GeneralSecurityException {
        try {
            return Base64.decode(content, offset, length, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException(e);
        }
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        // PKCS5 padding always adds 1 to 16 bytes: a 20-byte input encrypts to 32 bytes, and a
        // 16-byte input also encrypts to 32 bytes.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, KEY);
        return cipher;
    }
}
