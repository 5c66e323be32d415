package com.galnevia.process.mywork.vo;

import com.galnevia.process.timesheet.vo.ApprovalInfo;
import com.galnevia.web.action.UserInfo;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 工时周
 */
public class TimeSheetWeek {

	/**
	 * All boxed fields start null, so null means not set; unboxing one into a primitive throws
	 * NullPointerException.
	 */
	private Integer timeSheetId = null;// 工时ID

	private Date timeStartDate = null;// 周起始日

	private Date timeEndDate = null;// 周终止日

	private Float completepercent = null;// 累计完成百分比

	private Date forecastFinish = null;// 最早完成日期

	private Float forecastRemainWork = null;// 剩余工作量

	/**
	 * Like approvalState, starts at -1 until a state is set.
	 */
	private Integer submitState = -1;// 提交状态

	private Date submitDate = null;// 提交时间

	/**
	 * The b- and a-prefixed fields are separate copies of the completepercent, forecastFinish and
	 * forecastRemainWork trio; setting one set leaves the others untouched.
	 */
	private Float bCompletepercent = null; // 程度百分比

	private Date bForecastFinish = null; // 当前完成日期

	private Float bForecastRemainWork = null; // 当前剩余工作量

	/**
	 * remark and remark2 are independent and both start empty rather than null.
	 */
	private String remark = "";// 注记失败原因(需要时)

	private Integer approvalState = -1;// 审批状态

	private Date approvalDate = null;// 审批时间

	private UserInfo approvalUser = null;// 审批人

	private Float aCompletepercent = null;// 累计完成百分比

	private Date aForecastFinish = null;// 最早完成日期

	private Float aForecastRemainWork = null;// 剩余工作量

	private String remark2 = "";// 注记失败原因(需要时)

	private Integer taskPhase = null; // 任务管理阶段

	private Integer taskType = null; // 任务管理类型

	/**
	 * LinkedHashMap keeps insertion order, so iteration returns details in the order they were put
	 * in; it starts empty and is never null unless the setter is given null.
	 */
	private Map<Integer, TimeSheetDetail> timeSheetDetialMap = new LinkedHashMap<Integer, TimeSheetDetail>();

	/**
	 * Null until setApprovalInfo is called.
	 */
	private ApprovalInfo approvalInfo;

	/**
	 * @return the timeSheetId
	 */
	public Integer getTimeSheetId() {
		return timeSheetId;
	}

	/**
	 * @param timeSheetId
	 *            the timeSheetId to set
	 */
	public void setTimeSheetId(Integer timeSheetId) {
		this.timeSheetId = timeSheetId;
	}

	/**
	 * @return the timeStartDate
	 */
	public Date getTimeStartDate() {
		// Returns the held Date itself; changing it changes this week, and the same holds for
		// every Date getter here.
		return timeStartDate;
	}

	/**
	 * @param timeStartDate
	 *            the timeStartDate to set
	 */
	public void setTimeStartDate(Date timeStartDate) {
		// Stores the caller's Date as given, so the caller's later changes show through; the same
		// holds for every Date setter.
		this.timeStartDate = timeStartDate;
	}

	/**
	 * @return the timeEndDate
	 */
	public Date getTimeEndDate() {
		return timeEndDate;
	}

	/**
	 * @param timeEndDate
	 *            the timeEndDate to set
	 */
	public void setTimeEndDate(Date timeEndDate) {
		this.timeEndDate = timeEndDate;
	}

	/**
	 * @return the completepercent
	 */
	public Float getCompletepercent() {
		return completepercent;
	}

	/**
	 * @param completepercent
	 *            the completepercent to set
	 */
	public void setCompletepercent(Float completepercent) {
		this.completepercent = completepercent;
	}

	/**
	 * @return the forecastFinish
	 */
	public Date getForecastFinish() {
		return forecastFinish;
	}

	/**
	 * @param forecastFinish
	 *            the forecastFinish to set
	 */
	public void setForecastFinish(Date forecastFinish) {
		this.forecastFinish = forecastFinish;
	}

	/**
	 * @return the forecastRemainWork
	 */
	public Float getForecastRemainWork() {
		return forecastRemainWork;
	}

