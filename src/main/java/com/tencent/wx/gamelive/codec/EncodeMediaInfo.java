/*
 * Data holder that natively produced recordings fill: paths to raw H.264 and AAC files plus video
 * and audio format details. triggeringAwesomeMoment returns it, and the muxer's start takes it.
 */
package com.tencent.wx.gamelive.codec;

public class EncodeMediaInfo {
  public String h264FilePath;
  public String aacFilePath;

  public EncodeVideoFormat videoFormat;
  public EncodeAudioFormat audioFormat;

  public static final class EncodeVideoFormat {
    public int height = 0;
    public int width = 0;
    public byte[] sps;
    public byte[] pps;
    public int sps_size = 0;
    public int pps_size = 0;
    public int fps = 0;
  }

  public static final class EncodeAudioFormat {
    public int sampleRate = 0;
    public int channels = 0;
    public int bitrate = 0;
    public int spec_size = 0;
    public byte[] spec;
  }
}
