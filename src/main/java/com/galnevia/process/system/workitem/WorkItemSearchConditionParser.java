/*
 * Parses search conditions like its parent, except that tstay and curstay values go into a map
 * read through getTimeStay, so parse must run before that map is read.
 */
package com.galnevia.process.system.workitem;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.beans.SearchConditionParser;

import java.util.HashMap;

public class WorkItemSearchConditionParser extends SearchConditionParser {
	private HashMap timeStay = new HashMap();
	/**
	 * @return Returns the timeStay.
	 */
	public HashMap getTimeStay() {
		return timeStay;
	}
	public WorkItemSearchConditionParser(DBManager dbm, Integer userId) {
		super(dbm, userId);
	}

	@Override
	public String[] parse(String fieldName, String operator, String value) 
	throws Exception{
		if(fieldName.equals("tstay") || fieldName.equals("curstay")){
			this.timeStay.put(fieldName, value);
			// The operator is dropped: only the raw value is kept, and null is returned instead of
			// a parsed condition.
			return null;
		}else{
			return super.parse(fieldName, operator, value);
		}
	}
}
