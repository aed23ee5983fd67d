/*
 * Singleton that GRobotManager.init fills with the application context and the game's parameters;
 * both methods that build strings read these, so calling either before init throws
 * NullPointerException.
 */
package com.tencent.grobot;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Holds what GRobotManager.init was given: the game's Context and parameters.
 */
public class GRobotApplication {
    private static final GRobotApplication INSTANCE = new GRobotApplication();
    private Context context;
    private GameParameters gameParam;

    public static GRobotApplication getInstance() {
        return INSTANCE;
    }

    void init(Context context, GameParameters gameParam) {
        this.context = context.getApplicationContext();
        this.gameParam = gameParam;
    }

    public GameParameters getGameParam() {
        return gameParam;
    }

    /**
     * Query parameters that tell a tool page whose game and player it serves.
     */
    public String getTipSuffix() {
        // Values are joined as they are: gameId 12, source ab and openid x9 give
        // "gameId=12&source=ab&openid=x9".
        return "gameId=" + gameParam.gameId + "&source=" + gameParam.source + "&openid=" + gameParam.openid;
    }

    /**
     * The device, its system and screen, sent in every request's head.
     */
    public String getDeviceInfo() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width and height follow the current orientation, for example "screen=1080x2400" in
        // portrait.
        return "model=" + Build.MODEL + "&os=android&osVer=" + Build.VERSION.RELEASE
                + "&screen=" + metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
