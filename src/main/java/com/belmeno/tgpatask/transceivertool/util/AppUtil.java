/*
 * Both getters go through getPackageInfo, which asks the PackageManager about the package of the
 * context stored by TransceiverManager.init; any failure there gives null for the name and 0 for
 * the code.
 */
package com.belmeno.tgpatask.transceivertool.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.belmeno.tgpatask.TransceiverManager;

/**
 * The game's version, read from the package of the Context given to TransceiverManager.init().
 */
public class AppUtil {

    public static String getAPPVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? null : info.versionName;
    }

    public static int getAPPVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo() {
        // Null before TransceiverManager.init; the NullPointerException that follows is caught
        // below and logged like any other failure.
        Context context = TransceiverManager.getInstance().context;
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            LogUtil.e("TGPA", "get package info exception: " + e);
            return null;
        }
    }
}
