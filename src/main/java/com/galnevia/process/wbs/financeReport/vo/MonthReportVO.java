package com.galnevia.process.wbs.financeReport.vo;

/**    
 * 月收款预定表
 */

public class MonthReportVO {
    /**
     * The int fields default to 0 until set, which callers cannot tell apart from a real 0.
     */
    private int projectID;
    private int fiscalyear;
    private int fiscalnumber;
    /**
     * Kept separately from fiscalyear and fiscalnumber; setting either of those does not update
     * this text, so callers set all three together.
     */
    private String yearAddnumber ="";
    private double planbudget = 0;
    private double actualbudget = 0;
    /**
     * Not recomputed when planbudget or actualbudget change; callers must set it after changing
     * either budget.
     */
    private double subtract = 0;
    /**
     * @return Returns the subtract.
     */
    public double getSubtract() {
        return subtract;
    }
    /**
     * @param subtract The subtract to set.
     */
    public void setSubtract(double subtract) {
        this.subtract = subtract;
    }
    /**
     * @return Returns the actualbudget.
     */
    public double getActualbudget() {
        return actualbudget;
    }
    /**
     * @param actualbudget The actualbudget to set.
     */
    public void setActualbudget(double actualbudget) {
        this.actualbudget = actualbudget;
    }
    /**
     * @return Returns the fiscalnumber.
     */
    public int getFiscalnumber() {
        return fiscalnumber;
    }
    /**
     * @param fiscalnumber The fiscalnumber to set.
     */
    public void setFiscalnumber(int fiscalnumber) {
        this.fiscalnumber = fiscalnumber;
    }
    /**
     * @return Returns the fiscalyear.
     */
    public int getFiscalyear() {
        return fiscalyear;
    }
    /**
     * @param fiscalyear The fiscalyear to set.
     */
    public void setFiscalyear(int fiscalyear) {
        this.fiscalyear = fiscalyear;
    }
    /**
     * @return Returns the planbudget.
     */
    public double getPlanbudget() {
        return planbudget;
    }
    /**
     * @param planbudget The planbudget to set.
     */
    public void setPlanbudget(double planbudget) {
        this.planbudget = planbudget;
    }
    /**
     * @return Returns the projectID.
     */
    public int getProjectID() {
        return projectID;
    }
    /**
     * @param projectID The projectID to set.
     */
    public void setProjectID(int projectID) {
        this.projectID = projectID;
    }
    /**
     * @return Returns the yearAddnumber.
     */
    public String getYearAddnumber() {
        return yearAddnumber;
    }
    /**
     * @param yearAddnumber The yearAddnumber to set.
     */
    public void setYearAddnumber(String yearAddnumber) {
        this.yearAddnumber = yearAddnumber;
    }
}
