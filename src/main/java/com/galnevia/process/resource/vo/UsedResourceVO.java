/*
 * Collects the periods a resource was in use, clips each one to a statistics window, and totals
 * the days used weighted by percentage. setDatePeriod must set the window before addUsedPeriod
 * runs, because addUsedPeriod compares against both window bounds. Each accepted period is stored
 * as a private inner record. getTotalUsedDay adds up each record's inclusive day count times its
 * percent. The index-based getters expose single periods and return 0 or null for indexes out of
 * range rather than throwing.
 */
package com.galnevia.process.resource.vo;

import com.galnevia.business.utils.DateUtil1;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * 已使用资源的统计历史记录
 * 
 * 
 * 
 */
public class UsedResourceVO {
	private String name = "";
	private String description = ""; // employ (员工名称) project(已分配项目)
	/**
	 * Overwritten by every getTotalUsedDay call, so it holds only the result of the most recent
	 * call.
	 */
	private double workdays = 0;
	
	/**
	 * Holds UsedResourcePeriodVO items in the order they were added; overlapping periods are not
	 * merged, so each overlap counts again in the total.
	 */
	private ArrayList periods = new ArrayList(); // ArrayList<UsedResourcePeriodVO>
	private Date tjstartdate; 
	private Date tjenddate;
	
	private void newPeriod(Date startdate, Date enddate, double percent) {
		UsedResourcePeriodVO usedresourceperiodvo = new UsedResourceVO.UsedResourcePeriodVO();
		usedresourceperiodvo.startdate = startdate;
		usedresourceperiodvo.enddate = enddate;
		usedresourceperiodvo.percent = percent;
		
		periods.add(usedresourceperiodvo);
	}
	
	public void setDatePeriod(Date tjstartdate, Date tjenddate) {
		this.tjstartdate = tjstartdate;
		this.tjenddate = tjenddate;
	}
	
	/**
	 * Rebuilds the total from scratch each time, so calling it again after adding periods includes
	 * the new ones; with no periods it returns 0.
	 */
	public double getTotalUsedDay() {
		workdays = 0;
		
		UsedResourcePeriodVO usedresourceperiodvo;
		// The update clause runs after the body has fetched the next period, so each period is
		// added exactly once. Example: a 10-day period at 0.5 adds 5.0.
		for (Iterator iterator = periods.iterator(); iterator.hasNext(); workdays += usedresourceperiodvo.getUsedDay()* usedresourceperiodvo.percent) {
			usedresourceperiodvo = (UsedResourcePeriodVO)iterator.next();
		}
		return workdays;
	}
	
	/**
	 * Returns date2 when the two dates are equal; in that case both results are the same instant.
	 */
	private Date maxDate (Date date1, Date date2) {
		if(date1.after(date2)) {
			return date1;
		} else {
			return date2;
		}
	}
	
	private Date minDate (Date date1, Date date2) {
		if(date1.before(date2)) {
			return date1;
		} else {
			return date2;
		}
	}
	
	public void addUsedPeriod(Date startdate, Date enddate, double percent) {
		// Drops a period lying wholly outside the window; because after and before are strict, a
		// period that only touches a window edge is kept.
		if(startdate.after(tjenddate) || enddate.before(tjstartdate)) {
			return;
		} else {
			// Clips the period to the window. Example: window 1–31 March and period 20 Feb–10 Mar
			// store 1–10 March.
			Date planstartdate = maxDate(startdate, tjstartdate);
			Date planenddate = minDate(enddate, tjenddate);
			newPeriod(planstartdate, planenddate, percent);
			return;
		}
	}
	
	public int getPeriodNum() {
		return periods.size();
	}
	
	/**
	 * Returns 0 instead of throwing for an index out of range, and the date getters below return
	 * null in the same case.
	 */
	public int getUsedDay(int i) {
		if(i < 0 || i >= periods.size()) {
			return 0;
		} else {
			UsedResourcePeriodVO usedresperiodvo = (UsedResourcePeriodVO)periods.get(i);
			return usedresperiodvo.getUsedDay();
		}
	}
	
	public Date getUsedStartdate(int i) {
		if(i < 0 || i >= periods.size()) {
			return null;
		} else {
			UsedResourcePeriodVO usedresperiodvo = (UsedResourcePeriodVO)periods.get(i);
			return usedresperiodvo.startdate;
		}
	}
	
	public Date getUsedEnddate(int i) {
		if(i < 0 || i >= periods.size()) {
			return null;
		} else {
			UsedResourcePeriodVO usedresperiodvo = (UsedResourcePeriodVO)periods.get(i);
			return usedresperiodvo.enddate;
		}
	}
	/**
	 * A non-static inner class, so each record belongs to its enclosing UsedResourceVO.
	 */
	private class UsedResourcePeriodVO {
		private Date startdate;
		private Date enddate;
		private double percent;
		
		/**
		 * Adds one to the date difference so both end dates count; a negative difference gives 0
		 * days.
		 */
		private int getUsedDay() {
			int len= DateUtil1.getDays(startdate, enddate);
			if(len >= 0) {
				return len + 1;
			} else {
				return 0;
			}
		}
	}
	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return Returns the description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description The description to set.
	 */
	public void setDescription(String description) {
		this.description = description;
	}
}
