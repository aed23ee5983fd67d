/*
 * Drives a semi-automatic recording test from a JSON script. loadSemiAutoConfig reads the script
 * into one of two static queues, picks round or score mode, and hands the first command to
 * handleCommand. Each later command is posted by scheduleNext onto the main-thread handler after
 * the previous command's gap, so commands run one at a time until the queue is empty. Recording
 * start and stop run on a lazily built single-thread executor. In score mode the queue moves on
 * only when onRoundFinished is called from the score upload callback, and all state is static and
 * shared with the callback classes.
 */
package jalnevel.live.awesome;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import common.game.sdk.core.manager.ApiClient;
import common.game.sdk.core.manager.GameSdkManager;

import wx.live.push.AwesomeRecorder;
import game.live.sdk.push.awesome.db.AwesomeMomentInfo;
import game.live.sdk.push.awesome.model.GameAccount;
import game.live.sdk.push.awesome.model.SemiAutoRound;
import game.live.sdk.push.awesome.cgi.RoundClearRequest;
import game.live.sdk.push.awesome.cgi.RoundClearResponseCallback;

import com.tencent.mars.ilink.xlog.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("StaticFieldLeak")
public final class AwesomeTestManager {

    private AwesomeTestManager() {
        // 禁止外部构造
    }

    /**
     * Shared instance the callback classes use to reach scheduleNext, onRoundFinished and
     * showToastOnMainThread; all state lives in the static fields, not in the instance.
     */
    public static final AwesomeTestManager INSTANCE = new AwesomeTestManager();

    /**
     * Set by loadSemiAutoConfig before the first command; showToast and deleteAllLocalData read
     * it, so they need a run to have started.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;

    // 主线程Handler
    public static Handler mainHandler;

    // 是否正在执行测试动作
    public static boolean testRunning;
    /**
     * Chosen on each load: true when playList gave at least one command, false when only scoreList
     * did. scheduleNext and onRoundFinished branch on it.
     */
    public static boolean isRoundMode;// false score模式

    // 执行器队列
    public static final ArrayList<SemiAutoRound> roundQueue = new ArrayList<>();
    /**
     * Filled only when roundQueue is still empty after playList has been read.
     */
    public static final ArrayList<SemiAutoRound> scoreQueue = new ArrayList<>();
    /**
     * Set by an autoScore command and cleared by onRoundFinished. Its nextGapTime sets the delay
     * before the next score command, or 0 ms when it is null.
     */
    public static SemiAutoRound autoScoreRound; // score模式当前的命令

    // 单线程执行器
    public static final Lazy<ExecutorService> executorLazy = LazyKt.lazy(SingleExecutorHolder.INSTANCE);

    // 用于存储round模式下所有的roundId，在执行round的过程中会有增删操作
    public static final HashMap<String, SemiAutoRound> pendingRounds = new HashMap<>();

