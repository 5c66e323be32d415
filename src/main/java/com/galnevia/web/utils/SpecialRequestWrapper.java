/*
 * Wraps a servlet request so that code reading parameters through getParameter or
 * getParameterValues gets the rewritten values. Other accessors, such as getParameterMap, are
 * inherited and return the raw values.
 */
package com.galnevia.web.utils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A request wrapper that replaces single quotes, ampersands and double quotes
 * in request parameters with typographic / full-width look-alikes and trims
 * the values.
 */
final public class SpecialRequestWrapper extends HttpServletRequestWrapper {
	public SpecialRequestWrapper(HttpServletRequest request) {
		super(request);
	}

	@Override
	public String[] getParameterValues(String name) {
		// A missing parameter stays null rather than becoming an empty array.
		String[] tempvalues = super.getParameterValues(name);
		if (tempvalues == null)
			return null;
		String[] newvalues = new String[tempvalues.length];
		for (int i = 0; i < newvalues.length; i++) {
			// replaceAll takes a regex, but these three characters have no special regex meaning,
			// so each is replaced literally. Example: " a'b " becomes "a’b".
			if (tempvalues[i].indexOf("'") >= 0 || tempvalues[i].indexOf("&") >= 0 || tempvalues[i].indexOf("\"") >= 0) {
				newvalues[i] = tempvalues[i].replaceAll("'", "\u2019");
				newvalues[i] = newvalues[i].replaceAll("&", "\uFF06");
				newvalues[i] = newvalues[i].replaceAll("\"", "\u201C");
			} else {
				newvalues[i] = tempvalues[i];
			}
			// Trimming runs on every value, whether or not anything was replaced.
			newvalues[i] = newvalues[i].trim();
		}
		return newvalues;
	}

	@Override
	public String getParameter(String name) {
		String tempvalue = super.getParameter(name);
		if (tempvalue == null)
			return null;
		String newvalue = "";
		// Same rewrite as getParameterValues, applied to the first value only.
		if (tempvalue.indexOf("'") >= 0 || tempvalue.indexOf("&") >= 0 || tempvalue.indexOf("\"") >= 0) {
			newvalue = tempvalue.replaceAll("'", "\u2019");
			newvalue = newvalue.replaceAll("&", "\uFF06");
			newvalue = newvalue.replaceAll("\"", "\u201C");
		} else {
			newvalue = tempvalue;
		}
		newvalue = newvalue.trim();
		return newvalue;
	}
}
