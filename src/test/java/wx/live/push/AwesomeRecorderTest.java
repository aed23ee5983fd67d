/*
 * Tests AwesomeRecorder and the awesome support check against the stub CGI server and a shadowed
 * TextureRender. It also holds helpers that the other test classes import statically. start resets
 * every static that the recorder, session and state holder keep, picks a fresh openId and inits
 * the SDK. Stub-server reports sit in one queue shared by all tests, and report() skips those of
 * other users. The recorder's timing rules are exercised by shifting lastStartTime and
 * lastInterruptTime rather than by waiting.
 */
package wx.live.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import common.game.sdk.core.manager.GameSdkManager;
import game.live.sdk.push.awesome.db.AwesomeMomentInfo;
import game.live.sdk.push.awesome.model.GameAccount;
import jalnevel.live.awesome.AwesomeSession;
import jalnevel.live.awesome.GameUtils;
import wx.live.push.LiveStateHolder.LiveState;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowStatFs;

import stubs.CgiServer;
import stubs.ShadowTextureRender;

@RunWith(RobolectricTestRunner.class)
public class AwesomeRecorderTest {
    /**
     * Renewed in every start(), so reports and server rounds are told apart per test.
     */
    public static String openId;
    public static Activity game;
    /**
     * The last support-check message, read by supportCheckRefusals.
     */
    private static String message;

    @Before
    public void startGame() {
        start();
    }

    public static void start() {
        CgiServer.start();
        CgiServer.reports.clear();
        // App "wxgame" is enabled and needs 100 MB free; other app ids are set per test or unknown
        // to the server.
        CgiServer.configs.put("wxgame", new JSONObject(Map.of("enable", true, "min_space_mb", 100)));
        // setup() takes the activity to resumed, as the recorder and the web views need a live
        // Activity.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        GameUtils.cachedActivity = null;
        AwesomeSession.instance = null;
        LiveStateHolder.getInstance().state = LiveState.LIVE_STATE_IDLE;
        AwesomeRecorder.lastStartTime = 0;
        AwesomeRecorder.lastInterruptTime = 0;
        AwesomeRecorder.recorder = null;
        // nanoTime makes each start's openId distinct within one JVM.
        openId = "open" + System.nanoTime();
        init("wxgame");
    }

