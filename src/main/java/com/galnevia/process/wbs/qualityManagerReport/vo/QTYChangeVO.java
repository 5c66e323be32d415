/*
 * Holds one change record for a report: a start and end date, five page figures kept as strings,
 * and the report id and name, all behind plain getters and setters with no parsing or arithmetic.
 */
package com.galnevia.process.wbs.qualityManagerReport.vo;

public class QTYChangeVO {

	private int qtychangeid;
	/**
	 * startdate and enddate start null, while the page fields start empty, so code reading the
	 * dates must handle null.
	 */
	private String startdate;
	private String enddate;
	private String addpage = "";
	private String delpage = "";
	private String updatepage = "";
	private String auditpage = "";
	/**
	 * sumpage is stored as given; it is not computed from the add, delete, update or audit page
	 * strings.
	 */
	private String sumpage = "";

	private int qtyreportid;
	private String reportname = "";

	public String getReportname() {
		return reportname;
	}
	public void setReportname(String reportname) {
		this.reportname = reportname;
	}
	public String getAddpage() {
		return addpage;
	}
	public void setAddpage(String addpage) {
		this.addpage = addpage;
	}
	public String getAuditpage() {
		return auditpage;
	}
	public void setAuditpage(String auditpage) {
		this.auditpage = auditpage;
	}
	public String getDelpage() {
		return delpage;
	}
	public void setDelpage(String delpage) {
		this.delpage = delpage;
	}
	public String getEnddate() {
		return enddate;
	}
	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}
	public int getQtychangeid() {
		return qtychangeid;
	}
	public void setQtychangeid(int qtychangeid) {
		this.qtychangeid = qtychangeid;
	}
	public int getQtyreportid() {
		return qtyreportid;
	}
	public void setQtyreportid(int qtyreportid) {
		this.qtyreportid = qtyreportid;
	}
	public String getStartdate() {
		return startdate;
	}
	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}
	public String getSumpage() {
		return sumpage;
	}
	public void setSumpage(String sumpage) {
		this.sumpage = sumpage;
	}
	public String getUpdatepage() {
		return updatepage;
	}
	public void setUpdatepage(String updatepage) {
		this.updatepage = updatepage;
	}
  
}
