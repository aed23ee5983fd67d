/*
 * Wraps a score upload callback so that, on success or failure alike,
 * AwesomeTestManager.onRoundFinished runs first for roundId and the wrapped callback then gets the
 * result. In score mode that call is what posts the next scripted command.
 */
package jalnevel.live.awesome;

import game.live.sdk.push.awesome.cgi.ScoreUploader;

import com.tencent.mars.ilink.xlog.Log;

public final class ChangeScoreCallback implements ScoreUploader.Callback {

    public final String roundId;
    public final ScoreUploader.Callback callback;


    public ChangeScoreCallback(String roundId, ScoreUploader.Callback callback) {
        this.roundId = roundId;
        this.callback = callback;
    }


    @Override
    public void onSuccess() {
        AwesomeTestManager.onRoundFinished(AwesomeTestManager.INSTANCE, roundId);
        callback.onSuccess();
    }

    @Override
    public void onFailed(String errMsg) {
        AwesomeTestManager.onRoundFinished(AwesomeTestManager.INSTANCE, roundId);
        Log.e("ZenvoTra.AwesomeSemiAutoTest", "changeScoreAndStatus onFailed errMsg = " + errMsg);
        callback.onFailed(errMsg);
    }
}
