/*
 * Outermost stage: frames a serialized PkgReq as the flag bytes, a one-byte version, a four-byte
 * body length and the body. On decode it checks the flag, drops the header and parses the rest as
 * a PkgRsp.
 */
package com.tencent.grobot.presenter.transport.codec;

import com.tencent.grobot.presenter.jce.PkgReq;
import com.tencent.grobot.presenter.jce.PkgRsp;
import com.tencent.grobot.presenter.transport.JceUtils;
import com.tencent.grobot.presenter.transport.OutContext;

import java.nio.ByteBuffer;

public class HttpBodyInterceptor implements IInterceptor {
    // layout: flag + ver:1 + datalen:4 + body
    public static byte ProtocolVer = 1;
    public static String ProtocolFlag = "XIAOYUE";

    /**
     * Returns the bytes after the header, or null when the flag differs or the data is shorter
     * than the flag length plus five. The version and length fields are not read, so everything
     * after the header is taken as the body.
     */
    private byte[] skipAndCheck(byte[] data) {
        byte[] des = ProtocolFlag.getBytes();
        for (int index = 0; index < des.length; index++) {
            // Input shorter than the flag leaves the loop here and is then rejected by the length
            // check below.
            if (index >= data.length) {
                break;
            }
            if (des[index] != data[index]) {
                return null;
            }
        }
        int loc = ProtocolFlag.getBytes().length + 4 + 1;
        if (data.length < loc) {
            return null;
        }
        byte[] tmp = new byte[data.length - loc];
        System.arraycopy(data, loc, tmp, 0, data.length - loc);
        return tmp;
    }

    @Override
    public OutContext decoderProcess(Object data) {
        if (data == null) {
            return null;
        }
        byte[] rsp = skipAndCheck((byte[]) data);
        if (rsp != null) {
            PkgRsp tmp = JceUtils.bytes2JceObj(rsp, PkgRsp.class);
            if (tmp != null) {
                return new OutContext(0, tmp);
            }
        }
        // Covers both a bad frame and a parse failure.
        return new OutContext(-204, null);
    }

    @Override
    public OutContext encoderProcess(int seq, Object in) {
        if (in == null || !(in instanceof PkgReq)) {
            return null;
        }
        byte[] data = JceUtils.jceObj2Bytes((PkgReq) in);
        byte[] dstData = ProtocolFlag.getBytes();
        byte[] req = new byte[dstData.length + data.length + 4/*data length*/ + 1/*version*/];
        System.arraycopy(dstData, 0, req, 0, dstData.length);
        byte[] version = new byte[1];
        version[0] = ProtocolVer;
        System.arraycopy(version, 0, req, dstData.length, 1);
        // ByteBuffer writes big-endian, so a 100-byte body gives the length bytes 00 00 00 64.
        byte[] lenBuff = ByteBuffer.allocate(4).putInt(data.length).array();
        System.arraycopy(lenBuff, 0, req, dstData.length + 1, 4);
        System.arraycopy(data, 0, req, dstData.length + 1 + 4, data.length);
        return new OutContext(0, req);
    }
}
