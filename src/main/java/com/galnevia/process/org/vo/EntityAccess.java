/*
 * Records one role's access setting for one entity as plain int fields with getters and setters.
 * accessAble starts at ACCESSABLE_UNABLE (0), and ACCESSABLE_ABLE (1) is the other named value.
 * isMandatory and principal start at 0.
 */
package com.galnevia.process.org.vo;

public class EntityAccess {
	public static final int ACCESSABLE_ABLE = 1;
	public static final int ACCESSABLE_UNABLE = 0;

	private int roleId;
	private int entityId;
	private int accessAble=ACCESSABLE_UNABLE;
	private int isMandatory=0;
	private int principal=0;
	

	public int getRoleId() {
		return roleId;
	}

	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}

	public int getEntityId() {
		return entityId;
	}

	public void setEntityId(int entityId) {
		this.entityId = entityId;
	}

	public int getAccessAble() {
		return accessAble;
	}

	/**
	 * Accepts any int, not only the two constants.
	 */
	public void setAccessAble(int accessAble) {
		this.accessAble = accessAble;
	}

	public int getIsMandatory() {
		return isMandatory;
	}

	public void setIsMandatory(int isMandatory) {
		this.isMandatory = isMandatory;
	}

	public int getPrincipal() {
		return principal;
	}

	public void setPrincipal(int principal) {
		this.principal = principal;
	}

}
