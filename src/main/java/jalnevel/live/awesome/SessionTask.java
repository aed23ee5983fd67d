/*
 * Once the support check has passed, drops the clipless moments of a round that an earlier run
 * left open. The open round's id comes from the session's preferences; a round of the current run,
 * and moments that already have a file, are kept.
 */
package jalnevel.live.awesome;

import android.text.TextUtils;

import game.live.sdk.push.awesome.db.AwesomeMomentInfo;

import com.tencent.mars.ilink.xlog.Log;

/**
 * Runs when the support check passes. A round that the last run left open lost its recording with
 * that run, so its moment, which has no clip, is dropped.
 */
public final class SessionTask implements Runnable {
    public final AwesomeSession session;

    public SessionTask(AwesomeSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        // The empty default means no round was left open, and the task then returns at once.
        String openRoundId = session.prefs.getString("OPEN_ROUND_ID", "");
        // A round open in this run keeps its moment.
        if (TextUtils.isEmpty(openRoundId) || openRoundId.equals(session.roundId)) {
            return;
        }
        for (AwesomeMomentInfo info : session.momentDao.getAll()) {
            // Only moments of the open round that have no file path are dropped: with "r7" stored,
            // a moment of r7 with path "/m/r7.mp4" stays, while one with an empty path goes.
            if (openRoundId.equals(info.roundId) && TextUtils.isEmpty(info.filePath)) {
                Log.i("ZenvoTra.AwesomeSession", "drop unfinished round %s", openRoundId);
                session.dropMoment(info);
            }
        }
    }
}
