package com.galnevia.process.mywork.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.document.dao.DocumentViewDAO;
import com.galnevia.process.wbs.project.dao.ProjectObjectDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.web.action.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * 新工作：用户已读（或自己创建）的对象记在 entity_newwork_* 表中（objectid, objectinstanceid, userid），
 * 没有记录的即为该用户的新工作。
 * entity_newwork_project 项目/立项，entity_newwork_doc 文档，entity_newwork_wbs 任务，
 * entity_newwork_wands 工作项和简单对象
 */
public class NewWorkDAO {
	private static ILogger log = LoggerManager.getInstance().create(NewWorkDAO.class.getName());

	/**
	 * 新建工作项（或文档，DocumentCreateDAO 传 41）后，创建人记为已读，记在该对象的新工作表中
	 */
	public void addUserForWorkItemNewWork(String entityId, String instanceId, DBManager dbm, String userId) throws Exception {
		addRead(dbm, tableOf(toInt(entityId)), toInt(entityId), instanceId, toInt(userId));
	}

	/**
	 * 新建简单对象后，创建人记为已读
	 */
	public void addUserForSimpleObjNewWork(String entityId, String instanceId, DBManager dbm, String userId) throws Exception {
		addRead(dbm, "entity_newwork_wands", toInt(entityId), instanceId, toInt(userId));
	}

	/**
	 * 新建项目（立项）后，创建人记为已读
	 */
	public void addUserForProjectNewWork(int userId, int objectId, Integer projectId, DBManager dbm) throws Exception {
		addRead(dbm, "entity_newwork_project", objectId, String.valueOf(projectId), userId);
	}

	/**
	 * 将对象记为已读
	 * @param objectID 实体ID
	 * @param ids 逗号分隔的实例ID
	 */
	public void doRead(String objectID, String ids, DBManager dbm, String userId) throws Exception {
		int objectId = toInt(objectID);
		String table = tableOf(objectId);
		String[] idArr = ids == null ? new String[0] : ids.split(",");
		for (int i = 0; i < idArr.length; i++) {
			String id = idArr[i].trim();
			if (id.length() > 0 && !"-1".equals(id)) {
				addRead(dbm, table, objectId, id, toInt(userId));
			}
		}
	}

	/**
	 * 项目（立项）视图列表中用户的新工作
	 */
	public List getProjectNewWork(DBManager dbm, String userId, int objectId, List workViewListData) throws Exception {
		return filterRows(workViewListData, readIds(dbm, "entity_newwork_project", objectId, toInt(userId)), "projectid");
	}

	/**
	 * 文档视图列表中用户的新工作
	 */
	public List getDocNewWork(DBManager dbm, String userId, int objectId, List workViewListData) throws Exception {
		return filterRows(workViewListData, readIds(dbm, "entity_newwork_doc", objectId, toInt(userId)), "id");
	}

	/**
	 * 工作项视图列表中用户的新工作
	 */
	public List getWorkItemNewWork(DBManager dbm, String userId, int objectId, List workViewListData) throws Exception {
		return filterRows(workViewListData, readIds(dbm, "entity_newwork_wands", objectId, toInt(userId)), "id");
	}

	/**
	 * 我的任务树中的新任务（未读且不是自己创建的）
	 * @param myTaskList 项目列表，每项的tasklist为任务列表
	 * @return list: 只含新任务的项目列表, count: 新任务数
	 */
	public Map getWBSNewWork(DBManager dbm, String userId, int objectId, List myTaskList) throws Exception {
		int uid = toInt(userId);
		Set read = readIds(dbm, "entity_newwork_wbs", objectId, uid);
		read.addAll(column(dbm, "select taskid from tk_baseinfo where creator=?", "taskid", uid));
		List list = new ArrayList();
		int count = 0;
		for (int i = 0; myTaskList != null && i < myTaskList.size(); i++) {
			Map project = (Map) myTaskList.get(i);
			List tasks = (List) project.get("tasklist");
			List newTasks = new ArrayList();
			for (int j = 0; tasks != null && j < tasks.size(); j++) {
				Map task = (Map) tasks.get(j);
				if (!read.contains(String.valueOf(task.get("taskid")))) {
					newTasks.add(task);
				}
			}
			if (newTasks.size() > 0) {
				Map p = new HashMap(project);
				p.put("tasklist", newTasks);
				list.add(p);
				count += newTasks.size();
			}
		}
		Map result = new HashMap();
		result.put("list", list);
		result.put("count", String.valueOf(count));
		return result;
	}

	/**
	 * 工作栏：工作项视图查询（entityViewBaseSQL）中新工作的数量
	 */
	public int getWorkPanelNewEntityCount(StringBuffer entityViewBaseSQL, String userId, DBManager dbm, String objectId) throws Exception {
		if (entityViewBaseSQL == null) {
			return 0;
		}
		int uid = toInt(userId);
		return dbm.executeQueryInt("select count(wi.id) from (" + entityViewBaseSQL
				+ ") wi where not exists (select 1 from entity_newwork_wands b where b.objectid=?"
				+ " and wi.id=b.objectinstanceid and b.userid=?) and wi.creatorid!=?", toInt(objectId), uid, uid);
	}

