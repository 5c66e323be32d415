/*
 * Holds one characteristic value recorded for a team, keeping the value in string, integer and
 * date-time form together with modification details; it is a plain mutable bean with no logic
 * beyond its accessors.
 */
package com.galnevia.process.resource.vo;

public class TeamCharacVO {
  private int teamID;
  private int characID;
  private String name;
  /**
   * String fields given an initializer start as the empty string, so their getters return "" until
   * set, while name and type have none and start as null.
   */
  private String stringValue="";
  private int intValue;
  private int modifyPerson;
  private String remark="";
  
  
  /**
   * Date-time and modification date are kept as plain strings; nothing here parses or checks their
   * format.
   */
  private String dateTimeValue="";
  private String modifyDate="";
  private String characValueID="";
  private String type;
  
  public int getTeamID() {
    return teamID;
  }
  public void setTeamID(int teamID) {
    this.teamID = teamID;
  }
  public int getCharacID() {
    return characID;
  }
  public void setCharacID(int characID) {
    this.characID = characID;
  }
  public String getStringValue() {
    return stringValue;
  }
  public void setStringValue(String stringValue) {
    this.stringValue = stringValue;
  }
  public int getIntValue() {
    return intValue;
  }
  public void setIntValue(int intValue) {
    this.intValue = intValue;
  }
  public String getDateTimeValue() {
    return dateTimeValue;
  }
  public void setDateTimeValue(String dateTimeValue) {
    this.dateTimeValue = dateTimeValue;
  }
  public String getCharacValueID() {
    return characValueID;
  }
  public void setCharacValueID(String characValueID) {
    this.characValueID = characValueID;
  }
  public String getModifyDate() {
    return modifyDate;
  }
  public void setModifyDate(String modifyDate) {
    this.modifyDate = modifyDate;
  }
  public int getModifyPerson() {
    return modifyPerson;
  }
  public void setModifyPerson(int modifyPerson) {
    this.modifyPerson = modifyPerson;
  }
  public String getRemark() {
    return remark;
  }
  public void setRemark(String remark) {
    this.remark = remark;
  }
  public String getName() {
    return name;
  }
  public void setName(String name) {
    this.name = name;
  }
  
  public TeamCharacVO() {
    
  }
  
  /**
   * Fills only the characteristic id and value fields, so teamID and modifyPerson stay 0, name and
   * type stay null, and remark stays "".
   */
  public TeamCharacVO(int characID, 
      String stringValue, int intValue, String dateTimeValue,
      String modifyDate, String characValueID) {
    this.characID = characID;
    this.stringValue = stringValue;
    this.intValue = intValue;
    this.dateTimeValue = dateTimeValue;
    this.modifyDate = modifyDate;
    this.characValueID  = characValueID;
  }
public String getType() {
    return type;
}
  public void setType(String type) {
    this.type = type;
  }
  
  
}
