/*
 * Plain holder for one subsidy entry linked to a plan row through budgetID, with a subsidy ID, a
 * type ID and a day fee. No accessor validates or converts a value.
 */
package com.galnevia.process.wbs.resourcePlan.vo;

import java.util.List;

/**
 * <p>Title: 出差补贴VO类对象</p>
 */
public class ResourceRessubsidyVO {
  private int subsidyid;
  private int typeid;
  private int budgetID;
  private double dayfee;
  /**
   * Raw List with no element type enforced; it stays null until set.
   */
  private List ressubsidy;




public int getBudgetID() {
    return budgetID;
}
public void setBudgetID(int budgetID) {
    this.budgetID = budgetID;
}
public double getDayfee() {
    return dayfee;
}
public void setDayfee(double dayfee) {
    this.dayfee = dayfee;
}
public List getRessubsidy() {
    return ressubsidy;
}
public void setRessubsidy(List ressubsidy) {
    this.ressubsidy = ressubsidy;
}
public int getSubsidyid() {
    return subsidyid;
}
public void setSubsidyid(int subsidyid) {
    this.subsidyid = subsidyid;
}
public int getTypeid() {
    return typeid;
}
public void setTypeid(int typeid) {
    this.typeid = typeid;
}


}
