/*
 * Holds an upper and a lower bound, with a name, a description and two flags, all zero or empty by
 * default.
 */
package com.galnevia.business.indicator.vo;

/**
 * VO对象 - LimitVO
 *
 */
public class LimitVO {
	public double upper=0;
	public double lower=0;
	public int director=0;
	public int valtype=0;
	public String indicatorname="";
	public String description="";
}
