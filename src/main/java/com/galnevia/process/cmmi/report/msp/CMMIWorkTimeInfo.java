/*
 * Merges several instances into one span of dates and then computes day deviations from the
 * result. addAll keeps the latest base dates, plan end dates, actual and forecast end and both
 * not-finished dates, and the earliest plan start dates. A field that is still null in this object
 * takes the incoming value. addAllEnd then derives the four deviations from the merged dates
 * through getMonthSchd.
 */
package com.galnevia.process.cmmi.report.msp;

import com.galnevia.business.utils.DateUtil1;
import com.galnevia.process.cmmi.report.CMMIDateUtil;
import com.galnevia.process.cmmi.report.CMMIWeekObject;

import java.util.Date;

/**
 * <p>Description: 工作时间指的是项目的起始时间</p>
 */
public class CMMIWorkTimeInfo extends CMMIWeekObject{
	//基线日期
	public Date basedate;
	//当前基线日期
	public Date curbasedate;	
	public Date planstartdate;
	public Date planenddate;
	//当前基线计划日期
	public Date curplanstartdate;
	public Date curplanenddate;
	public Date actualenddate;
	public Date forecastenddate;
	public int schdwarp;
	public int curschdwarp;
	public int sumschdwarp;
	public int sumcurschdwarp;
	public String measure;	
	public String analysis;
	
	//截至今日任务的实际完成时间
	public Date notfinishenddate;
	//截至今日影响计划的完成时间，在第一,第二基线中
	public Date curnotfinishenddate;
	
	/**
	 * The cast throws ClassCastException for any other CMMIWeekObject subclass.
	 */
	protected void addAll(CMMIWeekObject  obj) {
		CMMIWorkTimeInfo info =(CMMIWorkTimeInfo)obj;
		this.addAll(info);
	}

	protected void addAllEnd() {
		this.getMonthSchd();
	}
	
	protected void addAllEnd(CMMIWeekObject obj){
		
	}
	
	private void addAll(CMMIWorkTimeInfo info) {
		if(basedate==null) basedate=info.basedate;
		else{
			if(CMMIDateUtil.after(info.basedate, basedate))
				basedate=info.basedate;
		}
		if(curbasedate==null) curbasedate=info.curbasedate;
		else{
			if(CMMIDateUtil.after(info.curbasedate, curbasedate))
				curbasedate=info.curbasedate;
		}
		
		if(planstartdate==null) planstartdate=info.planstartdate;
		else{
			if(CMMIDateUtil.before(info.planstartdate, planstartdate))
				planstartdate=info.planstartdate;
		}
		
		if(planenddate==null) planenddate=info.planenddate;
		else{
			if(CMMIDateUtil.after(info.planenddate, planenddate))
				planenddate=info.planenddate;
		}
		if(curplanstartdate==null) curplanstartdate=info.curplanstartdate;
		else{
			if(CMMIDateUtil.before(info.curplanstartdate, curplanstartdate))
				curplanstartdate=info.curplanstartdate;
		}
		
		if(curplanenddate==null) curplanenddate=info.curplanenddate;
		else{
			if(CMMIDateUtil.after(info.curplanenddate, curplanenddate))
				curplanenddate=info.curplanenddate;
		}
		// Only actual and forecast end skip a null incoming date; the other fields pass the
		// incoming value straight to CMMIDateUtil.
		if(actualenddate==null) actualenddate=info.actualenddate;
		else{
			if(info.actualenddate!=null&&CMMIDateUtil.after(info.actualenddate, actualenddate))
				actualenddate=info.actualenddate;
		}
		if(forecastenddate==null) forecastenddate=info.forecastenddate;
		else{
			if(info.forecastenddate!=null&&CMMIDateUtil.after(info.forecastenddate, forecastenddate))
				forecastenddate=info.forecastenddate;
		}
		if(notfinishenddate==null) notfinishenddate=info.notfinishenddate;
		else{
			if(CMMIDateUtil.after(info.notfinishenddate, notfinishenddate))
				notfinishenddate=info.notfinishenddate;
		}
		if(curnotfinishenddate==null) curnotfinishenddate=info.curnotfinishenddate;
		else{
			if(CMMIDateUtil.after(info.curnotfinishenddate, curnotfinishenddate))
				curnotfinishenddate=info.curnotfinishenddate;
		}
	}
	
	//得到进度，根据实际值、当前date
	private void getMonthSchd(){
		
		// The finish date is whatever CMMIDateUtil.getDate picks from forecast end, actual end and
		// CMMIDateUtil.now, in that order; the plan ends are likewise passed to getDate with now
		// as the fallback argument.
		Date finishdate=CMMIDateUtil.getDate(forecastenddate,actualenddate,CMMIDateUtil.now);
		Date planend=CMMIDateUtil.getDate(planenddate,CMMIDateUtil.now);
		this.schdwarp=DateUtil1.getDays(planend, finishdate);
		Date curplanend=CMMIDateUtil.getDate(curplanenddate,CMMIDateUtil.now);
		this.curschdwarp=DateUtil1.getDays(curplanend, finishdate);
		
		// When a not-finished date exists, the summed deviation uses the date
		// CMMIDateUtil.getMaxDate picks from it and the finish date; otherwise it uses the finish
		// date, just as schdwarp does.
		Date sumenddate=finishdate;
		if(this.notfinishenddate!=null){
			sumenddate=CMMIDateUtil.getMaxDate(this.notfinishenddate,finishdate);
		}
		this.sumschdwarp=DateUtil1.getDays(planend, sumenddate);
		
		// The current-baseline sum works the same way, using curnotfinishenddate and curplanend.
		Date cursumenddate=finishdate;
		if(this.curnotfinishenddate!=null){
			cursumenddate=CMMIDateUtil.getMaxDate(this.curnotfinishenddate,finishdate);
		}
		this.sumcurschdwarp=DateUtil1.getDays(curplanend, cursumenddate);	
		
	}

	
}
