/*
 * Java side of the native RTMP publishing library. Native methods set up the connection, send
 * SPS/PPS, H.264 frames, AAC data and SEI strings, and tear it down. Native code calls the private
 * on* methods back, and those forward to the registered OnRtmpPushEvent listener when one is set.
 */
package com.tencent.wx.gamelive.pusher;

import java.nio.ByteBuffer;

public class RtmpPusher {
  /**
   * May be null or replaced at any time; each callback checks it first, and events that arrive
   * with no listener are dropped.
   */
  private OnRtmpPushEvent mOnRtmpPushEvent;
  static {
    System.loadLibrary("rtmpPusher");
  }

  public native int init(String rtmp, String streamKey, int timeoutMs);

  public native void uninit();

  public native void startPublish();

  public native void setExtraSetting(String extraSetting);

  public native void sendH264VideoData(ByteBuffer frame, int length, long stamp, boolean isKeyFrame);

  public void setOnRtmpPushEvent(OnRtmpPushEvent onRtmpPushEvent) {
    this.mOnRtmpPushEvent = onRtmpPushEvent;
  }

  public native void sendSEI(String sei);

  public native void sendSpsPps(ByteBuffer sps, ByteBuffer pps);

  public native void sendAACAudioData(ByteBuffer aac);

  /*JNI 回调方法*/
  private void onConnectEvent(int connectEvent) {
    if (mOnRtmpPushEvent != null) {
      mOnRtmpPushEvent.onConnectEvent(connectEvent);
    }
  }

  private void onRtmpDataReportEvent(byte[] dataReport) {
    if (mOnRtmpPushEvent != null) {
      // Report bytes are decoded with the platform default charset, which on Android is UTF-8.
      mOnRtmpPushEvent.onRtmpDataReportEvent(new String(dataReport));
    }
  }

  private void onStreamPushEvent(int result, int nativeReason) {
    if (mOnRtmpPushEvent != null) {
      mOnRtmpPushEvent.onStreamPushEvent(result, nativeReason);
    }
  }
}
