/*
 * Holds one group member's id, name, code, department and staff type.
 */
package com.galnevia.process.system.fileManage.vo;

public class GroupUserInfo {
  public int userid;
  public String name = ""; //姓名
  public String code = ""; //编码
  public String department = ""; //部门
  public String restype = ""; //人员类型
}
