/*
 * Carries the settings of one flow process type as a mutable bean with plain getters and setters
 * and no logic between them. Some values come in pairs of a stored key and a display text:
 * relatedObject with relatedObjectName, and lockobjectValue with lockobjectName. The class does
 * not keep either side of a pair in step with the other, so callers must set both. Strings start
 * empty and ints start at zero.
 */
package com.galnevia.process.system.flow.vo;

public class ProcessTypeVO {
	private int type = 0;

	private String name = "";

	private String description = "";

	private int relatedObject = 0;
	
	private String relatedObjectName="";

	/**
	 * Starts at zero, and any int, negative included, is accepted.
	 */
	private int executeNumber = 0;

	/**
	 * The three preconditions are free strings, stored as given; nothing here parses or checks
	 * them.
	 */
	private String preConditionA = "";

	private String preConditionB = "";
		
	private String preConditionC="";

	/**
	 * The modification date is held as a string, so its format and ordering depend entirely on
	 * what the setter receives.
	 */
	private String modifyDate = "";

	private int modifyPerson = 0;

	/**
	 * Unlike the string preconditions, the post-condition and the previous phase are int codes.
	 */
	private int postCondition = 0;

	private int prePhase = 0;
	/**
	 * Defaults to an empty string, not null, so getExecCondition returns "" until set.
	 */
	private String execCondition="";
	
	public String getExecCondition() {
		return execCondition;
	}

	public void setExecCondition(String execCondition) {
		this.execCondition = execCondition;
	}
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getExecuteNumber() {
		return executeNumber;
	}

	public void setExecuteNumber(int executeNumber) {
		this.executeNumber = executeNumber;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPostCondition() {
		return postCondition;
	}

	public void setPostCondition(int postCondition) {
		this.postCondition = postCondition;
	}

	public String getPreConditionA() {
		return preConditionA;
	}

	public void setPreConditionA(String preConditionA) {
		this.preConditionA = preConditionA;
	}

	public String getPreConditionB() {
		return preConditionB;
	}

	public void setPreConditionB(String preConditionB) {
		this.preConditionB = preConditionB;
	}

	public int getPrePhase() {
		return prePhase;
	}

	public void setPrePhase(int prePhase) {
		this.prePhase = prePhase;
	}

	public int getRelatedObject() {
		return relatedObject;
	}

	public void setRelatedObject(int relatedObject) {
		this.relatedObject = relatedObject;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	private String lockobjectValue="";
	private String lockobjectName="";
	public String getLockobjectName() {
		return lockobjectName;
	}

	public void setLockobjectName(String lockobjectName) {
		this.lockobjectName = lockobjectName;
	}

	public String getLockobjectValue() {
		return lockobjectValue;
	}

	public void setLockobjectValue(String lockobjectValue) {
		this.lockobjectValue = lockobjectValue;
	}
	public String getRelatedObjectName() {
		return relatedObjectName;
	}

	public void setRelatedObjectName(String relatedObjectName) {
		this.relatedObjectName = relatedObjectName;
	}

	public String getPreConditionC() {
		return preConditionC;
	}

	public void setPreConditionC(String preConditionC) {
		this.preConditionC = preConditionC;
	}
}
