/*
 * Removes a web view from WebViewManager, then 200 ms later tears down the live state tied to that
 * view. For the live widget view it stops or aborts the stream depending on state and ends the web
 * session when no controller floating window remains. It also releases the headset monitor,
 * notifies the delegate, removes the host's floating window and marks the widget not ready. For
 * the background view it ends the session only when no live widget view is left, and it removes
 * the controller floating window.
 */
package wx.live.push;

import android.app.Activity;
import android.os.Handler;
import android.webkit.WebView;

import wx.live.push.widget.bridge.JsBridgeRegistry;
import zenvotra.overlay.FloatingWebView;
import zenvotra.overlay.RemoveControllerTask;
import zenvotra.overlay.RemoveWebViewTask;

import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.event.ILiveEventDelegate;
import com.tencent.wx.gamelive.pusher.RtmpPusher;

import live.web.WebViewManager;

public class CloseWidgetTask implements Runnable {
    public final LiveStateHolder.PushSession owner;
    public final WebView webView;

    public CloseWidgetTask(LiveStateHolder.PushSession session, WebView webView) {
        this.owner = session;
        this.webView = webView;
    }

    public void run() {
        WebViewManager.InstanceHolder.instance.removeWebView(this.webView);
        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                if (webView == owner.host.getLiveWidgetView()) {
                    LiveStateHolder host = owner.host;
                    // LIVING goes through the full stopLive teardown; in STARTING only the pusher
                    // is released and cleared here, and other states skip stream cleanup.
                    if (host.state == LiveStateHolder.LiveState.LIVE_STATE_LIVING) {
                        host.stopLive();
                    } else if (host.state == LiveStateHolder.LiveState.LIVE_STATE_STARTING) {
                        RtmpPusher pusher = owner.host.rtmpPusher;
                        if (pusher != null) {
                            pusher.uninit();
                            owner.host.rtmpPusher = null;
                        }
                    }

                    // The shared web session, the started flag and pushSession are cleared only
                    // when JsBridgeRegistry holds no controller floating window.
                    if (JsBridgeRegistry.getInstance().floatingWindow == null) {
                        Log.i("ZenvoTra.WXLivePush", "IlinkLiveCallback: uninitLive");
                        WebViewManager.InstanceHolder.instance.destroy();
                        Log.i("ZenvoTra.WXLivePush", "IlinkLiveCallback: uninitLive ok");
                        LiveStateHolder.setStarted(owner.host, false);
                        Log.appenderFlush();
                        owner.host.pushSession = null;
                    }

                    // This call is unconditional, so headsetMonitor must be set whenever the live
                    // widget view is being closed.
                    owner.host.headsetMonitor.unregisterHeadsetPlugReceiver();
                    owner.host.headsetMonitor = null;

                    ILiveEventDelegate delegate = owner.host.liveEventDelegate;
                    if (delegate != null) {
                        delegate.onLiveWidgetClosed();
                    }

                    FloatingWebView floatingWindow = owner.host.floatingWindow;
                    if (floatingWindow != null) {
                        ((Activity) floatingWindow.context).runOnUiThread(new RemoveWebViewTask(floatingWindow));
                        owner.host.floatingWindow = null;
                    }

                    LiveStateHolder.setWidgetReady(owner.host, false);
                } else {
                    if (webView == owner.host.getBackgroundView()) {
                        // With a live widget view still open, the session is left running here and
                        // only the controller window is removed.
                        if (owner.host.getLiveWidgetView() == null) {
                            Log.i("ZenvoTra.WXLivePush", "IlinkLiveCallback: uninitLive");
                            WebViewManager.InstanceHolder.instance.destroy();
                            Log.i("ZenvoTra.WXLivePush", "IlinkLiveCallback: uninitLive ok");
                            LiveStateHolder.setStarted(owner.host, false);
                            Log.appenderFlush();
                            owner.host.pushSession = null;
                        }

                        FloatingWebView controllerWindow = JsBridgeRegistry.getInstance().floatingWindow;
                        if (controllerWindow != null) {
                            ((Activity) controllerWindow.context).runOnUiThread(new RemoveControllerTask(controllerWindow));
                            JsBridgeRegistry.getInstance().floatingWindow = null;
                        }

                    }
                }
            }
        }, 200L);
    }
}
