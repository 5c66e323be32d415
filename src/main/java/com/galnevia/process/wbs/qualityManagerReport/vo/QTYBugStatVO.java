/*
 * Holds one row of bug counts for a phase within a report, plus four totals, as fields with plain
 * getters and setters. Nothing here derives one value from another, so callers fill the totals
 * themselves.
 */
package com.galnevia.process.wbs.qualityManagerReport.vo;

public class QTYBugStatVO {


	private int bugstatid;
	/**
	 * Left null until set, unlike phasename and reportname, which start as empty strings.
	 */
	private String statdate;
	private int phaseid;
	private String phasename = "";
	private int fatal;
	private int error;
	private int info;
	private int debug;
	private int close;
	private int qtyreportid;
	private String reportname = "";

	/**
	 * The explicit 0 matches the int default; the setters below are the only way these four totals
	 * change.
	 */
	private int sumFatal = 0;
	private int sumError = 0;
	private int SumDebug = 0;
	private int SumInfo = 0;
	
	
	

	public int getSumDebug() {
		return SumDebug;
	}
	public void setSumDebug(int sumDebug) {
		// No this. is needed here because the field is SumDebug with a capital S while the
		// parameter is sumDebug, so the names do not clash; setSumInfo works the same way.
		SumDebug = sumDebug;
	}
	public int getSumError() {
		return sumError;
	}
	public void setSumError(int sumError) {
		this.sumError = sumError;
	}
	public int getSumFatal() {
		return sumFatal;
	}
	public void setSumFatal(int sumFatal) {
		this.sumFatal = sumFatal;
	}
	public int getSumInfo() {
		return SumInfo;
	}
	public void setSumInfo(int sumInfo) {
		SumInfo = sumInfo;
	}
	public String getPhasename() {
		return phasename;
	}
	public void setPhasename(String phasename) {
		this.phasename = phasename;
	}
	public int getBugstatid() {
		return bugstatid;
	}
	public void setBugstatid(int bugstatid) {
		this.bugstatid = bugstatid;
	}
	public int getClose() {
		return close;
	}
	public void setClose(int close) {
		this.close = close;
	}
	public int getDebug() {
		return debug;
	}
	public void setDebug(int debug) {
		this.debug = debug;
	}
	public int getError() {
		return error;
	}
	public void setError(int error) {
		this.error = error;
	}
	public int getFatal() {
		return fatal;
	}
	public void setFatal(int fatal) {
		this.fatal = fatal;
	}
	public int getInfo() {
		return info;
	}
	public void setInfo(int info) {
		this.info = info;
	}
	public int getPhaseid() {
		return phaseid;
	}
	public void setPhaseid(int phaseid) {
		this.phaseid = phaseid;
	}
	public int getQtyreportid() {
		return qtyreportid;
	}
	public void setQtyreportid(int qtyreportid) {
		this.qtyreportid = qtyreportid;
	}
	public String getReportname() {
		return reportname;
	}
	public void setReportname(String reportname) {
		this.reportname = reportname;
	}
	public String getStatdate() {
		return statdate;
	}
	public void setStatdate(String statdate) {
		this.statdate = statdate;
	}
   
}
