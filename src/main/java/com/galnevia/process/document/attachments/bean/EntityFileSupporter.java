/*
 * Builds the text of a SELECT statement over one entity's item table. For each row it lists the
 * plain user-field columns and, for every attachment field, the names of the attached files joined
 * with commas. The constructor loads the entity's WorkItem configuration once, and entityExtraView
 * reads it to sort the fields. The `jdbc.dbtype` parameter chooses how the file names are
 * aggregated: getFileNamesMS when it is "sqlserver", getFileNames for any other value.
 */
package com.galnevia.process.document.attachments.bean;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemField;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class EntityFileSupporter {
	/**
	 * Entity id used both to load the configuration and to filter fileinfo_rel_object rows.
	 */
	private int entityId;
	private WorkItem ecfg;
	
	public EntityFileSupporter(int entityId) {
		super();
		this.entityId = entityId;
		this.ecfg = new WorkitemConfiguration().getWorkitem(entityId);
	}
	
	/**
	 * Only fields with systype 0 are used. Datatype 95 or 85 marks an attachment field; every
	 * other datatype is a plain column.
	 */
	public String entityExtraView() throws Exception {
		Set attfs = new HashSet();
		Set fs = new HashSet();
		Iterator iter = this.ecfg.getField().values().iterator();
		while(iter.hasNext()) {
			WorkitemField f = (WorkitemField) iter.next();
			if (f.getSystype() == 0) {
				if(f.getType().getDatatype() == 95 || f.getType().getDatatype() == 85) {
					attfs.add(f);
				} else {
					fs.add(f);
				}
			}
		}
		StringBuffer sql=new StringBuffer();
		sql.append("select o.itemid");
		Iterator iterator = null;
		StringBuffer sqlCase=new StringBuffer();
		// Plain columns are iterated only once and kept in sqlCase. Reusing the same text in the
		// group by clause keeps both column lists identical, whatever order the HashSet yields.
		iterator = fs.iterator();
		while (iterator.hasNext()) {
			WorkitemField f = (WorkitemField) iterator.next();
			if(f.getType().getDatatype() != 30) {
				sqlCase.append(", o." + f.getName());
			}
		}
		sql.append(sqlCase);
		String string = Environment.getInstance().getParameter("jdbc.dbtype").getValue() ;
		iterator = attfs.iterator();
		while (iterator.hasNext()) {
			WorkitemField f = (WorkitemField) iterator.next();
			if(string.equalsIgnoreCase("sqlserver")){
				sql.append(getFileNamesMS(f.getName()));
			}else {
				sql.append(getFileNames(f.getName()));
			}
		}
		// An aggregated "accessories" column is always added, even when the entity has no
		// attachment fields.
		if(string.equalsIgnoreCase("sqlserver")){
			sql.append(getFileNamesMS("accessories"));
		}else{
			sql.append(getFileNames("accessories"));
		}
		sql.append(" from " + ecfg.getTableName() + " o");
		sql.append(" left join fileinfo_rel_object r on r.entityid=" + entityId + " and r.entityinstanceid=o.itemid");
		sql.append(" left join fileinfo_object f on f.fileid = r.fileid");
		sql.append(" group by o.itemid");
		sql.append(sqlCase);
		return sql.toString();
	}
	
	/**
	 * oracle
	 */
	private String getFileNames(String name) {
		StringBuffer s=new StringBuffer();
		s.append(", wmsys.wm_concat(case when r.fieldname='").append(name);
		s.append("' then f.filename||'.'||f.fileType end) ").append(name);
		return s.toString();
	}
	
	/**
	 * mssql
	 */
	private String getFileNamesMS(String name) {
		StringBuffer s=new StringBuffer();
		s.append(", stuff2((select ','+(case when wcm.fieldname='").append(name);
		s.append("' then wcf.filename||'.'||wcf.fileType end) from fileinfo_rel_object wcm "
				+ "left join fileinfo_object wcf on wcf.fileid = wcm.fileid where wcm.entityid=").append(entityId).append(" and wcm.entityinstanceid=o.itemid");
		s.append("),1,1,'') ").append(name);
		return s.toString();
	}
}
