/*
 * Header of a PkgReq, holding an int seq, a compressType byte, an optional dictVersion string and
 * a checkSum byte array under tags 1 to 4.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PkgReqHead extends JceStruct {
    static byte[] cache_checkSum;
    public byte[] checkSum = null;
    public byte compressType = 0;
    public String dictVersion = "";
    public int seq = 0;

    public PkgReqHead() {
    }

    public PkgReqHead(int seq, byte compressType, String dictVersion, byte[] checkSum) {
        this.seq = seq;
        this.compressType = compressType;
        this.dictVersion = dictVersion;
        this.checkSum = checkSum;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.seq, 1);
        _os.write(this.compressType, 2);
        // Only dictVersion is null-guarded on write, matching the single optional read at tag 3.
        if (this.dictVersion != null) {
            _os.write(this.dictVersion, 3);
        }
        _os.write(this.checkSum, 4);
    }

    static {
        cache_checkSum = new byte[1];
        cache_checkSum[0] = 0;
    }

    public void readFrom(JceInputStream _is) {
        this.seq = _is.read(this.seq, 1, true);
        this.compressType = _is.read(this.compressType, 2, true);
        this.dictVersion = _is.readString(3, false);
        // checkSum is required even though it comes last, and cache_checkSum only steers the call
        // to the byte-array overload.
        this.checkSum = _is.read(cache_checkSum, 4, true);
    }
}
