/*
 * Plain holder for a workflow group's id, name and remark; the strings default to empty.
 */
package com.galnevia.bpm.config.vo;

public class WFGroupBaseInfo {
	public int groupid;
	public String groupname = "";
	public String remark = "";
}
