/*
 * Builds a Handler on the given looper that ignores every message except what 1, which makes that
 * looper quit once the messages already due have run; posting 1 is how the thread is stopped.
 */
package wx.live.push.worker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The handler of the live's worker thread; message 1 ends the thread once what is queued before it
 * has run.
 */
public final class MessageHandlerHolder {
    public final Handler handler;

    public MessageHandlerHolder(Looper looper) {
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    getLooper().quitSafely();
                }
            }
        };
    }
}
