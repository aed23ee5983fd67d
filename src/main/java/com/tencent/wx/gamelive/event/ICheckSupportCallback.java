package com.tencent.wx.gamelive.event;

/**
 * Both implementations here pass the result into native code unchanged.
 */
public interface ICheckSupportCallback {

  /**
   * 支持检测结果回调
   *
   * @param support 检测结果
   * @param msg     结果信息
   */
  public void onResult(int support, String msg);
}
