/*
 * Builds and runs the query behind a user's list of assigned work items within a date range.
 * getWorkItemList reads entity ids joined with entity_stat where openstat = 1 and keeps those
 * EntityUtils reports as work item objects. For each kept entity, buildSql produces a select over
 * that entity's workitem_<id> table. The selects are joined with union and sorted by assign date,
 * newest first, and map2Vo turns each result row into a MyWorkItemVO. SQL errors are logged
 * together with the statement text and rethrown.
 */
package com.galnevia.process.vocation.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.mywork.vo.MyWorkItemVO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.collections.MapUtils;

public class MyWorkItemDAO {
	private static ILogger log = LoggerManager.getInstance().create(
			MyWorkItemDAO.class.getName());

	public MyWorkItemDAO() {

	}

	/**
	 * Returns an empty list when no open entity is a work item, and null when the combined query
	 * yields null.
	 */
	public List getWorkItemList(DBManager dbmanager, int userId,
			Date beginDate, Date endDate) throws Exception {
		List ret = null;
		String sql = "select e.entityid from entity_info e"
			+ " join entity_stat es on es.entityid = e.entityid and es.openstat = 1";
		// holds the statement currently being run, so the error log shows it
		StringBuffer sqlBuf = new StringBuffer(sql);
		
		try {
			Vector rets = dbmanager.executeQueryVector3(sql);
			if (rets != null) {
				Object obj = null;
				// Reset so the buffer holds only the generated selects; the emptiness check below
				// depends on this.
				sqlBuf = new StringBuffer();
				for (int i = 0; i < rets.size(); i++) {
					obj = ((Hashtable) rets.get(i)).get("ENTITYID");
					
					// ENTITYID is expected as a String; the cast or the parse throws for any other
					// value.
					if(EntityUtils.isWorkitemObject(Integer.parseInt((String)obj))){
						sqlBuf.append(buildSql(obj.toString(), userId, beginDate, endDate,dbmanager)).append(" union ");						
					}
				}
				// If no entity qualified, there is nothing to query and the list is empty.
				if (sqlBuf.length() == 0) {
					return new ArrayList();
				}
				// Drops the trailing " union ".
				sqlBuf.delete(sqlBuf.lastIndexOf(" union "), sqlBuf.length());
				// The order by applies to the whole union, using the assigndate column that every
				// select names.
				sqlBuf.append(" order by assigndate desc");
			}

			rets = dbmanager.executeQueryVector3(sqlBuf.toString());
			if (rets != null) {
				ret = new ArrayList();
				Object obj = null;
				for (int i = 0; i < rets.size(); i++) {
					ret.add(map2Vo((Hashtable) rets.get(i)));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.error("SQLException occur on MyWorkItemDAO.getMyDeptIdsByUserId()!"
					+ " Error message is:" + e.getMessage() + "! Sql:" + sqlBuf);
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.error("Exception occur on MyWorkItemDAO.getMyDeptIdsByUserId()!"
					+ " Error message is:" + e.getMessage() + "!");
			throw e;
		}
		return ret;
	}

	/**
	 * Missing numeric columns default to 0 and text columns to empty; a null map yields null, and
	 * a missing ASSIGNDATE is passed to DateUtil as null.
	 */
	private MyWorkItemVO map2Vo(Map param) throws ParseException {
		MyWorkItemVO vo = null;
		if (param != null) {
			vo = new MyWorkItemVO();
			vo.setId(MapUtils.getInteger(param, "ID", new Integer(0)));
			vo.setObjtype(MapUtils.getInteger(param, "OBJTYPE", new Integer(0)));
			vo.setEntityType(MapUtils.getInteger(param, "ENTITYTYPE",
					new Integer(0)));
			vo.setEntityName(MapUtils.getString(param, "ENTITYNAME", ""));
			vo.setName(MapUtils.getString(param, "NAME", ""));
			vo.setProjectId(MapUtils
					.getInteger(param, "PROJECTID", new Integer(0)));
			vo.setAssigndate(new DateUtil().convertStringToDate(MapUtils
					.getString(param, "ASSIGNDATE", null)));
		}
		return vo;
	}

	/**
	 * Columns are qualified with the alias wi<objtype>, so every select has the same column order
	 * for the union. For objtype 12 it reads workitem_12 wi12 and joins entity_info for entity 12.
	 * It skips deleted rows and rows whose objstat is a flag-2 state of entity 12 in
	 * workprocess_stat, and keeps rows assigned to the user with startDate <= assigndate <
	 * endDate.
	 */
	private String buildSql(String objtype, int userID, Date startDate,
			Date endDate,DBManager dbm) throws NumberFormatException, SQLException, Exception {
		String t = new WorkitemConfiguration()
				.getWorkitem(Integer.parseInt(objtype)).getSysTableName();
		String tableName = t.split("_")[0];
			
		StringBuilder sql = new StringBuilder();

		// entityType is the literal objtype number, so each unioned row tells which entity it came
		// from.
		sql.append("select").append(" wi").append(objtype).append(".id").
			append("       ,wi").append(objtype).append(".objtype").
			append("       ,").append(objtype).append(" entityType").
			append("\t\t  ,e.displayName entityName").
			append("       ,wi").append(objtype).append(".name").
			append("       ,wi").append(objtype).append(".projectid").
			append("       ,wi").append(objtype).append(".assigndate").
			append(" from workitem_").append(objtype).
			append(" wi").append(objtype).append("").
			append(" join entity_info e on e.entityid=").append(objtype).
			append(" where wi").append(objtype).append(".delflag=0").
			append(" and wi").append(objtype).append(".objstat not in" +
					"(select statid from workprocess_stat st" +
					"                         " +
					"where st.delflag=0 and st.flag=2 and st.objectid=").append(objtype).append(")").
			append(" and wi").append(objtype).append(".assignto = ").append(userID).
			append(" and wi").append(objtype).append(".assigndate >= ").
			append(DateUtil.convertDate(startDate)).
			append(" and wi").append(objtype).append(".assigndate < ").
			append(DateUtil.convertDate(endDate));
		
		return sql.toString();
	}
}
