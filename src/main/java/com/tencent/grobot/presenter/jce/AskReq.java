/*
 * Holds a question request as a JCE struct. questionId, robotType and optionType are optional,
 * while question, filter and certificate are required tags 2, 3 and 6. writeTo uses the same tags
 * and skips only a null questionId.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AskReq
  extends JceStruct
{
  public String questionId = "";
  public String question = "";
  public String filter = "";
  public int robotType = 0;
  public int optionType = 0;
  public String certificate = "";
  
  public AskReq() {}
  
  public AskReq(String questionId, String question, String filter, int robotType, int optionType, String certificate)
  {
    this.questionId = questionId;
    this.question = question;
    this.filter = filter;
    this.robotType = robotType;
    this.optionType = optionType;
    this.certificate = certificate;
  }
  
  public void readFrom(JceInputStream inputStream)
  {
    this.questionId = inputStream.readString(1, false);
    // Tags 2, 3 and 6 are read as required, so decoding fails when one of them is absent. Tags 1,
    // 4 and 5 instead fall back to null or to the field's current value.
    this.question = inputStream.readString(2, true);
    this.filter = inputStream.readString(3, true);
    this.robotType = inputStream.read(this.robotType, 4, false);
    this.optionType = inputStream.read(this.optionType, 5, false);
    this.certificate = inputStream.readString(6, true);
  }
  
  public void writeTo(JceOutputStream outputStream)
  {
    if (this.questionId != null) {
      outputStream.write(this.questionId, 1);
    }
    outputStream.write(this.question, 2);
    outputStream.write(this.filter, 3);
    outputStream.write(this.robotType, 4);
    outputStream.write(this.optionType, 5);
    outputStream.write(this.certificate, 6);
  }
}
