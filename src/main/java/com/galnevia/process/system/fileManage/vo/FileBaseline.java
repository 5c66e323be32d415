/*
 * Ties a version string to a baseline, which stays null until assigned.
 */
package com.galnevia.process.system.fileManage.vo;

/**
 * 文件基线
 */
public class FileBaseline {

  public BaselineInfo baseline = null;
  public String filever = ""; //版本号

}
