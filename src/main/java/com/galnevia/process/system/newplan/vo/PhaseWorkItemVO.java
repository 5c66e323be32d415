/*
 * Holds an id, a project id and a sequence key, all Strings that start empty, so any ordering by
 * them is text order, which puts "10" before "9".
 */
package com.galnevia.process.system.newplan.vo;

public class PhaseWorkItemVO {

	private String id = "";
	private String projectid = "";
	private String sequencekey = "";

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getProjectid() {
		return projectid;
	}
	public void setProjectid(String projectid) {
		this.projectid = projectid;
	}
	public String getSequencekey() {
		return sequencekey;
	}
	public void setSequencekey(String sequencekey) {
		this.sequencekey = sequencekey;
	}
}
