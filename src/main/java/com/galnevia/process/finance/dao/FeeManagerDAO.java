package com.galnevia.process.finance.dao;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.system.workitem.vo.EntityRelation;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemFieldType;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemView;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class FeeManagerDAO {
	private ILogger log = LoggerManager.getInstance().create(
			FeeManagerDAO.class.getName());

	private DBManager dbm;

	public static final int HZQX = 80106;

	private int pageTotal;

	private int rowTotla;

	public int getPageTotal() {
		return pageTotal;
	}

	public int getRowTotal() {
		return rowTotla;
	}

	private void setPageTotal(int iRowTotal, int iPageSize) {
		rowTotla = iRowTotal;
		if ((iRowTotal % iPageSize) == 0)
			pageTotal = iRowTotal / iPageSize;
		else
			pageTotal = (iRowTotal / iPageSize) + 1;
	}

	public FeeManagerDAO(DBManager dbm) {
		this.dbm = dbm;
	}

	/**
	 * 获取关联工作项
	 * 
	 */
	public HashMap getSimpobjInfo(String entityid, String simpobjid,
			String relationid, DBManager dbm) throws Exception {
		HashMap hash = new HashMap();
		try {
			String sql = "select name from " + getSysTableName(dbm, Integer.parseInt(entityid))
					+ " where id = " + Long.parseLong(simpobjid.trim());
			String sql1 = "select a.rpropname from entity_rel_entityrelation a where relationid ="
					+ Long.parseLong(relationid.trim()); // 取出关联字段
			String simpobjname = dbm.executeQueryString(sql);
			String propertyname = dbm.executeQueryString(sql1);
			if (simpobjname == null || simpobjname.trim().length() == 0) {
				hash.put("simpobjID", "");
				hash.put("simpobjName", "");
				hash.put("propertyName", "");
			} else {
				hash.put("simpobjID", simpobjid);
				hash.put("simpobjName", simpobjname);
				hash.put("propertyName", propertyname);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			log.equals(ex);
			throw new Exception(ex);
		}
		return hash;
	}

	/**
	 * 获得视图数据
	 */
	public ArrayList getWorkViewListData(WorkitemView viewObj,
			int iStartIndex, int iPageSize, String sortField, String sortType,
			Hashtable fieldMap, Hashtable fields, Hashtable richConditions,
			HashMap map) throws Exception {
		ArrayList viewList = new ArrayList();
		ArrayList arraySql = new ArrayList();
		int iEntityId = viewObj.getEntityid();
		List workitemFormFields = viewObj.getFieldList();
		StringBuffer sql = new StringBuffer();
		StringBuffer sql2 = new StringBuffer();
		List dateColumns = new ArrayList(0);
		dateColumns.add("opendate");
		dateColumns.add("closedate");
		dateColumns.add("reqstartdate");
		dateColumns.add("reqfinishdate");
		dateColumns.add("planstartdate");
		dateColumns.add("planfinishdate");
		dateColumns.add("actualstartdate");
		dateColumns.add("actualfinishdate");
		dateColumns.add("assigndate");
		dateColumns.add("createdate");
		dateColumns.add("modifydate");
		StringBuffer sql1 = new StringBuffer();

		sql1.append("SELECT a.ID, a.entityid, a.code,");
		sql1.append("a.NAME, a.description, ");
		sql1
				.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		sql1
				.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		sql1
				.append("(select username from org_userinfo o1 where o1.userid = a.owner) as owner,");
		sql1
				.append("(select username from org_userinfo o2 where o2.userid = a.assignto) as assignto,");
		sql1.append("a.assigndate, ");
		sql1
				.append("(select username from org_userinfo o3 where o3.userid = a.creator) as creator,");
		sql1.append("a.createdate,");
		sql1
				.append("(select username from org_userinfo o4 where o4.userid = a.modifyperson) as modifyperson,");
		sql1.append("a.modifydate, ");
		sql1
				.append("(select username from org_userinfo o5 where o5.userid = a.opener) as opener,");
		sql1.append("a.opendate, ");
		sql1
				.append("(select username from org_userinfo o6 where o6.userid = a.closer) as closer,");
		sql1.append("a.closedate,");
		sql1.append("decode(a.pri,0,'高',1,'中','低') as pri,");
		sql1
				.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		sql1
				.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
		sql1
				.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
		sql1.append("a.reqstartdate, a.reqfinishdate,");
		sql1.append("a.reqworktime, a.planstartdate,");
		sql1.append("a.planfinishdate, a.planworktime,");
		sql1.append("a.completepercent, a.actualstartdate,");
		sql1.append("a.actualfinishdate, a.actualworktime,");

		if (String.valueOf(iEntityId).equals(
				WorkitemConfiguration.OBJTYPE_RISK)) {
			sql1
					.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
			sql1
					.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
			sql1
					.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
			sql1.append("a.influence,");
		}
		sql1.append("a.delflag,b.*");
		sql1
				.append(" FROM "
						+ getSysTableName(dbm, iEntityId)
						+ " a,"+ getSysTableName(dbm, iEntityId) +"_field b");
		sql1.append(" WHERE delflag = 0 AND a.ID = b.itemid");
		// 按父项的关联字段过滤
		String loadType = ((String)map.get("loadmenudata"));
		if(loadType.equals("1")){
			EntityRelation r = ((EntityRelation)map.get("relation"));
			String parentItemId = ((String)map.get("iid"));
			sql1.append(" and b.").append(r.getRPropName()).append("=").append(Long.parseLong(parentItemId.trim()));
		}	

		// =====================高级查询
		makeSearchCondition(fieldMap, sql1);
		// ===================== 快速查询
		makeSearchCondition(richConditions, sql1);

		sql.append("select *");
		sql.append(" from (" + sql1.toString() + ") wi");

		// 用于统计总行数的sql
		sql2.append(sql);

		// 排序字段和方向只接受安全的取值
		if (sortField != null && !sortField.matches("[A-Za-z0-9_.]*"))
			sortField = "";
		if (!"asc".equalsIgnoreCase(sortType) && !"desc".equalsIgnoreCase(sortType))
			sortType = "";
		// 排序
		if (sortField.equals("") || sortField.equals("tstay")
				|| sortField.equals("curstay")) {
			if (sortField.equals("tstay") || sortField.equals("curstay")) {

			} else {
				sql.append(" order by id");
			}
		} else {
			sql.append(" order by " + sortField + " " + sortType);
		}
		Vector vt = null;
		try {
			log.info("工作项列表[sql]：" + sql.toString());

			vt = dbm.executeQueryVector4(sql.toString(), iStartIndex,
					iPageSize);
			Hashtable hs;
			Enumeration enu;
			for (int j = 0; j < vt.size(); j++) {
				hs = (Hashtable) vt.get(j);
				enu = hs.keys();
				int iItemId = Integer.parseInt(hs.get("ID").toString());
				List list = new ArrayList();
				while (enu.hasMoreElements()) {
					String key = enu.nextElement().toString();
					for (int i = 0; i < workitemFormFields.size(); i++) {
						WorkitemFormField field = (WorkitemFormField) workitemFormFields
								.get(i);
						if (field.getName().equals(
								"accessories".toUpperCase()))
							continue;
						if (field.getName().equals("id".toUpperCase())) {
							continue;
						}
						if (key.equals(field.getName().toUpperCase())) {
							WorkitemFormField tempField = new WorkitemFormField();
							// 显示名称
							tempField.setDisplayName(field.getDisplayName());
							// 变量名
							tempField.setName(field.getName());
							WorkitemField wf = (WorkitemField) fields
									.get(field.getName());
							WorkitemFieldType wft = wf.getType();

							if (wft.getDatatype() != 8
									&& !dateColumns.contains(field.getName())) {
								tempField.setValue((String) hs.get(key)
										.toString());
							} else {
								if (!hs.get(key).toString().equals("")) {
									// 日期字段格式化为字符串
									tempField.setValue((String) DateUtil
											.convertStringToString2(hs.get(key)
													.toString()));
								}
							}
							// 字段宽度
							tempField.setWidth(field.getWidth());
							// 列表类
							if (wf.getSystype() == 0)
								EntityUtils.setEntityListFieldValue(wft,
										tempField, dbm, hs, key,
										iEntityId, tempField);
							list.add(tempField);
						} else if (key.equals("OWNER")) {
							WorkitemFormField tempField = new WorkitemFormField();
							// 显示名称
							tempField.setDisplayName("所有者");
							// 变量名
							tempField.setName("owner");
							tempField.setValue(hs.get(key).toString());
							// 字段宽度
							tempField.setWidth("80");
							list.add(tempField);
						}
					}
					if (key.equals("ID")) {
						WorkitemFormField tempField = new WorkitemFormField();
						// 显示名称
						tempField.setDisplayName("记录ID");
						// 变量名
						tempField.setName("id");
						tempField.setValue(hs.get(key).toString());
						// 字段宽度
						tempField.setWidth("80");
						list.add(tempField);
					}
				}
				WorkitemFormField tempField = new WorkitemFormField();

				// 显示名称
				tempField.setDisplayName("总滞留时长");
				// 变量名
				tempField.setName("tstay");

				// 字段宽度
				tempField.setWidth("80");

				WorkitemFormField tempField1 = new WorkitemFormField();

				// 显示名称
				tempField1.setDisplayName("当前状态滞留时长");
				// 变量名
				tempField1.setName("curstay");

				// 字段宽度
				tempField1.setWidth("80");

				list.add(tempField);
				list.add(tempField1);
				setTstayAndCurStay(iEntityId, iItemId, list, map, false,
						viewList, arraySql, sortField, sortType);

			}

			StringBuffer pageSql = new StringBuffer();
			pageSql.append("select count(*) as rowTotal from (");
			pageSql.append(sql2.toString());
			pageSql.append(")");
			setPageTotal(dbm.executeQueryInt(pageSql.toString()), iPageSize);
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return viewList;
	}

	/**
	 * 获得视图数据
	 */
	public ArrayList getWorkViewListDataForRel(WorkitemView view,
			int iStartIndex, int iPageSize, String sortField, String sortType,
			Hashtable fields, String relConditionStr, String relOrderby)
			throws Exception {
		ArrayList viewList = new ArrayList();
		int iEntityId = view.getEntityid();
		List workitemFormFields = view.getFieldList();
		StringBuffer sql = new StringBuffer();
		StringBuffer sql2 = new StringBuffer();
		List dateColumns = new ArrayList(0);
		dateColumns.add("opendate");
		dateColumns.add("closedate");
		dateColumns.add("reqstartdate");
		dateColumns.add("reqfinishdate");
		dateColumns.add("planstartdate");
		dateColumns.add("planfinishdate");
		dateColumns.add("actualstartdate");
		dateColumns.add("actualfinishdate");
		dateColumns.add("assigndate");
		dateColumns.add("createdate");
		dateColumns.add("modifydate");
		StringBuffer sql1 = new StringBuffer();

		sql1.append("SELECT a.ID, a.entityid, a.code,");
		sql1.append("a.NAME, a.description, ");
		sql1
				.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		sql1
				.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		sql1
				.append("(select username from org_userinfo o1 where o1.userid = a.owner) as owner,");
		sql1
				.append("(select username from org_userinfo o2 where o2.userid = a.assignto) as assignto,");
		sql1.append("a.assigndate, ");
		sql1
				.append("(select username from org_userinfo o3 where o3.userid = a.creator) as creator,");
		sql1.append("a.createdate,");
		sql1
				.append("(select username from org_userinfo o4 where o4.userid = a.modifyperson) as modifyperson,");
		sql1.append("a.modifydate, ");
		sql1
				.append("(select username from org_userinfo o5 where o5.userid = a.opener) as opener,");
		sql1.append("a.opendate, ");
		sql1
				.append("(select username from org_userinfo o6 where o6.userid = a.closer) as closer,");
		sql1.append("a.closedate,");
		sql1.append("decode(a.pri,0,'高',1,'中','低') as pri,");
		sql1
				.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		sql1
				.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
		sql1
				.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
		sql1.append("a.reqstartdate, a.reqfinishdate,");
		sql1.append("a.reqworktime, a.planstartdate,");
		sql1.append("a.planfinishdate, a.planworktime,");
		sql1.append("a.completepercent, a.actualstartdate,");
		sql1.append("a.actualfinishdate, a.actualworktime,");

		if (String.valueOf(iEntityId).equals(
				WorkitemConfiguration.OBJTYPE_RISK)) {
			sql1
					.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
			sql1
					.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
			sql1
					.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
			sql1.append("a.influence,");
		}
		sql1.append("a.delflag,b.*");
		sql1
		.append(" FROM "
				+ getSysTableName(dbm, iEntityId)
				+ " a,"
				+ getSysTableName(dbm, iEntityId) +"_field b");
		sql1.append(" WHERE delflag = 0 AND a.ID = b.itemid");

		sql1.append(relConditionStr);
		sql.append("select *");
		sql.append(" from (" + sql1.toString() + ") wi");

		sql.append(relOrderby);

		// 用于统计总行数的sql
		sql2.append(sql);
		// 排序字段和方向只接受安全的取值
		if (sortField != null && !sortField.matches("[A-Za-z0-9_.]*"))
			sortField = "";
		if (!"asc".equalsIgnoreCase(sortType) && !"desc".equalsIgnoreCase(sortType))
			sortType = "";
		if (sortField.equals("")) {
			sql.append(" order by id");
		} else {
			sql.append(" order by " + sortField + " " + sortType);
		}
		Vector vt = null;
		List list = null;
		Hashtable hs;
		Enumeration<String> enu;
		int iItemId;
		try {
			log.info("工作项列表[sql]：" + sql.toString());

			vt = dbm.executeQueryVector4(sql.toString(), iStartIndex,
					iPageSize);
			for (int j = 0; j < vt.size(); j++) {
				hs = (Hashtable) vt.get(j);
				enu = hs.keys();
				iItemId = Integer.parseInt(hs.get("ID").toString());
				list = new ArrayList();
				while (enu.hasMoreElements()) {
					String key = enu.nextElement().toString();
					for (int i = 0; i < workitemFormFields.size(); i++) {
						WorkitemFormField field = (WorkitemFormField) workitemFormFields
								.get(i);
						if (field.getName().equals(
								"accessories".toUpperCase()))
							continue;
						if (field.getName().equals("id".toUpperCase())) {
							continue;
						}
						if (key.equals(field.getName().toUpperCase())) {
							WorkitemFormField tempField = new WorkitemFormField();
							// 显示名称
							tempField.setDisplayName(field.getDisplayName());
							// 变量名
							tempField.setName(field.getName());
							WorkitemField wf = (WorkitemField) fields
									.get(field.getName());
							WorkitemFieldType wft = wf.getType();

							if (wft.getDatatype() != 8
									&& !dateColumns.contains(field.getName())) {
								tempField.setValue(hs.get(key).toString());
							} else {
								if (!hs.get(key).toString().equals("")) {
									// 日期字段格式化为字符串
									tempField.setValue(DateUtil
											.convertStringToString2(hs.get(key)
													.toString()));
								}
							}
							// 字段宽度
							tempField.setWidth(field.getWidth());
							// 列表类
							if (wf.getSystype() == 0)
								EntityUtils.setEntityListFieldValue(wft,
										tempField, dbm, hs, key,
										iEntityId, tempField);
							list.add(tempField);
						} else if (key.equals("OWNER")) {
							WorkitemFormField tempField = new WorkitemFormField();
							// 显示名称
							tempField.setDisplayName("所有者");
							// 变量名
							tempField.setName("owner");
							tempField.setValue(hs.get(key).toString());
							// 字段宽度
							tempField.setWidth("80");
							list.add(tempField);
						}
					}
					if (key.equals("ID")) {
						WorkitemFormField tempField = new WorkitemFormField();
						// 显示名称
						tempField.setDisplayName("记录ID");
						// 变量名
						tempField.setName("id");
						tempField.setValue(hs.get(key).toString());
						// 字段宽度
						tempField.setWidth("80");
						list.add(tempField);
					}
				}
				viewList.add(list);

			}

			StringBuffer pageSql = new StringBuffer();
			pageSql.append("select count(*) as rowTotal from (");
			pageSql.append(sql2.toString());
			pageSql.append(")");
			setPageTotal(dbm.executeQueryInt(pageSql.toString()), iPageSize);
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return viewList;
	}

	/**
	 * 获取工作项的角色和用户，无记录时返回负责人角色和当前用户
	 * 
	 * @param iEntityId
	 * @param iItemId
	 * @throws Exception
	 */
	public Vector getSimpobjRoleAccess(DBManager dbm, int iEntityId, int iItemId,
			String userId, String username) throws Exception {
		Vector result = new Vector();
		String sql = "select s1.roleid,s1.userid,(select ou.username from org_userinfo ou  where ou.userid=s1.userid and ou.delflag=0)username from "
				+ getSysTableName(dbm, iEntityId)
				+ "_access s1"
				+ " where id = " + iItemId;
		try {
			result = dbm.executeQueryVector3(sql);
			if (result == null || result.size() == 0) {
				// 不存在记录
				result = new Vector();
				Hashtable ht = new Hashtable();
				String roleid = getRoleP(dbm, iEntityId);
				ht.put("ROLEID", roleid == null ? "0" : roleid);
				ht.put("USERID", userId);
				ht.put("USERNAME", username);
				result.add(ht);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		}
		return result;
	}

	/**
	 * 获取召集人角色
	 * 
	 * @throws Exception
	 */
	public String getRoleP(DBManager dbm, int iEntityId) throws Exception {
		String sql = "select roleid from org_role where principal = 1"
				+ " and roletypeid = " + iEntityId;
		try {
			return dbm.executeQueryString(sql);
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		}
	}

	/**
	 * 获取项目组角色列表
	 * 
	 * @throws Exception
	 */
	public Vector getRoleList(DBManager dbm, String ppeople, int iEntityId)
			throws Exception {
		Vector result = new Vector();
		String sql = "select a.roleid,a.rolename from org_role a where a.roletypeid=7 and a.namedrole=0 and a.delflag=0 and exists(select b.componentid from org_roleaccess b,org_functioncomponent c where b.roleid=a.roleid and b.accesslevel>0 and c.componentid=b.componentid and c.sequencekey like '704%')";
		try {
			result = dbm.executeQueryVector3(sql);
			if (result == null) {
				// 不存在记录
				result = new Vector();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		}
		return result;
	}

}
