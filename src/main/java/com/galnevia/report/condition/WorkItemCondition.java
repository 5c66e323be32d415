/*
 * Filters the work items of one entity, given at construction, by type list and status, writing
 * SQL against the objtype and objstat columns of a table aliased base. getTableName derives the
 * table from the entity id, so entity 12 maps to workitem_12. The status subqueries look up
 * workprocess_stat rows whose objectid equals that same id. Filters are set and read by
 * case-insensitive name, and no setter changes the entity id.
 */
package com.galnevia.report.condition;

import com.galnevia.report.condition.inf.ICondition;
import com.galnevia.report.condition.inf.INameCondition;

public class WorkItemCondition implements ICondition, INameCondition {
	//conditions
	public static final String COND_TYPE = "TYPE"; // Object List condition type
	public static final String COND_STAT = "STAT"; // Object State condition type
	//default
	private static final String DEFAULT_TYPE = "";
	/**
	 * The default "3" matches neither "1" nor "2", so no status clause is written until one of
	 * those is set.
	 */
	private static final String DEFAULT_STAT = "3";
	//condition data
	private String typelist = DEFAULT_TYPE;
	private String statlist = DEFAULT_STAT;
	/**
	 * -1 is only the initial value; the constructor always overwrites it.
	 */
	private int entityid = -1;
	
	public WorkItemCondition(int entid) {
		super();
		entityid = entid;
	}
	
	public String getTableName(){
		return "workitem_"+entityid;
	}
	
	public int getEntityid(){
		return entityid;
	}

	public void addCondition(String name, Object value) {
		if( name.equalsIgnoreCase(COND_TYPE)) {
			typelist = (String) value;
		}else if( name.equalsIgnoreCase(COND_STAT)) {
			statlist = (String) value;
		}
	}

	public Object getCondition(String name) {
		if( name.equalsIgnoreCase(COND_TYPE)) {
			return typelist;
		}else if( name.equalsIgnoreCase(COND_STAT)) {
			return statlist;
		}else {
			return null;
		}
	}

	public Object getDefaultCondition(String name) {
		if( name.equalsIgnoreCase(COND_TYPE)) {
			return DEFAULT_TYPE;
		}else if( name.equalsIgnoreCase(COND_STAT)) {
			return DEFAULT_STAT;
		}else {
			return null;
		}
	}
	
	private String getColTypeName(){
		return "objtype";
	}
	private String getColStatName(){
		return "objstat";
	}

	/**
	 * Keeps only trimmed, optionally signed integers from the comma list, so "5, ,x,6" gives
	 * "5,6".
	 */
	private static String toIdList(String list) {
		StringBuffer sb = new StringBuffer();
		String[] items = list.split(",");
		for( int i = 0; i < items.length; i++ ) {
			String item = items[i].trim();
			if( item.matches("-?\\d+") ) {
				if( sb.length() > 0 ) sb.append(",");
				sb.append(item);
			}
		}
		return sb.toString();
	}
	
	public String makeSQL() {
		StringBuffer sql = new StringBuffer();
		
		//builds Condition Structure
		String tn;
		String cn;
		String types = toIdList(typelist);
		if( types.length() > 0 ) {
			tn = getColTypeName();
			sql.append(" base.").append(tn).append(" in (").append(types).append(") ");
			// and is added only when a status clause will follow, so a type-only filter has no
			// trailing and.
			if( statlist.equalsIgnoreCase("1") || statlist.equalsIgnoreCase("2") )
				sql.append(" and ");
		}
		
		cn = getColStatName();
		// With "1" the column must not be among this entity's workprocess_stat ids with delflag 0
		// and flag 2; with "2" it must be among them; any other value adds nothing.
		if( statlist.equalsIgnoreCase("1") )
			sql.append(" base.").append(cn).append(" not in (select ws.statid from workprocess_stat ws where ws.objectid = ").append(this.entityid).append(" and ws.delflag = 0 and ws.flag = 2)");	//Active
		else if( statlist.equalsIgnoreCase("2") )
			sql.append(" base.").append(cn).append(" in (select ws.statid from workprocess_stat ws where ws.objectid = ").append(this.entityid).append(" and ws.delflag = 0 and ws.flag = 2)");		//Inactive
		
		return sql.toString();
	}

	/**
	 * alias is ignored: both branches still write base. columns, and names other than TYPE and
	 * STAT give an empty string.
	 */
	public String makeSQL(String name, String alias) {
		StringBuffer sql = new StringBuffer();
		
		String tn;
		String cn;
		if( name.equalsIgnoreCase(COND_TYPE) ) {
			String types = toIdList(typelist);
			if( types.length() > 0 ) {
				tn = getColTypeName();
				sql.append(" base.").append(tn).append(" in (").append(types).append(") ");
			}			
		}else if( name.equalsIgnoreCase(COND_STAT) ) {
			cn = getColStatName();
			if( statlist.equalsIgnoreCase("1") )
				sql.append(" base.").append(cn).append(" not in (select ws.statid from workprocess_stat ws where ws.objectid = ").append(this.entityid).append(" and ws.delflag = 0 and ws.flag = 2)");	//Active
			else if( statlist.equalsIgnoreCase("2") )
				sql.append(" base.").append(cn).append(" in (select ws.statid from workprocess_stat ws where ws.objectid = ").append(this.entityid).append(" and ws.delflag = 0 and ws.flag = 2)");		//Inactive			
		}
		
		return sql.toString();
	}	

}
