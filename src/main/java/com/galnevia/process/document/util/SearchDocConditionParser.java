/*
 * Turns document search conditions into SQL fragments by overriding SearchConditionParser.parse.
 * collector and follower go to the multi-object parser, id maps to docid, size becomes a
 * kilobyte-scaled condition on size1, and store becomes a folder condition. Person, type and
 * status fields are renamed to their ID columns, and all other fields go to the superclass. The
 * local builders return {field, SQL tail, parameter names}, or null for invalid input; some open a
 * parenthesis in the field that the tail closes.
 */
package com.galnevia.process.document.util;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.beans.SearchConditionParser;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件查询条件解析器
 * 
 */
public class SearchDocConditionParser extends SearchConditionParser {

	private DBManager dbm = null;

	private Integer userId = null;

	// 将大小字段转字节展示
	private int sizeWeight = 1024;

	/**
	 * Keys are upper case and parse upper-cases fieldName before looking it up, so "owner" and
	 * "Owner" both map to OWNERID.
	 */
	private static Map<String, String> RENAMEFIELD = new HashMap<String, String>();

	static {
		RENAMEFIELD.put("OWNER", "OWNERID");
		RENAMEFIELD.put("CREATOR", "CREATORID");
		RENAMEFIELD.put("MODIFYPERSON", "MODIFYPERSONID");
		RENAMEFIELD.put("OBJTYPE", "OBJTYPEID");
		RENAMEFIELD.put("OBJSTAT", "OBJSTATID");
	}

	public SearchDocConditionParser(DBManager dbm, Integer userId) {
		super(dbm, userId);
		this.dbm = dbm;
		this.userId = userId;
	}

	@Override
	public String[] parse(String fieldName, String conditionType, String str)
			throws Exception {
		if ("collector".equals(fieldName)) {
			return parseSelMultObjCondition(userId, dbm, fieldName,
					conditionType, str);
		} else if ("id".equals(fieldName)) {
			return super.parse("docid", conditionType, str);
		} else if ("follower".equals(fieldName)) {
			return parseSelMultObjCondition(userId, dbm, fieldName,
					conditionType, str);
		} else if ("size".equals(fieldName)) {
			return parseNumConditionForSize("size1", conditionType, str);
		} else if ("store".equals(fieldName)){
			return parseFolderCondition(fieldName, str);
		}else if (RENAMEFIELD.containsKey(fieldName.toUpperCase())) {
			return super.parse(RENAMEFIELD.get(fieldName.toUpperCase()),
					conditionType, str);
		} else {
			return super.parse(fieldName, conditionType, str);
		}
	}
	
	/**
	 * 文件夹条件：1=指定文件夹，2=文件夹及其子文件夹
	 * 
	 */
	protected String[] parseFolderCondition(String fieldname, String str){
		String temp = str + "_Temp";
		String[] strcontent = temp.split("_");
		int ctype = parseInt(strcontent[0]);
		String content = strcontent[1];
		String sql = "";
		String space = null;
		// A non-numeric folder id returns null, so it never reaches the SQL.
		if (!isNumeric(content)) {
			return null;
		}
		
		//该文件的文件夹所在的文件夹（文件夹本身也要判断）
		String folderfield = "folderId";
		if(ctype == 1){
		    sql = " = " + content;
		}else if(ctype == 2){
			// For folder 12 the pieces join into "((folderId is null or 1=1) and folderId in
			// (select b.id ... where a.id=12))"; the sequencekey prefix match selects the folder
			// and its descendants in the same container.
			sql = " is null or 1=1) and " + folderfield 
			+ " in (select b.id from container_folder a" 
			+ "\t\tleft join container_folder b on a.containtype = b.containtype and a.containid = b.containid and b.sequencekey like concat(a.sequencekey, '%')"
			+ " where a.id=" + content + "))"; 
			folderfield = "((" + folderfield;
		}else {
			return null;
		}
		return new String[] { folderfield, sql,  space == null ? "" : space};
	}
	
	/**
	 * 数值类型的条件
	 * 
	 * @return
	 */
	protected String[] parseNumConditionForSize(String fieldname, String td,
			String str) {
		String temp = str + "_Temp";
		String field = fieldname;
		String[] strcontent = temp.split("_");
		int ctype = parseInt(strcontent[0]);
		int dtype = parseInt(strcontent[1], -1);
		String sql = strcontent[2];
		StringBuffer paramValues = null;
		if (dtype == 2) {
			sql = sql.substring(sql.indexOf(".") + 1);
			paramValues = new StringBuffer(sql);
		}
		int dtype2 = parseInt(strcontent[3], -1);
		String sql2 = strcontent[4];
		if (dtype2 == 2) {
			sql2 = sql2.substring(sql2.indexOf(".") + 1);
			if (paramValues == null) {
				paramValues = new StringBuffer(sql2);
			} else {
				paramValues.append("," + sql2);
			}
		}

		// Only static values are checked as numbers; the second bound is checked only for the
		// range case.
		if (dtype != 2 && !isNumeric(sql)) {
			return null;
		}
		if (ctype == 7 && dtype2 != 2 && !isNumeric(sql2)) {
			return null;
		}

		String space = "";
		// The condition text is indexed up to the fifth part; "1_1_5_1_0" yields {"size1", " >5 *
		// 1024", ""}.
		String paramValue = sql + " * " + sizeWeight;
		String paramValue2 = sql2 + " * " + sizeWeight;
		if (ctype == 1) { // 大于
			sql = " >" + paramValue;
		} else if (ctype == 2) { // 大于等于
			sql = " >=" + paramValue;
		} else if (ctype == 3) { // 小于
			sql = " <" + paramValue;
		} else if (ctype == 4) { // 小于等于
			sql = " <=" + paramValue;
		} else if (ctype == 5) { // 等于
			// The field gets an opening parenthesis that this tail closes, giving "(size1 =5 *
			// 1024 or (size1 is null and 5 * 1024 is null))".
			sql = " =" + paramValue + " or (" + field + " is null and "
					+ paramValue + " is null))";
			field = "(" + field;
		} else if (ctype == 6) { // 不等于
			sql = "!=" + paramValue + " or (" + field + " is null and "
					+ paramValue + " is not null) or (" + field
					+ " is not null and " + paramValue + " is null))";
			field = "(" + field;
		} else if (ctype == 7) { // 之间
			sql = " between " + paramValue + " and " + paramValue2;
		} else {
			return null;
		}

		// The third element lists the dynamic names, for example "a,b" for "form.a" and "form.b".
		return new String[] { field, sql,
				paramValues == null ? "" : paramValues.toString() };
	}

	/**
	 * BigDecimal also accepts forms such as "1e3"; surrounding whitespace is trimmed first.
	 */
	private static boolean isNumeric(String value) {
		if (value == null) {
			return false;
		}
		try {
			new BigDecimal(value.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
