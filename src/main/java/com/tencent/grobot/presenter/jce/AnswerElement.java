/*
 * Carries a single element of answer content as a JCE struct of eight optional string tags, 1 to
 * 8, and is nested inside AnswerComponent at tag 13. Its eight tags use the same numbers and field
 * names as the first eight of AnswerComponent, and readFrom and writeTo pair each field with the
 * same tag.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AnswerElement
  extends JceStruct
{
  public String text = "";
  public String url = "";
  public String resource_id = "";
  public String name = "";
  public String card_image = "";
  public String image = "";
  public String content_type = "";
  public String content = "";
  
  public AnswerElement() {}
  
  public AnswerElement(String text, String url, String resource_id, String name, String card_image, String image, String content_type, String content)
  {
    this.text = text;
    this.url = url;
    this.resource_id = resource_id;
    this.name = name;
    this.card_image = card_image;
    this.image = image;
    this.content_type = content_type;
    this.content = content;
  }
  
  /**
   * All tags are read as optional, so a short stream yields an element whose missing fields are
   * null rather than empty strings.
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
  }
  
  /**
   * Null fields are skipped, so writing back a partly decoded element emits only the tags it
   * actually held.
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
  }
}
