/*
 * Builds a JSON request from the game's app id, the test-environment flag and the user info. It
 * posts the request with the account's access token through the SDK's API client and turns a
 * successful answer into a ConfigModel for the caller's Callback. Parsing the answer and calling
 * back both happen inside the CgiResponseCallback subclass.
 */
package jalnevel.live.awesome.cgi;

import common.game.sdk.core.manager.ApiClient;
import common.game.sdk.core.manager.GameSdkManager;

import game.live.sdk.push.awesome.cgi.CgiResponseCallback;
import jalnevel.live.awesome.model.ConfigModel;

import com.tencent.mars.ilink.xlog.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the highlight config of the game's app id and user from the CGI.
 */
public final class ConfigLoader {

    /**
     * Receives the result of load; onConfigLoaded may throw, and load catches and logs those
     * exceptions instead of passing them to onFailed.
     */
    public interface Callback {
        void onFailed(String errMsg);

        void onConfigLoaded(ConfigModel configModel) throws IOException, JSONException;
    }

    /**
     * Answers on the HTTP client's thread: onConfigLoaded with the config, or onFailed when the
     * CGI cannot be reached or refuses.
     */
    public static void load(final Callback callback) {
        GameSdkManager manager = GameSdkManager.getInstance();
        // The access token goes in the query string, and the JSON body carries the rest.
        String uri = "https://api.example/cgi-bin/gamewonderfulvideoaccesswap/getawesomeconfig?access_token="
                + manager.account.accessToken;
        JSONObject requestObject = new JSONObject();
        // A failed put is only printed, and the request is still sent with the fields put so far.
        try {
            requestObject.put("app_id", manager.getGameAppId());
            requestObject.put("is_game_test_env", manager.isTestEnv);
            requestObject.put("user", manager.account.getUserInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("ZenvoTra.CgiGetAwesomeConfig", "requestJson = %s ", requestObject.toString());
        ApiClient.getInstance().post(uri, requestObject.toString()).enqueue(new CgiResponseCallback(
                "ZenvoTra.CgiGetAwesomeConfig", null) {
            @Override
            protected void onSuccess(JSONObject answer) {
                ConfigModel configModel = new ConfigModel();
                // Missing keys read as defaults: no "enable" gives false and no "min_space_mb"
                // gives 0, so an empty answer yields a disabled config.
                configModel.enabled = answer.optBoolean("enable");
                configModel.minSpaceMb = answer.optLong("min_space_mb");
                try {
                    callback.onConfigLoaded(configModel);
                } catch (IOException | JSONException e) {
                    Log.e("ZenvoTra.CgiGetAwesomeConfig", "onConfigLoaded failed: %s", e.toString());
                }
            }

            @Override
            protected void onFailed(String errMsg) {
                // Passes the response callback's error message through unchanged.
                callback.onFailed(errMsg);
            }
        });
    }
}
