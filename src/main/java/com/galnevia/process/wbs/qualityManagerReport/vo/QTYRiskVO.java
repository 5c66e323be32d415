/*
 * Holds one risk entry for a report: description, int status and rank, a principalid string, and
 * strategy and result text, through plain getters and setters.
 */
package com.galnevia.process.wbs.qualityManagerReport.vo;

public class QTYRiskVO {
 
	private int qtyreportid;
	private String reportname = "";
	
	private int qtyriskid;
	private String description = "";
	/**
	 * status and rank are ints with no range check in their setters, and both read 0 until set.
	 */
	private int status; 
	/**
	 * Typed as String, unlike the int ids elsewhere in this class, and starts empty rather than
	 * null.
	 */
	private String principalid = "";
	private String strategy= "";
	private String result = "";
	private int rank;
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
	public int getQtyreportid() {
		return qtyreportid;
	}
	public void setQtyreportid(int qtyreportid) {
		this.qtyreportid = qtyreportid;
	}
	public int getQtyriskid() {
		return qtyriskid;
	}
	public void setQtyriskid(int qtyriskid) {
		this.qtyriskid = qtyriskid;
	}
	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public String getReportname() {
		return reportname;
	}
	public void setReportname(String reportname) {
		this.reportname = reportname;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getStrategy() {
		return strategy;
	}
	public void setStrategy(String strategy) {
		this.strategy = strategy;
	}
  
}
