/*
 * Holds the parameters of a gift request as a JCE struct of eleven string fields, each a required
 * tag from 1 (amsId) to 11 (gameCode). readFrom and writeTo handle the tags in the same order. The
 * constructor takes its arguments in that tag order too, which differs from the alphabetical field
 * order above.
 */
package com.tencent.grobot.presenter.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GiftRequest
  extends JceStruct
{
  public String accType = "";
  public String amsId = "";
  /**
   * areaId alone starts as "0" instead of an empty string. The constructor and readFrom both
   * overwrite it, so this default only remains on an object built with the no-argument constructor
   * and not read into.
   */
  public String areaId = "0";
  public String certificate = "";
  public String gameCode = "";
  public String groupId = "";
  public String openId = "";
  public String partitionId = "";
  public String platId = "";
  public String roleId = "";
  public String source = "";
  
  public GiftRequest() {}
  
  public GiftRequest(String amsId, String groupId, String openId, String source, String certificate, String accType, String platId, String areaId, String partitionId, String roleId, String gameCode)
  {
    this.amsId = amsId;
    this.groupId = groupId;
    this.openId = openId;
    this.source = source;
    this.certificate = certificate;
    this.accType = accType;
    this.platId = platId;
    this.areaId = areaId;
    this.partitionId = partitionId;
    this.roleId = roleId;
    this.gameCode = gameCode;
  }
  
  public void readFrom(JceInputStream inputStream)
  {
    this.amsId = inputStream.readString(1, true);
    this.groupId = inputStream.readString(2, true);
    this.openId = inputStream.readString(3, true);
    this.source = inputStream.readString(4, true);
    this.certificate = inputStream.readString(5, true);
    this.accType = inputStream.readString(6, true);
    this.platId = inputStream.readString(7, true);
    this.areaId = inputStream.readString(8, true);
    this.partitionId = inputStream.readString(9, true);
    this.roleId = inputStream.readString(10, true);
    this.gameCode = inputStream.readString(11, true);
  }
  
  /**
   * Every field is written without a null check, so all eleven must be non-null before writing.
   * The no-argument constructor leaves them as empty strings, or "0" for areaId, which meets that.
   */
  public void writeTo(JceOutputStream outputStream)
  {
    outputStream.write(this.amsId, 1);
    outputStream.write(this.groupId, 2);
    outputStream.write(this.openId, 3);
    outputStream.write(this.source, 4);
    outputStream.write(this.certificate, 5);
    outputStream.write(this.accType, 6);
    outputStream.write(this.platId, 7);
    outputStream.write(this.areaId, 8);
    outputStream.write(this.partitionId, 9);
    outputStream.write(this.roleId, 10);
    outputStream.write(this.gameCode, 11);
  }
}
