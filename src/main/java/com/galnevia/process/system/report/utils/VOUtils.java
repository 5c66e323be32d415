/*
 * Checks that named bean properties of an object are present, reading each as a string through
 * BeanUtils.getProperty. It fails on the first null or empty one with a message listing every
 * required name.
 */
package com.galnevia.process.system.report.utils;

import java.util.Iterator;
import java.util.Set;

import org.apache.commons.beanutils.BeanUtils;

/**
 * <p>Title: VO工具</p>
 *
 * <p>Description: {VO工具}</p>
 */
public class VOUtils {

  /**
   * 检测必须属性
   * @param againstVO Object
   * @param necessaryFieldNames Set
   */
  public static void checkNecessary(Object againstVO, Set necessaryFieldNames) throws Exception {
    try {
      // A null or empty name set means nothing is required.
      if(necessaryFieldNames == null || necessaryFieldNames.size() == 0)
        return;
      String value;
      for(String fieldName : (Set<String>)necessaryFieldNames){
        value = BeanUtils.getProperty(againstVO, fieldName);
        
        if(value == null || "".equals(value)) {
          throw new RuntimeException("属性 “" + fieldName + "” 是必需的! 以下属性为必须："+allNecessary(necessaryFieldNames));
        }
      }
    }
    catch (Exception e) {
      // Any failure, including a property BeanUtils cannot read, is printed and rethrown
      // unchanged.
      e.printStackTrace();
      throw e;
    }
  }
  /**
   * Joins the names with commas in the set's iteration order; an empty set gives an empty string.
   */
  public static String allNecessary(Set necessaryFieldNames) {
    Iterator it = necessaryFieldNames.iterator();
    StringBuffer buf = new StringBuffer();
    while(it.hasNext()){
      buf.append(it.next()+",");
    }
    if(buf.length() > 0)
      buf.deleteCharAt(buf.length() -1);
    return buf.toString();
  }
}
