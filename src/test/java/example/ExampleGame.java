package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dravovik.crashsight.crashreport.CrashReport;
import com.dravovik.crashsight.proguard.GameAgent;
import com.unity3d.player.UnityPlayer;

import common.game.sdk.core.manager.GameSdkManager;
import game.live.sdk.push.awesome.db.AwesomeMomentInfo;
import game.live.sdk.push.awesome.model.GameAccount;
import jalnevel.live.awesome.AwesomeSession;
import wx.live.push.AwesomeRecorder;
import wx.live.push.LiveStateHolder;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.CgiServer;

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
        highlightRecording(game);
        semiAutoTest(game);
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

    private void highlightRecording(Activity game) throws Exception {
        CgiServer.start();
        CgiServer.configs.put("wxexample", new JSONObject(Map.of("enable", true, "min_space_mb", 100)));
        GameSdkManager.getInstance().init(0, "wxexample", "1.0", false,
                new GameAccount("example-open", "example-user", "example-token"));
        boolean[] answered = {false};
        GameSdkManager.getInstance().checkAwesomeSupport((support, msg) -> {
            answered[0] = true;
            print("highlight recording", "support check -> " + support + " " + msg);
        });
        for (int i = 0; i < 500 && !answered[0]; i++) {
            Thread.sleep(10);
            idle();
        }
        for (int round = 1; round <= 2; round++) {
            AwesomeRecorder.startRecording("round-" + round, false);
            for (int event = 1; event <= round; event++) {
                AwesomeRecorder.recordGameEvent(event, "event " + event + " of round " + round);
            }
            // the game plays a second; a next round may start a second after the last
            Thread.sleep(1000);
            AwesomeRecorder.stopRecording("round-" + round);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        AwesomeSession session = AwesomeSession.getInstance(game);
        session.executor.submit(() -> { }).get();
        print("highlight recording", "events of round-2: " + session.momentEvents.get("round-2"));
        for (AwesomeMomentInfo moment : AwesomeRecorder.sortMoments(session.momentDao.getAll())) {
            print("highlight recording", "moment " + moment.roundId + ", " + moment.sortKey + " events, clip "
                    + moment.filePath);
        }
        for (JSONObject report; (report = CgiServer.reports.poll(2, TimeUnit.SECONDS)) != null; ) {
            print("highlight recording", "the CGI received the report " + report);
        }
    }

    private void semiAutoTest(Activity game) throws Exception {
        Files.writeString(new File(game.getExternalFilesDir(null), "awesomeMoment/semiAutoTest.json").toPath(),
                "{enableTest:1,playList:[{cmd:autoRound,roundId:test-round,duration:2,nextGapTime:1},"
                + "{cmd:clearRounds,nextGapTime:1},{cmd:deleteAllLocalData}]}");
        CgiServer.rounds.put("example-open", new ConcurrentHashMap<>(Map.of("round-2", new JSONObject())));
        GameSdkManager.getInstance().isTestEnv = true;
        GameSdkManager.getInstance().checkAwesomeSupport((support, msg) -> { });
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
}
