/*
 * Carries one row of workload figures: three int codes, a phase name, planned and actual totals as
 * floats, and a description.
 */
package com.galnevia.process.cmmi.assesswork.vo;

public class AssesstypeVO {
	private  int assesstype;
	private int counttype;
	private int  assessworktype;
	/**
	 * phasename starts as a fixed non-empty literal, so a row never given a phase shows that
	 * default instead of null.
	 */
	private String   phasename ="立项";
	/**
	 * Both workload totals default to 0.0, so an unset total cannot be told apart from a real
	 * zero.
	 */
	private float totalworkload;
	private float  actualtotalworkload;
	private String description = "";
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	

	public  int getAssesstype() {
		return assesstype;
	}
	public  void setAssesstype( int assesstype) {
		this.assesstype = assesstype;
	}
	public int getCounttype() {
		return counttype;
	}
	public void setCounttype(int counttype) {
		this.counttype = counttype;
	}

	public float getTotalworkload() {
		return totalworkload;
	}
	public void setTotalworkload(float totalworkload) {
		this.totalworkload = totalworkload;
	}

	public int getAssessworktype() {
		return assessworktype;
	}
	public void setAssessworktype(int assessworktype) {
		this.assessworktype = assessworktype;
	}
	public String getPhasename() {
		return phasename;
	}
	public void setPhasename(String phasename) {
		this.phasename = phasename;
	}
	public float getActualtotalworkload() {
		return actualtotalworkload;
	}
	public void setActualtotalworkload(float actualtotalworkload) {
		this.actualtotalworkload = actualtotalworkload;
	}



}
