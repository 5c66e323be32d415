package com.adventnet.swissqlapi;

/**
 * Stand-in for the SwisSQL API (a commercial SQL dialect translator, not published in any
 * public repository). DBHelper.toSQL builds one for every statement; with jdbc.dbtype=oracle
 * the result of convert is never used. This stand-in hands the statement back unchanged.
 */
public class SwisSQLAPI {

	private final String sql;

	public SwisSQLAPI(String sql) {
		this.sql = sql;
	}

	public String convert(int targetDatabase) {
		return sql;
	}
}
