/*
 * Plain data holder of four integer fields that describe an object to calculate.
 */
package com.galnevia.business.indicator.vo;

/**
 * VO对象 - CalcObject 计算方式对象 
 *
 */
public class CalcObject {
	public int objecttype;
	public int objectid;
	public int category;
	public int statid;
}
