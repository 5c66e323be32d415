/*
 * Supplies a role condition string, built with the given DBManager.
 */
package com.galnevia.business.utils.exportExcelUtil.inf;

import com.galnevia.business.utils.DBManager;

public interface IRoleCondition {
	public String getRoleCondition(DBManager dbm);
}
