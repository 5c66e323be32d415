/*
 * Filters milestones by whether they have started, judged by actualstartdate. Status "1" keeps
 * rows with no actual start date, "2" keeps rows with one, and any other value, including the "-1"
 * default, adds nothing. The no-argument makeSQL targets base. The two-argument form puts the
 * caller's alias in front of the column and answers only the STAT key.
 */
package com.galnevia.report.condition;

import com.galnevia.report.condition.inf.ICondition;

public class MilestoneCondition implements ICondition {

	/** 状态 */
	  public static final String COND_STAT = "STAT";

	  private static final String DEFAULT_STAT = "-1";

	  private String statlist = DEFAULT_STAT;

	  public MilestoneCondition() {
	  }

	  public void addCondition(String key, Object value) {
	    if (key.equalsIgnoreCase(COND_STAT)) {
	      // The value is cast to String, so status must be given as text such as "1", not as a
	      // number.
	      statlist = (String) value;
	    }
	  }

	  public Object getCondition(String key) {
	    if (key.equalsIgnoreCase(COND_STAT)) {
	      return statlist;
	    }
	    return null;
	  }

	  public Object getDefaultCondition(String key) {
	    if (key.equalsIgnoreCase(COND_STAT)) {
	      return DEFAULT_STAT;
	    }
	    return null;
	  }

	  public String makeSQL() {


		    StringBuffer sbSQL = new StringBuffer();


		    if (statlist.equalsIgnoreCase("1")) {
		      sbSQL.append(" base.actualstartdate is null");
		    }else if(statlist.equalsIgnoreCase("2")){
		      sbSQL.append(" base.actualstartdate is not null");
		    }
		    return sbSQL.toString();
	  }
	  
	  public String makeSQL(String key, String field) {
		  StringBuffer sbSQL = new StringBuffer();
		  if (key.equalsIgnoreCase(COND_STAT)) {
			  if (statlist.equalsIgnoreCase("1")) {
			      // field is an alias, not a column. For example, field m with status 2 gives "
			      // m.actualstartdate  is not null".
			      sbSQL.append(" ").append(field).append(".actualstartdate  is null");
			    }else if(statlist.equalsIgnoreCase("2")){
			      sbSQL.append(" ").append(field).append(".actualstartdate  is not null");
			    }
		  }
		  return sbSQL.toString();
	  }
}
