/*
 * Finds the game's Activity anew on each call through GameUtils, using the engine type from
 * GameSdkManager; before init that type is 0, and callers check the result for null.
 */
package host.game.sdk.base.platform;

import android.app.Activity;

import common.game.sdk.core.manager.GameSdkManager;
import jalnevel.live.awesome.GameUtils;

public final class ActivityProvider {

    /**
     * The game's Activity, found through the engine the game named at init.
     */
    public static Activity getActivity() {
        return GameUtils.findActivity(GameSdkManager.getInstance().engineType);
    }
}
