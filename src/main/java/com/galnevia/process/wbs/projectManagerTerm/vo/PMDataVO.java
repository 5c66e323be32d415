/*
 * Holds one row of project-manager tenure export data as five strings, each starting as the empty
 * string, so a getter returns "" rather than null until its setter is called.
 */
package com.galnevia.process.wbs.projectManagerTerm.vo;

/**
 * 
 * @performance class要导出的项目经理任期相关数据
 */
public class PMDataVO {
	private String pmName = ""; //项目经理
	private String timeTitle = "";//季度 标题
	private String startDate = ""; //起始时间
	private String endDate = "";   //结束时间
	/**
	 * The total is kept as text, so a numeric value must be formatted before it is set.
	 */
	private String dataTotal = ""; //数据总量
	public String getDataTotal() {
		return dataTotal;
	}
	public void setDataTotal(String dataTotal) {
		this.dataTotal = dataTotal;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public String getPmName() {
		return pmName;
	}
	public void setPmName(String pmName) {
		this.pmName = pmName;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getTimeTitle() {
		return timeTitle;
	}
	public void setTimeTitle(String timeTitle) {
		this.timeTitle = timeTitle;
	}
	
}
