/*
 * Forwards each support-check result unchanged to its own native OnCheckSupportResult method.
 */
package com.tencent.wx.gamelive.event;

public class CheckSupportCallback implements ICheckSupportCallback {
  @Override
  public void onResult(int support, String msg) {
    OnCheckSupportResult(support, msg);
  }

  private native void OnCheckSupportResult(int support, String msg);
}
