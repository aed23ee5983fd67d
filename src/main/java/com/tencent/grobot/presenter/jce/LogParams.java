/*
 * Describes one log entry: two required int ids at tags 1 and 2 and two optional strings at tags 3
 * and 4. LogReq sends a list of these.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LogParams extends JceStruct {
    public String content = "";
    public int clickId = 0;
    public String extension = "";
    public int moduleId = 0;

    public LogParams() {
    }

    public LogParams(int moduleId, int clickId, String content, String extension) {
        this.moduleId = moduleId;
        this.clickId = clickId;
        this.content = content;
        this.extension = extension;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.moduleId, 1);
        _os.write(this.clickId, 2);
        // Null strings are skipped on write, which matches the optional reads of tags 3 and 4.
        if (this.content != null) {
            _os.write(this.content, 3);
        }
        if (this.extension != null) {
            _os.write(this.extension, 4);
        }
    }

    /**
     * moduleId and clickId are required, so a stream without tag 1 or 2 fails to decode.
     */
    public void readFrom(JceInputStream _is) {
        this.moduleId = _is.read(this.moduleId, 1, true);
        this.clickId = _is.read(this.clickId, 2, true);
        this.content = _is.readString(3, false);
        this.extension = _is.readString(4, false);
    }
}
