/*
 * Describes a histogram or stacked chart: which field feeds the x axis, which one splits the
 * series, how series length is measured, display caps for groups and series, and the field objects
 * behind the x, series and y axes. Only lengthDisName gets a value in the constructor. Every other
 * string and field object starts null, and the counts and type flags start at 0.
 */
package com.galnevia.process.system.report.vo;

public class RptHistogramVO {

    /*X轴显示的字段*/
	private String groupField;

	/*系列显示的字段*/
	private String typeField;

	/*展示类别，0柱状图，1堆积图*/
	private int showType;
	
	/*系列的显示方式    0按实体分别求 ， 1按所有实体的 值*/
	private int lengthType;

	/*系列显示的字段*/
	private String lengthField;
	
	/*x轴的 最大显示数量*/
	private int maxGroupCount;
	
	/*系列的最大显示数量*/
	private int maxTypeCount;
	
	/*系列的显示方式 显示的名字*/
	private String lengthDisName;
	/**
	 * x 轴的 字段对象
	 */
	private RptEntityFieldVO xField;
	/**
	 * 系列字段  对象
	 */
	private RptEntityFieldVO seriesField;
	/**
	 * y 轴 字段的 对象
	 */
	private RptEntityFieldVO yField;
	
	
	/**
	 * The lowercase x after get and set shapes the property name that bean introspection derives,
	 * so renaming these accessors changes that name.
	 */
	public RptEntityFieldVO getxField() {
		return xField;
	}

	public void setxField(RptEntityFieldVO xField) {
		this.xField = xField;
	}

	public RptEntityFieldVO getSeriesField() {
		return seriesField;
	}

	public void setSeriesField(RptEntityFieldVO seriesField) {
		this.seriesField = seriesField;
	}

	public RptEntityFieldVO getyField() {
		return yField;
	}

	public void setyField(RptEntityFieldVO yField) {
		this.yField = yField;
	}

	/**
	 * Sets the display name to an empty string so it is never null on a new instance.
	 */
	public RptHistogramVO()
	{	
		lengthDisName = "";
	}
	
	public String getGroupField() {
		return groupField;
	}

	public void setGroupField(String groupField) {
		this.groupField = groupField;
	}

	public String getTypeField() {
		return typeField;
	}

	public void setTypeField(String typeField) {
		this.typeField = typeField;
	}



	public int getShowType() {
		return showType;
	}



	public void setShowType(int showType) {
		this.showType = showType;
	}



	public int getLengthType() {
		return lengthType;
	}



	public void setLengthType(int lengthType) {
		this.lengthType = lengthType;
	}



	public String getLengthField() {
		return lengthField;
	}



	public void setLengthField(String lengthField) {
		this.lengthField = lengthField;
	}



	public int getMaxGroupCount() {
		return maxGroupCount;
	}



	public void setMaxGroupCount(int maxGroupCount) {
		this.maxGroupCount = maxGroupCount;
	}



	public int getMaxTypeCount() {
		return maxTypeCount;
	}



	public void setMaxTypeCount(int maxTypeCount) {
		this.maxTypeCount = maxTypeCount;
	}



	public String getLengthDisName() {
		return lengthDisName;
	}



	public void setLengthDisName(String lengthDisName) {
		this.lengthDisName = lengthDisName;
	}


	
}
