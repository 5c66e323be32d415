/*
 * Pairs a numeric id with a name, as built by CMMIBugXMLUtil.
 */
package com.galnevia.process.cmmi.report.bug;

public class CMMIBugBaseInfo {
	public int id;
	public String name;
}
