/*
 * Reads and writes user records by building SQL text and running it through the DBManager given to
 * the constructor. The read methods join org_userinfo with an extra-field view or the user_field
 * table and turn each row Hashtable into lists of WorkitemFormField for list pages, exports and
 * forms. addUser and uptUser queue their INSERT, UPDATE and DELETE statements on the shared
 * sqlBatch list, together with resource-type history from insertUserRes, work departments from
 * addWorkDeptList, and roles plus a role-change message from addRoleList. They then run the whole
 * list with one executeBatch call and afterwards fill rich-text columns. Paged list calls store
 * the row and page totals in fields, and callers read them through getPageTotal and getRowTotal
 * after the call. Attachment methods keep files under the FileManagerPath setting and keep
 * matching rows in the entity's _fileinfo table.
 */
package com.galnevia.process.org.dao;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.license.LicenseModuleVO;
import com.galnevia.business.license.VocationLicense;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.Base64Encode;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.business.utils.ViewFilterUtil;
import com.galnevia.business.utils.ueditor.UeditorUtil;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.process.document.attachments.bean.EntityFileSupporter;
import com.galnevia.process.entity.code.CodeUtils;
import com.galnevia.process.mywork.vo.WorkItemFieldVO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.mywork.vo.WorkItemInfoVO;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;
import com.galnevia.process.treeView.dao.TreeViewRunDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemFieldType;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemFormSection;
import com.galnevia.process.workitem.vo.WorkitemView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.struts.upload.FormFile;

/**
 * 用户管理DAO
 */
public class UserDAO {
	
	/**
	 * Set by addRoleList to the names of added roles followed by the names of removed roles, each
	 * prefixed with ";". It is assigned before the leading ";" is stripped, so it keeps that
	 * prefix, for example ";A;B". It is public so callers can read it after a save.
	 */
	public String userRoleNames = "";
	
	/**
	 * Statement list shared by addUser, uptUser, addWorkDeptList and addRoleList. Statements run
	 * in the order they were appended when dbm.executeBatch is called. Nothing in this class
	 * empties it, so it lives as long as the instance.
	 */
	private List sqlBatch = new ArrayList();
	/**
	 * 日志记录器
	 */
	private ILogger log = LoggerManager.getInstance().create(UserDAO.class.getName());

	/**
	 * 总页数
	 */
	private int pageTotal;

	/**
	 * 记录集总数
	 */
	private int rowTotla;

	/**
	 * 管道流
	 */
	private DBManager dbm;

	/**
	 * 构造方法
	 * 
	 * @param dbm
	 *            管道流
	 */
	public UserDAO(DBManager dbm) {
		// All queries run through this manager except in methods that take their own DBManager
		// argument; those use the argument instead.
		this.dbm = dbm;
	}

	/**
	 * 返回总页数
	 * 
	 * @return
	 */
	public int getPageTotal() {
		return pageTotal;
	}

	/**
	 * 返回总条数
	 * 
	 * @return
	 */
	public int getRowTotal() {
		return rowTotla;
	}

	/**
	 * 设置总页数
	 * 
	 * @param rowTotal
	 * @param pageSize
	 */
	private void setPageTotal(int rowTotal, int pageSize) {
		// Stores the row count and computes the page count by rounding up. For example, 45 rows
		// with a page size of 10 gives 45 % 10 = 5, so 45 / 10 + 1 = 5 pages, while 40 rows gives
		// exactly 4. Zero rows gives 0 pages, and a pageSize of 0 throws ArithmeticException.
		this.rowTotla = rowTotal;
		if (rowTotal % pageSize == 0) {
			this.pageTotal = rowTotal / pageSize;
		} else {
			this.pageTotal = rowTotal / pageSize + 1;
		}
	}

