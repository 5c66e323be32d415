package com.galnevia.process.org.vo;

/**
 * 部门-层次关系bean
 */
public class DeptLevelVO {
	
	/**
	 * Both the ID and the level are Strings, so numeric department IDs need converting by callers.
	 */
	private String deptID;
	private String deptLevel;
	
	/**
	 * @return the deptID
	 */
	public String getDeptID() {
		return deptID;
	}
	/**
	 * @param deptID the deptID to set
	 */
	public void setDeptID(String deptID) {
		this.deptID = deptID;
	}
	/**
	 * @return the deptLevel
	 */
	public String getDeptLevel() {
		return deptLevel;
	}
	/**
	 * @param deptLevel the deptLevel to set
	 */
	public void setDeptLevel(String deptLevel) {
		this.deptLevel = deptLevel;
	}

}
