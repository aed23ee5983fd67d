/*
 * Tests the live-push path in LiveStateHolder. It covers the floating widget and the background
 * WebView loading the live page, the page's bridge calls, RTMP publishing through a shadowed
 * pusher, and notifications. It also checks teardown on stopLive or when either view closes.
 * startLive resets the holder and installs a proxy ILiveEventDelegate that records each callback's
 * name with its first argument, or with the state when there is none. Then it opens a session.
 * settle runs what was posted to a worker handler before idling the main looper, the order in
 * which page calls reach the widget's JavaScript.
 */
package wx.live.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import common.game.sdk.core.manager.GameSdkManager;
import live.web.WebViewManager;
import wx.live.push.LiveStateHolder.LiveState;

import com.tencent.wx.gamelive.event.ILiveEventDelegate;
import com.tencent.wx.gamelive.render.TextureRender;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.ShadowRtmpPusher;
import stubs.ShadowTextureRender;

@RunWith(RobolectricTestRunner.class)
public class LivePushTest {
    /**
     * The URL that startLive's page URL becomes once the app id and orientation are appended, as
     * both views load it.
     */
    static final String PAGE = "https://api.example/live?appid=wxgame&landscape=1";
    final LiveStateHolder host = LiveStateHolder.getInstance();
    /**
     * Filled by the delegate proxy, one entry per callback.
     */
    final List<String> events = new ArrayList<>();

