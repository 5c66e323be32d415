/*
 * Carries a contract id together with one related project's id, name and type name, a tracking
 * count and the modifying person. All of these are plain get/set properties with no logic.
 */
package com.galnevia.process.finance.vo;

/**
 * 合同访问权限（含项目）
 */
public class ContractAccessVO {
	private String contractID;
	private String projectID;
	private String projectName;
	private String projectTypeName;
	/**
	 * This is a primitive int, so an instance whose count was never set reports 0 rather than
	 * null.
	 */
	private int countTrackActual;
	/**
	 * The modifying person is kept as a String here, while RoleAccessVO stores its modifyPerson as
	 * a long.
	 */
	private String modifyPerson;

	public String getContractID() {
		return contractID;
	}

	public void setContractID(String contractID) {
		this.contractID = contractID;
	}

	public String getProjectID() {
		return projectID;
	}

	public void setProjectID(String projectID) {
		this.projectID = projectID;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getProjectTypeName() {
		return projectTypeName;
	}

	public void setProjectTypeName(String projectTypeName) {
		this.projectTypeName = projectTypeName;
	}

	public int getCountTrackActual() {
		return countTrackActual;
	}

	public void setCountTrackActual(int countTrackActual) {
		this.countTrackActual = countTrackActual;
	}

	public String getModifyPerson() {
		return modifyPerson;
	}

	public void setModifyPerson(String modifyPerson) {
		this.modifyPerson = modifyPerson;
	}
}
