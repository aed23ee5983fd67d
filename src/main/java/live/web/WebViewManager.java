/*
 * Keeps the live session's web views in a thread-safe list and gives each one a WebViewClient and
 * a WebChromeClient that look up the shared callback when an event fires. An event is passed on
 * only while its view is in the list and a callback is set, so remove and destroy silence views
 * without touching their clients. The url field must be set before add, because add loads it at
 * once.
 */
package live.web;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Opens the live page in the web views of the live session and tells its callback, on the UI
 * thread, when a page has loaded or has asked to close its window. A removed web view is no longer
 * heard.
 */
public final class WebViewManager {

    /**
     * Holds the single manager, which is made when the holder class is first loaded.
     */
    public static final class InstanceHolder {
        public static final WebViewManager instance = new WebViewManager();
    }

    public interface Callback {
        void onPageFinished(WebView view);

        void onCloseWindow(WebView view);
    }

    /**
     * Read each time an event fires, so a callback set after add still hears views that were added
     * earlier.
     */
    public volatile Callback callback;
    // The live page's address, set when the live starts.
    public volatile String url;
    /**
     * Copy-on-write, so the contains check on the event path can run while other threads add or
     * remove views.
     */
    private final List<WebView> webViews = new CopyOnWriteArrayList<>();

    public void add(WebView webView) {
        webViews.add(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Callback listener = listenerOf(view);
                if (listener != null) {
                    listener.onPageFinished(view);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                Callback listener = listenerOf(window);
                if (listener != null) {
                    listener.onCloseWindow(window);
                }
            }
        });
        // Loads whatever url holds at this moment; LiveStartRunnable sets it before adding the
        // controller view.
        webView.loadUrl(url);
    }

    /**
     * Returns null for a removed view, or when no callback is set, and both event handlers then do
     * nothing.
     */
    private Callback listenerOf(WebView webView) {
        return webViews.contains(webView) ? callback : null;
    }

    public void removeWebView(WebView webView) {
        webViews.remove(webView);
    }

    /**
     * Ends the session's pages: no web view is heard any more and the callback is dropped.
     */
    public void destroy() {
        // Clearing the list, not the views' clients, is what silences the views; url is cleared
        // too, so a later add needs url set again first.
        webViews.clear();
        callback = null;
        url = null;
    }
}
