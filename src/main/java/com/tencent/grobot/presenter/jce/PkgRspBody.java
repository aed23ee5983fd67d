/*
 * Carries a response package as one head plus a list of bodies under JCE tags 1 and 2. Both are
 * required when read and are always written by writeTo.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class PkgRspBody extends JceStruct
{
    static RspHead cache_head = new RspHead();
    static ArrayList<RspBody> cache_body = new ArrayList<>();

    public RspHead head = null;

    public ArrayList<RspBody> body = null;

    static
    {
        // The single sample element tells the stream which element type to build when it decodes
        // the list under tag 2.
        cache_body.add(new RspBody());
    }

    public PkgRspBody()
    {
    }

    public void readFrom(JceInputStream jceInputStream)
    {
        head = (RspHead) jceInputStream.read(cache_head, 1, true);
        body = (ArrayList<RspBody>) jceInputStream.read(cache_body, 2, true);
    }

    public void writeTo(JceOutputStream jceOutputStream)
    {
        jceOutputStream.write(head, 1);
        jceOutputStream.write(body, 2);
    }

    public PkgRspBody(RspHead head, ArrayList<RspBody> body)
    {
        this.head = head;
        this.body = body;
    }
}
