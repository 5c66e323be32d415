/*
 * Holds one version entry of a file or folder: its version, user, date, remark and name.
 */
package com.galnevia.process.system.fileManage.vo;

public class FileVerVO {

 public int filetype; //0:文件,1:文件夹
 public int fileid;
 public String filever = "";
 public String fileuser = "";
 public String filedate = "";
 public String fileremark = "";
 public String filename = "";

}
