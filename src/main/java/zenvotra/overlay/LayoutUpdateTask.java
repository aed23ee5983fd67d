/*
 * Re-applies the container's current layout params to its window, so changes made to those params
 * in place take effect; a bad token or invalid display is logged, not thrown.
 */
package zenvotra.overlay;

import android.view.WindowManager;

import com.tencent.mars.ilink.xlog.Log;

public class LayoutUpdateTask implements Runnable {
    public final FloatingWebView overlay;

    public LayoutUpdateTask(FloatingWebView overlay) {
        this.overlay = overlay;
    }

    @Override
    public void run() {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.container.getLayoutParams();
        try {
            overlay.windowManager.updateViewLayout(overlay.container, params);
        } catch (WindowManager.BadTokenException | WindowManager.InvalidDisplayException ex) {
            Log.e("ZenvoTra", "show ActivityWebView failed !");
            ex.printStackTrace();
        }
    }
}