	/**
	 * 工作栏：文档列表中新文档的数量
	 */
	public int getWorkPanelNewDocCount(DBManager dbm, List workViewListData, String userId, String objectId) throws Exception {
		return getDocNewWork(dbm, userId, toInt(objectId), workViewListData).size();
	}

	/**
	 * 用户可访问的项目（立项）中新工作的数量
	 */
	public int getProjectCount(int entityId, UserInfo userInfo, DBManager dbm) throws Exception {
		int uid = toInt(userInfo.getUserID());
		ProjectObjectDAO dao = new ProjectObjectDAO();
		String extra = " and not exists(select ff.objectinstanceid from entity_newwork_project ff where ff.objectid = "
				+ entityId + " and ff.userid = " + uid + " and ff.objectinstanceid=pj.projectID)";
		return dao.getProjectViewNewData4Panel(dbm, entityId, dao.projectWhere(dbm, entityId, uid, ""), extra);
	}

	/**
	 * 我的任务中新任务的数量
	 */
	public int getWBSCount(int entityId, UserInfo userInfo, DBManager dbm) throws Exception {
		int uid = toInt(userInfo.getUserID());
		String where = " and not exists(select ff.objectinstanceid from entity_newwork_wbs ff where ff.objectid = " + entityId
				+ " and ff.objectinstanceid=tk.taskid and ff.userid = " + uid + ")"
				+ " and not exists(select tkc.creator from tk_baseinfo tkc where tkc.taskid=tk.taskid and tkc.creator=" + uid + ")";
		return new MyTaskTreeDao(dbm).getMyTaskTreeList4Panel(uid, where);
	}

	/**
	 * 可访问文档中新文档的数量
	 */
	public int getDocCount(int entityId, UserInfo userInfo, DBManager dbm) throws Exception {
		int uid = toInt(userInfo.getUserID());
		String where = " and not exists (select 1 from entity_newwork_doc b where b.objectid=" + entityId
				+ " and a.docid=b.objectinstanceid and b.userid=" + uid + ") and a.creator!=" + uid;
		return new DocumentViewDAO(dbm).getDocumentViewData4Panel(entityId, new Hashtable(), new Hashtable(), uid, where);
	}

	/**
	 * 指派给用户、不是自己创建且未读的工作项数量
	 */
	public int getEntityCount(int entityId, UserInfo userInfo, DBManager dbm) throws Exception {
		if (new WorkitemConfiguration().getWorkitem(entityId) == null) {
			return 0;
		}
		int uid = toInt(userInfo.getUserID());
		String table = EntityUtils.getTableNameHeader(entityId) + "_" + entityId;
		return dbm.executeQueryInt("select count(wi.id) from " + table + " wi where wi.delflag=0 and wi.assignto=?"
				+ " and wi.creator!=? and not exists (select 1 from entity_newwork_wands b where b.objectid=?"
				+ " and wi.id=b.objectinstanceid and b.userid=?)", String.valueOf(uid), uid, entityId, uid);
	}

	private String tableOf(int objectId) {
		if (objectId == 0 || objectId == 1) {
			return "entity_newwork_project";
		} else if (objectId == 41) {
			return "entity_newwork_doc";
		} else if (EntityUtils.isWBSObject(objectId)) {
			return "entity_newwork_wbs";
		}
		return "entity_newwork_wands";
	}

	private void addRead(DBManager dbm, String table, int objectId, String instanceId, int userId) throws Exception {
		long id = Long.parseLong(instanceId.trim());
		if (dbm.executeQueryInt("select count(*) from " + table + " where objectid=? and objectinstanceid=? and userid=?",
				objectId, id, userId) == 0) {
			dbm.update("insert into " + table + "(objectid,objectinstanceid,userid) values(?,?,?)", objectId, id, userId);
		}
	}

	private Set readIds(DBManager dbm, String table, int objectId, int userId) throws Exception {
		return column(dbm, "select objectinstanceid from " + table + " where objectid=? and userid=?", "objectinstanceid",
				objectId, userId);
	}

	private Set column(DBManager dbm, String sql, String col, Object... args) throws Exception {
		Set set = new HashSet();
		Vector v = dbm.executeQueryVector3LowerCase(sql, args);
		for (int i = 0; i < v.size(); i++) {
			Object o = ((Map) v.get(i)).get(col);
			if (o != null) {
				set.add(o.toString().trim());
			}
		}
		return set;
	}

	/**
	 * 去掉已读的行；行为字段列表（WorkitemFormField），按字段idField取实例ID
	 */
	private List filterRows(List rows, Set read, String idField) {
		List result = new ArrayList();
		for (int i = 0; rows != null && i < rows.size(); i++) {
			List row = (List) rows.get(i);
			String id = null;
			for (int j = 0; j < row.size(); j++) {
				WorkitemFormField f = (WorkitemFormField) row.get(j);
				if (idField.equalsIgnoreCase(f.getName())) {
					id = f.getValue();
					break;
				}
			}
			if (id == null || !read.contains(id.trim())) {
				result.add(row);
			}
		}
		return result;
	}

	private static int toInt(String s) {
		return Integer.parseInt(s.trim());
	}
}
