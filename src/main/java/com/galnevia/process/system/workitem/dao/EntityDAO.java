/*
 * Reads, publishes, unpublishes and updates entity definitions held in entity_info and its side
 * tables entity_publish and entity_stat, running every statement through a caller-supplied
 * DBManager. Read methods build SQL, run it through DBManager, and map each row through
 * convertVectorToList and convertHasToEntityVO into EntityVO objects. Publishing hands the entity
 * to WorkitemConfiguration, rewrites its entity_publish row with pubstat 1, then takes down and
 * republishes every already-published entity linked to it by a type-1 relation. Two check methods
 * return a message naming required fields missing from the "newform" form or the Excel import
 * field list. Failures are logged with their SQL and rethrown as a plain Exception carrying only
 * the message.
 */
package com.galnevia.process.system.workitem.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.PlatformUtils;
import com.galnevia.process.system.workitem.vo.EntityVO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.report.prereport.dao.TodayMsgPanelDAO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class EntityDAO {
	private static ILogger log = LoggerManager.getInstance().create(EntityDAO.class.getName());

	/**
	 * 描述： 功能：获取实体信息列表
	 */

	public List getEntityList(DBManager dbManager) throws Exception {
		List list = new ArrayList();
		// The platform fragment from PlatformUtils.getPlatformSQL(1) is followed directly by "and
		// e.delflag=0", so rows flagged deleted are dropped. nvl turns a missing entity_publish
		// row into pubstat 0. Rows are ordered by type, then sequence key.
		String sql = "select e.entityid,e.etype,e.name,e.description,e.displayname,e.systype,e.sequencekey, "
				+ "e.autocode,e.codeprefix,e.codeclass,  "
				+ "nvl((select p.pubstat from entity_publish p where p.entityid=e.entityid),0) pubstat, "
				+ "(select es.openstat from entity_stat es where es.entityid=e.entityid) openstate from entity_info e "
				+ PlatformUtils.getPlatformSQL(1) + " and e.delflag=0 order by e.etype,e.sequencekey ";
		try {
			// The lower-case variant keys each row by lower-case column names, which is what
			// convertHasToEntityVO looks up.
			list = convertVectorToList(dbManager.executeQueryVector3LowerCase(sql));
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getEntityList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			// Only the message survives the rethrow; the original exception type and stack appear
			// only in the log output above.
			throw new Exception(e.getMessage());
		}
		return list;
	}

	/**
	 * 描述： 功能：获取已启用的实体
	 */

	public List getOpenedEntityList(DBManager dbManager) throws Exception {
		List list = new ArrayList();
		// The condition s.openstat=1 keeps only entities with an enabled entity_stat row, so the
		// left join behaves like an inner join. pubstat and openstate are constants 1 instead of
		// being read, and ordering is by type, then entityid.
		String sql = "select e.entityid,e.etype,e.name,e.description,e.displayname,e.systype,e.sequencekey, "
				+ "e.autocode,e.codeprefix,e.codeclass, "
				+ "1 pubstat, 1 openstate  from entity_info e  left join entity_stat s on s.entityid = e.entityid "
				+ PlatformUtils.getPlatformSQL(1) + " and e.delflag=0 and s.openstat=1  order by e.etype,e.entityid ";
		try {
			list = convertVectorToList(dbManager.executeQueryVector3LowerCase(sql));
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getEntityList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		return list;
	}

	/**
	 * 描述： 功能：根据ID获取实体信息
	 */

	public EntityVO getEntityVoByID(DBManager dbManager, String entityID) throws Exception {
		EntityVO entityVO = new EntityVO();
		// There is no delflag filter here, so an entity flagged deleted is still returned by id.
		// Quotes in the id are doubled by escapeLiteral.
		String sql = "select e.entityid,e.etype,e.name,e.description,e.displayname,e.systype,e.sequencekey, "
				+ " e.autocode,e.codeprefix,e.codeclass, "
				+ " nvl((select p.pubstat from entity_publish p where p.entityid=e.entityid),0) pubstat, "
				+ "(select es.openstat from entity_stat es where es.entityid=e.entityid) openstate from entity_info e where e.entityid='"
				+ escapeLiteral(entityID) + "'  order by e.entityid";
		try {
			// The query returns a single row map, converted the same way as a list row.
			entityVO = convertHasToEntityVO(dbManager.executeQueryHashtableLowerCase(sql));
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getEntityVoByID() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		return entityVO;
	}

	/**
	 * 描述： 功能：发布实体信息
	 */

	public void publishEntityInfo(DBManager dbManager, String entityID) throws Exception {
		WorkitemConfiguration workitemConfig = new WorkitemConfiguration();
		String sql = "";
		try {
			// WorkitemConfiguration.publish runs first, so if it throws, entity_publish is left
			// untouched. A non-numeric id fails in parseInt before anything is changed.
			workitemConfig.publish(Integer.parseInt(entityID), dbManager);
			sql = "insert into entity_publish (entityid,pubstat) values(" + entityID + ",1)";
			// Deleting before inserting leaves exactly one entity_publish row with pubstat 1 for
			// this entity, whatever rows existed before.
			dbManager.delete("delete from entity_publish where entityid=" + entityID);
			dbManager.insert(sql);
			// Related entities are refreshed only after this entity's status row is written.
			rePublishRelationEntity(dbManager, entityID);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("publishEntityInfo() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
	}

	/*
	 * 当发布一个实体时, 重新发布与它存在1:N关系的所有实体
	 * 
	 * @DBManager dbManager @publishEntityId 需要发布的实体ID
	 */
	private void rePublishRelationEntity(DBManager dbManager, String publishEntityId) throws Exception {
		WorkitemConfiguration workitemConfig = new WorkitemConfiguration();
		HashSet relationEntityIds = new HashSet();
		// 获取与当前实体存在1:N关系的实体IDs
		relationEntityIds = this.getEntityRelation1N(dbManager, Integer.parseInt(publishEntityId));
		Iterator it = relationEntityIds.iterator();
		while (it.hasNext()) {
			// The set holds Integer values because getEntityRelation1N adds autoboxed ints.
			int relationEntityId = ((Integer) it.next()).intValue();
			// 取消发布
			workitemConfig.unpublish(relationEntityId, dbManager);
			// 发布实体
			workitemConfig.publish(relationEntityId, dbManager);
		}
	}

	/*
	 * 获取与当前实体有1:N关系的所有实体IDs
	 * 
	 * @DBManager db @entityId 当前实体ID
	 * 
	 * @return HashSet relationEntityIds
	 */

	private HashSet<Integer> getEntityRelation1N(DBManager db, int entityId) {
		HashSet relationEntityIds = new HashSet();
		// Selects relations in which the given entity is MENTITYID with RELATIONTYPE 1. The other
		// side is read from RENTITYID.
		String sql = "SELECT * FROM ENTITY_REL_ENTITYRELATION WHERE MENTITYID = " + entityId + " AND RELATIONTYPE = 1";
		try {
			// This query variant does not lower-case keys, so the column is read as upper-case
			// RENTITYID.
			Vector vector = db.executeQueryVector3(sql);
			for (int i = 0; i < vector.size(); i++) {
				int rentityId = Integer.parseInt(((Hashtable) vector.get(i)).get("RENTITYID").toString());
				// Self-relations are skipped, and only entities with a published row are kept. For
				// example, for entity 5 related to 5, 7 (published) and 9 (unpublished), the
				// result is {7}. The HashSet collapses duplicate relation rows.
				if (rentityId != entityId) {
					if (isPublish(db, rentityId)) { // 是否已发布
						relationEntityIds.add(rentityId);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			// The method declares no checked exceptions, so failures are wrapped in a
			// RuntimeException that keeps the cause.
			throw new RuntimeException(e.getMessage(), e);
		}
		return relationEntityIds;
	}

	/**
	 * 功能：实体是否已发布
	 */
	private boolean isPublish(DBManager db, int entityId) throws Exception {
		boolean isPublish = false;
		String sqlString = "SELECT COUNT(ENTITYID) FROM ENTITY_PUBLISH WHERE ENTITYID = " + entityId + " AND PUBSTAT = 1";
		// Published means at least one entity_publish row with pubstat 1.
		if (db.executeQueryInt(sqlString) > 0) {
			isPublish = true;
		}
		return isPublish;
	}

	/**
	 * 描述： 功能：取消发布实体信息
	 */

	public void unPublishEntityInfo(DBManager dbManager, String entityID) throws Exception {
		WorkitemConfiguration workitemConfig = new WorkitemConfiguration();
		String sql = "";
		try {
			// Only pubstat really changes, because entityid is set to its own value. If no row
			// exists, nothing is inserted. The status update runs before
			// WorkitemConfiguration.unpublish.
			sql = "update entity_publish set entityid='" + escapeLiteral(entityID) + "',pubstat=0 where entityid='" + escapeLiteral(entityID) + "'";
			dbManager.update(sql);
			workitemConfig.unpublish(Integer.parseInt(entityID), dbManager);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("unPublishEntityInfo() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 描述： 功能：已有新建表单时，是否有必选字段没有加入该表单
	 * 
	 * @param entityID
	 */
	public String isMustinit(DBManager db, String entityID) throws Exception {
		// Required fields are field_sel rows with mustinit '1' whose name is not among the
		// form_field fldname values of this entity's form named "newform".
		StringBuffer sqlBuffer = new StringBuffer();// 新表单中必选字段sql语句

		// 获取实体必选字段
		sqlBuffer.append("select displayname from field_sel left join field_info on field_sel.entityid=field_info.entityid and field_sel.name=field_info.name");
		sqlBuffer.append(" where field_sel.entityid='");
		sqlBuffer.append(escapeLiteral(entityID));
		sqlBuffer.append("' and  mustinit = '1' and field_sel.name not in ");

		// 获取新表单中已经初始化的字段
		sqlBuffer.append("(select fldname from form_field where entityid='");
		sqlBuffer.append(escapeLiteral(entityID));
		sqlBuffer.append("' and name = 'newform')");

		// 判断是否存在新建表单
		String sql = "select count(name) from form_info where entityid = '" + escapeLiteral(entityID) + "' and name='newform'";
		// This count query runs outside the try, so its failure propagates without the log line
		// below. A result of 0 means no new form exists, and the method returns an empty string.
		int ispublish = db.executeQueryInt(sql);
		String returnValue = "";
		try {
			if (ispublish != 0) {
				// 将有必选字段没初始化的字段组成字符串返回
				Vector itemVec = db.executeQueryVector3(sqlBuffer.toString());
				// For missing fields with display names A and B, the result is "[A][B]", which is
				// then wrapped in the prompt. An empty string means nothing is missing.
				returnValue = convertVectorToString(itemVec);
				returnValue = returnValue.trim();
				if (returnValue.length() > 0) {
					returnValue = "字段" + returnValue + "为新建表单必选字段，请在表单中添加。";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("deleteFormInfo() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return returnValue;
	}

	/**
	 * 已有EXCEL导入模板时，是否有必选字段没有加入该模板
	 * 
	 * @param entityID
	 */
	public String isMustinitForExcelTemplate(DBManager db, String entityID) throws Exception {
		// Counts this entity's rows in entity_excelview_field. A template counts as existing when
		// at least one field row is present.
		String sqlString = "select count(entityid)count from entity_excelview_field where entityid='" + escapeLiteral(entityID) + "'";
		StringBuffer sqlBuffer = new StringBuffer();// EXCEL模板中必选字段sql语句
		// 获取实体必选字段
		sqlBuffer.append("select displayname from field_sel left join field_info on field_sel.entityid=field_info.entityid and field_sel.name=field_info.name");
		sqlBuffer.append(" where field_sel.entityid='");
		sqlBuffer.append(escapeLiteral(entityID));
		sqlBuffer.append("' and  mustinit = '1' and field_sel.name not in ");
		// Missing fields are required fields absent from the same entity_excelview_field rows that
		// were counted above.
		sqlBuffer.append("(select fldname from entity_excelview_field where entityid='" + escapeLiteral(entityID) + "')");
		String returnValue = "";
		try {
			int excelViewCount = db.executeQueryInt(sqlString);
			// With no template rows the method returns an empty string without running the field
			// query.
			if (excelViewCount > 0) {
				Vector itemVector = db.executeQueryVector3(sqlBuffer.toString());
				returnValue = convertVectorToString(itemVector);
				returnValue = returnValue.trim();
				if (returnValue.length() > 0) {
					returnValue = "字段" + returnValue + "为EXCEL导入模板必选字段，请在EXCEL导入模板中添加。";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("deleteFormInfo() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return returnValue;
	}

	/**
	 * 将必选字段没初始化的字段组成字符串
	 * 
	 * @param itemVec
	 */
	private String convertVectorToString(Vector itemVec) {
		StringBuffer sb = new StringBuffer();
		for (Enumeration e = itemVec.elements(); e.hasMoreElements();) {
			// Rows come from executeQueryVector3, so the display name is read under the upper-case
			// key DISPLAYNAME.
			Hashtable itemHash = (Hashtable) e.nextElement();
			sb.append("[");
			sb.append((String) itemHash.get("DISPLAYNAME"));
			sb.append("]");
		}
		return sb.toString();
	}

	/**
	 * 描述： 功能：实体信息更新
	 */

	public boolean updateEntityInfo(DBManager dbManager, EntityVO entityVO) throws Exception {
		String entitysql = "";
		// Every column is taken from the VO with quotes doubled. A null getter value is written as
		// the text "null" because escapeLiteral uses String.valueOf.
		entitysql = "update entity_info e set e.etype='" + escapeLiteral(entityVO.getEtype()) + "'," + "e.name='" + escapeLiteral(entityVO.getEntityName()) + "'," + "e.description='"
				+ escapeLiteral(entityVO.getDescription()) + "'," + "e.autocode='" + escapeLiteral(entityVO.getAutoCode()) + "'," + "e.codeprefix='" + escapeLiteral(entityVO.getCodePrefix()) + "',"
				+ "e.codeclass='" + escapeLiteral(entityVO.getCodeClass()) + "'," + "e.displayname='" + escapeLiteral(entityVO.getDisplayName()) + "'" + "where e.entityid='"
				+ escapeLiteral(entityVO.getEntityID()) + "'";

		String statesql = "update entity_stat set openstat='" + escapeLiteral(entityVO.getOpenState()) + "' where entityid='" + escapeLiteral(entityVO.getEntityID()) + "'";
		int resStat = 0;
		try {
			dbManager.update(entitysql);
			// Only this update's row count feeds the return value. When the open state is "0", the
			// entity's entries are then removed through TodayMsgPanelDAO.del4Entity.
			resStat = dbManager.update(statesql);
			// 当实体被停用时
			if ("0".equals(entityVO.getOpenState())) {
				// 从实体消息面板中删除该实体消息
				new TodayMsgPanelDAO(dbManager).del4Entity(Integer.parseInt(entityVO.getEntityID()));
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.error("updateEntityInfo() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + entitysql);
			throw new Exception(e.getMessage());
		}
		// Returns true when the entity_stat update reports a nonzero count, whatever the
		// entity_info update affected.
		return resStat != 0;
	}

	/**
	 * 将值转换为SQL字符串字面量内容（单引号加倍）
	 * 
	 * @param value
	 */
	private static String escapeLiteral(Object value) {
		// For example, O'Brien becomes O''Brien, which is safe to place between single quotes in
		// the SQL text.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * 将查询结果转换为实体信息列表
	 * 
	 * @param vector
	 */
	private List convertVectorToList(Vector vector) {
		List list = new ArrayList();
		Enumeration enType = vector.elements();
		while (enType.hasMoreElements()) {
			Hashtable tmpTy = (Hashtable) enType.nextElement();
			EntityVO entityVO = convertHasToEntityVO(tmpTy);
			list.add(entityVO);
			entityVO = null;
		}
		return list;
	}

	/**
	 * 将一行查询结果转换为实体信息
	 * 
	 * @param tmpTy
	 */
	private EntityVO convertHasToEntityVO(Hashtable tmpTy) {
		EntityVO entityVO = new EntityVO();
		// Type codes 0, 1, 2, 4 and 8 map to fixed Chinese labels, and any other code gets an
		// empty label.
		String tyName = tmpTy.get("etype").toString();

		if ("0".equals(tyName)) {
			entityVO.setEtypename("基本实体");
		} else if ("1".equals(tyName)) {
			entityVO.setEtypename("高层计划");
		} else if ("2".equals(tyName)) {
			entityVO.setEtypename("任务计划");
		} else if ("4".equals(tyName)) {
			entityVO.setEtypename("工作项");
		} else if ("8".equals(tyName)) {
			entityVO.setEtypename("简单对象");
		} else {
			entityVO.setEtypename("");
		}

		// Each value is read with toString under a lower-case key, so the row must come from a
		// lower-case query and hold every one of these columns as non-null.
		entityVO.setEtype(tmpTy.get("etype").toString());
		entityVO.setEntityID(tmpTy.get("entityid").toString());
		entityVO.setDescription(tmpTy.get("description").toString());
		entityVO.setDisplayName(tmpTy.get("displayname").toString());
		entityVO.setEntityName(tmpTy.get("name").toString());
		entityVO.setSysType(tmpTy.get("systype").toString());
		entityVO.setSequencekey(tmpTy.get("sequencekey").toString());
		entityVO.setPublishStat(tmpTy.get("pubstat").toString());
		entityVO.setOpenState(tmpTy.get("openstate").toString());
		entityVO.setAutoCode(tmpTy.get("autocode").toString());
		entityVO.setCodePrefix(tmpTy.get("codeprefix").toString());
		entityVO.setCodeClass(tmpTy.get("codeclass").toString());
		// Both icons are looked up by the entity id parsed as an int, so the id column must be
		// numeric.
		entityVO.setCfgEntityIcon(EntityUtils.getCfgEntityIcon(Integer.parseInt(tmpTy.get("entityid").toString())));
		entityVO.setCfgEntityOpenIcon(EntityUtils.getCfgEntityOpenIcon(Integer.parseInt(tmpTy.get("entityid").toString())));
		return entityVO;
	}

}
