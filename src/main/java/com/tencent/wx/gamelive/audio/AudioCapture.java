/*
 * Thin Java face of the native capture library: every method is native, so all behaviour lives in
 * nativeCapture.
 */
package com.tencent.wx.gamelive.audio;

import android.media.projection.MediaProjection;

/**
 * Captures the game's audio and the voice into the recording in native code.
 */
public class AudioCapture {
  static {
    // The library loads at class initialisation, before any native call; a second load of the same
    // library is a no-op.
    System.loadLibrary("nativeCapture");
  }

  public native void setGameMixFactor(float factor);

  public native void setSampleRate(int sampleRate);

  /**
   * A null projection leaves the playback capture out.
   */
  public native void startCapture(String path, MediaProjection projection);

  public native void disableVoiceAudio();

  public native void stopCapture();
}
