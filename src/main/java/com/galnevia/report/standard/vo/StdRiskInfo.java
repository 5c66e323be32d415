/*
 * Holds one risk's description, handling and dates, and grades its numeric impact into a colour
 * letter.
 */
package com.galnevia.report.standard.vo;

import java.util.Date;

public class StdRiskInfo {
	public String label = "";
	public String risktype = "";
	public String description = "";
	public String possibility = "";
	public String result = "";
	public int infection;
	public String strategy = "";
	public String meature = "";
	public Date modifydate;
	private String huge = "";
	public String identifydate;
	public String principalid;
	public String closedate;
	public String riskstateid;
	
	/**
	 * Impact at or below green gives G, at or below yellow Y, else R; getHuge returns empty until
	 * this runs.
	 */
	public void setHuge(double green, double yellow) {
		if (infection <= green)
			huge = "G";
		else if (infection <= yellow)
			huge = "Y";
		else
			huge = "R";
	}
	public String getHuge() {
		return huge;
	}
}
