/*
 * Supplies a SQL statement as a StringBuffer through getSql.
 */
package com.galnevia.business.utils.exportExcelUtil.inf;

public interface IGetSql {
	public StringBuffer getSql();
}
