/*
 * Mutable bean for one workflow notification about a flow instance and one of its steps, holding
 * ids, names, dates and a time limit. Accessors only store and return fields, with no checks or
 * conversion; unset ints read as 0 and unset strings as null.
 */
package com.galnevia.bpm.config.vo;

public class WFinformVO {
	private int msgid; // 消息id
	
	private int objectid;
	private int objecttype;
	
	/**
	 * objflowid and objstepid are stored apart from flowid and stepid; no accessor copies one pair
	 * into the other.
	 */
	private int objflowid;
	
	private int objstepid;
	
	private int flowid; // 流程实例id
	private int stepid; //步骤实例id
	private String stepstartdate; //步骤开始时间
	private String stepname;// 环节名称
	/**
	 * The person's id and display name are separate fields; setting one does not update the other.
	 */
	private String dealperson;
	private String dealpersonname;
	/**
	 * Flow start and end dates are held as strings in whatever format the filling code writes;
	 * nothing here parses or compares them.
	 */
	private String flowstartdate;
	private String flowenddate;
	private String flowname;
	
	/**
	 * limittime is read in the unit held by limittype; the two are set separately, so both must be
	 * set for the limit to mean anything.
	 */
	private int limittime;	// 时间阈值
	private String limittimeover; // 超期结束时间	
	
	private int limittype; //  时间阈值单位
	
	private int modeltype;

	public int getModeltype() {
		return modeltype;
	}

	public void setModeltype(int modeltype) {
		this.modeltype = modeltype;
	}

	public int getLimittype() {
		return limittype;
	}

	public void setLimittype(int limittype) {
		this.limittype = limittype;
	}

	public int getFlowid() {
		return flowid;
	}

	public void setFlowid(int flowid) {
		this.flowid = flowid;
	}

	public String getFlowname() {
		return flowname;
	}

	public void setFlowname(String flowname) {
		this.flowname = flowname;
	}

	public int getLimittime() {
		return limittime;
	}

	public void setLimittime(int limittime) {
		this.limittime = limittime;
	}

	public String getLimittimeover() {
		return limittimeover;
	}

	public void setLimittimeover(String limittimeover) {
		this.limittimeover = limittimeover;
	}

	public int getObjectid() {
		return objectid;
	}

	public void setObjectid(int objectid) {
		this.objectid = objectid;
	}

	public int getObjecttype() {
		return objecttype;
	}

	public void setObjecttype(int objecttype) {
		this.objecttype = objecttype;
	}

	public int getObjflowid() {
		return objflowid;
	}

	public void setObjflowid(int objflowid) {
		this.objflowid = objflowid;
	}

	public int getObjstepid() {
		return objstepid;
	}

	public void setObjstepid(int objstepid) {
		this.objstepid = objstepid;
	}

	public int getStepid() {
		return stepid;
	}

	public void setStepid(int stepid) {
		this.stepid = stepid;
	}

	public String getDealperson() {
		return dealperson;
	}

	public void setDealperson(String dealperson) {
		this.dealperson = dealperson;
	}

	public String getDealpersonname() {
		return dealpersonname;
	}

	public void setDealpersonname(String dealpersonname) {
		this.dealpersonname = dealpersonname;
	}

	public String getFlowenddate() {
		return flowenddate;
	}

	public void setFlowenddate(String flowenddate) {
		this.flowenddate = flowenddate;
	}

	public String getFlowstartdate() {
		return flowstartdate;
	}

	public void setFlowstartdate(String flowstartdate) {
		this.flowstartdate = flowstartdate;
	}	
	
	public int getMsgid() {
		return msgid;
	}

	public void setMsgid(int msgid) {
		this.msgid = msgid;
	}

	public String getStepname() {
		return stepname;
	}

	public void setStepname(String stepname) {
		this.stepname = stepname;
	}

	public String getStepstartdate() {
		return stepstartdate;
	}

	public void setStepstartdate(String stepstartdate) {
		this.stepstartdate = stepstartdate;
	}
}
