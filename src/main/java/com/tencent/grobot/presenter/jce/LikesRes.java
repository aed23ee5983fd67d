/*
 * Decodes a response holding answer and option lists plus a timestamp, using the static prototype
 * lists to give the reader the element types.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class LikesRes extends JceStruct {
    static ArrayList<AnswerItem> cache_answer = new ArrayList<>();
    static ArrayList<OptionItem> cache_option;
    public ArrayList<OptionItem> option = null;
    public int timestamp = 0;
    public ArrayList<AnswerItem> answer = null;

    // Prototype elements tell the JCE reader which type the lists hold
    static {
        cache_answer.add(new AnswerItem());
        cache_option = new ArrayList<>();
        cache_option.add(new OptionItem());
    }

    public LikesRes() {
    }

    public LikesRes(ArrayList<AnswerItem> answer, ArrayList<OptionItem> option, int timestamp) {
        this.answer = answer;
        this.option = option;
        this.timestamp = timestamp;
    }

    /**
     * The lists use tags 1 and 2 here, whereas InitRes places the same lists at tags 7 and 8, so
     * neither struct can be read with the other's layout.
     */
    public void writeTo(JceOutputStream _os) {
        _os.write(this.answer, 1);
        _os.write(this.option, 2);
        _os.write(this.timestamp, 3);
    }

    public void readFrom(JceInputStream _is) {
        this.answer = (ArrayList) _is.read(cache_answer, 1, true);
        this.option = (ArrayList) _is.read(cache_option, 2, true);
        // Only the timestamp is optional. When tag 3 is absent it keeps its current value, which
        // is 0 on a fresh object.
        this.timestamp = _is.read(this.timestamp, 3, false);
    }
}
