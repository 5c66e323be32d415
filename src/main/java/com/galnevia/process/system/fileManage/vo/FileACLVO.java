/*
 * Pairs a file or folder id and name with its own BaseACL and forwards every permission call to
 * it. As a result, setFileACL only adds bits and the has methods test them.
 */
package com.galnevia.process.system.fileManage.vo;

public class FileACLVO {

  public int filetype; //0:文件,1:文件夹
  public int fileid;
  public String name = "";

  private BaseACL acl = new BaseACL();

  public void setFileACL(int fileacl){
    acl.setFileACL(fileacl);
  }

  public int getFileACLInt(){
    return acl.getFileACLInt();
  }

  public String getFileACLStr(){
    return acl.getFileACLStr();
  }

  public boolean hasRead(){
    return acl.hasRead();
  }

  public boolean hasWrite(){
    return acl.hasWrite();
  }

  public boolean hasBaseline(){
    return acl.hasBaseline();
  }

  public boolean hasManage(){
    return acl.hasManage();
  }

}
