/*
 * Carries one score-card node between layers as a plain bean, with no logic beyond getters and
 * setters. It combines card-level values (paraId, paraName, descriptionOfCard, modifypdate,
 * modifyPerson) with tree-node values (scoreItemId, parentScoreItemId, totalScore, isLever). Unset
 * int and float fields read as 0 and unset String fields as null.
 */
package com.galnevia.process.system.scorecard.vo;

import java.util.Map;

public class ScoreCardVO {
	private int paraId;   //计分卡信息
	private String paraName;
	private String description;
	private int scoreItemId;  //模块
	private String itemName;
	
	private String descriptionOfCard;
	/**
	 * The modification date is kept as a String, so no date format is checked here.
	 */
	private String modifypdate;
	private int modifyPerson;
	
	
	
	
	private int parentScoreItemId;   //父节点id
	private float workPercent;
	private String sequenceKey;
	private float totalScore;   //节点总分
	/**
	 * The accessors are named getIsLever and setIsLever, so bean-based tools see the property as
	 * "isLever", not "lever".
	 */
	private boolean isLever;   //是否为叶子节点
	private int groupId;       //模块
	/**
	 * These two fields have no access modifier, so classes in the same package can read and write
	 * them directly, bypassing the accessors.
	 */
	int inputtype;
    /**
     * This is a raw Map, so nothing checks the types of its keys or values. getList and setList
     * pass the same reference in and out.
     */
    Map list;
    
    
    private String pjtype;
	
	public int getParaId() {
		return paraId;
	}
	public void setParaId(int paraId) {
		this.paraId = paraId;
	}
	public String getParaName() {
		return paraName;
	}
	public void setParaName(String paraName) {
		this.paraName = paraName;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getScoreItemId() {
		return scoreItemId;
	}
	public void setScoreItemId(int scoreItemId) {
		this.scoreItemId = scoreItemId;
	}
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	
	public String getDescriptionOfCard() {
		return descriptionOfCard;
	}
	public void setDescriptionOfCard(String descriptionOfCard) {
		this.descriptionOfCard = descriptionOfCard;
	}
	public String getModifypdate() {
		return modifypdate;
	}
	public void setModifypdate(String modifypdate) {
		this.modifypdate = modifypdate;
	}
	public int getModifyPerson() {
		return modifyPerson;
	}
	public void setModifyPerson(int modifyPerson) {
		this.modifyPerson = modifyPerson;
	}
	public int getParentScoreItemId() {
		return parentScoreItemId;
	}
	public void setParentScoreItemId(int parentScoreItemId) {
		this.parentScoreItemId = parentScoreItemId;
	}
	public float getWorkPercent() {
		return workPercent;
	}
	public void setWorkPercent(float workPercent) {
		this.workPercent = workPercent;
	}
	public String getSequenceKey() {
		return sequenceKey;
	}
	public void setSequenceKey(String sequenceKey) {
		this.sequenceKey = sequenceKey;
	}
	public float getTotalScore() {
		return totalScore;
	}
	public void setTotalScore(float totalScore) {
		this.totalScore = totalScore;
	}
	public boolean getIsLever() {
		return isLever;
	}
	public void setIsLever(boolean isLever) {
		this.isLever = isLever;
	}
	public int getGroupId() {
		return groupId;
	}
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	public int getInputtype() {
		return inputtype;
	}
	public void setInputtype(int inputtype) {
		this.inputtype = inputtype;
	}
	public Map getList() {
		return list;
	}
	public void setList(Map list) {
		this.list = list;
	}
	public String getPjtype() {
		return pjtype;
	}
	public void setPjtype(String pjtype) {
		this.pjtype = pjtype;
	}
	
	
	
	
}
