/*
 * Holds one person's load over a period: ids and names, start and end dates, work totals as
 * numeric strings, and loadList of ResourceProject entries that each carry their tasks.
 * getOverAssignWork derives the overload from assignWork and calendarWork when none was set.
 * addProjectWorkDetail folds another record's projects into this one, merging them by projectId.
 */
package com.galnevia.process.system.resourcemanage;

import java.util.ArrayList;
import java.util.List;

public class ResourceLoad {

	private String assignWork = "";
	private String dptId = "";
	private String dptName = "";
	/**
	 * Starts as an empty ArrayList, so merging can add to it directly.
	 */
	private List loadList = new ArrayList();
	private String lr = "";
	private String overAssignWork = "";
	private String resId = "";
	private String resName = "";
	private String startDate = "";
	private String timeSheetWork = "";
	private String userId = "";
	private String userName = "";
	private String calendarWork = "";
	private String endDate = "";

	public String getAssignWork() {
		return assignWork;
	}
	public void setAssignWork(String assignWork) {
		this.assignWork = assignWork;
	}
	public String getDptId() {
		return dptId;
	}
	public void setDptId(String dptId) {
		this.dptId = dptId;
	}
	public String getDptName() {
		return dptName;
	}
	public void setDptName(String dptName) {
		this.dptName = dptName;
	}
	public List getLoadList() {
		return loadList;
	}
	public void setLoadList(List loadList) {
		this.loadList = loadList;
	}
	public String getLr() {
		return lr;
	}
	public void setLr(String lr) {
		this.lr = lr;
	}
	/** Work assigned beyond the calendar capacity of the period, "0" when there is none. */
	public String getOverAssignWork() {
		// The value is derived only when none was set and both inputs are non-empty. For example,
		// "50" and "40" give "10.0", and "30" and "40" give "0.0", because the ternary is typed
		// double. Non-numeric text throws NumberFormatException.
		if (overAssignWork.length() == 0 && assignWork.length() > 0 && calendarWork.length() > 0) {
			double over = Double.parseDouble(assignWork) - Double.parseDouble(calendarWork);
			return String.valueOf(over > 0 ? over : 0);
		}
		// An explicit value is returned as it was set; with nothing set and an input missing, the
		// result is "0".
		return overAssignWork.length() == 0 ? "0" : overAssignWork;
	}
	public void setOverAssignWork(String overAssignWork) {
		this.overAssignWork = overAssignWork;
	}
	public String getResId() {
		return resId;
	}
	public void setResId(String resId) {
		this.resId = resId;
	}
	public String getResName() {
		return resName;
	}
	public void setResName(String resName) {
		this.resName = resName;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getTimeSheetWork() {
		return timeSheetWork;
	}
	public void setTimeSheetWork(String timeSheetWork) {
		this.timeSheetWork = timeSheetWork;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getCalendarWork() {
		return calendarWork;
	}
	public void setCalendarWork(String calendarWork) {
		this.calendarWork = calendarWork;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	/**
	 * 把同一人员的另一条明细并入本对象：同一项目的任务合并到该项目下，其他项目追加到列表。
	 */
	public void addProjectWorkDetail(ResourceLoad other) {
		for (Object o : other.getLoadList()) {
			ResourceProject rp = (ResourceProject) o;
			ResourceProject same = null;
			for (Object p : this.loadList) {
				// The first project in this list with an equal projectId is taken; entries of any
				// other type are skipped.
				if (p instanceof ResourceProject && ((ResourceProject) p).getProjectId().equals(rp.getProjectId())) {
					same = (ResourceProject) p;
					break;
				}
			}
			if (same == null) {
				// A project not yet present is added as the same object, so both records then
				// share it.
				this.loadList.add(rp);
			} else {
				// The tasks are appended to the matching project already held here; duplicates are
				// not removed.
				same.getTasks().addAll(rp.getTasks());
			}
		}
	}
}
