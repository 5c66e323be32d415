/*
 * Supplies a filter condition string, built with the given DBManager.
 */
package com.galnevia.business.utils.exportExcelUtil.inf;

import com.galnevia.business.utils.DBManager;

public interface IFilterCondition {
	public String getFilterCondition(DBManager dbm);
}
