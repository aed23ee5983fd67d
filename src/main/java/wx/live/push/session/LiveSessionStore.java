/*
 * Gets the notification manager and makes sure the low-importance live channel exists. Every get
 * builds a new store, and onConnectEvent uses one to post the ongoing live notification.
 */
package wx.live.push.session;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * The live notification: the manager that shows it, on its own channel, and its id.
 */
public final class LiveSessionStore {
    public static final String CHANNEL = "wx_live_push";

    public final NotificationManager notifier;
    // The id of the notification shown while living.
    public final int notificationId = 1;

    private LiveSessionStore(Context context) {
        notifier = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists leaves its importance unchanged, so repeated gets
        // keep a single channel.
        notifier.createNotificationChannel(new NotificationChannel(CHANNEL, "Live", NotificationManager.IMPORTANCE_LOW));
    }

    public static LiveSessionStore get(Context context) {
        return new LiveSessionStore(context);
    }
}
