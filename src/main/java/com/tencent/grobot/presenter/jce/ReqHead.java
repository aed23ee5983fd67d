/*
 * Header sent with a request: a required sequence number and an optional guid, login ticket,
 * client IP, encoding type byte, device info and version on JCE tags 1 to 7. readFrom decodes the
 * nested Ticket using cache_ticket as its type sample, and writeTo writes the same tags in
 * ascending order, skipping each null reference field.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ReqHead extends JceStruct
{
    /**
     * Shared sample used only to tell the reader the struct type stored under tag 3.
     */
    static Ticket cache_ticket = new Ticket();

    public int seq = 0;

    public String guid = "";

    public Ticket ticket = null;

    public String clientIp = "";

    public byte encodingType = 0;

    public String deviceInfo = "";

    public String version = "";

    public ReqHead()
    {
    }

    public void readFrom(JceInputStream jceInputStream)
    {
        seq = jceInputStream.read(seq, 1, true);
        guid = jceInputStream.readString(2, false);
        ticket = (Ticket) jceInputStream.read(cache_ticket, 3, false);
        clientIp = jceInputStream.readString(4, false);
        encodingType = jceInputStream.read(encodingType, 5, false);
        deviceInfo = jceInputStream.readString(6, false);
        version = jceInputStream.readString(7, false);
    }

    public void writeTo(JceOutputStream jceOutputStream)
    {
        jceOutputStream.write(seq, 1);
        if (guid != null)
        {
            jceOutputStream.write(guid, 2);
        }

        if (ticket != null)
        {
            jceOutputStream.write(ticket, 3);
        }

        if (clientIp != null)
        {
            jceOutputStream.write(clientIp, 4);
        }

        // encodingType is a primitive byte, so unlike the neighbouring strings it is always
        // written, even when 0.
        jceOutputStream.write(encodingType, 5);
        if (deviceInfo != null)
        {
            jceOutputStream.write(deviceInfo, 6);
        }

        if (version != null)
        {
            jceOutputStream.write(version, 7);
        }

    }

    public ReqHead(int seq, String guid, Ticket ticket, String clientIp, byte encodingType, String deviceInfo,
        String version)
    {
        this.seq = seq;
        this.guid = guid;
        this.ticket = ticket;
        this.clientIp = clientIp;
        this.encodingType = encodingType;
        this.deviceInfo = deviceInfo;
        this.version = version;
    }
}
