/*
 * Collects contract filter values by key and turns them into one SQL predicate over the outer
 * alias base. Callers set values through addCondition, read them back through getCondition, or
 * fetch defaults through getDefaultCondition. makeSQL then joins each non-empty filter with and.
 * The department filter is handed to a DeptCondition and the signing-date filter to a
 * CreatorDateCondition. The two-argument makeSQL renders only the type, status or id filter
 * against a column the caller names.
 */
package com.galnevia.report.condition;

import com.galnevia.report.condition.inf.ICondition;

/**
 * 合同的各种条件构成
 *   合同类型，合同状态，合同编号，合同名称，合同编码，项目部，负责人，收入
 *   签约日期
 */
public class ContractCondition implements ICondition {
  /** 合同类型 */
  public static final String COND_TYPE = "TYPE";  
  /** 合同状态 */
  public static final String COND_STAT = "STAT";  
  /** 合同编号 */
  public static final String COND_ID = "ID";  
  /** 合同名称 */
  public static final String COND_NAME = "NAME";
  /** 合同编码 */
  public static final String COND_CODE = "CODE";
  /** 部门 */
  public static final String COND_DEPT = "DEPT";
  /** 负责人 */
  public static final String COND_OWNER = "OWNER";
  /** 收入 */
  public static final String COND_INCOME = "INCOME";
  /** 签约日期 ，用CreatorDateCondition*/
  public static final String COND_SIGN = "SIGN";
  
  
  private static final String DEFAULT_TYPE = "";  
  /**
   * Status "3" matches neither "1" nor "2", so by default no status clause is produced.
   */
  private static final String DEFAULT_STAT = "3";  
  /**
   * An id of zero or less means no id filter.
   */
  private static final int DEFAULT_ID = -1;  
  private static final String DEFAULT_NAME = "";
  private static final String DEFAULT_CODE = "";
  private static final String DEFAULT_OWNER = "";
  /**
   * Income defaults to "0", so a fresh instance still adds base.contracttypeid in (0).
   */
  private static final String DEFAULT_INCOME = "0";
 
  
  private String typelist = DEFAULT_TYPE;
  private String statlist = DEFAULT_STAT;
  private int id = DEFAULT_ID;
  private String name = DEFAULT_NAME;
  private String code = DEFAULT_CODE;
  /**
   * Null until a DeptCondition is set, and null means makeSQL adds no department clause.
   */
  private  DeptCondition  dept=null;
  private String owner = DEFAULT_OWNER;
  private String income = DEFAULT_INCOME;
  /**
   * Null until a CreatorDateCondition is set, and null means no signing-date clause.
   */
  private CreatorDateCondition sign =null;
  
  
  /**
   * Keys are matched case-insensitively and unknown keys are ignored. Each value is cast to the
   * type its key expects, so a value of another type throws ClassCastException.
   */
  public void addCondition(String key, Object value) {
    if (key.equalsIgnoreCase(COND_TYPE)) {
    	typelist = (String) value;
    } else if (key.equalsIgnoreCase(COND_STAT)) {
    	statlist = (String) value;
    } else if (key.equalsIgnoreCase(COND_ID)) {
    	id = (Integer) value;
    } else if (key.equalsIgnoreCase(COND_NAME)) {
    	name = value == null ? DEFAULT_NAME : (String) value;
    } else if (key.equalsIgnoreCase(COND_CODE)) {
    	code = (String) value;
    } else if (key.equalsIgnoreCase(COND_DEPT)) {
    	dept=(DeptCondition) value;
    } else if (key.equalsIgnoreCase(COND_OWNER)) {
    	owner=(String) value;
    } else if (key.equalsIgnoreCase(COND_INCOME)) {
    	income=(String) value;
    } else if (key.equalsIgnoreCase(COND_SIGN)) {
    	sign= (CreatorDateCondition)value;
    } 
  }
  
  public Object getCondition(String key) {
	    if (key.equalsIgnoreCase(COND_TYPE)) {
	      return typelist;
	    } else if (key.equalsIgnoreCase(COND_STAT)) {
	      return statlist;
	    } else if (key.equalsIgnoreCase(COND_ID)){
		  return id;
	    } else if (key.equalsIgnoreCase(COND_NAME)){
		  return name;
	    } else if (key.equalsIgnoreCase(COND_CODE)){
		  return code;
	    } else if (key.equalsIgnoreCase(COND_DEPT)){
		  return dept;
	    } else if (key.equalsIgnoreCase(COND_OWNER)){
		  return owner;
	    } else if (key.equalsIgnoreCase(COND_INCOME)){
		  return income;
	    } else if (key.equalsIgnoreCase(COND_SIGN)){
		  return sign;
	    }
	    return null;
	  }
  
	public Object getDefaultCondition(String key) {
		 if (key.equalsIgnoreCase(COND_TYPE)) {
		      return DEFAULT_TYPE;
		    } else if (key.equalsIgnoreCase(COND_STAT)){
			  return DEFAULT_STAT;
		    } else if (key.equalsIgnoreCase(COND_ID)) {
		      return DEFAULT_ID;
		    } else if (key.equalsIgnoreCase(COND_NAME)) {
		      return DEFAULT_NAME;
		    } else if (key.equalsIgnoreCase(COND_CODE)) {
		      return DEFAULT_CODE;
		    } else if (key.equalsIgnoreCase(COND_DEPT)) {
		      // The department and signing-date defaults are new, empty condition objects rather
		      // than null.
		      return new DeptCondition();
		    } else if (key.equalsIgnoreCase(COND_OWNER)) {
		      return DEFAULT_OWNER;
		    } else if (key.equalsIgnoreCase(COND_INCOME)) {
		      return DEFAULT_INCOME;
		    }else if (key.equalsIgnoreCase(COND_SIGN)) {
			      return new CreatorDateCondition();
			}
		 return null;
	}
  
