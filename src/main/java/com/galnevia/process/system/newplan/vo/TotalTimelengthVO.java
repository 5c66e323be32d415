/*
 * Holds six dates as raw strings: planned, forecast and actual start and end. Each setter stores
 * its argument unchanged, so format and parsing are left to callers. The actual-end field and its
 * accessors are spelled ACUTALENDDATE, and anything that binds by name must use that exact
 * spelling.
 */
package com.galnevia.process.system.newplan.vo;

public class TotalTimelengthVO {
	// 计划开始时间
	private String PLANSTARTDATE;
	// 计划结束时间
	private String PLANENDDATE;
	// 预估开始时间
	private String FORECASTDATE;
	// 预估结束时间
	private String FORECASTENDDATE;
	// 实际开始时间
	private String ACTUALSTARTDATE;
	// 实际结束时间
	private String ACUTALENDDATE;

	public String getPLANSTARTDATE() {
		return PLANSTARTDATE;
	}

	public void setPLANSTARTDATE(String pLANSTARTDATE) {
		PLANSTARTDATE = pLANSTARTDATE;
	}

	public String getPLANENDDATE() {
		return PLANENDDATE;
	}

	public void setPLANENDDATE(String pLANENDDATE) {
		PLANENDDATE = pLANENDDATE;
	}

	public String getFORECASTDATE() {
		return FORECASTDATE;
	}

	public void setFORECASTDATE(String fORECASTDATE) {
		FORECASTDATE = fORECASTDATE;
	}

	public String getFORECASTENDDATE() {
		return FORECASTENDDATE;
	}

	public void setFORECASTENDDATE(String fORECASTENDDATE) {
		FORECASTENDDATE = fORECASTENDDATE;
	}

	public String getACTUALSTARTDATE() {
		return ACTUALSTARTDATE;
	}

	public void setACTUALSTARTDATE(String aCTUALSTARTDATE) {
		ACTUALSTARTDATE = aCTUALSTARTDATE;
	}

	/**
	 * Bean introspection keeps all-capital names as they are, so this property is exposed as
	 * ACUTALENDDATE rather than with an ACTUAL spelling.
	 */
	public String getACUTALENDDATE() {
		return ACUTALENDDATE;
	}

	public void setACUTALENDDATE(String aCUTALENDDATE) {
		ACUTALENDDATE = aCUTALENDDATE;
	}

}
