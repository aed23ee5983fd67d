/*
 * Starts its own handler thread and runs the encoder's drain there each time message 2 arrives.
 * All drains of one encoder therefore run one at a time on that thread, and other messages are
 * ignored.
 */
package wx.live.push.encode;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * The thread that the native renderer tells, by message 2, that an encoded frame is ready; the
 * encoder then hands what it has to the pusher.
 */
public final class FrameNotifier {
    public final Object lock = new Object();
    // Guarded by lock.
    public boolean running;
    public final Handler handler;

    public FrameNotifier(EncoderSurface encoder) {
        HandlerThread thread = new HandlerThread("FrameNotifier");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 2) {
                    encoder.drain();
                }
            }
        };
        running = true;
    }
}
