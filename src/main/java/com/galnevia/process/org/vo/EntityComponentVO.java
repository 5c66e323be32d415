/*
 * Links one component to one entity with an access type. accessType starts as the bitwise OR of
 * entries 0 to 3 of RoleManageConstants.NAMEDROLE_PURVIEW. setAccessType replaces that combined
 * value outright rather than adding to it.
 */
package com.galnevia.process.org.vo;

import com.galnevia.process.org.bean.RoleManageConstants;

public class EntityComponentVO {
    private int componentid;
    private int entityid;
    private int accessType = RoleManageConstants.NAMEDROLE_PURVIEW[0]
            | RoleManageConstants.NAMEDROLE_PURVIEW[1]
            | RoleManageConstants.NAMEDROLE_PURVIEW[2]
            | RoleManageConstants.NAMEDROLE_PURVIEW[3];

    public int getComponentid() {
	return componentid;
    }

    public void setComponentid(int componentid) {
	this.componentid = componentid;
    }

    public int getEntityid() {
	return entityid;
    }

    public void setEntityid(int entityid) {
	this.entityid = entityid;
    }

    public int getAccessType() {
	return accessType;
    }

    public void setAccessType(int accessType) {
	this.accessType = accessType;
    }
}
