/*
 * Reads and writes work items for a configurable entity. The entity id picks a base table through
 * EntityUtils, and the base table has companion tables for custom fields (_field), the remark log
 * (_rec), attachments (_fileinfo) and access rows (_access). Every operation builds SQL text and
 * runs it through the shared DBManager. List methods turn rows into WorkitemFormField lists, and
 * the paged ones record the row and page totals in instance fields for getPageTotal and
 * getRowTotal. Insert, update and delete methods queue several statements and submit them with a
 * single executeBatch call. Attachments are kept as disk files under the configured
 * FileManagerPath root.
 */
package com.galnevia.process.wbs.problem.dao;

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
import java.io.IOException;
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
 * Each instance keeps one DBManager plus the totals of its most recent paged query. Those totals
 * are overwritten by every paged call, so two callers sharing one instance can read each other's
 * counts.
 */
public class ProjectProblemDAO {
	private ILogger log = LoggerManager.getInstance().create(ProjectProblemDAO.class.getName());
	private DBManager dbm;
	/**
	 * pageTotal and rowTotla are written only by setPageTotal. They stay 0 until a paged method on
	 * this instance has finished its count query.
	 */
	private int pageTotal;
	private int rowTotla;

	/**
	 * The DBManager given here runs every statement in this class. It is also passed to
	 * WorkItemDAO, EntityUtils, CodeUtils, UIDGenerator and ViewFilterUtil.
	 */
	public ProjectProblemDAO(DBManager dbm) {
		this.dbm = dbm;
	}

	/**
	 * Returns the page count from the last call to the paged getWorkViewListData, the paged
	 * getWorkViewListData2 or getWorkItemFile.
	 */
	public int getPageTotal() {
		return this.pageTotal;
	}

	/**
	 * Returns the unpaged row count from the same last paged call whose result getPageTotal
	 * reports.
	 */
	public int getRowTotal() {
		return this.rowTotla;
	}

	/**
	 * Stores the row count and rounds the page count up. For example, 25 rows at 10 per page gives
	 * 25 % 10 = 5, which is not zero, so 25 / 10 + 1 = 3 pages. 0 rows gives 0 pages, and a
	 * pageRecord of 0 throws ArithmeticException.
	 */
	private void setPageTotal(int rowTotla, int pageRecord) {
		this.rowTotla = rowTotla;

		// With an exact fit, such as 20 rows at 10 per page, the remainder is 0 and the result is
		// 2 pages with no extra partial page.
		if (rowTotla % pageRecord == 0)
			this.pageTotal = (rowTotla / pageRecord);
		else
			this.pageTotal = (rowTotla / pageRecord + 1);
	}

