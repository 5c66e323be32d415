/*
 * Holds one project indicator row: sort category and its display name, variance, description,
 * mode, type and unit. The variance is normalized to a short decimal string when it is set.
 */
package com.galnevia.process.wbs.project.summary.vo;

import java.text.DecimalFormat;

public class IndicatorInfo {
	private int sorttype;
	private String sortname="";
	private String variance;	
	private String description="";
	private int indicatormode;
	private String indicatortype;
	private int unit;

	

	public int getUnit() {
		return unit;
	}



	public void setUnit(int unit) {
		this.unit = unit;
	}



	public String getIndicatortype() {
		return indicatortype;
	}



	public void setIndicatortype(String indicatortype) {
		this.indicatortype = indicatortype;
	}



	public String getDescription() {
		return description;
	}



	public void setDescription(String description) {
		this.description = description;
	}



	public int getIndicatormode() {
		return indicatormode;
	}



	public void setIndicatormode(int indicatormode) {
		this.indicatormode = indicatormode;
	}



	public String getSortname() {
		return sortname;
	}



	public void setSortname(String sortname) {
		this.sortname = sortname;
	}



	public int getSorttype() {
		return sorttype;
	}



	public void setSorttype(int sorttype) {
		this.sorttype = sorttype;
	}



	public String getVariance() {
		return variance;
	}



	/**
	 * Parses the text as a double and formats it with at most two decimals and no trailing zeros:
	 * "3.14159" becomes "3.14" and "2.0" becomes "2". Null or non-numeric input throws and leaves
	 * the old value in place.
	 */
	public void setVariance(String variance) {
		
		DecimalFormat df = new DecimalFormat("#.##");
		this.variance = df.format(new Double(variance));
	}

}
