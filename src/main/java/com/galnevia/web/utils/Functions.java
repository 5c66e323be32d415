/*
 * Public-field holder of sequence, function and position text, editable by default.
 */
package com.galnevia.web.utils;

public class Functions {
	public String sequence = "";
	public String function = "";
	public String position = "";
	public boolean editFlag = true;
}
