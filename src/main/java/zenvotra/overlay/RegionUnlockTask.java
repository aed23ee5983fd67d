/*
 * Sets the touchable region to exactly the web view's bounds within its parent, replacing any
 * smaller rectangle from TouchRegionTask, and points touchHandler at it. The region is cleared
 * first, so the union holds only this rectangle.
 */
package zenvotra.overlay;

import android.graphics.Region;

import com.tencent.mars.ilink.xlog.Log;

public class RegionUnlockTask implements Runnable {
    public final FloatingWebView overlay;

    public RegionUnlockTask(FloatingWebView overlay) {
        this.overlay = overlay;
    }

    @Override
    public void run() {
        overlay.touchRegion.setEmpty();

        Log.d("ZenvoTra", "==unlock webview regrin left: " + overlay.webView.getLeft() + " top:" + overlay.webView.getTop() +
                "  right: " + overlay.webView.getRight() + "  Bottom: " + overlay.webView.getBottom());
        overlay.touchRegion.op(overlay.webView.getLeft(), overlay.webView.getTop(),
                overlay.webView.getRight(), overlay.webView.getBottom(), Region.Op.UNION);// update touch region for webView
        overlay.touchHandler.region = overlay.touchRegion;
    }
}
