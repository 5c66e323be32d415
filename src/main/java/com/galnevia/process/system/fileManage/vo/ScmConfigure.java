/*
 * Holds one project's SCM connection settings: database id and name, host, port as text, login,
 * paths, flag and change record.
 */
package com.galnevia.process.system.fileManage.vo;

public class ScmConfigure {
  public int projectid;
  public int dbid;
  public String dbname = "";
  public String host = "";
  public String port = "";
  public String folderpath = "";
  public String loginname = "";
  public String password = "";
  public int flag;
  public int modifyPerson;
  public String modifyDate;
  public String description = "";
  public String scmpath = "";
}
