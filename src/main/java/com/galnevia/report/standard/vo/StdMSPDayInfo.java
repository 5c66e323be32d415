/*
 * Public-field record of one task's planned, actual and baseline work for a single effective date,
 * with a sequence key.
 */
package com.galnevia.report.standard.vo;

import java.util.Date;

public class StdMSPDayInfo {
	public long taskid;
	public Date taskdate;				// 起效日期
	public double planwork;				// 计划工作量
	public double actualwork;			// 实际工作量
	public double basework;				// 基线工作量
	public String sequencekey = "";

	
}
