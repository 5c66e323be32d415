/*
 * Holds one set of system settings. The DAO fills it from cfg_system and writes it back, and the
 * service carries it in command data. Its fields fall into general settings (currency headings,
 * formats, precision, period, look-ahead) and resource settings (working hours and days, fee rate,
 * and four account ids with their looked-up names). It also carries a modifier id and date, which
 * the DAO uses only in its updates. Every accessor reads or writes its field without checks, so an
 * unset number stays 0 and an unset string stays null.
 */
package com.galnevia.process.system.commonset.vo;

public class CommonsetVO {

	// 系统设置
	private String ratecurrentHeading;//外汇币种表头

	private String currentHeading;//当前币种表头

	private int currentUnits;//当前货币种类

	private int decimals;//十进制

	private String dateFormat;//时间表现格式

	/**
	 * The service writes its resource-settings audit entry only when this value is 0.
	 */
	private int periodYear;
	
	private int budgetLookaheadyears;//有效期

	private int costLevel;//成本精度

	private int benefitLevel;//效益精度

	// 系统资源配置
	private float hoursofDay;//每天小时数
 
	private float hourofweek;//每周工作时间

	private String fiscalDateFormat;//财务日期格式

	/**
	 * The DAO loads the resource fields only when this column and hourofweek are both non-blank.
	 */
	private int startdayofWeek;//一周起始日星期几,顺序排列

	private float dayofMonth;//每月工作日
	
	/**
	 * The value is 0 when the column is empty, through getInt. The errand and vehicle ids instead
	 * become -1 when null, through nvl.
	 */
	private int laborFinancetypeId;//劳动成本对应的资源科目id
	
	private int errandFinancetypeId;//出差科目id
	
	private int vehicleFinancetypeId;//车辆科目id
	
	private int materialFinancetypeId;//材料科目id
	
	/**
	 * The four name fields are set only by getCommonset from cfg_financeaccountpara, and no update
	 * writes them back.
	 */
	private String laborfinancetypeidName;//科目名称
	
	private String errandfinancetypeidName;//科目名称
	
	private String vehiclefinancetypeidName;//科目名称
	
	private String materialfinancetypeidName;//科目名称

	/**
	 * Parsed as a double in the resource block, and written only by the non-"commonset" update.
	 */
	private double resfeerate;
	
	/**
	 * Passed through DateUtil.convertDate and placed unquoted into both update statements.
	 */
	private String modifydate;
	
	/**
	 * Appended as a bare number to the modifyperson column in both updates.
	 */
	private int modifyperson;

	/**
	 * Read in the general block and written only by the "commonset" update.
	 */
	private int etmsource;
	
	public String getRatecurrentHeading() {
		return ratecurrentHeading;
	}

	public void setRatecurrentHeading(String ratecurrentHeading) {
		this.ratecurrentHeading = ratecurrentHeading;
	}

	public String getCurrentHeading() {
		return currentHeading;
	}

	public void setCurrentHeading(String currentHeading) {
		this.currentHeading = currentHeading;
	}

	public int getCurrentUnits() {
		return currentUnits;
	}

	public void setCurrentUnits(int currentUnits) {
		this.currentUnits = currentUnits;
	}

	public int getDecimals() {
		return decimals;
	}

	public void setDecimals(int decimals) {
		this.decimals = decimals;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	/**
	 * The service reads this value from the submitted object after a successful save.
	 */
	public int getPeriodYear() {
		return periodYear;
	}

	public void setPeriodYear(int periodYear) {
		this.periodYear = periodYear;
	}

	public int getBudgetLookaheadyears() {
		return budgetLookaheadyears;
	}

	public void setBudgetLookaheadyears(int budgetLookaheadyears) {
		this.budgetLookaheadyears = budgetLookaheadyears;
	}

	public int getCostLevel() {
		return costLevel;
	}

	public void setCostLevel(int costLevel) {
		this.costLevel = costLevel;
	}

	public int getBenefitLevel() {
		return benefitLevel;
	}

	public void setBenefitLevel(int benefitLevel) {
		this.benefitLevel = benefitLevel;
	}

	public float getHoursofDay() {
		return hoursofDay;
	}

	public void setHoursofDay(float hoursofDay) {
		this.hoursofDay = hoursofDay;
	}

	public float getHourofweek() {
		return hourofweek;
	}

	public void setHourofweek(float hourofweek) {
		this.hourofweek = hourofweek;
	}

	public String getFiscalDateFormat() {
		return fiscalDateFormat;
	}

	public void setFiscalDateFormat(String fiscalDateFormat) {
		this.fiscalDateFormat = fiscalDateFormat;
	}

	public int getStartdayofWeek() {
		return startdayofWeek;
	}

	public void setStartdayofWeek(int startdayofWeek) {
		this.startdayofWeek = startdayofWeek;
	}

	public float getDayofMonth() {
		return dayofMonth;
	}

	public void setDayofMonth(float dayofMonth) {
		this.dayofMonth = dayofMonth;
	}

	public int getLaborFinancetypeId() {
		return laborFinancetypeId;
	}

	public void setLaborFinancetypeId(int laborFinancetypeId) {
		this.laborFinancetypeId = laborFinancetypeId;
	}

	public String getLaborfinancetypeidName() {
		return laborfinancetypeidName;
	}

	public void setLaborfinancetypeidName(String laborfinancetypeidName) {
		this.laborfinancetypeidName = laborfinancetypeidName;
	}

	public String getModifydate() {
		return modifydate;
	}

	public void setModifydate(String modifydate) {
		this.modifydate = modifydate;
	}

	public int getModifyperson() {
		return modifyperson;
	}

	public void setModifyperson(int modifyperson) {
		this.modifyperson = modifyperson;
	}

	public int getErrandFinancetypeId() {
		return errandFinancetypeId;
	}

	public void setErrandFinancetypeId(int errandFinancetypeId) {
		this.errandFinancetypeId = errandFinancetypeId;
	}

	public int getVehicleFinancetypeId() {
		return vehicleFinancetypeId;
	}

	public void setVehicleFinancetypeId(int vehicleFinancetypeId) {
		this.vehicleFinancetypeId = vehicleFinancetypeId;
	}

	public String getErrandfinancetypeidName() {
		return errandfinancetypeidName;
	}

	public void setErrandfinancetypeidName(String errandfinancetypeidName) {
		this.errandfinancetypeidName = errandfinancetypeidName;
	}

	public String getVehiclefinancetypeidName() {
		return vehiclefinancetypeidName;
	}

	public void setVehiclefinancetypeidName(String vehiclefinancetypeidName) {
		this.vehiclefinancetypeidName = vehiclefinancetypeidName;
	}

	public double getResfeerate() {
		return resfeerate;
	}

	public void setResfeerate(double resfeerate) {
		this.resfeerate = resfeerate;
	}

	public int getEtmsource() {
		return etmsource;
	}

	public void setEtmsource(int etmsource) {
		this.etmsource = etmsource;
	}

	public int getMaterialFinancetypeId() {
		return materialFinancetypeId;
	}

	public void setMaterialFinancetypeId(int materialFinancetypeId) {
		this.materialFinancetypeId = materialFinancetypeId;
	}

	/**
	 * Stays null until getCommonset looks up the material account name.
	 */
	public String getMaterialfinancetypeidName() {
		return materialfinancetypeidName;
	}

	public void setMaterialfinancetypeidName(String materialfinancetypeidName) {
		this.materialfinancetypeidName = materialfinancetypeidName;
	}	
	
}
