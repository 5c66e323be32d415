package com.galnevia.process.system.fileManage.vo;

public class BaselineFile {
  public int fileid;
  public String filename = "";
  public String filepath = "";
  //文件版本 主版本+副版本(以“.”作为连接) ，如：1.2.xxxxxxxx 表示主版本1，副版本2
  public String filever = ""; //文件版本
  /**
   * This is a bit value, so test it against controlflag with a bitwise AND rather than with
   * equality.
   */
  public int filetype; //文件类型 注意：位值，与当前表中的 controlflag 是与的关系
}