	public String makeSQL(){
	 StringBuffer sbSQL = new StringBuffer();
	 
	  // The type clause goes first. It appends and itself only when a status clause follows,
	  // because the status branches do not check the buffer length.
	  if(typelist.length() > 0){
		  sbSQL.append(" base.contractsortid in (").append(toIdList(typelist)).append(") ");
		    //如果类型条件字段内容不为空则将后面的条件连接起来，否则不连接。
		    if (statlist.equalsIgnoreCase("1") || statlist.equalsIgnoreCase("2")) {
		    	sbSQL.append(" and ");
		    }
	  }
	  
	  // Status 1 keeps contracts whose finstatus is not among the flag-2 states of
	  // workprocess_stat object 9. Status 2 keeps those whose finstatus is among them.
	  if (statlist.equalsIgnoreCase("1")) {
		  sbSQL.append(
		      " base.finstatus not in (select ws.statid from workprocess_stat ws where ws.objectid = 9 and ws.delflag = 0 and ws.flag = 2)");
		   }else if(statlist.equalsIgnoreCase("2")){
			   sbSQL.append(
				      " base.finstatus in (select ws.statid from workprocess_stat ws where ws.objectid = 9 and ws.delflag = 0 and ws.flag = 2)");
		   }
	  
	  // From here on, each clause adds and only when the buffer already holds text, so the
	  // predicate does not start with and.
	  if(id>0){
		  if (sbSQL.length() > 0) {
		      sbSQL.append(" and ");
		    }
		  sbSQL.append(" base.contractid=").append(id);
	  }
	  
	  if (name.length() > 0) {
		      if (sbSQL.length() > 0) {
		        sbSQL.append(" and ");
		      }
		      sbSQL.append(" base.contractname like '%").append(name.replace("'", "''")).append("%'");
		    }
	  
	  if (code.length() > 0) {
		      if (sbSQL.length() > 0) {
		        sbSQL.append(" and ");
		      }
		      sbSQL.append(" base.contractcode like '%").append(code.replace("'", "''")).append("%'");
		    }
	  
	  if (dept != null) {
			    // The department filter is rendered against base.departmentid. An empty part, such
			    // as when no department id is set, adds neither text nor and.
			    String _deptpart = dept.makeSQL("","base.departmentid");
			    if (sbSQL.length() > 0 && _deptpart.length() > 0) {
			      sbSQL.append(" and ");
			    }
			    sbSQL.append(_deptpart);
			}
	  
	  if (owner.length() > 0 ) {
		  if (sbSQL.length() > 0) {
		      sbSQL.append(" and ");
		    }
		  // Owner keeps contracts that have an access row for a principal role whose user name
		  // contains the owner text.
		  sbSQL.append(" exists(select f.userid from fin_contractaccess f, org_userinfo u, org_role r where f.contractid=base.contractid ")
		  		.append("and r.roleid = f.roleid and r.principal=1 and u.userid=f.userid and u.username like '%")
		  		.append(owner.replace("'", "''")).append("%')");
		  
	  }
	  
	  if(income.length() >0){
		  if (sbSQL.length() > 0) {
		      sbSQL.append(" and ");
		    }
		  // Income is read as a list of contract type ids. For example, " 3, ,5" becomes in (3,5).
		  sbSQL.append(" base.contracttypeid in (").append(toIdList(income)) .append(")");
	  }
	  
	  if (sign != null) {
		    // The signing date uses CreatorDateCondition's two-argument form, so
		    // base.subscribedate takes the place of the create date column.
		    String _datepart = sign.makeSQL("", "base.subscribedate");
		    if (sbSQL.length() > 0 && _datepart.length() > 0) {
		      sbSQL.append(" and ");
		    }
		    sbSQL.append(_datepart);
		 }
	  return sbSQL.toString();
	}
	
	/**
	 * Renders one filter against the given column. Keys other than TYPE, STAT and ID, or unset
	 * values, give an empty string. For example, ID 7 with field c.id gives "c.id=7", with no
	 * leading space, unlike the type and status forms.
	 */
	public String makeSQL(String key, String field){
		 StringBuffer sbSQL = new StringBuffer();
		 if(key.equalsIgnoreCase(COND_TYPE)){
			  if (typelist.length() > 0) {
				    sbSQL.append(" ").append(field).append(" in (").append(toIdList(typelist)).append(") ");
			  }
		  }else if(key.equalsIgnoreCase(COND_STAT)){
		  	  if (statlist.equalsIgnoreCase("1")) {
				  sbSQL.append(" ").append(field).append("  not in (select ws.statid from workprocess_stat ws where ws.objectid = 9 and ws.delflag = 0 and ws.flag = 2)");
				   }else if(statlist.equalsIgnoreCase("2")){
					   sbSQL.append(" ").append(field).append("  in (select ws.statid from workprocess_stat ws where ws.objectid = 9 and ws.delflag = 0 and ws.flag = 2)");
				   }
		  }else if(key.equalsIgnoreCase(COND_ID)){
		    	if(id>0){
		      		sbSQL.append(field).append("=").append(id);
		      	} 
		  }
		 return sbSQL.toString();
	}

	/**
	 * Splits on commas, trims each part, skips blank parts and re-emits each one as a parsed long.
	 * So "4, 07" becomes "4,7", and any non-numeric part throws NumberFormatException.
	 */
	private static String toIdList(String list) {
		StringBuffer sb = new StringBuffer();
		for (String part : list.split(",")) {
			String p = part.trim();
			if (p.length() == 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(Long.parseLong(p));
		}
		return sb.toString();
	}

	
}
