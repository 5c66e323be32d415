/*
 * Holds a project id, a user id and eight raw lists that callers read, fill or replace wholesale;
 * it does no work of its own.
 */
package com.galnevia.process.cmmi.assesswork.vo;

import java.util.ArrayList;

public class AssessWork {
	private String projectId ;
	/**
	 * userId is a primitive long and reads 0 until set, while projectId stays null until set.
	 */
	private long userId;
	/**
	 * Each list starts empty rather than null, so callers can add to a getter's result at once.
	 * Because the lists are raw, nothing checks element types, and a wrong element fails only
	 * where it is cast.
	 */
	private ArrayList tasks = new ArrayList();
	private ArrayList assessworktype = new ArrayList();
	private ArrayList type = new ArrayList();
	private ArrayList priority = new ArrayList();
	private ArrayList complex = new ArrayList();
	private ArrayList phases = new ArrayList();
	private ArrayList assessunit = new ArrayList();
	private ArrayList assesstpe = new ArrayList();
	
	
	
	public ArrayList getComplex() {
		return complex;
	}
	/**
	 * Setters store the given reference as is, so caller and object share one list. Passing null
	 * replaces the empty default, and later getter calls then return null.
	 */
	public void setComplex(ArrayList complex) {
		this.complex = complex;
	}
	public ArrayList getPhases() {
		return phases;
	}
	public void setPhases(ArrayList phases) {
		this.phases = phases;
	}
	public ArrayList getPriority() {
		return priority;
	}
	public void setPriority(ArrayList priority) {
		this.priority = priority;
	}
	public String getProjectId() {
		return projectId;
	}
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
	public ArrayList getAssessworktype() {
		return assessworktype;
	}
	public void setAssessworktype(ArrayList assessworktype) {
		this.assessworktype = assessworktype;
	}
	public ArrayList getTasks() {
		return tasks;
	}
	public void setTasks(ArrayList tasks) {
		this.tasks = tasks;
	}
	public ArrayList getType() {
		return type;
	}
	public void setType(ArrayList type) {
		this.type = type;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public ArrayList getAssesstpe() {
		return assesstpe;
	}
	public void setAssesstpe(ArrayList assesstpe) {
		this.assesstpe = assesstpe;
	}
	public ArrayList getAssessunit() {
		return assessunit;
	}
	public void setAssessunit(ArrayList assessunit) {
		this.assessunit = assessunit;
	}
	

	
}
