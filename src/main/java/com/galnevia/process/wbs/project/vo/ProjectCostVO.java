/*
 * Holds one cost or timesheet row of a project as public fields: finance type, fee rate and unit,
 * fiscal period data, per-period value arrays, running totals, and who changed it and when.
 */
package com.galnevia.process.wbs.project.vo;

import java.util.Date;

public class ProjectCostVO {
    public long benefitId = 0;
    public long projectId = 0;
    public long taskId = 0;
    public double feeRate = 0.0D;
    public String unit = "";
    /**
     * isModify and type start at 1, while the other int flags start at 0.
     */
    public int isModify = 1;
    public int fixFee=0;
    public String remark = "";
    public long parentFinanceTypeId = 0;
    public int fiscalyear = 0;
    public int fiscalnumber = 0;
    /**
     * The array fields stay null until assigned and have no length fixed here, so readers need a
     * null check and must agree on length with whoever fills them.
     */
    public String[] fiscalname = null;
    public String[] resourcename = null;
    public int type = 1;
    public long financeTypeId = 0;
    public String financeTypeName = "";
    public String financeTypeCode = "";
    public double previousTotalFinValue = 0d; //上期审批累积工时/费用
    public double postTotalFinValue = 0d; //之后审批累计工时/费用
    public double totalFinanceValue = 0d; //累计工时/费用
    public double totalCurrentFinValue = 0d; //本期工时/费用
    public double[] financeNumberValue = null;
    public double[] financeUtilvalue=null; //实际值或利用矩阵
    public double[] postFinanceValue=null; //之后的费用
    public String sequenceKey = "";
    public int isUsed = 0;
    public Date modifyDate;
    public int modifyPerson;
    public int fiscal;
    public int payback;
    public int labor;
    public String projectName;
    public String departmentId;
    public String deptname;
    public boolean isdept = false;
    public int status;
    public long userId = 0l;
    public double manHour = 0d;
    public Date timesheetDate = null;
    
     public int isEdit;
    
}
