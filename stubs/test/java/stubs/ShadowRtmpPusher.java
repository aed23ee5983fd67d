package stubs;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tencent.wx.gamelive.pusher.RtmpPusher;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the native RTMP pusher behind RtmpPusher (librtmpPusher): keeps what it is set up
 * with and given. On publish it connects later, from another thread as the native side does, and
 * reports connect event 0 for an rtmp:// address with a host, -1 for any other.
 */
@Implements(value = RtmpPusher.class, isInAndroidSdk = false)
public class ShadowRtmpPusher {
    @RealObject
    private RtmpPusher pusher;
    private String url;
    public final List<String> calls = new ArrayList<>();

    @Implementation
    protected int init(String rtmp, String streamKey, int timeoutMs) {
        url = rtmp;
        calls.add("init " + rtmp + " " + streamKey + " " + timeoutMs);
        return 0;
    }

    @Implementation
    protected void setExtraSetting(String extraSetting) {
        calls.add("extra " + extraSetting);
    }

    @Implementation
    protected void startPublish() {
        calls.add("publish");
        Uri address = Uri.parse(url);
        int event = "rtmp".equals(address.getScheme()) && address.getHost() != null ? 0 : -1;
        new Handler(Looper.getMainLooper()).post(() -> ReflectionHelpers.callInstanceMethod(pusher,
                "onConnectEvent", ClassParameter.from(int.class, event)));
    }

    @Implementation
    protected void sendH264VideoData(ByteBuffer frame, int length, long stamp, boolean isKeyFrame) {
        // Only the call is recorded and no data reaches any server, while the native pusher sends
        // each frame over its RTMP connection.
        calls.add("h264 " + length + " bytes at " + stamp + " ms");
    }

    @Implementation
    protected void uninit() {
        calls.add("uninit");
    }
}
