/*
 * Describes one selectable option with an id, a text and a type byte. InitRes and LikesRes decode
 * lists of it, and it also implements Serializable for Java object serialization.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.io.Serializable;

public final class OptionItem extends JceStruct implements Serializable {
    public String option_id = "";
    public String option_text = "";
    public byte option_type = 0;

    public OptionItem() {
    }

    public OptionItem(String option_id, String option_text, byte option_type) {
        this.option_id = option_id;
        this.option_text = option_text;
        this.option_type = option_type;
    }

    public void writeTo(JceOutputStream _os) {
        if (this.option_id != null) {
            _os.write(this.option_id, 1);
        }
        if (this.option_text != null) {
            _os.write(this.option_text, 2);
        }
        _os.write(this.option_type, 3);
    }

    /**
     * All three tags are optional, so an empty struct decodes without error. In that case
     * option_type keeps its current value, which is 0 on a fresh object.
     */
    public void readFrom(JceInputStream _is) {
        this.option_id = _is.readString(1, false);
        this.option_text = _is.readString(2, false);
        this.option_type = _is.read(this.option_type, 3, false);
    }
}
