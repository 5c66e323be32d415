/*
 * Builds and runs the SQL behind document list screens. Its methods produce a paged list of
 * documents, each turned into a list of form fields with a per-document access JSON string, plus
 * an unpaged export, an accessible-document count, a split of IDs by delete permission, and a
 * batch delete. The list queries select from the entity table A, joined to its field table B and
 * to DOC_FILEINFO C, and limit rows to the IDs from getAccessIDs unless the caller passes its own
 * clause. Filter maps are then appended through makeSearchCondition, and the result is wrapped in
 * an outer select. getDocumentViewData stores the total row and page counts that getPageTotal and
 * getRowTotal later return.
 */
package com.galnevia.process.document.dao;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.Base64Encode;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.SQLUtils;
import com.galnevia.process.document.DocumentReaderAccess;
import com.galnevia.process.document.attachments.FileInfoTools;
import com.galnevia.process.document.auth.DocAccess;
import com.galnevia.process.document.preview.dao.DocPreviewDAO;
import com.galnevia.process.document.util.DocumentViewFilter;
import com.galnevia.process.document.vo.DelDocumentVO;
import com.galnevia.process.treeView.dao.TreeViewRunDAO;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONObject;

/**
 * One instance wraps a single DBManager, used by every query. The two total fields make it
 * stateful between a list call and the getters.
 */
public class DocumentViewDAO {
	private static ILogger log = LoggerManager.getInstance().create(
			DocumentViewDAO.class.getName());
	DBManager dbm = null;
	/**
	 * Written only by setPageTotal, so it stays 0 until a full getDocumentViewData run reaches its
	 * count query.
	 */
	private int pageTotal;
	private int rowTotla;

	/**
	 * The connection manager is kept for all later queries and is never closed here.
	 */
	public DocumentViewDAO(DBManager dbm) {
		this.dbm = dbm;
	}

	public int getPageTotal() {
		return this.pageTotal;
	}

	public int getRowTotal() {
		return this.rowTotla;
	}

	/**
	 * Ceiling division of rows by page size. For example, 45 rows at 20 per page gives 45 % 20 =
	 * 5, so 2 + 1 = 3 pages, while 40 rows gives exactly 2. A pageRow of 0 throws
	 * ArithmeticException.
	 */
	private void setPageTotal(int rowTotal, int pageRow) {
		this.rowTotla = rowTotal;
		if (rowTotal % pageRow == 0)
			this.pageTotal = (rowTotal / pageRow);
		else
			this.pageTotal = (rowTotal / pageRow + 1);
	}

	/**
	 * Passes a null fromPage. Every equals check against a page name then fails, so CONTAINTYPE 3
	 * rows are excluded and the access restriction applies when hql is empty.
	 */
	public ArrayList getDocumentViewData(WorkitemView view, int startPage,
			int pageRow, String sorter, String desc, Hashtable fieldMap,
			Hashtable firstFilter, Hashtable userFilter, int currentUser,
			String hql, Hashtable hashLocal, HashMap<String, Object> hashMap)
			throws Exception {
		return getDocumentViewData(view, startPage, pageRow, sorter, desc,
				fieldMap, firstFilter, userFilter, currentUser, hql, hashLocal,
				hashMap, null);
	}

