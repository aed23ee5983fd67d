package com.dravovik.crashsight.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the crash-report SDK (outside code), which GameAgent finds by reflection: it
 * records and logs each initialisation it is given.
 */
public class CrashReport {
    private static final String TAG = "CrashReport";
    private static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /** The crash filter a game hands to the four-argument initCrashReport. */
    public static class UserStrategy {
        private final Context context;

        public UserStrategy(Context context) {
            this.context = context;
        }
    }

    public static void initCrashReport(Context context, String appId, boolean debugMode) {
        record("initCrashReport(" + context.getPackageName() + ", " + appId + ", " + debugMode + ")");
    }

    public static void initCrashReport(Context context, String appId, boolean debugMode, UserStrategy strategy) {
        record("initCrashReport(" + context.getPackageName() + ", " + appId + ", " + debugMode
                + ", UserStrategy of " + strategy.context.getPackageName() + ")");
    }

    private static void record(String call) {
        Log.i(TAG, call);
        calls.add(call);
    }

    /** What the SDK has been given so far, in order. */
    public static List<String> calls() {
        return new ArrayList<>(calls);
    }
}
