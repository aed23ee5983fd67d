/*
 * Tears down a live stream on the host, first notifying the delegate through onStopLive. It then
 * releases the renderer, audio collector, audio capture, video recorder, message thread and RTMP
 * pusher, nulling each host field. Finally it resets the extra setting, frame count and state to
 * IDLE, then cancels the live notification. Each resource is null-checked, so the task can run
 * when only some of them were created.
 */
package wx.live.push;

import wx.live.push.worker.MessageHandlerHolder;
import wx.live.push.session.LiveSessionStore;

import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.audio.AudioCapture;
import com.tencent.wx.gamelive.audio.AudioCollector;
import com.tencent.wx.gamelive.event.ILiveEventDelegate;
import com.tencent.wx.gamelive.pusher.RtmpPusher;
import com.tencent.wx.gamelive.render.TextureRender;

import java.io.IOException;

public class StopLiveTask implements Runnable {
    public final LiveStateHolder host;

    public StopLiveTask(LiveStateHolder holder) {
        this.host = holder;
    }

    public void run() {
        ILiveEventDelegate delegate = host.liveEventDelegate;
        if (delegate != null) {
            delegate.onStopLive();
        }
        
        TextureRender render = host.textureRender;
        if (render != null) {
            render.release();
            host.textureRender = null;
        }
        
        AudioCollector collector = host.audioCollector;
        if (collector != null) {
            // stopAudio is called only if the collector was started; the reference is dropped
            // either way.
            if (host.audioCollectorStarted) {
                collector.stopAudio();
            }
            host.audioCollector = null;
        }
        
        AudioCapture capture = host.audioCapture;
        if (capture != null) {
            // Voice audio is disabled before capture stops.
            capture.disableVoiceAudio();
            host.audioCapture.stopCapture();
            host.audioCapture = null;
        }
        
        host.msgFromWeChat = null;
        
        if (host.videoRecorder != null) {
            try {
                Log.i("ZenvoTra.WXLivePush", "Finish video record ");
                // A close failure is only printed, and the recorder reference is still cleared.
                host.videoRecorder.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            host.videoRecorder = null;
        }
        
        MessageHandlerHolder holder = host.messageHolder;
        if (holder != null) {
            // Message 1 is sent to the handler, and both references are dropped without waiting
            // for it to be handled.
            holder.handler.sendMessage(holder.handler.obtainMessage(1));
            host.messageHolder = null;
            host.messageThread = null;
        }
        
        RtmpPusher pusher = host.rtmpPusher;
        if (pusher != null) {
            pusher.uninit();
            host.rtmpPusher = null;
        }
        
        host.extraSetting = null;
        // Cleared again so the field is null even when no message holder existed.
        host.messageThread = null;
        host.frameCount = 0;
        host.state = LiveStateHolder.LiveState.LIVE_STATE_IDLE;
        
        // No live notification exists before the first startLive, which sets the activity.
        if (host.activity != null) {
            LiveSessionStore store = LiveSessionStore.get(host.activity);
            store.notifier.cancel(store.notificationId);
        }
        
        Log.appenderFlush();
    }
}
