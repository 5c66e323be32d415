/*
 * Holds one item's status line in a report: item text, type, status id and name, version and
 * location, plus the report id and name, through plain getters and setters.
 */
package com.galnevia.process.wbs.qualityManagerReport.vo;

public class QTYItemStatusVO {

	/**
	 * qytstatusid and qtystatusid are separate fields with their own accessors; setting one leaves
	 * the other unchanged, so pick the getter matching the field you mean.
	 */
	private int qytstatusid;
	private int qtytype;
	private int qtyreportid;
	private String reportname = "";
	private String qtyitem = "";
	private int qtystatusid;
	private String qtystatusname = "";
	private String version = "";
	/**
	 * location is a String here but an int in QTYMediaVO, so values cannot be copied across
	 * without conversion.
	 */
	private String location = "";

	/**
	 * @return the qtyreportid
	 */
	public int getQtyreportid() {
		return qtyreportid;
	}
	/**
	 * @param qtyreportid the qtyreportid to set
	 */
	public void setQtyreportid(int qtyreportid) {
		this.qtyreportid = qtyreportid;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getQtyitem() {
		return qtyitem;
	}
	public void setQtyitem(String qtyitem) {
		this.qtyitem = qtyitem;
	}
	public int getQtystatusid() {
		return qtystatusid;
	}
	public void setQtystatusid(int qtystatusid) {
		this.qtystatusid = qtystatusid;
	}
	public String getQtystatusname() {
		return qtystatusname;
	}
	public void setQtystatusname(String qtystatusname) {
		this.qtystatusname = qtystatusname;
	}
	public int getQtytype() {
		return qtytype;
	}
	public void setQtytype(int qtytype) {
		this.qtytype = qtytype;
	}
	public int getQytstatusid() {
		return qytstatusid;
	}
	public void setQytstatusid(int qytstatusid) {
		this.qytstatusid = qytstatusid;
	}
	public String getReportname() {
		return reportname;
	}
	public void setReportname(String reportname) {
		this.reportname = reportname;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
    
}
