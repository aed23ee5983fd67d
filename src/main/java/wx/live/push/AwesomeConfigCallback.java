/*
 * Handles the result of loading the awesome config and reports one outcome code to the caller's
 * ICheckSupportCallback, always on the UI thread, along with CGI data. On a successful load it
 * stores the config on the shared GameSdkManager and asks whether the feature is supported. If it
 * is, it compares free external storage against configModel.minSpaceMb. Only when both checks pass
 * does it prepare LiveStateHolder, run a SessionTask on the session executor, register the shared
 * network-change receiver and load the semi-auto test config. The static notify helpers map each
 * outcome to a code and message.
 */
package wx.live.push;

import common.game.sdk.core.manager.GameSdkManager;
import wx.live.common.NetworkChangeReceiver;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.StatFs;

import jalnevel.live.awesome.AwesomeSession;
import jalnevel.live.awesome.AwesomeTestManager;
import jalnevel.live.awesome.GameUtils;
import jalnevel.live.awesome.SessionTask;
import jalnevel.live.awesome.model.ConfigModel;
import jalnevel.live.awesome.cgi.ConfigLoader;

import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.event.ICheckSupportCallback;

import java.io.IOException;

import org.json.JSONException;

public final class AwesomeConfigCallback implements ConfigLoader.Callback {

    public final Activity activity;

    public final ICheckSupportCallback callback;

    public AwesomeConfigCallback(Activity activity, ICheckSupportCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override // ConfigLoader.Callback
    public void onFailed(String errMsg) {
        Log.e("ZenvoTra", "CgiGetAwesomeConfig onFailed errMsg = %s", errMsg);

        // The callback is always invoked on the activity's UI thread; the failure itself is
        // reported with type 10 and result 1.
        activity.runOnUiThread(() -> {
            notifyNetworkError(callback);
        });
        GameUtils.reportCgiData(10, 1, errMsg, null, "");
    }

    @Override // ConfigLoader.Callback
    public void onConfigLoaded(ConfigModel configModel) throws IOException, JSONException {
        int result = 1;
        Log.i("ZenvoTra", "configModel = %s ", configModel.toString());
        // The config is stored on the shared manager before the support check; the low-space
        // branch later clears its enabled flag through this same reference.
        GameSdkManager.getInstance().config = configModel;
        boolean supported = GameSdkManager.getInstance().isSupported();
        // These defaults (type 10, result 1) are what the not-supported branch reports at the end;
        // the low-space branch switches them to 18 and 0.
        int reportType = 10;
        if (supported) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            StatFs stat = new StatFs(path);
            // Free bytes are divided down to whole megabytes by integer division, e.g. 1,000,000
            // blocks × 4096 bytes = 4,096,000,000 bytes / 1048576 = 3906 MB.
            long availableSpaceInMB = stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / 1048576L;
            Log.i("ZenvoTra.Utils", "getAvailableSpaceInMB  size = %d", availableSpaceInMB);
            // A size of 0 is treated as unknown and does not block support
            if (availableSpaceInMB == 0L || availableSpaceInMB >= configModel.minSpaceMb) {
                activity.runOnUiThread(() -> {
                    notifySupported(callback);
                });
                LiveStateHolder.getInstance().prepare();
                // The success path reports type 10 with result 0 here and returns early, so the
                // shared report at the bottom only runs for the two failure outcomes.
                GameUtils.reportCgiData(10, 0, null, null, "");
                AwesomeSession session = AwesomeSession.getInstance(this.activity);
                session.executor.execute(new SessionTask(session));
                // One receiver instance is created lazily and reused; a failed registration is
                // only logged, so the rest of the setup still runs.
                if (NetworkChangeReceiver.instance == null) {
                    NetworkChangeReceiver.instance = new NetworkChangeReceiver.Receiver();
                }
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.wifi.STATE_CHANGE");
                filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                try {
                    this.activity.registerReceiver(NetworkChangeReceiver.instance, filter);
                } catch (Exception e) {
                    Log.e("ZenvoTra.NetWorkManager", e.getMessage());
                }
                AwesomeTestManager.INSTANCE.loadSemiAutoConfig(this.activity);
                return;
            }
            // When free space is too low the stored config is marked disabled and the caller gets
            // the -5 space message.
            GameSdkManager.getInstance().config.enabled = false;
            activity.runOnUiThread(() -> {
                notifySpaceNotEnough(callback);
            });
            reportType = 18;
            result = 0;
        } else {
            activity.runOnUiThread(() -> {
                notifyNotSupported(callback);
            });
        }
        GameUtils.reportCgiData(reportType, result, null, null, "");
    }

    /**
     * Codes sent: -8 for network or server failure, 0 for supported, and -5 for both the low-space
     * and server-disabled cases, which differ only in their message.
     */
    public static final void notifyNetworkError(ICheckSupportCallback callback) {
        callback.onResult(-8, "Network/Server error!");
    }

    public static final void notifySpaceNotEnough(ICheckSupportCallback callback) {
        callback.onResult(-5, "availableSpaceInMB not enough");
    }

    public static final void notifySupported(ICheckSupportCallback callback) {
        callback.onResult(0, "awesome video support");
    }

    public static final void notifyNotSupported(ICheckSupportCallback callback) {
        callback.onResult(-5, "awesome video not support close by server config");
    }
}
