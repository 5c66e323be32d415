/*
 * Classifies integer entity type ids by fixed numeric ranges and looks up display data for stored
 * ids through DBManager queries. It also builds SQL condition fragments for list search and
 * filtering, and chooses icon paths. Static blocks fill the shared lists of id strings once, and
 * the getters hand back those same list objects. The field-value helpers take a result row and a
 * form field, pick a lookup kind from the field's datatype and call getNameByID, which returns ""
 * when nothing is found. getViewFilter reads, cleans and then updates or inserts a user's
 * last-used view in entity_userlastview, so its check must run before its write.
 */
package com.galnevia.business.utils;

import com.galnevia.business.accessctl.EntityComponentManager;
import com.galnevia.business.entity.EntityComponent;
import com.galnevia.business.utils.beans.ConditionParser;
import com.galnevia.business.utils.beans.SearchConditionParser;
import com.galnevia.business.utils.vn.GetVNIcon;
import com.galnevia.process.system.workitem.vo.EntityFilter;
import com.galnevia.process.system.workitem.vo.EntityMappingFieldVO;
import com.galnevia.process.system.workitem.vo.FilterCondition;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.EntityTableVO;
import com.galnevia.process.workitem.vo.WorkItem;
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

import org.apache.commons.collections.MapUtils;

/**
 * All members are static and the class keeps no per-instance state, so the id lists below are
 * shared by every caller.
 */
public class EntityUtils {
	
	/**
	 * Bounds are inclusive: user work items are 1001 to 1099 (99 ids) and vocation work items are
	 * 1500 to 1999. isWorkitemObject tests the whole span from workitem4user_s to workitem4voc_e,
	 * so ids 1100 to 1499 also pass it.
	 */
	private final static int workitem4user_s = 1001;

	private final static int workitem4user_e = 1099;

    private final static int workitem4voc_s = 1500;

    private final static int workitem4voc_e = 1999;

	/**
	 * Simple-object bounds are inclusive: 2001 to 2099 and 2500 to 2999. isSimpleObject tests the
	 * single span 2001 to 2999, so ids 2100 to 2499 pass it as well.
	 */
	private final static int simp4user_s = 2001;

	private final static int simp4user_e = 2099;

	private final static int simp4voc_s = 2500;

	private final static int simp4voc_e = 2999;

	/**
	 * The static block below fills these lists. Static initialization follows textual order, so
	 * these declarations and their new ArrayList() initializers must stay above the block that
	 * adds to them.
	 */
	private static List workitemList = new ArrayList();// 工作项实体ID list

	private static List workitem4VList = new ArrayList();// 工作项实体ID list

	private static List simpObjList = new ArrayList(); // 简单对象实体ID list

	private static List simpObj4VList = new ArrayList(); // 简单对象实体ID list

	static {
		// 初始化 工作项和简单对象实体idlist
		for (int i = simp4user_s; i <= simp4user_e; i++) {
			// String.valueOf makes every element a decimal string, so a caller doing contains on
			// these lists must pass "2001", not an Integer; an Integer would never match.
			simpObjList.add(String.valueOf(i));
		}
		for (int i = simp4voc_s; i <= simp4voc_e; i++) {
			simpObj4VList.add(String.valueOf(i));
		}
		
		for (int i = workitem4user_s; i <= workitem4user_e; i++) {
			workitemList.add(String.valueOf(i));
		}
		for (int i = workitem4voc_s; i <= workitem4voc_e; i++) {
			workitem4VList.add(String.valueOf(i));
		}
	}

	/**
	 * The special vocation ranges sit inside the user ranges: 1001 to 1030 is a sub-range of 1001
	 * to 1099, and 2001 to 2020 is a sub-range of 2001 to 2099. An id such as 1010 therefore
	 * satisfies both isWorkItem4SpecialVoc and isWorkitemObject4User.
	 */
	private final static int workitem4specialvoc_s = 1001;

	private final static int workitem4specialvoc_e = 1030;

	private final static int simp4specialvoc_s = 2001;

	private final static int simp4specialvoc_e = 2020;

	/**
	 * The vn work-item range 222 to 250 (29 ids) lies directly above the vn simple-object range
	 * 201 to 221 (21 ids), so the two never overlap.
	 */
	private final static int workitem4vn_s = 222;

	private final static int workitem4vn_e = 250;

	private final static int simp4vn_s = 201;

	private final static int simp4vn_e = 221;

	/**
	 * The phase work-item range holds five ids, 151 to 155. It is separate from phase_s..phase_e
	 * (21 to 24), which isPhaseObject tests.
	 */
	private final static int workitem4phase_s = 151;

	private final static int workitem4phase_e = 155;

	private static List workitem4specialvocList = new ArrayList();// 特殊服务领域中的工作项

	private static List simp4specialvocList = new ArrayList();// 特殊服务领域中的简单对象

	private static List workitem4VNList = new ArrayList();// 愿景中的工作项实体ID list

	private static List simp4VNList = new ArrayList(); // 愿景中的简单对象实体ID list

	private static List workitem4phaseList = new ArrayList();// 阶段中的工作项

	static {
		// 初始化 工作项和简单对象实体idlist
		for (int i = workitem4specialvoc_s; i <= workitem4specialvoc_e; i++) {
			workitem4specialvocList.add(String.valueOf(i));
		}

		for (int i = simp4specialvoc_s; i <= simp4specialvoc_e; i++) {
			simp4specialvocList.add(String.valueOf(i));
		}

		for (int i = workitem4vn_s; i <= workitem4vn_e; i++) {
			workitem4VNList.add(String.valueOf(i));
		}

		for (int i = simp4vn_s; i <= simp4vn_e; i++) {
			simp4VNList.add(String.valueOf(i));
		}

		for (int i = workitem4phase_s; i <= workitem4phase_e; i++) {
			workitem4phaseList.add(String.valueOf(i));
		}
	}

	/**
	 * Range pairs for the WBS (31 to 39), phase (21 to 24), fin (45 to 46) and doc (41 only)
	 * checks. Every check below treats both ends as included.
	 */
	private final static int wbs_s = 31;

	private final static int wbs_e = 39;

	private final static int phase_s = 21;

	private final static int phase_e = 24;

	private final static int fin_s = 45;

	private final static int fin_e = 46;

	private final static int doc_s = 41;

	private final static int doc_e = 41;

	public static boolean isFinObject(int objectType) {

		boolean isfin;
		// The value is true only inside the inclusive span: 45 and 46 give true, while 44 and 47
		// give false.
		isfin = (objectType < fin_s || objectType > fin_e) ? false : true;
		return isfin;
	}

	public static boolean isDocObject(int objectType) {

		boolean isdoc;
		// doc_s equals doc_e, so 41 is the only id that gives true.
		isdoc = (objectType < doc_s || objectType > doc_e) ? false : true;
		return isdoc;
	}

	public static boolean isPhaseObject(int objectType) {

		boolean isphase;
		isphase = (objectType < phase_s || objectType > phase_e) ? false
				: true;
		return isphase;
	}

	/**
	 * Appends " and " + key + value for each entry, so every value must already carry its
	 * operator. For example, key "status" with value " = '1'" adds " and status = '1'". The pairs
	 * built by parseSearchField and parseFilterCondition have this shape. Hashtable enumeration
	 * order is unspecified, so clause order can vary, but every clause is joined by and. Hashtable
	 * cannot hold null values, so the toString call always has an object.
	 */
	public static void makeSearchCondition(Hashtable search_dip,
			StringBuffer sb) throws Exception {

		try {
			String key;
			Enumeration enum1 = search_dip.keys();
			while (enum1.hasMoreElements()) {
				key = enum1.nextElement().toString();
				sb.append(" and " + key + search_dip.get(key).toString());
			}
		} catch (Exception e) {
			throw (e);
		}
	}

