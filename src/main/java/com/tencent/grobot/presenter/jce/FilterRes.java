/*
 * Holds the result for a text as a JCE struct, with text and msg at required tags 1 and 2 and a
 * float dirtyFlag at required tag 3. writeTo emits all three tags, and readFrom needs all three to
 * be present.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FilterRes
  extends JceStruct
{
  public float dirtyFlag = 0.0F;
  public String text = "";
  public String msg = "";
  
  public FilterRes() {}
  
  public FilterRes(String text, String msg, float dirtyFlag)
  {
    this.text = text;
    this.msg = msg;
    this.dirtyFlag = dirtyFlag;
  }
  
  public void readFrom(JceInputStream inputStream)
  {
    this.text = inputStream.readString(1, true);
    this.msg = inputStream.readString(2, true);
    // Passing the current float value selects the float overload of read and also supplies the
    // fallback type.
    this.dirtyFlag = inputStream.read(this.dirtyFlag, 3, true);
  }
  
  public void writeTo(JceOutputStream outputStream)
  {
    outputStream.write(this.text, 1);
    outputStream.write(this.msg, 2);
    outputStream.write(this.dirtyFlag, 3);
  }
}
