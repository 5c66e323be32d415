/*
 * Describes a work-item list view: its entity id, names, systype, sort field and sort rule as
 * strings, and an ordered list of WorkitemFormField columns. addField appends fields in call
 * order. getFieldList returns the live list itself, so changes made through it alter the view.
 */
package com.galnevia.process.workitem.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 工作项列表显示值对象
 */
public class WorkitemView {
	private int entityid;
	private String name = "";
	private String description = "";
	private String displayName = "";
	private int systype = 0;
	private String sortField = "";
	private String sortRule = "";
	/**
	 * Created empty with each instance, so addField never meets null. The list has no setter; only
	 * addField and the returned list change its contents.
	 */
	private List fldList = new ArrayList();

	public int getEntityid() {
		return entityid;
	}

	public void setEntityid(int entityid) {
		this.entityid = entityid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getSystype() {
		return systype;
	}

	public void setSystype(int systype) {
		this.systype = systype;
	}

	public String getSortField() {
		return sortField;
	}

	public void setSortField(String sortField) {
		this.sortField = sortField;
	}

	public String getSortRule() {
		return sortRule;
	}

	public void setSortRule(String sortRule) {
		this.sortRule = sortRule;
	}

	public void addField(WorkitemFormField field) {
		fldList.add(field);
	}

	public List getFieldList() {
		return fldList;
	}
}