	public static boolean isSimpleObject(int objectType) {

		boolean isSimpleObject;
		// Uses the outer bounds of the user and vocation simple-object ranges, so the result is
		// true for every id from 2001 to 2999.
		isSimpleObject = (objectType < simp4user_s || objectType > simp4voc_e) ? false
				: true;
		return isSimpleObject;
	}

	public static boolean isSimpleObject4User(int objectType) {

		boolean isSimpleObject4U;
		isSimpleObject4U = (objectType < simp4user_s || objectType > simp4user_e) ? false
				: true;
		return isSimpleObject4U;
	}

	public static boolean isSimpleObject4Voc(int objectType) {

		boolean isSimpleObject4V;
		isSimpleObject4V = (objectType < simp4voc_s || objectType > simp4voc_e) ? false
				: true;
		return isSimpleObject4V;
	}

	/**
	 * Returns the shared static list itself, so any add or remove by a caller is seen by every
	 * later caller of this getter.
	 */
	public static List getWorkitem() {

		return workitemList;
	}

	public static List getWorkitem4V() {

		return workitem4VList;
	}

	public static List getSimpleObject() {

		return simpObjList;
	}

	public static List getSimpleObject4V() {

		return simpObj4VList;
	}

	public static List getWorkitem4specialvoc() {
		return workitem4specialvocList;
	}

	public static List getSimp4specialvoc() {
		return simp4specialvocList;
	}

	public static List getWorkitem4vn() {

		return workitem4VNList;
	}

	public static List getSimp4vn() {

		return simp4VNList;
	}

	public static List getWorkitem4phase() {

		return workitem4phaseList;
	}

	public static boolean isWorkitemObject(int objectType) {

		boolean isWorkitemObject;

		// 包括用户实体和 vp的实体
		isWorkitemObject = (objectType < workitem4user_s || objectType > workitem4voc_e) ? false
				: true;

		// Outside the 1001 to 1999 span, six fixed ids also count as work items. They are the same
		// six ids that isWorkitem4vp tests.
		if (!isWorkitemObject) {
			isWorkitemObject = (objectType == 10 || objectType == 11
					|| objectType == 12 || objectType == 90
					|| objectType == 91 || objectType == 92) ? true : false;
		}

		return isWorkitemObject;
	}

	public static boolean isWorkitem4vp(int objectType) {

		boolean isV;
		// Tests exactly the same six ids as isWorkitemObject4vp, so the two methods give equal
		// results for any input.
		isV = (objectType == 10 || objectType == 11 || objectType == 12
				|| objectType == 90 || objectType == 91 || objectType == 92) ? true
				: false;
		return isV;
	}

	public static boolean isWorkitemObject4vp(int objectType) {

		boolean isWorkitembject4vp;
		isWorkitembject4vp = (objectType == 10 || objectType == 11
				|| objectType == 12 || objectType == 90 || objectType == 91 || objectType == 92) ? true
				: false;
		return isWorkitembject4vp;
	}
	
	
	public static boolean isWorkitemObject4User(int objectType) {

		boolean isWorkitemObject4U;
		// The result is true only for 1001 to 1099, because the branch that follows assigns false
		// whichever way its condition goes.
		isWorkitemObject4U = (objectType < workitem4user_s || objectType > workitem4user_e) ? false
				: true;

		if (!isWorkitemObject4U) {
			isWorkitemObject4U = (objectType == 10 || objectType == 11
					|| objectType == 12 || objectType == 90
					|| objectType == 91 || objectType == 92) ? false : false;
		}
		return isWorkitemObject4U;
	}

	public static boolean isWorkitemObject4Voc(int objectType) {

		boolean isWorkitemObject4V;
		// True only for the vocation work-item span 1500 to 1999.
		isWorkitemObject4V = (objectType < workitem4voc_s || objectType > workitem4voc_e) ? false
				: true;
		return isWorkitemObject4V;
	}

	public static boolean isWBSObject(int objectType) {

		boolean isWBSObject;
		isWBSObject = (objectType < wbs_s || objectType > wbs_e) ? false : true;
		return isWBSObject;
	}

	public static boolean isWorkItem4SpecialVoc(int objectType) {

		// Inclusive test on 1001 to 1030, which always lies inside the user work-item range.
		if (objectType >= workitem4specialvoc_s
				&& objectType <= workitem4specialvoc_e) {
			return true;
		}
		return false;
	}

	public static boolean isSimpObj4SpecialVoc(int objectType) {

		if (objectType >= simp4specialvoc_s && objectType <= simp4specialvoc_e) {
			return true;
		}
		return false;
	}

	public static boolean isWorkItem4vn(int objectType) {

		// Inclusive test on 222 to 250; 221 falls to isSimpObj4vn instead.
		if (objectType >= workitem4vn_s && objectType <= workitem4vn_e) {
			return true;
		}
		return false;
	}

	public static boolean isSimpObj4vn(int objectType) {

		if (objectType >= simp4vn_s && objectType <= simp4vn_e) {
			return true;
		}
		return false;
	}

	public static boolean isWorkitemObject4phase(int objectType) {

		// Inclusive test on 151 to 155.
		if (objectType >= workitem4phase_s && objectType <= workitem4phase_e) {
			return true;
		}
		return false;
	}

	public static int getWBSObject(int objectType) {

		int WBSObjectType;
		// Returns wbs_s, 31, whatever objectType is passed.
		WBSObjectType = wbs_s;
		return WBSObjectType;
	}

	public static int getEtype(int objectType) throws Exception {

		// 先取出工作项配置中的信息
		WorkitemConfiguration wic = new WorkitemConfiguration();
		// Builds a fresh WorkitemConfiguration on each call. A type with no configured work item
		// yields -1 rather than an exception.
		WorkItem workitem = wic.getWorkitem(objectType);
		if (workitem == null) {
			return -1;
		}

		return workitem.getEtype();
	}

	public static String getNameByID(DBManager db, String kind, String entityID,
			String propName, String sourceentityforrel) throws Exception {

		// A null or empty id returns "" before any query runs.
		if (entityID == null || entityID.equals(""))
			return "";

		String entityName = "";
		StringBuffer temp = new StringBuffer();

		// The plural kinds ("users", "projects", "departments") take a comma-separated id list
		// inside in(...) and return early. They join the names with readFieldFromRs, so two
		// matching rows come out as "nameA,nameB". The singular kinds quote one id and fall
		// through to the single-value query at the end.
		if (kind.equals("users")) {
			temp.append("select username from org_userInfo where userid in ("
					+ entityID + ")");
			return readFieldFromRs("USERNAME", db.executeQueryVector3(temp
					.toString()));

		} else if (kind.equals("user")) {
			temp.append("select username from org_userInfo where userid = '"
					+ entityID + "'");
		} else if (kind.equals("project")) {
			temp.append("select projectname from pj_baseinfo where projectid = '"
					+ entityID + "'");
		} else if (kind.equals("projects")) {
			temp.append("select projectname from pj_baseinfo where projectid in ("
					+ entityID + ")");
			return readFieldFromRs("PROJECTNAME", db.executeQueryVector3(temp
					.toString()));
		} else if (kind.equals("department")) {
			temp.append("select departmentname from dpt_department where departmentid = '"
					+ entityID + "'");
		} else if (kind.equals("departments")) {
			temp.append("select departmentname from dpt_department where departmentid in ("
					+ entityID + ")");
			return readFieldFromRs("DEPARTMENTNAME", db.executeQueryVector3(temp
					.toString()));
		} else if (kind.equals("simpleobject")) {
			// For a simple object, the master entity id is found from the relation row. That row
			// is keyed by the relating entity id (sourceentityforrel) and the property name. The
			// master entity's table metadata then supplies the name column, the table and the id
			// column for the final query.
			String sql = "select mentityid from entity_rel_entityrelation where rentityid="
					+ sourceentityforrel + " and rpropname='" + propName + "'";
			String masterentityid = db.executeQueryString(sql);
			if (masterentityid == null)
				throw new Exception("请确认实体新特性已经发布！");

			EntityTableVO tableVO = null;
			tableVO = WorkitemConfiguration
					.getWorkitemTable(Integer.parseInt(masterentityid));
			temp.append("select " + tableVO.mainname + " from "
					+ tableVO.maintable + " where " + tableVO.mainid + "="
					+ entityID);
		}else if ("contract".equals(kind)){//取出合同名
			temp.append("select contractname from fin_cbs_baseinfo where contractid= '"+entityID+"'");
		}else if("phase".equals(kind)){//项目阶段
			temp.append("select phasename from pj_phase where phaseid = '"+entityID+"'");
		}else if("wbselement".equals(kind)){//wbs节点
			temp.append("select tk.taskname from tk_baseinfo tk where tk.taskid = '"+entityID+"'");
		}

		// If kind matches none of the branches, temp stays empty and this call receives an empty
		// statement.
		entityName = db.executeQueryString(temp.toString());

		// A missing row comes back as null and is turned into "", so callers of this method never
		// receive null.
		if (entityName == null)
			entityName = "";

		return entityName;
	}

