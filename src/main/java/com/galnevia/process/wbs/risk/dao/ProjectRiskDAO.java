/*
 * Reads and writes work items of one entity, risk records among them, through a DBManager,
 * building every statement as a string over per-entity tables whose names come from EntityUtils:
 * the main table plus its _field, _rec, _fileinfo and _access companions. The paged list and
 * attachment queries fetch one page with executeQueryVector4, then count the unordered query and
 * store the totals in pageTotal and rowTotla, which getPageTotal and getRowTotal read afterwards,
 * so those getters reflect only the latest paged call. Item creation, update, deletion and state
 * changes gather their statements into a list and run them with one executeBatch call. Attachment
 * bytes live on disk beside their _fileinfo rows, and each user's last view per entity is kept in
 * entity_userlastview.
 */
package com.galnevia.process.wbs.risk.dao;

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
import com.galnevia.process.mywork.dao.WorkItemDAO;
import com.galnevia.process.mywork.vo.WorkItemFieldVO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.mywork.vo.WorkItemInfoVO;
import com.galnevia.process.mywork.vo.WorkItemRemarkVO;
import com.galnevia.process.mywork.vo.WorkItemStatUserVO;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.process.system.workflow.vo.VariVO;
import com.galnevia.process.system.workitem.vo.EntityRelationVO;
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
 * 项目风险Dao
 */
public class ProjectRiskDAO {
	/**
	 * Logger named after this class; statement text goes out at info level and failures at fatal
	 * level before they are rethrown.
	 */
	private ILogger                  log              = LoggerManager.getInstance().create(
			ProjectRiskDAO.class.getName());
	/**
	 * Connection helper supplied by the caller and used by every query and batch in this object;
	 * no method here closes it.
	 */
	private DBManager                dbm;
	/**
	 * Page count from the most recent paged query, written only by setPageTotal; it stays 0 until
	 * such a query runs on this instance.
	 */
	private int                      pageTotal;           //记录总页数
	/**
	 * Row count from that same most recent paged query, returned by getRowTotal.
	 */
	private int                      rowTotla;            //记录总行数

	/**
	 * Besides the manager, an instance carries the paging totals between calls, so one instance
	 * shared by several callers would see whichever totals were written last.
	 */
	public ProjectRiskDAO(DBManager dbm) {
		this.dbm = dbm;
	}

	/**
	 * Valid only after getWorkViewListData or getWorkViewListData2 with paging arguments, or after
	 * getWorkItemFile; 0 before any of them.
	 */
	public int getPageTotal() {
		return this.pageTotal;
	}

	public int getRowTotal() {
		return this.rowTotla;
	}

