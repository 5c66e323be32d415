/*
 * Result holder pairing a step definition name and an integer return code with the StepUserVO list
 * for the next step. It has accessors only, and the list is stored and returned by reference.
 */
package com.galnevia.bpm.form.vo;

import com.galnevia.bpm.process.vo.StepUserVO;

import java.util.List;

public class MySelfWorkFlowVO {

	private String stepDefName;
	private int ret;
	private List<StepUserVO> nextStepUserList;
	
	public String getStepDefName() {
		return stepDefName;
	}
	public void setStepDefName(String stepDefName) {
		this.stepDefName = stepDefName;
	}
	public int getRet() {
		return ret;
	}
	public void setRet(int ret) {
		this.ret = ret;
	}
	public List<StepUserVO> getNextStepUserList() {
		return nextStepUserList;
	}
	public void setNextStepUserList(List<StepUserVO> nextStepUserList) {
		this.nextStepUserList = nextStepUserList;
	}

	
	
}
