/*
 * One member of a workflow group: a user id (default 1), an ordering key and a display name.
 */
package com.galnevia.bpm.config.vo;

public class WFGroupUser {
	public int userid = 1;
	public String sequencekey = "";
	public String username = "";
}
