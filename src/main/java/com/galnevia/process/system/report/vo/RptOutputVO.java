/*
 * Bundles what one report outputs for one entity: an output type number plus separate settings for
 * a table, statistics, a Gantt chart and a calendar chart. There is no constructor, so all four
 * settings objects are null and both ints are 0 until they are set, and a reader of any object
 * getter may get null.
 */
package com.galnevia.process.system.report.vo;

/**
 * 报表实体类
 */

public class RptOutputVO {
	/**
	 * 实体的id
	 */
	private int entityID;
	/**
	 * 输出类型: 0表格，1统计
	 */
	private int outputType;

	/**
	 * 表格的VO信息
	 */
	private RptTableVO rptTableVO;
	/**
	 * 统计信息
	 */
	private RptGraphVO rptGraphVO;
	/**
	 * 甘特图
	 */
	private RptGanttChartVO rptGatteChartVO;
	/**
	 * 日历图
	 */
	private RptCalendarChartVO rptCalendarChartVO;
	
	
	public int getEntityID() {
		return entityID;
	}

	public void setEntityID(int entityID) {
		this.entityID = entityID;
	}

	/**
	 * The default 0 matches the table output named in the outputType field comment.
	 */
	public int getOutputType() {
		return outputType;
	}

	public void setOutputType(int outputType) {
		this.outputType = outputType;
	}

	public RptTableVO getRptTableVO() {
		return rptTableVO;
	}

	public void setRptTableVO(RptTableVO rptTableVO) {
		this.rptTableVO = rptTableVO;
	}

	public RptGraphVO getRptGraphVO() {
		return rptGraphVO;
	}

	public void setRptGraphVO(RptGraphVO rptGraphVO) {
		this.rptGraphVO = rptGraphVO;
	}

	public RptGanttChartVO getRptGatteChartVO() {
		return rptGatteChartVO;
	}

	public void setRptGatteChartVO(RptGanttChartVO rptGatteChartVO) {
		this.rptGatteChartVO = rptGatteChartVO;
	}

	public RptCalendarChartVO getRptCalendarChartVO() {
		return rptCalendarChartVO;
	}

	public void setRptCalendarChartVO(RptCalendarChartVO rptCalendarChartVO) {
		this.rptCalendarChartVO = rptCalendarChartVO;
	}

	
	
}
