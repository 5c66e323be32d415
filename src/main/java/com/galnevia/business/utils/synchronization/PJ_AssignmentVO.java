/*
 * Mutable record of one project staff assignment, holding external codes and dates as strings next
 * to internal int ids, a double ratio and modification details.
 */
package com.galnevia.business.utils.synchronization;

public class PJ_AssignmentVO {
	private String project_id; // 项目编号
	private String itcode; // 用户邮箱
	/**
	 * All four dates stay as strings, so their format is whatever the source supplies, and nothing
	 * here parses them.
	 */
	private String plan_appint_date; // 计划开始日期
	private String plan_dism_date; // 计划结束日期
	private String actual_appint_date; // 实际开始日期
	private String actual_dism_date; // 实际结束日期
	/**
	 * A double with no range check; the class does not fix whether it is a fraction or a
	 * percentage.
	 */
	private double devote_ratio; // 投入比例
	/**
	 * The int ids read 0 until set, since primitives cannot be null; projectid and the string
	 * project_id are separate values that nothing here keeps in step.
	 */
	private int projectid; // 项目id
	private int userid; // 员工id
	/**
	 * Plain int code whose meanings are not defined in this class.
	 */
	private int resourcesubstatus; // 资源子状态
	private int assignmentid; // 分配id
	/**
	 * Kept as text like the assignment dates.
	 */
	private String modifyDate; // 更新时间
	private String modifyPerson; // 修改人

	public String getProject_id() {
		return project_id;
	}

	public void setProject_id(String project_id) {
		this.project_id = project_id;
	}

	public String getItcode() {
		return itcode;
	}

	public void setItcode(String itcode) {
		this.itcode = itcode;
	}

	public String getPlan_appint_date() {
		return plan_appint_date;
	}

	public void setPlan_appint_date(String plan_appint_date) {
		this.plan_appint_date = plan_appint_date;
	}

	public String getPlan_dism_date() {
		return plan_dism_date;
	}

	public void setPlan_dism_date(String plan_dism_date) {
		this.plan_dism_date = plan_dism_date;
	}

	public String getActual_appint_date() {
		return actual_appint_date;
	}

	public void setActual_appint_date(String actual_appint_date) {
		this.actual_appint_date = actual_appint_date;
	}

	public String getActual_dism_date() {
		return actual_dism_date;
	}

	public void setActual_dism_date(String actual_dism_date) {
		this.actual_dism_date = actual_dism_date;
	}

	public double getDevote_ratio() {
		return devote_ratio;
	}

	public void setDevote_ratio(double devote_ratio) {
		this.devote_ratio = devote_ratio;
	}

	public int getProjectid() {
		return projectid;
	}

	public void setProjectid(int projectid) {
		this.projectid = projectid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getResourcesubstatus() {
		return resourcesubstatus;
	}

	public void setResourcesubstatus(int resourcesubstatus) {
		this.resourcesubstatus = resourcesubstatus;
	}

	public int getAssignmentid() {
		return assignmentid;
	}

	public void setAssignmentid(int assignmentid) {
		this.assignmentid = assignmentid;
	}

	public String getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}

	public String getModifyPerson() {
		return modifyPerson;
	}

	public void setModifyPerson(String modifyPerson) {
		this.modifyPerson = modifyPerson;
	}
}
