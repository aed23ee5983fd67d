/*
 * Holds the state of a live stream in one process-wide instance: what the game passed to startLive
 * and startPush, the session's widget and web views, and the pusher, renderer, encoder and worker
 * thread. startLive opens a session and posts its start to the main thread. startPush posts the
 * pusher's setup to the worker thread. The pusher reports back through the OnRtmpPushEvent
 * methods, which set the state to living, start rendering and forward every event as JSON to the
 * host's delegate. stopLive tears the session down, and the started flag allows only one session
 * at a time.
 */
package wx.live.push;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.webkit.WebView;

import common.game.sdk.core.manager.GameSdkManager;
import host.game.sdk.base.platform.ActivityProvider;
import live.web.WebViewManager;

import wx.live.push.encode.EncoderSurface;
import wx.live.push.encode.FrameNotifier;
import wx.live.push.session.LiveSessionStore;
import wx.live.push.widget.bridge.JsBridgeRegistry;
import wx.live.push.worker.MessageHandlerHolder;
import zenvotra.overlay.FloatingWebView;
import zenvotra.overlay.OverlayController;

import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.audio.AudioCapture;
import com.tencent.wx.gamelive.audio.AudioCollector;
import com.tencent.wx.gamelive.event.ICheckSupportCallback;
import com.tencent.wx.gamelive.event.ILiveEventDelegate;
import com.tencent.wx.gamelive.pusher.OnRtmpPushEvent;
import com.tencent.wx.gamelive.pusher.RtmpPusher;
import com.tencent.wx.gamelive.render.TextureRender;

import java.io.Closeable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one live and recording state of the process, and what the native renderer reaches through
 * it.
 */
public final class LiveStateHolder implements OnRtmpPushEvent {

    /**
     * The bridge returns the state's name to the live page after each call, e.g.
     * "LIVE_STATE_LIVING" once the pusher has connected.
     */
    public enum LiveState {
        LIVE_STATE_IDLE,
        LIVE_STATE_STARTING,
        LIVE_STATE_LIVING,
        LIVE_STATE_RECORDING,
        LIVE_STATE_STOPPING
    }

    /**
     * Made eagerly with the class, and getInstance always returns it.
     */
    private static final LiveStateHolder INSTANCE = new LiveStateHolder();

    /**
     * Volatile because the bridge reads it on the live's worker thread while other threads set it.
     */
    public volatile LiveState state = LiveState.LIVE_STATE_IDLE;
    // Made on the renderer's first request for an input surface.
    public EncoderSurface encoder;
    /**
     * Set by prepare from the record config's bitrate and frame rate.
     */
    public int encoderBitrate;
    public int encoderFps;
    // Seconds between key frames.
    public int encoderKeyFrameInterval = 1;
    /**
     * Runs the encoder's drain whenever the renderer signals a frame.
     */
    public FrameNotifier frameNotifier;
    /**
     * Set by the host; every pusher event reaches it as JSON through sendEventJson.
     */
    public ILiveEventDelegate liveEventDelegate;

    // What startLive was given and the game's ids, for the live page's environment; supportInfo,
    // msgFromWeChat and supportStartChannelLive are the game's to set.
    public Context activity;
    public String pushUrl;
    public boolean landscape;
    public String gameAppId;
    public String gameAppName;
    public String userId;
    public String supportInfo;
    public String msgFromWeChat;
    public int supportStartChannelLive;

    // The live session: the overlay controller, the widget's window and the web view manager's
    // callback, from startLive until the widget and the background view are closed.
    public OverlayController overlayController;
    public FloatingWebView floatingWindow;
    public PushSession pushSession;
    public HeadsetMonitor headsetMonitor;
    /**
     * Set by startLive and cleared only through setStarted, so any further startLive is refused
     * until the session is marked closed.
     */
    private boolean started;
    private boolean widgetReady;

    // The push: its stream key, connect timeout and extra settings, from startPush until stopLive.
    public String streamKey;
    public int timeoutSeconds;
    public String extraSetting;
    public RtmpPusher rtmpPusher;
    /**
     * Started by worker together with messageHolder; worker makes both again whenever
     * messageHolder is null.
     */
    public HandlerThread messageThread;
    public MessageHandlerHolder messageHolder;
    /**
     * Counts the frames the encoder has handed to the pusher; EncoderSurface.drain adds one per
     * frame and none for config buffers.
     */
    public int frameCount;
    public TextureRender textureRender;
    public AudioCollector audioCollector;
    public boolean audioCollectorStarted;
    public AudioCapture audioCapture;
    public Closeable videoRecorder;

