/*
 * Public-key encryption helper: the key arrives as Base64 text and the result leaves as Base64
 * text.
 */
package com.belmeno.tgpatask.transceivertool.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtil {

    /**
     * Encrypts text (UTF-8) with RSA/ECB/PKCS1Padding under the Base64 X.509 public key and
     * returns the ciphertext in Base64 without line breaks.
     */
    public static String encrypt(String text, String publicKey) throws GeneralSecurityException {
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 padding caps the text at the key size minus 11 bytes: 245 bytes for a 2048-bit
        // key, whose output is 256 bytes, or 344 Base64 characters.
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
