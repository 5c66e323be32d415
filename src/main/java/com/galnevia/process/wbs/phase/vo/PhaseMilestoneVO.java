/*
 * Public-field record of one milestone tied to a phase and a project, with its dates held as
 * strings; no field is initialised, so strings start as null and numbers as 0.
 */
package com.galnevia.process.wbs.phase.vo;

/**
 * 阶段里程碑
 */
public class PhaseMilestoneVO {

	
	public long phasemilestoneid;
	
	public String milestonename;
	
	public String sequencekey;
	
	public String description;
	
	public String remark;
	
	public String modifydate;
	
	public int modifyperson;
	
	public int delflag;
	
	public long phaseid;
	
	public long projectid;
	
	public String plandate;
	
	public String forecastdate;
	
	public String actualdate;
	
	public int draftflag;
	
	public int methodtemplateid;
	
	public String basedate;
	
	public String firstdate;
	
	public String previousdate;

	
	public String projectName;

}