    @Before
    public void startLive() {
        AwesomeRecorderTest.start();
        host.activity = null;
        host.stopLive(); // the game's quit path before any live ends quietly
        host.encoder = null;
        // Clearing the started flag lets the next startLive through; while it is set a second
        // startLive is refused.
        LiveStateHolder.setStarted(host, false);
        host.liveEventDelegate = (ILiveEventDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ILiveEventDelegate.class},
                (proxy, method, args) -> events.add(method.getName() + " " + (args == null ? host.state : args[0])));
        host.startLive("https://api.example/live", true, 0, 0, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the worker run what was posted to it before now, then the UI thread. */
    static void settle(Handler worker) throws InterruptedException {
        // Counted down by a task posted behind the worker's earlier work.
        CountDownLatch done = new CountDownLatch(1);
        // refused once the worker has ended
        if (worker.post(done::countDown)) {
            assertTrue(done.await(5, TimeUnit.SECONDS));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page's call through JalneVelJsCoreNative. */
    void page(String name, long id) throws InterruptedException {
        // Read before the event, which may end the worker; settle then sees its post refused
        // instead of waiting on a dead thread.
        Handler worker = host.worker().handler;
        host.overlayController.postEvent(name, id);
        settle(worker);
    }

    static void loaded(WebView view) {
        // Acts as if the page finished loading, which is when the holder injects its scripts.
        shadowOf(view).getWebViewClient().onPageFinished(view, PAGE);
    }

    static void closed(WebView view) {
        shadowOf(view).getWebChromeClient().onCloseWindow(view);
        // 200 ms of looper time lets the teardown that the close posts with a delay run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    static String evaluated(WebView view) {
        return shadowOf(view).getLastEvaluatedJavascript();
    }

    ShadowRtmpPusher push(String url) throws InterruptedException {
        // The 15 given here shows up as 15000 in the pusher's init call.
        host.startPush(url, "key1", 15);
        settle(host.worker().handler);
        ShadowRtmpPusher pusher = Shadow.extract(host.rtmpPusher);
        // The page asks to publish with callback id 7, which the widget's JavaScript is answered
        // with.
        page("startPublish", 7);
        return pusher;
    }

    static String last(List<String> calls) {
        return calls.get(calls.size() - 1);
    }

    int notifications() {
        // The number of notifications currently posted.
        return shadowOf((NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void startLiveShowsTheWidgetWithTheLivePage() {
        WebView widget = host.getLiveWidgetView();
        assertTrue(widget.isAttachedToWindow());
        // The page's JalneVelJsCoreNative object is the overlay controller, which forwards page
        // calls to the holder.
        assertSame(host.overlayController, shadowOf(widget).getJavascriptInterface("JalneVelJsCoreNative"));
        assertEquals(PAGE, shadowOf(widget).getLastLoadedUrl());
        assertEquals(PAGE, shadowOf(host.getBackgroundView()).getLastLoadedUrl());
        // The push session is registered as the WebViewManager callback for as long as the session
        // lasts.
        assertSame(host.pushSession, WebViewManager.InstanceHolder.instance.callback);

        // refused while the session is open
        host.startLive("https://api.example/other", false, 0, 0, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(widget, host.getLiveWidgetView());
    }

    @Test
    public void loadedPagesGetTheBridgeAndTheWidgetItsEnvironment() throws Exception {
        WebView widget = host.getLiveWidgetView();
        loaded(host.getBackgroundView());
        try (InputStream bridge = host.activity.getAssets().open("jalnevel_bridge.js")) {
            // The background page gets the whole bridge asset evaluated and fires no delegate
            // event.
            assertEquals(new String(bridge.readAllBytes(), StandardCharsets.UTF_8), evaluated(host.getBackgroundView()));
        }
        assertEquals(List.of(), events);
        loaded(widget);
        // The widget gets its headset state injected and fires onLiveWidgetLoaded. A headset
        // broadcast later re-injects the new state.
        assertTrue(evaluated(widget).endsWith("(JalneVelJsCoreBridge.headsetState = 0)"));
        assertEquals(List.of("onLiveWidgetLoaded LIVE_STATE_IDLE"), events);
        host.activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(evaluated(widget).endsWith("(JalneVelJsCoreBridge.headsetState = 1)"));

        // initScreen answers with an environment script that starts with the app id, package name,
        // user id and window size.
        page("initScreen", 1);
        assertTrue(evaluated(widget), evaluated(widget).startsWith("const JalneVelJsCoreEnv={};JalneVelJsCoreEnv"
                + ".gameAppID=\"wxgame\";JalneVelJsCoreEnv.gameAppName=\"com.tencent.grobot\";JalneVelJsCoreEnv"
                + ".userId=\"user1\";JalneVelJsCoreEnv.windowWidth=320;JalneVelJsCoreEnv.windowHeight=470;"));
    }

    @Test
    public void publishGoesLiveOnConnectAndStopTearsDown() throws Exception {
        host.extraSetting = "{\"fps\":30}";
        ShadowRtmpPusher pusher = push("rtmp://live.example/app");
        // extraSetting is passed to the pusher between init and publish.
        assertEquals(List.of("init rtmp://live.example/app key1 15000", "extra {\"fps\":30}", "publish"), pusher.calls);
        // Callback 7 is answered with STARTING, the state at the time of the request, though the
        // connect makes it LIVING right after.
        assertEquals("typeof JalneVelJsCoreBridge !== 'undefined' && JalneVelJsCoreBridge"
                + ".invokeCallbackHandler(7, \"LIVE_STATE_STARTING\")", evaluated(host.getLiveWidgetView()));
        assertEquals(LiveState.LIVE_STATE_LIVING, host.state);
        // A connect code of 0 makes the state LIVING and posts one notification.
        assertEquals(List.of("onExtraEvent {\"type\":\"onConnectEvent\",\"code\":0}"), events);
        assertEquals(1, notifications());

        page("stopLive", 8);
        // The page's stopLive reports the state from before the stop, uninits the pusher, and
        // returns to IDLE. It also clears the message holder, cancels the notification and answers
        // callback 8.
        assertEquals("onStopLive LIVE_STATE_LIVING", events.get(1));
        assertEquals("uninit", last(pusher.calls));
        assertEquals(LiveState.LIVE_STATE_IDLE, host.state);
        assertNull(host.messageHolder);
        assertEquals(0, notifications());
        assertTrue(evaluated(host.getLiveWidgetView()).endsWith("(8, \"LIVE_STATE_IDLE\")"));
    }

    @Test
    public void closingTheWidgetStopsTheLiveAndTheBackgroundViewEndsTheSession() throws Exception {
        WebView widget = host.getLiveWidgetView();
        WebView background = host.getBackgroundView();
        push("rtmp://live.example/app");
        // Closing the widget stops the live, destroys the widget and drops the floating window,
        // but the push session stays until the background view closes.
        closed(widget);
        assertEquals(LiveState.LIVE_STATE_IDLE, host.state);
        assertEquals("onLiveWidgetClosed LIVE_STATE_IDLE", events.get(2));
        assertTrue(shadowOf(widget).wasDestroyCalled());
        assertNull(host.floatingWindow);
        assertNotNull(host.pushSession);

        closed(background);
        assertTrue(shadowOf(background).wasDestroyCalled());
        assertNull(host.pushSession);
        assertNull(WebViewManager.InstanceHolder.instance.callback);
        // With both views closed, a new startLive is accepted again.
        host.startLive("https://api.example/live", true, 0, 0, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(host.getLiveWidgetView());
    }

    @Test
    public void closingTheBackgroundViewFirstLeavesTheSessionToTheWidget() {
        // In the other order, the background close keeps the session and the widget close ends it.
        closed(host.getBackgroundView());
        assertNotNull(host.pushSession);
        closed(host.getLiveWidgetView());
        assertNull(host.pushSession);
    }

    @Test
    public void closingTheWidgetWhileStartingDropsThePusher() throws Exception {
        ShadowRtmpPusher pusher = push("http://no.rtmp");
        // A non-RTMP URL fails the connect with code -1, leaving the pusher in its starting state.
        assertEquals(List.of("onExtraEvent {\"type\":\"onConnectEvent\",\"code\":-1}"), events);
        closed(host.getLiveWidgetView());
        // Closing the widget then uninits that pusher and clears the field.
        assertEquals("uninit", last(pusher.calls));
        assertNull(host.rtmpPusher);
    }

    @Test
    public void liveSupportCheckReportsNetworkErrorsAsMinus8() throws Exception {
        Integer[] result = new Integer[1];
        AwesomeRecorderTest.init("unknown");
        // The live support check also maps a server error for an unknown app to -8.
        GameSdkManager.getInstance().checkSupport((support, msg) -> result[0] = support);
        AwesomeRecorderTest.waitFor(() -> result[0] != null);
        assertEquals(-8, (int) result[0]);
    }

    @Test
    public void theLiveRendererFeedsThePusherUntilStopLive() throws Exception {
        ShadowRtmpPusher pusher = push("rtmp://live.example/app");
        TextureRender render = host.textureRender;
        render.onDraw();
        render.onDraw();
        // Frames go through the frameNotifier handler, so that one is settled before reading the
        // pusher.
        settle(host.frameNotifier.handler);
        // Calls 0 and 1 are init and publish. The two frames follow, the second stamped 33 ms
        // after the first.
        assertEquals(List.of("h264 5 bytes at 0 ms", "h264 5 bytes at 33 ms"), pusher.calls.subList(2, 4));
        assertEquals(2, host.frameCount);

        // While LIVING, a renderer error and a pusher event are both passed to the delegate.
        ReflectionHelpers.callInstanceMethod(render, "onErrorEvent", ClassParameter.from(int.class, 3));
        ReflectionHelpers.callInstanceMethod(host.rtmpPusher, "onStreamPushEvent",
                ClassParameter.from(int.class, 1), ClassParameter.from(int.class, 2));
        host.state = LiveState.LIVE_STATE_IDLE;
        // Once the state is IDLE, error 4 is not forwarded, so only three events exist.
        ReflectionHelpers.callInstanceMethod(render, "onErrorEvent", ClassParameter.from(int.class, 4));
        assertEquals(List.of("onExtraEvent {\"type\":\"onError\",\"code\":3}",
                "onExtraEvent {\"type\":\"onStreamPushEvent\",\"result\":1,\"reason\":2}"), events.subList(1, 3));
        assertEquals(3, events.size());

        host.stopLive();
        // stopLive releases the renderer and clears the holder's reference to it.
        assertTrue(((ShadowTextureRender) Shadow.extract(render)).released);
        assertNull(host.textureRender);
    }
}
