/*
 * Carries what the widget start needs and, when run, builds the live page's address from url, the
 * game's app id and the orientation, then opens it in a new controller window.
 */
package wx.live.push.widget.bridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;

import live.web.WebViewManager;
import zenvotra.overlay.FloatingWebView;

/**
 * The widget start, on the game's UI thread: the session task runs first, so that the page's
 * events have a callback; then the live page's address is set and the page opened in the
 * controller window, the background view, which is never shown.
 */
public class LiveStartRunnable implements Runnable {
    public final JsBridgeRegistry js;
    public final boolean landscape;
    public final Runnable task;
    public final Activity activity;
    public final String url;
    public final String gameAppId;

    public LiveStartRunnable(JsBridgeRegistry js, boolean landscape, Runnable task, Activity activity, String url,
            String gameAppId) {
        this.js = js;
        this.landscape = landscape;
        this.task = task;
        this.activity = activity;
        this.url = url;
        this.gameAppId = gameAppId;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void run() {
        task.run();
        // The address is stored on the shared manager, which loads it in every web view added
        // later, the widget's included; any query already in url is kept, and the two parameters
        // are appended to it.
        WebViewManager manager = WebViewManager.InstanceHolder.instance;
        // e.g. https://host/live?appid=wx123&landscape=1
        manager.url = Uri.parse(url).buildUpon()
            .appendQueryParameter("appid", gameAppId)
            .appendQueryParameter("landscape", landscape ? "1" : "0")
            .build().toString();
        FloatingWebView controller = new FloatingWebView(activity);
        // JavaScript is enabled before add loads the page, so the page's scripts run from the
        // start.
        controller.webView.getSettings().setJavaScriptEnabled(true);
        // Stored before add, so getBackgroundView finds the window once page events arrive.
        js.floatingWindow = controller;
        manager.add(controller.webView);
    }
}
