/*
 * Creates floating web views whose pages can call back into Java, and forwards those calls to one
 * listener. show turns JavaScript on and registers this controller under the bridge name before
 * showAt places the window, so the bridge exists before the page is shown. postEvent logs each
 * call and passes it to listener if one is set. With no listener the event is only logged.
 */
package zenvotra.overlay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.tencent.mars.ilink.xlog.Log;

/**
 * Shows floating web views over the game and hands what their pages send through the bridge to
 * the listener. The page calls window.JalneVelJsCoreNative.postEvent(name, id).
 */
public class OverlayController {
    public final Context context;
    /**
     * Set by callers at any time; postEvent reads it on the bridge thread, so events that arrive
     * while it is null are logged and dropped.
     */
    public OverlayListener listener;

    public OverlayController(Context context) {
        this.context = context;
    }

    /**
     * Shows a FloatingWebView over the activity; zero arguments select its default place and size.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public FloatingWebView show(Activity activity, int x, int y, int w, int h, boolean drag) {
        FloatingWebView window = new FloatingWebView(activity);
        window.webView.getSettings().setJavaScriptEnabled(true);
        // The same controller is registered in every window shown, so events from all pages reach
        // one listener, and nothing in postEvent tells which window sent them.
        window.webView.addJavascriptInterface(this, "JalneVelJsCoreNative");
        window.showAt(x, y, w, h, drag);
        return window;
    }

    /**
     * Called by the page on the web view's bridge thread.
     */
    @JavascriptInterface
    public void postEvent(String eventName, long id) {
        Log.i("ZenvoTra", "overlay event: " + eventName + " id: " + id);
        if (listener != null) {
            listener.onEvent(eventName, id);
        }
    }

    public interface OverlayListener {
        void onEvent(String eventName, long id);
    }
}
