/*
 * Collects auxiliary report values in a HashMap; a repeated key replaces the earlier value, and
 * getAssisResult returns the live map.
 */
package com.galnevia.report.result;

import com.galnevia.report.result.inf.IAssisResult;

import java.util.HashMap;
import java.util.Map;

public class AssisListResult implements IAssisResult {
	protected Map assisMap = new HashMap();
	public void addAssisResult(Object key, Object value) {
		this.assisMap.put(key, value);
	}

	public Map getAssisResult() {
		return assisMap;
	}

}
