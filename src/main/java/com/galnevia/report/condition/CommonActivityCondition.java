/*
 * Builds an optional SQL filter that keeps rows whose task name contains a given text. A caller
 * stores the text with addCondition under TKNAME. makeSQL then emits an exists clause that links
 * tk_baseinfo to the outer alias base through taskid. Both makeSQL forms give the same text.
 */
package com.galnevia.report.condition;

import com.galnevia.report.condition.inf.ICondition;

public class CommonActivityCondition implements ICondition{
	  /** 活动名称 */
	  public static final String COND_TKNAME = "TKNAME";

	  private static final String DEFAULT_TKNAME = "";

	  private String tkname = DEFAULT_TKNAME;

	  public CommonActivityCondition() {
		  
	  }

	  public void addCondition(String key, Object value) {
		    if (key.equalsIgnoreCase(COND_TKNAME)) {
		      // The value is cast to String, and makeSQL later calls length() on it.
		      tkname = (String) value;
		    }
		  }


	@Override
	public Object getCondition(String key) {
		 if (key.equalsIgnoreCase(COND_TKNAME)) {
		      return tkname;
		   }
		 return null;
	}

	@Override
	public Object getDefaultCondition(String key) {
		if (key.equalsIgnoreCase(COND_TKNAME)) {
		      return DEFAULT_TKNAME;
		    }
		return null;
	}
	@Override
	public String makeSQL() {
		  // An empty name gives an empty string, so the caller adds no clause. For example, TKNAME
		  // "pump" gives a clause with tkb.taskname like '%pump%'.
		  if (tkname.length() <= 0) {
		      return "";
		    }

		    StringBuffer sbSQL = new StringBuffer();
		    sbSQL.append(" exists(select tkb.taskid from tk_baseinfo tkb, pj_baseinfo pb where tkb.delflag = 0 and pb.projectid=tkb.projectid and pb.ISOPITEM=2 and (");

		    if (tkname.length() > 0) {
		      // Single quotes in the name are doubled so the text stays inside the SQL string
		      // literal.
		      sbSQL.append(" tkb.taskname like '%").append(tkname.replace("'", "''")).append("%'");
		    }
		    sbSQL.append(") and tkb.taskid=base.taskid) ");
		    return sbSQL.toString();
	}

	@Override
	public String makeSQL(String key, String field) {
		return makeSQL();
	}

}