    public static void init(String appId) {
        // The "2.1" given here returns as game_version in each round's event header.
        GameSdkManager.getInstance().init(0, appId, "2.1", false, new GameAccount(openId, "user1", "token1"));
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 polls 10 ms apart, idling the main looper each time, so about 5 s of real time
        // before failing.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The next report of this test's user; those of earlier tests are passed over. */
    public static JSONObject report() throws InterruptedException {
        JSONObject report;
        do {
            // Waits up to 5 s per report; a null means no report came and fails at once.
            report = CgiServer.reports.poll(5, TimeUnit.SECONDS);
            assertNotNull(report);
        } while (!openId.equals(report.optString("OpenId")));
        return report;
    }

    /** The support check as the game runs it; returns its result, keeps its message. */
    public static int supportCheck() throws Exception {
        // A one-element array, so the lambda can store the result.
        Integer[] result = new Integer[1];
        GameSdkManager.getInstance().checkAwesomeSupport((support, msg) -> {
            result[0] = support;
            message = msg;
        });
        waitFor(() -> result[0] != null);
        // On 0, meaning supported, it also waits until a connectivity receiver is registered, so
        // callers go on only after that step of the supported path.
        if (result[0] == 0) {
            waitFor(() -> shadowOf(game.getApplication()).hasReceiverForIntent(
                    new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
        }
        return result[0];
    }

    public static AwesomeSession session() throws Exception {
        AwesomeSession session = AwesomeSession.getInstance(game);
        // An empty task's future returns once the executor reaches it, so earlier work submitted
        // there has had its turn.
        session.executor.submit(() -> { }).get();
        return session;
    }

    public static LiveState state() {
        return LiveStateHolder.getInstance().state;
    }

    private static void assertReport(int opId, int errorCode) throws InterruptedException {
        JSONObject report = report();
        // OpId and ErrorCode are joined so a mismatch shows both.
        assertEquals(opId + "/" + errorCode, report.optInt("OpId") + "/" + report.optInt("ErrorCode"));
    }

    /** Stops the round as the game does a second after its start, then lets the recorder finish. */
    private static void stopRound(String roundId) {
        // Moving the start a second back keeps the stop out of the 300 ms window in which an early
        // stop waits.
        AwesomeRecorder.lastStartTime -= 1000;
        AwesomeRecorder.stopRecording(roundId);
        // The stop switches to STOPPING at once; 10 ms of looper time lets the recorder finish to
        // IDLE.
        assertEquals(LiveState.LIVE_STATE_STOPPING, state());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // A second shift keeps the next startRecording from being refused as too soon after this
        // start.
        AwesomeRecorder.lastStartTime -= 1000;
    }

    @Test
    public void supportedCheckPreparesRecording() throws Exception {
        // 0 means supported, reported as OpId 10 with ErrorCode 0.
        assertEquals(0, supportCheck());
        assertReport(10, 0);
        assertTrue(GameSdkManager.getInstance().isSupported());
        // The bitrate from the fetched record config is handed to the state holder for the
        // encoder.
        assertEquals(GameSdkManager.getInstance().recordConfig.bitRate, LiveStateHolder.getInstance().encoderBitrate);
    }

    @Test
    public void supportCheckRefusals() throws Exception {
        // A disabled app gives -5 and OpId 10 with ErrorCode 1.
        CgiServer.configs.put("closed", new JSONObject(Map.of("enable", false, "min_space_mb", 100)));
        init("closed");
        assertEquals(-5, supportCheck());
        assertReport(10, 1);

        // 10 MB free is short of 100 MB
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 2560, 2560);
        init("wxgame");
        assertEquals(-5, supportCheck());
        assertEquals("availableSpaceInMB not enough", message);
        // The refusal also disables the config and reports OpId 18.
        assertFalse(GameSdkManager.getInstance().config.enabled);
        assertReport(18, 0);

        init("unknown");
        // The stub server does not know this app id: the check gives -8 and the message carries
        // code 40013.
        assertEquals(-8, supportCheck());
        JSONObject report = report();
        assertEquals(1, report.getInt("ErrorCode"));
        assertTrue(report.getString("ErrorMsg"), report.getString("ErrorMsg").contains("40013"));
    }

    @Test
    public void roundLeftOpenByTheLastRunIsDroppedAtTheNextCheck() throws Exception {
        supportCheck();
        // Started but never stopped, so a moment row and its directory stay behind.
        AwesomeRecorder.startRecording("r1", false);
        String dir = session().momentDao.getAll().get(0).dirPath;
        // the process ends; the next run checks support again
        AwesomeSession.instance = null;
        LiveStateHolder.getInstance().state = LiveState.LIVE_STATE_IDLE;
        // The new check finds the leftover round and removes both its row and its directory.
        supportCheck();
        waitFor(() -> AwesomeSession.getInstance(game).momentDao.getAll().isEmpty());
        assertFalse(new File(dir).exists());
    }

    @Test
    public void startRecordingOpensARound() throws Exception {
        supportCheck();
        // The second argument ends up as the moment's autoTrigger.
        AwesomeRecorder.startRecording("r1", true);

        assertEquals(LiveState.LIVE_STATE_RECORDING, state());
        String dir = game.getExternalFilesDir(null) + "/awesomeMoment/r1";
        ShadowTextureRender recorder = Shadow.extract(AwesomeRecorder.recorder);
        // The shadow describes the stream as width x height @ fps and bitrate: 720x1280 at 30 fps,
        // 4 Mbps.
        assertEquals("720x1280@30 4000000bps", recorder.stream);
        assertEquals(dir, recorder.loopPath);
        assertNotNull(AwesomeRecorder.audioCapture);
        assertTrue(new File(dir).isDirectory());
        AwesomeMomentInfo moment = session().momentDao.getAll().get(0);
        // Type 1. filePath stays null until the round is stopped.
        assertEquals("r1/" + dir + "/1/true", moment.roundId + "/" + moment.dirPath + "/" + moment.type + "/" + moment.autoTrigger);
        assertNull(moment.filePath);
        assertEquals("r1", session().roundId);
    }

    @Test
    public void startRecordingRefusals() throws Exception {
        // Before any support check the start is refused without creating a recorder.
        AwesomeRecorder.startRecording("r0", false);
        assertNull(AwesomeRecorder.recorder);

        supportCheck();
        // Takes the check's own report, so the next five are the refusals.
        report();
        GameUtils.cachedActivity = null;
        UnityPlayer.currentActivity = null;
        AwesomeRecorder.startRecording("r1", false);
        UnityPlayer.currentActivity = game;
        // An empty roundId is refused.
        AwesomeRecorder.startRecording("", false);
        for (LiveState refused : new LiveState[]{LiveState.LIVE_STATE_LIVING, LiveState.LIVE_STATE_STOPPING,
                LiveState.LIVE_STATE_RECORDING}) {
            LiveStateHolder.getInstance().state = refused;
            AwesomeRecorder.startRecording("r1", false);
        }
        // The five refusals carry codes 1001 to 1005; a sorted set makes the check independent of
        // report order.
        TreeSet<Integer> codes = new TreeSet<>();
        for (int i = 0; i < 5; i++) {
            codes.add(report().getInt("ErrorCode"));
        }
        assertEquals("[1001, 1002, 1003, 1004, 1005]", codes.toString());

        // too soon after a start, or after an interrupt: only logged
        LiveStateHolder.getInstance().state = LiveState.LIVE_STATE_IDLE;
        // A start right after another start is refused without a report.
        AwesomeRecorder.lastStartTime = System.currentTimeMillis();
        AwesomeRecorder.startRecording("r1", false);
        AwesomeRecorder.lastStartTime = 0;
        // A start right after an interrupt is refused the same way.
        AwesomeRecorder.lastInterruptTime = System.currentTimeMillis();
        AwesomeRecorder.startRecording("r1", false);
        assertEquals(LiveState.LIVE_STATE_IDLE, state());
        assertNull(AwesomeRecorder.recorder);
    }

    @Test
    public void gameEventsAreKeptPerRoundAfterItsHeader() throws Exception {
        supportCheck();
        // An event before any round is dropped: later only r1's list exists.
        AwesomeRecorder.recordGameEvent(1, "before the round");
        AwesomeRecorder.startRecording("r1", false);
        AwesomeRecorder.recordGameEvent(7, "kill");
        AwesomeRecorder.recordGameEvent(8, "win");

        AwesomeSession session = session();
        assertEquals(1, session.momentEvents.size());
        List<String> events = session.momentEvents.get("r1");
        // The header plus the two events, with the header first.
        assertEquals(3, events.size());
        JSONObject header = new JSONObject(events.get(0));
        // The header carries the game version and the session's roundStartTime.
        assertEquals("2.1/" + session.roundStartTime, header.getString("game_version") + "/" + header.getLong("round_start_time"));
        JSONObject kill = new JSONObject(events.get(1));
        assertEquals("user1/7/kill/r1", kill.getString("game_uid") + "/" + kill.getInt("event_id") + "/"
                + kill.getString("event_detail") + "/" + kill.getString("game_id"));
        // Each event gets an event_uuid, kept both in the round's string list and in eventArrays.
        assertEquals(kill.getString("event_uuid"), session.eventArrays.get("r1").getJSONObject(0).getString("event_uuid"));
    }

    @Test
    public void stopRecordingStoresTheClipAndEndsTheRound() throws Exception {
        supportCheck();
        AwesomeRecorder.startRecording("r1", false);
        AwesomeRecorder.recordGameEvent(7, "kill");
        stopRound("r1");
        assertEquals(LiveState.LIVE_STATE_IDLE, state());
        // The stop also released the audio capture.
        assertNull(AwesomeRecorder.audioCapture);

        AwesomeRecorder.startRecording("r2", false);
        AwesomeRecorder.recordGameEvent(7, "kill");
        AwesomeRecorder.recordGameEvent(8, "win");
        stopRound("r2");

        // sortMoments puts the higher sortKey first, so r2 (2) comes before r1 (1).
        List<AwesomeMomentInfo> moments = AwesomeRecorder.sortMoments(session().momentDao.getAll());
        assertEquals("r2 2, r1 1", moments.get(0).roundId + " " + moments.get(0).sortKey + ", "
                + moments.get(1).roundId + " " + moments.get(1).sortKey);
        // The shadowed muxer writes its track description into the file: h264 video with the
        // stream's settings, plus aac audio.
        assertEquals("h264 720x1280@30 4000000bps aac", Files.readString(new File(moments.get(1).filePath).toPath()));
        assertTrue(moments.get(1).filePath.endsWith("/awesomeMoment/r1/r1.mp4"));
    }

    @Test
    public void stopTooSoonInterruptsAfterTheRetryAndDropsTheRound() throws Exception {
        supportCheck();
        AwesomeRecorder.startRecording("r1", false);
        // A stop right after the start is retried later instead of being done at once.
        AwesomeRecorder.stopRecording("r1");
        // within 300 ms of the start the interrupt waits
        assertEquals(LiveState.LIVE_STATE_RECORDING, state());

        // With 300 ms now passed, the retry within the next 310 ms interrupts the round. It drops
        // the round's row and its directory.
        AwesomeRecorder.lastStartTime -= 300;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(310));
        assertEquals(LiveState.LIVE_STATE_IDLE, state());
        assertTrue(session().momentDao.getAll().isEmpty());
        assertFalse(new File(game.getExternalFilesDir(null), "awesomeMoment/r1").exists());

        // The start is still refused though lastStartTime is a second back: an interrupt has just
        // happened.
        AwesomeRecorder.lastStartTime -= 1000;
        AwesomeRecorder.startRecording("r2", false);
        assertEquals(LiveState.LIVE_STATE_IDLE, state());
    }

    @Test
    public void roundTimesOutAfterTenMinutes() throws Exception {
        supportCheck();
        AwesomeRecorder.startRecording("r1", false);
        // Moving 300 ms back keeps the stop the timeout issues out of the early-stop window.
        AwesomeRecorder.lastStartTime -= 300;
        // One millisecond short of ten minutes the round still records; 11 ms more lets the
        // timeout stop it and clear roundId to "".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10).minusMillis(1));
        assertEquals(LiveState.LIVE_STATE_RECORDING, state());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(11));
        assertEquals(LiveState.LIVE_STATE_IDLE, state());
        assertEquals("", session().roundId);
    }
}
