/*
 * Immutable holder of the report settings: the constructor stores the four strings as given, with
 * no checks and nulls kept, and the getters return them unchanged. TransceiverManager.init keeps
 * the instance, and report code reads it back through getBaseConfig.
 */
package com.belmeno.tgpatask;

/**
 * Settings the game hands to TransceiverManager.init(): the report host, the COS domain and
 * Qcloud app id that upload hosts must match, and the class name of the TDM reporter to look for.
 */
public class BaseConfig {
    private final String host;
    private final String cosDefaultDomain;
    private final String qcloudAppid;
    private final String tdmPackage;

    public BaseConfig(String host, String cosDefaultDomain, String qcloudAppid, String tdmPackage) {
        this.host = host;
        this.cosDefaultDomain = cosDefaultDomain;
        this.qcloudAppid = qcloudAppid;
        this.tdmPackage = tdmPackage;
    }

    public String getHost() {
        return host;
    }

    public String getCosDefaultDomain() {
        return cosDefaultDomain;
    }

    public String getQcloudAppid() {
        return qcloudAppid;
    }

    public String getTdmPackage() {
        return tdmPackage;
    }
}
