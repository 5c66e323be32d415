/*
 * Mutable bean for one improvement item linked to a report through qtyreportid, with getters and
 * setters that pass values straight through.
 */
package com.galnevia.process.wbs.qualityManagerReport.vo;

/**
 * 质量改进项
 */
public class QTYImproveVO {
	/**
	 * Both ids default to 0 when never set.
	 */
	private int qtyimproveid;
	private int qtyreportid;
	private String reportname = "";
	private String description = "";
	/**
	 * principalid is held as text, not as an int like the other ids.
	 */
	private String principalid = "";
	/**
	 * Unlike the other text fields, startdate and enddate have no initializer, so they read back
	 * as null until set, while the rest read back as empty strings.
	 */
	private String startdate;
	private String enddate;
	private String effect = "";
	private String result = "";

	public int getQtyimproveid() {
		return qtyimproveid;
	}

	public void setQtyimproveid(int qtyimproveid) {
		this.qtyimproveid = qtyimproveid;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPrincipalid() {
		return principalid;
	}

	public void setPrincipalid(String principalid) {
		this.principalid = principalid;
	}

	public String getStartdate() {
		return startdate;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	public String getEnddate() {
		return enddate;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}

	public String getEffect() {
		return effect;
	}

	public void setEffect(String effect) {
		this.effect = effect;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

}
