/*
 * Supplies a page condition string, built with the given DBManager.
 */
package com.galnevia.business.utils.exportExcelUtil.inf;

import com.galnevia.business.utils.DBManager;

public interface IPageCondition {
	public String getPageCondition(DBManager dbm);
}
