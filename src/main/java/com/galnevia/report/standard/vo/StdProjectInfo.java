/*
 * Public-field record of one project's identity, dates, manager, department, progress, type and
 * status, with workload figures kept as strings.
 */
package com.galnevia.report.standard.vo;

import java.util.Date;

public class StdProjectInfo {
	public long projectid;
	public Date startdate;
	public Date enddate;
	public String projectcode;
	public String projectname;
	public String pm;					// 项目经理
	public Date actualstartdate;		// 实际开始日期
	public Date lastdate;
	public double completepercent;
	public String deptname;
	public String happenedallworkload;
	public String happenedworkload;
	public String baseworkload;
	public String weekallworkload;
	public String weekworkload;
	public String projecttype;
	public String projectstatus;
}
