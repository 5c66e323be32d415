/*
 * Reads the class list and the state list of one work process object and returns them in a map
 * under "entitytype" and "entitystat".
 */
package com.galnevia.report.standard.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;

import java.util.HashMap;
import java.util.Vector;

/**
 * 获取类型，状态DAO类的实现。
 */

public class WorkItemReportDAO {
	private ILogger log = LoggerManager.getInstance().create(
			WorkItemReportDAO.class.getName());
    
	/**
	 * 
	 * @param dbm  Dbmanager.
	 * @param objectId  Entityid.
	 * @return HashMap  The type and stat object.
	 * @throws Exception
	 */
	public HashMap getTypeAndStat(DBManager dbm, String objectId) throws Exception {
		
		// Parsing to long means only a number reaches the SQL; non-numeric or null objectId throws
		// before any query.
		final long id = Long.parseLong(objectId.trim());
		final String SQL_TYPE = "select a.classid,a.classname from workprocess a where a.objectid = " + id;
        final String SQL_STAT = "select b.statid,b.statname from workprocess_stat b where b.objectid = " + id;
		
		HashMap map = new HashMap();	
		try{
		Vector type = dbm.executeQueryVector3(SQL_TYPE);
		Vector stat = dbm.executeQueryVector3(SQL_STAT);
		// Null results become empty vectors, so both keys are always present on success.
		if (type == null) 
			type = new Vector();
		if (stat == null)
			stat = new Vector();
		map.put("entitytype",type);
		map.put("entitystat",stat);
		}catch(Exception e){
		    e.printStackTrace();
			log.error("工作项关闭报表SQL:" + SQL_TYPE);
			log.error("工作项关闭报表SQL:" + SQL_STAT);
			throw new Exception(e);
		}
		return map;
	}
}
