/*
 * Holds one row of report analysis data in a mutable bean whose getters and setters only store and
 * return values. Only productname starts as "", and every number starts at 0.
 */
package com.galnevia.process.cmmi.assessreport.vo;

public class ReportanalyseVO {

	private int producttype;
	private int assesstype;
	private float totalworkload;
	private float productscale;
	/**
	 * productunit and bugunit are plain float fields set by callers, and nothing here computes
	 * them from productscale, planbug, actualbug or totalworkload, so they stay 0.0f unless set.
	 */
	private float productunit;
	private float bugunit;
	private float planworkload;
	private int assessreportid;
	/**
	 * planbug and actualbug are ints while the unit fields are floats, so a caller dividing them
	 * must cast to avoid integer division: 3 / 4 gives 0, but 3f / 4 gives 0.75f.
	 */
	private int planbug;
	private String productname="";
	private int actualbug;
	public int getActualbug() {
		return actualbug;
	}
	public void setActualbug(int actualbug) {
		this.actualbug = actualbug;
	}
	public int getAssesstype() {
		return assesstype;
	}
	public void setAssesstype(int assesstype) {
		this.assesstype = assesstype;
	}
	public float getBugunit() {
		return bugunit;
	}
	public void setBugunit(float bugunit) {
		this.bugunit = bugunit;
	}
	public float getPlanworkload() {
		return planworkload;
	}
	public void setPlanworkload(float planworkload) {
		this.planworkload = planworkload;
	}
	public float getProductscale() {
		return productscale;
	}
	public void setProductscale(float productscale) {
		this.productscale = productscale;
	}
	public int getProducttype() {
		return producttype;
	}
	public void setProducttype(int producttype) {
		this.producttype = producttype;
	}
	public float getProductunit() {
		return productunit;
	}
	public void setProductunit(float productunit) {
		this.productunit = productunit;
	}
	public float getTotalworkload() {
		return totalworkload;
	}
	public void setTotalworkload(float totalworkload) {
		this.totalworkload = totalworkload;
	}
	public int getAssessreportid() {
		return assessreportid;
	}
	public void setAssessreportid(int assessreportid) {
		this.assessreportid = assessreportid;
	}
	public int getPlanbug() {
		return planbug;
	}
	public void setPlanbug(int planbug) {
		this.planbug = planbug;
	}
	public String getProductname() {
		return productname;
	}
	public void setProductname(String productname) {
		this.productname = productname;
	}
	
}
