/*
 * Holds one task's baseline data: plan and actual dates, planned and actual work, forecast end and
 * the baseline date.
 */
package com.galnevia.process.cmmi.report.msp;

import java.util.Date;

/**
 * <p>Description: 任务的基线信息</p>
 */
public class CMMITaskBaseInfo {
	public long taskid;
	//任务计划名称
	public String taskname;


	public Date planstartdate;

	public Date planenddate;

	public Date actualstartdate;
	
	public Date actualenddate;

	public double planwork;

	public double actualwork;	
	//基线版本日期
	public Date baseDate;
	public Date forecastenddate;
	
}
