/*
 * Holds one component node's scalar fields behind getters and setters, plus a public raw list,
 * allChild, for child entries. allChild starts as an empty ArrayList and has no accessor, so
 * callers read it and add to it directly. Nothing here ties a child's parentComponentID to the
 * node whose list holds it.
 */
package com.galnevia.process.org.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 该VO用于对应部门角色信息
 * 
 * 
 */
public class RoleInfoVO {

    /**
     * ComponentInfo.ComponentID
     */
    private int componentID;

    /**
     * ComponentInfo.ParentComponentID
     */
    private int parentComponentID;

    /**
     * ComponentInfo.SequenceKey
     */
    private String sequenceKey;

    /**
     * ComponentInfo.ComponentName
     */
    private String componentName;

    /**
     * ComponentInfo.Popedom
     */
    private int popedom;

    // 子项分组
    public List allChild = new ArrayList();

    /**
     * 是否被当前角色锁定
     */
    private int isLock;

    public int getComponentID() {
	return componentID;
    }

    public void setComponentID(int componentID) {
	this.componentID = componentID;
    }

    public int getParentComponentID() {
	return parentComponentID;
    }

    public void setParentComponentID(int parentComponentID) {
	this.parentComponentID = parentComponentID;
    }

    public String getSequenceKey() {
	return sequenceKey;
    }

    public void setSequenceKey(String sequenceKey) {
	this.sequenceKey = sequenceKey;
    }

    public String getComponentName() {
	return componentName;
    }

    public void setComponentName(String componentName) {
	this.componentName = componentName;
    }

    /**
     * Returned as stored; this class does not check it against any bits or ranges.
     */
    public int getPopedom() {
	return popedom;
    }

    public void setPopedom(int popedom) {
	this.popedom = popedom;
    }

    /**
     * Reads 0 until setIsLock runs, and the class gives its values no named meaning.
     */
    public int getIsLock() {
	return isLock;
    }

    public void setIsLock(int isLock) {
	this.isLock = isLock;
    }

}
