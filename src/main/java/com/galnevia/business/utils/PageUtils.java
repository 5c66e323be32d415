/*
 * Builds a paged SQL query by wrapping a caller-supplied base query and ORDER BY clause in a
 * row-limiting wrapper for the current database dialect. Callers set the page window, base SQL and
 * order SQL, then call getPageSQL. It picks SQL Server, Oracle or MySQL syntax from
 * DBManager.getDBName(). It falls back to the Oracle form when the name is unrecognised or the
 * lookup throws.
 */
package com.galnevia.business.utils;

public class PageUtils {
	
	/**
	 * pagestart is the number of rows skipped and pagenum the page size; the wrappers keep rows
	 * numbered above pagestart and up to pagestart + pagenum.
	 */
	protected int pagestart = 0;
	protected int pagenum = 0;
	private String basesql;
	private String ordersql;
	public PageUtils(){
	}
	/**
	 * For example setPage(20, 10) selects rows 21 to 30.
	 */
	public void setPage(int pagestart,int pagenum){
		this.pagestart = pagestart;
		this.pagenum = pagenum;
	}
	public void setBaseSQL(String basesql){
		this.basesql = basesql;
	}
	/**
	 * The string is appended straight after the base SQL for Oracle and MySQL, and the SQL Server
	 * path strips a leading lowercase "order by ", so it must not be null.
	 */
	public void setOrderSQL(String ordersql){
		this.ordersql = ordersql;
	}
	public String getPageSQL(){
		try{
			String type = DBManager.getDBName();
			if(type.equalsIgnoreCase("sqlserver"))
				return getMSSQLPageSQL();
			else if(type.equalsIgnoreCase("oracle"))
				return getOraclePageSQL();
			else if(type.equalsIgnoreCase("mysql"))
				return getMysqlPageSQL();
		}catch(Exception ex){}
		// Reached for unknown names and when the lookup throws, since the empty catch swallows the
		// exception.
		return getOraclePageSQL();
	}
	
	/**
	 * Rewrites each comma-separated sort column to use the TEMPVPPAGE alias by keeping only the
	 * text after its last dot, e.g. "a.name desc, b.id" becomes "TEMPVPPAGE.name
	 * desc,TEMPVPPAGE.id".
	 */
	private String transOrderBySQL(String mssqlordersql){
		String[] parts = mssqlordersql.split(",");
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<parts.length;i++) {
			String tmp = parts[i].trim();
			String[] tmps = tmp.split("[.]");
			if(sb.length() > 0)
				sb.append(",");
			sb.append("TEMPVPPAGE.").append(tmps[tmps.length -1].trim());
		}
		return sb.toString();
	}
	
	private String getMSSQLPageSQL(){
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("select * from (select ");
		strBuff.append(" TEMPVPPAGE.*, ROW_NUMBER() OVER ( order by ");
		String orderBy = ordersql.replaceFirst("order by ", "").trim();
		// ROW_NUMBER() requires an ORDER BY, so "(select null)" stands in when no sort columns are
		// given.
		strBuff.append(orderBy.length() > 0 ? transOrderBySQL(orderBy) : "(select null)");
		strBuff.append(") AS RN FROM (");
		strBuff.append(basesql);
		strBuff.append(") TEMPVPPAGE ) TEMPVPROWNO");
		strBuff.append(" where RN <= ").append(pagestart + pagenum);
		strBuff.append(" and RN > ").append(pagestart);
		return strBuff.toString();
	}
	
	private String getOraclePageSQL(){
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("select * from (select TEMPVPPAGE.*");
		strBuff.append(", ROWNUM RN FROM (");
		strBuff.append(basesql);
		strBuff.append(ordersql);
		strBuff.append(") TEMPVPPAGE");
		// ROWNUM is assigned as rows are fetched, so only the upper bound can be applied here; the
		// lower bound is applied outside on the aliased RN, e.g. 20,10 gives ROWNUM <= 30 then RN
		// > 20.
		strBuff.append(" where ROWNUM <= ").append(pagestart + pagenum);
		strBuff.append(")").append(" where RN > ").append(pagestart);
		return strBuff.toString();
	}
	
	private String getMysqlPageSQL(){
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("select * from (");
		strBuff.append(basesql);
		strBuff.append(ordersql);
		// MySQL LIMIT takes offset and row count; beside its ORDER BY, which a derived table
		// without a LIMIT drops
		strBuff.append(" limit ").append(pagestart).append(",").append(pagenum);
		strBuff.append(") TEMPVPPAGE");
		return strBuff.toString();
	}
	
}
