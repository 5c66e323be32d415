/*
 * Accumulates a project's work for a resource cost view. add and addRes both sum timesheet
 * worktime into separate totals, adding overtime only when includeot is true, and setDays sets a
 * standard work figure from days and headcount.
 */
package com.galnevia.report.standard.vo.work;

import com.galnevia.report.standard.vo.StdTimesheetDayInfo;

/**
 * StdRptPJResVO.java
 * 项目资源成本视图项
 * 
 */
public class StdRptPJResVO {

	private double pjtaskwork = 0;//项目的月预算
	private double stdwork = 0; //标准计划工时
	private double timework = 0; //工时单实际工时
	public double ev = 0; //已经完成的
	public double monthev =0; //月完成的
	public double actualwork = 0; //实际完成工时
	
	/*
	 * 添加月预算
	 */
	public void add(StdTimesheetDayInfo tableinfo, boolean includeot){
	 	this.pjtaskwork += tableinfo.worktime;
	 	if(includeot){
	 		this.pjtaskwork += tableinfo.overtime;
	 	}
	 }
	
	/*
	 * 添加工时单实发工时
	 */
	public void addRes(StdTimesheetDayInfo tableinfo, boolean includeot){
		this.timework += tableinfo.worktime;
		if(includeot){
			this.timework += tableinfo.overtime;
		}
	}
	
	public void setDays(int days, int res){
		// Uses 7.25 per person-day, so 20 days and 3 people give 7.25*20*3 = 435; each call
		// replaces the earlier value rather than adding to it.
		this.stdwork = 7.25*days*res;
	}
	
	public double getPJTaskWork(){
		return this.pjtaskwork;
	}
	
	public double getTimeWork(){
		return this.timework;
	}
	
	public double getStdWork(){
		return this.stdwork;
	}
}
