package wx.live.push.encode;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The thread that the native renderer tells, by message 2, that an encoded frame is ready.
 */
public final class FrameNotifier {
    public final Object lock = new Object();
    // Guarded by lock.
    public boolean running;
    public final Handler handler;

    public FrameNotifier(EncoderSurface encoder) {
        HandlerThread thread = new HandlerThread("FrameNotifier");
        thread.start();
        handler = new Handler(thread.getLooper());
        running = true;
    }
}
