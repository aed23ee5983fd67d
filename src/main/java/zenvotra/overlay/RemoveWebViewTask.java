package zenvotra.overlay;

import com.tencent.mars.ilink.xlog.Log;

/**
 * Destroys FloatingWebView's web view and removes its window. The fields are cleared at the end, so a
 * second run does nothing.
 */
public class RemoveWebViewTask implements Runnable {
    public final FloatingWebView overlay;

    public RemoveWebViewTask(FloatingWebView overlay) {
        this.overlay = overlay;
    }

    @Override
    public void run() {
        if (overlay.windowManager != null && overlay.container != null) {
            Log.d("ZenvoTra", "remove webview");
            overlay.webView.loadUrl("about:blank");
            overlay.webView.clearHistory();
            overlay.container.removeView(overlay.webView);
            overlay.webView.destroy();
            overlay.windowManager.removeView(overlay.container);
            Log.d("ZenvoTra", "remove webview ok");
            overlay.container = null;
            overlay.webView = null;
        }
    }
}
