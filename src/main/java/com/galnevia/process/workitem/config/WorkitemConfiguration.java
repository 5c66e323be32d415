/*
 * Keeps a process-wide cache of work item definitions and entity table descriptions, and brings
 * database schema, menu components, navigation links and report metadata in line with an entity's
 * configuration whenever it is published, unpublished or reloaded. publish snapshots the
 * configuration tables into their _his copies, shows or hides the entity's function components,
 * then calls the public load. That load reads the definition with WorkitemReader, compares it with
 * the cached copy to build ALTER TABLE statements, stores the new copy and calls loadRpt to sync
 * report_entity_field rows. loadAll rebuilds the whole cache at startup through the private load,
 * which skips the schema comparison. The two Hashtables are static and shared by every instance,
 * while fldtableinfo and entitableinfo belong to one instance and must be filled by loadRpt before
 * getInsertRpt, getvalsql and getdspsql read them.
 */
package com.galnevia.process.workitem.config;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.PlatformUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.system.workitem.dao.EntityExcelViewDAO;
import com.galnevia.process.workitem.vo.EntityTableVO;
import com.galnevia.process.workitem.vo.TableInfo;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkItemCompartor;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemFieldType;

import java.lang.reflect.Array;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class WorkitemConfiguration {
	/**
	 * Each instance creates its own logger, named after the runtime class.
	 */
	private ILogger log = LoggerManager.getInstance().create(
			this.getClass().getName());

	/**
	 * String type codes; getAttrComponentID compares objtype against six of them, and their values
	 * "10", "11", "12", "90", "91" and "92" are the same entity ids that publish and unpublish
	 * handle with the switch branches.
	 */
	public static String OBJTYPE_PJGRP = "0";

	public static String OBJTYPE_PROJ = "1";

	public static String OBJTYPE_DEPT = "6";

	public static String OBJTYPE_RES = "7";
	
	public static String OBJTYPE_CONTRACT = "9";

	public static String OBJTYPE_PHASE = "21";

	public static String OBJTYPE_PHASEDOC = "22";

	public static String OBJTYPE_PHASEMILESTONE = "23";

	public static String OBJTYPE_PHASETASK = "24";

	public static String OBJTYPE_REQUIRE = "10";

	public static String OBJTYPE_CHANGE = "11";

	public static String OBJTYPE_PRESERVE = "12";

	public static String OBJTYPE_FAULTS = "90";

	public static String OBJTYPE_PROBLEM = "91";

	public static String OBJTYPE_RISK = "92";	

	public static String OBJTYPE_WORKITEM1 = "1001";

	public static String OBJTYPE_WORKITEM2 = "1002";

	public static String OBJTYPE_WORKITEM3 = "1003";

	public static String OBJTYPE_WORKITEM4 = "1004";

	public static String OBJTYPE_WORKITEM5 = "1005";

	public static String OBJTYPE_WORKITEM6 = "1006";

	public static String OBJTYPE_WORKITEM7 = "1007";

	public static String OBJTYPE_WORKITEM8 = "1008";

	public static String OBJTYPE_WORKITEM9 = "1009";

	public static String OBJTYPE_WORKITEM10 = "1010";

	public static String OBJTYPE_SIMPOBJ1 = "2001";

	public static String OBJTYPE_SIMPOBJ2 = "2002";

	public static String OBJTYPE_SIMPOBJ3 = "2003";

	public static String OBJTYPE_SIMPOBJ4 = "2004";

	public static String OBJTYPE_SIMPOBJ5 = "2005";

	public static String OBJTYPE_SIMPOBJ6 = "2006";

	public static String OBJTYPE_SIMPOBJ7 = "2007";

	public static String OBJTYPE_SIMPOBJ8 = "2008";

	public static String OBJTYPE_SIMPOBJ9 = "2009";

	public static String OBJTYPE_SIMPOBJ10 = "2010";

	/**
	 * Cache of WorkItem objects keyed by getKey(); getWorkitem looks entries up with
	 * String.valueOf of an entity id, so a lookup only hits when getKey yields that decimal form.
	 * As a Hashtable it rejects null keys and values, and loadAll replaces the whole object.
	 */
	private static Hashtable workitemList = new Hashtable();

	/**
	 * EntityTableVO objects keyed by their entityid field; getWorkitemTable passes an int that
	 * autoboxes to Integer, so a lookup only matches keys stored as Integer.
	 */
	private static Hashtable workitemTableList = new Hashtable();

	/**
	 * Entity ids for which publish rebuilds the cfg_wfs_entityOrflow rows, alongside simple
	 * objects; the static block fills the vector once at class load and contains() compares boxed
	 * Integers with equals.
	 */
	private static Vector<Integer> flowenti = new Vector<Integer>();static {
		flowenti.add(0);
		flowenti.add(1);
		flowenti.add(9);
		flowenti.add(21);
		flowenti.add(22);
		flowenti.add(23);
		flowenti.add(24);
		flowenti.add(31);
		flowenti.add(41);
		flowenti.add(45);
		flowenti.add(46);
	}

	/**
	 * Maps a relation property name (RPROPNAME) to the TableInfo of the entity table it points at;
	 * loadRpt adds to it on every call and never removes, so a later entity with the same property
	 * name overwrites the entry. getdspsql reads it for single and multi object fields.
	 */
	private HashMap fldtableinfo = new HashMap();

	/**
	 * Maps each entity id, as a string, to its entity_table row; loadRpt rewrites every entry on
	 * each call, and getvalsql and getdspsql read it for file fields to find the main id column.
	 */
	private HashMap entitableinfo = new HashMap();

	/**
	 * Suffix added to a report field name when a system report field (systype 1) already holds the
	 * plain name.
	 */
	private static final String postfix = "_VPD";

	/**
	 * Builds an INSERT ... SELECT that copies every current row of the entity into tablename_his,
	 * putting hisver in the first column ahead of old.*. For ("field_info", 1700, 5) it yields
	 * insert into field_info_his select 1700, old.* from field_info old where entityid=5, which
	 * requires the _his table to have the version column first and then the base columns in the
	 * same order.
	 */
	private String getHisSQL(String tablename, long hisver, int entityid) {
		StringBuffer strSQL = new StringBuffer();
		strSQL.append("insert into ").append(tablename).append("_his").append(
				" select ").append(hisver).append(", old.*").append(" from ")
				.append(tablename).append(" old where entityid=")
				.append(entityid);
		return strSQL.toString();
	}

	/**
	 * Deletes every history row of the entity whatever its version, so after publish only the
	 * newest snapshot remains.
	 */
	private String getDelSQL(String tablename, int entityid) {
		StringBuffer strSQL = new StringBuffer();
		strSQL.append("delete from ").append(tablename).append("_his").append(
				" where entityid=").append(entityid);
		return strSQL.toString();
	}

	/**
	 * Maps an object type code to a component id that ends in "03". The six fixed codes get
	 * literal ids; any other code goes through the EntityUtils predicates in the order written and
	 * the first match wins. If isWorkitemObject4User is true for "1001", the result is 1001 +
	 * 40000 = "41001" plus "03", giving "4100103"; an isWorkItem4vn code of 50 gives "19" + "50" +
	 * "03" = "195003". Any code outside the six that is not numeric throws NumberFormatException
	 * from parseInt.
	 */
	public static String getAttrComponentID(String objtype) {
		String preObjType = "";
		String attrId = "";
		if (objtype.equals(WorkitemConfiguration.OBJTYPE_REQUIRE)) {
			attrId = "120903";
		} else if (objtype.equals(WorkitemConfiguration.OBJTYPE_CHANGE)) {
			attrId = "120103";
		} else if (objtype.equals(WorkitemConfiguration.OBJTYPE_PRESERVE)) {
			attrId = "120303";
		} else if (objtype.equals(WorkitemConfiguration.OBJTYPE_FAULTS)) {
			attrId = "120203";
		} else if (objtype.equals(WorkitemConfiguration.OBJTYPE_PROBLEM)) {
			attrId = "120503";
		} else if (objtype.equals(WorkitemConfiguration.OBJTYPE_RISK)) {
			attrId = "120803";
		} else if (EntityUtils.isWorkitemObject4User(Integer
				.parseInt(objtype))) {
			preObjType = String.valueOf(Integer.parseInt(objtype) + 40000);
			attrId = preObjType + "03";
		} else if (EntityUtils.isSimpleObject4User(Integer.parseInt(objtype))) {
			preObjType = String.valueOf(Integer.parseInt(objtype) + 80000);
			attrId = preObjType + "03";
		} else if (EntityUtils
				.isWorkitemObject4phase(Integer.parseInt(objtype))) {
			preObjType = String.valueOf(Integer.parseInt(objtype) + 40000);
			attrId = preObjType + "03";
		} else if (EntityUtils.isWorkItem4vn(Integer.parseInt(objtype))) {
			preObjType = "19";
			attrId = preObjType + String.valueOf(Integer.parseInt(objtype))
					+ "03";
		} else {
			attrId = objtype + "03";
		}

		return attrId;
	}

	/**
	 * Returns one DELETE per configuration table, twenty in all, in the same order that publish
	 * lists the matching getHisSQL inserts.
	 */
	public List getDelteHis(int entityid) {
		List result = new ArrayList();
		result.add(getDelSQL("entity_info", entityid));
		result.add(getDelSQL("entity_stat", entityid));
		result.add(getDelSQL("field_info", entityid));
		result.add(getDelSQL("field_sel", entityid));
		result.add(getDelSQL("field_dsp", entityid));
		result.add(getDelSQL("field_type", entityid));
		result.add(getDelSQL("field_list", entityid));
		result.add(getDelSQL("form_info", entityid));
		result.add(getDelSQL("form_event", entityid));
		result.add(getDelSQL("form_section", entityid));
		result.add(getDelSQL("form_field", entityid));
		result.add(getDelSQL("form_field_event", entityid));
		result.add(getDelSQL("filter_info", entityid));
		result.add(getDelSQL("filter_detail", entityid));
		result.add(getDelSQL("entity_view", entityid));
		result.add(getDelSQL("entity_view_field", entityid));
		result.add(getDelSQL("entity_stat_form", entityid));
		result.add(getDelSQL("entity_excelview_field", entityid));
		result.add(getDelSQL("field_defaultVal", entityid));
		result.add(getDelSQL("entity_view_sortfield", entityid));
		return result;
	}

	/**
	 * Builds one list holding the history deletes, the history inserts and the component updates,
	 * runs it as a single batch, then reloads the entity, refreshes its workflow field rows and
	 * writes its Excel import template. The deletes come before the inserts so that each _his
	 * table is first cleared and then refilled with the new snapshot.
	 */
	public void publish(int entityid, DBManager conn) throws Exception {
		// Current time in milliseconds; the same value is written into every _his row of this
		// publish and is passed on to load.
		long hisver = Calendar.getInstance().getTime().getTime();
		List list = new ArrayList();
		list.addAll(getDelteHis(entityid));
		list.add(getHisSQL("entity_info", hisver, entityid));
		list.add(getHisSQL("entity_stat", hisver, entityid));
		list.add(getHisSQL("field_info", hisver, entityid));
		list.add(getHisSQL("field_sel", hisver, entityid));
		list.add(getHisSQL("field_dsp", hisver, entityid));
		list.add(getHisSQL("field_type", hisver, entityid));
		list.add(getHisSQL("field_list", hisver, entityid));
		list.add(getHisSQL("form_info", hisver, entityid));
		list.add(getHisSQL("form_event", hisver, entityid));
		list.add(getHisSQL("form_section", hisver, entityid));
		list.add(getHisSQL("form_field", hisver, entityid));
		list.add(getHisSQL("form_field_event", hisver, entityid));
		list.add(getHisSQL("filter_info", hisver, entityid));
		list.add(getHisSQL("filter_detail", hisver, entityid));
		list.add(getHisSQL("entity_view", hisver, entityid));
		list.add(getHisSQL("entity_view_field", hisver, entityid));
		list.add(getHisSQL("entity_stat_form", hisver, entityid));
		list.add(getHisSQL("entity_excelview_field", hisver, entityid));
		list.add(getHisSQL("field_defaultVal", hisver, entityid));
		list.add(getHisSQL("entity_view_sortfield", hisver, entityid));
		int menuid = 42481;
		int subMenuid = 1210;
		// Ids other than the six fixed ones get component ids from their EntityUtils category,
		// tested in this order: simple user object 8000000 + id*100, simple Voc object the id
		// itself, workitem user object 4000000 + id*100, workitem Voc object the id itself, vn
		// work item or vn simple object 1900000 + id*100, phase workitem 4000000 + id*100. For id
		// 1001 in the workitem user category that is 4100100. An id in no category gets no rename.
		if (entityid != 10 && entityid != 11 && entityid != 12
				&& entityid != 90 && entityid != 91 && entityid != 92) {
			if(EntityUtils.isSimpleObject4User(entityid)){
				list
				.add("update org_FunctionComponent set ComponentName=(select displayname from entity_info where entityid="
						+ entityid
						+ ") where ComponentID="
						+ (8000000 + entityid * 100));
			}else{
				if(EntityUtils.isSimpleObject4Voc(entityid)){
					list.add("update org_FunctionComponent set ComponentName=(select displayname from entity_info where entityid="
							+ entityid + ") where ComponentID="
							+ entityid);
				}else{
					if (EntityUtils.isWorkitemObject4User(entityid)) {
						list
								.add("update org_FunctionComponent set ComponentName=(select displayname from entity_info where entityid="
										+ entityid
										+ ") where ComponentID="
										+ (4000000 + entityid * 100));
						// User workitem objects also have their navigation link, matched by OBJID,
						// renamed to the new display name.
						list
								.add("update NAVIGATION_LINK set name=(select DISPLAYNAME from entity_info where ENTITYID="
										+ entityid
										+ ") where OBJID="
										+ entityid);
					} else {
						if (EntityUtils.isWorkitemObject4Voc(entityid)) {
							list
									.add("update org_FunctionComponent set ComponentName=(select displayname from entity_info where entityid="
											+ entityid
											+ ") where ComponentID="
											+ entityid);
						} else {
							if (EntityUtils.isWorkItem4vn(entityid)) {
								list
										.add("update org_FunctionComponent set ComponentName=(select displayname from entity_info where entityid="
												+ entityid
												+ ") where ComponentID="
												+ (1900000 + entityid * 100));
							} else if (EntityUtils
									.isSimpObj4vn(entityid)) {
								list
										.add("update org_FunctionComponent set ComponentName=(select displayname from entity_info where entityid="
												+ entityid
												+ ") where ComponentID="
												+ (1900000 + entityid * 100));
							}
	
							else if (EntityUtils
									.isWorkitemObject4phase(entityid)) {
								list
										.add("update org_FunctionComponent set ComponentName=(select displayname from entity_info where entityid="
												+ entityid
												+ ") where ComponentID="
												+ (4000000 + entityid * 100));
							}
						}
					}
				}
			}
		} else {
			// This branch is reached only for the six fixed ids, and each of them has a case, so
			// the defaults here are always overwritten.
			int menuid2 = 42401;
			int subMenuid2 = 1201;
			switch (entityid) {
			case 10:
				menuid2 = 42403;
				subMenuid2 = 1209;
				break;
			case 11:
				menuid2 = 42404;
				subMenuid2 = 1201;
				break;
			case 12:
				menuid2 = 42406;
				subMenuid2 = 1203;
				break;
			case 90:
				menuid2 = 42405;
				subMenuid2 = 1202;
				break;
			case 91:
				menuid2 = 42402;
				subMenuid2 = 1205;
				break;
			case 92:
				menuid2 = 42401;
				subMenuid2 = 1208;
				break;
			}
			// The menu and the submenu components are both renamed from entity_info.displayname
			// through a subquery.
			list
					.add("update org_FunctionComponent set ComponentName=(select displayname from entity_info where entityid="
							+ entityid
							+ ") where ComponentID="
							+ menuid2);

			list
					.add("update org_FunctionComponent set ComponentName=(select displayname from entity_info where entityid="
							+ entityid
							+ ") where ComponentID="
							+ subMenuid2);
		}
		// Read from the live entity_stat table before the batch runs; a value of 1 gives delflag 0
		// and shows the components, any other value gives delflag 1 and hides them.
		int openStat = conn
				.executeQueryInt("select openstat from entity_stat where entityid="
						+ entityid);
		// Same category order as the rename chain above, but each update also covers the direct
		// children through parentcomponentid, and phase workitem objects get no delflag update
		// here.
		if (entityid != 10 && entityid != 11 && entityid != 12
				&& entityid != 90 && entityid != 91 && entityid != 92) {
			if(EntityUtils.isSimpleObject4User(entityid)){
				int pid = 8000000 + entityid * 100;
				list
						.add("update org_FunctionComponent set delflag="
								+ (openStat == 1 ? "0" : "1")
								+ " where ComponentID="
								+ pid
								+ " or parentcomponentid="
								+ pid);
			}else if(EntityUtils.isSimpleObject4Voc(entityid)){
				int pid = entityid;
				list
						.add("update org_FunctionComponent set delflag="
								+ (openStat == 1 ? "0" : "1")
								+ " where ComponentID="
								+ pid
								+ " or parentcomponentid="
								+ pid);
			}else if (EntityUtils.isWorkitemObject4User(entityid)) {
				int pid = 4000000 + entityid * 100;
				list
						.add("update org_FunctionComponent set delflag="
								+ (openStat == 1 ? "0" : "1")
								+ " where ComponentID="
								+ pid
								+ " or parentcomponentid="
								+ pid);
			} else {
				if (EntityUtils.isWorkitemObject4Voc(entityid)) {
					int pid = entityid;
					list
							.add("update org_FunctionComponent set delflag="
									+ (openStat == 1 ? "0" : "1")
									+ " where ComponentID="
									+ pid
									+ " or parentcomponentid="
									+ pid);
				} else {
					if (EntityUtils.isWorkItem4vn(entityid)
							|| EntityUtils
									.isSimpObj4vn(entityid)) {
						int pid = 1900000 + entityid * 100;
						list
								.add("update org_FunctionComponent set delflag="
										+ (openStat == 1 ? "0" : "1")
										+ " where ComponentID="
										+ pid
										+ " or parentcomponentid="
										+ pid);
					}
				}
			}
		} else {
			int menuid2 = 42401;
			int subMenuid2 = 1201;
			switch (entityid) {
			case 10:
				menuid2 = 42403;
				subMenuid2 = 1209;
				break;
			case 11:
				menuid2 = 42404;
				subMenuid2 = 1201;
				break;
			case 12:
				menuid2 = 42406;
				subMenuid2 = 1203;
				break;
			case 90:
				menuid2 = 42405;
				subMenuid2 = 1202;
				break;
			case 91:
				menuid2 = 42402;
				subMenuid2 = 1205;
				break;
			case 92:
				menuid2 = 42401;
				subMenuid2 = 1208;
				break;
			}

			// For the fixed ids the menu component is updated alone, while the submenu is updated
			// together with its direct children.
			list
					.add("update org_FunctionComponent set delflag="
							+ (openStat == 1 ? "0" : "1")
							+ " where ComponentID="
							+ menuid2);
			list
					.add("update org_FunctionComponent set delflag="
							+ (openStat == 1 ? "0" : "1")
							+ " where ComponentID="
							+ subMenuid2
							+ " or parentcomponentid=" + subMenuid2);
		}
		// load runs only after the batch succeeds; an exception from the batch, from load or from
		// the workflow refresh is logged and rethrown, and the steps after it are skipped.
		try {
			conn.executeBatch(list);
			load(entityid, conn, hisver);
			// After the delete, the type 2 rows left for the entity are those whose name is a
			// systype 1 field; the insert then adds every systype 0 field whose field_type
			// datatype is in the listed set.
			if (flowenti.contains(entityid)
					|| EntityUtils.isSimpleObject(entityid)
					|| EntityUtils.isSimpObj4vn(entityid)) {
				List sqlList = new ArrayList();
				sqlList
						.add("delete from cfg_wfs_entityOrflow where type=2 and entityid="
								+ entityid
								+ " and name not in (select name from field_info where entityid="
								+ entityid + " and systype=1)");
				sqlList
						.add("insert into cfg_wfs_entityOrflow select a.entityid, a.name, a.displayname, 2, a.description from field_info a "
								+ "where a.systype=0 and a.entityid="
								+ entityid
								+ " and exists(select b.name from field_type b where b.entityid=a.entityid "
								+ "and b.datatype in (0,1,2,4,8,91,92,93,81,82,83,11,12,15,16) and b.name=a.name)");
				conn.executeBatch(sqlList);
			}
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
			throw e;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
		// Failures while exporting the Excel template are printed and logged but not rethrown, so
		// publish still returns normally once the earlier steps have succeeded.
		try {
			EntityExcelViewDAO entityExcelViewDAO = new EntityExcelViewDAO();
			entityExcelViewDAO.exportTemplate(conn, entityid + "");
		} catch (Exception e) {
			e.printStackTrace();
			log.error("发布时生成EXCEL导入模板出错！", e);
		}

	}

	/**
	 * Returns without doing anything when the reader finds no definition; otherwise hides the
	 * entity's components and marks its history stat closed.
	 */
	public void unpublish(int entityid, DBManager conn) throws Exception {
		WorkitemReader reader = new WorkitemReader(conn);
		WorkItem item = reader.read(entityid);
		if (item == null) {
			return;
		}
		// Changes only this freshly read object, which is not stored in workitemList; the cached
		// entry keeps its previous stat until the entity is loaded again.
		item.getStat().setOpenStat(0);
		int menuid = 42481;
		int subMenuid = 1210;
		List list = new ArrayList();
		// Fixed at 0, so every ternary below yields delflag 1 and all matched components and their
		// children are hidden.
		int openStat = 0;
		// Same category order and component ids as the delflag chain in publish.
		if (entityid != 10 && entityid != 11 && entityid != 12
				&& entityid != 90 && entityid != 91 && entityid != 92) {
			if(EntityUtils.isSimpleObject4User(entityid)){
				int pid = 8000000 + entityid * 100;
				list
						.add("update org_FunctionComponent set delflag="
								+ (openStat == 1 ? "0" : "1")
								+ " where ComponentID="
								+ pid
								+ " or parentcomponentid="
								+ pid);
			}else if(EntityUtils.isSimpleObject4Voc(entityid)){
				int pid = entityid;
				list
						.add("update org_FunctionComponent set delflag="
								+ (openStat == 1 ? "0" : "1")
								+ " where ComponentID="
								+ pid
								+ " or parentcomponentid="
								+ pid);
			}else if (EntityUtils.isWorkitemObject4User(entityid)) {
				int pid = 4000000 + entityid * 100;
				list
						.add("update org_FunctionComponent set delflag="
								+ (openStat == 1 ? "0" : "1")
								+ " where ComponentID="
								+ pid
								+ " or parentcomponentid="
								+ pid);
			} else if (EntityUtils.isWorkitemObject4Voc(entityid)) {
				int pid = entityid;
				list
						.add("update org_FunctionComponent set delflag="
								+ (openStat == 1 ? "0" : "1")
								+ " where ComponentID="
								+ pid
								+ " or parentcomponentid="
								+ pid);
			} else if (EntityUtils.isWorkItem4vn(entityid)
					|| EntityUtils.isSimpObj4vn(entityid)) {
				int pid = 1900000 + entityid * 100;
				list
						.add("update org_FunctionComponent set delflag="
								+ (openStat == 1 ? "0" : "1")
								+ " where ComponentID=" + pid
								+ " or parentcomponentid=" + pid);
			}
		} else {
			int menuid2 = 42401;
			int subMenuid2 = 1201;
			switch (entityid) {
			case 10:
				menuid2 = 42403;
				subMenuid2 = 1209;
				break;
			case 11:
				menuid2 = 42404;
				subMenuid2 = 1201;
				break;
			case 12:
				menuid2 = 42406;
				subMenuid2 = 1203;
				break;
			case 90:
				menuid2 = 42405;
				subMenuid2 = 1202;
				break;
			case 91:
				menuid2 = 42402;
				subMenuid2 = 1205;
				break;
			case 92:
				menuid2 = 42401;
				subMenuid2 = 1208;
				break;
			}

			list
					.add("update org_FunctionComponent set delflag="
							+ (openStat == 1 ? "0" : "1")
							+ " where ComponentID="
							+ menuid2);
			list
					.add("update org_FunctionComponent set delflag="
							+ (openStat == 1 ? "0" : "1")
							+ " where ComponentID="
							+ subMenuid2
							+ " or parentcomponentid=" + subMenuid2);
		}
		// Only entity_stat_his is changed here; the live entity_stat row keeps its openstat.
		list.add("update entity_stat_his set openstat=0 where entityid="
				+ entityid);
		try {
			conn.executeBatch(list);
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
			throw e;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Points workitemList at a new empty table before loading, so callers reading the cache during
	 * the load see it partly filled.
	 */
	public void loadAll(DBManager conn) throws Exception {
		workitemList = null;
		workitemList = new Hashtable();
		try {
			StringBuffer sql = new StringBuffer();
			// The platform-specific SQL appended by PlatformUtils narrows the ids taken from
			// entity_info_his.
			sql
					.append("select e.entityid from entity_info_his e")
					.append(PlatformUtils.getPlatformSQL(1));
			Vector entityintanceVector = conn.executeQueryVector3(sql
					.toString());
			for (int i = 0; i < entityintanceVector.size(); i++) {
				Hashtable record = (Hashtable) entityintanceVector.get(i);
				// Uses the private load, which fills the cache and syncs report fields and
				// navigation links without comparing table columns.
				load(Integer.parseInt(record.get("ENTITYID").toString()), conn);
			}
			// 统计项目组编号的个数并排序
			StringBuffer sqlPnum = new StringBuffer();
			// Counts the child projects of each parent with delflag 0, type 1 and a positive
			// parent id, keeping only the counts in descending order. Each count is appended to
			// GlobalVariable.pgrp as a string, and this method does not clear that collection
			// first.
			sqlPnum
					.append("select base.pnum from ")
					.append(
							"(select parentprojectid, count(projectid) pnum from pj_baseinfo where delflag=0 and parentprojectid>0 and type=1 ")
					.append("group by parentprojectid) base ").append(
							"order by base.pnum desc");
			Vector pnumVec = conn.executeQueryVector3(sqlPnum.toString());
			for (int i = 0, k = pnumVec.size(); i < k; i++) {
				Hashtable hashtable = (Hashtable) pnumVec.get(i);
				GlobalVariable.pgrp.add(hashtable.get("PNUM").toString());
			}
			// The entity table cache is rebuilt last, after every work item is loaded.
			loadTable(conn);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Clears the shared table map and refills it from entity_table; lookups made during the refill
	 * can miss.
	 */
	public void loadTable(DBManager conn) throws Exception {
		workitemTableList.clear();
		StringBuffer sql = new StringBuffer();
		sql.append("select * from entity_table ");
		Vector entitytableVector = conn.executeQueryVector3(sql.toString());
		for (int i = 0; i < entitytableVector.size(); i++) {
			Hashtable record = (Hashtable) entitytableVector.get(i);
			EntityTableVO entityTableVO = new EntityTableVO(record);
			workitemTableList.put(entityTableVO.entityid, entityTableVO);
		}
	}

	/**
	 * Reads the definition, caches it, syncs its report fields and shows or hides its navigation
	 * link; an id with no definition is skipped silently.
	 */
	private void load(int entityid, DBManager conn) throws SQLException,
			Exception {
		WorkitemReader reader = new WorkitemReader(conn);
		WorkItem item = reader.read(entityid);
		if (item != null) {
			workitemList.put(item.getKey(), item);
			loadRpt(item, conn);
			// Navigation links are handled only for user-defined workitem and simple objects: an
			// open stat of 1 re-enables or creates the link, any other value soft-deletes it.
			if (EntityUtils.isWorkitemObject4User(entityid)
					|| EntityUtils.isSimpleObject4User(entityid)) {
				if (item.getStat().getOpenStat() == 1)
					addNaviLinkSQL(conn, item.getDisplayname(), entityid, item
							.getEtype());
				else
					delNaviLinkSQL(conn, entityid);
			}
		}
	}

	/**
	 * Soft-deletes by setting delflag 1, and issues the update only when at least one link row
	 * exists for the entity.
	 */
	private void delNaviLinkSQL(DBManager conn, int entityid) throws Exception {
		int count = conn
				.executeQueryInt("select count(id) from navigation_link where objid="
						+ entityid);
		if (count > 0) {
			conn
					.update("update navigation_link set delflag=1 where objid="
							+ entityid);
		}
	}

	/**
	 * Re-enables an existing link, or else inserts a new one. When etype is 4 the base is 4000000
	 * + id*100 with five component ids (+1, +2, +3, +6, +8), icon 31 and the MyWorkitemCountImpl
	 * class name; otherwise the base is 8000000 + id*100 with seven ids (+1 to +6 and +8), icon 58
	 * and an empty class name. For entity 1001 with etype 4, compIds is
	 * "4100101,4100102,4100103,4100106,4100108".
	 */
	private void addNaviLinkSQL(DBManager conn, String displayname,
			int entityid, int etype) throws Exception {
		int count = conn
				.executeQueryInt("select count(id) from navigation_link where objid="
						+ entityid);
		if (count > 0)
			conn
					.update("update navigation_link set delflag=0 where objid="
							+ entityid);
		else {
			int compId1 = 4000000 + entityid * 100;
			if (etype != 4)
				compId1 = 8000000 + entityid * 100;
			String compIds = (compId1 + 1) + "," + (compId1 + 2) + ","
					+ (compId1 + 3) + "," + (compId1 + 6) + "," + (compId1 + 8);
			if (etype != 4)
				compIds = (compId1 + 1) + "," + (compId1 + 2) + ","
						+ (compId1 + 3) + "," + (compId1 + 4) + ","
						+ (compId1 + 5) + "," + (compId1 + 6) + ","
						+ (compId1 + 8);

			// The new link id comes from the navLinkId sequence of UIDGenerator and is cast to
			// int.
			int navID = (int) new UIDGenerator().getNewID(conn, "navLinkId");
			StringBuffer strSQL = new StringBuffer();
			strSQL
					.append(
							"insert into navigation_link(id, name, url, cpid, righticonid, objid, classname, restrictArea, delflag) values(")
					.append(navID).append(
							",'" + escapeSql(displayname)
									+ "'").append(
							",'/project/vocation/workItem/workItemListToolbarAction.do?objectID="
									+ entityid + "'").append(",'").append(
							compIds).append("'").append(",").append(
							etype == 4 ? 31 : 58).append(",").append(entityid)
					.append(
							",'"
									+ (etype == 4 ? "com.galnevia.process.login.MyWorkitemCountImpl"
											: "") + "'").append(",-1,0)");

			conn.insert(strSQL.toString());
		}
	}

	/**
	 * Ensures the entity has report field rows, then compares them with the current field set and
	 * batches inserts, updates and deletes. User and Voc workitem objects copy their starting rows
	 * from template entity 1000, simple objects from template 2000, and other entities get no seed
	 * rows.
	 */
	private void loadRpt(WorkItem item, DBManager conn) throws Exception {
		int t_entityid = -1;
		if (EntityUtils.isWorkitemObject4User(item.getEntityid())
				|| EntityUtils.isWorkitemObject4Voc(item.getEntityid()))
			t_entityid = 1000;
		else if (EntityUtils.isSimpleObject4User(item.getEntityid())
				|| EntityUtils.isSimpleObject4Voc(item.getEntityid()))
			t_entityid = 2000;
		// Seeding happens only when the entity has no report fields yet; replace() swaps every
		// occurrence of the template id text in the entity id, SQL and image columns for the new
		// id, so "1000" in a valsql becomes "1005" for entity 1005.
		if (t_entityid > 0
				&& conn
						.executeQueryInt("select count(fldname) from report_entity_field where entityid="
								+ item.getEntityid()) <= 0) {
			String sql = "insert into report_entity_field select "
					+ "replace(entityid,"
					+ t_entityid
					+ ","
					+ item.getEntityid()
					+ "),"
					+ "fldname,displayname,fldsort,fldgroup,fldsearch,fldtype,"
					+ "replace(valsql,"
					+ t_entityid
					+ ","
					+ item.getEntityid()
					+ "),"
					+ "replace(dspvalsql,"
					+ t_entityid
					+ ","
					+ item.getEntityid()
					+ "),"
					+ "isimage,replace(imagename,"
					+ t_entityid
					+ ","
					+ item.getEntityid()
					+ "), "
					+ "systype from report_entity_field "
					+ "where entityid=" + t_entityid;
			conn.insert(sql);
			sql = "insert into report_entity_field_list " + "select "
					+ "replace(entityid," + t_entityid + ","
					+ item.getEntityid() + "),"
					+ "fldname,fldtype,replace(listsql," + t_entityid + ","
					+ item.getEntityid() + ") "
					+ "from report_entity_field_list where entityid="
					+ t_entityid;
			conn.insert(sql);
		}
		// Existing report fields keyed by FLDNAME, each held as a minimal WorkitemField carrying
		// display name, datatype and systype. Matched names are removed as the loop goes, so the
		// names left afterwards are report rows with no current field.
		HashMap hash = new HashMap();
		String sql = "select a.* from report_entity_field a where a.entityid="
				+ item.getEntityid();
		Vector v = conn.executeQueryVector3(sql);
		for (int i = 0; i < v.size(); i++) {
			Hashtable tab = (Hashtable) v.get(i);
			WorkitemField p = new WorkitemField();
			p.setDisplayName(tab.get("DISPLAYNAME").toString());
			p.getType().setDatatype(Integer.parseInt(tab.get("FLDTYPE").toString()));
			p.setSystype(Integer.parseInt(tab.get("SYSTYPE").toString()));
			hash.put(tab.get("FLDNAME").toString(), p);
		}
		// Fills fldtableinfo from the relations that point at this entity; getdspsql needs these
		// entries for object fields, so this must run before any SQL is generated.
		sql = "select a.*,b.rpropname from entity_table a, "
				+ " entity_rel_entityrelation b "
				+ "where a.entityid=b.mentityid and b.relationtype=1 and b.rentityid="
				+ item.getEntityid();
		v = conn.executeQueryVector3(sql);
		for (int i = 0; i < v.size(); i++) {
			Hashtable tab = (Hashtable) v.get(i);
			TableInfo ti = new TableInfo();
			ti.maintable = tab.get("MAINTABLE").toString();
			ti.fldtable = tab.get("FLDTABLE").toString();
			ti.mainid = tab.get("MAINID").toString();
			ti.fldid = tab.get("FLDID").toString();
			ti.mainname = tab.get("MAINNAME").toString();
			fldtableinfo.put(tab.get("RPROPNAME").toString(), ti);
		}
		// Reloads every entity_table row into entitableinfo for the file field SQL built by
		// getvalsql and getdspsql.
		sql = "select a.* from entity_table a";
		v = conn.executeQueryVector3(sql);
		for (int i = 0; i < v.size(); i++) {
			Hashtable tab = (Hashtable) v.get(i);
			TableInfo ti = new TableInfo();
			ti.maintable = tab.get("MAINTABLE").toString();
			ti.fldtable = tab.get("FLDTABLE").toString();
			ti.mainid = tab.get("MAINID").toString();
			ti.fldid = tab.get("FLDID").toString();
			ti.mainname = tab.get("MAINNAME").toString();
			entitableinfo.put(tab.get("ENTITYID").toString(), ti);
		}
		List sqlList = new ArrayList();
		for (Iterator it = item.getField().values().iterator(); it.hasNext();) {
			WorkitemField p = (WorkitemField) it.next();
			String fldname = p.getName();
			int datatype = p.getType().getDatatype();
			// System fields and datatype 30 fields never get report rows of their own.
			if (p.getSystype() == 1 || datatype == 30)
				continue;
			WorkitemField old = (WorkitemField) hash.get(fldname);
			// A field with no report row gets one, plus a list row for single and multi select
			// types.
			if (old == null) {
				sqlList.add(getInsertRpt(item, p, fldname));
				if (WorkitemFieldType.isSingleSelType(datatype)
						|| WorkitemFieldType.isMultiSelType(datatype))
					sqlList.add(getInsertRptList(item, p, fldname));
			} else {
				old = (WorkitemField) hash.get(fldname);
				// When the matching report row is a system field and no suffixed row exists yet,
				// the field is added as fldname_VPD. A custom field "status" that collides with a
				// system report field "status" is stored as "status_VPD", and later passes compare
				// against that row.
				if (old.getSystype() == 1
						&& hash.get(fldname + postfix) == null) {
					sqlList.add(getInsertRpt(item, p, fldname + postfix));
					if (WorkitemFieldType.isSingleSelType(datatype)
							|| WorkitemFieldType.isMultiSelType(datatype))
						sqlList
								.add(getInsertRptList(item, p, fldname
										+ postfix));
				} else {
					// A system row here means a suffixed row already exists, so the comparison
					// switches to the _VPD entry.
					if (old.getSystype() == 1) {
						fldname = fldname + postfix;
						old = (WorkitemField) hash.get(fldname);
					}
					// A changed datatype rebuilds both report rows; with the same datatype, select
					// fields only get their display SQL refreshed.
					if (datatype != old.getType().getDatatype()) {
						sqlList
								.add("delete from report_entity_field where entityid="
										+ item.getEntityid()
										+ " and fldname='"
										+ escapeSql(fldname) + "'");
						sqlList
								.add("delete from report_entity_field_list where entityid="
										+ item.getEntityid()
										+ " and fldname='"
										+ escapeSql(fldname)
										+ "'");
						sqlList.add(getInsertRpt(item, p, fldname));
						if (WorkitemFieldType.isSingleSelType(datatype)
								|| WorkitemFieldType.isMultiSelType(datatype))
							sqlList.add(getInsertRptList(item, p, fldname));
					} else if (WorkitemFieldType.isSingleSelType(datatype)
							|| WorkitemFieldType.isMultiSelType(datatype)) {
						sqlList.add("update report_entity_field set dspvalsql='"
								+ getdspsql(p, datatype, fldname)
								+ "' where entityid="
								+ item.getEntityid()
								+ " and fldname='" + escapeSql(fldname) + "'");
					}
					// Display names are compared ignoring case, so a rename that changes only
					// letter case is not written.
					if (!p.getDisplayName().equalsIgnoreCase(
							old.getDisplayName()))
						sqlList
								.add("update report_entity_field set displayname='"
										+ escapeSql(p.getDisplayName())
										+ "' where entityid="
										+ item.getEntityid()
										+ " and fldname='" + escapeSql(fldname) + "'");
					// Removes the name actually matched, possibly the _VPD one; in the branch that
					// creates a _VPD row the system entry stays in the map, and the cleanup loop
					// skips it because it is systype 1.
					hash.remove(fldname);
				}
			}
		}
		// Deletes the report rows, and their list rows, of every leftover name that is not a
		// system field, including seeded template rows that have no matching field.
		for (Iterator it = hash.keySet().iterator(); it.hasNext();) {
			String fldname = (String) it.next();
			if (((WorkitemField) hash.get(fldname)).getSystype() == 1)
				continue;
			sqlList.add("delete from report_entity_field where entityid="
					+ item.getEntityid() + " and fldname='" + escapeSql(fldname) + "'");
			sqlList
					.add("delete from report_entity_field_list where entityid="
							+ item.getEntityid()
							+ " and fldname='" + escapeSql(fldname) + "'");
		}
		// Apart from the seeding inserts, nothing is written until this single batch runs.
		conn.executeBatch(sqlList);
	}

	/**
	 * Builds the report_entity_field insert for one field, taking fldsort, fldgroup and fldsearch
	 * from the datatype helpers. The generated SQL fragments are stored inside quoted literals, so
	 * their quotes are doubled. For datatype 8 and field "d1", both valsql and dspvalsql store
	 * to_char(d1, 'yyyy-MM-dd') d1. The row always ends with isimage 0, an empty imagename and
	 * systype 0.
	 */
	private String getInsertRpt(WorkItem item, WorkitemField p, String fldname) {
		StringBuffer result = new StringBuffer();
		result
				.append(
						"insert into report_entity_field(entityid,fldname,displayname,fldsort,fldgroup,fldsearch,fldtype,valsql,dspvalsql,isimage,imagename,systype) values(")
				.append(item.getEntityid());
		result.append(",'").append(escapeSql(fldname)).append("'");
		result.append(",'").append(escapeSql(p.getDisplayName())).append("'");
		int datatype = p.getType().getDatatype();
		result.append(",").append(getsort(datatype));
		result.append(",").append(getgroup(datatype));
		result.append(",").append(getsearch(datatype));
		result.append(",").append(datatype);
		if (datatype == 8) {
			result.append(",'").append(
					"to_char(" + fldname + ", ''yyyy-MM-dd'') " + fldname)
					.append("'");
			result.append(",'").append(
					"to_char(" + fldname + ", ''yyyy-MM-dd'') " + fldname)
					.append("'");
		} else {
			if (WorkitemFieldType.isFileType(datatype)) {
				result.append(",'").append(getvalsql(p, datatype, fldname))
						.append("'");
				result.append(",'").append(getdspsql(p, datatype, fldname))
						.append("'");
			} else {
				result.append(",'").append(fldname).append("'");
				result.append(",'").append(getdspsql(p, datatype, fldname))
						.append("'");
			}
		}
		result.append(",0,'',0");
		result.append(")");
		return result.toString();
	}

	/**
	 * Builds the report_entity_field_list insert whose stored listsql selects the field's options
	 * from field_list_his; for entity 5 and field "c1" the stored text is select INTVAL
	 * listid,DSPVAL listname from field_list_his where entityid=5 and name='c1'.
	 */
	private String getInsertRptList(WorkItem item, WorkitemField p,
			String fldname) {
		StringBuffer result = new StringBuffer();
		result
				.append(
						"insert into report_entity_field_list(entityid,fldname,fldtype,listsql) values(")
				.append(item.getEntityid());
		result.append(",'").append(escapeSql(fldname)).append("'");
		int datatype = p.getType().getDatatype();
		result.append(",").append(datatype);
		result
				.append(",'")
				.append(
						"select INTVAL listid,DSPVAL listname from field_list_his where entityid=")
				.append(item.getEntityid()).append(" and name=''").append(
						fldname).append("''").append("'");
		result.append(")");
		return result.toString();
	}

	/**
	 * Returns 1 for base, mul, single and multi select, single and multi object, and file types,
	 * and 0 for all others.
	 */
	private int getsearch(int datatype) {
		int result = 0;
		if (WorkitemFieldType.isBaseType(datatype)
				|| WorkitemFieldType.isMulType(datatype)
				|| WorkitemFieldType.isSingleSelType(datatype)
				|| WorkitemFieldType.isMultiSelType(datatype)
				|| WorkitemFieldType.isSingleObjType(datatype)
				|| WorkitemFieldType.isMultiObjType(datatype)
				|| WorkitemFieldType.isFileType(datatype)) {
			result = 1;
		}
		return result;
	}

	/**
	 * Returns 1 for base, single select and single object types, and 0 otherwise; multi-valued
	 * types cannot be grouped.
	 */
	private int getgroup(int datatype) {
		int result = 0;
		if (WorkitemFieldType.isBaseType(datatype)
				|| WorkitemFieldType.isSingleSelType(datatype)
				|| WorkitemFieldType.isSingleObjType(datatype)) {
			result = 1;
		}
		return result;
	}

	/**
	 * Uses the same rule as getgroup: sorting is allowed only for base, single select and single
	 * object types.
	 */
	private int getsort(int datatype) {
		int result = 0;
		if (WorkitemFieldType.isBaseType(datatype)
				|| WorkitemFieldType.isSingleSelType(datatype)
				|| WorkitemFieldType.isSingleObjType(datatype)) {
			result = 1;
		}
		return result;
	}

	/**
	 * Builds a subquery that joins several values into one comma-separated string, written with
	 * doubled quotes so it can sit inside a stored SQL literal. The database type comes from the
	 * jdbc.dbtype parameter, and any exception while reading it leaves the default oracle. For
	 * sqlserver the stored text is stuff2((select concat(',', name) ...),1,1,''), with name
	 * wrapped in to_char when tochar is true; for any other type it is select
	 * wmsys.wm_concat(name) followed by dspsql.
	 */
	private String getValues(boolean tochar, String name, String dspsql) {
		String dbtype = "oracle";
		try {
			dbtype = Environment.getInstance().getParameter("jdbc.dbtype")
					.getValue();
		} catch (Exception e) {

		}
		StringBuffer result = new StringBuffer();
		if (dbtype.equalsIgnoreCase("sqlserver")) {
			result.append("select stuff2((");
			if (tochar) {
				result.append("select concat('','',to_char(").append(name)
						.append(")) ").append(dspsql);
			} else {
				result.append("select concat('','',").append(name).append(
						") ").append(dspsql);
			}
			result.append("),1,1,'''')");
		} else {
			result.append("select wmsys.wm_concat(").append(name).append(") ");
			result.append(dspsql);
		}
		return result.toString();
	}

	/**
	 * For file fields, prefixes the column alias with an nvl over the joined fileids linked to the
	 * row m.<mainid>; every other type yields the bare field name. The main id column is looked up
	 * by the field's own entity id and falls back to "id" when no entity_table row is cached.
	 */
	private String getvalsql(WorkitemField p, int datatype, String fldname) {
		StringBuffer result = new StringBuffer();
		int entityid = p.getEntityid();
		if (WorkitemFieldType.isFileType(datatype)) {
			TableInfo ti = (TableInfo) entitableinfo.get(String
					.valueOf(entityid));
			String mainid = ti == null ? "id" : ti.mainid;
			StringBuffer strSQL = new StringBuffer();
			strSQL.append(" from fileinfo_rel_object fr").append(
					" where fr.entityid=").append(entityid).append(
					" and fr.entityinstanceid=m.").append(mainid).append(
					" and fr.fieldname=''").append(fldname).append("''");
			result.append("nvl((").append(getValues(true, "fr.fileid", strSQL
					.toString()))
					.append("),'''') ");
		}
		result.append(fldname);
		return result.toString();
	}

	/**
	 * Builds the display expression for a field, aliased fldname for base and mul types and
	 * fldname_dsp for all others. Lookups are chosen by type: select types read field_list_his,
	 * the numeric datatypes 93/83, 92/98/82, 91/81 and 97 read the department, project, user and
	 * contract tables, and object and file types read the cached TableInfo. These numeric checks
	 * come before the generic object and file predicates, so they take precedence. A type that
	 * matches no branch yields only the alias, which selects the column itself.
	 */
	private String getdspsql(WorkitemField p, int datatype, String fldname) {
		StringBuffer result = new StringBuffer();
		int entityid = p.getEntityid();
		StringBuffer strSQL = new StringBuffer();
		if (WorkitemFieldType.isSingleSelType(datatype)) {
			// For single select field "c1" of entity 5 the stored text is nvl((select u.dspval
			// from field_list_his u where u.entityid=5 and u.name='c1' and u.intval = m.c1),'')
			// c1_dsp; the outer report query must alias its main table as m.
			result.append(
					"nvl((select u.dspval from field_list_his u where u.entityid=")
					.append(entityid).append(" and u.name=''").append(fldname)
					.append("'' and u.intval = m.").append(fldname).append(
							"),'''')");
		} else if (WorkitemFieldType.isMultiSelType(datatype)) {
			// Multi-valued columns hold comma-separated ids, which fn_split breaks into rows that
			// table() turns into an IN list.
			strSQL
					.append(" from field_list_his u where u.entityid=")
					.append(entityid).append(" and u.name=''")
					.append(fldname).append(
							"'' and u.intval in (select * from table(fn_split(m.")
					.append(fldname).append(",'','')))");
			result.append("nvl((").append(
					getValues(false, "u.dspval", strSQL.toString())).append(
					"),'''')");
		} else if (datatype == 93) {
			result
					.append(
							"nvl((select u.departmentname from dpt_department u where u.departmentid = m.")
					.append(fldname).append("),'''')");
		} else if (datatype == 83) {
			strSQL.append(" from dpt_department u where u.departmentid in (")
					.append("select * from table(fn_split(m.").append(fldname)
					.append(",'','')))");
			result
					.append("nvl((").append(
							getValues(false, "u.departmentname", strSQL
									.toString())).append("),'''')");
		} else if (datatype == 92 || datatype == 98) {
			result
					.append(
							"nvl((select u.projectname from pj_baseinfo u where u.projectid = m.")
					.append(fldname).append("),'''')");
		} else if (datatype == 82) {
			strSQL.append(" from pj_baseinfo u where u.projectid in (").append(
					"select * from table(fn_split(m.").append(fldname).append(
					",'','')))");
			result.append("nvl((").append(
					getValues(false, "u.projectname", strSQL.toString()))
					.append("),'''')");
		} else if (datatype == 91) {
			result
					.append(
							"nvl((select u.username from org_userInfo u where u.userid = m.")
					.append(fldname).append("),'''')");
		} else if (datatype == 97) {
			result
					.append(
							"nvl((select u.contractname from fin_cbs_baseinfo u where u.contractid = m.")
					.append(fldname).append("),'''')");
		} else if (datatype == 81) {
			strSQL.append(" from org_userinfo u where u.userid in (").append(
					"select * from table(fn_split(m.").append(fldname).append(
					",'','')))");
			result.append("nvl((").append(
					getValues(false, "u.username", strSQL.toString()))
					.append("),'''')");
		} else if (WorkitemFieldType.isSingleObjType(datatype)) {
			// Without a relation entry for this field name the display column is an empty string
			// constant.
			TableInfo ti = (TableInfo) fldtableinfo.get(fldname);
			if (ti == null) {
				result.append("''''");
			} else {
				result.append("nvl((select u.").append(ti.mainname).append(
						" from ").append(ti.maintable).append(" u").append(
						" where u.").append(ti.mainid).append(" = m.").append(
						fldname).append("),'''')");
			}
		} else if (WorkitemFieldType.isMultiObjType(datatype)) {
			TableInfo ti = (TableInfo) fldtableinfo.get(fldname);
			if (ti == null) {
				result.append("''''");
			} else {
				strSQL.append(" from ").append(ti.maintable).append(" u")
						.append(" where u.").append(ti.mainid).append(
								" in (select * from table(fn_split(m.").append(
								fldname).append(",'','')))");
				result.append("nvl((").append(
						getValues(false, "u." + ti.mainname, strSQL.toString()))
						.append("),'''')");
			}
		} else if (WorkitemFieldType.isFileType(datatype)) {
			// Files are shown as filename.filetype, joined across every file linked to the row;
			// the main id column falls back to "id" as in getvalsql.
			TableInfo ti = (TableInfo) entitableinfo.get(String
					.valueOf(entityid));
			String mainid = ti == null ? "id" : ti.mainid;
			strSQL.append(
					" from fileinfo_object fo , fileinfo_rel_object fr where fr.entityid=")
					.append(entityid).append(" and fr.entityinstanceid=m.")
					.append(mainid).append(" and fr.fieldname=''").append(
							fldname).append("'' and fo.fileid=fr.fileid");
			result.append("nvl((").append(
					getValues(false, "concat(concat(fo.filename,''.''),fo.filetype)",
							strSQL.toString())).append("),'''')");
		}
		result.append(fldname).append(
				WorkitemFieldType.isBaseType(datatype)
						|| WorkitemFieldType.isMulType(datatype) ? "" : "_dsp");
		return result.toString();
	}

	/**
	 * Compares the freshly read definition with the cached one and alters the entity's table to
	 * match, then caches the new definition and syncs report fields and navigation links. Returns
	 * null, changing nothing, when the reader finds no definition. Only fields with systype 0 get
	 * physical columns.
	 */
	public WorkItem load(int entityid, DBManager conn, long modifytime)
			throws SQLException, Exception {
		WorkitemReader reader = new WorkitemReader(conn);
		WorkItem newItem = reader.read(entityid);
		if (newItem == null) {
			return null;
		}
		List list = new ArrayList();
		WorkItem oldItem = (WorkItem) workitemList.get(newItem.getKey());
		log.info("load entity " + entityid);
		if (oldItem == null) {
			log.info("old item is null");
			// With no cached copy, every existing column except itemid is dropped and each systype
			// 0 field is added afresh.
			clrOldTable(conn, newItem.getTableName());
			for (Enumeration e = newItem.getField().elements(); e
					.hasMoreElements();) {
				WorkitemField p = (WorkitemField) e.nextElement();
				if (p.getSystype() != 0) {
					continue;
				}
				log.info("add column " + p.getName());
				list.add(addColumn(newItem.getTableName(), p.getName(), p
						.getType().getDataTypeSQL(), p.getType().getDefintval()));
			}
			conn.executeBatch(list);
			workitemList.put(newItem.getKey(), newItem);
			loadRpt(newItem, conn);
			if (EntityUtils.isWorkitemObject4User(entityid)
					|| EntityUtils.isSimpleObject4User(entityid)) {
				if (newItem.getStat().getOpenStat() == 1)
					addNaviLinkSQL(conn, newItem.getDisplayname(), entityid,
							newItem.getEtype());
				else
					delNaviLinkSQL(conn, entityid);
			}
			return newItem;
		} else {
			log.info("old item is not null");
			Hashtable hash = oldItem.getField();
			// Runs and executes its own batch at once, dropping columns that are in the table but
			// not in the old definition, matched ignoring case; these drops happen before the
			// comparison batch below.
			dropTableColumn(hash, newItem.getTableName(), conn);
			for (Enumeration fldname = hash.keys(); fldname.hasMoreElements();) {
				String key = (String) fldname.nextElement();
				Object p = newItem.getField(key);
				// A field missing from the new definition loses its column, unless it was a system
				// field before.
				if (p == null) {
					if (oldItem.getField(key).getSystype() == 1)
						continue;
					log.info("drop column " + key);
					list.add(dropColumn(conn, newItem.getTableName(), key));
					continue;
				}
				WorkitemField np = (WorkitemField) p;
				if (np.getSystype() != 0)
					continue;
				log.info("update column " + key + ",crtdate="
						+ np.getCrtdate() + ",hisver=" + oldItem.hisver);
				// A field created after the old snapshot's hisver is dropped and re-added, which
				// empties its data; otherwise, if its type was modified after hisver and the SQL
				// type differs, the column is modified in place. With an old hisver of 100, a
				// crtdate of 150 re-creates the column, while a crtdate of 50 and a modifydate of
				// 120 with a new type alters it.
				if (np.getCrtdate() > oldItem.hisver) {
					list.add(dropColumn(conn, newItem.getTableName(), key));
					list.add(addColumn(newItem.getTableName(), key, np
							.getType().getDataTypeSQL(), np.getType()
							.getDefintval()));
				} else if (np.getType().getModifydate() > oldItem.hisver) {
					WorkitemField op = oldItem.getField(key);
					if (!op.getType().isSameDataTypeSQL(np.getType())) {
						list.add(modifyColumn(newItem.getTableName(), key, np
								.getType().getDataTypeSQL()));
					}
				}
			}
			// Second pass over the new definition adds columns only for systype 0 fields the old
			// copy did not have.
			hash = newItem.getField();
			log.info("add columns " + hash.size());
			for (Enumeration fldname = hash.keys(); fldname.hasMoreElements();) {
				String key = (String) fldname.nextElement();
				if (oldItem.getField(key) == null) {
					WorkitemField p = newItem.getField(key);
					if (p.getSystype() != 0)
						continue;
					log.info("add column " + key);
					list.add(addColumn(newItem.getTableName(), key, p
							.getType().getDataTypeSQL(), p.getType()
							.getDefintval()));
				}
			}
			conn.executeBatch(list);
			workitemList.put(newItem.getKey(), newItem);
			loadRpt(newItem, conn);
			if (EntityUtils.isWorkitemObject4User(entityid)
					|| EntityUtils.isSimpleObject4User(entityid)) {
				if (newItem.getStat().getOpenStat() == 1)
					addNaviLinkSQL(conn, newItem.getDisplayname(), entityid,
							newItem.getEtype());
				else
					delNaviLinkSQL(conn, entityid);
			}

		}

		return newItem;
	}

	/**
	 * Returns null when the entity table was not loaded by loadTable.
	 */
	public static EntityTableVO getWorkitemTable(int entityid) {
		return (EntityTableVO) workitemTableList.get(entityid);
	}

	/**
	 * WBS object ids are first mapped to their base entity through EntityUtils, so both share one
	 * cached definition.
	 */
	public WorkItem getWorkitem(int entityid) {
		return (WorkItem) workitemList
				.get(String
						.valueOf(EntityUtils.isWBSObject(entityid) ? EntityUtils
								.getWBSObject(entityid)
								: entityid));
	}

	/**
	 * Collects the ids of open items (stat 1) as strings and sorts them with WorkItemCompartor,
	 * because Hashtable iteration order is unspecified.
	 */
	public List getWorkitemList() {
		List list = new ArrayList();
		for (Iterator it = workitemList.values().iterator(); it.hasNext();) {
			WorkItem item = (WorkItem) it.next();
			if (item.getStat().getOpenStat() != 1)
				continue;
			list.add(String.valueOf(item.getEntityid()));
		}
		Collections.sort(list, new WorkItemCompartor());
		return list;
	}

	/**
	 * Reads a preview definition through WorkitemReader without touching the cache.
	 */
	public WorkItem getPreviewWorkitem(DBManager conn, int entityid)
			throws SQLException, Exception {
		WorkitemReader reader = new WorkitemReader(conn);
		return reader.preview(entityid);
	}

	/**
	 * The column check happens when the statement is built, not when the batch runs; if the column
	 * is absent or the check throws, an empty string is returned.
	 */
	private String dropColumn(DBManager conn, String table, String fldname) {
		StringBuffer sql = new StringBuffer();
		try {
			if (conn.isColumnExist(table, fldname)) {
				sql.append("alter table ").append(table).append(" drop column ")
						.append(fldname);
			}
		} catch (Exception e) {

		}
		return sql.toString();
	}

	/**
	 * A default is added only for INTEGER and DECIMAL(18,2) types, compared ignoring case, and
	 * defVal is ignored for other types; ("t", "a", "INTEGER", 0) gives alter table t add a
	 * INTEGER default 0.
	 */
	private String addColumn(String table, String fldname, String fldtype,
			int defVal) {
		StringBuffer sql = new StringBuffer();
		sql.append("alter table ").append(table).append(" add ")
				.append(fldname).append(" ").append(fldtype);
		if (fldtype.equalsIgnoreCase("INTEGER")
				|| fldtype.equalsIgnoreCase("DECIMAL(18,2)")) {
			sql.append(" default ").append(defVal);
		}
		log.info(sql.toString());
		return sql.toString();
	}

	/**
	 * Changes only the column type; defaults are left as they are.
	 */
	private String modifyColumn(String table, String fldname, String fldtype) {
		StringBuffer sql = new StringBuffer();
		sql.append("alter table ").append(table).append(" modify ").append(
				fldname).append(" ").append(fldtype);
		return sql.toString();
	}

	/**
	 * Column names are taken from the first row of select *, so an empty table has nothing
	 * dropped; itemid is always kept.
	 */
	private void clrOldTable(DBManager conn, String tableName)
			throws SQLException, Exception {
		List list = new ArrayList();
		Vector v = conn.executeQueryVector3("select * from " + tableName);
		if (v.size() > 0) {
			Hashtable tab = (Hashtable) v.get(0);
			for (Enumeration e = tab.keys(); e.hasMoreElements();) {
				String fldname = (String) e.nextElement();
				if (fldname.equalsIgnoreCase("itemid"))
					continue;
				list.add(dropColumn(conn, tableName, fldname));
			}
		}
		conn.executeBatch(list);
	}

	private void dropTableColumn(Hashtable fldlist, String tableName,
			DBManager conn) throws SQLException, Exception {
		List list = new ArrayList();
		// Like clrOldTable, this discovers columns from the first row, so it drops nothing when
		// the table is empty.
		Vector v = conn.executeQueryVector3("select * from " + tableName);
		if (v.size() > 0) {
			Hashtable tab = (Hashtable) v.get(0);
			for (Enumeration e = tab.keys(); e.hasMoreElements();) {
				String fldname = (String) e.nextElement();
				if (fldname.equalsIgnoreCase("itemid"))
					continue;
				if (!containsIgnoreCase(fldlist, fldname)) {
					list.add(dropColumn(conn, tableName, fldname));
				}
			}
		}
		conn.executeBatch(list);
	}

	/**
	 * Linear, case-insensitive scan over the keys, because table column names and field names may
	 * differ in case.
	 */
	private boolean containsIgnoreCase(Hashtable fldlist, String fldname) {
		for (Enumeration e = fldlist.keys(); e.hasMoreElements();) {
			String old = (String) e.nextElement();
			if (old.equalsIgnoreCase(fldname))
				return true;
		}
		return false;
	}

	/**
	 * Both overloads feed one shared loop, which reads the array through java.lang.reflect.Array.
	 */
	public List<WorkItem> getWorkItemsCfg(String[] objIDs) {
		return getWorkItemsCfg((Object) objIDs);
	}

	public List<WorkItem> getWorkItemsCfg(int[] objIDs) {
		return getWorkItemsCfg((Object) objIDs);
	}

	/**
	 * Returns cached definitions in input order, skipping ids that are not cached or not open;
	 * elements of a String array go through Integer.parseInt, so non-numeric text throws
	 * NumberFormatException.
	 */
	private List<WorkItem> getWorkItemsCfg(Object obj) {
		boolean isIntArr = obj instanceof int[];
		List<WorkItem> list = new ArrayList<WorkItem>();
		for (int i = 0, k = Array.getLength(obj); i < k; i++) {
			WorkItem ww = this.getWorkitem(isIntArr ? Array.getInt(obj, i)
					: Integer.parseInt((String) Array.get(obj, i)));
			if (ww != null && ww.getStat().getOpenStat() == 1) {
				list.add(ww);
			}
		}

		return list;
	}

	/**
	 * <p>
	 * Description: 给自定义字段（单选列表、复选列表、单选框、复选框字段设置值）
	 * </p>
	 * 
	 * @param conn
	 *            DBManager
	 * @param entityId
	 *            实体ID
	 * @param fldname
	 *            字段名称
	 * @param list
	 *            List<HashMap<Integer, String>>：列表内存放Map的数组，Map内存放具体的值
	 */
	public boolean setFieldList(DBManager conn, int entityId, String fldname,
			List<HashMap<Integer, String>> list) {
		// Returns false on any validation failure or exception and true only after the batch has
		// run and the entity has been reloaded.
		List sqlList = new ArrayList();
		try {
			// 单选列表 11 复选列表 16 单选框 12 复选框 15
			// ENTITYID, NAME, INTVAL, DSPVAL
			// 判断fldname是否是单选列表 or 复选列表 or 单选框 or 复选框
			String fieldType = getFieldType(conn, entityId, fldname);
			// Both a null reference and the literal text null count as a field that was not found.
			if (fieldType != null && !"null".equals(fieldType)) {
				// Every history row written by this call shares one version.
				long hisver = new Date().getTime();
				if (fieldType.equals("11") || fieldType.equals("16")
						|| fieldType.equals("12") || fieldType.equals("15")) {
					// The live and history options of the field are deleted and then re-inserted,
					// so the new list fully replaces the old one.
					sqlList.add("DELETE FIELD_LIST WHERE "
							+ " ENTITYID = " + entityId + " AND NAME ='"
							+ escapeSql(fldname) + "'");
					sqlList.add("DELETE FIELD_LIST_HIS WHERE "
							+ " ENTITYID = " + entityId + " AND NAME ='"
							+ escapeSql(fldname) + "'");
					if (list != null && list.size() > 0) {
						Iterator it = list.iterator();
						while (it.hasNext()) {
							HashMap<Integer, String> m = (HashMap) it.next();
							// Each map must hold exactly one intval to display text entry; any
							// other size returns false before the batch runs, so the stored
							// options stay unchanged.
							if (m.size() == 1) {
								StringBuffer sql = new StringBuffer();
								StringBuffer sql_his = new StringBuffer();
								sql.append("INSERT INTO FIELD_LIST");
								sql
										.append("(ENTITYID, NAME, INTVAL, DSPVAL) VALUES(");
								sql.append(entityId).append(",'").append(escapeSql(fldname)).append("',");
								sql_his.append("INSERT INTO FIELD_LIST_HIS(HISVER, ");
								sql_his
										.append("ENTITYID, NAME, INTVAL, DSPVAL) VALUES(");
								sql_his.append(hisver).append(",").append(entityId).append(",'").append(escapeSql(fldname)).append("',");
								Iterator keys = m.keySet().iterator();
								while (keys.hasNext()) {
									int intval = (Integer) keys.next();
									sql.append(intval).append(",'").append(
											escapeSql(m.get(intval))).append("')");
									sql_his.append(intval).append(",'").append(
											escapeSql(m.get(intval))).append("')");
								}
								sqlList.add(sql.toString());
								sqlList.add(sql_his.toString());
							} else {
								log.error("WorkitemConfiguration-setFieldList：要赋的值不满足要求。");
								return false;
							}
						}
						conn.executeBatch(sqlList);
						// The private load refreshes the cached definition and the report rows
						// after the options change.
						this.load(entityId, conn);
					} else {
						log.error("WorkitemConfiguration-setFieldList：赋值列表不能为空。");
						return false;
					}
				} else {
					log
							.error("WorkitemConfiguration-setFieldList：要赋值的字段类型不满足要求，"
									+ "只能为单选列表、复选列表、单选框、复选框类型的字段赋值。");
					return false;
				}
				return true;
			} else {
				log.error("WorkitemConfiguration-setFieldList：实体ID:'" + entityId
						+ "'，未找到字段'" + fldname + "'");
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			log.error("[message]:" + e.getMessage());
			return false;
		}
	}

	/**
	 * <p>
	 * Description: 给自定义字段（单选列表、复选列表、单选框、复选框字段设置值）
	 * </p>
	 * 
	 * @param conn
	 *            DBManager
	 * @param entityId
	 *            实体ID
	 * @param fldname
	 *            字段名称
	 * @return String 字段类型，如果未把字段找到，则返回Null字符串
	 * @throws Exception
	 */
	private String getFieldType(DBManager conn, int entityId, String fldname)
			throws Exception {
		// Returns the DATATYPE value of field_type as text, so callers compare it with strings
		// such as "11".
		String sql = "SELECT DATATYPE FROM FIELD_TYPE WHERE "
				+ "ENTITYID = " + entityId + " AND NAME = '" + escapeSql(fldname) + "'";
		return conn.executeQueryString(sql);
	}

	// Doubles single quotes so the value can be embedded in a SQL string literal
	private String escapeSql(String value) {
		// A null value stays null, so callers that append the result to a StringBuffer write the
		// text null.
		return value == null ? null : value.replace("'", "''");
	}

}
