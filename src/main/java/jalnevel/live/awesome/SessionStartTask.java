/*
 * Inserts the round's moment through the session's DAO, then makes it the session's current
 * moment, where the round's stop and event tasks pick it up.
 */
package jalnevel.live.awesome;

import game.live.sdk.push.awesome.db.AwesomeMomentInfo;

import com.tencent.mars.ilink.xlog.Log;

/**
 * Stores the moment of a round that has started recording.
 */
public final class SessionStartTask implements Runnable {
    public final AwesomeSession session;
    public final AwesomeMomentInfo info;
    public final String roundId;

    public SessionStartTask(AwesomeSession session, AwesomeMomentInfo info, String roundId) {
        this.session = session;
        this.info = info;
        this.roundId = roundId;
    }

    @Override
    public void run() {
        session.momentDao.insert(info);
        // Set only after the insert, so a task that reads moment gets a row that already exists.
        session.moment = info;
        Log.i("ZenvoTra.AwesomeSession", "round %s started, moment id = %d", roundId, info.id);
    }
}
