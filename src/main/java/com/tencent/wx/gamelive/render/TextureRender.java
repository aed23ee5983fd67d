/*
 * Connects a native capture and encoding library with the shared LiveStateHolder: native methods
 * drive capture, and native code calls the private methods back. prepareEncoderInputSurface lazily
 * creates the shared encoder and its FrameNotifier, reuses them when present, and returns the
 * Surface that frames are drawn into. onFrameAvailableSoon and onErrorEvent act only while the
 * holder is in the living state. The renderer string is static and shared by all instances.
 */
package com.tencent.wx.gamelive.render;

import android.view.Surface;

import wx.live.push.LiveStateHolder;
import wx.live.push.encode.EncoderSurface;
import wx.live.push.encode.FrameNotifier;

import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.codec.EncodeMediaInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class TextureRender {

  private static String mRenderer;

  static {
    System.loadLibrary("nativeCapture");
  }

  public native int start(int width, int height, int bitrate,
      int fps, int freeSize, boolean useHardware, boolean useInnerAudio, String dir);

  public native void onDraw();

  public native void pause();

  public native void resume();

  public native void release();

  public native void stop(StopListener listener);

  public native boolean changeBitrate(int bitrate);

  public native EncodeMediaInfo triggeringAwesomeMoment();

  public static native String getVersion();

  public native void enableLoopRecording(boolean enable, int seconds, String path);

  public native boolean forceKeyframe();

  /**
   * Bitrate, fps and key-frame interval come from the holder rather than the arguments. If
   * construction throws, the method returns null and leaves holder.encoder unset, so a later call
   * tries again.
   */
  private Surface prepareEncoderInputSurface(int width, int height) {
    LiveStateHolder holder = LiveStateHolder.getInstance();
    if (holder.encoder != null) {
      return holder.encoder.surface;
    }

    try {
      holder.encoder = new EncoderSurface(width, height,
          holder.encoderBitrate, holder.encoderFps, holder.encoderKeyFrameInterval, holder);
      holder.frameNotifier = new FrameNotifier(holder.encoder);
      return holder.encoder.surface;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public interface StopListener {
    void onStopEnd();
  }

  private void onFrameAvailableSoon() {
    LiveStateHolder liveStateHolder = LiveStateHolder.getInstance();
    if (liveStateHolder.state == LiveStateHolder.LiveState.LIVE_STATE_LIVING) {
      FrameNotifier notifier = liveStateHolder.frameNotifier;
      if (notifier != null) {
        // running is read under the notifier's lock, and a stopped notifier gets no message.
        synchronized (notifier.lock) {
          if (!notifier.running) {
            return;
          }
        }
        // 通知帧可用（消息 2）
        notifier.handler.sendMessage(notifier.handler.obtainMessage(2));
      }
    }
  }

  /**
   * Errors are reported only while living. For example, errorCode 5 is sent as a JSON string with
   * type "onError" and code 5.
   */
  private void onErrorEvent(int errorCode) {
    LiveStateHolder liveStateHolder = LiveStateHolder.getInstance();
    if (liveStateHolder.state == LiveStateHolder.LiveState.LIVE_STATE_LIVING) {
      Log.e("ZenvoTra.WXLivePush", "onNativeError:" + errorCode);
      JSONObject jsonData = new JSONObject();
      try {
        jsonData.put("type", "onError");
        jsonData.put("code", errorCode);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      liveStateHolder.sendEventJson(jsonData.toString());
    }
  }

  public static void setRenderer(String renderer) {
    TextureRender.mRenderer = renderer;
  }

  public static String getRenderer() {
    // Never returns null: an unset renderer reads as an empty string.
    return mRenderer == null ? "" : mRenderer;
  }
}
