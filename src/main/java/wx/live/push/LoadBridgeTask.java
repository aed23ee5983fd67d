/*
 * Reads the bridge script asset through the overlay controller's context and evaluates it in the
 * given web view. When that view is the host's live widget, it also pushes the current headset
 * state to the host and fires onLiveWidgetLoaded on the delegate. host.overlayController must be
 * set first, which StartLiveTask does.
 */
package wx.live.push;

import android.webkit.WebView;

import zenvotra.overlay.OverlayController;

import com.tencent.wx.gamelive.event.ILiveEventDelegate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LoadBridgeTask implements Runnable {
    public final LiveStateHolder.PushSession owner;
    public final WebView webView;

    public LoadBridgeTask(LiveStateHolder.PushSession session, WebView webView) {
        this.owner = session;
        this.webView = webView;
    }

    /**
     * Loads jalnevel_bridge.js from the app assets and injects it into this web view.
     */
    public void run() {
        OverlayController controller = owner.host.overlayController;
        String script = null;
        ByteArrayOutputStream output = null;
        InputStream input = null;
        try {
            input = controller.context.getAssets().open("jalnevel_bridge.js");
            output = new ByteArrayOutputStream();
            // The asset is copied in 2048-byte chunks until read returns -1; toString then decodes
            // the bytes with the platform default charset.
            byte[] buffer = new byte[2048];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            script = output.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing the output still lets the
            // input close.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        this.webView.evaluateJavascript(script, null);

        // Only the live widget view gets the headset state and load event; any other view just
        // receives the script.
        if (webView == owner.host.getLiveWidgetView()) {
            // headsetMonitor must be non-null here for the live widget view.
            int state = owner.host.headsetMonitor.getHeadsetState();
            owner.host.updateHeadset(state);

            ILiveEventDelegate delegate = owner.host.liveEventDelegate;
            if (delegate != null) {
                delegate.onLiveWidgetLoaded();
            }
        }
    }
}
