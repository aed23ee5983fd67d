package stubs;

import com.tencent.wx.gamelive.codec.EncodeMediaInfo;
import com.tencent.wx.gamelive.render.TextureRender;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native recorder behind TextureRender (libnativeCapture): keeps what it is
 * started with, cuts its loop recording into the elementary stream files that
 * triggeringAwesomeMoment returns, and calls the StopListener when stopped.
 */
@Implements(value = TextureRender.class, isInAndroidSdk = false)
public class ShadowTextureRender {
    public String stream;
    public String loopPath;

    @Implementation
    protected int start(int width, int height, int bitrate, int fps, int freeSize, boolean useHardware,
            boolean useInnerAudio, String dir) {
        stream = width + "x" + height + "@" + fps + " " + bitrate + "bps";
        return 0;
    }

    @Implementation
    protected void enableLoopRecording(boolean enable, int seconds, String path) {
        loopPath = enable ? path : null;
    }

    @Implementation
    protected EncodeMediaInfo triggeringAwesomeMoment() {
        if (loopPath == null) {
            return null;
        }
        EncodeMediaInfo info = new EncodeMediaInfo();
        try {
            info.h264FilePath = Files.writeString(Paths.get(loopPath, "loop.h264"), "h264 " + stream).toString();
            info.aacFilePath = Files.writeString(Paths.get(loopPath, "loop.aac"), " aac").toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return info;
    }

    @Implementation
    protected void stop(TextureRender.StopListener listener) {
        listener.onStopEnd();
    }
}
