/*
 * Mutable bean for a remark attached to a flow step: a string remark id, integer flow and step
 * ids, the remark text, a step name, a save tag and a StepUserVO list. It has only getters and
 * setters; strings and the list start null, and ints start at 0.
 */
package com.galnevia.bpm.form.vo;

import com.galnevia.bpm.process.vo.StepUserVO;

import java.util.List;

public class DefRemark {

	private String remarkid ;

	private int flowid ;

	private int stepid ;

	private String remark ;
	
	private String stepName;
	
	private int savetag;
	
	private List<StepUserVO> steplist;
	
	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<StepUserVO> getSteplist() {
		return steplist;
	}

	public void setSteplist(List<StepUserVO> steplist) {
		this.steplist = steplist;
	}

	public String getRemarkid() {
		return remarkid;
	}

	public void setRemarkid(String remarkid) {
		this.remarkid = remarkid;
	}

	public int getFlowid() {
		return flowid;
	}

	public void setFlowid(int flowid) {
		this.flowid = flowid;
	}

	public int getStepid() {
		return stepid;
	}

	public void setStepid(int stepid) {
		this.stepid = stepid;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getStepName() {
		return stepName;
	}

	public void setStepName(String stepName) {
		this.stepName = stepName;
	}

	public int getSavetag() {
		return savetag;
	}

	public void setSavetag(int savetag) {
		this.savetag = savetag;
	}

	
}
