/*
 * Holds STR_DIV0, a shared constant set to a single hyphen.
 */
package com.galnevia.report.tools;

public class StringConstants {
	public static final String STR_DIV0 = "-";
}
