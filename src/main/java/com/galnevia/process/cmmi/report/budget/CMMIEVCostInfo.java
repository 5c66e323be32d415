/*
 * Holds earned-value cost figures and indices for one month id, all starting at zero.
 */
package com.galnevia.process.cmmi.report.budget;

public class CMMIEVCostInfo {
	public int monthid;
	public double bcws = 0.0d;
	public double bcwp = 0.0d;
	public double acwp = 0.0d;
	public double eac = 0.0d;
	public double spi = 0.0d;
	public double cpi = 0.0d;
}
