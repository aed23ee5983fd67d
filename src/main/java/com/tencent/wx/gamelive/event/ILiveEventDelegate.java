package com.tencent.wx.gamelive.event;

/**
 * Requests raised by the live room for the host to handle. LiveEventDelegate passes each one
 * unchanged to a native counterpart.
 */
public interface ILiveEventDelegate {

  /**
   * 直播间事件回调
   *
   * @param event 事件内容
   */
  public void onExtraEvent(String event);

  /**
   * 请求打开链接
   *
   * @param url         链接URL
   * @param openScreen  屏幕方向
   * @param isHistory   是否包含在History中
   * @param isOutSystem 是否系统浏览器打开，否则内置WebView
   */
  public void onOpenUrl(String url, int openScreen, boolean isHistory, boolean isOutSystem);

  /**
   * 请求开播
   *
   * @param isLoop 是否为LOOP直播
   * @param screen 屏幕方向
   */
  public void onStartLive(boolean isLoop, int screen);

  /**
   * 请求启动分享直播
   *
   * @param channel 分享渠道
   */
  public void onStartChannelLive(String channel);


  /**
   * 请求停止直播
   */
  public void onStopLive();

  /**
   * 直播间已经WebLoad完成
   */
  public void onLiveWidgetLoaded();

  /**
   * 直播间已经被关闭
   */
  public void onLiveWidgetClosed();

  /**
   * 来自直播间页面的Toast提示
   *
   * @param toast 文案
   */
  public void onToast(String toast);

  /**
   * 请求获取授权
   */
  public void onRequireAuthorize();
}
