package com.galnevia.workflow.inf;

public class WorkFlowDefVO {

	public int flowDefID; //工作流id
	public String department; //所在部门
	public String flowType; //工作流类别
	public String flowName; //工作流名
	public String description; //工作流的描述

	public WorkFlowDefVO() {

	}

	/**
	 * 得到工作流全名 如：项目(无研究阶段)\立项[业务]\立项-通信业务(无研究阶段)
	 * 
	 * @return String
	 */
	public String getFlowFullName() {
		return flowType + "\\" + flowName;
	}

}
