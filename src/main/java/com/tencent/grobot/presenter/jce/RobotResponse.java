/*
 * Robot reply holding an error code string, an error message and an Answer result on JCE tags 1 to
 * 3, all required on read and always written.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class RobotResponse extends JceStruct
{
    /**
     * Shared sample that tells the reader that tag 3 holds an Answer struct.
     */
    static Answer cache_result = new Answer();

    public String err_code = "";

    public String err_msg = "";

    public Answer result = null;

    public RobotResponse()
    {
    }

    public void readFrom(JceInputStream jceInputStream)
    {
        err_code = jceInputStream.readString(1, true);
        err_msg = jceInputStream.readString(2, true);
        // The cast is needed because reading with a struct sample returns the base JceStruct type.
        result = (Answer) jceInputStream.read(cache_result, 3, true);
    }

    public void writeTo(JceOutputStream jceOutputStream)
    {
        jceOutputStream.write(err_code, 1);
        jceOutputStream.write(err_msg, 2);
        jceOutputStream.write(result, 3);
    }

    public RobotResponse(String err_code, String err_msg, Answer result)
    {
        this.err_code = err_code;
        this.err_msg = err_msg;
        this.result = result;
    }
}
