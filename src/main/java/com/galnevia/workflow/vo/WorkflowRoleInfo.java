package com.galnevia.workflow.vo;

/**
 * Role record whose string fields start empty rather than null.
 */
public class WorkflowRoleInfo {
	public String id = "";// 角色ID
	public String name = "";// 角色名称
	public String roletype = "";// 角色类型
}
