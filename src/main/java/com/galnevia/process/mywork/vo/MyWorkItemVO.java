/*
 * Holds one work item shown to a user: its id, objtype, the entity type and name it belongs to,
 * its name, the project id and the assignment date. It is a plain bean with no behaviour.
 */
package com.galnevia.process.mywork.vo;

import java.util.Date;

/**
 * 我的工作项
 */
public class MyWorkItemVO {
	/**
	 * Boxed Integers default to null, so a missing value stays distinguishable from 0, but
	 * unboxing it throws.
	 */
	private Integer id;
	private Integer objtype;
	private Integer entityType;
	private String entityName;
	private String name;
	private Integer projectId;
	/**
	 * The setter stores the Date reference itself and the getter returns it, so mutating that Date
	 * through either side changes this object's value too.
	 */
	private Date assigndate;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getObjtype() {
		return objtype;
	}

	public void setObjtype(Integer objtype) {
		this.objtype = objtype;
	}

	public Integer getEntityType() {
		return entityType;
	}

	public void setEntityType(Integer entityType) {
		this.entityType = entityType;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getProjectId() {
		return projectId;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	public Date getAssigndate() {
		return assigndate;
	}

	public void setAssigndate(Date assigndate) {
		this.assigndate = assigndate;
	}
}
