/*
 * JCE serialisation of the reply envelope. writeTo and readFrom must keep the same tag numbers,
 * and the static cache fields serve readFrom as type templates for the JCE reader.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Outer envelope of an answer, the mirror of PkgReq: a required head at tag 1 and an optional
 * byte payload at tag 2, which is skipped when null.
 */
public final class PkgRsp extends JceStruct {
    static PkgRspHead cache_pkgRspHead = new PkgRspHead();
    static byte[] cache_rspEncData;

    public PkgRspHead pkgRspHead = null;

    public byte[] rspEncData = null;

    public PkgRsp() {
    }

    public PkgRsp(PkgRspHead pkgRspHead, byte[] rspEncData) {
        this.pkgRspHead = pkgRspHead;
        this.rspEncData = rspEncData;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.pkgRspHead, 1);
        if (this.rspEncData != null) {
            _os.write(this.rspEncData, 2);
        }
    }

    static {
        // The one-byte array only tells the reader that tag 2 is a byte array; its content is
        // never the field's value.
        cache_rspEncData = new byte[1];
        cache_rspEncData[0] = 0;
    }

    public void readFrom(JceInputStream _is) {
        // The true flag makes a missing head a read error, while false lets a reply without tag 2
        // through.
        this.pkgRspHead = (PkgRspHead) _is.read(cache_pkgRspHead, 1, true);
        this.rspEncData = _is.read(cache_rspEncData, 2, false);
    }
}
