/*
 * Groups a folder type, a project id and its parent project id with four raw lists of folder or
 * document ids; every member is a plain field with a getter and a setter. The int and long fields
 * start at 0. The four lists start null and stay null until their setters are called, so readers
 * must check for null.
 */
package com.galnevia.process.system.fileManage.vo;

public class FIlePathVO {
 //项目相关ID，合同和商机查阅文档时，用单独的接口，foldtype 用于区分项目，合同和
  //商机。
  private int foldertype = 0;//0 项目;1  合同;2 商机
  private long projectID = 0;
  private long parentprojectID = 0;//配置文件中当前版本的父项目的项目ID
  private  java.util.List allfoldersList;
  private  java.util.List projectfoldersList;
  private java.util.List contractlist;  //合同基本信息相关的文档ID列表
  private java.util.List methodteList; //项目方法中的初始化工作模块 相关的文档ID列表
  /**
   * @return Returns the contractlist.
   */
  public java.util.List getContractlist() {
    // Returns the stored reference, or null if setContractlist was never called.
    return contractlist;
  }
  /**
   * @param contractlist The contractlist to set.
   */
  public void setContractlist(java.util.List contractlist) {
    // Stores the given list itself, not a copy, so the caller's later changes show through the
    // getter.
    this.contractlist = contractlist;
  }
  /**
   * @return Returns the methodteList.
   */
  public java.util.List getMethodteList() {
    return methodteList;
  }
  /**
   * @param methodteList The methodteList to set.
   */
  public void setMethodteList(java.util.List methodteList) {
    this.methodteList = methodteList;
  }
  //---get/set
  public int getFoldertype() {
    return foldertype;
  }
  public void setFoldertype(int foldertype) {
    this.foldertype = foldertype;
  }
  public long getProjectID() {
    return projectID;
  }
  public void setProjectID(long projectID) {
    this.projectID = projectID;
  }
  public long getParentprojectID() {
    return parentprojectID;
  }
  public void setParentprojectID(long parentprojectID) {
    this.parentprojectID = parentprojectID;
  }
  public  java.util.List getAllfoldersList() {
    return allfoldersList;
  }
  public void setAllfoldersList( java.util.List allfoldersList) {
    this.allfoldersList = allfoldersList;
  }
  public  java.util.List getProjectfoldersList() {
    return projectfoldersList;
  }
  public void setProjectfoldersList( java.util.List projectfoldersList) {
    this.projectfoldersList = projectfoldersList;
  }

}
