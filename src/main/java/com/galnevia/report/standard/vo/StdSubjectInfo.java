/*
 * Public-field record of one subject: id, name and sequence key.
 */
package com.galnevia.report.standard.vo;

public class StdSubjectInfo {
	public long subjectid;
	public String subjectname;
	public String sequencekey;
	
}
