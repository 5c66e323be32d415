package com.galnevia.process.mywork.vo;

import com.galnevia.web.action.UserInfo;

import java.util.Date;

/**
 * 工时详细
 */
public class TimeSheetDetail {
	/**
	 * Boxed types let null mark a value not set; unboxing a null manHour or manOverTime into a
	 * float throws NullPointerException.
	 */
	private Integer timeSheetDetailId = null;// 工时详细ID

	private Date timeSheetDate = null;// 日期

	private Float manHour = null;// 工时

	private Float manOverTime = null;// 加班工时

	/**
	 * Remark starts empty, so it is non-null unless set to null.
	 */
	private String remark = "";// 备注

	/**
	 * Submit and approval states both start at -1 until set.
	 */
	private Integer submitState = -1;// 提交状态

	private Date submitDate = null;// 提交日期

	private Integer approvalState = -1;// 审批状态

	private UserInfo approvalUser = null;// 审批人

	private Date approvalDate = null;// 审批时间

	/**
	 * @return the timeSheetDetailId
	 */
	public Integer getTimeSheetDetailId() {
		return timeSheetDetailId;
	}

	/**
	 * @param timeSheetDetailId
	 *            the timeSheetDetailId to set
	 */
	public void setTimeSheetDetailId(Integer timeSheetDetailId) {
		this.timeSheetDetailId = timeSheetDetailId;
	}

	/**
	 * @return the timeSheetDate
	 */
	public Date getTimeSheetDate() {
		// Returns the held Date itself, not a copy; changing it changes this record. The same
		// holds for the other Date getters.
		return timeSheetDate;
	}

	/**
	 * @param timeSheetDate
	 *            the timeSheetDate to set
	 */
	public void setTimeSheetDate(Date timeSheetDate) {
		// Stores the caller's Date as given, so later changes by the caller show through here.
		this.timeSheetDate = timeSheetDate;
	}

	/**
	 * @return the manHour
	 */
	public Float getManHour() {
		return manHour;
	}

	/**
	 * @param manHour
	 *            the manHour to set
	 */
	public void setManHour(Float manHour) {
		this.manHour = manHour;
	}

	/**
	 * @return the manOverTime
	 */
	public Float getManOverTime() {
		return manOverTime;
	}

	/**
	 * @param manOverTime
	 *            the manOverTime to set
	 */
	public void setManOverTime(Float manOverTime) {
		this.manOverTime = manOverTime;
	}

	/**
	 * @return the remark
	 */
	public String getRemark() {
		return remark;
	}

	/**
	 * @param remark
	 *            the remark to set
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * @return the submitState
	 */
	public Integer getSubmitState() {
		return submitState;
	}

	/**
	 * @param submitState
	 *            the submitState to set
	 */
	public void setSubmitState(Integer submitState) {
		this.submitState = submitState;
	}

	/**
	 * @return the submitDate
	 */
	public Date getSubmitDate() {
		return submitDate;
	}

	/**
	 * @param submitDate
	 *            the submitDate to set
	 */
	public void setSubmitDate(Date submitDate) {
		this.submitDate = submitDate;
	}

	/**
	 * @return the approvalState
	 */
	public Integer getApprovalState() {
		return approvalState;
	}

	/**
	 * @param approvalState
	 *            the approvalState to set
	 */
	public void setApprovalState(Integer approvalState) {
		this.approvalState = approvalState;
	}

	/**
	 * @return the approvalUser
	 */
	public UserInfo getApprovalUser() {
		return approvalUser;
	}

	/**
	 * @param approvalUser
	 *            the approvalUser to set
	 */
	public void setApprovalUser(UserInfo approvalUser) {
		this.approvalUser = approvalUser;
	}

	/**
	 * @return the approvalDate
	 */
	public Date getApprovalDate() {
		return approvalDate;
	}

	/**
	 * @param approvalDate
	 *            the approvalDate to set
	 */
	public void setApprovalDate(Date approvalDate) {
		this.approvalDate = approvalDate;
	}

}
