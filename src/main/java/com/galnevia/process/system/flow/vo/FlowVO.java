/*
 * Holds eighteen flow fields, from process template and step name to department, role and user, as
 * plain fields. Strings start empty and ints start at 0, and each setter stores its argument
 * unchanged.
 */
package com.galnevia.process.system.flow.vo;

public class FlowVO {

	private int approvalType = 0;
	/**
	 * Department and user are each stored both by id and by name, and role by id only. The ids and
	 * names are set separately and never checked against each other, so callers must keep them
	 * matching.
	 */
	private int departmentId = 0;
	private String departmentName = "";
	private String description = "";
	private int fixPerson = 0;
	private int fixworkFlow = 0;
	/**
	 * The accessors keep the midifyPerson spelling, so bean-style property lookups must use that
	 * name exactly as written.
	 */
	private int midifyPerson = 0;
	/**
	 * modifyDate is text in whatever format the caller sets; nothing here parses or validates it.
	 */
	private String modifyDate = "";
	private String processName = "";
	private int processTemplateId = 0;
	private String remark = "";
	/**
	 * sequenceNumber defaults to 0 and accepts any int, including a value another row already
	 * uses; no ordering is enforced here.
	 */
	private int sequenceNumber = 0;
	private String stepName = "";
	private int type = 0;
	private int userId = 0;
	/**
	 * approvaItemplateId likewise keeps its spelling in getApprovaItemplateId and
	 * setApprovaItemplateId, so lookups by property name must match it.
	 */
	private int approvaItemplateId = 0;
	private int roleId = 0;
	private String userName = "";

	public int getApprovalType() {
		return approvalType;
	}
	public void setApprovalType(int approvalType) {
		this.approvalType = approvalType;
	}
	public int getDepartmentId() {
		return departmentId;
	}
	public void setDepartmentId(int departmentId) {
		this.departmentId = departmentId;
	}
	public String getDepartmentName() {
		return departmentName;
	}
	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getFixPerson() {
		return fixPerson;
	}
	public void setFixPerson(int fixPerson) {
		this.fixPerson = fixPerson;
	}
	public int getFixworkFlow() {
		return fixworkFlow;
	}
	public void setFixworkFlow(int fixworkFlow) {
		this.fixworkFlow = fixworkFlow;
	}
	public int getMidifyPerson() {
		return midifyPerson;
	}
	public void setMidifyPerson(int midifyPerson) {
		this.midifyPerson = midifyPerson;
	}
	public String getModifyDate() {
		return modifyDate;
	}
	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}
	public String getProcessName() {
		return processName;
	}
	public void setProcessName(String processName) {
		this.processName = processName;
	}
	public int getProcessTemplateId() {
		return processTemplateId;
	}
	public void setProcessTemplateId(int processTemplateId) {
		this.processTemplateId = processTemplateId;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public int getSequenceNumber() {
		return sequenceNumber;
	}
	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
	public String getStepName() {
		return stepName;
	}
	public void setStepName(String stepName) {
		this.stepName = stepName;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public int getApprovaItemplateId() {
		return approvaItemplateId;
	}
	public void setApprovaItemplateId(int approvaItemplateId) {
		this.approvaItemplateId = approvaItemplateId;
	}
	public int getRoleId() {
		return roleId;
	}
	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
}
