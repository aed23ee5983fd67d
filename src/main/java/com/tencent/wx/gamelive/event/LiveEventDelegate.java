/*
 * Implements the live-room event interface by passing every callback, with its arguments
 * unchanged, to a matching private native method. Live-room events delivered to this Java object
 * therefore reach native code. It holds no state and does no checks of its own.
 */
package com.tencent.wx.gamelive.event;

public class LiveEventDelegate implements ILiveEventDelegate {

  @Override
  public void onExtraEvent(String event) {
    extraEvent(event);
  }

  @Override
  public void onOpenUrl(String url, int openScreen, boolean isHistory, boolean isOutSystem) {
    openUrl(url, openScreen, isHistory, isOutSystem);
  }

  @Override
  public void onStartLive(boolean isLoop, int screen) {
    // isLoop goes into the native parameter named isDelay without any change.
    startLive(isLoop, screen);
  }

  @Override
  public void onStartChannelLive(String channel) {
    startChannelLive(channel);
  }

  @Override
  public void onStopLive() {
    stopLive();
  }

  @Override
  public void onLiveWidgetLoaded() {
    liveWidgetLoaded();
  }

  @Override
  public void onLiveWidgetClosed() {
    liveWidgetClosed();
  }

  @Override
  public void onToast(String toast) {
    toast(toast);
  }

  @Override
  public void onRequireAuthorize() {
    requireAuthorize();
  }

  private native void extraEvent(String event);

  private native void openUrl(String url, int openScreen, boolean isHistory, boolean isOutSystem);

  private native void startLive(boolean isDelay, int screen);

  private native void startChannelLive(String channel);

  private native void stopLive();

  private native void liveWidgetLoaded();

  private native void liveWidgetClosed();

  private native void toast(String toast);

  private native void requireAuthorize();
}
