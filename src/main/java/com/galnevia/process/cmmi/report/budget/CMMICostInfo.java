/*
 * Holds the base and actual budget for one fiscal year and number.
 */
package com.galnevia.process.cmmi.report.budget;

public class CMMICostInfo {
	public int fiscalyear;
	public int fiscalnumber;
	public double basebudget;
	public double actualbudget;
}
