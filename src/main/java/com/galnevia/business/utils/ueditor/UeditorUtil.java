/*
 * Helpers for saving rich-text editor content: one queues a select and a parameterized update
 * statement with the URL-decoded content, and the other picks the empty value an insert should use
 * for a database type.
 */
package com.galnevia.business.utils.ueditor;

import java.net.URLDecoder;
import java.util.HashMap;

/**
 * ueditor工具类
 *
 */
public class UeditorUtil {
	
	/**
	 * Adds an entry keyed by the select statement, whose value maps the update statement to the
	 * content. For example, doc, body and " where id=1" give "select body from doc where id=1", so
	 * whereStr needs a leading space.
	 */
	public static HashMap<String, HashMap<String, String>>  getRichTextMap(String tbname, String fieldname, String whereStr, String content, HashMap<String, HashMap<String, String>> richTextMap) throws Exception {
		String selectSql = "select " + fieldname+ " from " +tbname+whereStr;
		String sql = "update "+tbname+" set " +fieldname+ " = ? " + whereStr;
		HashMap insertRichTextMap = new HashMap();
		try {
			// If decoding fails, the raw content is stored unchanged.
			content = URLDecoder.decode(content, "UTF-8");//解码		
		} catch (Exception e) {
		}
		insertRichTextMap.put(sql, content);
		richTextMap.put(selectSql, insertRichTextMap);
		return  richTextMap;
	}
	
	/**
	 * 获取插入数据时的插入方法
	 * @param dbType
	 * @return
	 */
	public static String getInsertFun(String dbType) {
		// Oracle gets empty_clob(), while any other type gets an empty string literal.
		String insertStr = "''";
		if("oracle".equals(dbType)) {
			insertStr = " empty_clob() ";
		}
		return insertStr;
		
	}

}
