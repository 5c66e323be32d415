package com.galnevia.bpm.config.vo;

/***
 * 流程发起条件的值对象
 *
 */
public class WorkflowCondition {
	/**
	 *  可以再发起几次
	 */
	public int repeat = 1;
	/**
	 * 是否作为测试流程
	 */
	public int testflag = 0;
	/**
	 * 允许发起本工作流的部门
	 */
	public int departmentid = 0;
	/**
	 * 允许发起本工作流的项目类型
	 */
	public String objtype = "";
	/**
	 * 允许发起本工作流的项目状态
	 */
	public String objstat = "";

}
