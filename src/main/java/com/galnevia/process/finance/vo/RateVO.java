/*
 * Holds one cost rate entry entirely as strings: a resource type, start and end years with period
 * numbers, an hourly rate, and start and end dates. No field is parsed or checked here, so the
 * year, period and rate values stay text. The date pair is set separately from the year and period
 * pair, and no method here keeps the two consistent.
 */
package com.galnevia.process.finance.vo;

/**
 * 成本费率层次
 */
public class RateVO {
	private String resourcetypeid;
    private String startyear;
    private String startnumber;
    private String endyear;
    private String endnumber;
    /**
     * Kept as a String, so a caller that needs a number must parse it, and the setter accepts text
     * that is not numeric.
     */
    private String hourrate;
    private String startDate;
    private String endDate;

	public String getResourcetypeid() {
		return resourcetypeid;
	}
	
	public void setResourcetypeid(String resourcetypeid) {
		this.resourcetypeid = resourcetypeid;
	}
	public String getStartyear() {
		return startyear;
	}
	public void setStartyear(String startyear) {
		this.startyear = startyear;
	}
	public String getStartnumber() {
		return startnumber;
	}
	public void setStartnumber(String startnumber) {
		this.startnumber = startnumber;
	}
	public String getEndyear() {
		return endyear;
	}
	public void setEndyear(String endyear) {
		this.endyear = endyear;
	}
	public String getEndnumber() {
		return endnumber;
	}
	public void setEndnumber(String endnumber) {
		this.endnumber = endnumber;
	}
	public String getHourrate() {
		return hourrate;
	}
	public void setHourrate(String hourrate) {
		this.hourrate = hourrate;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
}
