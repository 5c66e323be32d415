/*
 * Collects what a work item form shows: its ids, a list of field values, one remark, one file, a
 * list of state users and several text attributes. Ids start at zero and text at the empty string,
 * while remark and file start null, so readers must check those two. Fields reach the list either
 * one at a time through addField or all at once through setFieldList, which replaces the current
 * list.
 */
package com.galnevia.process.mywork.vo;

import java.util.ArrayList;
import java.util.List;

public class WorkItemFormVO {
	// 工作事项ID
	private int workItemID = 0;

	// 实体类型ID
	private int entityID = 0;

	// 存放工作事项对应字段值的列表，列表元素为WorkItemFieldVO
	private List fieldList = new ArrayList(0);

	private WorkItemRemarkVO remark = null;

	private ArrayList statUser = new ArrayList(0);

	private WorkItemFileVO file = null;

	private String assignto = "";

	private String owner = "";

	private String objtype = "";

	private String objstat = "";

	private String code = "";

	public void setObjtype(String objtype) {
		this.objtype = objtype;
	}

	public String getObjtype() {
		return this.objtype;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return this.code;
	}

	public void setObjstat(String objstat) {
		this.objstat = objstat;
	}

	public String getObjstat() {
		return this.objstat;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getOwner() {
		return this.owner;
	}

	public void setAssignto(String assignto) {
		this.assignto = assignto;
	}

	public String getAssignto() {
		return this.assignto;
	}

	public void setWorkItemID(int workItemID) {
		this.workItemID = workItemID;
	}

	public int getWorkItemID() {
		return this.workItemID;
	}

	public void setEntityID(int entityID) {
		this.entityID = entityID;
	}

	public int getEntityID() {
		return this.entityID;
	}

	public void setFieldList(List fieldList) {
		this.fieldList = fieldList;
	}

	public List getFieldList() {
		return this.fieldList;
	}

	/**
	 * Appends to whatever list is current, so after setFieldList it writes into the caller's own
	 * list, and after setFieldList(null) it throws.
	 */
	public void addField(WorkItemFieldVO item) {
		this.fieldList.add(item);
	}

	public void setRemark(WorkItemRemarkVO remark) {
		this.remark = remark;
	}

	public WorkItemRemarkVO getRemark() {
		return this.remark;
	}

	public void setFile(WorkItemFileVO file) {
		this.file = file;
	}

	public WorkItemFileVO getFile() {
		return this.file;
	}

	public void setStatUser(ArrayList statUser) {
		this.statUser = statUser;
	}

	public ArrayList getStatUser() {
		return this.statUser;
	}

}
