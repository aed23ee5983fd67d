/*
 * Login credential pairing a required login type byte on JCE tag 1 with optional raw ticket bytes
 * on tag 2; ReqHead nests it under its own tag 3.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class Ticket extends JceStruct
{
    /**
     * One-byte sample array that marks tag 2 as a byte array for the reader.
     */
    static byte[] cache_ticket = new byte[1];

    public byte loginType = 0;

    public byte[] ticket = null;

    static
    {
        cache_ticket[0] = 0;
    }

    public Ticket()
    {
    }

    public void readFrom(JceInputStream jceInputStream)
    {
        loginType = jceInputStream.read(loginType, 1, true);
        ticket = jceInputStream.read(cache_ticket, 2, false);
    }

    public void writeTo(JceOutputStream jceOutputStream)
    {
        jceOutputStream.write(loginType, 1);
        if (ticket != null)
        {
            jceOutputStream.write(ticket, 2);
        }

    }

    public Ticket(byte loginType, byte[] ticket)
    {
        this.loginType = loginType;
        this.ticket = ticket;
    }
}
