/*
 * Pairs a uin string with a skey string as a JCE struct; both are required when read from tags 1
 * and 2 and are written back unconditionally in the same tag order.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class QQTicket extends JceStruct
{
    public String uin = "";

    public String skey = "";

    public QQTicket()
    {
    }

    public void readFrom(JceInputStream jceInputStream)
    {
        uin = jceInputStream.readString(1, true);
        skey = jceInputStream.readString(2, true);
    }

    public void writeTo(JceOutputStream jceOutputStream)
    {
        jceOutputStream.write(uin, 1);
        jceOutputStream.write(skey, 2);
    }

    public QQTicket(String uin, String skey)
    {
        this.uin = uin;
        this.skey = skey;
    }
}
