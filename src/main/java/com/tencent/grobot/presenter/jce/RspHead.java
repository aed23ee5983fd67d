/*
 * Response header with a required sequence number and return code on JCE tags 1 and 2 and an
 * optional guid on tag 3. PkgRspBody reads it as its head using a shared sample instance.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class RspHead extends JceStruct
{
    public int seq = 0;

    public int iRet = 0;

    public String guid = "";

    public RspHead()
    {
    }

    public void readFrom(JceInputStream jceInputStream)
    {
        seq = jceInputStream.read(seq, 1, true);
        iRet = jceInputStream.read(iRet, 2, true);
        guid = jceInputStream.readString(3, false);
    }

    public void writeTo(JceOutputStream jceOutputStream)
    {
        jceOutputStream.write(seq, 1);
        jceOutputStream.write(iRet, 2);
        // guid is the only field that can be absent, and it is skipped when null.
        if (guid != null)
        {
            jceOutputStream.write(guid, 3);
        }

    }

    public RspHead(int seq, int iRet, String guid)
    {
        this.seq = seq;
        this.iRet = iRet;
        this.guid = guid;
    }
}
