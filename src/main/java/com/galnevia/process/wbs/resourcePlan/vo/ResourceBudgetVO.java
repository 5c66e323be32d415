/*
 * Holds one budget figure for a plan row: its budget ID, fiscal year and fiscal number, a
 * workload, and a day fee. ResourcePlanVO keeps two of these, as totalBudget and sumBudget.
 */
package com.galnevia.process.wbs.resourcePlan.vo;

/**
 * <p>Title: 资源预算VO类对象</p>
 */
public class ResourceBudgetVO {
    private int budgetID;
    private int fiscalYear;
    /**
     * Used with fiscalYear to pick a period within the year, as getCostValue in the service also
     * receives both.
     */
    private int fiscalNumber;
    private double workload;
    private double dayfee;

    public int getBudgetID() {
        return budgetID;
    }
    public void setBudgetID(int budgetID) {
        this.budgetID = budgetID;
    }
    public int getFiscalYear() {
        return fiscalYear;
    }
    public void setFiscalYear(int fiscalYear) {
        this.fiscalYear = fiscalYear;
    }
    public int getFiscalNumber() {
        return fiscalNumber;
    }
    public void setFiscalNumber(int fiscalNumber) {
        this.fiscalNumber = fiscalNumber;
    }
    public double getWorkload() {
        return workload;
    }
    public void setWorkload(double workload) {
        this.workload = workload;
    }
    public double getDayfee() {
        return this.dayfee;
    }
    public void setDayfee(double dayfee){
      this.dayfee = dayfee;
    }

}
