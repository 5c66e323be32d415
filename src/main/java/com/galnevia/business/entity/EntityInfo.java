/*
 * Builds SQL text for a single entity, identified by entityid and a type code, whose tables are
 * copied from a template table set chosen by that type. Type 4 uses the workitem template and type
 * 8 the simpobj template. The constructor reads the configured database type once, and createTable
 * uses it to choose the statement form. Creation, drop and filter statements are returned as lists
 * and only executed by the caller; dropTable alone queries the database through the given
 * DBManager to check that a table exists.
 */
package com.galnevia.business.entity;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.tools.EntityFilterParser;

import java.util.ArrayList;
import java.util.List;

public class EntityInfo {
	private int entityid = 0;
	private int etype = 0;
	private String name = "";
	
	private static final String TABLE_PRE_4 = "workitem_";
	private static final String TABLE_PRE_8 = "simpobj_";
	private static final String TABLE_4 = "workitem_1000";
	private static final String TABLE_8 = "simpobj_2000";
	/**
	 * Both arrays are indexed directly by etype, and only indices 4 and 8 hold a prefix and a
	 * template name; an etype above 8 or below 0 throws ArrayIndexOutOfBoundsException.
	 */
	private static String[] preList = {"","","","",TABLE_PRE_4,"","","",TABLE_PRE_8};
	private static String[] tableList = {"","","","",TABLE_4,"","","",TABLE_8};
	
	public EntityInfo(int entityid,int etype){
		this.entityid = entityid;
		this.etype = etype;
		init();
	}
	
	/**
	 * The order is main, _field, _rec and _fileinfo tables, then the type-specific tables, then
	 * the entity_table row. For example, entityid 12 with etype 4 gives workitem_12 through
	 * workitem_12_access, plus the row.
	 */
	public List<String> getTableSQL(){
		List ret = new ArrayList();
		ret.add(createTable(""));
		ret.add(createTable("_field"));
		ret.add(createTable("_rec"));
		ret.add(createTable("_fileinfo"));
		if (etype == 8){
			ret.add(createTable("_access"));
		}else if (etype == 4){
			ret.add(createTable("_stat"));
			ret.add(createTable("_access"));
		}
		ret.add(createTableInfo());
		return ret;
	}
	
	/**
	 * 用于删除表
	 * @return
	 */
	public List<String> getDropSQL(DBManager manager){
		List ret = new ArrayList();
		ret.add(dropTable(manager,""));
		ret.add(dropTable(manager,"_field"));
		ret.add(dropTable(manager,"_rec"));
		ret.add(dropTable(manager,"_fileinfo"));
		if (etype == 8){
			ret.add(dropTable(manager,"_access"));
		}else if (etype == 4){
			ret.add(dropTable(manager,"_stat"));
			ret.add(dropTable(manager,"_access"));	
		}
		
		ret.add("delete from entity_table where entityid="+entityid);
		ret.addAll(new WorkitemConfiguration().getDelteHis(entityid));
		return ret;
	}
	
	/**
	 * 删除实体相关的过滤器
	 * @return
	 */
	public String getFilterDelSQL() {
		StringBuffer delSQL = new StringBuffer();
		// The object type is the digit 9 followed by the entity id as text, so entityid 12 gives
		// 912; this matches the value written by genFilterSQL.
		delSQL.append("9").append(entityid);
		return "delete from userfilter where objecttype = " + delSQL.toString();
	}
	
	/**
	 * 创建实体相关的过滤器
	 * @return
	 */
	public List<String> getFilterSQL() {
		List<String> result = null;
		if(etype == 4) {
			result = getWorkItemFilterSQL();
		} else if(etype == 8) {
			result = getSimpObjFilterSQL();
		} else {
			throw new RuntimeException("不支持的实体类型！etype:" + etype);
		}
		
		return result;
	}
	
	/**
	 * 获取工作流的实体过滤器
	 * @return
	 */
	private List<String> getWorkItemFilterSQL() {
		return genFilterSQL(EntityFilterParser.FILTER_NAME_WORKITEM);
	}
	
	/**
	 * 获取简单对象的实体过滤器
	 * @return
	 */
	private List<String> getSimpObjFilterSQL() {
		return genFilterSQL(EntityFilterParser.FILTER_NAME_SIMPOBJ);
	}
	
	/**
	 * 生成实体过滤器
	 * @param names
	 * @return
	 */
	private List<String> genFilterSQL(String[] names) {
		List<String> result = new ArrayList<String>();
		StringBuffer sql = null;
		// Filter ids append the loop index to the object type, so entityid 12 yields 9120, 9121
		// and so on; the description column receives this.name, which holds the text read from
		// jdbc.dbtype.
		String objecttype = "9" + entityid;
		for (int i = 0; i < names.length; i++) {
			sql = new StringBuffer();
			sql.append("insert into userfilter(USERID, FILTERID, OBJECTTYPE, FILTERNAME, DESCRIPTION) values(")
					.append("-1, ").append(objecttype).append(i).append(", ")
					.append(objecttype).append(", '").append(names[i])
					.append("', '").append(this.name).append("')");
			result.add(sql.toString());
		}
		
		return result;
	}
	
	private String createTableInfo(){
		StringBuffer sb = new StringBuffer();
		sb.append("insert into entity_table(entityid,maintable,fldtable,rectable,filetable,accesstable) values(");
		sb.append(this.entityid);
		sb.append(",'").append(preList[etype]).append(this.entityid).append("'");
		sb.append(",'").append(preList[etype]).append(this.entityid).append("_field'");
		sb.append(",'").append(preList[etype]).append(this.entityid).append("_rec'");
		sb.append(",'").append(preList[etype]).append(this.entityid).append("_fileinfo'");
		if (etype == 8){
			sb.append(",'").append(preList[etype]).append(this.entityid).append("_access'");	
		}else{
			sb.append(",'").append(preList[etype]).append(this.entityid).append("_access'");
		}
		sb.append(")");
		return sb.toString();
	}
	
	private String dropTable(DBManager mn,String lastname){
		StringBuffer sb = new StringBuffer();
		try{
			// Any exception from the existence check is rethrown as an unchecked exception.
			if (mn.isTableExist(preList[etype]+this.entityid+lastname)){
				sb.append("drop table "+preList[etype]+this.entityid+lastname);	
			}
		}catch(Exception e){
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
	
	private String createTable(String lastname){
		StringBuffer sb = new StringBuffer();
		// The "where 1=2" clause never matches, so the new table gets the template's columns and
		// no rows.
		if (name.equalsIgnoreCase("sqlserver")){
			sb.append("select * into "+preList[etype]+this.entityid+lastname+" from "+tableList[etype]+lastname+" where 1=2");
		}
		else{
			sb.append("create table "+preList[etype]+this.entityid+lastname+" as (select * from "+tableList[etype]+lastname+" where 1=2)");	
		}
		return sb.toString();
	}
	
	private void init(){
		try{
			// If reading the parameter throws, the exception is ignored and name keeps its initial
			// value, so createTable uses the create table ... as form.
			name = Environment.getInstance().getParameter("jdbc.dbtype").getValue();
		}catch(Exception e){
		}
	}
}
