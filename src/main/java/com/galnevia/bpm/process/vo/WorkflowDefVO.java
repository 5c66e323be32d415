/*
 * Flow definition record whose toInfo copies four columns from a Hashtable record.
 */
package com.galnevia.bpm.process.vo;

import java.util.Hashtable;

/**
 * 流程定义信息表VO
 */
public class WorkflowDefVO {

	/**
	 * 流程ID
	 */
	public int flowid;

	/**
	 * 流程名称
	 */
	public String flowname;

	/**
	 * 流程说明
	 */
	public String description;

	/**
	 * 部门ID
	 */
	public String deptstr;

	/**
	 * 流程版本
	 */
	public String flowver;

	/**
	 * 从记录中读取流程定义信息。
	 * @param hash 记录
	 */
	public void toInfo(Hashtable hash)
	{
		// Each key must be present, or toString throws; deptstr is not read here and keeps its
		// prior value.
		this.flowid = Integer.parseInt(hash.get("FLOWID").toString());
		this.flowname =hash.get("FLOWNAME").toString();
		this.description = hash.get("DESCRIPTION").toString();
		this.flowver = hash.get("FLOWVER").toString();
	}
}
