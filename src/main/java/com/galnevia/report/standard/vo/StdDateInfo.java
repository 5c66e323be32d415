/*
 * Works out the boundaries of a week, a month, a current period and the following period from a
 * cycle code and a date, then tells where other dates and ranges fall against them. The
 * constructor strips the time from the date, calls init to fill every boundary field and records
 * today's date. With cycle "w" the period is the week; with any other code it is the month. The
 * in* methods share between, which returns a signed day distance, and the before* and include*
 * methods compare against the period ends.
 */
package com.galnevia.report.standard.vo;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil1;
import com.galnevia.business.utils.DateUtil2;

import java.util.Calendar;
import java.util.Date;

public class StdDateInfo {
	private Date weekstart = null;
	private Date weekend = null;
	private Date monthstart = null;
	private Date monthend = null;
	private Date fiscalstart = null;
	private Date fiscalend = null;
	private Date nextfiscalstart = null;
	private Date nextfiscalend = null;
	private int year;
	private Calendar now;

	/**
	 * Returns 0 only when the month's last day is after the week's last day and both ends of the
	 * week are in the same month; any other case returns 1.
	 */
	public static int MonthEndDay(Date nowDate)
	{
		Date firstweekdate = DateUtil2.getFirstDayOfWeek1(nowDate);
		Date lastweekdate = DateUtil2.getLastDayOfWeek1(nowDate);
		Date lastmonthdate = DateUtil2.getLastDayOfMonth(nowDate);
		if(lastmonthdate.after(lastweekdate))
		{
			if(firstweekdate.getMonth() == lastweekdate.getMonth())
			{
				return 0;
			}
		}
		return 1;
	}
	public static Date getWeekEndDate(Date nowDate)
	{
		return DateUtil2.getLastDayOfWeek(nowDate);
	}
	public static Date getNextWeekEndDate(Date nowDate)
	{
		return DateUtil2.getLastDayOfNextWeek(nowDate);
	}

	public StdDateInfo(String cycle, Date date) {
		// Sets the time on the caller's own Date object in place; the division then drops the
		// leftover milliseconds, so 1234567 ms becomes 1234000.
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);
		init(cycle, new Date(date.getTime()/1000*1000), false);
		try {
			now = DateUtil.getToday();
		} catch (Exception e) {
		}
	}

	public void init(String cycle, Date date) {
		init(cycle, date, false);
	}
	
	/**
	 * 一系列对日期初始化
	 * @param cycle w表示取周日程,m表示取月日程
	 * @param date
	 * @param sunfirst 周日是否为一周的开始
	 */
	public void init(String cycle, Date date, boolean sunfirst) {
		if (cycle.equalsIgnoreCase("w")) {
			// The week starts on the configured first day, as the week the report takes its hours from.
			weekstart = DateUtil2.getFirstDayOfWeek(date);
			// Ending one second before the next week starts keeps the week's last second inside
			// the range, because between tests with after.
			weekend = new Date(DateUtil2.getFirstDayOfNextWeek(date).getTime() - 1000);
			monthstart = DateUtil2.getFirstDayOfMonth(weekstart);
			monthend = DateUtil2.getLastDayOfMonth(weekstart);
			
			// In the weekly cycle the current period is the week itself, and the next period is
			// the following week.
			fiscalstart = weekstart;
			fiscalend = weekend;
			nextfiscalstart = DateUtil2.getFirstDayOfNextWeek(fiscalstart);
			nextfiscalend = DateUtil2.getLastDayOfWeek(nextfiscalstart);
		}
		else {
			// Any cycle other than "w" (case ignored) makes the month the period, and only this
			// branch uses sunfirst.
			weekstart = DateUtil2.getFirstDayOfWeek(date, sunfirst);
			weekend = DateUtil2.getLastDayOfWeek(date, sunfirst);
			monthstart = DateUtil2.getFirstDayOfMonth(date);
			monthend = DateUtil2.getLastDayOfMonth(date);
			
			fiscalstart = monthstart;
			fiscalend = monthend;
			nextfiscalstart = DateUtil2.getNextMonth(fiscalstart);
			nextfiscalend = DateUtil2.getLastDayOfMonth(nextfiscalstart);
		}
		// The year comes from DateUtil1.getYear() with no argument, not from date.
		year = DateUtil1.getYear();
	}

	/**
	 * 判断某个日期是在某个范围内
	 * @param start
	 * @param end
	 * @param date
	 * @return 负数表示在范围前,0表示在范围内,正数表示在范围后
	 */
	private int between(Date start, Date end, Date date) {
		int ret = 0;
		// A date before start returns minus the day count from getDays, but a zero count becomes
		// -1, so only dates inside start..end return 0.
		if (date.before(start)) {
			int days = DateUtil1.getDays(date, start);
			if (days == 0)
				ret = -1;
			else
				ret = -days;		// 对于早于范围的日期,返回值变为负值
		}
		else if(date.after(end)) {
			// A date after end returns at least 1 for the same reason.
			ret = DateUtil1.getDays(end, date);
			if (ret == 0)
				ret = 1;
		}
		
		return ret;
	}
	
	public int inWeek(Date date) {
		return between(weekstart, weekend, date);
	}

	public int inMonth(Date date) {
		return between(monthstart, monthend, date);
	}

	public int inNextFiscal(Date date) {
		return between(nextfiscalstart, nextfiscalend, date);
	}

	public int inFiscal(Date date) {
		return between(fiscalstart, fiscalend, date);
	}

	public int getCurYear(){
		return year;
	}
	public Date getStartDate()
	{
		return fiscalstart;
	}
	public Date getEndDate()
	{
		return fiscalend;
	}
	public Date getCreateDate()
	{
		return now.getTime();
	}
	public boolean beforeEndDate(Date input){
		boolean ret = true;
		// An input equal to fiscalend still counts as before it.
		if(input.after(fiscalend))
			ret = false;
		return ret;
	}
	public boolean beforeNextEndDate(Date input){
		boolean ret = true;
		if(input.after(nextfiscalend))
			ret = false;
		return ret;
	}
	
	// 判断(from,to)是否与本期有交集
	public boolean includeFiscal(Date from, Date to) {
		boolean ret = true;
		try {
			// Ranges that only touch at an endpoint count as overlapping; if a comparison throws,
			// for example on a null argument, the four values are printed and true is returned.
			if (fiscalend.before(from) || fiscalstart.after(to))
				ret = false;
		} catch (Exception e) {
			System.err.println(fiscalend+" "+from+" "+fiscalstart+" "+to);
		}
		return ret;
	}
	// 判断(from,to)是否与下期有交集
	public boolean includeNextFiscal(Date from, Date to) {
		boolean ret = true;
		// Applies the same inclusive overlap test to the next period, but without catching
		// exceptions.
		if (nextfiscalend.before(from) || nextfiscalstart.after(to)) 
			ret = false;
		return ret;
	}
}
