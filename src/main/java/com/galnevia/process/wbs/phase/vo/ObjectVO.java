/*
 * Holds one business-component plan entry as a mutable bean: an int id, name, code, int type,
 * description, planned start and end dates, step number, parent id and a read flag, each reached
 * through a plain getter and setter. Every String field starts as the empty string, so a getter
 * returns "" rather than null until a setter stores something else, including null.
 */
package com.galnevia.process.wbs.phase.vo;

/**
 * 业务部件计划实体类
 *
 */
public class ObjectVO {
	
	private int objectID;
	private String objectName = "";
	private String objectCode = "";
	private int objectType;
	private String objectdes = "";
	/**
	 * Planned dates are kept as text; nothing here parses them, checks their format or checks that
	 * the start comes before the end.
	 */
	private String planstartdate = "";
	private String planenddate = "";
	private int step;
	/**
	 * The parent id is text while objectID is an int, so matching a child to its parent needs a
	 * conversion on one side.
	 */
	private String parentID = "";
	private boolean read;

	/**
	 * @return step
	 */
	public int getStep() {
		return step;
	}
	/**
	 * @param step
	 */
	public void setStep(int step) {
		this.step = step;
	}
	/**
	 * @return objectCode
	 */
	public String getObjectCode() {
		return objectCode;
	}
	/**
	 * @param objectCode
	 */
	public void setObjectCode(String objectCode) {
		this.objectCode = objectCode;
	}
	/**
	 * @return objectdes
	 */
	public String getObjectdes() {
		return objectdes;
	}
	/**
	 * @param objectdes
	 */
	public void setObjectdes(String objectdes) {
		this.objectdes = objectdes;
	}
	/**
	 * @return objectID
	 */
	public int getObjectID() {
		return objectID;
	}
	/**
	 * @param objectID
	 */
	public void setObjectID(int objectID) {
		this.objectID = objectID;
	}
	/**
	 * @return objectName
	 */
	public String getObjectName() {
		return objectName;
	}
	/**
	 * @param objectName
	 */
	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}
	/**
	 * @return objectType
	 */
	public int getObjectType() {
		return objectType;
	}
	/**
	 * @param objectType
	 */
	public void setObjectType(int objectType) {
		this.objectType = objectType;
	}
	/**
	 * @return planenddate
	 */
	public String getPlanenddate() {
		return planenddate;
	}
	/**
	 * @param planenddate
	 */
	public void setPlanenddate(String planenddate) {
		this.planenddate = planenddate;
	}
	/**
	 * @return planstartdate
	 */
	public String getPlanstartdate() {
		return planstartdate;
	}
	/**
	 * @param planstartdate
	 */
	public void setPlanstartdate(String planstartdate) {
		this.planstartdate = planstartdate;
	}

	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
