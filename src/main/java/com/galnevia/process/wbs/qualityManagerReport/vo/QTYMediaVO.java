/*
 * Holds one backup-media record for a report: backup date, medium, volume, two person strings, an
 * int location and a remark, plus the report id and name, each behind a plain getter and setter.
 */
package com.galnevia.process.wbs.qualityManagerReport.vo;

public class QTYMediaVO {

	private int qtymediaid;
	/**
	 * backupdate is the only String field without an initializer, so it alone returns null before
	 * it is set.
	 */
	private String backupdate;
	private String backupmedia= "";
	private String volume= "";
	private String preserveperson= "";
	private String auditperson= "";
	/**
	 * Defaults to 0, so an unset location cannot be told apart from an explicit 0.
	 */
	private int location;
	private String remark= "";

	/**
	 * qtyreportid and reportname repeat the report reference carried by the other row classes in
	 * this package.
	 */
	private int qtyreportid;
	private String reportname = "";

	public String getAuditperson() {
		return auditperson;
	}
	public void setAuditperson(String auditperson) {
		this.auditperson = auditperson;
	}
	public String getBackupdate() {
		return backupdate;
	}
	public void setBackupdate(String backupdate) {
		this.backupdate = backupdate;
	}
	public String getBackupmedia() {
		return backupmedia;
	}
	public void setBackupmedia(String backupmedia) {
		this.backupmedia = backupmedia;
	}
	public int getLocation() {
		return location;
	}
	public void setLocation(int location) {
		this.location = location;
	}
	public String getPreserveperson() {
		return preserveperson;
	}
	public void setPreserveperson(String preserveperson) {
		this.preserveperson = preserveperson;
	}
	public int getQtymediaid() {
		return qtymediaid;
	}
	public void setQtymediaid(int qtymediaid) {
		this.qtymediaid = qtymediaid;
	}
	public int getQtyreportid() {
		return qtyreportid;
	}
	public void setQtyreportid(int qtyreportid) {
		this.qtyreportid = qtyreportid;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getReportname() {
		return reportname;
	}
	public void setReportname(String reportname) {
		this.reportname = reportname;
	}
	public String getVolume() {
		return volume;
	}
	public void setVolume(String volume) {
		this.volume = volume;
	}
 }
