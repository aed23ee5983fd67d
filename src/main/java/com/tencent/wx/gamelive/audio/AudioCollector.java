/*
 * Loads nativeCapture at class initialisation and exposes one native stop call.
 */
package com.tencent.wx.gamelive.audio;

/**
 * Collects the live stream's audio in native code.
 */
public class AudioCollector {
  static {
    System.loadLibrary("nativeCapture");
  }

  public native void stopAudio();
}
