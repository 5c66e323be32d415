/*
 * Carries one resource budget line for a project: the resource type, owning project, task and
 * department, fiscal year and period, and the base, first, previous, planned, forecast and actual
 * amounts. It also holds ten user-defined amounts, delete and draft flags, and last-modified
 * details.
 */
package com.galnevia.process.wbs.project.vo;

import java.util.Date;

/**
 *
 * <p>项目预算VO</p>
 * <p>Projectcode: 项目资源预算管理详细VO</p>
 */

public class ProjectResFinVO {
  public ProjectResFinVO() {
  }

public long resourcebudgetid;
public long resourcetypeid;
public double forecastbudget;
public long projectid;
public long taskid;
public int departmentid;
public int fiscalyear;
public int fiscalnumber;
public double planbudget;
public double actualbudget;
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
