/*
 * Holds two trace strings, an id and a level, on JCE tags 1 and 2; both are optional on read and
 * are written only when non-null.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class RobotHead extends JceStruct
{
    public String trace_id = "";

    public String trace_level = "";

    public RobotHead()
    {
    }

    public void readFrom(JceInputStream jceInputStream)
    {
        trace_id = jceInputStream.readString(1, false);
        trace_level = jceInputStream.readString(2, false);
    }

    public void writeTo(JceOutputStream jceOutputStream)
    {
        if (trace_id != null)
        {
            jceOutputStream.write(trace_id, 1);
        }

        if (trace_level != null)
        {
            jceOutputStream.write(trace_level, 2);
        }

    }

    /**
     * Null arguments are kept as null, so writeTo leaves the matching tag out.
     */
    public RobotHead(String trace_id, String trace_level)
    {
        this.trace_id = trace_id;
        this.trace_level = trace_level;
    }
}
