/*
 * Wraps a required PkgReqHead at tag 1 with an optional byte array at tag 2, which writeTo omits
 * when it is null.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PkgReq extends JceStruct {
    static PkgReqHead cache_pkgReqHead = new PkgReqHead();
    static byte[] cache_reqEncData;
    public PkgReqHead pkgReqHead = null;
    public byte[] reqEncData = null;

    public PkgReq() {
    }

    public PkgReq(PkgReqHead pkgReqHead, byte[] reqEncData) {
        this.pkgReqHead = pkgReqHead;
        this.reqEncData = reqEncData;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.pkgReqHead, 1);
        if (this.reqEncData != null) {
            _os.write(this.reqEncData, 2);
        }
    }

    static {
        // This one-byte array only selects the byte-array read overload. Static initializers run
        // before any instance exists, so the array is ready before readFrom is called.
        cache_reqEncData = new byte[1];
        cache_reqEncData[0] = 0;
    }

    public void readFrom(JceInputStream _is) {
        this.pkgReqHead = (PkgReqHead) _is.read(cache_pkgReqHead, 1, true);
        this.reqEncData = _is.read(cache_reqEncData, 2, false);
    }
}
