/*
 * Holds the opened and closed bug counts for one phase id.
 */
package com.galnevia.process.cmmi.report.bug;

public class CMMIBugInfo {
	public int phaseid;
	public int openbug;
	public int closebug;
}
