/*
 * Wraps one text value as a JCE struct with a single required tag 1, which writeTo emits and
 * readFrom reads back.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FilterReq
  extends JceStruct
{
  public String text = "";
  
  public FilterReq() {}
  
  public FilterReq(String text)
  {
    this.text = text;
  }
  
  public void readFrom(JceInputStream inputStream)
  {
    this.text = inputStream.readString(1, true);
  }
  
  public void writeTo(JceOutputStream outputStream)
  {
    outputStream.write(this.text, 1);
  }
}
