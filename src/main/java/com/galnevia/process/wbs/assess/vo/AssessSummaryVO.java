/*
 * Holds one project's workload assessment figures filled in by AssessSummaryDAO, plus the
 * hours-per-day setting read when it is constructed. Three getters compute differences on each
 * call instead of returning stored values: assessed minus forecast, assessed minus plan, and plan
 * minus resource hours.
 */
package com.galnevia.process.wbs.assess.vo;

import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;

import java.util.ArrayList;
import java.util.List;

/**
 * 评估计算
 *
 */
public class AssessSummaryVO {
	private int projectID;
	
	private int typeID;
	
	/**
	 * Mapped source value from the DAO; 0 means the assessed hours came from pj_estimate.
	 */
	private int etmsource;	
	private double assessworkload;
	private double assessworkloadbase;

	private double planworkload;	//计划工时
	private double resourceworkload;	//分配资源的总工时
	private double forecastworkload;
	private double actualworkload;
	
	private int unit;
	private double assessplan;	//评估计划
	private double assessforecast;	//评估预测
	private double percent;
	
	/**
	 * Starts empty, so a reader that never sets files returns an empty list rather than null.
	 */
	private ArrayList filelist=new ArrayList();
	
	private double sysdayhours;
	/**
	 * constructor
	 */
	public AssessSummaryVO() {
		super();
		/**
		 * 每天工时通过配置文件修改
		 */
		String s="";
		List list2=null;
		// Each SystemInfo entry overwrites s, so the last entry's hoursofday wins; a null or empty
		// value counts as 0.
		SystemPara list=(SystemPara)ParameterManager.getInstance().getPara("SystemPara");
		list2=list.getAllValue();
		for (int k=0;k<list2.size();k++)
		{
			s=((SystemInfo)list2.get(k)).hoursofday;
			if(s==null||s.equals(""))
				s="0";			
		}
		sysdayhours=Double.parseDouble(s);
	}

	public double getActualworkload() {
		return actualworkload;
	}

	public void setActualworkload(double actualworkload) {
		this.actualworkload = actualworkload;
	}

	/**
	 * Recomputed and stored on every call, e.g. assessed 120 and forecast 100 give 20.
	 */
	public double getAssessforecast() {
		assessforecast=assessworkload-forecastworkload;
		return assessforecast;
	}

	/**
	 * Recomputed on every call, e.g. assessed 120 and plan 90 give 30.
	 */
	public double getAssessplan() {
		assessplan=assessworkload-planworkload;
		return assessplan;
	}

	/**
	 * A value set here is replaced the next time getAssessplan is called.
	 */
	public void setAssessplan(double assessplan) {
		this.assessplan = assessplan;
	}

	public double getAssessworkload() {
		return assessworkload;
	}

	public void setAssessworkload(double assessworkload) {
		this.assessworkload = assessworkload;
	}

	public int getEtmsource() {
		return etmsource;
	}

	public void setEtmsource(int etmsource) {
		this.etmsource = etmsource;
	}

	public ArrayList getFilelist() {
		return filelist;
	}

	public void setFilelist(ArrayList filelist) {
		this.filelist = filelist;
	}

	public double getForecastworkload() {
		return forecastworkload;
	}

	public void setForecastworkload(double forecastworkload) {
		this.forecastworkload = forecastworkload;
	}

	public double getPercent() {
		return percent;
	}

	public void setPercent(double percent) {
		this.percent = percent;
	}

	public double getPlanworkload() {
		return planworkload;
	}

	public void setPlanworkload(double planworkload) {
		this.planworkload = planworkload;
	}

	public int getProjectID() {
		return projectID;
	}

	public void setProjectID(int projectID) {
		this.projectID = projectID;
	}

	/**
	 * Plan hours minus the hours assigned to resources, e.g. 90 minus 70 gives 20; the difference
	 * is not stored.
	 */
	public double getPlanResource() {
		return planworkload-resourceworkload;
	}

	public double getResourceworkload() {
		return resourceworkload;
	}
	/**
	 * @param resourceworkload 资源工时设置
	 */
	public void setResourceworkload(double resourceworkload) {
		this.resourceworkload=resourceworkload;
	}

	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	public double getSysdayhours() {
		return sysdayhours;
	}

	public void setSysdayhours(double sysdayhours) {
		this.sysdayhours = sysdayhours;
	}

	public int getTypeID()
	{
		return typeID;
	}

	public void setTypeID(int typeID) 
	{
		this.typeID = typeID;
	}
	
	public double getAssessworkloadbase() {
		return assessworkloadbase;
	}
	public void setAssessworkloadbase(double assessworkloadbase) {
		this.assessworkloadbase = assessworkloadbase;
	}
}
