/*
 * Process-wide singleton holding the game's setup and the loaded server config. init stores the
 * engine type, app id, versions, test flag and account, and clears any earlier config. The support
 * checks then need an Activity, which ActivityProvider finds through the engine type that init
 * set, so init must come first. isSupported reads whatever config a check left behind.
 */
package common.game.sdk.core.manager;

import android.app.Activity;

import host.game.sdk.base.platform.ActivityProvider;
import game.live.sdk.push.awesome.model.GameAccount;
import jalnevel.live.awesome.GameUtils;
import jalnevel.live.awesome.cgi.ConfigLoader;
import jalnevel.live.awesome.model.ConfigModel;
import wx.live.push.AwesomeConfigCallback;
import wx.live.push.LiveStateHolder;
import wx.live.push.NetworkErrorTask;

import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.event.ICheckSupportCallback;

/**
 * The SDK's start: the game calls init, then checkAwesomeSupport. Holds what the game gave and the
 * config the support check loaded.
 */
public final class GameSdkManager {
    private static final GameSdkManager INSTANCE = new GameSdkManager();

    // The engine the game runs on, as GameUtils.findActivity takes it: 0 Unity, 1 Cocos, 2 Unreal.
    public int engineType;
    private String gameAppId;
    public GameAccount account;
    public boolean isTestEnv;
    public String appVersion;
    public String gameVersion;
    // Set by the support check; null until a config has loaded.
    public ConfigModel config;
    public final RecordConfig recordConfig = new RecordConfig();

    public static GameSdkManager getInstance() {
        return INSTANCE;
    }

    /**
     * Called by the game first. A config loaded for an earlier app or account no longer holds.
     */
    public void init(int engineType, String gameAppId, String gameVersion, boolean isTestEnv, GameAccount account) {
        this.engineType = engineType;
        this.gameAppId = gameAppId;
        this.gameVersion = gameVersion;
        this.isTestEnv = isTestEnv;
        this.account = account;
        // Clearing the config here makes isSupported false until a fresh check loads a config for
        // these settings.
        this.config = null;
        Activity activity = ActivityProvider.getActivity();
        if (activity != null) {
            // appVersion is refreshed only when an Activity is found; otherwise it keeps its
            // earlier value, which is null on a first init.
            appVersion = GameUtils.getAppVersionName(activity, activity.getPackageName());
        }
        Log.i("ZenvoTra.GameSdkManager", "init engineType = %d gameAppId = %s", engineType, gameAppId);
    }

    public String getGameAppId() {
        return gameAppId;
    }

    public boolean isSupported() {
        // Returns false before any config has loaded, and also when the loaded config has enabled
        // set to false.
        return config != null && config.enabled;
    }

    /**
     * Loads the server config; AwesomeConfigCallback turns it into the callback's result.
     */
    public void checkAwesomeSupport(ICheckSupportCallback callback) {
        Activity activity = ActivityProvider.getActivity();
        // Without an Activity the check ends here with only a log entry, and the callback is not
        // invoked.
        if (activity == null) {
            Log.e("ZenvoTra.GameSdkManager", "checkAwesomeSupport can not get mContext ");
            return;
        }
        // The check is asynchronous: this returns at once, and the result arrives later through
        // AwesomeConfigCallback.
        ConfigLoader.load(new AwesomeConfigCallback(activity, callback));
    }

    /**
     * The live support check: the same config request, answered on the UI thread with 0 once the
     * config has loaded, or through NetworkErrorTask when the request fails.
     */
    public void checkSupport(ICheckSupportCallback callback) {
        Activity activity = ActivityProvider.getActivity();
        if (activity == null) {
            Log.e("ZenvoTra.GameSdkManager", "checkSupport can not get mContext ");
            return;
        }
        // This anonymous callback does not store the loaded config, so isSupported is unchanged by
        // it; both outcomes are moved onto the UI thread with runOnUiThread.
        ConfigLoader.load(new ConfigLoader.Callback() {
            @Override
            public void onFailed(String errMsg) {
                // -10: no answer from the network, or a refusal from the server.
                activity.runOnUiThread(new NetworkErrorTask(new LiveStateHolder.ErrorHolder(-10, callback)));
            }

            @Override
            public void onConfigLoaded(ConfigModel configModel) {
                // Success is always code 0 with the same message, whatever the loaded config
                // contains.
                activity.runOnUiThread(() -> callback.onResult(0, "live support"));
            }
        });
    }

    /**
     * What the highlight recorder records with.
     */
    public static final class RecordConfig {
        /**
         * These are defaults, used until someone changes the mutable fields; recordConfig itself
         * is final, so every change goes into the one shared instance.
         */
        public int width = 720;
        public int height = 1280;
        public int bitRate = 4000000;
        public int frameRate = 30;
        public boolean useHardware = true;
        public int sampleRate = 44100;
    }
}
