package com.galnevia.process.wbs.qualityManagerReport.vo;

public class QTYBugMatrixVO {

	/**
	 * Every count field is an int and starts at 0, so an unset phase reads as zero rather than
	 * missing.
	 */
	private int bugmatrix;
	/**
	 * Each phase has an open and a close count. The setters store both as given, and no relation
	 * between them is checked, so callers that compare open with close must do so themselves.
	 */
	private int srsopen;
	private int srsclose;
	private int designopen;
	private int designclose;
	private int codeopen;
	private int codeclose;
	private int testopen;
	private int testclose;
	/**
	 * This field is an int, so getName and setName deal in a number, not text.
	 */
	private int name;

	/**
	 * qtyreportid and reportname are independent fields. Setting one never updates the other, so
	 * both must be filled to keep a row tied to its report.
	 */
	private int qtyreportid;
	private String reportname = "";
	/**
	 * @return the bugmatrix
	 */
	public int getBugmatrix() {
		return bugmatrix;
	}
	/**
	 * @param bugmatrix the bugmatrix to set
	 */
	public void setBugmatrix(int bugmatrix) {
		this.bugmatrix = bugmatrix;
	}
	/**
	 * @return the codeclose
	 */
	public int getCodeclose() {
		return codeclose;
	}
	/**
	 * @param codeclose the codeclose to set
	 */
	public void setCodeclose(int codeclose) {
		this.codeclose = codeclose;
	}
	/**
	 * @return the codeopen
	 */
	public int getCodeopen() {
		return codeopen;
	}
	/**
	 * @param codeopen the codeopen to set
	 */
	public void setCodeopen(int codeopen) {
		this.codeopen = codeopen;
	}
	/**
	 * @return the designclose
	 */
	public int getDesignclose() {
		return designclose;
	}
	/**
	 * @param designclose the designclose to set
	 */
	public void setDesignclose(int designclose) {
		this.designclose = designclose;
	}
	/**
	 * @return the designopen
	 */
	public int getDesignopen() {
		return designopen;
	}
	/**
	 * @param designopen the designopen to set
	 */
	public void setDesignopen(int designopen) {
		this.designopen = designopen;
	}
	/**
	 * @return the name
	 */
	public int getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(int name) {
		this.name = name;
	}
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
	/**
	 * @return the reportname
	 */
	public String getReportname() {
		return reportname;
	}
	/**
	 * @param reportname the reportname to set
	 */
	public void setReportname(String reportname) {
		this.reportname = reportname;
	}
	/**
	 * @return the srsclose
	 */
	public int getSrsclose() {
		return srsclose;
	}
	/**
	 * @param srsclose the srsclose to set
	 */
	public void setSrsclose(int srsclose) {
		this.srsclose = srsclose;
	}
	/**
	 * @return the srsopen
	 */
	public int getSrsopen() {
		return srsopen;
	}
	/**
	 * @param srsopen the srsopen to set
	 */
	public void setSrsopen(int srsopen) {
		this.srsopen = srsopen;
	}
	/**
	 * @return the testclose
	 */
	public int getTestclose() {
		return testclose;
	}
	/**
	 * @param testclose the testclose to set
	 */
	public void setTestclose(int testclose) {
		this.testclose = testclose;
	}
	/**
	 * @return the testopen
	 */
	public int getTestopen() {
		return testopen;
	}
	/**
	 * @param testopen the testopen to set
	 */
	public void setTestopen(int testopen) {
		this.testopen = testopen;
	}
}
