/*
 * Holds one property name string, which is empty until set.
 */
package com.galnevia.process.system.workitem.vo;

public class EntityRelationVO {

	private String propertyName = "";

	public String getPropertyName() {
		return propertyName;
	}
	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}
}
