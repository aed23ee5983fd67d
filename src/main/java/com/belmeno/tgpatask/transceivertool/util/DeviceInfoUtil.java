/*
 * Device checks built only on the Build constants and fixed file paths, so they need no Context
 * and no earlier init.
 */
package com.belmeno.tgpatask.transceivertool.util;

import android.os.Build;

import java.io.File;

public class DeviceInfoUtil {

    /**
     * Emulator images name themselves in the build fingerprint, model, hardware or product.
     */
    public static boolean isRunningOnEmulator() {
        // Any single match is enough to report an emulator.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk");
    }

    /**
     * A device counts as rooted when an su binary lies in one of the usual places or the build is
     * signed with test keys.
     */
    public static boolean isRooted() {
        String[] dirs = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/data/local/xbin/", "/data/local/bin/"};
        for (String dir : dirs) {
            // Returns at the first su found; the test-keys check runs only when none of the six
            // paths has one.
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        // The null check keeps a missing TAGS value from throwing; that case counts as not rooted.
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }
}
