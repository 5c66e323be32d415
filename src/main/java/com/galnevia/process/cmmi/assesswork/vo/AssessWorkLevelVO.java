/*
 * Pairs a string ID with a string level; both stay null until their setters run.
 */
package com.galnevia.process.cmmi.assesswork.vo;

public class AssessWorkLevelVO {
	private String  ID;
	private String level;

	public String getID() {
		return ID;
	}

	public void setID(String id) {
		this.ID = id;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

}
