/*
 * Pairs an openid with a token string as a JCE struct; both are required when read from tags 1 and
 * 2 and are written back unconditionally in that order.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WXTicket extends JceStruct
{
    public String openid = "";

    public String token = "";

    public WXTicket()
    {
    }

    public void readFrom(JceInputStream jceInputStream)
    {
        openid = jceInputStream.readString(1, true);
        token = jceInputStream.readString(2, true);
    }

    public void writeTo(JceOutputStream jceOutputStream)
    {
        jceOutputStream.write(openid, 1);
        jceOutputStream.write(token, 2);
    }

    public WXTicket(String openid, String token)
    {
        this.openid = openid;
        this.token = token;
    }
}
