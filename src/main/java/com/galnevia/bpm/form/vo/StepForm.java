/*
 * Mutable bean linking a flow step to its form: integer flow, step and form ids, a form flag, the
 * URL bound to the form, its FormInfo properties, and an isInsert flag.
 */
package com.galnevia.bpm.form.vo;

public class StepForm {
    private int flowid;
    private int stepid;
    private int formflag;
    private int formid;
    // 表单关联的url地址
    private String formurl;
    // 表单属性
    private FormInfo forminfo;
    
    public int getIsInsert() {
		return isInsert;
	}

	public void setIsInsert(int isInsert) {
		this.isInsert = isInsert;
	}
	
	/**
	 * Declared after its accessors; as an int it reads 0 until setIsInsert is called, as do the
	 * other int fields.
	 */
	private int isInsert; 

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

    public int getFormflag() {
	return formflag;
    }

    public void setFormflag(int formflag) {
	this.formflag = formflag;
    }

    public int getFormid() {
	return formid;
    }

    public void setFormid(int formid) {
	this.formid = formid;
    }

    public String getFormurl() {
	return formurl;
    }

    public void setFormurl(String formurl) {
	this.formurl = formurl;
    }

    public FormInfo getForminfo() {
	return forminfo;
    }

    public void setForminfo(FormInfo forminfo) {
	this.forminfo = forminfo;
    }
}
