/*
 * Reads and writes configurable work items, each stored as a main entity table joined on itemid to
 * a companion "_field" table of custom columns, with side tables for processing records ("_rec"),
 * attachments, preset handlers per state and, for simple objects, role access ("_access"). The
 * list methods build an inner select that turns ids into display names, wrap it as "wi", sort and
 * optionally page it, then map every result Hashtable onto view fields. The paginated ones also
 * store row and page totals on the instance for the two getters. Detail methods fill a
 * WorkitemForm or WorkItemInfoVO from one item, while the add, update and delete methods collect
 * SQL strings in a list and run them with one executeBatch call at the end. Processing-record text
 * comes from getRemark, remarkStr and concatArr, and remark inserts come from addRemarkSql so they
 * can join those batches.
 */
package com.galnevia.process.wbs.task.dao;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.business.utils.ViewFilterUtil;
import com.galnevia.process.entity.code.CodeUtils;
import com.galnevia.process.mywork.bean.InteractAddMsg;
import com.galnevia.process.mywork.vo.WorkItemFieldVO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.mywork.vo.WorkItemInfoVO;
import com.galnevia.process.mywork.vo.WorkItemRemarkVO;
import com.galnevia.process.mywork.vo.WorkItemStatUserVO;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.process.system.workflow.vo.VariVO;
import com.galnevia.process.system.workitem.vo.EntityRelation;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemFieldType;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemFormSection;
import com.galnevia.process.workitem.vo.WorkitemView;
import com.galnevia.web.action.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.struts.upload.FormFile;

/**
 * Keeps one DBManager plus the totals of its most recent paginated query, so getPageTotal and
 * getRowTotal only mean something after a paginated list method or getWorkItemFile has run on the
 * same instance. Each later paginated call overwrites those totals.
 */
public class WorkItemDAO {

	/**
	 * Logger named after this class; list and detail methods write their generated SQL to it at
	 * info level and failures at fatal level before rethrowing.
	 */
	private ILogger log = null;

	/**
	 * Instance methods reach the database through this field, except getSimpobjInfo,
	 * getSimpobjRoleAccess, getRoleList, getRemark and addRemark, which use a DBManager passed in
	 * by the caller instead.
	 */
	private DBManager dbm = null;

	/**
	 * Component id that isWorkItemMgr looks up in org_roleaccess: a user counts as a manager when
	 * one of their roles has an entry for this component with accesslevel above zero.
	 */
	public static final int HZQX = 80106;

	/**
	 * Page count set by setPageTotal from the latest count(*) query; it stays at the int default
	 * of 0 until a paginated query has run.
	 */
	private int pageTotal;

	/**
	 * Row count behind pageTotal, taken from the same count(*) query as pageTotal and read through
	 * getRowTotal.
	 */
	private int rowTotla;

	/**
	 * Creates a logger for this class and keeps the given DBManager for all later calls; nothing
	 * in this class opens or closes that DBManager.
	 */
	public WorkItemDAO(DBManager dbm) {
		log = LoggerManager.getInstance().create(WorkItemDAO.class.getName());
		this.dbm = dbm;

	}

	/**
	 * Returns 0 until one of the paginated queries on this instance has called setPageTotal.
	 */
	public int getPageTotal() {
		return pageTotal;
	}

	public int getRowTotal() {
		return rowTotla;
	}

	/**
	 * Ceiling division of rowTotal by pageSize: 45 rows at 20 per page leave 45 % 20 = 5, so 45 /
	 * 20 + 1 = 3 pages; 40 rows give exactly 2 and 0 rows give 0. pageSize must be positive,
	 * because a zero divisor makes the modulo throw ArithmeticException.
	 */
	private void setPageTotal(int rowTotal, int pageSize) {
		this.rowTotla = rowTotal;
		if (rowTotal % pageSize == 0)
			this.pageTotal = rowTotal / pageSize;
		else
			this.pageTotal = rowTotal / pageSize + 1;
	}

