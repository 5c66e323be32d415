package com.galnevia.process.wbs.financeReport.vo;

/**    
 * 项目明细预算预决算对比表
 */

public class DetailReportVO {
    /**
     * Starts as an empty string, so getName returns non-null until a caller sets null.
     */
    private String name ="";
    private double planbudget = 0;
    private double actualbudget = 0;
    /**
     * Stored as given; nothing here derives it from planbudget and actualbudget, so callers keep
     * the three consistent.
     */
    private double rate = 0;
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
     * @return Returns the name.
     */
    public String getName() {
        return name;
    }
    /**
     * @param name The name to set.
     */
    public void setName(String name) {
        this.name = name;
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
     * @return Returns the rate.
     */
    public double getRate() {
        return rate;
    }
    /**
     * @param rate The rate to set.
     */
    public void setRate(double rate) {
        this.rate = rate;
    }

}
