/*
 * Shows or hides the overlay container on the current thread, GONE when hidden is true and VISIBLE
 * otherwise; FloatingWebView.setHidden does the same by posting to the UI thread.
 */
package zenvotra.overlay;

import android.view.View;

public class VisibilityTask implements Runnable {

    public final FloatingWebView overlay;
    public final boolean hidden;

    public VisibilityTask(FloatingWebView overlay, boolean hidden) {
        this.overlay = overlay;
        this.hidden = hidden;
    }

    @Override
    public void run() {
        overlay.container.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }
}
