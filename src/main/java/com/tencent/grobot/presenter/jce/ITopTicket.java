/*
 * Holds nine ticket fields as a JCE struct that writeTo encodes under tags 1 to 9 and readFrom
 * decodes from the same tags, with every tag required when reading. Unlike the plainer message
 * classes in this package, it also supports field-by-field equality, cloning and two text dumps
 * through JceDisplayer, one labelled and one compact. All state lives in public mutable fields
 * that the accessors, constructors and stream methods share directly, so any of them can change
 * what the next writeTo emits.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class ITopTicket extends JceStruct implements Cloneable {
    public int os = 0;
    public String appId = "";
    public String itopGamId = "";
    public int channelId = 0;
    /**
     * Stored as a long at tag 5, whereas MsdkTicket and MsdkBackstageTicket carry their timestamp
     * as a String.
     */
    public long timestamp = 0;
    public String sig = "";
    public String openId = "";
    public String token = "";
    public int source = 0;

    public ITopTicket() {
    }

    public ITopTicket(int os, String appId, String itopGamId, int channelId, long timestamp, String sig, String openId, String token, int source) {
        this.os = os;
        this.appId = appId;
        this.itopGamId = itopGamId;
        this.channelId = channelId;
        this.timestamp = timestamp;
        this.sig = sig;
        this.openId = openId;
        this.token = token;
        this.source = source;
    }

    /**
     * Both name methods return fixed strings that do not follow the Java package, so moving or
     * renaming this class leaves them unchanged.
     */
    public String className() {
        return "HttpBase.ITopTicket";
    }

    public String fullClassName() {
        return "com.tencent.grobot.HttpBase.ITopTicket";
    }

    /**
     * Compares all nine fields pairwise through JceUtil.equals, and the first mismatch returns
     * false.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        ITopTicket other = (ITopTicket) obj;
        if (!JceUtil.equals(this.os, other.os) || !JceUtil.equals(this.appId, other.appId) || !JceUtil.equals(this.itopGamId, other.itopGamId) || !JceUtil.equals(this.channelId, other.channelId) || !JceUtil.equals(this.timestamp, other.timestamp) || !JceUtil.equals(this.sig, other.sig) || !JceUtil.equals(this.openId, other.openId) || !JceUtil.equals(this.token, other.token) || !JceUtil.equals(this.source, other.source)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception exception) {
            exception.printStackTrace();
            return 0;
        }
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Here _os is the output stream, while this.os is the int field written at tag 1. Keep tag
     * numbers in step with readFrom, because a value written under one tag is found only by
     * reading that tag.
     */
    public void writeTo(JceOutputStream _os) {
        _os.write(this.os, 1);
        _os.write(this.appId, 2);
        _os.write(this.itopGamId, 3);
        _os.write(this.channelId, 4);
        _os.write(this.timestamp, 5);
        _os.write(this.sig, 6);
        _os.write(this.openId, 7);
        _os.write(this.token, 8);
        _os.write(this.source, 9);
    }

    /**
     * Every read passes true for required, so a stream that lacks any of tags 1 to 9 makes
     * decoding fail instead of leaving the field defaults in place.
     */
    public void readFrom(JceInputStream _is) {
        this.os = _is.read(this.os, 1, true);
        this.appId = _is.readString(2, true);
        this.itopGamId = _is.readString(3, true);
        this.channelId = _is.read(this.channelId, 4, true);
        this.timestamp = _is.read(this.timestamp, 5, true);
        this.sig = _is.readString(6, true);
        this.openId = _is.readString(7, true);
        this.token = _is.readString(8, true);
        this.source = _is.read(this.source, 9, true);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.os, "os");
        _ds.display(this.appId, "appId");
        _ds.display(this.itopGamId, "itopGamId");
        _ds.display(this.channelId, "channelId");
        _ds.display(this.timestamp, "timestamp");
        _ds.display(this.sig, "sig");
        _ds.display(this.openId, "openId");
        _ds.display(this.token, "token");
        _ds.display(this.source, "source");
    }

    /**
     * Writes the values without names, in field order, passing true for every field but source so
     * that a separator follows each value except the last.
     */
    public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(this.os, true);
        _ds.displaySimple(this.appId, true);
        _ds.displaySimple(this.itopGamId, true);
        _ds.displaySimple(this.channelId, true);
        _ds.displaySimple(this.timestamp, true);
        _ds.displaySimple(this.sig, true);
        _ds.displaySimple(this.openId, true);
        _ds.displaySimple(this.token, true);
        _ds.displaySimple(this.source, false);
    }

    /**
     * The accessors read and assign the public fields with no checks, so a value set here is
     * exactly what writeTo serializes next.
     */
    public int getOs() {
        return this.os;
    }

    public void setOs(int os) {
        this.os = os;
    }

    public String getAppId() {
        return this.appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getItopGamId() {
        return this.itopGamId;
    }

    public void setItopGamId(String itopGamId) {
        this.itopGamId = itopGamId;
    }

    public int getChannelId() {
        return this.channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSig() {
        return this.sig;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    public String getOpenId() {
        return this.openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getSource() {
        return this.source;
    }

    public void setSource(int source) {
        this.source = source;
    }
}
