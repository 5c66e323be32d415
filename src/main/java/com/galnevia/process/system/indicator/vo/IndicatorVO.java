/*
 * Holds one indicator setting: current min, max and delay values with their defaults, restriction
 * bounds, a maximum delay and a double rate. It also has a name, description, sort, type and
 * delete flag. Strings start empty and numbers at 0. IndicatorConfigService casts the
 * "indicatorInfo" entry to this type for updateDefaultValue.
 */
package com.galnevia.process.system.indicator.vo;

public class IndicatorVO {

	/**
	 * The default fields are independent of minValue, maxValue and delayValue; nothing here copies
	 * defaults into the current values or resets them.
	 */
	private int defaultDelayValue = 0;
	private int defaultMaxValue = 0;
	private int defaultMinValue = 0;
	private int delFlag = 0;
	private int delayValue = 0;
	/**
	 * The field is iD but the accessors are getID and setID, so bean introspection exposes the
	 * property as ID.
	 */
	private int iD = 0;
	private int maxValue = 0;
	private int minValue = 0;
	/**
	 * rate is the only double; the other numbers are ints, so fractional values in them cannot be
	 * kept.
	 */
	private double rate = 0;
	private String description = "";
	private int maxDelayValue = 0;
	/**
	 * Nothing ties minRestrict to maxRestrict, or minValue to maxValue; a minimum larger than the
	 * maximum is stored as given.
	 */
	private int maxRestrict = 0;
	private int minRestrict = 0;
	private String name = "";
	private int sort = 0;
	private int type = 0;

	public int getDefaultDelayValue() {
		return defaultDelayValue;
	}
	public void setDefaultDelayValue(int defaultDelayValue) {
		this.defaultDelayValue = defaultDelayValue;
	}
	public int getDefaultMaxValue() {
		return defaultMaxValue;
	}
	public void setDefaultMaxValue(int defaultMaxValue) {
		this.defaultMaxValue = defaultMaxValue;
	}
	public int getDefaultMinValue() {
		return defaultMinValue;
	}
	public void setDefaultMinValue(int defaultMinValue) {
		this.defaultMinValue = defaultMinValue;
	}
	public int getDelFlag() {
		return delFlag;
	}
	public void setDelFlag(int delFlag) {
		this.delFlag = delFlag;
	}
	public int getDelayValue() {
		return delayValue;
	}
	public void setDelayValue(int delayValue) {
		this.delayValue = delayValue;
	}
	public int getID() {
		return iD;
	}
	public void setID(int iD) {
		this.iD = iD;
	}
	public int getMaxValue() {
		return maxValue;
	}
	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}
	public int getMinValue() {
		return minValue;
	}
	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}
	public double getRate() {
		return rate;
	}
	public void setRate(double rate) {
		this.rate = rate;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getMaxDelayValue() {
		return maxDelayValue;
	}
	public void setMaxDelayValue(int maxDelayValue) {
		this.maxDelayValue = maxDelayValue;
	}
	public int getMaxRestrict() {
		return maxRestrict;
	}
	public void setMaxRestrict(int maxRestrict) {
		this.maxRestrict = maxRestrict;
	}
	public int getMinRestrict() {
		return minRestrict;
	}
	public void setMinRestrict(int minRestrict) {
		this.minRestrict = minRestrict;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
