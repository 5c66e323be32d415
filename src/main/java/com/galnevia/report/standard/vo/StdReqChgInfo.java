/*
 * Holds one requirement change's description, type, cause and status, with forecast and actual
 * work and day figures.
 */
package com.galnevia.report.standard.vo;

import java.util.Date;

public class StdReqChgInfo {
	public String name = "";
	public String chgtype = "";
	public String important = "";
	public Date putdate;
	public String cause = "";
	public String status = "";
	
	public double forecastwork;
	public double forecastday;
	public double actualwork;
	public double actualday;
	
	public String measure = "";
	public String description = "";
	

	public String getImportant() {
		return important;
	}

	public String getCause() {
		return cause;
	}

	/**
	 * Codes 0 to 4 map to fixed cause labels; any other code leaves cause unchanged, which starts
	 * as an empty string.
	 */
	public void setCause(int cau) {
		switch (cau) {
		case 0:
			cause = "增加范围";
			break;
		case 1:
			cause = "减少范围";
			break;
		case 2:
			cause = "复杂度增加";
			break;
		case 3:
			cause = "新的依赖关系";
			break;
		case 4:
			cause = "其他";
			break;
		default:
			break;
		}
	}

	public String getStatus() {
		return status;
	}
	
}
