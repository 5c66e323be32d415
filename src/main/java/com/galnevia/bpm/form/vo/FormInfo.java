/*
 * Bean for a form tab belonging to a flow. It holds a string flow id and flow name, a long form
 * id, and the form's name, integer type, description and showOpinion value, with accessors only.
 */
package com.galnevia.bpm.form.vo;

public class FormInfo {
	
	private String flowid;
	private long forminfoid;
	private String formname;
	private int formtype;
	/**
	 * This is the only field with an initializer, so a new instance reports 1 until set. The
	 * service's saveFormInfo path never sets it, so those saves carry 1.
	 */
	private int showOpinion=1;
	private String formdesc;
	private String flowname;
	
	
	public String getFlowname() {		return flowname;	}
	public void setFlowname(String flowname) {		this.flowname = flowname;	}
	public String getFlowid() {	return flowid;	}
	public void setFlowid(String flowid) {		this.flowid = flowid;	}
	public long getForminfoid() {		return forminfoid;	}
	public void setForminfoid(long forminfoid) {		this.forminfoid = forminfoid;	}
	public String getFormname() {		return formname;	}
	public void setFormname(String formname) {		this.formname = formname;	}
	public int getFormtype() {		return formtype;	}
	public void setFormtype(int formtype) {		this.formtype = formtype;	}
	public String getFormdesc() {		return formdesc;	}
	public void setFormdesc(String formdesc) {		this.formdesc = formdesc;	}
	public int getShowOpinion() {
		return showOpinion;
	}
	public void setShowOpinion(int showOpinion) {
		this.showOpinion = showOpinion;
	}
	


}
