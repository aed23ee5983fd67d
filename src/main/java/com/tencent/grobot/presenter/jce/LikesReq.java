/*
 * Encodes seven fields, an isLike byte among six strings, as a JCE struct under tags 1 to 7. Tags
 * follow the constructor's argument order, with questionId first, not the field declaration order.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LikesReq extends JceStruct {
    public String gameId = "";
    public String answerId = "";
    public String openId = "";
    public String certificate = "";
    public String source = "";
    public byte isLike = 0;
    public String questionId = "";

    public LikesReq() {
    }

    public LikesReq(String questionId, String answerId, byte isLike, String gameId, String source, String openId, String certificate) {
        this.questionId = questionId;
        this.answerId = answerId;
        this.isLike = isLike;
        this.gameId = gameId;
        this.source = source;
        this.openId = openId;
        this.certificate = certificate;
    }

    /**
     * Every field is written unconditionally and every tag is required on read, so both methods
     * must keep the same tag for each field. A stream missing any of the seven tags fails to
     * decode.
     */
    public void writeTo(JceOutputStream _os) {
        _os.write(this.questionId, 1);
        _os.write(this.answerId, 2);
        _os.write(this.isLike, 3);
        _os.write(this.gameId, 4);
        _os.write(this.source, 5);
        _os.write(this.openId, 6);
        _os.write(this.certificate, 7);
    }

    public void readFrom(JceInputStream _is) {
        this.questionId = _is.readString(1, true);
        this.answerId = _is.readString(2, true);
        this.isLike = _is.read(this.isLike, 3, true);
        this.gameId = _is.readString(4, true);
        this.source = _is.readString(5, true);
        this.openId = _is.readString(6, true);
        this.certificate = _is.readString(7, true);
    }
}
