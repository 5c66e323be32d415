/*
 * Describes one team member as a resource, with its resource id, user id, type name, start and end
 * strings, modification details and a deletion flag, held in a mutable bean with plain accessors.
 */
package com.galnevia.process.resource.vo;

public class TeamMemberVO  {

  /**
   * 人名
   */
  private String name;
  
  private String description;
  /**
   * Kept separate from userid, and each has its own getter and setter.
   */
  private int id; // 对应的资源ID
  private int userid;
  /**
   * These four strings start as "", whereas name and description start as null.
   */
  private String resourceTypeName = "";
  private String userstart="";
  private String userend="";
  private String modifydate="";
  private int modifyperson;
  /**
   * Stored as an int, not a boolean; nothing in this class limits its values.
   */
  private int delflag;
  
  /**
   * A public field with no accessor, so callers read and write it directly; it defaults to false.
   */
  public boolean isselfmanage;
  
  public String getDescription() {
	  return description;
  }
  
  public String getName() {
	  return name;
  }
  
  public void setDescription(String description) {
	  this.description = description;
  }
  
  public void setName(String name) {
	  this.name = name;
  }
  
  
  public int getId() {
    return id;
  }
  
  public int getUserid()
  {
	  return userid;
  }
  
  /**
   * Same effect as the other setters, though the parameter is named i.
   */
  public void setId(int i) {
    id = i;
  }
  
  public void setUserid(int userid) {
	 this.userid = userid;
  }
  
  public int getDelflag() {
    return delflag;
  }
  public String getModifydate() {
    return modifydate;
  }
  public int getModifyperson() {
    return modifyperson;
  }
  public String getUserend() {
    return userend;
  }
  public String getUserstart() {
    return userstart;
  }
  
  
  public void setDelflag(int delflag) {
    this.delflag = delflag;
  }
  public void setModifydate(String modifydate) {
    this.modifydate = modifydate;
  }
  public void setModifyperson(int modifyperson) {
    this.modifyperson = modifyperson;
  }
  public void setUserend(String userend) {
    this.userend = userend;
  }
  
  public void setUserstart(String userstart) {
    this.userstart = userstart;
  }

  public String getResourceTypeName() {
    return resourceTypeName;
  }

  public void setResourceTypeName(String resourceTypeName) {
    this.resourceTypeName = resourceTypeName;
  }
  
  
}
