/*
 * Mutable bean for an annotation or review record tied to a flow and step. It holds a string
 * record id, a flag, a remark, a step name, two file names, a save tag and a list of StepUserVO
 * entries. It has getters and setters only, and no field has an initializer, so strings and the
 * list start null and ints start at 0.
 */
package com.galnevia.bpm.form.vo;

import com.galnevia.bpm.process.vo.StepUserVO;

import java.util.List;

public class DefAnnotateInfo {
	private String annotateinfoid;// 标注，评审信息内码
	private int flowid;// 所属流程内码
	private int stepid;// 所属步骤内码
	private String annotflag;// 标注标记
	private String remark;// 备注说明
	private String stepName;
	private int savetag;
	/**
	 * The list is stored and returned by reference, so a caller that changes the returned list
	 * changes this object's state.
	 */
	private List<StepUserVO> steplist;
	private String getPrintNames;

	private String otherFilename;// 附加文件名称
	private String annotFilename;// 批注文件名称

	/**
	 * The accessor names come from the field name, so bean-based tools see this property as
	 * getPrintNames.
	 */
	public String getGetPrintNames() {
		return getPrintNames;
	}

	public void setGetPrintNames(String getPrintNames) {
		this.getPrintNames = getPrintNames;
	}

	public String getOtherFilename() {
		return otherFilename;
	}

	public void setOtherFilename(String otherFilename) {
		this.otherFilename = otherFilename;
	}

	public String getAnnotFilename() {
		return annotFilename;
	}

	public void setAnnotFilename(String annotFilename) {
		this.annotFilename = annotFilename;
	}

	public List<StepUserVO> getSteplist() {
		return steplist;
	}

	public void setSteplist(List<StepUserVO> steplist) {
		this.steplist = steplist;
	}

	public String getAnnotateinfoid() {
		return annotateinfoid;
	}

	public void setAnnotateinfoid(String annotateinfoid) {
		this.annotateinfoid = annotateinfoid;
	}

	public String getAnnotflag() {
		return annotflag;
	}

	public void setAnnotflag(String annotflag) {
		this.annotflag = annotflag;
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
