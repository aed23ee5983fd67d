/*
 * Starts publishing on the host's existing RTMP pusher and sets state to STARTING; with no pusher,
 * which StartPushTask creates, it does nothing.
 */
package wx.live.push;

public class StartPublishTask implements Runnable {
    public final LiveStateHolder.PushSession owner;

    public StartPublishTask(LiveStateHolder.PushSession session) {
        this.owner = session;
    }

    public void run() {
        LiveStateHolder host = owner.host;
        if (host.rtmpPusher != null) {
            host.rtmpPusher.startPublish();
            host.state = LiveStateHolder.LiveState.LIVE_STATE_STARTING;
        }
    }
}
