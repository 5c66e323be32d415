/*
 * Pairs a display text with a value as one entry of a selectable list; both start empty.
 */
package com.galnevia.process.system.report.vo;

public class RptFieldListVO {

	private String text = "";
	private String value = "";

	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
