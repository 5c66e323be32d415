/*
 * Plain holder for one work item: its id, its flow definition, instance and parent instance ids,
 * its step, and string fields that default to empty.
 */
package com.galnevia.workflow.inf;

public class WorkItemVO {
	public WorkItemVO() {
	}

	/**
	 * 交付物ID
	 */
	public String workItemID;

	/**
	 * 流程定义ID
	 */
	public int flowDefID;

	/**
	 * 流程实例ID
	 */
	public int flowInsID;

	/**
	 * 父工作流实例号
	 */
	public int parentFlowInsID;

	/**
	 * 任务步骤信息
	 */
	public WorkStepVO step = new WorkStepVO();

	/**
	 * 流程起始日期
	 */
	public String startDate = "";

	/**
	 * 流程结束日期
	 */
	public String endDate = "";

	/**
	 * 描述
	 */
	public String description = "";
	public String newStatus = "";
	public String oldStatus = "";

	/**
	 * 流程操作者
	 */
	public String principal = "";

	public String createDate = ""; //创建时间
  public String formUrl ="";
}
