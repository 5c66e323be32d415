/*
 * Lists the users in a chosen department scope together with the work items assigned to them, as a
 * flat sequence in which each user row is followed by that user's items. Two SQL builders produce
 * the same user filter. One is ordered by username and drives the user query; the other is
 * unordered and is nested inside the work item query and the row count. The work item query is a
 * union over the main tables of configured work item entities, with type, status, class and owner
 * names added. The paged method also stores row and page totals in instance fields, so the getters
 * reflect the last paged call on this object; the export method leaves them untouched.
 */
package com.galnevia.process.system.resourcemanage.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.resourcemanage.vo.WorkItemVOForResourceManage;
import com.galnevia.process.workitem.config.WorkitemConfiguration;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ResourceWorkItemDAO {


	/**
	 * Number of pages from the last paged query; it stays zero until getResourceWorkItemData has
	 * run on this object.
	 */
	private int pageTotal;
	/**
	 * Count of matching users, not work items, from the last paged query; getRowTotal returns it.
	 */
	private int rowTotla;
	private ILogger log = LoggerManager.getInstance().create(ResourceWorkItemDAO.class.getName());

	public int getPageTotal() {
		return pageTotal;
	}

	public int getRowTotal() {
		return rowTotla;
	}

	/**
	 * Turns a comma list, with or without surrounding parentheses, into an SQL IN list. A value
	 * wrapped in single quotes is unwrapped and its doubled quotes collapsed; integers are then
	 * written bare and everything else is requoted with its quotes doubled. For example ('a',
	 * '12', 3) becomes ('a',12,3). An input of () yields ('') because splitting an empty string
	 * gives one empty part.
	 */
	private String toInList(String ids) {
		String s = ids.trim();
		if (s.startsWith("(") && s.endsWith(")")) {
			s = s.substring(1, s.length() - 1);
		}
		StringBuffer buf = new StringBuffer("(");
		String[] parts = s.split(",");
		for (int i = 0; i < parts.length; i++) {
			String v = parts[i].trim();
			if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
				v = v.substring(1, v.length() - 1).replace("''", "'");
			}
			if (i > 0) {
				buf.append(",");
			}
			// The regex allows only an optional minus sign followed by digits, so values such as
			// 1.5 or +3 are quoted as text.
			if (v.matches("-?\\d+")) {
				buf.append(v);
			} else {
				buf.append("'").append(v.replace("'", "''")).append("'");
			}
		}
		buf.append(")");
		return buf.toString();
	}

	/**
	 * Stores the row count and rounds the page count up. With 25 rows at 10 per page, 25/10 = 2
	 * with remainder 5, so there are 3 pages; 0 rows gives 0 pages. rowsOfPage must be nonzero,
	 * since the modulo would throw ArithmeticException.
	 */
	private void setPageTotal(int rowCount, int rowsOfPage) {
		rowTotla = rowCount;
		if (rowCount % rowsOfPage == 0)
			pageTotal = rowCount / rowsOfPage;
		else {
			pageTotal = rowCount / rowsOfPage + 1;
		}
	}

	/**
	 * 根据传的参数得到所有数据(导出用)
	 *
	 * @param userinfo
	 *            当前登陆人的用户ID
	 * @param curDepartmentId
	 *            当前所在组织的ID
	 * @param isContain
	 *            是否包含子部门
	 * @param strName
	 *            查询字符串
	 * @param authIds
	 *            查询条件中的权限角色资源属性
	 * @return 返回符合条件的用户信息列表
	 * @throws Exception
	 * @method getResourceWorkItemDataForExport
	 */
	public Vector getResourceWorkItemDataForExport(DBManager dbmanager,
			int userinfo, int curDepartmentId, boolean isContain,
			String strName, String authIds) throws Exception {
		Vector vResult = new Vector();

		try {
			// The ordered SQL drives the user rows; the unordered copy is nested into the work
			// item query so that only items assigned to these users are fetched.
			String userDptSql = getUserDptSql(dbmanager, userinfo,
					curDepartmentId, isContain, strName, authIds);
			String userDptSql2 = getUserDptSql2(dbmanager, userinfo,curDepartmentId, isContain, strName, authIds);
			log.info("sql 语句:" + userDptSql);
			Vector vWorkItemData = getWorkItemData(dbmanager,userDptSql2);

			// All matching users are loaded at once, with no paging, and the page totals are not
			// updated.
			Vector vData = dbmanager.executeQueryVector3(userDptSql);

			// 根据工作项获得相关字段填充VO
			if (vData != null && vData.size() != 0) {
				for (int i = 0; i < vData.size(); i++) {
					Hashtable hData = (Hashtable) vData.get(i);
					String userid = hData.get("userid".toUpperCase()).toString();

					WorkItemVOForResourceManage userVo = new WorkItemVOForResourceManage();
					Vector vChild = new Vector();
					if (vWorkItemData != null && vWorkItemData.size() != 0) {
						for (int j = 0; j < vWorkItemData.size(); j++) {
							Hashtable hWorkItemData = (Hashtable) vWorkItemData.get(j);

							// Matching compares the string forms of userid and assignto, so every
							// work item is scanned once per user row.
							if (userid.equals(hWorkItemData.get("assignto".toUpperCase()).toString())) {
								//将此工作项的名称存放到名称2中
								String wkName = hWorkItemData.get("name".toUpperCase()).toString();
								
								// The item's own name moves to NAME2 and NAME is blanked, while
								// the user row below gets the username in NAME and a blank NAME2.
								// The export thus puts user names and item names in separate
								// columns. The Hashtable from the query result is changed in
								// place.
								hWorkItemData.remove("name".toUpperCase());
								hWorkItemData.put("NAME2",wkName);
								hWorkItemData.put("NAME","");
								vChild.add(hWorkItemData);
							}
						}
					}

					hData.put("NAME2","");
					hData.put("NAME",hData.get("username".toUpperCase()).toString());
					// The user row is added before its items, so each user is directly followed by
					// the work items assigned to them, in the name order of the work item query.
					vResult.add(hData);

					// 有工作项信息
					if (vChild != null && vChild.size() != 0) {
						for (int k = 0; k < vChild.size(); k++) {
							vResult.addElement(vChild.get(k));
						}
					}

					vChild.removeAllElements();
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			log.error("工作项承担明细列表错误！", e);
			// Failures are logged and rethrown wrapped in a new Exception, which keeps the
			// original as its cause.
			throw new Exception(e);
		}	
		return vResult;
	}

	/**
	 * 根据传的参数得到所有数据(分页用)
	 *
	 * @param userinfo
	 *            当前登陆人的用户ID
	 * @param curDepartmentId
	 *            当前所在组织的ID
	 * @param isContain
	 *            是否包含子部门
	 * @param strName
	 *            查询字符串
	 * @param authIds
	 *            查询条件中的权限角色资源属性
	 * @param startIndex
	 *            起始页
	 * @param pageSize
	 *            每页最多数
	 * @return 返回符合条件的用户信息列表
	 * @throws Exception
	 * @method getResourceWorkItemData
	 */
	public Vector getResourceWorkItemData(DBManager dbmanager, int userinfo,
			int curDepartmentId, boolean isContain, String strName,
			String authIds, int startIndex, int pageSize) throws Exception {
		Vector vResult = new Vector();
		try {
			String userDptSql = getUserDptSql(dbmanager, userinfo,
					curDepartmentId, isContain, strName, authIds);
			
			String userDptSql2 = getUserDptSql2(dbmanager, userinfo,curDepartmentId, isContain, strName, authIds);
			
			
			log.info("sql 语句:" + userDptSql);
			// Work items are fetched for every matching user, not only those on the current page,
			// and are then filtered per user in the loop below.
			Vector vWorkItemData = getWorkItemData(dbmanager,userDptSql2);

			// Only this page of users is loaded, as selected by startIndex and pageSize.
			Vector vData = dbmanager.executeQueryVector4(userDptSql,
					startIndex, pageSize);
			
			// The total counts users from the unordered filter, so pageTotal and rowTotal describe
			// pages of users, not the mixed user and work item rows returned.
			String sqlall = "select count(*) from (" + userDptSql2 + ")";
			sqlall =dbmanager.executeQueryInt(sqlall)+"";
			setPageTotal(Integer.parseInt(sqlall), pageSize);

			// 根据工作项获得相关字段填充VO
			if (vData != null && vData.size() != 0) {
				for (int i = 0; i < vData.size(); i++) {
					Hashtable hData = (Hashtable) vData.get(i);
					String userid = hData.get("userid".toUpperCase()).toString();

					WorkItemVOForResourceManage userVo = new WorkItemVOForResourceManage();
					// The u prefix keeps a user's tree id apart from work item ids, which are used
					// bare; work item nodes point back to this id through _parent. The string null
					// marks the user as a root node.
					userVo.set_id("u" + userid);
					boolean bnochild = true;
					userVo.set_parent("null");
					userVo.setCode("");
					userVo.setDescription("");
					userVo.setEntityid(7);
					userVo.setId(Integer.parseInt(hData.get("userid".toUpperCase())
							.toString()));
					userVo.setName(hData.get("username".toUpperCase()).toString());
					userVo.setObjectstat(0);
					userVo.setObjectstatname("");
					userVo.setObjecttype(0);
					userVo.setObjecttypename("");
					userVo.setOwner(0);
					userVo.setOwnername("");
					userVo.setType(0);
					userVo.setTypename("");

					Vector vChild = new Vector();
					if (vWorkItemData != null && vWorkItemData.size() != 0) {
						for (int j = 0; j < vWorkItemData.size(); j++) {
							Hashtable hWorkItemData = (Hashtable) vWorkItemData
									.get(j);

							if (userid.equals(hWorkItemData.get("assignto"
									.toUpperCase()).toString())) {
								// Any matching item makes the user node a non-leaf; _is_leaf is
								// set from this flag after the scan.
								bnochild = false;
								WorkItemVOForResourceManage workVo = new WorkItemVOForResourceManage();
								workVo.set_id(hWorkItemData.get("id".toUpperCase())
										.toString());
								workVo.set_is_leaf("true");
								workVo.set_parent("u" + userid);
								workVo.setCode(hWorkItemData.get("code".toUpperCase())
										.toString());
								workVo.setDescription(hWorkItemData.get(
										"description".toUpperCase()).toString());
								workVo.setEntityid(Integer.parseInt(hWorkItemData
										.get("entityid".toUpperCase()).toString()));
								workVo.setId(Integer.parseInt(hWorkItemData.get(
										"id".toUpperCase()).toString()));
								workVo.setName(hWorkItemData.get("name".toUpperCase())
										.toString());
								workVo
										.setObjectstat(Integer
												.parseInt(hWorkItemData.get(
														"objstat".toUpperCase())
														.toString()));
								workVo.setObjectstatname(hWorkItemData.get(
										"objstatname".toUpperCase()).toString());
								// An objtype equal to the empty string is read as class 0 before
								// parsing; any other value must parse as an integer.
								workVo
										.setObjecttype(Integer
												.parseInt(""
														.equals(hWorkItemData
																.get("objtype"
																		.toUpperCase())) ? "0"
														: hWorkItemData.get(
																"objtype"
																		.toUpperCase())
																.toString()));
								// objtypename comes from a correlated subquery and is null when no
								// workprocess class matches, so it falls back to an empty string.
								workVo.setObjecttypename(hWorkItemData.get(
										"objtypename".toUpperCase()) == null ? ""
										: hWorkItemData.get(
												"objtypename".toUpperCase())
												.toString());
								workVo.setOwner(Integer.parseInt(hWorkItemData
										.get("owner".toUpperCase()).toString()));
								workVo.setAssignto(Integer.parseInt(hWorkItemData.get(
										"assignto".toUpperCase()).toString()));
								workVo.setOwnername(hWorkItemData.get(
										"ownername".toUpperCase()).toString());

								// type repeats entityid, and typename is looked up from the work
								// item configuration by that entity id rather than taken from the
								// typename column of the query.
								workVo.setType(Integer.parseInt(hWorkItemData.get(
										"entityid".toUpperCase()).toString()));
								WorkitemConfiguration wc = new WorkitemConfiguration();
								workVo.setTypename(wc.getWorkitem(
										Integer.parseInt(hWorkItemData.get("entityid".toUpperCase())
												.toString())).getDisplayname());
								vChild.add(workVo);
							}
						}
					}

					// 如果没找到此人的工作项将此参数值为true
					userVo.set_is_leaf("" + bnochild);
					vResult.add(userVo);

					// 有工作项信息
					if (vChild != null && vChild.size() != 0) {
						for (int k = 0; k < vChild.size(); k++) {
							vResult.addElement(vChild.get(k));
						}
					}

					vChild.removeAllElements();
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			log.error("工作项承担明细列表错误！", e);
			throw new Exception(e);
		}
		return vResult;
	}

	/**
	 * 获得用户信息SQL
	 *
	 * @param userinfo
	 *            当前登陆人的用户ID
	 * @param curDepartmentId
	 *            当前所在组织的ID
	 * @param isContain
	 *            是否包含子部门
	 * @param strName
	 *            查询字符串
	 * @param type
	 *            查询条件中的权限角色资源属性
	 * @return 返回符合条件的用户信息列表的SQL 语句
	 * @method getUserDptSql
	 */
	private String getUserDptSql(DBManager dbmanager, int userinfo,
			int curDepartmentId, boolean isContain, String strName,
			String type) throws Exception {
		// Builds the user query whose rows become the user nodes; getUserDptSql2 builds the same
		// filter without the order by.
		StringBuffer bufSQL = new StringBuffer(
				"select userid,username,resourcetypeid from org_userinfo where(");

		try {
			if (isContain) { // 包含子部门
				// 如果为0 表示查询本人所在的部门
				if (curDepartmentId == 0) {
					// 得到本人所在部门的归属
					String select = "select a.sequencekey from dpt_department a where exists (select 1 from org_userworkdepartment b where b.userid='"
							+ userinfo + "' and a.departmentid=b.departmentid)";

					// Each department the user works in is expanded through its sequencekey. The
					// prefix match sequencekey like 'key%' takes that department and every
					// department whose key starts with it, and users attached to any of them
					// qualify. Blank keys add nothing.
					Vector vData = dbmanager.executeQueryVector3(select);
					if (vData != null && vData.size() != 0) {
						for (int i = 0; i < vData.size(); i++) {
							Hashtable hData = (Hashtable) vData.get(i);
							String sRight = hData.get("sequencekey"
									.toUpperCase()).toString();
							if (sRight != null && sRight.trim().length() != 0) {
								bufSQL
										.append(" exists (select 1 from dpt_department where sequencekey like '"
												+ sRight
												+ "%'"
												+ " and attachdepartmentid=departmentid)");
								bufSQL.append(" or");
							}
						}
					}
				} else {// 否则选择的部门名
					// 得到所在部门的归属
					Vector vData = dbmanager
							.executeQueryVector3("select a.sequencekey from dpt_department a where a.departmentid="
									+ curDepartmentId);
					// With a chosen department, its own sequencekey goes into the same prefix
					// match, taking that department and those whose keys start with it.
					if (vData != null && vData.size() != 0) {
						for (int i = 0; i < vData.size(); i++) {
							Hashtable hData = (Hashtable) vData.get(i);
							String sRight = hData.get("sequencekey"
									.toUpperCase()).toString();
							if (sRight != null && sRight.trim().length() != 0) {
								bufSQL
										.append(" exists (select 1 from dpt_department where sequencekey like '"
												+ sRight
												+ "%'"
												+ " and attachdepartmentid=departmentid)");
								bufSQL.append(" or");
							}
						}
					}
				}
			}else {   // 不包含子部门
				// Without sub-departments, the user's own departments are matched directly through
				// org_userworkdepartment, with no sequencekey lookup.
				if (curDepartmentId == 0) { // 如果当前为0表示查询本人所在的部门
					bufSQL.append(" exists (select 1 from org_userworkdepartment where userid="
									+ userinfo
									+ " and attachdepartmentid=departmentid)");
					bufSQL.append(" or");
				} else {// 否则选择的部门名
					bufSQL.append(" attachdepartmentid=" + curDepartmentId);
					bufSQL.append(" or");
				}
			}

			// Each department condition is appended followed by or, and 1=2 closes the chain,
			// giving (c1 or c2 or 1=2). When no condition was added, where( 1=2) matches no user.
			bufSQL.append(" 1=2)");
			// 查询字符串
			if (strName != null && strName.trim().length() != 0) {
				// Single quotes in the search text are doubled so they stay inside the literal; %
				// and _ pass through and act as LIKE wildcards.
				bufSQL.append(" and username like '%" + strName.replace("'", "''") + "%'");
			}

			// 查询条件中的权限角色资源属性
			if (type != null && type.trim().length() != 0) {
				bufSQL.append(" and resourcetypeid in "+ toInList(type));
			}
			// Example: with isContain false, department 5, name li and type 1,2, the result is
			// select userid,username,resourcetypeid from org_userinfo where( attachdepartmentid=5
			// or 1=2) and username like '%li%' and resourcetypeid in (1,2) and delflag=0 and
			// virtualres=0 order by username.
			bufSQL.append(" and delflag=0 and virtualres=0");
			bufSQL.append(" order by username");
			
		} catch(Exception e) {
			e.printStackTrace();
			log.error("工作项承担明细列表错误！", e);
			throw new Exception(e);
		}	
		return bufSQL.toString();
	}
	
	/**
	 * 获得用户信息SQL
	 *
	 * @param userinfo
	 *            当前登陆人的用户ID
	 * @param curDepartmentId
	 *            当前所在组织的ID
	 * @param isContain
	 *            是否包含子部门
	 * @param strName
	 *            查询字符串
	 * @param type
	 *            查询条件中的权限角色资源属性
	 * @return 返回符合条件的用户信息列表的SQL 语句
	 * @method getUserDptSql2
	 */
	private String getUserDptSql2(DBManager dbmanager, int userinfo,
			int curDepartmentId, boolean isContain, String strName,
			String type) throws Exception {
		// Same filter as getUserDptSql but without order by, because this text is nested as a
		// derived table in the work item query and in the count query.
		StringBuffer bufSQL = new StringBuffer(
				"select userid,username,resourcetypeid from org_userinfo where(");

		try {
			if (isContain) { // 包含子部门
				// 如果为0 表示查询本人所在的部门
				if (curDepartmentId == 0) {
					// 得到本人所在部门的归属
					String select = "select a.sequencekey from dpt_department a where exists (select 1 from org_userworkdepartment b where b.userid='"
							+ userinfo + "' and a.departmentid=b.departmentid)";

					Vector vData = dbmanager.executeQueryVector3(select);
					if (vData != null && vData.size() != 0) {
						for (int i = 0; i < vData.size(); i++) {
							Hashtable hData = (Hashtable) vData.get(i);
							String sRight = hData.get("sequencekey"
									.toUpperCase()).toString();
							if (sRight != null && sRight.trim().length() != 0) {
								bufSQL
										.append(" exists (select 1 from dpt_department where sequencekey like '"
												+ sRight
												+ "%'"
												+ " and attachdepartmentid=departmentid)");
								bufSQL.append(" or");
							}
						}
					}
				} else {// 否则选择的部门名
					// 得到所在部门的归属
					Vector vData = dbmanager
							.executeQueryVector3("select a.sequencekey from dpt_department a where a.departmentid="
									+ curDepartmentId);
					if (vData != null && vData.size() != 0) {
						for (int i = 0; i < vData.size(); i++) {
							Hashtable hData = (Hashtable) vData.get(i);
							String sRight = hData.get("sequencekey"
									.toUpperCase()).toString();
							if (sRight != null && sRight.trim().length() != 0) {
								bufSQL
										.append(" exists (select 1 from dpt_department where sequencekey like '"
												+ sRight
												+ "%'"
												+ " and attachdepartmentid=departmentid)");
								bufSQL.append(" or");
							}
						}
					}
				}
			}else {   // 不包含子部门
				if (curDepartmentId == 0) { // 如果当前为0表示查询本人所在的部门
					bufSQL.append(" exists (select 1 from org_userworkdepartment where userid="
									+ userinfo
									+ " and attachdepartmentid=departmentid)");
					bufSQL.append(" or");
				} else {// 否则选择的部门名
					bufSQL.append(" attachdepartmentid=" + curDepartmentId);
					bufSQL.append(" or");
				}
			}

			bufSQL.append(" 1=2)");
			// 查询字符串
			if (strName != null && strName.trim().length() != 0) {
				bufSQL.append(" and username like '%" + strName.replace("'", "''") + "%'");
			}

			// 查询条件中的权限角色资源属性
			if (type != null && type.trim().length() != 0) {
				bufSQL.append(" and resourcetypeid in "+ toInList(type));
			}
			bufSQL.append(" and delflag=0 and virtualres=0");
			
		} catch(Exception e) {
			e.printStackTrace();
			log.error("工作项承担明细列表错误！", e);
			throw new Exception(e);
		}	
		return bufSQL.toString();
	}

	/**
	 * 获得工作项信息
	 *
	 * @param dbmanager
	 * @param userDptSql
	 *            符合条件的用户信息列表的SQL 语句
	 * @return 关联的符合条件的工作项列表
	 * @throws Exception
	 * @method getWorkItemData
	 */
	private Vector getWorkItemData(DBManager dbmanager, String userDptSql)
			throws Exception {
		// Builds one union query over the main tables of the configured work item entities. It
		// returns rows holding the item columns plus typename, objstatname, objtypename and
		// ownername, ordered by name.
		Vector vResult = new Vector();

		StringBuffer sqlBuf = new StringBuffer("");
		try {
			// 验证页面所展现的工作项
			WorkitemConfiguration workItemCon = new WorkitemConfiguration();

			List workItemlist = new ArrayList();
			// 获取有效的工作项实体的id 值
			workItemlist = workItemCon.getWorkitemList();
			// -1 seeds the id list so the IN clause stays valid when the configuration lists no
			// entities; for configured ids 3 and 8 the list is (-1,3,8).
			StringBuffer entityIdsBuf = new StringBuffer("(-1");
			if (workItemlist != null && workItemlist.size() != 0) {

				for (int i = 0; i < workItemlist.size(); i++) {
					entityIdsBuf.append(",")
							.append(workItemlist.get(i));
				}
			}
			entityIdsBuf.append(")");

			// 查询实体表名
			String entityTableSql = "select et.maintable from entity_table et where exists "
					+ "(select 1 from entity_info ei where ei.etype=4 and ei.entityid in "
					+ entityIdsBuf.toString()
					+ " and et.entityid=ei.entityid)";
			// Only entities with etype 4 among those ids contribute a main table.
			Vector vEntityTable = dbmanager.executeQueryVector3(entityTableSql);

			// 工作项信息
			if (vEntityTable != null && vEntityTable.size() != 0) {
				for (int i = 0; i < vEntityTable.size(); i++) {
					Hashtable hData = (Hashtable) vEntityTable.get(i);
					String sEtity = hData.get("maintable".toUpperCase())
							.toString();

					if (sEtity != null && sEtity.trim().length() != 0) {
						sqlBuf.append("select w.id,w.entityid,w.code,w.name,w.description,w.objtype,w.objstat,w.owner,w.assignto from "
								+ sEtity + " w where exists");
						// An item is kept only if its assignee is one of the filtered users and
						// its status is not one of that entity's statuses with flag 2.
						sqlBuf.append("(select * from ("
								+ userDptSql
								+ ")aa where aa.userid = w.assignto) and w.objstat not in "
								+ "(select wst.statid from workprocess_stat wst where wst.objectid=w.entityid and flag=2)");
						// union rather than union all, so identical rows from different tables
						// appear once.
						if (i != vEntityTable.size() - 1) {
							sqlBuf.append(" union ");
						}
					}
				}
			}
			StringBuffer bufWorkItem = new StringBuffer("");
			bufWorkItem
			.append(" select t.*,(select ei.displayname from entity_info_his ei where ei.entityid=t.entityid)typename,");
			bufWorkItem
			.append(" (select ws.statname from workprocess_stat ws where ws.objectid=t.entityid and t.objstat=ws.statid)objstatname,");
			bufWorkItem
			.append(" (select wp.classname from workprocess wp where wp.objectid=t.entityid and wp.classid=t.objtype)objtypename,");
			bufWorkItem
			.append(" (select ou.username from org_userinfo ou where t.owner=ou.userid)ownername");
			bufWorkItem.append(" from (");
			bufWorkItem.append(sqlBuf.toString()).append(")t");

			// 按名字排序
			bufWorkItem.append(" order by t.name");

			// When no table produced a select, the wrapper would be invalid SQL, so an empty
			// result is returned without querying.
			if ("".equals(sqlBuf.toString())) {
				vResult = new Vector();
			} else {
				vResult = dbmanager.executeQueryVector3(bufWorkItem.toString());
				if (vResult == null) {
					vResult = new Vector();
				}
			}

			// The SQL is logged even when it was not run.
			log.info("sql 语句:" + bufWorkItem.toString());
		} catch(Exception e) {
			e.printStackTrace();
			log.error("工作项承担明细列表错误！", e);
			throw new Exception(e);
		}	
		return vResult;
	}
}
