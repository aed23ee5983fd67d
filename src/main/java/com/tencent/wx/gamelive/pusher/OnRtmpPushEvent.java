package com.tencent.wx.gamelive.pusher;

/**
 * What RtmpPusher hands on from its native callbacks.
 */
public interface OnRtmpPushEvent {

  /**
   * 连接事件回调
   *
   * @param connectEvent 连接事件，0 为已连接
   */
  public void onConnectEvent(int connectEvent);

  /**
   * 推流数据上报
   *
   * @param dataReport 上报内容
   */
  public void onRtmpDataReportEvent(String dataReport);

  /**
   * 推流事件回调
   *
   * @param result       推流结果
   * @param nativeReason 原因
   */
  public void onStreamPushEvent(int result, int nativeReason);
}
