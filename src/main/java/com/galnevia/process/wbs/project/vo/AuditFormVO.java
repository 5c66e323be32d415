/*
 * Carries the fields of an audit form for one project and process through plain getters and
 * setters, with no checks or conversion.
 */
package com.galnevia.process.wbs.project.vo;

public class AuditFormVO {
  private int projectid;
  private int processid;
  private String remark="";
  /**
   * Unlike remark, the modify date has no default, so getModifydate returns null until
   * setModifydate is called.
   */
  private String modifydate;
  private int modifyperson;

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



}
