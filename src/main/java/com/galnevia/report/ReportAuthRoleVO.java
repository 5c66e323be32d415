/*
 * Holds one report permission role: its number, its type name and its role name, with both texts
 * starting empty.
 */
package com.galnevia.report;

/**
 * 报表权限角色
 */
public class ReportAuthRoleVO {
  /** 角色编号 */
  public int roleid;
  /** 角色类型 */
  public String roletype;
  /** 角色名称 */
  public String rolename;

  public ReportAuthRoleVO(){
    roletype = "";
    rolename = "";
  }

}
