/*
 * Holds one plan phase's planned and actual dates and durations, and derives a status letter and a
 * colour letter from them using day thresholds the caller passes in.
 */
package com.galnevia.report.standard.vo;

import com.galnevia.business.utils.DateUtil1;

import java.util.Date;

public class StdPhaseInfo {
	public long phaseuid;				// 计划阶段UID
	public int phaseid;					// 计划阶段编号
	public String phasename;			// 计划阶段名称
	public Date startdate;				// 计划开始日期
	public Date enddate;				// 计划结束日期
	public Date actualstartdate;		// 实际开始日期
	public Date actualenddate;			// 实际结束日期
	public int planduration;			// 计划工期天
	public int actualduration;			// 实际工期天
	public String statname = "";		// 状态标志：Y-进行中,O-未开始,X-超期
	public String statcolor = "";		// 状态颜色类别：R-红,Y-黄,G-绿
	public int thismonth;				// 在月中的天数
	
	/**
	 * 根据传入的日期,设置阶段状态名称、阶段颜色的运算
	 * @param date
	 */
	public void setStatName(Date date, double greenDays, double yellowDays) {					// 计算阶段状态名称
		// A started phase is coloured by days from planned to actual start; a phase still before
		// its planned start keeps its old colour; an overdue one is coloured by days from planned
		// start to date.
		if (actualstartdate != null) {								// 已经开始
			statname = "Y";
			setStatColor(actualstartdate, greenDays, yellowDays);
		} else if (startdate.after(date)) {	// 未开始
			statname = "O";
		} else {
			statname = "X";									// 已经超期
			setStatColor(date, greenDays, yellowDays);
		}
	}
	
	/**
	 * 计算阶段调整情况,在已经进行的阶段才有效（如果没有调整，返回空）
	 * @return
	 */
	public String getWarp() {
		String ret = "";
		if (actualstartdate != null) {
			if (startdate.before(actualstartdate)) 
				ret = String.valueOf(-DateUtil1.getDays(startdate, actualstartdate));
			else 
				ret = String.valueOf(DateUtil1.getDays(actualstartdate, startdate));
		}
		return ret;
	}
	
	private void setStatColor(Date date, double greenDays, double yellowDays) {
		// E.g. with greenDays 3 and yellowDays 7, 5 days gives Y and 8 gives R.
		int days = DateUtil1.getDays(startdate, date);
		if (days <= greenDays)
			statcolor = "G";
		else if (days <= yellowDays)
			statcolor = "Y";
		else
			statcolor = "R";
	}
}
