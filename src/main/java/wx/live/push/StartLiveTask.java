/*
 * Creates an overlay controller whose events are forwarded to JsBridgeRegistry.dispatch. It then
 * posts a LiveStartRunnable to the current activity's UI thread with the host's URL, orientation
 * and app id. That runnable receives a task which prepares the session and installs a new
 * PushSession as the WebViewManager callback. Nothing is posted if ActivityProvider returns no
 * activity.
 */
package wx.live.push;

import android.app.Activity;

import wx.live.push.widget.bridge.JsBridgeRegistry;
import wx.live.push.widget.bridge.LiveStartRunnable;
import zenvotra.overlay.OverlayController;

import host.game.sdk.base.platform.ActivityProvider;
import live.web.WebViewManager;

public class StartLiveTask implements Runnable {
    public final LiveStateHolder host;

    public StartLiveTask(LiveStateHolder holder) {
        this.host = holder;
    }

    public void run() {
        // The controller is built on the application context rather than the activity.
        this.host.overlayController = new OverlayController(this.host.activity.getApplicationContext());
        this.host.overlayController.listener = new OverlayController.OverlayListener() {
            public void onEvent(String eventName, long id) {
                JsBridgeRegistry.getInstance().dispatch(eventName, id);
            }
        };

        JsBridgeRegistry js = JsBridgeRegistry.getInstance();
        String url = host.pushUrl;
        Runnable task = new Runnable() {
            public void run() {
                host.prepareSession();
                // host.new binds the PushSession to this host, and making it the WebViewManager
                // callback routes web view events to it.
                host.pushSession = host.new PushSession();
                WebViewManager.InstanceHolder.instance.callback = host.pushSession;
            }
        };
        boolean landscape = host.landscape;
        String gameAppId = host.gameAppId;
        Activity current = ActivityProvider.getActivity();
        if (current != null) {
            current.runOnUiThread(new LiveStartRunnable(js, landscape, task, current, url, gameAppId));
        }
    }
}
