/*
 * Reads, lists, creates, updates and deletes fee and budget work items kept in per-entity tables,
 * building SQL text by concatenation and running it through a DBManager. List methods join main
 * table a with extension view b, wrap the join as wi, add search, relation, access and ordering
 * clauses, and turn each result Hashtable into a list of WorkitemFormField cells. Paged variants
 * also count rows into rowTotla and pageTotal, so read the getters after such a call on the same
 * instance. Write methods queue statements for one executeBatch call, followed by a CLOB update
 * for rich text.
 */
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
import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.license.LicenseModuleVO;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.EntityRelationMappingUtil;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.MsgBoardGenerator;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.business.utils.ViewFilterUtil;
import com.galnevia.business.utils.ueditor.UeditorUtil;
import com.galnevia.process.document.attachments.FileInfoTools;
import com.galnevia.process.document.attachments.bean.EntityFileSupporter;
import com.galnevia.process.document.attachments.dao.FileUploadDAO;
import com.galnevia.process.document.attachments.vo.PageFileInfoVO;
import com.galnevia.process.entity.code.CodeUtils;
import com.galnevia.process.finance.bean.FinanceAccessChecker;
import com.galnevia.process.finance.vo.BudgetVO;
import com.galnevia.process.finance.vo.RoleAccrssBudgetVO;
import com.galnevia.process.mywork.vo.WorkItemFieldVO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.mywork.vo.WorkItemInfoVO;
import com.galnevia.process.mywork.vo.WorkItemRemarkVO;
import com.galnevia.process.mywork.vo.WorkItemStatUserVO;
import com.galnevia.process.org.dao.UserDAO;
import com.galnevia.process.system.dao.SystemDAO;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.process.system.indicator.vo.ResAndCostVO;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;
import com.galnevia.process.system.vo.LicenseVO;
import com.galnevia.process.system.workflow.vo.VariVO;
import com.galnevia.process.treeView.dao.TreeViewRunDAO;
import com.galnevia.process.wbs.project.vo.Teamlistchangejson;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.process.workitem.vo.WorkitemFormSection;
import com.galnevia.web.action.UserInfo;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import org.apache.struts.upload.FormFile;

/////////////////////////////////////////////////////////////////
// 服务层DAO
/////////////////////////////////////////////////////////////////
/**
 * 工作项数据交互对象
 */

public class FeeManagerDAO {
	/**
	 * Logger named after this class. List methods log their final SQL at info level, and failures
	 * at fatal before rethrowing.
	 */
	private ILogger log = LoggerManager.getInstance().create(
			FeeManagerDAO.class.getName());

	/**
	 * Connection given to the constructor. Methods that also take a DBManager argument use that
	 * argument for some calls and this field for others, so both must point at a usable
	 * connection.
	 */
	private DBManager dbm;

	/**
	 * Holds 80106, the same component id that isWorkItemMgr writes as a literal in its query.
	 */
	public static final int HZQX = 80106;

	/**
	 * Page count from the latest paged query on this instance. Only setPageTotal writes it, so it
	 * holds the previous call's value until a paged method has run.
	 */
	private int pageTotal;

	/**
	 * Total row count from the latest count query, returned by getRowTotal.
	 */
	private int rowTotla;

	public int getPageTotal() {
		return pageTotal;
	}

	public int getRowTotal() {
		return rowTotla;
	}

	/**
	 * Stores the row total and rounds the page count up. With 45 rows and page size 20, 45 % 20 =
	 * 5, so pageTotal is 2 + 1 = 3; 40 rows give exactly 2. iPageSize must be non-zero because it
	 * is the divisor in both branches.
	 */
	private void setPageTotal(int iRowTotal, int iPageSize) {
		rowTotla = iRowTotal;
		if ((iRowTotal % iPageSize) == 0)
			pageTotal = iRowTotal / iPageSize;
		else
			pageTotal = (iRowTotal / iPageSize) + 1;
	}

	/**
	 * Keeps the shared connection; nothing is queried at construction.
	 */
	public FeeManagerDAO(DBManager dbm) {
		this.dbm = dbm;
	}

