/*
 * Looks up the project a work item belongs to. The table is resolved from the numeric table id,
 * and the row's projectid and the matching projectname from pj_baseinfo come back in a Hashtable
 * with lower-case keys. Query failures are logged and leave the table empty.
 */
package com.galnevia.process.mywork.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;

import java.util.Hashtable;

public class EntityRelationNewTaskDAO{
	private ILogger log = LoggerManager.getInstance().create(EntityRelationNewTaskDAO.class.getName());
	private DBManager dbm;
	private int userid = -1;
	public EntityRelationNewTaskDAO(DBManager dbm){
		this.dbm = dbm;
	}

	public Hashtable getWorkItemProjectName(String tableid,String workItemId) throws Exception{
		// Parsed outside the try, so a non-numeric tableid throws to the caller instead of being
		// logged.
		String tableName = EntityUtils.getTableName(Integer.parseInt(tableid));
		Hashtable workitem = new Hashtable();
		try{
			String sql = "select projectid,(select projectname from pj_baseinfo where projectid=w.projectid) projectname "
				+" from " + tableName 
				+ " w where id=" + Long.parseLong(workItemId.trim());
			workitem = dbm.executeQueryHashtableLowerCase(sql);
		}catch(Exception e){
			log.error("获取工作项所属项目异常！", e);
			e.printStackTrace();
		}
		return workitem;
	}
}
