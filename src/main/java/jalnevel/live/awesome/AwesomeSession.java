/*
 * Lazily created singleton that holds the highlight state shared by the recorder and the session
 * tasks. Work on the moment store and the open moment goes through the single-thread executor, so
 * tasks run one at a time in submission order. The round id and start time are volatile and the
 * event maps are concurrent, so other threads can read them. update persists the open round id so
 * that a later run can detect an unfinished round.
 */
package jalnevel.live.awesome;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import wx.live.push.AwesomeRecorder;
import game.live.sdk.push.awesome.db.AwesomeMomentDao;
import game.live.sdk.push.awesome.db.AwesomeMomentInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

/**
 * The highlight session of the process: the open round, the events of each round, the moment
 * store, and the executor on which the session tasks run one after another.
 */
public final class AwesomeSession {
    public static volatile AwesomeSession instance = null;

    public final Context context;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final AwesomeMomentDao momentDao;
    public final SharedPreferences prefs;
    // Per round id: the uuid and relative time of each event, and the full events after a header.
    public final Map<String, JSONArray> eventArrays = new ConcurrentHashMap<>();
    public final Map<String, List<String>> momentEvents = new ConcurrentHashMap<>();
    // Posted by startRecording: a round still open after 10 minutes is interrupted.
    public final Runnable timeoutTask = () -> AwesomeRecorder.interruptRecording("record timeout");
    // Empty while no round is open.
    public volatile String roundId = "";
    public volatile long roundStartTime;
    // Created by the first startRecording, on the main looper.
    public Handler handler;
    // The open round's moment, used on the executor only: SessionStartTask sets it,
    // SessionStopTask or SessionEventTask takes it.
    public AwesomeMomentInfo moment;

    private AwesomeSession(Context context) {
        this.context = context;
        this.momentDao = new AwesomeMomentDao(context);
        this.prefs = context.getSharedPreferences("awesome_session", Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking on the volatile field creates the instance once, and a context passed
     * on any later call is ignored. The application context is kept so that the singleton never
     * holds an Activity.
     */
    public static AwesomeSession getInstance(Context context) {
        if (instance == null) {
            synchronized (AwesomeSession.class) {
                if (instance == null) {
                    instance = new AwesomeSession(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Saves which round is open, so that the next run's SessionTask can tell a round this run did
     * not finish.
     */
    public void update() {
        // apply writes asynchronously, and an empty roundId is saved as it is, marking that no
        // round is open.
        prefs.edit().putString("OPEN_ROUND_ID", roundId).apply();
    }

    /**
     * Removes a moment that got no clip, with its directory.
     */
    void dropMoment(AwesomeMomentInfo info) {
        // The directory is deleted before the row, using the path that the moment holds.
        GameUtils.deletePath(info.dirPath);
        momentDao.delete(info.id);
    }
}
