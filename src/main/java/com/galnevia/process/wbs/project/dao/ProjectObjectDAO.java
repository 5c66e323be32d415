/*
 * Reads and writes project records, building SQL text with Oracle functions such as decode,
 * to_date and substr and running it through the DBManager each caller passes in. addPro splits
 * submitted fields between pj_baseinfo and a per-type custom field table, takes a hierarchical
 * sequence key from newSequenceKey and queues access, indicator and demand-queue rows in one
 * batch. uptPro issues the matching UPDATE statements and re-keys the whole subtree when the
 * parent changes. The list and export methods join a visibility condition from projectWhere, which
 * draws on parseFilter and filterProjectStat, with caller search fragments, and map each row to
 * WorkitemFormField objects. The paged list methods store the unpaged row count on the instance,
 * so getRowTotal must be read from the same instance after the list call.
 */
package com.galnevia.process.wbs.project.dao;

import com.galnevia.bpm.process.beans.WFUtils;
import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.accessctl.FunctionListItem;
import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.Base64Encode;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.SQLUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.business.utils.ueditor.UeditorUtil;
import com.galnevia.process.document.attachments.bean.EntityFileSupporter;
import com.galnevia.process.entity.code.CodeUtils;
import com.galnevia.process.mywork.dao.NewWorkDAO;
import com.galnevia.process.mywork.vo.WorkItemFieldVO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.share.dao.SequenceKeyTools;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;
import com.galnevia.process.treeView.dao.TreeViewRunDAO;
import com.galnevia.process.wbs.project.vo.ProjectAccessVO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemFieldType;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemFormSection;
import com.galnevia.process.workitem.vo.WorkitemView;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.collections.MapUtils;

/**
 * Holds per-instance paging results (rowTotla, pageTotal) that the list methods overwrite on each
 * call, so one instance reflects only its most recent list query; every other method works only
 * through the DBManager it receives.
 */
public class ProjectObjectDAO {
	/**
	 * One logger shared by all instances; the catch blocks below also print stack traces before
	 * rethrowing, so a failure is reported twice.
	 */
	static private ILogger log = LoggerManager.getInstance().create(ProjectObjectDAO.class.getName());
	/**
	 * Returned by reference from getSqlBatch, so a caller that adds to the returned list changes
	 * this instance's list directly.
	 */
	private List sqlBatch = new ArrayList();
	/**
	 * Number of pages, written only by setPageTotal and read by getPageTotal.
	 */
	private int pageTotal;

	/**
	 * Unpaged row count of the latest list query on this instance, written by readAsVector,
	 * getProjectViewNewData111, getProjectViewNewDataForRelation and setPageTotal, and read back
	 * through getRowTotal.
	 */
	private int rowTotla;

	public int getPageTotal() {
		return this.pageTotal;
	}

	public int getRowTotal() {
		return this.rowTotla;
	}

	/**
	 * Stores the row count and derives the page count by ceiling division: 25 rows at pageSize 10
	 * gives 2 remainder 5, so 3 pages; 20 rows gives exactly 2; 0 rows gives 0. A pageSize of zero
	 * throws ArithmeticException from the modulo.
	 */
	private void setPageTotal(int rowTotla, int pageSize) {
		this.rowTotla = rowTotla;
		if (rowTotla % pageSize == 0)
			this.pageTotal = (rowTotla / pageSize);
		else
			this.pageTotal = (rowTotla / pageSize + 1);
	}

	/**
	 * Hands out the live list, not a copy.
	 */
	public List getSqlBatch() {
		return this.sqlBatch;
	}

