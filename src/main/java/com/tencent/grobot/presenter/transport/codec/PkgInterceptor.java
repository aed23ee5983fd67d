/*
 * Sits between the Encrypt and Http stages. Encoding gzips the serialized PkgReqBody into a PkgReq
 * whose header carries the sequence number and compression type. Decoding gunzips
 * PkgRsp.rspEncData and parses the result as a PkgRspBody.
 */
package com.tencent.grobot.presenter.transport.codec;

import com.qq.taf.jce.JceStruct;
import com.tencent.grobot.presenter.jce.PkgReq;
import com.tencent.grobot.presenter.jce.PkgReqBody;
import com.tencent.grobot.presenter.jce.PkgReqHead;
import com.tencent.grobot.presenter.jce.PkgRsp;
import com.tencent.grobot.presenter.jce.PkgRspBody;
import com.tencent.grobot.presenter.transport.JceUtils;
import com.tencent.grobot.presenter.transport.OutContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class PkgInterceptor implements IInterceptor {
    public static byte GZIP_COMPRESS = 1;
    
    @Override
    public OutContext decoderProcess(Object data) {
        if (data == null || !(data instanceof PkgRsp)) {
            return null;
        }
        PkgRspBody tmp = JceUtils.bytes2JceObj(decompressData((PkgRsp) data), PkgRspBody.class);
        OutContext context;
        if (tmp == null) {
            // Covers both a decompression failure, which yields null bytes, and a parse failure;
            // both map to -203.
            context = new OutContext(-203, tmp);
        } else {
            context = new OutContext(0, tmp);
        }
        return context;
    }

    @Override
    public OutContext encoderProcess(int seq, Object in) {
        if (in == null || !(in instanceof PkgReqBody)) {
            return null;
        }
        PkgReq ret = new PkgReq();
        ret.pkgReqHead = buildHeader(seq);
        // Null only when gzip writing throws; then -103 stops the chain, though the PkgReq is
        // still returned.
        ret.reqEncData = compressData((PkgReqBody) in);
        int result = 0;
        if (ret.reqEncData == null) {
            result = -103;
        }
        return new OutContext(result, ret);
    }
    
    private PkgReqHead buildHeader(int seq) {
        PkgReqHead head = new PkgReqHead();
        head.seq = seq;
        head.dictVersion = "";
        // checkSum is the fixed bytes of "0" and dictVersion is empty; nothing here computes a
        // checksum of the payload.
        head.checkSum = "0".getBytes();
        // Declares gzip, which matches what compressData produces.
        head.compressType = GZIP_COMPRESS;
        return head;
    }

    private byte[] compressData(JceStruct data) {
        byte[] srcData = JceUtils.jceObj2Bytes(data);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            GZIPOutputStream zos = new GZIPOutputStream(baos);
            // gzip the serialized package body
            zos.write(srcData);
            // Closing finishes the gzip stream and writes its trailer; reading baos before this
            // would give incomplete data.
            zos.close();
        } catch (IOException ioe) {
            return null;
        }
        return baos.toByteArray();
    }

    private byte[] decompressData(JceStruct in) {
        byte[] data = null;
        if (in == null || !(in instanceof PkgRsp)) {
            return data;
        }
        data = ((PkgRsp) in).rspEncData;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ByteArrayInputStream bais = new ByteArrayInputStream(data);

        try (GZIPInputStream zis = new GZIPInputStream(bais)) {
            byte[] buf = new byte[256];
            int read = 0;
            // Reads in 256-byte chunks until the stream reports the end with -1.
            while ((read = zis.read(buf)) >= 0) {
                baos.write(buf, 0, read);
            }
        } catch (IOException ioe) {
            return null;
        }
        return baos.toByteArray();
    }
}
