/*
 * Wraps a call to the session host's stopLive() in a Runnable so it can be posted to a thread or
 * handler.
 */
package wx.live.push;

public class EndLiveProxyTask implements Runnable {
    public final LiveStateHolder.PushSession owner;

    public EndLiveProxyTask(LiveStateHolder.PushSession session) {
        this.owner = session;
    }

    public void run() {
        owner.host.stopLive();
    }
}
