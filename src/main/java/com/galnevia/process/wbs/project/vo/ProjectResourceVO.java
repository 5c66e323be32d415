/*
 * Holds a project's budget for one resource type in one fiscal period, with previous, post, total
 * and current totals plus per-period value arrays and department details. Numbers start at 0, and
 * the two value arrays stay null until a caller assigns them.
 */
package com.galnevia.process.wbs.project.vo;

import java.util.Date;

public class ProjectResourceVO {
  public ProjectResourceVO() {
  }
         public  long resourceBudgetId = 0;
    public  long projectId           = 0;
    public  int  fiscalyear          = 0;
    public  int  fiscalnumber        = 0;
    public  long resourceTypeId      = 0;
    public  String resourceTypeName  = "";
    public  double previousTotalFinValue    =0.0;
    public double  postTotalFinValue        = 0.0;
    public  double totalFinanceValue = 0.0;
    public  double totalCurrentFinValue = 0.0;
    public double financeNumberValue[] = null;
    public double postFinanceValue[]   = null;
    public int isUsed = 0;
    public Date modifyDate;
    public int modifyPerson;
    public long financeTypeId;
public int fiscal;
public int payback;
public String sequenceKey;
public int departmentID;
public String departmentName;
public String deptSequenceKey;
public int checked;
public String resource="";
}