	/**
	 * 获取关联工作项
	 * 
	 */
	public HashMap getSimpobjInfo(String entityid, String simpobjid,
			String relationid, DBManager dbm) throws Exception {
		// Looks up an object's name by id in the entity's system table and the relation's
		// rpropname. The returned map always holds the keys simpobjID, simpobjName and
		// propertyName.
		HashMap hash = new HashMap();
		try {
			// simpobjid and relationid are trimmed and parsed as long, so the ids reach the SQL as
			// plain digits. Non-numeric text throws NumberFormatException, which the catch below
			// wraps in a new Exception.
			String sql = "select name from " + getSysTableName(dbm, Integer.parseInt(entityid))
					+ " where id = " + Long.parseLong(simpobjid.trim());
			// rpropname is the column on the extension table b that other queries in this class
			// filter children on.
			String sql1 = "select a.rpropname from entity_rel_entityrelation a where relationid ="
					+ Long.parseLong(relationid.trim()); // 取出关联字段
			String simpobjname = dbm.executeQueryString(sql);
			String propertyname = dbm.executeQueryString(sql1);
			// A null or blank name counts as "not found". All three keys are then set to empty
			// strings instead of the requested id and property.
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
			// Any failure, including a parse error, is printed, logged and rethrown wrapped in a
			// new Exception, so callers reach the original cause through getCause.
			ex.printStackTrace();
			log.error(ex.getMessage());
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
		// Builds one page of list rows for viewObj. The inner query joins the main table a with
		// its _field table b, and the outer select wi adds ordering. Each row is mapped to cells
		// and then handed to setTstayAndCurStay, which decides whether and where the row enters
		// viewList.
		ArrayList viewList = new ArrayList();
		// Holds the stay value of each row already placed in viewList, in the same order.
		// sortListByStay uses this list to find insertion points.
		ArrayList arraySql = new ArrayList();
		int iEntityId = viewObj.getEntityid();
		List workitemFormFields = viewObj.getFieldList();
		StringBuffer sql = new StringBuffer();
		StringBuffer sql2 = new StringBuffer();
		// Column names that are always formatted as dates, even when their field datatype is not
		// 8. Non-empty values in them go through DateUtil.convertStringToString2.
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
		// Subqueries replace stored ids with display text: type, state, user, project, department
		// and phase names. List cells therefore show names, and the outer query can sort by the
		// same column names.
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
		// DECODE maps pri 0 and 1 to their labels and every other value, null included, to the
		// third label.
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

		// Risk entities get three dictionary lookups plus influence. The test is textual because
		// OBJTYPE_RISK is compared with String.valueOf(iEntityId).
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
		// b.* brings in every extension column, which is how custom fields reach the row Hashtable
		// under their own column names.
		sql1.append("a.delflag,b.*");
		sql1
				.append(" FROM "
						+ getSysTableName(dbm, iEntityId)
						+ " a,"+ getSysTableName(dbm, iEntityId) +"_field b");
		// delflag = 0 keeps only rows not soft-deleted. The a.ID = b.itemid join drops main rows
		// that have no extension row.
		sql1.append(" WHERE delflag = 0 AND a.ID = b.itemid");
		// 按父项的关联字段过滤
		String loadType = ((String)map.get("loadmenudata"));
		// map must carry loadmenudata, since equals is called on its value directly. When it is
		// "1", the list is limited to children of item iid through the relation property column on
		// b.
		if(loadType.equals("1")){
			EntityRelation r = ((EntityRelation)map.get("relation"));
			String parentItemId = ((String)map.get("iid"));
			// The parent id is trimmed and parsed as long, so a non-numeric iid throws before any
			// SQL runs.
			sql1.append(" and b.").append(r.getRPropName()).append("=").append(Long.parseLong(parentItemId.trim()));
		}	

		// =====================高级查询
		makeSearchCondition(fieldMap, sql1);
		// ===================== 快速查询
		makeSearchCondition(richConditions, sql1);

		// Before this point, fieldMap and then richConditions were appended by makeSearchCondition
		// as " and key value" pairs, so their values must begin with an operator. The outer select
		// wraps everything as wi so that sorting uses the aliased display columns.
		sql.append("select *");
		sql.append(" from (" + sql1.toString() + ") wi");

		// 用于统计总行数的sql
		sql2.append(sql);

		// 排序字段和方向只接受安全的取值
		if (sortField != null && !sortField.matches("[A-Za-z0-9_.]*"))
			sortField = "";
		// A sortField containing anything but letters, digits, underscore or dot was reset to
		// empty just above. A sortType other than asc or desc becomes empty, leaving the
		// database's default direction. sql2 was copied before any order by, so the count query is
		// unsorted.
		if (!"asc".equalsIgnoreCase(sortType) && !"desc".equalsIgnoreCase(sortType))
			sortType = "";
		// 排序
		if (sortField.equals("") || sortField.equals("tstay")
				|| sortField.equals("curstay")) {
			// tstay and curstay are not database columns. For them no order by is added, and
			// sortListByStay orders the fetched page in memory instead.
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

			// Passes the start index and page size to executeQueryVector4. The count query further
			// down supplies the overall total.
			vt = dbm.executeQueryVector4(sql.toString(), iStartIndex,
					iPageSize);
			Hashtable hs;
			Enumeration enu;
			for (int j = 0; j < vt.size(); j++) {
				hs = (Hashtable) vt.get(j);
				// Cells are added in the Hashtable's key enumeration order. Hashtable does not tie
				// that order to insertion order or to the view's field order.
				enu = hs.keys();
				// Every row must have an ID column that parses as int; it keys the stay lookup for
				// the row.
				int iItemId = Integer.parseInt(hs.get("ID").toString());
				List list = new ArrayList();
				while (enu.hasMoreElements()) {
					String key = enu.nextElement().toString();
					for (int i = 0; i < workitemFormFields.size(); i++) {
						WorkitemFormField field = (WorkitemFormField) workitemFormFields
								.get(i);
						// View fields named ACCESSORIES or ID are skipped here; the ID column gets
						// its own fixed cell further down.
						if (field.getName().equals(
								"accessories".toUpperCase()))
							continue;
						if (field.getName().equals("id".toUpperCase())) {
							continue;
						}
						// Result keys are upper-case column names, so the view field name is
						// upper-cased before comparing.
						if (key.equals(field.getName().toUpperCase())) {
							WorkitemFormField tempField = new WorkitemFormField();
							// 显示名称
							tempField.setDisplayName(field.getDisplayName());
							// 变量名
							tempField.setName(field.getName());
							// fields must map every view field name. A missing entry leaves wf
							// null and fails at getType.
							WorkitemField wf = (WorkitemField) fields
									.get(field.getName());
							WorkitemFieldType wft = wf.getType();

							// Datatype 8, or a name in dateColumns, selects date formatting. An
							// empty date value leaves setValue uncalled on the cell.
							if (wft.getDatatype() != 8
									&& !dateColumns.contains(field.getName())) {
								tempField.setValue(hs.get(key)
										.toString());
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
							// Systype 0 fields were first passed to
							// EntityUtils.setEntityListFieldValue together with the row and the
							// column key.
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
					// The ID column always yields a cell named id, so callers can find each row's
					// key even when the view hides it.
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
				// The tstay and curstay cells start without values. setStays fills them once the
				// stay times for this item are known.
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
				// is_Search false leaves the stays as raw millisecond strings. The row reaches
				// viewList only if it passes the timeStay bounds in map; otherwise it is dropped
				// from the returned page.
				setTstayAndCurStay(iEntityId, iItemId, list, map, false,
						viewList, arraySql, sortField, sortType);

			}

			// Counts the rows of the unsorted query, then setPageTotal records the totals for
			// getRowTotal and getPageTotal.
			StringBuffer pageSql = new StringBuffer();
			pageSql.append("select count(*) as rowTotal from (");
			pageSql.append(sql2.toString());
			pageSql.append(")");
			setPageTotal(dbm.executeQueryInt(pageSql.toString()), iPageSize);
		} catch (SQLException e) {
			// Both catch blocks print, log at fatal and rethrow the same exception unchanged.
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
		// Relation-list variant of the paged query with the same column set. The caller supplies
		// the extra where text and an ordering fragment. Rows are added directly, with no stay
		// cells and no stay filter.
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

		// relConditionStr is appended verbatim to the inner where clause, so it must begin with "
		// and " or be empty. A null value would be appended as the text null by StringBuffer.
		sql1.append(relConditionStr);
		sql.append("select *");
		sql.append(" from (" + sql1.toString() + ") wi");

		// relOrderby is appended to the outer query before sql2 copies it, so the count query
		// contains this fragment too.
		sql.append(relOrderby);

		// 用于统计总行数的sql
		sql2.append(sql);
		// 排序字段和方向只接受安全的取值
		if (sortField != null && !sortField.matches("[A-Za-z0-9_.]*"))
			sortField = "";
		if (!"asc".equalsIgnoreCase(sortType) && !"desc".equalsIgnoreCase(sortType))
			sortType = "";
		// An empty sort field falls back to order by id, placed after any relOrderby text.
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
				// Each row needs a numeric ID column, since parseInt runs on it for every row.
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
				// Each row list is added as built, in the order the database returned the rows.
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
		// Reads role and user pairs for one item from the entity's _access table. When none exist,
		// a single default row is built, so callers always get at least one entry.
		Vector result = new Vector();
		// The inline subquery resolves the user name only for users with delflag 0. A deleted user
		// gives no name in USERNAME.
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
				// Default row: ROLEID comes from getRoleP, or "0" when the entity type has no
				// principal role. USERID and USERNAME come from the caller's arguments.
				String roleid = getRoleP(dbm, iEntityId);
				ht.put("ROLEID", roleid == null ? "0" : roleid);
				ht.put("USERID", userId);
				ht.put("USERNAME", username);
				result.add(ht);
			}
		} catch (Exception e) {
			// Failures are printed and rethrown wrapped in a new Exception; nothing goes through
			// log here.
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
		// Returns the role id marked principal = 1 for the role type equal to iEntityId.
		// getSimpobjRoleAccess treats a null result as no such role.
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
		// Lists active, unnamed roles of role type 7 that hold a positive access level on some
		// function component whose sequencekey starts with 704. A null result is replaced by an
		// empty Vector so callers can iterate directly.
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
	
	
	
	/**
	 * 获取工作项列表数据 获取可以用于显示工作项列表的信息
	 * 
	 * @param view
	 *            WorkitemView 工作项视图
	 * @param pageStart
	 *            int 页面开始数据
	 * @param pageSize
	 *            int 页面大小
	 * @param sortField
	 *            String 排序字段
	 * @param sortOrder
	 *            String 排序序列
	 * @param fieldTypes
	 * @param searchParams
	 *            Hashtable 查询参数
	 * @return ArrayList 工作项列表-用于列表视图
	 * @throws Exception
	 * @throws NumberFormatException
	 */
	public ArrayList getWorkViewListData2(WorkitemView view, int pageStart,
			int pageSize, String sortField, String sortOrder,
			Hashtable fieldTypes, Hashtable searchParams,Hashtable extraSearch,
			HashMap params,int accessRole,String deptSql,HashMap<String, Object> treeParams) throws Exception {
		
		// Builds one page of fee list rows with relation, tree-view, access-right and principal
		// filtering. Each row becomes a list of cells. In tree views each row is also passed to
		// TreeViewRunDAO.addTreeViewField.
		ArrayList workitemList = new ArrayList();
		
		int entityid = view.getEntityid();
		
		// 是否为子实体，关系实体ID
		String relationEntity = (String) params.get("relationID");
		
		// Parent instance id that is spliced into the relation clause.
		String mainEntityIID = (String) params.get("mainEntityInstanseID");

		
		String sql_relation = "";
		
		// params must contain objectID and isMainEntity. Both are read unconditionally, and
		// toString on a missing value throws NullPointerException.
		int objectID = Integer.parseInt(params.get("objectID").toString()) ;
		
		
		String isRelationed = params.get("isMainEntity").toString();
		//是否为从实体的表单列表
		if(relationEntity != null && relationEntity.trim().length() != 0)
		{
			// Relation type "1" marks a dynamically configured relation, whose column name is
			// looked up through UserDAO. Any other type uses the clause from
			// getMainEntityRelationIDSql.
			Vector v = EntityRelationMappingUtil.getRelationInfo(dbm,relationEntity);
			if(v != null && v.size() != 0)
			{
				Hashtable row = (Hashtable)v.get(0);
				String type = row.get("RELATIONTYPE".toUpperCase()).toString();
				//如果是可动态配置
				if("1".equals(type))
				{
					UserDAO userdao = new UserDAO(dbm);
					String dbPropertyName = userdao.getRalationPropertyName(relationEntity, dbm);
					if(dbPropertyName != null && dbPropertyName.trim().length() != 0 )
					{
						// When isMainEntity is "0", the clause comes from getRelationEntitySQL.
						// Otherwise the child rows are filtered directly on their relation column
						// being equal to mainEntityIID.
						if("0".equals(isRelationed))
						{
							//主实体添加关联
							sql_relation = " and " + EntityRelationMappingUtil.getRelationEntitySQL(dbm, relationEntity,mainEntityIID,""+entityid,dbPropertyName);
						}
						else
						{	
							//判断该实体下是否存在新特性
							try
							{
								// Probe query: if feedetails_field lacks the relation column, the
								// select fails. The failure is replaced by a message asking
								// whether the entity's new properties were republished.
								dbm.executeQueryString("select "+dbPropertyName+" from feedetails_field");
							}
							catch(Exception e)
							{
								throw new Exception("确认实体新特性是否已经重新发布");
							}
							
							//子实体添加关联
							sql_relation = " and " + dbPropertyName.trim() + "=" + mainEntityIID;
						}
 						
					}
				}
				else
				{
					sql_relation = " and " + EntityRelationMappingUtil.getMainEntityRelationIDSql(dbm,relationEntity,mainEntityIID,""+objectID,isRelationed);
				}
			}
		}
		
		
		// A missing treeViewID or viewType counts as an empty string. An empty treeViewID means a
		// plain list; anything else means a tree view.
		String treeViewID = treeParams.get("treeViewID")==null?"":treeParams.get("treeViewID").toString();
		String vType = treeParams.get("viewType")==null?"":treeParams.get("viewType").toString();
		
		TreeViewRunDAO treeviewrundao = null;
     	// 通过工作项ID得到显示视图中的所有字段
		List wiViewFieldList;
		if("".equals(treeViewID))
		{
			wiViewFieldList = view.getFieldList();
		}
		else
		{
			treeviewrundao = new TreeViewRunDAO(dbm);
			wiViewFieldList =  treeviewrundao.getEntityViewField(treeViewID, String.valueOf(entityid));
		}
		
		// Tree views of type "1" take their columns from the entity's rstview view and drop the
		// requested sort field. Ordering then falls to the tree-view branch below.
		if(!"".equals(treeViewID) && "1".equals(vType))
		{
			String rstViewId = "rstview";
			WorkitemConfiguration config = new WorkitemConfiguration();
			WorkItem workitem1 = config.getWorkitem(entityid);
			WorkitemView rstview = workitem1.getView(rstViewId);
			wiViewFieldList = rstview.getFieldList();
			sortField = "";
		}
		
		
		
		StringBuffer sql = new StringBuffer();
		StringBuffer sql_out = new StringBuffer();
		// Same date-name list as the other list methods, plus occurdate, the fee's occurrence date
		// column.
		List dateType = new ArrayList(0) ;
		dateType.add("opendate") ;
		dateType.add("closedate") ;
		dateType.add("reqstartdate") ;
		dateType.add("reqfinishdate") ;
		dateType.add("planstartdate") ;
		dateType.add("planfinishdate") ;
		dateType.add("actualstartdate") ;
		dateType.add("actualfinishdate") ;
		// -- 记录创建日期
		dateType.add("createdate") ;
		// -- 记录最后修改日期
		dateType.add("modifydate") ;
		dateType.add("occurdate") ;
		
		/**
		 * 装载工作项属性字段
		 */
		
		sql.append("SELECT a.ID, a.entityid, a.code,a.NAME, a.description,");
	    sql.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		sql.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
	    sql.append("(select username from org_userinfo o1 where o1.userid = a.owner) as owner,");
		sql.append("(select username from org_userinfo o2 where o2.userid = a.creator) as creator,a.createdate,");
	    sql.append("(select username from org_userinfo o3 where o3.userid = a.modifyperson) as modifyperson,a.modifydate, ");
		sql.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
	    sql.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
	    // Fee-specific lookups: resource type name, cost subject name, and the phase name for
	    // stageid. A CASE then turns cost type codes 1, 2, 4 and 8 into labels and any other code
	    // into an empty string.
	    sql.append(" (SELECT name FROM CFG_RESOURCETYPE CFG where CFG.RESOURCETYPEID=a.RESOURCEsTYPE) as RESOURCEsTYPE,");

	    sql.append(" (select name  from cfg_financeaccountpara cff where cff.financetypeid=a.costsubject) as  costsubject,");
	    sql.append("(case a.costtype when '1' then '人力成本'  when '2' then '材料成本' when '4' then '一般费用' when '8' then '设备费用'  else ''  end  ) as costtype  ,");
	    sql.append(" (SELECT PHASENAME FROM PJ_PHASE pjph where pjph.phaseid = a.stageid  ) as stageid , ");
	    
	    
	    
	    WorkitemConfiguration config = new WorkitemConfiguration();
		WorkItem workitem = config.getWorkitem(entityid);
	    // principal is the user name of whoever holds the principal role of type 7 on this fee in
	    // feedetails_access. It is limited to roles with a positive level on a component whose
	    // sequencekey starts with 704. The outer query can filter on it.
	    sql.append("a.delflag,a.money,a.price,a.count,a.occurdate,(select username from org_userinfo o1 where o1.userid=" +
				"(select ba.userid from feedetails_access ba where ba.id=a.id and ba.roleid=" +
				"(select roleid from org_role where roletypeid=7 and principal=1 ) " +
				"and exists(select b.componentid from org_roleaccess b,org_functioncomponent c where b.roleid=ba.roleid and b.accesslevel>0 " +
				"and c.componentid=b.componentid and c.sequencekey like '704%')))principal,b.*");
		// The table name comes from the WorkitemConfiguration entry. The extension side b is
		// EntityFileSupporter's view rather than the plain _field table.
		sql.append(" FROM "+workitem.getSysTableName()+" a,");
		
		EntityFileSupporter supporter = new EntityFileSupporter(entityid);
		sql.append("(" + supporter.entityExtraView() + ") b");
		
		sql.append(" WHERE delflag = 0");
		sql.append(" AND a.ID = b.itemid");
		
		// sql_relation starts as the literal "" and is reassigned only when a relation clause was
		// built, so this identity test appends it only in that case.
		if(sql_relation != "")
			sql.append(sql_relation);
		
		// Parent-menu filtering applies only outside tree views. Here iid is appended as given,
		// not parsed.
		if("1".equals((String)params.get("loadmenudata")) && "".equals(treeViewID))
		{
			EntityRelation relation = (EntityRelation)params.get("relation");
			String iid = (String)params.get("iid");
			sql.append(" and b.").append(relation.getRPropName()).append("=").append(iid);
		}
		
		// principal is read and removed from searchParams, which changes the caller's Hashtable.
		// makeSearchCondition therefore skips it, and it filters the outer query's computed
		// principal column instead. A missing key throws in toString, and principal stays empty.
		String principal="";
		try{
           principal=searchParams.get("principal").toString();
		   searchParams.remove("principal");
		}catch(Exception e){
			principal="";
		}
		
		
		
		FinanceAccessChecker checker = new FinanceAccessChecker();
   	    // getAccessSQL returns a condition on a.id for the given accessRole, or null when no
   	    // restriction is added.
   	    String sql_cause = checker.getAccessSQL(dbm,entityid, accessRole, "a.id") ;
   	    
		if(null != sql_cause ){
			sql.append(" and (" + sql_cause);
			// deptSql must start with its own operator. With deptSql " in (3,5)" the clause
			// becomes "and (<access> or (departmentid in (3,5)))", so rows in those departments
			// are listed even when the access condition alone would exclude them.
			if(!"".equals(deptSql)){
				 sql.append(" or (departmentid"+deptSql+")");
			}
			sql.append(" )");		
		}
		
		this.makeSearchCondition(searchParams, sql) ;
		if(extraSearch!=null)
			this.makeSearchCondition(extraSearch, sql) ;
		
		sql_out.append("select *") ;
		// where 1=1 lets the optional principal condition be appended with a leading and.
		sql_out.append(" from ("+sql.toString()+") wi where 1=1");
		// The principal text follows the column name directly, so it must carry its own operator,
		// such as "= 'x'".
		if(principal!=null && principal.trim().length() != 0)
		  sql_out.append(" and principal ").append(principal);
		
		
		StringBuffer pagingSql = new StringBuffer() ;
		// pagingSql snapshots the query before ordering, so the count query below has no order by.
		pagingSql.append(sql_out);
		
		
		if("".equals(treeViewID))
		{
			if(!sortField.equals(""))
			{
				// orderByClause falls back to order by id when the field is not a plain
				// identifier, and drops any direction other than asc or desc.
				sql_out.append(orderByClause(sortField, sortOrder));
			}else
			{
				sql_out.append(" order by id");
			}
		}
		else
		{
			// Tree views always sort by name and ignore sortField.
			sql_out.append(" order by name");
		}
		
		Vector vCols = null;
		try{
		  log.info("工作项列表[sql]：" + sql_out.toString());
		  vCols = dbm.executeQueryVector4(sql_out.toString(), pageStart, pageSize);
			  
			// 进行数据遍历，得到每条工作项所有字段的信息
			for (Iterator iter = vCols.iterator(); iter.hasNext();) {
			  Hashtable col = (Hashtable) iter.next();
			
				/**
				 * 获取一条工作项数据
				 */
				Enumeration e = col.keys();
				
				// WoId is passed to addTreeViewField for tree-view rows.
				int WoId = Integer.parseInt(col.get("ID").toString());
				
				/**
				 * 装载工作项属性字段
				 */
				List wiFormFieldList = new ArrayList();
				while (e.hasMoreElements()) {
					String key = e.nextElement().toString(); // 数据库中的字段属性
					
					/**
					 * 在工作项视图中的字段属性上，装载其值
					 */
					for (int i = 0; i < wiViewFieldList.size(); i++) {
						WorkitemFormField viewField = (WorkitemFormField) wiViewFieldList.get(i);
						if(viewField.getName().equals("id".toUpperCase()))
							continue;
						// A view field whose upper-cased name equals the column key produces a
						// cell. Date-typed or date-named values are reformatted only when
						// non-empty.
						if (key.equals(viewField.getName().toUpperCase())) {
							/**
							 * 某个显示视图上的字段
							 */
							WorkitemFormField wiFormFieldDetail = new WorkitemFormField();
							//字段显示名称
							wiFormFieldDetail.setDisplayName(viewField.getDisplayName());
							//名称
							wiFormFieldDetail.setName(viewField.getName());
							//获取原字段的其他参数
							WorkitemField wField = (WorkitemField) fieldTypes.get(viewField.getName());
							//字段类型
							WorkitemFieldType wFieldType = wField.getType();
							//如果是日期型的字段或在dateType集合中，就标准化日期类型。
							if(wFieldType.getDatatype() == 8 || dateType.contains(viewField.getName()))
							{
								if(!col.get(key).toString().equals("")) {
									wiFormFieldDetail.setValue(DateUtil.convertStringToString2(col.get(key).toString()));
								}
							}
							else
							{
								wiFormFieldDetail.setValue(col.get(key).toString());
							}
                            
							
							wiFormFieldDetail.setWidth(viewField.getWidth());
							if(wField.getSystype() == 0)
							{
								EntityUtils.setEntityListFieldValue(wFieldType,wiFormFieldDetail,dbm,col,key,entityid,wiFormFieldDetail);
							}
							// In tree views not of type "1", the cell is renamed to the view
							// field's description.
							if(!"".equals(treeViewID) && !"1".equals(vType))
									wiFormFieldDetail.setName(viewField.getDescription());
							
							wiFormFieldList.add(wiFormFieldDetail);
						} 
						else if(!key.equals("ACCESSORIES")){
							if(key.equals("OWNER")){
								WorkitemFormField wiFormFieldDetail = new WorkitemFormField();
								//字段显示名称
								wiFormFieldDetail.setDisplayName("所有者");
								//名称
								wiFormFieldDetail.setName("owner");
								wiFormFieldDetail.setValue(col.get(key).toString());
								wiFormFieldDetail.setWidth("80");
								wiFormFieldList.add(wiFormFieldDetail);
								
							}
						}
					}
					if(key.equals("ID"))
					{
						WorkitemFormField wiFormFieldDetail = new WorkitemFormField();
						//字段显示名称
						wiFormFieldDetail.setDisplayName("记录ID");
						//名称
						wiFormFieldDetail.setName("id");
						wiFormFieldDetail.setValue(col.get(key).toString());
						wiFormFieldDetail.setWidth("80");
						wiFormFieldList.add(wiFormFieldDetail);
					}
				}
				
				// Tree-view rows get an extra TV_milestoneortask cell holding the row's OCCURDATE.
				// Only then are the row id, cells and treeParams passed to addTreeViewField.
				if(!"".equals(treeViewID))
				{
					WorkitemFormField wiFormFieldDetail = new WorkitemFormField();
					wiFormFieldDetail.setName("TV_milestoneortask");
					wiFormFieldDetail.setValue(col.get("OCCURDATE").toString());
					wiFormFieldList.add(wiFormFieldDetail);
					
					treeviewrundao.addTreeViewField(String.valueOf(WoId), wiFormFieldList,entityid,treeParams);
				}
				workitemList.add(wiFormFieldList);
			}
			
			// The total comes from the unsorted snapshot, so the count is the same whatever the
			// ordering.
			StringBuffer totalNumSql = new StringBuffer();
			totalNumSql.append("select count(*) as rowTotal ");
			totalNumSql.append("from (");
			totalNumSql.append(pagingSql.toString());
			totalNumSql.append(")");
			int totalNum = this.dbm.executeQueryInt(totalNumSql.toString()) ;
			
			/**调用计算页面总数方法*/
			this.setPageTotal(totalNum, pageSize) ;

		}catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		
		}catch (Exception e1) {
				e1.printStackTrace();
				log.fatal(e1.getMessage());
				throw e1;
		}
		return workitemList;
	}
	
	
	

	/**
	 * 获取工作项列表数据
	 * 获取可以用于显示工作项列表的信息 
	 * @param view
	 *            WorkitemView 工作项视图
	 * @param pageStart
	 *            int 页面开始数据
	 * @param pageSize
	 *            int 页面大小
	 * @param sortField
	 *            String 排序字段
	 * @param sortOrder
	 *            String 排序序列
	 * @param fieldTypes
	 * @param extraWhere
	 *            String 追加到内层查询的条件
	 * @param whereCause
	 *            String 追加到外层查询的条件
	 * @return ArrayList 工作项列表-用于列表视图
	 * @throws Exception
	 * @throws NumberFormatException 
	 * 
	 **/
	public ArrayList getWorkViewListData2ForRel(WorkitemView view, int pageStart,
			int pageSize, String sortField, String sortOrder,
			Hashtable fieldTypes,String extraWhere,String whereCause)
			throws Exception {

		// Paged list with caller-supplied filters. extraWhere goes inside the inner query and
		// whereCause right after the outer wi alias; both are appended verbatim.
		ArrayList workitemList = new ArrayList();
		StringBuffer sql = new StringBuffer();
		StringBuffer sql_out = new StringBuffer();
		List dateType = new ArrayList(0) ;
		dateType.add("opendate") ;
		dateType.add("closedate") ;
		dateType.add("reqstartdate") ;
		dateType.add("reqfinishdate") ;
		dateType.add("planstartdate") ;
		dateType.add("planfinishdate") ;
		dateType.add("actualstartdate") ;
		dateType.add("actualfinishdate") ;
		// -- 记录创建日期
		dateType.add("createdate") ;
		// -- 记录最后修改日期
		dateType.add("modifydate") ;
		
		// 获取工作项ID
		int WorkitemId = view.getEntityid();

		// 通过工作项ID得到显示视图中的所有字段
		List wiViewFieldList = view.getFieldList();

		/**
		 * 装载工作项属性字段
		 */
		sql.append("SELECT a.ID, a.entityid, a.code,a.NAME, a.description,");
	    sql.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		sql.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
	    sql.append("(select username from org_userinfo o1 where o1.userid = a.owner) as owner,");
		sql.append("(select username from org_userinfo o2 where o2.userid = a.creator) as creator,a.createdate,");
	    sql.append("(select username from org_userinfo o3 where o3.userid = a.modifyperson) as modifyperson,a.modifydate, ");
		sql.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
	    sql.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
	    WorkitemConfiguration config = new WorkitemConfiguration();
		WorkItem workitem1 = config.getWorkitem(WorkitemId);
	    sql.append("a.delflag,b.*");
		// The main and extension tables are the configured system table name and that name plus
		// _field.
		sql.append(" FROM "+workitem1.getSysTableName()+" a,"+workitem1.getSysTableName()+"_field b");
		sql.append(" WHERE delflag = 0");
		sql.append(" AND a.ID = b.itemid");
		sql.append(extraWhere);
		
		
		sql_out.append("select *") ;
		sql_out.append(" from ("+sql.toString()+") wi");
		// whereCause is placed directly after the alias wi, so it must begin with where, or be
		// empty, for the query to parse.
		sql_out.append(whereCause);
		
		StringBuffer pagingSql = new StringBuffer() ;
		// pagingSql copies the filtered query before ordering; it feeds the count query.
		pagingSql.append(sql_out);
		
		
		if(!sortField.equals("")){
			// sortField and sortOrder are appended as given, without passing through
			// orderByClause.
			sql_out.append(" order by " + sortField + " " + sortOrder);
		}else{
			sql_out.append(" order by id");
		}
		
		Vector vCols = null;
		try{
		  log.info("工作项列表[sql]：" + sql_out.toString());
		  vCols = dbm.executeQueryVector4(sql_out.toString(), pageStart, pageSize);
			
			// 进行数据遍历，得到每条工作项所有字段的信息
			for (Iterator iter = vCols.iterator(); iter.hasNext();) {
			  Hashtable col = (Hashtable) iter.next();
			/**
			 * 获取一条工作项数据
			 */
			Enumeration e = col.keys();
			
			// ID is parsed for every row, so the column must be present and numeric.
			int WoId = Integer.parseInt(col.get("ID").toString());
			/**
			 * 装载工作项属性字段
			 */
			List wiFormFieldList = new ArrayList();
			while (e.hasMoreElements()) {
				String key = e.nextElement().toString(); // 数据库中的字段属性
				/**
				 * 在工作项视图中的字段属性上，装载其值
				 */
				for (int i = 0; i < wiViewFieldList.size(); i++) {
					WorkitemFormField viewField = (WorkitemFormField) wiViewFieldList.get(i);
					if(viewField.getName().equals("accessories".toUpperCase()))
						continue;
					if(viewField.getName().equals("id".toUpperCase()))
						continue;
					if (key.equals(viewField.getName().toUpperCase())) {
						/**
						 * 某个显示视图上的字段
						 */
						WorkitemFormField wiFormFieldDetail = new WorkitemFormField();
						//字段显示名称
						wiFormFieldDetail.setDisplayName(viewField.getDisplayName());
						//名称
						wiFormFieldDetail.setName(viewField.getName());
						//获取原字段的其他参数
						WorkitemField wField = (WorkitemField) fieldTypes.get(viewField.getName());
						//字段类型
						WorkitemFieldType wFieldType = wField.getType();
						//如果是日期型的字段或在dateType集合中，就标准化日期类型。
						if(wFieldType.getDatatype() == 8 || dateType.contains(viewField.getName()))
						{
							if(!col.get(key).toString().equals("")) {
								wiFormFieldDetail.setValue(DateUtil.convertStringToString2(col.get(key).toString()));
							}
						}
						else
						{
							wiFormFieldDetail.setValue(col.get(key).toString());
						}
                        
						wiFormFieldDetail.setWidth(viewField.getWidth());
						if(wField.getSystype() == 0)
						{
							EntityUtils.setEntityListFieldValue(wFieldType,wiFormFieldDetail,dbm,col,key,WorkitemId,wiFormFieldDetail);
						}
						
						wiFormFieldList.add(wiFormFieldDetail);
					}else if(key.equals("OWNER")){
						WorkitemFormField wiFormFieldDetail = new WorkitemFormField();
						//字段显示名称
						wiFormFieldDetail.setDisplayName("所有者");
						//名称
						wiFormFieldDetail.setName("owner");
						wiFormFieldDetail.setValue(col.get(key).toString());
						wiFormFieldDetail.setWidth("80");
						wiFormFieldList.add(wiFormFieldDetail);
					}
				}
				if(key.equals("ID"))
				{
					WorkitemFormField wiFormFieldDetail = new WorkitemFormField();
					//字段显示名称
					wiFormFieldDetail.setDisplayName("记录ID");
					//名称
					wiFormFieldDetail.setName("id");
					wiFormFieldDetail.setValue(col.get(key).toString());
					wiFormFieldDetail.setWidth("80");
					wiFormFieldList.add(wiFormFieldDetail);
				}
			}
			
			// Each row list is added in database order. The cells inside follow Hashtable key
			// order.
			workitemList.add(wiFormFieldList);
		}
		
			StringBuffer totalNumSql = new StringBuffer();
			totalNumSql.append("select count(*) as rowTotal ");
			totalNumSql.append("from (");
			totalNumSql.append(pagingSql.toString());
			totalNumSql.append(")");
			int totalNum = this.dbm.executeQueryInt(totalNumSql.toString()) ;
			
			/**调用计算页面总数方法*/
			this.setPageTotal(totalNum, pageSize) ;
			
		}catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		
		}catch (Exception e1) {
				e1.printStackTrace();
				log.fatal(e1.getMessage());
				throw e1;
		}
		return workitemList;
	}

	/**
	 * 根据给定的工作类型和搜索条件得到工作列表数据
	 * @param sortField 排序字段
	 * @param sortOrder 排序方向
	 * @return 工作列表数据集合
	 */
	public ArrayList getWorkViewListData(WorkitemView clsView, String sortField, String sortOrder, Hashtable visibleFields, Hashtable querys,HashMap map) throws Exception
	{
		ArrayList finalRows = new ArrayList(); //返回的最终结果:一个 ArrayList 实例，ArrayList中的每个元素是一个 ArrayList 实例(代表一行记录),子 ArrayList 中的每个元素是 WorkitemFormField 实例，代表某个字段的定义
		// Passed to setTstayAndCurStay as the list of stay values, kept parallel to the rows
		// already in finalRows.
		ArrayList finalExtraRows=new ArrayList();//返回的权限shaixuan结果
		int entityID = clsView.getEntityid();
		List vfields = clsView.getFieldList(); //获取已定义的字段信息,是一个 WorkitemFormField 实例集合
		
		StringBuffer sql = new StringBuffer(); // 最终执行的SQL
		StringBuffer countSQL = new StringBuffer(); //查询总记录数的sql
		
		//日期字段
		List dateFormFields = new ArrayList(0); 
		
		dateFormFields.add("opendate");
		dateFormFields.add("closedate");
		dateFormFields.add("reqstartdate");
		dateFormFields.add("reqfinishdate");
		dateFormFields.add("planstartdate");
		dateFormFields.add("planfinishdate");
		dateFormFields.add("actualstartdate");
		dateFormFields.add("actualfinishdate");
		dateFormFields.add("assigndate");
		dateFormFields.add("createdate");
		dateFormFields.add("modifydate");
		
		//构造SQL,取出基础数据
		StringBuffer selectSql = new StringBuffer();
	
		selectSql.append("SELECT a.ID, a.entityid, a.code,");
		selectSql.append("a.NAME, a.description, ");
	
		selectSql.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		selectSql.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		
		selectSql.append("(select username from org_userinfo o1 where o1.userid = a.owner) as owner,");
		selectSql.append("(select username from org_userinfo o2 where o2.userid = a.assignto) as assignto,");
		selectSql.append("a.assigndate, ");
		selectSql.append("(select username from org_userinfo o3 where o3.userid = a.creator) as creator,");

		selectSql.append("a.createdate,");
		selectSql.append("(select username from org_userinfo o4 where o4.userid = a.modifyperson) as modifyperson,");
	
		selectSql.append("a.modifydate, ");
		selectSql.append("(select username from org_userinfo o5 where o5.userid = a.opener) as opener,");
		selectSql.append("a.opendate, ");
		selectSql.append("(select username from org_userinfo o6 where o6.userid = a.closer) as closer,");
		selectSql.append("a.closedate,");
		selectSql.append("decode(a.pri,0,'高',1,'中','低') as pri,");
		selectSql.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		selectSql.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
		selectSql.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
		selectSql.append("a.reqstartdate, a.reqfinishdate,");
		selectSql.append("a.reqworktime, a.planstartdate,");
		selectSql.append("a.planfinishdate, a.planworktime,");
		selectSql.append("a.completepercent, a.actualstartdate,");
		selectSql.append("a.actualfinishdate, a.actualworktime,");

		//风险特有的字段
		if (String.valueOf(entityID).equals(WorkitemConfiguration.OBJTYPE_RISK)) {
			//风险的属性
			selectSql
					.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
			selectSql
					.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
			selectSql
					.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
			
		
			selectSql.append("a.influence,");
		}

		selectSql.append("a.delflag,b.*");

		selectSql.append(" FROM " + getSysTableName(dbm, entityID) + " a,"
				+ getSysTableName(dbm, entityID) + "_field b");
		selectSql.append(" WHERE delflag = 0 AND a.ID = b.itemid");
	
		// Only querys narrows this list. There is no paging, so every matching row is loaded.
		makeSearchCondition(querys, selectSql);
		
		//构造排序条件
		
		sql.append("select *");
		sql.append(" from (" + selectSql.toString() + ") wi");
		// Sorting on tstay or curstay leaves the SQL unordered. The stay values are computed per
		// row, and sortListByStay inserts each row in order.
		if (sortField.equals("") || sortField.equals("tstay")
				|| sortField.equals("curstay")) {
			//没有指定排序字段
			if (sortField.equals("tstay") || sortField.equals("curstay")) {// 按停留时间排序时不在SQL中排序
			} else {
				// 没有指定排序字段
				sql.append(" order by id");
			}
		} else {
			// Other sort fields go through orderByClause's identifier check.
			sql.append(orderByClause(sortField, sortOrder));
		}
		Object rsReturn = null;
		try
		{
			log.info("工作项列表[sql]：" + sql.toString());
			// executeQueryVector3 takes no paging arguments. The whole result is read, and this
			// method does not update pageTotal or rowTotla.
			Vector rsValue = dbm.executeQueryVector3(sql.toString()); //所有的工作记录
			
			Iterator iterator = rsValue.iterator();
			 //select 过程结束
			while (iterator.hasNext())
			{
				Hashtable aRow = (Hashtable) iterator.next();
				int id = Integer.parseInt(aRow.get("ID").toString());
				List row = new ArrayList();
				int num = 1;
				// This variant walks the view fields in view order, so cells follow the view
				// definition rather than Hashtable key order.
				for (int i = 0; i < vfields.size(); i++)
				{
					WorkitemFormField visbaleWI = (WorkitemFormField) vfields.get(i); // 获取视图中包含的工作项字段
					String fieldName = visbaleWI.getName().toUpperCase();
					
					if (fieldName.equals("accessories".toUpperCase()) || fieldName.equals("id"
					                                       .toUpperCase())){ //如果是附件字段或id字段,则不进行下一列
						continue;
					}
					//判断当前停留时间与停留时间is_tstay,is_curstay
					if (fieldName.equals("tstay"
							.toUpperCase())
							|| fieldName
									.equals("curstay"
											.toUpperCase())) {
						// A tstay or curstay view field becomes a placeholder cell of width 80
						// with no value; setStays fills it later.
						WorkitemFormField wff = new WorkitemFormField();
						wff.setDisplayName(visbaleWI.getDisplayName());
						wff.setName(visbaleWI.getName());
						wff.setWidth("80");
						row.add(wff);
						continue;
					} 
					WorkitemFormField field = new WorkitemFormField();
					field.setDisplayName(visbaleWI.getDisplayName());
					field.setName(visbaleWI.getName());

					// visibleFields must map every remaining view field name, or getType fails on
					// null.
					WorkitemField wif = (WorkitemField) visibleFields.get(visbaleWI.getName());
					WorkitemFieldType type = wif.getType(); //类型

					if (type.getDatatype() == 8 || dateFormFields.contains(visbaleWI.getName())) // 如果是日期字段
					{

						// The row must contain the upper-cased column for every view field; a
						// missing key fails on toString.
						if (!aRow.get(fieldName).toString().equals(""))//如果不为空的话
						{
							
							String gettime=aRow.get(fieldName).toString();

							field
									.setValue(DateUtil
											.convertStringToString2(gettime));
						}
					} else
					{
						// 如果不是时间类型字段
						field.setValue(aRow.get(fieldName).toString());
					}
					field.setWidth(visbaleWI.getWidth());
					// 处理组件字段
					if (wif.getSystype() == 0) // 系统自定义类型
					{
						EntityUtils.setEntityListFieldValue(type, field, dbm, aRow, fieldName, entityID, field);
					}
					row.add(field);
				}
				// is_Search true renders the stays as days and hours. Rows failing the timeStay
				// bounds in map are left out of finalRows.
				setTstayAndCurStay(entityID,id,row,map,true,finalRows,finalExtraRows,sortField,sortOrder);
			}
		} catch (SQLException se)
		{
			se.printStackTrace();
			log.fatal(se.getMessage());
			throw se;
		} catch (Exception e)
		{
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		
		return finalRows;
	}

	/**
	 * 构造排序子句,排序字段须为列名,排序方向须为 asc 或 desc
	 */
	private static String orderByClause(String sortField, String sortOrder) {
		if (sortField == null || !sortField.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
			return " order by id";
		}
		String order = sortOrder == null ? "" : sortOrder.trim();
		if (!order.equalsIgnoreCase("asc") && !order.equalsIgnoreCase("desc")) {
			order = "";
		}
		return " order by " + sortField + " " + order;
	}

	  /*
	   *  根据工作列表视图的定义，获取每条工作记录各个字段信息
	   */
  public ArrayList getWorkViewListDataForRelation(
    	WorkitemView clsView, 
				String sortField,
				String sortOrder, 
				Hashtable fieldRoles,
				String addCondition,
				String orderStatement) throws Exception {

		// Unpaged relation list. addCondition extends the inner where clause, orderStatement
		// follows the outer alias, and then an order by is added. Rows are mapped in view order
		// with no stay handling.
		ArrayList rows = new ArrayList();
		int objectid = clsView.getEntityid();
		List vfields = clsView.getFieldList();
		
		StringBuffer sql = new StringBuffer();
		StringBuffer countSQL = new StringBuffer();

		// SETP: 构造SQL, 取出基础数据
		List dateFormFields = new ArrayList(0);

		dateFormFields.add("opendate");
		dateFormFields.add("closedate");
		dateFormFields.add("reqstartdate");
		dateFormFields.add("reqfinishdate");
		dateFormFields.add("planstartdate");
		dateFormFields.add("planfinishdate");
		dateFormFields.add("actualstartdate");
		dateFormFields.add("actualfinishdate");
		dateFormFields.add("assigndate");
		dateFormFields.add("createdate");
    dateFormFields.add("modifydate");

		StringBuffer selectSql = new StringBuffer();

		selectSql.append("SELECT a.ID, a.entityid, a.code,");
		selectSql.append("a.NAME, a.description, ");

		selectSql.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		selectSql.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		
		selectSql.append("(select username from org_userinfo o1 where o1.userid = a.owner) as owner,");
		selectSql.append("(select username from org_userinfo o2 where o2.userid = a.assignto) as assignto,");
		selectSql.append("a.assigndate, ");
		selectSql.append("(select username from org_userinfo o3 where o3.userid = a.creator) as creator,");

		selectSql.append("a.createdate,");
		selectSql.append("(select username from org_userinfo o4 where o4.userid = a.modifyperson) as modifyperson,");
	
		selectSql.append("a.modifydate, ");
		selectSql.append("(select username from org_userinfo o5 where o5.userid = a.opener) as opener,");
		selectSql.append("a.opendate, ");
		selectSql.append("(select username from org_userinfo o6 where o6.userid = a.closer) as closer,");
		selectSql.append("a.closedate,");
		selectSql.append("decode(a.pri,0,'高',1,'中','低') as pri,");
		selectSql.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		selectSql.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
		selectSql.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
		selectSql.append("a.reqstartdate, a.reqfinishdate,");
		selectSql.append("a.reqworktime, a.planstartdate,");
		selectSql.append("a.planfinishdate, a.planworktime,");
		selectSql.append("a.completepercent, a.actualstartdate,");
		selectSql.append("a.actualfinishdate, a.actualworktime,");

		if (String.valueOf(objectid).equals(WorkitemConfiguration.OBJTYPE_RISK)) {
			//风险的属性
			selectSql
					.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
			selectSql
					.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
			selectSql
					.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
			
			selectSql.append("a.influence,");
		}

		selectSql.append("a.delflag,b.*");

		selectSql.append(" FROM " + getSysTableName(dbm, objectid) + " a,"
				+ getSysTableName(dbm, objectid) + "_field b");
		selectSql.append(" WHERE delflag = 0 AND a.ID = b.itemid");
		selectSql.append(addCondition);

		sql.append("select *");
		sql.append(" from (" + selectSql.toString() + ") wi");

		// orderStatement sits between the alias wi and the generated order by, so it suits a where
		// fragment.
		sql.append(orderStatement);
		if (!sortField.equals("")) {
			sql.append(orderByClause(sortField, sortOrder));
		} else {
			sql.append(" order by id");
		}

		Object rsReturn = null;
		try {
			log.info("工作项列表[sql]：" + sql.toString());
			Vector rsValue = dbm.executeQueryVector3(sql.toString());

			Iterator iterator = rsValue.iterator();

			while (iterator.hasNext()) {
				Hashtable aRow = (Hashtable) iterator.next();
				// Each row's ID is parsed, so a missing or non-numeric ID fails the whole call.
				int id = Integer.parseInt(aRow.get("ID").toString());
				List row = new ArrayList();

				for (int i = 0; i < vfields.size(); i++) {
					WorkitemFormField visbaleWI = (WorkitemFormField) vfields
							.get(i); 
					String fieldName = visbaleWI.getName().toUpperCase();
					if (fieldName.equals(
							"accessories"
									.toUpperCase()) || fieldName.equals("id"
									    .toUpperCase())) { // 如果是附件字段或id字段,则不进行下一列
						continue;
					}
					WorkitemFormField field = new WorkitemFormField();
					field.setDisplayName(visbaleWI.getDisplayName());
					field.setName(visbaleWI.getName());

					WorkitemField wif = (WorkitemField) fieldRoles.get(visbaleWI
							.getName());
					WorkitemFieldType type = wif.getType(); 

					if (type.getDatatype() == 8 || dateFormFields.contains(visbaleWI.getName())) {

						if (!aRow.get(fieldName).toString().equals("")) {
							field.setValue(DateUtil.convertStringToString2(aRow
									.get(fieldName).toString()));
						}
					} else {

						field.setValue(aRow.get(fieldName).toString());
					}
					field.setWidth(visbaleWI.getWidth());

					if (wif.getSystype() == 0) {
						EntityUtils.setEntityListFieldValue(type, field, dbm, aRow, fieldName, objectid, field);
					}
					row.add(field);
				}
				rows.add(row);
			}
		} catch (SQLException se) {
			se.printStackTrace();
			log.fatal(se.getMessage());
			throw se;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}

		return rows;
	}
  
  /**
	 * 根据给定的工作类型和搜索条件得到工作列表数据,带有权限过滤
	 * 
	 * @param sortField
	 *            排序字段
	 * @param sortOrder
	 *            排序方向
	 * @return 工作列表数据集合 考虑操作员的权限的过虑权限过滤
	 * @throws SQLException
	 */
	public ArrayList getWorkViewListData2(WorkitemView clsView,
			String sortField, String sortOrder, Hashtable visibleFields,
			Hashtable querys,HashMap map,int pid, String userDeptID) throws Exception {
		ArrayList finalRows = new ArrayList(); //返回的最终结果:一个 ArrayList
												// 实例，ArrayList中的每个元素是一个
												// ArrayList
												// 实例(代表一行记录),子 ArrayList 中的每个元素是 WorkitemFormField
												// 实例，代表某个字段的定义
		int entityID = clsView.getEntityid();
		List vfields = clsView.getFieldList(); //获取已定义的字段信息,是一个 WorkitemFormField 实例集合

		StringBuffer sql = new StringBuffer(); // 最终执行的SQL
		StringBuffer countSQL = new StringBuffer(); //查询总记录数的sql

		//日期字段
		List dateFormFields = new ArrayList(0); 
		dateFormFields.add("opendate");
		dateFormFields.add("closedate");
		dateFormFields.add("reqstartdate");
		dateFormFields.add("reqfinishdate");
		dateFormFields.add("planstartdate");
		dateFormFields.add("planfinishdate");
		dateFormFields.add("actualstartdate");
		dateFormFields.add("actualfinishdate");
		dateFormFields.add("createdate");
		dateFormFields.add("modifydate");
		// occurdate is the fee's occurrence date and is added to the date-formatted names.
		dateFormFields.add("occurdate");
	     
		//构造SQL,取出基础数据
		StringBuffer selectSql = new StringBuffer();
		// relationID and mainEntityInstanseID come from map. objectID must be present and numeric
		// because it is parsed unconditionally.
		String relationid=(String)map.get("relationID");//关系的标识
		String mainEntityID=(String)map.get("mainEntityInstanseID");//主实体实例的标识
		
		int objectid=Integer.parseInt(map.get("objectID").toString());
		String relationSql="";
		if(relationid!=null && relationid.trim().length()!=0){
			Vector relationV = EntityRelationMappingUtil.getRelationInfo(dbm, relationid);
			if(relationV!=null&&relationV.size()!=0){
				Hashtable relation=(Hashtable)relationV.get(0);
				String relationtype=relation.get("relationType".toUpperCase()).toString();
				// For dynamic relations (type "1"), the column is probed on feedetails_field, and
				// the child rows are filtered on that column equal to mainEntityID. Other types
				// use getMainEntityRelationIDSql with isMainEntity.
				if("1".equals(relationtype)){
					UserDAO userdao=new UserDAO(dbm);
				String	ralationPropertyName=userdao.getRalationPropertyName(relationid,dbm);
					try{
						if(ralationPropertyName !=null&&ralationPropertyName.trim().length()!=0){
						dbm.executeQueryString("select "+ralationPropertyName+" from feedetails_field");
						}
					}catch(Exception e){
						throw new Exception("确认实体新特性是否已经重新发布");
					}
		//			如果生成的关系属性不是null且不是空字符的话，就执行下面的语句
					if(ralationPropertyName !=null&&ralationPropertyName.trim().length()!=0){
					relationSql=" and "+ralationPropertyName.trim()+"="+mainEntityID;
					}
				}
				else{
				String isMainEntity=	map.get("isMainEntity").toString();
					relationSql=" and "+EntityRelationMappingUtil.getMainEntityRelationIDSql(dbm, relationid,mainEntityID , objectid+"", isMainEntity);
				}
			}
		}
		selectSql.append("SELECT a.ID, a.entityid, a.code,");
		selectSql.append("a.NAME, a.description, ");
		selectSql.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		selectSql.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");		
		selectSql.append("(select username from org_userinfo o1 where o1.userid = a.owner) as owner, ");
		selectSql.append("(select username from org_userinfo o2 where o2.userid = a.creator) as creator,");
		selectSql.append("a.createdate, ");
		selectSql.append("(select username from org_userinfo o3 where o3.userid = a.modifyperson) as modifyperson,");
		selectSql.append("a.modifydate, ");
		selectSql.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		selectSql.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid, ");
		
    //关联资源类别名称表
		selectSql.append(" (SELECT name FROM CFG_RESOURCETYPE CFG where CFG.RESOURCETYPEID=a.RESOURCEsTYPE) as RESOURCEsTYPE,");
		selectSql.append(" (select name  from cfg_financeaccountpara cff where cff.financetypeid=a.costsubject) as  costsubject,");
		selectSql.append("  (SELECT PHASENAME  FROM PJ_PHASE pjph WHERE pjph.phaseid = a.stageid AND pjph.PHASEORSTEP =0 AND pjph.DELFLAG =0  ) as stageid, ");
		selectSql.append("(case a.costtype when '1' then '人力成本' " +
				" when '2' then '材料成本' when '4' then '一般费用' when '8' then '设备费用'  else ''  end  ) as costtype  ,");
	// principal resolves the user holding the principal role of type 7 on this fee. This query has
	// no 704 component check.
	selectSql.append("a.delflag,a.money,a.price,a.count,a.occurdate,(select username from org_userinfo o1 where o1.userid=(select ba.userid from feedetails_access ba where ba.id=a.id and ba.roleid=(select roleid from org_role where roletypeid=7 and " +
			"principal=1)))principal,b.*");
		selectSql.append(" FROM " + getSysTableName(dbm, entityID) + " a,"); 
		EntityFileSupporter efs = new EntityFileSupporter(entityID);
		selectSql.append("(" + efs.entityExtraView() + ") b");

		selectSql.append(" WHERE delflag = 0 AND a.ID = b.itemid");
		//判断关系的ID
		if(relationSql!=""){
			selectSql.append(relationSql);
		}
		// principal is taken out of querys, changing the caller's table, so it is applied to the
		// outer query's computed column. A missing key is caught and leaves it empty.
		String wherePrincipal="";
		try{
		 wherePrincipal = querys.get("principal").toString();
		 querys.remove("principal");
		}catch(Exception e){}
		FinanceAccessChecker field2Purview= new FinanceAccessChecker();
		// A null accessSQL means no restriction. Otherwise userDeptID, which must carry its own
		// operator, widens it with an or on departmentid.
		String accessSQL=field2Purview.getAccessSQL(dbm,entityID,pid,"a.id");
			if (null!=accessSQL) //如果实现接口返回了新的过滤条件,则作为总过滤条件一部分.

			{   // 拼接上权限不能少
				selectSql.append(" and (" + accessSQL);
				if(!"".equals(userDeptID)){
				selectSql.append(" or (departmentid" + userDeptID+")");
				}
				selectSql.append(" )");

			}
		
			
		makeSearchCondition(querys, selectSql);
		//构造排序条件
		sql.append("select *");
		sql.append(" from (" + selectSql.toString() + ") wi");
		// where 1=1 lets the principal condition follow with a leading and.
		sql.append(" where 1=1 ");
		if(wherePrincipal!=null&&wherePrincipal.trim().length()!=0){
			sql.append(" and principal "+wherePrincipal);
		}
		if (!sortField.equals("")) {
			sql.append(orderByClause(sortField, sortOrder));
		} else {
			sql.append(" order by id");
		}
		
		Object rsReturn = null;
		try {
			log.info("工作项列表[sql]：" + sql.toString());
			Vector rsValue = dbm.executeQueryVector3(sql.toString()); //所有的工作记录

			Iterator iterator = rsValue.iterator();
			 //select 过程结束
			while (iterator.hasNext()) {
				Hashtable aRow = (Hashtable) iterator.next();
				int id = Integer.parseInt(aRow.get("ID").toString());
				List row = new ArrayList();
				for (int i = 0; i < vfields.size(); i++) {
					WorkitemFormField visbaleWI = (WorkitemFormField) vfields.get(i); // 获取视图中包含的工作项字段
					String fieldName = visbaleWI.getName().toUpperCase(); 
					// This variant skips id and NAMEROLE view fields, but not accessories.
					if (fieldName.equals("id".toUpperCase()) || fieldName.equals("NAMEROLE")) { //id 和 NAMEROLE 字段不显示
						continue;
					}
					WorkitemFormField field = new WorkitemFormField();
					field.setDisplayName(visbaleWI.getDisplayName());
					field.setName(visbaleWI.getName());

					WorkitemField wif = (WorkitemField) visibleFields.get(visbaleWI.getName());
					WorkitemFieldType type = wif.getType(); //类型

					if (type.getDatatype() == 8 || dateFormFields.contains(visbaleWI.getName())) // 如果是日期字段
					{

						if (!aRow.get(fieldName).toString().equals(""))//如果不为空的话
						{

							String gettime = aRow.get(fieldName).toString();

							field.setValue(DateUtil.convertStringToString2(gettime));
						}
					} else {
						// 如果不是时间类型字段
						field.setValue(aRow.get(fieldName).toString());
					}
					field.setWidth(visbaleWI.getWidth());
					// 处理组件字段
					if (wif.getSystype() == 0) // 系统自定义类型
					{
						EntityUtils.setEntityListFieldValue(type, field, dbm, aRow, fieldName, entityID, field);
					}					
					row.add(field);
				}
				finalRows.add(row);
			}
		} catch (SQLException se) {
			se.printStackTrace();
			log.fatal(se.getMessage());
			throw se;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return finalRows;
	}

	
	/**
	 * 获得工作项关联时，列表界面显示所需之数据
	 * @param wv
	 * @param sortField
	 * @param sortType
	 * @param htWorkFld
	 * @param sqlCustom
	 * @param sqlBottom
	 * @return
	 * @throws Exception
	 */
	public ArrayList getWorkViewListData2ForRelation(WorkitemView wv,String sortField,String sortType,Hashtable htWorkFld,String sqlCustom,
			String sqlBottom) throws Exception {
		// Unpaged relation list over the main and _field tables. sqlCustom extends the inner where
		// clause and sqlBottom follows the outer alias. Sort field and direction are appended as
		// given. Each row keeps view order, minus accessories, id and NAMEROLE.
		ArrayList LList = new ArrayList();
		int entityid = wv.getEntityid();
		
		List fList = wv.getFieldList();
		StringBuffer sbuSql = new StringBuffer();// 外层查询语句
		StringBuffer sbuSql02 = new StringBuffer();// 列表数据查询语句
		List dateFieldList = new ArrayList(0);
		dateFieldList.add("opendate");
		dateFieldList.add("closedate");
		dateFieldList.add("reqstartdate");
		dateFieldList.add("reqfinishdate");
		dateFieldList.add("planstartdate");
		dateFieldList.add("planfinishdate");
		dateFieldList.add("actualstartdate");
		dateFieldList.add("actualfinishdate");
		dateFieldList.add("createdate");
		dateFieldList.add("modifydate");
		sbuSql02.append("SELECT a.ID, a.entityid, a.code,");
		sbuSql02.append("a.NAME, a.description, ");
		sbuSql02.append("(SELECT classname from workprocess wp where ");
		sbuSql02.append("wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		sbuSql02.append("(select statname from workprocess_stat ws ");
		sbuSql02.append("where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		sbuSql02.append("(select username from org_userinfo o1 ");
		sbuSql02.append("where o1.userid = a.owner) as owner, ");
		sbuSql02.append("(select username from org_userinfo o2 where o2.userid = a.creator) as creator,");
		sbuSql02.append("a.createdate, ");
		sbuSql02.append("(select username from org_userinfo o3 where o3.userid = a.modifyperson) as modifyperson,");
		sbuSql02.append("a.modifydate, ");
		sbuSql02.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		sbuSql02.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid, ");
		sbuSql02.append("a.delflag,b.*");
		sbuSql02.append(" FROM " + getSysTableName(dbm,entityid)
				+ " a," + getSysTableName(dbm,entityid) + "_field b");
		sbuSql02.append(" WHERE delflag = 0 AND a.ID = b.itemid");
		sbuSql02.append(sqlCustom);
		
		sbuSql.append("select *");
		sbuSql.append(" from (" + sbuSql02.toString() + ") wi");
		sbuSql.append(sqlBottom);
		if (!sortField.equals("")) {
			sbuSql.append(" order by " + sortField + " " + sortType);
		} else
			sbuSql.append(" order by id");

		Vector vteRS02 = new Vector();
		try {
			log.info("工作项列表[sql]：" + sbuSql.toString());
			vteRS02 = dbm.executeQueryVector3(sbuSql.toString());
			for (Enumeration eu = vteRS02.elements(); eu.hasMoreElements();) {
				Hashtable htRT = (Hashtable) eu.nextElement();
				// Parsing ID makes a row without a numeric ID fail the whole call.
				Integer.parseInt(htRT.get("ID").toString());
				List fLst = new ArrayList();
				
				for (int i = 0; i < fList.size(); i++) {
					WorkitemFormField wff = (WorkitemFormField) fList.get(i);
					String wffName = wff.getName().toUpperCase();
					if (
							!wffName.equals(
									"accessories".toUpperCase())
							&& !wffName.equals(
									"id".toUpperCase())
						//排除角色字段
						&& !wffName.equals("NAMEROLE")
						) {
						WorkitemFormField wffTemp = new WorkitemFormField();
						wffTemp.setDisplayName(wff.getDisplayName());
						wffTemp.setName(wff.getName());
						WorkitemField wf = (WorkitemField) htWorkFld.get(wff.getName());
						WorkitemFieldType wfty = wf.getType();
						// 数据类型8为日期类型
						if (wfty.getDatatype()== 8||dateFieldList.contains(wff.getName())) { 
							if (!htRT.get(wffName).toString().equals("")) {
								wffTemp.setValue(DateUtil
										.convertStringToString2(htRT.get(wffName).toString()));
							}
						} else {
							wffTemp.setValue(htRT.get(wffName).toString());
						}
						wffTemp.setWidth(wff.getWidth());
						if (wf.getSystype() == 0) {
							EntityUtils.setEntityListFieldValue(wfty, wffTemp, dbm, htRT, wffName, entityid, wffTemp);
						}
						fLst.add(wffTemp);
					}
				}

				LList.add(fLst);
			}
		} catch (SQLException se) {
			se.printStackTrace();
			log.fatal(se.getMessage());
			throw se;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}

		return LList;
	}
	
	/**
	 * Appends each entry of param as " and " + key + value. Key objstat with value "=3" adds "and
	 * objstat=3"; key name with value " like '%a%'" adds "and name like '%a%'". Values therefore
	 * carry their own operator and quoting, and the entries follow Hashtable enumeration order. A
	 * null param throws NullPointerException, which the catch rethrows unchanged.
	 */
	private void makeSearchCondition(Hashtable param,StringBuffer sbuSql) throws Exception
	{
		try{
			Enumeration enumParam=param.keys();
			while(enumParam.hasMoreElements())
			{
				String key=enumParam.nextElement().toString();
				sbuSql.append( " and "+key+param.get(key).toString());
			}
		}catch(Exception e){
			throw e;
		}
	} 
	
	/**
	 * 
	 * @param objType 对象类型ID
	 * @param itemId 工作项ID
	 * @param form
	 * @param htWorkFld
	 * @return WorkitemForm
	 * @throws Exception
	 */
	public WorkitemForm getWorkItemData(int objType,int itemId,WorkitemForm form, Hashtable htWorkFld)
			throws Exception {
		// Fills the form for one item. For each section it clears every field, runs the item
		// query, and copies each matching column into its field through
		// EntityUtils.setEntityFieldValue. It then writes the stay times into the section's tstay
		// and curstay fields. The same form object is returned.
		try {
			List sections = form.getSections();
			for (int s = 0; s < sections.size(); s++) {
				WorkitemFormSection section = (WorkitemFormSection) sections
						.get(s);
				List fList = section.getFieldList();
				// 初始化
				// 清理上次的值[重要]
				for (int i = 0; i < fList.size(); i++) {
					// Each field's value becomes empty and its hidden value "0", so fields with no
					// matching column keep those.
					WorkitemFormField wff = (WorkitemFormField) fList.get(i);
					wff.setValue("");
					wff.setHidvalue("0");
				}
				// Reference fields. The query below returns each of them both as an id column and
				// as a *_name display column.
				ArrayList entityFields = new ArrayList(0);
				entityFields.add("owner");	//责任人
				entityFields.add("assignto");	//指派于
				entityFields.add("closer");	//关闭人
				entityFields.add("opener");	//打开人
				entityFields.add("projectid");	//项目
				entityFields.add("departmentid"); //部门
				entityFields.add("phaseid"); //阶段
				List dateFieldList = new ArrayList(0);
				dateFieldList.add("opendate");	//打开日期
				dateFieldList.add("closedate");	//关闭日期
				dateFieldList.add("reqstartdate");	//要求开始日期
				dateFieldList.add("reqfinishdate");	//要求完成日期
				dateFieldList.add("planstartdate");	//计划开始日期
				dateFieldList.add("planfinishdate");	//计划完成日期
				dateFieldList.add("actualstartdate");	//实际开始日期
				dateFieldList.add("actualfinishdate");	// 实际完成日期
				dateFieldList.add("assigndate");		//指派日期
				dateFieldList.add("createdate");
				dateFieldList.add("modifydate");	//修改日期
 
				// 取得对应对应工作项的数据
				StringBuffer sql = new StringBuffer();
				
				sql.append("SELECT a.ID, a.entityid, a.code,");
				sql.append("a.NAME, a.description, ");
				sql
						.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
				sql
						.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
				// Unlike the list queries, the raw id is kept alongside a _name column, so the
				// form can hold both the id and its display text.
				sql.append("a.owner,");
				sql
						.append("(select username from org_userinfo o1 where o1.userid = a.owner) as owner_name,");
				sql.append("a.assignto,");
				sql
						.append("(select username from org_userinfo o2 where o2.userid = a.assignto) as assignto_name,");
				sql.append("a.assigndate, ");
				sql
						.append("(select username from org_userinfo o3 where o3.userid = a.creator) as creator,");
				sql.append("a.createdate,");
				sql
						.append("(select username from org_userinfo o4 where o4.userid = a.modifyperson) as modifyperson,");
				sql.append("a.modifydate, ");
				sql.append("a.opener,");
				sql
						.append("(select username from org_userinfo o5 where o5.userid = a.opener) as opener_name,");
				sql.append("a.opendate, ");
				sql.append("a.closer,");
				sql
						.append("(select username from org_userinfo o6 where o6.userid = a.closer) as closer_name,");
				sql.append("a.closedate,");
				sql.append("a.pri,");
				sql.append("decode(a.pri,0,'高',1,'中','低') as pri_name,");
				sql.append("a.projectid,");
				sql
						.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,");
				sql.append("a.departmentid,");
				sql
						.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,");
				//加入阶段ID和阶段名称

				sql.append("a.phaseid,");
				sql
						.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid_name,");
				sql.append("a.reqstartdate, a.reqfinishdate,");
				sql.append("a.reqworktime, a.planstartdate,");
				sql.append("a.planfinishdate, a.planworktime,");
				sql.append("a.completepercent, a.actualstartdate,");
				sql.append("a.actualfinishdate, a.actualworktime,");
				// Risk entities add raw probability, aftereffect, influence and timeframework
				// values, without the dictionary lookups the lists use.
				if(String.valueOf(objType).equals(WorkitemConfiguration.OBJTYPE_RISK))
					sql.append("a.probability, a.aftereffect, a.influence, a.timeframework,");
				sql.append("a.delflag,b.*");
				
				sql.append(" FROM "
						+ getSysTableName(dbm,objType)
						+ " a,"
						+ getSysTableName(dbm,objType)
						+ "_field b");
				// itemId is an int, so the quoted literal holds digits only.
				sql.append(" WHERE delflag = 0 and a.id = '" + itemId + "'");
				sql.append(" AND a.ID = b.itemid");
				
				log.info("工作项信息[sql]："+sql.toString());
				// The item query runs once per section, so a form with three sections reads the
				// item three times.
				Vector vteSql = dbm.executeQueryVector3(sql.toString());
				for (Enumeration e = vteSql.elements(); e.hasMoreElements();) { 
					Hashtable ht = (Hashtable) e.nextElement();
					for (Enumeration eu = ht.keys(); eu
							.hasMoreElements();) {
						String key = eu.nextElement().toString();
						for (int i = 0; i < fList.size(); i++) {
							WorkitemFormField wff = (WorkitemFormField) fList.get(i);
							// accessories fields are left empty. A remark field gets the full
							// remark history from getWorkItemRemark.
							if (wff.getName().equals("accessories") )
								continue;
							else if(wff.getName().equals("remark")){
								
								wff.setValue(getWorkItemRemark(objType, itemId));
							}else{
								if (key.equals(wff.getName().toUpperCase())){
	
									// htWorkFld must hold every matched field name; its
									// WorkitemFieldType is passed along with the date and
									// reference lists.
									EntityUtils.setEntityFieldValue(dateFieldList, objType, wff, entityFields,
											((WorkitemField)htWorkFld.get(wff.getName())).getType(), ht, key,
											dbm); 
									
								}
							}
						}
					}
				} 
				// params null means no stay bounds, so both stays are always written, as raw
				// millisecond strings because is_Search is false. listData null skips sorting.
				setTstayAndCurStay(objType, itemId, fList ,null, false,  null,  null, null, null);

			}

			return form;

		} catch (SQLException se) {
			se.printStackTrace();
			log.fatal(se.getMessage());
			throw se;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}
	
	/*
	 * 时停滞信息的获取及相应滞留时间字段的赋值,用于获取工作项信息界面和查询界面的信息.
	 * list 是存放工作项各字段信息的列表
	 * params 中的 timeStay 为时停滞和当前停滞的筛选条件
	 * is_Search 是否以天和小时为单位显示停滞时间
	 * listData 是每个工作项属性列表构成的矩阵,不为空时按停滞时间插入排序
	 * list2 存放已插入数据的停滞时间
	 * sortField 排序字段名
	 * sortType 排序方式
	 */
	private ArrayList setTstayAndCurStay(int objType,int itemid, List list,
			HashMap params, boolean is_Search, ArrayList listData,
			List list2,String sortField, String sortType) throws SQLException,
			Exception {

		// 时停滞相关
		HashMap stayStat = getTstayAndCurStay(objType, itemid);
		// Gets the item's stay pair. It writes the pair into list when no bounds are set, or when
		// both bounds pass. Only then, and only when listData is given, is list placed into
		// listData through sortListByStay. Rows failing the bounds are neither filled nor added.
		// Returns listData, which may be null.
		long tstay = (Long) stayStat.get("tstay");
		long curstay = (Long) stayStat.get("curstay");
		// Bounds are ignored when params is null, has no timeStay entry, or holds an empty
		// timeStay map.
		boolean condLags = false;
		
		// 未设定停滞条件或满足停滞条件时,向List中写入当前停滞和时停滞
		if (params == null || params.get("timeStay") == null
				|| ((HashMap)params.get("timeStay")).size() < 1) {
			setStays(tstay, curstay, list,  is_Search)	;		
			condLags = true;
		} else {
			HashMap staySet = (HashMap) params.get("timeStay");

			String tstayCond = (String) staySet.get("tstay");
			String curstayCond = (String) staySet.get("curstay");
			// A missing tstay or curstay entry gives a null condition, which judgeStayCondition
			// treats as passing.
			boolean tstayBoolean = judgeStayCondition(tstayCond, tstay);
			boolean curstayBoolean = judgeStayCondition(curstayCond, curstay);
			
			if (tstayBoolean && curstayBoolean){
				setStays(tstay, curstay, list,  is_Search)	;		
				condLags = true;
			}
		}
		
		// sortField must be non-null whenever listData is given. Any value other than tstay picks
		// curstay as the stay value to sort or record.
		if(condLags && listData!=null)
			//对数据进行排序
			sortListByStay(listData,list2, list ,sortField,sortType, sortField.equalsIgnoreCase("tstay") ? tstay : curstay );		
		return listData;
	}
	
	/*
	 * 对查询结果按时停滞或当前停滞排序
	 * listData 是每个工作项属性列表构成的矩阵
	 * list2 存放已插入数据的停滞时间
	 * list 是存放属性的列表
	 * sortField 排序字段名
	 * sortType 排序方式
	 * stay_int stay的值 
	 */	
	private void sortListByStay(List listData, List list2, List list ,String sortField,String sortType,long stay_int){

		// When the sort field is neither tstay nor curstay, the row is appended and its stay
		// recorded. list2 must stay parallel to listData: every insert into one goes into the
		// other at the same index.
		if(!sortField.equals("tstay")&&!sortField.equals("curstay")){
			list2.add(Long.valueOf(stay_int));
			listData.add(list);
			return;
		}
		
		// With fewer than two stored stays, an empty list simply takes the row. With one stay,
		// desc puts the new row first if its stay is larger, and asc puts it first if smaller. Any
		// sortType other than desc, including empty, sorts ascending.
		if(list2.size()<2){
			if(list2.size()<1) {
				listData.add(list);
				list2.add(Long.valueOf(stay_int));
			}else{
				if(sortType.equalsIgnoreCase("desc"))
					if((Long)list2.get(0)>=stay_int){
						listData.add(list);
						list2.add(Long.valueOf(stay_int));
					}else{
						listData.add(0, list);					
						list2.add(0, Long.valueOf(stay_int));
					}
				else
					if((Long)list2.get(0)<=stay_int){
						listData.add(list);
						list2.add(Long.valueOf(stay_int));
					}else{
						listData.add(0, list);					
						list2.add(0, Long.valueOf(stay_int));
					}
			}
		}else{
			// Desc insertion. A stay at least as large as the first goes to the front. Otherwise
			// it goes between neighbours i and i+1 that bracket it, or to the end. Example: stays
			// [9,5,2] and new 4. At i=0, 9>=4>=5 fails; at i=1, 5>=4>=2 holds, so it is inserted
			// at index 2, giving [9,5,4,2].
			if(sortType.equalsIgnoreCase("desc"))
			{
				for(int i=0;i+1<list2.size();i++)
				{
					if(i==0&&(Long)list2.get(0)<=stay_int){
							listData.add(0, list);					
							list2.add(0, Long.valueOf(stay_int));
							break;
					}
					
					if((Long)list2.get(i)>= stay_int&&stay_int>=(Long)list2.get(i+1)){
						listData.add(i+1, list);
						list2.add(i+1, Long.valueOf(stay_int));							
						break;
					}
					if(i==(list2.size()-2)){
						listData.add(list);
						list2.add(Long.valueOf(stay_int));	
						break;
					}
				}								
			}else{
				// Asc mirrors desc: front if not above the first stay, between a bracketing pair,
				// otherwise appended. Stays [2,5,9] with new 7: at i=0 both tests fail; at i=1,
				// 5<=7<=9 holds, so it lands at index 2, giving [2,5,7,9].
				for(int i=0;i+1<list2.size();i++)
				{
					if(i==0&&(Long)list2.get(0)>=stay_int){
								listData.add(0, list);					
								list2.add(0, Long.valueOf(stay_int));
							break;
					}
				
					if((Long)list2.get(i)<= stay_int&&stay_int<=(Long)list2.get(i+1)){
								listData.add(i+1, list);
								list2.add(i+1, Long.valueOf(stay_int));
						break;
					}
					if(i==(list2.size()-2)){
						listData.add(list);
						list2.add(Long.valueOf(stay_int));	
						break;
					}
				}
		
			
			}
				
		}
	}

	/**
	 * 获得工作项时停滞和当前停滞
	 * 
	 * @param objtype
	 * @param itemid
	 * @return
	 * @throws Exception
	 */
	private HashMap getTstayAndCurStay(int objtype, int itemid) throws Exception {

		// Reads the earliest start, latest start and latest finish from the entity's
		// workitem_<objtype>_stat rows for the item. Columns are read back by their upper-case
		// aliases.
		Hashtable singleStay = dbm.executeQueryHashtable(
				"select min(startDate) minsdate,max(startdate) maxsdate,max(finishdate) maxfdate"
						+ " from workitem_" + objtype
						+ "_stat where itemid=" + itemid);

		Date minSDate = DateUtil.convertStringToDate((singleStay.get(
				"minSDate".toUpperCase()).toString()));
		Date maxSDate = DateUtil.convertStringToDate((singleStay.get(
				"maxSDate".toUpperCase()).toString()));
		Date maxFDate = DateUtil.convertStringToDate((singleStay.get(
				"maxFDate".toUpperCase()) == null ? "" : singleStay.get(
				"maxFDate".toUpperCase()).toString()));
		
		long timeStay=0;
		long curStay=0;
		Date now=new Date();
		// All three dates null is treated as no stay, leaving both values 0. A latest finish after
		// the latest start means the last state was closed: total stay runs from first start to
		// that finish, and current stay is 0. Otherwise total runs from first start to now, and
		// current from latest start to now.
		if(minSDate==null&&maxSDate==null&&maxFDate==null){
			// 无状态记录时停滞为0
		}else if(maxFDate!=null&&maxFDate.getTime()>maxSDate.getTime()){
			timeStay=maxFDate.getTime()-minSDate.getTime();
			curStay=0;
		}else{
			timeStay=now.getTime()-minSDate.getTime();
			curStay=now.getTime()-maxSDate.getTime();
		}
		// Both values are cut down to whole hours: 5,400,000 ms (1.5 h) becomes 3,600,000 ms.
		timeStay= timeStay-timeStay%(1000*60*60);
		curStay= curStay-curStay%(1000*60*60);	
		
		// Stores Long values under tstay and curstay, which setTstayAndCurStay unboxes.
		HashMap stayMap=new HashMap();
		stayMap.put("tstay",timeStay);
		stayMap.put("curstay",curStay);
		return stayMap;
	}
	
	/**
	 * 判断停滞时间是否满足设定的停滞条件
	 * @param condition 用户输入的停滞条件,格式为"x#s#t"
	 * x=0:全部 x=1:查找<=s x=2:s<=查找<=t x=3,查找>=s (单位为小时)
	 * @param stay 停滞时间的毫秒数
	 * @return boolean 是否满足条件
	 */
	private boolean judgeStayCondition(String condition, long stay){
		// Condition bounds are in hours and are compared against milliseconds. "2#3#10" passes
		// stays from 10,800,000 to 36,000,000 ms inclusive; "1#5" passes up to 18,000,000 ms;
		// "3#5" passes from 18,000,000 ms up.
		boolean boolCond = true;
		//一小时的毫秒数
		long staysInt=3600 * 1000;
		
		// Null passes, and so does a condition whose second and third characters are both #,
		// meaning blank bounds such as "1##". A condition shorter than three characters throws
		// StringIndexOutOfBoundsException at charAt.
		if(condition==null || (condition.charAt(1)=='#' && condition.charAt(2)=='#'))
		{
			boolCond = true;
		}else{	
			String strStay[] = condition.split("#");		
			// A first part of 0, or any code other than 1, 2 and 3, leaves boolCond true.
			if(strStay[0].equals("0"))
			{
				boolCond = true;
			}else if(strStay[0].equals("1")) //<=
			{
				boolCond = stay <= Long.valueOf(strStay[1])*staysInt;
			}else if(strStay[0].equals("2")) //<= <=
			{
				boolCond = stay >= Long.valueOf(strStay[1])*staysInt&&stay <= Long.valueOf(strStay[2])*staysInt;
			}else if(strStay[0].equals("3")) //>=
			{
				boolCond = stay >= Long.valueOf(strStay[1])*staysInt;
			}
		}
		return boolCond;		
	}
	/**
	 * 将当前停滞和时停滞放入相应list中
	 */
	private void setStays(long tstay,long curstay,List lst,boolean isSearch)
	{
		// Writes the formatted stays into the first fields named tstay and curstay, and stops
		// scanning once both are found. A list lacking them is left unchanged.
		int stayCount=0;
		for (int i = 0; i < lst.size() && stayCount != 2 ; i++) {
			WorkitemFormField wff = (WorkitemFormField)lst.get(i);
				if(wff.getName().equals("tstay")){
					wff.setValue(changeWithUnit(tstay,isSearch ));
					stayCount++;
				}else if(wff.getName().equals("curstay")){
					wff.setValue(changeWithUnit(curstay,isSearch));
					stayCount++;
				}
		}			
	}
	
	/*
	 * 以天和小时为单位,来显示停滞时间
	 * stay 传来的毫秒数,用于计算
	 * isSearch 是否采用天和小时为显示单位
	 */
	private String changeWithUnit(long stay , boolean isSearch){
		// Search mode shows whole days plus leftover hours: 90,000,000 ms gives 1天1小时. Exactly one
		// day (86,400,000 ms) is not above a day, so it reads 0天24小时. Anything up to and including
		// one hour, or zero, reads 0天0小时. Outside search mode the raw millisecond count is
		// returned as text.
		String staysStr=null;
		if(isSearch){
			if(stay!=0){
				Long staysInt=Long.valueOf(stay);
				if(staysInt>(1000*60*60*24))//大于一天
					staysStr = staysInt/(1000*60*60*24)+"天"+(staysInt%(1000*60*60*24)/(1000*60*60))+"小时";
				else if(staysInt>(1000*60*60))//大于一小时小于一天
					staysStr = "0天"+staysInt/(1000*60*60)+"小时";
				else//小于一小时
					staysStr = "0天"+"0小时";
			}else//为0
				staysStr = "0天"+"0小时";
		}else{
			staysStr=String.valueOf(stay) ;
		}
		return staysStr;
	}


	/**
	 * 取得费用工作项表单数据: 把"fee"和"pjphase"字段展开为明细字段, 并按每一分区从库中填入字段值
	 */
	public WorkitemForm getWorkItemData2(int objtype, int itemid, WorkitemForm displayForm, Hashtable hField)throws Exception{
		List errorAttr = new ArrayList();
		try{
				// For each section, placeholder fields are replaced first and the item is then
				// loaded into the resulting fields. The fee placeholder becomes seven cost fields,
				// and pjphase becomes projectid plus stageid, all inserted where the placeholder
				// stood.
				WorkitemFormField displayField = null;
				List sectionList = null;
				List fields = displayForm.getSections();
				for (int n = 0 ; n < fields.size() ; n++ ) {
					sectionList = ((WorkitemFormSection)fields.get(n)).getFieldList();
					for (int m = 0 ; m < sectionList.size() ; m++ ) {
						displayField = (WorkitemFormField) sectionList.get(m);
						// After index m is removed, the seven new fields are inserted at m to m+6
						// in the order occurdate, costtype, resourcestype, costsubject, count,
						// price, money. The loop then continues over them, and none matches either
						// placeholder name.
						if(displayField.getName().equals("fee")){
							sectionList.remove(m);
							WorkitemFormField fieldTemp = new WorkitemFormField();
							fieldTemp.setName("costtype");
							fieldTemp.setDisplayName("类别");
							fieldTemp.setInputtype(2);
							fieldTemp.setDspcol(1);
							
							WorkitemFormField fieldTemp2 = new WorkitemFormField();
							fieldTemp2.setName("count");
							fieldTemp2.setDisplayName("数量");
							fieldTemp2.setInputtype(2);
							fieldTemp2.setDspcol(1);
							
							WorkitemFormField fieldTemp3 = new WorkitemFormField();
							fieldTemp3.setName("price");
							fieldTemp3.setDisplayName("单价");
							fieldTemp3.setInputtype(2);
							fieldTemp3.setDspcol(1);

							WorkitemFormField fieldTemp4 = new WorkitemFormField();
							fieldTemp4.setName("money");
							fieldTemp4.setDisplayName("金额");
							fieldTemp4.setInputtype(2);
							fieldTemp4.setDspcol(1);
							
							WorkitemFormField fieldTemp5 = new WorkitemFormField();
							fieldTemp5.setName("resourcestype");
							fieldTemp5.setDisplayName("资源类型");
							fieldTemp5.setInputtype(2);
							fieldTemp5.setDspcol(1);
							
							WorkitemFormField fieldTemp6 = new WorkitemFormField();
							fieldTemp6.setName("costsubject");
							fieldTemp6.setDisplayName("成本科目");
							fieldTemp6.setInputtype(2);
							fieldTemp6.setDspcol(1);
							
							WorkitemFormField fieldTemp7 = new WorkitemFormField();
							fieldTemp7.setName("occurdate");
							fieldTemp7.setDisplayName("发生时间");
							fieldTemp7.setInputtype(2);
							fieldTemp7.setDspcol(1);
							
							
							sectionList.add(m, fieldTemp7);
							sectionList.add(m+1, fieldTemp);
							sectionList.add(m+2, fieldTemp5);
							sectionList.add(m+3, fieldTemp6);							
							sectionList.add(m+4, fieldTemp2);
							sectionList.add(m+5, fieldTemp3);	
							sectionList.add(m+6, fieldTemp4);							
						} else if(displayField.getName().equals("pjphase")){
							// projectid keeps the placeholder's input type; stageid always gets
							// input type 1.
							int inputtypeNumber=((WorkitemFormField)sectionList.get(m)).getInputtype();
							sectionList.remove(m);
							WorkitemFormField fieldTemp = new WorkitemFormField();
							fieldTemp.setName("stageid");
							fieldTemp.setDisplayName("归属阶段");
							fieldTemp.setInputtype(1);
							fieldTemp.setDspcol(1);
							
							WorkitemFormField fieldTemp2 = new WorkitemFormField();
							fieldTemp2.setName("projectid");
							fieldTemp2.setDisplayName("归属项目");
							fieldTemp2.setInputtype(inputtypeNumber);
							fieldTemp2.setDspcol(1);
							
							sectionList.add(m, fieldTemp2);
							sectionList.add(m+1, fieldTemp);
						}
					}
					
					// Values and hidden values are reset after the expansion, so the generated
					// fields start empty as well.
					for (int i = 0 ; i < sectionList.size() ; i++ ) {
						displayField = (WorkitemFormField) sectionList.get(i);
						displayField.setValue("");
						displayField.setHidvalue("0");
					}
				
					// Reference fields whose id and *_name pair the query returns. The list fills
					// the same argument slot of setEntityFieldValue that getWorkItemData fills
					// with its reference list.
					ArrayList errorfield = new ArrayList();
					
					errorfield.add("owner");
					errorfield.add("assignto");
					errorfield.add("closer");
					errorfield.add("opener");
					errorfield.add("projectid");
					errorfield.add("departmentid");
					errorfield.add("phaseid");
					errorfield.add("namerole");
					errorfield.add("creator");
					errorfield.add("modifyperson");
					
					List dateList = new ArrayList();
					dateList.add("opendate"); 
					dateList.add("closedate");
					dateList.add("reqstartdate");
					dateList.add("reqfinishdate");
					dateList.add("planstartdate");
					dateList.add("planfinishdate");
					dateList.add("actualstartdate");
					dateList.add("actualfinishdate");
					dateList.add("createdate");
					dateList.add("modifydate");
					dateList.add("occurdate");
					
					Vector res = null;
					//获取主表中数据
					StringBuffer sql = new StringBuffer();
					sql.append(" SELECT a.ID, a.entityid, a.code,");
					sql.append("a.NAME, a.description,");
					sql.append(" (SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
					sql.append(" (select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
					sql.append(" (select username from org_userinfo o1 where o1.userid = a.owner) as owner_name,a.owner,");
					sql.append(" (select username from org_userinfo o2 where o2.userid = a.creator) as creator_name,a.creator,a.createdate,");
					sql.append(" (select username from org_userinfo o3 where o3.userid = a.modifyperson) as modifyperson_name,a.modifyperson,a.modifydate,");
					sql.append(" (select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,a.projectid,");
					sql.append(" (select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,a.departmentid,");
					// resourcestype, costsubject and stageid are selected as ids through
					// subqueries, so a stored id with no matching configuration row yields no
					// value. stageid only matches phases with PHASEORSTEP 0 and DELFLAG 0.
					sql.append("  (SELECT resourcetypeid FROM CFG_RESOURCETYPE cr where a.resourcestype=cr.resourcetypeid) as resourcestype, ");
					sql.append("  (SELECT financetypeid FROM  cfg_financeaccountpara cf where cf.financetypeid=a.costsubject ) as costsubject, ");  
					sql.append("  (SELECT phaseid FROM PJ_PHASE pjph where pjph.phaseid = a.stageid  and pjph.PHASEORSTEP = 0 AND pjph.DELFLAG = 0) as stageid, ");			
					sql.append(" a.delflag,a.costtype,a.money,a.price,a.count,a.occurdate,");		
					sql.append("b.*"); 
					sql.append(" FROM " + this.getSysTableName(dbm, objtype) + " a,"
					+ this.getSysTableName(dbm, objtype) + "_field b");
					// The item query runs once per section, as in getWorkItemData.
					sql.append(" WHERE delflag = 0 and a.id = '" + itemid + "' AND a.ID = b.itemid");
					
					
					log.info("工作项信息[sql]："+sql.toString());

					res = dbm.executeQueryVector3(sql.toString());
					Hashtable hh = null;

					//从库中获取值
					for(int j=0;j<res.size();j++){
						hh = (Hashtable)res.get(j);	
						Enumeration firtKey = hh.keys();

						while (firtKey.hasMoreElements()) {
							String field = firtKey.nextElement().toString();
							for (int y = 0 ; y < sectionList.size() ; y++ ) {
								displayField = (WorkitemFormField) sectionList.get(y);
								if(displayField.getName().equals("accessories")){					
								} else if(displayField.getName().equals("remark")){
									displayField.setValue(getWorkItemRemark(objtype, itemid));
								} 							
								else {
									if(field.equals(displayField.getName().toUpperCase())){			
										WorkitemFieldType type= ((WorkitemField)hField.get(displayField.getName())).getType();
										// stageid is given datatype 11 before its value is copied,
										// whatever type it was configured with.
										if(displayField.getName().equals("stageid")){
											type.setDatatype(11);
										}
										// hField must contain every displayed field name,
										// including the generated ones such as costtype and
										// stageid.
										EntityUtils.setEntityFieldValue(dateList, objtype, displayField, errorfield, type, hh, field, dbm);
									}
									
								}
							}
						}
					}
				}
		}catch(SQLException e){
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw  e;
		}catch(Exception ee){
			ee.printStackTrace();
			log.fatal(ee.getMessage());
			throw  ee;
		}
		return displayForm;		
	}
	
	/** 根据ID取得工作项信息
	 * @param objtype 对象类型
	 * @param itemid 工作项ID
	 * @exception Exception 异常
	 * @return WorkItemInfoVO 工作项信息 */
	public WorkItemInfoVO getWorkItemInfo(int objtype, int itemid)throws Exception{
		// Loads one item into a WorkItemInfoVO. With no row, the VO is returned as constructed.
		WorkItemInfoVO wi = new WorkItemInfoVO();
		try{
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT a.ID, a.entityid, a.code,");
			sql.append("a.NAME, a.description, ");
			sql.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
			sql.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
			sql.append("a.owner,");
			sql.append("(select username from org_userinfo o1 where o1.userid = a.owner) as owner_name,");
			sql.append("a.assignto,");
			sql.append("(select username from org_userinfo o2 where o2.userid = a.assignto) as assignto_name,");
			sql.append("a.assigndate, ");
			sql.append("(select username from org_userinfo o3 where o3.userid = a.creator) as creator,");
			sql.append("a.createdate,"); 
			sql.append("(select username from org_userinfo o4 where o4.userid = a.modifyperson) as modifyperson,");
			sql.append("a.modifydate, ");
			sql.append("a.opener,");
			sql.append("(select username from org_userinfo o5 where o5.userid = a.opener) as opener_name,");
			sql.append("a.opendate, ");
			sql.append("a.closer,");
			sql.append("(select username from org_userinfo o6 where o6.userid = a.closer) as closer_name,");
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
			
			//增加风险标示的变量
			if(String.valueOf(objtype).equals(WorkitemConfiguration.OBJTYPE_RISK)){
				sql.append("a.probability, a.aftereffect, a.influence, a.timeframework,");
			}
			sql.append("a.delflag,");
			sql.append("b.*"); 
			sql.append(" FROM " + this.getSysTableName(dbm, objtype) + " a,"
					+ this.getSysTableName(dbm, objtype) + "_field b");
			sql.append(" WHERE delflag = 0 and a.id = '" + itemid + "' AND a.ID = b.itemid");
			
		
			
			log.info("工作项信息[sql]："+sql.toString());
			
			Vector res = dbm.executeQueryVector3(sql.toString());
			Iterator it = res.iterator();
			if(it.hasNext()){
				Hashtable ht = (Hashtable)it.next();
				// REMARK, holding the joined remark history, is put into the same Hashtable after
				// it was passed to setData.
				wi.setData(ht);

				//设置备注中REMARK
				ht.put("REMARK",this.getWorkItemRemark(objtype, itemid));
			}		
		}catch(SQLException e){
			// Only SQLException is caught and logged here; other exceptions propagate without
			// logging.
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw  e;
		}
		return wi;
	}



	/** 根据ID取得工作项信息
	 * @param objtype 对象类型
	 * @param itemid 工作项ID
	 * @exception Exception 异常
	 * @return WorkItemInfoVO 工作项信息 */
	public WorkItemInfoVO getWorkItemInfo2(int objtype, int itemid)throws Exception{
		// Smaller column set than getWorkItemInfo. Raw ids sit next to *_name columns for owner,
		// creator, modifier, project and department.
		WorkItemInfoVO wi = new WorkItemInfoVO();
		try{
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT a.ID, a.entityid, a.code,");
			sql.append("a.NAME, a.description,");
			sql.append(" (SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
			sql.append(" (select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
			sql.append(" (select username from org_userinfo o1 where o1.userid = a.owner) as owner_name,a.owner,");
			sql.append(" (select username from org_userinfo o2 where o2.userid = a.creator) as creator_name,a.creator,a.createdate,");
			sql.append(" (select username from org_userinfo o3 where o3.userid = a.modifyperson) as modifyperson_name,a.modifyperson,a.modifydate,");
			sql.append(" (select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,a.projectid,");
			sql.append(" (select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,a.departmentid,");
			sql.append(" a.delflag,");
			sql.append("b.*"); 
			sql.append(" FROM " + this.getSysTableName(dbm, objtype) + " a,"
					+ this.getSysTableName(dbm, objtype) + "_field b");
			sql.append(" WHERE delflag = 0 and a.id = '" + itemid + "' AND a.ID = b.itemid");
			
			log.info("工作项信息[sql]："+sql.toString());
			
			Vector res = dbm.executeQueryVector3(sql.toString());
			Iterator it = res.iterator();
			if(it.hasNext()){
				Hashtable ht = (Hashtable)it.next();
				wi.setData(ht);
				//设置备注REMARK
				ht.put("REMARK",this.getWorkItemRemark(objtype, itemid));
			}		
		}catch(SQLException e){
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw  e;
		}
		return wi;
	}


	public WorkItemInfoVO getWorkItemInfo3(int objtype, int itemid)throws Exception{
		// Reads ts_baseinfo and aliases tsid, tscode and tsname to ID, CODE and NAME, supplies
		// objtype as ENTITYID and an empty description, so the VO gets the same keys as for a work
		// item. TSTYPE and TSSTAT are resolved against workprocess for that objtype.
		WorkItemInfoVO wi = new WorkItemInfoVO();
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT tsID id, "+objtype+" entityid, tscode code,tsname NAME, '' description,");
			sql.append(" (SELECT classname from workprocess wp where wp.classid = a.TSTYPE and wp.objectid = "+objtype+") as objtype,");
			sql.append(" (select statname from workprocess_stat ws where ws.statid=a.TSSTAT and ws.objectid="+objtype+") as objstat,");
			sql.append(" (select username from org_userinfo o1 where o1.userid = a.owner) as owner_name,a.owner,");
			sql.append(" (select username from org_userinfo o2 where o2.userid = a.CREATEPERSON) as creator_name,a.CREATEPERSON,a.createdate,");
			sql.append(" (select username from org_userinfo o3 where o3.userid = a.modifyperson) as modifyperson_name,a.modifyperson,a.modifydate,");
			sql.append(" (select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,a.projectid,");
			sql.append(" (select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,a.departmentid,");
			sql.append(" a.delflag");
			sql.append(" FROM ts_baseinfo a");
			// No remark history is added for this kind of record.
			sql.append(" WHERE delflag = 0 and a.tsid = '" + itemid + "'");
			log.info("任务单信息[sql]："+sql.toString());
			
			Vector res = dbm.executeQueryVector3(sql.toString());
			Iterator it = res.iterator();
			if(it.hasNext()){
				wi.setData((Hashtable)it.next());
			}		
		}catch(SQLException e){
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw  e;
		}
		return wi;
	}


	
	/**
	 * 删除工作项
	 * @param typeid 表类型
	 * @param ids 工作项ID
	 * @throws Exception
	 */
	public void delWorkItem(String typeid, List ids)throws Exception{
		// All deletes for all ids are gathered and run as one batch at the end.
		List sql = new ArrayList();
		try{
			// Inside the loop, delItemFile removes this item's files from disk before its SQL is
			// queued. Then the _fileinfo, _rec, _field and main rows and its workitem_stat_user
			// rows are queued for deletion.
			for(int i = 0; i < ids.size(); i++){
				//工作项id
				String id = ids.get(i).toString();
				//删除工作项附件
				this.delItemFile(Integer.parseInt(typeid), Integer.parseInt(id));
				//删除文件
				//delete file
				sql.add("delete " + this.getSysTableName(dbm ,Integer.parseInt(typeid)) + "_fileinfo" + " where itemid = " + id);
				//删除工作项目历史记录
				//delete workitem_record
				sql.add("delete " + this.getSysTableName(dbm,Integer.parseInt(typeid)) + "_rec"  +  " where itemid = " + id);
				//删除工作项表扩展属性字段
				sql.add("delete " + this.getSysTableName(dbm,Integer.parseInt(typeid)) + "_field" + " where itemid = " + id);
				//删除工作项
				sql.add("delete " + this.getSysTableName(dbm,Integer.parseInt(typeid)) + " where id = " + id);
				//删除工作项状态用户信息
				sql.add("delete workitem_stat_user where objectid = " + typeid + " and workitemid = " + id);
				
				//类型为8时, 还需删除访问记录
				if(this.getEtype(dbm, Integer.parseInt(typeid)) == 8){
					sql.add("delete " + this.getSysTableName(dbm,Integer.parseInt(typeid)) + "_access" + " where id = " + id);	
				}
			}
			// typeid and each id must parse as integers. A parse failure aborts before the batch
			// runs.
			dbm.executeBatch(sql);
		}catch(Exception e){
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		
	}
	
	/**
	 * Doubles single quotes so a value can sit inside a quoted SQL literal: it's becomes it''s. A
	 * null value throws NullPointerException.
	 */
	private static String escapeLiteral(String value) {
		return value.replace("'", "''");
	}
	
	public int addWorkItem(WorkItemFormVO workItem, int userID)
	throws Exception {
		// Creates one item. It allocates a workitemid, builds the main-table and extension-table
		// INSERTs plus remark, preset-handler and first state-history rows, and runs them in one
		// executeBatch call. Rich-text CLOBs from rtMap are written afterwards. Returns the new id
		// cast to int.
		List sqlList = new ArrayList();
		long id = 0;
		HashMap rtMap = new HashMap();
		
		try {
			WorkitemConfiguration workitemConfiguration = new WorkitemConfiguration();
			workitemConfiguration.getWorkitem(workItem.getEntityID());
			StringBuffer fieldName = new StringBuffer();
			StringBuffer rowName = new StringBuffer();
			StringBuffer fieldValue = new StringBuffer();
			StringBuffer rowValue = new StringBuffer();
			
			List fieldList = workItem.getFieldList();
			UIDGenerator uid = new UIDGenerator();
			// The id is taken before any SQL is built, because the rich-text where clause and
			// every dependent row need it.
			id = uid.getNewID(this.dbm, "workitemid");

			for (int i = 0; i < fieldList.size(); i++) {
				WorkItemFieldVO field = (WorkItemFieldVO) fieldList.get(i);
				// systype 1: system column of the main table
				if (field.getSystype() == 1) {
					// rowName and rowValue start every entry with a comma, so they can follow the
					// fixed column list directly. A field name with value A gives ",name" and
					// ",'A'".
					rowName.append(",");
					rowName.append(field.getName());
					rowValue.append(",");
					// data type 8: date field
					if (field.getDataType() == 8 && !field.getValue().equals("")){
						// Non-empty dates are wrapped in to_date with the mask yyyy-MM-dd
						// HH24:mi:ss, so values must arrive in that shape.
						rowValue.append("to_date('"+escapeLiteral(field.getValue())+"','yyyy-MM-dd HH24:mi:ss')");
					}else{
						String value = field.getValue();
						// Empty values of known system columns get a typed default: departmentid
						// and projectid '0', date columns null, work-time and percent columns 0.
						// Any other empty value is inserted as ''.
						if("departmentid".equals(field.getName()) && "".equals(value)){
							rowValue.append("'value'".replace("value", "0"));
						}else if("projectid".equals(field.getName()) && "".equals(value)){
							rowValue.append("'value'".replace("value", "0"));
						}else if("actualfinishdate".equals(field.getName()) && "".equals(value)){
							rowValue.append("null");
						}else if("actualstartdate".equals(field.getName()) && "".equals(value)){
							rowValue.append("null");
						}else if("actualworktime".equals(field.getName()) && "".equals(value)){
							rowValue.append("0");
						}else if("closedate".equals(field.getName()) && "".equals(value)){
							rowValue.append("null");
						}else if("opendate".equals(field.getName()) && "".equals(value)){
							rowValue.append("null");
						}else if("planfinishdate".equals(field.getName()) && "".equals(value)){
							rowValue.append("null");
						}else if("planstartdate".equals(field.getName()) && "".equals(value)){
							rowValue.append("null");
						}else if("completepercent".equals(field.getName()) && "".equals(value)){
							rowValue.append("0");
						}else if("planworktime".equals(field.getName()) && "".equals(value)){
							rowValue.append("0");
						}else if("reqfinishdate".equals(field.getName()) && "".equals(value)){
							rowValue.append("null");
						}else if("reqstartdate".equals(field.getName()) && "".equals(value)){
							rowValue.append("null");
						}else if("reqworktime".equals(field.getName()) && "".equals(value)){
							rowValue.append("0");
						}else{
							rowValue.append("'value'".replace("value", escapeLiteral(field.getValue())));
						}
					}
				} else {
					// Extension fields go to fieldName and fieldValue, using the same
					// leading-comma convention.
					fieldName.append(",");
					fieldName.append(field.getName());
					fieldValue.append(",");
					if (field.getDataType() == 8
							&& !field.getValue().equals(""))
						fieldValue.append(DateUtil.convertDate(escapeLiteral(field.getValue())));
					// data type 30: rich text, written afterwards as a CLOB
					else if(field.getDataType() == 30) {
						// The rich-text value is recorded in rtMap with its table, column and
						// "where itemid" clause. The INSERT gets the expression that getInsertFun
						// returns for the configured jdbc.dbtype, and updateClob4Oracle writes the
						// text after the batch.
						UeditorUtil.getRichTextMap(EntityUtils.getTableFieldName(workItem.getEntityID()), field.getName(), " where itemid = " + id, field.getValue(), rtMap);
						fieldValue.append(UeditorUtil.getInsertFun(Environment.getInstance().getParameter("jdbc.dbtype").getValue()));	
					} else {
						fieldValue.append("'value'".replace("value", escapeLiteral(field.getValue())));
					}
					
				}
			}

			// Placeholders are replaced one by one below. [xxx] takes the entity id, so a
			// configured name such as workitem_46 has header workitem and yields workitem_46
			// again.
			String workItemBasicSQL = "INSERT INTO "
					+ getSysTableNameHeader(dbm, workItem.getEntityID())
					+ "_[xxx] "
					+ "(entityid,id,code,delflag,"
					+ "creator,createdate,modifyperson,modifydate,owner,assignto,assigndate,objtype,objstat [fieldName])"
					+ " VALUES ([entityid],[id],[code],0,"
					+ "[creator],[createdate],[modifyperson],[modifydate],[owner],[assignto],[assigndate],[objtype],[objstat] [values])";
			
			Date now = new Date();
			workItemBasicSQL = workItemBasicSQL.replace("[xxx]",String.valueOf(workItem.getEntityID()));
			workItemBasicSQL = workItemBasicSQL.replace("[entityid]",String.valueOf(workItem.getEntityID()));
			workItemBasicSQL = workItemBasicSQL.replace("[id]",String.valueOf(id));
			workItemBasicSQL = workItemBasicSQL.replace("[creator]",String.valueOf(userID));
			workItemBasicSQL = workItemBasicSQL.replace("[createdate]",DateUtil.convertDate(now));
			workItemBasicSQL = workItemBasicSQL.replace("[modifyperson]",String.valueOf(userID));
			workItemBasicSQL = workItemBasicSQL.replace("[modifydate]",DateUtil.convertDate(now));
			// The generated code from CodeUtils.newCode is inserted as a quoted literal.
			String code = CodeUtils.newCode(dbm,workItem.getEntityID(),id,workItem);
			workItemBasicSQL = workItemBasicSQL.replace("[code]", "'" + code + "'");
			// An empty owner and an owner of "0" both fall back to the creating user.
			if(workItem.getOwner().equals("")){
				workItemBasicSQL = workItemBasicSQL.replace("[owner]","'" + String.valueOf(userID) + "'");
			}else if(workItem.getOwner().equals("0")){
				workItemBasicSQL = workItemBasicSQL.replace("[owner]","'" + String.valueOf(userID) + "'");//为了不让owner为0
			}else{
				workItemBasicSQL = workItemBasicSQL.replace("[owner]","'" + escapeLiteral(String.valueOf(workItem.getOwner())) + "'");
			}
			// Assignee rules: empty means the creator, with assigndate now; "0" is kept as '0'
			// with an empty assigndate; any other value is used with assigndate now.
			if(workItem.getAssignto().equals("")){
				workItemBasicSQL = workItemBasicSQL.replace("[assignto]","'" + String.valueOf(userID) + "'");
				workItemBasicSQL = workItemBasicSQL.replace("[assigndate]",DateUtil.convertDate(now));
			}else if(workItem.getAssignto().equals("0")){
				workItemBasicSQL = workItemBasicSQL.replace("[assignto]","'0'");
				workItemBasicSQL = workItemBasicSQL.replace("[assigndate]","''");
			}else{
				workItemBasicSQL = workItemBasicSQL.replace("[assignto]","'" + escapeLiteral(String.valueOf(workItem.getAssignto())) + "'");
				workItemBasicSQL = workItemBasicSQL.replace("[assigndate]",DateUtil.convertDate(now));
			}
			
			// An empty objtype leaves both type and state as ''. A type with an empty state takes
			// the type's default state from getStatByType. Otherwise both come from the form.
			if(workItem.getObjtype().equals("")){
				workItemBasicSQL = workItemBasicSQL.replace("[objtype]", "''");
				workItemBasicSQL = workItemBasicSQL.replace("[objstat]", "''");
			}
			else if(workItem.getObjstat().equals("")){
				workItemBasicSQL = workItemBasicSQL.replace("[objtype]", "'" + escapeLiteral(workItem.getObjtype()) +"'");
				workItemBasicSQL = workItemBasicSQL.replace("[objstat]", "'" + this.getStatByType(workItem.getEntityID(),workItem.getObjtype()) +"'");
			}else{
				workItemBasicSQL = workItemBasicSQL.replace("[objtype]", "'" + escapeLiteral(workItem.getObjtype()) +"'");
				workItemBasicSQL = workItemBasicSQL.replace("[objstat]", "'" + escapeLiteral(workItem.getObjstat()) +"'");
			}
			// [fieldName] and [values] receive the comma-prefixed lists, so the extra columns line
			// up after objstat.
			workItemBasicSQL = workItemBasicSQL.replace("[fieldName]", rowName.toString());
			workItemBasicSQL = workItemBasicSQL.replace("[values]", rowValue.toString());


			// The extension row is keyed by itemid, with the same leading-comma lists after it.
			String workItemSQL = "INSERT INTO " + getSysTableNameHeader(dbm, workItem.getEntityID())
					+ "_[xxx]_field (itemid [fieldName]) VALUES ([id] [values])";
			workItemSQL = workItemSQL.replace("[xxx]",String.valueOf(workItem.getEntityID()));
			workItemSQL = workItemSQL.replace("[id]",String.valueOf(id));
			workItemSQL = workItemSQL.replace("[fieldName]",fieldName.toString());
			workItemSQL = workItemSQL.replace("[values]",fieldValue.toString());

			// The id is stored on the form first, because addWorkItemRemark copies it into the
			// remark before building its SQL.
			workItem.setWorkItemID((int)id);
			// The remark insert is queued ahead of the item rows.
			sqlList.add(this.addWorkItemRemark(workItem));
			ArrayList statUserList = workItem.getStatUser();
			for(int i=0;i<statUserList.size();i++){
				WorkItemStatUserVO statUserVO = (WorkItemStatUserVO)statUserList.get(i);
				// Each preset handler becomes a workitem_stat_user row of entity, item, state and
				// user, with the values concatenated unquoted.
				String statUserSQL = "insert into workitem_stat_user (objectid,workitemid,statid,userid) values (";
				statUserSQL += workItem.getEntityID() + ",";
				statUserSQL += id + ",";
				statUserSQL += statUserVO.getStatID() + ",";
				statUserSQL += statUserVO.getUserID() + ")";
				sqlList.add(statUserSQL);
				log.info("添加工作项预设处理人[sql]：" + statUserSQL);
			}
			
			log.info("添加工作项系统信息[sql]：" + workItemBasicSQL);
			log.info("添加工作项自定义信息[sql]：" + workItemSQL);
			sqlList.add(workItemBasicSQL);
			sqlList.add(workItemSQL);
			//添加统计节点
			StringBuffer itemStatSQL = new StringBuffer("insert into workitem_").append(workItem.getEntityID()).append("_stat(itemid, objstat, startdate, finishdate) values(");
			// Opens the first state-history row: the type's default state from getStatByType,
			// start now, finish null. getTstayAndCurStay later reads these rows.
			itemStatSQL.append(id).append(",").append(this.getStatByType(workItem.getEntityID(),workItem.getObjtype()));
			itemStatSQL.append(",").append(DateUtil.convertDate(now)).append(",").append("null)");
			sqlList.add(itemStatSQL.toString());
			
			// All queued statements go to one executeBatch call; the CLOB update follows as a
			// separate call.
			this.dbm.executeBatch(sqlList);
			dbm.updateClob4Oracle(rtMap);

		} catch (Exception e) {
			e.printStackTrace();
			this.log.fatal(e.getMessage());
			throw e;
		}
		return (int) id;
	}
	
	public int addWorkItem2(WorkItemFormVO workItem, int userID, List fileList)
	throws Exception {
		// Fee variant of addWorkItem. Role fields become _access rows, costtype is also written as
		// objtype, and uploaded files are added through FileUploadDAO. The main table is the
		// header name with no entity suffix, and no assignee, state or state-history values are
		// written.
		List sqlList = new ArrayList();
		long id = 0;
		HashMap rtMap = new HashMap();
		
		try {
			WorkitemConfiguration workitemConfiguration = new WorkitemConfiguration();
			workitemConfiguration.getWorkitem(workItem.getEntityID());
			StringBuffer fieldName = new StringBuffer();
			StringBuffer rowName = new StringBuffer();
			StringBuffer fieldValue = new StringBuffer();
			StringBuffer rowValue = new StringBuffer();
			
			List roleSqlList = new ArrayList();//页面中的角色SQL
			
			List fieldList = workItem.getFieldList();
			UIDGenerator uid = new UIDGenerator();
			id = uid.getNewID(this.dbm, "workitemid");
			
			Date now = new Date();

			for (int i = 0; i < fieldList.size(); i++) {
				WorkItemFieldVO field = (WorkItemFieldVO) fieldList.get(i);
				// systype 1: system column of the main table
				if (field.getSystype() == 1) {
					// Fields named roleID<n> carry a role assignment. substring(6) strips the
					// six-letter prefix, so roleID12 gives role 12, and the field value is the
					// user id.
					if(field.getName().startsWith("roleID")){
						String roleid = field.getName().substring(6,field.getName().length());
						String userid = field.getValue();
						// accesstype is the role's highest access level on components 70401, 70403
						// and 70407. The row is queued only when a user id is given and that level
						// exists.
						String accesstype = dbm.executeQueryString("select max(accesslevel) from org_roleaccess where roleid='"+escapeLiteral(roleid)+"' " +
								"and componentid  in(70401,70403,70407)");
						if(!(userid==null || userid.trim().length()==0) && accesstype!=null){
							// getSysTableNameAccess picks FeeDetails_access for entity 46 and
							// BudgetDetails_access otherwise.
							String roleSql="insert into " + getSysTableNameAccess(dbm, workItem.getEntityID()) +" (roleid,accesstype,id,userid,modifyperson,modifydate) "+
							" values ('"+escapeLiteral(roleid)+"','"+escapeLiteral(accesstype)+"','"+id+"','"+escapeLiteral(userid)+"','"+String.valueOf(userID)+"',"+DateUtil.convertDate(now)+")";
							
							roleSqlList.add(roleSql);
						}	
					}else{
					
						rowName.append(",");
						rowName.append(field.getName());
						rowValue.append(",");
						// data type 8: date field
						if (field.getDataType() == 8 && !field.getValue().equals("")){
							rowValue.append("to_date('"+escapeLiteral(field.getValue())+"','yyyy-MM-dd HH24:mi:ss')");
						}else{
							String value = field.getValue();
							if("departmentid".equals(field.getName()) && "".equals(value)){
								rowValue.append("'value'".replace("value", "0"));
							}else if("projectid".equals(field.getName()) && "".equals(value)){
								rowValue.append("'value'".replace("value", "0"));
							}else if("actualfinishdate".equals(field.getName()) && "".equals(value)){
								rowValue.append("null");
							}else if("actualstartdate".equals(field.getName()) && "".equals(value)){
								rowValue.append("null");
							}else if("actualworktime".equals(field.getName()) && "".equals(value)){
								rowValue.append("0");
							}else if("closedate".equals(field.getName()) && "".equals(value)){
								rowValue.append("null");
							}else if("opendate".equals(field.getName()) && "".equals(value)){
								rowValue.append("null");
							}else if("planfinishdate".equals(field.getName()) && "".equals(value)){
								rowValue.append("null");
							}else if("planstartdate".equals(field.getName()) && "".equals(value)){
								rowValue.append("null");
							}else if("completepercent".equals(field.getName()) && "".equals(value)){
								rowValue.append("0");
							}else if("planworktime".equals(field.getName()) && "".equals(value)){
								rowValue.append("0");
							}else if("reqfinishdate".equals(field.getName()) && "".equals(value)){
								rowValue.append("null");
							}else if("reqstartdate".equals(field.getName()) && "".equals(value)){
								rowValue.append("null");
							}else if("reqworktime".equals(field.getName()) && "".equals(value)){
								rowValue.append("0");
							}else if("costtype".equals(field.getName())){
								// the cost type is also stored as objtype
								rowValue.append("'value'".replace("value", escapeLiteral(field.getValue())));
								rowName.append(",");
								rowName.append("objtype");
								rowValue.append(",'value'".replace("value", escapeLiteral(field.getValue())));
							}else{
								rowValue.append("'value'".replace("value", escapeLiteral(field.getValue())));
							}
						}
					}
				} else {
					fieldName.append(",");
					fieldName.append(field.getName());
					fieldValue.append(",");
					if (field.getDataType() == 8
							&& !field.getValue().equals(""))
						fieldValue.append(DateUtil.convertDate(escapeLiteral(field.getValue())));
					// data type 30: rich text, written afterwards as a CLOB
					else if(field.getDataType() == 30) {
						UeditorUtil.getRichTextMap(EntityUtils.getTableFieldName(workItem.getEntityID()), field.getName(), " where itemid = " + id, field.getValue(), rtMap);
						fieldValue.append(UeditorUtil.getInsertFun(Environment.getInstance().getParameter("jdbc.dbtype").getValue()));	
					} else {
						fieldValue.append("'value'".replace("value", escapeLiteral(field.getValue())));
					}
					
				}
			}

			// There is no [xxx] suffix in this template, so getSysTableNameHeader alone names the
			// main table, and the extension table is that name plus _field.
			String workItemBasicSQL = "INSERT INTO "
					+ getSysTableNameHeader(dbm, workItem.getEntityID())
					+ "(entityid,id,code,delflag,"
					+ "creator,createdate,modifyperson,modifydate,owner [fieldName])"
					+ " VALUES ([entityid],[id],[code],0,"
					+ "[creator],[createdate],[modifyperson],[modifydate],[owner] [values])";
			
			
			workItemBasicSQL = workItemBasicSQL.replace("[entityid]",String.valueOf(workItem.getEntityID()));
			workItemBasicSQL = workItemBasicSQL.replace("[id]",String.valueOf(id));
			
			workItemBasicSQL = workItemBasicSQL.replace("[creator]",String.valueOf(userID));
			workItemBasicSQL = workItemBasicSQL.replace("[createdate]",DateUtil.convertDate(now));
			workItemBasicSQL = workItemBasicSQL.replace("[modifyperson]",String.valueOf(userID));
			workItemBasicSQL = workItemBasicSQL.replace("[modifydate]",DateUtil.convertDate(now));
			
			String code = CodeUtils.newCode(dbm, workItem.getEntityID(), id,workItem);
			workItemBasicSQL = workItemBasicSQL.replace("[code]", "'" + code + "'");
			
			if(workItem.getOwner().equals("")){
				workItemBasicSQL = workItemBasicSQL.replace("[owner]","'" + String.valueOf(userID) + "'");
			}else if(workItem.getOwner().equals("0")){
				workItemBasicSQL = workItemBasicSQL.replace("[owner]","'" + String.valueOf(userID) + "'");//为了不让owner为0
			}else{
				workItemBasicSQL = workItemBasicSQL.replace("[owner]","'" + escapeLiteral(String.valueOf(workItem.getOwner())) + "'");
			}
			
			workItemBasicSQL = workItemBasicSQL.replace("[fieldName]", rowName.toString());
			workItemBasicSQL = workItemBasicSQL.replace("[values]", rowValue.toString());


			String workItemSQL = "INSERT INTO " + getSysTableNameHeader(dbm, workItem.getEntityID())
					+ "_field (itemid [fieldName]) VALUES ([id] [values])";
			workItemSQL = workItemSQL.replace("[xxx]",String.valueOf(workItem.getEntityID()));
			workItemSQL = workItemSQL.replace("[id]",String.valueOf(id));
			workItemSQL = workItemSQL.replace("[fieldName]",fieldName.toString());
			workItemSQL = workItemSQL.replace("[values]",fieldValue.toString());

			workItem.setWorkItemID((int)id);
			sqlList.add(this.addWorkItemRemark(workItem));
			ArrayList statUserList = workItem.getStatUser();
			for(int i=0;i<statUserList.size();i++){
				WorkItemStatUserVO statUserVO = (WorkItemStatUserVO)statUserList.get(i);
				String statUserSQL = "insert into workitem_stat_user (objectid,workitemid,statid,userid) values (";
				statUserSQL += workItem.getEntityID() + ",";
				statUserSQL += id + ",";
				statUserSQL += statUserVO.getStatID() + ",";
				statUserSQL += statUserVO.getUserID() + ")";
				sqlList.add(statUserSQL);
				log.info("添加工作项预设处理人[sql]：" + statUserSQL);
			}
			
			log.info("添加工作项系统信息[sql]：" + workItemBasicSQL);
			log.info("添加工作项自定义信息[sql]：" + workItemSQL);
			sqlList.add(workItemBasicSQL);
			sqlList.add(workItemSQL);
			
			// Role rows are queued after the main and extension INSERTs.
			for(int i=0;i<roleSqlList.size();i++){
				sqlList.add(roleSqlList.get(i));
			}
			
			FileUploadDAO fileUploadDAO = new FileUploadDAO(dbm, "1");
			// File rows come from FileUploadDAO in mode "1", using the new entity and item ids.
			sqlList.addAll(fileUploadDAO.getAddFileListSQL(fileList, workItem.getEntityID() + "", workItem.getWorkItemID() + ""));
			
			this.dbm.executeBatch(sqlList);
			dbm.updateClob4Oracle(rtMap);

		} catch (Exception e) {
			e.printStackTrace();
			this.log.fatal(e.getMessage());
			throw e;
		}
		return (int) id;
	}
	
	/** 附件列表允许的排序列 */
	private static final String[] FILE_SORT_COLUMNS = {"fileinfoid", "originalfilename", "remark", "uploadtime", "uploaduser", "filesize", "parentpath"};
	
	/**
	 * 转义字符串常量中的单引号
	 */
	private static String quoteValue(String value) {
		// Same quote doubling as escapeLiteral, except that null is returned as null. Concatenated
		// into a string, that null becomes the text null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 取得附件列表的排序列，不在允许范围内时返回null
	 */
	private static String fileSortColumn(String column) {
		// Matches the trimmed name case-insensitively against FILE_SORT_COLUMNS and returns the
		// listed spelling, so " UploadTime " yields uploadtime. Anything else yields null, and a
		// null column throws at trim.
		String name = column.trim();
		for (int i = 0; i < FILE_SORT_COLUMNS.length; i++) {
			if (FILE_SORT_COLUMNS[i].equalsIgnoreCase(name)) {
				return FILE_SORT_COLUMNS[i];
			}
		}
		return null;
	}
	
	/**
	 * 取得附件列表的排序方向
	 */
	private static String fileSortSequence(String sequence) {
		// Returns desc or asc for those words in any case and with any padding; anything else, or
		// null, gives an empty direction.
		if (sequence != null) {
			if ("desc".equalsIgnoreCase(sequence.trim())) {
				return "desc";
			}
			if ("asc".equalsIgnoreCase(sequence.trim())) {
				return "asc";
			}
		}
		return "";
	}
	
	public void uptWorkItem(WorkItemFormVO workItem, int userID, List fileInfos) throws Exception {
		// Updates one item. System fields build a SET list for the main table, extension fields
		// one for _field, and role fields delete-then-insert pairs on the access table. Attachment
		// fields may clear old file links. Everything runs in one batch, followed by the CLOB
		// update.
		List sqlList = new ArrayList();
		// Access inserts are held here and appended after the updates, so each role's delete in
		// sqlList comes before its insert.
		List accessSqlList = new ArrayList();
		HashMap hm = new HashMap();

		try {
			//拼接更新SQL		
			StringBuffer sysInfoBuf = new StringBuffer();
			StringBuffer fieldBuf = new StringBuffer();
			List fieldList = workItem.getFieldList();
			Date nowDate = new Date();
			String roleIDComp = "";
			String accessLevel = "";
			// Template for one assignment. Replacing [fieldValue] keeps the quotes (name = 'A').
			// Replacing '[fieldValue]' together with its quotes allows unquoted values such as
			// null, 0 or to_date(...).
			String updateSqlTemplate = "[fieldName] = '[fieldValue]'";
			for (int j = 0; j < fieldList.size(); j++) {
				WorkItemFieldVO field = (WorkItemFieldVO) fieldList.get(j);
				//更新角色权限信息
				if(field.getSystype() == 1){
					if(field.getName().startsWith("roleID")){
						// For a roleID<n> field, the role id follows the prefix, and its level is
						// the maximum over components 70401, 70402 and 70407.
						roleIDComp = field.getName().substring(6, field.getName().length());
						String roleIDValue = field.getValue();	
						accessLevel = dbm.executeQueryString("select max(accesslevel) from org_roleaccess where roleid="
								+"'"+quoteValue(roleIDComp)+"'"+" and componentid "+" in(70401,70402,70407)");
						// An empty user value queues nothing, leaving the role's existing row in
						// place.
						if(roleIDValue != null && roleIDValue.trim().length() != 0){
							sqlList.add("delete from "+ getSysTableNameAccess(dbm,workItem.getEntityID())
									+" where id="+String.valueOf(workItem.getWorkItemID())+" and roleid= '"+quoteValue(roleIDComp)+"'");
							accessSqlList.add("insert into "+getSysTableNameAccess(dbm,workItem.getEntityID())
									+" (roleid,accesstype,id,userid,modifyperson,modifydate) "
									+" values "+"('"+quoteValue(roleIDComp)+"','"+quoteValue(accessLevel)+"','"+String.valueOf(workItem.getWorkItemID())+"'"
									+",'"+quoteValue(roleIDValue)+"','"+String.valueOf(userID)+"',"
									+com.galnevia.business.utils.DateUtil.convertDate(nowDate)+")");
						}
						
					}else{
						//已有内容时objstat字段不再更新
						if(sysInfoBuf.toString().equals("")){
						}else{
							// objstat is written only when it is the first system field; once
							// sysInfoBuf has content it is skipped. Every other field gets a
							// separating comma before it.
							if(field.getName().equals("objstat")){
								continue;
							}else{
								sysInfoBuf.append(",");
							}
						}
						if (field.getDataType() == 8
								&& !field.getValue().equals("")) {
							sysInfoBuf.append(updateSqlTemplate.replace("[fieldName]", field.getName()).replace("'[fieldValue]'", "to_date('" + quoteValue(field.getValue()) + "','yyyy-MM-dd HH24:mi:ss')"));
						} else {
							String filedValue = field.getValue();
							//编码项
							if ("departmentid".equals(field.getName()) && "".equals(filedValue)) {
								// Empty values use the same defaults as addWorkItem: 0 for
								// department, project, work times and percent; null for dates.
								sysInfoBuf.append(updateSqlTemplate.replace("[fieldName]", field.getName()).replace("'[fieldValue]'", "0"));
							} else if ("projectid".equals(field.getName()) && "".equals(filedValue)) {
								sysInfoBuf.append(updateSqlTemplate.replace("[fieldName]", field.getName()).replace("'[fieldValue]'", "0"));
								//日期项
							} else if ("actualfinishdate".equals(field.getName()) && "".equals(filedValue)) {
								sysInfoBuf.append(updateSqlTemplate.replace("[fieldName]", field.getName()).replace("'[fieldValue]'", "null"));
							} else if ("actualstartdate".equals(field.getName()) && "".equals(filedValue)) {
								sysInfoBuf.append(updateSqlTemplate.replace("[fieldName]", field.getName()).replace("'[fieldValue]'", "null"));
							} else if ("actualworktime".equals(field.getName()) && "".equals(filedValue)) {
								sysInfoBuf.append(updateSqlTemplate.replace("[fieldName]", field.getName()).replace("'[fieldValue]'", "0"));
							} else if ("closedate".equals(field.getName()) && "".equals(filedValue)) {
								sysInfoBuf.append(updateSqlTemplate.replace("[fieldName]", field.getName()).replace("'[fieldValue]'", "null"));
							} else if ("opendate".equals(field.getName()) && "".equals(filedValue)) {
								sysInfoBuf.append(updateSqlTemplate.replace("[fieldName]", field.getName()).replace("'[fieldValue]'", "null"));
							} else if ("planfinishdate".equals(field.getName()) && "".equals(filedValue)) {
								sysInfoBuf.append(updateSqlTemplate.replace("[fieldName]", field.getName()).replace("'[fieldValue]'", "null"));
							} else if ("planstartdate".equals(field.getName()) && "".equals(filedValue)) {
								sysInfoBuf.append(updateSqlTemplate.replace("[fieldName]", field.getName()).replace("'[fieldValue]'", "null"));
							} else if ("completepercent".equals(field.getName()) && "".equals(filedValue)) {
								sysInfoBuf.append(updateSqlTemplate.replace("[fieldName]", field.getName()).replace("'[fieldValue]'", "0"));
							} else if ("planworktime".equals(field.getName()) && "".equals(filedValue)) {
								sysInfoBuf.append(updateSqlTemplate.replace("[fieldName]", field.getName()).replace("'[fieldValue]'", "0"));
							} else if ("reqfinishdate".equals(field.getName()) && "".equals(filedValue)) {
								sysInfoBuf.append(updateSqlTemplate.replace("[fieldName]", field.getName()).replace("'[fieldValue]'", "null"));
							} else if ("reqstartdate".equals(field.getName()) && "".equals(filedValue)) {
								sysInfoBuf.append(updateSqlTemplate.replace("[fieldName]", field.getName()).replace("'[fieldValue]'", "null"));
							} else if ("reqworktime".equals(field.getName()) && "".equals(filedValue)) {
								sysInfoBuf.append(updateSqlTemplate.replace("[fieldName]", field.getName()).replace("'[fieldValue]'", "0"));
							} else if ("costtype".equals(field.getName())) {
								// costtype sets both the costtype and objtype columns to the same
								// quoted value.
								sysInfoBuf.append(updateSqlTemplate.replace("[fieldName]", field.getName()).replace("[fieldValue]", quoteValue(field.getValue())));
								sysInfoBuf.append("," + updateSqlTemplate.replace("[fieldName]", "objtype").replace("[fieldValue]", quoteValue(field.getValue())));

							} else {
								sysInfoBuf.append(updateSqlTemplate.replace("[fieldName]", field.getName()).replace("[fieldValue]", quoteValue(field.getValue())));
							}
						}
					}
				}else{
					// Extension assignments are comma-separated the same way, with no comma before
					// the first.
					if(fieldBuf.toString().equals("")){
					}else{
						fieldBuf.append(",");
					}
					if (field.getDataType() == 8
							&& !field.getValue().equals("")) {
						fieldBuf.append(updateSqlTemplate.replace("[fieldName]", field.getName()).replace("'[fieldValue]'", "to_date('" + quoteValue(field.getValue()) + "','yyyy-MM-dd HH24:mi:ss')"));
					} else {
						//更新类型是富文本框则拼写clob字段
						if (field.getDataType() == 30) {
							// Rich text puts the getInsertFun expression in the SET list, while
							// the real text waits in hm for updateClob4Oracle.
							String tableName = EntityUtils.getTableFieldName(workItem.getEntityID());
							String fieldName = field.getName();
							String paramWhere = " where itemid = " + workItem.getWorkItemID();
							String fieldValue = field.getValue();
							UeditorUtil.getRichTextMap(tableName, fieldName,
									paramWhere, fieldValue, hm);

							fieldBuf.append(updateSqlTemplate.replace("[fieldName]", field.getName()).replace("'[fieldValue]'", 
									UeditorUtil.getInsertFun(Environment.getInstance().getParameter("jdbc.dbtype").getValue())));
						} else {

							fieldBuf.append(updateSqlTemplate.replace("[fieldName]", field.getName()).replace("[fieldValue]", quoteValue(field.getValue())));
							//更新类型是附件字段则查询是否已存在附件信息，若存在删除原有附件信息
							if (field.getDataType() == 95) {
								for (int i = 0; i < fileInfos.size(); i++) {
									PageFileInfoVO fileInfo = (PageFileInfoVO) fileInfos.get(i);
									// Old links for the field are deleted only when an uploaded
									// file for that same field has isOver and isSuccess both
									// "true". The first such file is enough.
									if(field.getName().equals(fileInfo.getFieldName()) && "true".equals(fileInfo.getIsOver()) && "true".equals(fileInfo.getIsSuccess())){
										String sql = "delete from " + FileInfoTools.getFileInfoRelTable("1", dbm) + 
											" where entityid=" + workItem.getEntityID() + " and entityinstanceid=" + workItem.getWorkItemID() + " and fieldName='" + quoteValue(field.getName()) + "'";
										sqlList.add(sql);
										break;
									}
								}
							}
						}
					}
				}
			}		
			String headerSql = "";  
			// Simple objects also update owner unless the owner is empty. Other entities never
			// touch owner here.
			if ((EntityUtils.isSimpleObject(workItem.getEntityID()))) {
				headerSql = "UPDATE " + getSysTableNameHeader(dbm,workItem.getEntityID())
				+ " SET owner = [owner],modifyperson = [modifyperson],modifydate = [modifydate],"
				+ "[values] WHERE id = '[idValue]'";
				if(workItem.getOwner().equals("")){
					headerSql = "UPDATE " + getSysTableNameHeader(dbm,workItem.getEntityID())
					+ " SET modifyperson = [modifyperson],modifydate = [modifydate],"
					+ "[values] WHERE id = '[idValue]'";
				}	
			} else {
				headerSql = "UPDATE " + getSysTableNameHeader(dbm,workItem.getEntityID())
				+ " SET modifyperson = [modifyperson],modifydate = [modifydate],"
				+ "[values] WHERE id = '[idValue]'";
			}
			// With no system assignment, the main-table UPDATE is not queued, so modifyperson and
			// modifydate stay unchanged.
			if(sysInfoBuf.toString().equals("")){
			}else{
				String finalSql = headerSql.replace("[xxx]", String.valueOf(workItem.getEntityID()))
				.replace("[values]", sysInfoBuf.toString())
				.replace("[idValue]", String.valueOf(workItem.getWorkItemID()))
				.replace("[modifyperson]", String.valueOf(userID))
				.replace("[modifydate]", DateUtil.convertDate(new Date()));
				if (EntityUtils.isSimpleObject(workItem.getEntityID())) {
					// The [owner] placeholder exists only in the simple-object template with a
					// non-empty owner.
					finalSql = finalSql.replace("[owner]", "'" + quoteValue(workItem
							.getOwner()) + "'");
				}
				sqlList.add(finalSql);
				log.info("更新工作项系统信息[sql]："+finalSql);
			}
			//拼接工作项自定义信息列表更新语句
			String fieldSql = "UPDATE " + getSysTableNameHeader(dbm,workItem.getEntityID())
			+ "_field SET [values] WHERE itemid = '[idValue]'";
			if(fieldBuf.toString().equals("")){
			}else{
				String finalSql = fieldSql.replace("[xxx]",
						String.valueOf(workItem.getEntityID())).replace("[values]",
								fieldBuf.toString()).replace("[idValue]",
										String.valueOf(workItem.getWorkItemID()));
				sqlList.add(finalSql);
				log.info("更新工作项自定义信息[sql]："+finalSql);
			}
				
			for(int i=0;i<accessSqlList.size();i++){
				sqlList.add(accessSqlList.get(i));
			}
			
			//创建和修改中的动态附件语句
			FileUploadDAO fileUpdao = new FileUploadDAO(dbm,"1");
			// New file rows are appended last, after the link deletions queued above.
			List sqls = fileUpdao.getAddFileListSQL(fileInfos, workItem
					.getEntityID()
					+ "", workItem.getWorkItemID() + "");
			sqlList.addAll(sqls);	
			
			// Every statement goes to one executeBatch call; the CLOB writes held in hm follow.
			dbm.executeBatch(sqlList);
			//使clob字段使用流式插入
			dbm.updateClob4Oracle(hm);
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e; 
		}
	}	
	
	public String addWorkItemRemark(WorkItemFormVO workItem) throws Exception {
		// Copies the work item id into the remark so addRemarkSql sees a positive id. Only the SQL
		// text is returned; running it is left to the caller's batch.
		workItem.getRemark().setItemID(workItem.getWorkItemID());
		return addRemarkSql(workItem.getRemark(), workItem.getEntityID());
	} 
	
	/*** Modify::
	 * 更新工作项中的备注信息 
	 * @throws Exception 
	 */
	public void uptWorkItemRemark(WorkItemFormVO workItem,int userID) throws Exception 
	{
		List sqlList = new ArrayList();
		
		try {
			WorkItemRemarkVO remark = workItem.getRemark();
			
			//拼接更新SQL语句
			sqlList.add(addRemarkSql(remark, workItem.getEntityID()));					
			
			//如果备注中设置了显示人名，也更新相应的字段
			if(!remark.getUserFieldName().equals("")) {
				Date nowDate = new Date();
				
				// Sets the named user column to remark.getUserID, together with modifier, modify
				// date and assigndate.
				String updateUserSql = 
					"update " + getSysTableNameHeader(dbm,workItem.getEntityID())
					+ " set modifyperson = [modifyperson],modifydate = [modifydate],assigndate = [assigndate],[fieldName] = '[fieldValue]' where id = [id]";
				updateUserSql = updateUserSql.replace("[xxx]",String.valueOf(workItem.getEntityID()))
	                                         .replace("[id]",String.valueOf(workItem.getWorkItemID()))
	                                         .replace("[fieldName]",String.valueOf(remark.getUserFieldName()))
	                                         .replace("[fieldValue]",quoteValue(String.valueOf(remark.getUserID())))
	                                         .replace("[modifyperson]",String.valueOf(userID))
	                                         .replace("[modifydate]",DateUtil.convertDate(nowDate));
				
				//更新指派人时同时更新指派日期
				String finalSql = "";
				if(remark.getUserFieldName().equals("assignto")) {
					// Assigning to "0" clears assigndate with ''. Another assignee sets it to now.
					// For any other user column, assigndate = assigndate leaves it as it is.
					if(remark.getUserID().equals("0")) {
						finalSql = updateUserSql.replace("[assigndate]","''");
					} else {
						finalSql = updateUserSql.replace("[assigndate]",DateUtil.convertDate(nowDate));
					}
				} else {
					finalSql = updateUserSql.replace("[assigndate]","assigndate");
				}
				sqlList.add(finalSql);
			}
			dbm.executeBatch(sqlList);
		} catch(Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e; 
		}        
	}
	
	/**Query::
	 * 取得工作项中的备注历史记录
	 * @throws Exception 
	 */
	public String getWorkItemRemark(int entityID,int workItemID) throws Exception 
	{        
		// getRemark returns the records ordered by OPDATE, and concatArr joins their formatted
		// text.
		return concatArr(getRemark(dbm,entityID,workItemID),"\n"); //使用换行符分隔每一条备注信息
	}
	
	/**Query::
	 * 取得工作项状态
	 * @throws Exception 
	 */
	public String getWorkItemStat(int entityID,int workItemID) throws Exception 
	{       
		// Returns the item's objstat as text. On failure the message is logged at info level and
		// rethrown in a new Exception that carries only the message.
		String stat = "";
		StringBuffer sb = new StringBuffer();
		try {
			String selectSql = "select objstat from "
					+ getSysTableName(dbm,entityID) + " where id="
					+ workItemID;
			stat = dbm.executeQueryString(selectSql);
			
			return stat;
		} catch(Exception e) {
			log.info("Erroe occur while getchangeID:sql String is:" + sb.toString() + " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}
	
	/*** Query ::
	 * 查询工作项的状态迁移列表
	 * @throws Exception
	 */
	public List getChangeStat(int entityID,int workItemID) throws Exception
	{
		// Finds transitions that start at the item's current state and are allowed for its current
		// type. Each is returned as a VariVO holding its name and target state.
		List resultList = new ArrayList(0);
		VariVO vari = null;
		Vector vectorQuery = null;
		StringBuffer sb = new StringBuffer();
		Hashtable hash;
		
		sb.append("SELECT variid, variname, startstatid,arrivestatid");
		sb.append(" FROM workprocess_vari w WHERE objectid = '"+entityID+"'");
		sb.append(" AND delflag = 0 AND startstatid = (SELECT objstat FROM "+getSysTableName(dbm,entityID)+" WHERE ID = '"+workItemID+"')");
		sb.append(" AND variid IN (SELECT variid FROM workprocess_type_vari wt WHERE objectid = '"+entityID+"'");
		sb.append(" AND classid = (SELECT objtype FROM "+getSysTableName(dbm,entityID)+" WHERE ID = '"+workItemID+"'))");
		
		try 
		{
			vectorQuery = dbm.executeQueryVector3(sb.toString());
			Iterator iterator = vectorQuery.iterator();
			while(iterator.hasNext())
			{
				hash = (Hashtable)iterator.next();
				vari = new VariVO();
				vari.setVariname(hash.get("VARINAME".toUpperCase()).toString());
				// ARRIVESTATID must be numeric, since it is parsed for every row.
				vari.setArrivestatid(Integer.parseInt(hash.get("ARRIVESTATID".toUpperCase()).toString()));
				resultList.add(vari);
			}
			
		} catch(Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e; 
		}        
		
		return resultList;
	}
	
	
	/*** Query ::
	 * 根据工作项类型查询工作项的状态迁移列表
	 * @throws Exception
	 */
	public List getStatListByType(int entityID,int objTypeID) throws Exception
	{
		// Collects the distinct start and target state ids of every transition for the type, as
		// strings, in first-seen order. Transitions 1→2 and 2→3 give [1, 2, 3].
		List resultList = new ArrayList(0);
		Vector vectorQuery = null;
		StringBuffer sb = new StringBuffer();
		Hashtable hash;
		
		sb.append("select variname,startstatid,arrivestatid from WORKPROCESS_TYPE_VARI wtv, WORKPROCESS_VARI wv");
		sb.append(" where wtv.objectid = "+entityID+" and wtv.classid = "+objTypeID);
		sb.append(" and wv.objectid = wtv.objectid and wv.variid = wtv.variid");
		
		try 
		{
			vectorQuery = dbm.executeQueryVector3(sb.toString());
			Iterator iterator = vectorQuery.iterator();
			while(iterator.hasNext())
			{
				hash = (Hashtable)iterator.next();
				String startStat = hash.get("startstatid".toUpperCase()).toString();
				String arrivestatid = hash.get("arrivestatid".toUpperCase()).toString();
				if(!resultList.contains(startStat)) {
					resultList.add(startStat);
				}
				if(!resultList.contains(arrivestatid)) {
					resultList.add(arrivestatid);
				}
			}
			
		} catch(Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e; 
		}        
		
		return resultList;
	}
	
	/**
	 * 更新工作项状态
	 * @param entityID 实体ID
	 * @param workItemID 工作项ID
	 * @throws Exception
	 */
	public void uptWorkItemStat(int entityID,int workItemID,int workItemStat,int userID,String changeid,int assignTo, String remark, String opName) throws Exception
	{
		// Changes an item's state. One UPDATE sets objstat, assignee, assigndate and modifier. The
		// open history row is closed, a new history row opens, and a remark records the change,
		// all in one batch.
		try {
			List sqlList = new ArrayList();
			Date nowDate = new Date();
			// [xxx] takes the entity id, so the table is the configured header plus _<entityID>.
			String updateStatSql = 
				("update " + getSysTableNameHeader(dbm,entityID) + "_[xxx] set modifydate = "
						+ DateUtil.convertDate(new Date())
						+ ",modifyperson = '"+userID+"'," 
						+ "assignto = '[assignto]',assigndate = [assigndate],"
						+ "[fieldName] = '[fieldValue]' where id = [id]")
						.replace("[xxx]", String.valueOf(entityID))
						.replace("[id]", String.valueOf(workItemID))
						.replace("[fieldName]", "objstat")
						.replace("[fieldValue]", String.valueOf(workItemStat))
						.replace("[assignto]", String.valueOf(assignTo));
			String finalSql = "";
			// assignTo 0 writes an empty assigndate; any other assignee gets now.
			if(assignTo == 0) {
				finalSql = updateStatSql.replace("[assigndate]","''");
			}
			else {
				finalSql = updateStatSql.replace("[assigndate]",DateUtil.convertDate(nowDate));
			}
			sqlList.add(finalSql);
			log.info("变更工作项状态[sql]："+finalSql);
			
            // The target state's flag in workprocess_stat decides whether the new history row is
            // closed at once.
            int statFlag = dbm.executeQueryInt("select flag from workprocess_stat where objectid="
            		+ entityID + " and statid=" + workItemStat);
            if (statFlag == 2) { // 如果工作项状态为关闭，则工作项时间日志表完成日期字段需要更新
    			// Flag 2: the open history row is finished now, and the new row starts and
    			// finishes at the same moment.
    			sqlList.add("update workitem_" + entityID + "_stat set finishdate=" + DateUtil.convertDate(nowDate)
    					+ " where finishdate is null and itemid=" + workItemID);
    			
    			StringBuffer sqlBuffer = new StringBuffer();
    			sqlBuffer.append("insert into workitem_").append(entityID)
				.append("_stat(itemid, objstat, startdate, finishdate) values(");
    			sqlBuffer.append(workItemID).append(",").append(workItemStat);
    			sqlBuffer.append(",").append(DateUtil.convertDate(nowDate));
    			sqlBuffer.append(",").append(DateUtil.convertDate(nowDate)).append(")");
    			sqlList.add(sqlBuffer.toString()); 
            } else {
				// Other states: the open row is finished now, and the new one starts now with a
				// null finish.
				sqlList.add("update workitem_" + entityID + "_stat set finishdate=" + DateUtil.convertDate(nowDate)
						+ " where finishdate is null and itemid=" + workItemID);
    			
    			StringBuffer sqlBuffer = new StringBuffer();
    			sqlBuffer.append("insert into workitem_").append(entityID)
				.append("_stat(itemid, objstat, startdate, finishdate) values(");
    			sqlBuffer.append(workItemID).append(",").append(workItemStat);
    			sqlBuffer.append(",").append(DateUtil.convertDate(nowDate)).append(",");
    			sqlBuffer.append("null").append(")");
    			sqlList.add(sqlBuffer.toString());
            }
			
			//保存状态变更时填写的备注
			WorkItemRemarkVO remarkVO = new WorkItemRemarkVO();
			// The remark row records the state-change note with the operator and operation name
			// and an empty result.
			remarkVO.setItemID(workItemID);
			remarkVO.setRemark(remark);
			remarkVO.setOpUser(userID+"");
			remarkVO.setOpName(opName);
			remarkVO.setOpResult("");
			String updateRemarkSql = addRemarkSql(remarkVO, entityID);
			sqlList.add(updateRemarkSql);
			dbm.executeBatch(sqlList);
		} catch(Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}        
		
	}
	
	/**
	 * 获取工作项附件
	 * @param entityID 实体ID
	 * @param workItemID 工作项ID
	 * @throws Exception 
	 */
	public List getWorkItemFile(int entityID,int workItemID,int fromIndex,int rowsPerPage, String sortColumn, String sequence) throws Exception 
	{    
		// Returns one page of the item's file records and records the counts. The sort column goes
		// through the FILE_SORT_COLUMNS whitelist and otherwise falls back to fileinfoid.
		Vector vector = null;
		Hashtable hash = null;
		List resultList = new ArrayList(0);		
		FIleInfoVO file = null;
		String sqlStr = "";
		StringBuffer sb = new StringBuffer();
		
		sb.append("SELECT fileinfoid, originalfilename,remark, uploadtime,");
		sb.append(" (select o1.userName from org_userInfo o1 where o1.userid = uploaduser) as uploaduser, filesize, parentpath");
		sb.append(" FROM " + getSysTableName(dbm,entityID) + "_fileinfo where itemid = '"+workItemID+"'");
		StringBuffer sbCount = new StringBuffer();
		// sbCount copies the query before ordering, for the count below.
		sbCount.append(sb);
		
		//定排序
		String orderColumn = sortColumn.equals("") ? null : fileSortColumn(sortColumn);
		// An empty sortColumn skips the lookup; a null one throws at equals.
		if(orderColumn != null)
		{
			sb.append(" order by "+orderColumn+" "+fileSortSequence(sequence));
		}
		else
		{
			sb.append(" order by fileinfoid");
		}

		try {
			String strFileRoot = "";
	        try {
	        	// If FileManagerPath cannot be read, the error is printed and paths are returned
	        	// without the root prefix.
	        	strFileRoot = Environment.getInstance().getParameter("FileManagerPath").getValue();
	      	}
	        catch(SystemConfigException ee) {
	        	ee.printStackTrace();
	      	}
			vector = dbm.executeQueryVector4(sb.toString(),fromIndex,rowsPerPage);
			Iterator iterator = vector.iterator();
			while (iterator.hasNext()) 
			{
				hash = (Hashtable) iterator.next();
				file = new FIleInfoVO();
				file.setFileinfoid(Integer.parseInt(hash.get("FILEINFOID").toString()));
				file.setOriginalFileName(hash.get("ORIGINALFILENAME").toString());
				file.setRemark(hash.get("REMARK").toString());
				file.setUploadTime(hash.get("UPLOADTIME").toString());
				file.setUploadUserName(hash.get("UPLOADUSER").toString());
				file.setFilesize(hash.get("FILESIZE").toString());	
				// parentpath is prefixed with the configured root, giving the full directory.
				file.setParentpath(strFileRoot + hash.get("PARENTPATH").toString());
				resultList.add(file);
			}
			
			StringBuffer sbCount1 = new StringBuffer();
			sbCount1.append("select count(*) as rowTotal "+ "from"+ " (");
			sbCount1.append(sbCount.toString());			
			sbCount1.append(")" );
			sqlStr = sbCount1.toString();
			
			int intRowCount = dbm.executeQueryInt(sqlStr);
			// Records the row and page totals for getRowTotal and getPageTotal.
			setPageTotal(intRowCount, rowsPerPage);
		} catch (Exception e) {
			throw e;
		}
		
		return resultList;
	}
    
    /**
     * 获取多文件上传的文件数量
     * @param workItemId
     * @param id
     * @return
     */
    public int getWorkItemFileCount(int workItemId, int id) throws Exception {
    	// Counts the file records of item id in the _fileinfo table of the entity workItemId.
    	int count = 0;
    	StringBuffer sql = new StringBuffer();
    	sql.append("SELECT count(FILEINFOID) as fileCount FROM "
        		+ getSysTableName(dbm,workItemId) + "_fileinfo where itemid = '" + id + "'");
    	try {
    		count = dbm.executeQueryInt(sql.toString());
    	}
    	catch(Exception ex) {
    		throw ex;
    	}
    	return count;
    }
    
    public void addWorkItemFile(int workItemId, int itemId, FIleInfoVO vo,FormFile file,String filePath) throws Exception {
    	try {
    		// Stores an upload. It refuses a name already used for the item, writes the bytes
    		// under filePath plus parentpath, and then inserts the metadata row with a new
    		// fileinfoid.
    		String sql = "select count(*) from "
            		+ getSysTableName(dbm,workItemId) + "_fileinfo where itemid = " + itemId + " and originalfilename='"+sqlLiteral(vo.getOriginalFileName())+"'";
            int count = dbm.executeQueryInt(sql);
            if(count > 0){
            	throw new Exception("文件名称重复");
            }
            
            //把文件写到服务器磁盘
            File dir = new File(filePath + vo.getParentpath());
            if (!dir.exists()) {
            	dir.mkdirs();
            }
            File f001 = new File(filePath + vo.getParentpath() + "/"+vo.getOriginalFileName());
            // The target's canonical path must lie inside the canonical directory. A name such as
            // ../x, which would leave it, is refused before anything is written.
            if (!f001.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
            	throw new Exception("文件名称非法");
            }
            FileOutputStream out = new FileOutputStream(f001);
            try {
                InputStream in = file.getInputStream();
                try {
                    int bytesPerFetch = 0;
                    // Copies one byte per read call until -1. Both streams are closed in finally
                    // blocks, the input first.
                    while ((bytesPerFetch = in.read()) != -1) {
                        out.write(bytesPerFetch);
                    }
                } finally {
                    in.close();
                }
            } finally {
                out.close();
            }
            
            //写元数据
    		StringBuffer buf = new StringBuffer();
    		// fileinfoid comes from UIDGenerator and is cast to int before the insert.
    		vo.setFileinfoid((int)(new UIDGenerator().getNewID(dbm, "fileinfoid")));
            buf.append("insert into "+ getSysTableName(dbm,workItemId) + "_fileinfo(itemid,originalFileName,Remark,UploadTime,UploadUser,fileinfoid,");
            buf.append("parentpath,filesize) values (");
            buf.append("'"+ itemId +"',");
            buf.append("'"+ sqlLiteral(vo.getOriginalFileName()) +"',");
            buf.append("'"+ sqlLiteral(vo.getRemark()) +"',");
            buf.append(""+ DateUtil.convertDate(new Date()) +",");
            buf.append("'"+ sqlLiteral(vo.getUploadUser()) +"',");
            buf.append("'"+ vo.getFileinfoid() +"',");
            buf.append("'"+ sqlLiteral(vo.getParentpath()) +"',");
            buf.append("'"+ vo.getFilesize() +"'");
            buf.append(")");
            dbm.insert(buf.toString());
    	}
    	catch(Exception ex) {
    		throw ex;
    	}    	
    }
    
    /**
     * 删除附件
     * @param workItemId
     * @param itemId
     * @param fileID
     * @throws Exception
     */
    public void delWorkItemFile(int workItemId, int itemId,List fileID) throws Exception {
    	try {
    		//删除文件
    		String filePath = Environment.getInstance().getParameter("FileManagerPath").getValue();
    		for(int i=0;i<fileID.size();i++){
    			String strFileID = fileID.get(i).toString();
    			String relePath = "";
    			Vector fileList = dbm.executeQueryVector3("select parentPath , originalfilename from "+ getSysTableName(dbm,workItemId) + "_fileinfo where itemid = '" + itemId + "' and fileinfoid='"+sqlLiteral(strFileID)+"'");
    			for (Iterator iterator = fileList.iterator(); iterator.hasNext();) {
                    Hashtable element = (Hashtable) iterator.next();
                    String p = element.get("PARENTPATH").toString();
                    String f  = element.get("ORIGINALFILENAME").toString();
                    // With several matches the last row's path wins. With none, relePath stays
                    // empty and the check below tests the root path itself.
                    relePath = p+"/"+f;
    			}
    			File file = new File(filePath + relePath);
    			if(file.exists()){
    				file.delete();
    			}
    		}    		
    		//删除元数据
    		dbm.delete("delete "+ getSysTableName(dbm,workItemId) + "_fileinfo where itemid = " + itemId + " and fileinfoid in ("+fileID.toString().replace("[", "").replace("]", "")+")");
    	}
    	catch(Exception ex) {
    		throw ex;
    	}    	
    }
    
    //根据工作项实例iID,删除对应的附件 
    private void delItemFile(int workItemId,int iId) throws Exception{
        // Deletes every file on disk recorded for the item. Metadata rows are left to the caller;
        // delWorkItem removes them in its batch.
        try {
            String filePath = Environment.getInstance().getParameter("FileManagerPath").getValue();
            String sqlFile = "select fileinfoid,parentPath , originalfilename from "+ getSysTableName(dbm,workItemId) + "_fileinfo where itemid = '" + iId + "'";
            Vector fileList = dbm.executeQueryVector3(sqlFile);
            for (Iterator iterator = fileList.iterator(); iterator.hasNext();) {
                Hashtable element = (Hashtable) iterator.next();
                String p = element.get("PARENTPATH").toString();
                String f  = element.get("ORIGINALFILENAME").toString();
                String tempPath = p+"/"+f;
                File file = new File(filePath + tempPath);
                if(file.exists()){
                    file.delete();
                }
            }           
        }catch(Exception ex) {
            throw ex;
        }           
    }    
    /**
     * 根据流程状态ID获取流程状态名称
     * @param workItemId
     * @param id
     * @return
     * @throws Exception
     */
    public String getStatName(int workItemId,int id) throws Exception
    {
        String strStatName = "";
        StringBuffer sql = new StringBuffer();
        try {
            strStatName = dbm.executeQueryString("select statname from WORKPROCESS_STAT where objectid='"+workItemId+"' and statid = '"+id+"' and delflag = 0");
            return strStatName;
        }catch(Exception ex) {
            log.info("Erroe occur while getchangeID:sql String is:"+sql.toString()+ " and Exception info is:"+ ex.toString());
            throw new Exception(ex.getMessage());
        }
    }    
    /**
     * 根据类型，获取默认流程
     * @param workItemId
     * @param type
     * @return
     * @throws Exception
     */
    public String getStatByType(int workItemId,String type) throws Exception
    {
        // Returns the type's defaultstatid. type is placed unquoted, so it must be numeric text
        // for the query to run.
        String strStatID = "";
        StringBuffer sql = new StringBuffer();
        try {
            strStatID = dbm.executeQueryString("select defaultstatid from workprocess where objectid = "+workItemId+" and classid="+type);
            return strStatID;
        }catch(Exception ex) {
            log.info("Erroe occur while getStatByType:sql String is:"+sql.toString()+ " and Exception info is:"+ ex.toString());
            throw new Exception(ex.getMessage());
        }
    }
    /**
     * 获取表单类型(新建|修改)日志表
     * @param fieldName
     * @return
     */
    public boolean getFormType(int entityID,String fieldName,long hisVer) throws Exception
    {
        // True when FORM_FIELD_HIS has a newform row for the field name at version hisVer;
        // otherwise false.
        boolean isNew = false;
        int count = 0;
        StringBuffer sql = new StringBuffer();
        try {
            count = dbm.executeQueryInt("select count(entityid) cnt from FORM_FIELD_HIS where entityid = "+entityID+" and name ='newform' and fldname = '"+sqlLiteral(fieldName)+"' and hisver = '"+hisVer+"'" );
            if(count!=0){
                isNew = true;
            }else{
                isNew = false;
            }
            return isNew;
        }catch(Exception ex) {
            log.info("Erroe occur while getchangeID:sql String is:"+sql.toString()+ " and Exception info is:"+ ex.toString());
            throw new Exception(ex.getMessage());
        }       
    }
    /**
     * 获取指派人信息(Name和是否自由指达标识)
     * @param workItemId
     * @param itemId
     * @param fieldName
     * @return
     * @throws Exception
     */
    public UserInfo getAssingInfo(int workItemId,int itemId,String fieldName,long hisver) throws Exception
    {
        // Starts with an empty user and channel "1". The assignee and name come from the item row,
        // the last row winning. The channel is the inputType of the assignto field in the given
        // form version, or "1" when there is none.
        UserInfo userInfo = new UserInfo();
        userInfo.setUserID("");
        userInfo.setUserName("");
        userInfo.setChannel("1");
        StringBuffer sql = new StringBuffer();
        try {
            sql.append("select assignto,(select username from org_userinfo o1 where o1.userid = a.assignto) as assigntoUser");
            sql.append(" from "+ getSysTableName(dbm,workItemId)+" a where id = "+itemId+"" );
            Vector vtr = dbm.executeQueryVector3(sql.toString());
            for (Iterator iterator = vtr.iterator(); iterator.hasNext();) {
                Hashtable element = (Hashtable) iterator.next();
                userInfo.setUserID(element.get("ASSIGNTO").toString());
                userInfo.setUserName(element.get("ASSIGNTOUSER").toString());
            }  
            String strFreeAssign = dbm.executeQueryString("select inputType cnt from FORM_FIELD_HIS where entityid = "+workItemId+" and name ='"+sqlLiteral(fieldName)+"' and fldname = 'assignto' and hisver = '"+hisver+"'" );
            if(strFreeAssign == null){
            	strFreeAssign = "1";
            }
            userInfo.setChannel(strFreeAssign);
            return userInfo;
        }catch(Exception ex) {
            log.info("Erroe occur while getchangeID:sql String is:"+sql.toString()+ " and Exception info is:"+ ex.toString());
            throw new Exception(ex.getMessage());
        }
    }
    /**
     * 根据实体ID,工作项目ID获取执行人ID和名称
     * @param objectid
     * @param itemID
     * @param currID
     * @return
     */
    public UserInfo getStatUserInfo(int objectid,int itemID,int currID) throws Exception
    {
        // Reads the preset handler for the state from workitem_stat_user. With several rows the
        // last one read is returned; with none, the user fields stay empty.
        UserInfo userInfo = new UserInfo();
        userInfo.setUserID("");
        userInfo.setUserName("");
        StringBuffer sql = new StringBuffer();
        try {
            sql.append("select b.*,(select username from org_userinfo a where a.userid = b.userid) as username from workitem_stat_user b");
            sql.append(" where objectid = " + objectid);
            sql.append(" and workitemid = " + itemID);
            sql.append(" and statID = " + currID);
            Vector vtr = dbm.executeQueryVector3(sql.toString());
            for (Iterator iterator = vtr.iterator(); iterator.hasNext();) {
                Hashtable element = (Hashtable) iterator.next();
                userInfo.setUserID(element.get("USERID").toString());
                userInfo.setUserName(element.get("USERNAME").toString());
            }  
            return userInfo;
        }catch(Exception ex) {
            log.info("Erroe occur while getStatUserInfo:sql String is:"+sql.toString()+ " and Exception info is:"+ ex.toString());
            throw new Exception(ex.getMessage());
        }       
    }
    /**
     * 根据id来从表中获取名称.可以获取对象，人员信息（多个也可以）
     * @param type
     * @param strID
     * @param entityName
     * @param entityId
     * @return
     */
    public String getNameByID(String type,String strID,String entityName,int entityId) throws Exception{
        // A null or empty id returns "" without a query.
        if(strID == null || strID.equals("")){
            return "";
        }
        String userName = "";
        StringBuffer sql = new StringBuffer();
        try {
            // For users, strID is a comma list of ids. The names are joined through List.toString
            // with brackets and all spaces removed, so names "ab cd" and "ef" give "abcd,ef".
            if (type.equals("users")) {
                sql.append("select username from org_userInfo where userid in ("+strID+")");
                Vector vtr = dbm.executeQueryVector3(sql.toString());
                List userNames = new ArrayList(0);
                for (Iterator iterator = vtr.iterator(); iterator.hasNext();) {
                    Hashtable element = (Hashtable) iterator.next();
                    userNames.add(element.get("USERNAME"));
                }
                return userNames.toString().replace("[", "").replace("]", "").replace(" ", "");
            }else if(type.equals("user")){
                sql.append("select username from org_userInfo where userid = '"+sqlLiteral(strID)+"'");
            }else if(type.equals("project")){
                sql.append("select projectname from pj_baseinfo where projectid = '"+sqlLiteral(strID)+"'");
            }else if(type.equals("department")){
                sql.append("select departmentname from dpt_department where departmentid = '"+sqlLiteral(strID)+"'");
            }else if(type.equals("simpleobject")){
                //根据实体ID和属性名获取关联实体ID,再取其表名
                String sqlSimple = "select mentityid from entity_rel_entityrelation where rentityid="+entityId+" and rpropname='"+sqlLiteral(entityName)+"'"; 
                // For simpleobject, entity_rel_entityrelation maps the entity id and property name
                // to the related entity, whose table is then queried by id.
                String strTableName = dbm.executeQueryString(sqlSimple);
                if(strTableName != null){
                    sql.append("select name from "+getSysTableName( dbm , Integer.parseInt(strTableName))+" where id="+strID);
                }
            }
            
            userName = dbm.executeQueryString(sql.toString());
            // A missing value becomes "".
            if (userName == null) {
                userName = "";
            }
            return userName;
        } catch (Exception ex) {
            log.info("Erroe occur while getNameByID:sql String is:"+sql.toString()+ " and Exception info is:"+ ex.toString());
            throw new Exception(ex.getMessage());
        }
    }
    
    /**
     * 获取view名下拉列表内容
     * @param entityId
     * @return
     */
    public List getViewFilter(int entityId) throws Exception{
        // Delegates to ViewFilterUtil with this instance's connection.
        return ViewFilterUtil.getViewFilterList(entityId, dbm);
    }
    
    /**
     * 获取指定视图名称
     * @param entityId
     * @param userId
     * @return
     */
    public String getLastViewFilter(int entityId,int userId) throws Exception{
        // Returns the user's stored last view if it names an existing view of the entity.
        // Otherwise it returns listview and deletes the user's other stored views for the entity.
        String viewName = "";
        StringBuffer sql = new StringBuffer();
        sql.append("select a.lastview from entity_userlastview a,entity_view b where a.entityid="+entityId+" and a.userid="+userId+" and a.entityid=b.entityid and a.lastview in (select c.name from entity_view c where c.entityid = "+entityId+")");
        try {
            viewName = dbm.executeQueryString(sql.toString());
            if(viewName == null){
                viewName = "listview";
                //选择一个不合法的值，清空
                String strDel = "delete from entity_userlastview where entityid="+entityId+" and lastview!='listview' and userid = "+userId;
                dbm.delete(strDel); 
            }
            return viewName;
        } catch (Exception ex) {
            log.info("Erroe occur while getViewFilter:sql String is:"+sql.toString()+ " and Exception info is:"+ ex.toString());
            throw new Exception(ex.getMessage());
        }
    }
    
    /**
     * 把用户最新的view名称存到数据库
     * @param entityId
     * @param viewName
     * @param userId
     */
    public String updateLastViewFilter(int entityId,String viewName,int userId) throws Exception{
        // Returns an empty string when the update succeeds. A missing row is not created here;
        // insertLastViewFilter does that.
        String resultMsg = "";
        StringBuffer updateSql1 = new StringBuffer();
        updateSql1.append("update entity_userlastview set lastview = '"+sqlLiteral(viewName)+"' where entityid="+entityId+" and userid = "+userId);
        try {
            dbm.update(updateSql1.toString());
            return resultMsg;
        } catch (Exception ex) {
            log.info("Erroe occur while updateLastViewFilter SQL1 is:"+updateSql1.toString()+ " and Exception info is:"+ ex.toString());
            throw new Exception(ex.getMessage());
        }       
    }
    
    /**
     * 判断数据库是否存在用户最新view记录
     * @param entityId
     * @param userId
     */
    public boolean isHaveLastViewFilter(int entityId,int userId) throws Exception{
        // True when the stored last view still exists. Otherwise all of the user's last-view rows
        // for the entity are deleted and false is returned, so the caller can insert a new row.
        boolean isHaveLastViewFilter = false;
        StringBuffer selectSql1 = new StringBuffer();
        selectSql1.append("select a.lastview from");
        selectSql1.append("  entity_userlastview a,entity_view b");
        selectSql1.append(" where a.entityid="+entityId+" and a.userid = "+userId);
        selectSql1.append(" and a.entityid=b.entityid and a.lastview in (select c.name from entity_view c where c.entityid = "+entityId+")");
        
        StringBuffer deleteSql3 = new StringBuffer();
        deleteSql3.append("delete from entity_userlastview where entityid = "+entityId+" and userid="+userId);
        try {
            String strViewName = dbm.executeQueryString(selectSql1.toString());
            if (strViewName !=null && strViewName.trim().length() != 0) {
                isHaveLastViewFilter = true;
            }else{
                //没有符合条件的记录。说明最后一次选择的视图label已删除或未选择过,则把entity_userlastview内容清空
                dbm.delete(deleteSql3.toString());//删除所有符合条件的字段
            }
            return isHaveLastViewFilter;
        } catch (Exception ex) {
            log.info("Erroe occur while isHaveLastViewFilter SQL1 is:"+selectSql1.toString()+ " and Exception info is:"+ ex.toString());
            throw new Exception(ex.getMessage());
        }
    }
    
    /**
     * 把用户最新的view名称存到数据库
     * @param entityId
     * @param viewName
     * @param userId
     */
    public void insertLastViewFilter(int entityId,String viewName,int userId) throws Exception{
        // Inserts the view name, with quotes doubled by sqlLiteral.
        StringBuffer insertSql2 = new StringBuffer();
        insertSql2.append("insert into entity_userLastView (entityid,userid,lastview)");
        insertSql2.append(" values ("+entityId+","+userId+",'"+sqlLiteral(viewName)+"')");
        try {
            dbm.insert(insertSql2.toString());
        } catch (Exception ex) {
            log.info("Erroe occur while insertLastViewFilter SQL1 is:"+insertSql2.toString()+ " and Exception info is:"+ ex.toString());
            throw new Exception(ex.getMessage());
        }
    }
    /**
     * Resolves the entity's system table name from WorkitemConfiguration.
     */
    private String getSysTableName( DBManager dbm , int workItemId)  throws SQLException , Exception{
        return new WorkitemConfiguration().getWorkitem(workItemId).getSysTableName();
    }

    /**
     * Quote doubling for any object through String.valueOf; null becomes the four characters null.
     */
    private static String sqlLiteral(Object value) {
        return String.valueOf(value).replace("'", "''");
    }
    
    /**
     * Entity 46 uses FeeDetails_access; every other id uses BudgetDetails_access.
     */
    private String getSysTableNameAccess( DBManager dbm , int workItemId)  throws SQLException , Exception{
        String tableName = "BudgetDetails_access";
        if(workItemId == 46)
            tableName = "FeeDetails_access";
        return tableName;
    }
    
    /**
     * Entity type from the configuration. delWorkItem also deletes _access rows when it is 8.
     */
    private int getEtype( DBManager dbm , int workItemId)  throws SQLException , Exception{
        return new WorkitemConfiguration().getWorkitem(workItemId).getEtype();
    }

    /**
     * Keeps the part before the first underscore: workitem_46 gives workitem, and a name without
     * an underscore is returned whole.
     */
    private String getSysTableNameHeader( DBManager dbm , int workItemId)  throws SQLException , Exception{
        return new WorkitemConfiguration().getWorkitem(workItemId).getSysTableName().split("_")[0];
    }
    /**
     * 把vo转换成字符串
     * @param vo
     * @return
     */
    public String remarkStr(WorkItemRemarkVO vo) {

        // Builds a header line with time, user and operation, a dashed rule, and then the remark
        // on its own line followed by a newline.
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("时间: " + vo.getOpDate());
        strBuffer.append(" 用户: " + vo.getOpUserName());
        strBuffer.append(" 操作: " + vo.getOpName());
        strBuffer.append("\n---------------------------------------------------------");
        strBuffer.append("\n" + vo.getRemark() + "\n");

        return strBuffer.toString();
    }
    /**
     * 获取工作项备注
     * 
     * @param dbm
     * @param objectId
     * @param itemId
     * @return List 工作项备注
     * @throws Exception
     */
    public List getRemark(DBManager dbm,int objectId,int itemId) throws Exception {

        // Loads remark rows for the item ordered by OPDATE. nvl turns a missing OPUSER into 0, and
        // the left join gives a fixed placeholder name for unknown users.
        ArrayList list = new ArrayList();

        try {
            Vector vtr = dbm.executeQueryVector3(
                    "select c.ITEMID,c.REMARK,c.OPDATE,nvl(c.OPUSER,0) OPUSER,nvl(u.username, '未知用户') OPUSERNAME,c.OPNAME,c.OPRESULT"
                            + " from " + getSysTableName(dbm,objectId) + "_rec c"
                            + " left join org_userinfo u on u.userid = c.OPUSER"
                            + " where itemid=" + itemId + " order by c.OPDATE");// 得到一个Vector对象

            // A null result gives an empty list.
            if (vtr == null) {
                return list;
            }

            for (int i = 0; i < vtr.size(); i++) {

                Hashtable element = (Hashtable) vtr.get(i);

                // Null or empty rows are skipped.
                if (element != null && element.size() != 0) {

                    WorkItemRemarkVO vo = new WorkItemRemarkVO();

                    // Values are cast to String, so each column must come back as a String, and
                    // ITEMID must hold digits for parseInt.
                    vo.setItemID(Integer.parseInt((String) element.get("ITEMID")));
                    vo.setRemark((String) element.get("REMARK"));
                    vo.setOpDate((String) element.get("OPDATE"));                    
                    vo.setOpUser((String) element.get("OPUSER"));
                    vo.setOpUserName((String) element.get("OPUSERNAME"));
                    vo.setOpName((String) element.get("OPNAME"));
                    vo.setOpResult((String) element.get("OPRESULT"));

                    list.add(vo);
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            throw exp;
        }

        return list;
    }
    /**
     * 增加工作项备注的SQL语句
     * 
     * @param vo
     * @param objectId
     * @return String 工作项备注的SQL语句
     * @throws Exception
     */
    public String addRemarkSql(WorkItemRemarkVO vo,int objectId) throws Exception {

        // Returns null for a non-positive item id so callers can skip the insert, as addRemark
        // does.
        if (vo.getItemID() <= 0) {
            return null;
        }

        StringBuffer buff = new StringBuffer();

        buff.append("insert into " + getSysTableName(dbm,objectId) + "_rec (ITEMID,REMARK,OPDATE,OPUSER,OPNAME,OPRESULT) ");
        // OPDATE is the database sysdate. OPUSER is inserted unquoted, so it must be numeric text.
        // A null remark, name or result becomes the text null through sqlLiteral.
        buff.append(" values(" + vo.getItemID() + ", '" + sqlLiteral(vo.getRemark()) + "', sysdate, " + vo.getOpUser() + ", '"
                + sqlLiteral(vo.getOpName()) + "', '" + sqlLiteral(vo.getOpResult()) + "')");

        return buff.toString();
    }
    /**
     * 增加工作项的备注信息
     * 
     * @param dbm
     * @param remarkVO
     * @param objectId
     * @throws Exception
     */
    public void addRemark(DBManager dbm,WorkItemRemarkVO remarkVO,int objectId) throws Exception {

        try {

            // Runs the insert at once, outside any batch; nothing runs when the SQL is null.
            String sql = addRemarkSql(remarkVO,objectId);

            if (sql == null) {
                return;
            }

            dbm.insert(sql);
        } catch (Exception exp) {
            exp.printStackTrace();
            throw exp;
        }
    }
    /**
     * 连接字符串
     * 
     * @param datas
     * @param separated
     * @return
     */
    public String concatArr(List datas, String separated) {

        // Appends each remark's formatted text followed by the separator.
        StringBuffer buff = new StringBuffer();

        if (datas == null || datas.size() == 0) {

            return buff.toString();
        }

        for (int i = 0; i < datas.size(); i++) {

            buff.append(remarkStr((WorkItemRemarkVO) datas.get(i)) + separated);
        }

        if (buff.length() > 0) {

            // Removes the character just before the last one. With separator "\n", the buffer ends
            // in two newlines, one from remarkStr and one separator, and the first of them is
            // dropped, leaving a single trailing newline.
            buff.delete(buff.length() - separated.length() - 1, buff.length() - 1);
        }

        return buff.toString();
    }
    /**
     * 判断当前用户是否需要管理工作项
     * 
     * @param dbm
     * @param workItemId
     * @param userId
     * @return
     * @throws Exception
     */
    public static boolean isWorkItemMgr(DBManager dbm, int workItemId, int userId) throws Exception {

        new WorkitemConfiguration().getWorkitem(workItemId);

        // True when any of the user's roles has a positive access level on component 80106.
        int count = dbm.executeQueryInt("select count(1) from org_roleaccess ra join org_userroleinfo ur on ur.roleid=ra.roleid where ur.userid="
                + userId + " and ra.componentid=" + 80106 + " and ra.accesslevel>0");

        return count > 0;
    }    
    /**
     * 获取分派列表
     * 
     * @param entityid
     * @return
     * @throws Exception
     */
    public String getAssignList(DBManager dbm, String entityid, String workItemId) throws Exception {
        // Builds a script-style array of the distinct users who wrote remarks on the item. Two
        // users give [{userid:1,username:'a'},{userid:2,username:'b'}]; none gives "". Keys are
        // unquoted, so the text is not strict JSON.
        String assignList = "";
        StringBuffer assignBuffer = new StringBuffer();
        StringBuffer sql = new StringBuffer();
        try {
            sql.append("SELECT DISTINCT A.OPUSER,B.USERNAME FROM WORKITEM_");
            // entityid and workItemId must be numeric; numericId renders them as plain digits.
            sql.append(numericId(entityid));
            sql.append("_REC A");
            sql.append(" LEFT JOIN ORG_USERINFO B ON A.OPUSER = B.USERID");
            sql.append(" WHERE ITEMID=");
            sql.append(numericId(workItemId));
            Vector vtr = dbm.executeQueryVector3(sql.toString());
            for (Iterator it = vtr.iterator(); it.hasNext();) {
                Hashtable element = (Hashtable) it.next();
                String userid = element.get("OPUSER").toString();
                String username = element.get("USERNAME").toString();
                assignBuffer.append("{userid:");
                assignBuffer.append(userid);
                assignBuffer.append(",username:'");
                assignBuffer.append(username);
                assignBuffer.append("'},");
            }
            if(assignBuffer.length()>0){
                // Drops the trailing comma before wrapping the text in brackets.
                String temp = assignBuffer.substring(0, assignBuffer.length()-1);
                assignList = "["+temp+"]";                
            }            
        } catch (Exception e) {
            log.error("[message]:" + e.getMessage());
            throw e;
        }
        return assignList;
    }
    /**
     * 发送邮件和站内信
     * 
     * @param objectID
     * @param entityid
     * @param workItemId
     * @param sendTo
     * @throws Exception
     */
    public void sendMailAndMsg(DBManager dbm, int objectID, String senderList, String assignNameW, String entityid,
            String workItemId,String sendTo) throws Exception {
        try {
            // Looks up the entity and item names and builds a notice of who assigned whom and
            // when. It posts the notice to the message board for sendTo, then mails the same text
            // with the commas in sendTo turned into semicolons.
            Date sendTime = new Date();
            String entityName = getEntityName(dbm, entityid);
            String workItemName = getWorkItemName(dbm, entityid, workItemId);
            String title = (entityName + "分配通知");
            String message = (assignNameW + " 被 " + senderList + " 在 " + DateUtil.getTimeNow(sendTime)+" 分配到 " + entityName + " [" + workItemName + "]");
            //发送消息
            MsgBoardGenerator msgGen = new MsgBoardGenerator();
            msgGen.addMsg(dbm,objectID,title,message,sendTo,entityid,workItemId,sendTime);
            //发送邮件
            msgGen.addMail(dbm,title, message, sendTo.replaceAll(",", ";"));
        } catch (Exception e) {
            log.error("[message]:" + e.getMessage());
            throw e;
        }
    }
    /**
     * 获取实体的名称
     * 
     * @param entityid
     * @return
     * @throws Exception
     */
    public String getEntityName(DBManager dbm,String entityid) throws Exception{
        // Display name from ENTITY_INFO, with entityid appended as given.
        String entityName = "";
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT DISPLAYNAME FROM ENTITY_INFO WHERE ENTITYID = ");
        sql.append(entityid);
        entityName = dbm.executeQueryString(sql.toString());
        return entityName;
    }
    /**
     * 获取工作项名称
     * 
     * @param entityid
     * @param workItemId
     * @return
     * @throws Exception
     */
    public String getWorkItemName(DBManager dbm,String entityid,String workItemId) throws Exception{
        // Reads NAME from WORKITEM_<entityid> rather than from the configured system table.
        String workItemName = "";
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT NAME FROM WORKITEM_");
        sql.append(entityid);
        sql.append(" WHERE ID = ");
        sql.append(workItemId);
        workItemName = dbm.executeQueryString(sql.toString());
        return workItemName;
    }

	/**
	 * Trims, parses as long and prints the number back: " 007 " gives "7" and "-3" gives "-3".
	 * Non-numeric text throws NumberFormatException, so callers fail before any SQL is built.
	 */
	private static String numericId(String value) {
		return String.valueOf(Long.parseLong(value.trim()));
	}

	public String getUserName(DBManager manager, String userid)
			throws Exception {
		// The user id is normalised by numericId before the name lookup.
		StringBuffer strBuf = new StringBuffer();
		try {
			strBuf.append("SELECT USERNAME FROM ORG_USERINFO WHERE USERID=");
			strBuf.append(numericId(userid));
			return manager.executeQueryString(strBuf.toString());
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
	}
	
	public ArrayList getCostType(DBManager manager) throws Exception {
		// Lists resource types not flagged with delflag 1 and with a non-blank name, ordered by
		// id, as ResAndCostVO.
		ArrayList list = new ArrayList();
		String sql = "SELECT RESOURCETYPEID,NAME FROM CFG_RESOURCETYPE WHERE delflag!=1 and LENGTH(TRIM(NAME)) > 0 ORDER BY RESOURCETYPEID";
		Vector v = manager.executeQueryVector3(sql);
		for(int i=0;i<v.size();i++){
			Hashtable ht = (Hashtable)v.get(i);
			ResAndCostVO resAndCostVO = new ResAndCostVO();
			resAndCostVO.setId(Integer.parseInt(ht.get("RESOURCETYPEID").toString()));
			resAndCostVO.setName(ht.get("NAME").toString());
			list.add(resAndCostVO);
		}
		return list;
	}
	
	public double getFee(DBManager manager, String costid)
			throws Exception {
		String sql ="";
		double fee = 0.0;
		StringBuffer strBuf = new StringBuffer();
		
		// An empty id becomes "0"; a null id throws at length.
		if(costid.length() <= 0) {
			costid = "0";
		}
		
		// A five-character id is read as a cost type, any other length as a resource type: "12345"
		// queries CFG_COSTTYPE and "12" queries CFG_RESOURCETYPE.
		if(costid.length() == 5) {
			strBuf.append("SELECT FEERATE FROM CFG_COSTTYPE WHERE COSTID = ");
			strBuf.append(numericId(costid));
		} else {
			strBuf.append("SELECT FEERATE FROM CFG_RESOURCETYPE WHERE RESOURCETYPEID = ");
			strBuf.append(numericId(costid));
		}
		
		sql = strBuf.toString();
		
		// The fee rate is read as a double from whichever table was chosen.
		fee = manager.executeQueryDouble(sql);
		
		return fee;
	}
	
	
	/**
	 * 功能：根据业务ID 和 角色 查询用户的对象权限
	 * @param manager
	 * @param roleType
	 * @param column
	 * @param processid
	 * @param userid
	 * @return
	 * @throws Exception 
	 */
	public int getObjAccess(DBManager manager, int roleType, String column, String processid, int userid) throws Exception {
		//查询所有用户对象权限（0=无  1=普通关联 2=负责关联）

		int access = 0;
		try{
			//0=无权限 1=普通关联拥有提请费用支出的权限 2=负责关联拥有审批权限
			if(processid.equals("0")) {
				// processid "0" means no specific fee, so getViewAccess decides from the user's
				// roles alone.
				return getViewAccess(manager, roleType, userid);
			}
			processid = numericId(processid);
			// Highest access level among the roles the user holds on this fee in
			// FeeDetails_access. A level of 2 is returned at once.
			String function ="select max(ACCESSLEVEL) from org_roleaccess where ROLEID in " +
					"(select ROLEID from FeeDetails_access f where f.userid="
					+userid+" and f.ID="+processid+")"; 
			//0=无权限  1=拥有修改删除提请费用支出的权限 2=拥有审批权限
			access = manager.executeQueryInt(function);
			
			if(access == 2) {
				return access;
			}
			
			//判断是否财务负责人,如果有对象级负责人关联 则且有审核权限
			String resourcetypeid ="select departmentid from "+getSysTableName(manager, roleType)+" where id="+processid;
			// The fee's department, compared below with the departments under the user's own.
			int financedepartmentid = manager.executeQueryInt(resourcetypeid);	
			
			Vector vecpersondeparmentid = new Vector();
			String rolename="select sequencekey from dpt_department where departmentid in(select departmentid from org_userworkdepartment o1 where o1.userid='"+userid+"')";

			// Level on a component through the user's roles of type 8: component 80450 when
			// roleType is 45, otherwise 80460.
			String rolename2="select accesslevel from org_roleaccess where roleid in (select roleid from org_userroleinfo o2 " +
					"where o2.userid='"+userid+"' and roleid in " +
					"(select roleid from org_role where roletypeid=8)) and componentid = " +
					((roleType == 45) ? "80450" : "80460");
			int result=manager.executeQueryInt(rolename2);
			if(result>0){ // 有权限
				vecpersondeparmentid = manager.executeQueryVector3(rolename);
				// A user with that level but no department of their own gets 1.
				if (vecpersondeparmentid==null||vecpersondeparmentid.size()==0){
					return 1;
				}

				int isfindepartmentFlag=0;
				for(int i=0;i<vecpersondeparmentid.size();i++){

					// sequencekey prefixes mark a department's subtree. A user department with key
					// 0102 matches every department whose key starts with 0102, itself included.
					// If the fee's department is among them, the role level is returned.
					String DepAllKey = ((Hashtable)vecpersondeparmentid.get(i)).get("sequencekey".toUpperCase()).toString();
					String  allperdepid = "select departmentid from dpt_department where sequencekey like '"+DepAllKey+"%'";

					Vector alldepartmentid = new Vector();
					alldepartmentid = manager.executeQueryVector3(allperdepid);
					if (alldepartmentid==null||alldepartmentid.size()==0) continue;

					for(int k=0;k<alldepartmentid.size();k++){
						if(Integer.parseInt(((Hashtable)alldepartmentid.get(k)).get("departmentid".toUpperCase()).toString())==financedepartmentid){
							isfindepartmentFlag=1;
							break;
						}
					}
					if(isfindepartmentFlag==1){
						break;
					}
				}
				if (isfindepartmentFlag==1) return result;
			}
		
			// Every path that does not return earlier ends with access 1, whatever the first query
			// gave.
			access = 1;
		}
		catch (Exception e) {
			throw e;
		}
		
		return access;
	}
	
	public ArrayList getVisitorAccess(DBManager manager, String id)
			throws SQLException, Exception {
				

		// Lists named roles (NamedRole 1) with active users assigned on the fee, as
		// RoleAccrssBudgetVO objects holding role and user ids and names.
		ArrayList list = new ArrayList();
		
		Vector result = null;
		StringBuffer strBuf = new StringBuffer();
		String sql = null;
		
		strBuf.append("select A.roleid, A.userid, B.username, C.rolename from feedetails_access  A, org_userinfo  B, org_role  C");
		strBuf.append(" where A.id = " + numericId(id));
		strBuf.append(" and A.userid = B.userid");
		strBuf.append(" and B.delflag = 0");
		strBuf.append(" and A.roleid = C.roleid");
		strBuf.append(" and C.NamedRole = 1");
		strBuf.append(" and C.delflag = 0");
		
		sql = strBuf.toString();
		log.debug(strBuf);
		
		result = manager.executeQueryVector3(sql);
		
		for(int i=0; i<result.size(); i++) {
			
			Hashtable table = (Hashtable)result.get(i);
			RoleAccrssBudgetVO roleAccrssBudgetVO= new RoleAccrssBudgetVO();
			
			roleAccrssBudgetVO.setRoleID(Integer.parseInt(table.get("ROLEID").toString()));
			roleAccrssBudgetVO.setRoleName(table.get("ROLENAME").toString());
			roleAccrssBudgetVO.setUserID(Integer.parseInt(table.get("USERID").toString()));
			roleAccrssBudgetVO.setUserName(table.get("USERNAME").toString());
			
			list.add(roleAccrssBudgetVO);
		}
		return list;
		
	}
	
	/*
	 * 返回json格式的用户名列表，用于前台显示一个新的Tree
	 */
	public String getuserVistorAccess(DBManager manager, String id)
			throws SQLException, Exception {

		// Normalises id to digits before it is spliced into the queries.
		id = numericId(id);
		String resourceVOList="";
		// 如果表org_rols中存在识别级角色那么就用新的方法处理.
		int flag = manager
				.executeQueryInt("select count(*) from org_role where roletypeid=7 and sequencekey is not null");
		// If any role of type 7 has a sequencekey, the tree text comes from Teamlistchangejson
		// instead.
		if (flag > 0) {

			Teamlistchangejson teamjsonlistchange = new Teamlistchangejson();
			resourceVOList = teamjsonlistchange.returnnewjson(manager,
					"feedetails_access", "id",Integer.parseInt(id));
			return resourceVOList;
		}

		StringBuffer strSql = new StringBuffer();
		StringBuffer strbuffer = new StringBuffer();

		// The first group is the unnamed roles (namedrole 0) on this fee; the second group below
		// is the named roles.
		strSql
				.append("select distinct B.rolename,A.roleid,A.accesstype,B.namedrole from feedetails_access A,org_role B,org_userinfo C where A.id="
						+ id + " and B.namedrole=0  and A.roleid =B.roleid");
		strSql.append(" and B.delflag=0 and A.userid=C.userid and C.delflag=0  order by B.rolename");
		Vector list = manager.executeQueryVector3(strSql.toString());
		
		StringBuffer strSql2 = new StringBuffer();
		strSql2
				.append("select distinct B.rolename,A.roleid,A.accesstype,B.namedrole from feedetails_access A,org_role B,org_userinfo C where A.id="
						+ id + " and B.namedrole=1 and A.roleid =B.roleid");
		strSql2.append(" and B.delflag=0 and A.userid=C.userid and C.delflag=0  order by B.rolename");
		Vector list2 = manager.executeQueryVector3(strSql2.toString());
		
		
		// Output shape: {'successProperty':true,'totalProperty':'5',root:[...]}. Each role with
		// users contributes a role node, followed by one node per user carrying the resource type
		// and department names.
		strbuffer.append("{'successProperty':true,'totalProperty':'5',root:[");
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				StringBuffer sql = new StringBuffer();
				Hashtable hashtable = (Hashtable) list.get(i);
				sql
						.append("SELECT B.userName,C.accesstype,C.roleid,C.userid,A.namedrole FROM org_role A,org_userinfo B,feedetails_access C where A.roleid = ")
						.append(hashtable.get("ROLEID"))
						.append(" and C.roleid = "
								+ hashtable.get("ROLEID")
								+ " and B.userid = C.userid and A.namedrole=0  and B.delflag=0 and C.id=")
						.append(id).append(" order by B.username");
				Vector v2 = manager.executeQueryVector3(sql.toString());
				
				// A role node is written only when the role has users; its userid, resource and
				// department are empty.
				if (v2.size() > 0) {
					strbuffer.append("{operation:'").append(
							hashtable.get("NAMEDROLE")).append("',");
					strbuffer.append("accesstype:'").append(
							hashtable.get("ACCESSTYPE")).append("',");
					strbuffer.append("name:'")
							.append(hashtable.get("ROLENAME")).append("',");
					strbuffer.append("roleid:'").append(
							hashtable.get("ROLEID")).append("',");
					strbuffer.append("userid:'").append("'").append(",");
					strbuffer.append("resource:'").append("'").append(",");
					strbuffer.append("department:'").append("'").append("},");
				}

				for (int j = 0; j < v2.size(); j++) {
					Hashtable ht = (Hashtable) v2.get(j);

					StringBuffer departmentsql = new StringBuffer();

					departmentsql
							.append(
									"select A.departmentname from dpt_department A,org_userinfo B where B.userid="
											+ ht.get("USERID")
											+ " and A.departmentid=B.attachdepartmentid")
							.append(" and A.delflag=0");

					String depName = manager.executeQueryString(departmentsql
							.toString());

					StringBuffer resourcetypesql = new StringBuffer();

					resourcetypesql
							.append(
									"select A.name from cfg_resourcetype A,org_userinfo B where B.userid="
											+ ht.get("USERID")
											+ " and A.resourcetypeid =B.resourcetypeid")
							.append(" and A.delflag=0");

					String resourcetypeName = manager
							.executeQueryString(resourcetypesql.toString());
					strbuffer.append("{operation:'").append(
							ht.get("NAMEDROLE")).append("',");
					strbuffer.append("accesstype:'").append(
							ht.get("ACCESSTYPE")).append("',");
					strbuffer.append("name:'")
							.append(ht.get("USERNAME")).append("',");
					strbuffer.append("roleid:'")
							.append(ht.get("ROLEID")).append("',");
					strbuffer.append("userid:'")
							.append(ht.get("USERID")).append("',");
					strbuffer.append("resource:'");
					if (resourcetypeName != null) {
						strbuffer.append(resourcetypeName);
					}
					strbuffer.append("',");
					strbuffer.append("department:'");
					if (depName != null) {
						strbuffer.append(depName);
					}
					strbuffer.append("'}");
					
					// The closing ]} follows the last user of the last unnamed role only when
					// there are no named roles. Otherwise a comma follows and the named group
					// closes the array.
					if ((list2.size() == 0) && j==(v2.size()-1) && i==(list.size()-1)){
						strbuffer.append("]}");
					}else {
						strbuffer.append(",");
					}
				}
			}

		}
		
		if (list2.size() > 0) {
			for (int i = 0; i < list2.size(); i++) {
				StringBuffer sql = new StringBuffer();
				Hashtable hashtable = (Hashtable) list2.get(i);
				sql
						.append(" SELECT B.userName,C.accesstype,C.roleid,C.userid,A.namedrole FROM org_role A,org_userinfo B,feedetails_access C where A.roleid = ")
						.append(hashtable.get("ROLEID"))
						.append(" and  C.roleid = "
								+ hashtable.get("ROLEID")
								+ " and  B.userid = C.userid  and A.namedrole=1 and B.delflag=0  and C.id=")
						.append(id).append(" order by B.username");
				Vector v2 = manager.executeQueryVector3(sql
						.toString());
				if (v2.size() > 0) {
					strbuffer.append("{operation:'").append(
							hashtable.get("NAMEDROLE")).append("',");
					strbuffer.append("accesstype:'").append(
							hashtable.get("ACCESSTYPE")).append("',");
					strbuffer.append("name:'")
							.append(hashtable.get("ROLENAME")).append("',");
					strbuffer.append("roleid:'")
							.append(hashtable.get("ROLEID")).append("',");
					strbuffer.append("userid:'").append("'").append(",");
					strbuffer.append("resource:'").append("'").append(",");
					strbuffer.append("department:'").append("'").append("},");
				}
				for (int j = 0; j < v2.size(); j++) {
					Hashtable ht = (Hashtable) v2.get(j);

					StringBuffer departmentsql = new StringBuffer();

					departmentsql
							.append(
									"select A.departmentname from dpt_department A,org_userinfo B where B.userid="
											+ ht.get("USERID")
											+ " and A.departmentid=B.attachdepartmentid")
							.append(" and A.delflag=0");

					String depName = manager.executeQueryString(departmentsql
							.toString());

					StringBuffer resourcetypesql = new StringBuffer();

					resourcetypesql
							.append(
									"select A.name from cfg_resourcetype A,org_userinfo B where B.userid="
											+ ht.get("USERID")
											+ " and A.resourcetypeid =B.resourcetypeid")
							.append(" and A.delflag=0");

					String resourcetypeName = manager
							.executeQueryString(resourcetypesql.toString());
					strbuffer.append("{operation:'").append(
							ht.get("NAMEDROLE")).append("',");
					strbuffer.append("accesstype:'").append(
							ht.get("ACCESSTYPE")).append("',");
					strbuffer.append("name:'")
							.append(ht.get("USERNAME")).append("',");
					strbuffer.append("roleid:'")
							.append(ht.get("ROLEID")).append("',");
					strbuffer.append("userid:'")
							.append(ht.get("USERID")).append("',");
					strbuffer.append("resource:'");
					if (resourcetypeName != null) {
					strbuffer.append(resourcetypeName);
					}
					strbuffer.append("',");
					strbuffer.append("department:'");
					if (depName != null) {
					strbuffer.append(depName);
					}
					strbuffer.append("'}");
					
					// Closes the array after the last user of the last named role.
					if (j==(v2.size()-1) && i==(list2.size()-1)){
						strbuffer.append("]}");
					}else {
						strbuffer.append(",");
					}
					
					
				}
			}
		}		

		// With no roles in either group, the array is closed empty.
		if ((list.size()==0) && (list2.size()==0)){
			strbuffer.append("]}");
		}
		
		resourceVOList = strbuffer.toString();

		return resourceVOList;

	}
	
	
	public void addVisitorAccess(DBManager manager, String id,
			RoleAccrssBudgetVO roleAccrssBudgetVO) throws Exception {

		// Grants a role on a fee to a user after a license check, skipping exact duplicates. A
		// system message is queued in the same batch.
		Date nowdate = Calendar.getInstance().getTime();
		

		StringBuffer strBuf = new StringBuffer();
		String strSql = null;
		int flag = 0;
		// 用户数限制
		long users = roleAccrssBudgetVO.getUserID();
		LicenseVO licenseVO = new SystemDAO().getusers(manager);
		String str = "0";
		// Reads the licensed user count of the module whose name the loop matches, from the global
		// module list; the count is "0" when that module is absent.
		for (int i = 0; i < GlobalVariable.global_moudlelist.size(); i++) {
			LicenseModuleVO m = (LicenseModuleVO)GlobalVariable.global_moudlelist.get(i);
			if (m.moduleName.equals("项目采购管理")) {
				str = m.moduleNum;
				break;
			}
		}
		// Example: a licensed count of 10 with 10 current users refuses a user not already in
		// getStockUserIdVector, since 10 < 11. A user already in that vector is never refused.
		if (Integer.parseInt(str) < licenseVO.getPjStockUser() + 1
				&& !licenseVO.getStockUserIdVector().contains(String.valueOf(users))) {
			throw new Exception("项目采购管理用户总数超过允许最大项目采购管理用户数.");
		}
		
		//查询是否已经存在
		id = numericId(id);
		strBuf.append("select count(*) from feedetails_access where id=" + id);
		strBuf.append(" and roleid=" + roleAccrssBudgetVO.getRoleID());
		strBuf.append(" and userid=" + roleAccrssBudgetVO.getUserID());
		strSql = strBuf.toString();
		
		// An existing row for the same fee, role and user ends the call with no insert and no
		// message.
		flag = manager.executeQueryInt(strSql);
		if(flag > 0) {
			return;
		}
		
		strBuf.delete(0, strBuf.length());
		
		strBuf.append("insert into feedetails_access(id, roleid, userid, accesstype, modifydate, modifyperson)");
		strBuf.append(" VALUES(");
		strBuf.append(id);
		strBuf.append(" ," + roleAccrssBudgetVO.getRoleID());
		strBuf.append(" ," + roleAccrssBudgetVO.getUserID());
		strBuf.append(" ," + roleAccrssBudgetVO.getAccessType());
		// The current time is formatted with DateUtil2.toString and then passed to
		// DateUtil.convertDate.
		strBuf.append(" , " + DateUtil.convertDate(DateUtil2.toString(nowdate, true)) + "");
		strBuf.append(" ," + roleAccrssBudgetVO.getModifyPerson());
		strBuf.append(")");
		
		strSql = strBuf.toString();
		log.debug(strBuf);
		
		List sqlList = new ArrayList();
		sqlList.add(strSql);
			
		//发送系统消息
		Hashtable msgInfo = new Hashtable();
		String roleName = manager
				.executeQueryString("select roleName from org_role where roleid='"
						+ roleAccrssBudgetVO.getRoleID() + "'");
		String feeName = manager.executeQueryString("select name from feedetails where id='"
				+ id + "'");
		msgInfo.put("角色类型", "访客");
		msgInfo.put("角色", roleName);
		msgInfo.put("业务对象", feeName);
		// SystemMsgManager returns the message SQL, which joins the grant in one executeBatch
		// call.
		sqlList.addAll(new SystemMsgManager()
				.addSystemMsg(manager, roleAccrssBudgetVO.getModifyPerson(),
						"权限变动", 56, roleAccrssBudgetVO.getUserID(), (long)0,
						Long.parseLong(id), (long)0, String.valueOf(roleAccrssBudgetVO.getUserID()),
						msgInfo));
		manager.executeBatch(sqlList);
		
	}
	
	public void delVisitorAccess(DBManager manager, String feeid,
			String[] access) throws SQLException, Exception {
		// Each access entry is "userid;roleid": "15;3" deletes the row for fee feeid with role 3
		// and user 15. All ids go through numericId, and the deletes run in one batch.
		List list = new ArrayList();
		StringBuffer strBuf = new StringBuffer();
		String sql = null;
		
		for(int i=0; i<access.length; i++) {
			strBuf.append("delete from feedetails_access where id=" + numericId(feeid));
			String[] s = access[i].split(";");
			
			strBuf.append(" and roleid=" + numericId(s[1]));
			strBuf.append(" and userid=" + numericId(s[0]));
			
			sql = strBuf.toString();
			list.add(sql);
			
			strBuf.delete(0, strBuf.length());
		}

		manager.executeBatch(list);
		
	}
	
	public int getViewAccess(DBManager manager, int roleType,  int userid) throws Exception {
		//查询所有用户对象权限（0=无  1=普通关联 2=负责关联）
		int access = 0;
		// Highest level among the user's active roles of roleType. A level of 2 is returned at
		// once.
		try{
			//0=无权限 1=普通关联拥有提请费用支出的权限 2=负责关联拥有审批权限
			String function ="select max(ACCESSLEVEL) from org_roleaccess where ROLEID in " +
					"(select ROLEID from ORG_USERROLEINFO o1 where o1.userid="
					+userid+" and roleid in (select roleid from org_role where ROLETYPEID="+roleType+" and delflag=0))"; 
			access = manager.executeQueryInt(function);
			if(access == 2) {
				return access;
			}			
			// Otherwise, a level of 2 on component 80450 (roleType 45) or 80461 gives 2, and
			// anything else gives 1, even when the user has no matching role.
			String rolename2="select accesslevel from org_roleaccess where roleid in (select roleid from org_userroleinfo o2 " +
					"where o2.userid='"+userid+"' and roleid in " +
					"(select roleid from org_role where roletypeid=8)) and componentid = " + 
					((roleType == 45) ? "80450" : "80461");
			int result=manager.executeQueryInt(rolename2);
			if(result ==2){ // 有部门浏览权限
				access = result;
			}
			else{
				access = 1;
			}
		}
		catch (Exception e) {
			throw e;
		}
		
		return access;
	}
	
	public BudgetVO getCostType(DBManager manager,String id) throws Exception{
		Hashtable ht;
		// id "0" returns an empty BudgetVO without a query. Otherwise costtype, resource type and
		// cost subject are copied from feedetails, the last row winning.
		BudgetVO budgetVO = new BudgetVO();
		if(id.equals("0")){
			return budgetVO;
		}
		String sql = "SELECT costtype,costsubject,RESOURCESTYPE FROM feedetails where id="+numericId(id);
		log.info("[getCostType:]"+sql);
		Vector v = manager.executeQueryVector3(sql);
		for(int i=0;i<v.size();i++){
			ht = (Hashtable)v.get(i);
			budgetVO.setCosttype(ht.get("COSTTYPE").toString());
			budgetVO.setRid(ht.get("RESOURCESTYPE").toString());
			budgetVO.setFid(ht.get("COSTSUBJECT").toString());
		}
		return budgetVO;
	}
	
	/**
	 * 获取RowList中每一行的操作权限
	 * @param manager
	 * @param roleType
	 * @param column
	 * @param userid
	 * @param rowdatas
	 * @return
	 * @throws Exception
	 */
	public HashMap<String,String> getIsOption(DBManager manager, int roleType, String column, int userid, List rowdatas) throws Exception {
		// Maps each row's ID value to the access level that FinanceAccessChecker gives for
		// component 70407; rows without an ID field add nothing.
		HashMap<String,String> result = new HashMap<String,String>();
		FinanceAccessChecker checker = new FinanceAccessChecker();
		int operate = 0;
		// 注意此类性能的优化
		for (int c = 0; c < rowdatas.size(); c++) {
			List fields = (List) rowdatas.get(c);
			for (int f = 0; f < fields.size(); f++) {
				WorkitemFormField field = (WorkitemFormField) fields.get(f);
				if ("ID".equals(field.getName().toUpperCase())) {
					// The ID value must be integer text for new Integer, and each row costs one
					// checker call.
					operate = checker.getAccessLevel(manager, roleType, userid, new Integer(field.getValue()),
							70407, false);
					result.put(field.getValue(), String.valueOf(operate));
				}
			}
		}
		return result;
	}
	
	public Vector getfeeteamlist(DBManager manager, String roletypeid)
			throws Exception {
		// Lists active named roles of the given role type that hold a positive level on a
		// component whose sequencekey starts with 704, ordered by sequencekey. roletypeid must be
		// numeric.
		Vector vecRoleID = new Vector();
        
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("select \ta.roleid ,a.rolename,sequencekey from org_role a where a.namedrole=1 and a.delflag=0");
		strBuf.append(" and a.roletypeid=").append(numericId(roletypeid));
		strBuf.append(" and exists(select b.componentid from org_roleaccess b,org_functioncomponent c where ");
		strBuf.append("b.roleid=a.roleid and b.accesslevel>0 and c.componentid=b.componentid and c.sequencekey like '704%')" );
		strBuf.append(" order by a.sequencekey");
		
		String sql = strBuf.toString();
		
		vecRoleID = manager.executeQueryVector3(sql);
		
		return vecRoleID;
	}
}
