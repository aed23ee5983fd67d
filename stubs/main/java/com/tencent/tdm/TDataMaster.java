package com.tencent.tdm;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the optional TDM data reporter (outside code), which ReportBase finds by class
 * name. Its UID for a device is the device's ANDROID_ID, so a device without one has no TDM UID;
 * it logs the events, records the binaries and reads device info from android.os.Build.
 */
public class TDataMaster {
    private static final String TAG = "TDataMaster";
    private static final TDataMaster instance = new TDataMaster();
    private final List<String> binaries = Collections.synchronizedList(new ArrayList<String>());

    /** A device info answer: the asked value, or null for a name it does not know. */
    public static class DeviceInfo {
        public final String value;

        DeviceInfo(String value) {
            this.value = value;
        }
    }

    public static TDataMaster getInstance() {
        return instance;
    }

    public String getTDMUID() {
        Application app = ActivityThread.currentApplication();
        return app == null ? null : Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void reportEvent(int srcId, String eventName, Map<String, String> eventInfo) {
        Log.i(TAG, "reportEvent(" + srcId + ", " + eventName + ", " + eventInfo + ")");
    }

    public void realTimeReportEvent(int srcId, String eventName, Map<String, String> eventInfo, boolean realTime) {
        Log.i(TAG, "realTimeReportEvent(" + srcId + ", " + eventName + ", " + eventInfo + ", " + realTime + ")");
    }

    public void reportBinary(int srcId, String name, byte[] data, int length) {
        String binary = srcId + " " + name + " " + new String(data, 0, length, StandardCharsets.UTF_8);
        Log.i(TAG, "reportBinary(" + binary + ")");
        binaries.add(binary);
    }

    public DeviceInfo getStringDeviceInfo(String name) {
        return new DeviceInfo("Model".equals(name) ? Build.MODEL : null);
    }

    /** The binaries received so far, in order, each as "srcId name content". */
    public List<String> binaries() {
        return new ArrayList<>(binaries);
    }
}
