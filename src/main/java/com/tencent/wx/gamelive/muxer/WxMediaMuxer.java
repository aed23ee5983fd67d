/*
 * Loads the native mediaCore library when the class loads and exposes one native start call that
 * takes the encoded media description and an MP4 output path.
 */
package com.tencent.wx.gamelive.muxer;

import com.tencent.wx.gamelive.codec.EncodeMediaInfo;

public class WxMediaMuxer {
  static {
    System.loadLibrary("mediaCore");
  }

  public native int start(EncodeMediaInfo encodeMediaInfo, String mp4FilePath);
}
