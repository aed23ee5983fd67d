/*
 * Holds the header of a response package: a sequence number, a compression type byte, an optional
 * dictionary version string and a checksum byte array, read from and written to JCE tags 1 to 4 in
 * that order.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PkgRspHead extends JceStruct
{
    /**
     * Sample array that marks tag 4 as byte-array typed for the reader; its contents are never the
     * decoded value.
     */
    static byte[] cache_checkSum = new byte[1];

    public int seq = 0;

    public byte compressType = 0;

    public String dictVersion = "";

    public byte[] checkSum = null;

    static
    {
        cache_checkSum[0] = 0;
    }

    public PkgRspHead()
    {
    }

    public void readFrom(JceInputStream jceInputStream)
    {
        seq = jceInputStream.read(seq, 1, true);
        compressType = jceInputStream.read(compressType, 2, true);
        dictVersion = jceInputStream.readString(3, false);
        checkSum = jceInputStream.read(cache_checkSum, 4, true);
    }

    public void writeTo(JceOutputStream jceOutputStream)
    {
        jceOutputStream.write(seq, 1);
        jceOutputStream.write(compressType, 2);
        // dictVersion is the only optional field, so a null value leaves tag 3 out of the stream.
        if (dictVersion != null)
        {
            jceOutputStream.write(dictVersion, 3);
        }

        jceOutputStream.write(checkSum, 4);
    }

    public PkgRspHead(int seq, byte compressType, String dictVersion, byte[] checkSum)
    {
        this.seq = seq;
        this.compressType = compressType;
        this.dictVersion = dictVersion;
        this.checkSum = checkSum;
    }
}
