/*
 * Describes a pie chart: the field that defines the slices, how slice size is measured, an
 * optional size field and display name, a cap on slice count, and the field objects for slices and
 * size.
 */
package com.galnevia.process.system.report.vo;

public class RptPieChartVO {
    
	/*扇形区域字段*/
	private String groupField;

	/*部分显示尺寸，0按实体字段，1按所有子实体的计数*/
	private int slicedSizeType;

	/*部分显示尺寸字段*/
	private String slicedField;

	/*最大显示区域数量限制*/
	private int maxSlicedCount;
	
	/*部分显示尺寸显示的名字*/
	private String slicedSizeDisName;
	
	/*扇形区域字段  对象*/
	private RptEntityFieldVO sleceField;
	
	/*部分显示尺寸字段 对象*/
	private RptEntityFieldVO sizeField;
	
	/**
	 * Only the size display name is initialised, to an empty string. The slice and size field
	 * objects and the string fields start null. slicedSizeType and maxSlicedCount start at 0, and
	 * by the field comment a slicedSizeType of 0 means sizing by entity field.
	 */
	public RptPieChartVO()
	{
		slicedSizeDisName = "";
	}
	
	
	public RptEntityFieldVO getSleceField() {
		return sleceField;
	}


	public void setSleceField(RptEntityFieldVO sleceField) {
		this.sleceField = sleceField;
	}


	public RptEntityFieldVO getSizeField() {
		return sizeField;
	}


	public void setSizeField(RptEntityFieldVO sizeField) {
		this.sizeField = sizeField;
	}

	public String getGroupField() {
		return groupField;
	}

	public void setGroupField(String groupField) {
		this.groupField = groupField;
	}

	public int getSlicedSizeType() {
		return slicedSizeType;
	}

	public void setSlicedSizeType(int slicedSizeType) {
		this.slicedSizeType = slicedSizeType;
	}

	public String getSlicedField() {
		return slicedField;
	}

	public void setSlicedField(String slicedField) {
		this.slicedField = slicedField;
	}

	public int getMaxSlicedCount() {
		return maxSlicedCount;
	}

	public void setMaxSlicedCount(int maxSlicedCount) {
		this.maxSlicedCount = maxSlicedCount;
	}

	public String getSlicedSizeDisName() {
		return slicedSizeDisName;
	}

	public void setSlicedSizeDisName(String slicedSizeDisName) {
		this.slicedSizeDisName = slicedSizeDisName;
	}
	
}
