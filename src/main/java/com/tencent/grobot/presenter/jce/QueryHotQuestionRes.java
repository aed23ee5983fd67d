/*
 * Response carrying a game id, an open id and a list of associated questions on JCE tags 0 to 2,
 * each optional when read; writeTo omits the string and the list when they are null.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class QueryHotQuestionRes extends JceStruct
{
    /**
     * Static sample list shared by every instance; its one element, added in the static block,
     * tells the reader which element type to decode for tag 2.
     */
    static ArrayList<AssocQuestion> cache_questionList = new ArrayList<>();

    public int gameId = 0;

    public String openId = "";

    public ArrayList<AssocQuestion> questionList = null;

    static
    {
        cache_questionList.add(new AssocQuestion());
    }

    public QueryHotQuestionRes()
    {
    }

    public void readFrom(JceInputStream jceInputStream)
    {
        gameId = jceInputStream.read(gameId, 0, false);
        openId = jceInputStream.readString(1, false);
        questionList = (ArrayList<AssocQuestion>) jceInputStream.read(cache_questionList, 2, false);
    }

    public void writeTo(JceOutputStream jceOutputStream)
    {
        jceOutputStream.write(gameId, 0);
        if (openId != null)
        {
            jceOutputStream.write(openId, 1);
        }

        if (questionList != null)
        {
            jceOutputStream.write(questionList, 2);
        }

    }

    public QueryHotQuestionRes(int gameId, String openId, ArrayList<AssocQuestion> questionList)
    {
        this.gameId = gameId;
        this.openId = openId;
        this.questionList = questionList;
    }
}
