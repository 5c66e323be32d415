/*
 * Carries one indicator's settings: object type and category, sort and index ids, display names,
 * upper and lower bounds, a variable name and a selection marker. Access is through plain getters
 * and setters. The bound getters also have int overloads that truncate the value. limittype,
 * datatype and valtype are public fields with no accessors.
 */
package com.galnevia.process.system.indicator.vo;

public class IndicatorsVO {

	private String objecttype;

	private String category; // 区分改类属性下的具体类型

	private String sortname;

	private String description; // 描述

	private String indicatorname;

	private double upper; // 上限值

	private double lower; // 下限值

	private String valname; // 变量名称

	private int sorttype; // 小类id

	private int indextype; // 指标id

	private int radiocheck; // 是否选中

	private int director;

	/**
	 * These three fields are public and have no accessors, so callers read and write them
	 * directly; valtype starts as an empty string rather than null.
	 */
	public int limittype;

	public int datatype;

	public String valtype = "";

	public int getRadiocheck() {
		return radiocheck;
	}

	public void setRadiocheck(int radiocheck) {
		this.radiocheck = radiocheck;
	}

	public int getSorttype() {
		return sorttype;
	}

	public void setSorttype(int sorttype) {
		this.sorttype = sorttype;
	}

	public int getIndextype() {
		return indextype;
	}

	public void setIndextype(int indextype) {
		this.indextype = indextype;
	}

	public String getValname() {
		return valname;
	}

	public void setValname(String valname) {
		this.valname = valname;
	}

	public String getObjecttype() {
		return objecttype;
	}

	public void setObjecttype(String objecttype) {
		this.objecttype = objecttype;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getSortname() {
		return sortname;
	}

	public void setSortname(String sortname) {
		this.sortname = sortname;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIndicatorname() {
		return indicatorname;
	}

	public void setIndicatorname(String indicatorname) {
		this.indicatorname = indicatorname;
	}

	public double getUpper() {
		return upper;
	}

	/**
	 * The int argument is ignored and only selects this overload. The value is truncated toward
	 * zero: 3.9 gives 3 and -3.9 gives -3. Values beyond the int range clamp to Integer.MAX_VALUE
	 * or MIN_VALUE, and NaN gives 0.
	 */
	public int getUpper(int i) {
		return new Double(upper).intValue();
	}

	public void setUpper(double upper) {
		this.upper = upper;
	}

	public double getLower() {
		return lower;
	}

	/**
	 * Same truncating overload for the lower bound; the argument is unused.
	 */
	public int getLower(int i) {
		return new Double(lower).intValue();
	}

	public void setLower(double lower) {
		this.lower = lower;
	}

	public int getDirector() {
		return director;
	}

	public void setDirector(int director) {
		this.director = director;
	}
}
