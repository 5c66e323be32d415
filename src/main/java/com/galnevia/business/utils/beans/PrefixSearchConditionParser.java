/*
 * Prepends an optional prefix to the column name, then delegates parsing to SearchConditionParser.
 */
package com.galnevia.business.utils.beans;

import com.galnevia.business.utils.DBManager;

public class PrefixSearchConditionParser extends SearchConditionParser {
	private String prefix = null;

	public PrefixSearchConditionParser(DBManager dbm, Integer userId) {
		super(dbm, userId);
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String [] parse(String column, String operator, String value) throws Exception {
		// A null prefix, the default until setPrefix is called, leaves the column unchanged;
		// prefix "t." with column "name" gives "t.name".
		if (prefix != null) {
			column = prefix + column;
		}
		
		return super.parse(column, operator, value);
	}

}
