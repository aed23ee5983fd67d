/*
 * Holds a single string result at tag 1, which is always written and is required on read, so an
 * empty stream fails to decode.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LogRes extends JceStruct {
    public String ret = "";

    public LogRes() {
    }

    public LogRes(String ret) {
        this.ret = ret;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.ret, 1);
    }

    public void readFrom(JceInputStream _is) {
        this.ret = _is.readString(1, true);
    }
}
