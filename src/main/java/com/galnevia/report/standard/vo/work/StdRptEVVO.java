/*
 * Accumulates earned-value figures for a whole contract. Task lists supply total base work, total
 * plan work and achieved work. Daily schedule entries supply planned value, and timesheet days
 * supply actual work for the period and for the current month. The getters derive schedule and
 * cost variances, their percentages and their indexes from these running sums, so every add call
 * should finish before any result is read. Each ratio getter returns 0 when its divisor is zero,
 * except getPC, which returns 100.
 */
package com.galnevia.report.standard.vo.work;

import com.galnevia.report.standard.vo.StdMSPDayInfo;
import com.galnevia.report.standard.vo.StdTaskInfo;
import com.galnevia.report.standard.vo.StdTimesheetDayInfo;

import java.util.ArrayList;

/**
 * StdRptEVVO.java
 * EV报表VO（整个合同）
 * 
 */
public class StdRptEVVO {
	private double totalbasework = 0;//合同的总估计工时
	private double monthbasework = 0;
	private double monthactualwork = 0;
	private double totalplanwork = 0;
	private double achivework = 0;//已经完成的工时
	private double thismonthactualwork = 0;
	/**
	 * Public so a caller can store the EV already reported before this month; getThismonthEV
	 * subtracts it from the current EV.
	 */
	public double lastev = 0;
	
	public StdRptEVVO(){
		
	}
	
	// 合同总工时
	private void add(StdTaskInfo taskinfo){
		this.totalbasework += taskinfo.basework;
		this.totalplanwork += taskinfo.planwork;
	}
	
	// PV
	public void add(StdMSPDayInfo mspinfo){
		this.monthbasework += mspinfo.basework;		
	}
	
	// AC
	public void add(StdTimesheetDayInfo daywork, boolean includeot){
		this.monthactualwork += daywork.worktime;
		if(includeot){
			this.monthactualwork += daywork.overtime;
		}
	}
	
	// 本月的AC
	public void addThisMonth(StdTimesheetDayInfo daywork, boolean includeot){
		this.thismonthactualwork += daywork.worktime;
		if(includeot){
			this.thismonthactualwork += daywork.overtime;
		}
	}
	
	public double getThismonthActual(){
		return this.thismonthactualwork;
	}
	
	// 本月的EV
	public double getThismonthEV(double ev){
		return this.getEV(ev) - this.lastev;
	}
	
	// EV（只统计顶层任务）
	public double add(ArrayList list){
		for(int i=0;i<list.size();i++){
			StdTaskInfo tmptask1 = (StdTaskInfo)list.get(i);
			// A WBS code with no dot, or with a dot at index 0, counts as top-level. For example,
			// "3" is added and "3.1" is skipped, so child work is not counted twice.
			if(tmptask1.wbscode.indexOf(".")<=0){
			    this.add(tmptask1);
				// Achieved work is completepercent used as a fraction times base work. For
				// example, 0.5 × 40 gives 20 hours.
				this.achivework += tmptask1.completepercent*tmptask1.basework;
			}
		}
		
		return this.totalbasework;
	}
	
	private double getAchivework(){
		return this.achivework;
	}
	
	public double getPlanSchd(){
		if(this.totalbasework==0)
			return 0f;
		return (this.monthbasework/this.totalbasework)*100;
	}
	
	public double getActualSchd(){
		if(this.totalbasework==0)
			return 0f;
		return (this.getAchivework()/this.totalbasework)*100;
	}	
	
	public double getSV(){
		// A positive result means more work was earned than was planned for the period.
		return this.getAchivework()-this.monthbasework;
	}
	
	public double getSVP(){
		if(monthbasework==0f)
			return 0f;
		return this.getSV()/this.monthbasework*100;
	}
	
	public double getSPI(){
		if(monthbasework == 0f)
			return 0f;
		return this.getAchivework()/this.monthbasework;
	}
	
	public double getCV(){	
		return this.getAchivework()-this.monthactualwork;
	}
	
	public double getCVP(){
		if(this.getAchivework() == 0f)
			return 0;
		return this.getCV()/getAchivework()*100;
	}
	
	public double getCPI(){
		if(this.monthactualwork==0f)
			return 0f;
		return  this.getAchivework()/this.monthactualwork;
	}
	
	/**
	 * 关键绩效指标（Key Performance Indicators）部分定义
	 */
	
	// 计划工作量
	public double getPV(){
		return this.monthbasework;
	}
	
	// 实际工作量
	public double getAC(){
		return this.monthactualwork;
	}
	
	// 完成工作量
	public double getEV(double monthEv){
		return achivework;
	}
	
	public double getPC(){
		if(this.totalplanwork == 0)
			return 100;
		return (this.monthactualwork/this.totalplanwork)*100;
	}
}
