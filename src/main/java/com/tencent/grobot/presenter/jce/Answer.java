/*
 * Holds one answer to a question as a JCE struct. question_id and answer_id are required tags 1
 * and 2, and the AnswerItem and OptionItem lists are optional tags 3 and 4. readFrom and writeTo
 * use the same tag numbers, so whatever one writes the other rebuilds.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class Answer
  extends JceStruct
{
  /**
   * Each cache list is given one empty element in the static block. It is only a type sample that
   * tells inputStream.read which element type to decode for tags 3 and 4.
   */
  static ArrayList<AnswerItem> cache_AnswerList = new ArrayList();
  static ArrayList<OptionItem> cache_OptionList;
  public ArrayList<AnswerItem> AnswerList = null;
  public ArrayList<OptionItem> OptionList = null;
  public String answer_id = "";
  public String question_id = "";
  
  static
  {
    cache_AnswerList.add(new AnswerItem());
    cache_OptionList = new ArrayList();
    cache_OptionList.add(new OptionItem());
  }
  
  public Answer() {}
  
  public Answer(String question_id, String answer_id, ArrayList<AnswerItem> answerList, ArrayList<OptionItem> optionList)
  {
    this.question_id = question_id;
    this.answer_id = answer_id;
    this.AnswerList = answerList;
    this.OptionList = optionList;
  }
  
  public void readFrom(JceInputStream inputStream)
  {
    this.question_id = inputStream.readString(1, true);
    this.answer_id = inputStream.readString(2, true);
    this.AnswerList = ((ArrayList)inputStream.read(cache_AnswerList, 3, false));
    this.OptionList = ((ArrayList)inputStream.read(cache_OptionList, 4, false));
  }
  
  public void writeTo(JceOutputStream outputStream)
  {
    outputStream.write(this.question_id, 1);
    outputStream.write(this.answer_id, 2);
    if (this.AnswerList != null) {
      outputStream.write(this.AnswerList, 3);
    }
    if (this.OptionList != null) {
      outputStream.write(this.OptionList, 4);
    }
  }
}
