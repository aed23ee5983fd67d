/*
 * Both switches are off by default and volatile, so a change from any thread takes effect on the
 * next log call or request; only the debug level exists.
 */
package com.tencent.grobot.common;

import android.util.Log;

/**
 * SDK log, printed only while the debug switch is on. Also holds the server switch: while it is
 * on, requests go to the game's debug server address.
 */
public class TLog {
    private static volatile boolean debugSwitch = false;
    private static volatile boolean serverDebug = false;

    public static void setDebugSwitch(boolean open) {
        debugSwitch = open;
    }

    public static void setServerDebug(boolean open) {
        serverDebug = open;
    }

    public static boolean isServerDebug() {
        return serverDebug;
    }

    public static void d(String tag, String msg) {
        if (debugSwitch) {
            Log.d(tag, msg);
        }
    }
}
