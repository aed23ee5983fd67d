/*
 * Completion handler for the clear-rounds request sent by AwesomeTestManager.handleCommand. Both
 * outcomes schedule the next scripted command after this round's nextGapTime seconds, so the test
 * queue keeps running; a failure also shows a toast on the main thread.
 */
package jalnevel.live.awesome;

import game.live.sdk.push.awesome.model.SemiAutoRound;
import game.live.sdk.push.awesome.cgi.RoundClearRequest;

import com.tencent.mars.ilink.xlog.Log;

public final class RoundClearCallback implements RoundClearRequest.Callback{

    public final SemiAutoRound round;


    // 构造函数初始化成员变量
    public RoundClearCallback(SemiAutoRound round) {
        this.round = round;
    }

    @Override
    public void onFailed(String errorMsg) {
        AwesomeTestManager manager = AwesomeTestManager.INSTANCE;
        manager.showToastOnMainThread("清空后台对局失败");
        manager.scheduleNext(round.nextGapTime * 1000L);
    }

    @Override
    public void onSuccess() {
        Log.d("ZenvoTra.AwesomeSemiAutoTest", "清空后台对局成功");
        AwesomeTestManager.INSTANCE.scheduleNext(round.nextGapTime * 1000L);
    }
}
