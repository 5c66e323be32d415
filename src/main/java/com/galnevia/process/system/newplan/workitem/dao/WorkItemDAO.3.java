package com.galnevia.process.system.newplan.workitem.dao;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.document.attachments.bean.EntityFileSupporter;
import com.galnevia.process.org.bean.DefaultVCComponent;
import com.galnevia.process.org.bean.VCAccessJoinSQL;
import com.galnevia.process.org.bean.VCEntityAccessChecker;
import com.galnevia.process.system.workitem.vo.EntityRelation;
import com.galnevia.process.treeView.dao.TreeViewRunDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemFieldType;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemView;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * 工作项数据访问层。
 */
public class WorkItemDAO {
	private ILogger log = LoggerManager.getInstance().create(WorkItemDAO.class.getName());
	private DBManager dbm;

	private static boolean isSortColumn(String sortField) {
		return sortField != null && sortField.matches("[A-Za-z_][A-Za-z0-9_.]*");
	}

	private static String sortDirection(String sortOrder) {
		if (sortOrder == null) {
			return "";
		}
		String order = sortOrder.trim();
		return ("asc".equalsIgnoreCase(order) || "desc".equalsIgnoreCase(order)) ? order : "";
	}

	public Vector getSimpobjRoleAccess(DBManager dbm, int entityId, int objectid)
			throws Exception {
		Vector vec = new Vector();
		String sql = "select s1.roleid,s1.userid,(select ou.username from org_userinfo ou  where ou.userid=s1.userid and ou.delflag=0)username from "
				+ EntityUtils.getTableName(entityId) + "_access s1 where id = " + objectid;
		try {
			vec = dbm.executeQueryVector3(sql);
			if (vec == null) {
				vec = new Vector();
			}
			return vec;
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		}
	}

	public Vector getRoleList(DBManager dbm, String componentId) throws Exception {
		Vector vec = new Vector();
		// 转义单引号，防止SQL注入
		String safeComponentId = String.valueOf(componentId).replace("'", "''");
		String sql = "select roleid,rolename from org_role where roletypeid=20 and delflag=0 and  roleid in (select distinct roleid from org_roleaccess where componentid='"+safeComponentId+"')";
		try {
			vec = dbm.executeQueryVector3(sql);
			if (vec == null) {
				vec = new Vector();
			}
			return vec;
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		}
	}

	/**
	 * 
	 * @param realUserId
	 * @param view
	 * @param pageMax
	 * @param number
	 * @param sortField
	 * @param sortOrder
	 * @param fieldMap
	 * @param searchConditions
	 *            搜索条件
	 * @param baseConditions
	 *            基础过滤条件
	 * @param params
	 * @param options
	 * @return
	 * @throws Exception
	 */
	public ArrayList getWorkViewListData2(int realUserId,
			WorkitemView view, int pageMax, int number, String sortField, String sortOrder, Hashtable fieldMap,
			Hashtable searchConditions, Hashtable baseConditions, HashMap params,
			HashMap<String, Object> options) throws Exception {
		return getWorkViewListData2(realUserId, view, pageMax, number, sortField, sortOrder, fieldMap, searchConditions, baseConditions, params,
				options, null);
	}

