/*
 * OkHttp callback that maps a CGI reply onto the two-method Result. OkHttp calls onFailure or
 * onResponse on its own background thread, so the Result methods run there too. Subclasses can
 * override the protected onSuccess and onFailed hooks, which by default only forward to the
 * result.
 */
package game.live.sdk.push.awesome.cgi;

import com.tencent.mars.ilink.xlog.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a CGI answer: a 2xx answer with errcode 0 is a success; any other answer, or none, is a
 * failure with its message. Both are handed to the request's result.
 */
public class CgiResponseCallback implements Callback {

    /**
     * What the caller of a CGI request is told.
     */
    public interface Result {
        void onSuccess();

        void onFailed(String errorMsg);
    }

    private final String tag;
    private final Result result;

    public CgiResponseCallback(String tag, Result result) {
        this.tag = tag;
        this.result = result;
    }

    protected void onSuccess(JSONObject answer) {
        result.onSuccess();
    }

    protected void onFailed(String errMsg) {
        Log.e(tag, "onFailed errMsg = %s", errMsg);
        result.onFailed(errMsg);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        onFailed(e.toString());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        JSONObject answer;
        // try-with-resources closes the body on every path, including the HTTP error return. An
        // IOException while reading the body is not caught here and propagates out of onResponse.
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful()) {
                onFailed("HTTP " + response.code());
                return;
            }
            answer = new JSONObject(body.string());
        } catch (JSONException e) {
            onFailed(e.toString());
            return;
        }
        // A missing errcode counts as -1, so only an explicit 0 succeeds;
        // {"errcode":5,"errmsg":"busy"} fails with "errcode 5: busy".
        int errcode = answer.optInt("errcode", -1);
        if (errcode != 0) {
            onFailed("errcode " + errcode + ": " + answer.optString("errmsg"));
            return;
        }
        onSuccess(answer);
    }
}
