/*
 * Carries a finance close form for one project and process: the summed planned income, summed
 * actual income and summed sales cost, a remark, and the modifier and date, each through a plain
 * getter and setter.
 */
package com.galnevia.process.wbs.project.vo;

public class FinanceCloseFormVO {
   private int projectid;
   private int processid;
   /**
    * The three sums are only stored here; nothing in this class adds them up, and each is 0.0
    * until set.
    */
   private double sumplanincome;
   private double sumactualincome;
   private double sumsalecost;
   private String remark="";
   /**
    * Has no default, so it is null until setModifydate is called.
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
public double getSumactualincome() {
    return sumactualincome;
}
public void setSumactualincome(double sumactualincome) {
    this.sumactualincome = sumactualincome;
}
public double getSumplanincome() {
    return sumplanincome;
}
public void setSumplanincome(double sumplanincome) {
    this.sumplanincome = sumplanincome;
}
public double getSumsalecost() {
    return sumsalecost;
}
public void setSumsalecost(double sumsalecost) {
    this.sumsalecost = sumsalecost;
}



}
