package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;

import com.belmeno.mgpa.report.Reporter;
import com.belmeno.tgpatask.BaseConfig;
import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.dravovik.crashsight.crashreport.CrashReport;
import com.dravovik.crashsight.proguard.GameAgent;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.TaskReportServer;
import zenvotra.overlay.FloatingWebView;
import zenvotra.overlay.OverlayController;
import zenvotra.overlay.RegionUnlockTask;
import zenvotra.overlay.RemoveControllerTask;
import zenvotra.overlay.TouchRegionTask;
import zenvotra.overlay.VisibilityTask;

/**
 * The example: plays the game's part under Robolectric (an Activity for the game, the stand-in
 * servers), calls the modules' entry points as a game does and prints what came back. Started by
 * the README's start command; left out of the test run, it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void play() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        crashAgent(game);
        taskReport(game);
        overlay(game);
    }

    private static void print(String part, Object what) {
        System.out.println("[example] " + part + ": " + what);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void crashAgent(Activity game) {
        GameAgent.setGameType(2);
        print("crash agent", "initCrashReport(appId) -> " + GameAgent.initCrashReport("example-app", true, null));
        print("crash agent", "initCrashReport(appId, UserStrategy) -> "
                + GameAgent.initCrashReport("example-app", false, new CrashReport.UserStrategy(game)));
        idle();
        print("crash agent", "the crash-report SDK received " + CrashReport.calls());
    }

    private void taskReport(Activity game) throws Exception {
        // a device with an ANDROID_ID, which the TDM stand-in takes as its UID
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
        TaskReportServer.start(1);
        TransceiverManager.getInstance().init(game, "example-app", "example-openid", "example-xid", "login",
                new BaseConfig("report.example", "myqcloud.example", "1250000000", "com.tencent.tdm.TDataMaster"));
        print("task report", "model after init -> '" + ReportBase.getInstance().getModel() + "'");

        HashMap<String, String> event = new HashMap<>();
        event.put("task_id", "7");
        ReportBase.report("task_done", event);
        List<Map.Entry<String, HashMap<String, String>>> events = Reporter.events();
        print("task report", "the reporter received " + events.get(events.size() - 1));

        ReportBase.getInstance().report2SelfServer("task_done", event);
        List<JSONObject> envelopes = TaskReportServer.envelopes();
        print("task report", "report_data answered codes " + TaskReportServer.answers() + " to "
                + envelopes.size() + " envelopes; the last: " + envelopes.get(envelopes.size() - 1));

        File log = File.createTempFile("task", ".log");
        Files.write(log.toPath(), "example task log".getBytes(StandardCharsets.UTF_8));
        String cos = "transceivertool1250000000.cos.ap-test.myqcloud.example";
        int code = ReportBase.getInstance().upload2Tdm(log.getPath(), "logs/example.log?sign=example", cos, "text/plain", "cos-put");
        byte[] stored = TaskReportServer.stored(cos + "/logs/example.log");
        print("task report", "cos-put -> " + code + ", the bucket stored '"
                + (stored == null ? null : new String(stored, StandardCharsets.UTF_8)) + "', log file left: " + log.exists());
    }

    private void overlay(Activity game) {
        OverlayController controller = new OverlayController(game.getApplicationContext());
        controller.listener = (name, id) -> print("overlay", "page event " + name + ", id " + id);
        FloatingWebView window = controller.show(game, 0, 0, 0, 0, true);
        idle();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.container.getLayoutParams();
        print("overlay", "shown at the default place " + params.x + "," + params.y + ", size "
                + params.width + "x" + params.height + " on " + window.screenWidth + "x" + window.screenHeight
                + ", scale " + window.scale);
        window.webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        window.webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -1000, 100, 0));
        window.webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -1000, 100, 0));
        print("overlay", "dragged past the left edge -> " + params.x + "," + params.y);
        // the page's bridge call: window.JalneVelJsCoreNative.postEvent(name, id)
        controller.postEvent("startPush", 1);
        new TouchRegionTask(window, new Rect(0, 0, 100, 40)).run();
        print("overlay", "touches limited to " + window.touchHandler.region.getBounds());
        new RegionUnlockTask(window).run();
        window.setHidden(true);
        print("overlay", "hidden -> visibility " + window.container.getVisibility());
        new VisibilityTask(window, false).run();
        print("overlay", "shown again -> visibility " + window.container.getVisibility());
        new RemoveControllerTask(window).run();
        print("overlay", "removed -> web view " + window.webView);
    }
}
