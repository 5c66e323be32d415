/*
 * Holds a task template's name, description and planned start and end dates as strings. It also
 * holds an int stat and its project links: the isFromPj flag, sourcePjId and projectid.
 */
package com.galnevia.process.wbs.template.bean;

public class TaskTemplate {
	private String name;
	/**
	 * Plain strings, so neither the date format nor whether the start comes before the end is
	 * checked.
	 */
	private String planstartdate;
	private String planenddate;
	private String description;
	private int stat;
	/**
	 * An int flag rather than a boolean; an instance that was never set reads 0, and any other
	 * value is whatever the caller stores.
	 */
	private int isFromPj;
	private int sourcePjId;
	private int projectid;


	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPlanstartdate() {
		return planstartdate;
	}

	public void setPlanstartdate(String planstartdate) {
		this.planstartdate = planstartdate;
	}

	public String getPlanenddate() {
		return planenddate;
	}

	public void setPlanenddate(String planenddate) {
		this.planenddate = planenddate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getStat() {
		return stat;
	}

	public void setStat(int stat) {
		this.stat = stat;
	}

	public int getIsFromPj() {
		return isFromPj;
	}

	public void setIsFromPj(int isFromPj) {
		this.isFromPj = isFromPj;
	}

	public int getSourcePjId() {
		return sourcePjId;
	}

	public void setSourcePjId(int sourcePjId) {
		this.sourcePjId = sourcePjId;
	}

	public int getProjectid() {
		return projectid;
	}

	public void setProjectid(int projectid) {
		this.projectid = projectid;
	}
}
