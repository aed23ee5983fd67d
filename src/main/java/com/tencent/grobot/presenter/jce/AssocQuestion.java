/*
 * Pairs a question text and its id with an int weight as a JCE struct whose tags start at 0, while
 * every other struct here starts at 1. Here question is tag 0, question_id is tag 1 and weight is
 * tag 2, and all three are optional.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AssocQuestion
  extends JceStruct
{
  public String question = "";
  public String question_id = "";
  public int weight = 0;
  
  public AssocQuestion() {}
  
  public AssocQuestion(String question, String question_id, int weight)
  {
    this.question = question;
    this.question_id = question_id;
    this.weight = weight;
  }
  
  public void readFrom(JceInputStream inputStream)
  {
    this.question = inputStream.readString(0, false);
    this.question_id = inputStream.readString(1, false);
    this.weight = inputStream.read(this.weight, 2, false);
  }
  
  public void writeTo(JceOutputStream outputStream)
  {
    if (this.question != null) {
      outputStream.write(this.question, 0);
    }
    if (this.question_id != null) {
      outputStream.write(this.question_id, 1);
    }
    // weight is always written, so a receiver sees tag 2 even when it is 0.
    outputStream.write(this.weight, 2);
  }
}
