/*
 * Digest helper; its one method always returns either a 32-character hex string or the empty
 * string, with a null value also giving "".
 */
package com.tencent.grobot.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class FuncUtils {
    /**
     * Lower-case hex MD5 of the string's UTF-8 bytes, or "" when it cannot be computed.
     */
    public static String getStringMD5(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x prints a negative byte as its unsigned value and pads to two digits: -1
                // gives "ff" and 10 gives "0a".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