	/**
	 * Ceiling division of rows by page size: 45 rows at 20 per page gives 45 % 20 = 5, so 45 / 20
	 * + 1 = 3 pages; 40 rows gives exactly 2; 0 rows gives 0 pages. A pageSize of 0 throws
	 * ArithmeticException from the modulo.
	 */
	private void setPageTotal(int rowTotla, int pageSize) {
		this.rowTotla = rowTotla;
		if (rowTotla % pageSize == 0) {
			this.pageTotal = rowTotla / pageSize;
		} else {
			this.pageTotal = rowTotla / pageSize + 1;
		}
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String sqlText(Object value) {
		// String.valueOf turns null into the text null, and every ' becomes '' so the result can
		// sit inside a quoted literal: O'Neil becomes O''Neil. Callers still add the surrounding
		// quotes themselves.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * 校验排序字段及排序方式
	 */
	private static void checkOrder(String orderField, String order) {
		// An empty sort field skips every check, including the one on order, because the queries
		// then sort by their fixed key and never use order. A null orderField throws
		// NullPointerException here.
		if (orderField.equals("")) {
			return;
		}
		// The field must be a single identifier-like token starting with a letter or underscore
		// and followed only by letters, digits, _ . $ or #: wi.createdate passes, while name desc
		// is refused because of the space.
		if (!orderField.matches("[A-Za-z_][A-Za-z0-9_.$#]*")) {
			throw new IllegalArgumentException(orderField);
		}
		// order may be null or blank, or asc or desc in any letter case with surrounding spaces;
		// anything else is refused. The callers append it as given, spaces included.
		if (order != null && !order.trim().equals("") && !order.trim().equalsIgnoreCase("asc")
				&& !order.trim().equalsIgnoreCase("desc")) {
			throw new IllegalArgumentException(order);
		}
	}

	/**
	 * 判断显示字段中是否包含指定字段
	 */
	private static boolean hasField(List fieldList, String name) {
		// Names are matched case-insensitively. Every element must be a WorkitemFormField or the
		// cast throws ClassCastException; an empty list gives false.
		for (int i = 0; i < fieldList.size(); i++) {
			if (((WorkitemFormField) fieldList.get(i)).getName().equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取视图列表信息
	 */
	public ArrayList getWorkViewListData(WorkitemView view, int iPage, int iNum, String orderField,
			String order, Hashtable htFieldType, Hashtable htSearch, HashMap paramMap, String moduleSql) throws Exception {
		// Sorting is validated before any SQL is built. This paged variant never reads htSearch:
		// its extra filtering is moduleSql, appended verbatim after the other WHERE conditions, so
		// moduleSql must be empty or begin with a connective such as and.
		checkOrder(orderField, order);
		ArrayList list = new ArrayList();
		int objectID = view.getEntityid();
		// Handed on to setTstayAndCurStay together with list; this method never reads it.
		ArrayList stayTimeList = new ArrayList();
		//要显示字段集合
		List fieldList = view.getFieldList();
		StringBuffer sql = new StringBuffer();
		StringBuffer removeSql = new StringBuffer();
		// Column names that take the date conversion below even when their configured datatype is
		// not 8.
		List dateList = new ArrayList(0);
		dateList.add("opendate");
		dateList.add("closedate");
		dateList.add("reqstartdate");
		dateList.add("reqfinishdate");
		dateList.add("planstartdate");
		dateList.add("planfinishdate");
		dateList.add("actualstartdate");
		dateList.add("actualfinishdate");
		StringBuffer sqlOther = new StringBuffer();
		sqlOther.append("SELECT a.ID, a.entityid, a.code,");
		sqlOther.append("a.NAME, a.description, ");
		sqlOther
				.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		sqlOther
				.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		sqlOther.append("(select username from org_userinfo where userid = a.owner) as owner,");
		sqlOther.append("(select username from org_userinfo where userid = a.assignto) as assignto,");
		sqlOther.append("a.assigndate, ");
		sqlOther.append("(select username from org_userinfo where userid = a.creator) as creator,");
		sqlOther.append("a.createdate,");
		sqlOther
				.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
		sqlOther.append("a.modifydate, ");
		sqlOther.append("(select username from org_userinfo where userid = a.opener) as opener,");
		sqlOther.append("a.opendate, ");
		sqlOther.append("(select username from org_userinfo where userid = a.closer) as closer,");
		sqlOther.append("a.closedate,");
		// pri is shown as a label: 0 maps to 高, 1 to 中, and any other value, null included, to 低.
		sqlOther.append("decode(a.pri,0,'高',1,'中','低') as pri,");
		sqlOther
				.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		sqlOther
				.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
		sqlOther
				.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
		sqlOther.append("a.reqstartdate, a.reqfinishdate,");
		sqlOther.append("a.reqworktime, a.planstartdate,");
		sqlOther.append("a.planfinishdate, a.planworktime,");
		sqlOther.append("a.completepercent, a.actualstartdate,");
		sqlOther.append("a.actualfinishdate, a.actualworktime,");
		//判断是不是风险（根据objectid）objtype=objectid
		if(String.valueOf(objectID).equals(WorkitemConfiguration.OBJTYPE_RISK)){
			sqlOther.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
			sqlOther.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
			sqlOther.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
			sqlOther.append("a.influence,");
		}
		sqlOther.append("a.delflag,b.*");
		// The join with pj_baseinfo keeps only items whose projectid matches an existing project;
		// the unpaged export of this column set has no such join.
		sqlOther.append(" FROM " + EntityUtils.getTableName(objectID) + " a,"
				+ EntityUtils.getTableName(objectID) + "_field b,pj_baseinfo pj");
		sqlOther.append(" WHERE a.delflag = 0 AND a.ID = b.itemid and a.projectid = pj.projectid");
		//如果菜单数据集
		if (((String) paramMap.get("loadmenudata")).equals("1")) {
			EntityRelationVO relationVO = (EntityRelationVO) paramMap.get("relation");
			String iid = (String) paramMap.get("iid");
			sqlOther.append(" and b.").append(relationVO.getPropertyName()).append("=").append(iid);
		}
		sqlOther.append(moduleSql);
		// Wrapping the inner query lets ORDER BY and the count use the alias names of the inner
		// select, such as owner, instead of a.owner.
		sql.append("select *");
		sql.append(" from (" + sqlOther.toString() + ") wi");

		//记录的总个数语句
		removeSql.append(sql);
		if (!orderField.equals("")) {
			sql.append(" order by " + orderField + " " + order);
		} else {
			sql.append(" order by id");
		}
		// One helper is created per call and reused for the stay-time step of every row.
		WorkItemDAO dao = new WorkItemDAO(dbm);
		try {
			log.info("工作项列表[sql]：" + sql.toString());
			// Fetches one page; how iPage and iNum map to rows is left to
			// DBManager.executeQueryVector4.
			Vector v = dbm.executeQueryVector4(sql.toString(), iPage, iNum);
			Iterator iterator = v.iterator();
			while (iterator.hasNext()) {
				Hashtable ht = (Hashtable) iterator.next();
				// Keys come in Hashtable order, not view order, so a row's fields land in list1 in
				// an unspecified order. Matching compares keys to upper-cased field names, so the
				// result keys are expected in upper case.
				Enumeration em = ht.keys();
				// Every row needs an ID column holding an integer, or parseInt throws and the
				// whole call fails.
				int workItemID = Integer.parseInt(ht.get("ID").toString());
				List list1 = new ArrayList();
				while (em.hasMoreElements()) {

					String dbColumnName = em.nextElement().toString();
					//系统字段
					for (int j = 0; j < fieldList.size(); j++) {
						WorkitemFormField field = (WorkitemFormField) fieldList.get(j);
						// accessories and id are skipped here: attachments have no column of that
						// name, and id gets its own fixed entry below.
						if (field.getName().equalsIgnoreCase("accessories")) {
							continue;
						}
						if (field.getName().equalsIgnoreCase("id")) {
							continue;
						}
						if (dbColumnName.equals(field.getName().toUpperCase())) {
							WorkitemFormField formField = new WorkitemFormField();
							formField.setDisplayName(field.getDisplayName());
							formField.setName(field.getName());

							// htFieldType must hold a WorkitemField for every shown field name, or
							// getType throws NullPointerException.
							WorkitemField workitemField = (WorkitemField) htFieldType.get(
									field.getName());

							//数据类型
							WorkitemFieldType dateType = workitemField.getType();
							//如果是日期类型或者是date型字段
							if (dateType.getDatatype() == 8
									|| dateList.contains(field.getName())) {
								//判断是否日期赋值
								if (!ht.get(dbColumnName).toString().equals("")) {
									formField.setValue(DateUtil.convertStringToString2(ht.get(
											dbColumnName).toString()));
								}
							} else {
								formField.setValue(ht.get(dbColumnName).toString());
							}
							formField.setWidth(field.getWidth());
							//用户自定义字段 
							if (workitemField.getSystype() == 0) {
								EntityUtils.setEntityListFieldValue(dateType, formField, dbm, ht,
										dbColumnName, objectID, formField);
							}
							list1.add(formField);
						} else if (dbColumnName.equals("OWNER") && !hasField(fieldList, "owner") && !hasField(list1, "owner")) {
							WorkitemFormField formField = new WorkitemFormField();
							formField.setDisplayName("所有者");
							formField.setName("owner");
							formField.setValue(ht.get(dbColumnName).toString());
							formField.setWidth("80");
							list1.add(formField);
						}
					}
					// ID is added for every row with the fixed label 记录ID and width 80, whatever
					// the view contains.
					if (dbColumnName.equals("ID")) {
						WorkitemFormField field = new WorkitemFormField();
						field.setDisplayName("记录ID");
						field.setName("id");
						field.setValue(ht.get(dbColumnName).toString());
						field.setWidth("80");
						list1.add(field);
					}
					// INFLUENCE is returned only by the risk query, and it is added with width 40
					// whether or not the view lists it.
					if (dbColumnName.equals("INFLUENCE")) {
						WorkitemFormField field = new WorkitemFormField();
						field.setDisplayName("标志");
						field.setName("influence");
						field.setValue(ht.get(dbColumnName).toString());
						field.setWidth("40");
						list1.add(field);
					}
				}
				// Two entries with no value yet, one for the total stay time and one for the stay
				// in the current state.
				WorkitemFormField field = new WorkitemFormField();
				field.setDisplayName("总滞留时长");
				field.setName("tstay");
				field.setWidth("80");
				WorkitemFormField field1 = new WorkitemFormField();
				field1.setDisplayName("当前状态滞留时长");
				field1.setName("curstay");
				field1.setWidth("80");
				list1.add(field);
				list1.add(field1);
				// The row, with its two empty stay fields, goes to WorkItemDAO.setTstayAndCurStay
				// together with list and the sort settings. This method adds nothing to list
				// itself, so the rows returned are whatever that call puts there.
				dao.setTstayAndCurStay(objectID, workItemID, list1, paramMap, true, list,
						stayTimeList, orderField, order);
			}

			//获取记录的总个数语句
			StringBuffer removeSqlCount = new StringBuffer();
			// Counts every row of the unordered query; setPageTotal then turns the count and iNum
			// into totals, so 45 rows with iNum 20 give rowTotla 45 and pageTotal 3.
			removeSqlCount.append("select count(*) as rowTotal from (");
			removeSqlCount.append(removeSql.toString());
			removeSqlCount.append(")");
			int rowTotla = dbm.executeQueryInt(removeSqlCount.toString());
			setPageTotal(rowTotla, iNum);
		} catch (SQLException e) {
			// Both catch blocks act alike: print the stack trace, log the message at fatal level
			// and rethrow the same exception.
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return list;
	}

	/**
	 * 工作项列表
	 */
	public ArrayList getWorkViewListData2(WorkitemView view, int iPage, int iNum,
			String orderField, String order, Hashtable htFieldType, Hashtable htSearch,
			HashMap paramMap) throws Exception {
		// Paged list over a leaner column set: no assignment, date or effort columns, but a
		// namerole column naming the user held in the item's _access row. Unlike the first paged
		// variant it filters with htSearch, takes the _field table name from getTableFieldName,
		// has no project join and adds each row to list itself.
		checkOrder(orderField, order);
		ArrayList list = new ArrayList();
		int objectID = view.getEntityid();
		//要显示字段集合
		List fieldList = view.getFieldList();
		StringBuffer sql = new StringBuffer();
		StringBuffer removeSql = new StringBuffer();
		List dateList = new ArrayList(0);
		dateList.add("opendate");
		dateList.add("closedate");
		dateList.add("reqstartdate");
		dateList.add("reqfinishdate");
		dateList.add("planstartdate");
		dateList.add("planfinishdate");
		dateList.add("actualstartdate");
		dateList.add("actualfinishdate");
		StringBuffer sqlOther = new StringBuffer();
		sqlOther.append("SELECT a.ID, a.entityid, a.code,a.NAME, a.description,");
		sqlOther
				.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		sqlOther
				.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		sqlOther.append("(select username from org_userinfo where userid = a.owner) as owner,");
		// namerole turns the _access user id into a user name; as a scalar subquery it expects at
		// most one _access row per item.
		sqlOther
				.append("(select username from org_userinfo ou where ou.userid = (select userid from ")
				.append(EntityUtils.getTableName(objectID))
				.append("_access sa where sa.id = a.id))namerole,")
				.append("(select username from org_userinfo where userid = a.creator) as creator,a.createdate,")
				.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,a.modifydate, ")
				.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,")
				.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,")
				.append("a.delflag,b.*");
		sqlOther.append(" FROM " + EntityUtils.getTableName(objectID) + " a,"
				+ EntityUtils.getTableFieldName(objectID) + " b");
		sqlOther.append(" WHERE delflag = 0 AND a.ID = b.itemid");
		//如果菜单数据集
		if (((String) paramMap.get("loadmenudata")).equals("1")) {
			EntityRelationVO relationVO = (EntityRelationVO) paramMap.get("relation");
			String iid = (String) paramMap.get("iid");
			sqlOther.append(" and b.").append(relationVO.getPropertyName()).append("=").append(iid);
		}
		//查询条件
		makeSearchCondition(htSearch, sqlOther);
		sql.append("select *");
		sql.append(" from (" + sqlOther.toString() + ") wi");

		//记录的总个数语句
		removeSql.append(sql);
		if (!orderField.equals("")) {
			sql.append(" order by " + orderField + " " + order);
		} else {
			sql.append(" order by id");
		}
		try {
			log.info("工作项列表[sql]：" + sql.toString());
			Vector v = dbm.executeQueryVector4(sql.toString(), iPage, iNum);
			Iterator iterator = v.iterator();
			while (iterator.hasNext()) {
				Hashtable ht = (Hashtable) iterator.next();
				Enumeration em = ht.keys();
				int workItemID = Integer.parseInt(ht.get("ID").toString());
				List list1 = new ArrayList();
				while (em.hasMoreElements()) {

					String dbColumnName = em.nextElement().toString();
					//系统字段
					for (int j = 0; j < fieldList.size(); j++) {
						WorkitemFormField field = (WorkitemFormField) fieldList.get(j);
						if (field.getName().equalsIgnoreCase("accessories")) {
							continue;
						}
						if (field.getName().equalsIgnoreCase("id")) {
							continue;
						}
						if (dbColumnName.equals(field.getName().toUpperCase())) {
							WorkitemFormField formField = new WorkitemFormField();
							formField.setDisplayName(field.getDisplayName());
							formField.setName(field.getName());

							WorkitemField workitemField = (WorkitemField) htFieldType.get(
									field.getName());

							//数据类型
							WorkitemFieldType dateType = workitemField.getType();
							//如果是日期类型或者是date型字段
							if (dateType.getDatatype() == 8
									|| dateList.contains(field.getName())) {
								//判断是否日期赋值
								if (!ht.get(dbColumnName).toString().equals("")) {
									formField.setValue(DateUtil.convertStringToString2(ht.get(
											dbColumnName).toString()));
								}
							} else {
								formField.setValue(ht.get(dbColumnName).toString());
							}
							formField.setWidth(field.getWidth());
							//用户自定义字段 
							if (workitemField.getSystype() == 0) {
								EntityUtils.setEntityListFieldValue(dateType, formField, dbm, ht,
										dbColumnName, objectID, formField);
							}
							list1.add(formField);
						} else if (dbColumnName.equals("OWNER") && !hasField(fieldList, "owner") && !hasField(list1, "owner")) {
							WorkitemFormField formField = new WorkitemFormField();
							formField.setDisplayName("所有者");
							formField.setName("owner");
							formField.setValue(ht.get(dbColumnName).toString());
							formField.setWidth("80");
							list1.add(formField);
						}
					}
					if (dbColumnName.equals("ID")) {
						WorkitemFormField field = new WorkitemFormField();
						field.setDisplayName("记录ID");
						field.setName("id");
						field.setValue(ht.get(dbColumnName).toString());
						field.setWidth("80");
						list1.add(field);
					}
				}
				// Rows are added directly here; this variant builds no stay-time entries.
				list.add(list1);
			}

			//获取记录的总个数语句
			StringBuffer removeSqlCount = new StringBuffer();
			removeSqlCount.append("select count(*) as rowTotal from (");
			removeSqlCount.append(removeSql.toString());
			removeSqlCount.append(")");
			int rowTotla = dbm.executeQueryInt(removeSqlCount.toString());
			setPageTotal(rowTotla, iNum);
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return list;
	}

	/**
	 * 获取视图列表信息（导出数据）
	 */
	public ArrayList getWorkViewListData(WorkitemView view, String orderField, String order,
			Hashtable htFieldType, Hashtable htSearch) throws Exception {
		// Unpaged export of every matching row, with the same columns as the first paged variant
		// but without the project join, and filtered through htSearch instead of moduleSql. It
		// leaves pageTotal and rowTotla untouched.
		checkOrder(orderField, order);
		ArrayList list = new ArrayList();
		int objectID = view.getEntityid();
		//要显示字段集合
		List fieldList = view.getFieldList();
		StringBuffer sql = new StringBuffer();
		List dateList = new ArrayList(0);
		dateList.add("opendate");
		dateList.add("closedate");
		dateList.add("reqstartdate");
		dateList.add("reqfinishdate");
		dateList.add("planstartdate");
		dateList.add("planfinishdate");
		dateList.add("actualstartdate");
		dateList.add("actualfinishdate");
		StringBuffer sqlOther = new StringBuffer();
		sqlOther.append("SELECT a.ID, a.entityid, a.code,");
		sqlOther.append("a.NAME, a.description, ");
		sqlOther
				.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		sqlOther
				.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		sqlOther.append("(select username from org_userinfo where userid = a.owner) as owner,");
		sqlOther.append("(select username from org_userinfo where userid = a.assignto) as assignto,");
		sqlOther.append("a.assigndate, ");
		sqlOther.append("(select username from org_userinfo where userid = a.creator) as creator,");
		sqlOther.append("a.createdate,");
		sqlOther
				.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
		sqlOther.append("a.modifydate, ");
		sqlOther.append("(select username from org_userinfo where userid = a.opener) as opener,");
		sqlOther.append("a.opendate, ");
		sqlOther.append("(select username from org_userinfo where userid = a.closer) as closer,");
		sqlOther.append("a.closedate,");
		sqlOther.append("decode(a.pri,0,'高',1,'中','低') as pri,");
		sqlOther
				.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		sqlOther
				.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
		sqlOther
				.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
		sqlOther.append("a.reqstartdate, a.reqfinishdate,");
		sqlOther.append("a.reqworktime, a.planstartdate,");
		sqlOther.append("a.planfinishdate, a.planworktime,");
		sqlOther.append("a.completepercent, a.actualstartdate,");
		sqlOther.append("a.actualfinishdate, a.actualworktime,");
		//判断是不是风险（根据objectid）objtype=objectid
		if(String.valueOf(objectID).equals(WorkitemConfiguration.OBJTYPE_RISK)){
			sqlOther.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
			sqlOther.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
			sqlOther.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
			sqlOther.append("a.influence,");
		}
		sqlOther.append("a.delflag,b.*");
		sqlOther.append(" FROM " + EntityUtils.getTableName(objectID) + " a,"
				+ EntityUtils.getTableName(objectID) + "_field b");
		sqlOther.append(" WHERE delflag = 0 AND a.ID = b.itemid");
		//查询条件
		makeSearchCondition(htSearch, sqlOther);
		sql.append("select *");
		sql.append(" from (" + sqlOther.toString() + ") wi");

		if (!orderField.equals("")) {
			sql.append(" order by " + orderField + " " + order);
		} else {
			sql.append(" order by id");
		}
		try {
			log.info("工作项列表[sql]：" + sql.toString());
			// executeQueryVector3 returns every row at once, so memory use grows with the number
			// of matches.
			Vector v = dbm.executeQueryVector3(sql.toString());
			Iterator iterator = v.iterator();
			while (iterator.hasNext()) {
				Hashtable ht = (Hashtable) iterator.next();
				int workID = Integer.parseInt(ht.get("ID").toString());
				List list1 = new ArrayList();
				// Unlike the paged lists, fields follow the view's order and each is fetched by
				// its upper-cased name, so every shown field other than accessories and id must be
				// a column of the query, or ht.get returns null and toString throws.
				for (int j = 0; j < fieldList.size(); j++) {
					WorkitemFormField field = (WorkitemFormField) fieldList.get(j);

					String dbColumnName = field.getName().toUpperCase();
					//跳过附件和ID字段
					if (dbColumnName.equals("accessories".toUpperCase())) {
						continue;
					}
					if (dbColumnName.equals("id".toUpperCase())) {
						continue;
					}
					WorkitemFormField formField = new WorkitemFormField();
					formField.setDisplayName(field.getDisplayName());
					formField.setName(field.getName());

					WorkitemField workitemField = (WorkitemField) htFieldType
							.get(field.getName());

					//数据类型
					WorkitemFieldType dateType = workitemField.getType();
					//如果是日期类型或者是date型字段
					if (dateType.getDatatype() == 8
							|| dateList.contains(field.getName())) {
						//判断是否日期赋值
						if (!ht.get(dbColumnName).toString().equals("")) {
							formField.setValue(DateUtil.convertStringToString2(ht.get(dbColumnName)
									.toString()));
						}
					} else {
						formField.setValue(ht.get(dbColumnName).toString());
					}
					formField.setWidth(field.getWidth());
					//用户自定义字段 
					if (workitemField.getSystype() == 0) {
						EntityUtils.setEntityListFieldValue(dateType, formField, dbm, ht,
								dbColumnName, objectID, formField);
					}
					list1.add(formField);
				}
				list.add(list1);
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
		return list;
	}

	/**
	 * 导出全部条件下的数据
	 */
	public ArrayList getWorkViewListData2(WorkitemView view, String orderField, String order,
			Hashtable htFieldType, Hashtable htSearch) throws Exception {
		// Unpaged export over the namerole column set of getWorkViewListData2; here the second
		// table is getTableName plus _field, every row is returned and the page totals are left
		// alone.
		checkOrder(orderField, order);
		ArrayList list = new ArrayList();
		int objectID = view.getEntityid();
		//要显示字段集合
		List fieldList = view.getFieldList();
		StringBuffer sql = new StringBuffer();
		List dateList = new ArrayList(0);
		dateList.add("opendate");
		dateList.add("closedate");
		dateList.add("reqstartdate");
		dateList.add("reqfinishdate");
		dateList.add("planstartdate");
		dateList.add("planfinishdate");
		dateList.add("actualstartdate");
		dateList.add("actualfinishdate");
		StringBuffer sqlOther = new StringBuffer();
		sqlOther.append("SELECT a.ID, a.entityid, a.code,a.NAME, a.description, (SELECT classname from workprocess wp where ");
		sqlOther
				.append("wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,(select statname from workprocess_stat ws ")
				.append("where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,(select username from org_userinfo ")
				.append("where userid = a.owner) as owner, ");
		sqlOther
				.append("(select username from org_userinfo ou where ou.userid = (select userid from ")
				.append(EntityUtils.getTableName(objectID))
				.append("_access sa where sa.id = a.id))namerole,")
				.append("(select username from org_userinfo where userid = a.creator) as creator,a.createdate, ")
				.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,a.modifydate, ")
				.append(
						"(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,(select departmentname ")
				.append("from dpt_department d where d.departmentid = a.departmentid) as departmentid, ")
				.append("a.delflag,b.*");
		sqlOther.append(" FROM " + EntityUtils.getTableName(objectID) + " a,"
				+ EntityUtils.getTableName(objectID) + "_field b");
		sqlOther.append(" WHERE delflag = 0 AND a.ID = b.itemid");
		//查询条件
		makeSearchCondition(htSearch, sqlOther);
		sql.append("select *");
		sql.append(" from (" + sqlOther.toString() + ") wi");

		if (!orderField.equals("")) {
			sql.append(" order by " + orderField + " " + order);
		} else {
			sql.append(" order by id");
		}
		try {
			log.info("工作项列表[sql]：" + sql.toString());
			Vector v = dbm.executeQueryVector3(sql.toString());
			Iterator iterator = v.iterator();
			while (iterator.hasNext()) {
				Hashtable ht = (Hashtable) iterator.next();
				int workID = Integer.parseInt(ht.get("ID").toString());
				List list1 = new ArrayList();
				for (int j = 0; j < fieldList.size(); j++) {
					WorkitemFormField field = (WorkitemFormField) fieldList.get(j);

					String dbColumnName = field.getName().toUpperCase();
					//跳过附件和ID字段
					if (dbColumnName.equals("accessories".toUpperCase())) {
						continue;
					}
					if (dbColumnName.equals("id".toUpperCase())) {
						continue;
					}
					WorkitemFormField formField = new WorkitemFormField();
					formField.setDisplayName(field.getDisplayName());
					formField.setName(field.getName());

					WorkitemField workitemField = (WorkitemField) htFieldType
							.get(field.getName());

					//数据类型
					WorkitemFieldType dateType = workitemField.getType();
					//如果是日期类型或者是date型字段
					if (dateType.getDatatype() == 8
							|| dateList.contains(field.getName())) {
						//判断是否日期赋值
						if (!ht.get(dbColumnName).toString().equals("")) {
							formField.setValue(DateUtil.convertStringToString2(ht.get(dbColumnName)
									.toString()));
						}
					} else {
						formField.setValue(ht.get(dbColumnName).toString());
					}
					formField.setWidth(field.getWidth());
					//用户自定义字段 
					if (workitemField.getSystype() == 0) {
						EntityUtils.setEntityListFieldValue(dateType, formField, dbm, ht,
								dbColumnName, objectID, formField);
					}
					list1.add(formField);
				}
				list.add(list1);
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
		return list;
	}

	/**
	 * Each entry becomes ' and ' + key + value with no separator, so the value must start with its
	 * operator: key a.code with value " like '%R%'" yields and a.code like '%R%'. Entry order does
	 * not matter since all are joined by and; an empty table adds nothing and a null one throws.
	 */
	private void makeSearchCondition(Hashtable htSearch, StringBuffer sqlOther) throws Exception {
		try {
			Enumeration e = htSearch.keys();
			while (e.hasMoreElements()) {
				String key = e.nextElement().toString();
				sqlOther.append(" and " + key + htSearch.get(key).toString());
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 获取工作项信息
	 */
	public WorkitemForm getWorkItemData(int objectID, int workItemID, WorkitemForm form,
			Hashtable ht) throws Exception {
		// Fills the form's sections in place and returns the same form. For each section it first
		// blanks every field and then runs the single-item query again, so a form with three
		// sections runs that query three times.
		try {
			List sectionList = form.getSections();
			List fieldList = null;
			for (int j = 0; j < sectionList.size(); j++) {
				WorkitemFormSection section = (WorkitemFormSection) sectionList.get(j);
				fieldList = section.getFieldList();
				for (int i = 0; i < fieldList.size(); i++) {
					WorkitemFormField field = (WorkitemFormField) fieldList.get(i);
					field.setValue("");
				}

				//所有者信息
				ArrayList ownerList = new ArrayList(0);
				ownerList.add("owner");
				ownerList.add("assignto");
				ownerList.add("closer");
				ownerList.add("opener");
				ownerList.add("projectid");
				ownerList.add("departmentid");
				ownerList.add("phaseid");
				//日期类型
				List dateList = new ArrayList(0);
				dateList.add("opendate");
				dateList.add("closedate");
				dateList.add("reqstartdate");
				dateList.add("reqfinishdate");
				dateList.add("planstartdate");
				dateList.add("planfinishdate");
				dateList.add("actualstartdate");
				dateList.add("actualfinishdate");
				StringBuffer sql = new StringBuffer();
				sql.append("SELECT a.ID, a.entityid, a.code,");
				sql.append("a.NAME, a.description, ");
				sql
						.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
				sql
						.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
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
				sql
						.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,");
				sql.append("a.departmentid,");
				sql
						.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,");
				sql.append("a.phaseid,");
				sql
						.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid_name,");
				sql.append("a.reqstartdate, a.reqfinishdate,");
				sql.append("a.reqworktime, a.planstartdate,");
				sql.append("a.planfinishdate, a.planworktime,");
				sql.append("a.completepercent, a.actualstartdate,");
				sql.append("a.actualfinishdate, a.actualworktime,");
				//判断是不是风险（根据objectid）objtype=objectid
				if(String.valueOf(objectID).equals(WorkitemConfiguration.OBJTYPE_RISK)){
					// Risk items add their raw probability, aftereffect, influence and
					// timeframework values here, not the dictionary names the list queries show.
					sql.append("a.probability, a.aftereffect, a.influence, a.timeframework,");
				}
				sql.append("a.delflag,b.*,c.remark");
				// The join needs a row in both the _field and _rec tables; addWorkItem and
				// addWorkItem2 queue both alongside the main row, and an item lacking either
				// matches no row, leaving the form blank.
				sql.append(" FROM " + EntityUtils.getTableName(objectID) + " a,"
						+ EntityUtils.getTableName(objectID) + "_field b,"
						+ EntityUtils.getTableName(objectID) + "_rec c");
				// The id is compared with a quoted literal, so the database converts types to make
				// the match.
				sql.append(" WHERE delflag = 0 and a.id = '" + workItemID
						+ "' AND a.ID = b.itemid and a.id = c.itemid");
				log.info("工作项信息[sql]：" + sql.toString());
				Vector v = dbm.executeQueryVector3(sql.toString());
				Iterator iterator = v.iterator();
				// Each returned row writes into the section's fields; if several came back, later
				// values would overwrite earlier ones.
				while (iterator.hasNext()) {
					Hashtable h = (Hashtable) iterator.next();
					Enumeration em = h.keys();
					while (em.hasMoreElements()) {
						String fieldName = em.nextElement().toString();
						//遍历分段中所有字段信息
						for (int i = 0; i < fieldList.size(); i++) {
							WorkitemFormField field = (WorkitemFormField) fieldList.get(i);
							if (field.getName().equals("accessories")) {
								continue;
							}
							// creator and modifyperson are selected as user names already, so they
							// are copied straight into the field and skip the type lookup and
							// helper.
							if (field.getName().equalsIgnoreCase("creator")
									|| field.getName().equalsIgnoreCase("modifyperson")) {
								if (fieldName.equals(field.getName().toUpperCase())) {
									field.setValue(h.get(fieldName).toString());
								}
								continue;
							}
							// Other matched fields go through setEntityFieldValue with the date
							// and owner name lists; ht must hold a WorkitemField for each such
							// name or getType throws.
							if (fieldName.equals(field.getName().toUpperCase())) {
								WorkitemField workitemField = (WorkitemField) ht.get(field
										.getName());
								WorkitemFieldType dateType = workitemField.getType();
								EntityUtils.setEntityFieldValue(dateList, objectID, field,
										ownerList, dateType, h, fieldName, dbm);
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
	 * 获取工作项信息
	 */
	public WorkitemForm getWorkItemData2(int objectID, int workItemID, WorkitemForm form,
			Hashtable ht) throws Exception {
		// Same per-section fill as getWorkItemData but over the namerole query; creator,
		// modifyperson and namerole are in ownerList and selected as an id plus a _name column, so
		// they take the helper path like owner.
		try {
			List sectionList = form.getSections();
			List fieldList = null;
			for (int j = 0; j < sectionList.size(); j++) {
				WorkitemFormSection section = (WorkitemFormSection) sectionList.get(j);
				fieldList = section.getFieldList();
				for (int i = 0; i < fieldList.size(); i++) {
					WorkitemFormField field = (WorkitemFormField) fieldList.get(i);
					field.setValue("");
				}

				//确立者信息,工作项的所有者和指派者也作为确立者
				ArrayList ownerList = new ArrayList(0);
				ownerList.add("owner");
				ownerList.add("assignto");
				ownerList.add("closer");
				ownerList.add("opener");
				ownerList.add("projectid");
				ownerList.add("departmentid");
				ownerList.add("phaseid");
				ownerList.add("namerole");
				ownerList.add("creator");
				ownerList.add("modifyperson");
				//日期类型
				List dateList = new ArrayList(0);
				dateList.add("opendate");
				dateList.add("closedate");
				dateList.add("reqstartdate");
				dateList.add("reqfinishdate");
				dateList.add("planstartdate");
				dateList.add("planfinishdate");
				dateList.add("actualstartdate");
				dateList.add("actualfinishdate");
				StringBuffer sql = new StringBuffer();
				// namerole and namerole_name come from the item's _access row, matched by
				// workItemID through scalar subqueries that expect at most one row.
				sql.append(" SELECT a.ID, a.entityid, a.code,a.NAME, a.description,");
				sql.append(
						" (SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,")
						.append(
								" (select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,")
						.append(
								" (select username from org_userinfo where userid = a.owner) as owner_name,a.owner,")
						.append(
								" (select username from org_userinfo where userid = (select userid from ")
						.append(EntityUtils.getTableName(objectID)).append("_access where id = '").append(
								workItemID).append("')) as namerole_name,").append(
								" (select userid from ").append(EntityUtils.getTableName(objectID))
						.append("_access where id = '").append(workItemID).append("') as namerole,")
						.append(
								" (select username from org_userinfo where userid = a.creator) as creator_name,a.creator,a.createdate,")
						.append(
								" (select username from org_userinfo where userid = a.modifyperson) as modifyperson_name,a.modifyperson,a.modifydate,")
						.append(
								" (select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,a.projectid,")
						.append(
								" (select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,a.departmentid,");
				sql.append(" a.delflag,b.*,c.remark");
				sql.append(" FROM " + EntityUtils.getTableName(objectID) + " a,"
						+ EntityUtils.getTableName(objectID) + "_field b,"
						+ EntityUtils.getTableName(objectID) + "_rec c");
				sql.append(" WHERE delflag = 0 and a.id = '" + workItemID
						+ "' AND a.ID = b.itemid and a.id = c.itemid");
				log.info("工作项信息[sql]：" + sql.toString());
				Vector v = dbm.executeQueryVector3(sql.toString());
				Iterator iterator = v.iterator();
				while (iterator.hasNext()) {
					Hashtable h = (Hashtable) iterator.next();
					Enumeration em = h.keys();
					while (em.hasMoreElements()) {

						String fieldName = em.nextElement().toString();
						//遍历分段中所有字段信息
						for (int i = 0; i < fieldList.size(); i++) {
							WorkitemFormField field = (WorkitemFormField) fieldList.get(i);
							if (field.getName().equals("accessories")) {
								continue;
							}
							if (fieldName.equals(field.getName().toUpperCase())) {
								WorkitemField workitemField = (WorkitemField) ht.get(field
										.getName());
								WorkitemFieldType dateType = workitemField.getType();
								EntityUtils.setEntityFieldValue(dateList, objectID, field,
										ownerList, dateType, h, fieldName, dbm);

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

	public WorkItemInfoVO getWorkItemInfo(int objectID, int workItemID) throws Exception {
		// Returns a VO holding the first row of the single-item query, or a VO with no data set
		// when no row joins. Only SQLException is logged here; other exceptions pass through
		// unlogged.
		WorkItemInfoVO vo = new WorkItemInfoVO();
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT a.ID, a.entityid, a.code,");
			sql.append("a.NAME, a.description, ");
			sql
					.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
			sql
					.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
			sql.append("a.owner,");
			sql.append("(select username from org_userinfo where userid = a.owner) as owner_name,");
			sql.append("a.assignto,");
			sql
					.append("(select username from org_userinfo where userid = a.assignto) as assignto_name,");
			sql.append("a.assigndate, ");
			sql.append("(select username from org_userinfo where userid = a.creator) as creator,");
			sql.append("a.createdate,");
			sql
					.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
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
			sql
					.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,");
			sql.append("a.departmentid,");
			sql
					.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,");
			sql.append("a.reqstartdate, a.reqfinishdate,");
			sql.append("a.reqworktime, a.planstartdate,");
			sql.append("a.planfinishdate, a.planworktime,");
			sql.append("a.completepercent, a.actualstartdate,");
			sql.append("a.actualfinishdate, a.actualworktime,");
			//判断是不是风险（根据objectid）objtype=objectid
			if(String.valueOf(objectID).equals(WorkitemConfiguration.OBJTYPE_RISK)){
				sql.append("a.probability, a.aftereffect, a.influence, a.timeframework,");
			}
			sql.append("a.delflag,b.*,c.remark");
			sql.append(" FROM " + EntityUtils.getTableName(objectID) + " a,"
					+ EntityUtils.getTableName(objectID) + "_field b,"
					+ EntityUtils.getTableName(objectID) + "_rec c");
			sql.append(" WHERE delflag = 0 and a.id = '" + workItemID
					+ "' AND a.ID = b.itemid and a.id = c.itemid");
			log.info("工作项信息[sql]：" + sql.toString());
			Vector v = dbm.executeQueryVector3(sql.toString());
			Iterator iterator = v.iterator();
			if (iterator.hasNext()) {
				Hashtable ht = (Hashtable) iterator.next();
				vo.setData(ht);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return vo;
	}

	public WorkItemInfoVO getWorkItemInfo2(int objectID, int workItemID) throws Exception {
		// Loader for the namerole column set, used like getWorkItemInfo: the first row only, or an
		// empty VO when nothing matches.
		WorkItemInfoVO vo = new WorkItemInfoVO();
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT a.ID, a.entityid, a.code,a.NAME, a.description,");
			sql
					.append(" (SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,")
					.append(
							" (select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,")
					.append(
							" (select username from org_userinfo where userid = a.owner) as owner_name,a.owner,")
					.append(
							" (select username from org_userinfo where userid = (select userid from ")
					.append(EntityUtils.getTableName(objectID)).append("_access where id = '")
					.append(workItemID).append("')) as namerole_name,").append(
							" (select userid from ").append(EntityUtils.getTableName(objectID))
					.append("_access where id = '").append(workItemID).append("') as namerole,")
					.append(
							" (select username from org_userinfo where userid = a.creator) as creator_name,a.creator,a.createdate,")
					.append(
							" (select username from org_userinfo where userid = a.modifyperson) as modifyperson_name,a.modifyperson,a.modifydate,")
					.append(
							" (select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,a.projectid,")
					.append(
							" (select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,a.departmentid,");
			sql.append(" a.delflag,b.*,c.remark");
			sql.append(" FROM " + EntityUtils.getTableName(objectID) + " a,"
					+ EntityUtils.getTableName(objectID) + "_field b,"
					+ EntityUtils.getTableName(objectID) + "_rec c");
			sql.append(" WHERE delflag = 0 and a.id = '" + workItemID
					+ "' AND a.ID = b.itemid and a.id = c.itemid");
			log.info("工作项信息[sql]：" + sql.toString());
			Vector v = dbm.executeQueryVector3(sql.toString());
			Iterator iterator = v.iterator();
			if (iterator.hasNext()) {
				Hashtable ht = (Hashtable) iterator.next();
				vo.setData(ht);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return vo;
	}

	/**
	 * 删除工作项
	 */
	public void delWorkItem(String objectID, List list) throws Exception {
		// Collects delete statements for every id and runs them in one executeBatch call after the
		// loop. Ids are parsed as ints on the way, so a non-numeric id aborts before the batch
		// runs, though files of earlier ids have already been removed from disk.
		List arrList = new ArrayList();
		try {
			for (int i = 0; i < list.size(); i++) {
				String id = list.get(i).toString();
				//先删除文件
				delItemFile(Integer.parseInt(objectID), Integer.parseInt(id));
				// Child rows in _fileinfo, _rec and _field are listed before the main row,
				// followed by the per-state handler rows in workitem_stat_user.
				arrList.add("delete "
						+ EntityUtils.getTableName(Integer.parseInt(objectID)) + "_fileinfo where itemid = "
						+ id);
				arrList.add("delete " + EntityUtils.getTableName(Integer.parseInt(objectID)) + "_rec"
						+ " where itemid = " + id);
				arrList.add("delete " + EntityUtils.getTableName(Integer.parseInt(objectID))
						+ "_field where itemid = " + id);
				arrList.add("delete " + EntityUtils.getTableName(Integer.parseInt(objectID))
						+ " where id = " + id);
				arrList.add("delete workitem_stat_user where objectid = " + objectID
						+ " and workitemid = " + id);
				// The _access row is deleted only for entities whose etype is 8.
				int etype = EntityUtils.getEtype(Integer.parseInt(objectID));
				if (etype == 8) {
					arrList.add("delete " + EntityUtils.getTableName(Integer.parseInt(objectID))
							+ "_access" + " where id = " + id);
				}
			}
			// All ids share a single batch, which runs only after every id has been processed.
			dbm.executeBatch(arrList);
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}

	/**
	 * 添加工作项
	 */
	public int addWorkItem(WorkItemFormVO vo, int userID) throws Exception {
		// Builds the main-table insert and the _field insert from templates whose bracketed
		// placeholders are filled with String.replace, which replaces every occurrence. The new id
		// comes from the workitemid sequence of UIDGenerator and is returned cast to int.
		List list = new ArrayList();
		long objectID = 0;
		StringBuffer sql = new StringBuffer();
		StringBuffer filedNames = new StringBuffer();
		StringBuffer otherSql = new StringBuffer();
		StringBuffer otherFiledNames = new StringBuffer();
		StringBuffer values = new StringBuffer();
		StringBuffer otherValues = new StringBuffer();
		try {
			//实体
			new WorkitemConfiguration().getWorkitem(vo.getEntityID());

			List fieldList = vo.getFieldList();
			//生成记录ID
			objectID = new UIDGenerator().getNewID(dbm, "workitemid");
			for (int i = 0; i < fieldList.size(); i++) {
				WorkItemFieldVO itemVO = (WorkItemFieldVO) fieldList.get(i);
				//判断是不是时间，如果是，则需要判断是否获取时间
				if (itemVO.getSystype() == 1) {
					filedNames.append(",");
					filedNames.append(itemVO.getName());
					values.append(",");
					// A non-empty datatype 8 value becomes to_date with the fixed format in the
					// main table; everything else, empty dates included, becomes a quoted escaped
					// string.
					if (itemVO.getDataType() == 8
							&& !itemVO.getValue().equals("")) {
						values.append("to_date('" + sqlText(itemVO.getValue())
								+ "','yyyy-MM-dd HH24:mi:ss')");
					} else {
						// Replacing value in 'value' wraps the escaped text in quotes: O'Neil
						// gives 'O''Neil'.
						values.append("'value'".replace("value", sqlText(itemVO
								.getValue())));
					}
				} else {
					otherFiledNames.append(",");
					otherFiledNames.append(itemVO.getName());
					otherValues.append(",");
					if (itemVO.getDataType() == 8
							&& !itemVO.getValue().equals("")) {
						// In the _field table a date goes through DateUtil.convertDate on the
						// escaped text instead, and its output is used unquoted.
						otherValues.append(DateUtil.convertDate(sqlText(itemVO
								.getValue())));
					} else {
						otherValues.append("'value'".replace("value", sqlText(itemVO
								.getValue())));
					}
				}
			}
			// [xxx] is replaced by the entity id, so the table is the EntityUtils header, an
			// underscore and that id; the _field insert follows the same pattern with a _field
			// suffix.
			sql
					.append(
							"INSERT INTO ").append(EntityUtils.getTableNameHeader(vo.getEntityID())).append(
							"_[xxx] ")
					.append(
							"(entityid,id,code,delflag,creator,createdate,modifyperson,modifydate,owner,assignto,assigndate,objtype,objstat [fieldName])")
					.append(
							" VALUES ([entityid],[id],[code],0,[creator],[createdate],[modifyperson],[modifydate],[owner],[assignto],[assigndate],[objtype],[objstat] [values])");
			Date date = new Date();
			//STRING 记录ID
			String sqlInsert = sql.toString()
					.replace("[xxx]", String.valueOf(vo.getEntityID()))
					.replace("[entityid]", String.valueOf(vo.getEntityID()))
					.replace("[id]", String.valueOf(objectID))
					.replace("[creator]", String.valueOf(userID))
					.replace("[createdate]", DateUtil.convertDate(date))
					.replace("[modifyperson]", String.valueOf(userID))
					.replace("[modifydate]", DateUtil.convertDate(date));

			//获取工作项编码
			String code = CodeUtils.newCode(dbm, vo.getEntityID(), objectID,
					vo);
			sqlInsert = sqlInsert.replace("[code]", "'" + code + "'");

			//判断所有者，指派者
			if (vo.getOwner().equals("")) {
				sqlInsert = sqlInsert.replace("[owner]", "'" + userID + "'");
			} else if (vo.getOwner().equals("0")) {
				//所有者如果是0，那么创建人就是所有者，
				sqlInsert = sqlInsert.replace("[owner]", "'" + userID + "'");
			} else {
				sqlInsert = sqlInsert.replace("[owner]", "'" + sqlText(vo.getOwner())
						+ "'");
			}
			// An empty assignto assigns the item to its creator and stamps assigndate; 0 stores
			// '0' with an empty assigndate; any other user is stored with the current date.
			if (vo.getAssignto().equals("")) {
				sqlInsert = sqlInsert.replace("[assignto]", "'" + userID + "'")
						.replace("[assigndate]", DateUtil.convertDate(date));
			} else if (vo.getAssignto().equals("0")) {
				//指派者如果是0，那么值为null,没有指派者则不更新指派日期
				sqlInsert = sqlInsert.replace("[assignto]", "'0'").replace(
						"[assigndate]", "''");
			} else {
				sqlInsert = sqlInsert.replace("[assignto]",
						"'" + sqlText(vo.getAssignto()) + "'").replace("[assigndate]",
						DateUtil.convertDate(date));
			}
			// No objtype leaves both type and state empty; a type without a state takes the
			// class's default state from getStatByType, which reads the workprocess table.
			if (vo.getObjtype().equals("")) {
				sqlInsert = sqlInsert.replace("[objtype]", "''").replace(
						"[objstat]", "''");
			} else {
				if (vo.getObjstat().equals("")) {
					sqlInsert = sqlInsert.replace("[objtype]",
							"'" + sqlText(vo.getObjtype()) + "'").replace("[objstat]",
							"'" + sqlText(this.getStatByType(vo.getEntityID(), vo.getObjtype())) + "'");
				} else {
					sqlInsert = sqlInsert.replace("[objtype]",
							"'" + sqlText(vo.getObjtype()) + "'").replace("[objstat]",
							"'" + sqlText(vo.getObjstat()) + "'");
				}
			}
			//插入系统插入字段
			sqlInsert = sqlInsert.replace("[fieldName]", filedNames.toString())
					.replace("[values]", values.toString());

			otherSql
					.append(
							"INSERT INTO ").append(EntityUtils.getTableNameHeader(vo.getEntityID()))
					.append(
							"_[xxx]_field (itemid [fieldName]) VALUES ([id] [values])");
			String otherSqlInsert = otherSql.toString().replace("[xxx]",
					String.valueOf(vo.getEntityID())).replace("[id]",
					String.valueOf(objectID)).replace("[fieldName]",
					otherFiledNames.toString()).replace("[values]",
					otherValues.toString());
			// The id must be on vo before addWorkItemRemark runs, because that method reads it
			// into the _rec insert.
			vo.setWorkItemID((int) objectID);
			String remarkSql = addWorkItemRemark(vo);
			list.add(remarkSql);

			//插入工作项预设处理人信息
			ArrayList statUserList = vo.getStatUser();
			// One handler row per preset state user; entity id, item id, state and user are
			// inserted unquoted.
			for (int i = 0; i < statUserList.size(); i++) {
				WorkItemStatUserVO statUserVO = (WorkItemStatUserVO) statUserList.get(i);
				String sqlStatUser = "insert into workitem_stat_user (objectid,workitemid,statid,userid) values (";
				sqlStatUser += vo.getEntityID() + ",";
				sqlStatUser += objectID + ",";
				sqlStatUser += statUserVO.getStatID() + ",";
				sqlStatUser += statUserVO.getUserID() + ")";
				list.add(sqlStatUser);
				log.info("添加工作项预设处理人[sql]：" + sqlStatUser);
			}
			log.info("添加工作项系统信息[sql]：" + sqlInsert);
			log.info("添加工作项自定义信息[sql]：" + otherSqlInsert);
			// Batch order is the remark row, the handler rows, the main row and then the _field
			// row, all in one executeBatch call.
			list.add(sqlInsert);
			list.add(otherSqlInsert);
			dbm.executeBatch(list);
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return (int) objectID;
	}

	/**
	 * 添加工作项
	 */
	public int addWorkItem2(WorkItemFormVO vo, int userID) throws Exception {
		// Variant of addWorkItem for entities with a namerole field and no assignto or assigndate
		// columns. The namerole value is not a column; it names a user whose role decides an
		// _access row.
		List list = new ArrayList();
		long objectID = 0;
		StringBuffer sql = new StringBuffer();
		StringBuffer filedNames = new StringBuffer();
		StringBuffer otherSql = new StringBuffer();
		StringBuffer otherFiledNames = new StringBuffer();
		StringBuffer values = new StringBuffer();
		StringBuffer otherValues = new StringBuffer();
		try {
			//实体
			new WorkitemConfiguration().getWorkitem(vo.getEntityID());

			List fieldList = vo.getFieldList();
			//生成记录ID
			objectID = new UIDGenerator().getNewID(dbm, "workitemid");
			Date date = new Date();
			for (int i = 0; i < fieldList.size(); i++) {
				WorkItemFieldVO itemVO = (WorkItemFieldVO) fieldList.get(i);
				//判断是不是时间，如果是，则需要判断是否获取时间
				if (itemVO.getSystype() == 1) {
					// Finds the user's roles of role type 20 on components whose id starts with
					// the entity id, keeping the one whose accesslevel equals the user's highest
					// there. When no role qualifies no _access row is queued and the item is still
					// created.
					if ("namerole".equals(itemVO.getName())) {
						String sqlin = "select a.roleid,b.accesslevel,a.userid from org_userroleinfo a,org_roleaccess b where a.userid='"
								+ sqlText(itemVO.getValue()) + "'"
								+ " and a.roleid in (select roleid from org_role where roletypeid = 20 and delflag=0)"
								+ " and a.roleid = b.roleid and b.componentid like '"
								+ vo.getEntityID()
								+ "%' and b.accesslevel = (select max(b.accesslevel) from org_userroleinfo a,org_roleaccess b"
								+ " where a.userid='" + sqlText(itemVO.getValue()) + "'"
								+ " and a.roleid in (select roleid from org_role where roletypeid = 20 and delflag=0)"
								+ " and a.roleid = b.roleid and b.componentid like '"
								+ vo.getEntityID() + "%')";
						// Result keys are read in upper case; the _access row stores that role,
						// its level as accesstype, the creating user, the current date, the new id
						// and the named user.
						Hashtable hash = dbm.executeQueryHashtable(sqlin);
						if (null != hash && hash.size() != 0) {
							list
									.add("insert into "
											+ EntityUtils.getTableName(vo.getEntityID())
											+ "_access (roleid,accesstype,modifyperson,modifydate,id,userid) values ('"
											+ hash.get(
													"roleid".toUpperCase())
													.toString()
											+ "','"
											+ hash.get(
													"accesslevel".toUpperCase())
													.toString() + "','" + userID + "',"
											+ DateUtil.convertDate(date) + ",'" + objectID + "','"
											+ sqlText(itemVO.getValue()) + "')");
						}
					} else {
						filedNames.append(",");
						filedNames.append(itemVO.getName());
						values.append(",");
						if (itemVO.getDataType() == 8
								&& !itemVO.getValue().equals("")) {
							values.append("to_date('" + sqlText(itemVO.getValue())
									+ "','yyyy-MM-dd HH24:mi:ss')");
						} else {
							values.append("'value'".replace("value", sqlText(itemVO
									.getValue())));
						}
					}
				} else {
					otherFiledNames.append(",");
					otherFiledNames.append(itemVO.getName());
					otherValues.append(",");
					if (itemVO.getDataType() == 8
							&& !itemVO.getValue().equals("")) {
						otherValues.append(DateUtil.convertDate(sqlText(itemVO
								.getValue())));
					} else {
						otherValues.append("'value'".replace("value", sqlText(itemVO
								.getValue())));
					}
				}
			}
			sql
					.append(
							"INSERT INTO ").append(EntityUtils.getTableNameHeader(vo.getEntityID())).append(
							"_[xxx] ")
					.append(
							"(entityid,id,code,delflag,creator,createdate,modifyperson,modifydate,owner,objtype,objstat [fieldName])")
					.append(
							" VALUES ([entityid],[id],[code],0,[creator],[createdate],[modifyperson],[modifydate],[owner],[objtype],[objstat] [values])");
			//STRING 记录ID
			String sqlInsert = sql.toString()
					.replace("[xxx]", String.valueOf(vo.getEntityID()))
					.replace("[entityid]", String.valueOf(vo.getEntityID()))
					.replace("[id]", String.valueOf(objectID))
					.replace("[creator]", String.valueOf(userID))
					.replace("[createdate]", DateUtil.convertDate(date))
					.replace("[modifyperson]", String.valueOf(userID))
					.replace("[modifydate]", DateUtil.convertDate(date));

			//获取工作项编码
			String code = CodeUtils.newCode(dbm, vo.getEntityID(), objectID,
					vo);
			sqlInsert = sqlInsert.replace("[code]", "'" + code + "'");

			//判断所有者
			if (vo.getOwner().equals("")) {
				sqlInsert = sqlInsert.replace("[owner]", "'" + userID + "'");
			} else if (vo.getOwner().equals("0")) {
				//所有者如果是0，那么创建人就是所有者，
				sqlInsert = sqlInsert.replace("[owner]", "'" + userID + "'");
			} else {
				sqlInsert = sqlInsert.replace("[owner]", "'" + sqlText(vo.getOwner())
						+ "'");
			}
			if (vo.getObjtype().equals("")) {
				sqlInsert = sqlInsert.replace("[objtype]", "''").replace(
						"[objstat]", "''");
			} else {
				if (vo.getObjstat().equals("")) {
					sqlInsert = sqlInsert.replace("[objtype]",
							"'" + sqlText(vo.getObjtype()) + "'").replace("[objstat]",
							"'" + sqlText(this.getStatByType(vo.getEntityID(), vo.getObjtype())) + "'");
				} else {
					sqlInsert = sqlInsert.replace("[objtype]",
							"'" + sqlText(vo.getObjtype()) + "'").replace("[objstat]",
							"'" + sqlText(vo.getObjstat()) + "'");
				}
			}
			//插入系统插入字段
			sqlInsert = sqlInsert.replace("[fieldName]", filedNames.toString())
					.replace("[values]", values.toString());

			otherSql
					.append(
							"INSERT INTO ").append(EntityUtils.getTableNameHeader(vo.getEntityID()))
					.append(
							"_[xxx]_field (itemid [fieldName]) VALUES ([id] [values])");
			String otherSqlInsert = otherSql.toString().replace("[xxx]",
					String.valueOf(vo.getEntityID())).replace("[id]",
					String.valueOf(objectID)).replace("[fieldName]",
					otherFiledNames.toString()).replace("[values]",
					otherValues.toString());
			vo.setWorkItemID((int) objectID);
			String remarkSql = addWorkItemRemark(vo);
			list.add(remarkSql);

			//插入工作项预设处理人信息
			ArrayList statUserList = vo.getStatUser();
			for (int i = 0; i < statUserList.size(); i++) {
				WorkItemStatUserVO statUserVO = (WorkItemStatUserVO) statUserList.get(i);
				String sqlStatUser = "insert into workitem_stat_user (objectid,workitemid,statid,userid) values (";
				sqlStatUser += vo.getEntityID() + ",";
				sqlStatUser += objectID + ",";
				sqlStatUser += statUserVO.getStatID() + ",";
				sqlStatUser += statUserVO.getUserID() + ")";
				list.add(sqlStatUser);
				log.info("添加工作项预设处理人[sql]：" + sqlStatUser);
			}
			log.info("添加工作项系统信息[sql]：" + sqlInsert);
			log.info("添加工作项自定义信息[sql]：" + otherSqlInsert);
			list.add(sqlInsert);
			list.add(otherSqlInsert);
			dbm.executeBatch(list);
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return (int) objectID;
	}

	/**
	 * 更新工作项
	 */
	public void uptWorkItem(WorkItemFormVO vo, int userID) throws Exception {
		// Builds SET lists for the main and _field tables from the submitted fields and runs the
		// resulting updates, plus any _access change, in one batch.
		List list = new ArrayList();
		StringBuffer sql = new StringBuffer();
		StringBuffer updSql = new StringBuffer();
		StringBuffer otherSql = new StringBuffer();
		StringBuffer otherUpdSql = new StringBuffer();
		// Each entry has the form name = 'value'; for dates the quoted placeholder is replaced
		// quotes and all, so the to_date call ends up unquoted.
		String format = "[fieldName] = '[fieldValue]'";
		try {
			List fieldList = vo.getFieldList();
			Date date = new Date();
			for (int i = 0; i < fieldList.size(); i++) {
				WorkItemFieldVO itemVO = (WorkItemFieldVO) fieldList.get(i);
				//判断是不是时间，如果是，则需要判断是否获取时间
				if (itemVO.getSystype() == 1) {
					// namerole changes the _access row instead of a column: a row is inserted when
					// the item has none and overwritten otherwise, using the same role lookup as
					// addWorkItem2. With no qualifying role nothing about _access changes.
					if ("namerole".equals(itemVO.getName())) {
						String sqlin = "select a.roleid,b.accesslevel,a.userid from org_userroleinfo a,org_roleaccess b where a.userid='"
								+ sqlText(itemVO.getValue()) + "'"
								+ " and a.roleid in (select roleid from org_role where roletypeid = 20 and delflag=0)"
								+ " and a.roleid = b.roleid and b.componentid like '"
								+ vo.getEntityID()
								+ "%' and b.accesslevel = (select max(b.accesslevel) from org_userroleinfo a,org_roleaccess b"
								+ " where a.userid='" + sqlText(itemVO.getValue()) + "'"
								+ " and a.roleid in (select roleid from org_role where roletypeid = 20 and delflag=0)"
								+ " and a.roleid = b.roleid and b.componentid like '"
								+ vo.getEntityID() + "%')";
						Hashtable hash = dbm.executeQueryHashtable(sqlin);
						if (null != hash && hash.size() != 0) {
							String sql2 = "select id from "
									+ EntityUtils.getTableName(vo.getEntityID()) + "_access "
									+ "where id = '" + vo.getWorkItemID() + "'";
							// A null or blank result means the item has no _access row yet.
							String flag = dbm.executeQueryString(sql2);
							if (null == flag || flag.trim().length() == 0) {
								list
										.add("insert into "
												+ EntityUtils.getTableName(vo.getEntityID())
												+ "_access (roleid,accesstype,modifyperson,modifydate,id,userid) values ('"
												+ hash
														.get(
																"roleid"
																		.toUpperCase()).toString()
												+ "','"
												+ hash
														.get(
																"accesslevel"
																		.toUpperCase())
														.toString() + "','" + userID + "',"
												+ DateUtil.convertDate(date) + ",'"
												+ vo.getWorkItemID() + "','" + sqlText(itemVO.getValue())
												+ "')");
							} else {
								list
										.add("update "
												+ EntityUtils.getTableName(vo.getEntityID())
												+ "_access "
												+ "set roleid = '"
												+ hash
														.get(
																"roleid"
																		.toUpperCase()).toString()
												+ "'," + "accesstype = '"
												+ hash
														.get(
																"accesslevel"
																		.toUpperCase())
														.toString() + "', " + "modifyperson = '"
												+ userID + "'," + "modifydate = "
												+ DateUtil.convertDate(date) + "," + "userid = '"
												+ sqlText(itemVO.getValue()) + "' " + "where id = '"
												+ vo.getWorkItemID() + "'");
							}
						}
					} else {
						// The comma goes in only once an entry exists, giving a = 'x', b = 'y'
						// with no leading comma.
						if (!updSql.toString().equals("")) {
							updSql.append(",");
						}
						//如果是日期类型且有值，则转成日期格式
						if (itemVO.getDataType() == 8
								&& !itemVO.getValue().equals("")) {
							// For example closedate with value v gives closedate =
							// to_date('v','yyyy-MM-dd HH24:mi:ss'), while an empty date gives
							// closedate = ''.
							updSql.append(format.replace("[fieldName]", itemVO.getName())
									.replace("'[fieldValue]'",
											"to_date('" + sqlText(itemVO.getValue())
													+ "','yyyy-MM-dd HH24:mi:ss')"));
						} else {
							updSql.append(format.replace("[fieldName]", itemVO.getName())
									.replace("[fieldValue]", sqlText(itemVO.getValue())));
						}
					}
				} else {
					if (!otherUpdSql.toString().equals("")) {
						otherUpdSql.append(",");
					}
					//如果是日期类型且有值，则转成日期格式
					if (itemVO.getDataType() == 8
							&& !itemVO.getValue().equals("")) {
						otherUpdSql
								.append(format.replace("[fieldName]", itemVO.getName()).replace(
										"'[fieldValue]'",
										"to_date('" + sqlText(itemVO.getValue()) + "','yyyy-MM-dd HH24:mi:ss')"));
					} else {
						otherUpdSql.append(format.replace("[fieldName]", itemVO.getName()).replace(
								"[fieldValue]", sqlText(itemVO.getValue())));
					}
				}
			}
			//需要更新系统维护字段
			sql
					.append("UPDATE ").append(EntityUtils.getTableNameHeader(vo.getEntityID()))
					.append("_[xxx] ").append("SET modifyperson = [modifyperson],").append(
							"modifydate = [modifydate],[values] WHERE id = '[idValue]'");
			String saveSql = sql.toString()
					.replace("[xxx]", String.valueOf(vo.getEntityID()))
					.replace("[values]", updSql.toString()).replace(
							"[idValue]", String.valueOf(vo.getWorkItemID()))
					.replace("[modifyperson]", String.valueOf(userID)).replace(
							"[modifydate]", DateUtil.convertDate(new Date()));
			// The main update, which also stamps modifyperson and modifydate, is queued only when
			// some system field was submitted; a form with only custom fields leaves those stamps
			// unchanged.
			if (!updSql.toString().equals("")) {
				list.add(saveSql);
				log.info("更新工作项系统信息[sql]：" + saveSql);
			}
			otherSql
					.append("UPDATE ").append(EntityUtils.getTableNameHeader(vo.getEntityID()))
					.append("_[xxx]_field SET [values] WHERE itemid = '[idValue]'");
			String otherSaveSql = otherSql.toString().replace("[xxx]",
					String.valueOf(vo.getEntityID())).replace("[values]",
					otherUpdSql.toString()).replace("[idValue]",
					String.valueOf(vo.getWorkItemID()));
			// The _field update is likewise skipped when no custom field was submitted; if both
			// lists are empty the batch holds at most the _access statement.
			if (!otherUpdSql.toString().equals("")) {
				list.add(otherSaveSql);
				log.info("更新工作项自定义信息[sql]：" + otherSaveSql);
			}
			dbm.executeBatch(list);
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}

	/**
	 * 添加工作项备注
	 */
	public String addWorkItemRemark(WorkItemFormVO vo) throws Exception {
		// Returns the INSERT for the item's _rec row without running it; the add methods put it
		// into their own batch. vo must already carry the work item id.
		StringBuffer sql = new StringBuffer();
		StringBuffer fieldSql = new StringBuffer();
		StringBuffer valueSql = new StringBuffer();
		String remarkSql = "";
		try {
			WorkItemRemarkVO remarkVO = vo.getRemark();
			sql
					.append("INSERT INTO ").append(EntityUtils.getTableNameHeader(vo.getEntityID()))
					.append("_[xxx]_rec ([fieldName]) VALUES ([values])");
			fieldSql.append("itemid,remark,opdate,opuser,opname,opresult");
			valueSql.append("'" + vo.getWorkItemID() + "',");
			valueSql.append("'" + sqlText(remarkVO.getRemark()) + "',");
			// The current date goes in unquoted as the expression from DateUtil.convertDate; the
			// other five values are quoted, and the four text values are escaped.
			valueSql.append("" + DateUtil.convertDate(new Date()) + ",");
			valueSql.append("'" + sqlText(remarkVO.getOpUser()) + "',");
			valueSql.append("'" + sqlText(remarkVO.getOpName()) + "',");
			valueSql.append("'" + sqlText(remarkVO.getOpResult()) + "'");
			remarkSql = sql.toString()
					.replace("[xxx]", String.valueOf(vo.getEntityID()))
					.replace("[fieldName]", fieldSql.toString()).replace(
							"[values]", valueSql.toString());
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return remarkSql;
	}

	/**
	 * 更新工作项备注
	 */
	public void uptWorkItemRemark(WorkItemFormVO vo, int userId) throws Exception {
		// Appends the new remark to the stored one with || and overwrites the operation columns,
		// then optionally changes a handler column on the main table, all in one batch.
		List list = new ArrayList();
		StringBuffer sql = new StringBuffer();
		StringBuffer fieldSql = new StringBuffer();
		String remarkSql = "";
		try {
			WorkItemRemarkVO remarkVO = vo.getRemark();
			sql
					.append(
							"UPDATE ").append(EntityUtils.getTableNameHeader(vo.getEntityID())).append(
							"_[xxx]_rec ").append(
							"SET [values] WHERE itemid = '[idValue]'");
			fieldSql.append("remark = remark || '"+sqlText(remarkVO.getRemark()) + "',");
			// getOpDate is placed unquoted and unescaped, so it has to be a complete SQL
			// expression already.
			fieldSql.append("opdate = "+remarkVO.getOpDate() + ",");
			fieldSql.append("opuser = '" + sqlText(remarkVO.getOpUser()) + "',");
			fieldSql.append("opname = '" + sqlText(remarkVO.getOpName()) + "',");
			fieldSql.append("opresult = '" + sqlText(remarkVO.getOpResult()) + "'");
			remarkSql = sql.toString().replace("[xxx]",
					String.valueOf(vo.getEntityID())).replace("[values]",
					fieldSql.toString()).replace("[idValue]",
					String.valueOf(vo.getWorkItemID()));
			list.add(remarkSql);
			//更改处理人
			if (!remarkVO.getUserFieldName().equals("")) {
				Date date = new Date();
				String saveSql = "update "
						+ EntityUtils.getTableNameHeader(vo.getEntityID()) + "_[xxx] "
						+ "set modifyperson = [modifyperson]," + "modifydate = [modifydate],"
						+ "assigndate = [assigndate],"
						+ "[fieldName] = '[fieldValue]' where id = [id]";
				String sqlin = saveSql.toString().replace("[xxx]",
						String.valueOf(vo.getEntityID())).replace("[id]",
						String.valueOf(vo.getWorkItemID())).replace(
						"[fieldName]", String.valueOf(remarkVO.getUserFieldName())).replace(
						"[fieldValue]", sqlText(remarkVO.getUserID())).replace(
						"[modifyperson]", String.valueOf(userId)).replace(
						"[modifydate]", DateUtil.convertDate(date));
				// For assignto, a user of 0 clears assigndate to '' and any other user stamps the
				// current date; for other columns assigndate is set to itself and so stays
				// unchanged.
				if (remarkVO.getUserFieldName().equals("assignto")) {
					//指派者如果是0，那么值为null,没有指派者则不更新指派日期
					if (remarkVO.getUserID().equals("0")) {
						sqlin = sqlin.replace("[assigndate]", "''");
					} else {
						sqlin = sqlin.replace("[assigndate]", DateUtil.convertDate(date));
					}
				} else {
					sqlin = sqlin.replace("[assigndate]", "assigndate");
				}
				list.add(sqlin);
			}
			dbm.executeBatch(list);
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}

	/**
	 * 获取工作项备注
	 */
	public String getWorkItemRemark(int objectID, int workitemID) throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("select itemid,remark,opdate,opuser,opname,opresult");
		// replace applies only to the literal _xxx_rec before it is joined to the header, giving
		// the header, an underscore, the entity id and _rec.
		sql.append(" from " + EntityUtils.getTableNameHeader(objectID) + "_xxx_rec"
				.replace("xxx", String.valueOf(objectID)));
		sql.append(" where itemid = '" + workitemID + "'");
		String remark = "";
		try {
			Vector v = dbm.executeQueryVector3(sql.toString());
			Iterator iterator = v.iterator();
			while (iterator.hasNext()) {
				Hashtable ht = (Hashtable) iterator.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return remark;
	}

	/**
	 * 获取工作项状态
	 */
	public String getWorkItemStat(int objectID, int workitemID) throws Exception {
		String workItemStat = "";
		StringBuffer sql = new StringBuffer();
		try {
			// Returns objstat as text; any failure is rethrown as a plain Exception holding only
			// the message, so callers never see the original exception type.
			workItemStat = dbm.executeQueryString("select objstat from "
					+ EntityUtils.getTableName(objectID) + " where id=" + workitemID);
		} catch (Exception e) {
			log.info("Erroe occur while getchangeID:sql String is:" + sql.toString()
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return workItemStat;
	}

	/**
	 * 获取允许变更的变更变更操作
	 */
	public List getChangeStat(int objectID, int workitemID) throws Exception {
		List list = new ArrayList(0);
		StringBuffer sql = new StringBuffer();
		// Lists transitions whose start state is the item's current objstat and that are
		// registered for the item's objtype class in workprocess_type_vari; both subqueries read
		// the same item row.
		sql.append("SELECT variid, variname, startstatid,arrivestatid");
		sql.append(" FROM workprocess_vari w WHERE objectid = '" + objectID + "'");
		sql
				.append(" AND delflag = 0 AND startstatid = (SELECT objstat FROM "
						+ EntityUtils.getTableName(objectID) + " WHERE ID = '" + workitemID + "')");
		sql
				.append(" AND variid IN (SELECT variid FROM workprocess_type_vari wt WHERE objectid = '"
						+ objectID + "'");
		sql.append(" AND classid = (SELECT objtype FROM "
				+ EntityUtils.getTableName(objectID) + " WHERE ID = '" + workitemID + "'))");
		try {
			Vector v = dbm.executeQueryVector3(sql.toString());
			Iterator iterator = v.iterator();
			while (iterator.hasNext()) {
				Hashtable ht = (Hashtable) iterator.next();
				VariVO vo = new VariVO();
				// Only the name and target state are copied; ARRIVESTATID must parse as an
				// integer.
				vo.setVariname(ht.get("VARINAME").toString());
				vo.setArrivestatid(Integer.parseInt(ht.get("ARRIVESTATID").toString()));
				list.add(vo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return list;
	}

	/**
	 * 根据工作项分类获取可以变更的状态
	 */
	public List getStatListByType(int objectID, int classID) throws Exception {
		// Collects every state id, start or target, used by the class's transitions, without
		// duplicates and in first-seen order: rows 1 to 2 and 2 to 3 give [1, 2, 3]. Ids are kept
		// as strings.
		List list = new ArrayList(0);
		StringBuffer sql = new StringBuffer();
		sql
				.append("select variname,startstatid,arrivestatid from WORKPROCESS_TYPE_VARI wtv, WORKPROCESS_VARI wv");
		sql.append(" where wtv.objectid = " + objectID + " and wtv.classid = " + classID);
		sql.append(" and wv.objectid = wtv.objectid and wv.variid = wtv.variid");
		try {
			Vector v = dbm.executeQueryVector3(sql.toString());
			Iterator iterator = v.iterator();
			while (iterator.hasNext()) {
				Hashtable ht = (Hashtable) iterator.next();
				String startStat = ht.get("startstatid".toUpperCase()).toString();
				String arriveStat = ht.get("arrivestatid".toUpperCase()).toString();
				if (!list.contains(startStat)) {
					list.add(startStat);
				}
				if (!list.contains(arriveStat)) {
					list.add(arriveStat);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return list;
	}

	/**
	 * 变更工作项状态 先记录所有者的信息，并更改状态，然后记录下，日期，变更后的所有者，备注信
	 */
	public void uptWorkItemStat(int objectID, int workitemID, int stat, int userID,
			String userName, int assignto, String remark, String operation) throws Exception {
		// Queues two statements and runs them in one batch: the state change on the main table and
		// a remark appended to the _rec row.
		List arrList = new ArrayList();
		StringBuffer sql = new StringBuffer();
		StringBuffer remarkSql = new StringBuffer();
		StringBuffer remarkFieldSql = new StringBuffer();
		try {
			Date date = new Date();
			//更改工作项状态
			sql
					.append("update ").append(EntityUtils.getTableNameHeader(objectID)).append(
							"_[xxx] set modifydate = ").append(
							DateUtil.convertDate(new Date()));
			sql.append(",modifyperson = '" + userID + "',");
			// assignto is written every time; 0 stores '0' with an empty assigndate, and any other
			// id stamps the current date.
			sql.append("assignto = '[assignto]',assigndate = [assigndate],");
			sql.append("[fieldName] = '[fieldValue]' where id = [id]");
			String saveSql = sql.toString().replace("[xxx]", String.valueOf(objectID)).replace(
					"[id]", String.valueOf(workitemID)).replace(
					"[fieldName]", "objstat").replace("[fieldValue]", String.valueOf(stat)).replace(
					"[assignto]", String.valueOf(assignto));
			if (assignto == 0) {
				saveSql = saveSql.replace("[assigndate]", "''");
			} else {
				saveSql = saveSql.replace("[assigndate]", DateUtil.convertDate(date));
			}
			arrList.add(saveSql);
			log.info("变更工作项状态[sql]：" + saveSql);

			//工作项备注
			StringBuffer remarkBuf = new StringBuffer();
			// The remark block is a header line with time, user and operation, a dashed rule, then
			// the remark text; the whole block passes through sqlText once, which covers userName
			// and remark.
			remarkBuf.append("时间: " + DateUtil.getDate(date));
			remarkBuf.append(" 用户: " + userName);
			remarkBuf.append(" 操作: " + operation);
			remarkBuf.append("\n---------------------------------------------------------");
			remarkBuf.append("\n" + remark + "\n");
			remarkSql
					.append(
							"UPDATE ").append(EntityUtils.getTableNameHeader(objectID)).append(
							"_[xxx]_rec ").append(
							"SET [values] WHERE itemid = '[idValue]'");
			remarkFieldSql.append("remark = remark || '" + sqlText(remarkBuf.toString()) + "',");
			remarkFieldSql.append("opdate = " + DateUtil.convertDate(date) + ",");
			remarkFieldSql.append("opuser = '" + userID + "',");
			remarkFieldSql.append("opname = '" + sqlText(operation) + "',");
			// opresult is cleared and opuser set to the acting user's id.
			remarkFieldSql.append("opresult = ''");
			String remarkStr = remarkSql.toString().replace("[xxx]",
					String.valueOf(objectID)).replace("[idValue]",
					String.valueOf(workitemID)).replace("[values]",
					remarkFieldSql.toString());
			log.info("变更工作项状态备注[sql]：" + remarkStr);
			arrList.add(remarkStr);
			dbm.executeBatch(arrList);
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}

	/**
	 * 获取工作项附件列表
	 */
	public List getWorkItemFile(int objectID, int workItemID, int iPage, int iNum,
			String orderField, String order) throws Exception {
		// Pages through the item's attachments like the paged lists do, setting pageTotal and
		// rowTotla from a count of the unordered query.
		checkOrder(orderField, order);
		List list = new ArrayList(0);
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT fileinfoid, originalfilename,remark, uploadtime,");
		sql.append(" (select userName from org_userInfo where userid = uploaduser) as uploaduser, filesize, parentpath");
		sql.append(" FROM " + EntityUtils.getTableName(objectID)
				+ "_fileinfo where itemid = '" + workItemID + "'");

		//记录的总个数语句
		StringBuffer removeSql = new StringBuffer();
		removeSql.append(sql);
		if (!orderField.equals("")) {
			sql.append(" order by " + orderField + " " + order);
		} else {
			sql.append(" order by fileinfoid");
		}
		try {
			String path = "";
			try {
				// If FileManagerPath cannot be read the exception is printed and the path stays
				// empty, so parentpath comes back as stored.
				path = Environment.getInstance().getParameter("FileManagerPath").getValue();
			} catch (SystemConfigException e) {
				e.printStackTrace();
			}
			Vector v = dbm.executeQueryVector4(sql.toString(), iPage, iNum);
			Iterator iterator = v.iterator();
			while (iterator.hasNext()) {
				Hashtable ht = (Hashtable) iterator.next();
				FIleInfoVO vo = new FIleInfoVO();
				vo.setFileinfoid(Integer.parseInt(ht.get("FILEINFOID").toString()));
				vo.setOriginalFileName(ht.get("ORIGINALFILENAME").toString());
				vo.setRemark(ht.get("REMARK").toString());
				vo.setUploadTime(ht.get("UPLOADTIME").toString());
				vo.setUploadUserName(ht.get("UPLOADUSER").toString());
				vo.setFilesize(ht.get("FILESIZE").toString());
				// The returned parentpath is the configured root followed by the stored relative
				// path.
				vo.setParentpath(path + ht.get("PARENTPATH").toString());
				list.add(vo);
			}
			//获取记录的总个数语句
			StringBuffer removeSqlCount = new StringBuffer();
			removeSqlCount.append("select count(*) as rowTotal from (");
			removeSqlCount.append(removeSql.toString());
			removeSqlCount.append(")");
			int rowTotla = dbm.executeQueryInt(removeSqlCount.toString());
			setPageTotal(rowTotla, iNum);
		} catch (Exception e) {
			throw e;
		}
		return list;
	}

	/**
	 * 获取工作项附件数量
	 */
	public int getWorkItemFileCount(int objectID, int workItemID) throws Exception {
		// The count is held in a variable named itemID; it is 0 when the item has no attachments.
		int itemID = 0;
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT count(FILEINFOID) as fileCount FROM "
				+ EntityUtils.getTableName(objectID) + "_fileinfo where itemid = '" + workItemID
				+ "'");
		try {
			itemID = dbm.executeQueryInt(sql.toString());
		} catch (Exception e) {
			throw e;
		}
		return itemID;
	}

	/**
	 * 添加工作项附件信息
	 */
	public void addWorkItemFile(int objectID, int workItemID, FIleInfoVO vo, FormFile formFile,
			String fullPath) throws Exception {
		// Refuses a name already attached to the item, writes the uploaded bytes under fullPath
		// plus parentpath, then inserts the _fileinfo row with a new fileinfoid that is also set
		// on vo.
		try {
			//判断该工作项是否已有同名附件
			StringBuffer sql = new StringBuffer();
			sql.append("select count(*) from " + EntityUtils.getTableName(objectID)
					+ "_fileinfo where itemid = " + workItemID + " and originalfilename='"
					+ sqlText(vo.getOriginalFileName()) + "'");
			int hasitem = dbm.executeQueryInt(sql.toString());
			if (hasitem > 0) {
				throw new Exception("文件名称重复");
			}
			//保存附件到指定目录
			File dirfile = new File(fullPath + vo.getParentpath());
			// Missing directories along the path are created before the file is opened.
			if (dirfile.exists() == false) {
				dirfile.mkdirs();
			}
			File filesource = new File(fullPath + vo.getParentpath() + "/"
					+ vo.getOriginalFileName());
			// The canonical file path must lie inside the canonical directory; a name such as
			// ../a.txt resolves outside it and is refused before anything is written.
			if (!filesource.getCanonicalPath().startsWith(dirfile.getCanonicalPath() + File.separator)) {
				throw new Exception("文件名称非法");
			}
			// The output stream is opened before the input, and the finally block still closes it
			// if getInputStream throws. Bytes are copied one at a time until read returns -1.
			FileOutputStream fos = new FileOutputStream(filesource);
			InputStream is = null;
			try {
				is = formFile.getInputStream();
				int n;
				while ((n = is.read()) != -1) {
					fos.write(n);
				}
			} finally {
				// The nested finally closes fos even when closing the input stream throws.
				try {
					if (is != null) {
						is.close();
					}
				} finally {
					fos.close();
				}
			}

			//维护信息
			StringBuffer buffinsert = new StringBuffer();
			// The file is written before its row exists; the row records upload time, uploader,
			// relative path and size, with the text values escaped and quoted.
			int fileInfoID = (int) new UIDGenerator().getNewID(dbm, "fileinfoid");
			vo.setFileinfoid(fileInfoID);
			buffinsert.append("insert into " + EntityUtils.getTableName(objectID) + "_fileinfo(");
			buffinsert.append("itemid,");
			buffinsert.append("originalFileName,");
			buffinsert.append("Remark,");
			buffinsert.append("UploadTime,");
			buffinsert.append("UploadUser,");
			buffinsert.append("fileinfoid,");
			buffinsert.append("parentpath,");
			buffinsert.append("filesize");
			buffinsert.append(") values (");
			buffinsert.append("'" + workItemID + "',");
			buffinsert.append("'" + sqlText(vo.getOriginalFileName()) + "',");
			buffinsert.append("'" + sqlText(vo.getRemark()) + "',");
			buffinsert.append(DateUtil.convertDate(new Date()) + ",");
			buffinsert.append("'" + sqlText(vo.getUploadUser()) + "',");
			buffinsert.append("'" + vo.getFileinfoid() + "',");
			buffinsert.append("'" + sqlText(vo.getParentpath()) + "',");
			buffinsert.append("'" + sqlText(vo.getFilesize()) + "'");
			buffinsert.append(")");
			dbm.insert(buffinsert.toString());
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 删除工作项资料
	 */
	public void delWorkItemFile(int objectID, int workItemID, List list) throws Exception {
		try {
			// Deletes each chosen attachment's file from disk in turn, then removes all their rows
			// with a single statement.
			String path = Environment.getInstance().getParameter("FileManagerPath").getValue();
			for (int i = 0; i < list.size(); i++) {
				String fileID = list.get(i).toString();

				StringBuffer sql = new StringBuffer();
				// The file name joins the stored parent path and original name with /, and the
				// configured root is put in front of it.
				sql.append("select (parentPath || '/' || originalfilename) as fileName from "
						+ EntityUtils.getTableName(objectID) + "_fileinfo where itemid = '"
						+ workItemID + "' and fileinfoid='" + fileID + "'");
				String fileName = dbm.executeQueryString(sql.toString());
				File file = new File(path + fileName);
				if (file.exists()) {
					file.delete();
				}
			}
			StringBuffer sql2 = new StringBuffer();
			sql2.append("delete " + EntityUtils.getTableName(objectID) + "_fileinfo");
			sql2.append(" where itemid = " + workItemID);
			// The id list is rendered by List.toString with the brackets stripped: [3, 7] becomes
			// 3, 7 inside IN (...).
			sql2.append(" and fileinfoid in ("
					+ list.toString().replace("[", "").replace("]", "") + ")");
			dbm.delete(sql2.toString());
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 删除工作项资料
	 */
	private void delItemFile(int objectID, int itemID) throws Exception {
		// Removes from disk every file recorded for the item but leaves the _fileinfo rows;
		// delWorkItem queues their deletion in its batch.
		try {
			String path = Environment.getInstance().getParameter("FileManagerPath").getValue();
			StringBuffer sql = new StringBuffer();
			sql.append("select fileinfoid,(parentPath || '/' || originalfilename) as fileName from "
					+ EntityUtils.getTableName(objectID) + "_fileinfo where itemid = '" + itemID
					+ "'");
			Vector v = dbm.executeQueryVector3(sql.toString());
			Iterator iterator = v.iterator();
			while (iterator.hasNext()) {
				Hashtable ht = (Hashtable) iterator.next();
				String fileName = ht.get("FILENAME").toString();
				File file = new File(path + fileName);
				if (file.exists()) {
					file.delete();
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 根据状态ID获取状态名称
	 */
	public String getStatName(int objectID, int statID) throws Exception {
		StringBuffer sql = new StringBuffer();
		//取得状态名称
		String statName = "";
		try {
			// Looks up the name of an undeleted state in the entity's workflow; for no match the
			// result is whatever executeQueryString returns.
			statName = dbm.executeQueryString("select statname from WORKPROCESS_STAT where objectid='"
					+ objectID + "' and statid = '" + statID + "' and delflag = 0");
		} catch (Exception e) {
			log.info("Erroe occur while getchangeID:sql String is:" + sql.toString()
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return statName;
	}

	/**
	 * 根据工作项分类获取默认状态
	 */
	public String getStatByType(int objectID, String objType) throws Exception {
		StringBuffer sql = new StringBuffer();
		//取得工作项状态默认值
		String defaultStat = "";
		try {
			// Reads defaultstatid for the entity and class; addWorkItem and addWorkItem2 use it
			// when a type is given without a state.
			defaultStat = dbm.executeQueryString("select defaultstatid from workprocess where objectid = "
					+ objectID + " and classid='" + sqlText(objType) + "'");
		} catch (Exception e) {
			log.info("Erroe occur while getStatByType:sql String is:" + sql.toString()
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return defaultStat;
	}

	/**
	 * 判断字段表单留痕是否为动态显示
	 * 
	 * @return true:可变换；false：不可变换
	 */
	public boolean getFormType(int objectID, String name, long hisver) throws Exception {
		boolean isFormType = false;
		StringBuffer sql = new StringBuffer();
		int result = 0;
		try {
			// True when FORM_FIELD_HIS has at least one row for this entity, the form named
			// newform, the given field name and the given hisver.
			result = dbm.executeQueryInt("select count(entityid) cnt from FORM_FIELD_HIS where entityid = "
					+ objectID + " and name ='newform'" + " and fldname = '" + sqlText(name)
					+ "' and hisver = '" + hisver + "'");
			if (result != 0) {
				isFormType = true;
			}
		} catch (Exception e) {
			log.info("Erroe occur while getchangeID:sql String is:" + sql.toString()
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return isFormType;
	}

	/**
	 * 获取工作项指派者信息以及对应的指派输入方式
	 */
	public UserInfo getAssingInfo(int objectID, int workItemID, String objectName, long time)
			throws Exception {
		// Starts from an empty user id and name and input channel 1, so a missing item or history
		// row still yields a usable object.
		UserInfo userInfo = new UserInfo();
		userInfo.setUserID("");
		userInfo.setUserName("");
		//指派者输入方式默认值
		userInfo.setChannel("1");
		StringBuffer sql = new StringBuffer();
		try {
			sql
					.append("select assignto,(select username from org_userinfo where userid = a.assignto) as assigntoUser");
			sql.append(" from " + EntityUtils.getTableName(objectID) + " a where id = "
					+ workItemID);
			Vector v = dbm.executeQueryVector3(sql.toString());
			Iterator iterator = v.iterator();
			// Copies assignto and its user name; if several rows came back the last one wins.
			while (iterator.hasNext()) {
				Hashtable ht = (Hashtable) iterator.next();
				userInfo.setUserID(ht.get("ASSIGNTO").toString());
				userInfo.setUserName(ht.get("ASSIGNTOUSER").toString());
			}
			//取得表单留痕信息中指派者的配置方式
			StringBuffer sqlChnnel = new StringBuffer();
			sqlChnnel
					.append("select inputType cnt from FORM_FIELD_HIS where entityid = " + objectID
							+ " and name ='" + sqlText(objectName) + "'");
			sqlChnnel.append(" and fldname = 'assignto'");
			sqlChnnel.append(" and hisver = '" + time + "'");
			String result = dbm.executeQueryString(sqlChnnel.toString());
			//如果表单留痕没有配置指派者的配置方式，则使用默认值
			if (result == null) {
				result = "1";
			}
			userInfo.setChannel(result);
		} catch (Exception e) {
			log.info("Erroe occur while getchangeID:sql String is:" + sql.toString()
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return userInfo;
	}

	/**
	 * 获取工作项状态处理人信息
	 */
	public UserInfo getStatUserInfo(int objectID, int workItemID, int stat) throws Exception {
		// Finds the preset handler for one state of one item in workitem_stat_user; id and name
		// stay empty when none exists, and the last row wins when several do.
		UserInfo userInfo = new UserInfo();
		userInfo.setUserID("");
		userInfo.setUserName("");
		StringBuffer sql = new StringBuffer();
		try {
			sql
					.append("select b.*,(select username from org_userinfo a where a.userid = b.userid) as username from workitem_stat_user b");
			sql.append(" where objectid = " + objectID);
			sql.append(" and workitemid = " + workItemID);
			sql.append(" and statID = " + stat);

			Vector v = dbm.executeQueryVector3(sql.toString());
			Iterator iterator = v.iterator();
			while (iterator.hasNext()) {
				Hashtable ht = (Hashtable) iterator.next();
				userInfo.setUserID(ht.get("USERID").toString());
				userInfo.setUserName(ht.get("USERNAME").toString());
			}
		} catch (Exception e) {
			log.info("Erroe occur while getStatUserInfo:sql String is:" + sql.toString()
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return userInfo;
	}

	/**
	 * 根据ID获取用户名称或者项目名称以及部门名称
	 */
	public String getNameByID(String type, String id) throws Exception {
		// A null or empty id returns the empty string without querying.
		if (id == null || id.equals("")) {
			return "";
		}
		String objectName = "";
		StringBuffer sql = new StringBuffer();
		try {
			// users takes a comma-separated id list inserted as given into IN (...); the names are
			// joined by List.toString with brackets and every space removed, so [Ann, Bob] becomes
			// Ann,Bob and spaces inside names disappear too.
			if (type.equals("users")) {
				sql.append("select username from org_userInfo where userid in (" + id + ")");
				Vector v = dbm.executeQueryVector3(sql.toString());
				Iterator iterator = v.iterator();
				List names = new ArrayList(0);
				while (iterator.hasNext()) {
					Hashtable ht = (Hashtable) iterator.next();
					names.add(ht.get("USERNAME"));
				}
				objectName = names.toString().replace("[", "").replace("]", "").replace(" ", "");
				return objectName;
			}
			// user, project and department each look up a single name by a quoted, escaped id.
			if (type.equals("user")) {
				sql.append("select username from org_userInfo where userid = '" + sqlText(id) + "'");
			} else if (type.equals("project")) {
				sql.append("select projectname from pj_baseinfo where projectid = '" + sqlText(id) + "'");
			} else if (type.equals("department")) {
				sql.append("select departmentname from dpt_department where departmentid = '" + sqlText(id)
						+ "'");
			}
			objectName = dbm.executeQueryString(sql.toString());
		} catch (Exception e) {
			log.info("Erroe occur while getNameByID:sql String is:" + sql.toString()
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return objectName;
	}

	/**
	 * 获取当前工作项分类下有哪些视图
	 */
	public List getViewFilter(int objectID) throws Exception {
		List list;
		// Delegates to ViewFilterUtil, passing this object's DBManager.
		list = ViewFilterUtil.getViewFilterList(objectID, dbm);
		return list;
	}

	/**
	 * 获取当前工作项分类上次搜索条件
	 */
	public String getLastViewFilter(int objectID, int userId) throws Exception {
		//没有结果默认为正常显示。
		//取得最后视图ID
		String lastView = "";
		// Reads the user's last view for the entity, counting it only while a view of that name
		// still exists in entity_view for that entity.
		String sql = "select a.lastview from entity_userlastview a,entity_view b where a.entityid="
				+ objectID
				+ " and a.userid="
				+ userId
				+ " and a.entityid=b.entityid and a.lastview in (select c.name from entity_view c where c.entityid = "
				+ objectID + ")";

		try {
			lastView = dbm.executeQueryString(sql);
			// When no valid view is found the result falls back to listview and the user's rows
			// other than listview are deleted; only null triggers this, not an empty string.
			if (lastView == null) {
				lastView = "listview";
				//最后查看的视图无效，删除垃圾数据
				String delSql = "delete from entity_userlastview where entityid=" + objectID
						+ " and lastview!='listview' and userid = " + userId;
				dbm.delete(delSql);
			}
		} catch (Exception e) {
			log.info("Erroe occur while getViewFilter:sql String is:" + sql
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return lastView;
	}

	/**
	 * 更新最后一个条件搜索视图
	 */
	public String updateLastViewFilter(int objectID, String viewfilter, int userId)
			throws Exception {
		String onlyID = "";
		// Overwrites the stored view for the entity and user; when no row exists the update
		// changes nothing. The returned onlyID is the empty string in every case.
		String sql1 = "update entity_userlastview set lastview = '" + sqlText(viewfilter)
				+ "' where entityid=" + objectID + " and userid = " + userId;
		try {
			dbm.update(sql1);
		} catch (Exception e) {
			log.info("Erroe occur while updateLastViewFilter SQL1 is:" + sql1
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return onlyID;
	}

	/**
	 * 判断entity_userlastview表中是否有值
	 */
	public boolean isHaveLastViewFilter(int objectID, int userId) throws Exception {
		boolean isHave = false;
		// Uses the same validity test as getLastViewFilter. With no valid view every row for the
		// entity and user is deleted and false is returned, so an insert afterwards creates the
		// only row.
		String sql1 = "select a.lastview from  entity_userlastview a,entity_view b where a.entityid="
				+ objectID
				+ " and a.userid = "
				+ userId
				+ " and a.entityid=b.entityid and a.lastview in (select c.name from entity_view c where c.entityid = "
				+ objectID + ")";
		try {
			String str = dbm.executeQueryString(sql1);
			if (str == null || str.trim().length() == 0) {
				//删除垃圾数据
				String delSql = "delete from entity_userlastview where entityid = " + objectID
						+ " and userid=" + userId;
				dbm.delete(delSql);
			} else {
				isHave = true;
			}
		} catch (Exception e) {
			log.info("Erroe occur while isHaveLastViewFilter SQL1 is:" + sql1
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return isHave;
	}

	/**
	 * 插入最后一条视图数据
	 */
	public void insertLastViewFilter(int objectID, String viewfilter, int userId)
			throws Exception {
		// Adds a row for the entity and user with the view name escaped; it does not check for an
		// existing row first.
		String sql1 = "insert into entity_userLastView (entityid,userid,lastview) values ("
				+ objectID + "," + userId + ",'" + sqlText(viewfilter) + "')";
		try {
			dbm.insert(sql1);
		} catch (Exception e) {
			log.info("Erroe occur while insertLastViewFilter SQL1 is:" + sql1
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}

}
