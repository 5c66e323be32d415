/*
 * Describes one folder node through plain getters and setters without checks: its id, parent id,
 * name, path, owning object, tree type, file count and last change. Strings start as "" and ints
 * as 0. The public allChild list starts empty for each instance. Nothing in the class adds to that
 * list or checks it against parentID, so whoever builds a tree must fill it.
 */
package com.galnevia.process.system.fileManage.vo;

import java.util.ArrayList;

public class FloderInfoVO {
  //描述 folder name ,folder id ,father id
  private String remark = "";
  private String foldename = "";
  private int foldeID;
  private int ismantory;
  private String sequencekey = "";
  /**
   * Links to the parent folder by id only; the class keeps no reference to the parent object.
   */
  private int parentID;
  private int objectID; //0 项目；1合同；2商机 项目ID
  private String modifyDate = "";
  private int modifyPerson;
  private int objecttype; //树的类型 syFolder表中的第一级数据，树种类型
  private String folderpath = ""; //路径
  /**
   * A stored count set from outside; the class does not count files itself.
   */
  private int filecount; //文件件数

  //临时使用数据
  public java.util.List allChild = new ArrayList(); //所有子文件夹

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

  public int getObjectID() {
    return objectID;
  }

  public void setObjectID(int objectID) {
    this.objectID = objectID;
  }
  /**
   * Returns the stored id as is, which is 0 if it was never set.
   */
  public int getParentID() {
    return parentID;
  }
  public void setParentID(int parentID) {
    this.parentID = parentID;
  }
  public int getFoldeID() {
    return foldeID;
  }
  public void setFoldeID(int foldeID) {
    this.foldeID = foldeID;
  }
  public String getFoldename() {
    return foldename;
  }
  public void setFoldename(String foldename) {
    this.foldename = foldename;
  }
  public int getIsmantory() {
    return ismantory;
  }
  public void setIsmantory(int ismantory) {
    this.ismantory = ismantory;
  }
  public String getRemark() {
    return remark;
  }
  public void setRemark(String remark) {
    this.remark = remark;
  }
  public String getSequencekey() {
    return sequencekey;
  }
  public void setSequencekey(String sequencekey) {
    this.sequencekey = sequencekey;
  }
  public int getObjecttype() {
    return objecttype;
  }
  public void setObjecttype(int objecttype) {
    this.objecttype = objecttype;
  }
  public String getFolderpath() {
    return folderpath;
  }
  public void setFolderpath(String folderpath) {
    this.folderpath = folderpath;
  }
  public int getFilecount() {
    return filecount;
  }
  public void setFilecount(int filecount) {
    this.filecount = filecount;
  }
}
