/*
 * Gathers the settings of one statistics output: a graph type number, one settings object for each
 * chart kind (pie, histogram, bubble, table) and the field lists chosen for it. The constructor
 * fills every reference with a fresh empty object, list or string, so a new instance can be read
 * and appended to without null checks. Only the setters can put null back.
 */
package com.galnevia.process.system.report.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计的 实体类
 */
public class RptGraphVO {
	/**
	 * The constructor does not set this, so it stays 0 until setGraphType is called.
	 */
	private int graphType;
	/**
	 * 饼状图
	 */
	private RptPieChartVO rptPieCharVO;
	/**
	 * 柱状图
	 */
	private RptHistogramVO rptHistogramVO;
	/**
	 * 风泡图
	 */
	private RptBubbleChartVO rptBubbleChartVO;
	/**
	 * 表格
	 */
	private RptTableVO rptTableVO;
	/**
	 * 对应多种图形的 选择的字段
	 */
	private List<RptEntityFieldVO> selectList ;
	/**
	 * 风泡图 时 x,y轴
	 */
	private List<RptEntityFieldVO> bubbleAxisList ;
	/**
	 * 风泡图 时 颜色
	 */
	private List<RptEntityFieldVO> bubbleColorList ;
	/**
	 * 选择的字段的 json 对象
	 */
	private String selectJson;
	
	/**
	 * Each instance gets its own sub-objects and lists, so two graphs built this way never share
	 * state. The nested RptTableVO starts with showSum -1 and count 0 from its own constructor.
	 */
	public RptGraphVO()
	{
		rptPieCharVO = new RptPieChartVO();
		rptHistogramVO = new RptHistogramVO();
		rptBubbleChartVO =  new RptBubbleChartVO();
		rptTableVO = new RptTableVO();
		selectList = new ArrayList<RptEntityFieldVO>();
		bubbleAxisList = new ArrayList<RptEntityFieldVO>();
		bubbleColorList = new ArrayList<RptEntityFieldVO>();
		selectJson = "";
	}
	public int getGraphType() {
		return graphType;
	}
	public void setGraphType(int graphType) {
		this.graphType = graphType;
	}
	public RptPieChartVO getRptPieCharVO() {
		return rptPieCharVO;
	}
	public void setRptPieCharVO(RptPieChartVO rptPieCharVO) {
		this.rptPieCharVO = rptPieCharVO;
	}
	public RptHistogramVO getRptHistogramVO() {
		return rptHistogramVO;
	}
	public void setRptHistogramVO(RptHistogramVO rptHistogramVO) {
		this.rptHistogramVO = rptHistogramVO;
	}
	public RptBubbleChartVO getRptBubbleChartVO() {
		return rptBubbleChartVO;
	}
	public void setRptBubbleChartVO(RptBubbleChartVO rptBubbleChartVO) {
		this.rptBubbleChartVO = rptBubbleChartVO;
	}
	public RptTableVO getRptTableVO() {
		return rptTableVO;
	}
	public void setRptTableVO(RptTableVO rptTableVO) {
		this.rptTableVO = rptTableVO;
	}
	public List<RptEntityFieldVO> getSelectList() {
		return selectList;
	}
	/**
	 * Stores the given list itself, not a copy, so later changes by the caller show through
	 * getSelectList.
	 */
	public void setSelectList(List<RptEntityFieldVO> selectList) {
		this.selectList = selectList;
	}
	public List<RptEntityFieldVO> getBubbleAxisList() {
		return bubbleAxisList;
	}
	public void setBubbleAxisList(List<RptEntityFieldVO> bubbleAxisList) {
		this.bubbleAxisList = bubbleAxisList;
	}
	public List<RptEntityFieldVO> getBubbleColorList() {
		return bubbleColorList;
	}
	public void setBubbleColorList(List<RptEntityFieldVO> bubbleColorList) {
		this.bubbleColorList = bubbleColorList;
	}
	public String getSelectJson() {
		return selectJson;
	}
	public void setSelectJson(String selectJson) {
		this.selectJson = selectJson;
	}
	
}