	// 根据实体id和实体特性id 得到 实体名字属性的名字
	public static String getNameByID(DBManager db, int entityid, int prop_id)
			throws Exception {
		// Resolves the entity's table metadata, then reads its name column from the row whose main
		// id equals prop_id. The method returns "" both when the entity has no table configuration
		// and when no row matches.
		String entityName = null;
		EntityTableVO tableVO = null;
		tableVO = WorkitemConfiguration.getWorkitemTable(entityid);

		if (tableVO == null)
			return "";

		entityName = db.executeQueryString("select " + tableVO.mainname
				+ " from " + tableVO.maintable + " where " + tableVO.mainid
				+ "=" + prop_id);

		if (entityName == null)
			entityName = "";

		return entityName;
	}

	public static String getValue(DBManager db, int entityid, int prop_id,
			String column_name, boolean isMain) {

		String value = null;
		try {
			EntityTableVO tableVO = null;
			tableVO = WorkitemConfiguration.getWorkitemTable(entityid);
			
			if(null == tableVO){
				return "";
			}
			// isMain picks the main table with its main id column; otherwise the field table with
			// its item id column is used. An unconfigured entity or a missing row gives "". Any
			// exception is printed and gives null, so a caller can tell a failure apart from an
			// absent value.
			value = db.executeQueryString("select "
					+ column_name
					+ " from "
					+ (isMain ? tableVO.maintable : tableVO.fldtable)

					+ " where "
					+ (isMain ? tableVO.mainid : tableVO.itemid)

					+ "=" + prop_id);
				
			if (value == null)
				value = "";
		} catch (Exception e) {
			e.printStackTrace();
			value = null;

		}
		return value;
	}

	public static void setValue(DBManager db, int entityid, int prop_id,
			String column_name, String value, boolean isMain) {

		try {
			EntityTableVO tableVO = null;
			tableVO = WorkitemConfiguration.getWorkitemTable(entityid);
			int count = 0;
			if(null == tableVO){
				return ;
			}		
			
			// Only WBS entities (31 to 39) get an insert-if-missing step. It counts the matching
			// rows first: with none it inserts (itemid, column_name), otherwise it updates. Other
			// entities are only updated, so when their row is absent nothing changes.
			if(isWBSObject(entityid)){
				count = db.executeQueryInt("select count("
						+ (isMain ? tableVO.mainid : tableVO.itemid)

						+ ") from "
						+ (isMain ? tableVO.maintable : tableVO.fldtable)

						+ " where "
						+ (isMain ? tableVO.mainid : tableVO.itemid)
						
						+ "=" + prop_id);
				if(count<=0)
				{
					// value is concatenated without quotes, so a caller must pass string values
					// already quoted (for example "'abc'"), while numbers can pass as "5".
					db.insert("insert into "
							+ (isMain ? tableVO.maintable : tableVO.fldtable)
							+ " (itemid," + column_name + ") values( "+prop_id+"," +value+")");
				}else
				{
					db.update("update "
							+ (isMain ? tableVO.maintable : tableVO.fldtable)
							+ " set " + column_name + "=" + value + " where "
							+ (isMain ? tableVO.mainid : tableVO.itemid) + "="
							+ prop_id);
				}				
			}else{
				db.update("update "
					+ (isMain ? tableVO.maintable : tableVO.fldtable)
					+ " set " + column_name + "=" + value + " where "
					+ (isMain ? tableVO.mainid : tableVO.itemid) + "="
					+ prop_id);
			}
		} catch (Exception e) {
			// Exceptions are printed and swallowed, so a failed write gives the caller no signal.
			e.printStackTrace();
		}
	}

	public static Vector getRoleByID(DBManager db, int entityid, int prop_id)
			throws Exception {
		EntityTableVO tableVO = null;
		tableVO = WorkitemConfiguration.getWorkitemTable(entityid);

		// With no access table configured, an empty Vector is returned rather than null.
		if (tableVO == null || tableVO.accesstable == null
				|| tableVO.accesstable.length() == 0)
			return new Vector();

		// Entity 41 keys its access rows by a column named id and filters on roleid=1. Every other
		// entity uses its main id column and only roles whose NamedRole is 0. Each row aliases the
		// key column as id and also carries userid.
		return db.executeQueryVector3("select "
				+ ((entityid == 41) ? "id" : tableVO.mainid) + " id,userid"
				+ " from " + tableVO.accesstable + " where "
				+ ((entityid == 41) ? "id" : tableVO.mainid) + "=" + prop_id
				+ " and "
				+ ((entityid == 41) ? "roleid=1"
						: "roleid in (select roleid from org_role where NamedRole=0)"));

	}

	private static String readFieldFromRs(String field, Vector rs) {

		String buff;
		// Gathers one field from each row; the field names are read in upper case, matching how
		// the callers look up columns such as "USERNAME".
		List whatv = new ArrayList(0);
		for (Iterator each = rs.iterator(); each.hasNext();) {
			Hashtable h = (Hashtable) each.next();
			whatv.add(h.get(field));
		}

		// List.toString gives "[a, b]". Removing the brackets and all spaces turns it into "a,b",
		// and spaces inside a value are removed too. An empty result set gives "".
		buff = whatv.toString();
		buff = buff.replace("[", "");
		buff = buff.replace("]", "");
		buff = buff.replace(" ", "");
		return buff;
	}

	public static String getTableName(int objectType) throws Exception {

		WorkitemConfiguration wic = new WorkitemConfiguration();
		// Reads the system table name from the work-item configuration of objectType. getEtype is
		// the variant that checks for a missing configuration before using it.
		WorkItem workitem = wic.getWorkitem(objectType);
		return workitem.getSysTableName();
	}

	public static String getTableNameHeader(int objectType) throws Exception {
		WorkitemConfiguration wic = new WorkitemConfiguration();
		WorkItem workitem = wic.getWorkitem(objectType);
		// Keeps the text before the first underscore, so "pj_baseinfo" yields "pj". A name with no
		// underscore is returned whole.
		return workitem.getSysTableName().split("_")[0];
	}

	public static String getTableFieldName(int objectType) throws SQLException,
			Exception {

		WorkitemConfiguration wic = new WorkitemConfiguration();
		WorkItem workitem = wic.getWorkitem(objectType);
		// Returns getTableName from the configuration, not getSysTableName as getTableName above
		// does.
		return workitem.getTableName();
	}

