/*
 * Builds a JalneVelJsCoreEnv object in the web view from the host's game and user fields, the
 * device's real display size, a fixed SDK version and host.supportStartChannelLive. Once the
 * script has been submitted, it marks the widget ready.
 */
package wx.live.push;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebView;

import com.tencent.mars.ilink.xlog.Log;

import org.json.JSONObject;

public class InitScreenTask implements Runnable {
    public final LiveStateHolder.PushSession owner;
    public final WebView webView;

    public InitScreenTask(LiveStateHolder.PushSession session, WebView webView) {
        this.owner = session;
        this.webView = webView;
    }

    public void run() {
        // getRealMetrics reports the full display including system bars, so width and height can
        // exceed the app's usable area.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) owner.host.activity.getSystemService(Context.WINDOW_SERVICE))
            .getDefaultDisplay().getRealMetrics(metrics);

        String gameAppId = owner.host.gameAppId;
        String gameAppName = owner.host.gameAppName;
        String userId = owner.host.userId;
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        String supportInfo = owner.host.supportInfo;
        String msg = owner.host.msgFromWeChat;
        // A missing WeChat message becomes an empty JS string; the other string fields get no such
        // substitution.
        if (msg == null) {
            msg = "";
        }

        // String fields pass through jsString so quotes and backslashes stay inside their
        // literals; the version is placed between single quotes as is.
        String script = String.format(
            "const JalneVelJsCoreEnv={};JalneVelJsCoreEnv.gameAppID=%s;JalneVelJsCoreEnv.gameAppName=%s;JalneVelJsCoreEnv.userId=%s;JalneVelJsCoreEnv.windowWidth=%d;JalneVelJsCoreEnv.windowHeight=%d;JalneVelJsCoreEnv.supportInfo=%s;JalneVelJsCoreEnv.msgFromWeChat=%s;JalneVelJsCoreEnv.sdkVersion='%s';JalneVelJsCoreEnv.supportStartChannelLive=%d",
            jsString(gameAppId), jsString(gameAppName), jsString(userId), width, height,
            jsString(supportInfo), jsString(msg),
            "1.3.4.f1.202401161044", owner.host.supportStartChannelLive);

        Log.i("ZenvoTra.WXLivePush", "evaluateJavascript:" + script);
        webView.evaluateJavascript(script, null);
        LiveStateHolder.setWidgetReady(owner.host, true);
    }

    /**
     * JSONObject.quote returns a double-quoted, escaped literal, e.g. a"b becomes "a\"b";
     * String.valueOf turns null into the text null, so a null field arrives as the string "null".
     */
    private static String jsString(String value) {
        return JSONObject.quote(String.valueOf(value));
    }
}
