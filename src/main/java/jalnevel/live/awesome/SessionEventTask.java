/*
 * Clears the session's current moment and, when one was set, has the session drop it, after
 * logging why the round was interrupted.
 */
package jalnevel.live.awesome;

import game.live.sdk.push.awesome.db.AwesomeMomentInfo;

import com.tencent.mars.ilink.xlog.Log;

/**
 * Ends an interrupted round: no clip was cut, so its moment is dropped.
 */
public final class SessionEventTask implements Runnable {
    public final AwesomeSession session;
    public final String reason;

    public SessionEventTask(AwesomeSession session, String reason) {
        this.session = session;
        this.reason = reason;
    }

    @Override
    public void run() {
        AwesomeMomentInfo info = session.moment;
        // Cleared before the drop, so a stop task of the same round that runs afterwards finds no
        // moment and only logs.
        session.moment = null;
        Log.i("ZenvoTra.AwesomeSession", "round interrupted, reason = %s", reason);
        if (info != null) {
            session.dropMoment(info);
        }
    }
}
