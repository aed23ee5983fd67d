/*
 * Carries a result code and message for a gift request as a JCE struct, with errCode at required
 * tag 1 and errMsg at required tag 2.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GiftResponse
  extends JceStruct
{
  public int errCode = 0;
  /**
   * A new object starts with code 0 and the message "success" until readFrom or the two-argument
   * constructor replaces them.
   */
  public String errMsg = "success";
  
  public GiftResponse() {}
  
  public GiftResponse(int errCode, String errMsg)
  {
    this.errCode = errCode;
    this.errMsg = errMsg;
  }
  
  public void readFrom(JceInputStream inputStream)
  {
    this.errCode = inputStream.read(this.errCode, 1, true);
    this.errMsg = inputStream.readString(2, true);
  }
  
  public void writeTo(JceOutputStream outputStream)
  {
    outputStream.write(this.errCode, 1);
    outputStream.write(this.errMsg, 2);
  }
}
