/*
 * Collects the criteria of a file search as strings through getters and setters, with no checks or
 * parsing. Every field starts as "", so an unset criterion reads as an empty string rather than
 * null. Setters accept null, which then replaces that default. Size, type id, status and the two
 * dates are kept as text, and this class does no conversion or range check on them.
 */
package com.galnevia.process.system.fileManage.vo;

public class SearchFileVO {

  private String fileName = "";                       ////文件名称
  private String  contents = "";                      ////文件内容
  private String  scopeObj = "";                      ////查找范围对象
  private String  relateObj = "";                      ////信息关联
  private String  fileTypeID = "";                 ////文件类型编号
  private String  fileStatus = "";                 ////文件状态
  private String  fileSize = "";                        ////文件大小
  /**
   * Pairs with endModifyDate as the bounds of a modification time range; nothing here checks that
   * the start comes before the end.
   */
  private String  startModifyDate = "";                  ////修改时间范围开始
  private String  endModifyDate = "";                  ////修改时间范围结束
  private String  modifyPerson = "";                 ////修改人




  /**
   * Getters return the stored string as is, or empty if it was never set.
   */
  public String getContents() {
    return contents;
  }
  public void setContents(String contents) {
    this.contents = contents;
  }
  public String getEndModifyDate() {
    return endModifyDate;
  }
  public void setEndModifyDate(String endModifyDate) {
    this.endModifyDate = endModifyDate;
  }
  public String getFileName() {
    return fileName;
  }
  public void setFileName(String fileName) {
    this.fileName = fileName;
  }
  public String getFileSize() {
    return fileSize;
  }
  public void setFileSize(String fileSize) {
    this.fileSize = fileSize;
  }
  public String getFileStatus() {
    return fileStatus;
  }
  public void setFileStatus(String fileStatus) {
    this.fileStatus = fileStatus;
  }
  public String getFileTypeID() {
    return fileTypeID;
  }
  public void setFileTypeID(String fileTypeID) {
    this.fileTypeID = fileTypeID;
  }
  public String getModifyPerson() {
    return modifyPerson;
  }
  public void setModifyPerson(String modifyPerson) {
    this.modifyPerson = modifyPerson;
  }
  public String getRelateObj() {
    return relateObj;
  }
  public void setRelateObj(String relateObj) {
    this.relateObj = relateObj;
  }
  public String getScopeObj() {
    return scopeObj;
  }
  public void setScopeObj(String scopeObj) {
    this.scopeObj = scopeObj;
  }
  public String getStartModifyDate() {
    return startModifyDate;
  }
  public void setStartModifyDate(String startModifyDate) {
    this.startModifyDate = startModifyDate;
  }



}
