/*
 * Runs FloatingWebView through OverlayController under Robolectric on the screen set by @Config.
 * Each test shows a window with show, which idles the main looper so work queued there has run. It
 * then checks what the window manager holds through place and overlays, or feeds touches into the
 * web view, or runs the window tasks directly instead of posting them. Page events reach
 * controller.listener, which setUp records as "name:id" strings.
 */
package zenvotra.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver.InternalInsetsInfo;
import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/** A 1920x1080 screen: scale 1.5, 1 dp = 2 px. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class FloatingWebViewTest {
    Activity activity;
    OverlayController controller;
    List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the activity up to visible, which adds its decor view to the window
        // manager first; overlays relies on that order.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        controller = new OverlayController(activity.getApplicationContext());
        controller.listener = (name, id) -> events.add(name + ":" + id);
    }

    FloatingWebView show(int x, int y, int w, int h, boolean drag) {
        FloatingWebView window = controller.show(activity, x, y, w, h, drag);
        shadowOf(Looper.getMainLooper()).idle();
        return window;
    }

    /** x, y, width, height as the window manager holds them. */
    static List<Integer> place(FloatingWebView window) {
        // Reads the view root's own copy of the attributes, not container.getLayoutParams(), so a
        // change made only to the container's params stays unseen until it is handed to the window
        // manager.
        WindowManager.LayoutParams p = window.container.getViewRootImpl().mWindowAttributes;
        return List.of(p.x, p.y, p.width, p.height);
    }

    List<View> overlays() {
        List<View> views = ((ShadowWindowManagerImpl) shadowOf(activity.getWindowManager())).getViews();
        // Index 0 is the activity's decor view from setup(), and the rest are the windows added
        // since, so an empty list means every overlay is gone.
        return views.subList(1, views.size());
    }

    static void touch(FloatingWebView window, int action, int x, int y) {
        window.webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** What the window tells the system about its touchable part. */
    static Region touchable(FloatingWebView window) {
        InternalInsetsInfo info = new InternalInsetsInfo();
        // Asks the tree's insets listeners, as the system would, which part of the window takes
        // touches; the assertion then requires an explicit region rather than the whole frame or
        // content.
        ReflectionHelpers.callInstanceMethod(window.container.getViewTreeObserver(),
                "dispatchOnComputeInternalInsets", ClassParameter.from(InternalInsetsInfo.class, info));
        assertEquals(InternalInsetsInfo.TOUCHABLE_INSETS_REGION, (int) ReflectionHelpers.getField(info, "mTouchableInsets"));
        return info.touchableRegion;
    }

    @Test
    public void showsAtDefaultPlaceThenMovesAndPassesPageEvents() {
        FloatingWebView window = show(0, 0, 0, 0, false);
        assertEquals(1.5f, window.scale, 0f);
        // Zero width and height fall back to 560x700 px at x = 1920 - 784 = 1136, leaving 224 px
        // to the right of the window, and y = 64.
        assertEquals(List.of(1920 - 784, 64, 560, 700), place(window));

        // Moving a shown window reuses its container, so the values land unchanged and overlays
        // still holds a single view.
        window.showAt(10, 20, 300, 400, false);
        assertEquals(List.of(10, 20, 300, 400), place(window));
        assertEquals(List.of(window.container), overlays());

        ((OverlayController) shadowOf(window.webView).getJavascriptInterface("JalneVelJsCoreNative"))
                .postEvent("startPush", 7);
        // postEvent on the object registered under that interface name has reached the listener by
        // the time it returns, with no idling in between.
        assertEquals(List.of("startPush:7"), events);
    }

    @Test
    public void dragStaysOnScreenAndClicksOnlyWithoutDrag() {
        FloatingWebView window = show(100, 100, 560, 700, true);
        int[] clicks = {0};
        window.webView.setOnClickListener(v -> clicks[0]++);

        touch(window, MotionEvent.ACTION_DOWN, 200, 200);
        // A drag far right and up is clamped: the right edge stops at the screen's, x = 1920 - 560
        // = 1360, and the top stops at 0.
        touch(window, MotionEvent.ACTION_MOVE, 5000, -500);
        touch(window, MotionEvent.ACTION_UP, 5000, -500);
        assertEquals(List.of(1920 - 560, 0, 560, 700), place(window));
        assertEquals(0, clicks[0]);

        touch(window, MotionEvent.ACTION_DOWN, 300, 300);
        touch(window, MotionEvent.ACTION_MOVE, 291, 309);
        touch(window, MotionEvent.ACTION_UP, 291, 309);
        // A 9 px shift left and down moves the window by the same amount, from (1360, 0) to (1351,
        // 9), and the up still counts as a click.
        assertEquals(List.of(1360 - 9, 9, 560, 700), place(window));
        assertEquals(1, clicks[0]);

        // the window follows the finger, so within the view the finger stays where it went down
        touch(window, MotionEvent.ACTION_DOWN, 300, 300);
        // Raw x is 260, 40 px left of the down, while offsetLocation brings local x back to 300;
        // the window still moves 40 px left, to 1311, so dragging tracks raw positions.
        MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 260, 300, 0);
        move.offsetLocation(40, 0);
        window.webView.dispatchTouchEvent(move);
        touch(window, MotionEvent.ACTION_UP, 260, 300);
        assertEquals(List.of(1351 - 40, 9, 560, 700), place(window));
        assertEquals(1, clicks[0]);
    }

    @Test
    public void hidesAndShowsAgain() {
        FloatingWebView window = show(0, 0, 0, 0, false);
        window.setHidden(true);
        assertEquals(View.GONE, window.container.getVisibility());
        // false is the hidden flag here, so the window shows again.
        new VisibilityTask(window, false).run();
        assertEquals(View.VISIBLE, window.container.getVisibility());
    }

    @Test
    public void layoutUpdateReappliesTheParams() {
        FloatingWebView window = show(0, 0, 0, 0, false);
        ((WindowManager.LayoutParams) window.container.getLayoutParams()).y = 300;
        // Only the container's params changed; the task hands them to the window manager, after
        // which place reports y = 300.
        new LayoutUpdateTask(window).run();
        assertEquals(300, (int) place(window).get(1));
    }

    @Test
    public void touchRegionLimitsTouchesUntilUnlocked() {
        FloatingWebView window = show(0, 0, 0, 0, false);
        new TouchRegionTask(window, new Rect(0, 0, 10, 10)).run();
        // Running the task twice leaves one insets listener, so the later region replaces the
        // earlier one; regions are scaled by 1.5, turning (10, 20, 100, 200) into (15, 30, 150,
        // 300).
        new TouchRegionTask(window, new Rect(10, 20, 100, 200)).run();
        Object listeners = ReflectionHelpers.getField(window.container.getViewTreeObserver(),
                "mOnComputeInternalInsetsListeners");
        assertEquals(1, (int) ReflectionHelpers.callInstanceMethod(listeners, "size"));
        assertEquals(new Rect(15, 30, 150, 300), touchable(window).getBounds());

        // Robolectric's web view provider keeps its frame, so its bounds stay 0,0-0,0
        new RegionUnlockTask(window).run();
        assertEquals(new Rect(), touchable(window).getBounds());
    }

    @Test
    public void removalTearsTheWindowDownOnce() {
        FloatingWebView widget = show(0, 0, 0, 0, false);
        WebView page = widget.webView;
        FloatingWebView controls = show(10, 10, 100, 100, true);
        FloatingWebView neverShown = new FloatingWebView(activity);
        // Each removal runs twice and also on a window never shown, so removal must accept repeat
        // calls and a window with no container.
        for (int i = 0; i < 2; i++) {
            new RemoveWebViewTask(widget).run();
            new RemoveControllerTask(controls).run();
            new RemoveControllerTask(neverShown).run();
        }
        assertTrue(shadowOf(page).wasDestroyCalled());
        assertEquals(List.of(), overlays());
        assertNull(widget.container);
        assertNull(controls.webView);
        assertNull(neverShown.container);
    }
}
