package com.galnevia.process.cmmi.report;

import java.util.Date;

/**
 * One project per entry of CMMIReportDAO.getProjectList(). The manager logs projectid, projectcode
 * and projectname. Unset numbers start at 0, dates at null, and gsk at an empty string.
 */
public class CMMIProjectInfo {
	public long projectid;	//项目ID
	public String projectcode;//项目Code
	public String projectname;//项目名称
	public String pm;	//项目经理
	public String qc;	//品质经理
	public String pmd;	//项目管理部
	public String ps;	//项目性质
	public String me;	//项目成员
	public String type;	//项目类型
	public double scale;	//项目规模（计划）
	public double workload;//项目工作量（计划）
	public String teamscale;	//团队规模
	public String softlifecycle;	//软件生命周期
	public Date startdate;	//项目计划开始日期
	public Date enddate;	//项目计划结束日期
	public Date actualstartdate;	//项目实际开始日期
	public double duration;//项目工期（计划）
	public double budget;	//项目预算
	public int reqnum;	//需求总数
	public int cfgitemnum;	//配置总项数
	public Date lastdate;	//最后一日
	public double completepercent;	//计划完成比率
	public int statussetid;
	public int statusid;
	public double totalwork = 0;//总工作量（实绩）
	public double totalduration = 0; //跨度
	public double totaltask = 0;	//总任务数（Task+Message+Help+Train）
    public String gsk = "";//组织项目ID
    public int delayweek = 0;
}
