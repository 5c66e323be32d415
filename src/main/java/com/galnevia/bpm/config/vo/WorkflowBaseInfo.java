/*
 * Holds a workflow's base fields as public values, defaulting to -1 or empty strings, except
 * entityid, which starts at 0.
 */
package com.galnevia.bpm.config.vo;

/**
 * 定义工作流基本信息
 */
public class WorkflowBaseInfo {
	public int entityid;
	public int flowid = -1;
	public String flowcode = "";
	public String flowname = "";
	public String flowver = "";
	public String description = "";
	public int status = -1;
	public String publishDate = "";
	public String publishuser = "";
}
