/*
 * Replaces the host's RTMP pusher with a new one built from the given URL and the host's stream
 * key and timeout. It registers the host as the push event listener and applies any extra setting.
 */
package wx.live.push;

import com.tencent.wx.gamelive.pusher.RtmpPusher;

public class StartPushTask implements Runnable {
    public final LiveStateHolder.PushSession owner;
    public final String pushUrl;

    public StartPushTask(LiveStateHolder.PushSession session, String url) {
        this.owner = session;
        this.pushUrl = url;
    }

    public void run() {
        LiveStateHolder host = owner.host;
        host.rtmpPusher = new RtmpPusher();
        // Seconds become milliseconds in int arithmetic, e.g. 10 gives 10000.
        int timeoutMs = this.owner.host.timeoutSeconds * 1000;
        host.rtmpPusher.init(this.pushUrl, this.owner.host.streamKey, timeoutMs);
        host.rtmpPusher.setOnRtmpPushEvent(host);
        if (host.extraSetting != null) {
            host.rtmpPusher.setExtraSetting(host.extraSetting);
        }
    }
}
