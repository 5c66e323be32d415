/*
 * Holds one edited item for an operation record as a pair: the field's display name and its value,
 * both plain strings.
 */
package com.galnevia.process.document.vo.oprecord;

/**
 * 文档修改项（操作记录用）
 */
public class EditDocInfoVO {
	private String fieldDisplayName;
	private String fieldValue;

	public String getFieldDisplayName() {
		return fieldDisplayName;
	}

	public void setFieldDisplayName(String fieldDisplayName) {
		this.fieldDisplayName = fieldDisplayName;
	}

	public String getFieldValue() {
		return fieldValue;
	}

	public void setFieldValue(String fieldValue) {
		this.fieldValue = fieldValue;
	}
}
