/*
 * Checks GameUtils helpers and DailyUploadTracker. The tests cover CGI error reports reaching the
 * stub server, finding the game's Activity per engine with its cache, deleting files, copying
 * assets into the cache dir, parsing dates in the default time zone, and resetting the daily
 * upload counter. Each test sets the statics it reads. Only the report test starts the stub server
 * and inits the SDK.
 */
package jalnevel.live.awesome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.epicgames.ue4.GameActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.CgiServer;
import wx.live.push.AwesomeRecorderTest;

@RunWith(RobolectricTestRunner.class)
public class GameUtilsTest {

    @Test
    public void reportsReachTheCgi() throws Exception {
        CgiServer.start();
        // A fresh openId, so report() passes over reports left by other tests.
        AwesomeRecorderTest.openId = "utils" + System.nanoTime();
        AwesomeRecorderTest.init("wxgame");
        GameUtils.reportCgiData(1, 1002, "roundId is null", "r1", "");
        JSONObject report = AwesomeRecorderTest.report();
        // All fields are joined into one string so a mismatch shows every field at once. The
        // roundId argument lands in GameId and the message in ErrorMsg.
        assertEquals("wxgame 1 1 1002 r1 roundId is null 1.3.4.f1.202401161044", report.getString("GameAppId") + " "
                + report.getInt("Platform") + " " + report.getInt("OpId") + " " + report.getInt("ErrorCode") + " "
                + report.getString("GameId") + " " + report.getString("ErrorMsg") + " " + report.getString("SDKVersion"));
        // With an empty last argument, no ExtInfo is sent.
        assertFalse(report.has("ExtInfo"));

        GameUtils.reportSimpleError(5, 7, "bad frame");
        report = AwesomeRecorderTest.report();
        assertEquals("bad frame", report.getString("ErrorMsg"));
        // reportSimpleError puts the game user id into ExtInfo as a JSON string and sends no
        // GameId.
        assertEquals("user1", new JSONObject(report.getString("ExtInfo")).getString("GameUserId"));
        assertFalse(report.has("GameId"));
    }

    @Test
    public void findActivityAsksTheEngineUntilFound() {
        // Clearing the cache makes findActivity ask the engine.
        GameUtils.cachedActivity = null;
        UnityPlayer.currentActivity = null;
        assertNull(GameUtils.findActivity(0));
        Activity game = Robolectric.buildActivity(Activity.class).get();
        UnityPlayer.currentActivity = game;
        // no Cocos engine in this game
        assertNull(GameUtils.findActivity(1));
        assertSame(game, GameUtils.findActivity(0));
        // Once index 0 has cached the Unity activity, index 1 returns the cached one too.
        assertSame(game, GameUtils.findActivity(1));

        GameUtils.cachedActivity = null;
        // setup() creates and resumes the GameActivity, which index 2 then finds with the cache
        // cleared.
        Activity unreal = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertSame(unreal, GameUtils.findActivity(2));
    }

    @Test
    public void filesAndAssets() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File round = new File(context.getFilesDir(), "awesomeMoment/r1");
        round.mkdirs();
        Files.writeString(new File(round, "r1.mp4").toPath(), "clip");
        assertTrue(GameUtils.isFileExists(round + "/r1.mp4"));
        // The directory still holds a subdirectory and a file, so the delete has to remove the
        // whole tree.
        assertTrue(GameUtils.deletePath(round.getParent()));
        assertFalse(round.getParentFile().exists());
        // A null path gives false instead of throwing.
        assertFalse(GameUtils.isFileExists(null));

        File cached = new File(context.getCacheDir(), "images/clock_font.png");
        // Copying a directory name copies every file under it to the same relative path in the
        // cache dir.
        assertTrue(GameUtils.copyAssetsToCache(context, "images"));
        // available() on the asset stream gives its full size here, which the copy must match.
        assertEquals(context.getAssets().open("images/clock_font.png").available(), cached.length());
        assertTrue(new File(context.getCacheDir(), "images/progress_font.png").exists());
        // a cached copy is kept
        Files.writeString(cached.toPath(), "kept");
        // Copying a single file whose copy already exists returns true but leaves the four-byte
        // "kept" content alone.
        assertTrue(GameUtils.copyAssetsToCache(context, "images/clock_font.png"));
        assertEquals(4, cached.length());
        // A missing asset returns false.
        assertFalse(GameUtils.copyAssetsToCache(context, "missing.js"));
    }

    @Test
    public void parseDateToSecondsInTheDefaultZone() {
        TimeZone zone = TimeZone.getDefault();
        // Fixed to GMT+08:00 so the expected seconds hold on any machine; finally restores the
        // zone for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        try {
            assertEquals(1705373040, GameUtils.parseDateToSeconds("2024-01-16 10:44:00"));
            // Text in another pattern yields 0 instead of throwing.
            assertEquals(0, GameUtils.parseDateToSeconds("16.01.2024"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void todayUploadSizeRestartsEachDay() {
        // Dropping the singleton makes getInstance build a new tracker with this run's
        // preferences.
        DailyUploadTracker.instance = null;
        DailyUploadTracker tracker = DailyUploadTracker.getInstance(RuntimeEnvironment.getApplication());
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        // commit writes synchronously, so the next read sees the values.
        DailyUploadTracker.prefs.edit().putString("TODAY_DATE_STR", today).putLong("TODAY_UPLOAD_SIZE", 5).commit();
        assertEquals(5, tracker.getTodayUploadSize());

        // A stored day other than today makes getTodayUploadSize return 0. It also rewrites the
        // date to today and the size to 0, which the next lines read back.
        DailyUploadTracker.prefs.edit().putString("TODAY_DATE_STR", "2024-01-16").commit();
        assertEquals(0, tracker.getTodayUploadSize());
        assertEquals(today, DailyUploadTracker.prefs.getString("TODAY_DATE_STR", ""));
        assertEquals(0, DailyUploadTracker.prefs.getLong("TODAY_UPLOAD_SIZE", -1));
    }
}
