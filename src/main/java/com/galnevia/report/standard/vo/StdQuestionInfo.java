/*
 * Public-field record of one reported issue; status is numeric with default 1, kept alongside a
 * string form in strstatus.
 */
package com.galnevia.report.standard.vo;

public class StdQuestionInfo {
	public String label = "";
	public String serious = "";
	public String description = "";
	public int status = 1;
	public String analysis = "";
	public String propose = "";
	public String identifydate;
	public String principalid;
	public String strstatus;
	
}
