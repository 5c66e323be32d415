package com.galnevia.bpm.form.vo;

/**
 * Public mutable fields. The string fields start empty rather than null.
 */
public class BugInfo {
	public int bugid;
	public int bugtype; //bug类型
	public int severity; //bug严重等级
	public String remark = ""; //bug备注
	public String locationpath = ""; //定位路径
	public int reviewPerid; //评审人ID
	public String linkfile = ""; //附件

}