	public static HashMap getSimpobjInfo(String objectType, String simpobjID,
			String relationID, DBManager dbc) throws Exception {

		HashMap simpobjInfoMap = new HashMap();
		try {

			String simpobjIDsql = "";
			// Picks the name and id columns by object type: 0 and 1 use project columns, 6
			// department, 7 user, 9 contract, 21 to 24 phase, 31 to 39 task and 41 doc. Any other
			// type uses name and id. The table itself always comes from getTableName. A
			// non-numeric objectType throws NumberFormatException, which the catch below wraps.
			if ((Integer.parseInt(objectType) == 0)
					|| (Integer.parseInt(objectType) == 1)) {// 项目 & 项目季
				simpobjIDsql = "select projectname from "
						+ EntityUtils.getTableName(Integer
								.parseInt(objectType))
						+ " where projectid = " + simpobjID;
			} else if (Integer.parseInt(objectType) == 6) {// 部门
				simpobjIDsql = "select departmentname from "
						+ EntityUtils.getTableName(Integer
								.parseInt(objectType))
						+ " where departmentid = " + simpobjID;
			} else if (Integer.parseInt(objectType) == 7) {// 资源
				simpobjIDsql = "select username from "
						+ EntityUtils.getTableName(Integer
								.parseInt(objectType))
						+ " where userid = " + simpobjID;
			} else if (Integer.parseInt(objectType) == 9) {// 合同
				simpobjIDsql = "select contractname from "
						+ EntityUtils.getTableName(Integer
								.parseInt(objectType))
						+ " where contractid = " + simpobjID;
			} else if ((Integer.parseInt(objectType) >= 21)
					&& (Integer.parseInt(objectType) <= 24)) {// 计划里面的阶段里程碑启动结束
				simpobjIDsql = "select phasename from "
						+ EntityUtils.getTableName(Integer
								.parseInt(objectType))
						+ " where phaseid = " + simpobjID;
			} else if (EntityUtils.isWBSObject(Integer.parseInt(objectType)))// 计划里面wbs中得节点
			{
				simpobjIDsql = "select taskname from "
						+ EntityUtils.getTableName(Integer
								.parseInt(objectType))
						+ " where taskid = " + simpobjID;
			} else if (Integer.parseInt(objectType) == 41) { // 文档
				simpobjIDsql = "select name from "
						+ EntityUtils.getTableName(Integer
								.parseInt(objectType))
						+ " where docid = " + simpobjID;
			} else { // 其他实例
				simpobjIDsql = "select name from "
						+ EntityUtils.getTableName(Integer
								.parseInt(objectType)) + " where id = "
						+ simpobjID;
			}

			// The property name comes from the relation row that relationID identifies.
			String propertyNamesql = "select a.rpropname from entity_rel_entityrelation a where relationid ="
					+ relationID;

			String simpobjName = dbc.executeQueryString(simpobjIDsql);
			String propertyName = dbc.executeQueryString(propertyNamesql);

			// If either lookup is null or blank, all three keys map to "". Callers always get the
			// same three keys, never a mix of real and empty values.
			if ((simpobjName == null) || (simpobjName.trim().length() == 0)
					|| (propertyName == null)
					|| (propertyName.trim().length() == 0)) {
				simpobjInfoMap.put("simpobjID", "");
				simpobjInfoMap.put("simpobjName", "");
				simpobjInfoMap.put("propertyName", "");
			} else {
				simpobjInfoMap.put("simpobjID", simpobjID);
				simpobjInfoMap.put("simpobjName", simpobjName);
				simpobjInfoMap.put("propertyName", propertyName);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// The exception is printed and then wrapped, so callers see a plain Exception whose
			// cause is the original one.
			throw new Exception(e);
		}

		return simpobjInfoMap;
	}

	public static void setEntityFieldValue(List system,int objectType,
			WorkitemFormField field, ArrayList nameField,
			WorkitemFieldType fieldType, Hashtable item, String key,
			DBManager db) throws Exception {

		new Base64Encode();
		// The checks run in order and the first match wins. Fields listed in nameField take their
		// display text from a ready-made KEY_NAME column and skip every lookup. The datatype
		// branches then resolve ids to names. The date/system formatting is tried only after
		// those. In each id branch, hidvalue keeps the raw id. item must contain key (and key_NAME
		// for nameField entries), or toString throws NullPointerException.
		if (nameField.contains(field.getName())) {
			field.setValue(item.get(key + "_NAME").toString());
			field.setHidvalue(item.get(key).toString());
		} else if (fieldType.getDatatype() == 91) {
			// Datatypes 91 and 81 both resolve through the "users" kind, which accepts a
			// comma-separated id list.
			field.setValue(getNameByID(db, "users", item.get(key).toString(),
					null, null));
			field.setHidvalue(item.get(key).toString());
		} else if (fieldType.getDatatype() == 81) {
			field.setValue(getNameByID(db, "users", item.get(key).toString(),
					null, null));
			field.setHidvalue(item.get(key).toString());
		} else if (fieldType.getDatatype() == 92
				|| fieldType.getDatatype() == 98) {
			field.setValue(getNameByID(db, "project", item.get(key).toString(),
					null, null));
			field.setHidvalue(item.get(key).toString());
		} else if (fieldType.getDatatype() == 82) {
			field.setValue(getNameByID(db, "projects", item.get(key).toString(),
					null, null));
			field.setHidvalue(item.get(key).toString());
		} else if (fieldType.getDatatype() == 93) {
			field.setValue(getNameByID(db, "department", item.get(key)
					.toString(), null, null));
			field.setHidvalue(item.get(key).toString());
		} else if (fieldType.getDatatype() == 83) {
			field.setValue(getNameByID(db, "departments", item.get(key)
					.toString(), null, null));
			field.setHidvalue(item.get(key).toString());
		} else if (fieldType.getDatatype() == 94) {
			field.setValue(getNameByID(db, "simpleobject", item.get(key)
					.toString(), field.getName(), objectType + ""));
			field.setHidvalue(item.get(key).toString());
		} else if(fieldType.getDatatype() == 97){
			field.setValue(getNameByID(db, "contract", item.get(key)
					.toString(), null, null));
			field.setHidvalue(item.get(key).toString());
		}else if(fieldType.getDatatype() == 99){
			field.setValue(getNameByID(db, "phase", item.get(key)
					.toString(), null, null));
			field.setHidvalue(item.get(key).toString());
		}else if (fieldType.getDatatype() == 8
				|| system.contains(field.getName())) {
			// An empty date string is kept as is. Only non-empty values go through
			// DateUtil.convertStringToString2.
			if (item.get(key).toString().equals("")) {
				field.setValue(item.get(key).toString());
			} else {
				field.setValue(DateUtil.convertStringToString2(item.get(key)
						.toString()));
			}
		} else if ("PASSWORD".equals(field.getName().toUpperCase())) {
			String password = item.get(key).toString();
			// A blank stored password shows as "" instead of being Base64-decoded.
			if (password != null && password.trim().length() != 0) {
				field.setValue(new String(Base64Encode.decode(password)));
			} else {
				field.setValue("");
			}
		} else {
			field.setValue(item.get(key).toString());
		}

	}

	/**
	 * descripton 用于实体映射中，同时考虑目标实体字段类型和源实体字段类型
	 */
	public static void setEntityFieldValue(List system, int objectType,
			WorkitemFormField field, ArrayList nameField,
			WorkitemFieldType fieldType, Hashtable item, String key,
			DBManager db, EntityMappingFieldVO entityMap) throws Exception {
		
		// Each branch matches when either the target field's datatype or the source field's type
		// string equals the code. The source type is compared as a string, so "91" matches and "
		// 91" does not. Branch order decides ties: a target of 93 with a source of "92" resolves
		// as a project.
		if (nameField.contains(field.getName())) {
			field.setValue(item.get(key + "_NAME").toString());
			field.setHidvalue(item.get(key).toString());
		} else if ((fieldType.getDatatype() == 91 || 
				"91".equals(entityMap.getSrcEntityFieldType()))) {//创建者  91
			field.setValue(getNameByID(db, "users", item.get(key).toString(), null, null));
			field.setHidvalue(item.get(key).toString());
		} else if ((fieldType.getDatatype() == 81 ||
				"81".equals(entityMap.getSrcEntityFieldType()))) {//用户 81
			field.setValue(getNameByID(db, "users", item.get(key).toString(), null, null));
			field.setHidvalue(item.get(key).toString());
		} else if ((fieldType.getDatatype() == 92 || 
				"92".equals(entityMap.getSrcEntityFieldType()))
				|| (fieldType.getDatatype() == 98 ||
				"98".equals(entityMap.getSrcEntityFieldType()))) {//项目 92,98
			field.setValue(getNameByID(db, "project", item.get(key).toString(), null, null));
			field.setHidvalue(item.get(key).toString());
		} else if (fieldType.getDatatype() == 82 || 
				"82".equals(entityMap.getSrcEntityFieldType())) {//项目（多）82
			field.setValue(getNameByID(db, "projects", item.get(key).toString(), null, null));
			field.setHidvalue(item.get(key).toString());
		} else if (fieldType.getDatatype() == 93 || 
				"93".equals(entityMap.getSrcEntityFieldType())) {//部门 93
			field.setValue(getNameByID(db, "department", item.get(key).toString(), null, null));
			field.setHidvalue(item.get(key).toString());
		} else if (fieldType.getDatatype() == 83 || 
				"83".equals(entityMap.getSrcEntityFieldType())) {//部门（多） 83
			field.setValue(getNameByID(db, "departments", item.get(key).toString(), null, null));
			field.setHidvalue(item.get(key).toString());
		} else if (fieldType.getDatatype() == 94 || 
				"94".equals(entityMap.getSrcEntityFieldType())) {//简单对象 94
			field.setValue(getNameByID(db, "simpleobject", item.get(key).toString(), field.getName(), objectType + ""));
			field.setHidvalue(item.get(key).toString());
		} else if(fieldType.getDatatype() == 97 ||
				"97".equals(entityMap.getSrcEntityFieldType())){//合同 97
			field.setValue(getNameByID(db, "contract", item.get(key).toString(), null, null));
			field.setHidvalue(item.get(key).toString());
		}else if(fieldType.getDatatype() == 99 ||
				"99".equals(entityMap.getSrcEntityFieldType())){//项目阶段 99
			field.setValue(getNameByID(db, "phase", item.get(key).toString(), null, null));
			field.setHidvalue(item.get(key).toString());
		}else if(isWBSObject(fieldType.getDatatype()) ||
				isWBSObject(Integer.parseInt(entityMap.getSrcEntityFieldType()))){//wbs节点
			field.setValue(getNameByID(db, "wbselement", item.get(key).toString(), null, null));
			field.setHidvalue(item.get(key).toString());
		}else if (fieldType.getDatatype() == 8
				|| system.contains(field.getName()) || 
				"8".equals(entityMap.getSrcEntityFieldType())) {
			if (item.get(key).toString().equals("")) {
				field.setValue(item.get(key).toString());
			} else {
				field.setValue(DateUtil.convertStringToString2(item.get(key).toString()));
			}
		} else {
			field.setValue(item.get(key).toString());
		}

	}
	
	public static void setEntityListFieldValue(WorkitemFieldType fieldType,WorkitemFormField field,DBManager db,
			Hashtable item,String key,int entityID,WorkitemFormField idField)throws Exception{
		
		// For datatypes 11, 12, 15 and 16, the value is a comma-separated list of indexes, each
		// replaced by its display text. The loop grows the value in place: "1,3" first becomes
		// disp(1), then disp(1)+","+disp(3). Overwriting is possible because temp was split before
		// the loop started. Every index must parse as an int.
		if(fieldType.getDatatype() == 11 || 
				fieldType.getDatatype() == 12 || 
				fieldType.getDatatype() == 15 ||
				fieldType.getDatatype() == 16){
			
			if(!field.getValue().equals("")){
			
				String[] temp = field.getValue().split(",");
				String value;
				for(int i = 0;i<temp.length;i++){
					
					value = fieldType.getListDspVal(Integer.parseInt(temp[i]));
					field.setValue(i==0?value:(field.getValue() + ","+value));
				}
			}
			
		}else if (fieldType.getDatatype() == 91) {//用户
			// These branches set only the display value; hidvalue is left as it was.
			field.setValue(getNameByID(db, "users", item.get(key).toString(), null, null));
		} else if (fieldType.getDatatype() == 81) {//用户 81
			field.setValue(getNameByID(db, "users", item.get(key).toString(), null, null));
		} else if (fieldType.getDatatype() == 92
				|| fieldType.getDatatype() == 98) {//项目92,98
			field.setValue(getNameByID(db, "project", item.get(key).toString(), null, null));
		} else if (fieldType.getDatatype() == 82) {
			field.setValue(getNameByID(db, "projects", item.get(key).toString(), null, null));
		} else if (fieldType.getDatatype() == 93) {//部门
			field.setValue(getNameByID(db, "department", item.get(key).toString(), null, null));
		} else if (fieldType.getDatatype() == 83) {
			field.setValue(getNameByID(db, "departments", item.get(key).toString(), null, null));
		} else if (fieldType.getDatatype() == 94) {
			// For simple objects, idField's name is the relation property name and entityID is the
			// relating entity, matching the parameters of getNameByID.
			field.setValue(getNameByID(db, "simpleobject", item.get(key).toString(), idField.getName(), entityID + ""));
		} else if(fieldType.getDatatype() == 97){
			field.setValue(getNameByID(db, "contract", item.get(key).toString(), null, null));
		}else if(isWBSObject(fieldType.getDatatype())){//wbs节点
			field.setValue(getNameByID(db, "wbselement", item.get(key).toString(), null, null));
		}
		
	}
	
	

	/**
	 * 取得对应的过滤器信息列表
	 */
	public static List getViewFilterList(int entityid, DBManager db,
			boolean hasRelView, boolean hasRstView) throws Exception {

		List viewFilterList = new ArrayList();
		String sqlFilter = "";

		// relview takes priority when both flags are set. With neither flag, both special views
		// are left out. Rows are sorted by systype descending, and each row carries name and
		// displayname.
		if (hasRelView) {
			sqlFilter = "select name,displayname from entity_view where entityid="
					+ entityid + " and name = 'relview'" + " order by systype desc";
		} else if (hasRstView) {
			sqlFilter = "select name,displayname from entity_view where entityid="
					+ entityid + " and name = 'rstview'" + " order by systype desc";
		} else {
			sqlFilter = "select name,displayname from entity_view where entityid="
					+ entityid + " and name not in ('relview','rstview')" + " order by systype desc";
		}

		try {
			viewFilterList = db.executeQueryVector3(sqlFilter);
			// A null result from the query is replaced by an empty list, so callers can iterate
			// without a null check.
			if (viewFilterList == null) {
				viewFilterList = new ArrayList();
			}
		} catch (Exception e) {
			throw e;
		}

		return viewFilterList;
	}

	/**
	 * 取得相应的filterName,供展示使用
	 */
	public static String getViewFilter(int entityID, int userID,
			DBManager dbc, String filterName, boolean hasRelView,
			boolean hasRstView) throws Exception {

		String viewFilterName = filterName;
		String lastViewFilter;

		// 判断是否第一次进入列表页面
		if (viewFilterName == null
				|| viewFilterName.trim().length() == 0) {
			lastViewFilter = getLastViewFilter(entityID, userID, dbc);
			viewFilterName = lastViewFilter;
		}

		if (viewFilterName == null
				|| viewFilterName.trim().length() == 0
				||"relview".equals(viewFilterName) ||"rstview".equals(viewFilterName)) {
			viewFilterName = "listview";
		}

		if (hasRelView) {
			viewFilterName = "relview";
		}else if(hasRstView){
			viewFilterName = "rstview";
		}

		// The existence check must come before the write. When no valid stored view exists it
		// deletes the user's rows for this entity, so the insert that follows leaves a single row.
		boolean haveLastViewFilter = isHaveLastViewFilter(entityID, userID, dbc);
		if (haveLastViewFilter) {
			updateLastViewFilter(entityID, viewFilterName, userID, dbc);
		} else {
			insertLastViewFilter(entityID, viewFilterName, userID, dbc);
		}

		return viewFilterName;

	}

	public static String getDateSearcchCondition(String searchvalue) {

		StringBuffer date_where = new StringBuffer();
		// The input has the form "choice_date1[_date2]" and needs at least one underscore, or
		// temp[1] throws. Only the first 10 characters of each date (yyyy-mm-dd) are used, so
		// shorter dates make substring throw. Choice 0, an empty date1 or an unknown choice gives
		// "".
		String[] temp = searchvalue.split("_");
		String choosed = temp[0];
		String date1 = temp[1].trim();
		String date2 = "";

		if (temp.length > 2) {
			date2 = temp[2].trim();
		}

		if (choosed.equals("0") || date1.equals(""))
			return date_where.toString();

		if (choosed.equals("1")) {

			// Choice 1 means before the start of date1's day and choice 2 means after its end.
			// Choices 3 and 4 cover that single whole day or exclude it, from 00:00:00 to
			// 23:59:59.
			date_where.append(" < to_date('").append(
					date1.substring(0, 10)).append(" 00:00:00")
					.append("','yyyy-mm-dd hh24:mi:ss')");
		} else if (choosed.equals("2")) {

			date_where.append(" > to_date('").append(
					date1.substring(0, 10)).append(" 23:59:59")
					.append("','yyyy-mm-dd hh24:mi:ss')");
		} else if (choosed.equals("3")) {

			date_where.append(" between to_date('").append(
					date1.substring(0, 10)).append(" 00:00:00")
					.append("','yyyy-mm-dd hh24:mi:ss')");
			date_where.append(" and to_date('").append(
					date1.substring(0, 10)).append(" 23:59:59")
					.append("','yyyy-mm-dd hh24:mi:ss')");
		} else if (choosed.equals("4")) {
			date_where.append(" not between to_date('").append(
					date1.substring(0, 10)).append(" 00:00:00")
					.append("','yyyy-mm-dd hh24:mi:ss')");
			date_where.append(" and to_date('").append(
					date1.substring(0, 10)).append(" 23:59:59")
					.append("','yyyy-mm-dd hh24:mi:ss')");
		} else if (choosed.equals("5")) {

			// Choice 5 needs date2 and spans from the start of date1's day to the end of date2's
			// day. If date2 is empty, the result is "".
			if (date2.equals("")) {
				return date_where.toString();
			}

			date_where.append(" between to_date('").append(
					date1.substring(0, 10)).append(" 00:00:00")
					.append("','yyyy-mm-dd hh24:mi:ss')");
			date_where.append(" and to_date('").append(
					date2.substring(0, 10)).append(" 23:59:59")
					.append("','yyyy-mm-dd hh24:mi:ss')");
		}

		return date_where.toString();
	}
	
	@Deprecated
	public static String[] getSearchConditionSQL111(String fieldName, String fieldType,
			String fieldValue) {
		String searchValue = fieldValue;
		// Wrapping the type in commas makes indexOf match whole codes only. ",1," is found in
		// ",0,1,", but ",11," is not, and type 11 lands in equal_type2_indexof instead.
		fieldType = "," + fieldType + ",";

		final String select_type_indexof = ",0,1,";
		final String equal_type_indexof = ",2,";
		final String equal_type2_indexof = ",4,11,15,999,";
		final String mutli_type_indexof = ",12,16,81,82,83,";
		final String date_type_indexof = ",888,";
		final String date_multi_type = ",887,";


		// Each branch replaces searchValue with an operator fragment. A type matching no list
		// keeps the raw value as the fragment.
		if (select_type_indexof.indexOf(fieldType) >= 0) {
			searchValue = " like '%" + fieldValue + "%'";
		} else if (equal_type_indexof.indexOf(fieldType) >= 0) {
			searchValue = " =" + fieldValue + " ";
		} else if (equal_type2_indexof.indexOf(fieldType) >= 0) {
			searchValue = " = '" + fieldValue + "'";
		} else if (mutli_type_indexof.indexOf(fieldType) >= 0) {
			// 多选项查询处理
			return getMultConditionSQL(fieldName, searchValue);
		} else if (date_type_indexof.indexOf(fieldType) >= 0) {
			searchValue = getDateSearcchCondition(fieldValue);
			if (searchValue.length() == 0) {
				return null;
			}
		} else if (date_multi_type.indexOf(fieldType) >= 0) {
			// 多日期查询处理
			String[] temp = searchValue.split("_");
			String choose = temp[0];
			String date1 = temp[1].trim();
			String date2 = "";
			if (temp.length > 2)
				date2 = temp[2].trim();

			// For type 887 the dates are compared as quoted strings. Choice 0 or an empty date1
			// returns null, and choice 5 without date2 also returns null.
			if (choose.equals("0") || date1.equals(""))
				return null;
			else if (choose.equals("1"))
				searchValue = " > '" + date1 + "'";
			else if (choose.equals("2"))
				searchValue = " < '" + date1 + "'";
			else if (choose.equals("3"))
				searchValue = " = '" + date1 + "'";
			else if (choose.equals("4"))
				searchValue = " <> '" + date1 + "'";
			else if (choose.equals("5")) {
				if (date2.equals(""))
					return null;
				else
					searchValue = " between '" + date1 + "' and '" + date2
							+ "'";
			}
		}

		// The pair is [field name, operator fragment], the shape makeSearchCondition joins with "
		// and ".
		String[] searchField = new String[2];
		searchField[0] = fieldName;
		searchField[1] = searchValue;

		return searchField;
	}
	
	/**
	 * descision 解析查询参数
	 */
	public static Hashtable parseSearchField(Map parameters,DBManager dbc,Integer userID)throws Exception{
		
		// A null parser means every field goes to the default SearchConditionParser.
		return parseSearchField(parameters, dbc, userID, null);
	}

	public static Hashtable parseSearchField(Map parameters,DBManager dbc,Integer userID,ConditionParser parser)throws Exception{
		Hashtable hash = new Hashtable();
		
		if (parameters == null) {
			return hash;
		}
		

		// The three parameters are parallel strings joined by ";;;" and are indexed together.
		// Whenever fieldName is present, fieldType and fieldValue must be non-null and split into
		// at least as many pieces.
		String fieldNameStr = (String) parameters.get("fieldName");
		String fieldTypeStr = (String) parameters.get("fieldType");
		String fieldValueStr = (String) parameters.get("fieldValue");
		
		if(fieldNameStr != null){

			hash = parseSearchField(dbc,userID,fieldNameStr.split(";;;"),fieldTypeStr.split(";;;"),fieldValueStr.split(";;;"),parser);
		}
		return hash;
	}

	public static Hashtable parseSearchField(DBManager dbc,Integer userID,String[] fieldNames,String[] fieldTypes,String[] fieldValues,ConditionParser parser)
			throws Exception{
		
		Hashtable hash = new Hashtable();
		String fieldName;
		String fieldType;
		String fieldValue;
		String[] searchField;
				
		for (int i = 0; i < fieldNames.length; i++) {

			fieldName = fieldNames[i];
			fieldType = fieldTypes[i];
			fieldValue = fieldValues[i];
			
			// Fields with an empty value add no condition.
			if (fieldValue.equals(""))
				continue;

			// 获取查询条件的关键字、内容
			searchField = getSearchConditionSQL(dbc,userID,fieldName, fieldType,fieldValue,parser);
			if (searchField != null) {
				// Results are keyed by the first element of each pair, so a field name repeated
				// later replaces the earlier condition.
				hash.put(searchField[0], searchField[1]);
			}
		}
		return hash;
	}
	
	/**
	 * descriton 解析实体过滤条件
	 */
	public static Hashtable parseFilterCondition(DBManager dbc, Integer userID ,EntityFilter filter,ConditionParser parser) throws Exception{
		
		Hashtable hash = new Hashtable();
		List list = filter.getFilterConditions();
		// Unlike the parameter path, empty field values are not skipped here; the parser decides
		// what to return, and a null result is dropped.
		int length = list.size();
		FilterCondition fc;
		String[] searchCondition;
		
		for(int i=0;i<length;i++){
			
			fc = (FilterCondition)list.get(i);
			searchCondition = getSearchConditionSQL(dbc,userID,fc.getFieldName(),String.valueOf(fc.getFieldType()),fc.getFieldValue(),parser);
			if(searchCondition != null){
				hash.put(searchCondition[0],searchCondition[1]);
			}
		}
		
		return hash;
	}
	
	/**
	 * descriton 查询条件处理
	 */
	public static String[] getSearchConditionSQL(DBManager dbc, Integer userID ,String fieldName,
			String fieldType, String fieldValue,ConditionParser parser) throws Exception {
		
		// A caller-supplied parser is used only when its ifHandle accepts this field. Otherwise a
		// new SearchConditionParser is built for this single call from dbc and userID.
		if(parser == null || !parser.ifHandle(fieldType, fieldName, fieldValue)) {
			parser = new SearchConditionParser(dbc,userID);
		}
		
		return parser.parse(fieldName, fieldType, fieldValue);
	}
	
	public static String[] getSearchConditionSQL(DBManager dbc, Integer userID ,String fieldName,
			String fieldType, String fieldValue) throws Exception {
		return getSearchConditionSQL(dbc, userID, fieldName, fieldType, fieldValue,null);
	}

	@Deprecated
	public static String[] getMultConditionSQL(String fieldName, String valueSeq) {

		// Example with field f and "a,b": the value is " and ((f like 'a' or f like '%,a' or f
		// like '%,a,%' or f like 'a,%') or (...same for b...) or 1=2)". The four patterns match a
		// as the whole value, the last item, a middle item or the first item of a comma list. The
		// trailing 1=2 closes the or chain.
		String[] valueSeqs = valueSeq.split(",");
		StringBuffer multiConditionBuffer = new StringBuffer(" and (");
		String singleValue;
		int count = 0;
		for (int i = 0; i < valueSeqs.length; i++) {
			singleValue = valueSeqs[i];
			if (!"".equals(singleValue)) {
				count++;
				multiConditionBuffer.append("(" + fieldName + " like '" + singleValue + "' or " + fieldName
						+ " like '%," + singleValue + "' or " + fieldName + " like '%," + singleValue
						+ ",%' or " + fieldName + " like '" + singleValue + ",%') or ");
			}
		}
		multiConditionBuffer.append("1=2)");
		// Empty pieces are skipped, so input such as "," yields no condition and null.
		if (count == 0) {
			return null;
		}
		
		// The key is an always-true expression because makeSearchCondition writes " and " + key +
		// value. The real test sits in the value, which begins with its own " and ".
		return new String[] {"(" + fieldName + "=1 or 1=1)", multiConditionBuffer.toString()};
	}	
	
	private static String getLastViewFilter(int entityID, int userID,
			DBManager dbc) throws Exception {

		String lastViewFilter = "";
		
		// 只取仍存在且不是 relview/rstview 的最后一次过滤器
		String sqlLastViewFilter = "select a.lastview from entity_userlastview a,entity_view b "
			+ "where a.entityid="
			+ entityID
			+ " and a.userid="
			+ userID
			+ " and a.entityid=b.entityid and a.lastview in (select c.name from entity_view c where c.entityid = "
			+ entityID +"  and c.name not in ('relview','rstview'))";
		
		try {
			lastViewFilter = dbc.executeQueryString(sqlLastViewFilter);
			
			// With no valid stored view, the result is "listview" and the user's rows for this
			// entity whose lastview is not listview are deleted.
			if(lastViewFilter==null){
				lastViewFilter="listview";
				dbc.delete("delete from entity_userlastview where entityid=" + entityID + " and lastview!='listview' and userid = " + userID);
			}
			
		} catch (Exception e) {
			throw e;
		}
		return lastViewFilter;
	}

	private static String updateLastViewFilter(int entityid, String viewFilter,
			int userid, DBManager dbc) throws Exception {
		String str = "";
		
		// Overwrites the one stored row for this entity and user. It depends on
		// isHaveLastViewFilter having confirmed that the row exists.
		String sql = "update entity_userlastview set "
				+ "lastview = '" + viewFilter + "'"
				+ " where entityid=" + entityid
				+ " and userid = " + userid ;
		
		dbc.update(sql);
		
		return str;
	}

	private static boolean isHaveLastViewFilter(int entityid, int userid,
			DBManager dbc) throws Exception {

		boolean haveLastViewFilter = false;
		String sql = "select a.lastview from  entity_userlastview a,entity_view b where a.entityid="
				+ entityid + " and a.userid = " + userid
				+ " and a.entityid=b.entityid"
				+ " and a.lastview in (select c.name from entity_view c where c.entityid = "
				+ entityid + " and c.name not in ('relview','rstview'))";
		String sqldel = "delete from entity_userlastview where entityid = " + entityid + " and userid=" + userid;
		String lastViewFilter = dbc.executeQueryString(sql);
		
		// A missing or blank valid view deletes every stored row for this entity and user, so the
		// insert that follows starts from none.
		if (lastViewFilter != null
				&& lastViewFilter.trim().length() != 0) {
			haveLastViewFilter = true;
		}else{
			dbc.delete(sqldel);
		}

		return haveLastViewFilter;
	}

	private static void insertLastViewFilter(int entityid, String viewFilter,
			int userid, DBManager dbc) throws Exception {
		
		// Runs only after isHaveLastViewFilter returned false and cleared any stale row.
		dbc.insert("insert into entity_userLastView (entityid,userid,lastview) "
				+ "values (" + entityid + "," + userid + "," + "'"
				+ viewFilter + "')");
	}
	
	public static int[] getVCEntitiesId(int vid,DBManager dbc)throws Exception{
		
		String sql = "select ve.entityid from vocation_entity ve " +
				" where ve.id = " +vid;
		
		Vector vt = dbc.executeQueryVector3(sql);
		
		// One id per vocation_entity row for vid. Every row must carry an ENTITYID, because
		// MapUtils.getInteger returns null when the key is absent and unboxing that null throws
		// NullPointerException.
		int[] ids = new int[vt.size()];
		Hashtable item ;
		
		for(int i = 0; i<vt.size(); i++){
			item = (Hashtable)vt.get(i);
			ids[i] = MapUtils.getInteger(item, "ENTITYID");
		}
		
		return ids;
	}
	
	/**
	 * descriton 实体列表数据
	 */
	public static List getEntityList(){
		
		List entityList = new ArrayList();
		WorkitemConfiguration wic = new WorkitemConfiguration();
		List idlist = wic.getWorkitemList();
		Map map;
		if(idlist != null){
			
			int wl;
			for(int i=0,len = idlist.size();i<len;i++){
				
				wl = Integer.parseInt(idlist.get(i).toString());
				// Keeps only projects (0 and 1), WBS, work items (including the six fixed ids),
				// phase work items, simple objects and the document entity 41. Ids such as 6 or 45
				// are left out. entityID stores the list element as it was, not the parsed int.
				if(0 == wl || 1==wl || isWBSObject(wl) || isWorkitemObject(wl) || 
						isWorkitemObject4phase(wl) || isSimpleObject(wl) || 41 == wl){
					map = new Hashtable();
					map.put("entityID", idlist.get(i));
					map.put("entityName", wic.getWorkitem(wl).getDisplayname());
					entityList.add(map);
				}
			}	
		}
		return entityList;
	}
	
	/**
	 * descripton 根据阶段还是里程碑类型得到对应实体ID
	 */
	public static int getPhaseObjectID(int phaseOrStep){
		// Maps 0 to 21, 3 to 23, 2 to 22 and any other value to 24. getPhaseOrStep reverses this,
		// but any other value only returns as 1: 5 gives 24, which gives back 1.
		if(0 == phaseOrStep){
			//阶段--》0 ，里程碑--》3
			return 21;
		}else{
			if(3 == phaseOrStep){
				return 23;
			}else if(2 == phaseOrStep){
				return 22;
			}else{
				return 24;
			}
		} 
	}
	
	/**
	 * descripton 根据实体ID得到阶段或里程碑类型
	 */
	public static int getPhaseOrStep(int objectType){
		
		//阶段--》0 ，里程碑--》3
		if(21 == objectType){
			// 21, 23 and 22 map back to 0, 3 and 2; every other id, including 24, gives 1.
			return 0;
		}else if(23 == objectType){
			return 3;
		}else if(22 == objectType){
			return 2;
		}
		return 1;		
	}
	
	
	public static String getCfgEntityIcon(int entityId){
		String iconPath=null;
		EntityComponent component =null;
		// Explicit ids are checked first, then the ranges in this order: WBS, phase work items,
		// configured work items, simple objects, vn. Order matters: 10 to 12 and 90 to 92 also
		// pass isWorkitemObject but are caught by their explicit branches first.
		if(entityId==0){
			iconPath="/project/images/icon_managerg.gif";
		}else if(entityId==1){
			iconPath="/project/images/icon_manager.gif";
		}else if(entityId == 2){
			iconPath="/project/images/icon_managertree.gif";
		}else if(entityId==6){
			iconPath="/project/images/icon_bmjg.gif";
		}else if(entityId==7){
			iconPath="/project/images/icon_ziyuan.gif";
		}else if(entityId==9){
			iconPath="/project/images/icon_contract.gif";
		}else if(entityId==20){
			iconPath="/project/images/icon_xmhd.gif";
		}else if(entityId==21){
			iconPath="/project/images/icon_phase.gif";
		}else if(entityId==22){
			iconPath="/project/images/icon_object.gif";
		}else if(entityId==23){
			iconPath="/project/images/icon_milestone.gif";
		}else if(entityId==24){
			iconPath="/project/images/icon_gcjh.gif";
		}else if(entityId==3001){
			iconPath="/project/images/icon_gcjh.gif";
		}else if(entityId==10){
			iconPath="/project/images/icon_demand.gif";
		}else if(entityId==11){
			iconPath="/project/images/icon_change.gif";
		}else if(entityId==12){
			iconPath="/project/images/icon_zlbfh.gif";
		}else if(entityId==90){
			iconPath="/project/images/icon_defect.gif";
		}else if(entityId==91){
			iconPath="/project/images/icon_error.gif";
		}else if(entityId==92){
			iconPath="/project/images/icon_risk.gif";
		}else if(entityId==41){
			iconPath="/project/images/icon_file.gif";
		}
		else if(entityId==45){
			iconPath = "/project/images/icon_budgetManager.gif";     //投资
		}
		else if(entityId==46){
			iconPath = "/project/images/icon_feeManager.gif";
		}
		else if(isWBSObject(entityId)){
			iconPath = "/project/images/icon_edit.gif";
		}
		else if(isWorkitemObject4phase(entityId)){
			// The icon name is built from the id, so 153 gives "/project/images/icon_plan153.gif".
			iconPath = "/project/images/icon_plan" + entityId + ".gif";
		}else if(isWorkitemObject(entityId)){
			component = new EntityComponentManager().getEntity(entityId + "");
			// The configured component icon is used when present; a missing component or a blank
			// icon falls back to the default work icon.
			iconPath = (component == null ? "" : component.getCfgEntityIcon());
			if(iconPath == null || iconPath.trim().length() == 0){
				iconPath = "/project/images/icon_work.gif";
			}
		}else if(isSimpleObject(entityId)){
			component = new EntityComponentManager().getEntity(entityId + "");
			iconPath = (component == null ? "" : component.getCfgEntityIcon());
			if(iconPath == null || iconPath.trim().length() == 0){
				iconPath = "/project/images/icon_edit.gif";
			}
		}
		else if (isWorkItem4vn(entityId) || isSimpObj4vn(entityId)) {
			// Passes 16 to GetVNIcon, where the open-icon variant passes 52.
			iconPath = GetVNIcon.getVNEntityIcon(entityId, 16);
		}
		else{
			iconPath="/project/images/icon_work.gif";
		}	
		return iconPath;
	}
	
	/**
	 * dec 0实体 用G结尾的图标
	 */
	public static String getCfgEntityOpenIcon(int entityId){
		String iconPath=null;
		EntityComponent component =null;
		// Returns bare file names without the /project/images/ prefix. There is no branch for 41
		// here, so it matches no range and gets "open_work.gif".
		if(entityId == 0){
			iconPath="open_managerG.gif";
		}else if(entityId == 1){
			iconPath="open_manager.gif";
		}else if(entityId == 2){
			iconPath="open_managertree.gif";
		}else if(entityId == 6){
			iconPath="open_bmjg.gif";
		}else if(entityId == 7){
			iconPath="open_ziyuan.gif";
		}else if(entityId == 9){
			iconPath="open_contract.gif";
		}else if(entityId == 20){
			iconPath="open_projectactivities.gif";
		}else if(entityId == 21){
			iconPath="open_phase.gif";
		}else if(entityId == 22){
			iconPath="open_object.gif";
		}else if(entityId == 23){
			iconPath="open_milestone.gif";
		}else if(entityId == 24){
			iconPath="open_gcjh.gif";
		}else if(entityId == 3001){
			iconPath="open_gcjh.gif";
		}else if(entityId == 10){
			iconPath="open_demand.gif";
		}else if(entityId == 11){
			iconPath="open_change.gif";
		}else if(entityId == 12){
			iconPath="open_zlbfh.gif";
		}else if(entityId == 90){
			iconPath="open_defect.gif";
		}else if(entityId == 91){
			iconPath="open_question.gif";
		}else if(entityId == 92){
			iconPath="open_risk.gif";
		}else if(entityId==45){
			iconPath = "open_budgetManager.gif";     //投资
		}else if(entityId==46){
			iconPath = "open_feeManager.gif";
		}else if(isWBSObject(entityId)){
			iconPath = "open_edit.gif";
		}else if(isWorkitemObject4phase(entityId)){
			iconPath = "open_plan" + entityId + ".gif";
		}else if(isWorkitemObject(entityId)){
			component = new EntityComponentManager().getEntity(entityId + "");
			iconPath = (component == null ? "" : component.getOpenIcon());
			if(iconPath == null || iconPath.trim().length() == 0){
				iconPath = "open_work.gif";
			}
		}else if(isSimpleObject(entityId)){
			component = new EntityComponentManager().getEntity(entityId + "");
			// Uses the component's open icon, falling back to "open_edit.gif" when it is missing
			// or blank.
			iconPath = (component == null ? "" : component.getOpenIcon());
			if(iconPath == null || iconPath.trim().length() == 0){
				iconPath = "open_edit.gif";
			}
		}
		else if (isWorkItem4vn(entityId) || isSimpObj4vn(entityId)) {
			iconPath = GetVNIcon.getVNEntityIcon(entityId, 52);
		}
		else{
			iconPath="open_work.gif";
		}	
		return iconPath;
	}
	
	/**
	 * descripton 检查多对多实体关系是否为同种实体之间的关系
	 */
	public static boolean isSameEntityOfMNRel(DBManager dbc,int relationId) throws Exception{
		
		// True only when issameentity is 1 for the relation; any other number gives false.
		int sourceEntity = dbc.executeQueryInt("select issameentity from entity_rel_entityrelation where relationid=" + relationId);
		return sourceEntity == 1 ? true : false;	
	}
	
	public static String getSortField(WorkitemView view,String sortField){
		
		// When StringUtils.isEmtpy reports sortField empty, the view's default sort field is
		// returned instead.
		if(StringUtils.isEmtpy(sortField)){
			sortField = view.getSortField();
		}
		return sortField;
	}
	
	public static String getSortRule(WorkitemView view,String sortRule){
		
		// Same fallback for the sort rule: an empty input takes the view's default rule.
		if(StringUtils.isEmtpy(sortRule)){
			sortRule = view.getSortRule();
		}
		return sortRule;
	}

}
