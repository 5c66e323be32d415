/*
 * Pairs an int id, starting at 0, with a name that starts as an empty string.
 */
package com.galnevia.process.system.indicator.vo;

public class ResAndCostVO {

	private int id = 0;
	private String name = "";

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
