package com.tencent.mars.ilink.xlog;

/**
 * Stand-in for the xlog logger (outside code): formats the message when arguments are given and
 * hands it on to android.util.Log; there is no log file to flush.
 */
public class Log {

    private static String format(String format, Object... args) {
        return args == null || args.length == 0 ? format : String.format(format, args);
    }

    public static void d(String tag, String format, Object... args) {
        android.util.Log.d(tag, format(format, args));
    }

    public static void i(String tag, String format, Object... args) {
        android.util.Log.i(tag, format(format, args));
    }

    public static void w(String tag, String format, Object... args) {
        android.util.Log.w(tag, format(format, args));
    }

    public static void e(String tag, String format, Object... args) {
        android.util.Log.e(tag, format(format, args));
    }

    public static void appenderFlush() {
    }
}
