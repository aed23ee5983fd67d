/*
 * Carries the request fields of an init call as a JCE struct. They are written and read under tags
 * 1 to 10 in the order the second constructor takes its arguments, not in field declaration order.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class InitReq extends JceStruct {
    public int areaId = 0;
    public String gameId = "";
    public byte flag = 0;
    public int platId = 0;
    public String partitionId = "";
    public String question = "";
    public int regionId = 1;
    public String roleId = "";
    public String source = "";
    public int systemId = 0;

    public InitReq() {
    }

    public InitReq(String gameId, String source, int systemId, int platId, int areaId, String partitionId, String roleId, int regionId, byte flag, String question) {
        this.gameId = gameId;
        this.source = source;
        this.systemId = systemId;
        this.platId = platId;
        this.areaId = areaId;
        this.partitionId = partitionId;
        this.roleId = roleId;
        this.regionId = regionId;
        this.flag = flag;
        this.question = question;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.gameId, 1);
        _os.write(this.source, 2);
        _os.write(this.systemId, 3);
        _os.write(this.platId, 4);
        _os.write(this.areaId, 5);
        _os.write(this.partitionId, 6);
        _os.write(this.roleId, 7);
        _os.write(this.regionId, 8);
        _os.write(this.flag, 9);
        // A null question is left out of the stream entirely, and readFrom treats tag 10 as
        // optional to match.
        if (this.question != null) {
            _os.write(this.question, 10);
        }
    }

    /**
     * Tags 5, 8 and 9 are optional and pass the current value as the fallback, so a missing tag
     * keeps it: on a fresh object regionId stays 1 and areaId and flag stay 0. A missing tag 1, 2,
     * 3, 4, 6 or 7 makes decoding fail.
     */
    public void readFrom(JceInputStream _is) {
        this.gameId = _is.readString(1, true);
        this.source = _is.readString(2, true);
        this.systemId = _is.read(this.systemId, 3, true);
        this.platId = _is.read(this.platId, 4, true);
        this.areaId = _is.read(this.areaId, 5, false);
        this.partitionId = _is.readString(6, true);
        this.roleId = _is.readString(7, true);
        this.regionId = _is.read(this.regionId, 8, false);
        this.flag = _is.read(this.flag, 9, false);
        this.question = _is.readString(10, false);
    }
}
