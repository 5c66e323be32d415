/*
 * Mutable bean describing a review set up on a flow step. It holds integer flow and step ids plus
 * string remark, object type and id, review name, flag and result, a StepUserVO list and a save
 * tag. It carries no logic; unset strings and the list are null, and ints are 0.
 */
package com.galnevia.bpm.form.vo;

import com.galnevia.bpm.process.vo.StepUserVO;

import java.util.List;

public class DefReviewVo {
	private int flowid;// 所属流程内码
	private int stepid;// 所属步骤内码
	private String remark;// 备注说明
	private int savetag;
	/**
	 * Object type and id are held as strings, unlike the integer flow and step ids, so any numeric
	 * use of them needs a parse.
	 */
	private String objecttype; //评审对象类型
	private String objectid; //评审对象id
	private String reviewname;
	private String annotfalg;//标注标记
	private String annotateresult;//批注结果
	private List<StepUserVO> steplist; 
	
	
	public List<StepUserVO> getSteplist() {
		return steplist;
	}

	public void setSteplist(List<StepUserVO> steplist) {
		this.steplist = steplist;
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

	public int getSavetag() {
		return savetag;
	}

	public void setSavetag(int savetag) {
		this.savetag = savetag;
	}

	public String getObjecttype() {
		return objecttype;
	}

	public void setObjecttype(String objecttype) {
		this.objecttype = objecttype;
	}

	public String getObjectid() {
		return objectid;
	}

	public void setObjectid(String objectid) {
		this.objectid = objectid;
	}

	public String getReviewname() {
		return reviewname;
	}

	public void setReviewname(String reviewname) {
		this.reviewname = reviewname;
	}

	/**
	 * The accessor names follow the field spelling annotfalg, so bean-based tools see the property
	 * under that name.
	 */
	public String getAnnotfalg() {
		return annotfalg;
	}

	public void setAnnotfalg(String annotfalg) {
		this.annotfalg = annotfalg;
	}

	public String getAnnotateresult() {
		return annotateresult;
	}

	public void setAnnotateresult(String annotateresult) {
		this.annotateresult = annotateresult;
	}
}
