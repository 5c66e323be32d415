/*
 * Holds one row of the weekly report's current-risk list: type, code, name, person, yzcd, required
 * finish date, measures, state and remark, all stored and returned as strings. Its fields match
 * CurrProblem's except that it has no date field.
 */
package com.galnevia.second.report.pjweek.bean;

/**
 * <p>当前风险的相关信息</p>
 */
public class CurrRisk {

	private String type;
	private String code;
	private String name;
	private String person;
	private String yzcd;
	/**
	 * Text, not a date, so neither its format nor its order relative to other dates is checked.
	 */
	private String reqfinishdate;
	private String measures;
	private String state;
	private String remark;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPerson() {
		return person;
	}

	public void setPerson(String person) {
		this.person = person;
	}

	public String getYzcd() {
		return yzcd;
	}

	public void setYzcd(String yzcd) {
		this.yzcd = yzcd;
	}

	public String getReqfinishdate() {
		return reqfinishdate;
	}

	public void setReqfinishdate(String reqfinishdate) {
		this.reqfinishdate = reqfinishdate;
	}

	public String getMeasures() {
		return measures;
	}

	public void setMeasures(String measures) {
		this.measures = measures;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
