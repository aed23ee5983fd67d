/*
 * Logs the type name of the active network, or "none", each time the receiver gets a broadcast it
 * was registered for; no state changes.
 */
package wx.live.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.mars.ilink.xlog.Log;

public final class NetworkChangeReceiver {
    // The one receiver, registered by the highlight support check.
    public static Receiver instance;

    /**
     * Reads the active network from ConnectivityManager when the broadcast arrives, not from the
     * intent.
     */
    public static final class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            Log.i("ZenvoTra.NetWorkManager", "network changed: %s", info == null ? "none" : info.getTypeName());
        }
    }
}