	/**
	 * 获取简单对象id,名称
	 * 
	 * @return
	 * @throws Exception
	 */
	public HashMap getSimpobjInfo(String objType, String objID,
			String relationID, DBManager dbm) throws Exception {
		String querySql = "";
		HashMap hm = new HashMap();
		try {
			// objType picks the entity table and must parse as an int, or Integer.parseInt throws;
			// objID and relationID are pasted into the SQL unquoted, so both must be numeric
			// strings.
			querySql = "select name from " + EntityUtils.getTableName(Integer.parseInt(objType)) + " where id = "
					+ objID;
			String queryProper = "select a.rpropname from entity_rel_entityrelation a where relationid ="
					+ relationID;
			String retName = dbm.executeQueryString(querySql);
			// The relation query reads the related-property name for relationID; it runs even when
			// the item's name turns out to be blank.
			String retProper = dbm.executeQueryString(queryProper);
			// A blank or absent name clears all three keys, even the property name that was found,
			// so callers always receive simpobjID, simpobjName and propertyName on a normal
			// return.
			if (retName != null && retName.trim().length() != 0) {
				hm.put("simpobjID", objID);
				hm.put("simpobjName", retName);
				hm.put("propertyName", retProper);
			} else {
				hm.put("simpobjID", "");
				hm.put("simpobjName", "");
				hm.put("propertyName", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.equals(e);
			// Any failure, including a NumberFormatException from objType, is printed and rethrown
			// wrapped in a new Exception, with the original as its cause.
			throw new Exception(e);
		}
		return hm;
	}

	/**
	 * 通过EntityID ItemID 获取简单对象的角色权限数据
	 * 
	 * @return
	 * @throws Exception
	 */
	public Vector getSimpobjRoleAccess(DBManager dbm, int entityID, int itemID)
			throws Exception {
		Vector ret = new Vector();
		// Reads every role and user pair stored for the item in the entity's "_access" table; the
		// scalar subquery supplies USERNAME only for users whose delflag is 0, so a deleted user
		// keeps the row but gets no name from it.
		String querySql = "select s1.roleid,s1.userid,(select ou.username from org_userinfo ou  where ou.userid=s1.userid and ou.delflag=0)username from "
				+ EntityUtils.getTableName(entityID) + "_access s1 where id = " + itemID;
		try {
			ret = dbm.executeQueryVector3(querySql);
			// A null from executeQueryVector3 is replaced by an empty Vector, so callers can
			// iterate the result without their own null check.
			if (ret == null) {
				ret = new Vector();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		}
		return ret;
	}

	/**
	 * 获取对该对象有访问权限的角色列表
	 * 
	 * @return
	 * @throws Exception
	 */
	public Vector getRoleList(DBManager dbm, String entityID) throws Exception {
		Vector ret = new Vector();
		// Roles of type 20 that are not deleted and appear at least once in org_roleaccess for the
		// given component; entityID is compared as a quoted text value.
		String querySql = "select roleid,rolename from org_role where roletypeid=20 and delflag=0 and "
				+ " roleid in (select distinct roleid from org_roleaccess where componentid='"
				+ entityID
				+ "')";
		try {
			ret = dbm.executeQueryVector3(querySql);
			// As in getSimpobjRoleAccess, a null result becomes an empty Vector rather than being
			// passed back.
			if (ret == null) {
				ret = new Vector();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		}
		return ret;
	}

	/**
	 * 获取工作项视图列表页数据
	 * 
	 * @param WorkitemView
	 *            view
	 * @return ArrayList
	 * @throws Exception
	 */
	public ArrayList getWorkViewListData(WorkitemView view, int startRow,
			int pageSize, String sortCol, String sort, Hashtable fieldTypes,
			Hashtable searchFilter, Hashtable searchFilterExtra, HashMap hm)
			throws Exception {
		// Each element of the returned list is one row's ArrayList of WorkitemFormField objects,
		// holding the matched view fields plus the extra owner and id fields added below.
		ArrayList rows = new ArrayList();
		int entityID = view.getEntityid();
		List viewFieldList = view.getFieldList();
		StringBuffer sql = new StringBuffer();
		StringBuffer connString = new StringBuffer();

		// Column names treated as dates even when their field type is not datatype 8; either
		// condition sends the value through DateUtil.convertStringToString2 in the mapping loop.
		List dateItem = new ArrayList(0);
		dateItem.add("opendate");
		dateItem.add("closedate");

		dateItem.add("reqstartdate");
		dateItem.add("reqfinishdate");

		dateItem.add("planstartdate");
		dateItem.add("planfinishdate");

		dateItem.add("actualstartdate");
		dateItem.add("actualfinishdate");

		dateItem.add("assigndate");

		dateItem.add("createdate");
		dateItem.add("modifydate");

		StringBuffer innerSql = new StringBuffer();
		// 内层查询
		innerSql.append("SELECT a.ID, a.entityid, a.code,");
		innerSql.append("a.NAME, a.description, ");
		// Scalar subqueries replace stored ids with display text (class, state, user, project,
		// department and phase names) under the original column names, so view fields still match
		// by name but receive labels instead of ids.
		innerSql.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		innerSql.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		innerSql.append("(select username from org_userinfo where userid = a.owner) as owner,");
		innerSql.append("(select username from org_userinfo where userid = a.assignto) as assignto,");
		innerSql.append("a.assigndate, ");
		innerSql.append("(select username from org_userinfo where userid = a.creator) as creator,");
		innerSql.append("a.createdate,");
		innerSql.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
		innerSql.append("a.modifydate, ");
		innerSql.append("(select username from org_userinfo where userid = a.opener) as opener,");
		innerSql.append("a.opendate, ");
		innerSql.append("(select username from org_userinfo where userid = a.closer) as closer,");
		innerSql.append("a.closedate,");
		// decode maps priority 0 to '高', 1 to '中' and every other value, null included, to '低', so
		// the list shows a label rather than the stored number.
		innerSql.append("decode(a.pri,0,'高',1,'中','低') as pri,");
		innerSql.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		innerSql.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
		innerSql.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
		innerSql.append("a.reqstartdate, a.reqfinishdate,");
		innerSql.append("a.reqworktime, a.planstartdate,");
		innerSql.append("a.planfinishdate, a.planworktime,");
		innerSql.append("a.completepercent, a.actualstartdate,");
		innerSql.append("a.actualfinishdate, a.actualworktime,");
		// 风险特殊定制
		if (String.valueOf(entityID).equals(WorkitemConfiguration.OBJTYPE_RISK)) {
			innerSql.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
			innerSql.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
			innerSql.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
			innerSql.append("a.influence,");
		}

		// b.* brings every custom column of the companion table; the join on a.ID = b.itemid keeps
		// only items that have a custom-field row, and delflag = 0 leaves out deleted items.
		innerSql.append("a.delflag,b.*");
		innerSql.append(" FROM " + EntityUtils.getTableName(entityID) + " a," + EntityUtils.getTableName(entityID) + "_field b");
		innerSql.append(" WHERE delflag = 0 AND a.ID = b.itemid");

		// hm must contain loadmenudata, or the cast and equals throw. When it is "1", results are
		// narrowed to items whose related-property column in the custom table equals iid, e.g.
		// property relprop and iid 42 append " and b.relprop=42".
		if (((String) hm.get("loadmenudata")).equals("1")) {
			EntityRelation relation = (EntityRelation) hm.get("relation");
			String objid = (String) hm.get("iid");
			innerSql.append(" and b.").append(relation.getRPropName()).append("=").append(objid);
		}
		// Both filter tables append raw " and key value" fragments to the inner WHERE, so their
		// conditions can test any a. or b. column before the names are translated.
		makeSearchCondition(searchFilter, innerSql);
		makeSearchCondition(searchFilterExtra, innerSql);
		// 外层查询
		sql.append("select *");
		sql.append(" from (" + innerSql.toString() + ") wi");
		// 排序及升降顺
		StringBuffer totalSql = new StringBuffer();
		totalSql.append(sql);
		// sortCol and sort are pasted in as given and sortCol must not be null; an empty sortCol
		// falls back to ordering by id, the ID column of the wrapped query.
		if (!sortCol.equals(""))
			sql.append(" order by " + sortCol + " " + sort);
		else
			sql.append(" order by id");
		List rowList = null;
		ArrayList viewField = null;
		Hashtable row = null;
		try {
			log.info("工作项列表[sql]：" + sql.toString());
			// startRow and pageSize are handed to executeQueryVector4 for the current page; the
			// matching below expects each row as a Hashtable with upper-case keys such as ID and
			// OWNER.
			rowList = dbm.executeQueryVector4(sql.toString(), startRow, pageSize);
			for (Iterator iter = rowList.iterator(); iter.hasNext();) {
				row = (Hashtable) iter.next();
				Enumeration enumer = row.keys();
				// The ID column must parse as an int; a non-numeric value throws and aborts the
				// whole page, not just this row.
				int rowID = Integer.parseInt(row.get("ID").toString());
				viewField = new ArrayList();

				// Walks the row's columns in the Hashtable's own enumeration order, so the fields
				// in each output list follow that order rather than the order of the view's
				// fields.
				while (enumer.hasMoreElements()) {
					String colName = enumer.nextElement().toString();
					// fieldCount records how many fields existed before this column was matched,
					// which lets the OWNER check below see whether the view already produced an
					// owner field for it.
					int fieldCount = viewField.size();
					for (int i = 0; i < viewFieldList.size(); i++) {
						// 不返回附件字段
						WorkitemFormField field = (WorkitemFormField) viewFieldList.get(i);
						// Only view fields named exactly ACCESSORIES or ID are skipped by this
						// comparison; the ID column is still emitted separately further down.
						if (field.getName().equals("accessories".toUpperCase()) || field.getName().equals("id".toUpperCase())) {
							continue;
						}
						if (colName.equals(field.getName().toUpperCase())) {
							WorkitemFormField outField = new WorkitemFormField();
							outField.setDisplayName(field.getDisplayName());
							outField.setName(field.getName());
							// fieldTypes must hold an entry for every matched view field name; a
							// missing entry leaves workitemField null, so getType throws
							// NullPointerException and the page fails.
							WorkitemField workitemField = ((WorkitemField) fieldTypes
									.get(field.getName()));
							WorkitemFieldType fieldType = workitemField.getType();
							// Date-like values are reformatted only when non-empty; an empty date
							// leaves the output field's value unset instead of setting it to an
							// empty string.
							if (fieldType.getDatatype() == 8
									|| dateItem.contains(field.getName())) {
								if (!row.get(colName).toString().equals(""))
									outField.setValue(DateUtil
											.convertStringToString2(row.get(colName)
													.toString()));
							} else {
								outField.setValue(row.get(colName).toString());
							}
							outField.setWidth(field.getWidth());
							// Custom fields (systype 0) additionally go through
							// EntityUtils.setEntityListFieldValue with their type, the raw row and
							// the column name; system fields keep only the value set above.
							if (workitemField.getSystype() == 0)
								EntityUtils.setEntityListFieldValue(fieldType,
										outField, dbm, row, colName, entityID,
										outField);
							viewField.add(outField);
						}

					}
					// 视图未含所有者字段时只加一次
					if (colName.equals("OWNER") && viewField.size() == fieldCount) {
						WorkitemFormField outField = new WorkitemFormField();
						outField.setDisplayName("所有者");
						outField.setName("owner");
						outField.setValue(row.get(colName).toString());
						outField.setWidth("80");
						viewField.add(outField);
					}
					// The ID column always yields a field named id, which is why view fields named
					// ID are skipped above; every row list therefore holds this entry.
					if (colName.equals("ID")) {
						WorkitemFormField outField = new WorkitemFormField();
						outField.setDisplayName("记录ID");
						outField.setName("id");
						outField.setValue(row.get(colName).toString());
						outField.setWidth("80");
						viewField.add(outField);
					}
				}

				rows.add(viewField);
			}
			// 设定页数信息
			StringBuffer sqlRowTotal = new StringBuffer();
			sqlRowTotal.append("select count(*) as rowTotal from (");
			sqlRowTotal.append(totalSql.toString());
			sqlRowTotal.append(")");
			setPageTotal(dbm.executeQueryInt(sqlRowTotal.toString()), pageSize);
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return rows;
	}

	/**
	 * 获取工作项视图列表页数据(带附加查询条件)
	 * 
	 * @param WorkitemView
	 *            view
	 * @return ArrayList
	 * @throws Exception
	 */
	public ArrayList getWorkViewListDataForRel(WorkitemView view, int startRow,
			int pageSize, String sortCol, String sort, Hashtable fieldTypes,
			String whereExtra, String whereExtraPage) throws Exception {
		// Same inner select, paging and row mapping as the filtered getWorkViewListData, except
		// that conditions arrive as ready-made SQL text instead of filter tables, and there is no
		// loadmenudata relation filter.
		ArrayList rows = new ArrayList();
		int entityID = view.getEntityid();
		List viewFieldList = view.getFieldList();
		StringBuffer sql = new StringBuffer();
		StringBuffer connString = new StringBuffer();

		// Same date-name set as getWorkViewListData, assigndate included, because this query
		// selects the assignment columns too.
		List dateItem = new ArrayList(0);
		dateItem.add("opendate");
		dateItem.add("closedate");

		dateItem.add("reqstartdate");
		dateItem.add("reqfinishdate");

		dateItem.add("planstartdate");
		dateItem.add("planfinishdate");

		dateItem.add("actualstartdate");
		dateItem.add("actualfinishdate");

		dateItem.add("assigndate");
		dateItem.add("createdate");
		dateItem.add("modifydate");

		StringBuffer innerSql = new StringBuffer();
		// 内层查询
		innerSql.append("SELECT a.ID, a.entityid, a.code,");
		innerSql.append("a.NAME, a.description, ");
		innerSql.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		innerSql.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		innerSql.append("(select username from org_userinfo where userid = a.owner) as owner,");
		innerSql.append("(select username from org_userinfo where userid = a.assignto) as assignto,");
		innerSql.append("a.assigndate, ");
		innerSql.append("(select username from org_userinfo where userid = a.creator) as creator,");
		innerSql.append("a.createdate,");
		innerSql.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
		innerSql.append("a.modifydate, ");
		innerSql.append("(select username from org_userinfo where userid = a.opener) as opener,");
		innerSql.append("a.opendate, ");
		innerSql.append("(select username from org_userinfo where userid = a.closer) as closer,");
		innerSql.append("a.closedate,");
		innerSql.append("decode(a.pri,0,'高',1,'中','低') as pri,");
		innerSql.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		innerSql.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
		innerSql.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
		innerSql.append("a.reqstartdate, a.reqfinishdate,");
		innerSql.append("a.reqworktime, a.planstartdate,");
		innerSql.append("a.planfinishdate, a.planworktime,");
		innerSql.append("a.completepercent, a.actualstartdate,");
		innerSql.append("a.actualfinishdate, a.actualworktime,");
		// 风险特殊定制
		if (String.valueOf(entityID).equals(WorkitemConfiguration.OBJTYPE_RISK)) {
			innerSql.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
			innerSql.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
			innerSql.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
			innerSql.append("a.influence,");
		}

		innerSql.append("a.delflag,b.*");
		innerSql.append(" FROM " + EntityUtils.getTableName(entityID) + " a," + EntityUtils.getTableName(entityID) + "_field b");
		innerSql.append(" WHERE delflag = 0 AND a.ID = b.itemid");
		// whereExtra is appended directly after the inner WHERE, so it must be empty or start with
		// its own " and ..."; for example " and a.projectid = 7" limits the rows on raw ids.
		innerSql.append(whereExtra);
		// 外层查询
		sql.append("select *");
		sql.append(" from (" + innerSql.toString() + ") wi");
		// whereExtraPage is appended after the wi alias and before ORDER BY, so it must begin with
		// its own WHERE; it filters translated columns, meaning a test on owner compares user
		// names, not ids.
		sql.append(whereExtraPage);
		// 排序及升降顺
		StringBuffer totalSql = new StringBuffer();
		// totalSql is copied after whereExtraPage is appended, so the count honours both extra
		// conditions while still leaving out ORDER BY.
		totalSql.append(sql);
		if (!sortCol.equals(""))
			sql.append(" order by " + sortCol + " " + sort);
		else
			sql.append(" order by id");
		List rowList = null;
		ArrayList viewField = null;
		Hashtable row = null;
		try {
			log.info("工作项列表[sql]：" + sql.toString());
			// Rows for the requested page come back as upper-case-keyed Hashtables, the same as in
			// getWorkViewListData.
			rowList = dbm.executeQueryVector4(sql.toString(), startRow, pageSize);
			for (Iterator iter = rowList.iterator(); iter.hasNext();) {
				row = (Hashtable) iter.next();
				Enumeration enumer = row.keys();
				int rowID = Integer.parseInt(row.get("ID").toString());
				viewField = new ArrayList();

				while (enumer.hasMoreElements()) {
					String colName = enumer.nextElement().toString();
					int fieldCount = viewField.size();
					for (int i = 0; i < viewFieldList.size(); i++) {
						// 不返回附件字段
						WorkitemFormField field = (WorkitemFormField) viewFieldList.get(i);
						if (field.getName().equals("accessories".toUpperCase()) || field.getName().equals("id".toUpperCase())) {
							continue;
						}
						if (colName.equals(field.getName().toUpperCase())) {
							WorkitemFormField outField = new WorkitemFormField();
							outField.setDisplayName(field.getDisplayName());
							outField.setName(field.getName());
							WorkitemField workitemField = ((WorkitemField) fieldTypes
									.get(field.getName()));
							WorkitemFieldType fieldType = workitemField.getType();
							if (fieldType.getDatatype() == 8
									|| dateItem.contains(field.getName())) {
								if (!row.get(colName).toString().equals(""))
									outField.setValue(DateUtil
											.convertStringToString2(row.get(colName)
													.toString()));
							} else {
								outField.setValue(row.get(colName).toString());
							}
							outField.setWidth(field.getWidth());
							if (workitemField.getSystype() == 0)
								EntityUtils.setEntityListFieldValue(fieldType,
										outField, dbm, row, colName, entityID,
										outField);
							viewField.add(outField);
						}

					}
					// 视图未含所有者字段时只加一次
					if (colName.equals("OWNER") && viewField.size() == fieldCount) {
						WorkitemFormField outField = new WorkitemFormField();
						outField.setDisplayName("所有者");
						outField.setName("owner");
						outField.setValue(row.get(colName).toString());
						outField.setWidth("80");
						viewField.add(outField);
					}
					if (colName.equals("ID")) {
						WorkitemFormField outField = new WorkitemFormField();
						outField.setDisplayName("记录ID");
						outField.setName("id");
						outField.setValue(row.get(colName).toString());
						outField.setWidth("80");
						viewField.add(outField);
					}
				}

				rows.add(viewField);
			}
			// 设定页数信息
			StringBuffer sqlRowTotal = new StringBuffer();
			sqlRowTotal.append("select count(*) as rowTotal from (");
			sqlRowTotal.append(totalSql.toString());
			sqlRowTotal.append(")");
			// The count over totalSql sets rowTotla and pageTotal for this instance, e.g. 7 rows
			// at pageSize 5 give 2 pages.
			setPageTotal(dbm.executeQueryInt(sqlRowTotal.toString()), pageSize);
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return rows;
	}

	/**
	 * 获取简单对象工作项列表页数据
	 * 
	 * @param WorkitemView
	 *            view
	 * @return ArrayList
	 * @throws Exception
	 */
	public ArrayList getWorkViewListData2(WorkitemView view, int startRow,
			int pageSize, String sortCol, String sort, Hashtable fieldTypes,
			Hashtable searchFilter, Hashtable searchFilterExtra, HashMap hm)
			throws Exception {
		// Simple-object version of the paginated list: the same paging and row mapping as
		// getWorkViewListData, but with a reduced set of system columns.
		ArrayList rows = new ArrayList();
		int entityID = view.getEntityid();
		List viewFieldList = view.getFieldList();
		StringBuffer sql = new StringBuffer();

		StringBuffer connString = new StringBuffer();

		// assigndate is not in this list because the simple-object query below selects no
		// assignment columns.
		List dateItem = new ArrayList(0);
		dateItem.add("opendate");
		dateItem.add("closedate");

		dateItem.add("reqstartdate");
		dateItem.add("reqfinishdate");

		dateItem.add("planstartdate");
		dateItem.add("planfinishdate");

		dateItem.add("actualstartdate");
		dateItem.add("actualfinishdate");

		dateItem.add("createdate");
		dateItem.add("modifydate");

		StringBuffer innerSql = new StringBuffer();
		// 内层查询
		innerSql.append("SELECT a.ID, a.entityid, a.code,a.NAME, a.description,");
		innerSql.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		innerSql.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		innerSql.append("(select username from org_userinfo where userid = a.owner) as owner,");
		innerSql.append("(select username from org_userinfo where userid = a.creator) as creator,a.createdate,");
		innerSql.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,a.modifydate, ");
		innerSql.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		innerSql.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");

		innerSql.append("a.delflag,b.*");
		// The custom table name comes from EntityUtils.getTableFieldName here, whereas most other
		// list methods append "_field" to getTableName themselves.
		innerSql.append(" FROM " + EntityUtils.getTableName(entityID) + " a," + EntityUtils.getTableFieldName(entityID) + " b");
		innerSql.append(" WHERE delflag = 0 AND a.ID = b.itemid");
		// Same relation filter as getWorkViewListData: hm must contain loadmenudata, and "1"
		// narrows the rows to items whose related column equals iid.
		if (((String) hm.get("loadmenudata")).equals("1")) {
			EntityRelation relation = (EntityRelation) hm.get("relation");
			String objid = (String) hm.get("iid");
			innerSql.append(" and b.").append(relation.getRPropName()).append("=").append(objid);
		}

		makeSearchCondition(searchFilter, innerSql);
		makeSearchCondition(searchFilterExtra, innerSql);
		// 外层查询
		sql.append("select *");
		sql.append(" from (" + innerSql.toString() + ") wi");
		// 排序及升降顺
		StringBuffer totalSql = new StringBuffer();
		totalSql.append(sql);
		if (!sortCol.equals(""))
			sql.append(" order by " + sortCol + " " + sort);
		else
			sql.append(" order by id");
		List rowList = null;
		ArrayList viewField = null;
		Hashtable row = null;
		try {
			log.info("工作项列表[sql]：" + sql.toString());
			// Page rows are fetched exactly as in the other paginated lists and mapped column by
			// column below.
			rowList = dbm.executeQueryVector4(sql.toString(), startRow, pageSize);
			for (Iterator iter = rowList.iterator(); iter.hasNext();) {
				row = (Hashtable) iter.next();
				Enumeration enumer = row.keys();
				int rowID = Integer.parseInt(row.get("ID").toString());
				viewField = new ArrayList();

				while (enumer.hasMoreElements()) {
					String colName = enumer.nextElement().toString();
					int fieldCount = viewField.size();
					for (int i = 0; i < viewFieldList.size(); i++) {
						// 不返回附件字段
						WorkitemFormField field = (WorkitemFormField) viewFieldList.get(i);
						if (field.getName().equals("accessories".toUpperCase()) || field.getName().equals("id".toUpperCase())) {
							continue;
						}
						if (colName.equals(field.getName().toUpperCase())) {
							WorkitemFormField outField = new WorkitemFormField();
							outField.setDisplayName(field.getDisplayName());
							outField.setName(field.getName());
							WorkitemField workitemField = ((WorkitemField) fieldTypes
									.get(field.getName()));
							WorkitemFieldType fieldType = workitemField.getType();
							if (fieldType.getDatatype() == 8
									|| dateItem.contains(field.getName())) {
								if (!row.get(colName).toString().equals(""))
									outField.setValue(DateUtil
											.convertStringToString2(row.get(colName)
													.toString()));
							} else {
								outField.setValue(row.get(colName).toString());
							}
							outField.setWidth(field.getWidth());
							if (workitemField.getSystype() == 0)
								EntityUtils.setEntityListFieldValue(fieldType,
										outField, dbm, row, colName, entityID,
										outField);
							viewField.add(outField);
						}

					}
					// 视图未含所有者字段时只加一次
					if (colName.equals("OWNER") && viewField.size() == fieldCount) {
						WorkitemFormField outField = new WorkitemFormField();
						outField.setDisplayName("所有者");
						outField.setName("owner");
						outField.setValue(row.get(colName).toString());
						outField.setWidth("80");
						viewField.add(outField);
					}
					if (colName.equals("ID")) {
						WorkitemFormField outField = new WorkitemFormField();
						outField.setDisplayName("记录ID");
						outField.setName("id");
						outField.setValue(row.get(colName).toString());
						outField.setWidth("80");
						viewField.add(outField);
					}
				}

				rows.add(viewField);
			}
			// 设定页数信息
			StringBuffer sqlRowTotal = new StringBuffer();
			sqlRowTotal.append("select count(*) as rowTotal from (");
			sqlRowTotal.append(totalSql.toString());
			sqlRowTotal.append(")");
			// Totals for simple-object pages come from the same count(*) wrapper, overwriting any
			// values left by an earlier call.
			setPageTotal(dbm.executeQueryInt(sqlRowTotal.toString()), pageSize);
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return rows;
	}

	/**
	 * 获取简单对象工作项列表页数据(带附加查询条件)
	 * 
	 * @param WorkitemView
	 *            view
	 * @return ArrayList
	 * @throws Exception
	 */
	public ArrayList getWorkViewListData2ForRel(WorkitemView view, int startRow,
			int pageSize, String sortCol, String sort, Hashtable fieldTypes,
			String whereExtra, String sqltailtxt) throws Exception {
		// Simple-object counterpart of getWorkViewListDataForRel: reduced columns, conditions
		// given as SQL text, and page totals stored on the instance.
		ArrayList rows = new ArrayList();
		int entityID = view.getEntityid();
		List viewFieldList = view.getFieldList();
		StringBuffer sql = new StringBuffer();
		StringBuffer connString = new StringBuffer();

		List dateItem = new ArrayList(0);
		dateItem.add("opendate");
		dateItem.add("closedate");

		dateItem.add("reqstartdate");
		dateItem.add("reqfinishdate");

		dateItem.add("planstartdate");
		dateItem.add("planfinishdate");

		dateItem.add("actualstartdate");
		dateItem.add("actualfinishdate");

		dateItem.add("createdate");
		dateItem.add("modifydate");

		StringBuffer innerSql = new StringBuffer();
		// 内层查询
		innerSql.append("SELECT a.ID, a.entityid, a.code,a.NAME, a.description,");
		innerSql.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		innerSql.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		innerSql.append("(select username from org_userinfo where userid = a.owner) as owner,");
		innerSql.append("(select username from org_userinfo where userid = a.creator) as creator,a.createdate,");
		innerSql.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,a.modifydate, ");
		innerSql.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		innerSql.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");

		innerSql.append("a.delflag,b.*");
		// Uses getTableFieldName for the custom table, the same as the filtered simple-object
		// list.
		innerSql.append(" FROM " + EntityUtils.getTableName(entityID) + " a," + EntityUtils.getTableFieldName(entityID) + " b");
		innerSql.append(" WHERE delflag = 0 AND a.ID = b.itemid");
		// whereExtra must be empty or start with " and ", since it continues the inner WHERE
		// directly.
		innerSql.append(whereExtra);
		// 外层查询
		sql.append("select *");
		sql.append(" from (" + innerSql.toString() + ") wi");
		// sqltailtxt follows the wi alias and must start with WHERE if it filters; being part of
		// totalSql, it also limits the row count.
		sql.append(sqltailtxt);
		// 排序及升降顺
		StringBuffer totalSql = new StringBuffer();
		totalSql.append(sql);
		if (!sortCol.equals(""))
			sql.append(" order by " + sortCol + " " + sort);
		else
			sql.append(" order by id");
		List rowList = null;
		ArrayList viewField = null;
		Hashtable row = null;
		try {
			log.info("工作项列表[sql]：" + sql.toString());
			// Only the requested page is fetched; the mapping below is the same column-driven loop
			// as in the other paginated lists.
			rowList = dbm.executeQueryVector4(sql.toString(), startRow, pageSize);
			for (Iterator iter = rowList.iterator(); iter.hasNext();) {
				row = (Hashtable) iter.next();
				Enumeration enumer = row.keys();
				int rowID = Integer.parseInt(row.get("ID").toString());
				viewField = new ArrayList();

				while (enumer.hasMoreElements()) {
					String colName = enumer.nextElement().toString();
					int fieldCount = viewField.size();
					for (int i = 0; i < viewFieldList.size(); i++) {
						// 不返回附件字段
						WorkitemFormField field = (WorkitemFormField) viewFieldList.get(i);
						if (field.getName().equals("accessories".toUpperCase()) || field.getName().equals("id".toUpperCase())) {
							continue;
						}
						if (colName.equals(field.getName().toUpperCase())) {
							WorkitemFormField outField = new WorkitemFormField();
							outField.setDisplayName(field.getDisplayName());
							outField.setName(field.getName());
							WorkitemField workitemField = ((WorkitemField) fieldTypes
									.get(field.getName()));
							WorkitemFieldType fieldType = workitemField.getType();
							if (fieldType.getDatatype() == 8
									|| dateItem.contains(field.getName())) {
								if (!row.get(colName).toString().equals(""))
									outField.setValue(DateUtil
											.convertStringToString2(row.get(colName)
													.toString()));
							} else {
								outField.setValue(row.get(colName).toString());
							}
							outField.setWidth(field.getWidth());
							if (workitemField.getSystype() == 0)
								EntityUtils.setEntityListFieldValue(fieldType,
										outField, dbm, row, colName, entityID,
										outField);
							viewField.add(outField);
						}

					}
					// 视图未含所有者字段时只加一次
					if (colName.equals("OWNER") && viewField.size() == fieldCount) {
						WorkitemFormField outField = new WorkitemFormField();
						outField.setDisplayName("所有者");
						outField.setName("owner");
						outField.setValue(row.get(colName).toString());
						outField.setWidth("80");
						viewField.add(outField);
					}
					if (colName.equals("ID")) {
						WorkitemFormField outField = new WorkitemFormField();
						outField.setDisplayName("记录ID");
						outField.setName("id");
						outField.setValue(row.get(colName).toString());
						outField.setWidth("80");
						viewField.add(outField);
					}
				}

				rows.add(viewField);
			}
			// 设定页数信息
			StringBuffer sqlRowTotal = new StringBuffer();
			sqlRowTotal.append("select count(*) as rowTotal from (");
			sqlRowTotal.append(totalSql.toString());
			sqlRowTotal.append(")");
			// Page totals here reflect whereExtra and sqltailtxt together, because both are inside
			// totalSql.
			setPageTotal(dbm.executeQueryInt(sqlRowTotal.toString()), pageSize);
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return rows;
	}

	/**
	 * 获取工作项列表页数据(无分页)
	 * 
	 * @param WorkitemView
	 *            view
	 * @return ArrayList
	 * @throws Exception
	 */
	public ArrayList getWorkViewListData(WorkitemView view, String sortCol,
			String sort, Hashtable fieldTypes, Hashtable searchFilter)
			throws Exception {
		// Unpaged list with the full work-item columns; it returns every matching row and leaves
		// the page totals untouched.
		ArrayList rows = new ArrayList();
		int entityID = view.getEntityid();
		List viewFieldList = view.getFieldList();
		StringBuffer sql = new StringBuffer();
		StringBuffer connString = new StringBuffer();

		List dateItem = new ArrayList(0);
		dateItem.add("opendate");
		dateItem.add("closedate");

		dateItem.add("reqstartdate");
		dateItem.add("reqfinishdate");

		dateItem.add("planstartdate");
		dateItem.add("planfinishdate");

		dateItem.add("actualstartdate");
		dateItem.add("actualfinishdate");

		dateItem.add("assigndate");

		dateItem.add("createdate");
		dateItem.add("modifydate");

		StringBuffer innerSql = new StringBuffer();
		// 内层查询
		innerSql.append("SELECT a.ID, a.entityid, a.code,");
		innerSql.append("a.NAME, a.description, ");
		innerSql.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		innerSql.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		innerSql.append("(select username from org_userinfo where userid = a.owner) as owner,");
		innerSql.append("(select username from org_userinfo where userid = a.assignto) as assignto,");
		innerSql.append("a.assigndate, ");
		innerSql.append("(select username from org_userinfo where userid = a.creator) as creator,");
		innerSql.append("a.createdate,");
		innerSql.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
		innerSql.append("a.modifydate, ");
		innerSql.append("(select username from org_userinfo where userid = a.opener) as opener,");
		innerSql.append("a.opendate, ");
		innerSql.append("(select username from org_userinfo where userid = a.closer) as closer,");
		innerSql.append("a.closedate,");
		innerSql.append("decode(a.pri,0,'高',1,'中','低') as pri,");
		innerSql.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		innerSql.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
		innerSql.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
		innerSql.append("a.reqstartdate, a.reqfinishdate,");
		innerSql.append("a.reqworktime, a.planstartdate,");
		innerSql.append("a.planfinishdate, a.planworktime,");
		innerSql.append("a.completepercent, a.actualstartdate,");
		innerSql.append("a.actualfinishdate, a.actualworktime,");
		// 风险特殊定制
		if (String.valueOf(entityID).equals(WorkitemConfiguration.OBJTYPE_RISK)) {
			innerSql.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
			innerSql.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
			innerSql.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
			innerSql.append("a.influence,");
		}

		innerSql.append("a.delflag,b.*");
		innerSql.append(" FROM " + EntityUtils.getTableName(entityID) + " a," + EntityUtils.getTableName(entityID) + "_field b");
		innerSql.append(" WHERE delflag = 0 AND a.ID = b.itemid");

		// Only searchFilter is applied; this overload has neither the second filter table nor the
		// loadmenudata relation filter.
		makeSearchCondition(searchFilter, innerSql);
		// 外层查询
		sql.append("select *");
		sql.append(" from (" + innerSql.toString() + ") wi");
		// 排序及升降顺
		if (!sortCol.equals(""))
			sql.append(" order by " + sortCol + " " + sort);
		else
			sql.append(" order by id");
		List rowList = null;
		ArrayList viewField = null;
		Hashtable row = null;
		try {
			log.info("工作项列表[sql]：" + sql.toString());
			// Loads every matching row with executeQueryVector3 and calls no setPageTotal, so
			// getPageTotal and getRowTotal keep whatever an earlier call stored.
			rowList = dbm.executeQueryVector3(sql.toString());
			for (Iterator iter = rowList.iterator(); iter.hasNext();) {
				row = (Hashtable) iter.next();
				int rowID = Integer.parseInt(row.get("ID").toString());
				viewField = new ArrayList();

				// Iterates the view's fields rather than the row's columns, so output follows view
				// order, and every field not skipped must exist as a column: row.get returns null
				// for an absent name and toString then throws.
				for (int i = 0; i < viewFieldList.size(); i++) {
					// 不返回附件字段
					WorkitemFormField field = (WorkitemFormField) viewFieldList.get(i);
					String colName = field.getName().toUpperCase();
					// The check runs on the upper-cased name, so accessories and id are skipped in
					// any letter case; this overload adds no separate id or owner field.
					if (colName.equals("accessories".toUpperCase()) || colName.equals("id".toUpperCase())) {
						continue;
					}
					WorkitemFormField outField = new WorkitemFormField();
					outField.setDisplayName(field.getDisplayName());
					outField.setName(field.getName());
					WorkitemField workitemField = ((WorkitemField) fieldTypes
							.get(field.getName()));
					WorkitemFieldType fieldType = workitemField.getType();
					if (fieldType.getDatatype() == 8
							|| dateItem.contains(field.getName())) {
						// Empty date values stay unset, as in the paginated lists, while non-empty
						// ones are reformatted by DateUtil.
						if (!row.get(colName).toString().equals(""))
							outField.setValue(DateUtil
									.convertStringToString2(row.get(colName).toString()));
					} else {
						outField.setValue(row.get(colName).toString());
					}
					outField.setWidth(field.getWidth());

					// Custom fields again pass through EntityUtils.setEntityListFieldValue after
					// their value has been set.
					if (workitemField.getSystype() == 0)
						EntityUtils.setEntityListFieldValue(fieldType, outField, dbm,
								row, colName, entityID, outField);
					viewField.add(outField);
				}

				rows.add(viewField);
			}

		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return rows;
	}

	/**
	 * 获取工作项列表页数据(无分页,带附加查询条件)
	 * 
	 * @param WorkitemView
	 *            view
	 * @return ArrayList
	 * @throws Exception
	 */
	public ArrayList getWorkViewListDataForRelation(WorkitemView view,
			String sortCol, String sort, Hashtable fieldTypes,
			String whereExtra, String sqlTailTxt) throws Exception {
		// Unpaged list with SQL-text conditions: whereExtra continues the inner WHERE and
		// sqlTailTxt follows the wi alias, in the same way as getWorkViewListDataForRel.
		ArrayList rows = new ArrayList();
		int entityID = view.getEntityid();
		List viewFieldList = view.getFieldList();
		StringBuffer sql = new StringBuffer();
		StringBuffer connString = new StringBuffer();

		List dateItem = new ArrayList(0);
		dateItem.add("opendate");
		dateItem.add("closedate");

		dateItem.add("reqstartdate");
		dateItem.add("reqfinishdate");

		dateItem.add("planstartdate");
		dateItem.add("planfinishdate");

		dateItem.add("actualstartdate");
		dateItem.add("actualfinishdate");

		dateItem.add("assigndate");

		dateItem.add("createdate");
		dateItem.add("modifydate");

		StringBuffer innerSql = new StringBuffer();
		// 内层查询
		innerSql.append("SELECT a.ID, a.entityid, a.code,");
		innerSql.append("a.NAME, a.description, ");
		innerSql.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		innerSql.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		innerSql.append("(select username from org_userinfo where userid = a.owner) as owner,");
		innerSql.append("(select username from org_userinfo where userid = a.assignto) as assignto,");
		innerSql.append("a.assigndate, ");
		innerSql.append("(select username from org_userinfo where userid = a.creator) as creator,");
		innerSql.append("a.createdate,");
		innerSql.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
		innerSql.append("a.modifydate, ");
		innerSql.append("(select username from org_userinfo where userid = a.opener) as opener,");
		innerSql.append("a.opendate, ");
		innerSql.append("(select username from org_userinfo where userid = a.closer) as closer,");
		innerSql.append("a.closedate,");
		innerSql.append("decode(a.pri,0,'高',1,'中','低') as pri,");
		innerSql.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		innerSql.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
		innerSql.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
		innerSql.append("a.reqstartdate, a.reqfinishdate,");
		innerSql.append("a.reqworktime, a.planstartdate,");
		innerSql.append("a.planfinishdate, a.planworktime,");
		innerSql.append("a.completepercent, a.actualstartdate,");
		innerSql.append("a.actualfinishdate, a.actualworktime,");
		// 风险特殊定制
		if (String.valueOf(entityID).equals(WorkitemConfiguration.OBJTYPE_RISK)) {
			innerSql.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
			innerSql.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
			innerSql.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
			innerSql.append("a.influence,");
		}

		innerSql.append("a.delflag,b.*");
		innerSql.append(" FROM " + EntityUtils.getTableName(entityID) + " a," + EntityUtils.getTableName(entityID) + "_field b");
		innerSql.append(" WHERE delflag = 0 AND a.ID = b.itemid");

		// whereExtra must be empty or begin with " and "; it filters raw columns before ids become
		// names.
		innerSql.append(whereExtra);
		// 外层查询
		sql.append("select *");
		sql.append(" from (" + innerSql.toString() + ") wi");
		// sqlTailTxt must begin with its own WHERE when it filters, and it sees translated columns
		// such as owner user names.
		sql.append(sqlTailTxt);
		// 排序及升降顺
		if (!sortCol.equals(""))
			sql.append(" order by " + sortCol + " " + sort);
		else
			sql.append(" order by id");
		List rowList = null;
		ArrayList viewField = null;
		Hashtable row = null;
		try {
			log.info("工作项列表[sql]：" + sql.toString());
			// All rows are loaded and mapped in view order, each view field read straight from the
			// row by its upper-case name.
			rowList = dbm.executeQueryVector3(sql.toString());
			for (Iterator iter = rowList.iterator(); iter.hasNext();) {
				row = (Hashtable) iter.next();
				int rowID = Integer.parseInt(row.get("ID").toString());
				viewField = new ArrayList();

				for (int i = 0; i < viewFieldList.size(); i++) {
					// 不返回附件字段
					WorkitemFormField field = (WorkitemFormField) viewFieldList.get(i);
					String colName = field.getName().toUpperCase();
					if (colName.equals("accessories".toUpperCase()) || colName.equals("id".toUpperCase())) {
						continue;
					}
					WorkitemFormField outField = new WorkitemFormField();
					outField.setDisplayName(field.getDisplayName());
					outField.setName(field.getName());
					WorkitemField workitemField = ((WorkitemField) fieldTypes
							.get(field.getName()));
					WorkitemFieldType fieldType = workitemField.getType();
					if (fieldType.getDatatype() == 8
							|| dateItem.contains(field.getName())) {
						if (!row.get(colName).toString().equals(""))
							outField.setValue(DateUtil
									.convertStringToString2(row.get(colName).toString()));
					} else {
						outField.setValue(row.get(colName).toString());
					}
					outField.setWidth(field.getWidth());
					if (workitemField.getSystype() == 0)
						EntityUtils.setEntityListFieldValue(fieldType, outField, dbm,
								row, colName, entityID, outField);
					viewField.add(outField);
				}

				rows.add(viewField);
			}

		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return rows;
	}

	/**
	 * 获取简单对象工作项列表页数据(无分页)
	 * 
	 * @param WorkitemView
	 *            view
	 * @return ArrayList
	 * @throws Exception
	 */
	public ArrayList getWorkViewListData2(WorkitemView view, String sortCol,
			String sort, Hashtable fieldTypes, Hashtable searchFilter)
			throws Exception {
		// Unpaged simple-object list: reduced system columns, view-ordered mapping and no page
		// totals.
		ArrayList rows = new ArrayList();
		int entityID = view.getEntityid();
		List viewFieldList = view.getFieldList();
		StringBuffer sql = new StringBuffer();

		StringBuffer connString = new StringBuffer();

		// No assigndate here, matching the absence of assignment columns in the simple-object
		// query.
		List dateItem = new ArrayList(0);
		dateItem.add("opendate");
		dateItem.add("closedate");

		dateItem.add("reqstartdate");
		dateItem.add("reqfinishdate");

		dateItem.add("planstartdate");
		dateItem.add("planfinishdate");

		dateItem.add("actualstartdate");
		dateItem.add("actualfinishdate");

		dateItem.add("createdate");
		dateItem.add("modifydate");

		StringBuffer innerSql = new StringBuffer();
		// 内层查询
		innerSql.append("SELECT a.ID, a.entityid, a.code,a.NAME, a.description, ");
		innerSql.append("(SELECT classname from workprocess wp where ");
		innerSql.append("wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		innerSql.append("(select statname from workprocess_stat ws ");
		innerSql.append("where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		innerSql.append("(select username from org_userinfo ");
		innerSql.append("where userid = a.owner) as owner, ");
		innerSql.append("(select username from org_userinfo where userid = a.creator) as creator,a.createdate, ");
		innerSql.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,a.modifydate, ");
		innerSql.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		innerSql.append("(select departmentname ");
		innerSql.append("from dpt_department d where d.departmentid = a.departmentid) as departmentid, ");

		innerSql.append("a.delflag,b.*");
		// Unlike the paged simple-object lists, the custom table is built as getTableName plus
		// "_field".
		innerSql.append(" FROM " + EntityUtils.getTableName(entityID) + " a," + EntityUtils.getTableName(entityID) + "_field b");
		innerSql.append(" WHERE delflag = 0 AND a.ID = b.itemid");

		// Only the single filter table is applied, each entry turned into an " and key value"
		// fragment.
		makeSearchCondition(searchFilter, innerSql);

		// 外层查询
		sql.append("select *");
		sql.append(" from (" + innerSql.toString() + ") wi");
		// 排序及升降顺
		if (!sortCol.equals(""))
			sql.append(" order by " + sortCol + " " + sort);
		else
			sql.append(" order by id");
		List rowList = null;
		ArrayList viewField = null;
		Hashtable row = null;
		try {
			log.info("工作项列表[sql]：" + sql.toString());
			// Every matching row is loaded; there is no paging and getPageTotal is not updated.
			rowList = dbm.executeQueryVector3(sql.toString());
			for (Iterator iter = rowList.iterator(); iter.hasNext();) {
				row = (Hashtable) iter.next();
				int rowID = Integer.parseInt(row.get("ID").toString());
				viewField = new ArrayList();

				for (int i = 0; i < viewFieldList.size(); i++) {
					// 不返回附件、ROLE字段
					WorkitemFormField field = (WorkitemFormField) viewFieldList.get(i);
					String colName = field.getName().toUpperCase();
					// NAMEROLE is skipped as well as accessories and id, so a view listing it
					// produces no field and needs no such column.
					if (colName.equals("accessories".toUpperCase()) || colName.equals("id".toUpperCase())
							|| colName.equals("NAMEROLE")) {
						continue;
					}
					WorkitemFormField outField = new WorkitemFormField();
					outField.setDisplayName(field.getDisplayName());
					outField.setName(field.getName());
					WorkitemField workitemField = ((WorkitemField) fieldTypes
							.get(field.getName()));
					WorkitemFieldType fieldType = workitemField.getType();
					if (fieldType.getDatatype() == 8
							|| dateItem.contains(field.getName())) {
						if (!row.get(colName).toString().equals(""))
							outField.setValue(DateUtil
									.convertStringToString2(row.get(colName).toString()));
					} else {
						outField.setValue(row.get(colName).toString());
					}
					outField.setWidth(field.getWidth());
					// Only custom fields (systype 0) are passed to setEntityListFieldValue; system
					// fields keep the value read directly from the row.
					if (workitemField.getSystype() == 0)
						EntityUtils.setEntityListFieldValue(fieldType, outField, dbm,
								row, colName, entityID, outField);
					viewField.add(outField);
				}

				rows.add(viewField);
			}

		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return rows;
	}

	/**
	 * 获取简单对象工作项列表页数据(无分页,带附加查询条件)
	 * 
	 * @param WorkitemView
	 *            view
	 * @return ArrayList
	 * @throws Exception
	 */
	public ArrayList getWorkViewListData2ForRelation(WorkitemView view,
			String sortCol, String sort, Hashtable fieldTypes,
			String whereExtra, String sqlTailTxt) throws Exception {
		// Unpaged simple-object list with SQL-text conditions; it combines the reduced column set
		// of getWorkViewListData2 with whereExtra and sqlTailTxt.
		ArrayList rows = new ArrayList();
		int entityID = view.getEntityid();
		List viewFieldList = view.getFieldList();
		StringBuffer sql = new StringBuffer();

		StringBuffer connString = new StringBuffer();

		List dateItem = new ArrayList(0);
		dateItem.add("opendate");
		dateItem.add("closedate");

		dateItem.add("reqstartdate");
		dateItem.add("reqfinishdate");

		dateItem.add("planstartdate");
		dateItem.add("planfinishdate");

		dateItem.add("actualstartdate");
		dateItem.add("actualfinishdate");

		dateItem.add("createdate");
		dateItem.add("modifydate");

		StringBuffer innerSql = new StringBuffer();
		// 内层查询
		innerSql.append("SELECT a.ID, a.entityid, a.code,a.NAME, a.description, ");
		innerSql.append("(SELECT classname from workprocess wp where ");
		innerSql.append("wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		innerSql.append("(select statname from workprocess_stat ws ");
		innerSql.append("where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		innerSql.append("(select username from org_userinfo ");
		innerSql.append("where userid = a.owner) as owner, ");
		innerSql.append("(select username from org_userinfo where userid = a.creator) as creator,a.createdate, ");
		innerSql.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,a.modifydate, ");
		innerSql.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		innerSql.append("(select departmentname ");
		innerSql.append("from dpt_department d where d.departmentid = a.departmentid) as departmentid, ");

		innerSql.append("a.delflag,b.*");
		innerSql.append(" FROM " + EntityUtils.getTableName(entityID) + " a," + EntityUtils.getTableName(entityID) + "_field b");
		innerSql.append(" WHERE delflag = 0 AND a.ID = b.itemid");

		// whereExtra continues the inner WHERE, so it must start with " and " when not empty.
		innerSql.append(whereExtra);

		// 外层查询
		sql.append("select *");
		sql.append(" from (" + innerSql.toString() + ") wi");
		// sqlTailTxt is placed before ORDER BY on the wrapped query and must carry its own WHERE.
		sql.append(sqlTailTxt);
		// 排序及升降顺
		if (!sortCol.equals(""))
			sql.append(" order by " + sortCol + " " + sort);
		else
			sql.append(" order by id");
		List rowList = null;
		ArrayList viewField = null;
		Hashtable row = null;
		try {
			log.info("工作项列表[sql]：" + sql.toString());
			rowList = dbm.executeQueryVector3(sql.toString());
			for (Iterator iter = rowList.iterator(); iter.hasNext();) {
				row = (Hashtable) iter.next();
				int rowID = Integer.parseInt(row.get("ID").toString());
				viewField = new ArrayList();

				for (int i = 0; i < viewFieldList.size(); i++) {
					// 不返回附件、ROLE字段
					WorkitemFormField field = (WorkitemFormField) viewFieldList.get(i);
					String colName = field.getName().toUpperCase();
					// accessories, id and NAMEROLE are skipped in any letter case, as in the other
					// unpaged simple-object list.
					if (colName.equals("accessories".toUpperCase()) || colName.equals("id".toUpperCase())
							|| colName.equals("NAMEROLE")) {
						continue;
					}
					WorkitemFormField outField = new WorkitemFormField();
					outField.setDisplayName(field.getDisplayName());
					outField.setName(field.getName());
					WorkitemField workitemField = ((WorkitemField) fieldTypes
							.get(field.getName()));
					WorkitemFieldType fieldType = workitemField.getType();
					if (fieldType.getDatatype() == 8
							|| dateItem.contains(field.getName())) {
						if (!row.get(colName).toString().equals(""))
							outField.setValue(DateUtil
									.convertStringToString2(row.get(colName).toString()));
					} else {
						outField.setValue(row.get(colName).toString());
					}
					outField.setWidth(field.getWidth());
					if (workitemField.getSystype() == 0)
						EntityUtils.setEntityListFieldValue(fieldType, outField, dbm,
								row, colName, entityID, outField);
					viewField.add(outField);
				}

				rows.add(viewField);
			}

		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return rows;
	}

	/**
	 * 组织查询条件
	 * 
	 * @param sql
	 * @throws Exception
	 */
	private void makeSearchCondition(Hashtable filter, StringBuffer sql)
			throws Exception {
		try {
			// filter must not be null. Each entry becomes " and " + key + value with nothing in
			// between, so the value carries its own operator: key a.objstat with value " = 5"
			// appends " and a.objstat = 5". Entries are joined by AND in Hashtable order, which
			// does not change the result.
			Enumeration filterField = filter.keys();

			while (filterField.hasMoreElements()) {
				String name = filterField.nextElement().toString();
				sql.append(" and " + name.toString() + filter.get(name).toString());
			}

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 获取工作项指定的用户定义字段信息
	 * 
	 * @param int entityID,int itemID,WorkitemForm form
	 * @return WorkitemForm
	 * @throws Exception
	 */
	public WorkitemForm getWorkItemData(int entityID, int itemID,
			WorkitemForm form, Hashtable fieldTypes) throws Exception {
		// Fills form field values in place for one item; the same form object is returned, holding
		// the values read below.
		List rowList = new ArrayList();

		try {
			// The detail query runs once per section and fills only that section's fields, so a
			// form with three sections reads the same item three times.
			List sectionList = form.getSections();

			for (int j = 0; j < sectionList.size(); j++) {
				WorkitemFormSection vo = (WorkitemFormSection) sectionList.get(j);

				List fieldList = vo.getFieldList();
				// Each field starts with value "" and hidvalue "0", so fields with no matching
				// column end up blank instead of keeping values from an earlier use of the form.
				for (int i = 0; i < fieldList.size(); i++) {
					WorkitemFormField field = (WorkitemFormField) fieldList.get(i);
					field.setValue("");
					field.setHidvalue("0");
				}

				// For these names the query selects both the raw id and an _NAME label, e.g.
				// a.owner with owner_name; this list is handed to EntityUtils.setEntityFieldValue
				// together with the date names.
				ArrayList haveIDList = new ArrayList(0);
				haveIDList.add("owner");
				haveIDList.add("assignto");
				haveIDList.add("closer");
				haveIDList.add("opener");
				haveIDList.add("projectid");
				haveIDList.add("departmentid");
				haveIDList.add("phaseid");

				List dateItem = new ArrayList(0);
				dateItem.add("opendate");
				dateItem.add("closedate");

				dateItem.add("reqstartdate");
				dateItem.add("reqfinishdate");

				dateItem.add("planstartdate");
				dateItem.add("planfinishdate");

				dateItem.add("actualstartdate");
				dateItem.add("actualfinishdate");

				dateItem.add("assigndate");

				dateItem.add("createdate");
				dateItem.add("modifydate");

				StringBuffer sql = new StringBuffer();

				// 系统部分字段
				sql.append("SELECT a.ID, a.entityid, a.code,");
				sql.append("a.NAME, a.description, ");
				sql.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
				sql.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
				// Unlike the list queries, id columns stay raw here and each gets a companion
				// _name label, so the form can keep the id and show the name; creator and
				// modifyperson are the exception and return only the user name.
				sql.append("a.owner,");
				sql.append("(select username from org_userinfo where userid = a.owner) as owner_name,");
				sql.append("a.assignto,");
				sql.append("(select username from org_userinfo where userid = a.assignto) as assignto_name,");
				sql.append("a.assigndate, ");
				sql.append("(select username from org_userinfo where userid = a.creator) as creator,");
				sql.append("a.createdate,");
				sql.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
				sql.append("a.modifydate, ");
				sql.append("a.opener,");
				sql.append("(select username from org_userinfo where userid = a.opener) as opener_name,");
				sql.append("a.opendate, ");
				sql.append("a.closer,");
				sql.append("(select username from org_userinfo where userid = a.closer) as closer_name,");
				sql.append("a.closedate,");
				sql.append("a.pri,");
				sql.append("decode(a.pri,0,'高',1,'中','低') as pri_name,");
				sql.append("a.projectid,");
				sql.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,");
				sql.append("a.departmentid,");
				sql.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,");
				sql.append("a.phaseid,");
				sql.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid_name,");
				sql.append("a.reqstartdate, a.reqfinishdate,");
				sql.append("a.reqworktime, a.planstartdate,");
				sql.append("a.planfinishdate, a.planworktime,");
				sql.append("a.completepercent, a.actualstartdate,");
				sql.append("a.actualfinishdate, a.actualworktime,");
				// 风险特殊定制
				if (String.valueOf(entityID).equals(
						WorkitemConfiguration.OBJTYPE_RISK)) {
					sql.append("a.probability, a.aftereffect, a.influence, a.timeframework,");
				}
				sql.append("a.delflag,b.*");
				sql.append(" FROM " + EntityUtils.getTableName(entityID) + " a," + EntityUtils.getTableName(entityID) + "_field b");
				// itemID is compared as a quoted literal; one row is expected, and no row leaves
				// every field at its blank starting value.
				sql.append(" WHERE delflag = 0 and a.id = '" + itemID
						+ "' AND a.ID = b.itemid");
				log.info("工作项信息[sql]：" + sql.toString());
				rowList = dbm.executeQueryVector3(sql.toString());
				for (Iterator iter = rowList.iterator(); iter.hasNext();) {
					Hashtable row = (Hashtable) iter.next();
					Enumeration enumer = row.keys();

					while (enumer.hasMoreElements()) {
						String colName = enumer.nextElement().toString();
						// Every column is compared with every field of the section, so the work
						// per row is columns times fields.
						for (int i = 0; i < fieldList.size(); i++) {
							WorkitemFormField field = (WorkitemFormField) fieldList
									.get(i);

							// 附件字段不处理
							if (field.getName().equals("accessories")) {
								continue;
							} else if (field.getName().equals("remark")) {
								field.setValue(getWorkItemRemark(entityID, itemID));
							} else if ((field.getName().equalsIgnoreCase("creator")
									|| field.getName().equalsIgnoreCase("modifyperson"))
									&& colName.equals(field.getName().toUpperCase())) {
								field.setValue(row.get(colName).toString());
							} else if (colName.equals(field.getName().toUpperCase())) {
								// Every other field whose upper-case name equals the column goes
								// to EntityUtils.setEntityFieldValue with its type from
								// fieldTypes; a field without a fieldTypes entry throws
								// NullPointerException.
								EntityUtils.setEntityFieldValue(dateItem, entityID,
										field, haveIDList, ((WorkitemField) fieldTypes
												.get(field.getName())).getType(),
										row, colName, dbm);
							}
						}
					}
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return form;
	}

	/**
	 * 获取简单对象工作项指定的用户定义字段信息
	 * 
	 * @param int entityID,int itemID,WorkitemForm form
	 * @return WorkitemForm
	 * @throws Exception
	 */
	public WorkitemForm getWorkItemData2(int entityID, int itemID,
			WorkitemForm form, Hashtable fieldTypes) throws Exception {
		// Simple-object counterpart of getWorkItemData: the same reset, per-section query and
		// column matching, with the reduced simple-object columns.
		List rowList = new ArrayList();

		try {
			List sectionList = form.getSections();
			for (int j = 0; j < sectionList.size(); j++) {
				WorkitemFormSection vo = (WorkitemFormSection) sectionList.get(j);
				List fieldList = vo.getFieldList();
				for (int i = 0; i < fieldList.size(); i++) {
					WorkitemFormField field = (WorkitemFormField) fieldList.get(i);
					field.setValue("");
					field.setHidvalue("0");

				}

				// creator and modifyperson join the id-and-label names here because this query
				// returns them both raw and as _name labels; namerole is listed as well.
				ArrayList haveIDList = new ArrayList(0);
				haveIDList.add("owner");
				haveIDList.add("assignto");
				haveIDList.add("closer");
				haveIDList.add("opener");
				haveIDList.add("projectid");
				haveIDList.add("departmentid");
				haveIDList.add("phaseid");
				haveIDList.add("namerole");

				haveIDList.add("creator");
				haveIDList.add("modifyperson");

				List dateItem = new ArrayList(0);
				dateItem.add("opendate");
				dateItem.add("closedate");

				dateItem.add("reqstartdate");
				dateItem.add("reqfinishdate");

				dateItem.add("planstartdate");
				dateItem.add("planfinishdate");

				dateItem.add("actualstartdate");
				dateItem.add("actualfinishdate");

				dateItem.add("createdate");
				dateItem.add("modifydate");

				StringBuffer sql = new StringBuffer();

				// 系统部分字段
				sql.append(" SELECT a.ID, a.entityid, a.code,a.NAME, a.description,");
				sql.append(" (SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
				sql.append(" (select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
				sql.append(" (select username from org_userinfo where userid = a.owner) as owner_name,a.owner,");
				sql.append(" (select username from org_userinfo where userid = a.creator) as creator_name,a.creator,a.createdate,");
				sql.append(" (select username from org_userinfo where userid = a.modifyperson) as modifyperson_name,a.modifyperson,a.modifydate,");
				sql.append(" (select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,a.projectid,");
				sql.append(" (select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,a.departmentid,");
				sql.append(" a.delflag,b.*");
				sql.append(" FROM " + EntityUtils.getTableName(entityID) + " a," + EntityUtils.getTableName(entityID) + "_field b");
				// The item id is again quoted in the comparison, and deleted items yield no row,
				// leaving the form blank.
				sql.append(" WHERE delflag = 0 and a.id = '" + itemID
						+ "' AND a.ID = b.itemid");
				log.info("工作项信息[sql]：" + sql.toString());
				rowList = dbm.executeQueryVector3(sql.toString());

				for (Iterator iter = rowList.iterator(); iter.hasNext();) {
					Hashtable row = (Hashtable) iter.next();
					Enumeration enumer = row.keys();

					while (enumer.hasMoreElements()) {
						String colName = enumer.nextElement().toString();
						for (int i = 0; i < fieldList.size(); i++) {
							WorkitemFormField field = (WorkitemFormField) fieldList
									.get(i);

							// 附件字段不处理
							if (field.getName().equals("accessories")) {
								continue;
							} else if (field.getName().equals("remark")) {
								field.setValue(getWorkItemRemark(entityID, itemID));
							} else if (colName.equals(field.getName().toUpperCase())) {
								EntityUtils.setEntityFieldValue(dateItem, entityID,
										field, haveIDList, ((WorkitemField) fieldTypes
												.get(field.getName())).getType(),
										row, colName, dbm);
							}
						}
					}
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return form;
	}

	/**
	 * 获取工作项基本信息、系统信息
	 * 
	 * @param entityID
	 * @param itemID
	 * @return
	 * @throws Exception
	 */
	public WorkItemInfoVO getWorkItemInfo(int entityID, int itemID)
			throws Exception {
		// Returns a WorkItemInfoVO built from the same column set as getWorkItemData, but the
		// whole row is handed over instead of being matched to form fields.
		WorkItemInfoVO vo = new WorkItemInfoVO();
		StringBuffer sql = new StringBuffer();

		try {
			// 系统部分字段
			sql.append("SELECT a.ID, a.entityid, a.code,");
			sql.append("a.NAME, a.description, ");
			sql.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
			sql.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
			sql.append("a.owner,");
			sql.append("(select username from org_userinfo where userid = a.owner) as owner_name,");
			sql.append("a.assignto,");
			sql.append("(select username from org_userinfo where userid = a.assignto) as assignto_name,");
			sql.append("a.assigndate, ");
			sql.append("(select username from org_userinfo where userid = a.creator) as creator,");
			sql.append("a.createdate,");
			sql.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
			sql.append("a.modifydate, ");
			sql.append("a.opener,");
			sql.append("(select username from org_userinfo where userid = a.opener) as opener_name,");
			sql.append("a.opendate, ");
			sql.append("a.closer,");
			sql.append("(select username from org_userinfo where userid = a.closer) as closer_name,");
			sql.append("a.closedate,");
			sql.append("a.pri,");
			sql.append("decode(a.pri,0,'高',1,'中','低') as pri_name,");
			sql.append("a.projectid,");
			sql.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,");
			sql.append("a.departmentid,");
			sql.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,");

			sql.append("a.reqstartdate, a.reqfinishdate,");
			sql.append("a.reqworktime, a.planstartdate,");
			sql.append("a.planfinishdate, a.planworktime,");
			sql.append("a.completepercent, a.actualstartdate,");
			sql.append("a.actualfinishdate, a.actualworktime,");
			// 风险特殊定制
			if (String.valueOf(entityID).equals(WorkitemConfiguration.OBJTYPE_RISK)) {
				sql
						.append("a.probability, a.aftereffect, a.influence, a.timeframework,");
			}
			sql.append("a.delflag,b.*");
			sql.append(" FROM " + EntityUtils.getTableName(entityID) + " a," + EntityUtils.getTableName(entityID) + "_field b");
			sql.append(" WHERE delflag = 0 and a.id = '" + itemID
					+ "' AND a.ID = b.itemid");
			log.info("工作项信息[sql]：" + sql.toString());
			List result = dbm.executeQueryVector3(sql.toString());
			Iterator it = result.iterator();
			// Only the first row is used; if the item is deleted or absent, the VO is returned
			// with no data set.
			if (it.hasNext()) {
				Hashtable record = (Hashtable) it.next();
				vo.setData(record);
				// REMARK is put into the record after it has been passed to setData, holding all
				// processing records joined by concatArr.
				record.put("REMARK", getWorkItemRemark(entityID, itemID));
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return vo;
	}

	/**
	 * 获取工作项基本信息、系统信息(简单对象)
	 * 
	 * @param entityID
	 * @param itemID
	 * @return
	 * @throws Exception
	 */
	public WorkItemInfoVO getWorkItemInfo2(int entityID, int itemID)
			throws Exception {
		// Simple-object detail: reduced columns, with creator and modifyperson returned both raw
		// and as _name labels, plus the REMARK text.
		WorkItemInfoVO vo = new WorkItemInfoVO();
		StringBuffer sql = new StringBuffer();

		try {
			sql.append(" SELECT a.ID, a.entityid, a.code,a.NAME, a.description,");
			sql.append(" (SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
			sql.append(" (select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
			sql.append(" (select username from org_userinfo where userid = a.owner) as owner_name,a.owner,");
			sql.append(" (select username from org_userinfo where userid = a.creator) as creator_name,a.creator,a.createdate,");
			sql.append(" (select username from org_userinfo where userid = a.modifyperson) as modifyperson_name,a.modifyperson,a.modifydate,");
			sql.append(" (select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,a.projectid,");
			sql.append(" (select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,a.departmentid,");
			sql.append(" a.delflag,b.*");
			sql.append(" FROM " + EntityUtils.getTableName(entityID) + " a," + EntityUtils.getTableName(entityID) + "_field b");
			sql.append(" WHERE delflag = 0 and a.id = '" + itemID
					+ "' AND a.ID = b.itemid");
			log.info("工作项信息[sql]：" + sql.toString());
			List result = dbm.executeQueryVector3(sql.toString());
			Iterator it = result.iterator();
			// As in getWorkItemInfo, only the first row counts, and REMARK is added to that record
			// after setData.
			if (it.hasNext()) {
				Hashtable record = (Hashtable) it.next();
				vo.setData(record);
				record.put("REMARK", getWorkItemRemark(entityID, itemID));
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return vo;
	}

	/**
	 * 获取任务单信息、转化系统信息(简单对象)
	 * 
	 * @param tsID
	 * @param itemID
	 * @return
	 * @throws Exception
	 */
	public WorkItemInfoVO getWorkItemInfo3(int tsID, int itemID)
			throws Exception {
		WorkItemInfoVO vo = new WorkItemInfoVO();
		StringBuffer sql = new StringBuffer();
		try {
			// Reads ts_baseinfo instead of an entity table and renames its columns (tsid as ID,
			// tscode as CODE, tsname as NAME, an empty DESCRIPTION) so the record resembles a
			// simple-object row; tsID is written in as the ENTITYID value and as the workflow
			// object id.
			sql.append(" SELECT tsID id, " + tsID
					+ " entityid, tscode code,tsname NAME, '' description,");
			sql.append(" (SELECT classname from workprocess wp where wp.classid = a.TSTYPE and wp.objectid = "
					+ tsID + ") as objtype,");
			sql.append(" (select statname from workprocess_stat ws where ws.statid=a.TSSTAT and ws.objectid="
					+ tsID + ") as objstat,");
			sql.append(" (select username from org_userinfo where userid = a.owner) as owner_name,a.owner,");
			// The creator is read from CREATEPERSON, so the record carries CREATEPERSON and
			// creator_name rather than a CREATOR column.
			sql.append(" (select username from org_userinfo where userid = a.CREATEPERSON) as creator_name,a.CREATEPERSON,a.createdate,");
			sql.append(" (select username from org_userinfo where userid = a.modifyperson) as modifyperson_name,a.modifyperson,a.modifydate,");
			sql.append(" (select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,a.projectid,");
			sql.append(" (select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,a.departmentid,");
			sql.append(" a.delflag");
			sql.append(" FROM ts_baseinfo a");
			// itemID selects the row by tsid, and delflag = 0 excludes deleted entries.
			sql.append(" WHERE delflag = 0 and a.tsid = '" + itemID + "'");
			log.info("任务单信息[sql]：" + sql.toString());
			List result = dbm.executeQueryVector3(sql.toString());
			Iterator it = result.iterator();
			// No REMARK entry is added for this record type; only the first row is handed to the
			// VO.
			if (it.hasNext()) {
				Hashtable record = (Hashtable) it.next();
				vo.setData(record);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return vo;
	}

	/**
	 * 删除工作项信息及附件信息
	 * 
	 * @param itemID
	 * @throws Exception
	 */
	public void delWorkItem(String entityID, List itemIDList) throws Exception {
		// 取得附件并删除
		List sqlList = new ArrayList();
		try {
			// entityID and every item id must parse as ints, and all ids are removed from the same
			// entity.
			for (int i = 0; i < itemIDList.size(); i++) {
				String itemID = itemIDList.get(i).toString();
				// 删除文件服务的文件
				delItemFile(Integer.parseInt(entityID), Integer.parseInt(itemID));
				// Child rows come first in the batch: attachment rows, processing records and
				// custom fields, then the main row, then the preset handlers keyed by entityID and
				// item id.
				sqlList.add("delete " + EntityUtils.getTableName(Integer.parseInt(entityID)) + "_fileinfo where itemid = "
						+ itemID); // 附件信息表
				sqlList.add("delete " + EntityUtils.getTableName(Integer.parseInt(entityID)) + "_rec where itemid = "
						+ itemID); // 处理记录删除
				sqlList.add("delete " + EntityUtils.getTableName(Integer.parseInt(entityID)) + "_field where itemid = "
						+ itemID); // 自定义字段表
				sqlList.add("delete " + EntityUtils.getTableName(Integer.parseInt(entityID)) + " where id = "
						+ itemID); // 系统字段表
				sqlList.add("delete workitem_stat_user where objectid = " + entityID
						+ " and workitemid = " + itemID); // 当前用户状态
				// Entity type 8 also has role access rows, which are queued for deletion after the
				// other tables.
				if (EntityUtils.getEtype(Integer.parseInt(entityID)) == 8) { // 如果为简单对象，
					sqlList.add("delete "
							+ EntityUtils.getTableName(Integer.parseInt(entityID)) + "_access"
							+ " where id = " + itemID); // 角色表
				}
			}

			// A single executeBatch runs the statements for all ids together, in the order they
			// were queued.
			dbm.executeBatch(sqlList);

		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}

	public int addWorkItem(WorkItemFormVO vo, int createPerson) throws Exception {
		List sqlList = new ArrayList();
		long newID = 0;
		try {
			// 获取对象配置信息
			new WorkitemConfiguration().getWorkitem(vo.getEntityID());
			StringBuffer systemName = new StringBuffer();
			StringBuffer customName = new StringBuffer();
			StringBuffer val = new StringBuffer();
			StringBuffer customVal = new StringBuffer();
			List fieldList = vo.getFieldList();

			UIDGenerator uid = new UIDGenerator();
			// The new id is drawn through UIDGenerator under the key workitemid before any SQL is
			// built, because the main row, the custom row, the remark and the preset handlers all
			// need it; it is narrowed to int later.
			newID = uid.getNewID(dbm, "workitemid");

			// Fields split by systype: 1 goes to the main table, anything else to the custom
			// table. Each name and value is prefixed with a comma because the templates below
			// already list fixed columns before the [fieldName] and [values] slots.
			for (int i = 0; i < fieldList.size(); i++) {
				WorkItemFieldVO wf = (WorkItemFieldVO) fieldList.get(i);
				if (wf.getSystype() == 1) {
					systemName.append(",");
					systemName.append(wf.getName());
					val.append(",");
					// A non-empty value of datatype 8 is written as to_date with the 'yyyy-MM-dd
					// HH24:mi:ss' mask, so such values must follow that layout.
					if (wf.getDataType() == 8 && !wf.getValue().equals("")) {
						val.append("to_date('" + wf.getValue()
								+ "','yyyy-MM-dd HH24:mi:ss')");
					} else {
						// Empty system values get defaults that fit their columns: departmentid
						// and projectid become '0', the date columns null, and the work times and
						// completepercent 0, so an empty string never reaches a numeric or date
						// column.
						String value = wf.getValue();
						if ("departmentid".equals(wf.getName()) && "".equals(value)) {
							val.append("'value'".replace("value", "0"));
						} else if ("projectid".equals(wf.getName()) && "".equals(value)) {
							val.append("'value'".replace("value", "0"));
						} else if ("actualfinishdate".equals(wf.getName())
								&& "".equals(value)) {
							val.append("null");
						} else if ("actualstartdate".equals(wf.getName())
								&& "".equals(value)) {
							val.append("null");
						} else if ("actualworktime".equals(wf.getName()) && "".equals(value)) {
							val.append("0");
						} else if ("closedate".equals(wf.getName()) && "".equals(value)) {
							val.append("null");
						} else if ("opendate".equals(wf.getName()) && "".equals(value)) {
							val.append("null");
						} else if ("planfinishdate".equals(wf.getName()) && "".equals(value)) {
							val.append("null");
						} else if ("planstartdate".equals(wf.getName()) && "".equals(value)) {
							val.append("null");
						} else if ("completepercent".equals(wf.getName()) && "".equals(value)) {
							val.append("0");
						} else if ("planworktime".equals(wf.getName()) && "".equals(value)) {
							val.append("0");
						} else if ("reqfinishdate".equals(wf.getName()) && "".equals(value)) {
							val.append("null");
						} else if ("reqstartdate".equals(wf.getName()) && "".equals(value)) {
							val.append("null");
						} else if ("reqworktime".equals(wf.getName()) && "".equals(value)) {
							val.append("0");
						} else {
							// Any other value is quoted with embedded quotes doubled, so it's is
							// written as 'it''s'.
							val.append("'value'".replace("value", wf.getValue().replace("'", "''")));
						}
					}
				} else {
					customName.append(",");
					customName.append(wf.getName());
					customVal.append(",");
					// Custom dates are converted by DateUtil.convertDate; other custom values are
					// quoted with doubled quotes, like system text.
					if (wf.getDataType() == 8 && !wf.getValue().equals("")) {
						customVal.append(DateUtil.convertDate(wf.getValue()));
					} else {
						customVal.append("'value'".replace("value", wf.getValue().replace("'", "''")));
					}
				}
			}

			// Template for the main row: the table is getTableNameHeader, an underscore and the
			// entity id, and every bracketed placeholder is swapped below with String.replace.
			String sql = "INSERT INTO " + EntityUtils.getTableNameHeader(vo.getEntityID()) + "_[xxx] "
					+ "(entityid,id,code,delflag,creator,createdate,modifyperson,modifydate,owner,assignto,assigndate,objtype,objstat [fieldName])"
					+ " VALUES ([entityid],[id],[code],0,[creator],[createdate],[modifyperson],[modifydate],[owner],[assignto],[assigndate],[objtype],[objstat] [values])";

			Date now = new Date();
			sql = sql.replace("[xxx]", String.valueOf(vo.getEntityID()));
			sql = sql.replace("[entityid]", String.valueOf(vo.getEntityID()));
			sql = sql.replace("[id]", String.valueOf(newID));
			sql = sql.replace("[creator]", String.valueOf(createPerson));
			sql = sql.replace("[createdate]", DateUtil.convertDate(now));
			sql = sql.replace("[modifyperson]", String.valueOf(createPerson));
			sql = sql.replace("[modifydate]", DateUtil.convertDate(now));
			// The item code comes from CodeUtils.newCode, given the entity, the new id and the
			// submitted VO, and is stored quoted.
			String code = CodeUtils.newCode(dbm, vo.getEntityID(), newID, vo);
			sql = sql.replace("[code]", "'" + code + "'");
			// An owner of "" or "0" falls back to the creating user, so every new item has an
			// owner.
			if (vo.getOwner().equals("")) {
				sql = sql.replace("[owner]", "'" + createPerson + "'"); // 为空，则默认为创建者
			} else if (vo.getOwner().equals("0")) {
				sql = sql.replace("[owner]", "'" + createPerson + "'"); // 为0，则默认为创建者
			} else {
				sql = sql.replace("[owner]", "'" + vo.getOwner() + "'");
			}

			// assignto also decides assigndate: empty assigns the creator and stamps now, "0"
			// stores '0' with an empty assigndate, and any other id is stored with the current
			// time.
			if (vo.getAssignto().equals("")) {
				sql = sql.replace("[assignto]", "'" + createPerson + "'"); // 为空，则默认为创建者
				sql = sql.replace("[assigndate]", DateUtil.convertDate(now));
			} else if (vo.getAssignto().equals("0")) {
				sql = sql.replace("[assignto]", "'0'"); // 为0，则不指定处理人
				sql = sql.replace("[assigndate]", "''");
			} else {
				sql = sql.replace("[assignto]", "'" + vo.getAssignto() + "'"); // 不为空，则 assigndate 一块更新
				sql = sql.replace("[assigndate]", DateUtil.convertDate(now));
			}

			// With no objtype, type and state are both ''; with a type but no state, the state is
			// that type's default from getStatByType; otherwise both are used as given.
			if (vo.getObjtype().equals("")) {
				sql = sql.replace("[objtype]", "''");
				sql = sql.replace("[objstat]", "''");
			} else if (vo.getObjstat().equals("")) {
				sql = sql.replace("[objtype]", "'" + vo.getObjtype() + "'");
				sql = sql.replace("[objstat]", "'" + getStatByType(vo.getEntityID(), vo.getObjtype()) + "'");
			} else {
				sql = sql.replace("[objtype]", "'" + vo.getObjtype() + "'");
				sql = sql.replace("[objstat]", "'" + vo.getObjstat() + "'");
			}

			// The collected system names and values fill the slots after objstat; with no system
			// fields both slots become empty and the statement still stands.
			sql = sql.replace("[fieldName]", systemName.toString());
			sql = sql.replace("[values]", val.toString());

			// The custom row always gets itemid plus the collected custom columns, so a
			// custom-field row exists even when no custom fields were submitted, which the list
			// queries' join requires.
			String customSql = "INSERT INTO " + EntityUtils.getTableNameHeader(vo.getEntityID()) + "_[xxx]_field "
					+ "(itemid [fieldName]) VALUES ([id] [values])";
			customSql = customSql.replace("[xxx]", String.valueOf(vo.getEntityID()));
			customSql = customSql.replace("[id]", String.valueOf(newID));
			customSql = customSql.replace("[fieldName]", customName.toString());
			customSql = customSql.replace("[values]", customVal.toString());

			// setWorkItemID must run before addWorkItemRemark: the remark takes its item id from
			// the VO, and addRemarkSql returns null when that id is zero or less.
			vo.setWorkItemID((int) newID);
			// 更新工作项备注信息（处理记录）
			sqlList.add(addWorkItemRemark(vo));

			// 插入预设处理人
			ArrayList statUser = vo.getStatUser();
			for (int i = 0; i < statUser.size(); i++) {
				WorkItemStatUserVO statUserVO = (WorkItemStatUserVO) statUser.get(i);
				String _sql = "insert into workitem_stat_user (objectid,workitemid,statid,userid) values (";
				_sql = _sql + vo.getEntityID() + ",";
				_sql = _sql + newID + ",";
				_sql = _sql + statUserVO.getStatID() + ",";
				_sql = _sql + statUserVO.getUserID() + ")";
				sqlList.add(_sql);
				log.info("添加工作项预设处理人[sql]：" + _sql);
			}

			log.info("添加工作项系统信息[sql]：" + sql);
			log.info("添加工作项自定义信息[sql]：" + customSql);
			// Batch order is remark, preset handlers, main row, then custom row, all run by one
			// executeBatch call.
			sqlList.add(sql);
			sqlList.add(customSql);
			dbm.executeBatch(sqlList);

		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		// Returns the id assigned above, the same value already stored in the VO.
		return (int) newID;
	}

	/**
	 * 简单对象添加工作项
	 * 
	 * @param vo
	 *            相关数据
	 * @param createPerson
	 *            创建者
	 * @return 工作项ID
	 * @throws Exception
	 */
	public int addWorkItem2(WorkItemFormVO vo, int createPerson) throws Exception {
		// Simple-object creation: the same main and custom inserts as addWorkItem without
		// assignment columns, plus one access row for every role field filled in.
		List sqlList = new ArrayList();
		long newID = 0;
		try {
			// 获取对象配置信息
			new WorkitemConfiguration().getWorkitem(vo.getEntityID());
			StringBuffer systemName = new StringBuffer();
			StringBuffer customName = new StringBuffer();
			StringBuffer val = new StringBuffer();
			StringBuffer customVal = new StringBuffer();
			List fieldList = vo.getFieldList();
			// Role inserts are gathered here and only appended to the batch after the main and
			// custom inserts.
			List roleSql = new ArrayList();

			UIDGenerator uid = new UIDGenerator();
			newID = uid.getNewID(dbm, "workitemid");

			Date now = new Date();
			for (int i = 0; i < fieldList.size(); i++) {
				WorkItemFieldVO wf = (WorkItemFieldVO) fieldList.get(i);
				if (wf.getSystype() == 1) {
					// A field named roleID followed by a role id carries the user chosen for that
					// role; substring(6) strips the prefix, so roleID15 yields role 15.
					if (wf.getName().startsWith("roleID")) {// ROLE字段
						String roleID = wf.getName().substring(6, wf.getName().length());
						String roleValue = wf.getValue();
						// The access level is the highest org_roleaccess level for the role on
						// component entityID followed by "01", joined as text: entity 123 gives
						// componentid=12301.
						String accesslevel = dbm
								.executeQueryString("select max(accesslevel) from org_roleaccess where roleid='"
										+ roleID + "' and componentid=" + vo.getEntityID() + "01");
						// A role field with no chosen user, or a role with no access level, is
						// skipped and produces no access row.
						if (roleValue == null || roleValue.trim().length() == 0) {
							continue;
						}

						if (accesslevel == null || accesslevel.trim().length() == 0) {
							continue;
						}

						// Each access row stores the role id, its level as accesstype, the new
						// item id, the chosen user, the creator and the current time.
						roleSql.add("insert into "
								+ EntityUtils.getTableName(vo.getEntityID())
								+ "_access (roleid,accesstype,id,userid,modifyperson,modifydate) "
								+ " values ('" + roleID + "','" + accesslevel + "','"
								+ newID + "','" + wf.getValue() + "','"
								+ String.valueOf(createPerson) + "',"
								+ DateUtil.convertDate(now) + ")");
					} else {
						systemName.append(",");
						systemName.append(wf.getName());
						val.append(",");
						if (wf.getDataType() == 8 && !wf.getValue().equals("")) {
							val.append("to_date('" + wf.getValue()
									+ "','yyyy-MM-dd HH24:mi:ss')");
						} else {
							String value = wf.getValue();
							// Empty system values receive the same defaults as in addWorkItem: '0'
							// for department and project, null for dates and 0 for the work times
							// and completepercent.
							if ("departmentid".equals(wf.getName()) && "".equals(value)) {
								val.append("'value'".replace("value", "0"));
							} else if ("projectid".equals(wf.getName()) && "".equals(value)) {
								val.append("'value'".replace("value", "0"));
							} else if ("actualfinishdate".equals(wf.getName())
									&& "".equals(value)) {
								val.append("null");
							} else if ("actualstartdate".equals(wf.getName())
									&& "".equals(value)) {
								val.append("null");
							} else if ("actualworktime".equals(wf.getName())
									&& "".equals(value)) {
								val.append("0");
							} else if ("closedate".equals(wf.getName()) && "".equals(value)) {
								val.append("null");
							} else if ("opendate".equals(wf.getName()) && "".equals(value)) {
								val.append("null");
							} else if ("planfinishdate".equals(wf.getName()) && "".equals(value)) {
								val.append("null");
							} else if ("planstartdate".equals(wf.getName()) && "".equals(value)) {
								val.append("null");
							} else if ("completepercent".equals(wf.getName()) && "".equals(value)) {
								val.append("0");
							} else if ("planworktime".equals(wf.getName()) && "".equals(value)) {
								val.append("0");
							} else if ("reqfinishdate".equals(wf.getName()) && "".equals(value)) {
								val.append("null");
							} else if ("reqstartdate".equals(wf.getName()) && "".equals(value)) {
								val.append("null");
							} else if ("reqworktime".equals(wf.getName()) && "".equals(value)) {
								val.append("0");
							} else {
								val.append("'value'".replace("value", wf.getValue()));
							}
						}
					}
				} else {
					customName.append(",");
					customName.append(wf.getName());
					customVal.append(",");
					if (wf.getDataType() == 8 && !wf.getValue().equals("")) {
						customVal.append(DateUtil.convertDate(wf.getValue()));
					} else {
						customVal.append("'value'".replace("value", wf.getValue()));
					}
				}
			}

			// The simple-object template has no assignto or assigndate columns, so no assignment
			// defaults follow.
			String sql = "INSERT INTO " + EntityUtils.getTableNameHeader(vo.getEntityID()) + "_[xxx] "
					+ "(entityid,id,code,delflag,creator,createdate,modifyperson,modifydate,owner,objtype,objstat [fieldName])"
					+ " VALUES ([entityid],[id],[code],0,[creator],[createdate],[modifyperson],[modifydate],[owner],[objtype],[objstat] [values])";

			sql = sql.replace("[xxx]", String.valueOf(vo.getEntityID()));
			sql = sql.replace("[entityid]", String.valueOf(vo.getEntityID()));
			sql = sql.replace("[id]", String.valueOf(newID));
			sql = sql.replace("[creator]", String.valueOf(createPerson));
			sql = sql.replace("[createdate]", DateUtil.convertDate(now));
			sql = sql.replace("[modifyperson]", String.valueOf(createPerson));
			sql = sql.replace("[modifydate]", DateUtil.convertDate(now));
			String code = CodeUtils.newCode(dbm, vo.getEntityID(), newID, vo);
			sql = sql.replace("[code]", "'" + code + "'");
			// As in addWorkItem, an owner of "" or "0" becomes the creating user.
			if (vo.getOwner().equals("")) {
				sql = sql.replace("[owner]", "'" + createPerson + "'"); // 为空，则默认为创建者
			} else if (vo.getOwner().equals("0")) {
				sql = sql.replace("[owner]", "'" + createPerson + "'"); // 为0，则默认为创建者
			} else {
				sql = sql.replace("[owner]", "'" + vo.getOwner() + "'");
			}

			// Type and state follow the same rules as addWorkItem, with getStatByType supplying
			// the default state when only a type is given.
			if (vo.getObjtype().equals("")) {
				sql = sql.replace("[objtype]", "''");
				sql = sql.replace("[objstat]", "''");
			} else if (vo.getObjstat().equals("")) {
				sql = sql.replace("[objtype]", "'" + vo.getObjtype() + "'");
				sql = sql.replace("[objstat]", "'" + getStatByType(vo.getEntityID(), vo.getObjtype()) + "'");
			} else {
				sql = sql.replace("[objtype]", "'" + vo.getObjtype() + "'");
				sql = sql.replace("[objstat]", "'" + vo.getObjstat() + "'");
			}

			sql = sql.replace("[fieldName]", systemName.toString());
			sql = sql.replace("[values]", val.toString());

			String customSql = "INSERT INTO " + EntityUtils.getTableNameHeader(vo.getEntityID()) + "_[xxx]_field "
					+ "(itemid [fieldName]) VALUES ([id] [values])";
			customSql = customSql.replace("[xxx]", String.valueOf(vo.getEntityID()));
			customSql = customSql.replace("[id]", String.valueOf(newID));
			customSql = customSql.replace("[fieldName]", customName.toString());
			customSql = customSql.replace("[values]", customVal.toString());

			// The id must be on the VO before the remark SQL is built, or addRemarkSql returns
			// null.
			vo.setWorkItemID((int) newID);
			// 更新工作项备注信息（处理记录）
			sqlList.add(addWorkItemRemark(vo));

			// 插入预设处理人
			ArrayList statUser = vo.getStatUser();
			for (int i = 0; i < statUser.size(); i++) {
				WorkItemStatUserVO statUserVO = (WorkItemStatUserVO) statUser.get(i);
				String _sql = "insert into workitem_stat_user (objectid,workitemid,statid,userid) values (";
				_sql = _sql + vo.getEntityID() + ",";
				_sql = _sql + newID + ",";
				_sql = _sql + statUserVO.getStatID() + ",";
				_sql = _sql + statUserVO.getUserID() + ")";
				sqlList.add(_sql);
				log.info("添加工作项预设处理人[sql]：" + _sql);
			}

			log.info("添加工作项系统信息[sql]：" + sql);
			log.info("添加工作项自定义信息[sql]：" + customSql);
			sqlList.add(sql);
			sqlList.add(customSql);
			// 添加角色信息
			for (int i = 0; i < roleSql.size(); i++) {
				sqlList.add(roleSql.get(i));
			}
			dbm.executeBatch(sqlList);

		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		// Returns the new id narrowed to int.
		return (int) newID;
	}

	public void uptWorkItem(WorkItemFormVO vo, int modifier) throws Exception {
		List sqlList = new ArrayList();
		List roleSql = new ArrayList();
		try {
			StringBuffer customValue = new StringBuffer();
			StringBuffer systemValue = new StringBuffer();
			List fieldList = vo.getFieldList();
			Date now = new Date();
			// Template for one "name = 'value'" pair: replacing the quoted slot '[fieldValue]'
			// yields an unquoted value such as null, 0 or to_date(...), while replacing only
			// [fieldValue] keeps plain text inside the quotes.
			String systemVal = "[fieldName] = '[fieldValue]'";

			// For simple objects every access row of the item is deleted first and rebuilt from
			// the submitted role fields, so a role left out of the form loses its access; the
			// delete is first in the batch and the inserts last.
			if (EntityUtils.isSimpleObject(vo.getEntityID())) {
				sqlList.add("delete from "
						+ EntityUtils.getTableName(vo.getEntityID())
						+ "_access where id=" + String.valueOf(vo.getWorkItemID()));
			}

			for (int i = 0; i < fieldList.size(); i++) {
				WorkItemFieldVO wf = (WorkItemFieldVO) fieldList.get(i);
				if (wf.getSystype() == 1) {

					if (wf.getName().startsWith("roleID")) {// ROLE字段
						String roleID = wf.getName().substring(6, wf.getName().length());
						String roleValue = wf.getValue();
						String accesslevel = dbm
								.executeQueryString("select max(accesslevel) from org_roleaccess where roleid='"
										+ roleID + "' and componentid=" + vo.getEntityID() + "01");
						// A role row is inserted only when a user is chosen and the role has an
						// access level on component entityID followed by "01".
						if (roleValue != null && roleValue.trim().length() != 0) {
							if (accesslevel != null && accesslevel.trim().length() != 0) {
								roleSql.add("insert into "
										+ EntityUtils.getTableName(vo.getEntityID())
										+ "_access (roleid,accesstype,id,userid,modifyperson,modifydate) "
										+ " values ('" + roleID + "','" + accesslevel + "','"
										+ String.valueOf(vo.getWorkItemID()) + "','"
										+ wf.getValue() + "','"
										+ String.valueOf(modifier) + "',"
										+ DateUtil.convertDate(now) + ")");
							}
						}
					} else {
						// A comma goes before every pair except the first, decided by whether the
						// buffer is still empty.
						if (!systemValue.toString().equals("")) {
							systemValue.append(",");
						}

						// Non-empty dates of datatype 8 become "name = to_date(...)" with the same
						// mask as in addWorkItem.
						if (wf.getDataType() == 8 && !wf.getValue().equals("")) {
							systemValue.append(systemVal.replace("[fieldName]",
									wf.getName()).replace("'[fieldValue]'",
									"to_date('" + wf.getValue()
											+ "','yyyy-MM-dd HH24:mi:ss')"));
						} else {

							String value = wf.getValue();
							// Empty values get the same defaults as on insert: an empty
							// planworktime becomes "planworktime = 0" and an empty closedate
							// "closedate = null".
							if ("departmentid".equals(wf.getName()) && "".equals(value)) {
								systemValue.append(systemVal.replace("[fieldName]",
										wf.getName()).replace("'[fieldValue]'", "0"));
							} else if ("projectid".equals(wf.getName()) && "".equals(value)) {
								systemValue.append(systemVal.replace("[fieldName]",
										wf.getName()).replace("'[fieldValue]'", "0"));
							} else if ("actualfinishdate".equals(wf.getName())
									&& "".equals(value)) {
								systemValue.append(systemVal.replace("[fieldName]",
										wf.getName()).replace("'[fieldValue]'", "null"));
							} else if ("actualstartdate".equals(wf.getName())
									&& "".equals(value)) {
								systemValue.append(systemVal.replace("[fieldName]",
										wf.getName()).replace("'[fieldValue]'", "null"));
							} else if ("actualworktime".equals(wf.getName())
									&& "".equals(value)) {
								systemValue.append(systemVal.replace("[fieldName]",
										wf.getName()).replace("'[fieldValue]'", "0"));
							} else if ("closedate".equals(wf.getName()) && "".equals(value)) {
								systemValue.append(systemVal.replace("[fieldName]",
										wf.getName()).replace("'[fieldValue]'", "null"));
							} else if ("opendate".equals(wf.getName()) && "".equals(value)) {
								systemValue.append(systemVal.replace("[fieldName]",
										wf.getName()).replace("'[fieldValue]'", "null"));
							} else if ("planfinishdate".equals(wf.getName()) && "".equals(value)) {
								systemValue.append(systemVal.replace("[fieldName]",
										wf.getName()).replace("'[fieldValue]'", "null"));
							} else if ("planstartdate".equals(wf.getName()) && "".equals(value)) {
								systemValue.append(systemVal.replace("[fieldName]",
										wf.getName()).replace("'[fieldValue]'", "null"));
							} else if ("completepercent".equals(wf.getName())
									&& "".equals(value)) {
								systemValue.append(systemVal.replace("[fieldName]",
										wf.getName()).replace("'[fieldValue]'", "0"));
							} else if ("planworktime".equals(wf.getName()) && "".equals(value)) {
								systemValue.append(systemVal.replace("[fieldName]",
										wf.getName()).replace("'[fieldValue]'", "0"));
							} else if ("reqfinishdate".equals(wf.getName()) && "".equals(value)) {
								systemValue.append(systemVal.replace("[fieldName]",
										wf.getName()).replace("'[fieldValue]'", "null"));
							} else if ("reqstartdate".equals(wf.getName()) && "".equals(value)) {
								systemValue.append(systemVal.replace("[fieldName]",
										wf.getName()).replace("'[fieldValue]'", "null"));
							} else if ("reqworktime".equals(wf.getName()) && "".equals(value)) {
								systemValue.append(systemVal.replace("[fieldName]",
										wf.getName()).replace("'[fieldValue]'", "0"));
							} else {
								// Other values stay inside the quotes as given, so name with value
								// Review becomes "name = 'Review'".
								systemValue.append(systemVal.replace("[fieldName]",
										wf.getName()).replace("[fieldValue]", wf.getValue()));
							}
						}
					}
				} else {
					// Custom pairs use the same template and comma rule but have no empty-value
					// defaults; only non-empty datatype 8 values become to_date.
					if (!customValue.toString().equals("")) {
						customValue.append(",");
					}
					if (wf.getDataType() == 8 && !wf.getValue().equals("")) {
						customValue.append(systemVal.replace("[fieldName]",
								wf.getName()).replace("'[fieldValue]'",
								"to_date('" + wf.getValue() + "','yyyy-MM-dd HH24:mi:ss')"));
					} else {
						customValue.append(systemVal.replace("[fieldName]", wf.getName()).replace(
								"[fieldValue]", wf.getValue()));
					}
				}
			}

			String sql = "";

			// Simple objects also update owner, unless the submitted owner is empty, in which case
			// the other template leaves owner unchanged.
			if (EntityUtils.isSimpleObject(vo.getEntityID())) {
				sql = "UPDATE " + EntityUtils.getTableNameHeader(vo.getEntityID())
						+ "_[xxx] "
						+ "SET owner = [owner],modifyperson = [modifyperson],modifydate = [modifydate],[values] WHERE id = '[idValue]'";
				if (vo.getOwner().equals("")) {
					sql = "UPDATE " + EntityUtils.getTableNameHeader(vo.getEntityID())
							+ "_[xxx] "
							+ "SET modifyperson = [modifyperson],modifydate = [modifydate],[values] WHERE id = '[idValue]'";
				}
			} else {

				sql = "UPDATE " + EntityUtils.getTableNameHeader(vo.getEntityID())
						+ "_[xxx] "
						+ "SET modifyperson = [modifyperson],modifydate = [modifydate],[values] WHERE id = '[idValue]'";
			}

			// Custom columns are updated by itemid in the companion table.
			String customSql = "UPDATE " + EntityUtils.getTableNameHeader(vo.getEntityID())
					+ "_[xxx]_field " + "SET [values] WHERE itemid = '[idValue]'";

			// The main UPDATE is queued only when at least one system field was submitted; with
			// none, modifyperson, modifydate and owner are left as they are.
			if (!systemValue.toString().equals("")) {
				sql = sql.replace("[xxx]", String.valueOf(vo.getEntityID()));
				sql = sql.replace("[values]", systemValue.toString());
				sql = sql.replace("[idValue]", String.valueOf(vo.getWorkItemID()));
				sql = sql.replace("[modifyperson]", String.valueOf(modifier));
				sql = sql.replace("[modifydate]", DateUtil.convertDate(new Date()));
				// The owner is quoted with embedded quotes doubled before it replaces the [owner]
				// slot.
				if (EntityUtils.isSimpleObject(vo.getEntityID())) {
					sql = sql.replace("[owner]", "'" + String.valueOf(vo.getOwner()).replace("'", "''") + "'");
				}
				sqlList.add(sql);
				log.info("更新工作项系统信息[sql]：" + sql);
			}

			// The custom UPDATE is likewise queued only when at least one custom pair exists.
			if (!customValue.toString().equals("")) {
				customSql = customSql.replace("[xxx]", String.valueOf(vo.getEntityID()));
				customSql = customSql.replace("[values]", customValue.toString());
				customSql = customSql.replace("[idValue]", String.valueOf(vo.getWorkItemID()));
				sqlList.add(customSql);
				log.info("更新工作项自定义信息[sql]：" + customSql);
			}

			// 添加角色信息
			for (int i = 0; i < roleSql.size(); i++) {
				sqlList.add(roleSql.get(i));
			}

			// The batch runs the access delete, main update, custom update and role inserts in
			// that order.
			dbm.executeBatch(sqlList);
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}

	}

	/**
	 * 更新工作项备注
	 * 
	 * @param vo
	 * @return
	 * @throws Exception
	 */
	public String addWorkItemRemark(WorkItemFormVO vo) throws Exception {
		// Copies the VO's item id into its remark before building the insert, so the VO id must
		// already be set; with an id of zero or less the returned SQL is null.
		vo.getRemark().setItemID(vo.getWorkItemID());
		return addRemarkSql(vo.getRemark(), vo.getEntityID());
	}

	public void uptWorkItemRemark(WorkItemFormVO vo, int modifier)
			throws Exception {

		List sqlList = new ArrayList();
		try {
			// The remark's own item id is used as it stands, so it must be positive for an insert
			// statement to be built.
			WorkItemRemarkVO remark = vo.getRemark();
			String sql = addRemarkSql(remark, vo.getEntityID());
			sqlList.add(sql);

			// A non-empty user field name means the remark also reassigns a user column, e.g.
			// assignto, set to remark.getUserID() together with modifyperson and modifydate in the
			// same batch.
			if (!remark.getUserFieldName().equals("")) { // 同时更新了用户字段
				Date now = new Date();
				sql = "update " + EntityUtils.getTableNameHeader(vo.getEntityID())
						+ "_[xxx] set modifyperson = [modifyperson],modifydate = [modifydate],assigndate = [assigndate],[fieldName] = '[fieldValue]' where id = [id]";
				sql = sql.replace("[xxx]", String.valueOf(vo.getEntityID()));
				sql = sql.replace("[id]", String.valueOf(vo.getWorkItemID()));
				sql = sql.replace("[fieldName]", String.valueOf(remark.getUserFieldName()));
				sql = sql.replace("[fieldValue]", String.valueOf(remark.getUserID()));
				sql = sql.replace("[modifyperson]", String.valueOf(modifier));
				sql = sql.replace("[modifydate]", DateUtil.convertDate(now));
				// Only an assignto change touches assigndate: user "0" clears it to '', any other
				// user stamps the current time, and any other field name assigns assigndate to
				// itself, leaving it as it was.
				if (remark.getUserFieldName().equals("assignto")) {
					if (remark.getUserID().equals("0")) {
						sql = sql.replace("[assigndate]", "''");
					} else {
						sql = sql.replace("[assigndate]", DateUtil.convertDate(now));
					}
				} else {
					sql = sql.replace("[assigndate]", "assigndate");
				}
				sqlList.add(sql);
			}
			dbm.executeBatch(sqlList);

		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}

	}

	public String getWorkItemRemark(int entityID, int itemID) throws Exception {
		// Builds the text of all processing records, oldest first, each formatted by remarkStr and
		// separated by a newline through concatArr; an item without records gives "".
		return concatArr(getRemark(dbm, entityID, itemID), "\n");
	}

	public String getWorkItemStat(int entityID, int itemID) throws Exception {
		String ret = "";
		StringBuffer sql = new StringBuffer();
		try {

			// Returns the item's raw objstat value as text, read from the main entity table.
			sql.append("select objstat from " + EntityUtils.getTableName(entityID) + " where id=" + itemID);

			ret = dbm.executeQueryString(sql.toString());

		} catch (Exception e) {
			// Failures are logged at info level and rethrown as a new Exception carrying only the
			// message, so the original type and stack are not kept.
			log.info("Erroe occur while getchangeID:sql String is:" + sql.toString()
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return ret;
	}

	/**
	 * 获取工作流
	 * 
	 * @param entityID
	 * @param itemID
	 * @return
	 * @throws Exception
	 */
	public List getChangeStat(int entityID, int itemID) throws Exception {
		List rows = new ArrayList(0);
		StringBuffer sql = new StringBuffer();
		// Available transitions: rows of workprocess_vari for this entity whose start state equals
		// the item's current objstat and that are linked in workprocess_type_vari to the item's
		// objtype; deleted transitions are left out.
		sql.append("SELECT variid, variname, startstatid,arrivestatid");
		sql.append(" FROM workprocess_vari w WHERE objectid = '" + entityID + "'");
		sql.append(" AND delflag = 0 AND startstatid = (SELECT objstat FROM "
				+ EntityUtils.getTableName(entityID) + " WHERE ID = '"
				+ itemID + "')");
		sql
				.append(" AND variid IN (SELECT variid FROM workprocess_type_vari wt WHERE objectid = '"
						+ entityID + "'");
		sql.append(" AND classid = (SELECT objtype FROM "
				+ EntityUtils.getTableName(entityID) + " WHERE ID = '" + itemID + "'))");

		Hashtable row = null;
		try {
			List rowList = dbm.executeQueryVector3(sql.toString());
			for (Iterator iter = rowList.iterator(); iter.hasNext();) {
				row = (Hashtable) iter.next();
				VariVO fs = new VariVO();
				// Each result keeps only the transition name and its target state; ARRIVESTATID
				// must parse as an int.
				fs.setVariname(row.get("VARINAME").toString());
				fs.setArrivestatid(Integer.parseInt(row.get("ARRIVESTATID").toString()));
				rows.add(fs);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return rows;
	}

	public List getStatListByType(int entityID, int classID) throws Exception {
		List rows = new ArrayList(0);
		StringBuffer sql = new StringBuffer();
		// Collects the distinct state ids used by a class's transitions in first-seen order, start
		// before arrival: transitions 1→2 and 2→3 give [1, 2, 3].
		sql
				.append("select variname,startstatid,arrivestatid from WORKPROCESS_TYPE_VARI wtv, WORKPROCESS_VARI wv");
		sql.append(" where wtv.objectid = " + entityID + " and wtv.classid = "
				+ classID);
		sql
				.append(" and wv.objectid = wtv.objectid and wv.variid = wtv.variid");

		Hashtable row = null;
		try {
			List rowList = dbm.executeQueryVector3(sql.toString());
			for (Iterator iter = rowList.iterator(); iter.hasNext();) {
				row = (Hashtable) iter.next();

				String startStat = row.get("startstatid".toUpperCase()).toString();
				String arrivestatid = row.get("arrivestatid".toUpperCase()).toString();
				// contains keeps each state id once, comparing ids as strings.
				if (!rows.contains(startStat))
					rows.add(startStat);
				if (!rows.contains(arrivestatid))
					rows.add(arrivestatid);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return rows;
	}

	/**
	 * 变更工作项状态
	 * 
	 * @param entityID
	 * @param itemID
	 * @param statID
	 * @param updatePerson
	 * @param statName
	 * @param assignTo
	 * @param remark
	 * @param opName
	 * @throws Exception
	 */
	public void uptWorkItemStat(int entityID, int itemID, int statID,
			int updatePerson, String statName, int assignTo, String remark,
			String opName) throws Exception {
		try {
			List sqlList = new ArrayList();

			Date now = new Date();
			// One UPDATE moves the item to statID and sets assignto, stamping modifydate and
			// modifyperson; the table name is built the same way as in addWorkItem.
			String sql = "update " + EntityUtils.getTableNameHeader(entityID)
					+ "_[xxx] set modifydate = " + DateUtil.convertDate(new Date())
					+ ",modifyperson = '" + updatePerson + "',";

			sql += "assignto = '[assignto]',assigndate = [assigndate],";
			sql += "[fieldName] = '[fieldValue]' where id = [id]";

			sql = sql.replace("[xxx]", String.valueOf(entityID));
			sql = sql.replace("[id]", String.valueOf(itemID));
			sql = sql.replace("[fieldName]", "objstat");
			sql = sql.replace("[fieldValue]", String.valueOf(statID));
			sql = sql.replace("[assignto]", String.valueOf(assignTo));
			// assignTo 0 clears assigndate to ''; any other user stamps the current time.
			if (assignTo == 0) {
				sql = sql.replace("[assigndate]", "''");
			} else {
				sql = sql.replace("[assigndate]", DateUtil.convertDate(now));
			}

			sqlList.add(sql);
			log.info("变更工作项状态[sql]：" + sql);
			// A processing record with the given remark and operation name and an empty result is
			// queued after the update, so both run in one batch.
			WorkItemRemarkVO wir = new WorkItemRemarkVO();
			wir.setItemID(itemID);
			wir.setRemark(remark);
			wir.setOpUser(updatePerson + "");
			wir.setOpName(opName);
			wir.setOpResult("");

			sqlList.add(addRemarkSql(wir, entityID));
			dbm.executeBatch(sqlList);
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}

	/**
	 * 查询工作项附件信息
	 * 
	 * @param entityID
	 * @param itemID
	 * @return
	 * @throws Exception
	 */
	public List getWorkItemFile(int entityID, int itemID, int startRow,
			int pageSize, String sortCol, String sort) throws Exception {
		List fileInfo = new ArrayList(0);
		StringBuffer sql = new StringBuffer();
		sql
				.append("SELECT fileinfoid, originalfilename,remark, uploadtime,");
		sql
				.append(" (select userName from org_userInfo where userid = uploaduser) as uploaduser, filesize, parentpath");
		// Attachment rows come from tk_fileinfo by item id, with the uploader id replaced by the
		// user name.
		sql.append(" FROM tk_fileinfo where itemid = '" + itemID + "'");
		// totalSql is copied before ORDER BY, so the count below covers all the item's
		// attachments.
		StringBuffer totalSql = new StringBuffer();
		totalSql.append(sql);
		if (!sortCol.equals(""))
			sql.append(" order by " + sortCol + " " + sort);
		else
			sql.append(" order by fileinfoid");

		Hashtable row = null;
		try {
			String path = "";
			try {

				// The storage root comes from the FileManagerPath setting; if it cannot be read,
				// the error is only printed and the paths are returned without the root.
				path = Environment.getInstance().getParameter("FileManagerPath").getValue();

			} catch (SystemConfigException e) {
				e.printStackTrace();
			}
			List rowList = dbm.executeQueryVector4(sql.toString(), startRow, pageSize);
			for (Iterator iter = rowList.iterator(); iter.hasNext();) {
				row = (Hashtable) iter.next();
				FIleInfoVO fs = new FIleInfoVO();
				fs.setFileinfoid(Integer.parseInt(row.get("FILEINFOID").toString()));
				fs.setOriginalFileName(row.get("ORIGINALFILENAME").toString());
				fs.setRemark(row.get("REMARK").toString());
				fs.setUploadTime(row.get("UPLOADTIME").toString());
				fs.setUploadUserName(row.get("UPLOADUSER").toString());
				fs.setFilesize(row.get("FILESIZE").toString());
				// parentpath is prefixed with that root to give the folder holding the file.
				fs.setParentpath(path + row.get("PARENTPATH").toString());
				fileInfo.add(fs);
			}
			// 设定页数信息
			StringBuffer sqlRowTotal = new StringBuffer();
			sqlRowTotal.append("select count(*) as rowTotal from (");
			sqlRowTotal.append(totalSql.toString());
			sqlRowTotal.append(")");
			// Page totals are stored on the instance here too, overwriting those of any list query
			// run earlier.
			setPageTotal(dbm.executeQueryInt(sqlRowTotal.toString()), pageSize);
		} catch (Exception e) {
			throw e;
		}
		return fileInfo;
	}

	public int getWorkItemFileCount(int entityID, int itemID) throws Exception {
		int ret = 0;
		StringBuffer sql = new StringBuffer();
		// Counts the item's attachment rows in the entity's own "_fileinfo" table.
		sql
				.append("SELECT count(FILEINFOID) as fileCount FROM "
						+ EntityUtils.getTableName(entityID) + "_fileinfo where itemid = '"
						+ itemID + "'");
		try {
			ret = dbm.executeQueryInt(sql.toString());
		} catch (Exception e) {
			throw e;
		}
		return ret;
	}

	/**
	 * 添加附件
	 * 
	 * @param entityID
	 * @param itemID
	 * @param fileVO
	 * @throws Exception
	 */
	public void addWorkItemFile(int entityID, int itemID, FIleInfoVO fileVO,
			FormFile importFile, String path) throws Exception {
		try {
			// 判断名称是否存在
			int cnt = dbm.executeQueryInt("select count(*) from tk_fileinfo where itemid = " + itemID
					+ " and originalfilename='" + fileVO.getOriginalFileName().replace("'", "''") + "'");
			if (cnt > 0) {
				throw new Exception("文件名称重复");
			}

			// 保存文件
			File dic = new File(path + fileVO.getParentpath());
			if (!dic.exists()) {
				dic.mkdirs();
			}
			File xmlFile = new File(path + fileVO.getParentpath() + "/"
					+ fileVO.getOriginalFileName());
			// The target's canonical path must lie inside that folder, so a name such as ../x that
			// resolves outside it is rejected with 文件名称非法.
			if (!xmlFile.getCanonicalPath().startsWith(dic.getCanonicalPath() + File.separator)) {
				throw new Exception("文件名称非法");
			}
			FileOutputStream outFormFile = new FileOutputStream(xmlFile);
			InputStream in = null;
			// Bytes are copied one at a time; the nested finally closes the input first and still
			// closes the output if closing the input throws.
			try {
				in = importFile.getInputStream();
				int a;
				while ((a = in.read()) != -1) {
					outFormFile.write(a);
				}
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} finally {
					outFormFile.close();
				}
			}

			StringBuffer sql = new StringBuffer();
			UIDGenerator uid = new UIDGenerator();
			// The attachment id is drawn under the key fileinfoid only after the file is on disk,
			// and is also stored on fileVO.
			int id = (int) uid.getNewID(dbm, "fileinfoid");
			fileVO.setFileinfoid(id);

			sql
					.append("insert into tk_fileinfo (itemid,originalFileName,Remark,UploadTime,UploadUser,fileinfoid,");
			sql.append("parentpath,filesize) values (");
			sql.append("'" + itemID + "',");
			// The file name has its quotes doubled here, matching the form used in the duplicate
			// check above.
			sql.append("'" + fileVO.getOriginalFileName().replace("'", "''") + "',");
			sql.append("'" + fileVO.getRemark() + "',");
			sql.append("" + DateUtil.convertDate(new Date()) + ",");
			sql.append("'" + fileVO.getUploadUser() + "',");
			sql.append("'" + fileVO.getFileinfoid() + "',");
			sql.append("'" + fileVO.getParentpath() + "',");
			sql.append("'" + fileVO.getFilesize() + "'");
			sql.append(")");
			dbm.insert(sql.toString());

			// After the row is stored, an InteractAddMsg of type 10 is sent from the uploader for
			// this entity and item, with the file name added as the #{p} text.
			InteractAddMsg msg = new InteractAddMsg(10);
			msg.setSender(fileVO.getUploadUser());
			msg.setObjectID(entityID, itemID);
			msg.addAutotext("#{p}", fileVO.getOriginalFileName());
			msg.sendMsg(dbm);
		} catch (Exception e) {
			throw e;
		}
	}

	public void delWorkItemFile(int entityID, int itemID, List listItem)
			throws Exception {
		try {
			String path = Environment.getInstance().getParameter("FileManagerPath").getValue();
			// For each id the folder and name are read from tk_fileinfo and the file is deleted
			// from disk if present; fileName is reset for every id.
			for (int i = 0; i < listItem.size(); i++) {
				String id = listItem.get(i).toString();
				String fileName = "";
				String sql = "select parentPath , originalfilename from tk_fileinfo where itemid = '"
						+ itemID + "' and fileinfoid='" + id + "'";

				for (Iterator it = dbm.executeQueryVector3(sql).iterator(); it.hasNext();) {
					Hashtable record = (Hashtable) it.next();
					fileName = record.get("PARENTPATH").toString() + "/"
							+ record.get("ORIGINALFILENAME").toString();
				}
				File xmlFile = new File(path + fileName);
				if (xmlFile.exists()) {
					xmlFile.delete();
				}
			}

			// All rows go in one statement: the id list's toString "[3, 5]" becomes "3, 5", giving
			// "fileinfoid in (3, 5)".
			dbm.delete("delete tk_fileinfo where itemid = " + itemID + " and fileinfoid in ("
					+ listItem.toString().replace("[", "").replace("]", "") + ")");
		} catch (Exception e) {
			throw e;
		}

	}

	private void delItemFile(int entityID, int itemID) throws Exception {
		try {
			// Removes from disk every attachment file recorded for the item in the entity's
			// "_fileinfo" table, leaving the rows themselves for delWorkItem's batch to delete.
			String path = Environment.getInstance().getParameter("FileManagerPath").getValue();

			String sql = "select fileinfoid,parentPath , originalfilename from "
					+ EntityUtils.getTableName(entityID) + "_fileinfo where itemid = '"
					+ itemID + "'";
			for (Iterator it = dbm.executeQueryVector3(sql).iterator(); it.hasNext();) {
				Hashtable record = (Hashtable) it.next();
				String fileName = record.get("PARENTPATH").toString() + "/"
						+ record.get("ORIGINALFILENAME").toString();
				File xmlFile = new File(path + fileName);
				if (xmlFile.exists()) {
					xmlFile.delete();
				}
			}

		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * 通过状态ID查询工作项状态名称
	 * 
	 * @param objectID
	 * @param statID
	 * @return
	 * @throws Exception
	 */
	public String getStatName(int objectID, int statID) throws Exception {
		String ret = "";
		StringBuffer sql = new StringBuffer();
		try {
			// Looks up the name of a non-deleted state by workflow object and state id.
			sql
					.append("select statname from WORKPROCESS_STAT where objectid='"
							+ objectID + "' and statid = '" + statID
							+ "' and delflag = 0");
			ret = dbm.executeQueryString(sql.toString());
		} catch (Exception e) {
			log.info("Erroe occur while getchangeID:sql String is:" + sql.toString()
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return ret;
	}

	/**
	 * 根据对象类型ID查询默认状态
	 * 
	 * @param entityID
	 * @param classID
	 * @return
	 * @throws Exception
	 */
	public String getStatByType(int entityID, String classID) throws Exception {
		String ret = "";
		StringBuffer sql = new StringBuffer();
		try {
			// Default state of a class, used by addWorkItem and addWorkItem2 when a type is given
			// without a state; classID is pasted in unquoted and must be numeric.
			sql.append("select defaultstatid from workprocess where objectid = "
					+ entityID + " and classid=" + classID);
			ret = dbm.executeQueryString(sql.toString());
		} catch (Exception e) {
			log.info("Erroe occur while getStatByType:sql String is:" + sql.toString()
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return ret;
	}

	/**
	 * 获取历史记录的表单类型
	 * 
	 * @param entityID
	 * @param fldName
	 * @param hisVer
	 * @return
	 * @throws Exception
	 */
	public boolean getFormType(int entityID, String fldName, long hisVer)
			throws Exception {

		int ret = 0;
		StringBuffer sql = new StringBuffer();
		try {
			// True when FORM_FIELD_HIS holds at least one entry named newform for this field at
			// history version hisVer; a count of 0 gives false.
			sql
					.append("select count(entityid) cnt from FORM_FIELD_HIS where entityid = "
							+ entityID + " and name ='newform' and fldname = '"
							+ fldName + "' and hisver = '" + hisVer + "'");
			ret = dbm.executeQueryInt(sql.toString());
		} catch (Exception e) {
			log.info("Erroe occur while getchangeID:sql String is:" + sql.toString()
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return ret == 0 ? false : true;
	}

	/**
	 * 取当前传阅（转交）用户
	 * 
	 * @param entityID
	 * @param itemID
	 * @param _default
	 * @param hisVer
	 * @return
	 * @throws Exception
	 */
	public UserInfo getAssingInfo(int entityID, int itemID, String _default,
			long hisVer) throws Exception {
		// Starts with empty user fields and channel "1", so a missing item or history entry still
		// returns a usable object.
		UserInfo info = new UserInfo();
		info.setUserID("");
		info.setUserName("");
		info.setChannel("1");

		StringBuffer sql = new StringBuffer();
		try {
			sql
					.append("select assignto,(select username from org_userinfo where userid = a.assignto) as assigntoUser");
			sql.append(" from " + EntityUtils.getTableName(entityID) + " a where id = " + itemID);
			// Takes the current assignee id and name; if several rows came back, the last one
			// would win.
			for (Iterator it = dbm.executeQueryVector3(sql.toString()).iterator(); it.hasNext();) {
				Hashtable record = (Hashtable) it.next();
				info.setUserID(record.get("ASSIGNTO").toString());
				info.setUserName(record.get("ASSIGNTOUSER").toString());
			}

			// The channel is the inputType recorded for the assignto field under the name _default
			// at version hisVer; without a row it stays "1".
			String channel = dbm
					.executeQueryString("select inputType cnt from FORM_FIELD_HIS where entityid = "
							+ entityID + " and name ='" + _default
							+ "' and fldname = 'assignto' and hisver = '" + hisVer + "'");
			if (channel == null)
				channel = "1";
			info.setChannel(channel);
		} catch (Exception e) {
			log.info("Erroe occur while getchangeID:sql String is:" + sql.toString()
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return info;
	}

	/**
	 * 取当前预设处理人
	 * 
	 * @param entityID
	 * @param itemID
	 * @param statID
	 * @return
	 * @throws Exception
	 */
	public UserInfo getStatUserInfo(int entityID, int itemID, int statID)
			throws Exception {
		UserInfo info = new UserInfo();
		info.setUserID("");
		info.setUserName("");
		StringBuffer sql = new StringBuffer();
		try {
			// Reads the preset handler stored for the item's given state in workitem_stat_user;
			// with none, id and name stay empty, and with several the last row wins.
			sql
					.append("select b.*,(select username from org_userinfo a where a.userid = b.userid) as username from workitem_stat_user b");
			sql.append(" where objectid = " + entityID);
			sql.append(" and workitemid = " + itemID);
			sql.append(" and statID = " + statID);
			for (Iterator it = dbm.executeQueryVector3(sql.toString()).iterator(); it.hasNext();) {
				Hashtable record = (Hashtable) it.next();
				info.setUserID(record.get("USERID").toString());
				info.setUserName(record.get("USERNAME").toString());
			}
		} catch (Exception e) {
			log.info("Erroe occur while getStatUserInfo:sql String is:"
					+ sql.toString() + " and Exception info is:"
					+ e.toString());
			throw new Exception(e.getMessage());
		}
		return info;
	}

	/**
	 * 根据ID取名称
	 * 
	 * @param type
	 * @param id
	 * @param relName
	 * @param entityID
	 * @return
	 * @throws Exception
	 */
	public String getNameByID(String type, String id, String relName, int entityID) throws Exception {
		// A null or empty id returns "" before any query runs.
		if (id == null || id.equals("")) {
			return "";
		}
		String ret = "";
		StringBuffer sql = new StringBuffer();
		try {
			if (type.equals("users")) {

				// users takes a comma-separated id list and joins the names by commas: names A and
				// B print as "[A, B]" and become "A,B", with every space removed, even inside a
				// name.
				sql.append("select username from org_userInfo where userid in (" + id + ")");
				List rows = new ArrayList(0);
				for (Iterator it = dbm.executeQueryVector3(sql.toString()).iterator(); it.hasNext();) {
					Hashtable record = (Hashtable) it.next();
					rows.add(record.get("USERNAME"));
				}
				ret = rows.toString().replace("[", "").replace("]", "").replace(" ", "");
				return ret;
			} else if (type.equals("user")) {
				sql.append("select username from org_userInfo where userid = '" + id
						+ "'");
			} else if (type.equals("project")) {
				sql.append("select projectname from pj_baseinfo where projectid = '"
						+ id + "'");
			} else if (type.equals("department")) {
				sql
						.append("select departmentname from dpt_department where departmentid = '"
								+ id + "'");
			} else if (type.equals("simpleobject")) {
				// simpleobject first finds the main entity linked to entityID through relName in
				// entity_rel_entityrelation, then reads that entity's name for id.
				String queryObjid = "select mentityid from entity_rel_entityrelation where rentityid="
						+ entityID + " and rpropname='" + relName + "'";
				String objid = dbm.executeQueryString(queryObjid);
				if (objid != null)
					sql.append("select name from " + EntityUtils.getTableName(Integer.parseInt(objid))
							+ " where id=" + id);
			}
			ret = dbm.executeQueryString(sql.toString());
			// A null result is turned into "" so callers always get text back.
			if (ret == null)
				ret = "";
		} catch (Exception e) {
			log.info("Erroe occur while getNameByID:sql String is:" + sql.toString()
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return ret;
	}

	// 获取列表的查询条件
	public List getViewFilter(int entityID) throws Exception {
		// Delegates to ViewFilterUtil with this instance's DBManager.
		return ViewFilterUtil.getViewFilterList(entityID, dbm);
	}

	// 获取用户上次使用的视图条件
	public String getLastViewFilter(int entityID, int userID) throws Exception {
		// Returns the user's stored last view only if it still names a view of this entity.
		String sql1 = "select a.lastview from entity_userlastview a,entity_view b where "
				+ "a.entityid="
				+ entityID
				+ " and a.userid="
				+ userID
				+ " and a.entityid=b.entityid"
				+ " and a.lastview in (select c.name from entity_view c where c.entityid = "
				+ entityID + ")";
		String ret = "";
		try {
			ret = dbm.executeQueryString(sql1);
			// Otherwise falls back to listview and deletes this user's stored rows for the entity
			// other than listview.
			if (ret == null) {
				ret = "listview";
				dbm.delete("delete from entity_userlastview where entityid="
						+ entityID + " and lastview!='listview' and userid = " + userID);
			}

		} catch (Exception e) {
			log.info("Erroe occur while getViewFilter:sql String is:" + sql1
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return ret;

	}

	// 更新用户上次使用的视图
	public String updateLastViewFilter(int entityID, String lastView, int userID)
			throws Exception {
		// Only updates an existing row and always returns ""; when the user has no row nothing
		// changes, which insertLastViewFilter covers.
		String sql1 = "update entity_userlastview set lastview = '" + lastView
				+ "' where " + "entityid=" + entityID + " and userid = "
				+ userID;
		String ret = "";
		try {
			dbm.update(sql1);
		} catch (Exception e) {
			log.info("Erroe occur while updateLastViewFilter SQL1 is:" + sql1
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return ret;

	}

	// 判断用户上次使用的视图是否存在
	public boolean isHaveLastViewFilter(int entityID, int userID)
			throws Exception {
		boolean ret = false;
		// True when the stored last view still names a view of this entity; otherwise the user's
		// rows for the entity are deleted and false returned, so a following insertLastViewFilter
		// leaves a single row.
		String sql1 = "select a.lastview from  entity_userlastview a,entity_view b where "
				+ "a.entityid="
				+ entityID
				+ " and a.userid = "
				+ userID
				+ " and a.entityid=b.entityid "
				+ "and a.lastview in (select c.name from entity_view c where c.entityid = "
				+ entityID + ")";
		String sql2 = "delete from entity_userlastview where entityid = "
				+ entityID + " and userid=" + userID;
		try {
			String isHave = dbm.executeQueryString(sql1);
			if (isHave == null || isHave.trim().length() == 0) {
				dbm.delete(sql2);
			} else {
				ret = true;
			}
		} catch (Exception e) {
			log.info("Erroe occur while isHaveLastViewFilter SQL1 is:" + sql1
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return ret;

	}

	// 添加列表试图信息
	public void insertLastViewFilter(int entityID, String lastView, int userID)
			throws Exception {
		// Adds a new last-view row for the user, the counterpart to isHaveLastViewFilter returning
		// false.
		String sql1 = "insert into entity_userLastView (entityid,userid,lastview)"
				+ " values (" + entityID + "," + userID + ",'" + lastView + "')";
		try {
			dbm.insert(sql1);
		} catch (Exception e) {
			log.info("Erroe occur while insertLastViewFilter SQL1 is:" + sql1
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}

	// 单条处理记录格式: 时间、用户、操作一行，分隔线，之后为备注
	public String remarkStr(WorkItemRemarkVO vo) {
		// The header holds the operation date, user name and operation name; the text ends with a
		// newline, which concatArr's trimming relies on.
		StringBuffer ret = new StringBuffer();
		ret.append("时间: " + vo.getOpDate());
		ret.append(" 用户: " + vo.getOpUserName());
		ret.append(" 操作: " + vo.getOpName());
		ret
				.append("\n---------------------------------------------------------");
		ret.append("\n" + vo.getRemark() + "\n");
		return ret.toString();
	}

	public List getRemark(DBManager dbm, int entityid, int itemid)
			throws Exception {
		List rows = new ArrayList();
		Vector v = null;
		Hashtable h = null;
		try {
			// Records of the item from the entity's "_rec" table, oldest first by OPDATE; through
			// nvl and the left join, an absent operator id becomes 0 and an unknown user '未知用户'.
			v = dbm
					.executeQueryVector3("select c.ITEMID,c.REMARK,c.OPDATE,nvl(c.OPUSER,0) OPUSER,nvl(u.username, '未知用户') OPUSERNAME,c.OPNAME,c.OPRESULT from "
							+ EntityUtils.getTableName(entityid)
							+ "_rec c"
							+ " left join org_userinfo u on u.userid = c.OPUSER"
							+ " where itemid=" + itemid + " order by c.OPDATE");
			// A null result returns the empty list, so callers never get null.
			if (v == null)
				return rows;
			for (int i = 0; i < v.size(); i++) {
				h = (Hashtable) v.get(i);

				// Empty or null row entries are skipped instead of producing blank records.
				if (h == null || h.size() == 0) {
					continue;
				}
				WorkItemRemarkVO ret = new WorkItemRemarkVO();

				// ITEMID is parsed as an int, so a non-numeric value aborts the whole list.
				ret.setItemID(Integer.parseInt((String) h.get("ITEMID")));
				ret.setRemark((String) h.get("REMARK"));
				ret.setOpDate((String) h.get("OPDATE"));
				ret.setOpUser((String) h.get("OPUSER"));
				ret.setOpUserName((String) h.get("OPUSERNAME"));
				ret.setOpName((String) h.get("OPNAME"));
				ret.setOpResult((String) h.get("OPRESULT"));
				rows.add(ret);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return rows;
	}

	public String addRemarkSql(WorkItemRemarkVO remark, int entityid)
			throws Exception {
		// Returns null for an item id of zero or less; callers that queue the result must make
		// sure the id is positive.
		if (remark.getItemID() <= 0)
			return null;
		StringBuffer sql = new StringBuffer();
		// OPDATE is the database's sysdate, not the application clock; the remark text has quotes
		// doubled, while OPUSER is written unquoted and must be numeric.
		sql.append("insert into "
				+ EntityUtils.getTableName(entityid)
				+ "_rec (ITEMID,REMARK,OPDATE,OPUSER,OPNAME,OPRESULT) "
				+ " values(" + remark.getItemID() + ", '" + String.valueOf(remark.getRemark()).replace("'", "''")
				+ "', sysdate, " + remark.getOpUser() + ", '"
				+ remark.getOpName() + "', '" + remark.getOpResult() + "')");
		return sql.toString();
	}

	public void addRemark(DBManager dbm, WorkItemRemarkVO remark, int entityid)
			throws Exception {
		try {
			// Inserts directly through the given DBManager, and does nothing when addRemarkSql
			// returns null.
			String sql = addRemarkSql(remark, entityid);
			if (sql == null)
				return;
			dbm.insert(sql);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public String concatArr(List arr, String terminateChar) {
		StringBuffer ret = new StringBuffer();
		// A null or empty list returns "".
		if (arr == null || arr.size() == 0)
			return ret.toString();
		for (int i = 0; i < arr.size(); i++) {
			// Every element must be a WorkItemRemarkVO, and each gets terminateChar appended after
			// remarkStr's own trailing newline.
			ret.append(remarkStr((WorkItemRemarkVO) arr.get(i)) + terminateChar);
		}
		if (ret.length() > 0) {
			// The delete removes terminateChar.length() characters just before the last one: with
			// "\n", text ending "...remark\n\n" loses its next-to-last character and ends with a
			// single newline.
			ret.delete(ret.length() - terminateChar.length() - 1,
					ret.length() - 1);
		}
		return ret.toString();
	}

	/**
	 * 判断是否工作项管理员
	 * 
	 * @param dbm
	 * @param objectid
	 * @param userid
	 * @return
	 * @throws Exception
	 */
	public static boolean isWorkItemMgr(DBManager dbm, int objectid, int userid)
			throws Exception {
		// Static, so rights can be checked without a DAO instance; counts access entries of the
		// user's roles on component HZQX with accesslevel above zero, and any count above 0 gives
		// true.
		return dbm
				.executeQueryInt("select count(1) from org_roleaccess ra join org_userroleinfo ur on ur.roleid=ra.roleid where ur.userid="
						+ userid
						+ " and ra.componentid="
						+ HZQX
						+ " and ra.accesslevel>0") > 0;
	}
}
