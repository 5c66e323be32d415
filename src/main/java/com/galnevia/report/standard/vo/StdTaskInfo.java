/*
 * Public-field record of one task's baseline, planned and actual dates and work, WBS code,
 * sequence key, milestone flags and completion percentage.
 */
package com.galnevia.report.standard.vo;

import java.util.Date;

public class StdTaskInfo {
	public long taskid;					// 活动编号
	public String taskname = "";

	public Date basestartdate;			// 基线开始
	public Date baseenddate;			// 基线完成
	public Date planstartdate;			// 计划开始
	public Date planenddate;			// 计划完成
	public Date actualstartdate;		// 实际开始
	public Date actualenddate;			// 实际结束

	public double sumpw;
	public double sumnpw;
	public String wbscode = "";			// 任务的WBS编码
	
	public double basework = 0.0;		// 基线工作量
	public double planwork = 0.0;		// 计划工作量
	public double actualwork = 0.0;		// 实际工作量
	// 存储子活动列表的排序值,是一个变长带层次的内容
	public String sequencekey = "";
	
	// 是否是里程碑活动
	public int milestone = 0;
	public boolean achivedone = false;	// 里程碑是否达成
	// 活动完成百分比
	public double completepercent = 0.0;	
	public String pd = "";
	public String pder = "";
	
}
