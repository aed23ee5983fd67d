/*
 * Request sent to the robot, naming the user by uin, openid and account type, the app, channel and
 * game, the system, platform, area, partition and role, and the question by text and id along with
 * robot and shortcut types. Tags 1 to 14 are required on read and written unconditionally; tags 15
 * and 16 are optional.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class RobotReq extends JceStruct
{
    public String uin = "";

    public String openid = "";

    public String appid = "";

    public String channel = "";

    public String game_id = "";

    public int system_id = 0;

    public int plat_id = 0;

    public int area_id = 0;

    public String partition_id = "";

    public String role_id = "";

    public String question = "";

    public String question_id = "";

    public int robot_type = 0;

    public int shortcut_type = 0;

    public String acc_type = "";

    public String source = "";

    public RobotReq()
    {
    }

    public void readFrom(JceInputStream jceInputStream)
    {
        // Fields are read in ascending tag order, the same order writeTo uses; a stream missing
        // any of tags 1 to 14 fails to decode because those reads pass true for required.
        uin = jceInputStream.readString(1, true);
        openid = jceInputStream.readString(2, true);
        appid = jceInputStream.readString(3, true);
        channel = jceInputStream.readString(4, true);
        game_id = jceInputStream.readString(5, true);
        system_id = jceInputStream.read(system_id, 6, true);
        plat_id = jceInputStream.read(plat_id, 7, true);
        area_id = jceInputStream.read(area_id, 8, true);
        partition_id = jceInputStream.readString(9, true);
        role_id = jceInputStream.readString(10, true);
        question = jceInputStream.readString(11, true);
        question_id = jceInputStream.readString(12, true);
        robot_type = jceInputStream.read(robot_type, 13, true);
        shortcut_type = jceInputStream.read(shortcut_type, 14, true);
        acc_type = jceInputStream.readString(15, false);
        source = jceInputStream.readString(16, false);
    }

    public void writeTo(JceOutputStream jceOutputStream)
    {
        // Required strings go out with no null check, while acc_type and source below are guarded.
        jceOutputStream.write(uin, 1);
        jceOutputStream.write(openid, 2);
        jceOutputStream.write(appid, 3);
        jceOutputStream.write(channel, 4);
        jceOutputStream.write(game_id, 5);
        jceOutputStream.write(system_id, 6);
        jceOutputStream.write(plat_id, 7);
        jceOutputStream.write(area_id, 8);
        jceOutputStream.write(partition_id, 9);
        jceOutputStream.write(role_id, 10);
        jceOutputStream.write(question, 11);
        jceOutputStream.write(question_id, 12);
        jceOutputStream.write(robot_type, 13);
        jceOutputStream.write(shortcut_type, 14);
        // acc_type and source are the only optional fields, so a null value leaves tag 15 or 16
        // out of the output.
        if (acc_type != null)
        {
            jceOutputStream.write(acc_type, 15);
        }

        if (source != null)
        {
            jceOutputStream.write(source, 16);
        }

    }

    /**
     * Assigns all sixteen fields in tag order; the ints system_id, plat_id and area_id sit between
     * the game and partition strings, matching tags 6 to 8.
     */
    public RobotReq(String uin, String openid, String appid, String channel, String game_id, int system_id,
        int plat_id, int area_id, String partition_id, String role_id, String question, String question_id,
        int robot_type, int shortcut_type, String acc_type, String source)
    {
        this.uin = uin;
        this.openid = openid;
        this.appid = appid;
        this.channel = channel;
        this.game_id = game_id;
        this.system_id = system_id;
        this.plat_id = plat_id;
        this.area_id = area_id;
        this.partition_id = partition_id;
        this.role_id = role_id;
        this.question = question;
        this.question_id = question_id;
        this.robot_type = robot_type;
        this.shortcut_type = shortcut_type;
        this.acc_type = acc_type;
        this.source = source;
    }
}
