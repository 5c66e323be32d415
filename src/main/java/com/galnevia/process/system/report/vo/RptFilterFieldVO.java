/*
 * Holds one report filter condition as a mutable bean: the report id, the condition value, a
 * display-settings JSON string, a parameter flag, an SQL string and the entity field object the
 * condition applies to.
 */
package com.galnevia.process.system.report.vo;

/**
 * 筛选字段实体
 */
public class RptFilterFieldVO {
	/**
	 * 报表ID
	 */
	private int rptid;
	/**
	 * 条件的值
	 */
	private String value;
	/**
	 * 显示方式的json
	 */
	private String showJson;
	/**
	 * 是否是 参数
	 */
	private int isParam;
	/**
	 * 执行sql
	 */
	private String sql;
	/**
	 * 是字段对象
	 */
	private RptEntityFieldVO fieldVO;
	public int getRptid() {
		return rptid;
	}
	public void setRptid(int rptid) {
		this.rptid = rptid;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getShowJson() {
		return showJson;
	}
	public void setShowJson(String showJson) {
		this.showJson = showJson;
	}
	/**
	 * isParam is a plain int with no range check, so any value set is returned unchanged.
	 */
	public int getIsParam() {
		return isParam;
	}
	public void setIsParam(int isParam) {
		this.isParam = isParam;
	}
	public String getSql() {
		return sql;
	}
	public void setSql(String sql) {
		this.sql = sql;
	}
	public RptEntityFieldVO getFieldVO() {
		return fieldVO;
	}
	public void setFieldVO(RptEntityFieldVO fieldVO) {
		this.fieldVO = fieldVO;
	}
	
	
}
