/*
 * Bundles a certificate string at tag 1 with a list of LogParams entries at tag 2, both required
 * when read.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class LogReq extends JceStruct {
    static ArrayList<LogParams> cache_log = new ArrayList<>();
    public String certificate = "";
    public ArrayList<LogParams> log = null;

    // Prototype element tells the JCE reader which type the list holds
    static {
        cache_log.add(new LogParams());
    }

    public LogReq() {
    }

    public LogReq(String certificate, ArrayList<LogParams> log) {
        this.certificate = certificate;
        this.log = log;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.certificate, 1);
        _os.write(this.log, 2);
    }

    public void readFrom(JceInputStream _is) {
        this.certificate = _is.readString(1, true);
        // The prototype in cache_log makes the reader build LogParams elements, and the raw
        // ArrayList cast then exposes them as the typed field.
        this.log = (ArrayList) _is.read(cache_log, 2, true);
    }
}
