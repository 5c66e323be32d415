/*
 * Carries one finance budget line for a project as public fields: its finance type, the owning
 * project, task and department, fiscal year and period, and the base, first, previous, planned,
 * forecast and actual amounts. It also holds ten user-defined amounts, delete and draft flags, and
 * who last modified it and when.
 */
package com.galnevia.process.wbs.project.vo;

import java.util.Date;

/**
 *
 * <p>项目资金VO</p>
 * <p>Projectcode: 项目资金管理详细VO</p>
 */

public class ProjectFinanceVO {
    public ProjectFinanceVO() {
    }

    public long benefitid;
    public long financetypeid;
    public String financetypecode;
    public String financetypename;
    public double forecastbudget;
    public long projectid;
    public long taskid;
    public int departmentid;
    public int fiscalyear;
    public int fiscalnumber;
    public double planbudget;
    /**
     * feeRate and budgetunit start at 0, so a row that never sets them reads as zero.
     */
    public float feeRate=0;
    public float budgetunit=0;
    public double actualbudget;
    public int paraid;
    public int delflag;
    public int draftflag;
    public double userdefine1;
    public double userdefine2;
    public double userdefine3;
    public double userdefine4;
    public double userdefine5;
    public double userdefine6;
    public double userdefine7;
    public double userdefine8;
    public double userdefine9;
    public double userdefine10;
    public double basebudget;
public double previousbudget;
public double firstbudget;
public Date modifydate;
public int modifyperson;
}
