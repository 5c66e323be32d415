/*
 * Identity hook: patch returns its input unchanged, including null.
 */
package com.galnevia.business.utils.jdbc;

/**
 * SQL 预处理：DBHelper 在翻译方言之前调用，语句原样返回。
 */
public class VembuStatement {

	public static String patch(String sql) {
		return sql;
	}
}
