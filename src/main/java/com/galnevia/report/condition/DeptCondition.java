/*
 * Builds an SQL filter that keeps rows belonging to one department, with or without its
 * sub-departments. Values come in through addCondition. makeSQL wraps an exists clause over
 * dpt_department and links it to base.departmentid; the two-argument form links it to the caller's
 * column instead and ignores the key. When sub-departments are included, a supplied sequence key
 * is matched as a prefix. With the default key, the SQL looks up the department's own key and
 * matches every undeleted department whose key starts with it.
 */
package com.galnevia.report.condition;

import com.galnevia.report.condition.inf.ICondition;

/**
 * 部门构成的SQL描述 条件
 *
 */
public class DeptCondition implements ICondition {

  /** 部门ID */
  public static final String COND_DEPTID = "DEPTID";
  /** 是否包含子部门 */
  public static final String COND_INCSON = "INCSON";
  /** 节点码*/
  public static final String COND_SEQKEY = "SEQKEY";
  
  /**
   * The -1 default id turns the filter off.
   */
  private static final int DEFAULT_DEPTID = -1;
  private static final boolean DEFAULT_INCSON = true;
  private static final String  DEFAULT_SEQUENCEKEY="-1";
  
  private int deptid = DEFAULT_DEPTID;
  private boolean incson = DEFAULT_INCSON;//包含子部门
  private String sequencekey=DEFAULT_SEQUENCEKEY;
  
  public DeptCondition(){
  }

  public void addCondition(String key, Object value) {
    if (key.equalsIgnoreCase(COND_DEPTID)) {
       // The id may arrive as text or as an Integer. Text must parse as an integer, or
       // Integer.valueOf throws NumberFormatException.
       if(value instanceof java.lang.String){
      deptid=Integer.valueOf((String) value);
       }else{
    	   deptid=(Integer) value;
       }
    } else if(key.equalsIgnoreCase(COND_INCSON)){
      // The value is unboxed from Boolean, so null throws NullPointerException.
      incson=(Boolean) value;
    } else if(key.equalsIgnoreCase(COND_SEQKEY)){
    	sequencekey=(String) value;
    }
  }

  public Object getCondition(String key) {
	  
    if (key.equalsIgnoreCase(COND_DEPTID)) {
      return new Integer(deptid);
    }
    if(key.equalsIgnoreCase(COND_INCSON)){
      return new Boolean(incson);
    }
    if(key.equalsIgnoreCase(COND_SEQKEY)){
        return sequencekey;
    }
    return null;
  }

  public Object getDefaultCondition(String key) {
    if (key.equalsIgnoreCase(COND_DEPTID)) {
      return new Integer(DEFAULT_DEPTID);
    }
    if(key.equalsIgnoreCase(COND_INCSON)){
      return new Boolean(DEFAULT_INCSON);
    }
    if(key.equalsIgnoreCase(COND_SEQKEY)){
        return DEFAULT_SEQUENCEKEY;
    }
    return null;
  }

  public String makeSQL() {
    // Any id of zero or less, including the -1 default, gives an empty string so callers can skip
    // the clause.
    if(deptid <= 0) return "";
    
    StringBuffer sbSQL = new StringBuffer();
    sbSQL.append(" exists(select dpt.departmentid from dpt_department dpt where dpt.delflag = 0 and (");

    sbSQL.append(" dpt.departmentid=").append(deptid);
    // 包括子部门
    if(incson){
    	// The "-1" key means no key was supplied. The subtree is then found in SQL by comparing
    	// the start of each department's key with the chosen department's key. Otherwise the
    	// supplied key, with its quotes doubled, is used as a like prefix.
    	if(sequencekey.equalsIgnoreCase(DEFAULT_SEQUENCEKEY))
    		sbSQL.append(" or dpt.sequencekey in (select p.sequencekey")
         	 .append(" from dpt_department p,dpt_department pd")
         	 .append(" where p.delflag=0 and pd.departmentid=").append(deptid)
         	 .append(" and substr(p.sequencekey,1,length(pd.sequencekey))=pd.sequencekey)");
    	else
    		sbSQL.append(" or dpt.sequencekey like '").append(sequencekey.replace("'", "''")).append("%'");
    }
    // For example, deptid 12 with sub-departments and key "0012" gives exists(...
    // dpt.departmentid=12 or dpt.sequencekey like '0012%') and
    // dpt.departmentid=base.departmentid).
    sbSQL.append(") and dpt.departmentid=base.departmentid) ");
    
    return sbSQL.toString();
  }

  public String makeSQL(String key, String field) {
	  
	if(deptid <= 0) return "";
	    
	StringBuffer sbSQL = new StringBuffer();
	sbSQL.append(" exists(select dpt.departmentid from dpt_department dpt where dpt.delflag = 0 and (");

	sbSQL.append(" dpt.departmentid=").append(deptid);
	   // 包括子部门
	if(incson){
	    if(sequencekey.equalsIgnoreCase(DEFAULT_SEQUENCEKEY))
	    sbSQL.append(" or dpt.sequencekey in (select p.sequencekey")
	   	 .append(" from dpt_department p,dpt_department pd")
	   	 .append(" where p.delflag=0 and pd.departmentid=").append(deptid)
	   	 .append(" and substr(p.sequencekey,1,length(pd.sequencekey))=pd.sequencekey)");
	else
		sbSQL.append(" or dpt.sequencekey like '").append(sequencekey.replace("'", "''")).append("%'");
	  }
	// The only difference from makeSQL is that the outer link column comes from field, for example
	// base.departmentid from ContractCondition.
	sbSQL.append(") and dpt.departmentid=").append(field).append(") ");


	    
	return sbSQL.toString();
  }

}
