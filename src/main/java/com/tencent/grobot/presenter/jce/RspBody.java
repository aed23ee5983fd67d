/*
 * One response body entry: a required command id, error code and error message on JCE tags 1 to 3,
 * plus an optional opaque byte payload on tag 4. PkgRspBody decodes a list of these, using a
 * default-constructed instance as its element sample.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class RspBody extends JceStruct
{
    static byte[] cache_businessRspBody = new byte[1];

    public int cmdId = 0;

    public int errCode = 0;

    public String errMsg = "";

    public byte[] businessRspBody = null;

    static
    {
        cache_businessRspBody[0] = 0;
    }

    public RspBody()
    {
    }

    public void readFrom(JceInputStream jceInputStream)
    {
        cmdId = jceInputStream.read(cmdId, 1, true);
        errCode = jceInputStream.read(errCode, 2, true);
        errMsg = jceInputStream.readString(3, true);
        businessRspBody = jceInputStream.read(cache_businessRspBody, 4, false);
    }

    public void writeTo(JceOutputStream jceOutputStream)
    {
        jceOutputStream.write(cmdId, 1);
        jceOutputStream.write(errCode, 2);
        jceOutputStream.write(errMsg, 3);
        // Only the payload may be null; a body that carries only an error leaves tag 4 out.
        if (businessRspBody != null)
        {
            jceOutputStream.write(businessRspBody, 4);
        }

    }

    public RspBody(int cmdId, int errCode, String errMsg, byte[] businessRspBody)
    {
        this.cmdId = cmdId;
        this.errCode = errCode;
        this.errMsg = errMsg;
        this.businessRspBody = businessRspBody;
    }
}
