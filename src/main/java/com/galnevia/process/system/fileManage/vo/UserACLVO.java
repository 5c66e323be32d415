/*
 * Pairs a user or group entry's id, name, code and description with its own BaseACL and forwards
 * each permission call to it. As a result, setFileACL only adds bits and getFileACLStr lists the
 * granted ones.
 */
package com.galnevia.process.system.fileManage.vo;

public class UserACLVO {

  public int grouporuser; //1:群组; 0: 用户
  public int aclid;
  public String name = "";
  public String code = "";
  public String description = "";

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
