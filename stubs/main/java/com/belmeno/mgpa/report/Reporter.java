package com.belmeno.mgpa.report;

import android.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the event reporting SDK (outside code): it records and logs each event it is given.
 */
public class Reporter {
    private static final String TAG = "Reporter";
    private static final List<Map.Entry<String, HashMap<String, String>>> events =
            Collections.synchronizedList(new ArrayList<Map.Entry<String, HashMap<String, String>>>());

    public static void report(String eventName, HashMap<String, String> params) {
        Log.i(TAG, eventName + " " + params);
        events.add(new AbstractMap.SimpleEntry<>(eventName, new HashMap<>(params)));
    }

    /** The events received so far, in order: name and parameters. */
    public static List<Map.Entry<String, HashMap<String, String>>> events() {
        return new ArrayList<>(events);
    }
}
