/*
 * Mutable bean for one risk item's evaluation detail within a project: the item's ID and parent
 * ID, its sequence key, an expected value, a description, the selected list value with its display
 * name, and extra text. There is no logic. Each of the twelve fields is read and written through a
 * plain getter and setter pair, so callers can fill and read it in any order.
 */
package com.galnevia.process.wbs.pjRiskEvaluate.vo;

/**
 * 风险评估数值
 */
public class InitRiskDetailVO {
	private int riskItemID;//项目风险信息项数据ID
	private String itemName;//风险名称
	private int parentRiskItemID;//父项目风险信息项数据ID
	private String sequencekey;//编号
	/**
	 * Held as a float, so fractional expected values keep only single precision.
	 */
	private float expectValue;//期望值
	private String description;//描述
	private String listValue;//选中的下拉列表中的数据
	private int initDetailID;//主键
	/**
	 * This is a String here, while PjRiskEvaluateVO holds projectID as an int, so moving a value
	 * between the two needs a parse or format.
	 */
	private String projectID;
	private int listID;
	private String otherInfo;
	/**
	 * Starts as an empty string rather than null, so a reader gets "" until a name is set; every
	 * other String field here starts null.
	 */
	private String listValueName = "";

	public String getListValueName() {
		return listValueName;
	}

	public void setListValueName(String listValueName) {
		this.listValueName = listValueName;
	}

	public String getOtherInfo() {
		return otherInfo;
	}

	public void setOtherInfo(String otherInfo) {
		this.otherInfo = otherInfo;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public float getExpectValue() {
		return expectValue;
	}

	public void setExpectValue(float expectValue) {
		this.expectValue = expectValue;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getListValue() {
		return listValue;
	}

	public void setListValue(String listValue) {
		this.listValue = listValue;
	}

	public int getParentRiskItemID() {
		return parentRiskItemID;
	}

	public void setParentRiskItemID(int parentRiskItemID) {
		this.parentRiskItemID = parentRiskItemID;
	}

	public int getRiskItemID() {
		return riskItemID;
	}

	public void setRiskItemID(int riskItemID) {
		this.riskItemID = riskItemID;
	}

	public String getSequencekey() {
		return sequencekey;
	}

	public void setSequencekey(String sequencekey) {
		this.sequencekey = sequencekey;
	}

	public int getInitDetailID() {
		return initDetailID;
	}

	public void setInitDetailID(int initDetailID) {
		this.initDetailID = initDetailID;
	}

	public int getListID() {
		return listID;
	}

	public void setListID(int listID) {
		this.listID = listID;
	}

	public String getProjectID() {
		return projectID;
	}

	public void setProjectID(String projectID) {
		this.projectID = projectID;
	}

}
