/*
 * Mutable bean describing one node of a risk tree for display: its order prefix, name, score span,
 * sequence key, description, item and list IDs, the chosen list value and its name, a map of
 * selectable entries, selected text, a detail ID and a second-level sum. Every String field starts
 * as an empty string and every int as 0, so most readers need no null checks. The exceptions are
 * selectMap, which starts null, and orderNum, which starts at "1". Getters and setters only store
 * and return values without checks.
 */
package com.galnevia.process.wbs.pjRiskEvaluate.vo;

import java.util.HashMap;

public class RiskTreeVO {
	/**
	 * Defaults to "1" rather than "", so a node that never has its order set still shows a
	 * first-position prefix.
	 */
	private String orderNum = "1";//前置序号
	private String itemName = "";//节点名称
	private String scoreSpan = "";//风险系数
	private String sequencekey = "";//编号
	private String description = "";
	/**
	 * IDs default to 0, which a caller cannot tell apart from an ID that was set to 0.
	 */
	private int riskItemID = 0;
	private int listID = 0;
	private String listvalueName = "";//列表中的值的名称
	/**
	 * A raw HashMap with no key or value types and a null default; callers must check for null
	 * before reading, and any cast of its entries is unchecked.
	 */
	private HashMap selectMap = null;
	private String selectedInfo = "";
	private int initdetailID = 0;
	/**
	 * Kept as a String, so any sum placed here arrives already formatted and cannot be added to
	 * without parsing.
	 */
	private String secondSum = "";
	private String listValue = "";
	
	public String getDescription() {
		return description;
	}
	public String getItemName() {
		return itemName;
	}
	public int getListID() {
		return listID;
	}
	public String getListvalueName() {
		return listvalueName;
	}
	public String getOrderNum() {
		return orderNum;
	}
	public int getRiskItemID() {
		return riskItemID;
	}
	public String getScoreSpan() {
		return scoreSpan;
	}
	public String getSequencekey() {
		return sequencekey;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public void setListID(int listID) {
		this.listID = listID;
	}
	public void setListvalueName(String listvalueName) {
		this.listvalueName = listvalueName;
	}
	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}
	public void setRiskItemID(int riskItemID) {
		this.riskItemID = riskItemID;
	}
	public void setScoreSpan(String scoreSpan) {
		this.scoreSpan = scoreSpan;
	}
	public void setSequencekey(String sequencekey) {
		this.sequencekey = sequencekey;
	}
	public HashMap getSelectMap() {
		return selectMap;
	}
	public void setSelectMap(HashMap selectMap) {
		this.selectMap = selectMap;
	}
	public String getSelectedInfo() {
		return selectedInfo;
	}
	public void setSelectedInfo(String selectedInfo) {
		this.selectedInfo = selectedInfo;
	}
	public int getInitdetailID() {
		return initdetailID;
	}
	public void setInitdetailID(int initdetailID) {
		this.initdetailID = initdetailID;
	}
	public String getSecondSum() {
		return secondSum;
	}
	public void setSecondSum(String secondSum) {
		this.secondSum = secondSum;
	}
	public String getListValue() {
		return listValue;
	}
	public void setListValue(String listValue) {
		this.listValue = listValue;
	}

	
}
