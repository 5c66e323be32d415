/*
 * Tracks a working-day count for a fixed date range, adjusted by the calendar-overlapping part of
 * ranges passed in.
 */
package com.galnevia.report.standard.vo;

import com.galnevia.business.utils.DateUtil1;

import java.util.Date;

/*
 * 工作日历
 */
public class StdWorkCalendarInfo {
	private Date startdate, enddate;
	private int workdays = 0;

	public StdWorkCalendarInfo(Date startdate, Date enddate) {
		super();
		this.startdate = startdate;
		this.enddate = enddate;
		// Inclusive day count less two per full seven days, e.g. 10 days gives 10-2=8 whatever
		// weekday the range starts on.
		workdays = DateUtil1.getDays(startdate, enddate)+1;
		workdays -= 2*(workdays/7);
	}
	
	private int getDays(Date from, Date to) {
		Date startdate = from, enddate = to;
		if (from.before(this.startdate)) {
			startdate = this.startdate;
		}
		if (to.after(this.enddate)) {
			enddate = this.enddate;
		}
		
		// Clips from and to to the calendar range and counts inclusively; ranges that miss the
		// calendar entirely count 0.
		int ret = DateUtil1.getDays(startdate, enddate) + 1;
		if (from.after(this.enddate) || to.before(this.startdate)) {
			ret = 0;
		}
		return ret;
	}
	
	public void setNotWorkDay(Date from, Date to) {			// 设置第from天到to天的日历是非工作日
		workdays -= getDays(from, to);
	}
	
	public void setWorkDay(Date from, Date to) {			// 设置第from天到to天的日历是工作日
		workdays += getDays(from, to);
	}
	
	public int getWorkDays() {
		return workdays;
	}

	
}
