/*
 * Request for hot questions: a game id, an open id, a source string, a result count and an
 * operation type on JCE tags 0 to 4, all optional when read.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class QueryHotQuestionReq extends JceStruct
{
    public int gameId = 0;

    public String openId = "";

    public String source = "";

    /**
     * Defaults to 10, and readFrom passes the current value as the fallback, so a stream without
     * tag 3 leaves it at 10 on a freshly built object.
     */
    public int count = 10;

    public int operType = 0;

    public QueryHotQuestionReq()
    {
    }

    public void readFrom(JceInputStream jceInputStream)
    {
        gameId = jceInputStream.read(gameId, 0, false);
        openId = jceInputStream.readString(1, false);
        source = jceInputStream.readString(2, false);
        count = jceInputStream.read(count, 3, false);
        operType = jceInputStream.read(operType, 4, false);
    }

    public void writeTo(JceOutputStream jceOutputStream)
    {
        jceOutputStream.write(gameId, 0);
        // Null strings are skipped so their tags are absent; the int fields have no null state and
        // are always written.
        if (openId != null)
        {
            jceOutputStream.write(openId, 1);
        }

        if (source != null)
        {
            jceOutputStream.write(source, 2);
        }

        jceOutputStream.write(count, 3);
        jceOutputStream.write(operType, 4);
    }

    public QueryHotQuestionReq(int gameId, String openId, String source, int count, int operType)
    {
        this.gameId = gameId;
        this.openId = openId;
        this.source = source;
        this.count = count;
        this.operType = operType;
    }
}