	/**
	 * Returns one List of WorkitemFormField per document on the requested page. In the two
	 * workPanel modes it returns Integers instead. hashMap, hql and sorter must be non-null
	 * because they are dereferenced without checks.
	 */
	public ArrayList getDocumentViewData(WorkitemView view, int startPage,
			int pageRow, String sorter, String desc, Hashtable fieldMap,
			Hashtable firstFilter, Hashtable userFilter, int currentUser,
			String hql, Hashtable hashLocal, HashMap<String, Object> hashMap,
			String fromPage) throws Exception {
		ArrayList valueList = new ArrayList();

		int view_entityid = view.getEntityid();

		new DocumentViewFilter();

		// A non-empty treeViewID switches the field list, the field naming and the extra fields to
		// the tree view variants further down.
		String examineTreeViewID = hashMap.get("treeViewID") == null ? ""
				: hashMap.get("treeViewID").toString();
		String viewType = hashMap.get("viewType") == null ? "" : hashMap.get(
				"viewType").toString();

		List viewField = null;
		TreeViewRunDAO tvd = null;

		if ("".equals(examineTreeViewID)) {
			viewField = view.getFieldList();
		} else {
			tvd = new TreeViewRunDAO(this.dbm);
			viewField = tvd.getEntityViewField(examineTreeViewID,
					String.valueOf(view_entityid));
		}

		if (!"".equals(examineTreeViewID)) {
			// viewType "1" replaces the tree view fields with the entity's "rstview" field list.
			// It also clears the sorter, so the default UPPER(NAME) ordering is used.
			if ("1".equals(viewType)) {
				viewField = new WorkitemConfiguration().getWorkitem(
						view_entityid).getView("rstview").getFieldList();
				sorter = "";
			}
		}

		StringBuffer sqlBf = new StringBuffer();

		new StringBuffer();

		// Fields with these names are date-converted even when their declared datatype is not 8.
		List dateFieldList = new ArrayList(0);
		dateFieldList.add("uploadtime");
		dateFieldList.add("createdate");
		dateFieldList.add("modifydate");

		StringBuffer fromSQL = new StringBuffer();
		// Size and store are selected under the aliases SIZE1 and STORE1. replaceFieldName and the
		// row loop map them back to the view names SIZE and STORE.
		fromSQL.append("SELECT A.DOCID AS ID,");
		fromSQL.append("A.FOLDERID, A.DOCID,A.CODE,A.NAME,A.DESCRIPTION,A.CREATEDATE,A.MODIFYDATE,A.CONTAINTYPE, ");
		fromSQL.append("A.OWNER OWNERID,A.CREATOR CREATORID,A.MODIFYPERSON MODIFYPERSONID,A.OBJTYPE OBJTYPEID,A.OBJSTAT OBJSTATID,");
		fromSQL.append("(SELECT USERNAME FROM ORG_USERINFO WHERE USERID = A.OWNER) AS OWNER,");
		fromSQL.append("(SELECT USERNAME FROM ORG_USERINFO WHERE USERID = A.CREATOR) AS CREATOR,");
		fromSQL.append("(SELECT USERNAME FROM ORG_USERINFO WHERE USERID = A.MODIFYPERSON) AS MODIFYPERSON,");
		fromSQL.append("(SELECT CLASSNAME FROM WORKPROCESS WP WHERE WP.CLASSID = A.OBJTYPE ");
		fromSQL.append("AND WP.OBJECTID = 41 AND DELFLAG=0) AS OBJTYPE,");
		fromSQL.append("(SELECT STATNAME FROM WORKPROCESS_STAT WS WHERE WS.STATID=A.OBJSTAT ");
		fromSQL.append("AND WS.OBJECTID = 41 AND DELFLAG=0) AS OBJSTAT,");
		fromSQL.append("c.fileversion AS VER,");
		fromSQL.append("c.filetypeid AS EXTENSION,");
		fromSQL.append("c.filesize AS SIZE1,");
		fromSQL.append("c.remark AS REMARK,");
		// Builds a display path from the container name, chosen by CONTAINTYPE 1 or 2, then "/"
		// plus FOLDERPATH, then "/" plus NAME plus "/". For example, container "Alpha", path "a/b"
		// and name "c" give "Alpha/a/b/c/".
		fromSQL.append("(SELECT CASE CONTAINTYPE WHEN 1 THEN (SELECT PROJECTNAME FROM PJ_BASEINFO WHERE CONTAINER_FOLDER.CONTAINID = PROJECTID) WHEN 2 THEN (SELECT NAME FROM DOC_STORE WHERE CONTAINER_FOLDER.CONTAINID = ID) END || NVL2(FOLDERPATH,'/' || FOLDERPATH,'') || NVL2(NAME,'/' || NAME || '/','') FROM CONTAINER_FOLDER WHERE ID = A.FOLDERID) AS STORE1,");

		// Each call contributes a comma-joined user ID column ending in a comma, so B.* can follow
		// directly.
		fromSQL.append(getUsers("doc_collection", "COLLECTOR"));

		fromSQL.append(getUsers("doc_concern", "FOLLOWER"));

		fromSQL.append("B.*");
		// LEFT JOIN keeps documents that have no row in the field table. The export query uses an
		// inner JOIN instead.
		fromSQL.append(" FROM "
				+ EntityUtils.getTableName(view_entityid)
				+ " A LEFT JOIN "
				+ EntityUtils.getTableFieldName(view_entityid)
				+ " B ON A.DOCID = B.ITEMID");
		fromSQL.append(" LEFT JOIN DOC_FILEINFO C ON A.DOCID = C.ITEMID");
		fromSQL.append(" WHERE 1=1 ");

		// Template pages also list CONTAINTYPE 3 documents and skip the access restriction below.
		if (!("template".equals(fromPage))) {
			fromSQL.append(" AND A.CONTAINTYPE!=3");
		}

		new DocumentReaderAccess(this.dbm);
		// A caller-supplied clause replaces the access restriction entirely. Otherwise the
		// restriction is added unless projectFolderAccess is 1 and the page is "project".
		if (hql.length() > 0) {
			fromSQL.append(hql);
		} else if ((DocumentReaderAccess.projectFolderAccess != 1)
				|| (!("project".equals(fromPage)))) {
			if (!("template".equals(fromPage))) {
				fromSQL.append(" AND "
						+ new SQLUtils().convertInStatement("A.DOCID",
								getAccessIDs(currentUser)));
			}

		}

		// Both filters go into the inner query, where the A and B columns are visible. hashLocal
		// goes onto the outer WI query, where only the aliased columns such as SIZE1 and STORE1
		// exist.
		makeSearchCondition(firstFilter, fromSQL);
		makeSearchCondition(userFilter, fromSQL);

		sqlBf.append("SELECT *");
		sqlBf.append(" FROM (" + fromSQL.toString() + ") WI WHERE 1=1");
		makeSearchCondition(hashLocal, sqlBf);

		// Copied before ORDER BY is added, so the count query below wraps an unordered select.
		StringBuffer totalSql = new StringBuffer();
		totalSql.append(sqlBf);

		// desc is appended verbatim after the sort column, so it must be empty, ASC or DESC.
		if (!(sorter.equals("")))
			sqlBf.append(" ORDER BY " + replaceFieldName(sorter) + " " + desc);
		else {
			sqlBf.append(" ORDER BY UPPER(NAME)");
		}
		try {
			log.info("文档列表[sql]：" + sqlBf.toString());
			// Paging by startPage and pageRow happens inside DBManager. Each row comes back as a
			// Hashtable keyed by column name.
			Vector vector = this.dbm.executeQueryVector4(sqlBf.toString(),
					startPage, pageRow);

			Iterator itor = vector.iterator();

			int docID = 0;

			// Adds one Integer 1 per row on this page that the user can access, or per row when
			// hql is given, so the caller counts the list size. This return skips the count query,
			// so the page totals keep their previous values.
			if ("workPanelDocCount".equals(fromPage)) {
				while (itor.hasNext()) {
					Hashtable obj = (Hashtable) itor.next();
					docID = Integer.parseInt(obj.get("DOCID").toString());
					DocAccess docAccess = FileInfoTools.getDocAccess(docID + "",
							this.dbm, currentUser, fromPage);
					String str = isAccess(docAccess);
					if ((hql.length() > 0) || (str.length() > 0))
						valueList.add(Integer.valueOf(1));
				}
				return valueList;
			}if ("workPanelNewDocCount".equals(fromPage)) {
				while (itor.hasNext()) {
					Hashtable obj = (Hashtable) itor.next();
					docID = Integer.parseInt(obj.get("DOCID").toString());
					DocAccess docAccess = FileInfoTools.getDocAccess(docID + "",
							this.dbm, currentUser, fromPage);
					String str = isAccess(docAccess);
					if ((hql.length() > 0) || (str.length() > 0))
						valueList.add(Integer.valueOf(docID));
				}
				return valueList;
			}
			new Base64Encode();
			// Each document's list starts with fixed fields: name, docid, picpath, accessObj,
			// isHaveCol and isHaveCon. The matching view fields follow, then containType, then any
			// tree view fields.
			while (itor.hasNext()) {
				Hashtable obj = (Hashtable) itor.next();
				Enumeration em = obj.keys();
				List wi_list = new ArrayList();
				docID = Integer.parseInt(obj.get("DOCID").toString());
				DocAccess docAccess = FileInfoTools.getDocAccess(docID + "",this.dbm, currentUser, fromPage);

				// Unlike the export, a document with no rights is still listed; it only gets the
				// zero access object below.
				String str = isAccess(docAccess);

				// no rights at all: send an all-zero access object
				if (str.length() <= 0) {
					str = "{\"create\":0,\"delete1\":0,\"baseinfo\":0,\"userdefine\":0,\"version\":0,\"download\":0,\"chgstat\":0,\"relation\":0,\"flow\":0,\"roleaccess\":0,\"oprrec\":0}";
				}

				WorkitemFormField wi_name = new WorkitemFormField();
				wi_name.setDisplayName("文档名称");
				wi_name.setName("name");
				wi_name.setValue(obj.get("NAME").toString());
				wi_name.setWidth("80");
				wi_list.add(wi_name);

				wi_name = new WorkitemFormField();
				wi_name.setDisplayName("DOCID");
				wi_name.setName("docid");
				wi_name.setValue(obj.get("DOCID").toString());
				wi_name.setWidth("80");
				wi_list.add(wi_name);

				// Looks up the icon for the extension. A null, literal "null" or empty result
				// falls back to the generic icon path.
				String imgPath = getFileImgPath(obj.get("EXTENSION").toString());

				wi_name = new WorkitemFormField();
				wi_name.setDisplayName("picpath");
				wi_name.setName("picpath");
				if ((imgPath == null) || ("null".equals(imgPath))
						|| (imgPath.length() <= 0))
					wi_name.setValue("/project/images/document/icon_wd_other.gif");
				else {
					wi_name.setValue(imgPath);
				}

				wi_name.setWidth("80");
				wi_list.add(wi_name);

				wi_name = new WorkitemFormField();
				wi_name.setDisplayName("accessObj");
				wi_name.setName("accessObj");
				wi_name.setValue(str);
				wi_name.setWidth("80");
				wi_list.add(wi_name);

				// isHave is "true" when currentUser is among the collectors. userNames is the
				// comma-joined list of their names.
				HashMap mapList4Collection = getUserList4Collection(
						currentUser, docID);
				String collection_userName = ((String) mapList4Collection
						.get("userNames")).toString();
				((String) mapList4Collection.get("userIDs")).toString();
				String isHaveCollection = ((String) mapList4Collection
						.get("isHave")).toString();

				wi_name = new WorkitemFormField();

				wi_name.setName("isHaveCol");
				wi_name.setValue(isHaveCollection);
				wi_list.add(wi_name);

				HashMap mapList4Concern = getUserList4Concern(currentUser,
						docID);
				String concern_userName = ((String) mapList4Concern
						.get("userNames")).toString();
				((String) mapList4Concern.get("userIDs")).toString();
				String isHaveConcern = ((String) mapList4Concern.get("isHave"))
						.toString();

				wi_name = new WorkitemFormField();

				wi_name.setName("isHaveCon");
				wi_name.setValue(isHaveConcern);
				wi_list.add(wi_name);

				// Fields are added in the Hashtable's key enumeration order, not in the view's
				// field order.
				while (em.hasMoreElements()) {
					String key = em.nextElement().toString().toUpperCase();

					for (int a = 0; a < viewField.size(); a++) {
						WorkitemFormField field = (WorkitemFormField) viewField
								.get(a);
						// The rename is applied to key itself, so the remaining view fields in
						// this inner loop are compared against STORE or SIZE.
						if (key.equals("STORE1")) {
							key = "STORE";
						}
						if (key.equals("SIZE1")) {
							key = "SIZE";
						}
						// fieldMap must contain every matched view field name, because wField is
						// dereferenced straight away.
						if (key.equals(field.getName().toUpperCase())) {
							WorkitemFormField tf = new WorkitemFormField();
							tf.setDisplayName(field.getDisplayName());
							tf.setName(field.getName());
							WorkitemField wField = (WorkitemField) fieldMap
									.get(field.getName());

							WorkitemFieldType wft = wField.getType();

							String caption = "";
							if (key.equals("STORE")) {
								caption = obj.get("STORE1").toString();
							} else if (key.equals("SIZE")) {
								// An empty size is treated as 0 before formatting, so a document
								// without file info shows a formatted zero size.
								String sizeStr = obj.get("SIZE1").toString();
								if ((sizeStr == null) || ("".equals(sizeStr)))
									sizeStr = "0";

								caption = FileInfoTools.getFileSizeStr(Double
										.valueOf(sizeStr));
							} else if (key.equals("COLLECTOR")) {
								caption = collection_userName;
							} else if (key.equals("FOLLOWER")) {
								caption = concern_userName;
							} else {
								caption = obj.get(key).toString();
							}

							// An empty caption leaves the value unset rather than passing "" to
							// the date conversion.
							if ((wft.getDatatype() == 8)
									|| (dateFieldList.contains(field.getName()))) {

								if (!caption.equals(""))
									tf.setValue(DateUtil
											.convertStringToString2(caption));
							} else {
								tf.setValue(caption);
							}
							tf.setWidth(field.getWidth());

							// Fields with systype 0 get a further pass through
							// EntityUtils.setEntityListFieldValue, which receives the raw row and
							// the key along with the field built so far.
							if (wField.getSystype() == 0) {
								EntityUtils.setEntityListFieldValue(wft, tf,
										this.dbm, obj, key, view_entityid, tf);
							}

							// In tree view mode, unless viewType is "1", the emitted name becomes
							// the view field's description.
							if (!("".equals(examineTreeViewID))) {
								if (!("1".equals(viewType))) {
									tf.setName(field.getDescription());
								}
							}

							wi_list.add(tf);
						} else if (key.equals("OWNER") && a == viewField.size() - 1) {
							WorkitemFormField tf = new WorkitemFormField();
							tf.setDisplayName("所有者");
							tf.setName("owner");
							tf.setValue(obj.get(key).toString());
							tf.setWidth("80");
							wi_list.add(tf);
						}
					}

				}

				wi_name = new WorkitemFormField();
				wi_name.setDisplayName("containtype");
				wi_name.setName("containType");
				wi_name.setValue(obj.get("CONTAINTYPE").toString());
				wi_name.setWidth("80");
				wi_list.add(wi_name);

				// tvd is non-null here because it is created whenever examineTreeViewID is
				// non-empty.
				if (!("".equals(examineTreeViewID))) {
					tvd.addTreeViewField(obj.get("DOCID").toString(), wi_list,
							view_entityid, hashMap);
				}
				valueList.add(wi_list);
			}

			// Counts every row matching the filters, not just this page. For example, 45 rows with
			// pageRow 20 gives rowTotal 45 and pageTotal 3.
			StringBuffer totalSql2 = new StringBuffer();
			totalSql2.append("select count(*) as rowTotal from (");
			totalSql2.append(totalSql.toString());
			totalSql2.append(")");

			int rowCount = this.dbm.executeQueryInt(totalSql2.toString());

			setPageTotal(rowCount, pageRow);
		} catch (SQLException e) {
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}
		return valueList;
	}

