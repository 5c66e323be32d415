package com.galnevia.process.system.fileManage.vo;

/**
 * 基线版本管理
 */
public class BaselineInfo {

  /**
   * Every field starts as an empty string, so an unset value reads as "" rather than null.
   */
  public String id = ""; //流水号
  public String name = ""; //基线名称
  public String crtdate = ""; //创建日期
  public String crtperson = ""; //创建人，ACL群组及用户的，“i”或“g”最为标识开头
  public String remark = ""; //描述

}
