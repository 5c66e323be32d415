/*
 * Holds one grant record together with its user names and display strings, as a plain bean with a
 * no-argument constructor and get/set pairs. Each date is kept twice, as a Date and as a separate
 * string, and no setter derives one from the other, so whoever fills the bean must set both forms
 * if both are read. Setters store values exactly as given, with no checks, and every field starts
 * as null.
 */
package com.galnevia.bpm.monitor.vo;

import java.util.Date;

public class GrantInfoVO {
	private String grantid; // 授权信息编号
	private String grantflowid; // 授权流程信息编号
	private String grantuserid; // 授权者编号
	private String grantuserName ; //授权者名称
	private String granteduserid; // 被授权者编号
	private String granteduserName ; //被授权者名称
	private String granttype; // 授权类型
	private Date startdate; // 授权开始时间
	private Date enddate; // 授权结束时间
	/**
	 * Independent of startdate; setting startdate leaves this string unchanged, and the same holds
	 * for enddateStr with enddate.
	 */
	private String startdateStr; // 授权开始时间字串
	private String enddateStr; // 授权结束时间字串
	private String createuserid; // 创建者编号
	private String createuserName; //创建者名称
	private Date createdate; // 创建时间
	/**
	 * Independent of createdate; it must be set on its own when a display string is needed.
	 */
	private String createdateStr;//创建时间字串
	private String flowandstep ;
	private String flowid;
	private String flowidStr; // 授权流程编号字串格式
	/**
	 * Held as a string like the other ids, so any number parsing happens in the caller.
	 */
	private String stepid; // 授权流程节点编号 int格式的字符串
	private String stepidStr; // 授权流程节点编号字串格式
	private String stopflag; // 1停止2启动
	private String parentid; // 父节点
	private String canuse ;

	/**
	 * Every field stays null until its setter is called.
	 */
	public GrantInfoVO() {

	}
    public String getFlowandstep() {
		return flowandstep;
	}

	public void setFlowandstep(String flowandstep) {
		this.flowandstep = flowandstep;
	}

	public String getCanuse() {
		return canuse;
	}

	public void setCanuse(String canuse) {
		this.canuse = canuse;
	}

	public String getGrantid() {
		return grantid;
	}

	public void setGrantid(String grantid) {
		this.grantid = grantid;
	}

	public String getGrantflowid() {
		return grantflowid;
	}

	public void setGrantflowid(String grantflowid) {
		this.grantflowid = grantflowid;
	}

	public String getGrantuserid() {
		return grantuserid;
	}

	public void setGrantuserid(String grantuserid) {
		this.grantuserid = grantuserid;
	}

	public String getStartdateStr() {
		return startdateStr;
	}

	public void setStartdateStr(String startdateStr) {
		this.startdateStr = startdateStr;
	}

	public String getEnddateStr() {
		return enddateStr;
	}

	public void setEnddateStr(String enddateStr) {
		this.enddateStr = enddateStr;
	}

	public String getCreatedateStr() {
		return createdateStr;
	}

	public void setCreatedateStr(String createdateStr) {
		this.createdateStr = createdateStr;
	}

	public String getGrantuserName() {
		return grantuserName;
	}

	public void setGrantuserName(String grantuserName) {
		this.grantuserName = grantuserName;
	}

	public String getGranteduserid() {
		return granteduserid;
	}

	public void setGranteduserid(String granteduserid) {
		this.granteduserid = granteduserid;
	}

	public String getGranteduserName() {
		return granteduserName;
	}

	public void setGranteduserName(String granteduserName) {
		this.granteduserName = granteduserName;
	}

	public String getGranttype() {
		return granttype;
	}

	public void setGranttype(String granttype) {
		this.granttype = granttype;
	}

	/**
	 * Returns the stored Date instance itself, so changing the returned object also changes this
	 * bean; the same applies to getEnddate and getCreatedate.
	 */
	public Date getStartdate() {
		return startdate;
	}

	/**
	 * Stores the caller's Date reference, so later changes the caller makes to that Date show
	 * through this bean.
	 */
	public void setStartdate(Date startdate) {
		this.startdate = startdate;
	}

	public Date getEnddate() {
		return enddate;
	}

	public void setEnddate(Date enddate) {
		this.enddate = enddate;
	}

	public String getCreateuserid() {
		return createuserid;
	}

	public void setCreateuserid(String createuserid) {
		this.createuserid = createuserid;
	}

	public String getCreateuserName() {
		return createuserName;
	}

	public void setCreateuserName(String createuserName) {
		this.createuserName = createuserName;
	}

	public Date getCreatedate() {
		return createdate;
	}

	public void setCreatedate(Date createdate) {
		this.createdate = createdate;
	}

	public String getFlowid() {
		return flowid;
	}

	public void setFlowid(String flowid) {
		this.flowid = flowid;
	}

	public String getFlowidStr() {
		return flowidStr;
	}

	public void setFlowidStr(String flowidStr) {
		this.flowidStr = flowidStr;
	}

   public String getStepid() {
		return stepid;
	}

	public String getStopflag() {
		return stopflag;
	}

	public void setStopflag(String stopflag) {
		this.stopflag = stopflag;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public void setStepid(String stepid) {
		this.stepid = stepid;
	}

	public String getStepidStr() {
		return stepidStr;
	}

	public void setStepidStr(String stepidStr) {
		this.stepidStr = stepidStr;
	}

}