    /**
     * Each early return leaves the queues, handler and mode untouched, so no test starts. Entries
     * are appended to the static queues, so a second call adds to whatever an earlier call left.
     */
    public final void loadSemiAutoConfig(Context context) throws IOException, JSONException {
        File externalFilesDir = context.getExternalFilesDir(null);
        // getExternalFilesDir(null) gives null when shared storage is not available.
        if (externalFilesDir == null) {
            Log.e("ZenvoTra.AwesomeSemiAutoTest", "setup failed: mContext.getExternalFilesDir(null): null");
            return;
        }
        String configPath = externalFilesDir.getAbsolutePath() + "/awesomeMoment/semiAutoTest.json";
        File configFile = new File(configPath);
        if (!configFile.exists()) {
            Log.w("ZenvoTra.AwesomeSemiAutoTest", "setup failed: semiAutoTest.json not exist");
            return;
        }

        String configString = FilesKt.readText(configFile, Charsets.UTF_8);
        // Removes CRLF first and then a lone LF, so a multi-line file becomes one line before
        // parsing. A file holding only line breaks ends up empty and is rejected below.
        String configText = StringsKt.replace(StringsKt.replace(configString, "\r\n", "", false), "\n", "", false);
        if (configText == null || configText.length() == 0) {
            Log.w("ZenvoTra.AwesomeSemiAutoTest", "setup failed: semiAutoTest.json json content is null");
            return;
        }

        JSONObject configRoot;
        try {
            configRoot = new JSONObject(configText);
        } catch (Exception e) {
            Log.e("ZenvoTra.AwesomeSemiAutoTest", "setup failed: semiAutoTest.json json parse error");
            e.printStackTrace();
            return;
        }

        // A missing enableTest counts as 0, so the script must set it to a nonzero value to run.
        int enableTest = configRoot.optInt("enableTest", 0);
        if (enableTest == 0) {
            Log.w("ZenvoTra.AwesomeSemiAutoTest", "setup failed: semiAutoTest enableTest is 0");
            return;
        }

        // Each entry becomes one SemiAutoRound, and missing keys fall back to an empty string or
        // 0. getJSONObject throws JSONException out of this method when an entry is not an object.
        JSONArray playListInfo = configRoot.optJSONArray("playList");
        if (playListInfo != null && playListInfo.length() > 0) {
            for (int i = 0, n = playListInfo.length(); i < n; i++) {
                JSONObject item = playListInfo.getJSONObject(i);
                String cmd = item.optString("cmd", ""); // autoRound|autoScore|clearRounds|deleteAllLocalData
                String roundId = item.optString("roundId", "");
                int duration = item.optInt("duration", 0); // 秒数
                int roundStatus = item.optInt("roundStatus", 0); // 对局状态
                int score = item.optInt("score", 0);
                int nextGapTime = item.optInt("nextGapTime", 0); // 执行下一条命令前的间隔，单位秒
                roundQueue.add(new SemiAutoRound(cmd, roundId, duration, roundStatus, score, nextGapTime));
            }
        }

        // scoreList is read only when playList yielded nothing, so a script with both lists runs
        // in round mode and ignores scoreList.
        if (roundQueue == null || roundQueue.isEmpty()) {
            JSONArray scoreListInfo = configRoot.optJSONArray("scoreList");
            if (scoreListInfo != null && scoreListInfo.length() > 0) {
                for (int i = 0, n = scoreListInfo.length(); i < n; i++) {
                    JSONObject item = scoreListInfo.getJSONObject(i);
                    String cmd = item.optString("cmd", ""); // autoRound|autoScore|clearRounds|deleteAllLocalData
                    String roundId = item.optString("roundId", "");
                    int duration = item.optInt("duration", 0); // 秒数
                    int roundStatus = item.optInt("roundStatus", 0); // 对局状态
                    int score = item.optInt("score", 0);
                    int nextGapTime = item.optInt("nextGapTime", 0); // 执行下一条命令前的间隔，单位秒
                    scoreQueue.add(new SemiAutoRound(cmd, roundId, duration, roundStatus, score, nextGapTime));
                }
            }
            if (scoreQueue == null || scoreQueue.isEmpty()) {
                return;
            }
            // Only the first command is taken off the queue here; scheduleNext pulls the rest
            // later.
            SemiAutoRound semiAutoRound = CollectionsKt.removeFirstOrNull(scoreQueue);
            Log.i("ZenvoTra.AwesomeSemiAutoTest", "startAutoScoreTest");
            // appContext, mainHandler and the mode must be set before handleCommand, which posts to
            // the handler.
            appContext = context;
            mainHandler = new Handler(context.getMainLooper());
            isRoundMode = false;// score模式
            handleCommand(semiAutoRound);
            testRunning = true;
        } else {
            SemiAutoRound semiAutoRound = CollectionsKt.removeFirstOrNull(roundQueue);
            Log.i("ZenvoTra.AwesomeSemiAutoTest", "startAutoRoundTest");
            appContext = context;
            mainHandler = new Handler(context.getMainLooper());
            isRoundMode = true;// round模式
            handleCommand(semiAutoRound);
            testRunning = true;
        }
    }

