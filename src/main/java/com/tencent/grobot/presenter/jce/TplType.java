/*
 * Enumerates template kinds as a fixed set of seven constants, Text through HotQuestion, each with
 * a display name and an int code from 1 to 7. The static block builds them in order, and each
 * constructor stores itself in __values at index code minus one. Both convert methods do a linear
 * scan of that array and return null when nothing matches.
 */
package com.tencent.grobot.presenter.jce;

import java.io.Serializable;

public final class TplType implements Serializable
{
    public static final int _Container = 6;

    public static final int _HotQuestion = 7;

    public static final int _Image = 2;

    public static final int _Text = 1;

    public static final int _Tip = 4;

    public static final int _Tool = 5;

    public static final int _Video = 3;

    public static final TplType Container;

    public static final TplType HotQuestion;

    public static final TplType Image;

    /**
     * This initializer must come before the static block below, because the constructor writes
     * into the array and static initialization follows textual order.
     */
    private static TplType[] __values = new TplType[7];
    public static final TplType Text;

    public static final TplType Tip;
    public static final TplType Tool;
    public static final TplType Video;

    private String __T = new String();

    private int __value;

    static
    {
        Text = new TplType(0, 1, "Text");
        Image = new TplType(1, 2, "Image");
        Video = new TplType(2, 3, "Video");
        Tip = new TplType(3, 4, "Tip");
        Tool = new TplType(4, 5, "Tool");
        Container = new TplType(5, 6, "Container");
        HotQuestion = new TplType(6, 7, "HotQuestion");
    }

    private TplType(int index, int value, String strName)
    {
        this.__T = strName;
        this.__value = value;
        __values[index] = this;
    }

    /**
     * Example: convert(5) scans Text through Tip, matches Tool at index 4 and returns it;
     * convert(0) runs past the end and returns null.
     */
    public static TplType convert(int value)
    {
        int i = 0;

        while (true)
        {
            if (i >= __values.length)
            {
                return null;
            }

            if (__values[i].value() == value)
            {
                break;
            }

            ++i;
        }

        return __values[i];
    }

    /**
     * Matching uses equals on the display name, so it is case sensitive: "Video" returns Video,
     * while "video" and null both return null.
     */
    public static TplType convert(String value)
    {
        int i = 0;

        while (true)
        {
            if (i >= __values.length)
            {
                return null;
            }

            if (__values[i].toString().equals(value))
            {
                break;
            }

            ++i;
        }

        return __values[i];
    }

    public String toString()
    {
        return __T;
    }

    public int value()
    {
        return __value;
    }
}
