/*
 * Drives each module's entry points in turn inside one Robolectric Activity, with local servers
 * from the stubs package, and prints what each returns or reports. play makes that Activity
 * UnityPlayer.currentActivity first, then runs the parts in a fixed order: crash agent, task
 * report, overlay, chat robot, chat views, highlight recording, semi-automatic test and live push.
 * Results arrive asynchronously on the main looper or on worker threads. Each part therefore
 * loops, sleeping and idling the looper, until a counter or flag shows the answer or a bound runs
 * out. semiAutoTest starts no server and does not initialise GameSdkManager again; it runs on what
 * highlightRecording set up.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.webkit.WebView;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belmeno.mgpa.report.Reporter;
import com.belmeno.tgpatask.BaseConfig;
import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.dravovik.crashsight.crashreport.CrashReport;
import com.dravovik.crashsight.proguard.GameAgent;
import com.tencent.grobot.GRobotManager;
import com.tencent.grobot.GameParameters;
import com.tencent.grobot.R;
import com.tencent.grobot.common.model.AnsFlowNode;
import com.tencent.grobot.common.model.AnsTextNode;
import com.tencent.grobot.common.model.BaseNode;
import com.tencent.grobot.common.model.QuTextNode;
import com.tencent.grobot.core.IServiceCallback;
import com.tencent.grobot.core.PresenterCallback;
import com.tencent.grobot.imageloader.ImageLoader;
import com.tencent.grobot.presenter.PresenterService;
import com.tencent.grobot.ui.view.CircleProgressBar;
import com.tencent.grobot.ui.view.FlowItemView;
import com.tencent.grobot.ui.view.InputView;
import com.tencent.grobot.ui.view.OptionHorizontalView;
import com.tencent.wx.gamelive.event.ILiveEventDelegate;
import com.unity3d.player.UnityPlayer;
import common.game.sdk.core.manager.GameSdkManager;
import game.live.sdk.push.awesome.db.AwesomeMomentInfo;
import game.live.sdk.push.awesome.model.GameAccount;
import jalnevel.live.awesome.AwesomeSession;
import wx.live.push.AwesomeRecorder;
import live.web.WebViewManager;
import wx.live.push.LiveStateHolder;
import zenvotra.overlay.FloatingWebView;
import zenvotra.overlay.OverlayController;
import zenvotra.overlay.RegionUnlockTask;
import zenvotra.overlay.RemoveControllerTask;
import zenvotra.overlay.TouchRegionTask;
import zenvotra.overlay.VisibilityTask;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.CgiServer;
import stubs.ImageServer;
import stubs.RobotServer;
import stubs.ShadowRtmpPusher;
import stubs.TaskReportServer;

/**
 * The example: plays the game's part under Robolectric (an Activity for the game, the stand-in
 * servers), calls the modules' entry points as a game does and prints what came back. Started by
 * the README's start command; left out of the test run, it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    /**
     * Counts the callbacks of chatRobot and chatViews; chatWait compares it against running
     * totals, so it is never reset between calls.
     */
    private final AtomicInteger came = new AtomicInteger();

    @Test
    public void play() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        crashAgent(game);
        taskReport(game);
        overlay(game);
        chatRobot(game);
        chatViews(game);
        highlightRecording(game);
        semiAutoTest(game);
        livePush();
    }

    /**
     * Every line carries the same prefix and names the part that produced it.
     */
    private static void print(String part, Object what) {
        System.out.println("[example] " + part + ": " + what);
    }

    /**
     * Runs the tasks that are due on the main looper now, without moving its clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void crashAgent(Activity game) {
        // The game type is set before either init call.
        GameAgent.setGameType(2);
        // Both init forms are shown: one without a strategy and one with a UserStrategy built on
        // the game Activity.
        print("crash agent", "initCrashReport(appId) -> " + GameAgent.initCrashReport("example-app", true, null));
        print("crash agent", "initCrashReport(appId, UserStrategy) -> "
                + GameAgent.initCrashReport("example-app", false, new CrashReport.UserStrategy(game)));
        // Lets work posted to the main looper during init run before the received calls are
        // printed.
        idle();
        print("crash agent", "the crash-report SDK received " + CrashReport.calls());
    }

    private void taskReport(Activity game) throws Exception {
        // a device with an ANDROID_ID, which the TDM stand-in takes as its UID
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
        TaskReportServer.start(1);
        TransceiverManager.getInstance().init(game, "example-app", "example-openid", "example-xid", "login",
                new BaseConfig("report.example", "myqcloud.example", "1250000000", "com.tencent.tdm.TDataMaster"));
        // The model field is read after init, to print what init left in it.
        print("task report", "model after init -> '" + ReportBase.getInstance().getModel() + "'");

        HashMap<String, String> event = new HashMap<>();
        event.put("task_id", "7");
        // The static report hands the event to the Reporter, whose last event is printed. The
        // instance method report2SelfServer below sends the same event to the local report server
        // instead.
        ReportBase.report("task_done", event);
        List<Map.Entry<String, HashMap<String, String>>> events = Reporter.events();
        print("task report", "the reporter received " + events.get(events.size() - 1));

        ReportBase.getInstance().report2SelfServer("task_done", event);
        List<JSONObject> envelopes = TaskReportServer.envelopes();
        // Prints the answer codes the server gave together with the envelopes it received, the
        // last in full.
        print("task report", "report_data answered codes " + TaskReportServer.answers() + " to "
                + envelopes.size() + " envelopes; the last: " + envelopes.get(envelopes.size() - 1));

        File log = File.createTempFile("task", ".log");
        Files.write(log.toPath(), "example task log".getBytes(StandardCharsets.UTF_8));
        String cos = "transceivertool1250000000.cos.ap-test.myqcloud.example";
        // Uploads the temporary log through the cos-put path. The server stores it under the
        // bucket host plus the path without its query, and the print also shows whether the local
        // file is left after the upload.
        int code = ReportBase.getInstance().upload2Tdm(log.getPath(), "logs/example.log?sign=example", cos, "text/plain", "cos-put");
        byte[] stored = TaskReportServer.stored(cos + "/logs/example.log");
        print("task report", "cos-put -> " + code + ", the bucket stored '"
                + (stored == null ? null : new String(stored, StandardCharsets.UTF_8)) + "', log file left: " + log.exists());
    }

    private void overlay(Activity game) {
        // The controller gets the application context, while show gets the Activity. Page events
        // reach the listener with their name and id.
        OverlayController controller = new OverlayController(game.getApplicationContext());
        controller.listener = (name, id) -> print("overlay", "page event " + name + ", id " + id);
        // An all-zero position and size, which the print below reports as the default place.
        FloatingWebView window = controller.show(game, 0, 0, 0, 0, true);
        // Runs the work the show posted, before the layout parameters are read.
        idle();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.container.getLayoutParams();
        print("overlay", "shown at the default place " + params.x + "," + params.y + ", size "
                + params.width + "x" + params.height + " on " + window.screenWidth + "x" + window.screenHeight
                + ", scale " + window.scale);
        // A drag from x = 100 to x = -1000; the print shows where the window ended up relative to
        // the left edge.
        window.webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        window.webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -1000, 100, 0));
        window.webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -1000, 100, 0));
        print("overlay", "dragged past the left edge -> " + params.x + "," + params.y);
        // the page's bridge call: window.JalneVelJsCoreNative.postEvent(name, id)
        controller.postEvent("startPush", 1);
        // The tasks are run directly on this thread, not posted. Touches are limited to a 100x40
        // rectangle, then unlocked.
        new TouchRegionTask(window, new Rect(0, 0, 100, 40)).run();
        print("overlay", "touches limited to " + window.touchHandler.region.getBounds());
        new RegionUnlockTask(window).run();
        // Hidden through the window, then made visible by a VisibilityTask with false, each step
        // printing the container's visibility.
        window.setHidden(true);
        print("overlay", "hidden -> visibility " + window.container.getVisibility());
        new VisibilityTask(window, false).run();
        print("overlay", "shown again -> visibility " + window.container.getVisibility());
        new RemoveControllerTask(window).run();
        print("overlay", "removed -> web view " + window.webView);
    }

    private void chatRobot(Activity game) throws Exception {
        // A local server built with the signing key; its URL replaces the server address the robot
        // calls.
        RobotServer server = new RobotServer("example-sig-key");
        GameParameters params = new GameParameters();
        params.openid = "example-player";
        params.accessToken = "example-token";
        params.gameId = "example-game";
        params.serverUrl = server.url();
        GRobotManager.getInstance().init(game, params);
        // Services are looked up by name and need the cast to PresenterService.
        PresenterService robot = (PresenterService) GRobotManager.getInstance().getServices("PresenterService");
        PresenterCallback screen = new PresenterCallback() {
            @Override
            public void onNodesLoaded(ArrayList<BaseNode> nodes) {
                // Prints each node as a question, an answer or its class name, and counts every
                // node towards the waits below.
                for (BaseNode node : nodes) {
                    print("chat robot", node instanceof QuTextNode ? "question: " + ((QuTextNode) node).text
                            : node instanceof AnsTextNode ? "answer: " + ((AnsTextNode) node).text : node.getClass().getSimpleName());
                    came.incrementAndGet();
                }
            }

            @Override
            public void onLoadFailed(int seq, int errorCode) {
                print("chat robot", "request " + seq + " failed " + errorCode);
            }

            @Override
            public void onCacheLoaded(ArrayList<BaseNode> nodes, boolean hasMore) {
            }
        };
        // Counts once for each result of the like, gift and report calls.
        IServiceCallback result = (code, msg, data) -> {
            print("chat robot", "result " + code + " " + msg);
            came.incrementAndGet();
        };
        // Each wait target is a running total of came: 3 after the initial load, then two more for
        // each text message, then the results of the calls after them.
        robot.initMessage(true, screen);
        chatWait(3);
        robot.sendValidMessage("how do I level up?", "", 0, 1);
        chatWait(5);
        robot.sendUnfilteredMessage("damn, where is the shop?");
        chatWait(7);
        robot.sendLikeMessage("q-1", "a-1", (byte) 1, result);
        chatWait(9);
        robot.obtainGift("ams-1", "group-1", result);
        chatWait(10);
        robot.reportActionInfo(Arrays.asList("{\"moduleId\":1,\"clickId\":2,\"content\":\"open chat\"}"), result);
        chatWait(11);
        // Prints the action reports the server logged before it is stopped.
        print("chat robot", "the server received the reports " + server.logs);
        server.stop();
    }

    private void chatWait(int count) throws InterruptedException {
        // At most 1000 rounds of idling and 10 ms sleeps, about 10 s. If the count is not reached
        // it returns quietly, and the later prints show whatever arrived.
        for (int i = 0; i < 1000 && came.get() < count; i++) {
            idle();
            Thread.sleep(10);
        }
    }

    private void chatViews(Activity game) throws Exception {
        LinearLayout screen = new LinearLayout(game);
        game.setContentView(screen);
        InputView input = new InputView(game);
        FlowItemView flow = new FlowItemView(game);
        CircleProgressBar progress = new CircleProgressBar(game);
        OptionHorizontalView options = new OptionHorizontalView(game);
        ImageView image = new ImageView(game);
        for (android.view.View view : new android.view.View[]{input, flow, progress, options, image}) {
            // Each view gets 160x120 in the row, so the image loader has a size to crop to.
            screen.addView(view, 160, 120);
        }
        input.setMainHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                print("chat views", "input view posted " + msg.what);
            }
        });
        ((EditText) input.findViewById(R.id.container_inputView)).setText("where is the shop?");
        // A non-empty text, so the view posts a query, whose code the handler prints.
        input.findViewById(R.id.container_send).performClick();
        AnsFlowNode.FlowElement row = new AnsFlowNode.FlowElement();
        row.itemList = Arrays.asList("Time", "Item", "Count");
        // A weight for each of the three cells.
        flow.refreshData(row, new float[]{2f, 3f, 1f}, false, false);
        progress.setProgress(40);
        options.addView(new Button(game), 50, 40);
        options.addView(new Button(game), 50, 40);
        ImageServer images = new ImageServer();
        // The image callback adds one to came, which the wait below relies on.
        ImageLoader.load(game, images.url("/image/160x90.png"), null, null, 8, image, (code, msg, data) -> {
            print("chat views", "image loader: " + code + " " + msg);
            came.incrementAndGet();
        });
        // The target is taken now, so it waits for exactly one more callback: the image's.
        chatWait(came.get() + 1);
        images.stop();
        print("chat views", "flow row of " + flow.getChildCount() + " cells, weight sum " + flow.getWeightSum()
                + "; progress bar " + progress.getWidth() + "x" + progress.getHeight() + "; options at x=0 and x="
                + options.getChildAt(1).getLeft() + "; image view shows " + image.getDrawable());
    }

    private void highlightRecording(Activity game) throws Exception {
        // The CGI server must run before init; its config for the app id enables the feature and
        // gives a minimum free space.
        CgiServer.start();
        CgiServer.configs.put("wxexample", new JSONObject(Map.of("enable", true, "min_space_mb", 100)));
        GameSdkManager.getInstance().init(0, "wxexample", "1.0", false,
                new GameAccount("example-open", "example-user", "example-token"));
        boolean[] answered = {false};
        // The answer comes asynchronously. The loop waits up to 500 rounds of 10 ms, idling the
        // looper so a main-thread answer can be delivered.
        GameSdkManager.getInstance().checkAwesomeSupport((support, msg) -> {
            answered[0] = true;
            print("highlight recording", "support check -> " + support + " " + msg);
        });
        for (int i = 0; i < 500 && !answered[0]; i++) {
            Thread.sleep(10);
            idle();
        }
        for (int round = 1; round <= 2; round++) {
            // Round r records r events, so round-2 has two.
            AwesomeRecorder.startRecording("round-" + round, false);
            for (int event = 1; event <= round; event++) {
                AwesomeRecorder.recordGameEvent(event, "event " + event + " of round " + round);
            }
            // the game plays a second; a next round may start a second after the last
            Thread.sleep(1000);
            AwesomeRecorder.stopRecording("round-" + round);
            // Moves the looper clock 10 ms, so that work delayed by the stop can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        AwesomeSession session = AwesomeSession.getInstance(game);
        // Waits for an empty task on the session's executor, so that tasks queued before it have
        // run when that executor takes tasks in order.
        session.executor.submit(() -> { }).get();
        print("highlight recording", "events of round-2: " + session.momentEvents.get("round-2"));
        // Moments are printed in sortMoments' order, with sortKey shown as the number of events.
        for (AwesomeMomentInfo moment : AwesomeRecorder.sortMoments(session.momentDao.getAll())) {
            print("highlight recording", "moment " + moment.roundId + ", " + moment.sortKey + " events, clip "
                    + moment.filePath);
        }
        // Drains the reports the CGI received, stopping after 2 s without a new one.
        for (JSONObject report; (report = CgiServer.reports.poll(2, TimeUnit.SECONDS)) != null; ) {
            print("highlight recording", "the CGI received the report " + report);
        }
    }

    private void semiAutoTest(Activity game) throws Exception {
        // The play list records an automatic two-second round, clears the rounds, then deletes the
        // local data, with a one-second gap after each step. Its keys and values are unquoted.
        Files.writeString(new File(game.getExternalFilesDir(null), "awesomeMoment/semiAutoTest.json").toPath(),
                "{enableTest:1,playList:[{cmd:autoRound,roundId:test-round,duration:2,nextGapTime:1},"
                + "{cmd:clearRounds,nextGapTime:1},{cmd:deleteAllLocalData}]}");
        // Seeds the CGI with a round for the account, for the clearRounds step to act on.
        CgiServer.rounds.put("example-open", new ConcurrentHashMap<>(Map.of("round-2", new JSONObject())));
        // Set before the support check, which then starts the play list.
        GameSdkManager.getInstance().isTestEnv = true;
        GameSdkManager.getInstance().checkAwesomeSupport((support, msg) -> { });
        // Every step sleeps 100 ms of real time and moves the looper clock by 100 ms, keeping both
        // close for 4.5 s. State, stored moments and the CGI's rounds are printed every 500 ms.
        for (int ms = 100; ms <= 4500; ms += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (ms % 500 == 0) {
                print("semi-auto test", ms + " ms: " + LiveStateHolder.getInstance().state + ", moments stored: "
                        + AwesomeSession.getInstance(game).momentDao.getAll().size() + ", rounds at the CGI: "
                        + CgiServer.rounds.get("example-open"));
            }
        }
    }

    /** Under Robolectric no page runs: the example plays the web views' and the page's part. */
    private void livePush() throws Exception {
        LiveStateHolder live = LiveStateHolder.getInstance();
        // A proxy for the delegate prints each call the game would receive, with its first
        // argument if any, and returns null.
        live.liveEventDelegate = (ILiveEventDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ILiveEventDelegate.class}, (proxy, method, args) -> {
                    print("live push", "the game is told " + method.getName() + (args == null ? "" : " " + args[0]));
                    return null;
                });
        live.startLive("https://api.example/live", true, 0, 0, 0, 0);
        // Runs the main-looper work of startLive, before its views are read.
        idle();
        WebView widget = live.getLiveWidgetView();
        WebView background = live.getBackgroundView();
        // Prints whether the widget is attached, the URL it last loaded, and whether the push
        // session is registered as the web view manager's callback.
        print("live push", "widget shown: " + widget.isAttachedToWindow() + ", page " + shadowOf(widget).getLastLoadedUrl()
                + ", session is the web view manager's callback: " + (WebViewManager.InstanceHolder.instance.callback == live.pushSession));
        // No page loads under Robolectric, so the finished callbacks of the background view and
        // then of the widget are fired by hand.
        shadowOf(background).getWebViewClient().onPageFinished(background, null);
        shadowOf(widget).getWebViewClient().onPageFinished(widget, null);
        print("live push", "widget page loaded, then got " + shadowOf(widget).getLastEvaluatedJavascript());
        livePage(live, "initScreen", 1);
        // Set before startPush, so the push starts with it.
        live.extraSetting = "{\"fps\":30}";
        live.startPush("rtmp://live.example/app", "example-key", 15);
        livePage(live, "startPublish", 2);
        // the game draws three frames while living; the renderer hands them to the pusher
        for (int i = 0; i < 3; i++) {
            live.textureRender.onDraw();
        }
        // Frames go through the notifier's handler, so its thread is settled before the pusher's
        // calls are counted.
        settle(live.frameNotifier.handler);
        // The shadow records each call the pusher received; those starting with h264 are the
        // frames.
        ShadowRtmpPusher pusher = Shadow.extract(live.rtmpPusher);
        print("live push", "3 frames drawn -> the pusher received "
                + pusher.calls.stream().filter(call -> call.startsWith("h264")).count() + " H.264 frames");
        livePage(live, "stopLive", 3);
        shadowOf(widget).getWebChromeClient().onCloseWindow(widget);
        shadowOf(background).getWebChromeClient().onCloseWindow(background);
        // Closing both windows is followed by 200 ms of looper time, so delayed teardown runs
        // before session and window are printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        print("live push", "widget and background view closed -> session " + live.pushSession + ", widget " + live.floatingWindow);
        // The live support check is run once for the configured app id and once for an unknown
        // one, each waiting up to 500 rounds of 10 ms.
        for (String app : new String[]{"wxexample", "unknown-app"}) {
            GameSdkManager.getInstance().init(0, app, "1.0", false, new GameAccount("example-open", "example-user", "example-token"));
            boolean[] answered = {false};
            GameSdkManager.getInstance().checkSupport((support, msg) -> {
                answered[0] = true;
                print("live push", "live support check for " + app + " -> " + support + " " + msg);
            });
            for (int i = 0; i < 500 && !answered[0]; i++) {
                Thread.sleep(10);
                idle();
            }
        }
    }

    /** Lets the handler's thread run what was posted to it before now, then the UI thread. */
    private static void settle(Handler handler) throws InterruptedException {
        // The latch is counted down by a runnable posted after everything already queued. Once it
        // fires, the earlier work without a delay has run; the wait gives up after 5 s.
        CountDownLatch done = new CountDownLatch(1);
        // refused once its thread has ended, as stopLive ends the worker
        if (handler.post(done::countDown)) {
            done.await(5, TimeUnit.SECONDS);
        }
        // Then runs what that work posted back to the main looper.
        idle();
    }

    /** The page's call through JalneVelJsCoreNative, then what the widget page got. */
    private static void livePage(LiveStateHolder live, String event, long id) throws InterruptedException {
        // The worker's handler is taken before the event is posted, and settle then waits on it.
        Handler worker = live.worker().handler;
        // Delivers the page event as the JavaScript bridge would; the printed state and script
        // show what it changed.
        live.overlayController.postEvent(event, id);
        settle(worker);
        print("live push", "page posted " + event + " -> " + live.state + ", the widget page got "
                + shadowOf(live.getLiveWidgetView()).getLastEvaluatedJavascript());
    }
}
