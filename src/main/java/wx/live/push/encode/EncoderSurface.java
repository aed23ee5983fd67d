/*
 * Configures an H.264 encoder that takes its frames from an input surface, at the given size,
 * bitrate, frame rate and key frame interval, and then starts it. drain runs on the FrameNotifier
 * thread and moves the encoder's output to the holder's RtmpPusher. The stream's config goes out
 * as SPS and PPS when the output format is known, and every other buffer goes out as a frame with
 * its timestamp and key frame flag.
 */
package wx.live.push.encode;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import wx.live.push.LiveStateHolder;

import com.tencent.wx.gamelive.pusher.RtmpPusher;

import java.io.IOException;

/**
 * The H.264 encoder of a live stream, which the native renderer draws into through its input
 * surface.
 */
public final class EncoderSurface {
    public final Surface surface;
    public final MediaCodec codec;
    public final LiveStateHolder holder;

    public EncoderSurface(int width, int height, int bitrate, int fps, int keyFrameInterval, LiveStateHolder holder)
            throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        // The surface color format tells the codec that its input arrives through
        // createInputSurface rather than through input buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, keyFrameInterval);
        this.holder = holder;
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface has to be made after configure and before start.
        surface = codec.createInputSurface();
        codec.start();
    }

    /**
     * Hands what the encoder has ready to the holder's pusher: the SPS and PPS once the stream's
     * format is known, then each frame with its time in ms, counted. Nothing is sent while there is
     * no pusher.
     */
    public void drain() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int index;
        // A timeout of 0 makes each dequeue return at once, and the loop ends when the codec has
        // nothing left, so a call never blocks; other negative codes fall through both branches
        // and the loop dequeues again.
        while ((index = codec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            RtmpPusher pusher = holder.rtmpPusher;
            // csd-0 and csd-1 hold the SPS and PPS of an AVC stream.
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && pusher != null) {
                MediaFormat format = codec.getOutputFormat();
                pusher.sendSpsPps(format.getByteBuffer("csd-0"), format.getByteBuffer("csd-1"));
            } else if (index >= 0) {
                // The codec config buffer holds the SPS and PPS that the format change carried.
                if (pusher != null && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    // Timestamps go out in ms: 66733 us becomes 66 ms.
                    pusher.sendH264VideoData(codec.getOutputBuffer(index), info.size,
                        info.presentationTimeUs / 1000, (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0);
                    holder.frameCount++;
                }
                // Released whether or not it was sent, so the codec gets its buffer back.
                codec.releaseOutputBuffer(index, false);
            }
        }
    }
}
