/*
 * Immutable account values. getUserInfo puts only openId and userId into the user object, and the
 * access token travels separately, as in ScoreUploader's URI query.
 */
package game.live.sdk.push.awesome.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's signed-in user, as the game hands it to GameSdkManager.init.
 */
public final class GameAccount {
    public final String openId;
    public final String userId;
    public final String accessToken;

    public GameAccount(String openId, String userId, String accessToken) {
        this.openId = openId;
        this.userId = userId;
        this.accessToken = accessToken;
    }

    /**
     * The "user" object of the CGI requests.
     */
    public JSONObject getUserInfo() throws JSONException {
        JSONObject user = new JSONObject();
        user.put("open_id", openId);
        user.put("user_id", userId);
        return user;
    }
}
