/*
 * An option bean whose int value defaults to 0, while text and relStr stay null until set; nothing
 * here parses relStr.
 */
package com.galnevia.process.treeView.vo;

/**
 * 下拉选项：关系ID、关系名称和关系类型字符串（如1:N、N:1）
 */
public class ParaVO {
	private int value;
	private String text;
	private String relStr;
	public int getValue() {
		return value;
	}
	public void setValue(int value) {
		this.value = value;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getRelStr() {
		return relStr;
	}
	public void setRelStr(String relStr) {
		this.relStr = relStr;
	}
}
