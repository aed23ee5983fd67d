/*
 * Routes the live page's bridge calls by name and holds the controller window that
 * LiveStartRunnable stores. Every call except initScreen answers the page from the worker thread
 * by way of the UI thread.
 */
package wx.live.push.widget.bridge;

import android.app.Activity;

import wx.live.push.EndLiveProxyTask;
import wx.live.push.InitScreenTask;
import wx.live.push.JsCallbackTask;
import wx.live.push.LiveStateHolder;
import wx.live.push.StartPublishTask;
import zenvotra.overlay.FloatingWebView;

import com.tencent.mars.ilink.xlog.Log;

import org.json.JSONObject;

/**
 * The native side of the live page's bridge: what the page posts through JalneVelJsCoreNative
 * arrives at dispatch.
 */
public final class JsBridgeRegistry {
    private static final JsBridgeRegistry INSTANCE = new JsBridgeRegistry();

    // The controller window, whose web view is the live session's background view.
    public volatile FloatingWebView floatingWindow;

    public static JsBridgeRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * "initScreen" is answered by the screen environment script. "startPublish" and "stopLive" run
     * on the live's worker thread; then, as for any other name, the page's callback id gets the live
     * state's name.
     */
    public void dispatch(String eventName, long id) {
        Log.i("ZenvoTra.WXLivePush", "dispatch event: " + eventName + " id: " + id);
        LiveStateHolder host = LiveStateHolder.getInstance();
        LiveStateHolder.PushSession session = host.pushSession;
        // With no session the call is only logged, and the page gets no answer.
        if (session == null) {
            Log.e("ZenvoTra.WXLivePush", "dispatch failed: no live session");
            return;
        }
        // The cast holds because startLive stores the game's Activity.
        Activity activity = (Activity) host.activity;
        if ("initScreen".equals(eventName)) {
            // initScreen gets no answer on the page's callback.
            activity.runOnUiThread(new InitScreenTask(session, host.getLiveWidgetView()));
            return;
        }
        Runnable task = null;
        if ("startPublish".equals(eventName)) {
            task = new StartPublishTask(session);
        } else if ("stopLive".equals(eventName)) {
            task = new EndLiveProxyTask(session);
        }
        // A final copy is needed because task is assigned in branches, and a lambda can capture
        // only effectively final locals.
        Runnable event = task;
        host.worker().handler.post(() -> {
            if (event != null) {
                event.run();
            }
            // The state is read after the task has run, so a reply to startPublish or stopLive
            // shows what the task left; quote turns it into a JSON string such as
            // "LIVE_STATE_LIVING".
            activity.runOnUiThread(new JsCallbackTask(host, id, JSONObject.quote(host.state.name())));
        });
    }
}
