/*
 * Supplies search conditions as a Hashtable, built with a DBManager.
 */
package com.galnevia.business.utils.exportExcelUtil.inf;

import com.galnevia.business.utils.DBManager;

import java.util.Hashtable;

public interface ISearchCondition {
	public Hashtable getSearchCondition(DBManager dbm);
	
}