    public static LiveStateHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Called when the highlight support check passes and when a live connects: the encoder takes
     * the record config's bitrate and frame rate.
     */
    public void prepare() {
        // Reads the record config on every call, so a changed config reaches the next encoder.
        GameSdkManager.RecordConfig recordConfig = GameSdkManager.getInstance().recordConfig;
        encoderBitrate = recordConfig.bitRate;
        encoderFps = recordConfig.frameRate;
    }

    /**
     * Hands an event, as JSON, to the host's delegate; dropped while there is none.
     */
    public void sendEventJson(String json) {
        // Copied to a local, so a delegate cleared on another thread between the check and the
        // call does not cause a call on null.
        ILiveEventDelegate delegate = liveEventDelegate;
        if (delegate != null) {
            delegate.onExtraEvent(json);
        }
    }

    /**
     * The game's start of a live: the live widget is shown over the game's Activity at the given
     * rect (all zero for the default place and size), with the live page at pushUrl. Refused while a
     * live session is open.
     */
    public void startLive(String pushUrl, boolean landscape, int left, int top, int right, int bottom) {
        // The game's Activity comes from the provider; when there is none, nothing is set and the
        // call only logs.
        Activity game = ActivityProvider.getActivity();
        if (game == null) {
            Log.e("ZenvoTra.WXLivePush", "startLive can not get mContext ");
            return;
        }
        if (started) {
            Log.e("ZenvoTra.WXLivePush", "startLive failed: a live session is open");
            return;
        }
        // Marked open before the posted start runs, so a second startLive made in the meantime is
        // refused as well.
        started = true;
        activity = game;
        this.pushUrl = pushUrl;
        this.landscape = landscape;
        GameSdkManager manager = GameSdkManager.getInstance();
        gameAppId = manager.getGameAppId();
        userId = manager.account.userId;
        // The app's label, e.g. the name under its launcher icon, which later becomes the live
        // notification's title.
        gameAppName = String.valueOf(game.getApplicationInfo().loadLabel(game.getPackageManager()));
        // The widget and the page are built on the main thread, where views must be made; the rect
        // is passed along unchanged.
        new Handler(Looper.getMainLooper()).post(new DelayedStartTask(this, left, top, right, bottom));
    }

    /**
     * The game's start of the push once it has the stream's address: the pusher is set up on the
     * live's worker thread, and the page's startPublish then publishes.
     */
    public void startPush(String url, String streamKey, int timeoutSeconds) {
        // Refused while the session callback does not exist yet, so a startPush that comes before
        // the session start does nothing but log.
        if (pushSession == null) {
            Log.e("ZenvoTra.WXLivePush", "startPush failed: no live session");
            return;
        }
        // Stored before the post, so the values are in place when StartPushTask runs on the
        // worker.
        this.streamKey = streamKey;
        this.timeoutSeconds = timeoutSeconds;
        // worker() starts the thread when needed, so the first push after a stopLive gets a new
        // one.
        worker().handler.post(new StartPushTask(pushSession, url));
    }

    public void stopLive() {
        // Runs the stop task on the caller's thread, not on the worker.
        new StopLiveTask(this).run();
    }

    /**
     * The live's worker thread, started again on first use after stopLive has ended it.
     */
    public synchronized MessageHandlerHolder worker() {
        // Synchronized, so two first callers cannot start two threads; a null holder is the signal
        // to make both again.
        if (messageHolder == null) {
            messageThread = new HandlerThread("ZenvoTra.WXLivePush");
            messageThread.start();
            messageHolder = new MessageHandlerHolder(messageThread.getLooper());
        }
        return messageHolder;
    }

    /**
     * Called by StartLiveTask's session task before the live page opens.
     */
    public void prepareSession() {
        headsetMonitor = new HeadsetMonitor(activity, this);
    }

    /**
     * Shows the live widget through the overlay controller, between left and right, top and bottom,
     * and opens the live page in it.
     */
    public void showFloating(int left, int top, int right, int bottom, boolean drag) {
        // Width and height come from the corners: left 100, top 200, right 500 and bottom 500 give
        // a 400 by 300 window at (100, 200). The cast relies on activity being the Activity that
        // startLive stored.
        floatingWindow = overlayController.show((Activity) activity, left, top, right - left, bottom - top, drag);
        // Adding the web view loads the manager's url in the widget and routes its page events to
        // the session callback.
        WebViewManager.InstanceHolder.instance.add(floatingWindow.webView);
    }

    public WebView getLiveWidgetView() {
        FloatingWebView window = floatingWindow;
        return window == null ? null : window.webView;
    }

