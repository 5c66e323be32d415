/*
 * Holds a single group name string, which is empty until set.
 */
package com.galnevia.process.system.vocation.vo;

public class VocationReportVO {

	private String grpname = "";

	public String getGrpname() {
		return grpname;
	}
	public void setGrpname(String grpname) {
		this.grpname = grpname;
	}
}
