/*
 * Carries a management close form for one process and project: the close type, several text
 * sections such as final report, summary, material detail, close document, source program and
 * product introduction, a remark, and the modifier. Each private field is read and written through
 * a plain getter and setter that store the value unchanged.
 */
package com.galnevia.process.wbs.project.vo;

public class ManageCloseFormVO {
  private int processid;
  private int projectid;
  /**
   * The text fields start as empty strings, so reading an unset one gives an empty string rather
   * than null.
   */
  private String closetype = "";
  private String finalreport="";
  private String summary="";
  private String materialdetail="";
  private String closedoc="";
  private String sourceprograme="";
  private String productintroduce="";
  private String remark="";
  /**
   * The modify date has no default and stays null until set.
   */
  private String modifydate;
  /**
   * The modifier is kept twice, as an int here and as a String in modifyperson1; the two setters
   * are independent and do not keep them in step.
   */
  private int modifyperson;
  private String modifyperson1;
public String getModifyperson1() {
    return modifyperson1;
}
public void setModifyperson1(String modifyperson1) {
    this.modifyperson1 = modifyperson1;
}
public String getClosedoc() {
    return closedoc;
}
public void setClosedoc(String closedoc) {
    this.closedoc = closedoc;
}
public String getClosetype() {
    return closetype;
}
public void setClosetype(String closetype) {
    this.closetype = closetype;
}
public String getFinalreport() {
    return finalreport;
}
public void setFinalreport(String finalreport) {
    this.finalreport = finalreport;
}
public String getMaterialdetail() {
    return materialdetail;
}
public void setMaterialdetail(String materialdetail) {
    this.materialdetail = materialdetail;
}
public String getModifydate() {
    return modifydate;
}
public void setModifydate(String modifydate) {
    this.modifydate = modifydate;
}
public int getModifyperson() {
    return modifyperson;
}
public void setModifyperson(int modifyperson) {
    this.modifyperson = modifyperson;
}

public int getProcessid() {
    return processid;
}
public void setProcessid(int processid) {
    this.processid = processid;
}
public String getProductintroduce() {
    return productintroduce;
}
public void setProductintroduce(String productintroduce) {
    this.productintroduce = productintroduce;
}
public int getProjectid() {
    return projectid;
}
public void setProjectid(int projectid) {
    this.projectid = projectid;
}
public String getRemark() {
    return remark;
}
public void setRemark(String remark) {
    this.remark = remark;
}
public String getSourceprograme() {
    return sourceprograme;
}
public void setSourceprograme(String sourceprograme) {
    this.sourceprograme = sourceprograme;
}
public String getSummary() {
    return summary;
}
public void setSummary(String summary) {
    this.summary = summary;
}

}
