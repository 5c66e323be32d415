/*
 * Plain holder for one address entry linked to a plan row through budgetID, carrying an address
 * ID, its name and a day fee. No accessor checks or converts a value.
 */
package com.galnevia.process.wbs.resourcePlan.vo;

import java.util.List;

/**
 * <p>Title: 福利补贴VO类对象</p>
 */
public class ResourceResadressVO {
  private int addressid;
  private int budgetID;
  private double dayfee;
  /**
   * Raw List with no element type enforced; it stays null until set.
   */
  private List resaddress;
  private String addressname;


public int getAddressid() {
    return addressid;
}
public void setAddressid(int addressid) {
    this.addressid = addressid;
}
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
public List getResaddress() {
    return resaddress;
}
public void setResaddress(List resaddress) {
    this.resaddress = resaddress;
}


public String getAddressname() {
    return addressname;
}
public void setAddressname(String addressname) {
    this.addressname = addressname;
}
}
