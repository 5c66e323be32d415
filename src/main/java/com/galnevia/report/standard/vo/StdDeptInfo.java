/*
 * Public-field record of one department: id, name, code and manager, with strings defaulting to
 * empty.
 */
package com.galnevia.report.standard.vo;

public class StdDeptInfo {
	public long deptid;
	public String deptname = "";
	public String deptcode = "";
	public String manager = "";
}