    /**
     * Null commands, which startRoundTest and startScoreTest pass when a queue is empty, are
     * ignored. An empty or unknown cmd matches no case and schedules nothing, so the run stops at
     * that entry.
     */
    public final void handleCommand(SemiAutoRound command) {
        if (command == null) {
            return;
        }
        switch (command.cmd) {
            case "autoRound":
                // 模拟录制一局
                String roundId = command.roundId;
                if (roundId == null) {
                    break;
                }

                // duration不能小于1秒
                if (command.duration >= 1) {
                    pendingRounds.put(roundId, command);
                    mainHandler.post(() -> beginRoundRecord(roundId));
                    mainHandler.postDelayed(() -> endRoundRecord(command, roundId), command.duration * 1000L);
                } else {
                    Log.e("ZenvoTra.AwesomeSemiAutoTest", "can not auto record because durationSeconds is less than 1s");
                    // The skipped command still waits its duration plus gap before the next one;
                    // for example, duration 0 and nextGapTime 2 gives 2000 ms.
                    INSTANCE.scheduleNext((command.duration + command.nextGapTime) * 1000L);
                }
                break;
            case "autoScore":
                // 记录当前score命令
                autoScoreRound = command;
                break;
            case "clearRounds":
                // 清空后台对局
                RoundClearRequest request = new RoundClearRequest();
                final GameAccount account = GameSdkManager.getInstance().account;
                boolean isGameTestEnv = GameSdkManager.getInstance().isTestEnv;
                // RoundClearCallback schedules the next command on both success and failure, so
                // the queue continues whichever way the request ends.
                request.callback = new RoundClearCallback(command);

                // The access token goes in the query string; the body carries the test-environment
                // flag, the user info and cmd 1.
                String uri = "https://api.example/cgi-bin/gamewonderfulvideoaccesswap/autotestapilist?access_token="
                        + account.accessToken;
                JSONObject requestObject = new JSONObject();
                try {
                    requestObject.put("is_game_test_env", isGameTestEnv);
                    requestObject.put("user", GameSdkManager.getInstance().account.getUserInfo());
                    requestObject.put("cmd", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d("ZenvoTra.CgiClearRounds", "requestJson = %s ", requestObject.toString());
                ApiClient.getInstance().post(uri, requestObject.toString())
                        .enqueue(new RoundClearResponseCallback(request));
                break;
            case "deleteAllLocalData":
                // 清空本地缓存
                AwesomeSession.getInstance(appContext).executor.execute(AwesomeTestManager::deleteAllLocalData);
                scheduleNext(command.nextGapTime * 1000L);
                break;
            default:
        }
    }

    /**
     * In round mode it only drops the round from pendingRounds, because endRoundRecord already
     * times the next command. In score mode this call is what advances the queue, using the stored
     * autoScore gap, or 0 ms when none was set.
     */
    public static void onRoundFinished(AwesomeTestManager manager, String roundId) {
        if (isRoundMode) {
            pendingRounds.remove(roundId);
        } else {
            long interval = 0;
            SemiAutoRound round = autoScoreRound;
            if (round != null) {
                interval = round.nextGapTime * 1000L;
            }
            manager.scheduleNext(interval);
            autoScoreRound = null;
        }
    }

    /**
     * Runs on the main handler once the duration has elapsed. Stop is queued on the single
     * executor behind the earlier start, and the next gap counts from this moment, not from when
     * stopping completes.
     */
    public static void endRoundRecord(SemiAutoRound round, String roundId) {
        executorLazy.getValue().execute(() -> stopRoundRecord(roundId));
        INSTANCE.scheduleNext(round.nextGapTime * 1000L);
    }

    public static void beginRoundRecord(String roundId) {
        executorLazy.getValue().execute(() -> startRoundRecord(roundId));
    }

    // 删除本地缓存
    public static void deleteAllLocalData() {
        // Needs appContext from loadSemiAutoConfig. When called from handleCommand it runs on the
        // session executor, off the main thread.
        AwesomeSession appSession = AwesomeSession.getInstance(appContext);

        List<AwesomeMomentInfo> infos = appSession.momentDao.getAll();
        if (GameUtils.isListEmpty(infos)) {
            return;
        }
        Log.i("ZenvoTra.AwesomeRecordManager", "clearAllVideo in db and local file");
        // Each entry's file or folder is removed before its database row. deletePath swallows
        // failures, so the row is deleted even if its file could not be.
        for (AwesomeMomentInfo info : infos) {
            GameUtils.deletePath(info.filePath);
            appSession.momentDao.delete(info.id);
        }
    }


    /**
     * Starts recording for roundId and then records one game event tagged AwesomeSemiAutoTest, so
     * each scripted round carries one highlight.
     */
    public static void startRoundRecord(String roundId) {
        // 启动录制
        AwesomeRecorder.startRecording(roundId, false);
        // 录制精彩一刻
        AwesomeRecorder.recordGameEvent(0, "AwesomeSemiAutoTest");
    }

    public static void stopRoundRecord(String roundId) {
        // 停止录制
        AwesomeRecorder.stopRecording(roundId);
    }

    /**
     * Toast needs the main thread; code on other threads goes through showToastOnMainThread.
     */
    public static void showToast(String msg) {
        Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * interval is in milliseconds; callers pass seconds times 1000. An empty queue in the current
     * mode ends the run because nothing is posted. mainHandler must already exist, so this needs
     * loadSemiAutoConfig to have started a run.
     */
    public final void scheduleNext(long interval) {
        if (isRoundMode) {
            if (roundQueue == null || roundQueue.isEmpty()) {
                return;
            }
            mainHandler.postDelayed(AwesomeTestManager::startRoundTest, interval);
        } else {
            if (scoreQueue == null || scoreQueue.isEmpty()) {
                return;
            }
            mainHandler.postDelayed(AwesomeTestManager::startScoreTest, interval);
        }
    }


    /**
     * Runs on the main handler. removeFirstOrNull returns null on an empty queue, and
     * handleCommand ignores that null.
     */
    public static void startRoundTest() {
        INSTANCE.handleCommand(CollectionsKt.removeFirstOrNull(roundQueue));
    }

    public static void startScoreTest() {
        INSTANCE.handleCommand(CollectionsKt.removeFirstOrNull(scoreQueue));
    }

    public final void showToastOnMainThread(String msg) {
        mainHandler.post(() -> showToast(msg));
    }
}
