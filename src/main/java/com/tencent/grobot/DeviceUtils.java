/*
 * Static holders for the SDK version and the device GUID; the GUID is "" until setGUID is called
 * and is shared by every thread.
 */
package com.tencent.grobot;

/**
 * The SDK's version and the device id the server assigns (GUID), which every request sends back.
 */
public class DeviceUtils {
    private static final String VER_NAME = "1.0.0";
    /**
     * Volatile, so a GUID set on one thread is seen by requests built on another.
     */
    private static volatile String guid = "";

    public static String getGUID() {
        return guid;
    }

    public static void setGUID(String value) {
        guid = value;
    }

    public static String getVerName() {
        return VER_NAME;
    }

    /**
     * The SDK's version and this device's GUID, as the debug command shows them.
     */
    public static String getVersion() {
        return "GRobot " + VER_NAME + ", guid " + guid;
    }
}
