/*
 * Holds one project's actual budget for a single finance code and fiscal period, with the year and
 * month as separate integers; values go in and out unchanged.
 */
package com.galnevia.process.system.vo;

public class FinanceVO {
    /**
     * 项目代码
     */
    private String projectCode="";
    /**
     * 科目代码
     */
    private String financeCode="";
    /**
     * 实际预算
     */
    private double actualbudget;
    /**
     * 年
     */
    private int fiscalyear;
    /**
     * 月
     */
    private int fiscalnumber;

    public double getActualbudget ( ) {
        return actualbudget;
    }
    /**
     * @param actualbudget 要设置的 actualbudget
     */
    public void setActualbudget ( double actualbudget ) {
        this.actualbudget = actualbudget;
    }

    /**
     * financeCode and projectCode start as empty strings, not null, so callers can compare them
     * before any setter runs.
     */
    public String getFinanceCode ( ) {
        return financeCode;
    }
    /**
     * @param financeCode 要设置的 financeCode
     */
    public void setFinanceCode ( String financeCode ) {
        this.financeCode = financeCode;
    }

    /**
     * Defaults to 0, as fiscalyear does, until set; nothing checks that the month lies in any
     * range.
     */
    public int getFiscalnumber ( ) {
        return fiscalnumber;
    }
    /**
     * @param fiscalnumber 要设置的 fiscalnumber
     */
    public void setFiscalnumber ( int fiscalnumber ) {
        this.fiscalnumber = fiscalnumber;
    }

    public int getFiscalyear ( ) {
        return fiscalyear;
    }
    /**
     * @param fiscalyear 要设置的 fiscalyear
     */
    public void setFiscalyear ( int fiscalyear ) {
        this.fiscalyear = fiscalyear;
    }

    public String getProjectCode ( ) {
        return projectCode;
    }
    /**
     * @param projectCode 要设置的 projectCode
     */
    public void setProjectCode ( String projectCode ) {
        this.projectCode = projectCode;
    }
}
