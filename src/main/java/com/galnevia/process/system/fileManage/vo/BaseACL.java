/*
 * Keeps a set of file permission bits (read 1, write 2, baseline 4, manage 8) in one int.
 * setFileACL only adds bits, each has method tests one bit, and getFileACLStr turns the set into a
 * comma separated label.
 */
package com.galnevia.process.system.fileManage.vo;

public class BaseACL {
  private String fileaclStr = ""; //文件权限字符串
  private int fileacl;//文件的ACL 权限

  //文件权限，可相或，注意是2的幂
  private static int ACL_READ = 1;
  private static int ACL_WRITE = 2;
  private static int ACL_BASELINE = 4;
  private static int ACL_MANAGE = 8;

  //生成权限字符串
  private String getFileACL(){
    StringBuffer aclStr = new StringBuffer();
    if((fileacl & ACL_READ)==ACL_READ){
      if(aclStr.length()>0) aclStr.append(",");
       aclStr.append("读");
    }
    if((fileacl & ACL_WRITE)==ACL_WRITE){
       if(aclStr.length()>0) aclStr.append(",");
       aclStr.append("写");
    }
    if((fileacl & ACL_BASELINE)==ACL_BASELINE){
       if(aclStr.length()>0) aclStr.append(",");
       aclStr.append("基线化");
    }
    if((fileacl & ACL_MANAGE)==ACL_MANAGE){
       if(aclStr.length()>0) aclStr.append(",");
       aclStr.append("管理");
    }
    return aclStr.toString();
  }

  //添加权限值（与已有权限相或）
  public void setFileACL(int fileacl){
    this.fileacl |= fileacl ;
  }

  public int getFileACLInt(){
    return fileacl;
  }

  public String getFileACLStr(){
    fileaclStr = getFileACL();
    return fileaclStr;
  }

  public boolean hasRead(){
    return (fileacl & ACL_READ) == ACL_READ;
  }

  public boolean hasWrite(){
    return (fileacl & ACL_WRITE) == ACL_WRITE;
  }

  public boolean hasBaseline(){
    return (fileacl & ACL_BASELINE) == ACL_BASELINE;
  }

  public boolean hasManage(){
    return (fileacl & ACL_MANAGE) == ACL_MANAGE;
  }


}
