/*
 * Holds the worktime and overtime totals for one fiscalid, both starting at zero.
 */
package com.galnevia.process.cmmi.report.msp;

public class CMMITimesheetFiscalInfo {
	public int fiscalid;
	public double worktime=0;
	public double overtime=0;
}
