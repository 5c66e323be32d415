/*
 * Collects the work items assigned to one user within a date range, across the open work-item
 * types. getWorkItemList finds open entity types through entity_info and entity_stat. For each
 * type with a WorkitemConfiguration entry, buildSql supplies one SELECT. These are joined with
 * UNION and the combined rows are sorted by assigndate, newest first. map2Vo turns each result row
 * into a MyWorkItemVO, and all queries run on the DBManager passed in by the caller.
 */
package com.galnevia.process.mywork.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.mywork.vo.MyWorkItemVO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;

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

	public List getWorkItemList(DBManager dbm, int userId, Date startDate, Date endDate) throws Exception {
		List result = null;
		// Only entity types whose entity_stat row has openstat = 1 are considered.
		StringBuffer sql =  new StringBuffer("select e.entityid from entity_info e")
							.append(" join entity_stat es on es.entityid = e.entityid and es.openstat = 1");
		try {
			Vector result1 = dbm.executeQueryVector3(sql.toString());
			if (result1 != null) {
				sql = new StringBuffer();
				String id = null;
				for (int i = 0; i < result1.size(); i++) {
					Hashtable node = (Hashtable) result1.get(i);
					// Rows are keyed by upper-case column names. The id arrives as a string and
					// must parse as an int; otherwise the NumberFormatException is logged and
					// rethrown by the generic catch.
					id = (String )node.get("ENTITYID");
					if(EntityUtils.isWorkitemObject(Integer.parseInt(id))){
						String tmpSql = buildSql(id,userId,startDate,endDate,dbm);
						// Types without a configuration yield null and are skipped, so the union
						// covers only configured types.
						if(tmpSql!=null&&!"".equals(tmpSql))
							sql.append(tmpSql + " union ");
					}
				}
				// no open work-item type: the week holds no items
				if (sql.length() == 0)
					return new ArrayList();
				// Cuts the trailing " union " left by the loop. Example: types 5 and 7 give
				// "select ... wi5 ... union select ... wi7 ... union ". This becomes two selects
				// joined by one union, then sorted as a whole by assigndate.
				sql.delete(sql.lastIndexOf(" union "),sql.length());
				sql.append(" order by assigndate desc");
			}
			result1 = dbm.executeQueryVector3(sql.toString());
			if(result1 != null){
				// The list stays null when the second query returns null, and the caller then gets
				// null rather than an empty list.
				result = new ArrayList();
				MyWorkItemVO vo =  null;
				for(int i = 0 ; i < result1.size() ; ++i){
					vo = map2Vo((Hashtable) result1.get(i));
					result.add(vo);
				}
			}
			return result;
		} catch (SQLException e) {
			e.printStackTrace();
			log.error("SQLException occur on MyWorkItemDAO.getMyDeptIdsByUserId()! Error message is:"
					+ e.getMessage() + "! Sql:" + sql);
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.error("Exception occur on MyWorkItemDAO.getMyDeptIdsByUserId()! Error message is:"
					+ e.getMessage() + "!");
			throw e;
		}
	}
	
	/**
	 * Copies the upper-case column values into a VO. A missing numeric column becomes 0 and a
	 * missing text column an empty string. The keys ENTITYTYPE and ENTITYNAME match the aliases
	 * set in buildSql.
	 */
	private MyWorkItemVO map2Vo(Map node) throws ParseException{
		MyWorkItemVO vo = null;
		if(node!=null){
			vo = new MyWorkItemVO();
			vo.setId(MapUtils.getInteger(node, "ID" , new Integer(0)));
			vo.setObjtype(MapUtils.getInteger(node, "OBJTYPE" , new Integer(0)));
			vo.setEntityType(MapUtils.getInteger(node, "ENTITYTYPE" , new Integer(0)));
			vo.setEntityName(MapUtils.getString(node, "ENTITYNAME" , ""));
			vo.setName(MapUtils.getString(node, "NAME" , ""));
			vo.setProjectId(MapUtils.getInteger(node, "PROJECTID" , new Integer(0)));
			DateUtil dateUtil = new DateUtil();
			vo.setAssigndate(DateUtil.convertStringToDate(MapUtils.getString(node, "ASSIGNDATE" , null)));
		}
		return vo;
	}
	
	/**
	 * Builds one SELECT over workitem_<entityId>, aliased wi<entityId> so each part of the union
	 * has its own alias. It puts the entity id itself in as the entityType column and joins
	 * entity_info for its display name. It keeps rows that are not deleted, not in a
	 * workprocess_stat status with flag 2 for that entity, and assigned to userId. Their
	 * assigndate must fall from startDate up to but not including endDate. Returns null when no
	 * configuration exists for the entity.
	 */
	private String buildSql(String entityId,int userId, Date startDate, Date endDate,DBManager dbm) throws NumberFormatException, SQLException, Exception{
		WorkItem workitem = new WorkitemConfiguration().getWorkitem(Integer.parseInt(entityId));
		if(workitem==null){return null;}
		String sysTableName = workitem.getSysTableName().split("_")[0];
		String sql =new StringBuilder(	 "select wi").append(entityId).append(".id")
				.append("       ,wi").append(entityId).append(".objtype")
				.append("       ,").append(entityId).append(" entityType")
				.append("\t\t  ,e.displayName entityName")
				.append("       ,wi").append(entityId).append(".name")
				.append("       ,wi").append(entityId).append(".projectid")
				.append("       ,wi").append(entityId).append(".assigndate")
				.append(" from workitem_").append(entityId).append(" wi").append(entityId)
				.append(" join entity_info e on e.entityid=").append(entityId)
				.append(" where wi").append(entityId).append(".delflag=0")
				.append(" and wi").append(entityId).append(".objstat not in(select statid from workprocess_stat st")
				.append("                         where st.delflag=0 and st.flag=2 and st.objectid=").append(entityId).append(")")
				.append(" and wi").append(entityId).append(".assignto = ").append(userId)
				.append(" and wi").append(entityId).append(".assigndate >= ").append(DateUtil.convertDate(startDate))
				.append(" and wi").append(entityId).append(".assigndate < ").append(DateUtil.convertDate(endDate)).toString();
				
		return sql;
	}
}
