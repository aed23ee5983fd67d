/*
 * Process-wide singleton that stores the caller's identity, scene and config in public fields and
 * takes a snapshot of the network type, then starts ReportBase. The fields stay null until init
 * runs, and a second init overwrites them all.
 */
package com.belmeno.tgpatask;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belmeno.tgpatask.transceivertool.report.ReportBase;

/**
 * The task report module's start: the game calls init() with its ids, the scene and the config,
 * and the report classes read the fields filled here.
 */
public class TransceiverManager {
    private static final TransceiverManager ourInstance = new TransceiverManager();
    public Context context;
    public String appid;
    public String openid;
    public String xid;
    public String scene;
    public String netprottype;
    public String netaccesstype;
    private BaseConfig baseConfig;

    private TransceiverManager() {
    }

    public static TransceiverManager getInstance() {
        return ourInstance;
    }

    public BaseConfig getBaseConfig() {
        return baseConfig;
    }

    /**
     * The network fields are read once here: the access type is the active network's type name
     * (for example "WIFI" or "MOBILE") and the protocol type its subtype name (for example "LTE").
     */
    public void init(Context context, String appid, String openid, String xid, String scene, BaseConfig config) {
        // Keeps the application context, so the singleton does not hold on to an Activity that was
        // passed in.
        this.context = context.getApplicationContext();
        this.appid = appid;
        this.openid = openid;
        this.xid = xid;
        this.scene = scene;
        this.baseConfig = config;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which both fields below record as "none".
        NetworkInfo info = cm.getActiveNetworkInfo();
        netaccesstype = info == null ? "none" : info.getTypeName();
        netprottype = info == null ? "none" : info.getSubtypeName();
        // Runs after every field is set, so ReportBase starts with the state complete.
        ReportBase.getInstance().init();
    }
}
