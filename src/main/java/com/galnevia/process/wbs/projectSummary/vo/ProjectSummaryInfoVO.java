/*
 * Carries the display-ready strings for one project summary: owner name, planned end date and its
 * weekday label, deviation text, rounded completion percent and status name.
 * ProjectSummaryTrackDAO fills these through the setters, and any field it does not reach stays
 * null.
 */
package com.galnevia.process.wbs.projectSummary.vo;

/**
 * 项目摘要vo
 */
public class ProjectSummaryInfoVO
{
	private String owner;

	private String planenddate;

	/**
	 * Weekday label for planenddate, such as 星期一, or empty when the date is empty.
	 */
	private String planenddateStr;

	/**
	 * Bracketed deviation text, such as （比计划晚5天）.
	 */
	private String requireend_planend;

	private String completepercent;

	private String currentstatus;

	public String getOwner()
	{
		return owner;
	}

	public String getPlanenddateStr()
	{
		return planenddateStr;
	}

	public void setPlanenddateStr(String planenddateStr)
	{
		this.planenddateStr = planenddateStr;
	}

	public void setOwner(String owner)
	{
		this.owner = owner;
	}

	public String getPlanenddate()
	{
		return planenddate;
	}

	public void setPlanenddate(String planenddate)
	{
		this.planenddate = planenddate;
	}

	public String getRequireend_planend()
	{
		return requireend_planend;
	}

	public String getCompletepercent()
	{
		return completepercent;
	}

	public void setCompletepercent(String completepercent)
	{
		this.completepercent = completepercent;
	}

	public void setRequireend_planend(String requireend_planend)
	{
		this.requireend_planend = requireend_planend;
	}

	public String getCurrentstatus()
	{
		return currentstatus;
	}

	public void setCurrentstatus(String currentstatus)
	{
		this.currentstatus = currentstatus;
	}

}
