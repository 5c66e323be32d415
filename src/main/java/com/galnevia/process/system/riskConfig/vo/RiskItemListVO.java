/*
 * Holds one scored description option: the id of the item it belongs to, its own list id, the
 * description text and a preset float score, each with a plain getter and setter and no
 * validation.
 */
package com.galnevia.process.system.riskConfig.vo;

public class RiskItemListVO {
	private int riskItemID;//项目id
	private int listID;//详细风险描述id
	private String listValue;//风险描述
	private float listScore;//预设分值
	
	public int getListID() {
		return listID;
	}

	public void setListID(int listID) {
		this.listID = listID;
	}

	public float getListScore() {
		return listScore;
	}

	public void setListScore(float listScore) {
		this.listScore = listScore;
	}

	public String getListValue() {
		return listValue;
	}

	public void setListValue(String listValue) {
		this.listValue = listValue;
	}

	public int getRiskItemID() {
		return riskItemID;
	}

	public void setRiskItemID(int riskItemID) {
		this.riskItemID = riskItemID;
	}

}
