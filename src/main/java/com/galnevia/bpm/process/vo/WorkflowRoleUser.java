package com.galnevia.bpm.process.vo;

/**
 * 角色人员对应关系
 */
public class WorkflowRoleUser {
	
	/**
	 * 角色ID
	 */
	public String roleid = "";
	
	/**
	 * 角色名称
	 */
	public String rolename = "";
	
	/**
	 * 用户ID
	 */
	public String userid = "";
	
	/**
	 * 用户名称
	 */
	public String username = "";

}
