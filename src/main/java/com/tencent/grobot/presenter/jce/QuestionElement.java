/*
 * Describes one question entry by a type string, an id and display text on JCE tags 1 to 3. Every
 * field is optional: readFrom accepts streams missing any tag, and writeTo writes only the
 * non-null strings, so a null field drops out of the encoded bytes.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class QuestionElement extends JceStruct
{
    public String type = "";

    public String question_id = "";

    public String question_display_text = "";

    public QuestionElement()
    {
    }

    public void readFrom(JceInputStream jceInputStream)
    {
        type = jceInputStream.readString(1, false);
        question_id = jceInputStream.readString(2, false);
        question_display_text = jceInputStream.readString(3, false);
    }

    public void writeTo(JceOutputStream jceOutputStream)
    {
        if (type != null)
        {
            jceOutputStream.write(type, 1);
        }

        if (question_id != null)
        {
            jceOutputStream.write(question_id, 2);
        }

        if (question_display_text != null)
        {
            jceOutputStream.write(question_display_text, 3);
        }

    }

    /**
     * Stores the arguments as given, including null, which writeTo then treats as an absent tag.
     */
    public QuestionElement(String type, String question_id, String question_display_text)
    {
        this.type = type;
        this.question_id = question_id;
        this.question_display_text = question_display_text;
    }
}
