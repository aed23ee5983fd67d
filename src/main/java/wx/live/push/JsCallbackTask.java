/*
 * Delivers a callback result to the JS bridge in the host's floating window, guarded by a typeof
 * check on JalneVelJsCoreBridge, and does nothing without a window or web view.
 */
package wx.live.push;

import zenvotra.overlay.FloatingWebView;

public class JsCallbackTask implements Runnable {
    public final LiveStateHolder host;
    public final long callbackId;
    /**
     * Inserted into the script unquoted, so it must already be a valid JS expression, such as JSON
     * text.
     */
    public final String payload;

    public JsCallbackTask(LiveStateHolder holder, long id, String data) {
        this.host = holder;
        this.callbackId = id;
        this.payload = data;
    }

    public void run() {
        String js = String.format("typeof JalneVelJsCoreBridge !== 'undefined' && "
            + "JalneVelJsCoreBridge.invokeCallbackHandler(%d, %s)", callbackId, payload);
        FloatingWebView window = host.floatingWindow;
        if (window != null && window.webView != null) {
            window.webView.evaluateJavascript(js, null);
        }
    }
}
