package wx.live.push;

import common.game.sdk.core.manager.GameSdkManager;

import wx.live.push.encode.EncoderSurface;
import wx.live.push.encode.FrameNotifier;

import com.tencent.wx.gamelive.event.ILiveEventDelegate;

/**
 * The one live and recording state of the process, and what the native renderer reaches through
 * it.
 */
public final class LiveStateHolder {

    public enum LiveState {
        LIVE_STATE_IDLE,
        LIVE_STATE_STARTING,
        LIVE_STATE_LIVING,
        LIVE_STATE_RECORDING,
        LIVE_STATE_STOPPING
    }

    private static final LiveStateHolder INSTANCE = new LiveStateHolder();

    public volatile LiveState state = LiveState.LIVE_STATE_IDLE;
    // Made on the renderer's first request for an input surface.
    public EncoderSurface encoder;
    public int encoderBitrate;
    public int encoderFps;
    // Seconds between key frames.
    public int encoderKeyFrameInterval = 1;
    public FrameNotifier frameNotifier;
    public ILiveEventDelegate liveEventDelegate;

    public static LiveStateHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Called when the highlight support check passes: the encoder takes the record config's bitrate
     * and frame rate.
     */
    public void prepare() {
        GameSdkManager.RecordConfig recordConfig = GameSdkManager.getInstance().recordConfig;
        encoderBitrate = recordConfig.bitRate;
        encoderFps = recordConfig.frameRate;
    }

    /**
     * Hands an event, as JSON, to the host's delegate; dropped while there is none.
     */
    public void sendEventJson(String json) {
        ILiveEventDelegate delegate = liveEventDelegate;
        if (delegate != null) {
            delegate.onExtraEvent(json);
        }
    }
}
