/*
 * Pairs a ReqHead at tag 1 with a list of ReqBody at tag 2. Both are written unconditionally and
 * are required on read.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class PkgReqBody extends JceStruct {
    static ReqHead cache_head;
    static ArrayList<ReqBody> cache_body;
    public ArrayList<ReqBody> body = null;
    public ReqHead head = null;

    public PkgReqBody() {
    }

    public PkgReqBody(ReqHead head, ArrayList<ReqBody> body) {
        this.head = head;
        this.body = body;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.head, 1);
        _os.write(this.body, 2);
    }

    static {
        // The prototypes give the reader the struct type for tag 1 and the element type for the
        // tag 2 list, and readFrom depends on them being set first.
        cache_head = new ReqHead();
        cache_body = new ArrayList<>();
        cache_body.add(new ReqBody());
    }

    public void readFrom(JceInputStream _is) {
        this.head = (ReqHead) _is.read(cache_head, 1, true);
        this.body = (ArrayList) _is.read(cache_body, 2, true);
    }
}
