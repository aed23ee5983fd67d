/*
 * Carries eight string ticket fields as a JCE struct. Tags 1 to 5 are always written and required
 * on read, while enc, algorithm and version at tags 6 to 8 are optional.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MsdkTicket extends JceStruct {
    public String msdkEncodeParam = "";
    public String timestamp = "";
    public String sig = "";
    public String appid = "";
    public String openid = "";
    public String enc = "";
    public String algorithm = "";
    public String version = "";

    public MsdkTicket() {
    }

    public MsdkTicket(String msdkEncodeParam, String timestamp, String sig, String appid, String openid, String enc, String algorithm, String version) {
        this.msdkEncodeParam = msdkEncodeParam;
        this.timestamp = timestamp;
        this.sig = sig;
        this.appid = appid;
        this.openid = openid;
        this.enc = enc;
        this.algorithm = algorithm;
        this.version = version;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.msdkEncodeParam, 1);
        _os.write(this.timestamp, 2);
        _os.write(this.sig, 3);
        _os.write(this.appid, 4);
        _os.write(this.openid, 5);
        // Each optional field is written only when non-null, so a ticket built with null for enc,
        // algorithm or version encodes just the tags it has, and readFrom accepts that.
        if (this.enc != null) {
            _os.write(this.enc, 6);
        }
        if (this.algorithm != null) {
            _os.write(this.algorithm, 7);
        }
        if (this.version != null) {
            _os.write(this.version, 8);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.msdkEncodeParam = _is.readString(1, true);
        this.timestamp = _is.readString(2, true);
        this.sig = _is.readString(3, true);
        this.appid = _is.readString(4, true);
        this.openid = _is.readString(5, true);
        // readString takes no default, so after reading, the optional fields hold what the stream
        // yields for a missing tag rather than their "" initializers.
        this.enc = _is.readString(6, false);
        this.algorithm = _is.readString(7, false);
        this.version = _is.readString(8, false);
    }
}
