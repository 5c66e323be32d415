package com.galnevia.workflow.vo;

/**
 * 完成人员和角色的联合
 * 
 */
public class WorkflowRoleUser {

	/*
	 * 角色ID
	 */
	public String roleid = "";

	/*
	 * 角色名称
	 */
	public String rolename = "";

	/*
	 * 人员id
	 */
	public String userid = "";

	/*
	 * 人员名称
	 */
	public String username = "";

}
