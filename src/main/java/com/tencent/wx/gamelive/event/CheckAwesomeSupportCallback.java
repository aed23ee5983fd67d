/*
 * Forwards each support-check result unchanged to the native OnCheckAwesomeSupportResult method.
 */
package com.tencent.wx.gamelive.event;

public class CheckAwesomeSupportCallback implements ICheckSupportCallback {
  @Override
  public void onResult(int support, String msg) {
    OnCheckAwesomeSupportResult(support, msg);
  }

  private native void OnCheckAwesomeSupportResult(int support, String msg);
}
