/*
 * Public-field record of one work item's type, title, code, state, owner, assignee, description
 * and last modification.
 */
package com.galnevia.report.standard.vo;

import java.util.Date;

public class StdWorkItemInfo {
	public String worktypename = "";
	public String name = "";						// 标题
	public String code = "";						// 编号		
	public String statename = "";					// 状态名称
	public String ownername = "";					// 所有者名称
	public String assigntoname = "";				// 工作指派给的人
	public String discription = "";					// 工作描述
	public Date modifydate;
	public int worktype;
	public int objid;
}
