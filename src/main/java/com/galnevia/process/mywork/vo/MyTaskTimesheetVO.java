/*
 * Holds one task's timesheet for a seven-day week: task and project fields plus a list of seven
 * MyTime slots built in the constructor. Callers address a slot by day 1 to 7, which maps to list
 * index day - 1. addTimeSheet fills a slot and the per-day getters read it back. getSubmitstate()
 * and getApprovalstate() fold the seven slots into one weekly state.
 */
package com.galnevia.process.mywork.vo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MyTaskTimesheetVO {

	public Map worktimeUserdefine;

	/**
	 * 分配的工时
	 */
	public long assignwork;

	public long weekwork;
	/**
	 * 完成的工时
	 */
	public long actualwork;
	/**
	 * 工时表id
	 */
	public long timesheetid;

	/**
	 * 项目ID
	 */
	public long projectid;
	/**
	 * 项目名称
	 */
	public String projectname;
	/**
	 * 编号
	 */
	public String rowNumber;
	/**
	 * 项目编号
	 */
    public String projectcode;

	/**
	 * 工时的日期限定
	 */
    public String timsheetdate;

    /**
     * 任务所属人编号
     */
    public String employeecode;
	/**
	 * 任务所属人
	 */
	public int userid;

	/**
	 * 操作工时的用户ID
	 */
	public int tauserid;

	/**
	 * 操作工时的用户名称
	 */
	public String username;

	/**
     * 任务编码
     */
    public String taskcode;
	/**
	 * 任务ID
	 */
	public long taskid;
	/**
	 * 任务名称
	 */
	public String taskname;
	/**
	 * 每天的工时信息
	 */
	private ArrayList timelist;
	/**
	 * 进度
	 */
	public double percent;
	/**
	 * 剩余工时
	 */
	public double remainwork;
	/**
	 * 预期完成时间
	 */
    public Date forecastfinish;

    /**
     * 备注
     */
    public String remark;
    public int submitstat;
    public int approvalstat;

    /**
     * 任务分段
     */
    public int taskPhase;

    /**
     * 任务类型
     */
    public int taskType;
    public int effortmode;
    public int timesheetmode;
    /**
     * 任务计划开始时间
     */
	public String planstartdate;
	/**
	 * 任务计划结束时间
	 */
	public String planenddate;
	/**
	 * TASK_OPITEM
		TASK_OPITEM_INTEGER
	 */
	public int isopitem;

	public int tracktype;
	/**
	 * 父任务父名称
	 */
	public String parentparentname;
	/**
	 * 父任务名称
	 */
	public String parentname;

    public MyTaskTimesheetVO() {
        parentname = "";
        parentparentname = "";
        worktimeUserdefine = new HashMap();
		timelist = new ArrayList();
		// Exactly seven slots are created, so every day argument in this class must be 1 to 7; a
		// value of 0 or 8 throws IndexOutOfBoundsException.
		for (int i = 0; i < 7; i++) {
			MyTime time = new MyTime();
			timelist.add(time);
		}
	}

	public void addTimeSheet(int day, double normal, double overtime, int approvalstage, int summitstage, String remark) {
		MyTime time = (MyTime) timelist.get(day - 1);
		time.normal = normal;
		time.overtime = overtime;
		time.approvalstate = approvalstage;
		time.submitstate = summitstage;
		// A null remark is stored as an empty string, and slots start with an empty remark, so
		// getRemark(day) always returns a non-null string.
		time.remark = remark == null ? "" : remark;
	}

	/**
	 * Same as the six-argument form, but leaves the slot's submitstate as it was, which is 0 if it
	 * was never set.
	 */
	public void addTimeSheet(int day, double normal, double overtime, int approvalstage, String remark) {
		MyTime time = (MyTime) timelist.get(day - 1);
		time.normal = normal;
		time.overtime = overtime;
		time.approvalstate = approvalstage;
		time.remark = remark == null ? "" : remark;
	}

	public double getNormalTime(int day) {
		MyTime time = (MyTime) timelist.get(day - 1);
		return time.normal;
	}

	public int getApprovalstate(int day) {
		MyTime time = (MyTime) timelist.get(day - 1);
		return time.approvalstate;
	}

	public int getSubmitstate(int day) {
		MyTime time = (MyTime) timelist.get(day - 1);
		return time.submitstate;
	}

	public int getSubmitstate() {
		// Any day with submitstate 0 makes the week 0 and stops the scan; otherwise any 2 makes it
		// 2, and only seven 1s keep it at 1. Since slots start at 0, a week with an untouched day
		// is 0. Example: 1,2,1,1,1,1,1 gives 2.
		int state = 1;
		for (int i = 0; i < 7; i++) {
			MyTime time = (MyTime) timelist.get(i);
			if (time.submitstate == 0) {
				state = 0;
				break;
			} else if (time.submitstate == 2) {
				state = 2;
			}
		}
		return state;
	}
	/**
	 * 返回一周审批状态
	 */
	public int getApprovalstate() {
		// A 2 on any day wins at once; otherwise a 0 gives 0. Days at -1 are counted and otherwise
		// ignored, but seven -1 days give 0. Example: 1,-1,1,1,1,1,1 gives 1, while 1,0,1,1,1,1,2
		// gives 2 when the seventh day is reached.
		int state = 1;
		int iBlank = 0;
		for (int i = 0; i < 7; i++) {
			MyTime time = (MyTime) timelist.get(i);
			if (time.approvalstate == 2) {
				state = 2;
				break;
			} else if (time.approvalstate == 0) {
				state = 0;
			} else if(time.approvalstate == -1){
				iBlank ++;
			}
		}
		if(state == 1 && iBlank==7){
			state = 0;
		}
		return state;
	}

	public String getRemark(int day) {
		MyTime time = (MyTime) timelist.get(day - 1);
		return time.remark;
	}

	public double getOverTime(int day) {
		MyTime time = (MyTime) timelist.get(day - 1);
		return time.overtime;
	}

	/**
	 * One day's entry. The numbers start at zero and the remark starts empty, so a day that was
	 * never filled reports approval and submit state 0.
	 */
	private class MyTime {
		public double normal;
		public double overtime;
		public int approvalstate;
		public int submitstate;
		public String remark;

		public MyTime() {
			normal = 0;
			overtime = 0;
			approvalstate = 0;
			submitstate = 0;
			remark = "";
		}
	}
	/**
	 * @return the effortmode
	 */
	public int getEffortmode() {
		return effortmode;
	}
	/**
	 * @param effortmode the effortmode to set
	 */
	public void setEffortmode(int effortmode) {
		this.effortmode = effortmode;
	}
	/**
	 * @return the timesheetmode
	 */
	public int getTimesheetmode() {
		return timesheetmode;
	}
	/**
	 * @param timesheetmode the timesheetmode to set
	 */
	public void setTimesheetmode(int timesheetmode) {
		this.timesheetmode = timesheetmode;
	}

}