    /**
     * The web view of the controller window that LiveStartRunnable made.
     */
    public WebView getBackgroundView() {
        // Null until LiveStartRunnable has stored its controller window.
        FloatingWebView window = JsBridgeRegistry.getInstance().floatingWindow;
        return window == null ? null : window.webView;
    }

    /**
     * Tells the live widget's page whether a headset is plugged in (1) or not (0).
     */
    public void updateHeadset(int state) {
        WebView widget = getLiveWidgetView();
        if (widget != null) {
            // The typeof guard makes the script do nothing on a page that lacks the bridge object;
            // state 1 runs JalneVelJsCoreBridge.headsetState = 1.
            widget.evaluateJavascript(String.format("typeof JalneVelJsCoreBridge !== 'undefined' && "
                + "(JalneVelJsCoreBridge.headsetState = %d)", state), null);
        }
    }

    /**
     * Marks the live session open or closed; once closed, the next startLive opens a new one.
     */
    public static void setStarted(LiveStateHolder holder, boolean open) {
        // Static and taking the holder, so tasks outside the class can reset the private flag.
        holder.started = open;
    }

    public static void setWidgetReady(LiveStateHolder holder, boolean ready) {
        holder.widgetReady = ready;
    }

    /**
     * Connect event 0 is the pusher's connection: the live is on, its renderer started with the
     * record config (as AwesomeRecorder starts its recorder, without loop recording), and its
     * notification shown.
     */
    @Override // OnRtmpPushEvent
    public void onConnectEvent(int connectEvent) {
        Log.i("ZenvoTra.WXLivePush", "onConnectEvent:" + connectEvent);
        // Any other code only goes to the delegate, and the state stays as it was.
        if (connectEvent == 0) {
            state = LiveState.LIVE_STATE_LIVING;
            // The encoder is made on the renderer's first request for its surface, at this rate.
            prepare();
            GameSdkManager.RecordConfig recordConfig = GameSdkManager.getInstance().recordConfig;
            textureRender = new TextureRender();
            // Size, bitrate, frame rate and the hardware choice come from the record config; the
            // other arguments are fixed.
            textureRender.start(recordConfig.width, recordConfig.height, recordConfig.bitRate, recordConfig.frameRate,
                0, recordConfig.useHardware, false, null);
            // Each get makes a new store, which creates the channel again. The notification is
            // ongoing, so the user cannot swipe it away, and it replaces any earlier notification
            // with the same id.
            LiveSessionStore store = LiveSessionStore.get(activity);
            store.notifier.notify(store.notificationId, new Notification.Builder(activity, LiveSessionStore.CHANNEL)
                .setSmallIcon(android.R.drawable.presence_video_online)
                .setContentTitle(gameAppName)
                .setOngoing(true)
                .build());
        }
        // Every code, 0 included, is forwarded as {"type":"onConnectEvent","code":n}.
        sendEvent("onConnectEvent", "code", connectEvent);
    }

    @Override // OnRtmpPushEvent
    public void onRtmpDataReportEvent(String dataReport) {
        sendEvent("onDataReport", "data", dataReport);
    }

    @Override // OnRtmpPushEvent
    public void onStreamPushEvent(int result, int nativeReason) {
        sendEvent("onStreamPushEvent", "result", result, "reason", nativeReason);
    }

    private void sendEvent(String type, Object... namesAndValues) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("type", type);
            // Names sit at even positions and values at odd ones: ("result", 0, "reason", 5) adds
            // result 0 and reason 5 after the type.
            for (int i = 0; i < namesAndValues.length; i += 2) {
                jsonData.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEventJson(jsonData.toString());
    }

    /**
     * The web view manager's callback for the live session: a loaded page gets the bridge, a page
     * that closes its window closes the widget or the background view.
     */
    public final class PushSession implements WebViewManager.Callback {
        /**
         * The outer holder, for the tasks that are given this session.
         */
        public final LiveStateHolder host = LiveStateHolder.this;

        @Override
        public void onPageFinished(WebView view) {
            // Runs the task at once, on the thread that delivered the page event.
            new LoadBridgeTask(this, view).run();
        }

        @Override
        public void onCloseWindow(WebView view) {
            new CloseWidgetTask(this, view).run();
        }
    }

    /**
     * A live support check's failure: codes of -10 or lower are network or server errors.
     */
    public static final class ErrorHolder {
        public final int errorCode;
        /**
         * Kept with the code, so the failure can be reported to the check's callback.
         */
        public final ICheckSupportCallback callback;

        public ErrorHolder(int errorCode, ICheckSupportCallback callback) {
            this.errorCode = errorCode;
            this.callback = callback;
        }
    }
}