	/**
	 * Returns one page of work items. The inner select resolves ids to display names through
	 * scalar subqueries and joins the _field table and pj_baseinfo. It is wrapped as derived table
	 * wi so ordering can use the aliases. Each row becomes a list of WorkitemFormField and is
	 * handed to WorkItemDAO.setTstayAndCurStay together with resultList. A count over the
	 * unordered query then sets the page totals.
	 */
	public ArrayList getWorkViewListData(WorkitemView wview, int startRow, int pageSize, String orderField, String orderType,
			Hashtable fieldsMap, Hashtable condMap, HashMap actionMap, String orderby) throws Exception {
		ArrayList resultList = new ArrayList();

		int entityId = wview.getEntityid();

		// Created empty for each call and passed to every setTstayAndCurStay call, so whatever
		// that method stores in it is shared across all rows of this page.
		ArrayList listWorkProcessStat = new ArrayList();

		List fields = wview.getFieldList();

		StringBuffer sql = new StringBuffer();
		StringBuffer sql_NoOrder = new StringBuffer();
		// Values in these columns are reformatted by DateUtil.convertStringToString2 even when
		// their field datatype is not 8.
		List notZh = new ArrayList(0);
		notZh.add("opendate");
		notZh.add("closedate");

		notZh.add("reqstartdate");
		notZh.add("reqfinishdate");
		notZh.add("planstartdate");
		notZh.add("planfinishdate");
		notZh.add("actualstartdate");
		notZh.add("actualfinishdate");

		// Many subqueries reuse the raw column name as their alias (owner, assignto, projectid,
		// departmentid, phaseid). A view field with that name therefore receives the display text,
		// not the stored id.
		StringBuffer sql_s = new StringBuffer();
		sql_s.append("SELECT a.ID, a.entityid, a.code,");
		sql_s.append("a.NAME, a.description, ");
		sql_s.append(
				"(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		sql_s.append(
				"(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		sql_s.append("(select username from org_userinfo where userid = a.owner) as owner,");
		sql_s.append("(select username from org_userinfo where userid = a.assignto) as assignto,");
		sql_s.append("a.assigndate, ");
		sql_s.append("(select username from org_userinfo where userid = a.creator) as creator,");
		sql_s.append("a.createdate,");
		sql_s.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
		sql_s.append("a.modifydate, ");
		sql_s.append("(select username from org_userinfo where userid = a.opener) as opener,");
		sql_s.append("a.opendate, ");
		sql_s.append("(select username from org_userinfo where userid = a.closer) as closer,");
		sql_s.append("a.closedate,");
		// decode maps pri 0 and pri 1 to two fixed labels and turns every other value, null
		// included, into a third label.
		sql_s.append("decode(a.pri,0,'高',1,'中','低') as pri,");
		sql_s.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		sql_s.append(
				"(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
		sql_s.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
		sql_s.append("a.reqstartdate, a.reqfinishdate,");
		sql_s.append("a.reqworktime, a.planstartdate,");
		sql_s.append("a.planfinishdate, a.planworktime,");
		sql_s.append("a.completepercent, a.actualstartdate,");
		sql_s.append("a.actualfinishdate, a.actualworktime,");

		// The entity id is compared as text with OBJTYPE_RISK. Only for that entity are the three
		// dictionary lookups and influence added, so risk columns exist only in risk listings.
		if (String.valueOf(entityId).equals(WorkitemConfiguration.OBJTYPE_RISK)) {
			sql_s.append(
					"(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
			sql_s.append(
					"(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
			sql_s.append(
					"(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
			sql_s.append("a.influence,");
		}

		// b.* adds every custom column. The trailing comma left by the previous appends is
		// consumed here, so the column list always ends cleanly.
		sql_s.append("a.delflag,b.*");
		sql_s.append(" FROM " + EntityUtils.getTableName(entityId) + " a," + EntityUtils.getTableName(entityId)
				+ "_field b,pj_baseinfo pj");
		// Joining pj_baseinfo in the FROM clause drops items whose projectid has no project row.
		// delflag = 0 hides soft-deleted items.
		sql_s.append(" WHERE a.delflag = 0 AND a.ID = b.itemid and a.projectid = pj.projectid");

		// actionMap must hold a String under loadmenudata, or this call throws
		// NullPointerException. The value "1" narrows the list to items whose custom column, named
		// by the relation, equals iid. iid is appended without quotes, so it must be a numeric
		// literal.
		if (((String) actionMap.get("loadmenudata")).equals("1")) {
			EntityRelationVO menuRelation = (EntityRelationVO) actionMap.get("relation");
			String iid = (String) actionMap.get("iid");

			sql_s.append(" and b.").append(menuRelation.getPropertyName()).append("=").append(iid);
		}

		// orderby is appended verbatim right after the WHERE clause. It must be empty or begin
		// with a space and continue that clause.
		sql_s.append(orderby);

		sql.append("select *");
		sql.append(" from (" + sql_s.toString() + ") wi");
		// The text is copied before ORDER BY is added, so the count query below runs on the
		// unordered form.
		sql_NoOrder.append(sql);

		// orderField is used only when it is made of letters, digits, underscores and dots, and
		// orderType only when it is blank, asc or desc in any case after trimming. For example,
		// "wi.code" with " DESC " is accepted, while "code desc" as the field falls back to
		// ordering by id.
		if (!orderField.equals("") && orderField.matches("[A-Za-z0-9_.]+")
				&& orderType.trim().matches("(?i)(asc|desc)?")) {
			sql.append(" order by " + orderField + " " + orderType);
		} else {
			sql.append(" order by id");
		}
		// WorkItemDAO gets the same DBManager, so the stay-time work runs against the same
		// database manager as this query.
		WorkItemDAO wdao = new WorkItemDAO(this.dbm);

		Vector temp = null;
		try {
			this.log.info("工作项列表[sql]：" + sql.toString());
			// Row keys are looked up in upper case ("ID", "OWNER") and compared with toUpperCase
			// field names, which relies on executeQueryVector4 returning upper-case column keys.
			temp = this.dbm.executeQueryVector4(sql.toString(), startRow, pageSize);

			for (Iterator Iterator = temp.iterator(); Iterator.hasNext();) {
				Hashtable item = (Hashtable) Iterator.next();
				Enumeration keys = item.keys();

				// ID must parse as an int, otherwise NumberFormatException aborts the whole page.
				int id = Integer.parseInt(item.get("ID").toString());

				List list = new ArrayList();
				// The outer loop walks the row's columns in Hashtable enumeration order. The order
				// of entries in each row list follows that order, not the view's field order.
				while (keys.hasMoreElements()) {
					String key_Tmp = keys.nextElement().toString();
					// Reset for each column key. It keeps the else-branch below from adding one
					// owner entry per non-matching view field. With 5 such fields and key OWNER,
					// exactly one owner entry is added instead of 5.
					boolean ownerAdded = false;
					for (int i = 0; i < fields.size(); i++) {
						WorkitemFormField ff_Context = (WorkitemFormField) fields.get(i);
						// accessories and id are skipped whatever their case; the id column gets
						// its own entry further down.
						if ((!ff_Context.getName().equalsIgnoreCase("accessories"))
								&& (!ff_Context.getName().equalsIgnoreCase("id"))) {
							if (key_Tmp.equals(ff_Context.getName().toUpperCase())) {
								WorkitemFormField ff = new WorkitemFormField();
								ff.setDisplayName(ff_Context.getDisplayName());
								ff.setName(ff_Context.getName());

								// fieldsMap must hold a WorkitemField for every listed view field.
								// A missing entry throws NullPointerException at getType.
								WorkitemField field = (WorkitemField) fieldsMap.get(ff_Context.getName());
								WorkitemFieldType dType = field.getType();

								// Fields of datatype 8 and columns in notZh go through DateUtil
								// only when their text is non-empty. For those fields an empty
								// value leaves the entry's value unset; every other field copies
								// the raw text.
								if ((dType.getDatatype() != 8) && (!notZh.contains(ff_Context.getName()))) {
									ff.setValue(item.get(key_Tmp).toString());
								} else if (!item.get(key_Tmp).toString().equals("")) {
									ff.setValue(DateUtil.convertStringToString2(item.get(key_Tmp).toString()));
								}
								ff.setWidth(ff_Context.getWidth());

								// Fields with systype 0 get a second pass in which EntityUtils may
								// replace the value set above, using the row and column key.
								if (field.getSystype() == 0)
									EntityUtils.setEntityListFieldValue(dType, ff, this.dbm, item, key_Tmp, entityId, ff);
								list.add(ff);
							} else if (key_Tmp.equals("OWNER") && !ownerAdded) {
								WorkitemFormField ff = new WorkitemFormField();
								ff.setDisplayName("所有者");
								ff.setName("owner");
								ff.setValue(item.get(key_Tmp).toString());
								ff.setWidth("80");
								list.add(ff);
								ownerAdded = true;
							}
						}
					}

					// Each row gets exactly one id entry with a fixed label and width 80, whether
					// or not the view lists id.
					if (key_Tmp.equals("ID")) {
						WorkitemFormField ff = new WorkitemFormField();
						ff.setDisplayName("记录ID");
						ff.setName("id");
						ff.setValue(item.get(key_Tmp).toString());
						ff.setWidth("80");
						list.add(ff);
					}
				}
				// The two stay-time entries start without values. Both are appended to every row
				// before the call that receives this list.
				WorkitemFormField ff_Timestay = new WorkitemFormField();
				ff_Timestay.setDisplayName("总滞留时长");
				ff_Timestay.setName("tstay");
				ff_Timestay.setWidth("80");
				WorkitemFormField ff_TimestayCur = new WorkitemFormField();
				ff_TimestayCur.setDisplayName("当前状态滞留时长");
				ff_TimestayCur.setName("curstay");
				ff_TimestayCur.setWidth("80");
				list.add(ff_Timestay);
				list.add(ff_TimestayCur);
				// This method never adds a row to resultList itself. Both the row list and
				// resultList are passed here together with the ordering arguments.
				wdao.setTstayAndCurStay(entityId, id, list, actionMap, true, resultList, listWorkProcessStat, orderField,
						orderType);
			}

			// The count wraps the unordered query, so any menu restriction and the orderby text
			// still apply, but paging does not.
			StringBuffer sql_count = new StringBuffer();
			sql_count.append("select count(*) as rowTotal from (");
			sql_count.append(sql_NoOrder.toString());
			sql_count.append(")");
			int rows = this.dbm.executeQueryInt(sql_count.toString());

			setPageTotal(rows, pageSize);
		} catch (SQLException e) {
			e.printStackTrace();
			this.log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			this.log.fatal(e.getMessage());
			throw e;
		}

		return resultList;
	}

	/**
	 * Returns one page of work items with the namerole column. Search conditions come from
	 * condMap, and the custom table name comes from getTableFieldName. There is no pj_baseinfo
	 * join, so items without a project are kept. Each row list goes straight into resultList, with
	 * no stay-time entries, and the count query sets the page totals.
	 */
	public ArrayList getWorkViewListData2(WorkitemView wview, int startRow, int pageSize, String orderField, String orderType,
			Hashtable fieldsMap, Hashtable condMap, HashMap actionMap) throws Exception {
		ArrayList resultList = new ArrayList();

		int entityId = wview.getEntityid();

		List fields = wview.getFieldList();

		StringBuffer sql = new StringBuffer();
		StringBuffer sql_NoOrder = new StringBuffer();
		List notZh = new ArrayList(0);
		notZh.add("opendate");
		notZh.add("closedate");

		notZh.add("reqstartdate");
		notZh.add("reqfinishdate");
		notZh.add("planstartdate");
		notZh.add("planfinishdate");
		notZh.add("actualstartdate");
		notZh.add("actualfinishdate");

		StringBuffer sql_s = new StringBuffer();

		sql_s.append("SELECT a.ID, a.entityid, a.code,a.NAME, a.description,");
		sql_s.append(
				"(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		sql_s.append(
				"(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		sql_s.append("(select username from org_userinfo where userid = a.owner) as owner,");
		// namerole is the user name of the userid in the item's _access row. This scalar subquery
		// requires at most one _access row per item id, or the query fails.
		sql_s.append("(select username from org_userinfo ou where ou.userid = (select userid from "
				+ EntityUtils.getTableName(entityId) + "_access sa where sa.id = a.id))namerole,");
		sql_s.append("(select username from org_userinfo where userid = a.creator) as creator,a.createdate,");
		sql_s.append(
				"(select username from org_userinfo where userid = a.modifyperson) as modifyperson,a.modifydate, ");
		sql_s.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		sql_s.append(
				"(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");

		sql_s.append("a.delflag,b.*");
		sql_s.append(" FROM " + EntityUtils.getTableName(entityId) + " a," + EntityUtils.getTableFieldName(entityId) + " b");
		sql_s.append(" WHERE delflag = 0 AND a.ID = b.itemid");

		// Same menu restriction as the other paged variant: actionMap must contain loadmenudata,
		// and iid is appended unquoted.
		if (((String) actionMap.get("loadmenudata")).equals("1")) {
			EntityRelationVO menuRelation = (EntityRelationVO) actionMap.get("relation");
			String iid = (String) actionMap.get("iid");

			sql_s.append(" and b.").append(menuRelation.getPropertyName()).append("=").append(iid);
		}

		// Conditions are added after the menu restriction and before the wrap, so they can refer
		// to the a. and b. aliases.
		makeSearchCondition(condMap, sql_s);

		sql.append("select *");
		sql.append(" from (" + sql_s.toString() + ") wi");
		sql_NoOrder.append(sql);

		// Unlike the other paged variant, orderField and orderType are put into ORDER BY without a
		// pattern check. Only an empty field falls back to id.
		if (!orderField.equals("")) {
			sql.append(" order by " + orderField + " " + orderType);
		} else {
			sql.append(" order by id");
		}
		Vector temp = null;
		try {
			this.log.info("工作项列表[sql]：" + sql.toString());
			temp = this.dbm.executeQueryVector4(sql.toString(), startRow, pageSize);

			for (Iterator Iterator = temp.iterator(); Iterator.hasNext();) {
				Hashtable item = (Hashtable) Iterator.next();
				Enumeration keys = item.keys();

				int id = Integer.parseInt(item.get("ID").toString());
				List list = new ArrayList();
				while (keys.hasMoreElements()) {
					String key_Tmp = keys.nextElement().toString();
					for (int i = 0; i < fields.size(); i++) {
						WorkitemFormField ff_Context = (WorkitemFormField) fields.get(i);
						if ((!ff_Context.getName().equals("accessories".toUpperCase()))
								&& (!ff_Context.getName().equals("id".toUpperCase()))) {
							if (key_Tmp.equals(ff_Context.getName().toUpperCase())) {
								WorkitemFormField ff = new WorkitemFormField();
								ff.setDisplayName(ff_Context.getDisplayName());
								ff.setName(ff_Context.getName());

								WorkitemField field = (WorkitemField) fieldsMap.get(ff_Context.getName());
								WorkitemFieldType dType = field.getType();

								if ((dType.getDatatype() != 8) && (!notZh.contains(ff_Context.getName()))) {
									ff.setValue(item.get(key_Tmp).toString());
								} else if (!item.get(key_Tmp).toString().equals("")) {
									ff.setValue(DateUtil.convertStringToString2(item.get(key_Tmp).toString()));
								}
								ff.setWidth(ff_Context.getWidth());

								if (field.getSystype() == 0)
									EntityUtils.setEntityListFieldValue(dType, ff, this.dbm, item, key_Tmp, entityId, ff);
								list.add(ff);
							} else if (key_Tmp.equals("OWNER")) {
								WorkitemFormField ff = new WorkitemFormField();
								ff.setDisplayName("所有者");
								ff.setName("owner");
								ff.setValue(item.get(key_Tmp).toString());
								ff.setWidth("80");
								list.add(ff);
							}
						}
					}

					// As in the other paged variant, the id entry is added once per row, after the
					// OWNER and view-field matching.
					if (key_Tmp.equals("ID")) {
						WorkitemFormField ff = new WorkitemFormField();
						ff.setDisplayName("记录ID");
						ff.setName("id");
						ff.setValue(item.get(key_Tmp).toString());
						ff.setWidth("80");
						list.add(ff);
					}
				}
				// Rows are appended in the order executeQueryVector4 returns them, which follows
				// the ORDER BY clause.
				resultList.add(list);
			}
			StringBuffer sql_count = new StringBuffer();
			sql_count.append("select count(*) as rowTotal from (");
			sql_count.append(sql_NoOrder.toString());
			sql_count.append(")");
			int rows = this.dbm.executeQueryInt(sql_count.toString());

			// The same count-then-setPageTotal step as the other paged methods, so getPageTotal
			// reflects this call afterwards.
			setPageTotal(rows, pageSize);
		} catch (SQLException e) {
			e.printStackTrace();
			this.log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			this.log.fatal(e.getMessage());
			throw e;
		}

		return resultList;
	}

	/**
	 * Returns every matching row with no paging and does not touch the page totals. This loop
	 * walks the view's fields and reads each one by upper-case name, so each row list keeps the
	 * view's field order. Every listed field other than id and accessories must be a column of the
	 * query, or item.get returns null and toString throws.
	 */
	public ArrayList getWorkViewListData(WorkitemView wview, String orderField, String orderType, Hashtable fieldsMap,
			Hashtable condMap) throws Exception {
		ArrayList resultList = new ArrayList();

		int entityId = wview.getEntityid();

		List fields = wview.getFieldList();

		StringBuffer sql = new StringBuffer();
		List notZh = new ArrayList(0);
		notZh.add("opendate");
		notZh.add("closedate");

		notZh.add("reqstartdate");
		notZh.add("reqfinishdate");
		notZh.add("planstartdate");
		notZh.add("planfinishdate");
		notZh.add("actualstartdate");
		notZh.add("actualfinishdate");

		StringBuffer sql_s = new StringBuffer();
		sql_s.append("SELECT a.ID, a.entityid, a.code,");
		sql_s.append("a.NAME, a.description, ");
		sql_s.append(
				"(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		sql_s.append(
				"(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		sql_s.append("(select username from org_userinfo where userid = a.owner) as owner,");
		sql_s.append("(select username from org_userinfo where userid = a.assignto) as assignto,");
		sql_s.append("a.assigndate, ");
		sql_s.append("(select username from org_userinfo where userid = a.creator) as creator,");
		sql_s.append("a.createdate,");
		sql_s.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
		sql_s.append("a.modifydate, ");
		sql_s.append("(select username from org_userinfo where userid = a.opener) as opener,");
		sql_s.append("a.opendate, ");
		sql_s.append("(select username from org_userinfo where userid = a.closer) as closer,");
		sql_s.append("a.closedate,");
		sql_s.append("decode(a.pri,0,'高',1,'中','低') as pri,");
		sql_s.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		sql_s.append(
				"(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
		sql_s.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
		sql_s.append("a.reqstartdate, a.reqfinishdate,");
		sql_s.append("a.reqworktime, a.planstartdate,");
		sql_s.append("a.planfinishdate, a.planworktime,");
		sql_s.append("a.completepercent, a.actualstartdate,");
		sql_s.append("a.actualfinishdate, a.actualworktime,");

		// Risk entities get their dictionary labels here too, so views of risk items can list
		// probability, aftereffect, timeframework and influence.
		if (String.valueOf(entityId).equals(WorkitemConfiguration.OBJTYPE_RISK)) {
			sql_s.append(
					"(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
			sql_s.append(
					"(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
			sql_s.append(
					"(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
			sql_s.append("a.influence,");
		}

		sql_s.append("a.delflag,b.*");
		sql_s.append(" FROM " + EntityUtils.getTableName(entityId) + " a," + EntityUtils.getTableName(entityId) + "_field b");
		sql_s.append(" WHERE delflag = 0 AND a.ID = b.itemid ");

		// condMap is applied after the base WHERE clause. An empty map leaves only the delflag and
		// join conditions.
		makeSearchCondition(condMap, sql_s);

		sql.append("select *");
		sql.append(" from (" + sql_s.toString() + ") wi");

		if (!orderField.equals("")) {
			sql.append(" order by " + orderField + " " + orderType);
		} else {
			sql.append(" order by id");
		}
		Vector temp = null;
		try {
			this.log.info("工作项列表[sql]：" + sql.toString());
			// executeQueryVector3 takes no row limits, so the whole result set is loaded into
			// memory.
			temp = this.dbm.executeQueryVector3(sql.toString());

			for (Iterator Iterator = temp.iterator(); Iterator.hasNext();) {
				Hashtable item = (Hashtable) Iterator.next();

				int id = Integer.parseInt(item.get("ID").toString());
				List list = new ArrayList();
				for (int i = 0; i < fields.size(); i++) {
					WorkitemFormField ff_Context = (WorkitemFormField) fields.get(i);
					// The upper-case name serves both as the skip test and as the row key, so a
					// view field named id or accessories in any case is excluded.
					String fieldName = ff_Context.getName().toUpperCase();

					if ((!fieldName.equals("accessories".toUpperCase()))
							&& (!fieldName.equals("id".toUpperCase()))) {
						WorkitemFormField ff = new WorkitemFormField();
						ff.setDisplayName(ff_Context.getDisplayName());
						ff.setName(ff_Context.getName());

						WorkitemField field = (WorkitemField) fieldsMap.get(ff_Context.getName());
						WorkitemFieldType dType = field.getType();
						// Same value rule as the paged lists: non-empty datatype 8 or notZh values
						// are reformatted, and empty ones leave the value unset.
						if ((dType.getDatatype() != 8) && (!notZh.contains(ff_Context.getName()))) {
							ff.setValue(item.get(fieldName).toString());
						} else if (!item.get(fieldName).toString().equals("")) {
							ff.setValue(DateUtil.convertStringToString2(item.get(fieldName).toString()));
						}
						ff.setWidth(ff_Context.getWidth());

						if (field.getSystype() == 0)
							EntityUtils.setEntityListFieldValue(dType, ff, this.dbm, item, fieldName, entityId, ff);
						list.add(ff);
					}
				}

				resultList.add(list);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			this.log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			this.log.fatal(e.getMessage());
			throw e;
		}

		return resultList;
	}

	/**
	 * Unpaged counterpart of the paged getWorkViewListData2. It selects namerole and the same
	 * name-resolved columns, applies condMap, and walks the view's fields in order. Unlike the
	 * paged variant, it builds the custom table name with getTableName plus "_field".
	 */
	public ArrayList getWorkViewListData2(WorkitemView wview, String orderField, String orderType, Hashtable fieldsMap,
			Hashtable condMap) throws Exception {
		ArrayList resultList = new ArrayList();

		int entityId = wview.getEntityid();

		List fields = wview.getFieldList();

		StringBuffer sql = new StringBuffer();
		List notZh = new ArrayList(0);
		notZh.add("opendate");
		notZh.add("closedate");

		notZh.add("reqstartdate");
		notZh.add("reqfinishdate");
		notZh.add("planstartdate");
		notZh.add("planfinishdate");
		notZh.add("actualstartdate");
		notZh.add("actualfinishdate");

		StringBuffer sql_s = new StringBuffer();

		sql_s.append(
				"SELECT a.ID, a.entityid, a.code,a.NAME, a.description, (SELECT classname from workprocess wp where ");
		sql_s.append("wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,(select statname from workprocess_stat ws ");
		sql_s.append("where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,(select username from org_userinfo ");
		sql_s.append("where userid = a.owner) as owner, ");
		// The namerole subquery reads the item's single _access row. More than one _access row for
		// an item id makes the query fail.
		sql_s.append("(select username from org_userinfo ou where ou.userid = (select userid from "
				+ EntityUtils.getTableName(entityId) + "_access sa where sa.id = a.id))namerole,");
		sql_s.append("(select username from org_userinfo where userid = a.creator) as creator,a.createdate, ");
		sql_s.append(
				"(select username from org_userinfo where userid = a.modifyperson) as modifyperson,a.modifydate, ");
		sql_s.append(
				"(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,(select departmentname ");
		sql_s.append("from dpt_department d where d.departmentid = a.departmentid) as departmentid, ");
		sql_s.append("a.delflag,b.*");
		sql_s.append(" FROM " + EntityUtils.getTableName(entityId) + " a," + EntityUtils.getTableName(entityId) + "_field b");
		sql_s.append(" WHERE delflag = 0 AND a.ID = b.itemid ");

		// Uses the same condition builder as the other list methods, so condMap keys must name
		// columns visible as a. or b.
		makeSearchCondition(condMap, sql_s);

		sql.append("select *");
		sql.append(" from (" + sql_s.toString() + ") wi");

		if (!orderField.equals("")) {
			sql.append(" order by " + orderField + " " + orderType);
		} else {
			sql.append(" order by id");
		}
		Vector temp = null;
		try {
			this.log.info("工作项列表[sql]：" + sql.toString());
			temp = this.dbm.executeQueryVector3(sql.toString());

			for (Iterator Iterator = temp.iterator(); Iterator.hasNext();) {
				Hashtable item = (Hashtable) Iterator.next();

				int id = Integer.parseInt(item.get("ID").toString());
				List list = new ArrayList();
				for (int i = 0; i < fields.size(); i++) {
					WorkitemFormField ff_Context = (WorkitemFormField) fields.get(i);
					String fieldName = ff_Context.getName().toUpperCase();
					if ((!fieldName.equals("accessories".toUpperCase()))
							&& (!fieldName.equals("id".toUpperCase()))) {
						WorkitemFormField ff = new WorkitemFormField();
						ff.setDisplayName(ff_Context.getDisplayName());
						ff.setName(ff_Context.getName());

						WorkitemField field = (WorkitemField) fieldsMap.get(ff_Context.getName());
						WorkitemFieldType dType = field.getType();
						if ((dType.getDatatype() != 8) && (!notZh.contains(ff_Context.getName()))) {
							ff.setValue(item.get(fieldName).toString());
						} else if (!item.get(fieldName).toString().equals("")) {
							ff.setValue(DateUtil.convertStringToString2(item.get(fieldName).toString()));
						}
						ff.setWidth(ff_Context.getWidth());

						if (field.getSystype() == 0)
							EntityUtils.setEntityListFieldValue(dType, ff, this.dbm, item, fieldName, entityId, ff);
						list.add(ff);
					}
				}

				resultList.add(list);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			this.log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			this.log.fatal(e.getMessage());
			throw e;
		}

		return resultList;
	}

	/**
	 * Adds " and " + key + value for each entry, so the value must carry the operator and operand.
	 * For example, key "a.code" with value " like '%7%'" adds " and a.code like '%7%'". Entries
	 * follow Hashtable order, and an empty map adds nothing.
	 */
	private void makeSearchCondition(Hashtable condMap, StringBuffer sql_s) throws Exception {
		try {
			Enumeration keys = condMap.keys();
			while (keys.hasMoreElements()) {
				String fieldname = keys.nextElement().toString();
				sql_s.append(" and " + fieldname + condMap.get(fieldname).toString());
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Fills the given form's fields in place with one item's values and returns the same form
	 * object. For each section it clears the values, runs a query over the base, _field and _rec
	 * tables for objID, and then matches every column key against every field of that section. If
	 * no row exists, for example because the item has no _rec row, the fields stay empty.
	 */
	public WorkitemForm getWorkItemData(int objType, int objID, WorkitemForm wform, Hashtable fieldsMap) throws Exception {
		try {
			List sections = wform.getSections();

			for (int j = 0; j < sections.size(); j++) {
				List workItemFormFields = ((WorkitemFormSection) sections.get(j)).getFieldList();
				for (int i = 0; i < workItemFormFields.size(); i++) {
					WorkitemFormField ff_Context = (WorkitemFormField) workItemFormFields.get(i);
					// Clearing first means a field with no matching column ends up empty rather
					// than keeping a value from an earlier use of the form.
					ff_Context.setValue("");
				}

				// These names are passed to EntityUtils.setEntityFieldValue. In the query below
				// each of them is selected as the stored id and again under the same name plus
				// _name.
				ArrayList ownerFields = new ArrayList(0);
				ownerFields.add("owner");
				ownerFields.add("assignto");
				ownerFields.add("closer");
				ownerFields.add("opener");
				ownerFields.add("projectid");
				ownerFields.add("departmentid");
				ownerFields.add("phaseid");

				List notZh = new ArrayList(0);
				notZh.add("opendate");
				notZh.add("closedate");

				notZh.add("reqstartdate");
				notZh.add("reqfinishdate");
				notZh.add("planstartdate");
				notZh.add("planfinishdate");
				notZh.add("actualstartdate");
				notZh.add("actualfinishdate");

				StringBuffer sql_s = new StringBuffer();
				sql_s.append("SELECT a.ID, a.entityid, a.code,");
				sql_s.append("a.NAME, a.description, ");
				sql_s.append(
						"(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
				sql_s.append(
						"(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
				// owner is selected raw and as owner_name, and the same raw-plus-name pattern
				// follows for assignto, opener, closer, pri, projectid, departmentid and phaseid.
				sql_s.append("a.owner,");
				sql_s.append("(select username from org_userinfo where userid = a.owner) as owner_name,");
				sql_s.append("a.assignto,");
				sql_s.append("(select username from org_userinfo where userid = a.assignto) as assignto_name,");
				sql_s.append("a.assigndate, ");
				// creator and modifyperson come back only as display names under their own column
				// names. That is why the loop below copies them directly instead of calling
				// setEntityFieldValue.
				sql_s.append("(select username from org_userinfo where userid = a.creator) as creator,");
				sql_s.append("a.createdate,");
				sql_s.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
				sql_s.append("a.modifydate, ");
				sql_s.append("a.opener,");
				sql_s.append("(select username from org_userinfo where userid = a.opener) as opener_name,");
				sql_s.append("a.opendate, ");
				sql_s.append("a.closer,");
				sql_s.append("(select username from org_userinfo where userid = a.closer) as closer_name,");
				sql_s.append("a.closedate,");
				sql_s.append("a.pri,");
				sql_s.append("decode(a.pri,0,'高',1,'中','低') as pri_name,");
				sql_s.append("a.projectid,");
				sql_s.append(
						"(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,");
				sql_s.append("a.departmentid,");
				sql_s.append(
						"(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,");
				sql_s.append("a.phaseid,");
				sql_s.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid_name,");
				sql_s.append("a.reqstartdate, a.reqfinishdate,");
				sql_s.append("a.reqworktime, a.planstartdate,");
				sql_s.append("a.planfinishdate, a.planworktime,");
				sql_s.append("a.completepercent, a.actualstartdate,");
				sql_s.append("a.actualfinishdate, a.actualworktime,");

				// For risk items the raw dictionary values are loaded, unlike the list queries,
				// which select the dictionary labels.
				if (String.valueOf(objType).equals(WorkitemConfiguration.OBJTYPE_RISK)) {
					sql_s.append("a.probability, a.aftereffect, a.influence, a.timeframework,");
				}

				sql_s.append("a.delflag,b.*,c.remark");
				sql_s.append(" FROM " + EntityUtils.getTableName(objType) + " a," + EntityUtils.getTableName(objType)
						+ "_field b," + EntityUtils.getTableName(objType) + "_rec c");
				// All three tables must have a row for the item. A missing _field or _rec row
				// yields no result, and the form stays cleared.
				sql_s.append(" WHERE delflag = 0 and a.id = '" + objID + "' AND a.ID = b.itemid and a.id = c.itemid");

				this.log.info("工作项信息[sql]：" + sql_s.toString());

				// The SQL is the same for every section, so one query runs per section.
				Vector temp = this.dbm.executeQueryVector3(sql_s.toString());
				for (Iterator Iterator = temp.iterator(); Iterator.hasNext();) {
					Hashtable item = (Hashtable) Iterator.next();
					Enumeration keys = item.keys();

					while (keys.hasMoreElements()) {
						String key_Tmp = keys.nextElement().toString();
						for (int i = 0; i < workItemFormFields.size(); i++) {
							WorkitemFormField ff_Context = (WorkitemFormField) workItemFormFields.get(i);

							// This skip is case-sensitive, unlike the list methods, so only the
							// exact name "accessories" is excluded.
							if (!ff_Context.getName().equals("accessories")) {
								// The nested tests give creator and modifyperson a plain copy of
								// the display text. Every other matching field goes through
								// EntityUtils with its WorkitemField type.
								if (!ff_Context.getName().equalsIgnoreCase("creator")) {
									if (!ff_Context.getName().equalsIgnoreCase("modifyperson")) {
										if (key_Tmp.equals(ff_Context.getName().toUpperCase())) {
											// fieldsMap must have an entry for the matched field
											// name; a missing one throws NullPointerException at
											// the cast's getType call.
											Object f = fieldsMap.get(ff_Context.getName());

											EntityUtils.setEntityFieldValue(notZh, objType, ff_Context, ownerFields,
													((WorkitemField) f).getType(), item, key_Tmp, this.dbm);
										}
									} else if (key_Tmp.equals(ff_Context.getName().toUpperCase())) {
										ff_Context.setValue(item.get(key_Tmp).toString());
									}

								} else if (key_Tmp.equals(ff_Context.getName().toUpperCase())) {
									ff_Context.setValue(item.get(key_Tmp).toString());
								}

							}

						}

					}

				}

			}

		} catch (SQLException e) {
			e.printStackTrace();
			this.log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			this.log.fatal(e.getMessage());
			throw e;
		}

		return wform;
	}

	/**
	 * Variant of getWorkItemData for items with the namerole column. creator, modifyperson and
	 * namerole are selected raw and under _name like the other owner-style fields. So every
	 * matching field except accessories goes through setEntityFieldValue, and no column is copied
	 * directly.
	 */
	public WorkitemForm getWorkItemData2(int objType, int objID, WorkitemForm wform, Hashtable fieldsMap)
			throws Exception {
		try {
			List sections = wform.getSections();

			for (int j = 0; j < sections.size(); j++) {
				List workItemFormFields = ((WorkitemFormSection) sections.get(j)).getFieldList();
				for (int i = 0; i < workItemFormFields.size(); i++) {
					WorkitemFormField ff_Context = (WorkitemFormField) workItemFormFields.get(i);
					ff_Context.setValue("");
				}

				ArrayList ownerFields = new ArrayList(0);
				ownerFields.add("owner");
				ownerFields.add("assignto");
				ownerFields.add("closer");
				ownerFields.add("opener");
				ownerFields.add("projectid");
				ownerFields.add("departmentid");
				ownerFields.add("phaseid");
				// namerole, creator and modifyperson join the owner-style names here because this
				// query selects both their ids and their _name columns.
				ownerFields.add("namerole");
				ownerFields.add("creator");
				ownerFields.add("modifyperson");

				List notZh = new ArrayList(0);
				notZh.add("opendate");
				notZh.add("closedate");

				notZh.add("reqstartdate");
				notZh.add("reqfinishdate");
				notZh.add("planstartdate");
				notZh.add("planfinishdate");
				notZh.add("actualstartdate");
				notZh.add("actualfinishdate");

				StringBuffer sql_s = new StringBuffer();

				sql_s.append(
						" SELECT a.ID, a.entityid, a.code,a.NAME, a.description,");
				sql_s.append(
						" (SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
				sql_s.append(
						" (select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
				sql_s.append(
						" (select username from org_userinfo where userid = a.owner) as owner_name,a.owner,");
				// Both namerole columns read the _access row whose id equals objID. More than one
				// such row makes these scalar subqueries fail.
				sql_s.append(" (select username from org_userinfo where userid = (select userid from "
						+ EntityUtils.getTableName(objType) + "_access where id = '" + objID + "')) as namerole_name,");
				sql_s.append(
						" (select userid from " + EntityUtils.getTableName(objType) + "_access where id = '" + objID
								+ "') as namerole,");
				sql_s.append(
						" (select username from org_userinfo where userid = a.creator) as creator_name,a.creator,a.createdate,");
				sql_s.append(
						" (select username from org_userinfo where userid = a.modifyperson) as modifyperson_name,a.modifyperson,a.modifydate,");
				sql_s.append(
						" (select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,a.projectid,");
				sql_s.append(
						" (select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,a.departmentid,");
				sql_s.append(" a.delflag,b.*,c.remark");
				sql_s.append(" FROM " + EntityUtils.getTableName(objType) + " a," + EntityUtils.getTableName(objType)
						+ "_field b," + EntityUtils.getTableName(objType) + "_rec c");
				sql_s.append(" WHERE delflag = 0 and a.id = '" + objID + "' AND a.ID = b.itemid and a.id = c.itemid");

				this.log.info("工作项信息[sql]：" + sql_s.toString());

				Vector temp = this.dbm.executeQueryVector3(sql_s.toString());
				for (Iterator Iterator = temp.iterator(); Iterator.hasNext();) {
					Hashtable item = (Hashtable) Iterator.next();
					Enumeration keys = item.keys();

					while (keys.hasMoreElements()) {
						String key_Tmp = keys.nextElement().toString();
						for (int i = 0; i < workItemFormFields.size(); i++) {
							WorkitemFormField ff_Context = (WorkitemFormField) workItemFormFields.get(i);
							// Only accessories is excluded here. The key must match the field name
							// in upper case before the value is set.
							if ((!ff_Context.getName().equals("accessories"))
									&& (key_Tmp.equals(ff_Context.getName().toUpperCase()))) {
								Object f = fieldsMap.get(ff_Context.getName());

								EntityUtils.setEntityFieldValue(notZh, objType, ff_Context, ownerFields,
										((WorkitemField) f).getType(), item, key_Tmp, this.dbm);
							}
						}
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			this.log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			this.log.fatal(e.getMessage());
			throw e;
		}

		return wform;
	}

	/**
	 * Loads one item's columns, including raw ids and their _name forms, and stores the first row
	 * in a WorkItemInfoVO. If no row matches, the value object is returned without data. Only
	 * SQLException is logged here; other exceptions propagate unlogged.
	 */
	public WorkItemInfoVO getWorkItemInfo(int objType, int objID) throws Exception {
		WorkItemInfoVO vo = new WorkItemInfoVO();
		try {
			StringBuffer sql_s = new StringBuffer();

			sql_s.append("SELECT a.ID, a.entityid, a.code,");
			sql_s.append("a.NAME, a.description, ");
			sql_s.append(
					"(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
			sql_s.append(
					"(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
			sql_s.append("a.owner,");
			sql_s.append("(select username from org_userinfo where userid = a.owner) as owner_name,");
			sql_s.append("a.assignto,");
			sql_s.append("(select username from org_userinfo where userid = a.assignto) as assignto_name,");
			sql_s.append("a.assigndate, ");
			sql_s.append("(select username from org_userinfo where userid = a.creator) as creator,");
			sql_s.append("a.createdate,");
			sql_s.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
			sql_s.append("a.modifydate, ");
			sql_s.append("a.opener,");
			sql_s.append("(select username from org_userinfo where userid = a.opener) as opener_name,");
			sql_s.append("a.opendate, ");
			sql_s.append("a.closer,");
			sql_s.append("(select username from org_userinfo where userid = a.closer) as closer_name,");
			sql_s.append("a.closedate,");
			sql_s.append("a.pri,");
			sql_s.append("decode(a.pri,0,'高',1,'中','低') as pri_name,");
			sql_s.append("a.projectid,");
			sql_s.append(
					"(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,");
			sql_s.append("a.departmentid,");
			sql_s.append(
					"(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,");
			sql_s.append("a.reqstartdate, a.reqfinishdate,");
			sql_s.append("a.reqworktime, a.planstartdate,");
			sql_s.append("a.planfinishdate, a.planworktime,");
			sql_s.append("a.completepercent, a.actualstartdate,");
			sql_s.append("a.actualfinishdate, a.actualworktime,");

			// Risk items add their four raw risk columns, matching the getWorkItemData query.
			if (String.valueOf(objType).equals(WorkitemConfiguration.OBJTYPE_RISK)) {
				sql_s.append("a.probability, a.aftereffect, a.influence, a.timeframework,");
			}

			sql_s.append("a.delflag,b.*,c.remark");
			sql_s.append(" FROM " + EntityUtils.getTableName(objType) + " a," + EntityUtils.getTableName(objType)
					+ "_field b," + EntityUtils.getTableName(objType) + "_rec c");
			sql_s.append(" WHERE delflag = 0 and a.id = '" + objID + "' AND a.ID = b.itemid and a.id = c.itemid");

			this.log.info("工作项信息[sql]：" + sql_s.toString());

			// Only the first row is used. The id filter plus the joins normally yield one row per
			// item.
			Iterator Iterator = this.dbm.executeQueryVector3(sql_s.toString()).iterator();
			if (Iterator.hasNext()) {
				Hashtable item = (Hashtable) Iterator.next();
				vo.setData(item);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			this.log.fatal(e.getMessage());
			throw e;
		}

		return vo;
	}

	/**
	 * Same as getWorkItemInfo, but with the namerole columns and with raw creator and modifyperson
	 * ids next to their _name forms. It has no assignto, opener, closer, pri or date-plan columns.
	 */
	public WorkItemInfoVO getWorkItemInfo2(int objType, int objID) throws Exception {
		WorkItemInfoVO vo = new WorkItemInfoVO();
		try {
			StringBuffer sql_s = new StringBuffer();

			sql_s.append(" SELECT a.ID, a.entityid, a.code,a.NAME, a.description,");
			sql_s.append(
					" (SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
			sql_s.append(
					" (select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
			sql_s.append(" (select username from org_userinfo where userid = a.owner) as owner_name,a.owner,");
			sql_s.append(" (select username from org_userinfo where userid = (select userid from "
					+ EntityUtils.getTableName(objType) + "_access where id = '" + objID + "')) as namerole_name,");
			sql_s.append(" (select userid from " + EntityUtils.getTableName(objType) + "_access where id = '" + objID
					+ "') as namerole,");
			sql_s.append(
					" (select username from org_userinfo where userid = a.creator) as creator_name,a.creator,a.createdate,");
			sql_s.append(
					" (select username from org_userinfo where userid = a.modifyperson) as modifyperson_name,a.modifyperson,a.modifydate,");
			sql_s.append(
					" (select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,a.projectid,");
			sql_s.append(
					" (select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,a.departmentid,");
			sql_s.append(" a.delflag,b.*,c.remark");
			sql_s.append(" FROM " + EntityUtils.getTableName(objType) + " a," + EntityUtils.getTableName(objType)
					+ "_field b," + EntityUtils.getTableName(objType) + "_rec c");
			sql_s.append(" WHERE delflag = 0 and a.id = '" + objID + "' AND a.ID = b.itemid and a.id = c.itemid");

			this.log.info("工作项信息[sql]：" + sql_s.toString());

			Iterator Iterator = this.dbm.executeQueryVector3(sql_s.toString()).iterator();
			if (Iterator.hasNext()) {
				Hashtable item = (Hashtable) Iterator.next();
				vo.setData(item);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			this.log.fatal(e.getMessage());
			throw e;
		}

		return vo;
	}

	/**
	 * Deletes each listed item of the entity. First its attachment files are removed from disk;
	 * then deletes are queued for _fileinfo, _rec, _field, the base row, workitem_stat_user and,
	 * for entity type 8, _access. Everything runs in one executeBatch call at the end. Files are
	 * removed before the batch runs, so a batch failure leaves rows whose files are already gone.
	 */
	public void delWorkItem(String entityID, List idList) throws Exception {
		List execSql = new ArrayList();
		try {
			for (int i = 0; i < idList.size(); i++) {
				String id = idList.get(i).toString();

				// entityID and each id must parse as int, or NumberFormatException stops the loop
				// before the batch runs. Files of ids handled earlier are already deleted at that
				// point.
				delItemFile(Integer.parseInt(entityID), Integer.parseInt(id));

				// Child tables are queued before the base row, so within the batch the item's
				// dependent rows are deleted first.
				execSql.add("delete " + EntityUtils.getTableName(Integer.parseInt(entityID)) + "_fileinfo where itemid = "
						+ id);

				execSql.add(
						"delete " + EntityUtils.getTableName(Integer.parseInt(entityID)) + "_rec where itemid = " + id);

				execSql.add("delete " + EntityUtils.getTableName(Integer.parseInt(entityID))
						+ "_field where itemid = " + id);

				execSql.add("delete " + EntityUtils.getTableName(Integer.parseInt(entityID)) + " where id = " + id);

				execSql.add(
						"delete workitem_stat_user where objectid = " + entityID + " and workitemid = " + id);

				// When getEtype returns 8 for this entity, the item's _access row is also deleted,
				// matching the entities whose items carry a namerole.
				int entityType = EntityUtils.getEtype(Integer.parseInt(entityID));
				if (entityType == 8) {
					execSql.add(
							"delete " + EntityUtils.getTableName(Integer.parseInt(entityID))
									+ "_access where id = " + id);
				}
			}
			// Nothing reaches the database until this call. An empty idList sends an empty batch.
			this.dbm.executeBatch(execSql);
		} catch (Exception e) {
			e.printStackTrace();
			this.log.fatal(e.getMessage());
			throw e;
		}
	}

	/**
	 * Creates a work item and returns its new id. System fields (systype 1) become columns of the
	 * base-table insert and all others go to the _field insert. The remark row, the preset
	 * handlers in workitem_stat_user and both inserts are queued in that order and sent in one
	 * executeBatch call. The returned int is the generated long cast down, so ids above
	 * Integer.MAX_VALUE wrap.
	 */
	public int addWorkItem(WorkItemFormVO vo, int UserInfoID) throws Exception {
		List execSql = new ArrayList();
		long newID = 0L;
		try {
			WorkitemConfiguration wc = new WorkitemConfiguration();
			wc.getWorkitem(vo.getEntityID());

			StringBuffer fieldNames_system = new StringBuffer();
			StringBuffer fieldNames_custom = new StringBuffer();
			StringBuffer fieldValues_system = new StringBuffer();
			StringBuffer fieldValues_custom = new StringBuffer();

			List fields = vo.getFieldList();

			UIDGenerator uidGenerator = new UIDGenerator();
			// The id is drawn before any SQL is built because the base insert, the custom insert,
			// the remark and the stat-user rows all carry it.
			newID = uidGenerator.getNewID(this.dbm, "workitemid");

			for (int i = 0; i < fields.size(); i++) {
				WorkItemFieldVO fieldVO = (WorkItemFieldVO) fields.get(i);
				// Each name and value is prefixed with a comma because the templates already list
				// fixed columns before the [fieldName] and [values] slots. For example, field
				// title with value A'B adds ",title" and ",'A''B'".
				if (fieldVO.getSystype() == 1) {
					fieldNames_system.append(",");
					fieldNames_system.append(fieldVO.getName());

					fieldValues_system.append(",");
					// Non-empty datatype 8 values go inside to_date with the 'yyyy-MM-dd
					// HH24:mi:ss' mask. An empty datatype 8 value falls through to the quoted
					// branch and is stored as ''.
					if ((fieldVO.getDataType() == 8) && (!fieldVO.getValue().equals("")))
						fieldValues_system.append(
								"to_date('" + fieldVO.getValue().replace("'", "''") + "','yyyy-MM-dd HH24:mi:ss')");
					else
						fieldValues_system.append("'value'".replace("value", fieldVO.getValue().replace("'", "''")));
				} else {
					fieldNames_custom.append(",");
					fieldNames_custom.append(fieldVO.getName());

					fieldValues_custom.append(",");
					if ((fieldVO.getDataType() == 8) && (!fieldVO.getValue().equals(""))) {
						// Custom datatype 8 values use DateUtil.convertDate(String) instead of the
						// to_date text the system branch builds. The result is inserted without
						// quotes, so it must be a complete SQL expression.
						fieldValues_custom.append(DateUtil.convertDate(fieldVO.getValue()));
					} else {
						fieldValues_custom.append("'value'".replace("value", fieldVO.getValue().replace("'", "''")));
					}
				}

			}

			// The table name is getTableNameHeader plus "_" plus the entity id. It is not built
			// with getTableName, which the query methods use.
			String sql_sys_Tmp = "INSERT INTO " + EntityUtils.getTableNameHeader(vo.getEntityID())
					+ "_[xxx] " + "(entityid,id,code,delflag,creator,createdate,modifyperson,modifydate,owner,assignto,assigndate,objtype,objstat [fieldName])"
					+ " VALUES ([entityid],[id],[code],0,[creator],[createdate],[modifyperson],[modifydate],[owner],[assignto],[assigndate],[objtype],[objstat] [values])";

			Date nowDay = new Date();
			// DateUtil.convertDate(nowDay) is inserted unquoted, so it has to return a SQL date
			// expression. Using one nowDay keeps createdate and modifydate equal.
			String sql_sys = sql_sys_Tmp.replace("[xxx]", String.valueOf(vo.getEntityID()))
					.replace("[entityid]", String.valueOf(vo.getEntityID())).replace("[id]", String.valueOf(newID))
					.replace("[creator]", String.valueOf(UserInfoID))
					.replace("[createdate]", DateUtil.convertDate(nowDay))
					.replace("[modifyperson]", String.valueOf(UserInfoID))
					.replace("[modifydate]", DateUtil.convertDate(nowDay));

			// The code is generated with the new id and the form, then inserted as a quoted
			// literal.
			String code = CodeUtils.newCode(this.dbm, vo.getEntityID(), newID, vo);
			sql_sys = sql_sys.replace("[code]", "'" + code + "'");

			// An empty owner and an owner of "0" both fall back to the creating user; any other
			// value is stored as given.
			if (vo.getOwner().equals("")) {
				sql_sys = sql_sys.replace("[owner]", "'" + UserInfoID + "'");
			} else if (vo.getOwner().equals("0")) {
				sql_sys = sql_sys.replace("[owner]", "'" + UserInfoID + "'");
			} else {
				sql_sys = sql_sys.replace("[owner]", "'" + vo.getOwner() + "'");
			}

			// The assignee follows three cases. Empty means the creating user is assigned with the
			// current date. "0" is stored as '0' with an empty assigndate. Any other value is
			// stored with the current date.
			if (vo.getAssignto().equals("")) {
				sql_sys = sql_sys.replace("[assignto]", "'" + UserInfoID + "'").replace("[assigndate]",
						DateUtil.convertDate(nowDay));
			} else if (vo.getAssignto().equals("0")) {
				sql_sys = sql_sys.replace("[assignto]", "'0'").replace("[assigndate]", "''");
			} else {
				sql_sys = sql_sys.replace("[assignto]", "'" + vo.getAssignto() + "'").replace("[assigndate]",
						DateUtil.convertDate(nowDay));
			}

			// With no objtype, both type and state are empty. With a type but no state, the state
			// is the type's defaultstatid from getStatByType. Otherwise both values are used as
			// given.
			if (vo.getObjtype().equals("")) {
				sql_sys = sql_sys.replace("[objtype]", "''").replace("[objstat]", "''");
			} else if (vo.getObjstat().equals("")) {
				sql_sys = sql_sys.replace("[objtype]", "'" + vo.getObjtype() + "'").replace("[objstat]", "'"
						+ getStatByType(vo.getEntityID(), vo.getObjtype()) + "'");
			} else {
				sql_sys = sql_sys.replace("[objtype]", "'" + vo.getObjtype() + "'").replace("[objstat]",
						"'" + vo.getObjstat() + "'");
			}

			// The field lists are substituted last. Placeholder-like text inside user values
			// therefore cannot be rewritten by the earlier replacements.
			sql_sys = sql_sys.replace("[fieldName]", fieldNames_system.toString()).replace("[values]",
					fieldValues_system.toString());

			// The custom row always gets itemid = newID, followed by the comma-prefixed custom
			// names and values.
			String sql_custom_Tmp = "INSERT INTO " + EntityUtils.getTableNameHeader(vo.getEntityID())
					+ "_[xxx]_field " + "(itemid [fieldName]) VALUES ([id] [values])";
			String sql_custom = sql_custom_Tmp.replace("[xxx]", String.valueOf(vo.getEntityID()))
					.replace("[id]", String.valueOf(newID)).replace("[fieldName]", fieldNames_custom.toString())
					.replace("[values]", fieldValues_custom.toString());

			// The id is set on the form before building the remark, because addWorkItemRemark
			// reads vo.getWorkItemID().
			vo.setWorkItemID((int) newID);
			String sql_remark = addWorkItemRemark(vo);

			execSql.add(sql_remark);

			// getStatUser must return a list, possibly empty. Each entry queues one row tying a
			// state to its preset user for this item.
			ArrayList statUserInfo = vo.getStatUser();

			if (statUserInfo.size() > 0) {
				for (int i = 0; i < statUserInfo.size(); i++) {
					WorkItemStatUserVO su = (WorkItemStatUserVO) statUserInfo.get(i);

					String insertStatUser = "insert into workitem_stat_user (objectid,workitemid,statid,userid) values (";
					insertStatUser = insertStatUser + vo.getEntityID() + ",";
					insertStatUser = insertStatUser + newID + ",";
					insertStatUser = insertStatUser + su.getStatID() + ",";
					insertStatUser = insertStatUser + su.getUserID() + ")";

					execSql.add(insertStatUser);
					this.log.info("添加工作项预设处理人[sql]：" + insertStatUser);
				}
			}
			this.log.info("添加工作项系统信息[sql]：" + sql_sys);
			this.log.info("添加工作项自定义信息[sql]：" + sql_custom);

			// The base and custom inserts come after the remark and stat-user inserts in the
			// batch.
			execSql.add(sql_sys);
			execSql.add(sql_custom);

			this.dbm.executeBatch(execSql);
		} catch (Exception e) {
			e.printStackTrace();
			this.log.fatal(e.getMessage());
			throw e;
		}

		return (int) newID;
	}

	/**
	 * Creates a work item like addWorkItem, except that the base insert has no assignto or
	 * assigndate columns and a system field named namerole is handled separately. For namerole the
	 * user's role is looked up and an _access row is queued instead of a column. The batch order
	 * is access row, remark, stat users, base insert, custom insert.
	 */
	public int addWorkItem2(WorkItemFormVO vo, int UserInfoID) throws Exception {
		List execSql = new ArrayList();
		long newID = 0L;
		try {
			WorkitemConfiguration wc = new WorkitemConfiguration();
			wc.getWorkitem(vo.getEntityID());

			StringBuffer fieldNames_system = new StringBuffer();
			StringBuffer fieldNames_custom = new StringBuffer();
			StringBuffer fieldValues_system = new StringBuffer();
			StringBuffer fieldValues_custom = new StringBuffer();

			List fields = vo.getFieldList();

			UIDGenerator uidGenerator = new UIDGenerator();
			newID = uidGenerator.getNewID(this.dbm, "workitemid");

			Date nowDay = new Date();
			for (int i = 0; i < fields.size(); i++) {
				WorkItemFieldVO fieldVO = (WorkItemFieldVO) fields.get(i);
				if (fieldVO.getSystype() == 1) {
					// namerole is never added to the base-table column list. Its value is a user
					// id that drives the role lookup below.
					if ("namerole".equals(fieldVO.getName())) {
						// Finds the user's roles of roletypeid 20 that have an access entry whose
						// componentid starts with the entity id. Of those, only the ones at the
						// user's maximum accesslevel are kept. The user id is inserted unquoted,
						// so it must be numeric.
						String sql = "select a.roleid,b.accesslevel,a.userid from org_userroleinfo a,org_roleaccess b where a.userid="
								+ fieldVO.getValue()
								+ " and a.roleid in (select roleid from org_role where roletypeid = 20 and delflag=0)"
								+ " and a.roleid = b.roleid and b.componentid like '" + vo.getEntityID() + "%'"
								+ " and b.accesslevel = (select max(b.accesslevel) from org_userroleinfo a,org_roleaccess b"
								+ " where a.userid=" + fieldVO.getValue()
								+ " and a.roleid in (select roleid from org_role where roletypeid = 20 and delflag=0)"
								+ " and a.roleid = b.roleid and b.componentid like '" + vo.getEntityID() + "%')";

						Hashtable hs = this.dbm.executeQueryHashtable(sql);
						// With no matching role, no _access row is queued and the item is saved
						// without one.
						if ((hs != null) && (hs.size() != 0)) {
							// Stores the role, its access level, the creating user, the current
							// date, the new item id and the chosen user.
							String sql_Access = "insert into " + EntityUtils.getTableName(vo.getEntityID())
									+ "_access (roleid,accesstype,modifyperson,modifydate,id,userid) values ('"
									+ hs.get("roleid".toUpperCase()).toString() + "','"
									+ hs.get("accesslevel".toUpperCase()).toString() + "','" + UserInfoID + "',"
									+ DateUtil.convertDate(nowDay) + ",'" + newID + "','" + fieldVO.getValue()
									+ "')";
							execSql.add(sql_Access);
						}
					} else {
						fieldNames_system.append(",");
						fieldNames_system.append(fieldVO.getName());

						fieldValues_system.append(",");
						if ((fieldVO.getDataType() == 8) && (!fieldVO.getValue().equals(""))) {
							fieldValues_system.append(
									"to_date('" + fieldVO.getValue() + "','yyyy-MM-dd HH24:mi:ss')");
						} else {
							// This variant wraps values in quotes the same way but does not double
							// embedded quotes.
							fieldValues_system.append("'value'".replace("value", fieldVO.getValue()));
						}
					}
				} else {
					fieldNames_custom.append(",");
					fieldNames_custom.append(fieldVO.getName());

					fieldValues_custom.append(",");
					if ((fieldVO.getDataType() == 8) && (!fieldVO.getValue().equals(""))) {
						fieldValues_custom.append(DateUtil.convertDate(fieldVO.getValue()));
					} else {
						fieldValues_custom.append("'value'".replace("value", fieldVO.getValue()));
					}
				}

			}

			String sql_sys_Tmp = "INSERT INTO " + EntityUtils.getTableNameHeader(vo.getEntityID())
					+ "_[xxx] "
					+ "(entityid,id,code,delflag,creator,createdate,modifyperson,modifydate,owner,objtype,objstat [fieldName])"
					+ " VALUES ([entityid],[id],[code],0,[creator],[createdate],[modifyperson],[modifydate],[owner],[objtype],[objstat] [values])";

			String sql_sys = sql_sys_Tmp.replace("[xxx]", String.valueOf(vo.getEntityID()))
					.replace("[entityid]", String.valueOf(vo.getEntityID())).replace("[id]", String.valueOf(newID))
					.replace("[creator]", String.valueOf(UserInfoID))
					.replace("[createdate]", DateUtil.convertDate(nowDay))
					.replace("[modifyperson]", String.valueOf(UserInfoID))
					.replace("[modifydate]", DateUtil.convertDate(nowDay));

			// Same code generation and owner fallback as addWorkItem: an empty owner or "0"
			// becomes the creating user.
			String code = CodeUtils.newCode(this.dbm, vo.getEntityID(), newID, vo);
			sql_sys = sql_sys.replace("[code]", "'" + code + "'");

			if (vo.getOwner().equals("")) {
				sql_sys = sql_sys.replace("[owner]", "'" + UserInfoID + "'");
			} else if (vo.getOwner().equals("0")) {
				sql_sys = sql_sys.replace("[owner]", "'" + UserInfoID + "'");
			} else {
				sql_sys = sql_sys.replace("[owner]", "'" + vo.getOwner() + "'");
			}

			// Type and state follow the same three cases as addWorkItem, with getStatByType
			// supplying the default state.
			if (vo.getObjtype().equals("")) {
				sql_sys = sql_sys.replace("[objtype]", "''").replace("[objstat]", "''");
			} else if (vo.getObjstat().equals("")) {
				sql_sys = sql_sys.replace("[objtype]", "'" + vo.getObjtype() + "'").replace("[objstat]", "'"
						+ getStatByType(vo.getEntityID(), vo.getObjtype()) + "'");
			} else {
				sql_sys = sql_sys.replace("[objtype]", "'" + vo.getObjtype() + "'").replace("[objstat]",
						"'" + vo.getObjstat() + "'");
			}

			sql_sys = sql_sys.replace("[fieldName]", fieldNames_system.toString()).replace("[values]",
					fieldValues_system.toString());

			String sql_custom_Tmp = "INSERT INTO " + EntityUtils.getTableNameHeader(vo.getEntityID())
					+ "_[xxx]_field " + "(itemid [fieldName]) VALUES ([id] [values])";
			String sql_custom = sql_custom_Tmp.replace("[xxx]", String.valueOf(vo.getEntityID()))
					.replace("[id]", String.valueOf(newID)).replace("[fieldName]", fieldNames_custom.toString())
					.replace("[values]", fieldValues_custom.toString());

			// Set before addWorkItemRemark, which builds the remark insert from this id.
			vo.setWorkItemID((int) newID);
			String sql_remark = addWorkItemRemark(vo);

			execSql.add(sql_remark);

			ArrayList statUserInfo = vo.getStatUser();

			if (statUserInfo.size() > 0) {
				for (int i = 0; i < statUserInfo.size(); i++) {
					WorkItemStatUserVO su = (WorkItemStatUserVO) statUserInfo.get(i);

					String insertStatUser = "insert into workitem_stat_user (objectid,workitemid,statid,userid) values (";
					insertStatUser = insertStatUser + vo.getEntityID() + ",";
					insertStatUser = insertStatUser + newID + ",";
					insertStatUser = insertStatUser + su.getStatID() + ",";
					insertStatUser = insertStatUser + su.getUserID() + ")";

					execSql.add(insertStatUser);
					this.log.info("添加工作项预设处理人[sql]：" + insertStatUser);
				}
			}
			this.log.info("添加工作项系统信息[sql]：" + sql_sys);
			this.log.info("添加工作项自定义信息[sql]：" + sql_custom);

			execSql.add(sql_sys);
			execSql.add(sql_custom);

			this.dbm.executeBatch(execSql);
		} catch (Exception e) {
			e.printStackTrace();
			this.log.fatal(e.getMessage());
			throw e;
		}

		return (int) newID;
	}

	/**
	 * Updates an existing item from the form's field list. System fields become a SET list on the
	 * base table, which also stamps modifyperson and modifydate. Custom fields become a SET list
	 * on the _field table. namerole instead inserts or updates the item's _access row. Each UPDATE
	 * is queued only when its list is non-empty, and all queued statements run in one batch.
	 */
	public void uptWorkItem(WorkItemFormVO vo, int UserInfoID) throws Exception {
		List execSql = new ArrayList();
		try {
			StringBuffer fieldNames_system = new StringBuffer();
			StringBuffer fieldNames_custom = new StringBuffer();

			List fields = vo.getFieldList();

			Date nowDay = new Date();
			// Each field becomes name = 'value'. For non-empty datatype 8 values the quoted
			// placeholder is swapped for a to_date call. For example, field d with value v gives d
			// = to_date('v','yyyy-MM-dd HH24:mi:ss').
			String sql_FileNameTemplate = "[fieldName] = '[fieldValue]'";

			for (int i = 0; i < fields.size(); i++) {
				WorkItemFieldVO fieldVO = (WorkItemFieldVO) fields.get(i);
				if (fieldVO.getSystype() == 1) {
					if ("namerole".equals(fieldVO.getName())) {
						// Uses the same highest-access role lookup as addWorkItem2. The user id is
						// inserted unquoted.
						String sql1 = "select a.roleid,b.accesslevel,a.userid from org_userroleinfo a,org_roleaccess b where a.userid="
								+ fieldVO.getValue()
								+ " and a.roleid in (select roleid from org_role where roletypeid = 20 and delflag=0)"
								+ " and a.roleid = b.roleid and b.componentid like '" + vo.getEntityID() + "%'"
								+ " and b.accesslevel = (select max(b.accesslevel) from org_userroleinfo a,org_roleaccess b"
								+ " where a.userid=" + fieldVO.getValue()
								+ " and a.roleid in (select roleid from org_role where roletypeid = 20 and delflag=0)"
								+ " and a.roleid = b.roleid and b.componentid like '" + vo.getEntityID() + "%')";

						Hashtable hs = this.dbm.executeQueryHashtable(sql1);

						if ((hs != null) && (hs.size() != 0)) {
							// Looks for an existing _access row for this item to choose between
							// insert and update.
							String sql = this.dbm.executeQueryString("select id from "
									+ EntityUtils.getTableName(vo.getEntityID()) + "_access where id = '"
									+ vo.getWorkItemID() + "'");
							// A null or blank result means no _access row exists yet, so one is
							// inserted. Otherwise the existing row gets the new role, access
							// level, modifier, date and user.
							if ((sql == null) || (sql.trim().length() == 0)) {
								String sql_Access = "insert into " + EntityUtils.getTableName(vo.getEntityID())
										+ "_access (roleid,accesstype,modifyperson,modifydate,id,userid) values ('"
										+ hs.get("roleid".toUpperCase()).toString() + "','"
										+ hs.get("accesslevel".toUpperCase()).toString() + "','" + UserInfoID
										+ "'," + DateUtil.convertDate(nowDay) + ",'" + vo.getWorkItemID()
										+ "','" + fieldVO.getValue() + "')";
								execSql.add(sql_Access);
							} else {
								String sql_Access = "update " + EntityUtils.getTableName(vo.getEntityID())
										+ "_access set roleid = '" + hs.get("roleid".toUpperCase()).toString()
										+ "',accesstype = '" + hs.get("accesslevel".toUpperCase()).toString()
										+ "', modifyperson = '" + UserInfoID + "',modifydate = "
										+ DateUtil.convertDate(nowDay) + ",userid = '" + fieldVO.getValue()
										+ "' where id = '" + vo.getWorkItemID() + "'";
								execSql.add(sql_Access);
							}
						}
					} else {
						// A comma is added only when the list already has an entry, so the list
						// never starts with a comma.
						if (!fieldNames_system.toString().equals(""))
							fieldNames_system.append(",");
						if ((fieldVO.getDataType() == 8) && (!fieldVO.getValue().equals(""))) {
							fieldNames_system.append(
									sql_FileNameTemplate.replace("[fieldName]", fieldVO.getName())
											.replace("'[fieldValue]'", "to_date('" + fieldVO.getValue()
													+ "','yyyy-MM-dd HH24:mi:ss')"));
						} else
							fieldNames_system.append(sql_FileNameTemplate
									.replace("[fieldName]", fieldVO.getName())
									.replace("[fieldValue]", fieldVO.getValue()));
					}
				} else {
					if (!fieldNames_custom.toString().equals(""))
						fieldNames_custom.append(",");
					if ((fieldVO.getDataType() == 8) && (!fieldVO.getValue().equals(""))) {
						fieldNames_custom.append(
								sql_FileNameTemplate.replace("[fieldName]", fieldVO.getName()).replace("'[fieldValue]'",
										"to_date('" + fieldVO.getValue() + "','yyyy-MM-dd HH24:mi:ss')"));
					} else
						fieldNames_custom.append(sql_FileNameTemplate.replace("[fieldName]", fieldVO.getName())
								.replace("[fieldValue]", fieldVO.getValue()));
				}

			}

			String sql_sys_Tmp = "UPDATE " + EntityUtils.getTableNameHeader(vo.getEntityID())
					+ "_[xxx] SET modifyperson = [modifyperson],modifydate = [modifydate],[values] WHERE id = '[idValue]'";

			// When no system field changed, no base-table UPDATE is queued, so modifyperson and
			// modifydate stay as they were.
			if (!fieldNames_system.toString().equals("")) {
				String sql_sys = sql_sys_Tmp.replace("[xxx]", String.valueOf(vo.getEntityID()))
						.replace("[values]", fieldNames_system.toString())
						.replace("[idValue]", String.valueOf(vo.getWorkItemID()))
						.replace("[modifyperson]", String.valueOf(UserInfoID))
						.replace("[modifydate]", DateUtil.convertDate(new Date()));

				execSql.add(sql_sys);
				this.log.info("更新工作项系统信息[sql]：" + sql_sys);
			}
			String sql_custom_Tmp = "UPDATE " + EntityUtils.getTableNameHeader(vo.getEntityID())
					+ "_[xxx]_field SET [values] WHERE itemid = '[idValue]'";
			// The custom UPDATE matches on itemid, so it changes nothing if the item has no _field
			// row.
			if (!fieldNames_custom.toString().equals("")) {
				String sql_custom = sql_custom_Tmp.replace("[xxx]", String.valueOf(vo.getEntityID()))
						.replace("[values]", fieldNames_custom.toString())
						.replace("[idValue]", String.valueOf(vo.getWorkItemID()));

				execSql.add(sql_custom);
				this.log.info("更新工作项自定义信息[sql]：" + sql_custom);
			}
			// An empty field list gives an empty batch. A namerole-only update runs just the
			// _access statement.
			this.dbm.executeBatch(execSql);
		} catch (Exception e) {
			e.printStackTrace();
			this.log.fatal(e.getMessage());
			throw e;
		}
	}

	/**
	 * Builds the remark-row insert for a new item and returns the SQL without running it; the add
	 * methods queue it in their batch. The form's remark must be non-null and its work item id
	 * already set. Only the remark text has its quotes doubled; opuser, opname and opresult are
	 * quoted as they are.
	 */
	public String addWorkItemRemark(WorkItemFormVO vo) throws Exception {
		String sql = "";
		try {
			WorkItemRemarkVO rvo = vo.getRemark();

			String sql_Tmp = "INSERT INTO " + EntityUtils.getTableNameHeader(vo.getEntityID())
					+ "_[xxx]_rec ([fieldName]) VALUES ([values])";
			sql_Tmp = sql_Tmp.replace("[xxx]", String.valueOf(vo.getEntityID()));

			String fieldName = "itemid,remark,opdate,opuser,opname,opresult";
			String values = "'" + vo.getWorkItemID() + "',";
			values = values + "'" + rvo.getRemark().replace("'", "''") + "',";
			// The date expression from DateUtil.convertDate is inserted unquoted, so opdate gets
			// the current time as a SQL date value.
			values = values + "" + DateUtil.convertDate(new Date()) + ",";
			values = values + "'" + rvo.getOpUser() + "',";
			values = values + "'" + rvo.getOpName() + "',";
			values = values + "'" + rvo.getOpResult() + "'";

			sql = sql_Tmp.replace("[fieldName]", fieldName).replace("[values]", values);

		} catch (Exception e) {
			e.printStackTrace();
			this.log.fatal(e.getMessage());
			throw e;
		}
		return sql;
	}

	/**
	 * Appends text to the item's remark log and records the operation. When a user field name is
	 * given, it also sets that column of the base row to the given user id and stamps modifyperson
	 * and modifydate. Both statements are sent in one batch.
	 */
	public void uptWorkItemRemark(WorkItemFormVO vo, int UserInfoID) throws Exception {
		List execSql = new ArrayList();
		try {
			WorkItemRemarkVO rvo = vo.getRemark();

			String sql_Tmp = "UPDATE " + EntityUtils.getTableNameHeader(vo.getEntityID())
					+ "_[xxx]_rec SET [values] WHERE itemid = '[idValue]'";
			sql_Tmp = sql_Tmp.replace("[xxx]", String.valueOf(vo.getEntityID()));
			sql_Tmp = sql_Tmp.replace("[idValue]", String.valueOf(vo.getWorkItemID()));

			// remark || appends to the stored text rather than replacing it; Oracle treats a NULL
			// remark as empty here. getOpDate is inserted unquoted, so it must be a SQL date
			// expression.
			String values = "remark = remark || '" + rvo.getRemark().replace("'", "''") + "',";
			values = values + "opdate = " + rvo.getOpDate() + ",";
			values = values + "opuser = '" + rvo.getOpUser() + "',";
			values = values + "opname = '" + rvo.getOpName() + "',";
			values = values + "opresult = '" + rvo.getOpResult() + "'";

			String sql = sql_Tmp.replace("[values]", values).replace("[idValue]",
					String.valueOf(vo.getWorkItemID()));

			execSql.add(sql);

			if (!rvo.getUserFieldName().equals("")) {
				Date nowDay = new Date();
				String userFieldSql_Template = "update " + EntityUtils.getTableNameHeader(vo.getEntityID())
						+ "_[xxx]"
						+ " set modifyperson = [modifyperson],modifydate = [modifydate],assigndate = [assigndate],[fieldName] = '[fieldValue]' where id = [id]";

				String userFieldSql = userFieldSql_Template.replace("[xxx]", String.valueOf(vo.getEntityID()))
						.replace("[id]", String.valueOf(vo.getWorkItemID()))
						.replace("[fieldName]", String.valueOf(rvo.getUserFieldName()))
						.replace("[fieldValue]", String.valueOf(rvo.getUserID()))
						.replace("[modifyperson]", String.valueOf(UserInfoID))
						.replace("[modifydate]", DateUtil.convertDate(nowDay));

				// For assignto, a user id of "0" clears assigndate and any other id stamps the
				// current date. For any other column, assigndate is set to itself, leaving it
				// unchanged.
				if (rvo.getUserFieldName().equals("assignto")) {
					if (rvo.getUserID().equals("0")) {
						userFieldSql = userFieldSql.replace("[assigndate]", "''");
					} else
						userFieldSql = userFieldSql.replace("[assigndate]", DateUtil.convertDate(nowDay));
				} else {
					userFieldSql = userFieldSql.replace("[assigndate]", "assigndate");
				}

				execSql.add(userFieldSql);
			}

			this.dbm.executeBatch(execSql);
		} catch (Exception e) {
			e.printStackTrace();
			this.log.fatal(e.getMessage());
			throw e;
		}
	}

	/**
	 * The "xxx" in the suffix is replaced by the entity id, giving the same <header>_<id>_rec name
	 * the remark insert and update build.
	 */
	public String getWorkItemRemark(int objType, int objID) throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("select itemid,remark,opdate,opuser,opname,opresult");
		sql.append(" from " + EntityUtils.getTableNameHeader(objType) + "_xxx_rec".replace("xxx",
				String.valueOf(objType)));
		sql.append(" where itemid = '" + objID + "'");
		String remark = "";
		try {
			Iterator Iterator = this.dbm.executeQueryVector3(sql.toString()).iterator();
		} catch (Exception e) {
			e.printStackTrace();
			this.log.fatal(e.getMessage());

			throw e;
		}

		return remark;
	}

	/**
	 * Returns the item's objstat as text, as executeQueryString gives it. Any failure is rethrown
	 * as a plain Exception carrying only the message, so the original type and stack are not
	 * passed on.
	 */
	public String getWorkItemStat(int objType, int objID) throws Exception {
		String changeID = "";
		StringBuffer sql_s = new StringBuffer();

		try {
			changeID = this.dbm.executeQueryString("select objstat from " + EntityUtils.getTableName(objType)
					+ " where id=" + objID);

			return changeID;
		} catch (Exception e) {
			this.log.info("Erroe occur while getchangeID:sql String is:" + sql_s.toString()
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Lists the transitions the item can take now. These are workprocess_vari rows of this entity
	 * that are not deleted, start at the item's current objstat and are linked in
	 * workprocess_type_vari to the item's objtype. Each VariVO carries only the transition name
	 * and arrival state.
	 */
	public List getChangeStat(int objType, int objID) throws Exception {
		List resultList = new ArrayList(0);
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT variid, variname, startstatid,arrivestatid");
		sql.append(" FROM workprocess_vari w WHERE objectid = '" + objType + "'");
		sql.append(" AND delflag = 0 AND startstatid = (SELECT objstat FROM " + EntityUtils.getTableName(objType)
				+ " WHERE ID = '" + objID + "')");
		sql.append(" AND variid IN (SELECT variid FROM workprocess_type_vari wt WHERE objectid = '" + objType + "'");
		sql.append(" AND classid = (SELECT objtype FROM " + EntityUtils.getTableName(objType)
				+ " WHERE ID = '" + objID + "'))");

		try {
			for (Iterator Iterator = this.dbm.executeQueryVector3(sql.toString()).iterator(); Iterator.hasNext();) {
				Hashtable item = (Hashtable) Iterator.next();
				VariVO vo = new VariVO();

				vo.setVariname(item.get("VARINAME").toString());
				// ARRIVESTATID must parse as an int, or NumberFormatException aborts the whole
				// list.
				vo.setArrivestatid(Integer.parseInt(item.get("ARRIVESTATID").toString()));

				resultList.add(vo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.log.fatal(e.getMessage());
			throw e;
		}

		return resultList;
	}

	/**
	 * Collects the distinct state ids, as strings, that appear as start or arrival in the
	 * transitions of one class, in first-seen order. For example, transitions 1 to 2, 2 to 3 and 1
	 * to 3 give ["1", "2", "3"].
	 */
	public List getStatListByType(int objType, int classID) throws Exception {
		List resultList = new ArrayList(0);
		StringBuffer sql = new StringBuffer();
		sql.append("select variname,startstatid,arrivestatid from WORKPROCESS_TYPE_VARI wtv, WORKPROCESS_VARI wv");
		sql.append(" where wtv.objectid = " + objType + " and wtv.classid = " + classID);
		sql.append(" and wv.objectid = wtv.objectid and wv.variid = wtv.variid");

		try {
			for (Iterator Iterator = this.dbm.executeQueryVector3(sql.toString()).iterator(); Iterator.hasNext();) {
				Hashtable item = (Hashtable) Iterator.next();
				String start = item.get("startstatid".toUpperCase()).toString();
				String end = item.get("arrivestatid".toUpperCase()).toString();
				if (!resultList.contains(start)) {
					resultList.add(start);
				}
				if (!resultList.contains(end))
					resultList.add(end);
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.log.fatal(e.getMessage());
			throw e;
		}

		return resultList;
	}

	/**
	 * Moves the item to arrivestatid, sets the assignee and stamps the modifier and date. It also
	 * appends a log block to the _rec remark and records the operator. Both updates go in one
	 * batch.
	 */
	public void uptWorkItemStat(int objType, int objID, int arrivestatid, int userID, String userName,
			int assignIDAfter, String arriveTime, String operator) throws Exception {
		try {
			List execSql = new ArrayList();

			Date nowDay = new Date();
			String statChangeSql_Template = "update " + EntityUtils.getTableNameHeader(objType)
					+ "_[xxx] set modifydate = " + DateUtil.convertDate(new Date())
					+ ",modifyperson = '" + userID + "',"
					+ "assignto = '[assignto]',assigndate = [assigndate],"
					+ "[fieldName] = '[fieldValue]' where id = [id]";

			String statChangeSql = statChangeSql_Template.replace("[xxx]", String.valueOf(objType))
					.replace("[id]", String.valueOf(objID)).replace("[fieldName]", "objstat")
					.replace("[fieldValue]", String.valueOf(arrivestatid))
					.replace("[assignto]", String.valueOf(assignIDAfter));

			// An assignee of 0 clears assigndate; any other id stamps the current date.
			if (assignIDAfter == 0) {
				statChangeSql = statChangeSql.replace("[assigndate]", "''");
			} else {
				statChangeSql = statChangeSql.replace("[assigndate]", DateUtil.convertDate(nowDay));
			}

			execSql.add(statChangeSql);
			this.log.info("变更工作项状态[sql]：" + statChangeSql);

			// The appended block is one line with time, user and operation, then a dashed line,
			// then arriveTime, with newlines between them.
			StringBuffer logInfo = new StringBuffer();
			logInfo.append("时间: " + DateUtil.getDate(nowDay));
			logInfo.append(" 用户: " + userName);
			logInfo.append(" 操作: " + operator);
			logInfo.append("\n---------------------------------------------------------");
			logInfo.append("\n" + arriveTime + "\n");

			String statRemarkSql = "UPDATE " + EntityUtils.getTableNameHeader(objType)
					+ "_[xxx]_rec SET [values] WHERE itemid = '[idValue]'";
			statRemarkSql = statRemarkSql.replace("[xxx]", String.valueOf(objType));
			statRemarkSql = statRemarkSql.replace("[idValue]", String.valueOf(objID));

			// The block is concatenated onto the existing remark, and opresult is reset to an
			// empty string.
			String values = "remark = remark || '" + logInfo.toString() + "',";
			values = values + "opdate = " + DateUtil.convertDate(nowDay) + ",";
			values = values + "opuser = '" + userID + "',";
			values = values + "opname = '" + operator + "',";
			values = values + "opresult = ''";

			String sql = statRemarkSql.replace("[values]", values);
			this.log.info("变更工作项状态备注[sql]：" + sql);
			execSql.add(sql);

			this.dbm.executeBatch(execSql);
		} catch (Exception e) {
			e.printStackTrace();
			this.log.fatal(e.getMessage());
			throw e;
		}
	}

	/**
	 * Returns one page of the item's attachment rows as FIleInfoVO objects, then counts the
	 * unordered query to set the page totals. parentpath is prefixed with the FileManagerPath
	 * root. If that setting cannot be read, the root is left empty and the listing continues.
	 */
	public List getWorkItemFile(int objType, int objID, int startRow, int pageSize, String orderField,
			String orderType) throws Exception {
		List resultList = new ArrayList(0);
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT fileinfoid, originalfilename,remark, uploadtime,");
		sql.append(
				" (select userName from org_userInfo where userid = uploaduser) as uploaduser, filesize, parentpath");
		sql.append(" FROM " + EntityUtils.getTableName(objType) + "_fileinfo where itemid = '" + objID + "'");

		StringBuffer sql_NoOrder = new StringBuffer();
		sql_NoOrder.append(sql);

		// orderField and orderType are inserted without checks; an empty field orders by
		// fileinfoid.
		if (!orderField.equals("")) {
			sql.append(" order by " + orderField + " " + orderType);
		} else {
			sql.append(" order by fileinfoid");
		}
		Vector temp = null;
		try {
			String path = "";
			try {
				path = Environment.getInstance().getParameter("FileManagerPath").getValue();
			} catch (SystemConfigException e2) {
				e2.printStackTrace();
			}
			temp = this.dbm.executeQueryVector4(sql.toString(), startRow, pageSize);

			for (Iterator Iterator = temp.iterator(); Iterator.hasNext();) {
				Hashtable item = (Hashtable) Iterator.next();
				FIleInfoVO fileinfoVO = new FIleInfoVO();
				// FILEINFOID must parse as an int. The other columns must be non-null in the row
				// map, or toString throws.
				fileinfoVO.setFileinfoid(Integer.parseInt(item.get("FILEINFOID").toString()));
				fileinfoVO.setOriginalFileName(item.get("ORIGINALFILENAME").toString());
				fileinfoVO.setRemark(item.get("REMARK").toString());
				fileinfoVO.setUploadTime(item.get("UPLOADTIME").toString());
				fileinfoVO.setUploadUserName(item.get("UPLOADUSER").toString());
				fileinfoVO.setFilesize(item.get("FILESIZE").toString());
				fileinfoVO.setParentpath(path + item.get("PARENTPATH").toString());
				resultList.add(fileinfoVO);
			}

			StringBuffer sql_count = new StringBuffer();
			sql_count.append("select count(*) as rowTotal from (");
			sql_count.append(sql_NoOrder.toString());
			sql_count.append(")");
			int rows = this.dbm.executeQueryInt(sql_count.toString());

			setPageTotal(rows, pageSize);
		} catch (Exception e) {
			throw e;
		}

		return resultList;
	}

	/**
	 * Counts the item's rows in the entity's _fileinfo table; the number of disk files is not
	 * checked.
	 */
	public int getWorkItemFileCount(int objType, int objID) throws Exception {
		int rows = 0;

		StringBuffer sql = new StringBuffer();
		sql.append("SELECT count(FILEINFOID) as fileCount FROM " + EntityUtils.getTableName(objType)
				+ "_fileinfo where itemid = '" + objID + "'");
		try {
			rows = this.dbm.executeQueryInt(sql.toString());
		} catch (Exception e) {
			throw e;
		}

		return rows;
	}

	/**
	 * Stores an uploaded file for an item. A name already used for that item is rejected. The
	 * target directory and file must resolve inside fileManagerPath, and missing directories are
	 * created. The bytes are written, then a fileinfoid is allocated and the row inserted. The
	 * disk write comes before the insert, so a failed insert leaves the file on disk.
	 */
	public void addWorkItemFile(int objType, int objID, FIleInfoVO vo, FormFile file, String fileManagerPath)
			throws Exception {
		try {
			// Duplicate names are checked per item only; the same name may exist for other items.
			int rows = this.dbm.executeQueryInt("select count(*) from " + EntityUtils.getTableName(objType) + "_fileinfo where itemid = " + objID + " and originalfilename='" + vo.getOriginalFileName().replace("'", "''") + "'");

			if (rows > 0)
				throw new Exception("文件名称重复");
			// The paths are joined without a separator, so parentpath must begin with one. For
			// example, root /files plus /p1 gives /files/p1.
			File diskFilePath = new File(fileManagerPath + vo.getParentpath());
			if (!isUnderPath(new File(fileManagerPath), diskFilePath))
				throw new Exception("文件路径非法");
			if (!diskFilePath.exists()) {
				diskFilePath.mkdirs();
			}

			// The file name is checked too, because a name holding .. could leave the directory
			// that passed the first check.
			File diskFile = new File(fileManagerPath + vo.getParentpath() + "/" + vo.getOriginalFileName());
			if (!isUnderPath(new File(fileManagerPath), diskFile))
				throw new Exception("文件路径非法");

			// The output is opened before the upload stream. The nested finally blocks close the
			// output even when closing the input throws.
			FileOutputStream fos = new FileOutputStream(diskFile);
			InputStream reader = null;
			try {
				reader = file.getInputStream();
				int ch;
				while ((ch = reader.read()) != -1) {
					fos.write(ch);
				}
			} finally {
				try {
					if (reader != null)
						reader.close();
				} finally {
					fos.close();
				}
			}

			StringBuffer sql = new StringBuffer();

			UIDGenerator uidGenerator = new UIDGenerator();
			// The id is drawn only after the file was written, so a failed write uses no id.
			vo.setFileinfoid((int) uidGenerator.getNewID(this.dbm, "fileinfoid"));

			sql.append("insert into " + EntityUtils.getTableName(objType)
					+ "_fileinfo(itemid,originalFileName,Remark,UploadTime,UploadUser,fileinfoid,");
			sql.append("parentpath,filesize) values (");
			sql.append("'" + objID + "',");
			sql.append("'" + vo.getOriginalFileName().replace("'", "''") + "',");
			sql.append("'" + String.valueOf(vo.getRemark()).replace("'", "''") + "',");
			sql.append("" + DateUtil.convertDate(new Date()) + ",");
			sql.append("'" + vo.getUploadUser() + "',");
			sql.append("'" + vo.getFileinfoid() + "',");
			sql.append("'" + vo.getParentpath() + "',");
			sql.append("'" + vo.getFilesize() + "'");
			sql.append(")");

			this.dbm.insert(sql.toString());
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Compares canonical paths, so .. segments and symbolic links are resolved first. Appending
	 * the separator stops sibling prefixes from matching. With base /files, the target /files/a
	 * passes, while /files2/a and /files/../etc fail.
	 */
	private boolean isUnderPath(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
	}

	/**
	 * Deletes the listed attachments of one item. Each file is looked up by its stored path and
	 * deleted from disk if present. Then one DELETE removes all listed rows. The list's toString,
	 * such as [3, 5], is stripped of brackets to give "3, 5" for the IN clause, so an empty list
	 * yields "in ()", which the database rejects.
	 */
	public void delWorkItemFile(int objType, int objID, List objList) throws Exception {
		try {
			String path = Environment.getInstance().getParameter("FileManagerPath").getValue();
			for (int i = 0; i < objList.size(); i++) {
				String id = objList.get(i).toString();

				String sql2 = "select (parentPath || '/' || originalfilename) as fileName from ";
				sql2 = sql2 + EntityUtils.getTableName(objType) + "_fileinfo";
				sql2 = sql2 + " where itemid = '" + objID + "' and fileinfoid='" + id + "'";
				String fileName = this.dbm.executeQueryString(sql2);

				// The stored path is parentPath + "/" + originalfilename, and the configured root
				// is put in front of it.
				File diskFile = new File(path + fileName);
				if (diskFile.exists()) {
					diskFile.delete();
				}
			}

			String sql = "delete " + EntityUtils.getTableName(objType) + "_fileinfo";
			sql = sql + " where itemid = " + objID + " and fileinfoid in (" + objList.toString().replace("[", "")
					.replace("]", "") + ")";

			this.dbm.delete(sql);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Deletes from disk every attachment file of one item, leaving the _fileinfo rows alone.
	 * delWorkItem queues the row deletes afterwards.
	 */
	private void delItemFile(int objType, int objID) throws Exception {
		try {
			String path = Environment.getInstance().getParameter("FileManagerPath").getValue();

			String sql2 = "select fileinfoid,(parentPath || '/' || originalfilename) as fileName from ";
			sql2 = sql2 + EntityUtils.getTableName(objType) + "_fileinfo";
			sql2 = sql2 + " where itemid = '" + objID + "'";

			Vector itemFile = this.dbm.executeQueryVector3(sql2);

			for (Iterator ir = itemFile.iterator(); ir.hasNext();) {
				Hashtable ht = (Hashtable) ir.next();
				String fileName = ht.get("FILENAME").toString();

				File diskFile = new File(path + fileName);
				if (diskFile.exists()) {
					diskFile.delete();
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Returns the name of a non-deleted state of the entity, with the same plain-Exception rethrow
	 * as the other lookups.
	 */
	public String getStatName(int objType, int statid) throws Exception {
		String stateName = "";
		StringBuffer sql_s = new StringBuffer();

		try {
			stateName = this.dbm.executeQueryString("select statname from WORKPROCESS_STAT where objectid='"
					+ objType + "' and statid = '" + statid + "' and delflag = 0");

			return stateName;
		} catch (Exception e) {
			this.log.info("Erroe occur while getchangeID:sql String is:" + sql_s.toString()
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Returns the default state id of the entity's class. classid is inserted unquoted, so it must
	 * be numeric; addWorkItem and addWorkItem2 use this when no state is given.
	 */
	public String getStatByType(int objType, String classid) throws Exception {
		String stateid = "";
		StringBuffer sql_s = new StringBuffer();

		try {
			stateid = this.dbm.executeQueryString(
					"select defaultstatid from workprocess where objectid = " + objType + " and classid=" + classid);

			return stateid;
		} catch (Exception e) {
			this.log.info("Erroe occur while getStatByType:sql String is:" + sql_s.toString()
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Returns true when FORM_FIELD_HIS has at least one row for the entity, the form named
	 * newform, the given field and the history version.
	 */
	public boolean getFormType(int objType, String fieldName, long historyVersion) throws Exception {
		int cnt = 0;
		StringBuffer sql_s = new StringBuffer();

		try {
			cnt = this.dbm
					.executeQueryInt("select count(entityid) cnt from FORM_FIELD_HIS where entityid = " + objType
							+ " and name ='newform' and fldname = '" + fieldName + "' and hisver = '"
							+ historyVersion + "'");
		} catch (Exception e) {
			this.log.info("Erroe occur while getchangeID:sql String is:" + sql_s.toString()
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return cnt != 0;
	}

	/**
	 * Returns the item's assignee id and name, plus a channel read from the inputType of the
	 * assignto field of the named form at the given version. Fields left unset stay empty, and the
	 * channel falls back to "1" when no such form field exists. If several rows came back, the
	 * last one would win.
	 */
	public UserInfo getAssingInfo(int objType, int objID, String name, long historyVersion) throws Exception {
		UserInfo user = new UserInfo();
		user.setUserID("");
		user.setUserName("");
		user.setChannel("1");
		StringBuffer sql_s = new StringBuffer();
		try {
			sql_s.append("select assignto,(select username from org_userinfo where userid = a.assignto) as assigntoUser");
			sql_s.append(" from " + EntityUtils.getTableName(objType) + " a where id = " + objID);
			for (Iterator Iterator = this.dbm.executeQueryVector3(sql_s.toString()).iterator(); Iterator.hasNext();) {
				Hashtable item = (Hashtable) Iterator.next();
				user.setUserID(item.get("ASSIGNTO").toString());
				user.setUserName(item.get("ASSIGNTOUSER").toString());
			}

			String channel = this.dbm.executeQueryString(
					"select inputType cnt from FORM_FIELD_HIS where entityid = " + objType + " and name ='" + name
							+ "' and fldname = 'assignto' and hisver = '" + historyVersion + "'");
			if (channel == null)
				channel = "1";
			user.setChannel(channel);

			return user;
		} catch (Exception e) {
			this.log.info("Erroe occur while getchangeID:sql String is:" + sql_s.toString()
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Returns the preset handler for one state of one item from workitem_stat_user. With no row,
	 * both values stay empty; with several rows, the last one read wins.
	 */
	public UserInfo getStatUserInfo(int objType, int workItemID, int statID) throws Exception {
		UserInfo user = new UserInfo();
		user.setUserID("");
		user.setUserName("");
		StringBuffer sql_s = new StringBuffer();

		try {
			sql_s.append("select b.*,(select username from org_userinfo a where a.userid = b.userid) as username from workitem_stat_user b");
			sql_s.append(" where objectid = " + objType);
			sql_s.append(" and workitemid = " + workItemID);
			sql_s.append(" and statID = " + statID);

			for (Iterator Iterator = this.dbm.executeQueryVector3(sql_s.toString()).iterator(); Iterator.hasNext();) {
				Hashtable item = (Hashtable) Iterator.next();
				user.setUserID(item.get("USERID").toString());
				user.setUserName(item.get("USERNAME").toString());
			}

			return user;
		} catch (Exception e) {
			this.log.info("Erroe occur while getStatUserInfo:sql String is:" + sql_s.toString()
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Resolves ids to names. For "users", ID is a comma-separated id list used in an IN clause,
	 * and the names are joined with commas. "user", "project" and "department" look up a single
	 * name. A null or empty ID returns "" without a query.
	 */
	public String getNameByID(String type, String ID) throws Exception {
		if ((ID == null) || (ID.equals(""))) {
			return "";
		}

		String userName = "";
		StringBuffer sql_s = new StringBuffer();
		try {
			if (type.equals("users")) {
				sql_s.append(
						"select username from org_userInfo where userid in (" + ID + ")");

				Vector temp = this.dbm.executeQueryVector3(sql_s.toString());
				List nameList = new ArrayList(0);
				for (Iterator Iterator = temp.iterator(); Iterator.hasNext();) {
					Hashtable item = (Hashtable) Iterator.next();
					nameList.add(item.get("USERNAME"));

				}

				// For example, names [Ann Lee, Bo] become "AnnLee,Bo". Removing every space also
				// removes spaces inside names, and the result order is the query's order, not the
				// id order.
				userName = nameList.toString().replace("[", "").replace("]", "").replace(" ", "");
			} else {
				if (type.equals("user"))
					sql_s.append("select username from org_userInfo where userid = '" + ID + "'");
				else if (type.equals("project"))
					sql_s.append("select projectname from pj_baseinfo where projectid = '" + ID + "'");
				else if (type.equals("department"))
					sql_s.append("select departmentname from dpt_department where departmentid = '" + ID + "'");
				userName = this.dbm.executeQueryString(sql_s.toString());
			}

			return userName;
		} catch (Exception e) {
			this.log.info("Erroe occur while getNameByID:sql String is:" + sql_s.toString()
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Delegates to ViewFilterUtil with this entity and the shared DBManager.
	 */
	public List getViewFilter(int objType) throws Exception {
		return ViewFilterUtil.getViewFilterList(objType, this.dbm);
	}

	/**
	 * Returns the user's saved last view when it names a view that still exists for the entity.
	 * Otherwise it returns "listview" and deletes the user's saved rows for this entity, except a
	 * listview row.
	 */
	public String getLastViewFilter(int objType, int userID) throws Exception {
		String lastView = "";
		String sql = "select a.lastview from entity_userlastview a,entity_view b where a.entityid=" + objType + " and a.userid="
				+ userID + " and a.entityid=b.entityid" + " and a.lastview in (select c.name from entity_view c"
				+ " where c.entityid = " + objType + ")";
		try {
			lastView = this.dbm.executeQueryString(sql);
			if (lastView == null) {
				lastView = "listview";
				this.dbm.delete("delete from entity_userlastview where entityid=" + objType
						+ " and lastview!='listview' and userid = " + userID);
			}

			return lastView;
		} catch (Exception e) {
			this.log.info(
					"Erroe occur while getViewFilter:sql String is:" + sql + " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Only changes an existing row; if the user has none for this entity, nothing changes. The
	 * returned string is always empty.
	 */
	public String updateLastViewFilter(int objType, String lastViewName, int userID) throws Exception {
		String lastView = "";
		String sql = "update entity_userlastview set lastview = '" + lastViewName + "' where entityid=" + objType
				+ " and userid = " + userID;
		try {
			this.dbm.update(sql);

			return lastView;
		} catch (Exception e) {
			this.log.info("Erroe occur while updateLastViewFilter SQL1 is:" + sql + " and Exception info is:"
					+ e.toString());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Returns true when the saved last view names an existing view of the entity. Otherwise it
	 * deletes all of the user's rows for the entity, so a following insertLastViewFilter leaves
	 * exactly one.
	 */
	public boolean isHaveLastViewFilter(int objType, int userID) throws Exception {
		boolean retVal = false;

		String sql = "select a.lastview from  entity_userlastview a,entity_view b where a.entityid=" + objType
				+ " and a.userid = " + userID + " and a.entityid=b.entityid and a.lastview in (select c.name from entity_view c where c.entityid = "
				+ objType + ")";
		String sql_del = "delete from entity_userlastview where entityid = " + objType + " and userid=" + userID;

		try {
			String lastView = this.dbm.executeQueryString(sql);

			if ((lastView != null) && (lastView.trim().length() != 0)) {
				retVal = true;
			} else {
				this.dbm.delete(sql_del);
			}

			return retVal;
		} catch (Exception e) {
			this.log.info("Erroe occur while isHaveLastViewFilter SQL1 is:" + sql + " and Exception info is:"
					+ e.toString());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Adds a last-view row without checking for an existing one, so callers check with
	 * isHaveLastViewFilter first to avoid duplicates.
	 */
	public void insertLastViewFilter(int objType, String lastViewName, int userID) throws Exception {
		String sql = "insert into entity_userLastView (entityid,userid,lastview) values (" + objType + "," + userID
				+ ",'" + lastViewName + "')";
		try {
			this.dbm.insert(sql);
		} catch (Exception e) {
			this.log.info("Erroe occur while insertLastViewFilter SQL1 is:" + sql + " and Exception info is:"
					+ e.toString());
			throw new Exception(e.getMessage());
		}
	}
}
