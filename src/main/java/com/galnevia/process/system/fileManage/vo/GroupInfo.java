/*
 * Describes a group and collects its members. addMember appends to a private list that starts
 * empty, with no duplicate check, and getMemberList returns that same list, not a copy.
 */
package com.galnevia.process.system.fileManage.vo;

import java.util.ArrayList;

public class GroupInfo {
  public int groupid;
  public String groupname = ""; //群组名
  public String description = ""; //群组描述
  public String member = ""; //群组记录
  public int delflag; //0:正常; 1:删除

  private java.util.List memberlist = new ArrayList();

  public void addMember(GroupUserInfo userinfo){
    memberlist.add(userinfo);
  }
  public java.util.List getMemberList(){
    return memberlist;
  }
}
