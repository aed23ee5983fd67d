/*
 * Mutable bag of public fields that the game fills before calling GRobotManager.init. Strings
 * start as "" and numbers as 0, except msdkVer 3 and regionId 1, so an unset field goes out empty
 * or zero rather than null. GRobotApplication keeps this very instance and
 * MessageCenter.initMessage reads it at call time, so later changes reach later requests.
 */
package com.tencent.grobot;

/**
 * What the game hands to GRobotManager.init: the login ticket, the player's game, zone and role,
 * and the robot server's addresses.
 */
public class GameParameters {
    // 登录票据: msdkVer 3 sends the MSDK ticket, any other version the iTOP one
    public int msdkVer = 3;
    public String appid = "";
    public String openid = "";
    public String accessToken = "";
    public int loginType = 0;
    public int enc = 0;
    public String sig = "";
    public String timestamp = "";
    public int msdkGameId = 0;
    public int msdkChannelId = 0;
    public String msdkToken = "";
    public String msdkSigKey = "";

    // 游戏及角色信息
    public String gameId = "";
    public String source = "";
    public int systemId = 0;
    public int platId = 0;
    public int areaId = 0;
    public String partitionId = "";
    public String roleId = "";
    public int regionId = 1;
    /**
     * A question asked at init, answered with the welcome. Empty for none.
     */
    public String question = "";

    // 服务器地址: serverUrl, or debugServerUrl while TLog's server switch is on
    public String serverUrl = "";
    public String debugServerUrl = "";
}
