package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.belmeno.mgpa.report.Reporter;
import com.belmeno.tgpatask.BaseConfig;
import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;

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
}
