/*
 * Takes and clears the session's current moment and muxes the encoded clip into a file named after
 * the round, in the moment's directory. On success it saves the path and a sort key through the
 * DAO. On a mux failure or a missing clip it has the session drop the moment. The session is
 * updated afterwards either way; without a current moment the task only logs.
 */
package jalnevel.live.awesome;

import game.live.sdk.push.awesome.db.AwesomeMomentInfo;

import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.codec.EncodeMediaInfo;
import com.tencent.wx.gamelive.muxer.WxMediaMuxer;

import org.json.JSONArray;

/**
 * Muxes the clip triggered at the round's stop into <moment dir>/<roundId>.mp4 and stores it on the
 * round's moment. A round without a clip loses its moment.
 */
public final class SessionStopTask implements Runnable {
    public final AwesomeSession session;
    public final EncodeMediaInfo encodeMediaInfo;
    public final String roundId;

    public SessionStopTask(AwesomeSession session, EncodeMediaInfo encodeMediaInfo, String roundId) {
        this.session = session;
        this.encodeMediaInfo = encodeMediaInfo;
        this.roundId = roundId;
    }

    @Override
    public void run() {
        AwesomeMomentInfo info = session.moment;
        // Cleared up front, so an event task of this round that runs later cannot drop a moment
        // this task has already handled.
        session.moment = null;
        if (info == null) {
            Log.e("ZenvoTra.AwesomeSession", "stop round %s but no moment", roundId);
            return;
        }
        // e.g. dirPath "/data/m" and roundId "r3" give "/data/m/r3.mp4".
        String filePath = info.dirPath + "/" + roundId + ".mp4";
        // A null clip counts as result -1, so it takes the same drop path as a muxer error; only 0
        // counts as success.
        int result = encodeMediaInfo == null ? -1 : new WxMediaMuxer().start(encodeMediaInfo, filePath);
        if (result != 0) {
            Log.e("ZenvoTra.AwesomeSession", "round %s mux failed, result = %d", roundId, result);
            session.dropMoment(info);
        } else {
            // The sort key counts the events stored under this round id in eventArrays: 4 events
            // give 4, and a round with no entry gives 0.
            JSONArray events = session.eventArrays.get(roundId);
            info.filePath = filePath;
            info.sortKey = events == null ? 0 : events.length();
            session.momentDao.update(info);
        }
        // stopRecording closed the round without saving that.
        session.update();
    }
}
