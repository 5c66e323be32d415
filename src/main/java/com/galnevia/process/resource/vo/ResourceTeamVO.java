/*
 * Holds a resource team's record: its department, name, description, last modification and flags.
 * It also holds counts of usable resources over five windows, from today to the next three months,
 * and a total resource count. Each value has a plain getter and setter.
 */
package com.galnevia.process.resource.vo;

public class ResourceTeamVO {

	private int teamid;
	private int departmentid;
	private String teamname;
	private String description;
	/**
	 * Stored as a String, not a Date, so any formatting or parsing is left to callers.
	 */
	private String modifydate;   
	private int modifyperson;
	/**
	 * Kept as an int; the class gives its values no meaning and leaves it at 0 until set.
	 */
	private int delflag;
	private int isinside;
	
	/**
	 * Usable-resource counts per time window; ResTeamCurInfoVO carries a matching set of public
	 * counters.
	 */
	private int todayOkUse;
	private int currentWeekOkUse;
	private int nextWeekOkUse;
	private int nextMonthOkUse;
	private int nextThreeMonthOkUse;
	/**
	 * Like every int field here, it stays 0 until its setter runs.
	 */
	private int resourceCount;
	
	public int getTeamid() {
		return teamid;
	}
	public void setTeamid(int teamid) {
		this.teamid = teamid;
	}
	
	public int getDepartmentid() {
		return departmentid;
	}
	public void setDepartmentid(int departmentid) {
		this.departmentid = departmentid;
	}
	public String getTeamname() {
		return teamname;
	}
	public void setTeamname(String teamname) {
		this.teamname = teamname;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getModifydate() {
		return modifydate;
	}
	public void setModifydate(String modifydate) {
		this.modifydate = modifydate;
	}
	public int getModifyperson() {
		return modifyperson;
	}
	public void setModifyperson(int modifyperson) {
		this.modifyperson = modifyperson;
	}
	
	public int getDelflag() {
		return delflag;
	}
	public void setDelflag(int delflag) {
		this.delflag = delflag;
	}
	
	public int getIsinside() {
		return isinside;
	}
	public void setIsinside(int isinside) {
		this.isinside = isinside;
	}
	public int getTodayOkUse() {
		return todayOkUse;
	}
	public void setTodayOkUse(int todayOkUse) {
		this.todayOkUse = todayOkUse;
	}
	public int getCurrentWeekOkUse() {
		return currentWeekOkUse;
	}
	public void setCurrentWeekOkUse(int currentWeekOkUse) {
		this.currentWeekOkUse = currentWeekOkUse;
	}
	public int getNextWeekOkUse() {
		return nextWeekOkUse;
	}
	public void setNextWeekOkUse(int nextWeekOkUse) {
		this.nextWeekOkUse = nextWeekOkUse;
	}
	public int getNextMonthOkUse() {
		return nextMonthOkUse;
	}
	public void setNextMonthOkUse(int nextMonthOkUse) {
		this.nextMonthOkUse = nextMonthOkUse;
	}
	public int getNextThreeMonthOkUse() {
		return nextThreeMonthOkUse;
	}
	public void setNextThreeMonthOkUse(int nextThreeMonthOkUse) {
		this.nextThreeMonthOkUse = nextThreeMonthOkUse;
	}
	
	public int getResourceCount() {
		return resourceCount;
	}
	public void setResourceCount(int resourceCount) {
		this.resourceCount = resourceCount;
	}
}
