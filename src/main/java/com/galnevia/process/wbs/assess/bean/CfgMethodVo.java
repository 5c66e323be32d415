/*
 * An id and name pair for an estimation method; both strings default to empty.
 */
package com.galnevia.process.wbs.assess.bean;

/**
 * 估算方法
 */
public class CfgMethodVo {
	private String id = "";
	private String name = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
