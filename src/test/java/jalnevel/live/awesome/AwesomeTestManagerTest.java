/*
 * Drives the semi-automatic test in AwesomeTestManager through a JSON config in the game's
 * external files dir. It checks that play-list commands record, clear and delete rounds, and that
 * score-list commands wait for uploads. startGame resets the manager's static flags and queues
 * along with the recorder's state. startTest writes the config and runs the support check, which
 * is what starts the test. run advances time on the main looper and drains the manager's and the
 * session's executors, so posted work is done before each assert. The class is also the
 * ScoreUploader callback and keeps the outcome in told.
 */
package jalnevel.live.awesome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wx.live.push.AwesomeRecorderTest.game;
import static wx.live.push.AwesomeRecorderTest.session;
import static wx.live.push.AwesomeRecorderTest.state;

import android.os.Looper;

import common.game.sdk.core.manager.GameSdkManager;
import game.live.sdk.push.awesome.cgi.ScoreUploader;
import wx.live.push.AwesomeRecorder;
import wx.live.push.AwesomeRecorderTest;
import wx.live.push.LiveStateHolder.LiveState;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.CgiServer;

@RunWith(RobolectricTestRunner.class)
public class AwesomeTestManagerTest implements ScoreUploader.Callback {
    /**
     * The stub server's rounds for this test's fresh openId, so the test can seed them and watch
     * them change.
     */
    private Map<String, JSONObject> rounds;
    private File config;
    /**
     * Volatile because waitFor reads it in a loop while the upload callback writes it, possibly
     * from another thread.
     */
    private volatile String told;

    @Override
    public void onSuccess() {
        told = "success";
    }

    @Override
    public void onFailed(String errorMsg) {
        told = errorMsg;
    }

    @Before
    public void startGame() {
        AwesomeRecorderTest.start();
        // These statics outlive a test in the same JVM, so each test starts from a stopped manager
        // with empty queues.
        AwesomeTestManager.testRunning = false;
        AwesomeTestManager.isRoundMode = false;
        AwesomeTestManager.roundQueue.clear();
        AwesomeTestManager.scoreQueue.clear();
        // The score test turns this off to make the upload and the clear fail.
        GameSdkManager.getInstance().isTestEnv = true;
        // start() picks a new openId, so computeIfAbsent hands each test its own empty map.
        rounds = CgiServer.rounds.computeIfAbsent(AwesomeRecorderTest.openId, user -> new ConcurrentHashMap<>());
        config = new File(game.getExternalFilesDir(null), "awesomeMoment/semiAutoTest.json");
        // Files.writeString does not create directories, so the parent must exist first.
        config.getParentFile().mkdirs();
    }

    /** Writes semiAutoTest.json, then runs the support check, which starts the test. */
    private void startTest(String json) throws Exception {
        Files.writeString(config.toPath(), json);
        AwesomeRecorderTest.supportCheck();
        AwesomeRecorderTest.waitFor(() -> AwesomeTestManager.testRunning);
    }

    /** Lets ms pass on the main looper; the executors finish what it handed them. */
    private static void run(long ms) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // Blocking on an empty task's future lets tasks submitted before it on that executor go
        // first when it runs tasks in order.
        AwesomeTestManager.executorLazy.getValue().submit(() -> { }).get();
        // session() drains the session executor the same way; the last idle runs what those tasks
        // posted back to the main looper.
        session();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void runUntil(BooleanSupplier done) throws Exception {
        // At most 300 passes of 100 ms looper time each, so about 30 s of simulated time before
        // the assert fails.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            run(100);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void roundModeRecordsClearsAndDeletes() throws Exception {
        // Seeded on the server so that clearRounds has a round to remove;
        // runUntil(rounds::isEmpty) later shows the clear reached it.
        rounds.put("r0", new JSONObject());
        startTest("{enableTest:1,\nplayList:[{cmd:autoRound,roundId:r0,nextGapTime:1},{cmd:autoRound,roundId:r1,"
                + "duration:2,nextGapTime:1},{cmd:clearRounds,nextGapTime:1},{cmd:deleteAllLocalData}]}");
        // r0, without a duration, only waits its gap
        run(999);
        assertEquals(LiveState.LIVE_STATE_IDLE, state());
        // The thousandth millisecond ends r0's one-second gap and starts r1.
        run(1);
        // a second later
        AwesomeRecorder.lastStartTime -= 1000;
        // With the start moved a second back, the stop at r1's two-second duration is not held up
        // by the recorder's too-soon rule. At 1999 ms r1 is still recording.
        run(1999);
        assertEquals(LiveState.LIVE_STATE_RECORDING, state());
        run(1);
        // The stop is posted at 2000 ms; 10 ms more lets it finish to idle.
        run(10);
        assertEquals(LiveState.LIVE_STATE_IDLE, state());
        File clip = new File(session().momentDao.getAll().get(0).filePath);
        assertTrue(clip.exists());

        runUntil(rounds::isEmpty);
        runUntil(() -> !clip.exists());
        assertTrue(session().momentDao.getAll().isEmpty());
    }

    @Test
    public void scoreModeMovesOnWithEachUpload() throws Exception {
        startTest("{enableTest:1,scoreList:[{cmd:autoScore,nextGapTime:1},{cmd:autoScore,nextGapTime:1},"
                + "{cmd:clearRounds}]}");
        // Five seconds in, two entries are still queued, because the list waits for an upload
        // before taking the next one.
        run(5000);
        assertEquals(2, AwesomeTestManager.scoreQueue.size());

        ScoreUploader.changeScoreAndStatus("r1", 2, 99, this);
        AwesomeRecorderTest.waitFor(() -> told != null);
        assertEquals("success", told);
        // The stub server stores the uploaded status and score as the round's JSON.
        assertEquals("{\"round_status\":2,\"score\":99}", rounds.get("r1").toString());
        run(999);
        assertEquals(2, AwesomeTestManager.scoreQueue.size());
        // After the upload, the next entry is taken only once its one-second nextGapTime has
        // passed: still 2 at 999 ms, 1 at 1000 ms.
        run(1);
        assertEquals(1, AwesomeTestManager.scoreQueue.size());

        // outside a test environment the upload and the clear fail; the test goes on
        GameSdkManager.getInstance().isTestEnv = false;
        ScoreUploader.changeScoreAndStatus("r2", 2, 50, this);
        // Waits until the latest toast shows that exact text, which appears when the queued
        // clearRounds fails.
        runUntil(() -> "清空后台对局失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(told, told.contains("40001"));
    }

    @Test
    public void noneOrBadConfigStartsNothing() throws Exception {
        AwesomeTestManager.INSTANCE.loadSemiAutoConfig(game);
        // A blank file, truncated JSON, and enableTest 0: none of them may start a test or fill
        // the queue.
        for (String json : new String[]{"\r\n", "{enableTest:1,", "{enableTest:0,playList:[{}]}"}) {
            Files.writeString(config.toPath(), json);
            AwesomeTestManager.INSTANCE.loadSemiAutoConfig(game);
        }
        assertFalse(AwesomeTestManager.testRunning);
        assertTrue(AwesomeTestManager.roundQueue.isEmpty());
    }
}
