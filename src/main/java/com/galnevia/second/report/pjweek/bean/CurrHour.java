/*
 * Holds one row of a weekly report's hours for a resource type: the plan, fact and deviation
 * values, all as strings. The deviation is stored rather than computed from plan and fact, so
 * callers must keep the three consistent.
 */
package com.galnevia.second.report.pjweek.bean;

/**
 * <p>本周工时的相关信息（按资源类型：计划、实际、偏差）</p>
 */
public class CurrHour {

	private String resourceType;
	private String plan;
	private String fact;
	private String deviation;

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public String getPlan() {
		return plan;
	}

	public void setPlan(String plan) {
		this.plan = plan;
	}

	public String getFact() {
		return fact;
	}

	public void setFact(String fact) {
		this.fact = fact;
	}

	public String getDeviation() {
		return deviation;
	}

	public void setDeviation(String deviation) {
		this.deviation = deviation;
	}

}
