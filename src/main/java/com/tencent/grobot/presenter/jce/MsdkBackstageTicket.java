/*
 * Carries seven ticket fields, five strings and two ints, as a JCE struct written and read under
 * tags 1 to 7 in constructor argument order.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MsdkBackstageTicket extends JceStruct {
    public String accesstoken = "";
    public String appid = "";
    public int enc = 0;
    public String openid = "";
    public String sig = "";
    /**
     * Kept as a String here, unlike the long timestamp in ITopTicket.
     */
    public String timestamp = "";
    public int logintype = 0;

    public MsdkBackstageTicket() {
    }

    public MsdkBackstageTicket(String accesstoken, String appid, String openid, String timestamp, String sig, int enc, int logintype) {
        this.accesstoken = accesstoken;
        this.appid = appid;
        this.openid = openid;
        this.timestamp = timestamp;
        this.sig = sig;
        this.enc = enc;
        this.logintype = logintype;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.accesstoken, 1);
        _os.write(this.appid, 2);
        _os.write(this.openid, 3);
        _os.write(this.timestamp, 4);
        _os.write(this.sig, 5);
        _os.write(this.enc, 6);
        _os.write(this.logintype, 7);
    }

    /**
     * All seven tags are required, so a stream missing any of them fails to decode. Here enc and
     * logintype are ints at tags 6 and 7, whereas in MsdkTicket enc is an optional string.
     */
    public void readFrom(JceInputStream _is) {
        this.accesstoken = _is.readString(1, true);
        this.appid = _is.readString(2, true);
        this.openid = _is.readString(3, true);
        this.timestamp = _is.readString(4, true);
        this.sig = _is.readString(5, true);
        this.enc = _is.read(this.enc, 6, true);
        this.logintype = _is.read(this.logintype, 7, true);
    }
}
