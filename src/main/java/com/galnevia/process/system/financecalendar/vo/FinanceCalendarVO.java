package com.galnevia.process.system.financecalendar.vo;

/**
 * Plain holder for one fiscal-year row. Dates are kept as strings and are never parsed or checked
 * here. Every int field reads 0 until it is set, so 0 cannot be told apart from a value that was
 * never loaded.
 */
public class FinanceCalendarVO {
	/** 会计年名称 例如：2002 **/
	private String fiscalName;

	/** 会计年 例如：2002（年份） **/
	private int fiscalYear;

	/** 会计年id 系统标识 **/
	private int fiscalNumber;

	/** 会计年起讫日期：开始日期 (日期格式） **/
	private String startDate;

	/** 会计年截至日期 **/
	private String endDate;

	/** 会计期格式： **/
	private String fiscaldateFormat;

	/** 周期次数： **/
	private int periodYear;

	/** 会计年id： **/
	private int fiscalYearId;

	/** 修改日期： **/
	private String modifyDate;

	/** 修改人： **/
	private int modifyPerson;

	/** 返回 会计年名称 **/
	public String getFiscalName() {
		return fiscalName;
	}

	/** 设置 会计年名称 **/
	public void setFiscalName(String fiscalName) {
		this.fiscalName = fiscalName;
	}

	/** 返回 会计年 **/
	public int getFiscalYear() {
		return fiscalYear;
	}

	/** 设置 会计年 **/
	public void setFiscalYear(int fiscalYear) {
		this.fiscalYear = fiscalYear;
	}

	/** 返回 会计年id **/
	public int getFiscalNumber() {
		return fiscalNumber;
	}

	/** 设置 会计年id **/
	public void setFiscalNumber(int fiscalNumber) {
		this.fiscalNumber = fiscalNumber;
	}

	/** 返回 会计年起讫日期：开始日期 (日期格式） **/
	public String getStartDate() {
		return startDate;
	}

	/** 设置 会计年起讫日期：开始日期 (日期格式） **/
	public void setStartDate(String startDate) {
		// The value is stored exactly as given, with no format check, so callers must supply the
		// date format the consumers expect.
		this.startDate = startDate;
	}

	/** 返回 会计年截至日期 **/
	public String getEndDate() {
		return endDate;
	}

	/** 设置 会计年截至日期 **/
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	/** 返回 会计期格式： **/
	public String getFiscaldateFormat() {
		return fiscaldateFormat;
	}

	/** 设置 会计期格式： **/
	public void setFiscaldateFormat(String fiscaldateFormat) {
		this.fiscaldateFormat = fiscaldateFormat;
	}

	/** 返回 周期次数： **/
	public int getPeriodYear() {
		return periodYear;
	}

	/** 设置 周期次数： **/
	public void setPeriodYear(int periodYear) {
		this.periodYear = periodYear;
	}

	/** 返回 会计年id： **/
	public int getFiscalYearId() {
		return fiscalYearId;
	}

	/** 设置 会计年id： **/
	public void setFiscalYearId(int fiscalYearId) {
		this.fiscalYearId = fiscalYearId;
	}

	/** 返回 修改日期： **/
	public String getModifyDate() {
		return modifyDate;
	}

	/** 设置 修改日期： **/
	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}

	/** 返回 修改人： **/
	public int getModifyPerson() {
		return modifyPerson;
	}

	/** 设置 修改人： **/
	public void setModifyPerson(int modifyPerson) {
		this.modifyPerson = modifyPerson;
	}
}