	/**
	 * @param forecastRemainWork
	 *            the forecastRemainWork to set
	 */
	public void setForecastRemainWork(Float forecastRemainWork) {
		this.forecastRemainWork = forecastRemainWork;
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
	 * @return the bCompletepercent
	 */
	public Float getbCompletepercent() {
		return bCompletepercent;
	}

	/**
	 * @param bCompletepercent
	 *            the bCompletepercent to set
	 */
	public void setbCompletepercent(Float bCompletepercent) {
		this.bCompletepercent = bCompletepercent;
	}

	/**
	 * @return the bForecastFinish
	 */
	public Date getbForecastFinish() {
		return bForecastFinish;
	}

	/**
	 * @param bForecastFinish
	 *            the bForecastFinish to set
	 */
	public void setbForecastFinish(Date bForecastFinish) {
		this.bForecastFinish = bForecastFinish;
	}

	/**
	 * @return the bForecastRemainWork
	 */
	public Float getbForecastRemainWork() {
		return bForecastRemainWork;
	}

	/**
	 * @param bForecastRemainWork
	 *            the bForecastRemainWork to set
	 */
	public void setbForecastRemainWork(Float bForecastRemainWork) {
		this.bForecastRemainWork = bForecastRemainWork;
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
	 * @return the aCompletepercent
	 */
	public Float getaCompletepercent() {
		return aCompletepercent;
	}

	/**
	 * @param aCompletepercent
	 *            the aCompletepercent to set
	 */
	public void setaCompletepercent(Float aCompletepercent) {
		this.aCompletepercent = aCompletepercent;
	}

	/**
	 * @return the aForecastFinish
	 */
	public Date getaForecastFinish() {
		return aForecastFinish;
	}

	/**
	 * @param aForecastFinish
	 *            the aForecastFinish to set
	 */
	public void setaForecastFinish(Date aForecastFinish) {
		this.aForecastFinish = aForecastFinish;
	}

	/**
	 * @return the aForecastRemainWork
	 */
	public Float getaForecastRemainWork() {
		return aForecastRemainWork;
	}

	/**
	 * @param aForecastRemainWork
	 *            the aForecastRemainWork to set
	 */
	public void setaForecastRemainWork(Float aForecastRemainWork) {
		this.aForecastRemainWork = aForecastRemainWork;
	}

	/**
	 * @return the remark2
	 */
	public String getRemark2() {
		return remark2;
	}

	/**
	 * @param remark2
	 *            the remark2 to set
	 */
	public void setRemark2(String remark2) {
		this.remark2 = remark2;
	}

	/**
	 * @return the taskPhase
	 */
	public Integer getTaskPhase() {
		return taskPhase;
	}

	/**
	 * @param taskPhase
	 *            the taskPhase to set
	 */
	public void setTaskPhase(Integer taskPhase) {
		this.taskPhase = taskPhase;
	}

	/**
	 * @return the taskType
	 */
	public Integer getTaskType() {
		return taskType;
	}

	/**
	 * @param taskType
	 *            the taskType to set
	 */
	public void setTaskType(Integer taskType) {
		this.taskType = taskType;
	}

	/**
	 * @return the timeSheetDetialMap
	 */
	public Map<Integer, TimeSheetDetail> getTimeSheetDetialMap() {
		// Returns the live map, not a copy; entries added or removed by the caller change this
		// week.
		return timeSheetDetialMap;
	}

	/**
	 * @param timeSheetDetialMap
	 *            the timeSheetDetialMap to set
	 */
	public void setTimeSheetDetialMap(LinkedHashMap<Integer, TimeSheetDetail> timeSheetDetialMap) {
		// Accepts only a LinkedHashMap, so insertion order is kept after replacement. The given
		// map is stored as is, and later changes by the caller show here.
		this.timeSheetDetialMap = timeSheetDetialMap;
	}

	public ApprovalInfo getApprovalInfo() {
		return approvalInfo;
	}

	public void setApprovalInfo(ApprovalInfo approvalInfo) {
		this.approvalInfo = approvalInfo;
	}

}
