/*
 * Shows a WebView inside a FrameLayout as a non-focusable panel window over the activity, sized in
 * pixels from dp defaults and optionally draggable. The constructor reads the real display size,
 * derives a scale against a 720x1280 reference and builds the web view; showAt then adds or
 * updates the window. The Runnable task classes in this package work on its public fields: they
 * re-apply layout, change visibility, reshape the touchable area through touchRegion and
 * touchHandler, or tear down container and webView and set both to null.
 */
package zenvotra.overlay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Region;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.tencent.mars.ilink.xlog.Log;

import java.lang.ref.WeakReference;

public class FloatingWebView {
    public final Context context;
    public final WindowManager windowManager;

    /**
     * Real display size in pixels, including system bars, read once in the constructor; drag
     * clamping keeps the window inside it.
     */
    public final int screenWidth;
    public final int screenHeight;

    public WebView webView;
    public FrameLayout container;
    /**
     * Ratio of the device to a 720x1280 reference. It sets the initial web zoom, and
     * TouchRegionTask uses it to scale touch rectangles.
     */
    public final float scale;

    // The touchable part of the window, handed to touchHandler by TouchRegionTask and
    // RegionUnlockTask.
    public final Region touchRegion = new Region();
    public final TouchRegionHandler touchHandler = new TouchRegionHandler();

    /**
     * A zero argument takes a default: x is 392 dp left of the right edge, y is 32 dp, the width
     * is 280 dp and the height is 350 dp. Example: at density 2 on a 2400 px wide screen, x=0
     * gives 2400-784=1616 and w=0 gives 560. Because zero means default, this method cannot place
     * the window at exactly x 0 or y 0.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void showAt(int x, int y, int w, int h, boolean drag) {

        int x0;
        if (x == 0) {
            x0 = (int) (screenWidth - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 392, context.getResources().getDisplayMetrics()));
        } else {
            x0 = x;
        }

        int y0;
        if (y == 0) {
            y0 = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, context.getResources().getDisplayMetrics()));
        } else {
            y0 = y;
        }

        int w0;
        if (w == 0) {
            w0 = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, context.getResources().getDisplayMetrics()));
        } else {
            w0 = w;
        }

        int h0;
        if (h == 0) {
            h0 = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 350, context.getResources().getDisplayMetrics()));
        } else {
            h0 = h;
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        // The window takes no focus and is not touch modal, so key input stays with the app and
        // touches outside the panel go to the windows below.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = PixelFormat.TRANSPARENT;
        params.x = x0;
        params.y = y0;
        params.width = w0;
        params.height = h0;
        // TOP|START gravity makes x and y offsets from the top-left corner, which the drag
        // clamping relies on.
        params.gravity = Gravity.TOP | Gravity.START;

        if (drag) {
            // The listener sits on the web view but moves the container's window, and it shares
            // this params object, so a drag starts from the position shown.
            DragTouchListener listener = new DragTouchListener(container, params);
            webView.setOnTouchListener(listener);
        }
        webView.setOverScrollMode(WebView.OVER_SCROLL_IF_CONTENT_SCROLLS);

        try {
            // The web view is attached exactly when its container is, so this chooses between
            // adding the window and updating it; showing twice only updates the layout.
            if (!webView.isAttachedToWindow()) {
                windowManager.addView(container, params);
            } else {
                windowManager.updateViewLayout(container, params);
            }
        } catch (WindowManager.BadTokenException | WindowManager.InvalidDisplayException ex) {
            Log.e("ZenvoTra", "show ActivityWebView failed !");
            ex.printStackTrace();
        }
    }

    /**
     * Moves the window by raw screen deltas and tells a tap from a drag using a 10 px threshold
     * measured from the press point.
     */
    public class DragTouchListener implements View.OnTouchListener {

        public int startRawX;
        public int startRawY;
        public int startX;
        public int startY;
        public final WindowManager.LayoutParams params;
        /**
         * Held weakly so the listener does not keep the container alive.
         */
        public final WeakReference<View> viewRef;
        public boolean dragging;

        public DragTouchListener(View view, WindowManager.LayoutParams params) {
            this.viewRef = new WeakReference<>(view);
            this.params = params;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // Screen coordinates, since the view moves with the finger while it drags.
            int curX = (int) event.getRawX();
            int curY = (int) event.getRawY();
            int curRawX;
            int curRawY;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    dragging = false;
                    startRawX = (int) event.getRawX();
                    startRawY = (int) event.getRawY();
                    startX = curX;
                    startY = curY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    curRawX = (int) event.getRawX();
                    curRawY = (int) event.getRawY();

                    // The move applies the delta since the previous event, while dx and dy below
                    // measure from the press point; moving 4 px and back never counts as a drag.
                    this.params.x += curRawX - startRawX;
                    this.params.y += curRawY - startRawY;

                    // keep the window inside the screen
                    this.params.x = Math.min(this.params.x, screenWidth - params.width);
                    // Clamps x to [0, screenWidth - width] and y likewise. min is applied before
                    // max, so a window larger than the screen ends up at 0.
                    this.params.y = Math.min(this.params.y, screenHeight - params.height);
                    this.params.x = Math.max(0, this.params.x);
                    this.params.y = Math.max(0, this.params.y);
                    windowManager.updateViewLayout(viewRef.get(), this.params);
                    startRawX = curRawX;
                    startRawY = curRawY;

                    float dx = curX - startX;
                    float dy = curY - startY;

                    // Once past 10 px the gesture stays a drag until the next ACTION_DOWN.
                    if (Math.abs(dx) >= 10 || Math.abs(dy) >= 10) {
                        dragging = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A release that never became a drag is reported as a click, then falls
                    // through to the shared break.
                    if (!dragging) {
                        v.performClick();
                    }

                case MotionEvent.ACTION_CANCEL:
                default:
                    break;
            }
            // Returning true while dragging consumes the event, so the web view does not scroll;
            // events before the threshold still reach it.
            return dragging;
        }
    }

    public FloatingWebView(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Example: 1080x2400 gives 0.45, which is at most 0.5625 (9/16), so the scale is 1080/720
        // = 1.5. 1200x1600 gives 0.75, so the scale is 1600/1280 = 1.25.
        float shortSide = Math.min(screenWidth, screenHeight);
        float longSide = Math.max(screenWidth, screenHeight);
        if (shortSide / longSide <= 0.5625) {
            scale = shortSide / 720f;
        } else {
            scale = longSide / 1280f;
        }

        Log.d("ZenvoTra", "ActivityControllerView  mWindowWidth: " + screenWidth + " mWindowHeight: " + screenHeight + "  mScale: " + scale);
        initWebView();
    }

    /**
     * Reuses an existing container but always creates a new web view that fills it. The initial
     * scale is the scale as a percent, so 1.5 gives 150. Text zoom is fixed at 100 and user zoom
     * is off.
     */
    public final void initWebView() {
        if (container == null) {
            container = new FrameLayout(context);
        }
        webView = new WebView(context);
        container.addView(webView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webView.setInitialScale((int) (scale * 100));
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath(context.getExternalFilesDir(null).getAbsolutePath() + "/zenvotra/webviewDatabases/");
    }

    /**
     * Casts context to Activity to post the change on the UI thread; GONE also removes the panel
     * from layout.
     */
    public void setHidden(boolean hidden) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                container.setVisibility(hidden ? View.GONE : View.VISIBLE);
            }
        });
    }
}
