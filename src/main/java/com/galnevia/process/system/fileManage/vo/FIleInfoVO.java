/*
 * Carries one file record's data as a plain bean: each private field has a getter that returns it
 * as stored and a setter that overwrites it without checks. Besides plain attributes, it holds ids
 * linking the file to detail, info and business objects, a raw list of folders for batch moves,
 * and two public fields, clibstatus and statvo, that are read and written directly. No method
 * depends on another, so calls may come in any order.
 */
package com.galnevia.process.system.fileManage.vo;

public class FIleInfoVO {
  /**
   * Starts at 0 until setFileinfoid is called.
   */
  private int fileinfoid = 0;
  private String remark = "";
  private String uploadTime = "";
  private int uploadUser;
  /**
   * Unlike most string fields here, fileVersion, originalFileName and uploadUserName have no
   * initializer, so they read null until set.
   */
  private String fileVersion;
  /**
   * The only int field with a nonzero default: a fresh object reports category 1.
   */
  private int categoryID=1;
  private int stage;
  private String url = "";
  private int type;
  private int statusID=0;
  private String originalFileName;
  private String filename = "";
  private String uploadUserName;
  private String parentpath = ""; //父目录
  private String filesize = "";
  private int checkoutflag; //参见fileManage.jsp
  private int detailobjectid; //明细对象的ID,默认为项目,供管理参考,可以包含信息，交付件，里程碑等之一的ID
  private int relateobjecttype; //关联类型：1，信息；2，明细3,交付件
  private int infoobjectid;//信息对象的ID,也是供管理参考信息的ID,但唯一的,不会变的. infoobjectid=fileinfoid记录的ID(如果是信息对象关联的,如OA或外部文档: 需组织填入的资料);
  private int busiobjectid; //业务对象的ID，同一个业务的ID相同（不同版本，新旧文档）
  private String detailobjectName = "";
  private String infoobjectName = "";
  private String busiobjectName = "";
  /**
   * The three path fields parentpath, allpath and modelparentpath are set independently; none is
   * derived from another here.
   */
  private String allpath = "";
  /**
   * Plain int; this class applies no bit masking to it.
   */
  private int controlflag;
  private int fileworktype;
  private int foldeID;
  private String modelparentpath = "";//项目方法中关联要用到父目录
  // 文件目录更新时用到,供批量移动或修改的集合
  private java.util.List foldersList;
  /**
   * Public fields, read and written directly without accessors.
   */
  public String clibstatus = "";//浏览版本的废库记录状态,1:已删除; 2:保留; 3:已还原
  /**
   * Each FIleInfoVO gets its own FileStatVO, so its state bits start at 0 and hasscm at false
   * until they are set.
   */
  public FileStatVO statvo = new FileStatVO(); //版本控制的文件状态

  public int getFileinfoid() {
    return fileinfoid;
  }
  /**
   * Setters store values as given; for strings this includes null, which replaces the "" default.
   */
  public void setFileinfoid(int fileinfoid) {
    this.fileinfoid = fileinfoid;
  }
  public String getRemark() {
    return remark;
  }
  public void setRemark(String remark) {
    this.remark = remark;
  }
  public String getUploadTime() {
    return uploadTime;
  }
  public void setUploadTime(String uploadTime) {
    this.uploadTime = uploadTime;
  }
  public int getUploadUser() {
    return uploadUser;
  }
  public void setUploadUser(int uploadUser) {
    this.uploadUser = uploadUser;
  }
  public String getFileVersion() {
    return fileVersion;
  }
  public void setFileVersion(String fileVersion) {
    this.fileVersion = fileVersion;
  }
  public int getCategoryID() {
    return categoryID;
  }
  public void setCategoryID(int categoryID) {
    this.categoryID = categoryID;
  }
  public int getStage() {
    return stage;
  }
  public void setStage(int stage) {
    this.stage = stage;
  }
  public String getUrl() {
    return url;
  }
  public void setUrl(String url) {
    this.url = url;
  }
  public int getType() {
    return type;
  }
  public void setType(int type) {
    this.type = type;
  }
  public String getOriginalFileName() {
    return originalFileName;
  }
  public void setOriginalFileName(String originalFileName) {
    this.originalFileName = originalFileName;
  }
  public String getUploadUserName() {
    return uploadUserName;
  }
  public void setUploadUserName(String uploadUserName) {
    this.uploadUserName = uploadUserName;
  }
  public int getStatusID() {
    return statusID;
  }
  public void setStatusID(int statusID) {
    this.statusID = statusID;
  }

  public int getCheckoutflag() {
    return checkoutflag;
  }

  public void setCheckoutflag(int checkoutflag) {
    this.checkoutflag = checkoutflag;
  }

  public int getDetailobjectid() {
    return detailobjectid;
  }

  public void setDetailobjectid(int detailobjectid) {
    this.detailobjectid = detailobjectid;
  }

  public String getFilesize() {
    return filesize;
  }

  public void setFilesize(String filesize) {
    this.filesize = filesize;
  }

  public int getInfoobjectid() {
    return infoobjectid;
  }

  public void setInfoobjectid(int infoobjectid) {
    this.infoobjectid = infoobjectid;
  }

  public String getParentpath() {
    return parentpath;
  }

  public void setParentpath(String parentpath) {
    this.parentpath = parentpath;
  }

  public int getRelateobjecttype() {
    return relateobjecttype;
  }

  public void setRelateobjecttype(int relateobjecttype) {
    this.relateobjecttype = relateobjecttype;
  }

  public int getBusiobjectid() {
    return busiobjectid;
  }

  public void setBusiobjectid(int busiobjectid) {
    this.busiobjectid = busiobjectid;
  }

  public String getDetailobjectName() {
    return detailobjectName;
  }

  public void setDetailobjectName(String detailobjectName) {
    this.detailobjectName = detailobjectName;
  }

  /**
   * Returns the stored list itself, so changes made through it reach this object.
   */
  public java.util.List getFoldersList() {
    return foldersList;
  }

  /**
   * Keeps the caller's reference rather than a copy.
   */
  public void setFoldersList(java.util.List foldersList) {
    this.foldersList = foldersList;
  }

  public String getBusiobjectName() {
    return busiobjectName;
  }

  public void setBusiobjectName(String busiobjectName) {
    this.busiobjectName = busiobjectName;
  }

  public String getInfoobjectName() {
    return infoobjectName;
  }

  public void setInfoobjectName(String infoobjectName) {
    this.infoobjectName = infoobjectName;
  }

  public String getAllpath() {
    return allpath;
  }

  public void setAllpath(String allpath) {
    this.allpath = allpath;
  }

  public int getControlflag() {
    return controlflag;
  }

  public void setControlflag(int controlflag) {
    this.controlflag = controlflag;
  }

  public int getFileworktype() {
    return fileworktype;
  }

  public void setFileworktype(int fileworktype) {
    this.fileworktype = fileworktype;
  }

  public String getFilename() {
    return filename;
  }

  public void setFilename(String filename) {
    this.filename = filename;
  }

  public int getFoldeID() {
    return foldeID;
  }

  public void setFoldeID(int foldeID) {
    this.foldeID = foldeID;
  }

  public String getModelparentpath() {
    return modelparentpath;
  }

  public void setModelparentpath(String modelparentpath) {
    this.modelparentpath = modelparentpath;
  }

}
