/*
 * Groups an object's details and its task's details in public fields with no accessors; reference
 * fields start as null and int fields as 0.
 */
package com.galnevia.process.wbs.change.vo;

import java.util.Date;

public class TFTaskVO {
	public int objtype;
	public int objid;
	public String objcode;
	public String objname;
	public String projectcode;
	public String projectname;
	public String taskpath;
	public String taskname;
	/**
	 * The Date fields hold references to mutable objects, so a stored Date changes if the caller
	 * alters it afterwards.
	 */
	public Date taskstartdate;
	public Date taskenddate;
}
