/*
 * Turns a map of column name to value into SQL fragments: comma-joined column and value lists for
 * an INSERT, or a name=value list for an UPDATE SET clause. Each value is written as its string
 * form exactly as given, so it must already be SQL text such as a quoted string or a number; a
 * null value becomes the word null. Columns and values come from one pass over the key set, so
 * they stay aligned, in whatever order the map iterates.
 */
package com.galnevia.process.system.report.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * <p>Title:{SQL操作管理器}</p>
 */
public class SqlUtils {
  /**
   * 生成的Insert表达式Map的key值--表达式
   */
  public static Integer KEY_FIELDSEXP = new Integer(1);

  /**
   * 生成的Insert表达式Map的key值--值
   */
  public static Integer KEY_VALUESEXP = new Integer(2);

  /**
   * 根据filedName:fieldValue的方式Map方式生成Insert语句的fieldName, fieldValue部分
   * @param sqlValueMap Map
   * @return Map
   */
  public static Map fieldExpMap2InsertSqlExp(Map sqlValueMap) {
    Map retMap = null;
    StringBuffer fields = new StringBuffer();
    StringBuffer values = new StringBuffer();

    String temp = null;
    for (String fieldName : (Set<String>)sqlValueMap.keySet()) {
      fields.append(fieldName + ",");
      values.append(sqlValueMap.get(fieldName) + ",");
    }
    // An empty map yields null rather than a map holding empty strings.
    if (fields.length() > 0) {
      retMap = new HashMap();
      // Drops the trailing comma the loop leaves after the last column and value.
      fields.deleteCharAt(fields.length()-1);
      values.deleteCharAt(values.length()-1);
      retMap.put(KEY_FIELDSEXP, fields.toString());
      retMap.put(KEY_VALUESEXP, values.toString());
    }

    return retMap;
  }

  /**
   * 根据filedName:fieldValue的方式Map方式生成Insert语句的fieldName, fieldValue部分
   * @param sqlValueMap Map
   * @return String[]
   */
  public static String[] fieldExpMap2InsertSqlExpArr(Map sqlValueMap) {
    // Both entries stay null when the map is empty.
    String[] fieldValueArr = new String[2];
    StringBuffer fields = new StringBuffer();
    StringBuffer values = new StringBuffer();

    String temp = null;
    for (String fieldName : (Set<String>)sqlValueMap.keySet()) {
      fields.append(fieldName + ",");
      values.append(sqlValueMap.get(fieldName) + ",");
    }
    if (fields.length() > 0) {
      fields.deleteCharAt(fields.length()-1);
      values.deleteCharAt(values.length()-1);

      fieldValueArr[0] = fields.toString();
      fieldValueArr[1] = values.toString();
    }

    return fieldValueArr;
  }

  /**
   * 根据filedName:fieldValue的方式Map方式生成Update语句的Set部分
   * @param sqlValueMap Map
   * @return String
   */
  public static String fieldExpMap2UpdateSqlExp(Map sqlValueMap) {
    StringBuffer updValue = new StringBuffer();
    String temp = null;
    for (String fieldName : (Set<String>)sqlValueMap.keySet()) {
    	
      // E.g. {name: "'x'", age: 3} gives name='x',age=3, in map order.
      updValue.append(fieldName + "=" + sqlValueMap.get(fieldName) + ",");
    }
    if (updValue.length() > 0)
      updValue.deleteCharAt(updValue.length()-1);

    // An empty map yields null, not an empty string.
    return (updValue.length() == 0) ?  null : updValue.toString();
  }
}
