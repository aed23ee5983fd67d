/*
 * Symmetric encryption helper that turns a text and a key string into one line of Base64
 * ciphertext.
 */
package com.belmeno.tgpatask.transceivertool.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    /**
     * Encrypts text (UTF-8) with AES/ECB/PKCS5Padding under the key string's UTF-8 bytes (a
     * 32-character key gives AES-256) and returns the ciphertext in Base64 without line breaks.
     */
    public static String encryptToBase64(String text, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key's UTF-8 length must be 16, 24 or 32 bytes; any other length makes init throw
        // InvalidKeyException.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        // Padding always adds 1 to 16 bytes: a 20-byte text gives 32 bytes of ciphertext, which is
        // 44 Base64 characters.
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
