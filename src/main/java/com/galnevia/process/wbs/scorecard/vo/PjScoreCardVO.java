/*
 * Holds one node of a project performance scorecard as a plain bean. The fields place the node in
 * a project, a group and a parent tree, and carry its score and total, the editor and edit date,
 * and display text. The accessors only store and return values, except setCollectScore, which
 * normalises an expression that starts with a decimal point.
 */
package com.galnevia.process.wbs.scorecard.vo;

import java.util.Map;

/**
 * 
 * 项目绩效计分卡相关的Value Object对象
 * */
public class PjScoreCardVO {
	private int scoreitemId; //节点ID
	private int projectId;   //项目ID
	private int groupId;     //团队ID
	private float score;     //当前项目得分
	private String modifyDate; //更新日期
	private int modifyPerson;  //更新人
	private String itemName;   //当前评分指标名称
	private String collectScore; //汇总评分表达式
	private String modifypersonName;
	private int parentscoreitemid;
	private String sequenceKey;
	private String remark; //对评分项的备注信息
	private String cfgDescription; //配置节点的说明
	private float totalscore; //该节点的合计评分值
	private float workpercent; //比例
	private boolean isLever;  //是否为顶层
	/**
	 * Raw Map with package-level access, so code in the same package can reach it without the
	 * accessors. Its entries carry no type, so callers must cast what they read from it.
	 */
	Map list;
	/**
	 * This field and inputtype have package-level access like list, and their accessors sit apart
	 * from the other fields'.
	 */
	int scorenumber;//score表4项的序号
	int inputtype;
	public int getScoreitemId() {
		return scoreitemId;
	}
	public void setScoreitemId(int scoreitemId) {
		this.scoreitemId = scoreitemId;
	}
	public int getProjectId() {
		return projectId;
	}
	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}
	public int getGroupId() {
		return groupId;
	}
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	public float getScore() {
		return score;
	}
	public void setScore(float score) {
		this.score = score;
	}
	public String getModifyDate() {
		return modifyDate;
	}
	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}
	public int getModifyPerson() {
		return modifyPerson;
	}
	public void setModifyPerson(int modifyPerson) {
		this.modifyPerson = modifyPerson;
	}
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public String getCollectScore() {
		return collectScore;
	}
	/**
	 * A leading decimal point gets a "0" in front, so ".75" is stored as "0.75", while "1.5" or an
	 * empty string is stored as given. A null argument throws NullPointerException from startsWith
	 * before anything is stored.
	 */
	public void setCollectScore(String collectScore) {
		if(collectScore.startsWith("."))
			collectScore="0"+collectScore;
		this.collectScore = collectScore;
	}
	public String getModifypersonName() {
		return modifypersonName;
	}
	public void setModifypersonName(String modifypersonName) {
		this.modifypersonName = modifypersonName;
	}
	public int getParentscoreitemid() {
		return parentscoreitemid;
	}
	public void setParentscoreitemid(int parentscoreitemid) {
		this.parentscoreitemid = parentscoreitemid;
	}
	public String getSequenceKey() {
		return sequenceKey;
	}
	public void setSequenceKey(String sequenceKey) {
		this.sequenceKey = sequenceKey;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public float getTotalscore() {
		return totalscore;
	}
	public void setTotalscore(float totalscore) {
		this.totalscore = totalscore;
	}
	public float getWorkpercent() {
		return workpercent;
	}
	public void setWorkpercent(float workpercent) {
		this.workpercent = workpercent;
	}
	/**
	 * The getter is named getIsLever rather than isIsLever, so bean tools that pair it with
	 * setIsLever see a property called "isLever".
	 */
	public boolean getIsLever() {
		return isLever;
	}
	public void setIsLever(boolean isLever) {
		this.isLever = isLever;
	}
	public Map getList() {
		return list;
	}
	public void setList(Map list) {
		this.list = list;
	}
	public int getInputtype() {
		return inputtype;
	}
	public void setInputtype(int inputtype) {
		this.inputtype = inputtype;
	}
	public String getCfgDescription() {
		return cfgDescription;
	}
	public void setCfgDescription(String cfgDescription) {
		this.cfgDescription = cfgDescription;
	}
	public int getScorenumber() {
		return scorenumber;
	}
	public void setScorenumber(int scorenumber) {
		this.scorenumber = scorenumber;
	}
}
