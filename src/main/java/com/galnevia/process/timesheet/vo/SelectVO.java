/*
 * An int value with a display name; the value defaults to 0 and the name to null.
 */
package com.galnevia.process.timesheet.vo;

/**
 * 下拉框选项
 */
public class SelectVO {
	private int value;
	private String name;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
