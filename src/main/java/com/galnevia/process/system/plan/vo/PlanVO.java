/*
 * A plain holder for a plan record. It carries descriptive text, the id and name of its parameter
 * and of its method template, the last modifier and date, a workload figure, and phases flattened
 * into one string. No method checks or converts a value, so every getter returns exactly what was
 * last set, and unset fields read as 0 or an empty string.
 */
package com.galnevia.process.system.plan.vo;

public class PlanVO {

	private int approvalfixFlag = 0;
	private String description = "";
	private int methodTemplateId = 0;
	/**
	 * This date is kept as text rather than a Date, so its format is whatever the caller wrote.
	 */
	private String modifyDate = "";
	private int modifyPerson = 0;
	private int paraId = 0;
	private String paraName = "";
	private String remark = "";
	private String templateName = "";
	private double workload = 0;
	/**
	 * All phases are held in one String; how they are separated is decided by whoever fills it.
	 */
	private String phaselist = "";

	public int getApprovalfixFlag() {
		return approvalfixFlag;
	}
	public void setApprovalfixFlag(int approvalfixFlag) {
		this.approvalfixFlag = approvalfixFlag;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getMethodTemplateId() {
		return methodTemplateId;
	}
	public void setMethodTemplateId(int methodTemplateId) {
		this.methodTemplateId = methodTemplateId;
	}
	public String getModifyDate() {
		return modifyDate;
	}
	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}
	public int getModifyPerson() {
		return modifyPerson;
	}
	public void setModifyPerson(int modifyPerson) {
		this.modifyPerson = modifyPerson;
	}
	public int getParaId() {
		return paraId;
	}
	public void setParaId(int paraId) {
		this.paraId = paraId;
	}
	public String getParaName() {
		return paraName;
	}
	public void setParaName(String paraName) {
		this.paraName = paraName;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getTemplateName() {
		return templateName;
	}
	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}
	public double getWorkload() {
		return workload;
	}
	public void setWorkload(double workload) {
		this.workload = workload;
	}
	public String getPhaselist() {
		return phaselist;
	}
	public void setPhaselist(String phaselist) {
		this.phaselist = phaselist;
	}
}
