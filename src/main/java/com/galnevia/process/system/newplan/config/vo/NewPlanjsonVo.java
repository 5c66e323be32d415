/*
 * Holds one name and value pair as two strings, with getters and setters and no other logic.
 */
package com.galnevia.process.system.newplan.config.vo;

public class NewPlanjsonVo {
	
	private String Name;
	private String value;
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
	
	

}
