/*
 * Sends one round's status and score as a JSON POST and hands the reply to CgiResponseCallback.
 * While the semi-auto test is running, the caller's callback is wrapped in a ChangeScoreCallback
 * for the round before sending. GameSdkManager must have been initialised with an account, because
 * both the URI and the user object read it.
 */
package game.live.sdk.push.awesome.cgi;

import common.game.sdk.core.manager.ApiClient;
import common.game.sdk.core.manager.GameSdkManager;

import jalnevel.live.awesome.AwesomeTestManager;
import jalnevel.live.awesome.ChangeScoreCallback;

import com.tencent.mars.ilink.xlog.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a round's score and status to the CGI's test API (cmd 2). While the semi-auto test runs,
 * the upload also tells the test that the round has ended.
 */
public final class ScoreUploader {

    public interface Callback extends CgiResponseCallback.Result {
    }

    public static void changeScoreAndStatus(String roundId, int roundStatus, int score, Callback callback) {
        if (AwesomeTestManager.testRunning) {
            callback = new ChangeScoreCallback(roundId, callback);
        }
        GameSdkManager manager = GameSdkManager.getInstance();
        String uri = "https://api.example/cgi-bin/gamewonderfulvideoaccesswap/autotestapilist?access_token="
                + manager.account.accessToken;
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("is_game_test_env", manager.isTestEnv);
            requestObject.put("user", manager.account.getUserInfo());
            requestObject.put("cmd", 2);
            requestObject.put("round_id", roundId);
            requestObject.put("round_status", roundStatus);
            requestObject.put("score", score);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("ZenvoTra.CgiChangeScore", "requestJson = %s ", requestObject.toString());
        // The call is enqueued, so this method returns at once and the callback runs later on
        // OkHttp's thread.
        ApiClient.getInstance().post(uri, requestObject.toString())
                .enqueue(new CgiResponseCallback("ZenvoTra.CgiChangeScore", callback));
    }
}
