/*
 * Holds one step of a workflow instance: ids, type, status, dates, operation details and its
 * handlers. The handler text only grows, through comma-joined appends.
 */
package com.galnevia.workflow.inf;

public class WorkStepVO {
	public WorkStepVO() {
	}
	/**
	 * 流程实例步骤ID
	 */
	public int stepInsID;
	/**
	 * 流程实例步骤名
	 */
	public String stepName = "";
	/**
	 * 流程模板步骤ID
	 */
	public int stepID;
	/**
	 * 步骤类型id,1=普通节点;2=分开;3=合并;4=决策;5路由节点 6 评审步骤 7 交付步骤 8 审批步骤 9 终止步骤
	 */
	public int steptype;

	/**标识是人
	 *
	 * 流程步骤处理人
	 */
	private String principal = "";
	/**
	 *步骤名说明
	 */
	public String description = "";
	/**
	 *流程步骤状态
	 */
	public int status;
	/**
	 * 流程步骤开始日期
	 */
	public String startdate;
	/**
	 *流程步骤结束日期
	 */
	public String enddate;
	/**
	 * 流程步骤处理情况
	 */
	public String oper;
	/**
	 *流程步骤操作情况日期
	 */
	public String operdate;
	public String userid; //流程步骤操作者id
	public int oristepInsID; //初始步骤id
    public String stepcode="";//步骤编码
    public String flowcode="";//流程编码


	/**
	 * Appends instead of replacing, e.g. "" then "101" gives "101", then "102" gives "101,102";
	 * after setPrincipalDefaultNumber, adding "5" gives "0,5".
	 */
	public void setPrincipal(String principal) {
		if (this.principal.length() > 0 ) {
			this.principal += ",";
		}
		this.principal += principal;
	}

	public String getPrincipal() {
		return principal;
	}
  //是否是工号
	public boolean isNumberPrincipal() {
		boolean result = true;
		if (this.principal == null) {
			result = false;
		}
		if (this.principal.length() == 0) {
			result = false;
		}
		if (this.principal.equalsIgnoreCase("null")) {
			result = false;
		}

		if (this.principal.equalsIgnoreCase("0")) {
			result = false;
		}

		return result;
	}
	/**
	 * 设置流程步骤处理人默认值为"0"
	 */
	public void setPrincipalDefaultNumber() {
		principal = "0";
	}

}