	/**
	 * Reads the relation's rpropname column for one relation id; a missing row or null value comes
	 * back as "". relationId is spliced into the SQL unquoted, so it must be numeric text. Any
	 * failure is printed and rethrown wrapped in a new Exception.
	 */
	public String getRalationPropertyName(String relationId, DBManager manager)
			throws Exception {
		String result = "";
		String sql = "select a.rpropname from entity_rel_entityrelation a where a.relationid="
				+ relationId;
		try {
			String value = manager.executeQueryString(sql);
			if (value == null) {
				value = "";
			}
			result = value;
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		}
	}
	/**
	 * Fetches code, name and plan dates of the record a work item is transferred from. Both
	 * branches alias their columns to code, name, planstartdate and planfinishdate so callers read
	 * the same keys whatever table was used. A non-numeric entityType throws NumberFormatException
	 * before the try block; an empty result yields an empty Hashtable rather than null.
	 */
	public Hashtable getWorkItemTransInfo(DBManager manager,String entityType,String recordId)throws Exception{
		Hashtable result = new Hashtable();
		String info = "";
		Hashtable value = null;
		String sql;
		// Entity types from 500 up to 999 live in ts_baseinfo, which has no plan dates, so those
		// two columns are returned as empty strings; for example "600" reads ts_baseinfo by TSID,
		// while "1" reads the table EntityUtils.getTableName maps entity 1 to, by id.
		if(Integer.parseInt(entityType)>=500 && Integer.parseInt(entityType)<1000){
			sql = "select TSCODE code,TSNAME name,'' planstartdate,'' planfinishdate from ts_baseinfo wk where wk.TSID="+recordId;
		}else{
			sql = "select wk.code,wk.name,wk.planstartdate,wk.planfinishdate from "+EntityUtils.getTableName(Integer.parseInt(entityType))+" wk where wk.id="+recordId;
		}
		try{
			value = manager.executeQueryHashtable(sql);
			if(value==null){
				value = new Hashtable();
			}
			result = value;
		}catch(Exception e){
			e.printStackTrace();
			log.error(e);
			throw new Exception(e);
		}
		return result;
	}
	/**
	 * Builds a three-key map (simpobjID, simpobjName, propertyName) for a related simple object:
	 * the object's name from its entity table and the relation's rpropname. When the name is null
	 * or blank all three keys are set to "", so callers can rely on the keys existing;
	 * propertyName may itself be null when the relation row is absent but the name exists.
	 */
	public HashMap getSimpobjInfo(String entityId, String objectId,
			String relationId, DBManager manager) throws Exception {
		HashMap map = new HashMap();
		try {
			String sql = "select name from "
					+ EntityUtils.getTableName(Integer.parseInt(entityId))
					+ " where id = " + objectId;
			String sql1 = "select rpropname from entity_rel_entityrelation where relationid = "
					+ relationId;
			String simpobjName = manager.executeQueryString(sql);
			String propertyName = manager.executeQueryString(sql1);
			if ((simpobjName != null) && (simpobjName.trim().length() != 0)) {
				map.put("simpobjID", objectId);
				map.put("simpobjName", simpobjName);
				map.put("propertyName", propertyName);
			} else {
				map.put("simpobjID", "");
				map.put("simpobjName", "");
				map.put("propertyName", "");
			}
			return map;
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e);
			throw new Exception(e);
		}
	}
	/**
	 * Returns true when FORM_FIELD_HIS has at least one row for this entity, field name and
	 * history version with name 'newform'. The version is compared as quoted text. On failure the
	 * error is logged and rethrown as a new Exception carrying only the message.
	 */
	public boolean getFormType(int entityId, String fieldName, long hisVersion,
			DBManager manager) throws Exception {
		int count = 0;
		StringBuffer sql = new StringBuffer();
		try {
			count = manager
					.executeQueryInt("select count(entityid) cnt from FORM_FIELD_HIS where entityid = "
							+ entityId
							+ " and name ='newform' and fldname = '"
							+ fieldName
							+ "' and hisver = '" + hisVersion + "'");
			return count != 0;
		} catch (Exception e) {
			log.info("Erroe occur while getchangeID:sql String is:"
					+ sql.toString() + " and Exception info is:"
					+ e.toString());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Returns true when entity_view_field_his has at least one row for this field, entity and view
	 * name; entityId is compared as quoted text. Failures are rethrown as a new Exception with
	 * only the message.
	 */
	public boolean getViewType(int entityId, String fieldName, String viewName,
			DBManager manager) throws Exception {
		int count = 0;
		StringBuffer sql = new StringBuffer();
		try {
			count = manager
					.executeQueryInt("select count(*) from entity_view_field_his where fldname='"
							+ fieldName
							+ "' and entityid='"
							+ entityId
							+ "' and name = '" + viewName + "'");
			return count != 0;
		} catch (Exception e) {
			log.info("Erroe occur while getchangeID:sql String is:"
					+ sql.toString() + " and Exception info is:"
					+ e.toString());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Fills the given form in place with one project's stored values and returns the same object.
	 * For each section it blanks every field, queries the joined project row and, for each
	 * returned column whose key equals a field name in upper case, hands the value to
	 * EntityUtils.setEntityFieldValue together with the field's type from fieldTypes. Field names
	 * missing from the row stay "" with hidvalue "0".
	 */
	public WorkitemForm getObjectData(DBManager manager, int type,
			int projectId, WorkitemForm form, Hashtable fieldTypes)
			throws Exception {
		try {
			List sections = form.getSections();
			String sys_table = "pj_baseinfo";
			String user_table = "pj_field";
			String sqlQuery = "projectID";

			// Types 0 and 1 take their custom field table from WorkitemConfiguration; any other
			// type keeps the pj_field default. The base table and key column are the same in both
			// cases.
			if ((type == 0) || (type == 1)) {
				sys_table = "pj_baseinfo";
				user_table = getObjectFieldTableName(manager, type);
				sqlQuery = "projectID";
			}
			// The query below runs once per section, each time for the same project, so a form
			// with three sections issues the same SELECT three times and each pass fills only that
			// section's fields.
			for (int i = 0; i < sections.size(); i++) {
				List itemList = ((WorkitemFormSection) sections.get(i))
						.getFieldList();
				for (int j = 0; j < itemList.size(); j++) {
					WorkitemFormField field = (WorkitemFormField) itemList
							.get(j);
					// Resetting first means a field whose column is absent from the result shows
					// an empty value and hidvalue "0" instead of a value left from earlier use of
					// the form.
					field.setValue("");
					field.setHidvalue("0");
				}
				// These two name lists are passed to EntityUtils.setEntityFieldValue with every
				// matched column; datelist names the date columns and puserlist names the person,
				// department, parent-project and role columns of the row.
				List datelist = new ArrayList(0);
				datelist.add("modifydate");
				datelist.add("requirestartdate");
				datelist.add("requireenddate");
				datelist.add("planstartdate");
				datelist.add("planenddate");
				datelist.add("actualstartdate");
				datelist.add("actualenddate");

				ArrayList puserlist = new ArrayList(0);
				puserlist.add("modifyperson");
				puserlist.add("departmentid");
				puserlist.add("parentprojectid");
				puserlist.add("namerole");
				StringBuffer sql = new StringBuffer();
				sql.append("select a.*,pjiv.reswork,pjiv.estimatework,pjiv.planwork,pjiv.actualwork,pjiv.forcastwork,pjiv.plantotalcost,pjiv.planmancost,pjiv.plannotmancost,pjiv.actualtotalcost,pjiv.actualmancost,pjiv.actualnotmancost,pjiv.plandur,pjiv.estimateplan,pjiv.estimateforcast,pjiv.planactual,pjiv.planforcast,pjiv.planres,");
				sql.append("(select departmentname from dpt_department dd where dd.departmentid=a.departmentid ) departmentid_name,");
				sql.append("(select username from org_userinfo ou where ou.userid = a.modifyperson) modifyperson_name,");
				sql.append("(select projectname from pj_baseinfo dd where dd.projectid=a.parentprojectid ) parentprojectid_name,");
				sql.append("(select phasename from pj_phase where currentphase=1 and delflag=0 and projectid=a.projectid) phaseid,");
				// Each of the eight derived columns (schdinc through clientinc) joins the
				// variance, indicator, description, indiname and varistr of one indicator_rpt slot
				// with ';;;', so a reader can always split it into exactly five parts; empty
				// numeric parts become 0 and empty text parts become a fixed placeholder word.
				sql.append(" decode(ir.variance1,'',0,ir.variance1)||';;;'||decode(ir.indicator1,'',0,ir.indicator1)||';;;'||decode(ir.description1,'','无',ir.description1)||';;;'||decode(ir.indiname1,'','无',ir.indiname1)||';;;'||decode(ir.varistr1,'','无',ir.varistr1) as schdinc, decode(ir.variance2,'',0,ir.variance2)||';;;'||decode(ir.indicator2,'',0,ir.indicator2)||';;;'||decode(ir.description2,'','无',ir.description2)||';;;'||decode(ir.indiname2,'','无',ir.indiname2)||';;;'||decode(ir.varistr2,'','无',ir.varistr2) as costinc, decode(ir.variance3,'',0,ir.variance3)||';;;'||decode(ir.indicator3,'',0,ir.indicator3)||';;;'||decode(ir.description3,'','无',ir.description3)||';;;'||decode(ir.indiname3,'','无',ir.indiname3)||';;;'||decode(ir.varistr3,'','无',ir.varistr3) as incomeinc, decode(ir.variance4,'',0,ir.variance4)||';;;'||decode(ir.indicator4,'',0,ir.indicator4)||';;;'||decode(ir.description4,'','无',ir.description4)||';;;'||decode(ir.indiname4,'','无',ir.indiname4)||';;;'||decode(ir.varistr4,'','无',ir.varistr4) as riskinc, decode(ir.variance5,'',0,ir.variance5)||';;;'||decode(ir.indicator5,'',0,ir.indicator5)||';;;'||decode(ir.description5,'','无',ir.description5)||';;;'||decode(ir.indiname5,'','无',ir.indiname5)||';;;'||decode(ir.varistr5,'','无',ir.varistr5) as workinc, decode(ir.variance6,'',0,ir.variance6)||';;;'||decode(ir.indicator6,'',0,ir.indicator6)||';;;'||decode(ir.description6,'','无',ir.description6)||';;;'||decode(ir.indiname6,'','无',ir.indiname6)||';;;'||decode(ir.varistr6,'','无',ir.varistr6) as qualityinc, decode(ir.variance7,'',0,ir.variance7)||';;;'||decode(ir.indicator7,'',0,ir.indicator7)||';;;'||decode(ir.description7,'','无',ir.description7)||';;;'||decode(ir.indiname7,'','无',ir.indiname7)||';;;'||decode(ir.varistr7,'','无',ir.varistr7) as returninc, decode(ir.variance8,'',0,ir.variance8)||';;;'||decode(ir.indicator8,'',0,ir.indicator8)||';;;'||decode(ir.description8,'','无',ir.description8)||';;;'||decode(ir.indiname8,'','无',ir.indiname8)||';;;'||decode(ir.varistr8,'','无',ir.varistr8) as clientinc,");
				sql.append("b.*");
				// The base row is left-joined to the custom table on itemid, to indicator_rpt for
				// object type 1 and to pj_indicator_view, so a project missing from any of those
				// still returns one row with the joined columns empty.
				sql.append(" from " + sys_table + " a left join " + user_table
						+ " b on a." + sqlQuery
						+ " = b.itemid left join indicator_rpt ir on ir.objecttype=1 and ir.objectid=a.projectid left join pj_indicator_view pjiv on a.projectid=pjiv.projectid where a." + sqlQuery + "="
						+ projectId);
				log.info("项目信息[sql]：" + sql.toString());
				Vector v = manager.executeQueryVector3(sql.toString());
				Iterator ie3 = v.iterator();
				Base64Encode base64 = new Base64Encode();
				SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd");
				while (ie3.hasNext()) {
					Hashtable temp = (Hashtable) ie3.next();
					Enumeration e = temp.keys();

					while (e.hasMoreElements()) {
						String k = e.nextElement().toString();
						for (int m = 0; m < itemList.size(); m++) {
							WorkitemFormField field = (WorkitemFormField) itemList
									.get(m);
							// Attachment fields are never filled from this query, so they keep the
							// blank value set above.
							if (!field.getName().equals("accessories")) {//不用设置附件信息
								// Column keys from executeQueryVector3 come back upper case, which
								// is why the field name is upper-cased before the comparison.
								if (k.equals(field.getName().toUpperCase())) {

									// fieldTypes must hold an entry for every field name that
									// matches a column; a missing entry makes getType fail with
									// NullPointerException, which is rethrown.
									WorkitemField workitemField = (WorkitemField) fieldTypes
											.get(field.getName());
									WorkitemFieldType dataType = workitemField
											.getType();

									EntityUtils.setEntityFieldValue(datelist,
											type, field, puserlist, dataType,
											temp, k, manager);
								}
							}

						}
					}
				}
			}
			return form;
		} catch (SQLException es) {
			es.printStackTrace();
			log.fatal(es.getMessage());
			throw es;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}

	/**
	 * Resolves an id to a display name by type. "users" accepts a comma-separated id list and
	 * returns the names joined by commas; "user", "project" and "department" look up one quoted
	 * id; "simpleobject" first finds the related entity through its relation. A null or empty id
	 * returns "" without any query, and a null query result is also turned into "".
	 */
	public String getNameByID(DBManager manager, String type, String id,
			String par, String entityId) throws Exception {
		String result = "";
		if ((id != null) && (!id.equals(""))) {
			result = "";
			StringBuffer sql = new StringBuffer();
			try {
				// The id list goes straight into an IN clause, so it must be comma-separated
				// numbers such as "3,7".
				if (type.equals("users")) {
					sql
							.append("select username from org_userInfo where userid in ("
									+ id + ")");
					Vector v = manager.executeQueryVector3(sql.toString());
					Iterator ie = v.iterator();
					List users = new ArrayList(0);
					while (ie.hasNext()) {
						Hashtable temp = (Hashtable) ie.next();
						users.add(temp.get("USERNAME"));
					}
					// The list's toString form is stripped of brackets and spaces: names Ann and
					// Bo give "[Ann, Bo]" and then "Ann,Bo". Every space is removed, including any
					// inside a name.
					result = users.toString().replace("[", "").replace("]", "")
							.replace(" ", "");
					return result;
				}
				if (type.equals("user")) {
					sql
							.append("select username from org_userInfo where userid = '"
									+ id + "'");
				} else if (type.equals("project")) {
					sql
							.append("select projectname from pj_baseinfo where projectid = '"
									+ id + "'");
				} else if (type.equals("department")) {
					sql
							.append("select departmentname from dpt_department where departmentid = '"
									+ id + "'");
				} else if (type.equals("simpleobject")) {
					// Finds the main entity whose relation to entityId has rpropname equal to par,
					// then reads the name of record id from that entity's table; when no relation
					// row exists no SELECT is appended.
					String entId = manager
							.executeQueryString("select mentityid from entity_rel_entityrelation where rentityid="
									+ entityId
									+ " and rpropname='"
									+ par
									+ "'");
					if (entId != null) {
						sql.append("select name from "
								+ EntityUtils.getTableName(Integer
										.parseInt(entId)) + " where id="
								+ id);
					}
				}
				result = manager.executeQueryString(sql.toString());
				if (result == null) {
					result = "";
				}
				return result;
			} catch (Exception e) {
				log.info("Erroe occur while getNameByID:sql String is:"
						+ sql.toString() + " and Exception info is:"
						+ e.toString());
				throw new Exception(e.getMessage());
			}
		}
		return "";
	}

	/**
	 * Returns the custom field table name (fldtable) that WorkitemConfiguration holds for the
	 * given work item type; any failure, such as an unknown type, is logged and rethrown as a new
	 * Exception with only the message.
	 */
	public String getObjectFieldTableName(DBManager manager, int workItemId)
			throws Exception {
		String tableName = "";
		try {
			tableName = WorkitemConfiguration
					.getWorkitemTable(workItemId).fldtable;
		} catch (Exception e) {
			log.info("Erroe occur while getObjectFieldTableName:Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return tableName;
	}

	/**
	 * Creates one project and returns its new id as an int. Fields are sorted into the pj_baseinfo
	 * insert, the custom field table insert, access rows or rich-text updates; the inserts, access
	 * rows, a zeroed indicator row and a demand-queue row run in one batch, then access-change
	 * messages are sent for each stored access row, the creator is added to the work plan and rich
	 * text is written. Any failure is printed, logged as fatal and rethrown unchanged.
	 */
	public int addPro(DBManager manager, WorkItemFormVO item, int loginUserId,
			String original, String originId, String source) throws Exception {
		long projecItemId = 0L;
		HashMap richTextMap = new HashMap();
		List sqlList = new ArrayList();
		Date date = new Date();
		long id;
		try {
			WorkitemConfiguration config = new WorkitemConfiguration();

			WorkItem workitem = config.getWorkitem(item.getEntityID());
			StringBuffer names = new StringBuffer();
			StringBuffer values = new StringBuffer();
			StringBuffer puserName = new StringBuffer();
			StringBuffer puserValue = new StringBuffer();
			String fldTableName = getObjectFieldTableName(manager, item
					.getWorkItemID());
			// null, the text "null" and blank values all become "0", so the parseInt calls below
			// succeed and the insert stores 0 for a project with no origin.
			if ((original == null) || ("null".equals(original))
					|| (original.trim().length() == 0)) {
				original = "0";
			}
			if ((originId == null) || ("null".equals(originId))
					|| (originId.trim().length() == 0)) {
				originId = "0";
			}
			// The origin's configuration is read even when source is not workitemtrans; it is only
			// needed below to name the origin's system table.
			WorkItem workitem_original = config.getWorkitem(Integer
					.parseInt(original));
			int oristat = 0;
			// For a project created from another work item, its status is copied into oristat:
			// entity ids 500 to 999 read TSSTAT from ts_baseinfo, all others read objstat from the
			// origin type's system table. Other sources keep oristat 0.
			if ("workitemtrans".equals(source)) {
				if ((Integer.parseInt(original) < 500)
						|| (Integer.parseInt(original) >= 1000)) {
					oristat = manager
							.executeQueryInt("select objstat from "
									+ workitem_original.getSysTableName()
									+ " where entityid=" + original
									+ " and id = " + originId);
				} else {
					oristat = manager
							.executeQueryInt("select TSSTAT from ts_baseinfo where tsid="
									+ originId);
				}
			}
			List fieldList = item.getFieldList();
			UIDGenerator uidGenerator = new UIDGenerator();
			// The id from UIDGenerator under key projectid becomes the project id in every row
			// written below and in the rich-text where clause.
			id = uidGenerator.getNewID(manager, "projectid");
			String historySql = "";

			// isHaveParent records whether the form sent a parentprojectid field at all, which
			// decides the INSERT template below; tempParentId is the parent used to compute the
			// sequence key, 0 for a root project.
			int isHaveParent = 0;// 判断是否有父记录
			int tempParentId = 0;
			List projectAccessList = new ArrayList();
			for (int i = 0; i < fieldList.size(); i++) {
				WorkItemFieldVO field = (WorkItemFieldVO) fieldList.get(i);

				// System fields (systype 1) become columns of pj_baseinfo through puserName and
				// puserValue; other fields go to the custom field table through names and values.
				if (field.getSystype() == 1) {
					// A field named roleID plus a number assigns a user to that role: "roleID12"
					// gives role 12 and the field value is the user id. The access level is the
					// role's highest accesslevel; without a user or a level no row is queued. Rows
					// are collected and added to the batch after the project inserts.
					if (field.getName().startsWith("roleID")) {
						String rID = field.getName().substring(6,
								field.getName().length());
						String value = field.getValue();
						String accessTypeStr = manager
								.executeQueryString("select max(accesslevel) from org_roleaccess where roleid='"
										+ rID + "'");// 查询最高权限
						if ((value == null) || (value.trim().length() == 0)
								|| (accessTypeStr == null)
								|| (accessTypeStr.trim().length() == 0)) {
							continue;// 不插入权限
						}
						StringBuffer sql = new StringBuffer();
						sql
								.append("insert into PJ_PROJECTACCESS (projectid,roleid,accesstype,modifyperson,modifydate,userid) ");
						sql.append(" values ");
						sql.append("('" + id + "'");// 项目ID
						sql.append(",'" + rID + "'");// 角色ID
						sql.append(",'" + accessTypeStr + "'");// 权限级别
						sql.append(",'" + String.valueOf(loginUserId) + "'");// 操作者
						sql.append("," + DateUtil.convertDate(date));// 操作时间
						sql.append(",'" + field.getValue() + "')");// 用户ID
						projectAccessList.add(sql.toString());
						continue;// 不需要继续循环
					}
					// Percent fields are written as bare numbers, with 0 when empty. These checks
					// run before the paras prefix rule, so a parascompletepercent field is written
					// under its full name as given.
					if (("completepercent".equalsIgnoreCase(field.getName()))
							|| ("parascompletepercent"
									.equalsIgnoreCase(field.getName()))) {// 完成百分比
						puserName.append(",");
						puserName.append(field.getName());
						puserValue.append(",");
						if ((field.getValue() != null)
								&& (field.getValue().length() > 0))
							puserValue.append(field.getValue());
						else
							puserValue.append(0);
						continue;
					}
					// Date fields become to_date calls in 'yyyy-MM-dd HH24:mi:ss' form, or SQL
					// null when empty, so an empty form value clears the column instead of storing
					// ''.
					if (("actualenddate".equalsIgnoreCase(field.getName()))
							|| ("parasactualenddate".equalsIgnoreCase(field
									.getName()))) {// 实际完成时间
						puserName.append(",");
						puserName.append(field.getName());
						puserValue.append(",");
						if ((field.getValue() != null)
								&& (field.getValue().length() > 0))
							puserValue
									.append("to_date('"
											+ field.getValue()
											+ "','yyyy-MM-dd HH24:mi:ss')");
						else
							puserValue.append("null");
						continue;
					}

					if (("actualstartdate".equalsIgnoreCase(field.getName()))
							|| ("parasactualstartdate".equalsIgnoreCase(field
									.getName()))) {// 实际开始时间
						puserName.append(",");
						puserName.append(field.getName());
						puserValue.append(",");
						if ((field.getValue() != null)
								&& (field.getValue().length() > 0))
							puserValue
									.append("to_date('"
											+ field.getValue()
											+ "','yyyy-MM-dd HH24:mi:ss')");
						else
							puserValue.append("null");
						continue;
					}

					// A paras prefix is stripped to get the column name: "parasremark" writes
					// column remark. The value is single-quoted with embedded quotes doubled, so
					// O'Brien becomes 'O''Brien'; a null value fails here with
					// NullPointerException.
					if (field.getName().startsWith("paras")) {
						String name = field.getName().substring(5,
								field.getName().length());
						String value = field.getValue();
						puserName.append(",");
						puserName.append(name);
						puserValue.append(",");
						puserValue
								.append("'value'".replace("value", field
										.getValue().replace("'", "''")));
					} else {
						// These names are skipped because they are not pj_baseinfo columns; the
						// list queries derive them from joins instead.
						if ("owner".equals(field.getName())
								|| "indicator".equals(field.getName())
								|| "phaseid".equals(field.getName())) {
							// 此处不添加owner，由于owner没有实际添加到pj_baseinfo表中
							// 处理 项目中没有indicator字段，此字段从pj_indicatorinfo中关联查询出来
							continue;
						}
						puserName.append(",");
						puserName.append(field.getName());
						puserValue.append(",");
						// A non-empty datatype-8 value becomes a to_date call; an empty one falls
						// through to the last branch and is stored as ''.
						if ((field.getDataType() == 8)
								&& (!field.getValue().equals(""))) {
							puserValue
									.append("to_date('"
											+ field.getValue().replace("'", "''")
											+ "','yyyy-MM-dd HH24:mi:ss')");

						} else if ("parentprojectid".equals(field.getName())) {
							// A blank parent becomes 0; any other value must parse as an int or
							// the whole creation fails before anything is written.
							isHaveParent = 1;
							String parentValue = field.getValue();
							if ((parentValue == null)
									|| (parentValue.trim().length() == 0)) {
								parentValue = "0";
								tempParentId = Integer.parseInt(parentValue);
								puserValue.append("'value'".replace("value",
										"0"));
							} else {
								tempParentId = Integer.parseInt(parentValue);
								puserValue.append("'value'".replace("value",
										field.getValue()));
							}

						} else
							puserValue.append("'value'".replace("value", field
									.getValue().replace("'", "''")));

					}

				} else {
					// Custom fields are gathered with leading commas so they can follow itemid in
					// the custom-table INSERT built below.
					names.append(",");
					names.append(field.getName());
					values.append(",");

					if ((field.getDataType() == 8)
							&& (!field.getValue().equals("")))
						values.append(DateUtil.convertDate(field.getValue()));
					else if (field.getDataType() == 30) {
						// 富文本字段先占位，内容随后写入
						UeditorUtil.getRichTextMap(fldTableName, field.getName(),
								" where itemid = " + id, field.getValue(),
								richTextMap);
						// The column gets a placeholder expression chosen by the jdbc.dbtype
						// setting, while richTextMap holds the text keyed to this table, column
						// and where itemid = id; updateClob4Oracle writes it at the end, after the
						// row exists.
						values.append(UeditorUtil.getInsertFun(Environment
								.getInstance().getParameter("jdbc.dbtype")
								.getValue()));
					} else
						values.append("'value'".replace("value", field.getValue().replace("'", "''")));
				}
			}

			// Computed before the INSERT so the key can be placed in it; a parent of 0 gives a new
			// top-level key.
			String sequenceKey = newSequenceKey(manager, tempParentId);
			// Placeholders in square brackets are filled by the replace chain below; [fieldName]
			// and [values] receive the comma-led lists, so they sit directly after projectcode.
			String sql = "INSERT INTO pj_baseinfo "
					+ "(projectid,modifyperson,modifydate,createdate,type,sequencekey,original,originalid,oristat,projectcode [fieldName]) "
					+ "VALUES ([projectid],[modifyperson],[modifydate],[createdate],[type],[sequencekey],[original],[originalid],[oristat],[projectcode] [values])";
			// Without a parentprojectid field the template writes parentprojectid 0 itself, so
			// every project row has a parent value and root projects are recognised by 0.
			if (isHaveParent == 0) {
				sql = "INSERT INTO pj_baseinfo "
						+ "(projectid,modifyperson,modifydate,createdate,type,sequencekey,original,originalid,oristat,projectcode,parentprojectid [fieldName]) "
						+ "VALUES ([projectid],[modifyperson],[modifydate],[createdate],[type],[sequencekey],[original],[originalid],[oristat],[projectcode],0 [values])";
			}

			// [original] is replaced before [originalid] safely, since "[originalid]" does not
			// contain "[original]". The sequence key is inserted unquoted, as in 1004.
			sql = sql.replace("[projectid]", String.valueOf(id))
					.replace("[modifyperson]", String.valueOf(loginUserId))
					.replace("[modifydate]", DateUtil.convertDate(date))
					.replace("[createdate]", DateUtil.convertDate(date))
					.replace("[sequencekey]", String.valueOf(sequenceKey))
					.replace("[type]", String.valueOf(item.getWorkItemID()))
					.replace("[original]", original)
					.replace("[originalid]", originId)
					.replace("[oristat]", oristat + "");
			// The project code comes from CodeUtils.newCode for this work item type and new id,
			// and is quoted into the template.
			String code = CodeUtils.newCode(manager, item.getWorkItemID(), id,
					item);
			sql = sql.replace("[projectcode]", "'" + code + "'");
			// Example: puserName ",projectname,completepercent" and puserValue ",'Alpha',0" extend
			// the column and value lists after projectcode.
			sql = sql.replace("[fieldName]", puserName.toString());
			sql = sql.replace("[values]", puserValue.toString());
			sqlList.add(sql);

			String sqls = "INSERT INTO fldtable (itemid [fieldName]) "
					+ "VALUES ([id] [values])";

			sqls = sqls.replace("[id]", String.valueOf(id));
			// Replaces the literal word fldtable in the template with the type's custom table
			// name.
			sqls = sqls.replace("fldtable", fldTableName);
			sqls = sqls.replace("[fieldName]", names.toString());
			sqls = sqls.replace("[values]", values.toString());

			sqlList.add(sqls);
			sqlList.add(historySql);
			// 添加项目权限
			for (int j = 0; j < projectAccessList.size(); j++) {
				// Access rows are queued after the pj_baseinfo insert, so they refer to a project
				// already inserted earlier in the same batch.
				sqlList.add(projectAccessList.get(j));
			}
			log.info("添加项目系统信息[sql]：" + sql);
			log.info("添加项目自定义信息[sql]：" + sqls);

			// Every new project starts with all four indicators at 0 and a demand-queue row with
			// all five flags set to 1.
			sqlList
					.add("insert into pj_indicatorinfo"
							+ "(projectid,costindicator,scheduleindicator,riskindicator,benefitindicator)" + " values"
							+ "('" + id + "','" + 0 + "','" + 0 + "','" + 0
							+ "','" + 0 + "')");
			sqlList
					.add("insert into pj_demandqueue(projectid,pubstat,bug,maintain,change,QUESTION)values("
							+ id + ",1,1,1,1,1)");

			// All queued statements run together in the order queued: base row, custom row, access
			// rows, indicator row, demand-queue row.
			manager.executeBatch(sqlList);
			List projectAccessVO = new ArrayList();
			// The access rows just inserted are read back so a message can be built for each;
			// modifyPerson is set to the creating user.
			Vector vt = manager
					.executeQueryVector3("select * from PJ_PROJECTACCESS where projectid="
							+ id);
			Hashtable hashMap = null;
			for (Object aVt : vt) {
				hashMap = (Hashtable) aVt;
				ProjectAccessVO pj = new ProjectAccessVO();
				pj.setRoleID(Integer.parseInt(hashMap.get("ROLEID").toString()));
				pj.setUserID(Integer.parseInt(hashMap.get("USERID").toString()));
				pj.setModifyPerson(loginUserId);
				projectAccessVO.add(pj);
			}
			// The project name is re-read from the row just inserted, so it reflects the stored
			// value used in every message.
			String projectname = manager.executeQueryString("select projectname"
					+ " from pj_baseinfo where projectid=" + id);
			List systemMsg = new ArrayList();
			for (int n = 0; n < projectAccessVO.size(); n++) {
				ProjectAccessVO pa = (ProjectAccessVO) projectAccessVO.get(n);

				Hashtable systemSet = new Hashtable();

				// systemSet carries three labelled values for the message: a fixed role-type text,
				// this role's name and the project name.
				String rolename = manager
						.executeQueryString("select roleName from org_role where roleid='"
								+ pa.getRoleID() + "'");
				systemSet.put("角色类型", "命名");
				systemSet.put("角色", rolename);
				systemSet.put("业务对象", projectname);

				SystemMsgManager systemMsgManager = new SystemMsgManager();

				// addSystemMsg returns statements rather than running them; they are collected for
				// every access row and executed as one batch after the loop.
				systemMsg
						.addAll(systemMsgManager
								.addSystemMsg(
										manager,
										new Long(pa.getModifyPerson())
												.intValue(),
										"权限变动",
										157,
										pa.getUserID(),
										id,
										0L,
										0L,
										String.valueOf(pa.getUserID()),
										systemSet));
			}
			// Runs the messages, then adds the creator to the new project's work plan, then writes
			// rich text; rich text comes last because its where clause targets the custom row
			// inserted by the first batch.
			manager.executeBatch(systemMsg);
			// 添加用户到工作计划
			new NewWorkDAO().addUserForProjectNewWork(loginUserId, item
					.getWorkItemID(), Integer.valueOf(id + ""), manager);
			// 处理富文本
			manager.updateClob4Oracle(richTextMap);
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		// The id is a long cast to int, so an id above Integer.MAX_VALUE would wrap to a different
		// number.
		return (int) id;
	}

	/**
	 * Returns the next sequence key for a project placed under newParentProjectId. Root keys are
	 * four digits; each level appends a four-digit child number to the parent's key, so the key of
	 * any project starts with the keys of all its ancestors. Errors are rethrown as a new
	 * Exception carrying only the message.
	 */
	public String newSequenceKey(DBManager manager, long newParentProjectId)
			throws Exception {
		Iterator ie3;
		try {
			// Root case: only four-character keys are roots, so the next root is the highest one
			// plus 1, for example 1003 gives 1004.
			if (newParentProjectId == 0L) {
				String sql = "select max(sequencekey) sequencekey from pj_baseinfo where length(sequencekey)=4";
				ie3 = manager.executeQueryVector3(sql).iterator();
				if (ie3.hasNext()) {
					Hashtable temp = (Hashtable) ie3.next();
					// When the aggregate comes back as an empty string (no root key exists yet)
					// the first root key is 1000.
					if (((String) temp.get("SEQUENCEKEY")).equals("")) {
						return "1000";
					}
					return String.valueOf(Long.parseLong((String) temp
							.get("SEQUENCEKEY")) + 1L);
				}
				// Reached only when the query returns no row at all; the caller then gets "".
				return "";
			}

			// Child case: sorting the sibling keys descending puts the highest one first; its last
			// four digits are the child number to increment.
			String sql = "select sequenceKey from pj_baseinfo where parentprojectid="
					+ newParentProjectId + " order by sequencekey desc ";
			ie3 = manager.executeQueryVector3(sql).iterator();
			if (ie3.hasNext()) {
				Hashtable hash = (Hashtable) ie3.next();
				String maxsequenceKey = hash.get("sequenceKey".toUpperCase())
						.toString();
				int slen = maxsequenceKey.length();

				// Example: highest sibling 10030007 gives maxInt 7, incremented to 8, then padded
				// below to 10030008.
				int maxInt = Integer
						.parseInt(maxsequenceKey.substring(slen - 4));
				maxInt++;
				String str = "";
				// Pads the new child number back to four digits. A highest sibling ending in 9999
				// gives 10000, which is appended as five digits.
				if (maxInt < 10)
					str = maxsequenceKey.substring(0, slen - 4) + "000"
							+ maxInt;
				else if ((maxInt < 100) && (maxInt >= 10))
					str = maxsequenceKey.substring(0, slen - 4) + "00" + maxInt;
				else if ((maxInt < 1000) && (maxInt >= 100))
					str = maxsequenceKey.substring(0, slen - 4) + "0" + maxInt;
				else
					str = maxsequenceKey.substring(0, slen - 4) + "" + maxInt;
				return str;
			}

			// First child of its parent: the parent's key plus 0001, for example parent 1003 gives
			// 10030001.
			sql = "select sequenceKey from pj_baseinfo where projectID="
					+ newParentProjectId;
			return manager.executeQueryString(sql) + "0001";

		} catch (SQLException sqle) {
			throw new Exception(sqle.getMessage());
		} catch (Exception se) {
			throw new Exception(se.getMessage());
		}
	}

	/**
	 * Updates one project identified by item.getEntityID(). System fields become col = value pairs
	 * for one pj_baseinfo UPDATE, custom fields for one UPDATE of the type's field table, and
	 * roleID fields replace the project's access rows. If the parent changed, the project and its
	 * subtree are re-keyed. Re-keying, the batch and the commit run with auto-commit off, and rich
	 * text is written last.
	 */
	public void uptPro(DBManager manager, WorkItemFormVO item, int loginUserId)
			throws Exception {
		List sqlList = new ArrayList();
		HashMap richTextMap = new HashMap();
		List projectAccessList = new ArrayList();
		try {
			StringBuffer names = new StringBuffer();
			StringBuffer values = new StringBuffer();
			int newParentId = -1;
			String parentID = "";
			String fldTableName = getObjectFieldTableName(manager, item
					.getWorkItemID());
			List fieldList = item.getFieldList();
			// Template for one assignment: a quoted value replaces [fieldValue] inside the quotes,
			// while a bare number, to_date call or null replaces '[fieldValue]' including the
			// quotes.
			String sqlSlave = "[fieldName] = '[fieldValue]'";
			String userEntityid = "";
			Date date = new Date();
			for (int i = 0; i < fieldList.size(); i++) {
				WorkItemFieldVO field = (WorkItemFieldVO) fieldList.get(i);

				if (field.getSystype() == 1) {
					// A delete of the project's access rows for roles whose namedrole is 0 is
					// queued for every system field. The access inserts are appended only after
					// the loop, so the deletes always run first and a repeated delete removes
					// nothing more.
					sqlList
							.add("delete from PJ_PROJECTACCESS where projectid="
									+ String
											.valueOf(item.getEntityID()
													+ " and roleid in (select roleid from org_role where namedrole=0)"));
					if (field.getName().startsWith("roleID")) {
						String rID = field.getName().substring(6,
								field.getName().length());
						String value = field.getValue();
						String accessTypeStr;
						accessTypeStr = manager
								.executeQueryString("select max(accesslevel) from org_roleaccess where roleid='"
										+ rID + "'");// 查询最高权限
						// Unlike addPro, a role with no access level is stored with level 0
						// instead of being skipped, so only an empty user value prevents the row.
						if ((accessTypeStr == null)
								|| ("".equals(accessTypeStr))) {
							accessTypeStr = "0";
						}
						if ((value == null) || (value.trim().length() == 0)
								|| (accessTypeStr == null)
								|| (accessTypeStr.trim().length() == 0)) {
							continue;// 不插入权限
						}
						StringBuffer sql = new StringBuffer();
						sql
								.append("insert into PJ_PROJECTACCESS (projectid,roleid,accesstype,modifyperson,modifydate,userid) ");
						sql.append(" values ");
						sql.append("('"
								+ String.valueOf(item.getEntityID()) + "'");// 项目ID
						sql.append(",'" + rID + "'");// 角色ID
						sql.append(",'" + accessTypeStr + "'");// 权限级别
						sql.append(",'" + String.valueOf(loginUserId) + "'");// 操作者
						sql.append("," + DateUtil.convertDate(date));// 操作时间
						sql.append(",'" + field.getValue() + "')");// 用户ID
						projectAccessList.add(sql.toString());
						continue;// 不需要继续循环
					}
					// Not pj_baseinfo columns; leaving them out keeps the UPDATE from naming
					// missing columns.
					if (("owner".equals(field.getName()))
							|| ("indicator".equals(field.getName()))
							|| ("phaseid".equals(field.getName()))) {// 不更新owner字段，由于项目中没有实际回去owen字段，indicator,phase
						continue;
					}

					// Percent fields take a bare number: completepercent 50 gives completepercent
					// = 50, and an empty value gives 0.
					if (("completepercent".equalsIgnoreCase(field.getName()))
							|| ("parascompletepercent"
									.equalsIgnoreCase(field.getName()))) {// 完成百分比
						if (!names.toString().equals("")) {
							names.append(",");
						}

						if ((field.getValue() != null)
								&& (field.getValue().length() > 0)) {
							names.append(sqlSlave.replace("[fieldName]", field
									.getName()).replace("'[fieldValue]'",
									field.getValue()));
						} else {
							names.append(sqlSlave.replace("[fieldName]", field
									.getName()).replace("'[fieldValue]'", "0"));
						}
						continue;
					}

					// Date fields become to_date calls, or SQL null when empty, so clearing a date
					// clears the column.
					if (("actualenddate".equalsIgnoreCase(field.getName()))
							|| ("parasactualenddate".equalsIgnoreCase(field
									.getName()))) {// 实际完成时间
						if (!names.toString().equals("")) {
							names.append(",");
						}

						if ((field.getValue() != null)
								&& (field.getValue().length() > 0)) {
							names
									.append(sqlSlave
											.replace("[fieldName]",
													field.getName())
											.replace(
													"'[fieldValue]'",
													"to_date('"
															+ field.getValue()
															+ "','yyyy-MM-dd HH24:mi:ss')"));
						} else {
							names.append(sqlSlave.replace("[fieldName]", field
									.getName()).replace("'[fieldValue]'",
									"null"));
						}
						continue;
					}

					if (("actualstartdate".equalsIgnoreCase(field.getName()))
							|| ("parasactualstartdate".equalsIgnoreCase(field
									.getName()))) {// 实际开始时间
						if (!names.toString().equals("")) {
							names.append(",");
						}
						if ((field.getValue() != null)
								&& (field.getValue().length() > 0)) {
							names
									.append(sqlSlave
											.replace("[fieldName]",
													field.getName())
											.replace(
													"'[fieldValue]'",
													"to_date('"
															+ field.getValue()
															+ "','yyyy-MM-dd HH24:mi:ss')"));
						} else {
							names.append(sqlSlave.replace("[fieldName]", field
									.getName()).replace("'[fieldValue]'",
									"null"));
						}
						continue;
					}

					// Fields with the paras prefix are not updated here, unlike in addPro, apart
					// from the percent and date ones handled above.
					if (!field.getName().startsWith("paras")) {
						if (!names.toString().equals("")) {
							names.append(",");
						}

						if ((field.getDataType() == 8)
								&& (!field.getValue().equals(""))) {
							names
									.append(sqlSlave
											.replace("[fieldName]",
													field.getName())
											.replace(
													"'[fieldValue]'",
													"to_date('"
															+ field.getValue().replace("'", "''")
															+ "','yyyy-MM-dd HH24:mi:ss')"));
						} else {
							// Only records the requested parent; the parentprojectid assignment
							// itself is appended below like any other field. A blank value means
							// 0, top level.
							if ("parentprojectid".equals(field.getName())) {
								parentID = field.getValue();
								if ((parentID == null)
										|| (parentID.trim().length() == 0)) {
									parentID = "0";
								}
								newParentId = Integer.parseInt(parentID);
							}
							if ("departmentname".equals(field.getName())) {
								field.getValue();
							}
							// Quoted assignment with embedded quotes doubled, for example
							// projectname = 'O''Brien'.
							names
									.append(sqlSlave
											.replace("[fieldName]",
													field.getName())
											.replace("[fieldValue]",
													field.getValue().replace("'", "''")));
						}
					}
				} else {
					// Custom fields follow the same template; values gets a comma before every
					// pair except the first.
					if (!values.toString().equals("")) {
						values.append(",");
					}

					if ((field.getDataType() == 8)
							&& (!field.getValue().equals("")))
						values.append(sqlSlave.replace("[fieldName]",
								field.getName()).replace("'[fieldValue]'",
								"to_date('" + field.getValue()
										+ "','yyyy-MM-dd HH24:mi:ss')"));
					else if (field.getDataType() == 30) {
						// 富文本字段先占位，内容随后写入
						UeditorUtil.getRichTextMap(fldTableName, field.getName(),
								" where itemid = " + item.getEntityID(),
								field.getValue(), richTextMap);
						// Writes the rich-text placeholder expression now; the text itself is
						// written after the commit through richTextMap, keyed to where itemid =
						// the project id.
						values.append(sqlSlave.replace("[fieldName]",
								field.getName()).replace("'[fieldValue]'",
								UeditorUtil.getInsertFun(Environment
										.getInstance()
										.getParameter("jdbc.dbtype")
										.getValue())));
					} else {
						values.append(sqlSlave.replace("[fieldName]",
								field.getName()).replace("[fieldValue]",
								field.getValue().replace("'", "''")));
					}
				}

			}

			// Always sets modifyperson and modifydate along with the changed fields.
			sqlSlave = "UPDATE pj_baseinfo SET modifyperson = [modifyperson],modifydate = [modifydate], [values] WHERE projectid = '[idValue]'";
			String sql;
			// No system fields means no pj_baseinfo UPDATE at all, so the modify user and date
			// stay unchanged in that case.
			if (!names.toString().equals("")) {
				sql = sqlSlave.replace("[values]", names.toString())
						.replace("[idValue]", String.valueOf(item.getEntityID()))
						.replace("[modifyperson]",
								String.valueOf(loginUserId)).replace(
								"[modifydate]", DateUtil.convertDate(date));
				sqlList.add(sql);
				log.info("更新信息[sql]：" + sql);
			}

			// Projects with no custom row yet get an empty one inserted first, queued before the
			// UPDATE below, so the UPDATE has a row to change.
			int rid = manager.executeQueryInt("select count(*) from "
					+ fldTableName + " where itemid="
					+ String.valueOf(item.getEntityID()));
			if (rid == 0) {
				sqlList.add("insert into " + fldTableName + " (ITEMID)values('"
						+ item.getEntityID() + "')");
			}

			sqlSlave = "UPDATE fldtable SET [values] WHERE itemid = '[idValue]'";
			sqlSlave = sqlSlave.replace("fldtable", fldTableName);
			if (!values.toString().equals("")) {
				sql = sqlSlave.replace("[values]", values.toString()).replace(
						"[idValue]", String.valueOf(item.getEntityID()));
				sqlList.add(sql);
				log.info("更新项目信息[sql]：" + sql);
			}

			// The old parent is read before anything is written, so the comparison below sees the
			// stored value.
			int oldPrentId = manager
					.executeQueryInt("select parentprojectid from pj_baseinfo where projectid="
							+ item.getEntityID());
			// From here the re-keying updates, the batch and the commit form one unit of work on
			// this connection.
			manager.setAutoCommit(false);
			// Re-keys only when a parentprojectid field was sent and its value differs from the
			// stored parent; newParentId stays -1 when the field is absent.
			if ((newParentId != -1) && (oldPrentId != newParentId)) {
				String newSequenceKey = newSequenceKey(manager, newParentId);
				String oldSeqKey = manager
						.executeQueryString("select sequencekey from pj_baseinfo where projectid="
								+ item.getEntityID());
				manager
						.update("update pj_baseinfo set sequencekey="
								+ newSequenceKey + " where projectid="
								+ item.getEntityID());
				// 项目子结点
				StringBuffer sqlProject = new StringBuffer();
				// Every row whose key starts with the old key gets the new prefix: with old key
				// 10020003 and new key 10050001, descendant 100200030004 becomes 10050001 plus
				// substr from position 9, giving 100500010004.
				sqlProject.append("update pj_baseinfo set sequencekey='");
				sqlProject
						.append(newSequenceKey)
						.append("'||substr(sequencekey,")
						.append(oldSeqKey.length() + 1)
						.append(",length(sequencekey)) where sequencekey like '")
						.append(oldSeqKey).append("%'");
				manager.update(sqlProject.toString());
				// Runs the statement that SequenceKeyTools builds from the old key against
				// pj_baseinfo, after both prefix updates.
				manager
						.update(new SequenceKeyTools().updateSequenceKey(
								manager, oldSeqKey, "pj_baseinfo"));
			}
			// 项目权限
			for (int j = 0; j < projectAccessList.size(); j++) {
				// Appended after the loop's delete statements, so the new access rows are inserted
				// only after the old ones are removed.
				sqlList.add(projectAccessList.get(j));
			}
			manager.executeBatch(sqlList);

			// Commits the re-keying and the whole batch together, then restores auto-commit for
			// later users of the manager.
			manager.commit();
			manager.setAutoCommit(true);

			// Rich text is written after the commit, so it always targets a custom row that has
			// been committed.
			manager.updateClob4Oracle(richTextMap);
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}

	/**
	 * Returns only the number of undeleted projects that match projectCondition and, when given,
	 * extraCondition; the panel uses it instead of loading rows.
	 */
	private int readAsVector4Panel(DBManager manager, int objectType,
			String projectCondition, String extraCondition) throws Exception {
		String quickFilter = "";
		StringBuffer sqlBuffer = new StringBuffer();

		sqlBuffer.append("select count(pj.projectid) as rowTotal");

		sqlBuffer.append(" from pj_baseinfo pj");
		sqlBuffer.append(" where ").append(" pj.delflag=0 "
				+ projectCondition);

		sqlBuffer.append(quickFilter);
		// extraCondition is skipped when null, the text "null" or blank; otherwise it must begin
		// with its own " and ".
		if ((extraCondition != null) && (!extraCondition.equals("null"))
				&& (extraCondition.trim().length() != 0)) {
			sqlBuffer.append(extraCondition);
		}
		log.info("项目列表[sql]：" + sqlBuffer.toString());
		return manager.executeQueryInt(sqlBuffer.toString());
	}

	/**
	 * Builds the full project list query, stores the unpaged count in rowTotla and returns one
	 * page of rows as Hashtables keyed by upper-case column name. The query nests three levels:
	 * the base projection of pj_baseinfo with lookups, joins to indicator, department and
	 * indicator-view tables, and an outer join to the entity's custom-field view.
	 */
	private Vector readAsVector(DBManager manager, int entityID, int a_start,
			int a_rowcount, String a_sortColumn, String a_sortType,
			Hashtable searchParameters, String projectCondition,
			String extraCondition, String searchType, String treeViewId)
			throws Exception {
		String quickFilter = "";
		String STATIDS = "-1";
		StringBuffer sb = new StringBuffer();
		// STATIDS lists the status ids with flag 2 for object types 0, 1 and 4 behind a leading
		// -1: statuses 7 and 9 give "-1,7,9". A quick search excludes projects in those statuses.
		sb
				.append("select statid from  workprocess_stat ps where ps.flag=2 and ps.objectid in (0,1,4) and delflag = 0 ");
		Vector vStat = manager.executeQueryVector3(sb.toString());
		for (int i = 0; i < vStat.size(); i++) {
			Hashtable statHt = (Hashtable) vStat.get(i);
			STATIDS = STATIDS + "," + statHt.get("STATID").toString();
		}
		if ("quickSearch".equals(searchType)) {
			quickFilter = " and pj.currentstatus not in (" + STATIDS + ")";
		}

		// owner and ownerid come from the project's access rows whose role has principal = 1.
		StringBuffer clo1 = new StringBuffer();
		clo1.append("(select u.userName from pj_projectAccess pa,org_userInfo u");
		clo1.append(" where roleID in (select roleID from org_role where principal = 1 and delFlag = 0)");
		clo1.append(" and pa.projectID=pj.projectID and u.userID = pa.userID) as owner");

		StringBuffer clo2 = new StringBuffer();
		clo2.append("(select u.userid from pj_projectAccess pa,org_userInfo u");
		clo2.append(" where roleID in (select roleID from org_role where principal = 1 and delFlag = 0)");
		clo2.append(" and pa.projectID=pj.projectID and u.userID = pa.userID) as ownerid");

		StringBuffer pjItem = new StringBuffer();
		// The department name is exposed under the alias departmentid, so list cells show the
		// name; the inner departmentid2 keeps the numeric id for the join.
		pjItem.append("select pj.*,dpt.departmentname,dpt.departmentname departmentid");
		pjItem
				.append(",pi.riskindicator||'_'||pi.scheduleindicator||'_'||pi.costindicator||'_'||pi.benefitindicator as indicator,pi.riskindicator,pi.scheduleindicator,pi.costindicator,pi.benefitindicator");
		pjItem
				.append(",pjiv.reswork,pjiv.estimatework,pjiv.planwork,pjiv.actualwork,pjiv.forcastwork,pjiv.plantotalcost,pjiv.planmancost,pjiv.plannotmancost,pjiv.actualtotalcost,pjiv.actualmancost,pjiv.actualnotmancost,pjiv.plandur,pjiv.estimateplan,pjiv.estimateforcast,pjiv.planactual,pjiv.planforcast,pjiv.planres");
		pjItem.append(" from(");
		pjItem
				.append("select pj.projectid,pj.departmentid as departmentid2,decode(type,0,'项目群组',1,'项目','')projecttype,pj.actualstartdate,pj.actualenddate,pj.modifydate")
				.append(",pj.remark,pj.requirestartdate,pj.requireenddate,pj.startyear,pj.projectname,pj.type")
				.append(",(select ph.phasename from pj_phase ph where ph.projectid=pj.projectid and ph.phaseid=pj.phaseid and ph.delflag=0)phaseidname")
				.append(",(select ou.username from org_userinfo ou where ou.userid = pj.modifyperson and ou.delflag=0) modifyperson")
				.append(",(select ws.statname from workprocess_stat ws where ws.objectid=pj.type and ws.statid = pj.currentstatus and ws.delflag=0)currentstatusname,pj.currentstatus")
				.append(",(select statname from workprocess_stat cp where pj.currentstatus=cp.statid and pj.type=cp.objectid) as statusname ,pj.score,pj.rank,pj.description,")
				.append("(select statname from workprocess_stat cp where cp.statid=(select pp.currentstatus from pj_baseinfo pp where pp.projectid=pj.parentprojectid) and cp.objectid=1) as pstatusname ,")
				.append("(select wp.classname from workprocess wp where wp.objectid = pj.type and wp.classid = pj.projectstatusid) projectstatusidname,pj.projectstatusid,")
				.append("(select PARANAME from CFG_DICTIONARYPARA where PARATYPENAME='PJ_PROPERTY_PRIORITY' and  PARAVALUE=pj.prioritytypeid and delflag=0) prioritytypeid, ")
				.append("pj.planstartdate,pj.planenddate,pj.projectcode,pj.sequenceKey,pj.completePercent,")
				.append("(select phasename from pj_phase where currentphase=1 and delflag=0 and projectid=pj.projectid) phaseid,")
				.append(clo1.toString() + ",").append(clo2.toString())
				.append(",(select projectname from pj_baseinfo where projectid=pj.parentprojectid and delflag=0) parentprojectid")
				.append(" from pj_baseinfo pj ")
				.append(" where pj.delflag=0 " + projectCondition).append(
						quickFilter).append(") pj");

		// The indicator string joins the four indicators with underscores in the order risk,
		// schedule, cost, benefit, for example 0_2_0_1.
		pjItem
				.append(" left join pj_indicatorinfo pi on pj.projectid=pi.projectid")
				.append(
						" left join dpt_department dpt on pj.departmentid2=dpt.departmentid")
				.append(" left join pj_indicator_view pjiv on pj.projectid=pjiv.projectid ");

		StringBuffer sqlBuffer = new StringBuffer();
		// The custom-field view for this entity is joined on itemid, so its columns appear in each
		// row next to the project columns.
		EntityFileSupporter extraFile = new EntityFileSupporter(entityID);
		sqlBuffer.append("select *");
		sqlBuffer.append(" from (" + pjItem.toString() + ") wi " + " left join ("
				+ extraFile.entityExtraView()
				+ ") pjf on wi.projectid = pjf.itemid");
		sqlBuffer.append(" where 1=1 ");
		// Search conditions and extraCondition refer to the outer alias wi or to bare column
		// names, since they are applied after all joins.
		makeSearchCondition(searchParameters, sqlBuffer);
		if ((extraCondition != null) && (!extraCondition.equals("null"))
				&& (extraCondition.trim().length() != 0)) {
			sqlBuffer.append(extraCondition);
		}

		// The count wraps the query before ORDER BY is added, so sorting never affects it.
		StringBuffer coutAll = new StringBuffer();
		coutAll.append("select count(1) as rowTotal from (").append(
				sqlBuffer.toString()).append(")");
		// Tree views always sort by project name; otherwise the caller's sort column and direction
		// are used, or sequencekey, which lists each parent just before its subtree.
		if ("".equals(treeViewId)) {
			if (!a_sortColumn.equals("")) {
				sqlBuffer.append(" order by " + a_sortColumn + " " + a_sortType);
			} else {
				sqlBuffer.append(" order by sequencekey");
			}
		} else {
			sqlBuffer.append(" order by projectname");
		}

		log.info("项目列表[sql]：" + sqlBuffer.toString());
		rowTotla = manager.executeQueryInt(coutAll.toString());
		// executeQueryVector4 returns only the rows from a_start for a_rowcount, while rowTotla
		// keeps the total for the pager.
		return manager.executeQueryVector4(sqlBuffer.toString(), a_start,
				a_rowcount);

	}

	/**
	 * Convenience overload that calls the main version with a null flag.
	 */
	public ArrayList getProjectViewNewData(DBManager manager,
			WorkitemView workItemView, int a_start, int a_rowCount,
			String a_sortColumn, String a_sortType, Hashtable searchField,
			Hashtable searchParameters, String projectCondition,
			String extraCondition, String searchType,
			HashMap<String, Object> map) throws Exception {
		return getProjectViewNewData(manager, workItemView, a_start, a_rowCount,
				a_sortColumn, a_sortType, searchField, searchParameters,
				projectCondition, extraCondition, searchType, map, null);
	}

	/**
	 * Returns one page of projects, each as a list of WorkitemFormField cells. Every row starts
	 * with fixed cells (sequence key, name, indicator, status, category, type, id, _id and _parent
	 * for tree display) followed by the view's fields. A treeViewID in map switches to that tree
	 * view's field list, relabels cells with the field description and lets TreeViewRunDAO add its
	 * own cells. The row count is left in rowTotla.
	 */
	public ArrayList getProjectViewNewData(DBManager manager,
			WorkitemView workItemView, int a_start, int a_rowCount,
			String a_sortColumn, String a_sortType, Hashtable searchField,
			Hashtable searchParameters, String projectCondition,
			String extraCondition, String searchType,
			HashMap<String, Object> map, String flag) throws Exception {
		ArrayList projectNewList = new ArrayList();
		int entityID = workItemView.getEntityid();
		Set dateList = new HashSet(0);
		dateList.add("modifydate");
		dateList.add("requirestartdate");
		dateList.add("requireenddate");
		dateList.add("planstartdate");
		dateList.add("planenddate");
		dateList.add("actualstartdate");
		dateList.add("actualenddate");

		try {
			// map must not be null; an absent or null treeViewID means an ordinary view.
			String treeViewId = map.get("treeViewID") == null ? "" : map.get(
					"treeViewID").toString();
			TreeViewRunDAO treeViewRunDAO = null;
			List itemList = null;
			if ("".equals(treeViewId)) {
				itemList = workItemView.getFieldList();
			} else {
				treeViewRunDAO = new TreeViewRunDAO(manager);
				itemList = treeViewRunDAO.getEntityViewField(treeViewId, String
						.valueOf(entityID));
			}

			Vector v = readAsVector(manager, entityID, a_start, a_rowCount,
					a_sortColumn, a_sortType, searchParameters,
					projectCondition, extraCondition, searchType, treeViewId);
			// The count flag returns the raw rows without building cells; rowTotla has still been
			// set by readAsVector.
			if ((flag != null) && (flag.equals("workPanelProCount"))) {
				return new ArrayList(v);
			}
			Iterator itera = v.iterator();

			while (itera.hasNext()) {
				Hashtable temp = (Hashtable) itera.next();
				// The project id is kept to pass to addTreeViewField for this row.
				String treeViewID = temp.get("PROJECTID").toString();
				LinkedHashMap targetList = new LinkedHashMap();

				// These fixed cells read their columns with toString, so each of those columns
				// must be present in every row.
				WorkitemFormField seqField = new WorkitemFormField();
				seqField.setDisplayName("序列ID");
				seqField.setName("sequencekey");
				seqField.setValue(temp.get("SEQUENCEKEY").toString());
				seqField.setWidth("80");
				targetList.put(seqField.getName(), seqField);

				WorkitemFormField proName = new WorkitemFormField();
				proName.setDisplayName("项目名称");
				proName.setName("projectname");
				proName.setValue(temp.get("PROJECTNAME").toString());
				proName.setWidth("80");
				targetList.put(proName.getName(), proName);

				WorkitemFormField indicator = new WorkitemFormField();
				indicator.setDisplayName("flag");
				indicator.setName("indicator");
				indicator.setValue(temp.get("INDICATOR").toString());
				indicator.setWidth("80");
				targetList.put(indicator.getName(), indicator);

				WorkitemFormField statusField = new WorkitemFormField();
				statusField.setDisplayName("状态");
				statusField.setName("currentstatusname");
				statusField.setValue(temp.get("CURRENTSTATUSNAME").toString());
				statusField.setWidth("80");
				targetList.put(statusField.getName(), statusField);

				WorkitemFormField classnameField = new WorkitemFormField();
				classnameField.setDisplayName("类别");
				classnameField.setName("projectstatusidname");
				classnameField.setValue(temp.get("PROJECTSTATUSIDNAME")
						.toString());
				classnameField.setWidth("80");
				targetList.put(classnameField.getName(), classnameField);

				WorkitemFormField typeField = new WorkitemFormField();
				typeField.setDisplayName("flag");
				typeField.setName("type");
				typeField.setValue(temp.get("TYPE").toString());
				typeField.setWidth("80");
				targetList.put(typeField.getName(), typeField);

				WorkitemFormField proid = new WorkitemFormField();
				proid.setDisplayName("记录ID");
				proid.setName("projectid");
				proid.setValue(temp.get("PROJECTID").toString());
				proid.setWidth("80");
				targetList.put(proid.getName(), proid);

				// 无限树
				WorkitemFormField level = new WorkitemFormField();
				// 设置显示名称
				level.setDisplayName("记录_ID");
				// 设置内部域名
				level.setName("_id");
				level.setValue(temp.get("PROJECTID").toString());
				level.setWidth("80");
				targetList.put(level.getName(), level);

				WorkitemFormField parentId = new WorkitemFormField();
				parentId.setDisplayName("记录_parent");
				parentId.setName("_parent");
				parentId.setWidth("80");
				// A parent value of "0" is shown as the text "null" so the tree renders the row at
				// the top level.
				if ("0".equals(temp.get("PARENTPROJECTID").toString())) {
					parentId.setValue("null");
				} else {
					parentId.setValue(temp.get("PARENTPROJECTID").toString());
				}
				targetList.put(parentId.getName(), parentId);

				for (int j = 0; j < itemList.size(); j++) {
					WorkitemFormField field = (WorkitemFormField) itemList
							.get(j);
					// In an ordinary view, fields already present as fixed cells are not repeated;
					// in a tree view every field is written, and putting an existing key replaces
					// the cell but keeps its first position in the LinkedHashMap.
					if ((!targetList.containsKey(field.getName()))
							|| (!"".equals(treeViewId))) {
						WorkitemFormField proItem = new WorkitemFormField();
						proItem.setDisplayName(field.getDisplayName());
						proItem.setName(field.getName());
						proItem.setWidth(field.getWidth());

						// MapUtils returns "" when the row lacks the column, so view fields absent
						// from the query give empty cells instead of failing.
						String fieldValue = MapUtils.getString(temp, field
								.getName().toUpperCase(), "");
						// searchField must hold every view field name; a missing entry fails on
						// getType with NullPointerException, which is logged and rethrown.
						WorkitemField workitemField = (WorkitemField) searchField
								.get(field.getName());
						WorkitemFieldType dataType = workitemField.getType();
						// Non-empty dates, by datatype 8 or by name, are reformatted through
						// DateUtil.convertStringToString2; other values are shown as stored.
						if (((dataType.getDatatype() == 8) || (dateList
								.contains(field.getName())))
								&& (!"".equals(fieldValue))) {
							proItem.setValue(DateUtil
									.convertStringToString2(fieldValue));
						} else {
							proItem.setValue(fieldValue);
						}

						// In tree views the status and category ids are replaced by their names
						// taken from the joined name columns.
						if (!"".equals(treeViewId)) {
							if ("currentstatus".equals(field.getName())) {
								proItem.setValue(temp.get("CURRENTSTATUSNAME")
										.toString());
							}
							if ("projectstatusid".equals(field.getName())) {
								proItem.setValue(temp.get(
										"PROJECTSTATUSIDNAME").toString());
							}
						}

						// Custom fields (systype 0) get their display value from
						// EntityUtils.setEntityListFieldValue, which receives the row and the
						// upper-case column name.
						if (workitemField.getSystype() == 0) {// 自定义转义
							EntityUtils.setEntityListFieldValue(dataType,
									proItem, manager, temp, field.getName()
											.toUpperCase(), entityID, proItem);
						}

						if (!"".equals(treeViewId)) {// 若是来自视图，则使用别名默认为字段名
							proItem.setName(field.getDescription());
						}

						targetList.put(field.getName(), proItem);
					}
				}

				if (!"".equals(treeViewId)) {
					treeViewRunDAO.addTreeViewField(treeViewID, targetList,
							entityID, map);
				}
				// The cells are copied in LinkedHashMap insertion order, so the fixed cells always
				// come first.
				projectNewList.add(new ArrayList(targetList.values()));
			}
			return projectNewList;
		} catch (SQLException SQLEx) {
			SQLEx.printStackTrace();
			log.fatal(SQLEx.getMessage());
			throw SQLEx;
		} catch (Exception Ex) {
			Ex.printStackTrace();
			log.fatal(Ex.getMessage());
			throw Ex;
		}
	}

	/**
	 * Thin wrapper around readAsVector4Panel that logs and rethrows failures; objectType is passed
	 * through.
	 */
	public int getProjectViewNewData4Panel(DBManager manager, int objectType,
			String projectCondition, String extraCondition) throws Exception {
		int totalCount = 0;
		try {
			return readAsVector4Panel(manager, objectType, projectCondition,
					extraCondition);
		} catch (SQLException SQLEx) {
			SQLEx.printStackTrace();
			log.fatal(SQLEx.getMessage());
			throw SQLEx;
		} catch (Exception Ex) {
			Ex.printStackTrace();
			log.fatal(Ex.getMessage());
			throw Ex;
		}
	}

	/**
	 * List query that builds the base projection and joins in one level, joins the custom table
	 * only for entity 0 or 1, and orders each row's cells by the row's column-key enumeration
	 * rather than by the view. The count is run after the page has been read and stored in
	 * rowTotla.
	 */
	public ArrayList getProjectViewNewData111(DBManager manager,
			WorkitemView workItemView, int a_start, int a_rowCount,
			String a_sortColumn, String a_sortType, Hashtable searchField,
			Hashtable searchParameters, String projectCondition,
			String extraCondition, String searchType) throws Exception {
		HashMap map = new HashMap();
		ArrayList projectNewList = new ArrayList();
		int entityID = workItemView.getEntityid();
		List itemList = workItemView.getFieldList();
		StringBuffer sb = null;
		StringBuffer sql = new StringBuffer();
		List datelist = new ArrayList(0);
		datelist.add("modifydate");
		datelist.add("requirestartdate");
		datelist.add("requireenddate");
		datelist.add("planstartdate");
		datelist.add("planenddate");
		datelist.add("actualstartdate");
		datelist.add("actualenddate");
		String quickFilter = "";
		String STATIDS = "-1";
		sb = new StringBuffer();
		// Same closed-status list as in readAsVector: flag 2 statuses for object types 0, 1 and 4
		// after a leading -1.
		sb
				.append("select statid from  workprocess_stat ps where ps.flag=2 and ps.objectid in (0,1,4) and delflag = 0 ");
		Vector vStat = manager.executeQueryVector3(sb.toString());
		for (int i = 0; i < vStat.size(); i++) {
			Hashtable statHt = (Hashtable) vStat.get(i);
			STATIDS = STATIDS + "," + statHt.get("STATID").toString();
		}
		if ("quickSearch".equals(searchType)) {
			quickFilter = " and pj.currentstatus not in (" + STATIDS + ")";
		}

		// 项目查询条件
		StringBuffer pjItem = new StringBuffer();
		StringBuffer clo1 = new StringBuffer();
		clo1.append("(select u.userName from pj_projectAccess pa,org_userInfo u");
		clo1.append(" where roleID in (select roleID from org_role where principal = 1 and delFlag = 0)");
		clo1.append(" and pa.projectID=pj.projectID and u.userID = pa.userID) as owner");

		StringBuffer clo2 = new StringBuffer();
		clo2.append("(select u.userid from pj_projectAccess pa,org_userInfo u");
		clo2.append(" where roleID in (select roleID from org_role where principal = 1 and delFlag = 0)");
		clo2.append(" and pa.projectID=pj.projectID and u.userID = pa.userID) as ownerid");

		pjItem
				.append("select pj.projectid,pj.departmentid as departmentid2,decode(type,0,'项目群组',1,'项目','')projecttype,pj.actualstartdate,pj.actualenddate,pj.modifydate,pjiv.reswork,pjiv.estimatework,pjiv.planwork,pjiv.actualwork,pjiv.forcastwork,pjiv.plantotalcost,pjiv.planmancost,pjiv.plannotmancost,pjiv.actualtotalcost,pjiv.actualmancost,pjiv.actualnotmancost,pjiv.plandur,pjiv.estimateplan,pjiv.estimateforcast,pjiv.planactual,pjiv.planforcast,pjiv.planres")
				.append(",pj.remark,pj.requirestartdate,pj.requireenddate,pj.startyear,pj.projectname,pj.type")
				.append(",(select ph.phasename from pj_phase ph where ph.projectid=pj.projectid and ph.phaseid=pj.phaseid and ph.delflag=0)phaseidname")
				.append(",(select ou.username from org_userinfo ou where ou.userid = pj.modifyperson and ou.delflag=0) modifyperson")
				.append(",(select departmentname from dpt_department dd where dd.departmentid=pj.departmentid and dd.delflag=0) departmentid")
				.append(",(select ws.statname from workprocess_stat ws where ws.objectid=pj.type and ws.statid = pj.currentstatus and ws.delflag=0)currentstatusname,pj.currentstatus")
				.append(",(select statname from workprocess_stat cp where pj.currentstatus=cp.statid and pj.type=cp.objectid) as statusname ,pj.score,pj.rank,pj.description,")
				.append("(select statname from workprocess_stat cp where cp.statid=(select pp.currentstatus from pj_baseinfo pp where pp.projectid=pj.parentprojectid) and cp.objectid=1) as pstatusname ,")
				.append("(select wp.classname from workprocess wp where wp.objectid = pj.type and wp.classid = pj.projectstatusid) projectstatusidname,pj.projectstatusid,")
				.append("(select PARANAME from CFG_DICTIONARYPARA where PARATYPENAME='PJ_PROPERTY_PRIORITY' and  PARAVALUE=pj.prioritytypeid and delflag=0) prioritytypeid, ")
				.append("pj.planstartdate,pj.planenddate,pj.projectcode,pj.sequenceKey,pj.completePercent,")
				.append("(select phasename from pj_phase where currentphase=1 and delflag=0 and projectid=pj.projectid) phaseid,")
				.append("pi.riskindicator||'_'||pi.scheduleindicator||'_'||pi.costindicator||'_'||pi.benefitindicator as indicator,pi.riskindicator,pi.scheduleindicator,pi.costindicator,pi.benefitindicator,")
				.append(
						clo1.toString()
								+ ",dpt.departmentname,")
				.append(
						clo2.toString())
				.append(
						",(select projectname from pj_baseinfo where projectid=pj.parentprojectid and delflag=0) parentprojectid")
				.append(" from pj_baseinfo pj")
				.append(
						" left join pj_indicatorinfo pi on pj.projectid=pi.projectid")
				.append(
						" left join dpt_department dpt on pj.departmentid=dpt.departmentid")
				.append(
						" left join indicator_rpt ir on ir.objecttype=1 and ir.objectid=pj.projectid left join pj_indicator_view pjiv on pj.projectid=pjiv.projectid where ")
				.append(" pj.delflag=0 " + projectCondition).append(
						quickFilter);
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("select *");
		String fileSql = "";
		// Entity 0 joins pjgrp_field and entity 1 joins pj_field; any other entity gets no custom
		// join.
		if (entityID == 0) {
			fileSql = " left join pjgrp_field pjf on wi.projectid=pjf.itemid ";
		} else if (entityID == 1) {
			fileSql = " left join pj_field pjf on wi.projectid=pjf.itemid ";
		}
		sqlBuffer.append(" from (" + pjItem.toString() + ") wi " + fileSql
				+ " where 1=1 ");
		makeSearchCondition(searchParameters, sqlBuffer);
		if ((extraCondition != null) && (!extraCondition.equals("null"))
				&& (extraCondition.trim().length() != 0)) {
			sqlBuffer.append(extraCondition);
		}
		StringBuffer coutAll = new StringBuffer();
		// Appending a StringBuffer copies its current text, so the count below uses the query
		// without the ORDER BY added next.
		coutAll.append(sqlBuffer);

		if (!a_sortColumn.equals("")) {
			sqlBuffer.append(" order by " + a_sortColumn + " " + a_sortType);
		} else {
			sqlBuffer.append(" order by sequencekey");
		}
		Vector v = null;
		try {
			log.info("项目列表[sql]：" + sqlBuffer.toString());
			v = manager.executeQueryVector4(sqlBuffer.toString(), a_start,
					a_rowCount);
			Iterator itera = v.iterator();
			while (itera.hasNext()) {
				Hashtable temp = (Hashtable) itera.next();
				// Hashtable key enumeration has no defined order, so cells in each row come in no
				// fixed order relative to the view.
				Enumeration e = temp.keys();
				List targetList = new ArrayList();
				while (e.hasMoreElements()) {
					String k = e.nextElement().toString().toUpperCase();
					for (int j = 0; j < itemList.size(); j++) {
						WorkitemFormField field = (WorkitemFormField) itemList
								.get(j);
						// Attachment fields get no cell from this method.
						if (!field.getName().equals("accessories")) {
							if (k.equals(field.getName().toUpperCase())) {
								WorkitemFormField workitemf = new WorkitemFormField();
								workitemf.setDisplayName(field.getDisplayName());
								workitemf.setName(field.getName());
								WorkitemField workitemField = (WorkitemField) searchField
										.get(field.getName());
								WorkitemFieldType dataType = workitemField
										.getType();
								// An empty date leaves the cell value unset rather than "";
								// non-empty dates are reformatted.
								if ((dataType.getDatatype() == 8)
										|| (datelist.contains(field.getName()))) {
									if (!temp.get(k).toString().equals("")) {
										workitemf.setValue(DateUtil
												.convertStringToString2(temp
														.get(k).toString()));
									}
								} else {
									workitemf.setValue(temp.get(k).toString());
								}
								workitemf.setWidth(field.getWidth());
								if (workitemField.getSystype() == 0) {
									EntityUtils.setEntityListFieldValue(
											dataType, workitemf, manager, temp,
											k, entityID, workitemf);
								}
								targetList.add(workitemf);
							}

						}
					}
					// Fixed cells are added when their column key comes up in the enumeration, so
					// their position in the row varies.
					if (k.equals("SEQUENCEKEY")) {
						WorkitemFormField wf = new WorkitemFormField();
						wf.setDisplayName("序列ID");
						wf.setName("sequencekey");
						wf.setValue(temp.get(k).toString());
						wf.setWidth("80");
						targetList.add(wf);

					}
					if (k.equals("PROJECTNAME")) {
						WorkitemFormField wf = new WorkitemFormField();
						wf.setDisplayName("项目名称");
						wf.setName("projectname");
						wf.setValue(temp.get(k).toString());
						wf.setWidth("80");
						targetList.add(wf);
					}

					if (k.equals("INDICATOR")) {
						WorkitemFormField wf = new WorkitemFormField();
						wf.setDisplayName("flag");
						wf.setName("indicator");
						wf.setValue(temp.get(k).toString());
						wf.setWidth("80");
						targetList.add(wf);
					}

					if (k.equals("CURRENTSTATUSNAME")) {
						WorkitemFormField wf = new WorkitemFormField();
						wf.setDisplayName("状态");
						wf.setName("currentstatusname");
						wf.setValue(temp.get(k).toString());
						wf.setWidth("80");
						targetList.add(wf);
					}

					if (k.equals("PROJECTSTATUSIDNAME")) {
						WorkitemFormField wf = new WorkitemFormField();
						wf.setDisplayName("类别");
						wf.setName("projectstatusidname");
						wf.setValue(temp.get(k).toString());
						wf.setWidth("80");
						targetList.add(wf);
					}

					if (k.equals("TYPE")) {
						WorkitemFormField wf = new WorkitemFormField();
						wf.setDisplayName("flag");
						wf.setName("type");
						wf.setValue(temp.get(k).toString());
						wf.setWidth("80");
						targetList.add(wf);
					}

					if (k.equals("PROJECTID")) {
						WorkitemFormField wf = new WorkitemFormField();
						wf.setDisplayName("记录ID");
						wf.setName("projectid");
						wf.setValue(temp.get(k).toString());
						wf.setWidth("80");
						targetList.add(wf);
						// 无限树
						WorkitemFormField level = new WorkitemFormField();
						// 设置显示名称
						level.setDisplayName("记录_ID");
						// 设置内部域名
						level.setName("_id");
						level.setValue(temp.get(k).toString());
						level.setWidth("80");
						targetList.add(level);
					}
					// A parent of "0" becomes the text "null" so the row shows at the top level of
					// the tree.
					if ("PARENTPROJECTID".equals(k)) {
						if ("0".equals(temp.get(k).toString())) {
							WorkitemFormField wf = new WorkitemFormField();
							wf.setDisplayName("记录_parent");
							wf.setName("_parent");
							wf.setValue("null");
							wf.setWidth("80");
							targetList.add(wf);
						} else {
							WorkitemFormField wf = new WorkitemFormField();
							wf.setDisplayName("记录_parent");
							wf.setName("_parent");
							wf.setValue(temp.get(k).toString());
							wf.setWidth("80");
							targetList.add(wf);
						}
					}
				}
				projectNewList.add(targetList);

			}
			StringBuffer coutSql = new StringBuffer();
			coutSql.append("select count(*) as rowTotal from (");
			coutSql.append(coutAll);
			coutSql.append(")");

			// The total comes from the unordered query text copied into coutAll and is stored for
			// getRowTotal.
			rowTotla = manager.executeQueryInt(coutSql.toString());
			return projectNewList;
		} catch (SQLException SQLEx) {
			SQLEx.printStackTrace();
			log.fatal(SQLEx.getMessage());
			throw SQLEx;
		} catch (Exception Ex) {
			Ex.printStackTrace();
			log.fatal(Ex.getMessage());
			throw Ex;
		}
	}

	/**
	 * Paged list for relation pickers: the custom-field view is joined inside the base query,
	 * extraCondition is appended as given and no search-parameter or status filter is applied. In
	 * a tree view the field list and ordering come from TreeViewRunDAO and cells are renamed to
	 * the field description. Cells follow the row's key enumeration, as in
	 * getProjectViewNewData111, and the count is stored in rowTotla.
	 */
	public ArrayList getProjectViewNewDataForRelation(DBManager manager,
			WorkitemView workItemView, int a_start, int a_rowCount,
			String a_sortColumn, String a_sortType, Hashtable searchField,
			String projectCondition, String extraCondition,
			HashMap<String, Object> map) throws Exception {
		HashMap hashMap = new HashMap();
		ArrayList projectNewList = new ArrayList();
		int entityID = workItemView.getEntityid();
		String treeViewId = map.get("treeViewID") == null ? "" : map.get(
				"treeViewID").toString();
		TreeViewRunDAO treeViewRunDAO = null;
		List itemList = null;
		if ("".equals(treeViewId)) {
			itemList = workItemView.getFieldList();
		} else {
			treeViewRunDAO = new TreeViewRunDAO(manager);
			itemList = treeViewRunDAO.getEntityViewField(treeViewId, String
					.valueOf(entityID));
		}
		StringBuffer sql = new StringBuffer();
		StringBuffer sb = null;
		List datelist = new ArrayList(0);
		datelist.add("modifydate");
		datelist.add("requirestartdate");
		datelist.add("requireenddate");
		datelist.add("planstartdate");
		datelist.add("planenddate");
		datelist.add("actualstartdate");
		datelist.add("actualenddate");

		StringBuffer pjItem = new StringBuffer();
		StringBuffer clo1 = new StringBuffer();
		clo1.append("(select u.userName from pj_projectAccess pa,org_userInfo u");
		clo1.append(" where roleID in (select roleID from org_role where principal = 1 and delFlag = 0)");
		clo1.append(" and pa.projectID=pj.projectID and u.userID = pa.userID) as owner");

		StringBuffer clo2 = new StringBuffer();
		clo2.append("(select u.userid from pj_projectAccess pa,org_userInfo u");
		clo2.append(" where roleID in (select roleID from org_role where principal = 1 and delFlag = 0)");
		clo2.append(" and pa.projectID=pj.projectID and u.userID = pa.userID) as ownerid");
		pjItem
				.append("select pj.projectid,pj.departmentid as departmentid2,decode(type,0,'项目群组',1,'项目','')projecttype,pj.actualstartdate,pj.actualenddate,pj.modifydate,pjiv.reswork,pjiv.estimatework,pjiv.planwork,pjiv.actualwork,pjiv.forcastwork,pjiv.plantotalcost,pjiv.planmancost,pjiv.plannotmancost,pjiv.actualtotalcost,pjiv.actualmancost,pjiv.actualnotmancost,pjiv.plandur,pjiv.estimateplan,pjiv.estimateforcast,pjiv.planactual,pjiv.planforcast,pjiv.planres")
				.append(",pj.remark,pj.requirestartdate,pj.requireenddate,pj.startyear,pj.projectname,pj.type")
				.append(",(select ph.phasename from pj_phase ph where ph.projectid=pj.projectid and ph.phaseid=pj.phaseid and ph.delflag=0)phaseidname")
				.append(",(select ou.username from org_userinfo ou where ou.userid = pj.modifyperson and ou.delflag=0) modifyperson")
				.append(",(select departmentname from dpt_department dd where dd.departmentid=pj.departmentid and dd.delflag=0) departmentid")
				.append(",(select ws.statname from workprocess_stat ws where ws.objectid=pj.type and ws.statid = pj.currentstatus and ws.delflag=0)currentstatusname,pj.currentstatus")
				.append(",(select statname from workprocess_stat cp where pj.currentstatus=cp.statid and pj.type=cp.objectid) as statusname ,pj.score,pj.rank,pj.description,")
				.append("(select statname from workprocess_stat cp where cp.statid=(select pp.currentstatus from pj_baseinfo pp where pp.projectid=pj.parentprojectid) and cp.objectid=1) as pstatusname ,")
				.append("(select wp.classname from workprocess wp where wp.objectid = pj.type and wp.classid = pj.projectstatusid) projectstatusidname,pj.projectstatusid,")
				.append("(select PARANAME from CFG_DICTIONARYPARA where PARATYPENAME='PJ_PROPERTY_PRIORITY' and  PARAVALUE=pj.prioritytypeid and delflag=0) prioritytypeid, ")
				.append("pj.planstartdate,pj.planenddate,pj.projectcode,pj.sequenceKey,pj.completePercent,")
				.append("(select phasename from pj_phase where currentphase=1 and delflag=0 and projectid=pj.projectid) phaseid,")
				.append("pi.riskindicator||'_'||pi.scheduleindicator||'_'||pi.costindicator||'_'||pi.benefitindicator as indicator,pi.riskindicator,pi.scheduleindicator,pi.costindicator,pi.benefitindicator,")
				.append(
						clo1.toString()
								+ ",dpt.departmentname,")
				.append(
						clo2.toString())
				.append(
						",(select projectname from pj_baseinfo where projectid=pj.parentprojectid and delflag=0) parentprojectid,pjf.*")
				.append(" from pj_baseinfo pj");
		EntityFileSupporter extraFile = new EntityFileSupporter(entityID);
		pjItem.append(" left join (" + extraFile.entityExtraView()
				+ ") pjf on pj.projectid = pjf.itemid ");
		pjItem
				.append(" left join pj_indicatorinfo pi on pj.projectid=pi.projectid left join dpt_department dpt on pj.departmentid=dpt.departmentid left join indicator_rpt ir on ir.objecttype=1 and ir.objectid=pj.projectid left join pj_indicator_view pjiv on pj.projectid=pjiv.projectid where ")
				.append(" pj.delflag=0 ").append(projectCondition);

		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("select *");
		sqlBuffer.append(" from (" + pjItem.toString() + ") wi"
				+ " where 1=1 ");
		// Appended without any null or "null" check, so the caller must pass a valid SQL fragment
		// starting with " and ", or an empty string.
		sqlBuffer.append(extraCondition);

		StringBuffer coutAll = new StringBuffer();
		// Copies the query before ORDER BY so the count taken later ignores sorting.
		coutAll.append(sqlBuffer);
		// Tree views sort by project name; otherwise the caller's sort column and direction are
		// used, or sequencekey.
		if ("".equals(treeViewId)) {
			if (!a_sortColumn.equals("")) {
				sqlBuffer.append(" order by " + a_sortColumn + " " + a_sortType);
			} else {
				sqlBuffer.append(" order by sequencekey");
			}
		} else {
			sqlBuffer.append(" order by projectname");
		}
		Vector v = null;
		try {
			log.info("项目列表[sql]：" + sqlBuffer.toString());
			v = manager.executeQueryVector4(sqlBuffer.toString(), a_start,
					a_rowCount);
			Iterator itera = v.iterator();
			while (itera.hasNext()) {
				Hashtable temp = (Hashtable) itera.next();
				Enumeration e = temp.keys();
				List targetList = new ArrayList();
				// Project id of this row, passed to addTreeViewField after the cells are built.
				String treeViewID = temp.get("PROJECTID").toString();

				while (e.hasMoreElements()) {
					String k = e.nextElement().toString().toUpperCase();
					for (int j = 0; j < itemList.size(); j++) {
						WorkitemFormField field = (WorkitemFormField) itemList
								.get(j);
						if (k.equals(field.getName().toUpperCase())) {
							WorkitemFormField workitemf = new WorkitemFormField();
							workitemf.setDisplayName(field.getDisplayName());
							workitemf.setName(field.getName());
							WorkitemField workitemField = (WorkitemField) searchField
									.get(field.getName());
							WorkitemFieldType dataType = workitemField
									.getType();

							// Empty dates leave the cell value unset; non-empty ones are
							// reformatted.
							if ((dataType.getDatatype() == 8)
									|| (datelist.contains(field.getName()))) {
								if (!temp.get(k).toString().equals("")) {
									workitemf.setValue(DateUtil
											.convertStringToString2(temp.get(k)
													.toString()));
								}
							} else {
								workitemf.setValue(temp.get(k).toString());
							}

							if (!"".equals(treeViewId)) {
								if ("currentstatus".equals(field.getName())) {
									workitemf.setValue(temp.get(
											"CURRENTSTATUSNAME").toString());
								}
								if ("projectstatusid".equals(field.getName())) {
									workitemf.setValue(temp.get(
											"PROJECTSTATUSIDNAME").toString());
								}
							}

							workitemf.setWidth(field.getWidth());
							if (workitemField.getSystype() == 0) {
								EntityUtils.setEntityListFieldValue(dataType,
										workitemf, manager, temp, k, entityID,
										workitemf);
							}
							if (!"".equals(treeViewId)) {// 若是来自视图，则使用别名默认为字段名
								workitemf.setName(field.getDescription());
							}

							targetList.add(workitemf);
						}
					}
					if (k.equals("SEQUENCEKEY")) {
						WorkitemFormField wf = new WorkitemFormField();
						wf.setDisplayName("序列ID");
						wf.setName("sequencekey");
						wf.setValue(temp.get(k).toString());
						wf.setWidth("80");
						targetList.add(wf);
					}
					if (k.equals("PROJECTNAME")) {
						WorkitemFormField wf = new WorkitemFormField();
						wf.setDisplayName("项目名称");
						wf.setName("projectname");
						wf.setValue(temp.get(k).toString());
						wf.setWidth("80");
						targetList.add(wf);
					}

					if (k.equals("INDICATOR")) {
						WorkitemFormField wf = new WorkitemFormField();
						wf.setDisplayName("flag");
						wf.setName("indicator");
						wf.setValue(temp.get(k).toString());
						wf.setWidth("80");
						targetList.add(wf);
					}

					if (k.equals("CURRENTSTATUSNAME")) {
						WorkitemFormField wf = new WorkitemFormField();
						wf.setDisplayName("状态");
						wf.setName("currentstatusname");
						wf.setValue(temp.get(k).toString());
						wf.setWidth("80");
						targetList.add(wf);
					}

					if (k.equals("PROJECTSTATUSIDNAME")) {
						WorkitemFormField wf = new WorkitemFormField();
						wf.setDisplayName("类别");
						wf.setName("projectstatusidname");
						wf.setValue(temp.get(k).toString());
						wf.setWidth("80");
						targetList.add(wf);
					}

					if (k.equals("TYPE")) {
						WorkitemFormField wf = new WorkitemFormField();
						wf.setDisplayName("flag");
						wf.setName("type");
						wf.setValue(temp.get(k).toString());
						wf.setWidth("80");
						targetList.add(wf);
					}

					if (k.equals("PROJECTID")) {
						WorkitemFormField wf = new WorkitemFormField();
						wf.setDisplayName("记录ID");
						wf.setName("projectid");
						wf.setValue(temp.get(k).toString());
						wf.setWidth("80");
						targetList.add(wf);
						// 无限树
						WorkitemFormField level = new WorkitemFormField();
						// 设置显示名称
						level.setDisplayName("记录_ID");
						// 设置内部域名
						level.setName("_id");
						level.setValue(temp.get(k).toString());
						level.setWidth("80");
						targetList.add(level);
					}
					if ("PARENTPROJECTID".equals(k)) {
						if ("0".equals(temp.get(k).toString())) {
							WorkitemFormField wf = new WorkitemFormField();
							wf.setDisplayName("记录_parent");
							wf.setName("_parent");
							wf.setValue("null");
							wf.setWidth("80");
							targetList.add(wf);
						} else {
							WorkitemFormField wf = new WorkitemFormField();
							wf.setDisplayName("记录_parent");
							wf.setName("_parent");
							wf.setValue(temp.get(k).toString());
							wf.setWidth("80");
							targetList.add(wf);
						}
					}
				}
				// TreeViewRunDAO adds its cells to the list for this project using the same map
				// the caller supplied.
				if (!"".equals(treeViewId)) {
					treeViewRunDAO.addTreeViewField(treeViewID, targetList,
							entityID, map);
				}
				projectNewList.add(targetList);

			}
			// The count runs after the page is read and overwrites rowTotla.
			StringBuffer coutSql = new StringBuffer();
			coutSql.append("select count(*) as rowTotal from (");
			coutSql.append(coutAll);
			coutSql.append(")");

			rowTotla = manager.executeQueryInt(coutSql.toString());
			return projectNewList;
		} catch (SQLException SQLEx) {
			SQLEx.printStackTrace();
			log.fatal(SQLEx.getMessage());
			throw SQLEx;
		} catch (Exception Ex) {
			Ex.printStackTrace();
			log.fatal(Ex.getMessage());
			throw Ex;
		}
	}

	/**
	 * Unpaged export of every matching project, one cell list per row in view-field order. It
	 * applies the same closed-status quick filter and search conditions as the list methods, plus
	 * a raw where fragment taken from searchParameters. Status and category cells show their names
	 * instead of ids.
	 */
	public ArrayList exportProjectList(DBManager manager,
			WorkitemView workItemView, String a_sortColumn, String a_sortType,
			Hashtable searchField, Hashtable searchParameters,
			String projectCondition, String extraCondition, String searchType)
			throws Exception {
		HashMap map = new HashMap();
		ArrayList projectNewList = new ArrayList();
		int entityID = workItemView.getEntityid();
		List itemList = workItemView.getFieldList();
		StringBuffer sql = new StringBuffer();
		StringBuffer sb = null;
		List datelist = new ArrayList(0);
		datelist.add("modifydate");
		datelist.add("requirestartdate");
		datelist.add("requireenddate");
		datelist.add("planstartdate");
		datelist.add("planenddate");
		datelist.add("actualstartdate");
		datelist.add("actualenddate");

		String quickFilter = "";
		String STATIDS = "-1";
		sb = new StringBuffer();
		sb
				.append("select statid from  workprocess_stat ps where ps.flag=2 and ps.objectid in (0,1,4) and delflag = 0 ");
		Vector vStat = manager.executeQueryVector3(sb.toString());
		for (int i = 0; i < vStat.size(); i++) {
			Hashtable statHt = (Hashtable) vStat.get(i);
			STATIDS = STATIDS + "," + statHt.get("STATID").toString();
		}
		// A quickSearch export leaves out projects in the flag-2 statuses, just like the paged
		// list.
		if ("quickSearch".equals(searchType)) {
			quickFilter = " and pj.currentstatus not in (" + STATIDS + ")";
		}

		// The custom-field view is joined to the base query on itemid for this entity.
		EntityFileSupporter extraFile = new EntityFileSupporter(entityID);
		String fileSql = " left join (" + extraFile.entityExtraView()
				+ ") pjf on wi.projectid = pjf.itemid ";
		StringBuffer pjItem = new StringBuffer();
		StringBuffer clo1 = new StringBuffer();
		clo1.append("(select u.userName from pj_projectAccess pa,org_userInfo u");
		clo1.append(" where roleID in (select roleID from org_role where principal = 1 and delFlag = 0)");
		clo1.append(" and pa.projectID=pj.projectID and u.userID = pa.userID) as owner");

		StringBuffer clo2 = new StringBuffer();
		clo2.append("(select u.userid from pj_projectAccess pa,org_userInfo u");
		clo2.append(" where roleID in (select roleID from org_role where principal = 1 and delFlag = 0)");
		clo2.append(" and pa.projectID=pj.projectID and u.userID = pa.userID) as ownerid");
		pjItem
				.append("select pj.projectid,pj.departmentid as departmentid2,decode(type,0,'项目群组',1,'项目','')projecttype,pj.actualstartdate,pj.actualenddate,pj.modifydate,pjiv.reswork,pjiv.estimatework,pjiv.planwork,pjiv.actualwork,pjiv.forcastwork,pjiv.plantotalcost,pjiv.planmancost,pjiv.plannotmancost,pjiv.actualtotalcost,pjiv.actualmancost,pjiv.actualnotmancost,pjiv.plandur,pjiv.estimateplan,pjiv.estimateforcast,pjiv.planactual,pjiv.planforcast,pjiv.planres")
				.append(",pj.remark,pj.requirestartdate,pj.requireenddate,pj.startyear,pj.projectname,pj.type,pj.CURRENTSTATUS,pj.projectstatusid")
				.append(",(select ph.phasename from pj_phase ph where ph.projectid=pj.projectid and ph.phaseid=pj.phaseid and ph.delflag=0)phaseidname")
				.append(",(select ou.username from org_userinfo ou where ou.userid = pj.modifyperson and ou.delflag=0) modifyperson")
				.append(",(select departmentname from dpt_department dd where dd.departmentid=pj.departmentid and dd.delflag=0) departmentid")
				.append(",(select ws.statname from workprocess_stat ws where ws.objectid=pj.type and ws.statid = pj.currentstatus and ws.delflag=0) currentstatusname")
				.append(",(select statname from workprocess_stat cp where pj.currentstatus=cp.statid and pj.type=cp.objectid) as statusname ,pj.score,pj.rank,pj.description,")
				.append("(select statname from workprocess_stat cp where cp.statid=(select pp.currentstatus from pj_baseinfo pp where pp.projectid=pj.parentprojectid) and cp.objectid=1) as pstatusname ,")
				.append("(select wp.classname from workprocess wp where wp.objectid = pj.type and wp.classid = pj.projectstatusid) projectstatusidname,")
				.append("(select PARANAME from CFG_DICTIONARYPARA where PARATYPENAME='PJ_PROPERTY_PRIORITY' and  PARAVALUE=pj.prioritytypeid and delflag=0) prioritytypeid, ")
				.append("pj.planstartdate,pj.planenddate,pj.projectcode,pj.sequenceKey,pj.completePercent,")
				.append(
						"(select phasename from pj_phase where currentphase=1 and delflag=0 and projectid=pj.projectid) phaseid,")
				.append(
						"pi.riskindicator,pi.scheduleindicator,pi.costindicator,pi.benefitindicator,")
				.append(
						clo1.toString()
								+ ",dpt.departmentname,")
				.append(
						clo2.toString())
				.append(
						",(select projectname from pj_baseinfo where projectid=pj.parentprojectid and delflag=0) parentprojectid")
				.append(" from pj_baseinfo pj")
				.append(
						" left join pj_indicatorinfo pi on pj.projectid=pi.projectid")
				.append(
						" left join dpt_department dpt on pj.departmentid=dpt.departmentid")
				.append(
						" left join indicator_rpt ir on ir.objecttype=1 and ir.objectid=pj.projectid left join pj_indicator_view pjiv on pj.projectid=pjiv.projectid where ")
				.append(" pj.delflag=0 " + projectCondition).append(
						quickFilter);
		StringBuffer sqlBuffer = new StringBuffer();
		// The raw fragment under key "where" is taken out before building conditions; a missing
		// key gives null + "", which is the text "null" and is skipped below. The caller's
		// Hashtable loses that key.
		String obftable = searchParameters.get("where") + "";
		searchParameters.remove("where");
		sqlBuffer.append("select pjf.*,wi.*");
		sqlBuffer.append(" from (" + pjItem.toString() + ") wi " + fileSql
				+ " where 1=1 ");
		makeSearchCondition(searchParameters, sqlBuffer);
		if ((obftable != null) && (!obftable.equals("null"))) {
			sqlBuffer.append(obftable);
		}
		if ((extraCondition != null) && (!extraCondition.equals("null"))
				&& (extraCondition.trim().length() != 0)) {
			sqlBuffer.append(extraCondition);
		}
		if (!a_sortColumn.equals("")) {
			sqlBuffer.append(" order by " + a_sortColumn + " " + a_sortType);
		} else {
			sqlBuffer.append(" order by sequencekey");
		}
		Vector v = null;
		try {

			log.info("项目列表[sql]：" + sqlBuffer.toString());
			// executeQueryVector3 reads all rows with no paging; a null result is treated as no
			// rows.
			v = manager.executeQueryVector3(sqlBuffer.toString());
			if (v == null) {
				v = new Vector();
			}
			Iterator itera = v.iterator();
			while (itera.hasNext()) {
				Hashtable temp = (Hashtable) itera.next();
				Enumeration e = temp.keys();
				List targetList = new ArrayList();
				// Cells follow the order of the view's field list, and every field produces a
				// cell.
				for (int j = 0; j < itemList.size(); j++) {
					WorkitemFormField field = (WorkitemFormField) itemList
							.get(j);
					String k = field.getName().toUpperCase();
					if (k.equals(field.getName().toUpperCase())) {
						WorkitemFormField workitemf = new WorkitemFormField();
						workitemf.setDisplayName(field.getDisplayName());
						workitemf.setName(field.getName());
						WorkitemField workitemField = (WorkitemField) searchField
								.get(field.getName());
						WorkitemFieldType dataType = workitemField.getType();
						if ((dataType.getDatatype() == 8)
								|| (datelist.contains(field.getName()))) {
							// Each view field must be a column of the result; otherwise temp.get
							// returns null and toString fails.
							if (!temp.get(k).toString().equals("")) {
								workitemf.setValue(DateUtil
										.convertStringToString2(temp.get(k)
												.toString()));
							}
						} else {
							workitemf.setValue(temp.get(k).toString());
						}
						workitemf.setWidth(field.getWidth());
						if (workitemField.getSystype() == 0) {
							EntityUtils.setEntityListFieldValue(dataType,
									workitemf, manager, temp, k, entityID,
									workitemf);
						}
						// Status and category columns are exported as their names, taken from the
						// joined name columns.
						if ("CURRENTSTATUS".equals(k)) {
							workitemf.setValue(temp.get("CURRENTSTATUSNAME")
									.toString());
						}
						if ("PROJECTSTATUSID".equals(k)) {
							workitemf.setValue(temp.get("PROJECTSTATUSIDNAME")
									.toString());
						}
						targetList.add(workitemf);
					}
				}
				projectNewList.add(targetList);

			}

			return projectNewList;
		} catch (SQLException SQLEx) {
			SQLEx.printStackTrace();
			log.fatal(SQLEx.getMessage());
			throw SQLEx;
		} catch (Exception Ex) {
			Ex.printStackTrace();
			log.fatal(Ex.getMessage());
			throw Ex;
		}
	}

	/**
	 * Unpaged export for relation pickers: same base query as getProjectViewNewDataForRelation,
	 * with no search parameters, status filter or tree view; one cell list per row in view-field
	 * order.
	 */
	public ArrayList exportProjectListForRelation(DBManager manager,
			WorkitemView workItemView, String a_sortColumn, String a_sortType,
			Hashtable searchField, String projectCondition,
			String extraCondition) throws Exception {
		HashMap map = new HashMap();
		ArrayList projectNewList = new ArrayList();
		int entityID = workItemView.getEntityid();
		List itemList = workItemView.getFieldList();
		StringBuffer sql = new StringBuffer();
		StringBuffer sb = null;
		List datelist = new ArrayList(0);
		datelist.add("modifydate");
		datelist.add("requirestartdate");
		datelist.add("requireenddate");
		datelist.add("planstartdate");
		datelist.add("planenddate");
		datelist.add("actualstartdate");
		datelist.add("actualenddate");

		StringBuffer pjItem = new StringBuffer();
		StringBuffer clo1 = new StringBuffer();
		clo1.append("(select u.userName from pj_projectAccess pa,org_userInfo u");
		clo1.append(" where roleID in (select roleID from org_role where principal = 1 and delFlag = 0)");
		clo1.append(" and pa.projectID=pj.projectID and u.userID = pa.userID) as owner");

		StringBuffer clo2 = new StringBuffer();
		clo2.append("(select u.userid from pj_projectAccess pa,org_userInfo u");
		clo2.append(" where roleID in (select roleID from org_role where principal = 1 and delFlag = 0)");
		clo2.append(" and pa.projectID=pj.projectID and u.userID = pa.userID) as ownerid");
		pjItem
				.append("select pj.projectid,pj.departmentid as departmentid2,decode(type,0,'项目群组',1,'项目','')projecttype,pj.actualstartdate,pj.actualenddate,pj.modifydate,pjiv.reswork,pjiv.estimatework,pjiv.planwork,pjiv.actualwork,pjiv.forcastwork,pjiv.plantotalcost,pjiv.planmancost,pjiv.plannotmancost,pjiv.actualtotalcost,pjiv.actualmancost,pjiv.actualnotmancost,pjiv.plandur,pjiv.estimateplan,pjiv.estimateforcast,pjiv.planactual,pjiv.planforcast,pjiv.planres")
				.append(",pj.remark,pj.requirestartdate,pj.requireenddate,pj.startyear,pj.projectname,pj.type")
				.append(",(select ph.phasename from pj_phase ph where ph.projectid=pj.projectid and ph.phaseid=pj.phaseid and ph.delflag=0)phaseidname")
				.append(",(select ou.username from org_userinfo ou where ou.userid = pj.modifyperson and ou.delflag=0) modifyperson")
				.append(",(select departmentname from dpt_department dd where dd.departmentid=pj.departmentid and dd.delflag=0) departmentid")
				.append(",(select ws.statname from workprocess_stat ws where ws.objectid=pj.type and ws.statid = pj.currentstatus and ws.delflag=0)currentstatusname,pj.currentstatus")
				.append(",(select statname from workprocess_stat cp where pj.currentstatus=cp.statid and pj.type=cp.objectid) as statusname ,pj.score,pj.rank,pj.description,")
				.append("(select statname from workprocess_stat cp where cp.statid=(select pp.currentstatus from pj_baseinfo pp where pp.projectid=pj.parentprojectid) and cp.objectid=1) as pstatusname ,")
				.append("(select wp.classname from workprocess wp where wp.objectid = pj.type and wp.classid = pj.projectstatusid) projectstatusidname,pj.projectstatusid,")
				.append("(select PARANAME from CFG_DICTIONARYPARA where PARATYPENAME='PJ_PROPERTY_PRIORITY' and  PARAVALUE=pj.prioritytypeid and delflag=0) prioritytypeid, ")
				.append("pj.planstartdate,pj.planenddate,pj.projectcode,pj.sequenceKey,pj.completePercent,")
				.append("(select phasename from pj_phase where currentphase=1 and delflag=0 and projectid=pj.projectid) phaseid,")
				.append("pi.riskindicator||'_'||pi.scheduleindicator||'_'||pi.costindicator||'_'||pi.benefitindicator as indicator,pi.riskindicator,pi.scheduleindicator,pi.costindicator,pi.benefitindicator,")
				.append(
						clo1.toString()
								+ ",dpt.departmentname,")
				.append(
						clo2.toString())
				.append(
						",(select projectname from pj_baseinfo where projectid=pj.parentprojectid and delflag=0) parentprojectid,pjf.*")
				.append(" from pj_baseinfo pj");
		EntityFileSupporter extraFile = new EntityFileSupporter(entityID);
		pjItem.append(" left join (" + extraFile.entityExtraView()
				+ ") pjf on pj.projectid = pjf.itemid ");
		pjItem
				.append(" left join pj_indicatorinfo pi on pj.projectid=pi.projectid left join dpt_department dpt on pj.departmentid=dpt.departmentid left join indicator_rpt ir on ir.objecttype=1 and ir.objectid=pj.projectid left join pj_indicator_view pjiv on pj.projectid=pjiv.projectid where ")
				.append(" pj.delflag=0 ").append(projectCondition);

		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("select *");
		sqlBuffer.append(" from (" + pjItem.toString() + ") wi"
				+ " where 1=1 ");
		// Appended unchecked, so extraCondition must be a valid fragment or an empty string.
		sqlBuffer.append(extraCondition);

		StringBuffer coutAll = new StringBuffer();
		coutAll.append(sqlBuffer);
		if (!a_sortColumn.equals("")) {
			sqlBuffer.append(" order by " + a_sortColumn + " " + a_sortType);
		} else {
			sqlBuffer.append(" order by sequencekey");
		}
		Vector v = null;
		try {

			log.info("项目列表[sql]：" + sqlBuffer.toString());
			// All matching rows are read in one query; null is treated as no rows.
			v = manager.executeQueryVector3(sqlBuffer.toString());
			if (v == null) {
				v = new Vector();
			}
			Iterator itera = v.iterator();
			while (itera.hasNext()) {
				Hashtable temp = (Hashtable) itera.next();
				Enumeration e = temp.keys();
				List targetList = new ArrayList();
				// Each view field yields one cell in list order; a field without a column in the
				// result fails on toString.
				for (int j = 0; j < itemList.size(); j++) {
					WorkitemFormField field = (WorkitemFormField) itemList
							.get(j);
					String k = field.getName().toUpperCase();
					if (k.equals(field.getName().toUpperCase())) {
						WorkitemFormField workitemf = new WorkitemFormField();
						workitemf.setDisplayName(field.getDisplayName());
						workitemf.setName(field.getName());
						WorkitemField workitemField = (WorkitemField) searchField
								.get(field.getName());
						WorkitemFieldType dataType = workitemField.getType();
						if ((dataType.getDatatype() == 8)
								|| (datelist.contains(field.getName()))) {
							if (!temp.get(k).toString().equals("")) {
								workitemf.setValue(DateUtil
										.convertStringToString2(temp.get(k)
												.toString()));
							}
						} else {
							workitemf.setValue(temp.get(k).toString());
						}
						workitemf.setWidth(field.getWidth());
						if (workitemField.getSystype() == 0) {
							EntityUtils.setEntityListFieldValue(dataType,
									workitemf, manager, temp, k, entityID,
									workitemf);
						}
						if ("CURRENTSTATUS".equals(k)) {
							workitemf.setValue(temp.get("CURRENTSTATUSNAME")
									.toString());
						}
						if ("PROJECTSTATUSID".equals(k)) {
							workitemf.setValue(temp.get("PROJECTSTATUSIDNAME")
									.toString());
						}
						targetList.add(workitemf);
					}
				}
				projectNewList.add(targetList);

			}

			return projectNewList;
		} catch (SQLException SQLEx) {
			SQLEx.printStackTrace();
			log.fatal(SQLEx.getMessage());
			throw SQLEx;
		} catch (Exception Ex) {
			Ex.printStackTrace();
			log.fatal(Ex.getMessage());
			throw Ex;
		}
	}

	/**
	 * Paged project list for a user: builds the visibility condition with projectWhere unless
	 * searchType is "relation", then calls the map-taking getProjectViewNewData with an empty map.
	 */
	public ArrayList getAllProjectList(DBManager manager,
			WorkitemView workItemView, int a_start, int a_rowCount,
			String a_sortColumn, String a_sortType, Hashtable searchField,
			Hashtable searchParameters, int userid, int viewType, String searchType,
			String extraCondition, String flag) throws Exception {
		ArrayList aList = new ArrayList();
		String projectCondition = "";
		if (!"relation".equals(searchType)) {
			projectCondition = projectWhere(manager, viewType, userid,
					searchType);
		}
		// flag is passed in the searchType position, so a flag of quickSearch turns on the
		// closed-status filter; the overload called passes a null flag on, so the raw-row shortcut
		// is not reached here.
		return getProjectViewNewData(manager, workItemView, a_start, a_rowCount,
				a_sortColumn, a_sortType, searchField, searchParameters,
				projectCondition, extraCondition, flag,
				new HashMap<String, Object>());
	}

	/**
	 * Unpaged export for a user: builds the visibility condition with projectWhere unless
	 * searchType is "ralationobject", then calls exportProjectList with flag in the searchType
	 * position.
	 */
	public ArrayList getAllProjectList2(DBManager manager,
			WorkitemView workItemView, String a_sortColumn, String a_sortType,
			Hashtable searchField, Hashtable searchParameters, int userid,
			int viewType, String searchType, String extraCondition, String flag)
			throws Exception {
		ArrayList aList = new ArrayList();

		StringBuffer sb = null;

		String STATIDS = "-1";
		sb = new StringBuffer();
		sb
				.append("select statid from  workprocess_stat ps where ps.flag=2 and ps.objectid in (0,1,4) and delflag = 0 ");
		Vector vStat = manager.executeQueryVector3(sb.toString());
		for (int i = 0; i < vStat.size(); i++) {
			Hashtable statHt = (Hashtable) vStat.get(i);
			STATIDS = STATIDS + "," + statHt.get("STATID").toString();
		}
		String projectCondition = "";
		if (!"ralationobject".equals(searchType)) {
			projectCondition = projectWhere(manager, viewType, userid,
					searchType);
		}
		return exportProjectList(manager, workItemView, a_sortColumn,
				a_sortType, searchField, searchParameters, projectCondition,
				extraCondition, flag);
	}

	/**
	 * Returns a comma list of status ids the user may see, starting with -2. It loads the user's
	 * function map, adds implied component ids, groups component keys by prefix into object types
	 * 1 (415), 0 (308) and 4 (1015), and selects the workprocess_stat ids whose name equals one of
	 * those components' names. Keys starting with 9 or 80101 also add -1, which projectWhere reads
	 * as a flag.
	 */
	public String filterProjectStat(DBManager manager, int userid)
			throws SQLException, Exception {
		String sql = "";
		String STATIDS = "-2";
		Vector vRT = null;
		HashMap hashMap;
		try {
			// The shared checker is pointed at this call's DBManager before the map is read.
			AccessChecker checker = AccessChecker.getInstance();
			checker.setDBM(manager);
			hashMap = checker.getUserFuncList(userid);
			FunctionListItem item = null;
			
				// 拥有80101或80105时补充对应的功能项
				if(hashMap.get("80101")!=null){
					// A user holding component 80101 is also given components 41501 to 41520 and
					// 30801 to 30820, so the prefix scan below finds them.
					item = new FunctionListItem();
					item.setComponentID(41501);
					hashMap.put("41501", item);
					
					item = new FunctionListItem();
					item.setComponentID(41502);
					hashMap.put("41502", item);
					
					item = new FunctionListItem();
					item.setComponentID(41503);
					hashMap.put("41503", item);
					
					item = new FunctionListItem();
					item.setComponentID(41504);
					hashMap.put("41504", item);
					
					item = new FunctionListItem();
					item.setComponentID(41505);
					hashMap.put("41505", item);
					
					item = new FunctionListItem();
					item.setComponentID(41506);
					hashMap.put("41506", item);
					
					item = new FunctionListItem();
					item.setComponentID(41507);
					hashMap.put("41507", item);
					
					item = new FunctionListItem();
					item.setComponentID(41508);
					hashMap.put("41508", item);
					
					item = new FunctionListItem();
					item.setComponentID(41509);
					hashMap.put("41509", item);
					
					item = new FunctionListItem();
					item.setComponentID(41510);
					hashMap.put("41510", item);
					
					item = new FunctionListItem();
					item.setComponentID(41511);
					hashMap.put("41511", item);
					
					item = new FunctionListItem();
					item.setComponentID(41512);
					hashMap.put("41512", item);
					
					item = new FunctionListItem();
					item.setComponentID(41513);
					hashMap.put("41513", item);
					
					item = new FunctionListItem();
					item.setComponentID(41514);
					hashMap.put("41514", item);
					
					item = new FunctionListItem();
					item.setComponentID(41515);
					hashMap.put("41515", item);
					
					item = new FunctionListItem();
					item.setComponentID(41516);
					hashMap.put("41516", item);
					
					item = new FunctionListItem();
					item.setComponentID(41517);
					hashMap.put("41517", item);
					
					item = new FunctionListItem();
					item.setComponentID(41518);
					hashMap.put("41518", item);
					
					item = new FunctionListItem();
					item.setComponentID(41519);
					hashMap.put("41519", item);
					
					item = new FunctionListItem();
					item.setComponentID(41520);
					hashMap.put("41520", item);
					
					item = new FunctionListItem();
					item.setComponentID(30801);
					hashMap.put("30801", item);
					
					item = new FunctionListItem();
					item.setComponentID(30802);
					hashMap.put("30802", item);
					
					item = new FunctionListItem();
					item.setComponentID(30803);
					hashMap.put("30803", item);
					
					item = new FunctionListItem();
					item.setComponentID(30804);
					hashMap.put("30804", item);
					
					item = new FunctionListItem();
					item.setComponentID(30805);
					hashMap.put("30805", item);
					
					item = new FunctionListItem();
					item.setComponentID(30806);
					hashMap.put("30806", item);
					
					item = new FunctionListItem();
					item.setComponentID(30807);
					hashMap.put("30807", item);
					
					item = new FunctionListItem();
					item.setComponentID(30808);
					hashMap.put("30808", item);
					
					item = new FunctionListItem();
					item.setComponentID(30809);
					hashMap.put("30809", item);
					
					item = new FunctionListItem();
					item.setComponentID(30810);
					hashMap.put("30810", item);
					
					item = new FunctionListItem();
					item.setComponentID(30811);
					hashMap.put("30811", item);
					
					item = new FunctionListItem();
					item.setComponentID(30812);
					hashMap.put("30812", item);
					
					item = new FunctionListItem();
					item.setComponentID(30813);
					hashMap.put("30813", item);
					
					item = new FunctionListItem();
					item.setComponentID(30814);
					hashMap.put("30814", item);
					
					item = new FunctionListItem();
					item.setComponentID(30815);
					hashMap.put("30815", item);
					
					item = new FunctionListItem();
					item.setComponentID(30816);
					hashMap.put("30816", item);
					
					item = new FunctionListItem();
					item.setComponentID(30817);
					hashMap.put("30817", item);
					
					item = new FunctionListItem();
					item.setComponentID(30818);
					hashMap.put("30818", item);
					
					item = new FunctionListItem();
					item.setComponentID(30819);
					hashMap.put("30819", item);
					
					item = new FunctionListItem();
					item.setComponentID(30820);
					hashMap.put("30820", item);

					
				}
				// A user holding component 80105 is also given components 101501 to 101520.
				if(hashMap.get("80105")!=null){
					item = new FunctionListItem();
					item.setComponentID(101501);
					hashMap.put("101501", item);
					
					item = new FunctionListItem();
					item.setComponentID(101502);
					hashMap.put("101502", item);
					
					item = new FunctionListItem();
					item.setComponentID(101503);
					hashMap.put("101503", item);
					
					item = new FunctionListItem();
					item.setComponentID(101504);
					hashMap.put("101504", item);
					
					item = new FunctionListItem();
					item.setComponentID(101505);
					hashMap.put("101505", item);
					
					item = new FunctionListItem();
					item.setComponentID(101506);
					hashMap.put("101506", item);
					
					item = new FunctionListItem();
					item.setComponentID(101507);
					hashMap.put("101507", item);
					
					item = new FunctionListItem();
					item.setComponentID(101508);
					hashMap.put("101508", item);
					
					item = new FunctionListItem();
					item.setComponentID(101509);
					hashMap.put("101509", item);
					
					item = new FunctionListItem();
					item.setComponentID(101510);
					hashMap.put("101510", item);
					
					item = new FunctionListItem();
					item.setComponentID(101511);
					hashMap.put("101511", item);
					
					item = new FunctionListItem();
					item.setComponentID(101512);
					hashMap.put("101512", item);
					
					item = new FunctionListItem();
					item.setComponentID(101513);
					hashMap.put("101513", item);
					
					item = new FunctionListItem();
					item.setComponentID(101514);
					hashMap.put("101514", item);
					
					item = new FunctionListItem();
					item.setComponentID(101515);
					hashMap.put("101515", item);
					
					item = new FunctionListItem();
					item.setComponentID(101516);
					hashMap.put("101516", item);
					
					item = new FunctionListItem();
					item.setComponentID(101517);
					hashMap.put("101517", item);
					
					item = new FunctionListItem();
					item.setComponentID(101518);
					hashMap.put("101518", item);
					
					item = new FunctionListItem();
					item.setComponentID(101519);
					hashMap.put("101519", item);
					
					item = new FunctionListItem();
					item.setComponentID(101520);
					hashMap.put("101520", item);
					
				}
				
		} catch (SQLException SQLEx) {
			SQLEx.printStackTrace();
			log.error("getOutlookBar() [message]:" + SQLEx.getMessage()
					+ " [String]:" + SQLEx.toString());
			throw SQLEx;
		}
		boolean Pflag = false;
		Hashtable t = new Hashtable();
		// Copied into a Hashtable so the keys can be walked with an Enumeration.
		t.putAll(hashMap);
		Enumeration e = t.keys();
		StringBuffer s = new StringBuffer();
		StringBuffer s1 = new StringBuffer();// 群组
		StringBuffer s4 = new StringBuffer();
		while (e.hasMoreElements()) {
			String k = (String) e.nextElement();
			// Example: keys 41501 and 41502 give s = " or componentid='41501' or
			// componentid='41502'".
			if (k.toString().startsWith("415")) {
				s.append(" or " + "componentid=" + "'" + k + "'");
			}
			if (k.toString().startsWith("1015")) {
				s4.append(" or " + "componentid=" + "'" + k + "'");
			}

			if (k.toString().startsWith("308")) {
				s1.append(" or " + "componentid=" + "'" + k + "'");
			}
			// Any key starting with 9 or 80101 sets Pflag, which adds -1 to the result.
			if ((!Pflag)
					&& (k.toString().startsWith("9") || k.toString()
							.startsWith("80101"))) {
				Pflag = true;
			}
		}
		String filter = "";
		StringBuffer sbWhere = new StringBuffer();
		// substring(3) drops the leading " or", leaving " componentid='41501' or
		// componentid='41502'" as the subquery condition.
		if (s.toString().trim().startsWith("or")) {
			sbWhere
					.append("(OBJECTID=1 and STATNAME in (select componentname from org_functioncomponent where"
							+ s.toString().substring(3) + "))");
		}
		// Later groups are joined to earlier ones with "or", so the final condition reads (group
		// 1) or (group 0) or (group 4).
		if (s1.toString().trim().startsWith("or")) {
			if (sbWhere.toString().equals("")) {
				sbWhere
						.append("(OBJECTID=0 and STATNAME in (select componentname from org_functioncomponent where"
								+ s1.toString().substring(3) + "))");
			} else {
				sbWhere
						.append("or (OBJECTID=0 and STATNAME in (select componentname from org_functioncomponent where"
								+ s1.toString().substring(3) + "))");
			}
		}
		if (s4.toString().trim().startsWith("or")) {
			if (sbWhere.toString().equals("")) {
				sbWhere
						.append("(OBJECTID=4 and STATNAME in (select componentname from org_functioncomponent where"
								+ s4.toString().substring(3) + "))");
			} else {
				sbWhere
						.append("or (OBJECTID=4 and STATNAME in (select componentname from org_functioncomponent where"
								+ s4.toString().substring(3) + "))");
			}
		}

		// With no matching groups no query runs and the result is only -2, plus -1 when Pflag is
		// set.
		if (!sbWhere.toString().equals("")) {
			StringBuffer sb;
			if (sbWhere.toString().startsWith("or")) {
				sb = new StringBuffer();
				sb
						.append("select STATID from workprocess_stat where delflag=0 "
								+ sbWhere.toString() + "");
			} else {
				sb = new StringBuffer();
				sb
						.append("select STATID from workprocess_stat where delflag=0 and ("
								+ sbWhere.toString() + ")");
			}
			// Each status id found is appended, for example "-2,15,16".
			Enumeration enu = manager.executeQueryVector3(sb.toString())
					.elements();
			while (enu.hasMoreElements()) {
				String statId = (String) ((Hashtable) enu.nextElement())
						.get("STATID");
				STATIDS = STATIDS + "," + statId;
			}
		}

		// projectWhere checks for -1 in the returned list to decide whether projects of type 3 are
		// also shown.
		if (Pflag) {
			STATIDS = STATIDS + "," + -1;
		}
		return STATIDS;

	}

	/**
	 * Turns a list filter code into SQL fragments that begin with " and ". Unknown codes give "".
	 */
	public String parseFilter(DBManager manager, int userid, String sFilterData)
			throws Exception {
		StringBuffer sb = new StringBuffer();

		// Same closed-status list as the list methods: -1 followed by the flag-2 statuses of
		// object types 0, 1 and 4.
		String STATIDS = "-1";
		StringBuffer txbuff = new StringBuffer();
		txbuff
				.append("select statid from  workprocess_stat ps where ps.flag=2 and ps.objectid in (0,1,4) and delflag = 0 ");
		Vector vStat = manager.executeQueryVector3(txbuff.toString());
		for (int i = 0; i < vStat.size(); i++) {
			Hashtable statHt = (Hashtable) vStat.get(i);
			STATIDS = STATIDS + "," + statHt.get("STATID").toString();
		}
		String userID = "";

		// Projects where the user holds a role of role type 3, 4, 9 or 10 that is not a named
		// role.
		if (sFilterData.equals("searchrole")) {
			sb
					.append(" and pj.projectID in (select distinct projectid from PJ_PROJECTACCESS where roleid in (select roleid from ORG_ROLE ");
			sb
					.append("where roletypeid in (3,4,9,10) and namedrole=0 and delflag=0) and userid="
							+ userid + ")");
		} else if (sFilterData.equals("381")) {
			// Filter 381: open projects the user has any access row on.
			sb.append(" and pj.currentstatus not in (" + STATIDS + ")");
			sb
					.append(" and pj.projectID in (select distinct projectid from pj_projectaccess where userid="
							+ userid + ")");
		} else if (sFilterData.equals("382")) {

			// Filter 382: open projects in departments where the user holds a non-named department
			// role.
			sb.append(" and currentstatus not in (" + STATIDS + ")");
			sb
					.append(" and pj.departmentid in (select departmentid from dpt_departmentaccess dpt,org_role org where dpt.roleid=org.roleid and  org.namedrole=0 and userid="
							+ userid + ")");
		} else if (sFilterData.equals("383")) {
			// Filter 383: open projects with any indicator equal to 2.
			sb.append(" and currentstatus not in (" + STATIDS + ")");
			sb
					.append(" and pj.projectID in (select projectid from pj_indicatorinfo where benefitindicator=2 or scheduleindicator=2 or riskindicator=2 or costindicator=2)");
		} else if (sFilterData.equals("384")) {
			// Filter 384: open projects with an active workflow.
			sb.append(" and pj.currentstatus not in (" + STATIDS + ")");
			// The workflow check reads obj_workflow when WFUtils.isUseOldWF() is true and
			// obj_wf_info otherwise.
			if (WFUtils.isUseOldWF()) {
				sb
						.append(" and pj.projectID in (select distinct objectid projectid from obj_workflow where status=1 and objecttype=1)");
			} else {
				sb
						.append(" and exists (select itemid from obj_wf_info where status=1 and itemid=pj.projectID and (entityid=1 or entityid=0) and delflag=0)");
			}
		} else if (sFilterData.equals("385")) {
			sb.append(" and pj.currentstatus not in (" + STATIDS + ")");
		} else if (sFilterData.equals("allproject")) {
			sb.append(" and pj.currentstatus not in (" + STATIDS + ")");
		}
		// Codes 385 and allproject only exclude the closed statuses; any other code adds nothing.
		return sb.toString();
	}

	/**
	 * Builds the full visibility condition for a user, starting with " and ": an IN condition over
	 * the project ids AccessChecker grants, the parseFilter fragment, a status condition from
	 * filterProjectStat unless filterType is "-2", and a type filter from viewType.
	 */
	public String projectWhere(DBManager manager, int viewType, int userid,
			String filterType) throws Exception {
		StringBuffer sql = new StringBuffer();

		String tableWhere = "";
		String addWhere = "";
		try {
			AccessChecker ac = AccessChecker.getInstance();
			ac.setDBM(manager);
			// The id list starts with -1, so the IN condition is never empty even when the user
			// has no projects.
			List allCol = ac.getAllCol(manager, userid, "project", true);
			String ProjectIDs = "-1";
			for (int i = 0; i < allCol.size(); i++) {
				if (ProjectIDs.equals(""))
					ProjectIDs = String.valueOf(allCol.get(i));
				else {
					ProjectIDs = ProjectIDs + ","
							+ String.valueOf(allCol.get(i));
				}
			}
			// SQLUtils.convertInStatement turns the id list into the condition on pj.projectID.
			SQLUtils util = new SQLUtils();
			tableWhere = tableWhere
					+ util.convertInStatement("pj.projectID", ProjectIDs);

			// viewType 0 keeps type 0, 1 keeps type 1, 2 keeps types 0, 1, 3 and 4; any other
			// value adds no type filter. All three exclude isopitem projects.
			if (viewType == 0)
				addWhere = " and pj.isopitem=0 and (pj.type=0 ) ";
			else if (viewType == 1)
				addWhere = " and pj.isopitem=0 and (pj.type=1) ";
			else if (viewType == 2)
				addWhere = " and pj.isopitem=0 and (pj.type=0 or pj.type=1 or pj.type=3 or pj.type=4) ";
			// The id condition and the filter fragment are joined directly, so the result reads "
			// and <id condition> and ...".
			sql.append(" and " + tableWhere
					+ parseFilter(manager, userid, filterType));
			String STATIDS = this.filterProjectStat(manager, userid);
			String statsql = "";
			// Filter "-2" skips the status condition entirely.
			if (!filterType.equals("-2")) {
				// When the list has -1, type 3 projects are shown whatever their status; otherwise
				// only types 0, 1 and 4 in the allowed statuses pass.
				if (STATIDS.contains("-1")) {
					statsql = " and ((pj.type in (0,1,4) and pj.currentstatus in ("
							+ STATIDS + ")) or (pj.type=3))";
				} else {
					statsql = " and pj.type in (0,1,4) and pj.currentstatus in ("
							+ STATIDS + ")";
				}
			}
			sql.append(statsql).append(addWhere);
		} catch (Exception E) {
			throw E;
		}
		return sql.toString();
	}

	/**
	 * Appends " and " plus each key followed directly by its value, so the value must carry its
	 * operator: key pj.projectname with value " like '%A%'" gives " and pj.projectname like
	 * '%A%'". Hashtable order decides the order of the conditions.
	 */
	private void makeSearchCondition(Hashtable searchParameters,
			StringBuffer sqlBuffer) throws Exception {
		try {
			Enumeration parameterList = searchParameters.keys();
			String parameterType = "";
			Object parameterValue = new Object();
			while (parameterList.hasMoreElements()) {
				parameterType = parameterList.nextElement().toString();
				parameterValue = searchParameters.get(parameterType);
				sqlBuffer.append(" and " + parameterType
						+ parameterValue.toString());
			}
		} catch (Exception e) {
			throw e;
		}
	}

}
