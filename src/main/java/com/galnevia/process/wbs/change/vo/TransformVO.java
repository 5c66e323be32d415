/*
 * Plain mutable holder with no logic of its own: each field is read and written through one getter
 * and one setter that pass the value straight through, with no checks or conversion.
 */
package com.galnevia.process.wbs.change.vo;

/**
 * 由需求/维护等原始对象转换出的任务或项目
 */
public class TransformVO {
	private int transform;
	private int taskid;
	private int projectid;
	/**
	 * String fields start as empty strings, so their getters return non-null text until a setter
	 * is handed null; the int and double fields start at zero.
	 */
	private String objName = "";
	private String code = "";
	/**
	 * Dates stay as text in whatever format the caller supplies; nothing here parses or compares
	 * them.
	 */
	private String startdate = "";
	private String enddate = "";
	private double percent;
	private int oristat;

	public int getTransform() {
		return transform;
	}

	public void setTransform(int transform) {
		this.transform = transform;
	}

	public int getTaskid() {
		return taskid;
	}

	public void setTaskid(int taskid) {
		this.taskid = taskid;
	}

	public int getProjectid() {
		return projectid;
	}

	public void setProjectid(int projectid) {
		this.projectid = projectid;
	}

	public String getObjName() {
		return objName;
	}

	public void setObjName(String objName) {
		this.objName = objName;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getStartdate() {
		return startdate;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	public String getEnddate() {
		return enddate;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}

	public double getPercent() {
		return percent;
	}

	public void setPercent(double percent) {
		this.percent = percent;
	}

	public int getOristat() {
		return oristat;
	}

	public void setOristat(int oristat) {
		this.oristat = oristat;
	}

}
