/*
 * Carries a change form for one project and process: the change type, the old and new contract
 * income, cost price and profit, a remark, and who changed it and when. Every field is private and
 * is read or written through a matching getter and setter that store the value as given. Profit is
 * not computed from income and cost here; each figure is set on its own, and any relation between
 * them is left to callers.
 */
package com.galnevia.process.wbs.project.vo;

public class ChangeFormVO {
  private int projectid;
  private int processid;
  private String changetype="";
  /**
   * The old and new figures start at 0.0, so an unset amount reads as zero, not as missing.
   */
  private double oldcontractincome;
  private double oldcostprice;
  private double oldprofit;
  private double newcontractincome;
  private double newcostprice;
  private double newprofit;
  private String remark="";
  /**
   * This date starts as an empty string, while the audit and finance close forms leave theirs null
   * until set.
   */
  private String modifydate = "";
  private int modifyperson;

public String getChangetype() {
    return changetype;
}
public void setChangetype(String changetype) {
    this.changetype = changetype;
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
public double getNewcontractincome() {
    return newcontractincome;
}
public void setNewcontractincome(double newcontractincome) {
    this.newcontractincome = newcontractincome;
}
public double getNewcostprice() {
    return newcostprice;
}
public void setNewcostprice(double newcostprice) {
    this.newcostprice = newcostprice;
}
public double getNewprofit() {
    return newprofit;
}
public void setNewprofit(double newprofit) {
    this.newprofit = newprofit;
}
public double getOldcontractincome() {
    return oldcontractincome;
}
public void setOldcontractincome(double oldcontractincome) {
    this.oldcontractincome = oldcontractincome;
}
public double getOldcostprice() {
    return oldcostprice;
}
public void setOldcostprice(double oldcostprice) {
    this.oldcostprice = oldcostprice;
}
public double getOldprofit() {
    return oldprofit;
}
public void setOldprofit(double oldprofit) {
    this.oldprofit = oldprofit;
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
