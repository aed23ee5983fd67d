/*
 * Groups a list of AnswerComponent entries under a one-byte tpl_type for JCE transfer, with
 * tpl_type at tag 1 and the optional list at tag 2. Answer and AskRes carry lists of this struct
 * in turn.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class AnswerItem
  extends JceStruct
{
  public ArrayList<AnswerComponent> content = null;
  public byte tpl_type = 0;
  /**
   * Holds one empty AnswerComponent, added in the static block, so that inputStream.read knows the
   * list's element type when decoding tag 2.
   */
  static ArrayList<AnswerComponent> cache_content;
  
  static
  {
    cache_content = new ArrayList();
    cache_content.add(new AnswerComponent());
  }
  
  public AnswerItem() {}
  
  public AnswerItem(byte tpl_type, ArrayList<AnswerComponent> content)
  {
    this.tpl_type = tpl_type;
    this.content = content;
  }
  
  public void readFrom(JceInputStream inputStream)
  {
    this.tpl_type = inputStream.read(this.tpl_type, 1, false);
    this.content = ((ArrayList)inputStream.read(cache_content, 2, false));
  }
  
  public void writeTo(JceOutputStream outputStream)
  {
    outputStream.write(this.tpl_type, 1);
    if (this.content != null) {
      outputStream.write(this.content, 2);
    }
  }
}
