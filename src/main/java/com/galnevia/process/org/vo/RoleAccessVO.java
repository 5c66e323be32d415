/*
 * Carries one role's access level for one component, along with who changed it and when, as plain
 * fields with getters and setters. Unlike DeptInfoVO, the modifier is held as an int, and the date
 * is an unparsed string.
 */
package com.galnevia.process.org.vo;

/**
 * 该VO用于封装角色的权限数据
 *
 */
public class RoleAccessVO {

    /**
     * 访问权限
     */
    private int accessLevel;

    /**
     * An int ID rather than a name; it reads 0 until it is set.
     */
    private int modifyPerson;

    private String modifyDate;

    /**
     * 关联 OFFICE.RoleInfo
     */
    private int roleID;

    /**
     * 关联 BASEDATA. ComponentInfo
     */
    private int componentID;

    public int getAccessLevel() {
	return accessLevel;
    }

    public void setAccessLevel(int accessLevel) {
	this.accessLevel = accessLevel;
    }

    public int getModifyPerson() {
	return modifyPerson;
    }

    public void setModifyPerson(int modifyPerson) {
	this.modifyPerson = modifyPerson;
    }

    public String getModifyDate() {
	return modifyDate;
    }

    public void setModifyDate(String modifyDate) {
	this.modifyDate = modifyDate;
    }

    public int getRoleID() {
	return roleID;
    }

    public void setRoleID(int roleID) {
	this.roleID = roleID;
    }

    public int getComponentID() {
	return componentID;
    }

    public void setComponentID(int componentID) {
	this.componentID = componentID;
    }

}
