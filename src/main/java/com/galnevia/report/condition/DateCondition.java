/*
 * Shared base for date filters. It stores one DatePair under the DATEPAIR key and leaves the SQL
 * to subclasses, which read the protected pair dp. The base makeSQL forms return empty strings.
 */
package com.galnevia.report.condition;

import com.galnevia.business.utils.DatePair;
import com.galnevia.report.condition.inf.ICondition;

public abstract class DateCondition implements ICondition {
  /** 时间期间 */
  public static final String COND_DATE = "DATEPAIR";
  
  /**
   * Null until addCondition sets it, and the subclasses read it without a null check.
   */
  protected DatePair dp = null;
  
  /**
   * A pair with no start and no finish, shared by all instances.
   */
  private static final DatePair DEFAULT_DP=new DatePair(null,null);
  
  public void addCondition(String key, Object value) {
    if (key.equalsIgnoreCase(COND_DATE)) {
      dp = (DatePair) value;   
    } 
  }

  public Object getCondition(String key) {
    if (key.equalsIgnoreCase(COND_DATE)) {
      return dp;
    } 
    return null;
  }
  
  public Object getDefaultCondition(String key) {
	    if (key.equalsIgnoreCase(COND_DATE)) {
	      return DEFAULT_DP;
	    } 
	    // Any key, known or not, gets the shared empty pair as its default.
	    return DEFAULT_DP;
	  }
  
  public String makeSQL() {
	  return "";
  }
  
  public String makeSQL(String key, String field) {
      return "";
  }

}
