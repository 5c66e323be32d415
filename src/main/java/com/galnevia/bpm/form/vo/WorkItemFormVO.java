/*
 * Mutable bean describing one work item's form at runtime. It holds the flow, flow instance, step
 * instance, step and form ids, the object the item concerns and that object's type, and a save
 * tag. It also holds a list of fields and a single RunFormFiledVo. All ids are strings; fid alone
 * starts as "0", while the rest stay null until set.
 */
package com.galnevia.bpm.form.vo;

import java.util.List;

public class WorkItemFormVO {
	private String fid = "0";			//字段id
	private String flowid;
	private String flowexpid;
	private String stepexpid;
	private String stepid;
	private String formid;
	private String objectid;
	private String objecttype;
	private String savetag;
	/**
	 * Raw List, so its elements are untyped and readers must cast them.
	 */
	private List fieldList;
	/**
	 * A single field bean held beside fieldList; the two are set separately and nothing here keeps
	 * them matched.
	 */
	private RunFormFiledVo vo;
	public String getFlowid() {
		return flowid;
	}
	public void setFlowid(String flowid) {
		this.flowid = flowid;
	}
	public String getFlowexpid() {
		return flowexpid;
	}
	public void setFlowexpid(String flowexpid) {
		this.flowexpid = flowexpid;
	}
	public String getStepexpid() {
		return stepexpid;
	}
	public void setStepexpid(String stepexpid) {
		this.stepexpid = stepexpid;
	}
	public String getStepid() {
		return stepid;
	}
	public void setStepid(String stepid) {
		this.stepid = stepid;
	}
	public String getFormid() {
		return formid;
	}
	public void setFormid(String formid) {
		this.formid = formid;
	}
	public String getObjectid() {
		return objectid;
	}
	public void setObjectid(String objectid) {
		this.objectid = objectid;
	}
	public String getObjecttype() {
		return objecttype;
	}
	public void setObjecttype(String objecttype) {
		this.objecttype = objecttype;
	}
	public String getSavetag() {
		return savetag;
	}
	public void setSavetag(String savetag) {
		this.savetag = savetag;
	}
	public RunFormFiledVo getVo() {
		return vo;
	}
	public void setVo(RunFormFiledVo vo) {
		this.vo = vo;
	}
	public List getFieldList() {
		return fieldList;
	}
	public void setFieldList(List fieldList) {
		this.fieldList = fieldList;
	}
	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
}
