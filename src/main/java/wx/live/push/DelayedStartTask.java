/*
 * Posts a StartLiveTask to the host activity's UI thread, then immediately calls showFloating with
 * the stored rectangle and false, without waiting for that task to run.
 */
package wx.live.push;

import android.app.Activity;

public class DelayedStartTask implements Runnable {
    public final LiveStateHolder host;
    public final int rectLeft;
    public final int rectTop;
    public final int rectRight;
    public final int rectBottom;

    public DelayedStartTask(LiveStateHolder holder, int left, int top, int right, int bottom) {
        this.host = holder;
        this.rectLeft = left;
        this.rectTop = top;
        this.rectRight = right;
        this.rectBottom = bottom;
    }

    public void run() {
        ((Activity) this.host.activity).runOnUiThread(new StartLiveTask(host));
        this.host.showFloating(rectLeft, rectTop, rectRight, rectBottom, false);
    }
}
