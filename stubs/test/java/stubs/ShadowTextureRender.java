package stubs;

import android.media.MediaCodec;

import com.tencent.wx.gamelive.codec.EncodeMediaInfo;
import com.tencent.wx.gamelive.render.TextureRender;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import wx.live.push.LiveStateHolder;

/**
 * Stand-in for the native recorder and live renderer behind TextureRender (libnativeCapture):
 * keeps what it is started with, cuts its loop recording into the elementary stream files that
 * triggeringAwesomeMoment returns, and calls the StopListener when stopped. Started while living,
 * it asks TextureRender for the live encoder's input surface, and each onDraw (the game's frame)
 * puts a frame into that encoder and calls onFrameAvailableSoon. release() is recorded.
 */
@Implements(value = TextureRender.class, isInAndroidSdk = false)
public class ShadowTextureRender {
    @RealObject
    private TextureRender render;
    public String stream;
    public String loopPath;
    public boolean released;
    private MediaCodec liveEncoder;
    private long frameUs;
    private int frames;

    @Implementation
    protected int start(int width, int height, int bitrate, int fps, int freeSize, boolean useHardware,
            boolean useInnerAudio, String dir) {
        stream = width + "x" + height + "@" + fps + " " + bitrate + "bps";
        LiveStateHolder holder = LiveStateHolder.getInstance();
        if (holder.state == LiveStateHolder.LiveState.LIVE_STATE_LIVING) {
            // Robolectric's encoder gives no Surface, so the frames go into its codec.
            ReflectionHelpers.callInstanceMethod(render, "prepareEncoderInputSurface",
                    ClassParameter.from(int.class, width), ClassParameter.from(int.class, height));
            liveEncoder = holder.encoder == null ? null : holder.encoder.codec;
            frameUs = 1000000L / fps;
        }
        return 0;
    }

    @Implementation
    protected void onDraw() {
        if (liveEncoder == null) {
            return;
        }
        int input = liveEncoder.dequeueInputBuffer(0);
        // Every frame gets these same five bytes instead of what the game drew, unlike the native
        // renderer, which encodes the rendered picture.
        byte[] frame = {0, 0, 0, 1, 0x65};
        liveEncoder.getInputBuffer(input).put(frame);
        liveEncoder.queueInputBuffer(input, 0, frame.length, frames++ * frameUs, 0);
        ReflectionHelpers.callInstanceMethod(render, "onFrameAvailableSoon");
    }

    @Implementation
    protected void release() {
        released = true;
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
            // These files hold only a short text line naming the stream, not encoded H.264 or AAC
            // data, so nothing that reads them can decode them.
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
