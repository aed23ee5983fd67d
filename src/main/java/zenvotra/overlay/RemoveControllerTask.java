/*
 * Tears down the overlay: the web view is removed from the container, blanked and destroyed, and
 * the container window is removed if attached. Both fields then become null, so a second run does
 * nothing.
 */
package zenvotra.overlay;

import com.tencent.mars.ilink.xlog.Log;

public class RemoveControllerTask implements Runnable {
    public final FloatingWebView overlay;

    public RemoveControllerTask(FloatingWebView overlay) {
        this.overlay = overlay;
    }

    @Override
    public void run() {
        if (overlay.container != null) {

            Log.d("ZenvoTra", "remove ActivityControllerView");
            overlay.container.removeView(overlay.webView);
            overlay.webView.loadUrl("about:blank");
            overlay.webView.clearHistory();
            overlay.webView.destroy();

            if (overlay.container.isAttachedToWindow()) {
                overlay.windowManager.removeView(overlay.container);
            }
            Log.d("ZenvoTra", "remove ActivityControllerView ok");

            overlay.container = null;
            overlay.webView = null;
        }
    }
}
