/*
 * Department record with id, parent id and name; both ids start as "0".
 */
package com.galnevia.workflow.vo;

public class WorkflowDept {
	public String id = "0";
	public String parentid = "0";
	public String name = "";
}
