/*
 * Describes one report field: its entity, column name, display names, type code, value SQL, icon
 * and layout settings. The type code fldtype decides naming: codes 0, 1, 2, 4 and 8 are original
 * values read from fldname, codes 91 to 94 and 98 are single-object values, and 110 is a picture.
 * getRptFieldName and getSortFieldName choose between fldname and the display column on that
 * basis.
 */
package com.galnevia.process.system.report.vo;

/**
 * <p>Title:{实体字段}</p>
 */
public class RptEntityFieldVO {
  private int rptid; //报表ID
  private int entityid; //实体ID
  private String entityName; //实体名字
  private String fldname; //原始字段名
  private String oldDisplayname; //原始显示名称
  private String displayname; //显示名称
  private int fldtype; //字段类型
  private String valsql; //返回值sql
  private String dspvalsql; //显示值sql
  private int isimage; //是否显示图标
  private String imagename; // 图标名称
  private int sequence; //显示顺序
  private int width; //显示宽度
  private String sort; //是否可以排序
  private String dspFldName;
  /**
   * Starts at -1 until set.
   */
  private int relEntityId = -1;

  public RptEntityFieldVO()
  {

  }

  /**
   * 显示值字段名，未设置时为 fldname + "_dsp"
   * @return String
   */
  public String getDspFldName(){
    // Computed on first read and cached, so a later setFldname does not change it; with fldname
    // null the result is "null_dsp".
    if(dspFldName == null){
      dspFldName = fldname +"_dsp";
    }
    return dspFldName;
  }
  /**
   * @param dspFldName String
   */
  public void setDspFldName(String dspFldName) {
    this.dspFldName = dspFldName;
  }

  public int getRptid() {
    return rptid;
  }

  public void setRptid(int rptid) {
    this.rptid = rptid;
  }

  public int getEntityid() {
    return entityid;
  }

  public void setEntityid(int entityid) {
    this.entityid = entityid;
  }

  public String getEntityName() {
    return entityName;
  }

  public void setEntityName(String entityName) {
    this.entityName = entityName;
  }

  public String getFldname() {
    return fldname;
  }

  public void setFldname(String fldname) {
    this.fldname = fldname;
  }

  public String getOldDisplayname() {
    return oldDisplayname;
  }

  public void setOldDisplayname(String oldDisplayname) {
    this.oldDisplayname = oldDisplayname;
  }

  public String getDisplayname() {
    return displayname;
  }

  public void setDisplayname(String displayname) {
    this.displayname = displayname;
  }

  public int getFldtype() {
    return fldtype;
  }

  public void setFldtype(int fldtype) {
    this.fldtype = fldtype;
  }

  public String getValsql() {
    return valsql;
  }

  public void setValsql(String valsql) {
    this.valsql = valsql;
  }

  public String getDspvalsql() {
    return dspvalsql;
  }

  public void setDspvalsql(String dspvalsql) {
    this.dspvalsql = dspvalsql;
  }

  public int getIsimage() {
    return isimage;
  }

  public void setIsimage(int isimage) {
    this.isimage = isimage;
  }

  public String getImagename() {
    return imagename;
  }

  public void setImagename(String imagename) {
    this.imagename = imagename;
  }

  public int getSequence() {
    return sequence;
  }

  public void setSequence(int sequence) {
    this.sequence = sequence;
  }

  public String getSort() {
    return sort;
  }

  public void setSort(String sort) {
    this.sort = sort;
  }

  public int getWidth() {
    return width;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public boolean isOriginalVal() {
    boolean bln = false;
    // Codes not listed here, including 91 to 94, 98 and 110, fall to the display column in
    // getRptFieldName.
    if (fldtype == 0 || fldtype == 1 || fldtype == 2 || fldtype == 4 || fldtype == 8)
      bln = true;
    return bln;
  }

  public boolean isSingleObjectVal() {
    boolean bln = false;
    if (fldtype == 91 || fldtype == 92 || fldtype == 93 || fldtype == 94 || fldtype == 98)
      bln = true;
    return bln;
  }
  public boolean isPicVal(){
    boolean bln = false;
    if(fldtype == 110)
      bln = true;
    return bln;
  }


  /**
   * 获得该字段的rpt字段名称
   * @return String
   */
  public String getRptFieldName() {
    String rptFieldName = null;
    // E.g. fldtype 1 with fldname "amount" gives "amount"; fldtype 91 with fldname "dept" gives
    // "dept_dsp" unless dspFldName was set.
    if (isOriginalVal()) {
      rptFieldName = getFldname();
    } else {
      rptFieldName = getDspFldName();
    }
    return  rptFieldName;
  }
  /**
   * 获得该字段的图片字段名称
   * @return String
   */
  public String getPicFieldName() {
    // Appends the suffix to fldname directly, with no stored override as getDspFldName has.
    return fldname + "_pic";
  }

  /**
   * 分组字段
   * @return String
   */
  public String getGroupFieldName() {
    // Groups on the raw fldname even for types that report through the display column.
    return getFldname();
  }

  /**
   * 获取排序字段
   * @return String
   */
  public String getSortFieldName() {
    // Single-object fields sort by their display column, and every other type sorts by fldname;
    // e.g. fldtype 92 "dept" sorts on "dept_dsp", fldtype 110 "logo" on "logo".
    if (isSingleObjectVal()) {
      return getRptFieldName();
    } else {
      return getFldname();
    }

  }

  public void setRelEntityId(int relEntityId) {
    this.relEntityId = relEntityId;
  }

  public int getRelEntityId() {
    return relEntityId;
  }

}
