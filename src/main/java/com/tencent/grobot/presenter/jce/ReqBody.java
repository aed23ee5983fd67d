/*
 * Wraps a request as a required command id on tag 1 and an optional opaque byte payload on tag 2,
 * which writeTo leaves out when null.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ReqBody extends JceStruct
{
    /**
     * One-byte sample array that only marks tag 2 as byte-array typed for the reader.
     */
    static byte[] cache_businessReqBody = new byte[1];

    public int cmdId = 0;

    public byte[] businessReqBody = null;

    static
    {
        cache_businessReqBody[0] = 0;
    }

    public ReqBody()
    {
    }

    public void readFrom(JceInputStream jceInputStream)
    {
        cmdId = jceInputStream.read(cmdId, 1, true);
        businessReqBody = jceInputStream.read(cache_businessReqBody, 2, false);
    }

    public void writeTo(JceOutputStream jceOutputStream)
    {
        jceOutputStream.write(cmdId, 1);
        if (businessReqBody != null)
        {
            jceOutputStream.write(businessReqBody, 2);
        }

    }

    public ReqBody(int cmdId, byte[] businessReqBody)
    {
        this.cmdId = cmdId;
        this.businessReqBody = businessReqBody;
    }
}
