/*
 * Collects planned assignment hours and reported timesheet entries per task and user, then merges
 * them into one summary for a WBS item so callers can read start and end dates, work, remaining
 * work, completion percent and a working-day duration. Callers first feed addAssignInfo and
 * addTimesheetInfo, both keyed by taskID_userworkID. getTimesheet then walks the assignment keys
 * for one wbsID and folds in each user's timesheet entry, or only the assignment's remaining work
 * when that user has no timesheet. The getters build the merged summary on first use and keep it
 * in wbsTimesheet, so later calls reuse it whatever wbsID they pass. When the summary has no start
 * date, the numeric getters parse the caller's string instead.
 */
package com.galnevia.process.wbs.task;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class VPWBSTimesheet {

	/**
	 * Merged summaries by wbsID; getTimesheet replaces the entry for its wbsID each time it runs.
	 */
	private HashMap wbsTimesheets = new HashMap();
	/**
	 * The summary every getter reads; it is set by getTimesheet, which the getters call only while
	 * it is still null.
	 */
	private UserTimesheet wbsTimesheet = null;
	/**
	 * Created together with calList on the first getDuration call, so the calendar of that first
	 * calendarID is also used by later calls.
	 */
	private Tools workDayTool = null;
	private List calList = new ArrayList();
	//人员的分派工作时段信息
	private HashMap assignHM = new HashMap();
	//人员的任务工作实际填报时段信息
	private HashMap timesheetHM = new HashMap();
	
	public VPWBSTimesheet(){
	}
	
	//添加计划工作时间段信息
	public void addAssignInfo(String taskID,String userworkID,Date planStartdate,Date planEnddate,double planWork)
	{
		// Repeated calls for the same task and user accumulate into one entry. Remaining work is
		// passed as remainWork + planWork with 0 percent, so a first call with 8 hours gives work
		// 8, remaining 8 and cp 50. A call with 0 hours on an empty entry takes the zero-percent
		// branch of addInfo and sets cp to 100.
		UserTimesheet userAssign = (UserTimesheet)assignHM.get(taskID + "_" +userworkID);
		if (userAssign == null){
			userAssign = new UserTimesheet();
			userAssign.taskId = taskID;
			userAssign.userId = userworkID;
			assignHM.put(taskID + "_" +userworkID,userAssign);
		}
		userAssign.addInfo(planStartdate,planEnddate,planWork,0.0,userAssign.remainWork + planWork);
	}
	
	//添加实际填报时间段信息
	public void addTimesheetInfo(String taskID,String userworkID,Date actualStartdate,Date actualEnddate,double actualwork,double compPercent,double remainwork)
	{
		// Several reports for one task and user accumulate: work adds up, the first start date is
		// kept and the last end date wins, while percent and remaining work follow the branches in
		// addInfo.
		UserTimesheet userTimesheet = (UserTimesheet)timesheetHM.get(taskID + "_" + userworkID);
		if (userTimesheet == null){
			userTimesheet = new UserTimesheet();
			userTimesheet.taskId = taskID;
			userTimesheet.userId = userworkID;
			timesheetHM.put(taskID + "_" + userworkID,userTimesheet);
		}
		userTimesheet.addInfo(actualStartdate,actualEnddate,actualwork,compPercent,remainwork);
	}
	
	//得到task的工作时间段
	public void getTimesheet(String wbsID)
	{
		// A fresh summary is stored on each call, so calling twice does not double the totals.
		wbsTimesheets.put(wbsID,new UserTimesheet());
		wbsTimesheet = (UserTimesheet)wbsTimesheets.get(wbsID);
		String key ="";
		// Only assignment keys are visited, so a timesheet entry whose task and user have no
		// assignment is never merged. The underscore in the prefix keeps wbsID 1 from matching
		// keys of task 12.
		Iterator iter = assignHM.keySet().iterator(); 
		while(iter.hasNext())
		{ 
		    key = (String)iter.next(); 
		    if (key.startsWith(wbsID + "_"))
		    {
			    // A user's reported entry takes priority. An assignment adds only remaining work
			    // and no dates, so a WBS with assignments alone has no start date, and its getters
			    // report no data.
			    Object userObj = timesheetHM.get(key);
			    if (userObj != null)
			    	wbsTimesheet.uptTimeInfo((UserTimesheet)userObj);
			    else
			    	wbsTimesheet.uptAssInfo((UserTimesheet)assignHM.get(key));
		    }
		}
	}
	
	public Date getPlanStartdate(String wbsID,Date duration)
	{
		if (wbsTimesheet == null){
			this.getTimesheet(wbsID);
		}
		return wbsTimesheet.getPlanStartdate(duration);
	}


	public Date getPlanEnddate(String wbsID,Date duration)
	{
		if (wbsTimesheet == null){
			this.getTimesheet(wbsID);
		}
		return wbsTimesheet.getPlanEnddate(duration);
	}
	
	
	public double getPlanWork(String wbsID,String hours)
	{
		if (wbsTimesheet == null){
			this.getTimesheet(wbsID);
		}
		double hour = wbsTimesheet.getPlanWork();
		// A value of -1 means the summary has no start date; the caller's string is parsed
		// instead, which throws NumberFormatException on null or non-numeric text.
		if (hour < 0)
			hour = Double.parseDouble(hours);
		return hour;
	}
	
	public double getDuration(DBManager _dbm,long calendarID,String wbsID,Date planStartdate,Date planEnddate,double duration)
	{
		// The calendar is read when workDayTool is first created and kept for later calls.
		if(workDayTool == null){
			workDayTool = new Tools();
			calList = workDayTool.getCalList(_dbm,calendarID);
		}
		if (wbsTimesheet == null){
			this.getTimesheet(wbsID);
		}
		try
		{
			// Without reported dates, the passed duration is returned unchanged. Any exception
			// from the calendar or date calls is swallowed and leaves duration at whatever value
			// it held at that point.
			if (wbsTimesheet.hasData())
			{
				// An open end date is measured up to today.
				if (planEnddate == null)
					duration = workDayTool.getWorkDaysFromCalendar(calList,planStartdate,DateUtil.getToday().getTime(),calendarID);
				else
					duration = workDayTool.getWorkDaysFromCalendar(calList,planStartdate,planEnddate,calendarID);
				// When the calendar yields no working days, the DateUtil.getDays difference plus
				// one is used instead, counting both ends.
				if (duration == 0){
					if (planEnddate == null)
						duration = DateUtil.getDays(DateUtil.getToday().getTime(),planStartdate) + 1;
					else
						duration = DateUtil.getDays(planEnddate,planStartdate) + 1;
				}
			}
		}
		catch(Exception e)
		{
		}
		return duration;
	}
	
	public Date getActualStartdate(String wbsID,Date planStartdate)
	{
		if (wbsTimesheet == null){
			this.getTimesheet(wbsID);
		}
		// The caller's plan start is returned only when no timesheet gave a start date.
		return wbsTimesheet.getActualStartdate(planStartdate);
	}
	
	public Date getActualEnddate(String wbsID,Date planEnddate)
	{
		if (wbsTimesheet == null){
			this.getTimesheet(wbsID);
		}
		// Returns null while the merged percent is under 100, including when nothing was merged,
		// since cp starts at 0.
		return wbsTimesheet.getActualEnddate(planEnddate);
	}	
	
	public double getActualWork(String wbsID,String hours)
	{
		if (wbsTimesheet == null){
			this.getTimesheet(wbsID);
		}
		double hour = wbsTimesheet.getActualWork();
		if (hour < 0)
			hour = Double.parseDouble(hours);
		return hour;
	}
	
	public double getCompletePercent(String wbsID,String percent)
	{
		if (wbsTimesheet == null){
			this.getTimesheet(wbsID);
		}
		double perc = wbsTimesheet.getCompletePercent();
		if (perc < 0)
			perc = Double.parseDouble(percent);
		return perc;		
	}
	
	public double getRemainwork(String wbsID,String remainwork)
	{
		if (wbsTimesheet == null){
			this.getTimesheet(wbsID);
		}
		double remwork = wbsTimesheet.getRemainwork();
		if (remwork < 0)
			remwork = Double.parseDouble(remainwork);
		return remwork;
	}
	
	/**
	 * Accumulator used both for one task-and-user entry and for the merged WBS summary. A null
	 * startDate marks it as empty, and the numeric getters then return -1.
	 */
	private class UserTimesheet
	{
		private String taskId,userId;
		private Date startDate = null,endDate = null;
		//计划工作量
		private double work = 0,cp = 0,remainWork = 0;
		
		private UserTimesheet()
		{
			
		}
		
		/**
		 * Percent and remaining work are derived from each other. At 100 percent, remaining work
		 * is cleared. A positive remaining value sets cp; for example, work 6 and remaining 2 give
		 * 75. At 0 percent with no remaining work, the entry counts as done. Otherwise remaining
		 * work comes from the percent; for example, work 6 at 60 gives 6 * 40 / 60 = 4.
		 */
		private void addInfo(Date sd,Date ed,double w,double compreent,double reworked)
		{
			if (startDate == null)
				startDate = sd;
			endDate = ed;
			work += w;
			if (compreent == 100)
			{
				cp = compreent;
				remainWork = 0;
			}else if (reworked > 0)
			{
				remainWork = reworked;
				cp = work * 100 / (work + remainWork);
			}else if (compreent == 0){
				cp = 100;
				remainWork = 0;
			}
			else{
				cp = compreent;
				remainWork = work * (100 - cp) / cp;
			}
		}
		
		/**
		 * Adds only the assignment's remaining work; work and dates stay as they are, and cp is
		 * recomputed only when the remaining total is positive.
		 */
		private void uptAssInfo(UserTimesheet userTimesheet)
		{
			remainWork += userTimesheet.remainWork;
			if (remainWork > 0)
				cp = work * 100 / (work + remainWork);
		}
		
		private void uptTimeInfo(UserTimesheet userTimesheet)
		{
			// The start date is replaced when DateUtil.getDays(incoming, current) is negative; a
			// null incoming date never replaces one already set.
			if (this.startDate == null)
				this.startDate =userTimesheet.startDate;
			else if (userTimesheet.startDate != null && DateUtil.getDays(userTimesheet.startDate,this.startDate) < 0)
				this.startDate = userTimesheet.startDate;
			
			// The end date is replaced when DateUtil.getDays(incoming, current) is zero or more,
			// so on an equal day the incoming date is taken.
			if (this.endDate == null)
				this.endDate =userTimesheet.endDate;
			else if (userTimesheet.endDate != null && DateUtil.getDays(userTimesheet.endDate,this.endDate) >= 0)
				this.endDate = userTimesheet.endDate;			
			
			// This moves the end to 23:59:59 so the whole last day counts. A copy is changed, so
			// the merged entry keeps its own Date.
			if (this.endDate != null){
				this.endDate = new Date(this.endDate.getTime());
				this.endDate.setHours(23);
				this.endDate.setMinutes(59);
				this.endDate.setSeconds(59);
			}			
			// Totals are summed before cp is recomputed: work 6 and 4 with remaining 2 and 0 give
			// 10 * 100 / 12, about 83.3. When both totals are zero, cp keeps its earlier value.
			work += userTimesheet.work;
			remainWork += userTimesheet.remainWork;
			if (work + remainWork > 0)
				cp = work * 100 / (work + remainWork);
		}
		
		private Date getPlanStartdate(Date duration)
		{
			if (this.startDate == null)
				return duration;
			return this.startDate;
		}
		
		private Date getPlanEnddate(Date duration)
		{
			if (this.endDate == null)
				return duration;
			return this.endDate;
		}
		
		private double getPlanWork()
		{
			// Planned work is reported as done work plus remaining work.
			if (this.startDate == null)
				return -1;
			else
				return work + remainWork;
		}
		
		private Date getActualStartdate(Date planStartdate)
		{
			if (this.startDate == null)
				return planStartdate;
			if (planStartdate == null)
				return this.startDate;
			
			return this.startDate;
		}
		
		private Date getActualEnddate(Date planEnddate)
		{
			if (this.cp < 100)
				return null;
			if (this.endDate == null)
				return planEnddate;
			if (planEnddate == null)
				return this.endDate;
			return this.endDate;
		}		
		
		private double getActualWork()
		{
			if (this.startDate == null)
				return -1;
			else
				return work;
		}
		
		private double getCompletePercent()
		{
			if (this.startDate == null)
				return -1;
			else
				return cp;
		}
		
		private double getRemainwork()
		{
			if (this.startDate == null)
				return -1;
			return remainWork;
		}		
		
		private boolean hasData()
		{
			if (this.startDate == null)
				return false;
			else
				return true;
		}
	}
}
