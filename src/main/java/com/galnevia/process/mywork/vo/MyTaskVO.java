/*
 * Holds one project's task list for a user, plus assignment data for each task. Tasks go in
 * through setTasklist, either all of them or only those whose planned dates cover a given visible
 * range. Assignment entries go in through addAssignedTask, keyed by the task id as a Long.
 * isAssigned, getAssignStartdate, getAssignEnddate and getAssignStatus read that map by the same
 * key and return a fixed fallback for unknown ids.
 */
package com.galnevia.process.mywork.vo;

import com.galnevia.business.utils.DateUtil2;
import com.galnevia.process.wbs.task.vo.TaskInfoVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class MyTaskVO {
    /**
     * Package-private, unlike the public fields; code outside the package reaches it only through
     * getTimesheetmode and setTimesheetmode.
     */
    int timesheetmode;
    int                   effortmode;
    /**
     * projectid
     */
    public long projectid;
    /**
     * projectname
     */
    public String projectname;

    public int projecttype = 0;
    /**
     * description
     */
    public String description;
    /**
     * planstartdate
     */
    public Date planstartdate;
    /**
     * planenddate;
     */
    public Date planenddate;

    public String parentprojectname;

    public String principal;

    public String projectcode;

    public String pjname;
    /**
     * status
     */
    public int status;
    /**
     * 任务列表
     */
    private ArrayList tasklist;

    /**
     * 分配信息
     */
    private HashMap assignlist;

	/**
	 * Kept separate from the per-task assignment map and read or written only through its getter
	 * and setter.
	 */
	private Date assignPlanStartDate;

	private Date assignPlanEndDate;

    public MyTaskVO() {
        this.tasklist = new ArrayList();
        this.assignlist = new HashMap();
    }

    /**
     *
     * @return ArrayList
     */
    public ArrayList getTasklist() {
        return this.tasklist;
    }

    /**
     *
     * @param taskid long
     * @return boolean
     */
    public boolean isAssigned(long taskid) {
        // True only if addAssignedTask was called for this id; the stored dates and status are not
        // checked.
        boolean isassigned = false;
        if (assignlist.containsKey(new Long(taskid))) {
            isassigned = true;
        }
        return isassigned;
    }

    /**
	 * @param taskid
	 * @return
	 */
	public String getAssignStartdate(long taskid) {
		String str = "";
		Object temp = assignlist.get(new Long(taskid));
		// An unknown id gives an empty string rather than null.
		if (temp == null) {
			return str;
		}
		str = DateUtil2.toString(((TaskAssignInfo) temp).assignstartdate, false);
		return str;
	}

	/**
	 * @param taskid
	 * @return
	 */
	public String getAssignEnddate(long taskid) {
		String str = "";
		Object temp = assignlist.get(new Long(taskid));
		if (temp == null) {
			return str;
		}
		str = DateUtil2.toString(((TaskAssignInfo) temp).assignenddate, false);
		return str;
	}

	public int getAssignStatus(long taskid){
		Object temp = assignlist.get(new Long(taskid));
		// An unknown id gives 0, which the caller cannot tell apart from a stored status of 0.
		if (temp == null) {
			return 0;
		}
		return ((TaskAssignInfo) temp).status;
	}

    /**
     * @param _tasklist ArrayList
     */
    public void setTasklist(ArrayList _tasklist) {
        // Appends to the current list rather than replacing it, so two calls with the same list
        // hold each task twice.
        this.tasklist.addAll(_tasklist);
    }

    /**
     * @param _tasklist ArrayList
     * @param enddate Date
     * @param startdate Date
     */
    public void setTasklist(ArrayList _tasklist, Date enddate, Date startdate) {
        Iterator iterator = _tasklist.iterator();
        while (iterator.hasNext()) {
            // Every element must be a TaskInfoVO, or the cast throws ClassCastException.
            TaskInfoVO taskVO = (TaskInfoVO) iterator.next();

            Date planstartdate = DateUtil2.parseDateDayFormat(taskVO.planStartDate);
            Date planenddate = DateUtil2.parseDateDayFormat(taskVO.planEndDate);
            // The visible bounds go through toString and the same day parser as the task dates, so
            // both sides of the comparison are in the same form; they do not depend on the task.
            Date visiblestartdate = DateUtil2.parseDateDayFormat(DateUtil2.toString(startdate, false));
            Date visibleenddate = DateUtil2.parseDateDayFormat(DateUtil2.toString(enddate, false));
            // 只保留计划时间覆盖整个可见区间的任务
            if ((planstartdate.before(visiblestartdate) || planstartdate.equals(visiblestartdate))&& (planenddate.after(visibleenddate) || planenddate.equals(visibleenddate))) {
                // Example: with visible days 3 to 9, a task planned for days 1 to 10, or for
                // exactly 3 to 9, is kept; one planned for days 4 to 10 is dropped because it
                // starts after day 3.
                tasklist.add(taskVO);
            }
        }
    }

    /**
     * addAssignedTask
     *
     * @param taskid long
     * @param assignstartdate Date
     * @param assignenddate Date
     * @param status int
     */
    public void addAssignedTask(long taskid, Date assignstartdate, Date assignenddate, int status) {
        TaskAssignInfo info = new TaskAssignInfo();
        info.taskid = taskid;
        info.assignstartdate = assignstartdate;
        info.assignenddate = assignenddate;
        info.status = status;
        // A second call for the same task id replaces the earlier entry.
        assignlist.put(new Long(taskid), info);
    }

    /**
     * assigninfo
     */
    private class TaskAssignInfo {
        public long taskid;
        public Date assignstartdate;
        public Date assignenddate;
        public int status;
    }

	public Date getAssignPlanStartDate() {
		return assignPlanStartDate;
	}

	public void setAssignPlanStartDate(Date assignPlanStartDate) {
		this.assignPlanStartDate = assignPlanStartDate;
	}

	public Date getAssignPlanEndDate() {
		return assignPlanEndDate;
	}

	public void setAssignPlanEndDate(Date assignPlanEndDate) {
		this.assignPlanEndDate = assignPlanEndDate;
	}

	/**
	 * @return the timesheetmode
	 */
	public int getTimesheetmode() {
		return timesheetmode;
	}

	/**
	 * @param timesheetmode
	 *            the timesheetmode to set
	 */
	public void setTimesheetmode(int timesheetmode) {
		this.timesheetmode = timesheetmode;
	}

	/**
	 * @return the effortmode
	 */
	public int getEffortmode() {
		return effortmode;
	}

	/**
	 * @param effortmode
	 *            the effortmode to set
	 */
	public void setEffortmode(int effortmode) {
		this.effortmode = effortmode;
	}
}
