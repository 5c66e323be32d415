/*
 * Pairs a display name that starts empty with a boxed Integer id that starts null, so unboxing
 * getId before setId is called throws NullPointerException.
 */
package com.galnevia.process.system.newplan.config.vo;

public class NewPlanConfigVo {

	private String displayName = "";
	private Integer id;

	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
}
