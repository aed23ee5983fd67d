/*
 * Describes one piece of answer content as a JCE struct with twenty-five optional tags, 1 through
 * 25. Most are strings, plus a nested AnswerElement at tag 13, a QuestionElement list at tag 15
 * and an int at tag 21. readFrom and writeTo walk the tags in the same ascending order, and only
 * those tag numbers matter on the wire, not the field declaration order. A new field therefore
 * needs a fresh tag in both methods.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class AnswerComponent
  extends JceStruct
{
  public String ams_id = "";
  public AnswerElement element = null;
  /**
   * This sample AnswerElement, and the one-element cache_question list below, are built once in
   * the static block. They only serve as type hints for inputStream.read when decoding tags 13 and
   * 15, and are not filled from the stream.
   */
  static AnswerElement cache_element;
  public int time_period = 0;
  public String text = "";
  public String url = "";
  public String resource_id = "";
  public String name = "";
  public String card_image = "";
  public String image = "";
  public String content_type = "";
  public String content = "";
  public String id = "";
  public String title = "";
  public String desc = "";
  public String red_switch = "";
  public String question_id = "";
  public ArrayList<QuestionElement> question = null;
  static ArrayList<QuestionElement> cache_question;
  public String package_name = "";
  public String group_id = "";
  public String tool_name = "";
  public String tool_desc = "";
  public String app_index = "";
  public String tool_data = "";
  public String err_msg = "";
  public String link_word = "";
  
  static
  {
    cache_element = new AnswerElement();
    cache_question = new ArrayList();
    cache_question.add(new QuestionElement());
  }
  
  public AnswerComponent() {}
  
  /**
   * Parameters are listed in tag order 1 to 25, which differs from the field declaration order
   * above. Each argument is stored as given, so null is accepted here, and writeTo then leaves
   * that tag out.
   */
  public AnswerComponent(String text, String url, String resource_id, String name, String card_image, String image, String content_type, String content, String id, String title, String desc, String red_switch, AnswerElement element, String question_id, ArrayList<QuestionElement> question, String package_name, String ams_id, String group_id, String tool_name, String tool_desc, int time_period, String app_index, String tool_data, String err_msg, String link_word)
  {
    this.text = text;
    this.url = url;
    this.resource_id = resource_id;
    this.name = name;
    this.card_image = card_image;
    this.image = image;
    this.content_type = content_type;
    this.content = content;
    this.id = id;
    this.title = title;
    this.desc = desc;
    this.red_switch = red_switch;
    this.element = element;
    this.question_id = question_id;
    this.question = question;
    this.package_name = package_name;
    this.ams_id = ams_id;
    this.group_id = group_id;
    this.tool_name = tool_name;
    this.tool_desc = tool_desc;
    this.time_period = time_period;
    this.app_index = app_index;
    this.tool_data = tool_data;
    this.err_msg = err_msg;
    this.link_word = link_word;
  }
  
  /**
   * Every tag is read as optional, so an absent string tag leaves its field null instead of the
   * empty default, and an absent element or question list leaves those null as well. The null
   * checks in writeTo are what let such a partly filled object be written back.
   */
  public void readFrom(JceInputStream inputStream)
  {
    this.text = inputStream.readString(1, false);
    this.url = inputStream.readString(2, false);
    this.resource_id = inputStream.readString(3, false);
    this.name = inputStream.readString(4, false);
    this.card_image = inputStream.readString(5, false);
    this.image = inputStream.readString(6, false);
    this.content_type = inputStream.readString(7, false);
    this.content = inputStream.readString(8, false);
    this.id = inputStream.readString(9, false);
    this.title = inputStream.readString(10, false);
    this.desc = inputStream.readString(11, false);
    this.red_switch = inputStream.readString(12, false);
    this.element = ((AnswerElement)inputStream.read(cache_element, 13, false));
    this.question_id = inputStream.readString(14, false);
    this.question = ((ArrayList)inputStream.read(cache_question, 15, false));
    this.package_name = inputStream.readString(16, false);
    this.ams_id = inputStream.readString(17, false);
    this.group_id = inputStream.readString(18, false);
    this.tool_name = inputStream.readString(19, false);
    this.tool_desc = inputStream.readString(20, false);
    // The current value is passed as the fallback, so when tag 21 is absent time_period keeps what
    // it held, which is 0 on a fresh object.
    this.time_period = inputStream.read(this.time_period, 21, false);
    this.app_index = inputStream.readString(22, false);
    this.tool_data = inputStream.readString(23, false);
    this.err_msg = inputStream.readString(24, false);
    this.link_word = inputStream.readString(25, false);
  }
  
  /**
   * Each reference field is written only when non-null, so an object decoded from a stream with
   * gaps writes back just the tags it received.
   */
  public void writeTo(JceOutputStream outputStream)
  {
    if (this.text != null) {
      outputStream.write(this.text, 1);
    }
    if (this.url != null) {
      outputStream.write(this.url, 2);
    }
    if (this.resource_id != null) {
      outputStream.write(this.resource_id, 3);
    }
    if (this.name != null) {
      outputStream.write(this.name, 4);
    }
    if (this.card_image != null) {
      outputStream.write(this.card_image, 5);
    }
    if (this.image != null) {
      outputStream.write(this.image, 6);
    }
    if (this.content_type != null) {
      outputStream.write(this.content_type, 7);
    }
    if (this.content != null) {
      outputStream.write(this.content, 8);
    }
    if (this.id != null) {
      outputStream.write(this.id, 9);
    }
    if (this.title != null) {
      outputStream.write(this.title, 10);
    }
    if (this.desc != null) {
      outputStream.write(this.desc, 11);
    }
    if (this.red_switch != null) {
      outputStream.write(this.red_switch, 12);
    }
    if (this.element != null) {
      outputStream.write(this.element, 13);
    }
    if (this.question_id != null) {
      outputStream.write(this.question_id, 14);
    }
    if (this.question != null) {
      outputStream.write(this.question, 15);
    }
    if (this.package_name != null) {
      outputStream.write(this.package_name, 16);
    }
    if (this.ams_id != null) {
      outputStream.write(this.ams_id, 17);
    }
    if (this.group_id != null) {
      outputStream.write(this.group_id, 18);
    }
    if (this.tool_name != null) {
      outputStream.write(this.tool_name, 19);
    }
    if (this.tool_desc != null) {
      outputStream.write(this.tool_desc, 20);
    }
    // time_period is an int and cannot be null, so tag 21 is always emitted and a receiver sees it
    // even when it is 0.
    outputStream.write(this.time_period, 21);
    if (this.app_index != null) {
      outputStream.write(this.app_index, 22);
    }
    if (this.tool_data != null) {
      outputStream.write(this.tool_data, 23);
    }
    if (this.err_msg != null) {
      outputStream.write(this.err_msg, 24);
    }
    if (this.link_word != null) {
      outputStream.write(this.link_word, 25);
    }
  }
}
