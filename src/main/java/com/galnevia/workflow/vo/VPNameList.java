/*
 * Simple id and name pair with a description that defaults to empty.
 */
package com.galnevia.workflow.vo;

public class VPNameList {

	public VPNameList() {
	};

	public VPNameList(int id, String name) {
		this.id = id;
		this.name = name;
	};

	public int id;
	public String name;
	public String description = "";
}