	/**
	 * Returns true when at least one FORM_FIELD_HIS row exists for the entity and field with name
	 * 'newform' and a history version equal to the work item id. The id is compared as quoted
	 * text. Any query failure is logged and rethrown as a plain Exception that carries only the
	 * message.
	 */
	public boolean getFormType(int entityId, String fldName, long lWorkItemId) throws Exception {
		
		int count = 0;
		StringBuffer sql = new StringBuffer();
		try {
			count = dbm.executeQueryInt("select count(entityid) cnt from FORM_FIELD_HIS where entityid = " + entityId
					+ " and name ='newform' and fldname = '" + fldName + "' and hisver = '" + lWorkItemId + "'");
		} catch (Exception e) {
			log.info("Erroe occur while getchangeID:sql String is:" + sql.toString() + " and Exception info is:"
					+ e.toString());
			throw new Exception(e.getMessage());
		}
		if(count != 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * 通用查询单据ID，名称以及对应关系名称的方法
	 * 
	 * @param strEntityTableString
	 *            实体关键字
	 * @param strSimpobjelectionId
	 *            实体ID
	 * @param strRelationId
	 *            关系ID
	 * @return HashMap对应关系属性名称，文档ID，文档名称
	 * @throws Exception
	 */
	public HashMap getSimpobjInfo(String strEntityTableString,
			String strSimpobjelectionId, String strRelationId,
			DBManager dbm1) throws Exception {
		// Looks up the record name in the entity table that EntityUtils.getTableName resolves from
		// the numeric key, and the relation's rpropname, both through the dbm1 argument. A
		// non-numeric entity key fails in parseInt and is wrapped in an Exception.
		HashMap hmSimpobinfo = new HashMap();

		try {
			// 执行查询的sql
			String strSimpobjelectionSQL = "select name from "
					+ EntityUtils.getTableName(Integer
							.parseInt(strEntityTableString)) + " where id = "
					+ strSimpobjelectionId;

			// 查询关系名称的sql
			String strRelationSQL = "select rpropname from entity_rel_entityrelation"
					+ " where relationid = " + strRelationId;

			String strSimpobjelectionName = dbm1
					.executeQueryString(strSimpobjelectionSQL);
			String strRelationNameSQL = dbm1.executeQueryString(strRelationSQL);

			// 判断文档名称是否为空，如果不为空，则返回文档ID，文档名称，所属对照关系在map里面
			if (strSimpobjelectionName != null
					&& strSimpobjelectionName.trim().length() != 0) {
				// The three keys are filled only when the record name is non-blank. Otherwise all
				// three are empty strings, even if a relation name was found.
				hmSimpobinfo.put("simpobjID", strSimpobjelectionId);
				hmSimpobinfo.put("simpobjName", strSimpobjelectionName);
				hmSimpobinfo.put("propertyName", strRelationNameSQL);
			} else {
				hmSimpobinfo.put("simpobjID", "");
				hmSimpobinfo.put("simpobjName", "");
				hmSimpobinfo.put("propertyName", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getSimpobjInfo() [message]:" + e);
			throw new Exception(e);
		}
		return hmSimpobinfo;
	}

	
	/**
	 * 通过关系Id获取关系名称
	 * 
	 * @param strRalationID
	 *            String 关系id
	 * @return String 关系值
	 */
	public String getRalationPropertyName(String strRalationID, DBManager dbm1)
			throws Exception {
		// Reads rpropname for the relation id through dbm1. A missing row gives null, which is
		// turned into "" so callers never see null.
		String strSQL = "";
		String strRalationPropertyName = "";

		strSQL += "select a.rpropname from entity_rel_entityrelation a "
				+ "where a.relationid=" + strRalationID;

		try {
			strRalationPropertyName = dbm1.executeQueryString(strSQL);

			if (strRalationPropertyName == null) {
				strRalationPropertyName = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getRalationPropertyName() [message]:" + e);
			throw new Exception(e);
		}
		return strRalationPropertyName;
	}

	/**
	 * 用户基本信息列表查询
	 * 
	 * @param view
	 *            视图信息对象
	 * @param startNum
	 *            列表起始记录位置
	 * @param pageSize
	 *            列表每页记录数
	 * @param sortColumn
	 *            排序字段
	 * @param sortName
	 *            排序方法
	 * @param vField
	 *            字段信息集合
	 * @param selectMap
	 *            查询条件
	 * @param deptMap
	 *            部门查询条件
	 * @param allSql
	 *            附加查询条件
	 * @param paraMap
	 *            参数集合(树视图id)
	 * @return List 返回集合
	 */
	public ArrayList getUserViewListData(WorkitemView view, int startNum,
			int pageSize, String sortColumn, String sortName,
			Hashtable vField, Hashtable selectMap, Hashtable deptMap,
			String allSql, HashMap<String, Object> paraMap) throws Exception {
		// Fetches one page of user rows. The inner query selects user columns plus the entity
		// extra view, and the outer query wraps it so that the conditions and sorting work on
		// alias names. Each row becomes a list of WorkitemFormField, built only for columns that
		// appear in the active field list. A second count query then fills pageTotal and rowTotal.
		ArrayList arr = new ArrayList();
		// 首先获得当前用户信息
		int nTamplateID = view.getEntityid();
		// 设置视图页面语言的转换方法，当前页为空时获取entityid下的所有字段信息

		String strVid = paraMap.get("treeViewID") == null ? "" : paraMap.get("treeViewID").toString();
		List vCurPage = new ArrayList();
		TreeViewRunDAO treeviewdao = null;
		// With no tree view the field list comes from the view. With a tree view id,
		// TreeViewRunDAO supplies that tree view's fields instead, and the same DAO later adds
		// tree-specific fields to each row.
		if ("".equals(strVid)) {
			vCurPage = view.getFieldList();
		} else {
			treeviewdao = new TreeViewRunDAO(dbm);
			vCurPage = treeviewdao.getEntityViewField(strVid, String
					.valueOf(nTamplateID));

		}

		StringBuffer sSql = new StringBuffer();
		StringBuffer sSql_rowTotal = new StringBuffer();
		// 过滤结果为日期的信息
		List vFilterTypeName = new ArrayList(0);
		// modifydate is forced through the date-conversion branch below even when its field
		// datatype is not 8.
		vFilterTypeName.add("modifydate");
		StringBuffer innerHTML = new StringBuffer();
		// The subselects replace department, modifier and resource-type ids with their names, and
		// decode turns the coded isinside, offlineusr and delflag values into display labels.
		// Because of this, list cells and search conditions work on text rather than ids.
		innerHTML.append("select a.userid,a.password,a.username,a.gender,a.description,a.employeecode,a.email,a.loginname,a.remark,a.phonenumber,");
		innerHTML.append(" (select departmentname from dpt_department dd where a.attachdepartmentid = dd.departmentid)attachdepartmentid,(select username from org_userinfo ou where ou.userid = a.modifyperson)modifyperson,a.modifydate,a.isselfmanage,a.rank,decode(a.isinside,0,'内部',1,'外部','')isinside,a.departmentfrom,");
		innerHTML.append("(select name from cfg_resourcetype cr where cr.resourcetypeid = a.resourcetypeid and cr.delflag=0)resourcetypeid,");
		innerHTML.append(" decode(a.offlineusr,0,'普通用户',1,'离线用户','')offlineusr,a.pwdlastdate,a.virtualres,b.*,decode(a.delflag,0,'启用',1,'禁用','')delflag");
		innerHTML.append(" from org_userinfo a left join ");
		EntityFileSupporter sup = new EntityFileSupporter(nTamplateID);
		// b.* brings in the custom columns from the entity extra view, matched on itemid. The
		// a.virtualres=0 filter keeps rows with virtualres 0 out of every list built this way.
		innerHTML.append("(" + sup.entityExtraView() + ") b on a.userid = b.itemid where a.virtualres=0 ");
		// 组织查询条件
		makeSearchCondition(deptMap, innerHTML);
		// Department conditions are appended first and the general search conditions second. Both
		// go into the inner query, so their keys must use the inner aliases such as a.email.
		makeSearchCondition(selectMap, innerHTML);
		sSql.append("select *");
		sSql.append(" from (" + innerHTML.toString() + ") wi where 1=1");
		// allSql is appended after "where 1=1" on the outer query, so it must begin with " and".
		// It is skipped when it is null, the literal text "null", or blank.
		if (allSql != null && !allSql.equals("null")
				&& allSql.trim().length() != 0) {
			sSql.append(allSql);
		}

		// The count query copies the statement before any "order by" is added, so it counts
		// exactly the rows that the paged query filters.
		sSql_rowTotal.append(sSql);

		// Without a tree view the caller's sort column and direction are used, falling back to
		// userid when no column is given. With a tree view, rows are always ordered by username.
		if ("".equals(strVid)) {
			if (!sortColumn.equals("")) {
				sSql.append(" order by " + sortColumn + " " + sortName);
			} else {
				sSql.append(" order by userid");
			}
		} else {
			sSql.append(" order by username");
		}

		WorkitemFormField formField = null;
		WorkitemFieldType fieldType = null;
		WorkitemField workitemField = null;
		ArrayList vInnerHTML = null;
		Iterator iData = null;
		Hashtable hData = null;
		int nItemId = 0;
		try {
			log.info("用户列表[sql]：" + sSql.toString());
			// executeQueryVector4 returns only the rows from startNum for pageSize rows. Each row
			// is a Hashtable keyed by column name.
			Vector vRes = dbm.executeQueryVector4(sSql.toString(), startNum,
					pageSize);
			iData = vRes.iterator();
			new Base64Encode();
			// The outer loop walks the row's column keys, so fields are added in the row
			// Hashtable's enumeration order rather than in the order of the view's field list.
			while (iData.hasNext()) {
				hData = (Hashtable) iData.next();
				Enumeration iKey = hData.keys();
				nItemId = Integer.parseInt(hData.get("userid".toUpperCase())
						.toString());
				vInnerHTML = new ArrayList();
				while (iKey.hasMoreElements()) {
					String entry = iKey.nextElement().toString().toUpperCase();
					for (int i = 0; i < vCurPage.size(); i++) {
						formField = (WorkitemFormField) vCurPage.get(i);
						// A view field named exactly "USERID" is skipped here. The USERID column
						// is added separately below with a fixed label.
						if (formField.getName().equals("userid".toUpperCase())) {
							continue;
						}
						if (entry.equals(formField.getName().toUpperCase())) {
							WorkitemFormField info = new WorkitemFormField();
							info.setDisplayName(formField.getDisplayName());
							info.setName(formField.getName());

							// Every view field that matches a column must have an entry in vField.
							// A missing entry makes workitemField null, and getType then throws.
							workitemField = (WorkitemField) vField
									.get(formField.getName());
							fieldType = workitemField.getType();
							// Non-date fields keep the raw string. Datatype 8 fields and
							// modifydate are reformatted by DateUtil.convertStringToString2, and
							// only when non-empty, so an empty date leaves the value unset.
							if (fieldType.getDatatype() != 8
									&& !vFilterTypeName.contains(formField
											.getName())) {
								// Stored passwords are Base64 text, and the list shows the decoded
								// value. An empty stored password yields "" instead of calling
								// decode.
								if("PASSWORD".equals(entry))
								{
									String password = hData.get(entry).toString();
									if(password != null && password.trim().length() != 0)
									{
										info.setValue(new String(Base64Encode.decode(hData.get(entry).toString())));
									}
									else
									{
										info.setValue("");
									}
									
								}
								else
								{
									info.setValue(hData.get(entry).toString());
								}
								
							} else {
								if (!hData.get(entry).toString().equals("")) {
									info.setValue(DateUtil
											.convertStringToString2(hData.get(
													entry).toString()));
								}
							}
							info.setWidth(formField.getWidth());
							// Only fields with systype 0 get their display value rewritten by
							// EntityUtils.setEntityListFieldValue. Other fields keep the raw or
							// date-formatted value set above.
							if (workitemField.getSystype() == 0) {
								EntityUtils.setEntityListFieldValue(
										fieldType, info, dbm, hData, entry,
										nTamplateID, info);
							}
							
							// In tree-view mode the field name is replaced by its description
							// after the value lookup, so the lookup above still uses the real
							// column name.
							if (!"".equals(strVid)) {
								info.setName(formField.getDescription());
							}
							vInnerHTML.add(info);
						}
					}
					// The OWNER and USERID columns are always emitted with fixed labels and a
					// width of 80, whether or not the view lists them. Callers can rely on a
					// "userid" entry in every row.
					if (entry.equals("OWNER")) {
						WorkitemFormField info = new WorkitemFormField();
						info.setDisplayName("所有者");
						info.setName("owner");
						info.setValue(hData.get(entry).toString());
						info.setWidth("80");
						vInnerHTML.add(info);
					}
					if (entry.equals("USERID")) {
						WorkitemFormField info = new WorkitemFormField();
						info.setDisplayName("记录ID");
						info.setName("userid");
						info.setValue(hData.get(entry).toString());
						info.setWidth("80");
						vInnerHTML.add(info);
					}
					
				
				}
				// Tree-view mode lets TreeViewRunDAO append its own fields for this user id after
				// all the column fields.
				if (!"".equals(strVid)) {
					treeviewdao.addTreeViewField(String.valueOf(nItemId),
							vInnerHTML, nTamplateID, paraMap);
				}
				arr.add(vInnerHTML);
			}

			StringBuffer sRowTotal = new StringBuffer();
			sRowTotal.append("select count(*) as rowTotal from (");
			sRowTotal.append(sSql_rowTotal.toString());
			sRowTotal.append(")");
			// The count runs after the page is read, so getPageTotal and getRowTotal are only
			// valid once this method has returned.
			setPageTotal(dbm.executeQueryInt(sRowTotal.toString()), pageSize);

			return arr;
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}
	
	/**
	 * 用户基本信息列表查询(为用户组关联用户界面使用)
	 * 
	 * @param view
	 *            视图信息对象
	 * @param startNum
	 *            列表起始记录位置
	 * @param pageSize
	 *            列表每页记录数
	 * @param sortColumn
	 *            排序字段
	 * @param sortName
	 *            排序方法
	 * @param vField
	 *            字段信息集合
	 * @param extraCondition
	 *            包含用户组信息的查询条件
	 * @param newCon
	 *            原sql主查询和查询条件
	 * @return List 返回集合
	 */
	public ArrayList getUserViewListDataForRel(WorkitemView view, int startNum,
			int pageSize, String sortColumn, String sortName,
			Hashtable vField, String extraCondition,String newCon, HashMap<String, Object> paraMap) throws Exception {
		// Works like the paged user list, but the conditions come as ready-made SQL fragments
		// instead of search Hashtables. This lets callers add the user-group condition.
		ArrayList arr = new ArrayList();
		// 首先获得当前用户信息
		int nTamplateID = view.getEntityid();
		// 设置视图页面语言的转换方法，当前页为空时获取entityid下的所有字段信息

		String strVid = paraMap.get("treeViewID") == null ? "" : paraMap.get("treeViewID").toString();
		List vCurPage = new ArrayList();
		TreeViewRunDAO treeviewdao = null;
		if ("".equals(strVid)) {
			vCurPage = view.getFieldList();
		} else {
			treeviewdao = new TreeViewRunDAO(dbm);
			vCurPage = treeviewdao.getEntityViewField(strVid, String
					.valueOf(nTamplateID));
		}

		StringBuffer sSql = new StringBuffer();
		StringBuffer sSql_rowTotal = new StringBuffer();
		// 过滤结果为日期的信息
		List vFilterTypeName = new ArrayList(0);
		vFilterTypeName.add("modifydate");
		StringBuffer innerHTML = new StringBuffer();
		innerHTML.append("select a.userid,a.password,a.username,a.gender,a.description,a.employeecode,a.email,a.loginname,a.remark,a.phonenumber,");
		innerHTML.append(" (select departmentname from dpt_department dd where a.attachdepartmentid = dd.departmentid)attachdepartmentid,(select username from org_userinfo ou where ou.userid = a.modifyperson)modifyperson,a.modifydate,a.isselfmanage,a.rank,decode(a.isinside,0,'内部',1,'外部','')isinside,a.departmentfrom,");
		innerHTML.append("(select name from cfg_resourcetype cr where cr.resourcetypeid = a.resourcetypeid and cr.delflag=0)resourcetypeid,");
		innerHTML.append(" decode(a.offlineusr,0,'普通用户',1,'离线用户','')offlineusr,a.pwdlastdate,a.virtualres,b.*,decode(a.delflag,0,'启用',1,'禁用','')delflag");
		innerHTML.append(" from org_userinfo a left join ");
		EntityFileSupporter sup = new EntityFileSupporter(nTamplateID);
		innerHTML.append("(" + sup.entityExtraView() + ") b on a.userid = b.itemid where a.virtualres=0 ");
		// 组织查询条件
		innerHTML.append(extraCondition);
		sSql.append("select *");
		sSql.append(" from (" + innerHTML.toString() + ") wi where 1=1");
		// newCon is appended verbatim after "where 1=1" on the outer query with no null or blank
		// check, so it must be empty or begin with " and".
		sSql.append(newCon);

		sSql_rowTotal.append(sSql);

		if ("".equals(strVid)) {
			if (!sortColumn.equals("")) {
				sSql.append(" order by " + sortColumn + " " + sortName);
			} else {
				sSql.append(" order by userid");
			}
		} else {
			sSql.append(" order by username");
		}

		WorkitemFormField formField = null;
		WorkitemFieldType fieldType = null;
		WorkitemField workitemField = null;
		ArrayList vInnerHTML = null;
		Iterator iData = null;
		Hashtable hData = null;
		int nItemId = 0;
		try {
			log.info("用户列表[sql]：" + sSql.toString());
			// The same page and total rules apply here. pageTotal and rowTotal are overwritten by
			// this call.
			Vector vRes = dbm.executeQueryVector4(sSql.toString(), startNum,
					pageSize);
			iData = vRes.iterator();
			new Base64Encode();
			while (iData.hasNext()) {
				hData = (Hashtable) iData.next();
				Enumeration iKey = hData.keys();
				nItemId = Integer.parseInt(hData.get("userid".toUpperCase())
						.toString());
				vInnerHTML = new ArrayList();
				while (iKey.hasMoreElements()) {
					String entry = iKey.nextElement().toString().toUpperCase();
					for (int i = 0; i < vCurPage.size(); i++) {
						formField = (WorkitemFormField) vCurPage.get(i);
						if (formField.getName().equals("userid".toUpperCase())) {
							continue;
						}
						if (entry.equals(formField.getName().toUpperCase())) {
							WorkitemFormField info = new WorkitemFormField();
							info.setDisplayName(formField.getDisplayName());
							info.setName(formField.getName());

							workitemField = (WorkitemField) vField
									.get(formField.getName());
							fieldType = workitemField.getType();
							if (fieldType.getDatatype() != 8
									&& !vFilterTypeName.contains(formField
											.getName())) {
								if("PASSWORD".equals(entry))
								{
									String password = hData.get(entry).toString();
									if(password != null && password.trim().length() != 0)
									{
										info.setValue(new String(Base64Encode.decode(hData.get(entry).toString())));
									}
									else
									{
										info.setValue("");
									}
									
								}
								else
								{
									info.setValue(hData.get(entry).toString());
								}
								
							} else {
								if (!hData.get(entry).toString().equals("")) {
									info.setValue(DateUtil
											.convertStringToString2(hData.get(
													entry).toString()));
								}
							}
							info.setWidth(formField.getWidth());
							if (workitemField.getSystype() == 0) {
								EntityUtils.setEntityListFieldValue(
										fieldType, info, dbm, hData, entry,
										nTamplateID, info);
							}
							
							if (!"".equals(strVid)) {
								info.setName(formField.getDescription());
							}
							vInnerHTML.add(info);
						}
					}
					if (entry.equals("OWNER")) {
						WorkitemFormField info = new WorkitemFormField();
						info.setDisplayName("所有者");
						info.setName("owner");
						info.setValue(hData.get(entry).toString());
						info.setWidth("80");
						vInnerHTML.add(info);
					}
					if (entry.equals("USERID")) {
						WorkitemFormField info = new WorkitemFormField();
						info.setDisplayName("记录ID");
						info.setName("userid");
						info.setValue(hData.get(entry).toString());
						info.setWidth("80");
						vInnerHTML.add(info);
					}	
				}
				if (!"".equals(strVid)) {
					treeviewdao.addTreeViewField(String.valueOf(nItemId),
							vInnerHTML, nTamplateID, paraMap);
				}
				arr.add(vInnerHTML);
			}

			StringBuffer sRowTotal = new StringBuffer();
			sRowTotal.append("select count(*) as rowTotal from (");
			sRowTotal.append(sSql_rowTotal.toString());
			sRowTotal.append(")");

			setPageTotal(dbm.executeQueryInt(sRowTotal.toString()), pageSize);

			return arr;
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}

	/**
	 * Builds the full export data set: no paging, no tree view, and no total counts, so pageTotal
	 * and rowTotal are left unchanged.
	 */
	public ArrayList exportUserViewListData(WorkitemView view, String sortColumn, String sortName,
			Hashtable vField, Hashtable selectMap,String allSql) throws Exception {
		ArrayList arr = new ArrayList();
		// 首先获得当前用户信息
		int nTamplateID = view.getEntityid();
		// 设置视图页面语言的转换方法，当前页为空时获取entityid下的所有字段信息

		List vCurPage = new ArrayList();
		
		vCurPage = view.getFieldList();

		StringBuffer sSql = new StringBuffer();
		// 过滤结果为日期的信息
		List vFilterTypeName = new ArrayList(0);
		vFilterTypeName.add("modifydate");
		StringBuffer innerHTML = new StringBuffer();
		innerHTML.append("select a.userid,a.password,a.username,a.gender,a.description,a.employeecode,a.email,a.loginname,a.remark,a.phonenumber,");
		innerHTML.append(" (select departmentname from dpt_department dd where a.attachdepartmentid = dd.departmentid)attachdepartmentid,(select username from org_userinfo ou where ou.userid = a.modifyperson)modifyperson,a.modifydate,a.isselfmanage,a.rank,decode(a.isinside,0,'内部',1,'外部','')isinside,a.departmentfrom,");
		innerHTML.append("(select name from cfg_resourcetype cr where cr.resourcetypeid = a.resourcetypeid and cr.delflag=0)resourcetypeid,");
		innerHTML.append(" decode(a.offlineusr,0,'普通用户',1,'离线用户','')offlineusr,a.pwdlastdate,a.virtualres,b.*,decode(a.delflag,0,'启用',1,'禁用','')delflag");
		innerHTML.append(" from org_userinfo a left join ");
		EntityFileSupporter sup = new EntityFileSupporter(nTamplateID);
		innerHTML.append("(" + sup.entityExtraView() + ") b on a.userid = b.itemid where a.virtualres=0 ");
		// 组织查询条件
		makeSearchCondition(selectMap, innerHTML);

		sSql.append("select *");
		sSql.append(" from (" + innerHTML.toString() + ") wi where 1=1");
		if (allSql != null && !allSql.equals("null")
				&& allSql.trim().length() != 0) {
			sSql.append(allSql);
		}

		if (!sortColumn.equals("")) {
			sSql.append(" order by " + sortColumn + " " + sortName);
		} else {
			sSql.append(" order by userid");
		}

		WorkitemFormField formField = null;
		WorkitemFieldType fieldType = null;
		WorkitemField workitemField = null;
		ArrayList vInnerHTML = null;
		Iterator iData = null;
		Hashtable hData = null;
		int nItemId = 0;
		try {
			log.info("用户列表[sql]：" + sSql.toString());
			// executeQueryVector3 returns every matching row, so the result size grows with the
			// number of users that match.
			Vector vRes = dbm.executeQueryVector3(sSql.toString());
			iData = vRes.iterator();
			new Base64Encode();
			while (iData.hasNext()) {
				hData = (Hashtable) iData.next();
				nItemId = Integer.parseInt(hData.get("userid".toUpperCase()).toString());
				vInnerHTML = new ArrayList();

					String entry = null;
					// Unlike the list methods, this loop walks the view's field list. Cells come
					// out in view order, and each field's uppercased name must exist as a column
					// in the row.
					for (int i = 0; i < vCurPage.size(); i++) {
						formField = (WorkitemFormField) vCurPage.get(i);
						entry = formField.getName().toUpperCase();
						if (formField.getName().equals("userid".toUpperCase())) {
							continue;
						}
						WorkitemFormField info = new WorkitemFormField();
						info.setDisplayName(formField.getDisplayName());
						info.setName(formField.getName());

						
						workitemField = (WorkitemField) vField
								.get(formField.getName());
						fieldType = workitemField.getType();
						if (fieldType.getDatatype() != 8
								&& !vFilterTypeName.contains(formField
										.getName())) {
							if("PASSWORD".equals(entry))
							{
								String password = hData.get(entry).toString();
								if(password != null && password.trim().length() != 0)
								{
									info.setValue(new String(Base64Encode.decode(hData.get(entry).toString())));
								}
								else
								{
									info.setValue("");
								}
								
							}
							else
							{
								info.setValue(hData.get(entry).toString());
							}
						} else {
							if (!hData.get(entry).toString().equals("")) {
								info.setValue(DateUtil
										.convertStringToString2(hData.get(
												entry).toString()));
							}
						}
						info.setWidth(formField.getWidth());
						if (workitemField.getSystype() == 0) {
							EntityUtils.setEntityListFieldValue(
									fieldType, info, dbm, hData, entry,
									nTamplateID, info);
						}
						
						// Every non-USERID view field yields one cell, even when its value stayed
						// unset, so each exported row has the same number of cells. No OWNER or
						// USERID cells are added.
						vInnerHTML.add(info);
					}
				
				arr.add(vInnerHTML);
			}


			return arr;
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}
	
	/**
	 * 用户导出(为用户组关联用户界面使用)Excel
	 * 
	 * @param view
	 *            视图信息对象
	 * @param sortColumn
	 *            排序字段
	 * @param sortName
	 *            排序方法
	 * @param vField
	 *            字段信息集合
	 * @param extraCondition
	 *            包含用户组信息的查询条件
	 * @param newCon
	 *            原sql主查询和查询条件
	 * @return List 返回集合
	 */
	public ArrayList exportUserViewListDataForRelExcel(WorkitemView view, String sortColumn, String sortName,
			Hashtable vField, String extraCondition,String newCon) throws Exception {
		// Export counterpart of getUserViewListDataForRel. It takes the same raw condition
		// fragments and has the same whole-result, no-paging behaviour as exportUserViewListData.
		ArrayList arr = new ArrayList();
		// 首先获得当前用户信息
		int nTamplateID = view.getEntityid();
		// 设置视图页面语言的转换方法，当前页为空时获取entityid下的所有字段信息

		List vCurPage = new ArrayList();
		
		vCurPage = view.getFieldList();

		StringBuffer sSql = new StringBuffer();
		// 过滤结果为日期的信息
		List vFilterTypeName = new ArrayList(0);
		vFilterTypeName.add("modifydate");
		StringBuffer innerHTML = new StringBuffer();
		innerHTML.append("select a.userid,a.password,a.username,a.gender,a.description,a.employeecode,a.email,a.loginname,a.remark,a.phonenumber,");
		innerHTML.append(" (select departmentname from dpt_department dd where a.attachdepartmentid = dd.departmentid)attachdepartmentid,(select username from org_userinfo ou where ou.userid = a.modifyperson)modifyperson,a.modifydate,a.isselfmanage,a.rank,decode(a.isinside,0,'内部',1,'外部','')isinside,a.departmentfrom,");
		innerHTML.append("(select name from cfg_resourcetype cr where cr.resourcetypeid = a.resourcetypeid and cr.delflag=0)resourcetypeid,");
		innerHTML.append(" decode(a.offlineusr,0,'普通用户',1,'离线用户','')offlineusr,a.pwdlastdate,a.virtualres,b.*,decode(a.delflag,0,'启用',1,'禁用','')delflag");
		innerHTML.append(" from org_userinfo a left join ");
		EntityFileSupporter sup = new EntityFileSupporter(nTamplateID);
		innerHTML.append("(" + sup.entityExtraView() + ") b on a.userid = b.itemid where a.virtualres=0 ");
		// 组织查询条件
		innerHTML.append(extraCondition);
		sSql.append("select *");
		sSql.append(" from (" + innerHTML.toString() + ") wi where 1=1");
		sSql.append(newCon);

		if (!sortColumn.equals("")) {
			sSql.append(" order by " + sortColumn + " " + sortName);
		} else {
			sSql.append(" order by userid");
		}

		WorkitemFormField formField = null;
		WorkitemFieldType fieldType = null;
		WorkitemField workitemField = null;
		ArrayList vInnerHTML = null;
		Iterator iData = null;
		Hashtable hData = null;
		int nItemId = 0;
		try {
			log.info("用户列表[sql]：" + sSql.toString());
			Vector vRes = dbm.executeQueryVector3(sSql.toString());
			iData = vRes.iterator();
			new Base64Encode();
			while (iData.hasNext()) {
				hData = (Hashtable) iData.next();
				nItemId = Integer.parseInt(hData.get("userid".toUpperCase()).toString());
				vInnerHTML = new ArrayList();

					String entry = null;
					// Cells follow the view's field order, so the export columns line up with the
					// view headers.
					for (int i = 0; i < vCurPage.size(); i++) {
						formField = (WorkitemFormField) vCurPage.get(i);
						entry = formField.getName().toUpperCase();
						if (formField.getName().equals("userid".toUpperCase())) {
							continue;
						}
						WorkitemFormField info = new WorkitemFormField();
						info.setDisplayName(formField.getDisplayName());
						info.setName(formField.getName());

						
						workitemField = (WorkitemField) vField
								.get(formField.getName());
						fieldType = workitemField.getType();
						if (fieldType.getDatatype() != 8
								&& !vFilterTypeName.contains(formField
										.getName())) {
							if("PASSWORD".equals(entry))
							{
								String password = hData.get(entry).toString();
								if(password != null && password.trim().length() != 0)
								{
									info.setValue(new String(Base64Encode.decode(hData.get(entry).toString())));
								}
								else
								{
									info.setValue("");
								}
								
							}
							else
							{
								info.setValue(hData.get(entry).toString());
							}
						} else {
							if (!hData.get(entry).toString().equals("")) {
								info.setValue(DateUtil
										.convertStringToString2(hData.get(
												entry).toString()));
							}
						}
						info.setWidth(formField.getWidth());
						if (workitemField.getSystype() == 0) {
							EntityUtils.setEntityListFieldValue(
									fieldType, info, dbm, hData, entry,
									nTamplateID, info);
						}
						
						vInnerHTML.add(info);
					}
				
				arr.add(vInnerHTML);
			}


			return arr;
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}	

	/**
	 * 主页-个人管理
	 * 
	 * @param view
	 *            视图信息对象
	 * @param sortColumn
	 *            排序字段
	 * @param sortName
	 *            排序方法
	 * @param vField
	 *            字段信息集合
	 * @param selectMap
	 *            查询条件
	 * @return List 返回集合
	 */
	public ArrayList getUserViewListData(WorkitemView view,
			String sortColumn, String sortName, Hashtable vField,
			Hashtable selectMap) throws Exception {
		// Unpaged list driven only by selectMap. It does not touch the page totals and has no
		// tree-view handling.
		ArrayList arr = new ArrayList();
		// 首先获得当前用户信息
		int nTamplateID = view.getEntityid();

		List vCurPage = new ArrayList();
		
		vCurPage = view.getFieldList();

		StringBuffer sSql = new StringBuffer();
		// 过滤结果为日期的信息
		List vFilterTypeName = new ArrayList(0);
		vFilterTypeName.add("modifydate");
		StringBuffer innerHTML = new StringBuffer();
		innerHTML.append("select a.userid,a.password,a.username,a.gender,a.description,a.employeecode,a.email,a.loginname,a.remark,a.phonenumber,");
		innerHTML.append(" (select departmentname from dpt_department dd where a.attachdepartmentid = dd.departmentid)attachdepartmentid,(select username from org_userinfo ou where ou.userid = a.modifyperson)modifyperson,a.modifydate,a.isselfmanage,a.rank,decode(a.isinside,0,'内部',1,'外部','')isinside,a.departmentfrom,");
		innerHTML.append("(select name from cfg_resourcetype cr where cr.resourcetypeid = a.resourcetypeid and cr.delflag=0)resourcetypeid,");
		innerHTML.append(" decode(a.offlineusr,0,'普通用户',1,'离线用户','')offlineusr,a.pwdlastdate,a.virtualres,b.*,decode(a.delflag,0,'启用',1,'禁用','')delflag");
		innerHTML.append(" from org_userinfo a left join ");
		EntityFileSupporter sup = new EntityFileSupporter(nTamplateID);
		innerHTML.append("(" + sup.entityExtraView() + ") b on a.userid = b.itemid where a.virtualres=0 ");
		// 组织查询条件
		makeSearchCondition(selectMap, innerHTML);
		sSql.append("select *");
		// There is no "where 1=1" here, so only the search conditions appended to the inner query
		// filter the rows.
		sSql.append(" from (" + innerHTML.toString() + ") wi");

		if (!sortColumn.equals("")) {
			sSql.append(" order by " + sortColumn + " " + sortName);
		} else {
			sSql.append(" order by userid");
		}

		WorkitemFormField formField = null;
		WorkitemFieldType fieldType = null;
		WorkitemField workitemField = null;
		ArrayList vInnerHTML = null;
		Iterator iData = null;
		Hashtable hData = null;
		int nItemId = 0;
		try {
			log.info("用户列表[sql]：" + sSql.toString());
			Vector vRes = dbm.executeQueryVector3(sSql.toString());
			iData = vRes.iterator();
			new Base64Encode();
			while (iData.hasNext()) {
				hData = (Hashtable) iData.next();
				nItemId = Integer.parseInt(hData.get("USERID").toString());
				vInnerHTML = new ArrayList();
				String entry = null;
				for (int i = 0; i < vCurPage.size(); i++) {
					formField = (WorkitemFormField) vCurPage.get(i);
					entry = formField.getName().toUpperCase();
					if (entry.toUpperCase().equals("USERID".toUpperCase())) {
						continue;
					}
					WorkitemFormField info = new WorkitemFormField();
					info.setDisplayName(formField.getDisplayName());
					info.setName(formField.getName());

					workitemField = (WorkitemField) vField.get(formField
							.getName());
					fieldType = workitemField.getType();
					if (fieldType.getDatatype() != 8
							&& !vFilterTypeName.contains(formField.getName())) {
						// Here the PASSWORD column goes through Base64Encode.encode rather than
						// decode, and the cell value is whatever that call returns.
						if ("PASSWORD".equals(entry)) {
							info.setValue(Base64Encode.encode(hData
									.get(entry).toString()));

						} else {
							info.setValue(hData.get(entry).toString());
						}
					} else {
						if (!hData.get(entry).toString().equals("")) {
							info.setValue(DateUtil.convertStringToString2(hData
									.get(entry).toString()));
						}
					}
					info.setWidth(formField.getWidth());
					if (workitemField.getSystype() == 0) {
						EntityUtils.setEntityListFieldValue(fieldType,
								info, dbm, hData, entry, nTamplateID, info);
					}
					
					vInnerHTML.add(info);

				}
				arr.add(vInnerHTML);
			}

			return arr;
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}

	/**
	 * 拼接sql语句
	 * 
	 * @param searchData
	 *            Hashtable 搜索条件
	 * @param sSql
	 *            StringBuffer 原sql语句
	 */
	private void makeSearchCondition(Hashtable searchData, StringBuffer sSql) throws Exception 
	{
		// Appends one " and ..." clause per entry to sSql. With an empty table nothing is
		// appended. Clauses follow the Hashtable's enumeration order.
		try{
			
			String entry = null;
			Enumeration iSearch = searchData.keys();
			
			while (iSearch.hasMoreElements()) {
				entry = iSearch.nextElement().toString();
				// The key attachdepartmentidSQL carries a complete condition in its value, so only
				// the value is appended.
				if (entry.equals("attachdepartmentidSQL")) {
					sSql.append(" and " + searchData.get(entry).toString());
				} else {
					// Other keys are column expressions and their values hold the operator and
					// operand. For example, key "a.email" with value " like '%x%'" appends " and
					// a.email like '%x%'".
					sSql.append(" and " + entry + searchData.get(entry).toString());
				}
			}
		}catch(Exception e){
		    throw e;		    
		}
	}

	/**
	 * 获取单据数据
	 * 
	 * @param nTemplateID
	 *            实体id
	 * @param nItemID
	 *            单据id
	 * @param thisForm
	 *            单据信息对象
	 * @param vField
	 *            字段信息集合
	 * @return WorkitemForm 返回携带实体数据的单据信息对象
	 */
	public WorkitemForm getUserData(int nTemplateID, int nItemID,
			WorkitemForm thisForm, Hashtable vField) throws Exception {
		// Fills the given form with one user's stored values and returns the same form object.
		// Every field is first reset to "" with a hidden value of "0", so fields with no matching
		// column end up blank. A user id with no row leaves the whole form blank.
		Hashtable hData = null;

		try {
			List vSections = thisForm.getSections();
			WorkitemFormSection formSection = null;
			WorkitemFormField formField = null;
			WorkitemFieldType fieldType = null;
			WorkitemField workitemField = null;
			for (int i = 0; i < vSections.size(); i++) {
				formSection = (WorkitemFormSection) vSections.get(i);
				List vFormField = formSection.getFieldList();
				for (int j = 0; j < vFormField.size(); j++) {
					formField = (WorkitemFormField) vFormField.get(j);
					// The reset is applied to every field of every section before any query runs
					// for that section.
					formField.setValue("");
					formField.setHidvalue("0");
				}
				// These lists tell EntityUtils.setEntityFieldValue which fields are lookups, with
				// display text in the companion *_NAME or *_name columns, and which are converted
				// as dates.
				ArrayList vLookUpRel = new ArrayList(0);
				vLookUpRel.add("AttachDepartmentID");
				vLookUpRel.add("modifyperson");
				List vToDate = new ArrayList(0);
				vToDate.add("modifydate");
				
				StringBuffer sSql = new StringBuffer();
				sSql.append("select a.userid,a.password,a.username,a.gender,a.description,a.employeecode,a.email,a.loginname,a.remark,a.phonenumber,");
				sSql.append(" (select departmentname from dpt_department dd where dd.departmentid=a.attachdepartmentid)AttachDepartmentID_NAME,a.AttachDepartmentID,(select username from org_userinfo ou where a.modifyperson=ou.userid)modifyperson,(select username from org_userinfo ou where a.modifyperson=ou.userid)modifyperson_name,a.modifydate,a.isselfmanage,a.rank,a.isinside,a.departmentfrom,a.resourcetypeid,");
				sSql.append(" a.offlineusr,a.pwdlastdate,a.virtualres,a.delflag,b.*");
				// The query is rebuilt and rerun once per section. It reads custom columns
				// straight from user_field rather than from the entity extra view used by the list
				// methods.
				sSql.append(" from org_userinfo a left join user_field b on a.userid = b.itemid" + " where a.userid="
						+ nItemID);
				log.info("用户信息[sql]：" + sSql.toString());
				String entry = null;

				Iterator iRs = dbm.executeQueryVector3(sSql.toString())
						.iterator();
				new Base64Encode();
				while (iRs.hasNext()) {
					hData = (Hashtable) iRs.next();
					Enumeration iKey = hData.keys();
					while (iKey.hasMoreElements()) {
						// Column keys are compared with the uppercased field name without being
						// uppercased themselves, so matching depends on the result Hashtable using
						// uppercase column names.
						entry = iKey.nextElement().toString();
						for (int j = 0; j < vFormField.size(); j++) {
							formField = (WorkitemFormField) vFormField.get(j);
							// Fields named "accessories" are never filled from the row. They keep
							// the blank value set by the reset.
							if (formField.getName().equals("accessories")) {
								continue;
							}
							if (entry.equals(formField.getName().toUpperCase())) {

								workitemField = (WorkitemField) vField
										.get(formField.getName());
								fieldType = workitemField.getType();
								EntityUtils.setEntityFieldValue(vToDate,
										nTemplateID, formField, vLookUpRel,
										fieldType, hData, entry, dbm);
							}
						}
					}
				}

			}
			return thisForm;
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}

	/**
	 * 获取用户实体信息
	 * 
	 * @param nTemplateID
	 *            实体id
	 * @param iUserID
	 *            用户id
	 * @return WorkitemInfoVO 实体信息VO
	 */
	public WorkItemInfoVO getUserInfo(int nTemplateID, int iUserID)
			throws Exception {
		// Returns a VO holding the first matching row, or an empty VO when the user id has no row.
		// Only SQLException is logged here; other exceptions propagate directly.
		WorkItemInfoVO info = new WorkItemInfoVO();
		Hashtable hData = null;

		try {
			StringBuffer sSql = new StringBuffer();

			sSql.append("select a.userid,a.password,a.username,a.gender,a.description,a.employeecode,a.email,a.loginname,a.remark,a.phonenumber,");
			sSql.append(" (select departmentname from dpt_department dd where a.attachdepartmentid = dd.departmentid)attachdepartmentid,(select username from org_userinfo ou where ou.userid = a.modifyperson)modifyperson,a.modifydate,a.isselfmanage,a.rank,decode(a.isinside,0,'内部',1,'外部','')isinside,a.departmentfrom,a.resourcetypeid,");
			sSql.append(" decode(a.offlineusr,0,'普通用户',1,'离线用户','')offlineusr,a.pwdlastdate,a.virtualres,b.*,decode(a.delflag,0,'启用',1,'禁用','')delflag");
			sSql.append(" from org_userinfo a left join " + "user_field b on a.userid = b.itemid ");
			sSql.append("where a.userid=" + iUserID);

			log.info("用户信息[sql]：" + sSql.toString());
			Iterator iRs = dbm.executeQueryVector3(sSql.toString()).iterator();
			if (iRs.hasNext()) {
				hData = (Hashtable) iRs.next();
				
				// The uppercase PASSWORD entry is removed and replaced with a lowercase "password"
				// entry holding the Base64-decoded text, or "" when nothing is stored. Callers
				// must read "password", not "PASSWORD".
				String password = hData.get("password".toUpperCase()).toString();
				hData.remove("password".toUpperCase());
				new Base64Encode();
				if(password != null && password.trim().length() != 0)
				{
					hData.put("password", new String(Base64Encode.decode(password)));
				}
				else
				{
					hData.put("password", "");
				}
				
				
				info.setData(hData);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return info;
	}

	/**
	 * 删除用户
	 * 
	 * @param nTemplateID
	 *            实体id
	 * @param vItemID
	 *            用户id集合
	 */
	public void delUser(String nTemplateID, List vItemID) throws Exception {
		// Marks each listed user with delflag = 1 instead of removing rows, one UPDATE per id, all
		// sent in a single batch. An empty list sends an empty batch.
		List vSQL = new ArrayList();
		try {
			String sSql = null;
			for (int i = 0; i < vItemID.size(); i++) {
				sSql = vItemID.get(i).toString();
				vSQL.add("update org_userinfo set delflag = 1 where userid = "
						+ sSql);
			}

			dbm.executeBatch(vSQL);
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}

	/**
	 * 添加用户
	 * 
	 * @param thisForm
	 *            单据信息对象
	 * @param nModifyPerson
	 *            分办人id
	 * @param workdept
	 *            工作部门id集合
	 * @param rolelist
	 *            角色id集合
	 * @return int用户id
	 */
	public int addUser(WorkItemFormVO thisForm, int nModifyPerson, String workdept, String rolelist)
			throws Exception {
		// Creates a user and returns the new id. Form fields with systype 1 become columns of
		// org_userinfo and all other fields become columns of user_field. Work departments and
		// roles are queued after both inserts, and a single executeBatch runs everything.
		// Rich-text values are written only after that batch.
		String sSQL1 = null;
		String sSQL2 = null;
		WorkItemFieldVO field = null;
		long newID = 0;
		int ndelflag = 0;
		int noffuser = 0;
		int nresourcetype = 0;
		// 编码后的密码，仅用于日志脱敏
		String sPassword = null;
		HashMap<String, HashMap<String, String>> richTextMap = new HashMap<String, HashMap<String, String>>();
		try {
			WorkitemConfiguration conf = new WorkitemConfiguration();
			conf.getWorkitem(thisForm.getEntityID());

			StringBuffer sb1 = new StringBuffer();
			StringBuffer sb2 = new StringBuffer();
			StringBuffer sb3 = new StringBuffer();
			StringBuffer sb4 = new StringBuffer();


			List listField = thisForm.getFieldList();

			UIDGenerator uidg = new UIDGenerator();
			
			// The id is drawn before any SQL is built because it is embedded in both inserts, in
			// the rich-text WHERE clause, and in the department and role rows.
			newID = uidg.getNewID(dbm, "userid");

			new Base64Encode();
		
			for (int i=0;i<listField.size();i++)
			{
				field = (WorkItemFieldVO)listField.get(i);
				if (field.getSystype() == 1) {
					// 系统字段
					if ("rolelist".equals(field.getName())
							|| "workdept".equals(field.getName())
							|| "EmployeeCode".equals(field.getName())
							|| "Password2".equals(field.getName())) {
						// These fields are not org_userinfo columns written from the form.
						// Departments and roles arrive through the workdept and rolelist
						// arguments, EmployeeCode is generated below, and Password2 is not stored.
						continue;
					} else {
						sb1.append(",");
						sb1.append(field.getName());
						sb2.append(",");
						// Non-empty datatype 8 values are wrapped in to_date with the pattern
						// yyyy-MM-dd HH24:mi:ss, so the form must send that layout. An empty date
						// falls through to the plain quoted-string branch.
						if(field.getDataType() == 8 && !field.getValue().equals(""))
						{
							sb2.append("to_date('" + escapeSql(field.getValue()) + "','yyyy-MM-dd HH24:mi:ss')");
						}
						else
						{
							// These three values are parsed into ints for the resource history and
							// the role checks. A non-numeric or empty value throws
							// NumberFormatException and aborts the whole save.
							if("delFlag".equals(field.getName()))
							{
								ndelflag = Integer.parseInt(field.getValue());
							}
							
							if("offlineusr".equals(field.getName()))
							{
								noffuser = Integer.parseInt(field.getValue());
							}
							
							
							if("resourcetypeid".equals(field.getName()))
							{
								nresourcetype = Integer.parseInt(field.getValue());
							}
							// The password is stored Base64-encoded. The encoded text is also kept
							// so the log line can mask it.
							if("Password".equals(field.getName()))
							{
								sPassword = Base64Encode.encode(field.getValue());
								// The template "'value'" becomes the quoted value with its single
								// quotes doubled by escapeSql. For example, it's becomes 'it''s'.
								sb2.append("'value'".replace("value",sPassword));
							}
							else
							{
								sb2.append("'value'".replace("value",escapeSql(field.getValue())));
							}
						}
					}
				} else {
					sb3.append(",");
					sb3.append(field.getName());
					sb4.append(",");
					if (field.getDataType() == 8 && !field.getValue().equals(""))
					{
						sb4.append(DateUtil.convertDate(field.getValue()));
					}
					else if(field.getDataType() == 30)
					{
						// Datatype 30 values are not inlined. UeditorUtil records the text in
						// richTextMap keyed for "where itemid = newID" and inserts a placeholder
						// function chosen by the jdbc.dbtype setting. The real text is written by
						// updateClob4Oracle after the batch.
						UeditorUtil.getRichTextMap(EntityUtils.getTableFieldName(thisForm.getEntityID()), field.getName(), " where itemid = " + newID, field.getValue(), richTextMap);
						sb4.append(UeditorUtil.getInsertFun(Environment.getInstance().getParameter("jdbc.dbtype").getValue()));
					}
					else
					{
						sb4.append("'value'".replace("value",escapeSql(field.getValue())));
					}
				}	
				
			}

			// Both column buffers start with a comma, so the [fieldName] and [values] markers
			// attach directly after EmployeeCode.
			sSQL1 = "INSERT INTO org_userinfo (userid,modifyperson,modifydate,EmployeeCode [fieldName]) VALUES ([userid],[modifyperson],[modifydate],[EmployeeCode] [values])";
			
			Date date = new Date();
			String afterReplaceSQL1 = sSQL1.replace("[userid]",String.valueOf(newID));
		
			afterReplaceSQL1 = afterReplaceSQL1.replace("[modifyperson]",String.valueOf(nModifyPerson));
			afterReplaceSQL1 = afterReplaceSQL1.replace("[modifydate]",DateUtil.convertDate(date));
			// The employee code is generated by CodeUtils.newCode for this entity and new id. This
			// is why any EmployeeCode value sent in the form is skipped above.
			String employeeCode = CodeUtils.newCode(this.dbm, thisForm.getEntityID(), newID, thisForm);
			afterReplaceSQL1 = afterReplaceSQL1.replace("[EmployeeCode]","'" +escapeSql(employeeCode)+ "'");
			
			// For example, with the form fields UserName = "a" and Email = "b", sb1 is
			// ",UserName,Email" and sb2 is ",'a','b'", giving
			// "(userid,modifyperson,modifydate,EmployeeCode,UserName,Email) VALUES
			// (id,person,date,'code','a','b')".
			afterReplaceSQL1 = afterReplaceSQL1.replace("[fieldName]",sb1.toString());
			afterReplaceSQL1 = afterReplaceSQL1.replace("[values]",sb2.toString());

			// The user_field row is always inserted, even when the form has no custom fields, so
			// that later updates find a row. sb3 and sb4 start with a comma just as sb1 and sb2
			// do.
			sSQL2 = "INSERT INTO user_field (itemid [fieldName]) VALUES ([id] [values])";
			sSQL2 = sSQL2.replace("[id]",String.valueOf(newID));
			sSQL2 = sSQL2.replace("[fieldName]",sb3.toString());
			sSQL2 = sSQL2.replace("[values]",sb4.toString());
			
			
			// Ids are separated by ";;;". For example, "12;;;15" gives ["12","15"]. An empty
			// string gives [""], which addWorkDeptList and addRoleList skip, so no rows are added.
			String[] deptarr = workdept.split(";;;");
			
			List deptlist = new ArrayList();
			
			for(int i = 0; i < deptarr.length; i++)
			{
				deptlist.add(deptarr[i]);
			}
			
			String[] rolelistarr = rolelist.split(";;;");
			
			
			List rolelistlist = new ArrayList();
			
			for(int i = 0; i < rolelistarr.length; i++)
			{
				rolelistlist.add(rolelistarr[i]);
			}
			// Batch order matters: org_userinfo first, then user_field, then resource history,
			// department rows, role rows and any role-change message.
			sqlBatch.add(afterReplaceSQL1);
			sqlBatch.add(sSQL2);
			
			
			// insertUserRes runs its reads now, but its statement is only queued, so it executes
			// together with the inserts.
			sqlBatch.add(insertUserRes(dbm,newID,nresourcetype,Integer.parseInt(String.valueOf(nModifyPerson))));
			// 向org_userWorkDeptList表中插入信息
		     addWorkDeptList(sqlBatch,dbm,newID,deptlist, String.valueOf(nModifyPerson), DateUtil.convertDate(date));
			 // addRoleList may throw a license-limit Exception from isRoleName before anything has
			 // run, which leaves the database untouched.
			 addRoleList(sqlBatch,dbm,newID,rolelistlist,String.valueOf(nModifyPerson), DateUtil.convertDate(date),ndelflag,noffuser);

			// The encoded password, wrapped in quotes, is replaced with '******' so it does not
			// appear in the log.
			log.info("添加用户系统信息[sql]：" + (sPassword == null ? afterReplaceSQL1
					: afterReplaceSQL1.replace("'" + sPassword + "'", "'******'")));
			log.info("添加用户自定义信息[sql]：" + sSQL2);
			// The rich-text update needs the rows created by the batch, so it must follow
			// executeBatch.
			dbm.executeBatch(sqlBatch);
			// 更新富文本框文档信息
			dbm.updateClob4Oracle(richTextMap);

		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		// The id is generated as a long and narrowed to int for the caller.
		return (int)newID;
	}

	/**
	 * 修改用户
	 * 
	 * @param thisForm
	 *            单据信息对象
	 * @param nModifyPerson
	 *            分办人id
	 * @param workdept
	 *            工作部门id集合
	 * @param rolelist
	 *            角色id集合
	 */
	public void uptUser(WorkItemFormVO thisForm, int nModifyPerson,
			String workdept, String rolelist) throws Exception {
		// Updates an existing user identified by thisForm.getWorkItemID(). It queues the
		// org_userinfo and user_field updates, the resource history, then clears and re-adds
		// departments and roles, and finally runs one batch and the rich-text update.
		String sSQL1 = null;
		String sSQL2 = null;
		String sSQL3 = null;

		WorkItemFieldVO field = null;

		new Base64Encode();
		int ndelflag = 0;
		int noffuser = 0;
		int nresourcetype = 0;
		// 编码后的密码，仅用于日志脱敏
		String sPassword = null;
		HashMap<String, HashMap<String, String>> richTextMap = new HashMap<String, HashMap<String, String>>(); 
		
		try {
			StringBuffer sb1 = new StringBuffer();
			StringBuffer sb2 = new StringBuffer();
			List listField = thisForm.getFieldList();
			// Each assignment starts from the template "[fieldName] = '[fieldValue]'". The date
			// and rich-text branches replace the quoted placeholder, quotes included, so their
			// functions are not wrapped in quotes.
			sSQL1 = "[fieldName] = '[fieldValue]'";

			for (int i=0;i<listField.size();i++)
			{
				field = (WorkItemFieldVO)listField.get(i);

				if (field.getSystype() == 1) {
					// namerole, rolelist, workdept and Password2 are never written as columns.
					// Unlike addUser, EmployeeCode is not skipped here, so an edited code is
					// saved.
					if ("namerole".equals(field.getName())
							|| "rolelist".equals(field.getName())
							|| "workdept".equals(field.getName())
							|| "Password2".equals(field.getName())) {
						continue;
					} else {
						// A comma is added only once the buffer already holds an assignment, which
						// gives "a = 'x',b = 'y'" with no leading comma.
						if (!sb1.toString().equals(""))
							sb1.append(",");
						if(field.getDataType() == 8 && !field.getValue().equals(""))
						{
							sb1.append(sSQL1.replace("[fieldName]", field
									.getName()).replace(
									"'[fieldValue]'","to_date('" + escapeSql(field.getValue()) + "','yyyy-MM-dd HH24:mi:ss')"));
						}
						else
						{
							if("delFlag".equals(field.getName()))
							{
								ndelflag = Integer.parseInt(field.getValue());
							}
							if("offlineusr".equals(field.getName()))
							{
								noffuser = Integer.parseInt(field.getValue());
							}
							if("resourcetypeid".equals(field.getName()))
							{
								nresourcetype = Integer.parseInt(field.getValue());
							}
							// The password is stored Base64-encoded, as in addUser, and the
							// encoded text is kept so the log line can be masked.
							if("Password".equals(field.getName()))
							{
								sPassword = Base64Encode.encode(field.getValue());
								sb1.append(sSQL1.replace("[fieldName]", field
										.getName()).replace("[fieldValue]",
												sPassword));
							}
							else
							{
								sb1.append(sSQL1.replace("[fieldName]", field
										.getName()).replace("[fieldValue]",
										escapeSql(field.getValue())));
							}
						}
					}
				} else {

					if (!sb2.toString().equals(""))
						sb2.append(",");
					if(field.getDataType() == 8 && !field.getValue().equals(""))
					{
						sb2.append(sSQL1.replace("[fieldName]", field.getName()).replace(
								"'[fieldValue]'", "to_date('" + escapeSql(field.getValue()) + "','yyyy-MM-dd HH24:mi:ss')"));
					}
					else if(field.getDataType() == 30)
					{
						// Rich-text values are keyed on the existing work item id and written
						// after the batch by updateClob4Oracle.
						UeditorUtil.getRichTextMap(EntityUtils.getTableFieldName(thisForm.getEntityID()), field.getName(), " where itemid = " + thisForm.getWorkItemID(), field.getValue(), richTextMap);
						sb2.append(sSQL1.replace("[fieldName]", field.getName()).replace(
								"'[fieldValue]'", UeditorUtil.getInsertFun(Environment.getInstance().getParameter("jdbc.dbtype").getValue())));
					}
					else
					{
						sb2.append(sSQL1.replace("[fieldName]", field.getName()).replace(
								"[fieldValue]", escapeSql(field.getValue())));
					}

				}
			}
			// modifyperson and modifydate are set only through this statement, so they change only
			// when at least one org_userinfo field was sent.
			sSQL1 = "UPDATE org_userinfo SET modifyperson = [modifyperson],modifydate = [modifydate],[values] WHERE userid = '[idValue]'";
			Date date = new Date();
			if(!sb1.toString().equals(""))
			{
				String afterReplaceSQL1 = sSQL1.replace("[values]", sb1
					.toString());
				afterReplaceSQL1 = afterReplaceSQL1.replace("[idValue]", String.valueOf(thisForm
					.getWorkItemID()));
				afterReplaceSQL1 = afterReplaceSQL1.replace("[modifyperson]",String.valueOf(nModifyPerson));
				afterReplaceSQL1 = afterReplaceSQL1.replace("[modifydate]",DateUtil.convertDate(date));
				sqlBatch.add(afterReplaceSQL1);
				log.info("更新信息[sql]：" + (sPassword == null ? afterReplaceSQL1
						: afterReplaceSQL1.replace("'" + sPassword + "'", "'******'")));
			}

			sSQL3 = "select count(*) from user_field where itemid = "
					+ String.valueOf(thisForm.getWorkItemID());
			// This count runs immediately, not in the batch. A user without a user_field row gets
			// a bare insert queued ahead of the UPDATE so the UPDATE has a row to change.
			int nCount = dbm.executeQueryInt(sSQL3);

			String sInsertSQL = "insert into user_field (itemid) values ('"
					+ String.valueOf(thisForm
							.getWorkItemID())+ "')";
			sSQL2 = "UPDATE user_field SET [values] WHERE itemid = '[idValue]'";
			
			if(!sb2.toString().equals(""))
			{
				String afterReplaceSQL2 = sSQL2.replace("[values]", sb2
					.toString());
				afterReplaceSQL2 = afterReplaceSQL2.replace("[idValue]", String.valueOf(thisForm
					.getWorkItemID()));
				if (nCount == 0) {
					sqlBatch.add(sInsertSQL);
				}
					sqlBatch.add(afterReplaceSQL2);
				
				log.info("更新用户信息[sql]：" + afterReplaceSQL2);
			}
			
			// The resource-type comparison in insertUserRes reads the stored value now, while the
			// org_userinfo update is still only queued, so it sees the old type.
			sqlBatch.add(insertUserRes(dbm,thisForm.getWorkItemID(),nresourcetype,Integer.parseInt(String.valueOf(nModifyPerson))));

			//清空工作部门
			sqlBatch.add("delete from org_userWorkDepartment where userID="+thisForm.getWorkItemID());
		 	 
		 	 // Both delete statements are queued unconditionally, ahead of any re-inserts. The
		 	 // re-inserts below are skipped when the matching argument is "noConfig".
		 	 sqlBatch.add("delete from org_userRoleInfo where userID="+thisForm.getWorkItemID());
		 	

			// Any value other than "noConfig" is split on ";;;" and re-inserted, as in addUser.
			if (!"noConfig".equals(workdept)) {

				String[] deptarr = workdept.split(";;;");
				
				List deptlist = new ArrayList();
				
				for(int i = 0; i < deptarr.length; i++)
				{
					deptlist.add(deptarr[i]);
				}
				
				addWorkDeptList(sqlBatch,dbm,Long.parseLong(String.valueOf(thisForm.getWorkItemID())),deptlist,
						String.valueOf(nModifyPerson), DateUtil.convertDate(date));
			}
			// addRoleList reads the current role rows before the queued deletes run, so it can
			// still tell added roles from removed ones.
			if (!"noConfig".equals(rolelist)) {
				String[] rolelistarr = rolelist.split(";;;");
				
				List rolelistlist = new ArrayList();
				
				for(int i = 0; i < rolelistarr.length; i++)
				{
					rolelistlist.add(rolelistarr[i]);
				}
				// 向org_userRoleInfo表中插入信息
		 	 	addRoleList(sqlBatch,dbm,thisForm.getWorkItemID(),rolelistlist,String.valueOf(nModifyPerson)
		 	 			,DateUtil.convertDate(date),ndelflag,noffuser);
			}
			
			// Nothing is written until this call. An exception raised while building the
			// statements leaves the user unchanged.
			dbm.executeBatch(sqlBatch);
			// 更新富文本框文档信息
			dbm.updateClob4Oracle(richTextMap);
			
			return;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}

	/**
	 * 获取用户附件
	 * 
	 * @param nTemplateID
	 *            实体id
	 * @param nItemID
	 *            用户id
	 * @param startNum
	 *            列表起始记录位置
	 * @param pageSize
	 *            列表每页记录数
	 * @param sortColumn
	 *            排序字段
	 * @param sortName
	 *            排序方法
	 * @return List 附件集合
	 */
	public List getUserFile(int nTemplateID, int nItemID, int startNum,
			int pageSize, String sortColumn, String sortName) throws Exception {
		// Returns one page of the user's attachment rows from the entity's _fileinfo table as
		// FIleInfoVO objects, and updates pageTotal and rowTotal as a side effect.
		List List = new ArrayList(0);
		Iterator iData = null;
		Hashtable hData = null;
		FIleInfoVO DF = null;
		StringBuffer sSql = new StringBuffer();
		sSql.append("SELECT fileinfoid, originalfilename,remark, uploadtime,");
		sSql.append(" (select userName from org_userInfo where userid = uploaduser) as uploaduser, filesize, parentpath");
		sSql.append(" FROM " + EntityUtils.getTableName(nTemplateID)
				+ "_fileinfo" + " where itemid = '" + nItemID + "'");

		StringBuffer sSql_rowTotal = new StringBuffer();
		sSql_rowTotal.append(sSql.toString());

		// The count copy is taken before the "order by" is added. The caller's sort falls back to
		// fileinfoid.
		if (!sortColumn.equals("")) {
			sSql.append(" order by " + sortColumn + " " + sortName);
		} else {
			sSql.append(" order by fileinfoid");
		}

		try {
			String value = "";
			try {
				// When the FileManagerPath setting cannot be read, the prefix stays "" and the
				// stored parentpath is returned unchanged.
				value = Environment.getInstance()
						.getParameter("FileManagerPath").getValue();
			} catch (SystemConfigException e) {
				e.printStackTrace();
			}
			iData = dbm.executeQueryVector4(sSql.toString(), startNum, pageSize)
					.iterator();
			while (iData.hasNext()) {
				hData = (Hashtable) iData.next();
				DF = new FIleInfoVO();
				DF.setFileinfoid(Integer.parseInt(hData.get("FILEINFOID")
						.toString()));
				DF.setOriginalFileName(hData.get("ORIGINALFILENAME").toString());
				DF.setRemark(hData.get("REMARK").toString());
				DF.setUploadTime(hData.get("UPLOADTIME").toString());
				DF
						.setUploadUserName(hData.get("UPLOADUSER")
								.toString());
				DF.setFilesize(hData.get("FILESIZE").toString());
				// The configured root is prepended to each stored relative directory. For example,
				// root "/data" and parentpath "/u/7" give "/data/u/7".
				DF.setParentpath(value+hData.get("PARENTPATH").toString());
				List.add(DF);
			}

			StringBuffer sRowTotal = new StringBuffer();
			sRowTotal.append("select count(*) as rowTotal from (");
			sRowTotal.append(sSql_rowTotal.toString());
			sRowTotal.append(")");
			setPageTotal(dbm.executeQueryInt(sRowTotal.toString()), pageSize);

			return List;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 获取用户附件数
	 * 
	 * @param nTemplateID
	 *            实体id
	 * @param nItemID
	 *            用户id
	 * @return int 附件数
	 */
	public int getUserFileCount(int nTemplateID, int nItemID)
			throws Exception {
		// Counts the _fileinfo rows for one user. The item id is compared as quoted text.
		int result = 0;
		StringBuffer sSql = new StringBuffer();
		sSql.append("SELECT count(FILEINFOID) as fileCount");
		sSql.append(" FROM " + EntityUtils.getTableName(nTemplateID)
				+ "_fileinfo" + " where itemid = '" + nItemID + "'");

		try {
			result = dbm.executeQueryInt(sSql.toString());

			return result;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 添加用户附件
	 * 
	 * @param nTemplateID
	 *            实体id
	 * @param nItemID
	 *            用户id
	 * @param DF
	 *            附件信息VO
	 * @param ff
	 *            文件流
	 * @param value
	 *            文件路径
	 */
	public void addUserFile(int nTemplateID, int nItemID,
			FIleInfoVO DF, FormFile ff, String value) throws Exception {
		// Stores an uploaded file under value + parentpath, creating the directory when needed,
		// and then inserts its _fileinfo row with a newly generated fileinfoid.
		StringBuffer sSQL = new StringBuffer();

		// Only the last path segment of the original name is kept. For example, "docs/report.doc"
		// becomes "report.doc", which is the name checked for duplicates and written to disk.
		DF.setOriginalFileName(new File(DF.getOriginalFileName()).getName());
		sSQL.append("select count(*) from "
				+ EntityUtils.getTableName(nTemplateID) + "_fileinfo"
				+ " where itemid = " + nItemID + " and originalfilename='"
				+ escapeSql(DF.getOriginalFileName()) + "'");

		try {
			// A second file with the same name for the same user is rejected before anything is
			// written to disk.
			if (dbm.executeQueryInt(sSQL.toString()) > 0) {
				throw new Exception("文件名称重复");
			}
			
			File savefile;
				savefile = new File(value + DF.getParentpath());
				if (!savefile.exists()) {
					savefile.mkdirs();
				}
			savefile = new File(value + DF.getParentpath() + "/"
					+ DF.getOriginalFileName());

			FileOutputStream fos = null;
			InputStream stream = null;
			try {
				fos = new FileOutputStream(savefile);
				stream = ff.getInputStream();
				int s = 0;
				while ((s = stream.read()) != -1) {
					fos.write(s);
				}
			} finally {
				// The nested finally closes the output stream even if closing the input stream
				// throws.
				try {
					if (stream != null) {
						stream.close();
					}
				} finally {
					if (fos != null) {
						fos.close();
					}
				}
			}

			sSQL = new StringBuffer();
			UIDGenerator uidg = new UIDGenerator();
			// The new id is written back into the passed VO, so the caller can read it after the
			// insert.
			DF.setFileinfoid((int)uidg.getNewID(dbm, "fileinfoid"));
			sSQL.append("insert into "
					+ EntityUtils.getTableName(nTemplateID) + "_fileinfo"
					+ "(itemid,originalFileName,Remark,UploadTime,UploadUser,fileinfoid,");
			sSQL.append("parentpath,filesize) values (");

			sSQL.append("'" + nItemID + "',");
			sSQL.append("'" + escapeSql(DF.getOriginalFileName()) + "',");
			sSQL.append("'" + DF.getRemark() + "',");
			sSQL.append(DateUtil.convertDate(new Date()) + ",");
			sSQL.append("'" + DF.getUploadUser() + "',");
			sSQL.append("'" + DF.getFileinfoid() + "',");
			sSQL.append("'" + DF.getParentpath() + "',");
			sSQL.append("'" + DF.getFilesize() + "'");
			sSQL.append(")");

			dbm.insert(sSQL.toString());
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 删除用户附件
	 * 
	 * @param nTemplateID
	 *            实体id
	 * @param nItemID
	 *            用户id
	 * @param vFileInfoID
	 *            附件id
	 */
	public void delUserFile(int nTemplateID, int nItemID,
			List vFileInfoID) throws Exception {
		// Deletes each listed attachment's file from disk, then removes all of their rows with one
		// DELETE ... IN statement.
		String title = "";
		StringBuffer sSQL = new StringBuffer();
		try {
			String value = Environment.getInstance()
					.getParameter("FileManagerPath").getValue();
			for (int i = 0; i < vFileInfoID.size(); i++) {
				title = vFileInfoID.get(i).toString();

				sSQL.setLength(0);
				sSQL
						.append("select (parentPath || '/' || originalfilename) as fileName from "
								+ EntityUtils.getTableName(nTemplateID)
								+ "_fileinfo"
								+ " where itemid = '"
								+ nItemID
								+ "' and fileinfoid='" + title + "'");

				// The stored path is parentPath + "/" + originalfilename, and it is prefixed with
				// the FileManagerPath setting to find the file on disk.
				title = dbm.executeQueryString(sSQL.toString());

				File file = new File(value + title);
				if (file.exists()) {
					file.delete();
				}
			}
			// The list's toString with its brackets removed forms the IN list. For example, [3, 7]
			// becomes "3, 7".
			dbm.delete("delete "
					+ EntityUtils.getTableName(nTemplateID)
					+ "_fileinfo"
					+ " where itemid = "
					+ nItemID
					+ " and fileinfoid in ("
					+ vFileInfoID.toString().replace("[", "").replace("]", "")
					+ ")");
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Removes from disk every file recorded for the user in the _fileinfo table. The rows
	 * themselves are left in place.
	 */
	private void delUserInfoFile(int nTemplateID, int nItemID)
			throws Exception {
		String title = "";
		StringBuffer sSQL = new StringBuffer();
		try {
			String value = Environment.getInstance()
					.getParameter("FileManagerPath").getValue();

			sSQL
					.append("select fileinfoid,(parentPath || '/' || originalfilename) as fileName from "
							+ EntityUtils.getTableName(nTemplateID)
							+ "_fileinfo"
							+ " where itemid = '" + nItemID + "'");

			Vector vec = dbm.executeQueryVector3(sSQL.toString());
			for (int i = 0; i < vec.size(); i++) {
				Hashtable hash = (Hashtable) vec.get(i);
				title = hash.get("FILENAME").toString();

				File file = new File(value + title);
				if (file.exists()) {
					file.delete();
				}
			}
		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * 根据条件，从相应表中获取名称
	 * 
	 * @param sTable
	 *            表名
	 * @param sBH
	 *            编号
	 * @param strRelationId
	 *            关系id
	 * @return String 名称
	 */
	public String getNameByID(String sTable, String sBH, String strRelationId)
			throws Exception {
		// Returns a display name for an id, choosing the table from sTable. A null or empty id
		// returns "" without any query.
		if (sBH == null || sBH.equals("")) {
			return "";
		}		
		

		String sRs = "";
		StringBuffer sSQL = new StringBuffer();

		try {
			// For "users", sBH is a comma-separated id list. The names are joined with commas and
			// every space is removed, including spaces inside names. For example, names "Ann Lee"
			// and "Bo" give "AnnLee,Bo".
			if (sTable.equals("users")) {
				sSQL.append("select username from org_userInfo where userid in ("
						+ sBH + ")");
				Iterator iRs = dbm.executeQueryVector3(sSQL.toString())
						.iterator();
				List vname = new ArrayList(0);
				while (iRs.hasNext()) {
					Hashtable hs = (Hashtable) iRs.next();
					vname.add(hs.get("USERNAME"));
				}
				return vname.toString().replace("[", "").replace("]", "")
						.replace(" ", "");
			} else if (sTable.equals("user")) {
				sSQL.append("select username from org_userInfo where userid = '"
						+ sBH + "'");
			} else if (sTable.equals("project")) {
				sSQL
						.append("select projectname from pj_baseinfo where projectid = '"
								+ sBH + "'");
			} else if (sTable.equals("department")) {
				sSQL
						.append("select departmentname from dpt_department where departmentid = '"
								+ sBH + "'");
			} else if (sTable.equals("simpleobject")) {
				// 得到关系值：关系有效值为性质关系，并且rformtype值为7
				String strRelationSQL = "select mentityid from entity_rel_entityrelation "
						+ " where rentityid=7 "
						+ "and rpropname='"
						+ strRelationId + "'";
				// 根据关系值所得实体ID，执行SQL，查询名称
				String strTableName = dbm.executeQueryString(strRelationSQL);
				// For "simpleobject", the entity id comes from the relation whose rentityid is 7
				// and whose rpropname is strRelationId, and that entity's table is read by id.
				if (strTableName != null) {
					sSQL.append("select name from "
							+ EntityUtils.getTableName(Integer
									.parseInt(strTableName)) + " where id=" + sBH);
				}
			}

			// A missing row gives null, which is returned as "".
			sRs = dbm.executeQueryString(sSQL.toString());
			if (sRs == null) {
				sRs = "";
			}
		} catch (Exception e) {
			log.info("Erroe occur while getNameByID:sql String is:"
					+ sSQL.toString() + " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return sRs;
	}

	/**
	 * 获取用户视图列表对象
	 * 
	 * @param nTemplateID
	 *            实体id
	 * @return List 视图列表集合
	 */
	public List getViewFilter(int nTemplateID) throws Exception {
		return ViewFilterUtil.getViewFilterList(nTemplateID, dbm);
	}

	/**
	 * 获取上次关联视图过滤器
	 * 
	 * @param nTemplateID
	 *            实体id
	 * @param userId
	 *            用户id
	 * @return String 上次关联视图过滤器查询条件
	 */
	public String getLastViewFilter(int nTemplateID, int userId)
			throws Exception {
		// Returns the user's saved last view for the entity, but only when it names a view that
		// still exists in entity_view. Otherwise it returns "listview" and deletes that user's
		// other saved rows for the entity.
		String result = "";
		String sSQL = "select a.lastview from entity_userlastview a,entity_view b where a.entityid="
				+ nTemplateID
				+ " and a.userid="
				+ userId
				+ " and a.entityid=b.entityid and a.lastview in (select c.name from entity_view c where c.entityid = "
				+ nTemplateID + ")";
		try {
			result = dbm.executeQueryString(sSQL);
			if (result == null) {
				result = "listview";
				String delSql = "delete from entity_userlastview where entityid="
						+ nTemplateID + " and lastview!='listview' and userid = " + userId;
				
				dbm.delete(delSql);				
			}
		} catch (Exception e) {
			log.info("Erroe occur while getViewFilter:sql String is:" + sSQL
					+ " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return result;
	}

	/*
	 * 更新上次关联视图
	 */
	public String updateLastViewFilter(int nTemplateID, String newView,
			int userId) throws Exception {
		// Overwrites the saved view name for the user and entity and always returns "".
		String result = "";
		String sSQL = "update entity_userlastview set lastview = '" + newView
				+ "' where entityid=" + nTemplateID + " and userid = " + userId;
		try {
			dbm.update(sSQL);
		} catch (Exception e) {
			log.info("Erroe occur while updateLastViewFilter SQL1 is:" + sSQL
					+ " and Exception info is:" + e.toString());

			throw new Exception(e.getMessage());
		}
		return result;
	}

	/*
	 * 判断是否有上次关联视图
	 */
	public boolean isHaveLastViewFilter(int nTemplateID, int userId)
			throws Exception {
		// Returns true only when a non-blank saved view still names an existing view. Otherwise it
		// deletes every saved row for that user and entity, so a following insert does not sit
		// beside a stale row.
		boolean result = false;
		String sSQL = "select a.lastview from  entity_userlastview a,entity_view b where a.entityid="
				+ nTemplateID
				+ " and a.userid = "
				+ userId
				+ " and a.entityid=b.entityid and a.lastview in (select c.name from entity_view c where c.entityid = "
				+ nTemplateID + ")";
		String delSql = "delete from entity_userlastview where entityid = "
				+ nTemplateID + " and userid=" + userId;
		try {
			String lastview = dbm.executeQueryString(sSQL);

			if (lastview != null && lastview.trim().length() != 0) {
				result = true;
			} else {
				dbm.delete(delSql);
			}
		} catch (Exception e) {
			log.info("Erroe occur while isHaveLastViewFilter SQL1 is:" + sSQL
					+ " and Exception info is:" + e.toString());

			throw new Exception(e.getMessage());
		}
		return result;
	}

	/**
	 * 获取用户工作部门
	 * 
	 * @param dbm
	 *            管道流
	 * @param workItemID
	 *            单据id
	 * @return List 用户工作部门集合
	 */
	public List getWorkDeptList(DBManager dbm, int workItemID)
			throws Exception {
		// Lists the user's work departments as ParaInfo entries: value is the department id, name
		// is "(code)name", description is the sequence key, and paratypename is the code.
		List list = new ArrayList();

		Iterator iRs = null;
		StringBuffer sSql = new StringBuffer();

		sSql.append("select departmentID,NVL((select departmentName from dpt_department");
		// Each NVL subselect matches only departments with delFlag=0, so a link to any other
		// department yields the NVL default for name, sequence key and code.
		sSql.append(" where org_userWorkDepartment.departmentID=dpt_department.departmentID and delFlag=0),'') as departmentName,");
		sSql.append("NVL((select sequenceKey from dpt_department");
		sSql.append(" where org_userWorkDepartment.departmentID=dpt_department.departmentID and delFlag=0),'') as sequenceKey,");
		sSql.append("NVL((select departmentCode from dpt_department");
		sSql.append(" where org_userWorkDepartment.departmentID=dpt_department.departmentID and delFlag=0),'') as departmentCode from org_userWorkDepartment");
		sSql.append(" where userID=" + workItemID);

		try {
			iRs = dbm.executeQueryVector3(sSql.toString()).iterator();
			while (iRs.hasNext()) {
				ParaInfo info = new ParaInfo();
				Hashtable ht = (Hashtable) iRs.next();
				info.value = ht.get("departmentID".toUpperCase()).toString();
				info.name = "("+ht.get("departmentCode".toUpperCase()).toString()+")"+ht.get("departmentName".toUpperCase()).toString();
				info.description = ht.get("sequenceKey".toUpperCase()).toString();

				info.paratypename = ht.get("departmentCode".toUpperCase()).toString();
				list.add(info);
			}
			return list;
		} catch (SQLException e) {
			log.error("getWorkDeptList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sSql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getWorkDeptList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sSql);
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 获取角色列表
	 * 
	 * @param dbm
	 *            管道流
	 * @return List 角色列表集合
	 */
	public List getRoloList(DBManager dbm) throws Exception {
		// Lists every role with delFlag 0 and namedRole in (0,2,3), ordered by role type. Each
		// name is "(type)role" and each description is the type name.
		List list = new ArrayList();

		Iterator iRs = null;
		StringBuffer sSql = new StringBuffer();

		sSql.append("select roleID,roleTypeName,roleName,org_roleTypePara.roleTypeID");
		sSql
				.append(" from org_role left join org_roleTypePara on org_role.roleTypeID=org_roleTypePara.roleTypeID where namedRole in (0,2,3) and org_role.delFlag=0 order by org_roleTypePara.roleTypeID");

		try {
			iRs = dbm.executeQueryVector3(sSql.toString()).iterator();
			while (iRs.hasNext()) {
				ParaInfo roleInfo = new ParaInfo();
				Hashtable ht = (Hashtable) iRs.next();
				roleInfo.value = ht.get("roleID".toUpperCase()).toString();
				roleInfo.name = "("+ht.get("roleTypeName".toUpperCase()).toString()+")"+
						ht.get("roleName".toUpperCase()).toString();
				roleInfo.description = ht.get("roleTypeName".toUpperCase()).toString();

				list.add(roleInfo);
			}
			return list;
		} catch (SQLException e) {
			log.error("getRoloList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sSql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getRoloList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sSql);
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 获取角色列表
	 * 
	 * @param dbm
	 *            管道流
	 * @param nUserID
	 *            用户id
	 * @param nModifyPerson
	 *            操作人id
	 * @return List 角色列表集合
	 * @throws Exception
	 */
	public List getRoloList(DBManager dbm, int nUserID, int nModifyPerson)
			throws Exception {
		List list = new ArrayList();

		Iterator iRs = null;
		StringBuffer sSql = new StringBuffer();

		// The branch depends on whether the operator has a work department whose sequencekey is
		// '1000'.
		String check = dbm
				.executeQueryString("select departmentid from ORG_USERWORKDEPARTMENT where userid="
						+ nModifyPerson
						+ " and departmentid=(select departmentid from dpt_department where sequencekey='1000')");

		// Without that department, the list offers roles the target user lacks whose type is not
		// 1, plus type-1 roles that the operator holds and the target lacks.
		if (check == null || check.equals("")) {
			sSql.append("select roleID,roleTypeName,roleName,org_roleTypePara.roleTypeID from org_role left join org_roleTypePara on org_role.roleTypeID=org_roleTypePara.roleTypeID ");
			sSql.append("where ((roleID not in (select roleID from org_userRoleInfo where userID="
							+ nUserID
							+ ") and  roleid not in (select roleid from org_role where roletypeid=1)) or ");
			sSql.append("roleID in (select roleID from org_userRoleInfo where userID="
							+ nModifyPerson
							+ " and roleid not in (select roleid from org_role where roletypeid<>1) and ");
			sSql.append("roleid in (select roleid from org_role where roletypeid=1) and roleID not in (select roleID from org_userRoleInfo where userID="
							+ nUserID + "))");
			sSql.append(") and namedRole in (0,2,3) ");
			sSql
					.append(" and org_role.delFlag=0 order by org_roleTypePara.roleTypeID");
		} else {
			// With that department, every role the target user does not already hold is offered,
			// regardless of type.
			sSql.append("select roleID,roleTypeName,roleName,org_roleTypePara.roleTypeID ");
			sSql.append("from org_role left join org_roleTypePara on org_role.roleTypeID=org_roleTypePara.roleTypeID ");
			sSql.append("where roleID not in (select roleID from org_userRoleInfo where userID="
							+ nUserID);
			sSql.append(") and namedRole in (0,2,3) ");
			sSql
					.append("and org_role.delFlag=0 order by org_roleTypePara.roleTypeID");
		}

		try {
			iRs = dbm.executeQueryVector3(sSql.toString()).iterator();
			while (iRs.hasNext()) {
				ParaInfo roleInfo = new ParaInfo();
				Hashtable ht = (Hashtable) iRs.next();
				roleInfo.value = ht.get("roleID".toUpperCase()).toString();
				roleInfo.name = "("+ht.get("roleTypeName".toUpperCase()).toString()+")"+
						ht.get("roleName".toUpperCase()).toString();

				list.add(roleInfo);
			}
			return list;
		} catch (SQLException e) {
			log.error("getRoloList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sSql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getRoloList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sSql);
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 获取用户角色
	 * 
	 * @param dbm
	 *            管道流
	 * @param workItemID
	 *            单据id
	 * @return List 用户角色集合
	 */
	public List getUserRolo(DBManager dbm, int workItemID)
			throws Exception {
		// Lists the roles the user currently holds. Each name is "(type)--role", and description
		// is left unset.
		List list = new ArrayList();

		Iterator iRs = null;
		StringBuffer sSql = new StringBuffer();

		sSql.append("select roleID,roleTypeName,roleName,org_roleTypePara.roleTypeID from org_role left join org_roleTypePara on org_role.roleTypeID=org_roleTypePara.roleTypeID ");
		sSql
				.append("where roleID in (select roleID from org_userRoleInfo where userID="
						+ workItemID);
		sSql
				.append(") and org_role.delFlag=0 order by org_roleTypePara.roleTypeID");

		try {
			iRs = dbm.executeQueryVector3(sSql.toString()).iterator();
			while (iRs.hasNext()) {
				ParaInfo roleInfo = new ParaInfo();
				Hashtable ht = (Hashtable) iRs.next();
				roleInfo.value = ht.get("roleID".toUpperCase()).toString();
				roleInfo.name = "("+ht.get("roleTypeName".toUpperCase()).toString()+")--"+
						ht.get("roleName".toUpperCase()).toString();

				list.add(roleInfo);
			}
			return list;
		} catch (SQLException e) {
			log.error("getUserRolo() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sSql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getUserRolo() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sSql);
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 获取资源类型表
	 * 
	 * @param dbm
	 *            管道流
	 * @return List 资源类型表集合
	 * @throws Exception
	 */
	public List getResourcetype(DBManager dbm) throws Exception {
		// Lists every resource type as ParaInfo value and name pairs, with no filter.
		List list = new ArrayList();

		Iterator iRs = null;
		StringBuffer sSql = new StringBuffer();

		sSql.append("select resourcetypeid,name from cfg_resourcetype");

		try {
			iRs = dbm.executeQueryVector3(sSql.toString()).iterator();
			while (iRs.hasNext()) {
				ParaInfo resourceInfo = new ParaInfo();
				Hashtable ht = (Hashtable) iRs.next();
				resourceInfo.value = ht.get("resourcetypeid".toUpperCase()).toString();
				resourceInfo.name = ht.get("name".toUpperCase()).toString();
				list.add(resourceInfo);
			}
			return list;
		} catch (SQLException e) {
			log.error("getResourcetype() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sSql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getResourcetype() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sSql);
			throw new Exception(e.getMessage());
		}
	}
	
	
	public void addWorkDeptList(List sqlBatch,DBManager dbm, long workItemID,List deptList,String modifyPerson,
			String sModifyDate) throws Exception {
		// Queues one org_userWorkDepartment insert per non-empty id. A non-numeric id fails in
		// parseInt and is rethrown as a plain Exception carrying the message.
		String sSql = "";
		
		try {
			int ndeptID = 0;
			for (int i=0;i<deptList.size();i++) {
				// Null and empty entries, such as the single "" produced by splitting an empty
				// string, are skipped.
				if(deptList.get(i) != null && deptList.get(i).toString().length() != 0)
				{
					ndeptID = Integer.parseInt((String)deptList.get(i));
					sSql = "insert into org_userWorkDepartment (userID,departmentID,modifyPerson,modifyDate)"
						+ " values ("
						+ workItemID
						+ ","
						+ ndeptID
						+ ","
						+ modifyPerson
						+ ","
						+ sModifyDate + ")";

				sqlBatch.add(sSql);
				}
				
			}

		} catch (Exception e) {
			log.error("addWorkDeptList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sSql);
			throw new Exception(e.getMessage());
		}
	}
	
	public void addRoleList(List sqlBatch,DBManager dbm, long workItemID,List roleList,String modifyPerson,
			 String sModifyDate,int ndelflag,int noffuser) throws Exception {
		// Queues one org_userRoleInfo insert per non-empty role id. It compares the new role list
		// with the roles currently stored and queues a role-change message when they differ.
		String sSql = "";
		
		try {
			
			// This read runs immediately, before the queued deletes in uptUser, so it reflects the
			// roles held before the save.
			Iterator iRs = dbm.executeQueryVector3("select roleID from org_userRoleInfo where userid='" + workItemID
					+ "'").iterator();
			List oldRoleList = new ArrayList();
			while (iRs.hasNext()) {
				Hashtable ht = (Hashtable) iRs.next();
				oldRoleList.add((String)ht.get("ROLEID"));
			}
			
			// A map from the ids of roles with delflag 0 to their names, used to build the message
			// text.
			iRs = dbm.executeQueryVector3("select roleID,roleName from org_role where delflag=0").iterator();
			Hashtable hm = new Hashtable();
			while (iRs.hasNext()) {
				Hashtable ht = (Hashtable) iRs.next();
				hm.put((String)ht.get("ROLEID"),(String)ht.get("ROLENAME"));
			}
			String srole = "";
			// The license check runs only when both the delFlag and offlineusr values passed in
			// are 0. Otherwise roles are saved without seat counting.
			if(ndelflag == 0 && noffuser == 0)
			{
				this.isRoleName(dbm,roleList,oldRoleList,workItemID);
			}
		
			

			for (int i=0;i<roleList.size();i++) {
				String str = (String)roleList.get(i);
				if(str != null && str.trim().length() != 0)
				{
					// Every role row is inserted with departmentID 1.
					sSql = "insert into org_userRoleInfo (roleID,departmentID,modifyPerson,modifyDate,userID)"
						+ " values ("
						+ str
						+ ",1,"
						+ modifyPerson
						+ ","
						+ sModifyDate
						+ ","
						+ workItemID
						+ ")";

					sqlBatch.add(sSql);
					// A role not held before counts as added. A role held before is removed from
					// oldRoleList, so what remains afterwards are the removed roles. Because str
					// is a String, remove(Object) is called, not remove by index.
					if(!oldRoleList.contains(str))
					{
						srole += ";" + (String)hm.get(str);
					}
					else
					{
						oldRoleList.remove(str);
					}
				}
				
			}

			// For example, old roles [3,5] and new roles [5,8] give ";name8" from the loop and
			// then ";name8;name3" here.
			for(int i = 0; i < oldRoleList.size(); i++)
			{
				srole += ";" + (String)hm.get((String)oldRoleList.get(i));
			}
			
			this.userRoleNames = srole;
			if(srole.indexOf(";") == 0)
			{
				srole = srole.substring(1);
			}

			// An unchanged role set leaves srole empty, and then no message is queued.
			if(srole != null && !srole.equals(""))
			{
				Hashtable params = new Hashtable();
				params.put("用户角色列表", srole);
				SystemMsgManager systemMsgManager = new SystemMsgManager();
				// The message statements returned by SystemMsgManager go into the same batch, so
				// they commit together with the role rows.
				sqlBatch.addAll(systemMsgManager.addSystemMsg(dbm, Integer.parseInt(modifyPerson),
						 "权限变动", 55, workItemID, 0L, 0L,
						0L, String.valueOf(workItemID), params));
			}

		} catch (Exception e) {
			log.error("addRoleList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sSql);
			throw new Exception(e.getMessage());
		}
	}
	
	protected void isRoleName(DBManager dbm,List roleList,List oldRoleList,long workItemID) throws SQLException,Exception
	{
		
			// Throws when giving this user the requested roles would exceed a licensed seat count.
			// Limits and component ids come from the loaded license modules, and each count is the
			// number of active online users who can reach that module's components.
			ArrayList moudlelist = (ArrayList) GlobalVariable.global_moudlelist;
			
			String workDesk_maxInUserCount = "0";//"个人工作台";
			String org_maxInUserCount = "0";//组织管理;
			String hr_maxInUserCount = "0";//人力资源管理;
			String asset_maxInUserCount = "0";//设备资源管理
			String research_maxInUserCount = "0";//"研发管理" ;
			String timeSheet_maxInUserCount ="0";//"工时与报工管理", ;
			String projectbase_maxInUserCount ="0";// "项目基础管理", 
			String projectplan_maxInUserCount = "0";//任务与计划管理", 
			String projectfinance_maxInUserCount = "0";//"项目成本管理", 
			String projectbuy_maxInUserCount = "0";//"项目采购管理", 
			String otherList = "";
			String workDesk_maxInUserFunName = "";//"个人工作台";
			String org_maxInUserFunName = "";//组织管理;
			String hr_maxInUserFunName = "";//人力资源管理;
			String asset_maxInUserFunName = "";//设备资源管理
			String research_maxInUserFunName = "";//"研发管理" ;
			String timeSheet_maxInUserFunName ="";//"工时与报工管理", ;
			String projectbase_maxInUserFunName ="";// "项目基础管理", 
			String projectplan_maxInUserFunName = "";//任务与计划管理", 
			String projectfinance_maxInUserFunName = "";//"项目成本管理", 
			String projectbuy_maxInUserFunName = "";//"项目采购管理", 
			
			// Each module name known here sets its count and its component list, with ";" turned
			// into ",". A module that is absent keeps the count "0" and an empty component list.
			for(int i=0 ;i<moudlelist.size();i++)
			{
				LicenseModuleVO licenseModuleVO = (LicenseModuleVO)moudlelist.get(i);
				if(licenseModuleVO.moduleName.equals("个人工作台"))
				{
					workDesk_maxInUserCount = licenseModuleVO.moduleNum;
					workDesk_maxInUserFunName = licenseModuleVO.moduleFunc.replaceAll(";", ",");
				}
				else if(licenseModuleVO.moduleName.equals("人力资源管理"))
				{
					hr_maxInUserCount = licenseModuleVO.moduleNum;
					hr_maxInUserFunName = licenseModuleVO.moduleFunc.replaceAll(";", ",");
				}
				else if(licenseModuleVO.moduleName.equals("设备资源管理"))
				{
					asset_maxInUserCount = licenseModuleVO.moduleNum;
					asset_maxInUserFunName = licenseModuleVO.moduleFunc.replaceAll(";", ",");
				}
				else if(licenseModuleVO.moduleName.equals("组织级管理"))//组织管理";
				{
					org_maxInUserCount = licenseModuleVO.moduleNum;
					org_maxInUserFunName = licenseModuleVO.moduleFunc.replaceAll(";", ",");
				}
				else if(licenseModuleVO.moduleName.equals("研发管理")) //: "研发管理" ;
				{
					research_maxInUserCount = licenseModuleVO.moduleNum;
					research_maxInUserFunName = licenseModuleVO.moduleFunc.replaceAll(";", ",");
				}
				else if(licenseModuleVO.moduleName.equals("工时与报工管理"))//: "工时与报工管理", ;
				{
					timeSheet_maxInUserCount = licenseModuleVO.moduleNum;
							timeSheet_maxInUserFunName = licenseModuleVO.moduleFunc.replaceAll(";", ",");
				}
				else if(licenseModuleVO.moduleName.equals("项目基础管理"))
				{
					    projectbase_maxInUserCount = licenseModuleVO.moduleNum;
					    projectbase_maxInUserFunName = licenseModuleVO.moduleFunc.replaceAll(";", ",");
				}
				else if(licenseModuleVO.moduleName.equals("任务计划管理"))//: 任务与计划管理", 
				{
					projectplan_maxInUserCount = licenseModuleVO.moduleNum;
					projectplan_maxInUserFunName = licenseModuleVO.moduleFunc.replaceAll(";", ",");
				}
				else if(licenseModuleVO.moduleName.equals("项目成本管理"))//"项目成本管理", 
				{
					projectfinance_maxInUserCount = licenseModuleVO.moduleNum;
					projectfinance_maxInUserFunName = licenseModuleVO.moduleFunc.replaceAll(";", ",");
				}
				else if(licenseModuleVO.moduleName.equals("项目采购管理"))//"项目采购管理", 
				{
					projectbuy_maxInUserCount  = licenseModuleVO.moduleNum;
					projectbuy_maxInUserFunName = licenseModuleVO.moduleFunc.replaceAll(";", ",");
				}
				else //其他
				{
					String val = licenseModuleVO.moduleFunc.replaceAll(";", ",");
					if(otherList.equals(""))
					{
						otherList = licenseModuleVO.moduleFunc.replaceAll(";", ",");
					}
					else
					{
						if(val != null)
						{
							if(!val.equals(""))
							{
								otherList += val;
							}
						}
					}
					
				}
			}
			
			// The last character is dropped from each list. For example, "11;12;" becomes "11,12,"
			// and then "11,12". An empty list becomes "-100", so every IN (...) below is non-empty
			// and the SQL stays valid.
			if(workDesk_maxInUserFunName != null && !workDesk_maxInUserFunName.equals(""))
			{
				workDesk_maxInUserFunName = workDesk_maxInUserFunName.substring(0, workDesk_maxInUserFunName.length()-1);
			}
			else
			{
				workDesk_maxInUserFunName = "-100";
			}
			
			if(otherList != null && !otherList.equals(""))
			{
				otherList = otherList.substring(0, otherList.length()-1);
			}
			else
			{
				otherList = "-100";
			}
			
			if(projectbase_maxInUserFunName != null && !projectbase_maxInUserFunName.equals(""))
			{
				projectbase_maxInUserFunName = projectbase_maxInUserFunName.substring(0, projectbase_maxInUserFunName.length()-1);
			}
			else
			{
				projectbase_maxInUserFunName = "-100";
			}
			
			if(projectplan_maxInUserFunName != null && !projectplan_maxInUserFunName.equals(""))
			{
				projectplan_maxInUserFunName = projectplan_maxInUserFunName.substring(0, projectplan_maxInUserFunName.length()-1);
			}
			else
			{
				projectplan_maxInUserFunName = "-100";
			}
			
			if(projectfinance_maxInUserFunName != null && !projectfinance_maxInUserFunName.equals(""))
			{
				projectfinance_maxInUserFunName = projectfinance_maxInUserFunName.substring(0, projectfinance_maxInUserFunName.length()-1);
			}
			else
			{
				projectfinance_maxInUserFunName = "-100";
			}
			
			if(projectbuy_maxInUserFunName != null && !projectbuy_maxInUserFunName.equals(""))
			{
				projectbuy_maxInUserFunName = projectbuy_maxInUserFunName.substring(0, projectbuy_maxInUserFunName.length()-1);
			}
			else
			{
				projectbuy_maxInUserFunName = "-100";
			}
			
			if(org_maxInUserFunName != null && !org_maxInUserFunName.equals(""))
			{
				org_maxInUserFunName = org_maxInUserFunName.substring(0, org_maxInUserFunName.length()-1);
			}
			else
			{
				org_maxInUserFunName = "-100";
			}
			
			if(hr_maxInUserFunName != null && !hr_maxInUserFunName.equals(""))
			{
				hr_maxInUserFunName = hr_maxInUserFunName.substring(0, hr_maxInUserFunName.length()-1);
			}
			else
			{
				hr_maxInUserFunName = "-100";
			}
			
			if(asset_maxInUserFunName != null && !asset_maxInUserFunName.equals(""))
			{
				asset_maxInUserFunName = asset_maxInUserFunName.substring(0, asset_maxInUserFunName.length()-1);
			}
			else
			{
				asset_maxInUserFunName = "-100";
			}
			
			if(timeSheet_maxInUserFunName != null && !timeSheet_maxInUserFunName.equals(""))
			{
				timeSheet_maxInUserFunName = timeSheet_maxInUserFunName.substring(0, timeSheet_maxInUserFunName.length()-1);
			}
			else
			{
				timeSheet_maxInUserFunName = "-100";
			}
			
			if(research_maxInUserFunName != null && !research_maxInUserFunName.equals(""))
			{
				research_maxInUserFunName = research_maxInUserFunName.substring(0, research_maxInUserFunName.length()-1);
			}
			else
			{
				research_maxInUserFunName = "-100";
			}
			
			// This is the base count: distinct users with offlineusr '0' and delflag 0.
			Vector userVector = dbm.executeQueryVector3("select distinct userid from org_userinfo where offlineusr='0' and  delflag=0 "); 
			int userCount = userVector.size();
			
			
			// Each module count includes users whose roles grant any of the module's components,
			// unioned with users in that module's own access tables.
			Vector userVector_timeSheet = dbm.executeQueryVector3("select distinct userid from org_userinfo where offlineusr='0' and delflag=0 and " +
					"userid in(select userid from  ORG_USERROLEINFO where  roleid in" +
					"(select roleid from ORG_ROLEACCESS where componentid in (" + timeSheet_maxInUserFunName + ")) " +
					"union select userid from pj_projectaccess where roleid in " +
					"(select roleid from org_roleaccess where componentid in ("+timeSheet_maxInUserFunName+")))"); 
			int timeSheetCount = userVector_timeSheet.size();
			
			
			Vector userVector_research = dbm.executeQueryVector3("select distinct userid from org_userinfo where offlineusr='0' and delflag=0 and " +
					"userid in(select userid from  ORG_USERROLEINFO where  roleid in" +
					"(select roleid from ORG_ROLEACCESS where componentid in (" + research_maxInUserFunName + ")))"); 
			int researchCount = userVector_research.size();
			
			
			Vector userVector_hr = dbm.executeQueryVector3("select distinct userid from org_userinfo where offlineusr='0' and delflag=0 and " +
					"userid in(select userid from  ORG_USERROLEINFO where  roleid in" +
					"(select roleid from ORG_ROLEACCESS where componentid in ("+hr_maxInUserFunName+")) " +
					"union select userid from res_teamaccess where roleid in " +
					"(select roleid from org_roleaccess where componentid in ("+hr_maxInUserFunName+")))"); 
			int hrCount = userVector_hr.size();
			
			
			Vector userVector_asset = dbm.executeQueryVector3("select distinct userid from org_userinfo where offlineusr='0' and delflag=0 and " +
					"userid in(select userid from  ORG_USERROLEINFO where  roleid in" +
					"(select roleid from ORG_ROLEACCESS where componentid in ("+asset_maxInUserFunName+")) " +
					"union select userid from eq_equipmentaccess where roleid in " +
					"(select roleid from org_roleaccess where componentid in ("+asset_maxInUserFunName+")))"); 
			int assetCount = userVector_asset.size();
			
			Vector userVector_projectbase = dbm.executeQueryVector3("select distinct userid from org_userinfo where offlineusr='0' and delflag=0 and " +
					"userid in(select userid from  ORG_USERROLEINFO where  roleid in" +
					"(select roleid from ORG_ROLEACCESS where componentid in ("+projectbase_maxInUserFunName+")) " +
					"union select userid from pj_projectaccess where roleid in " +
					"(select roleid from org_roleaccess where componentid in ("+projectbase_maxInUserFunName+")))"); 
			int projectbaseCount = userVector_projectbase.size();
			
			
			Vector userVector_projectplan = dbm.executeQueryVector3("select distinct userid from org_userinfo where offlineusr='0' and delflag=0 and " +
					"userid in(select userid from  ORG_USERROLEINFO where  roleid in" +
					"(select roleid from ORG_ROLEACCESS where componentid in ("+projectplan_maxInUserFunName+")) " +
					"union select userid from pj_projectaccess where roleid in " +
					"(select roleid from org_roleaccess where componentid in ("+projectplan_maxInUserFunName+")))"); 
			int projectplanCount = userVector_projectplan.size();
			
			
			Vector userVector_projectfinance = dbm.executeQueryVector3("select distinct userid from org_userinfo where offlineusr='0' and delflag=0 and " +
					"userid in(select userid from  ORG_USERROLEINFO where  roleid in" +
					"(select roleid from ORG_ROLEACCESS where componentid in ("+projectfinance_maxInUserFunName+")) " +
					"union select userid from fin_contractaccess where roleid in " +
					"(select roleid from org_roleaccess where componentid in ("+projectfinance_maxInUserFunName+")) " +
					"union select userid from feedetails_access where roleid in " +
					"(select roleid from org_roleaccess where componentid in ("+projectfinance_maxInUserFunName+")) " +
					"union select userid from budgetdetails_access where roleid in " +
					"(select roleid from org_roleaccess where componentid in ("+projectfinance_maxInUserFunName+")))"); 
			int projectfinanceCount = userVector_projectfinance.size();
			
			
			Vector userVector_projectbuy = dbm.executeQueryVector3("select distinct userid from org_userinfo where offlineusr='0' and delflag=0 and " +
					"userid in(select userid from  ORG_USERROLEINFO where  roleid in" +
					"(select roleid from ORG_ROLEACCESS where componentid in ("+projectbuy_maxInUserFunName+")) " +
					"union select userid from pj_projectaccess where roleid in " +
					"(select roleid from org_roleaccess where componentid in ("+projectbuy_maxInUserFunName+")) " +
					"union select userid from fin_contractaccess where roleid in " +
					"(select roleid from org_roleaccess where componentid in ("+projectbuy_maxInUserFunName+")))"); 
			int projectbuyCount = userVector_projectbuy.size();
			
			
			
			Vector userVector_org = dbm.executeQueryVector3("select distinct userid from org_userinfo where offlineusr='0' and delflag=0 and " +
					"userid in(select userid from  ORG_USERROLEINFO where  roleid in" +
					"(select roleid from ORG_ROLEACCESS where componentid in ("+org_maxInUserFunName+")) " +
					"union select userid from dpt_departmentaccess where roleid in " +
					"(select roleid from org_roleaccess where componentid in ("+org_maxInUserFunName+")))"); 
			int orgCount = userVector_org.size();
			
			boolean isHaveCurrentUser = false;
			
				// The check runs before the batch, so when editing, the user is already in the
				// counts. redoUser subtracts them so that their own seat is not counted twice.
				if(dbm.executeQueryInt("select count(userid) from org_userinfo where userid='"+workItemID+"'") == 1)
				{
					isHaveCurrentUser = true;
				}
				// 已存在的用户不计入自身
				if(isHaveCurrentUser)
				{
					userCount = redoUser(userVector,workItemID,userCount);
					timeSheetCount = redoUser(userVector_timeSheet,workItemID,timeSheetCount);
					researchCount = redoUser(userVector_research,workItemID,researchCount);
					hrCount = redoUser(userVector_hr,workItemID,hrCount);
					assetCount = redoUser(userVector_asset,workItemID,assetCount);
					projectbaseCount = redoUser(userVector_projectbase,workItemID,projectbaseCount);
					projectplanCount = redoUser(userVector_projectplan,workItemID,projectplanCount);
					projectfinanceCount = redoUser(userVector_projectfinance,workItemID,projectfinanceCount);
					projectbuyCount = redoUser(userVector_projectbuy,workItemID,projectbuyCount);
					orgCount = redoUser(userVector_org,workItemID,orgCount);
				}
				
				// These lists hold the role ids that grant each module's components. A requested
				// role in a list must fit under that module's limit.
				List workDesk_roleList = getRoleList(dbm,workDesk_maxInUserFunName);
				List timeSheet_roleList = getRoleList(dbm,timeSheet_maxInUserFunName);
				List research_roleList = getRoleList(dbm,research_maxInUserFunName);
				List hr_roleList = getRoleList(dbm,hr_maxInUserFunName);
				List asset_roleList = getRoleList(dbm,asset_maxInUserFunName);
				List projectbase_roleList = getRoleList(dbm,projectbase_maxInUserFunName);
				List projectplan_roleList = getRoleList(dbm,projectplan_maxInUserFunName);
				List projectfinance_roleList = getRoleList(dbm,projectfinance_maxInUserFunName);
				List projectbuy_roleList = getRoleList(dbm,projectbuy_maxInUserFunName);
				List org_roleList = getRoleList(dbm,org_maxInUserFunName);
				
				
				//个人工作台判断
				if(Integer.parseInt(workDesk_maxInUserCount) < userCount + 1)
				{
					// The personal-workbench limit is checked for every save, whatever the roles.
					// For example, a limit of 50 with 50 other active users gives 50 < 51 and
					// throws, while 49 users passes. An absent module keeps "0" and always throws.
					throw new Exception("个人用户总数超过允许最大个人用户数.");
				}
				
				// A role that touches several modules is checked against each of them. The first
				// limit exceeded throws, and that message reaches the caller through addRoleList.
				for(int i=0 ; i < roleList.size(); i++)
				 {
					String roleStr = (String)roleList.get(i);
					if(workDesk_roleList.contains(roleStr))
					{
						if(Integer.parseInt(workDesk_maxInUserCount) < userCount + 1)
						{
							throw new Exception("个人用户总数超过允许最大个人用户数.");
						}
					}
					if(timeSheet_roleList.contains(roleStr))
					{
						if(Integer.parseInt(timeSheet_maxInUserCount) < timeSheetCount + 1)
						{
							throw new Exception("工时与报工用户总数超过允许最大工时与报工用户数.");
						}
					}
					if(research_roleList.contains(roleStr))
					{
						if(Integer.parseInt(research_maxInUserCount) < researchCount + 1)
						{
							throw new Exception("研发管理用户总数超过允许最大研发管理用户数.");
						}
					}
					if(hr_roleList.contains(roleStr))
					{
						if(Integer.parseInt(hr_maxInUserCount) < hrCount + 1)
						{
							throw new Exception("人力资源管理用户总数超过允许最大人力资源管理用户数.");
						}
					}
					if(asset_roleList.contains(roleStr))
					{
						if(Integer.parseInt(asset_maxInUserCount) < assetCount + 1)
						{
							throw new Exception("设备资源管理用户总数超过允许最大设备资源管理用户数.");
						}
					}
					if(projectbase_roleList.contains(roleStr))
					{
						if(Integer.parseInt(projectbase_maxInUserCount) < projectbaseCount + 1)
						{
							throw new Exception("项目基础管理用户总数超过允许最大项目基础管理用户数.");
						}
					}
					if(projectplan_roleList.contains(roleStr))
					{
						if(Integer.parseInt(projectplan_maxInUserCount) < projectplanCount + 1)
						{
							throw new Exception("任务计划管理用户总数超过允许最大任务计划管理用户数.");
						}
					}
					if(projectfinance_roleList.contains(roleStr))
					{
						if(Integer.parseInt(projectfinance_maxInUserCount) < projectfinanceCount + 1)
						{
							throw new Exception("项目财务管理用户总数超过允许最大项目财务管理用户数.");
						}
					}
					if(projectbuy_roleList.contains(roleStr))
					{
						if(Integer.parseInt(projectbuy_maxInUserCount) < projectbuyCount + 1)
						{
							throw new Exception("项目采购管理用户总数超过允许最大项目采购管理用户数.");
						}
					}
					if(org_roleList.contains(roleStr))
					{
						if(Integer.parseInt(org_maxInUserCount) < orgCount + 1)
						{
							throw new Exception("组织管理用户总数超过允许最大组织管理用户数.");
						}
					}
					
				}
		//自扩展角色
				for (VocationLicense license : (Collection<VocationLicense>) GlobalVariable.getVocationList()) {
					// Each vocation license then applies its own role check, which may also throw.
					license.checkRole(dbm, roleList, workItemID);
				}

	}
	
	private int redoUser(Vector vUser,long workItemId,int count)
	{
		// Returns count minus one when the user id appears in the result rows, otherwise count
		// unchanged. Every USERID value must parse as an int.
		int countCopy = count;
		boolean isHave = false;
		 for(Enumeration e = vUser.elements();e.hasMoreElements();)
		 {
		 	Hashtable ht = (Hashtable)e.nextElement();
		 	String useridstr = (String)ht.get("USERID");
		 	if(Integer.parseInt(useridstr) == workItemId)
		 	{
		 		isHave = true;
		 		break;
		 	}
		 }
		 if(isHave)
		 {
		 	countCopy = countCopy - 1;
		 }
		return countCopy;
	}
	
	private static String escapeSql(String value) {
		// Doubles single quotes for use inside quoted SQL literals. For example, it's becomes
		// it''s. Null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	private List getRoleList(DBManager dbm,String remainRoleIds) throws Exception
	{
		// Returns the ids of roles that grant any component in the comma list, as Strings, so they
		// compare directly with the role ids passed in.
		Iterator iRs = dbm.executeQueryVector3("select distinct roleid from ORG_ROLEACCESS where componentid in ("+remainRoleIds+")").iterator();
		List roletiaozhuanList = new ArrayList();
		while(iRs.hasNext())
		 {
		 	Hashtable ht = (Hashtable)iRs.next();
		 	roletiaozhuanList.add((String)ht.get("ROLEID"));
		 }
		
		return roletiaozhuanList;
	}

	/**
	 * 验证用户工号和登录名是否重复
	 * 
	 * @param dbm
	 *            管道流
	 * @param employeeCode
	 *            workNum
	 * @param loginName
	 *            loginID
	 * @param workItemID
	 *            用户id
	 * @return HashMap map集合
	 */
	public HashMap checkUserInfo(DBManager dbm, String employeeCode,
			String loginName, String workItemID) throws Exception {
		// Reports duplicates among users with delflag 0. Each key maps to "0" when another user
		// already has the value and to "1" when it is free.
		HashMap hp = new HashMap();

		String sSqlCode = "";
		String sSqlLogin = "";
		// 修改
		if (!"0".equals(workItemID)) {
			// A workItemID other than "0" is an edit, so that user's own row is excluded from both
			// checks.
			sSqlCode = "select * from org_userinfo where delflag=0 and employeecode = '"
					+ escapeSql(employeeCode) + "' and userid != '" + workItemID + "'";
			sSqlLogin = "select * from org_userinfo where delflag=0 and loginname = '"
					+ escapeSql(loginName) + "' and userid != '" + workItemID + "'";
		}
		// 新增
		else {
			sSqlCode = "select * from org_userinfo where delflag=0 and employeecode = '"
					+ escapeSql(employeeCode) + "'";
			sSqlLogin = "select * from org_userinfo where delflag=0 and loginname = '"
					+ escapeSql(loginName) + "'";
		}
		try {
			Vector vRes1 = dbm.executeQueryVector3(sSqlCode.toString());
			Vector vRes2 = dbm.executeQueryVector3(sSqlLogin.toString());
			// 防止用户编号与数据库中用户编号重复
			if (vRes1 != null && vRes1.size() != 0) {
				// Any matching row counts as a duplicate. A null result is treated as free.
				hp.put("EmployeeCode", "0");
			} else {
				hp.put("EmployeeCode", "1");
			}
			// 防止登录名与数据库中用户登录名重复
			if (vRes2 != null && vRes2.size() != 0) {
				hp.put("LoginName", "0");
			} else {
				hp.put("LoginName", "1");
			}

		} catch (SQLException e) {
			log.error("checkUserInfo() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sSqlCode);
			log.error("checkUserInfo() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sSqlLogin);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("checkUserInfo() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sSqlLogin);
			log.error("checkUserInfo() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sSqlCode);
			throw new Exception(e.getMessage());
		}

		return hp;
	}
	
	public String insertUserRes(DBManager dbm, long userid, int resourcetypeid,int modifyPerson)throws Exception{
		
		// Returns SQL that records a resource-type change in org_user_his for today, or "" when
		// the type is unchanged. The caller queues the returned text.
		StringBuffer sInsertSQL=new StringBuffer();
		
		new DateUtil();
		String date = DateUtil.convertDateToString(new Date());
		try{
			// The stored type is read now, before any queued update runs, so it holds the value
			// before the save.
			int oldResourcetypeid = dbm.executeQueryInt("select resourceTypeID from org_userinfo where userid=" + userid);

			if(resourcetypeid != oldResourcetypeid)
			{
				//判断当前用户当前是是否已经有关于该用户记录
				int count = dbm.executeQueryInt("select userid from org_user_his where userid =" + userid + 
						" and to_date(to_char(modifydate,'yyyy-MM-dd'),'yyyy-MM-dd')=to_date(to_char(" + DateUtil.convertDate(date) + ",'yyyy-MM-dd'),'yyyy-MM-dd')");
				//如果没有 就会插入一条新的记录
				if(count == 0)
				{
					// A new history row uses objecttypeid 1 and stores the old and new type ids,
					// the change time and the operator.
					sInsertSQL.append("insert into org_user_his (userID,objecttypeid,modifydate,oldvalue,newvalue,modifyperson) values (");
					sInsertSQL.append(userid).append(",1,").append(DateUtil.convertDate(date)).append(",");
					sInsertSQL.append(oldResourcetypeid).append(",").append(resourcetypeid)
					.append(",'").append(modifyPerson).append("')");
					
				}
				//如果有则更新当天的历史记录
				else
				{
					// An existing row for today is rewritten, so several changes on one day leave
					// one row holding the latest old and new pair.
					sInsertSQL.append("update org_user_his set oldvalue=").append(oldResourcetypeid).append(",newvalue=").append(resourcetypeid)
					.append(",modifyperson='").append(modifyPerson).append("'").append(",modifydate=")
					.append(DateUtil.convertDate(date)).append(" where userid=" + userid + " and " +
							"to_date(to_char(modifydate,'yyyy-MM-dd'),'yyyy-MM-dd')=to_date(to_char(" + DateUtil.convertDate(date) + ",'yyyy-MM-dd'),'yyyy-MM-dd')");
				}
			}
		}
		catch (SQLException e) {
			log.error("insertUserRes() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sInsertSQL);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("insertUserRes() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sInsertSQL);
			throw new Exception(e.getMessage());
		}
		// An unchanged type leaves the buffer empty, and "" is returned.
		return sInsertSQL.toString();
	}

	/**
	 * 插入上次关联视图
	 *
	 * @param nTemplateID 实体id
	 * @param Name 视图名称
	 * @param userId 用户id
	 */
	public void insertLastViewFilter(int nTemplateID, String Name, int userId)
			throws Exception {
		// Adds a saved-view row for the user and entity, with the name quoted as given.
		String sInsertSQL = "insert into entity_userLastView (entityid,userid,lastview)" + " values ("
				+ nTemplateID + "," + userId + ",'" + Name + "')";
		try {
			dbm.insert(sInsertSQL);
		} catch (Exception e) {
			log.info("Erroe occur while insertLastViewFilter SQL1 is:"
					+ sInsertSQL + " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}
}
