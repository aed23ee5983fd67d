/*
 * Holds the reply to a question as a JCE struct. The identifiers at tags 1 to 5, the AnswerItem
 * list at tag 6, the OptionItem list at tag 7 and isLikeDisplay at tag 8 are all required, and
 * only timestamp at tag 9 is optional. writeTo emits all nine tags without null checks, so the
 * five strings and both lists have to be set before writing.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class AskRes
  extends JceStruct
{
  /**
   * Each sample list holds one empty element that tells inputStream.read which element type to
   * build for tags 6 and 7. cache_option is created at its declaration and cache_answer in the
   * static block, and both get their element there.
   */
  static ArrayList<AnswerItem> cache_answer;
  static ArrayList<OptionItem> cache_option = new ArrayList();
  public ArrayList<AnswerItem> answer = null;
  public ArrayList<OptionItem> option = null;
  /**
   * Defaults to true, so an object from the no-argument constructor reports true until a value is
   * read or assigned.
   */
  public boolean isLikeDisplay = true;
  public String gameId = "";
  public String source = "";
  public String openId = "";
  public String questionId = "";
  public String answerId = "";
  public int timestamp = 0;
  
  static
  {
    cache_answer = new ArrayList();
    cache_answer.add(new AnswerItem());
    cache_option.add(new OptionItem());
  }
  
  public AskRes() {}
  
  public AskRes(String gameId, String source, String openId, String questionId, String answerId, ArrayList<AnswerItem> answer, ArrayList<OptionItem> option, boolean isLikeDisplay, int timestamp)
  {
    this.gameId = gameId;
    this.source = source;
    this.openId = openId;
    this.questionId = questionId;
    this.answerId = answerId;
    this.answer = answer;
    this.option = option;
    this.isLikeDisplay = isLikeDisplay;
    this.timestamp = timestamp;
  }
  
  public void readFrom(JceInputStream inputStream)
  {
    this.gameId = inputStream.readString(1, true);
    this.source = inputStream.readString(2, true);
    this.openId = inputStream.readString(3, true);
    this.questionId = inputStream.readString(4, true);
    this.answerId = inputStream.readString(5, true);
    this.answer = ((ArrayList)inputStream.read(cache_answer, 6, true));
    this.option = ((ArrayList)inputStream.read(cache_option, 7, true));
    this.isLikeDisplay = inputStream.read(this.isLikeDisplay, 8, true);
    // This is the only optional tag: when it is absent, timestamp keeps its present value, which
    // is 0 on a new object.
    this.timestamp = inputStream.read(this.timestamp, 9, false);
  }
  
  public void writeTo(JceOutputStream outputStream)
  {
    outputStream.write(this.gameId, 1);
    outputStream.write(this.source, 2);
    outputStream.write(this.openId, 3);
    outputStream.write(this.questionId, 4);
    outputStream.write(this.answerId, 5);
    outputStream.write(this.answer, 6);
    outputStream.write(this.option, 7);
    outputStream.write(this.isLikeDisplay, 8);
    outputStream.write(this.timestamp, 9);
  }
}