	/**
	 * Returns how many documents of the entity the user can access, leaving out CONTAINTYPE 3.
	 * patient is spliced in verbatim right after the IN clause, so it must be empty or begin with
	 * a conjunction such as " AND ".
	 */
	public int getDocumentViewData4Panel(int entityid, Hashtable firstFilter,
			Hashtable userFilter, int currentUser, String patient)
			throws Exception {
		StringBuffer sqlBf = new StringBuffer();
		sqlBf.append("SELECT count(A.DOCID) AS ID ");
		sqlBf.append(" FROM " + EntityUtils.getTableName(entityid) + " A ");

		sqlBf.append(" WHERE ");

		sqlBf.append(new SQLUtils().convertInStatement("A.DOCID",
				getAccessIDs(currentUser)));
		sqlBf.append(patient);
		sqlBf.append(" AND A.CONTAINTYPE!=3");

		int rowCount = 0;

		makeSearchCondition(firstFilter, sqlBf);
		makeSearchCondition(userFilter, sqlBf);
		try {
			rowCount = this.dbm.executeQueryInt(sqlBf.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}
		return rowCount;
	}

	/**
	 * Produces a column expression listing the user IDs from tableName for the current row's
	 * document, aliased as fileName. On sqlserver the values are joined with a leading comma, and
	 * that first character is then removed. Other databases use wmsys.wm_concat. The returned text
	 * always ends with a comma.
	 */
	private String getUsers(String tableName, String fileName) throws Exception {
		String db_name = Environment.getInstance().getParameter("jdbc.dbtype")
				.getValue();
		StringBuffer bf = new StringBuffer();

		if (db_name.equalsIgnoreCase("sqlserver")) {
			bf.append("stuff2((select concat(',',to_char(wcm.userid)) from ");
			bf.append(tableName);
			bf.append(" wcm where wcm.docid = a.docid),1,1,'') ");
			bf.append(fileName);
		} else {
			bf.append("(select wmsys.wm_concat(userid) from ");
			bf.append(tableName);
			bf.append(" where docid = a.docid) AS ");
			bf.append(fileName);
		}
		bf.append(",");

		return bf.toString();
	}

	/**
	 * An unpaged variant for export. It uses an inner JOIN, so documents without a field-table row
	 * are dropped. Rows the user cannot access are skipped unless hql is given. Fields follow the
	 * view order. There are no fixed or tree view fields, and the page totals are not updated.
	 */
	public ArrayList exportDocumentViewData(WorkitemView view, int startPage,
			int pageRow, String sorter, String desc, Hashtable fieldMap,
			Hashtable firstFilter, Hashtable userFilter, int currentUser,
			String hql, Hashtable hashLocal, String fromPage) throws Exception {
		ArrayList valueList = new ArrayList();
		int view_entityid = view.getEntityid();

		new DocumentViewFilter();

		List viewField = view.getFieldList();

		StringBuffer sqlBf = new StringBuffer();

		new StringBuffer();

		List dateFieldList = new ArrayList(0);
		dateFieldList.add("uploadtime");
		dateFieldList.add("createdate");
		dateFieldList.add("modifydate");

		StringBuffer fromSQL = new StringBuffer();
		fromSQL.append("SELECT A.DOCID AS ID,");
		fromSQL.append("A.FOLDERID,A.DOCID,A.CODE,A.NAME,A.DESCRIPTION,A.CREATEDATE,A.MODIFYDATE, ");
		fromSQL.append("A.OWNER OWNERID,A.CREATOR CREATORID,A.MODIFYPERSON MODIFYPERSONID,A.OBJTYPE OBJTYPEID,A.OBJSTAT OBJSTATID, ");
		fromSQL.append("(SELECT USERNAME FROM ORG_USERINFO WHERE USERID = A.OWNER) AS OWNER,");
		fromSQL.append("(SELECT USERNAME FROM ORG_USERINFO WHERE USERID = A.CREATOR) AS CREATOR,");
		fromSQL.append("(SELECT USERNAME FROM ORG_USERINFO WHERE USERID = A.MODIFYPERSON) AS MODIFYPERSON,");
		fromSQL.append("(SELECT CLASSNAME FROM WORKPROCESS WP WHERE WP.CLASSID = A.OBJTYPE ");
		fromSQL.append("AND WP.OBJECTID = 41 AND DELFLAG=0) AS OBJTYPE,");
		fromSQL.append("(SELECT STATNAME FROM WORKPROCESS_STAT WS WHERE WS.STATID=A.OBJSTAT ");
		fromSQL.append("AND WS.OBJECTID = 41 AND DELFLAG=0) AS OBJSTAT,");
		fromSQL.append("c.fileversion AS VER,");
		fromSQL.append("c.filetypeid AS EXTENSION,");
		fromSQL.append("c.filesize AS SIZE1,");
		fromSQL.append("c.remark AS REMARK,");
		fromSQL.append("(SELECT CASE CONTAINTYPE WHEN 1 THEN (SELECT PROJECTNAME FROM PJ_BASEINFO WHERE CONTAINER_FOLDER.CONTAINID = PROJECTID) WHEN 2 THEN (SELECT NAME FROM DOC_STORE WHERE CONTAINER_FOLDER.CONTAINID = ID) END || NVL2(FOLDERPATH,'/' || FOLDERPATH,'') || NVL2(NAME,'/' || NAME || '/','') FROM CONTAINER_FOLDER WHERE ID = A.FOLDERID) AS STORE1,");

		fromSQL.append(getUsers("doc_collection", "COLLECTOR"));
		fromSQL.append(getUsers("doc_concern", "FOLLOWER"));
		fromSQL.append("B.*");
		fromSQL.append(" FROM "
				+ EntityUtils.getTableName(view_entityid)
				+ " A JOIN "
				+ EntityUtils.getTableFieldName(view_entityid)
				+ " B ON A.DOCID = B.ITEMID");
		fromSQL.append(" LEFT JOIN DOC_FILEINFO C ON A.DOCID = C.ITEMID");
		fromSQL.append(" WHERE 1=1 ");

		// Here the access restriction is skipped only when projectFolderAccess is 1 and fromPage
		// is "project"; template pages do not bypass it.
		if (hql.length() > 0) {
			fromSQL.append(hql);
		} else {
			new DocumentReaderAccess(this.dbm);
			if ((DocumentReaderAccess.projectFolderAccess != 1)
					|| (!("project".equals(fromPage)))) {
				fromSQL.append(" AND "
						+ new SQLUtils().convertInStatement("A.DOCID",
								getAccessIDs(currentUser)));
			}
		}

		makeSearchCondition(userFilter, fromSQL);
		makeSearchCondition(firstFilter, fromSQL);

		sqlBf.append("SELECT *");
		sqlBf.append(" FROM (" + fromSQL.toString() + ") WI WHERE 1=1");
		makeSearchCondition(hashLocal, sqlBf);

		new StringBuffer().append(sqlBf);

		if (!(sorter.equals("")))
			sqlBf.append(" ORDER BY " + replaceFieldName(sorter) + " " + desc);
		else {
			// The default order is plain NAME, so the sort here is case-sensitive, unlike the
			// UPPER(NAME) used by the paged list.
			sqlBf.append(" ORDER BY NAME");
		}
		try {
			log.info("文档列表[sql]：" + sqlBf.toString());
			Vector vector = this.dbm.executeQueryVector3(sqlBf.toString());

			Iterator itor = vector.iterator();

			int docID = 0;
			new Base64Encode();
			while (itor.hasNext()) {
				Hashtable obj = (Hashtable) itor.next();
				List wi_list = new ArrayList();
				docID = Integer.parseInt(obj.get("DOCID").toString());
				DocAccess docAccess = FileInfoTools.getDocAccess(String.valueOf(docID),this.dbm, currentUser, fromPage);

				String str = isAccess(docAccess);

				// With a caller clause every row is exported. Otherwise rows with no counted
				// permission are dropped.
				if ((hql.length() <= 0) && (str.length() <= 0)) {
					continue;
				}
				WorkitemFormField wi_name = new WorkitemFormField();
				wi_name.setDisplayName("文档名称");
				wi_name.setName("name");
				wi_name.setValue(obj.get("NAME").toString());
				wi_name.setWidth("80");
				wi_list.add(wi_name);

				HashMap mapList4Collection = getUserList4Collection(
						currentUser, docID);
				String collection_userName = ((String) mapList4Collection
						.get("userNames")).toString();
				((String) mapList4Collection.get("userIDs")).toString();

				HashMap mapList4Concern = getUserList4Concern(currentUser,
						docID);
				String concern_userName = ((String) mapList4Concern
						.get("userNames")).toString();
				((String) mapList4Concern.get("userIDs")).toString();

				// Every view field other than STORE, SIZE, COLLECTOR and FOLLOWER must exist as a
				// column in the row, because its value is read and dereferenced directly.
				for (int a = 0; a < viewField.size(); a++) {
					WorkitemFormField field = (WorkitemFormField) viewField
							.get(a);

					String key = field.getName().toUpperCase();
					if (key.equals("STORE1")) {
						key = "STORE";
					}
					if (key.equals("SIZE1")) {
						key = "SIZE";
					}

					WorkitemFormField tf = new WorkitemFormField();
					tf.setDisplayName(field.getDisplayName());
					tf.setName(field.getName());
					WorkitemField wField = (WorkitemField) fieldMap.get(field
							.getName());

					WorkitemFieldType wft = wField.getType();

					String caption = "";
					if (key.equals("STORE")) {
						caption = obj.get("STORE1").toString();
					} else if (key.equals("SIZE")) {
						String sizeStr = obj.get("SIZE1").toString();
						if ((sizeStr == null) || ("".equals(sizeStr))) {
							sizeStr = "0";
						}

						caption = FileInfoTools.getFileSizeStr(Double
								.valueOf(sizeStr));
					} else if (key.equals("COLLECTOR")) {
						caption = collection_userName;
					} else if (key.equals("FOLLOWER")) {
						caption = concern_userName;
					} else {
						caption = obj.get(key).toString();
					}

					if ((wft.getDatatype() == 8)
							|| (dateFieldList.contains(field.getName()))) {
						// Emptiness is tested on the raw row value for the key, not on the
						// caption.
						if (!(obj.get(key).toString().equals(""))) {
							tf.setValue(DateUtil
									.convertStringToString2(caption));
						}
					} else {
						tf.setValue(caption);
					}

					tf.setWidth(field.getWidth());
					if (wField.getSystype() == 0) {
						EntityUtils.setEntityListFieldValue(wft, tf, this.dbm,
								obj, key, view_entityid, tf);
					}

					wi_list.add(tf);
				}

				valueList.add(wi_list);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}
		return valueList;
	}

	/**
	 * Splits the comma-separated IDs by whether the user's delete permission is above zero. For
	 * example, "5,7,9" with delete rights on 5 and 9 gives the enable IDs "5,9" and the disable
	 * IDs "7". Each group also gets its document names, sorted by NAME.
	 */
	public DelDocumentVO isDelDocument(String docIDs, int currentUser,
			String fromPage) throws Exception {
		DelDocumentVO vo = new DelDocumentVO();
		try {
			String enableDocumentID = "";
			String disableDocumentID = "";

			ArrayList enableDocumentName = new ArrayList();
			ArrayList disableDocumentName = new ArrayList();

			String[] idArray = docIDs.split(",");

			for (int i = 0; i < idArray.length; ++i) {
				DocAccess docAccess = FileInfoTools.getDocAccess(idArray[i],
						this.dbm, currentUser, fromPage);
				if (docAccess.getDelete() > 0)
					enableDocumentID = enableDocumentID + idArray[i] + ",";
				else {
					disableDocumentID = disableDocumentID + idArray[i] + ",";
				}
			}
			// Drops the trailing comma left by the loop before the list is used in an IN clause.
			if (enableDocumentID.length() > 0) {
				enableDocumentID = enableDocumentID.substring(0,
						enableDocumentID.length() - 1);
				StringBuffer enableSqlBF = new StringBuffer();
				enableSqlBF
						.append("SELECT * FROM DOC_BASEINFO WHERE DOCID IN (");
				enableSqlBF.append(enableDocumentID);
				enableSqlBF.append(")");
				enableSqlBF.append(" ORDER BY NAME");

				setDelVO(enableSqlBF.toString(), enableDocumentName);
			}

			if (disableDocumentID.length() > 0) {
				disableDocumentID = disableDocumentID.substring(0,
						disableDocumentID.length() - 1);

				StringBuffer disableSqlBF = new StringBuffer();
				disableSqlBF
						.append("SELECT * FROM DOC_BASEINFO WHERE DOCID IN (");
				disableSqlBF.append(disableDocumentID);
				disableSqlBF.append(")");
				disableSqlBF.append(" ORDER BY NAME");

				setDelVO(disableSqlBF.toString(), disableDocumentName);
			}

			vo.setEnableDocumentID(enableDocumentID);
			vo.setDisableDocumentID(disableDocumentID);

			vo.setDisableDocumentName(disableDocumentName);
			vo.setEnableDocumentName(enableDocumentName);
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;
		}
		return vo;
	}

	/**
	 * Appends each row's NAME to the list, in the order the query returns the rows.
	 */
	private void setDelVO(String SQL, ArrayList<String> list) throws Exception {
		Vector vector = this.dbm.executeQueryVector3(SQL.toString());
		for (int j = 0; j < vector.size(); ++j) {
			Hashtable hashtable = (Hashtable) vector.get(j);
			String docID = (String) hashtable.get("DOCID");
			String docName = (String) hashtable.get("NAME");
			list.add(docName);
		}
	}

	/**
	 * For each entry, the key docIDCondition turns its value into an IN list on A.DOCID. Any other
	 * key is appended as " and " + column + value, so the value must carry its own operator. For
	 * example, key NAME with value " like '%x%'" gives " and NAME like '%x%'". filter must be
	 * non-null.
	 */
	private void makeSearchCondition(Hashtable filter, StringBuffer bf)
			throws Exception {
		try {
			Enumeration<Object> em = filter.keys();
			String key = "";
			while (em.hasMoreElements()) {
				key = em.nextElement().toString();
				if ("docIDCondition".equals(key)) {
					bf.append(" AND "
							+ new SQLUtils().convertInStatement("A.DOCID",
									filter.get(key).toString()));
				} else {
					bf.append(" and " + replaceFieldName(key)
							+ filter.get(key).toString());
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Matches SIZE and STORE case-insensitively and maps them to the query aliases SIZE1 and
	 * STORE1. All other names pass through unchanged.
	 */
	private String replaceFieldName(String fieldName) throws Exception {
		String fName = "";
		if (fieldName.toUpperCase().equals("SIZE"))
			fName = "SIZE1";
		else if (fieldName.toUpperCase().equals("STORE"))
			fName = "STORE1";
		else
			fName = fieldName;

		return fName;
	}

	/**
	 * Builds the eleven-key access JSON by hand. It returns an empty string when accessCount is
	 * zero. Because create is not counted, a document with only create rights also yields an empty
	 * string.
	 */
	private String isAccess(DocAccess docAccess) throws Exception {
		new JSONObject();

		StringBuffer bf = new StringBuffer();
		if (accessCount(docAccess) > 0) {
			bf.append("{\"create\":");
			bf.append(docAccess.getCreate());
			bf.append(",\"delete1\":");
			bf.append(docAccess.getDelete());
			bf.append(",\"baseinfo\":");
			bf.append(docAccess.getBaseinfo());
			bf.append(",\"userdefine\":");
			bf.append(docAccess.getUserdefine());
			bf.append(",\"version\":");
			bf.append(docAccess.getVersion());
			bf.append(",\"download\":");
			bf.append(docAccess.getDownload());
			bf.append(",\"chgstat\":");
			bf.append(docAccess.getChgstat());
			bf.append(",\"relation\":");
			bf.append(docAccess.getRelation());
			bf.append(",\"flow\":");
			bf.append(docAccess.getFlow());
			bf.append(",\"roleaccess\":");
			bf.append(docAccess.getRoleaccess());
			bf.append(",\"oprrec\":");
			bf.append(docAccess.getOprrec());
			bf.append("}");
		}
		return bf.toString();
	}

	/**
	 * Sums ten of the permission values; create is the only one not included.
	 */
	private int accessCount(DocAccess docAccess) throws Exception {
		int i = 0;

		i += docAccess.getBaseinfo();
		i += docAccess.getChgstat();
		i += docAccess.getDelete();
		i += docAccess.getDownload();
		i += docAccess.getFlow();
		i += docAccess.getOprrec();
		i += docAccess.getRelation();
		i += docAccess.getRoleaccess();
		i += docAccess.getUserdefine();
		i += docAccess.getVersion();
		return i;
	}

	/**
	 * The extension is quoted into the SQL literal, and the caller handles an empty or null
	 * result.
	 */
	private String getFileImgPath(String type) throws Exception {
		StringBuffer bf = new StringBuffer();
		bf.append("SELECT FILETYPEIMG FROM FILEINFO_TYPE WHERE FILETYPE = '"
				+ type + "'");
		return this.dbm.executeQueryString(bf.toString());
	}

	/**
	 * docIDs is a comma-separated list spliced into every IN clause. The SQL from FileInfoTools,
	 * the table deletes and the workflow updates run as a single batch. Files on disk and preview
	 * files are removed only after that batch returns. Any failure propagates as an exception, so
	 * the method returns "true" whenever it completes.
	 */
	public String delDocument(String docIDs) throws Exception {
		String info = "false";

		new ArrayList();
		Map ret = FileInfoTools.deleteDocOfFileData("41", docIDs, this.dbm);
		List sqlList = (List) ret.get("sqls");

		sqlList.add("delete from doc_baseinfo where docid in ("
				+ docIDs + ")");

		sqlList.add("delete from doc_stat where itemid in (" + docIDs
				+ ")");
		sqlList.add("delete from doc_field where itemid in (" + docIDs
				+ ")");
		sqlList.add("delete from doc_access where id in (" + docIDs + ")");
		sqlList.add("delete from doc_operation_record where docid in ("
				+ docIDs + ")");

		sqlList.add("delete from doc_concern where docid in (" + docIDs
				+ ")");
		sqlList.add("delete from doc_collection where docid in (" + docIDs
				+ ")");

		sqlList.add("delete from doc_fileinfo where itemid in (" + docIDs
				+ ")");

		// The new-workflow branch sets running step-info rows to status 3 and flags the running
		// workflow rows as deleted. The other branch sets running workflow steps to status 3.
		if (GlobalVariable.isNewWorkFlow()) {
			sqlList
					.add("update obj_wfs_info set status=3 where status=1 and wfid in "
							+ "(select wfid from obj_wf_info where status=1 and entityid=41 and itemid in ("
							+ docIDs + "))");
			sqlList
					.add("update obj_wf_info set delflag=1 where status=1 and entityid=41 and itemid in ("
							+ docIDs + ")");
		} else {
			sqlList
					.add("update obj_wfstep set status=3 where status=1 and objecttype=41 and objectid in ("
							+ docIDs + ")");
		}

		this.dbm.executeBatch(sqlList);
		// Runs after executeBatch, so if the batch throws, the stored files are left in place.
		FileInfoTools.deleteDocOfFile((List) ret.get("pathList"));

		new DocPreviewDAO().delPreviewFiles(this.dbm, docIDs);

		info = "true";

		return info;
	}

	/**
	 * Lists the users following the document and resolves their names through getUserName.
	 */
	private HashMap<String, String> getUserList4Concern(int userID, int docID)
			throws Exception {
		new HashMap();
		try {
			String str = "SELECT USERID FROM DOC_CONCERN WHERE DOCID = "
					+ docID;

			return getUserName(userID, this.dbm.executeQueryVector3(str));
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
	}

	/**
	 * Same as the concern lookup, but reads the collection table.
	 */
	private HashMap<String, String> getUserList4Collection(int userID,
			int docID) throws Exception {
		new HashMap();
		try {
			String str = "SELECT USERID FROM DOC_COLLECTION WHERE DOCID = "
					+ docID;

			return getUserName(userID, this.dbm.executeQueryVector3(str));
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
	}

	/**
	 * Runs one name query per user row. Names are comma-joined with the trailing comma removed,
	 * while userIDs keeps its trailing comma. For example, rows 3 and 8 with userID 8 give userIDs
	 * "3,8," and isHave "true". An empty vector gives "", "" and "false".
	 */
	private HashMap<String, String> getUserName(int userID, Vector vector)
			throws Exception {
		HashMap tmpMap = new HashMap();

		String isHave = "false";
		String strUserName = "";
		String strUserIDs = "";
		try {
			for (int i = 0; i < vector.size(); ++i) {
				Hashtable obj = (Hashtable) vector.get(i);

				int currentUserID = Integer.parseInt(obj.get("USERID")
						.toString());
				String str = "SELECT USERNAME FROM ORG_USERINFO WHERE USERID = "
						+ currentUserID;
				strUserName = strUserName + this.dbm.executeQueryString(str)
						+ ",";
				strUserIDs = strUserIDs + currentUserID + ",";
				if (userID == currentUserID) {
					isHave = "true";
				}
			}

			if (strUserName.length() > 0) {
				strUserName = strUserName.substring(0,
						strUserName.length() - 1);
			}

			tmpMap.put("isHave", isHave);
			tmpMap.put("userNames", strUserName);
			tmpMap.put("userIDs", strUserIDs);
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return tmpMap;
	}

	/**
	 * Returns the union of the three query results as a comma-separated ID list. Duplicates are
	 * kept, so a document granted both directly and through a group appears twice, as in
	 * "-1,10,11,11".
	 */
	private String getAccessIDs(int userid) throws Exception {
		StringBuffer bf = new StringBuffer();
		// documents granted to the user directly, via a group, or via the department
		String[] querys = {
				"select docid from doc_baseinfo where exists (select id from doc_access where userid = "
						+ userid
						+ " "
						+ "and roleid in (select roleid from doc_role_info) and accesstype = 0 and id = DOCID)",
				"select docid from doc_baseinfo where exists (select id from doc_access where userid in (select ou.groupid "
						+ "from filemgr_group_user ou where ou.objecttype = 40 and ou.userid = "
						+ userid
						+ ") "
						+ "and roleid in (select roleid from doc_role_info) and accesstype = 1 and id = DOCID)",
				"select docid from doc_baseinfo where exists (select id from doc_access where userid in (select ou.attachdepartmentid "
						+ "from org_userinfo ou where ou.userid = "
						+ userid
						+ ") "
						+ "and roleid in (select roleid from doc_role_info) and accesstype = 2 and id = DOCID)" };

		// The leading -1 keeps the IN list non-empty when the user has no grants at all.
		bf.append("-1");
		for (String sql : querys) {
			Vector vector = this.dbm.executeQueryVector3(sql);
			for (int i = 0; i < vector.size(); ++i) {
				Hashtable obj = (Hashtable) vector.get(i);
				String docID = obj.get("DOCID").toString();
				bf.append("," + docID);
			}
		}
		return bf.toString();
	}
}