	/**
	 * 获取查询语句 的sql
	 * 
	 * @param realUserId
	 * @param view
	 * @param pageMax
	 * @param number
	 * @param sortField
	 * @param sortOrder
	 * @param fields
	 * @param condition
	 *            搜索条件
	 * @param baseConditions
	 *            基础过滤条件
	 * @param params
	 * @param options
	 * @return
	 * @throws Exception
	 */
	public StringBuffer getWorkViewListData2SQL(int realUserId, WorkitemView view, int pageMax,
			int number, String sortField, String sortOrder, Hashtable fields, Hashtable condition,
			Hashtable baseConditions, HashMap params, HashMap<String, Object> options) throws Exception {
		int entityid = view.getEntityid();

		// 树型视图ID
		String treeViewId = options.get("treeViewID") == null ? "" : options.get("treeViewID").toString();

		StringBuffer query = new StringBuffer();
		StringBuffer sqlbuf = new StringBuffer();
		sqlbuf.append("SELECT a.ID, a.entityid, a.code,a.NAME, a.description,");
		sqlbuf.append(
				"(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		sqlbuf.append(
				"(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		sqlbuf.append("(select username from org_userinfo where userid = a.owner) as owner,a.owner ownerid,");
		sqlbuf.append(
				"(select username from org_userinfo where userid = a.creator) as creator,a.creator as creatorid,a.createdate,");
		sqlbuf.append(
				"(select username from org_userinfo where userid = a.modifyperson) as modifyperson,a.modifydate, ");
		sqlbuf.append(
				"(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		sqlbuf.append(
				"(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
		sqlbuf.append("(select username from org_userinfo where userid = (select sa.userid from "
				+ EntityUtils.getTableName(entityid)
				+ "_access sa where exists (select oer.roleid from org_entity_role oer where sa.roleid=oer.roleid and entityid="
				+ entityid + " and oer.principal=1 and sa.id=a.id ))) principal,");
		// 按VC组件权限过滤
		VCEntityAccessChecker vcAccess = new VCEntityAccessChecker(dbm, entityid, realUserId);
		VCAccessJoinSQL userAccessJoinSQL = vcAccess.getNamedRoleCheckJoinSQL(
				DefaultVCComponent.getProperty(entityid), "a.id");
		VCAccessJoinSQL deptAccessJoinSQL = vcAccess.getSumRoleCheckJoinSQL(
				DefaultVCComponent.getProperty(entityid), "a.departmentid");

		sqlbuf.append("a.delflag,b.*");
		sqlbuf.append(" FROM " + EntityUtils.getTableName(entityid) + " a join ");
		EntityFileSupporter entityFileSupporter = new EntityFileSupporter(entityid);
		sqlbuf.append("(" + entityFileSupporter.entityExtraView() + ") b on a.ID = b.itemid ");
		sqlbuf.append(userAccessJoinSQL.getSql());
		sqlbuf.append(deptAccessJoinSQL.getSql());
		sqlbuf.append(" WHERE a.delflag = 0 ");
		// =1,表示查询子菜单数据
		if (((String) params.get("loadmenudata")).equals("1")) {
			EntityRelation relation = (EntityRelation) params.get("relation");
			String iid = (String) params.get("iid");
			sqlbuf.append(" and b.").append(relation.getRPropName()).append("=").append(Long.parseLong(iid.trim()));
		}
		makeSearchCondition(baseConditions, sqlbuf);
		makeSearchCondition(condition, sqlbuf);
		query.append("select *");
		query.append(" from (" + sqlbuf.toString() + ") wi where 1=1");

		// 允许外部添加搜索条件
		Hashtable outSideAndHT = (Hashtable) params.get("outSide4SimpObj");
		if (outSideAndHT != null) {
			makeSearchCondition(outSideAndHT, query);
		}
		return query;
	}

	/**
	 * 获取面板计数查询语句 的sql
	 * 
	 * @param realUserId
	 * @param entityid
	 * @param condition
	 *            搜索条件
	 * @param componentId
	 *            为"newWork"时只统计当前用户未读且非本人创建的记录
	 * @return
	 * @throws Exception
	 */
	public StringBuffer getWorkViewListData2SQL4Panel(int realUserId, int entityid, Hashtable condition,
			String componentId) throws Exception {

		StringBuffer query = new StringBuffer();
		StringBuffer sqlbuf = new StringBuffer();
		sqlbuf.append("SELECT a.ID, a.entityid, a.code,a.NAME, a.departmentid,a.creator as creatorid,");
		sqlbuf.append("(select username from org_userinfo where userid = a.owner) as owner,a.owner ownerid,");
		// 按VC组件权限过滤
		VCEntityAccessChecker vcAccess = new VCEntityAccessChecker(dbm, entityid, realUserId);
		VCAccessJoinSQL userAccessJoinSQL = vcAccess.getNamedRoleCheckJoinSQL(
				DefaultVCComponent.getProperty(entityid), "a.id");
		VCAccessJoinSQL deptAccessJoinSQL = vcAccess.getSumRoleCheckJoinSQL(
				DefaultVCComponent.getProperty(entityid), "a.departmentid");
		sqlbuf.append("a.delflag");
		sqlbuf.append(" FROM " + EntityUtils.getTableName(entityid) + " a ");
		sqlbuf.append(userAccessJoinSQL.getSql());
		sqlbuf.append(deptAccessJoinSQL.getSql());
		sqlbuf.append(" WHERE a.delflag = 0 ");
		makeSearchCondition(condition, sqlbuf);

		query.append("select count(wi.id)");
		query.append(" from (" + sqlbuf.toString() + ") wi ");
		if ("newWork".equals(componentId)) {
			query.append(
					" where not exists (select 1 from entity_newwork_wands b where wi.entityid=b.objectid and wi.id=b.objectinstanceid and b.userid="
							+ realUserId + ") and wi.creatorid!=" + realUserId);
		}
		return query;
	}

	/**
	 * 分页查询工作项视图列表数据
	 * 
	 * @param realUserId
	 * @param view
	 * @param pageMax
	 * @param number
	 * @param sortField
	 * @param sortOrder
	 * @param fieldMap
	 * @param searchConditions
	 *            搜索条件
	 * @param baseConditions
	 *            基础过滤条件
	 * @param params
	 * @param options
	 * @param operation
	 *            为"workPanelEntityCount"时直接返回查询结果
	 * @return
	 * @throws Exception
	 */
	public ArrayList getWorkViewListData2(int realUserId,
			WorkitemView view, int pageMax, int number, String sortField, String sortOrder, Hashtable fieldMap,
			Hashtable searchConditions, Hashtable baseConditions, HashMap params,
			HashMap<String, Object> options, String operation) throws Exception {
		ArrayList list = new ArrayList();
		WorkitemFormField field_record;
		WorkitemFormField field_wi;
		int entityid = view.getEntityid();

		// 树型视图查询参数
		String treeViewId = options.get("treeViewID") == null ? "" : options.get("treeViewID").toString();
		String treeType = options.get("viewType") == null ? "" : options.get("viewType").toString();
		// 树型查询字段
		TreeViewRunDAO prd = null;
		List fields = null;
		if (treeViewId.equals("")) {
			fields = view.getFieldList();
		} else {
			prd = new TreeViewRunDAO(dbm);
			fields = prd.getEntityViewField(treeViewId, String.valueOf(entityid));
		}
		if (!treeViewId.equals("") && treeType.equals("1")) {
			fields = new WorkitemConfiguration().getWorkitem(entityid).getView("rstview").getFieldList();
			sortField = "";
		}
		StringBuffer query = new StringBuffer();
		ArrayList<String> custTypeName = new ArrayList<String>(0);
		custTypeName.add("opendate");
		custTypeName.add("closedate");
		custTypeName.add("reqstartdate");
		custTypeName.add("reqfinishdate");
		custTypeName.add("planstartdate");
		custTypeName.add("planfinishdate");
		custTypeName.add("actualstartdate");
		custTypeName.add("actualfinishdate");
		custTypeName.add("createdate");
		custTypeName.add("modifydate");
		StringBuffer sqlbuf = getWorkViewListData2SQL(realUserId, view, pageMax, number, sortField, sortOrder, fieldMap,
				searchConditions, baseConditions, params, options);
		StringBuffer countsql = new StringBuffer();
		countsql.append(sqlbuf);
		if (treeViewId.equals("")) {
			if (sortField.equals("") || !isSortColumn(sortField)) {
				sqlbuf.append(" order by wi.id");
			} else {
				sqlbuf.append(" order by " + sortField + " " + sortDirection(sortOrder));
			}
		} else {
			sqlbuf.append(" order by NAME");
		}

		try {
			log.info("工作项列表[sql]：" + sqlbuf.toString());
			Vector<Hashtable<String, String>> objVect = dbm.executeQueryVector4(sqlbuf.toString(), pageMax, number);
			int i = 0;
			int itemid = -1;

			if (operation != null && "workPanelEntityCount".equals(operation)) {
				return new ArrayList(objVect);
			}
			for (Hashtable<String, String> tempvector : objVect) {
				String[] keys = (String[]) tempvector.keySet().toArray(new String[tempvector.keySet().size()]);

				itemid = Integer.parseInt((String) ((Hashtable<String, String>) tempvector).get("ID").toString());
				List<WorkitemFormField> row = new ArrayList<WorkitemFormField>();
				for (int k = 0; k < keys.length; k++) {

					String fieldName = (String) keys[k];

					for (i = 0; i < fields.size(); i++) {
						field_record = ((WorkitemFormField) fields.get(i));
						if (field_record.getName().equals("id".toUpperCase()))
							continue;
						if (fieldName.equals(field_record.getName().toUpperCase())) {

							field_wi = new WorkitemFormField();
							field_wi.setDisplayName(field_record.getDisplayName());
							field_wi.setName(field_record.getName());

							WorkitemField wf = (WorkitemField) fieldMap.get(field_record.getName());
							WorkitemFieldType wft = wf.getType();
							if ((wft.getDatatype() != 8) && !custTypeName.contains(field_record.getName())) {
								field_wi.setValue(tempvector.get(fieldName).toString());
							} else {
								if (!tempvector.get(fieldName).toString().equals("")) {

									field_wi.setValue(
											DateUtil.convertStringToString2(tempvector.get(fieldName).toString()));
								}
							}
							field_wi.setWidth(field_record.getWidth());
							if (wf.getSystype() == 0) {
								EntityUtils.setEntityListFieldValue(wft, field_wi, dbm, (Hashtable) tempvector,
										fieldName, entityid, field_wi);
							}
							if (!treeViewId.equals("") && !treeType.equals("1")) {
								field_wi.setName(field_record.getDescription());
							}
							row.add(field_wi);
						} else if (fieldName.equals("OWNER")) {
							field_wi = new WorkitemFormField();
							field_wi.setDisplayName("所有者");
							field_wi.setName("owner");
							field_wi.setValue(((String) tempvector.get(fieldName).toString()));
							field_wi.setWidth("80");
							row.add(field_wi);
						}
					}
					if (fieldName.equals("ID")) {
						field_wi = new WorkitemFormField();
						field_wi.setDisplayName("记录ID");
						field_wi.setName("id");
						field_wi.setValue(((String) tempvector.get(fieldName).toString()));
						field_wi.setWidth("80");
						row.add(field_wi);
					}
				}
				// 添加树型字段
				if (!treeViewId.equals("")) {
					prd.addTreeViewField(((String) tempvector.get("ID").toString()), row, entityid, options);
				}

				list.add(row);
			}
			StringBuffer countsqlbuf = new StringBuffer();
			countsqlbuf.append("select count(*) as rowTotal from (");
			countsqlbuf.append(countsql.toString());
			countsqlbuf.append(")");
			int rowcount = dbm.executeQueryInt(countsqlbuf.toString());
			setPageTotal(rowcount, number);

			return list;

		} catch (SQLException sqlexception) {
			sqlexception.printStackTrace();
			log.fatal(sqlexception.getMessage());
			throw sqlexception;
		} catch (Exception err) {
			err.printStackTrace();
			log.fatal(err.getMessage());
			throw err;
		}

	}

	public int getWorkViewListData24Panel(int user, int entityid, Hashtable condition, String componentId)
			throws Exception {
		int i = 0;
		try {
			StringBuffer sqlbuf = getWorkViewListData2SQL4Panel(user, entityid, condition, componentId);
			i = dbm.executeQueryInt(sqlbuf.toString());
		} catch (SQLException sqlexception) {
			sqlexception.printStackTrace();
			log.fatal(sqlexception.getMessage());
			throw sqlexception;
		} catch (Exception err) {
			err.printStackTrace();
			log.fatal(err.getMessage());
			throw err;
		}
		return i;
	}

	/**
	 * 供工作项关系使用
	 * 
	 * @param user
	 * @param view
	 * @param pageMax
	 * @param number
	 * @param sortField
	 * @param sortOrder
	 * @param fieldMap
	 * @param aCondition
	 * @param wiCondition
	 * @param options
	 * @return
	 * @throws Exception
	 */
	public ArrayList getWorkViewListData2ForRel(int user, WorkitemView view,
			int pageMax, int number, String sortField, String sortOrder, Hashtable fieldMap, String aCondition,
			String wiCondition, HashMap<String, Object> options) throws Exception {
		ArrayList list = new ArrayList();
		WorkitemFormField field_record;
		WorkitemFormField field_wi;
		int entityid = view.getEntityid();

		// 树型视图查询参数
		String treeViewId = options.get("treeViewID") == null ? "" : options.get("treeViewID").toString();
		String treeType = options.get("viewType") == null ? "" : options.get("viewType").toString();
		// 树型查询字段
		TreeViewRunDAO prd = null;
		List fields = null;
		if (treeViewId.equals("")) {
			fields = view.getFieldList();
		} else {
			prd = new TreeViewRunDAO(dbm);
			fields = prd.getEntityViewField(treeViewId, String.valueOf(entityid));
		}
		if (!treeViewId.equals("") && treeType.equals("1")) {
			view = new WorkitemConfiguration().getWorkitem(entityid).getView("rstview");
			fields = view.getFieldList();
			sortField = "";
		}
		StringBuffer query = new StringBuffer();
		StringBuffer countsql = new StringBuffer();
		ArrayList<String> custTypeName = new ArrayList<String>(0);
		custTypeName.add("opendate");
		custTypeName.add("closedate");
		custTypeName.add("reqstartdate");
		custTypeName.add("reqfinishdate");
		custTypeName.add("planstartdate");
		custTypeName.add("planfinishdate");
		custTypeName.add("actualstartdate");
		custTypeName.add("actualfinishdate");
		custTypeName.add("createdate");
		custTypeName.add("modifydate");

		StringBuffer sqlbuf = new StringBuffer();
		sqlbuf.append("SELECT a.ID, a.entityid, a.code,a.NAME, a.description,");
		sqlbuf.append(
				"(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		sqlbuf.append(
				"(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		sqlbuf.append("(select username from org_userinfo where userid = a.owner) as owner,");
		sqlbuf.append(
				"(select username from org_userinfo where userid = a.creator) as creator,a.createdate,");
		sqlbuf.append(
				"(select username from org_userinfo where userid = a.modifyperson) as modifyperson,a.modifydate, ");
		sqlbuf.append(
				"(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		sqlbuf.append(
				"(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
		sqlbuf.append("(select username from org_userinfo where userid = (select sa.userid from "
				+ EntityUtils.getTableName(entityid) + "_access sa where exists (select oer.roleid from org_entity_role oer where sa.roleid=oer.roleid and entityid="+entityid+" and oer.principal=1 and sa.id=a.id))) principal,");
		// 按VC组件权限过滤
		VCEntityAccessChecker vcAccess = new VCEntityAccessChecker(dbm, entityid, user);
		VCAccessJoinSQL userAccessJoinSQL = vcAccess.getNamedRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid), "a.id");
		VCAccessJoinSQL deptAccessJoinSQL = vcAccess.getSumRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid), "a.departmentid");
		sqlbuf.append("a.delflag,b.*");
		sqlbuf.append(" FROM " + EntityUtils.getTableName(entityid) + " a join ");
		EntityFileSupporter entityFileSupporter = new EntityFileSupporter(entityid);
		sqlbuf.append("(" + entityFileSupporter.entityExtraView() + ") b on a.ID = b.itemid ");
		sqlbuf.append(userAccessJoinSQL.getSql());
		sqlbuf.append(deptAccessJoinSQL.getSql());
		sqlbuf.append(" WHERE a.delflag = 0 ");
		sqlbuf.append(aCondition);
		query.append("select *");
		query.append(" from (" + sqlbuf.toString() + ")");
		query.append(" wi");
		query.append(" where 1 = 1 ").append(wiCondition);
		countsql.append(query);
		if (treeViewId.equals("")) {
			if (sortField.equals("") || !isSortColumn(sortField)) {
				query.append(" order by " + "id");
			} else {
				query.append(" order by " + sortField + " " + sortDirection(sortOrder));
			}
		} else {
			query.append(" order by NAME");
		}

		try {
			log.info("工作项列表[sql]：" + query.toString());
			Vector<Hashtable<String, String>> objVect = dbm.executeQueryVector4(query.toString(), pageMax, number);
			int i = 0;
			int itemid = -1;

			for (Hashtable<String, String> tempvector : objVect) {
				String[] keys = (String[]) tempvector.keySet().toArray(new String[tempvector.keySet().size()]);

				itemid = Integer.parseInt((String) ((Hashtable<String, String>) tempvector).get("ID").toString());
				List<WorkitemFormField> row = new ArrayList<WorkitemFormField>();
				for (int k = 0; k < keys.length; k++) {

					String fieldName = (String) keys[k];

					for (i = 0; i < fields.size(); i++) {
						field_record = ((WorkitemFormField) fields.get(i));
						if (field_record.getName().equals("id".toUpperCase()))
							continue;
						if (fieldName.equals(field_record.getName().toUpperCase())) {

							field_wi = new WorkitemFormField();
							field_wi.setDisplayName(field_record.getDisplayName());
							field_wi.setName(field_record.getName());

							WorkitemField wf = (WorkitemField) fieldMap.get(field_record.getName());
							WorkitemFieldType wft = wf.getType();
							if ((wft.getDatatype() != 8) && !custTypeName.contains(field_record.getName())) {
								field_wi.setValue(tempvector.get(fieldName).toString());
							} else {
								if (!tempvector.get(fieldName).toString().equals("")) {

									field_wi.setValue(
											DateUtil.convertStringToString2(tempvector.get(fieldName).toString()));
								}
							}
							field_wi.setWidth(field_record.getWidth());
							if (wf.getSystype() == 0) {
								EntityUtils.setEntityListFieldValue(wft, field_wi, dbm, (Hashtable) tempvector,
										fieldName, entityid, field_wi);
							}
							if (!treeViewId.equals("") && !treeType.equals("1")) {
								field_wi.setName(field_record.getDescription());
							}
							row.add(field_wi);
						} else if (fieldName.equals("OWNER")) {
							field_wi = new WorkitemFormField();
							field_wi.setDisplayName("所有者");
							field_wi.setName("owner");
							field_wi.setValue(((String) tempvector.get(fieldName).toString()));
							field_wi.setWidth("80");
							row.add(field_wi);
						}
					}
					if (fieldName.equals("ID")) {
						field_wi = new WorkitemFormField();
						field_wi.setDisplayName("记录ID");
						field_wi.setName("id");
						field_wi.setValue(((String) tempvector.get(fieldName).toString()));
						field_wi.setWidth("80");
						row.add(field_wi);
					}
				}
				// 添加树型字段
				if (!treeViewId.equals("")) {
					prd.addTreeViewField(((String) tempvector.get("ID").toString()), row, entityid, options);
				}

				list.add(row);
			}
			StringBuffer countsqlbuf = new StringBuffer();
			countsqlbuf.append("select count(*) as rowTotal from (");
			countsqlbuf.append(countsql.toString());
			countsqlbuf.append(")");
			int rowcount = dbm.executeQueryInt(countsqlbuf.toString());
			setPageTotal(rowcount, number);

			return list;
		} catch (SQLException sqlexception) {
			sqlexception.printStackTrace();
			log.fatal(sqlexception.getMessage());
			throw sqlexception;
		} catch (Exception err) {
			err.printStackTrace();
			log.fatal(err.getMessage());
			throw err;
		}

	}
}
