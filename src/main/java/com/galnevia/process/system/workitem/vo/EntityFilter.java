/*
 * Describes one filter: its id, name, owning entity, sort sequence and system type. It also holds
 * a raw list of FilterCondition items, which addFieldCondition appends to.
 */
package com.galnevia.process.system.workitem.vo;

import java.util.ArrayList;
import java.util.List;

public class EntityFilter {

	private String description = "";
	/**
	 * The Integer fields start null, unlike the strings. Unboxing them before a setter has run
	 * throws NullPointerException.
	 */
	private Integer entityId;
	/**
	 * setFilterConditions stores the caller's list itself, so later adds go into that same list.
	 * If a null list is stored, addFieldCondition throws.
	 */
	private List filterConditions = new ArrayList();
	private Integer filterId;
	private String filterName = "";
	private Integer sequence;
	private Integer sysType;

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public Integer getEntityId() {
		return entityId;
	}
	public void setEntityId(Integer entityId) {
		this.entityId = entityId;
	}
	public List getFilterConditions() {
		return filterConditions;
	}
	public void setFilterConditions(List filterConditions) {
		this.filterConditions = filterConditions;
	}
	public Integer getFilterId() {
		return filterId;
	}
	public void setFilterId(Integer filterId) {
		this.filterId = filterId;
	}
	public String getFilterName() {
		return filterName;
	}
	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}
	public Integer getSequence() {
		return sequence;
	}
	public void setSequence(Integer sequence) {
		this.sequence = sequence;
	}
	public Integer getSysType() {
		return sysType;
	}
	public void setSysType(Integer sysType) {
		this.sysType = sysType;
	}
	public void addFieldCondition(FilterCondition fc) {
		// Appends at the end of the list with no duplicate or null check.
		this.filterConditions.add(fc);
	}
}
