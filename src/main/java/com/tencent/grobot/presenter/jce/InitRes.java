/*
 * Holds the response to an init call as a JCE struct: identity strings at tags 1 to 4, optional
 * ids at 5 and 6, answer and option lists at 7 and 8, and two scalars at 9 and 10. readFrom
 * decodes the lists against the static prototype lists. writeTo skips any of the four nullable
 * fields that is null.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class InitRes extends JceStruct {
    static ArrayList<AnswerItem> cache_answer = new ArrayList<>();
    static ArrayList<OptionItem> cache_option;
    public String gameId = "";
    public ArrayList<OptionItem> option = null;
    public byte isHisDisplay = 0;
    public String source = "";
    public int timestamp = 0;
    public ArrayList<AnswerItem> answer = null;
    public String certificate = "";
    public String openId = "";
    /**
     * The "0" initializers apply only to objects built with no arguments. readFrom overwrites both
     * ids with whatever readString yields, even when tag 5 or 6 is absent.
     */
    public String questionId = "0";
    public String answerId = "0";

    public InitRes() {
    }

    // Prototype elements tell the JCE reader which type the lists hold
    static {
        cache_answer.add(new AnswerItem());
        cache_option = new ArrayList<>();
        cache_option.add(new OptionItem());
    }

    public InitRes(String gameId, String source, String certificate, String openId, String answerId, String questionId, ArrayList<AnswerItem> answer, ArrayList<OptionItem> option, byte isHisDisplay, int timestamp) {
        this.gameId = gameId;
        this.source = source;
        this.certificate = certificate;
        this.openId = openId;
        this.answerId = answerId;
        this.questionId = questionId;
        this.answer = answer;
        this.option = option;
        this.isHisDisplay = isHisDisplay;
        this.timestamp = timestamp;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.gameId, 1);
        _os.write(this.source, 2);
        _os.write(this.certificate, 3);
        _os.write(this.openId, 4);
        if (this.answerId != null) {
            _os.write(this.answerId, 5);
        }
        if (this.questionId != null) {
            _os.write(this.questionId, 6);
        }
        if (this.answer != null) {
            _os.write(this.answer, 7);
        }
        if (this.option != null) {
            _os.write(this.option, 8);
        }
        _os.write(this.isHisDisplay, 9);
        _os.write(this.timestamp, 10);
    }

    /**
     * Only tags 1 to 4 are required. For a missing tag 9 or 10, the current isHisDisplay and
     * timestamp values are kept, which are 0 on a fresh object. The raw ArrayList casts rely on
     * the prototypes having fixed the element types.
     */
    public void readFrom(JceInputStream _is) {
        this.gameId = _is.readString(1, true);
        this.source = _is.readString(2, true);
        this.certificate = _is.readString(3, true);
        this.openId = _is.readString(4, true);
        this.answerId = _is.readString(5, false);
        this.questionId = _is.readString(6, false);
        this.answer = (ArrayList) _is.read(cache_answer, 7, false);
        this.option = (ArrayList) _is.read(cache_option, 8, false);
        this.isHisDisplay = _is.read(this.isHisDisplay, 9, false);
        this.timestamp = _is.read(this.timestamp, 10, false);
    }
}
