/*
 * Decides whether a user may use a function (a component id) on an object such as a project,
 * department, resource team, contract, device, request or custom entity, gives the numeric access
 * level for it, and lists the objects a user may see. The ten-thousands part of a component id
 * picks the object type; a check combines the user's own global function list, the role rows for
 * that one object, and a fallback "collection" right that applies when the object's department
 * lies under one of the user's work departments in the department tree (or, for projects, the
 * user's department is a guest department). getAccessLevel then lets project and contract workflow
 * steps and statuses replace or cap the level. setDBM must run before any check, because the
 * private paths use the dbm and dao fields it sets. Most lookups are kept in instance HashMaps
 * that are filled on first use and read back afterwards; nothing in the class removes an entry, so
 * each instance keeps the data as first loaded.
 */
package com.galnevia.business.accessctl;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.SQLUtils;
import com.galnevia.process.document.docstore.dao.ContainerAccesserDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This class implement all what the access control can do. In this class,
 * the cache mechanism is included. The class provide the following functions:
 * <p>
 * <OL>
 * <LI>isPermit - this function is to check if an user has enough function
 * authorities to do some thing.</LI>
 * <LI>getAccessLevel - this function is to get an user's function access
 * level, which can be 0, 1 or 2, to an object.</LI>
 * <LI>getAllCol - this function give the list of object to which the user has
 * access.</LI>
 * <LI>getAccessLevel - this function is to get the access level list for a
 * list of object.</LI>
 * <LI>getUserFuncList - this function is give a list of function which the
 * user has.</LI>
 * </OL>
 */
public class AccessChecker {
	/**
	 * Written by every getInstance call; no other member of the class reads it.
	 */
	private static AccessChecker achk = null;
	/**
	 * Set only by setDBM; every private check path queries through it or through dao, so they
	 * throw NullPointerException until setDBM has been called.
	 */
	private DBManager dbm = null;
	/**
	 * Built from dbm in setDBM. getAllCol and getAllPJWKCol do not use it; they build a local DAO
	 * from their own DBManager argument.
	 */
	private AccessCheckerDAO dao = null;

	/**
	 * Levels are compared as plain ints, so a higher number always means more access; -1 is used
	 * throughout as "no entry for this component".
	 */
	private static final int AUTH_NONE = 0;
	/**
	 * The only level constant the methods read: workflow locks drop a level to it, and four fixed
	 * component ids are raised to at least it.
	 */
	private static final int AUTH_READ = 1;
	private static final int AUTH_WRITE = 2;
	// Auth type
	// SOA项目人员管理授权
	public static final int AUTHTYPE_PROJECT_COMBIN = 3;
	// SOA子项目人员管理授权
	public static final int AUTHTYPE_PROJECT_SUB = 9;
	// SOA项目运作管理授权
	public static final int AUTHTYPE_PROJECT_OPR = 10;
	// SOA项目基本管理授权
	public static final int AUTHTYPE_PROJECT = 4;
	// SOA部门管理授权
	public static final int AUTHTYPE_DEPARTMENT = 5;
	// SOA资源组管理授权
	public static final int AUTHTYPE_RES_TEAM = 6;
	// SOA财务合同管理授权
	public static final int AUTHTYPE_FINANCE = 7;

	// SOA请求管理授权
	public static final int AUTHTYPE_DEMAND = 12;
	// SOA设备管理授权
	public static final int AUTHTYPE_DEVICE = 14;
	// SOA自定义实体管理授权
	public static final int AUTHTYPE_SIMPOBJ = 20;

	// Auth Object type
	public static final String IDTYPE_PROJECT = "project";
	/**
	 * Each IDTYPE value is a key into the objectid map that callers pass in. The value's class
	 * must match what the reading branch casts to: Long for project, finance, simpleobject and
	 * container, Integer for department and resteam, String for change, bug, maintain and
	 * question, and for device a String in the private isPermit but an Integer in getAccessLevel;
	 * a mismatch throws ClassCastException.
	 */
	public static final String IDTYPE_OPT = "opt";
	public static final String IDTYPE_DEPARTMENT = "department";
	public static final String IDTYPE_RES_TEAM = "resteam";
	public static final String IDTYPE_FINANCE = "finance";
	public static final String IDTYPE_SIMPOBJ = "simpleobject";
	public static final String IDTYPE_CONTAINER = "container";
	public static final String IDTYPE_CHANGE = "change";
	public static final String IDTYPE_MAINTAIN = "maintain";
	public static final String IDTYPE_BUG = "bug";
	public static final String IDTYPE_QUESTION = "question";
	public static final String IDTYPE_DEVICE = "device";

	// Read 项目功能编号
	public static final int PRI_COL_PRJ = 80101;
	/**
	 * Every PRI_COL id divided by 10000 gives 8, which no AUTHTYPE uses, so these ids are read
	 * only through the collection lookups (isPermitCollect, getColAccessLevel, getColSet,
	 * getAllCol).
	 */
	public static final int PRI_COL_OPR = 80105;
	public static final int PRI_COL_DPT = 80201;
	public static final int PRI_COL_RES = 80301;
	public static final int PRI_COL_FIN = 80401;
	public static final int PRI_COL_DMD = 80106;
	public static final int PRI_COL_DVC = 80141;

	// user list hash map
	private HashMap isPermitHmName = new HashMap();
	/**
	 * Like isPermitHmName above it (the user's own function list), this map is keyed by Integer
	 * user id; it holds the user's work department set for the public isPermit.
	 */
	private HashMap isPermitHmWork = new HashMap();
	/**
	 * Read by getAllCol and getAllPJWKCol too, but only getCacheDeptTree writes it, so those two
	 * build a tree without storing it when it is absent.
	 */
	private HashMap isPermitHmDeptTree = new HashMap();
	/**
	 * Holds the rows projectid, departmentid, type for all projects. getCacheProjectDept,
	 * getAllCol and getAllPJWKCol each fill it on a miss, so whichever runs first for a user
	 * decides the rows the others reuse.
	 */
	private HashMap isPermitDeptProject = new HashMap();
	/**
	 * This and the isPermitDept maps below hold whole-table rows of object id and department id.
	 * The query is the same for every user, yet each user id gets its own copy.
	 */
	private HashMap isPermitDeptResTeam = new HashMap();
	private HashMap isPermitDeptFinance = new HashMap();
	private HashMap isPermitDeptSimpObj = new HashMap();
	private HashMap isPermitDeptChange = new HashMap();
	private HashMap isPermitDeptMaintain = new HashMap();
	private HashMap isPermitDeptBug = new HashMap();
	private HashMap isPermitDeptQuestion = new HashMap();
	private HashMap isPermitDeptDevice = new HashMap();
	// 项目访问列表HashMap
	private HashMap deptProjectFunctionHm = new HashMap();
	// 部门访问列表HashMap
	private HashMap deptDeptFunctionHm = new HashMap();
	// 资源组访问列表HashMap
	private HashMap deptResTeamFunctionHm = new HashMap();
	// 财务合同访问列表HashMap
	private HashMap deptFinanceFunctionHm = new HashMap();
	// 自定义实体访问列表Hashmap
	private HashMap deptSimpObjFunctionHm = new HashMap();
	// 设备访问列表Hashmap
	private HashMap deptDeviceFunctionHm = new HashMap();

	/**
	 * Work department sets for getAllCol and getAllPJWKCol, kept apart from isPermitHmWork, so the
	 * same user's set may be loaded twice.
	 */
	private HashMap workDeptAllCol = new HashMap();
	/**
	 * Keyed by strings concatenated from user id, table, key column, an optional "_wk",
	 * includePlan and a project filter, so plain and filtered lists never share an entry.
	 */
	private HashMap userAccessXListAllCol = new HashMap();
	private HashMap userDenyXListAllCol = new HashMap();
	/**
	 * Shared by both getCacheUserFuncList overloads: one stores under an Integer user id, the
	 * other under a "user_type_object" String, so their entries cannot overwrite each other.
	 */
	private HashMap userFunctionListHm = new HashMap();

	private static ILogger log = LoggerManager.getInstance().create("AccessChecker");

	private AccessChecker() {
	}

	/**
	 * Creates a fresh instance on every call, so each caller starts with empty caches and no
	 * DBManager and must call setDBM on the object it receives.
	 */
	public static AccessChecker getInstance() {
		achk = new AccessChecker();
		return achk;
	}

	public void setDBM(DBManager dbm) {
		// Replacing the DBManager also rebuilds dao; cached maps filled through the earlier
		// connection stay as they are.
		this.dbm = dbm;
		this.dao = new AccessCheckerDAO(this.dbm);
	}

	public HashMap getUserFuncList(int userid) throws SQLException {
		try {
			// Passes -1L as the object id and returns the user-keyed merged list built by
			// getCacheUserFuncList.
			return getCacheUserFuncList(userid, -1L);
		} catch (SQLException e) {

			throw e;
		}
	}

	public HashMap getUserFuncList(int userid, long objectid)
			throws SQLException {
		try {
			// Delegates to the same user-keyed cache as the one-argument form; see
			// getCacheUserFuncList for how the merged list is built.
			return getCacheUserFuncList(userid, objectid);
		} catch (SQLException e) {

			throw e;
		}
	}

	/**
	 * Both getCacheUserFuncList overloads use the same cache map. This overload keys its entries
	 * by user id, object type and object id, so each object gets its own merged list.
	 */
	public HashMap getUserFuncList(int userid, int objecttype, long objectid)
			throws SQLException {
		try {
			return getCacheUserFuncList(userid, objecttype, objectid);
		} catch (SQLException e) {

			throw e;
		}
	}

	/**
	 * Core single-component check. It first asks every cache loader for this user; each loads from
	 * the database only when objecttype matches its own type and nothing is cached yet, and
	 * otherwise returns the cached or an empty Vector. The switch then builds objectidList, the
	 * function items that apply to the one object, and bDepartmentResult, whether the object's
	 * department falls under the user. The result is true when objectidList grants the level, or,
	 * failing that, when the department matched and the user's global list grants the matching
	 * collection component.
	 */
	private boolean isPermit(int userid, int componentid, int accesslevel,
			HashMap objectidHm, HashMap userResultHm, HashSet workDeptSet)
			throws SQLException, Exception {
		boolean ret = false;
		int department = 0;
		boolean bDepartmentResult = false;
		boolean bLevelResult = false;
		HashMap userResultHmTemp = userResultHm;
		// Integer division drops the last four digits: component 50210 gives 5 (department
		// branch), 40102 gives 4 (project branch), 120305 gives 12 (request branch).
		int objecttype = componentid / 10000;
		DepartmentTree dt = getCacheDeptTree(userid);
		Vector isPermitDeptProjectV = getCacheProjectDept(userid, objecttype);
		Vector isPermitDeptResTeamV = getCacheResteamDept(userid, objecttype);
		Vector isPermitDeptFinanceV = getCacheFinanceDept(userid, objecttype);
		Vector isPermitDeptSimpObjV = getCacheSimpObjDept(userid, objecttype);
		Vector isPermitDeptChangeV = getCacheChangeDept(userid, objecttype);
		Vector isPermitDeptMaintainV = getCacheMaintainDept(userid, objecttype);
		Vector isPermitDeptBugV = getCacheBugDept(userid, objecttype);
		Vector isPermitDeptQuestionV = getCacheQuestionDept(userid, objecttype);
		Vector isPermitDeptDeviceV = getCacheDeviceDept(userid, objecttype);
		Vector deptProjectFunctionHmV = getCacheProjectVisitorFuncList(userid,
				objecttype);
		Vector deptDeptFunctionHmV = getCacheDeptVisitorFuncList(userid,
				objecttype);
		Vector deptResTeamFunctionHmV = getCacheResteamVisitorFuncList(userid,
				objecttype);
		Vector deptFinanceFunctionHmV = getCacheFinVisitorFuncList(userid,
				objecttype);
		// Unlike the other loaders, this one queries entity_table to build its SQL on every call,
		// before it looks at the cache or the object type.
		Vector deptSimpObjFunctionHmV = getCacheSimpObjVisitorFuncList(userid,
				objecttype);
		Vector deptDeviceFunctionHmV = getCacheDeviceVisitorFuncList(userid,
				objecttype);

		try {
			HashMap objectidList = null;
			switch (objecttype) {
			// 项目
			case AUTHTYPE_PROJECT_COMBIN:
			case AUTHTYPE_PROJECT:
			case AUTHTYPE_PROJECT_SUB:
			case AUTHTYPE_PROJECT_OPR: {
				// A null map or a missing key throws here; getAccessLevel instead treats a missing
				// key as id 0.
				if (objectidHm == null) {
					throw new Exception("项目ID数据未准备好");
				}
				Long project = (Long) objectidHm.get(IDTYPE_PROJECT);
				if (project == null) {
					throw new Exception("项目ID数据未准备好");
				}
				// Fills objectidList from this user's role rows for the project only, keyed by
				// component id strings. The project's department is looked up in the cached
				// project rows; when no row matches, getSubjectDept gives -1 and isSubjectDept
				// returns false, leaving only the guest-department query to set bDepartmentResult.
				objectidList = new HashMap();
				// 得到项目所有权限信息
				getFuncList(objectidList, deptProjectFunctionHmV, "PROJECTID",
						String.valueOf(project.longValue()));
				// 判断项目的默认部门是否在用户管辖范围内
				bDepartmentResult = isSubjectDept(workDeptSet, getSubjectDept(
						isPermitDeptProjectV, "PROJECTID", String
								.valueOf(project.longValue())), dt);
				// 判断是否为项目客户部门
				if (!bDepartmentResult)
					bDepartmentResult = dao.isGuestDept(project, workDeptSet);
				break;
			}
			// 部门
			case AUTHTYPE_DEPARTMENT: {
				if (objectidHm == null) {
					throw new Exception("部门ID数据未准备好");
				}
				// The department id is itself the subject: it is checked directly against the tree
				// without any row lookup.
				Integer dept = (Integer) objectidHm.get(IDTYPE_DEPARTMENT);
				if (dept == null) {
					throw new Exception("部门ID数据未准备好");
				}
				objectidList = new HashMap();
				// 得到部门所有权限信息
				getFuncList(objectidList, deptDeptFunctionHmV, "DEPARTMENTID",
						String.valueOf(dept.intValue()));
				// 判断部门ID是否在用户管辖范围内
				bDepartmentResult = isSubjectDept(workDeptSet, dept, dt);
				break;
			}
			// 资源组
			case AUTHTYPE_RES_TEAM: {
				if (objectidHm == null) {
					throw new Exception("资源组ID数据未准备好");
				}
				// Same pattern as projects, with TEAMID as the key column and no guest-department
				// fallback.
				Integer team = (Integer) objectidHm.get(IDTYPE_RES_TEAM);
				if (team == null) {
					throw new Exception("资源组ID数据未准备好");
				}
				objectidList = new HashMap();
				// 得到资源组所有权限信息
				getFuncList(objectidList, deptResTeamFunctionHmV, "TEAMID",
						String.valueOf(team.intValue()));
				// 判断资源组的默认部门是否在用户管辖范围内
				bDepartmentResult = isSubjectDept(workDeptSet, getSubjectDept(
						isPermitDeptResTeamV, "TEAMID", String.valueOf(team
								.intValue())), dt);
				break;
			}
			// 财务合同
			case AUTHTYPE_FINANCE: {
				if (objectidHm == null) {
					throw new Exception("财务合同ID数据未准备好");
				}
				// A finance id of 0 or below skips the per-contract rows and tests against the
				// user's global list instead; the department lookup then uses that id as text and
				// matches only if a row carries it.
				Long finance = (Long) objectidHm.get(IDTYPE_FINANCE);
				if (finance == null) {
					throw new Exception("财务合同ID数据未准备好");
				}
				objectidList = new HashMap();
				// 得到合同所有权限信息
				if (finance <= 0) {
					objectidList = userResultHmTemp;
				} else {
					getFuncList(objectidList, deptFinanceFunctionHmV,
							"CONTRACTID", String.valueOf(finance.longValue()));
				}
				// 判断合同的默认部门是否在用户管辖范围内
				bDepartmentResult = isSubjectDept(workDeptSet, getSubjectDept(
						isPermitDeptFinanceV, "CONTRACTID", String
								.valueOf(finance.longValue())), dt);
				break;
			}
			case AUTHTYPE_DEMAND: {
				if (objectidHm == null) {
					throw new Exception("请求对象ID数据未准备好");
				}
				String objid = "";
				// 请求对象类型
				int changetype = componentid / 100;
				Vector demand = null;
				switch (changetype) {
				case 1201:
					objid = (String) objectidHm.get(IDTYPE_CHANGE);
					demand = isPermitDeptChangeV;
					break;
				case 1202:
					objid = (String) objectidHm.get(IDTYPE_BUG);
					demand = isPermitDeptBugV;
					break;
				case 1203:
					objid = (String) objectidHm.get(IDTYPE_MAINTAIN);
					demand = isPermitDeptMaintainV;
					break;
				case 1205:
					objid = (String) objectidHm.get(IDTYPE_QUESTION);
					demand = isPermitDeptQuestionV;
					break;
				}
				if (objid == null) {
					throw new Exception("请求对象ID数据未准备好");
				}
				if (demand == null)
					demand = new Vector();

				bDepartmentResult = isSubjectDept(workDeptSet, getSubjectDept(
						demand, "DEMANDID", objid), dt);

				// Requests have no per-object role rows here, so the direct check uses the user's
				// global function list.
				objectidList = userResultHmTemp;
				break;
			}
			case AUTHTYPE_DEVICE: {
				if (objectidHm == null) {
					throw new Exception("设备对象ID数据未准备好");
				}
				// Read as a String in this method, and matched against the NAMEID column of the
				// device rows.
				String deviceid = (String) objectidHm.get(IDTYPE_DEVICE);
				if (deviceid == null) {
					throw new Exception("设备对象ID数据未准备好");
				}
				objectidList = new HashMap();
				// 得到设备所有权限信息
				getFuncList(objectidList, deptDeviceFunctionHmV, "NAMEID",
						deviceid);

				bDepartmentResult = isSubjectDept(workDeptSet, getSubjectDept(
						isPermitDeptDeviceV, "NAMEID", deviceid), dt);
				break;
			}
			case AUTHTYPE_SIMPOBJ: {
				if (objectidHm == null) {
					throw new Exception("自定义实体ID数据未准备好");
				}
				Long simpobj = (Long) objectidHm.get(IDTYPE_SIMPOBJ);
				if (simpobj == null) {
					throw new Exception("自定义实体ID数据未准备好");
				}
				objectidList = new HashMap();
				// 得到自定义实体所有权限信息
				if (simpobj <= 0) {
					objectidList = userResultHmTemp;
				} else {
					getFuncList(objectidList, deptSimpObjFunctionHmV, "ID",
							String.valueOf(simpobj.longValue()));
				}
				bDepartmentResult = isSubjectDept(
						workDeptSet,
						getSubjectDept(isPermitDeptSimpObjV, "ID", String
								.valueOf(simpobj.longValue())), dt);
				break;
			}
			default: {
				// Types outside the switch, such as 8, get no department test and pass only
				// through the user's global list.
				objectidList = userResultHmTemp;
				break;
			}
			}
			// Example: the item for the component has level 1 and level 2 is requested, so this is
			// false and the collection fallback is tried.
			bLevelResult = isPermit(objectidList, componentid, accesslevel);
			// Only reached on a department or guest match; isPermitCollect reads the user's global
			// list, not objectidList, so per-object rows never grant the collection right.
			if (bLevelResult) {
				// 功能级别权限得到
				ret = true;
			} else if (bDepartmentResult) {
				// 功能级别权限未得到
				// 判断是否部门是否得到功能级别权限
				ret = isPermitCollect(objecttype, accesslevel, userResultHm);
			}
		}

		catch (SQLException e) {

			throw e;
		}

		return ret;
	}

	/**
	 * Every listed FunctionListItem must pass against the same objectid map; the first failure
	 * returns false. A null list returns true, but an empty list returns false because ret is set
	 * only inside the loop.
	 */
	public boolean isPermit(int userid, ArrayList componentidlist,
			HashMap objectidHm) throws SQLException, Exception {
		boolean ret = false;
		ArrayList componentidlistTemp = componentidlist;
		HashMap objectidHmTemp = null;
		if (componentidlistTemp == null) {

			// 没有权限要求
			return true;
		}
		try {
			HashMap userResultHm = new HashMap();

			// The user's global list and work departments come from the per-user caches, so later
			// changes in the database are not seen by this instance.
			if (isPermitHmName.get(new Integer(userid)) != null) {
				userResultHm = (HashMap) isPermitHmName.get(new Integer(userid));
			} else {
				userResultHm = dao.getUserFuncList(userid);
				isPermitHmName.put(new Integer(userid), userResultHm);
			}
			HashSet workDeptSet = new HashSet();
			if (isPermitHmWork.get(new Integer(userid)) != null) {
				workDeptSet = (HashSet) isPermitHmWork.get(new Integer(userid));
			} else {
				workDeptSet = dao.getWorkDept(userid);
				isPermitHmWork.put(new Integer(userid), workDeptSet);
			}
			objectidHmTemp = objectidHm;
			FunctionListItem item;

			for (int i = 0; i < componentidlistTemp.size(); i++) {
				item = (FunctionListItem) componentidlistTemp.get(i);

				// Each item's component id may select a different object type, so one objectid map
				// may need keys for several types at once.
				if (!isPermit(userid, item.getComponentID(), item
						.getAccessLevel(), objectidHmTemp, userResultHm,
						workDeptSet)) {
					return false;
				} else {
					ret = true;
				}

			}
		} catch (SQLException e) {

			throw e;
		} catch (Exception e) {
			throw e;
		}

		return ret;
	}

	/**
	 * Walks upward from department through parent ids until an id is in workDeptSet, the id drops
	 * to 0 or below, or the tree lacks the id. Example: the user works in 10 and department 42 has
	 * parent 17 whose parent is 10, so 42, then 17, then 10 is tested and true returned. It relies
	 * on the parent chain ending, and -1 or 0 returns false at once.
	 */
	private boolean isSubjectDept(HashSet workDeptSet, int department,
			DepartmentTree dt) throws SQLException {

		int deptid = department;
		while (deptid > 0) {
			// workDeptSet must hold Integer objects; a set of Strings or Longs never matches.
			if (workDeptSet.contains(new Integer(deptid))) {

				return true;
			}
			// 是否为顶级部门
			DepartmentTreeItem dti = (DepartmentTreeItem) dt.getData().get(
					new Integer(deptid));
			if (dti == null) {
				return false;
			}
			deptid = dti.getParentID();
		}

		return false;
	}

	/**
	 * Maps an object type to its collection component and tests it in the user's global list.
	 * Types without a case, including custom entities and any unlisted type, give false.
	 */
	private boolean isPermitCollect(int objecttype, int accesslevel,
			HashMap userResultHm) {
		boolean ret = false;

		switch (objecttype) {
		// 项目
		case AUTHTYPE_PROJECT:
		case AUTHTYPE_PROJECT_SUB:
		case AUTHTYPE_PROJECT_COMBIN:
			ret = (isPermit(userResultHm, PRI_COL_PRJ, accesslevel));
			break;
		// 部门
		case AUTHTYPE_DEPARTMENT:
			ret = (isPermit(userResultHm, PRI_COL_DPT, accesslevel));
			break;
		// 资源组
		case AUTHTYPE_RES_TEAM:
			ret = (isPermit(userResultHm, PRI_COL_RES, accesslevel));
			break;
		// 财务
		case AUTHTYPE_FINANCE:
			ret = (isPermit(userResultHm, PRI_COL_FIN, accesslevel));
			break;
		// 项目运作
		case AUTHTYPE_PROJECT_OPR:
			ret = (isPermit(userResultHm, PRI_COL_OPR, accesslevel));
			break;
		case AUTHTYPE_DEMAND:
			ret = (isPermit(userResultHm, PRI_COL_DMD, accesslevel));
			break;
		case AUTHTYPE_DEVICE:
			ret = (isPermit(userResultHm, PRI_COL_DVC, accesslevel));
			break;

		}

		return ret;
	}

	/**
	 * Items are looked up by the component id as a String; a missing item, or a lower level than
	 * requested, gives false.
	 */
	private boolean isPermit(HashMap userResultHm, int componentid,
			int accesslevel) {
		boolean ret = false;
		FunctionListItem item = (FunctionListItem) userResultHm
				.get(String.valueOf(componentid));
		if (item != null && (item).getAccessLevel() >= accesslevel) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Builds a new map from both inputs without changing either; when both hold a component, the
	 * higher level wins and ties keep funcHm's item. Example: funcHm has "40102" at 1 and funcHm2
	 * has it at 2, so the result holds level 2.
	 */
	private HashMap combinHM(HashMap funcHm, HashMap funcHm2) {
		HashMap retHm = new HashMap();
		retHm.putAll(funcHm);
		for (Iterator iter = funcHm2.values().iterator(); iter.hasNext();) {
			FunctionListItem item = (FunctionListItem) iter.next();

			// 当为同一功能时
			if (retHm.containsKey(String.valueOf(item.getComponentID()))) {
				// 用两个组中级别较高的一个覆盖原功能权限
				if (((FunctionListItem) retHm.get(String.valueOf(item
						.getComponentID()))).getAccessLevel() < item
						.getAccessLevel()) {
					retHm.put(String.valueOf(item.getComponentID()), item);
				}
			} else {
				// 不是同一功能，直接添加
				retHm.put(String.valueOf(item.getComponentID()), item);
			}
		}
		return retHm;
	}

	public int getAccessLevel(int userid, int componentid, HashMap objectid)
			throws SQLException, Exception {

		// Runs the full calculation with isPlan false, so workflow and status locks may lower a
		// level above read.
		return getAccessLevel(userid, componentid, objectid, false);
	}

	public int getContainerAccessLevel(int userid, int componentid,
			HashMap objectid, boolean isPlan) throws Exception {
		// The container id must be present as a Long; a missing key fails when the null is
		// unboxed.
		long containerid = (Long) objectid.get(IDTYPE_CONTAINER);
		ContainerAccesserDAO containerDao = new ContainerAccesserDAO();
		HashMap containerList = containerDao.getUserContainerFuncList(this.dbm,
				userid, containerid);

		// Only the container's own function list counts: no department test and no workflow
		// adjustment; -1 when the component is absent.
		return getAccessLevel(containerList, componentid);
	}

	/**
	 * Returns the numeric level, -1 when nothing grants the component. Unlike isPermit, the user's
	 * global list, the work departments and the department tree are read from the database on
	 * every call rather than from the caches.
	 */
	public int getAccessLevel(int userid, int componentid, HashMap objectid,
			boolean isPlan) throws SQLException, Exception {

		// 默认为最小权限
		int accesslevel = -1;
		boolean bDepartmentResult = false;
		// 获得部门树
		DepartmentTree dt = new DepartmentTree();
		try {
			dt.getDepartmentTree(dbm);
		} catch (SQLException e) {

			throw e;
		}
		try {
			// 用户权限列表
			HashMap userResultHm = dao.getUserFuncList(userid);
			HashSet workDeptSet = dao.getWorkDept(userid);
			// 对象的权限列表
			HashMap objectList = null;
			int objecttype = componentid / 10000;
			// Only request, finance and custom-entity data comes from the caches here; project,
			// department, resource team and device branches ask the DAO directly.
			Vector isPermitDeptChangeV = getCacheChangeDept(userid, objecttype);
			Vector isPermitDeptMaintainV = getCacheMaintainDept(userid,
					objecttype);
			Vector isPermitDeptBugV = getCacheBugDept(userid, objecttype);
			Vector isPermitDeptQuestionV = getCacheQuestionDept(userid,
					objecttype);

			Vector deptFinanceFunctionHmV = getCacheFinVisitorFuncList(userid,
					objecttype);
			Vector deptSimpObjFunctionHmV = getCacheSimpObjVisitorFuncList(
					userid, objecttype);
			Vector isPermitDeptSimpObjV = getCacheSimpObjDept(userid,
					objecttype);

			switch (objecttype) {
			// 项目
			case AUTHTYPE_PROJECT:
			case AUTHTYPE_PROJECT_COMBIN:
			case AUTHTYPE_PROJECT_SUB:
			case AUTHTYPE_PROJECT_OPR: {
				if (objectid == null)
					throw new Exception("项目ID数据未准备好");
				Long project = (Long) objectid.get(IDTYPE_PROJECT);
				// A missing project id becomes 0 instead of throwing, so the DAO lists for id 0
				// are used.
				if (project == null)
					project = new Long(0);
				objectList = dao.getUserProjectFuncList(userid, project);
				// 判断项目的默认部门是否在用户管辖范围内
				bDepartmentResult = isSubjectDept(workDeptSet, dao
						.getDeptOfProject(project), dt);
				// 判断是否为项目客户部门
				if (!bDepartmentResult)
					bDepartmentResult = dao.isGuestDept(project, workDeptSet);
				break;
			}
			// 部门
			case AUTHTYPE_DEPARTMENT: {
				if (objectid == null)
					throw new Exception("部门ID数据未准备好");
				Integer department = (Integer) objectid.get(IDTYPE_DEPARTMENT);
				if (department == null)
					department = new Integer(0);
				objectList = dao.getUserDeptFuncList(userid, department);
				bDepartmentResult = isSubjectDept(workDeptSet, department, dt);
				break;
			}
			// 资源组
			case AUTHTYPE_RES_TEAM: {
				if (objectid == null)
					throw new Exception("资源组ID数据未准备好");
				Integer team = (Integer) objectid.get(IDTYPE_RES_TEAM);
				if (team == null)
					team = new Integer(0);

				objectList = dao.getUserResteamFuncList(userid, team);
				bDepartmentResult = isSubjectDept(workDeptSet,
						dao.getDeptOfResteam(team), dt);
				break;
			}
			// 财务合同
			case AUTHTYPE_FINANCE: {
				if (objectid == null)
					throw new Exception("财务合同ID数据未准备好");
				Long finance = (Long) objectid.get(IDTYPE_FINANCE);
				if (finance == null)
					finance = new Long(0);
				objectList = new HashMap();
				// For finance 0 or below, objectList is the user's global map itself, and add2Map
				// writes contract entries into it for absent keys, so the later getColAccessLevel
				// call also sees those entries.
				if (finance <= 0) {
					objectList = userResultHm;
					this.add2Map(objectList, dao.getUserFinanceFuncList(userid));
				} else {

					getFuncList(objectList, deptFinanceFunctionHmV,
							"CONTRACTID", String.valueOf(finance.longValue()));
				}

				// 判断合同的默认部门是否在用户管辖范围内
				bDepartmentResult = isSubjectDept(workDeptSet, dao
						.getDeptOfFinance(finance), dt);
				break;
			}
			case AUTHTYPE_DEMAND: {
				if (objectid == null)
					throw new Exception("请求对象ID数据未准备好");
				String objid = "";
				// 请求对象类型
				int changetype = componentid / 100;
				Vector demand = null;
				switch (changetype) {
				case 1201:
					objid = (String) objectid.get(IDTYPE_CHANGE);
					demand = isPermitDeptChangeV;
					break;
				case 1202:
					objid = (String) objectid.get(IDTYPE_BUG);
					demand = isPermitDeptBugV;
					break;
				case 1203:
					objid = (String) objectid.get(IDTYPE_MAINTAIN);
					demand = isPermitDeptMaintainV;
					break;
				case 1205:
					objid = (String) objectid.get(IDTYPE_QUESTION);
					demand = isPermitDeptQuestionV;
					break;
				}
				if (objid == null)
					throw new Exception("请求对象ID数据未准备好");
				if (demand == null)
					demand = new Vector();

				bDepartmentResult = isSubjectDept(workDeptSet, getSubjectDept(
						demand, "DEMANDID", objid), dt);

				objectList = userResultHm;

				break;
			}
			case AUTHTYPE_DEVICE: {
				if (objectid == null)
					throw new Exception("设备ID数据未准备好");
				// Read as an Integer here, unlike the String that the private isPermit expects
				// under the same key.
				Integer device = (Integer) objectid.get(IDTYPE_DEVICE);
				if (device == null)
					device = new Integer(0);
				objectList = dao.getUserDeviceFuncList(userid, device);
				bDepartmentResult = isSubjectDept(workDeptSet, dao
						.getDeptOfObject(device, "eq_equipmentgroupinfo",
								"equipmentgroupid"), dt);
				break;
			}
			case AUTHTYPE_SIMPOBJ: {
				if (objectid == null)
					throw new Exception("简单对象ID数据未准备好");
				Long simpobj = (Long) objectid.get(IDTYPE_SIMPOBJ);
				if (simpobj == null)
					simpobj = new Long(0);
				objectList = new HashMap();
				if (simpobj <= 0) {
					objectList = userResultHm;
				} else {

					getFuncList(objectList, deptSimpObjFunctionHmV, "ID",
							String.valueOf(simpobj.longValue()));
				}
				bDepartmentResult = isSubjectDept(
						workDeptSet,
						getSubjectDept(isPermitDeptSimpObjV, "ID", String
								.valueOf(simpobj.longValue())), dt);
				break;
			}
			// 其它
			default: {

				// Unknown types use the user's global list and bDepartmentResult stays false, so
				// no collection level is merged.
				objectList = userResultHm;
			}

			}

			// 得到用户本人对象权限
			accesslevel = getAccessLevel(objectList, componentid);
			// The collection level only raises the result. Example: own level 1 and collection
			// level 2 give 2; own -1 and no collection entry stay -1.
			if (bDepartmentResult) {
				// 当用户本人的对象权限更高时，取用户本人权限，否则取所在部门权限
				accesslevel = Math.max(accesslevel, getColAccessLevel(
						objecttype, userResultHm));
			}
			// 如果知道项目ID且isPlan == true 则根据工作流步骤设定取得功能权限
			if (isPlan) {
				// With isPlan true, objectid must not be null, since every type reaches this get;
				// for the default branch that is not checked earlier.
				Long projectId = (Long) objectid.get(IDTYPE_PROJECT);
				if (projectId != null) {
					// GlobalVariable.isNewWorkFlow picks which pair of workflow tables the query
					// reads; both variants apply the same rules to the level.
					if (GlobalVariable.isNewWorkFlow()) {
						accesslevel = getProjectFlowAccessLevelNew(userid,
								projectId, componentid, accesslevel);
					} else {
						accesslevel = getProjectFlowAccessLevel(userid,
								projectId, componentid, accesslevel);
					}
				}
			}
			// 如果知道项目ID且isPlan == false 则根据工作流设定检验功能权限，否则仅检查权限
			if (accesslevel > AUTH_READ && !isPlan) {
				// Locks apply only above read and only when isPlan is false. The workflow lock
				// drops the level to read, and the status lock then caps it at the configured
				// flag; neither can raise it.
				Long projectId = (Long) objectid.get(IDTYPE_PROJECT);
				if (projectId != null) {
					// 检查项目工作流对功能的限制
					if (GlobalVariable.isNewWorkFlow()) {
						accesslevel = getProjectFlowLockAccessLevelNew(projectId,
								componentid, accesslevel);
					} else {
						accesslevel = getProjectFlowLockAccessLevel(projectId,
								componentid, accesslevel);
					}
					// 检查项目状态对功能的限制
					accesslevel = getProjectStatLockAccessLevel(projectId,
							componentid, accesslevel);
				}
			}
			// 如果知道合同ID且isPlan == true 则根据工作流步骤设定取得功能权限
			if (isPlan) {
				// Contract steps run after the project steps, so when both ids are present the
				// contract flag replaces whatever the project step set.
				Long contractId = (Long) objectid.get(IDTYPE_FINANCE);
				if (contractId != null) {
					if (GlobalVariable.isNewWorkFlow()) {
						accesslevel = getContractFlowAccessLevelNew(userid,
								contractId, componentid, accesslevel);
					} else {
						accesslevel = getContractFlowAccessLevel(userid,
								contractId, componentid, accesslevel);
					}
				}

			}

			// 如果知道合同ID且isPlan == false 则根据工作流设定检验功能权限，否则仅检查权限
			if (accesslevel > AUTH_READ && !isPlan) {
				// Uses the level already reduced by the project checks: if a project lock left it
				// at read, the contract locks are skipped.
				Long contractId = (Long) objectid.get(IDTYPE_FINANCE);
				if (contractId != null) {
					// 检查合同工作流对功能的限制
					if (GlobalVariable.isNewWorkFlow()) {
						accesslevel = getContractFlowLockAccessLevelNew(
								contractId, componentid, accesslevel);
					} else {
						accesslevel = getContractFlowLockAccessLevel(
								contractId, componentid, accesslevel);
					}
					// 检查合同状态对功能的限制
					accesslevel = getContractStatLockAccessLevel(contractId,
							componentid, accesslevel);
				}

			}
		} catch (SQLException e) {

			throw e;
		} catch (Exception e) {
			throw e;
		}

		return accesslevel;
	}

	/**
	 * Copies an entry of obj2 into object only when object has no value for its key, so existing
	 * entries always win; object is changed in place.
	 */
	private void add2Map(HashMap object, HashMap obj2) {
		for (Iterator iter = obj2.entrySet().iterator(); iter.hasNext();) {
			Map.Entry element = (Map.Entry) iter.next();
			Object key1 = object.get(element.getKey());
			if (key1 == null)
				object.put(element.getKey(), element.getValue());
		}

	}

	// 获得指定工作流适用的功能范围
	private int getProjectFlowAccessLevel(int userid, long projectid,
			int componentid, int accesslevel) throws Exception {

		// Looks for an active workflow of this project with an active step assigned to userid
		// whose configuration sets a positive flag for this component. A matching flag replaces
		// the incoming level, even when it is lower; with several rows the last one read wins;
		// with none the incoming level stays.
		int ret = accesslevel;
		StringBuffer sSQL = new StringBuffer();
		sSQL
				.append("select distinct a.projectid, c.flag from pj_baseinfo a, obj_wfstep ow, obj_workflow owf, cfg_wfstep_access c");
		sSQL.append(" where a.projectid=").append(projectid);
		sSQL
				.append(" and owf.objecttype = a.type and owf.objectid = a.projectid and owf.status=1 and owf.delflag = 0");
		sSQL
				.append(" and ow.objecttype = a.type and ow.objectid = a.projectid and ow.wfid = owf.wfid and ow.status=1 ");
		sSQL.append(" and ow.userid=").append(userid);
		sSQL
				.append(" and c.flowid = owf.flowid and c.stepid = ow.stepid and c.flag > 0 and c.domainid = ")
				.append(componentid);
		Vector v = dbm.executeQueryVector3(sSQL.toString());
		Enumeration e = v.elements();
		while (e.hasMoreElements()) {
			Hashtable h = (Hashtable) e.nextElement();
			// Column keys are read in upper case and ids compared after parsing, so a non-numeric
			// value throws NumberFormatException.
			if (Long.parseLong((String) h.get("PROJECTID")) == projectid) {
				ret = Integer.parseInt((String) h.get("FLAG"));
			}
		}
		// 根据新版项目相关信息设置，强制以下功能为读权限
		if (componentid == 30701 || componentid == 41301
				|| componentid == 101301 || componentid == 70104) {
			// Whatever the workflow gives, these four component ids end at least at read; example:
			// flag absent and incoming -1 becomes 1.
			if (ret < AUTH_READ)
				ret = AUTH_READ;
		}

		return ret;
	}

	// 获得指定工作流适用的功能范围 新工作流校验
	private int getProjectFlowAccessLevelNew(int userid, long projectid,
			int componentid, int accesslevel) throws Exception {

		// Same rule as getProjectFlowAccessLevel, reading the newer workflow tables and matching
		// the user on realuserid.
		int ret = accesslevel;
		StringBuffer sSQL = new StringBuffer();
		sSQL
				.append("select distinct a.projectid, c.flag from pj_baseinfo a, obj_wfs_info ow, obj_wf_info owf, cfg_wfstep_access c");
		sSQL.append(" where a.projectid=").append(projectid);
		sSQL
				.append(" and owf.entityid = a.type and owf.itemid = a.projectid and owf.status=1 and owf.delflag = 0");
		sSQL
				.append(" and ow.wfid = owf.wfid and ow.status=1 ");
		sSQL.append(" and ow.realuserid=").append(userid);
		sSQL
				.append(" and c.flowid = owf.flowid and c.stepid = ow.stepid and c.flag > 0 and c.domainid = ")
				.append(componentid);
		Vector v = dbm.executeQueryVector3(sSQL.toString());
		Enumeration e = v.elements();
		while (e.hasMoreElements()) {
			Hashtable h = (Hashtable) e.nextElement();
			if (Long.parseLong((String) h.get("PROJECTID")) == projectid) {
				ret = Integer.parseInt((String) h.get("FLAG"));
			}
		}
		// 根据新版项目相关信息设置，强制以下功能为读权限
		if (componentid == 30701 || componentid == 41301
				|| componentid == 101301 || componentid == 70104) {
			if (ret < AUTH_READ)
				ret = AUTH_READ;
		}

		return ret;
	}
	
	// 获得指定工作流锁定的功能范围 新工作流校验
	private int getProjectFlowLockAccessLevelNew(long projectid, int componentid,
			int accesslevel) throws Exception {
		// Any active step of the project's active workflow, held by any user, that sets a positive
		// flag for this component drops the level to read. The four fixed components are left out
		// in the SQL, so they are never locked.
		int ret = accesslevel;
		StringBuffer sSQL = new StringBuffer();
		sSQL
				.append("select distinct a.projectid, c.flag from pj_baseinfo a, obj_wfs_info ow, obj_wf_info owf, cfg_wfstep_access c");
		sSQL.append(" where a.projectid=").append(projectid);
		sSQL
				.append(" and owf.entityid = a.type and owf.itemid = a.projectid and owf.status=1 and owf.delflag = 0");
		sSQL
				.append(" and ow.wfid = owf.wfid and ow.status=1 ");
		sSQL
				.append(" and c.flowid = owf.flowid and c.stepid = ow.stepid and c.flag > 0 and c.domainid = ")
				.append(componentid);
		// 以下功能不适用锁定机制
		sSQL.append(" and c.domainid not in (30701,41301,101301,70104)");
		Vector v = dbm.executeQueryVector3(sSQL.toString());
		Enumeration e = v.elements();
		while (e.hasMoreElements()) {
			Hashtable h = (Hashtable) e.nextElement();
			if (Long.parseLong((String) h.get("PROJECTID")) == projectid) {
				ret = AUTH_READ;
				break;
			}
		}

		return ret;
	}

	// 获得指定工作流锁定的功能范围
	private int getProjectFlowLockAccessLevel(long projectid, int componentid,
			int accesslevel) throws Exception {
		// Older-table form of the project workflow lock; same outcome: read on any matching row,
		// otherwise the incoming level.
		int ret = accesslevel;
		StringBuffer sSQL = new StringBuffer();
		sSQL
				.append("select distinct a.projectid, c.flag from pj_baseinfo a, obj_wfstep ow, obj_workflow owf, cfg_wfstep_access c");
		sSQL.append(" where a.projectid=").append(projectid);
		sSQL
				.append(" and owf.objecttype = a.type and owf.objectid = a.projectid and owf.status=1 and owf.delflag = 0");
		sSQL
				.append(" and ow.objecttype = a.type and ow.objectid = a.projectid and ow.wfid = owf.wfid and ow.status=1 ");
		sSQL
				.append(" and c.flowid = owf.flowid and c.stepid = ow.stepid and c.flag > 0 and c.domainid = ")
				.append(componentid);
		// 以下功能不适用锁定机制
		sSQL.append(" and c.domainid not in (30701,41301,101301,70104)");
		Vector v = dbm.executeQueryVector3(sSQL.toString());
		Enumeration e = v.elements();
		while (e.hasMoreElements()) {
			Hashtable h = (Hashtable) e.nextElement();
			if (Long.parseLong((String) h.get("PROJECTID")) == projectid) {
				ret = AUTH_READ;
				break;
			}
		}

		return ret;
	}

	// 获得指定工作流状态锁定的功能范围
	private int getProjectStatLockAccessLevel(long projectid, int componentid,
			int accesslevel) throws Exception {
		// Matches workprocess_access rows for the project's type and current status with
		// accesstype 1, and keeps the smaller of the incoming level and each flag. Example:
		// incoming 2 and flag 1 give 1; flag 3 leaves 2.
		int ret = accesslevel;

		StringBuffer sSQL = new StringBuffer();
		sSQL
				.append("select distinct a.projectid, c.flag from pj_baseinfo a, workprocess_access c");
		sSQL.append(" where a.projectid=").append(projectid);
		sSQL
				.append(" and c.objectid = a.type and c.accesstype = 1 and c.accessid = a.currentstatus and c.flag > 0 and c.domainid = ")
				.append(componentid);
		Vector v = dbm.executeQueryVector3(sSQL.toString());
		Enumeration e = v.elements();
		while (e.hasMoreElements()) {
			Hashtable h = (Hashtable) e.nextElement();
			if (Long.parseLong((String) h.get("PROJECTID")) == projectid) {
				int oriAC = Integer.parseInt((String) h.get("FLAG"));
				if (ret > oriAC) {
					ret = oriAC;
				}
			}
		}

		return ret;
	}

	// 获得指定工作流适用的功能范围
	private int getContractFlowAccessLevel(int userid, long contractid,
			int componentid, int accesslevel) throws Exception {

		// Contract form of getProjectFlowAccessLevel: the workflow rows are matched on a fixed
		// object type value rather than on a column of the contract.
		int ret = accesslevel;
		StringBuffer sSQL = new StringBuffer();
		sSQL
				.append("select distinct a.contractid, c.flag from fin_cbs_baseinfo a, obj_wfstep ow, obj_workflow owf, cfg_wfstep_access c");
		sSQL.append(" where a.contractid=").append(contractid);
		sSQL
				.append(" and owf.objecttype = 9 and owf.objectid = a.contractid and owf.status=1 and owf.delflag = 0");
		sSQL
				.append(" and ow.objecttype = 9 and ow.objectid = a.contractid and ow.wfid = owf.wfid and ow.status=1 ");
		sSQL.append(" and ow.userid=").append(userid);
		sSQL
				.append(" and c.flowid = owf.flowid and c.stepid = ow.stepid and c.flag > 0 and c.domainid = ")
				.append(componentid);
		Vector v = dbm.executeQueryVector3(sSQL.toString());
		Enumeration e = v.elements();
		while (e.hasMoreElements()) {
			Hashtable h = (Hashtable) e.nextElement();
			if (Long.parseLong((String) h.get("CONTRACTID")) == contractid) {
				ret = Integer.parseInt((String) h.get("FLAG"));
			}
		}
		// 根据新版合同相关信息设置，强制以下功能为读权限
		if (componentid == 30701 || componentid == 41301
				|| componentid == 101301 || componentid == 70104) {
			if (ret < AUTH_READ)
				ret = AUTH_READ;
		}

		return ret;
	}

	// 获得指定工作流适用的功能范围 新工作流校验
	private int getContractFlowAccessLevelNew(int userid, long contractid,
			int componentid, int accesslevel) throws Exception {

		// Contract rules on the newer workflow tables, matching the user on realuserid.
		int ret = accesslevel;
		StringBuffer sSQL = new StringBuffer();
		sSQL
				.append("select distinct a.contractid, c.flag from fin_cbs_baseinfo a, obj_wfs_info ow, obj_wf_info owf, cfg_wfstep_access c");
		sSQL.append(" where a.contractid=").append(contractid);
		sSQL
				.append(" and owf.entityid = 9 and owf.itemid = a.contractid and owf.status=1 and owf.delflag = 0");
		sSQL
				.append(" and ow.wfid = owf.wfid and ow.status=1 ");
		sSQL.append(" and ow.realuserid=").append(userid);
		sSQL
				.append(" and c.flowid = owf.flowid and c.stepid = ow.stepid and c.flag > 0 and c.domainid = ")
				.append(componentid);
		Vector v = dbm.executeQueryVector3(sSQL.toString());
		Enumeration e = v.elements();
		while (e.hasMoreElements()) {
			Hashtable h = (Hashtable) e.nextElement();
			if (Long.parseLong((String) h.get("CONTRACTID")) == contractid) {
				ret = Integer.parseInt((String) h.get("FLAG"));
			}
		}
		// 根据新版合同相关信息设置，强制以下功能为读权限
		if (componentid == 30701 || componentid == 41301
				|| componentid == 101301 || componentid == 70104) {
			if (ret < AUTH_READ)
				ret = AUTH_READ;
		}

		return ret;
	}

	// 获得指定工作流锁定的功能范围
	private int getContractFlowLockAccessLevel(long contractid,
			int componentid, int accesslevel) throws Exception {
		// Contract workflow lock on the older tables: read on any matching active step, with the
		// four fixed components excluded.
		int ret = accesslevel;
		StringBuffer sSQL = new StringBuffer();
		sSQL
				.append("select distinct a.contractid, c.flag from fin_cbs_baseinfo a, obj_wfstep ow, obj_workflow owf, cfg_wfstep_access c");
		sSQL.append(" where a.contractid=").append(contractid);
		sSQL
				.append(" and owf.objecttype = 9 and owf.objectid = a.contractid and owf.status=1 and owf.delflag = 0");
		sSQL
				.append(" and ow.objecttype = 9 and ow.objectid = a.contractid and ow.wfid = owf.wfid and ow.status=1 ");
		sSQL
				.append(" and c.flowid = owf.flowid and c.stepid = ow.stepid and c.flag > 0 and c.domainid = ")
				.append(componentid);
		// 以下功能不适用锁定机制
		sSQL.append(" and c.domainid not in (30701,41301,101301,70104)");
		Vector v = dbm.executeQueryVector3(sSQL.toString());
		Enumeration e = v.elements();
		while (e.hasMoreElements()) {
			Hashtable h = (Hashtable) e.nextElement();
			if (Long.parseLong((String) h.get("CONTRACTID")) == contractid) {
				ret = AUTH_READ;
				break;
			}
		}

		return ret;
	}

	// 获得指定工作流锁定的功能范围 新工作流校验
	private int getContractFlowLockAccessLevelNew(long contractid,
			int componentid, int accesslevel) throws Exception {
		// Contract workflow lock on the newer tables; same outcome as the older form.
		int ret = accesslevel;
		StringBuffer sSQL = new StringBuffer();
		sSQL
				.append("select distinct a.contractid, c.flag from fin_cbs_baseinfo a, obj_wfs_info ow, obj_wf_info owf, cfg_wfstep_access c");
		sSQL.append(" where a.contractid=").append(contractid);
		sSQL
				.append(" and owf.entityid = 9 and owf.itemid = a.contractid and owf.status=1 and owf.delflag = 0");
		sSQL
				.append(" and ow.wfid = owf.wfid and ow.status=1 ");
		sSQL
				.append(" and c.flowid = owf.flowid and c.stepid = ow.stepid and c.flag > 0 and c.domainid = ")
				.append(componentid);
		// 以下功能不适用锁定机制
		sSQL.append(" and c.domainid not in (30701,41301,101301,70104)");
		Vector v = dbm.executeQueryVector3(sSQL.toString());
		Enumeration e = v.elements();
		while (e.hasMoreElements()) {
			Hashtable h = (Hashtable) e.nextElement();
			if (Long.parseLong((String) h.get("CONTRACTID")) == contractid) {
				ret = AUTH_READ;
				break;
			}
		}

		return ret;
	}

	// 获得指定工作流状态锁定的功能范围
	private int getContractStatLockAccessLevel(long contractid,
			int componentid, int accesslevel) throws Exception {
		// Matches the contract's finstatus against workprocess_access rows and keeps the smaller
		// of the incoming level and each flag, so it can only lower the level.
		int ret = accesslevel;

		StringBuffer sSQL = new StringBuffer();
		sSQL
				.append("select distinct a.contractid, c.flag from fin_cbs_baseinfo a, workprocess_access c");
		sSQL.append(" where a.contractid=").append(contractid);
		sSQL
				.append(" and c.objectid = 9 and c.accesstype = 1 and c.accessid = a.finstatus and c.flag > 0 and c.domainid = ")
				.append(componentid);
		Vector v = dbm.executeQueryVector3(sSQL.toString());
		Enumeration e = v.elements();
		while (e.hasMoreElements()) {
			Hashtable h = (Hashtable) e.nextElement();
			if (Long.parseLong((String) h.get("CONTRACTID")) == contractid) {
				int oriAC = Integer.parseInt((String) h.get("FLAG"));
				if (ret > oriAC) {
					ret = oriAC;
				}
			}
		}

		return ret;
	}

	// 获取用户在指定对象上的权限级别
	private int getAccessLevel(HashMap funclist, int componentid) {
		// 用户权限
		int accesslevel = -1;
		// 用户定制对象权限表中得到权限级别
		FunctionListItem item = (FunctionListItem) funclist.get(String
				.valueOf(componentid));
		// 当权限表中存在此功能时
		if (item != null) {
			// Starting from -1, any stored level of -1 or more is taken, so this returns the
			// item's level or -1 when the component is absent.
			if ((item).getAccessLevel() >= accesslevel) {
				// 得到用户对于此功能的最高权限
				accesslevel = (item).getAccessLevel();
			}
		}
		return accesslevel;
	}

	// 获取用户在共有对象上的权限级别
	private int getColAccessLevel(int objecttype, HashMap funclist) {
		// Picks the collection component for the type and returns its level from funclist, or -1
		// for a type without a case.
		int accesslevel = -1;
		switch (objecttype) {
		// 项目权限
		case AUTHTYPE_PROJECT:
		case AUTHTYPE_PROJECT_COMBIN:
		case AUTHTYPE_PROJECT_SUB:
			accesslevel = getAccessLevel(funclist, PRI_COL_PRJ);
			break;
		// 部门权限
		case AUTHTYPE_DEPARTMENT:
			accesslevel = getAccessLevel(funclist, PRI_COL_DPT);
			break;
		// 资源组权限
		case AUTHTYPE_RES_TEAM:
			accesslevel = getAccessLevel(funclist, PRI_COL_RES);
			break;
		// 财务权限
		case AUTHTYPE_FINANCE:
			accesslevel = getAccessLevel(funclist, PRI_COL_FIN);
			break;
		// 项目运作
		case AUTHTYPE_PROJECT_OPR:
			accesslevel = getAccessLevel(funclist, PRI_COL_OPR);
			break;
		case AUTHTYPE_DEMAND:
			accesslevel = getAccessLevel(funclist, PRI_COL_DMD);
			break;
		case AUTHTYPE_DEVICE:
			accesslevel = getAccessLevel(funclist, PRI_COL_DVC);
			break;

		}

		return accesslevel;
	}

	// 按功能编号键获取用户的权限级别
	private int getAccessLevel(HashMap funclistHM, String key) {
		int accesslevel = -1;
		// 用户定制对象权限表中得到权限级别
		Object item = funclistHM.get(key);
		// 当权限表中存在此功能时
		if (item != null) {

			// The stored value must be a FunctionListItem; anything else fails on the cast.
			accesslevel = ((FunctionListItem) item).getAccessLevel();

		}
		return accesslevel;
	}

	/**
	 * Returns a map from each requested component to its level as a String. Every requested entry
	 * starts at "0"; only those present in the organisation function list are evaluated, the rest
	 * stay "0". An empty objectid uses global levels; otherwise objectid is parsed as a project
	 * id, so non-numeric text throws NumberFormatException.
	 */
	public HashMap getAccessLevel(int userid, ArrayList componentidlist,
			String objectid, String componentidcol) throws SQLException,
			Exception {
		// 结果HashMap key=function id，value=access level
		HashMap retHm = new HashMap();
		if (componentidlist.size() == 0) {

			// 无对象权限则返回空
			return retHm;
		}
		try {
			HashMap componentidHM = null;

			componentidHM = dao.getOrgFuncList();
			ArrayList componentIdList2 = new ArrayList();
			for (int i = 0; i < componentidlist.size(); i++) {
				if (componentidHM.containsKey(componentidlist.get(i)))
					componentIdList2.add(componentidlist.get(i));
				retHm.put(componentidlist.get(i), String.valueOf(0));
			}
			// 用户专有对象权限表中得到用户本人对象权限级别
			HashMap userFunctionListHm = dao.getUserFuncList(userid);
			// 获得用户本人权限
			int userObjectAccess = getAccessLevel(userFunctionListHm,
					componentidcol);
			// 对象ID为空时
			if (objectid.length() == 0) {
				// 得到全局权限
				int objectLevel = 0;
				// 循环对象
				for (int i = 0; i < componentIdList2.size(); i++) {
					// 用户定制对象权限表中得到权限级别
					objectLevel = getAccessLevel(userFunctionListHm,
							String.valueOf(componentIdList2.get(i)));
					// 当用户“本人的对象权限”更高时，取用户本人权限，否则取此对象权限
					objectLevel = Math.max(objectLevel, userObjectAccess);
					// Example: own level -1 and componentidcol level -1 give -1, so the entry
					// keeps "0"; own 1 and componentidcol 2 store "2".
					if (objectLevel >= 0) {
						retHm.put(componentIdList2.get(i), String
								.valueOf(objectLevel));
					}
				}
			} else {
				// 得到用户专有对象权限
				HashMap userProjectFunctionListHm = dao.getUserProjectFuncList(
						userid, Long.parseLong(objectid));
				// 循环对象
				int objectLevel;
				for (int i = 0; i < componentIdList2.size(); i++) {
					// 用户定制对象权限表中得到权限级别
					objectLevel = getAccessLevel(userProjectFunctionListHm,
							String.valueOf(componentIdList2.get(i)));
					// Project-role levels overwrite the "0" defaults; components with no role row
					// keep "0".
					if (objectLevel >= 0) {
						retHm.put(componentIdList2.get(i), String
								.valueOf(objectLevel));
					}
				}
				// 得到共有权限
				boolean collFlg = false;
				// 当用户本人对象权限结果不为空时
				if (userObjectAccess >= 0) {
					// 读取用户部门信息
					HashSet dept = dao.getWorkDept(userid);
					// 当用户部门信息存在时
					if (!dept.isEmpty()) {
						// 用户部门不为空时，判断对象所属部门是否在当前用户部门下
						int deptnum = dao.getDeptOfProject(Long
								.parseLong(objectid));
						// The tree is loaded fresh for this call, not taken from
						// isPermitHmDeptTree.
						DepartmentTree dt = new DepartmentTree();
						dt.getDepartmentTree(dbm);
						collFlg = isSubjectDept(dept, deptnum, dt);
						if (!collFlg)
							collFlg = dao.isGuestDept(Long
									.parseLong(objectid), dept);
						
						// 对象所属部门在当前用户部门下则取本人与部门中级别较大者
						if (collFlg) {
							for (int i = 0; i < componentIdList2.size(); i++) {
								// Every evaluated key already holds a numeric String, so parsing
								// is always possible. Example: stored "1" and userObjectAccess 2
								// give "2"; levels already above userObjectAccess stay.
								int k = Math.max(Integer.parseInt((String) retHm
										.get(componentIdList2.get(i))),
										userObjectAccess);
								retHm.put(componentIdList2.get(i), String
										.valueOf(k));
							}

						}

					}
				}

			}
		}

		catch (SQLException e1) {

			throw e1;
		} catch (Exception e2) {
			throw e2;
		}

		return retHm;
	}

	/**
	 * This function is to get an object which is in user's "collection". The
	 * "collection" means all objects which the user has been in.
	 * <p>
	 * Returned array is combined the user role list and varies department
	 * subject to user name and types of object. For example if the user have a
	 * project A in a department G. Now he changed to department H but he still
	 * a member of the project A, Then the project A is also in his
	 * "collection".
	 * <p>
	 * 
	 * @param userid
	 *            A user id
	 * @param objecttype
	 *            Object Type: "change", "maintain", "bug", "question";
	 *            any other value gets the project list
	 * @param componentArray
	 *            Components which related to function
	 * @return Get object list
	 * @exception SQLException
	 *                Exception
	 * @exception Exception
	 *                Exception
	 */
	public ArrayList getAccessObjectCollection(int userid, String objecttype,
			ArrayList componentArray) throws SQLException, Exception {
		// 项目集合
		HashSet projectIDSet = null;
		// 项目设定部门
		HashSet deptIDSet = null;
		// 项目部门
		HashSet projectDeptSet = null;
		// 用户部门
		HashSet deptSet = null;
		// Collects ids of projects, or of requests in those projects, that the user reaches
		// through roles or, with collection rights, through departments. An empty componentArray
		// returns an empty list and its elements must be Strings.
		DepartmentTree dt = null;

		if (componentArray.size() == 0) {

			// 无对象权限则返回空
			return new ArrayList();
		}
		// 用户角色id列表
		String roleid = "";
		try {
			// The DAO result is a role id list as text; an empty String means no matching roles,
			// so no role projects are added.
			roleid = dao.getUserRoleList(userid, toStrList(componentArray));
			// 当含有结果时
			if (roleid.length() > 0) {
				// 得到用户角色列表的对象列表
				projectIDSet = dao.getUserRoleProjectList(userid, roleid);
			} else {
				projectIDSet = new HashSet();
			}
			// 判断项目在用户所在部门中可以查看到
			boolean collFlg = dao.isUserCol(userid, getColSet());
			// 如果用户可以查看所有项目
			if (collFlg) {
				// 得到用户集合部门
				deptSet = dao.getWorkDept(userid);
				// An empty work department set leaves deptIDSet and projectDeptSet null, so only
				// role projects are searched.
				if (!deptSet.isEmpty()) {
					// 项目部门集合
					projectDeptSet = dao.getProjectDeptList();
					// 得到部门树
					dt = new DepartmentTree();
					dt.getDepartmentTree(dbm);
					// 得到部门下项目
					deptIDSet = getColdeptProjectList(deptSet, projectDeptSet,
							dt);
					// 得到客户部门项目
					HashSet guestDeptIDSet = dao
							.getGuestDeptProjectList(toStrListFromInt(deptSet));
					// 将此项目加入对象集合中
					deptIDSet = combinList(deptIDSet, guestDeptIDSet);
					// 将用户所属部门加入部门集合
					projectDeptSet = new HashSet();
					// Replaces the project department rows with every tree department that lies
					// under the user's work departments. Example: user in 10, with departments 17
					// and 42 below it, gives {10, 17, 42}.
					Iterator iter = dt.getData().values().iterator();
					for (; iter.hasNext();) {
						DepartmentTreeItem dti = (DepartmentTreeItem) iter
								.next();
						// 如果所有部门是否在集合部门之中
						if (isSubjectDept(deptSet, dti.getDepartmentID(), dt)) {
							projectDeptSet.add(new Integer(dti.getDepartmentID()));
						}
					}

				}
			}
			// 查询条件
			String key = "";
			String table = "";
			// 项目集合
			HashSet Idset = new HashSet();
			// deptIDSet stays null when collection rights are missing or the user has no work
			// departments.
			if (deptIDSet == null) {
				Idset = projectIDSet;
			} else {
				Idset = combinList(projectIDSet, deptIDSet);
			}
			// 项目变更
			if (objecttype.equals("change")) {
				table = "pj_change";
				key = "CHANGEID";
			}
			// 项目维护
			else if (objecttype.equals("maintain")) {
				table = "pj_maintain";
				key = "MAINTAINID";
			}
			// 项目BUG
			else if (objecttype.equals("bug")) {
				table = "dmd_bug";
				key = "BUGID";
			}
			// 项目提问
			else if (objecttype.equals("question")) {
				table = "pj_problem";
				key = "PROBLEMID";
			} else // 除去项目得对象
			{
				table = "pj_baseinfo";
				key = "projectid";
			}

			// Rows are found twice: by the project ids in Idset and by the departments in
			// projectDeptSet.
			return getDemandPList(key, table, Idset, projectDeptSet);
		}

		catch (SQLException e1) {
			throw e1;
		} catch (Exception e2) {
			throw e2;
		}
	}

	/**
	 * This function is to get project set which is in a department list.
	 * 
	 * @param deptSet
	 *            Department List
	 * @param pdSet
	 *            Project departments List
	 * @param dt
	 *            Department tree
	 * @return Get project list
	 * @exception SQLException
	 *                Exception
	 * @exception Exception
	 *                Exception
	 */
	private HashSet getColdeptProjectList(HashSet deptSet, HashSet pdSet,
			DepartmentTree dt) throws SQLException, Exception {
		// Keeps the ids, as Strings, of projects whose department lies under a department in
		// deptSet.
		HashSet hs = new HashSet();
		for (Iterator iter = pdSet.iterator(); iter.hasNext();) {
			ProjectDept pd = (ProjectDept) iter.next();
			// 如果项目所属部门是否在部门之中
			if (isSubjectDept(deptSet, pd.deptid, dt)) {
				// 将此项目加入集合
				hs.add(String.valueOf(pd.projectid));
			}
		}
		return hs;
	}

	/**
	 * This function is to get the collection function ids which let a user
	 * see the objects of his departments.
	 * 
	 * @return Column string split by ,
	 */
	private String getColSet() {

		// Produces "80106,80101,80105", the three collection ids checked by isUserCol.
		StringBuffer sbf = new StringBuffer();
		sbf.append(String.valueOf(PRI_COL_DMD));
		sbf.append(",");
		sbf.append(String.valueOf(PRI_COL_PRJ));
		sbf.append(",");
		sbf.append(String.valueOf(PRI_COL_OPR));

		return sbf.toString();
	}

	/**
	 * This function is to combine two list of a object. the function will not
	 * destroy the two list.
	 * 
	 * @param a
	 *            One list
	 * @param b
	 *            Another list
	 * @return New combined list
	 */
	private HashSet combinList(HashSet a, HashSet b) {
		// Returns a new union of both sets without changing either; every element of b must be a
		// String or the cast throws ClassCastException.
		HashSet hs = new HashSet();
		hs.addAll(a);
		for (Iterator iter = b.iterator(); iter.hasNext();) {
			String o = (String) iter.next();
			// 如果两个集合不重合
			if (!hs.contains(o)) {
				// 向结果集合中添加有效id
				hs.add(o);
			}
		}
		return hs;
	}

	/**
	 * This function is to get project list from user dept.
	 * 
	 * @param keyname
	 *            the key string of object list
	 * @param table
	 *            table name to query
	 * @param IDsource
	 *            list of ids
	 * @param dept
	 *            department id list
	 * @return Get ID list
	 * @exception Exception
	 *                Exception
	 */
	private ArrayList getDemandPList(String keyname, String table,
			HashSet IDsource, HashSet dept) throws Exception {
		// Runs up to two queries and appends their rows in order; an id found by both project and
		// department appears twice. An empty IDsource skips the first query, and a null or empty
		// dept skips the second.
		ArrayList demandidlist = new ArrayList();
		if (!IDsource.isEmpty()) {
			Vector demandidlistV = dbm.executeQueryVector3(this.toGetIDSQLStr(
					keyname, table, toStrList(IDsource)));
			Enumeration e = demandidlistV.elements();
			while (e.hasMoreElements()) {
				Hashtable h = (Hashtable) e.nextElement();
				demandidlist.add((String) h.get(keyname));
			}
		}
		if (dept != null && !dept.isEmpty()) {
			Vector demandidlistV = dbm.executeQueryVector3(this.toGetIDSQLStr2(
					keyname, table, toStrListFromInt(dept)));
			Enumeration e = demandidlistV.elements();
			while (e.hasMoreElements()) {
				Hashtable h = (Hashtable) e.nextElement();
				demandidlist.add((String) h.get(keyname));
			}
		}
		return demandidlist;
	}

	/**
	 * This function is to make sql for user to get id list.
	 * 
	 * @param keyname
	 *            the key string of object list
	 * @param table
	 *            table name to query
	 * @param key_in
	 *            list of ids
	 * @return sql query
	 */
	private String toGetIDSQLStr(String keyname, String table, String key_in) {
		// Filters the chosen table on its projectid column, drops rows whose project is deleted,
		// and drops deleted rows themselves.
		StringBuffer sbf = new StringBuffer();

		SQLUtils s = new SQLUtils();
		sbf.append("select ").append(keyname).append(" from ");
		sbf.append(table).append(" where ");
		// 插入ID语句
		sbf.append(s.convertInStatement("projectid", key_in));
		// 加入状态与删除标识
		sbf
				.append(" and projectid in (select projectid from pj_baseinfo where delflag = 0)");
		sbf.append(" and delflag = 0");
		return sbf.toString();
	}

	/**
	 * This function is to make sql for user to get id list.
	 * 
	 * @param keyname
	 *            the key string of object list
	 * @param table
	 *            table name to query
	 * @param dept_id
	 *            list of department ids
	 * @return sql query
	 */
	private String toGetIDSQLStr2(String keyname, String table, String dept_id) {
		// Same as toGetIDSQLStr but filters on departid, requiring the department not deleted.
		StringBuffer sbf = new StringBuffer();

		SQLUtils s = new SQLUtils();
		sbf.append("select ").append(keyname).append(" from ");
		sbf.append(table).append(" where ");
		// 插入ID语句
		sbf.append(s.convertInStatement("departid", dept_id));
		// 加入状态与删除标识
		sbf
				.append(" and departid in (select departmentid from dpt_department where delflag = 0)");
		sbf.append(" and delflag = 0");
		return sbf.toString();
	}

	/**
	 * This function is to make sql for user.
	 * 
	 * @param cbsSet
	 *            object list
	 * @return comma separated id list
	 */
	private String toStrList(HashSet cbsSet) {
		// Joins the elements with commas and no spaces in the set's iteration order; an empty set
		// gives "". Elements must be Strings.
		StringBuffer sbf = new StringBuffer();
		for (Iterator iter = cbsSet.iterator(); iter.hasNext();) {
			// 如果走除第一元素
			if (sbf.length() > 0)
				sbf.append(",");
			// 添加当前id
			sbf.append((String) iter.next());
		}
		return sbf.toString();
	}

	/**
	 * This function is to make sql for user.
	 * 
	 * @param cbsSet
	 *            object list
	 * @return comma separated id list
	 */
	private String toStrListFromInt(HashSet cbsSet) {
		// Integer form of toStrList; example: {10, 17} may give "10,17" or "17,10", as a HashSet
		// has no fixed order.
		StringBuffer sbf = new StringBuffer();
		for (Iterator iter = cbsSet.iterator(); iter.hasNext();) {
			if (sbf.length() > 0)
				sbf.append(",");
			sbf.append(String.valueOf((Integer) iter.next()));
		}
		return sbf.toString();
	}

	/**
	 * This function is to make sql for user.
	 * 
	 * @param cbsArray
	 *            object list
	 * @return comma separated id list
	 */
	private String toStrList(ArrayList cbsArray) {
		// List form of toStrList, keeping the list order; elements must be Strings.
		StringBuffer sbf = new StringBuffer();
		for (Iterator iter = cbsArray.iterator(); iter.hasNext();) {
			if (sbf.length() > 0)
				sbf.append(",");
			sbf.append((String) iter.next());
		}
		return sbf.toString();
	}

	/**
	 * This function is to get all objects which the user has permission to
	 * visit, whether the user is a project leader or in a right department.
	 * 
	 * @param dbm
	 *            Database manager
	 * @param userid
	 *            user id
	 * @param objecttype
	 *            object of type
	 * @param includePlan
	 *            if includes plan included
	 * @return Get object list
	 * @exception SQLException
	 *                Exception
	 * @exception Exception
	 *                Exception
	 */
	public ArrayList getAllCol(DBManager dbm, int userid, String objecttype,
			boolean includePlan) throws SQLException, Exception {
		// Uses the dbm argument for every query, not the field. Returns ids the user reaches
		// directly, then, when the matching collection right is held, adds ids from a second DAO
		// list whose department lies under the user's work departments or, for projects, whose
		// guest departments include one. An unknown objecttype keeps component 80101 and empty
		// table names.
		ArrayList retAl = new ArrayList();
		// 获得用户有权限的对象列表
		// 对象权限功能号
		int componentid = 80101;
		// 对象用户关系表
		String projectaccess = "";
		// 对象表
		String baseinfotable = "";
		// 对象主键
		String keyid = "";
		// Each ifs compares the same string, so at most one block runs; "opt" uses project tables
		// with the operation collection id.
		if (objecttype.equals(this.IDTYPE_PROJECT)) {
			componentid = PRI_COL_PRJ;
			projectaccess = "pj_projectaccess";
			baseinfotable = "pj_baseinfo";
			keyid = "projectid";
		}
		if (objecttype.equals(this.IDTYPE_OPT)) {
			componentid = PRI_COL_OPR;
			projectaccess = "pj_projectaccess";
			baseinfotable = "pj_baseinfo";
			keyid = "projectid";
		}
		if (objecttype.equals(this.IDTYPE_DEPARTMENT)) {
			componentid = PRI_COL_DPT;
			projectaccess = "dpt_departmentaccess";
			baseinfotable = "dpt_department";
			keyid = "departmentid";
		}
		if (objecttype.equals(this.IDTYPE_RES_TEAM)) {
			componentid = PRI_COL_RES;
			projectaccess = "res_teamaccess";
			baseinfotable = "res_team";
			keyid = "teamid";
		}
		if (objecttype.equals(this.IDTYPE_DEVICE)) {
			componentid = PRI_COL_DVC;
			projectaccess = "eq_equipmentaccess";
			baseinfotable = "eq_equipmentgroupinfo";
			keyid = "equipmentgroupid";
		}
		if (objecttype.equals(this.IDTYPE_FINANCE)) {
			componentid = PRI_COL_FIN;
			projectaccess = "fin_contractaccess";
			baseinfotable = "fin_cbs_baseinfo";
			keyid = "contractid";
		}
		// 部门树信息
		DepartmentTree dt = new DepartmentTree();

		// A tree cached by getCacheDeptTree is reused; otherwise one is built here but not stored.
		if (isPermitHmDeptTree.get(new Integer(userid)) != null) {
			dt = (DepartmentTree) isPermitHmDeptTree.get(new Integer(userid));
		} else {
			try {
				dt.getDepartmentTree(dbm);
			} catch (SQLException se) {

				throw se;
			}
		}
		try {
			// 取得用户可见项目
			AccessCheckerDAO dao = new AccessCheckerDAO(dbm);
			// 判断项目在用户所在部门中可以查看到
			boolean collFlg = dao.isUserCol(userid, componentid);
			// Projects of type "4" are tested against this flag in the loop, all others against
			// collFlg.
			boolean useProjectCol = dao.isUserCol(userid, PRI_COL_OPR);
			// 用户部门信息
			HashSet workDept = new HashSet();
			if (workDeptAllCol.get(new Integer(userid)) != null) {
				workDept = (HashSet) workDeptAllCol.get(new Integer(userid));
			} else {
				// 取得用户有效的部门信息
				workDept = dao.getWorkDept(userid);
				workDeptAllCol.put(new Integer(userid), workDept);
			}
			int key = 0;

			ArrayList projectidlist = new ArrayList();
			// The cache key joins the user id, the names and includePlan, e.g. user 12 with
			// includePlan true gives "12pj_projectaccessprojectidtrue".
			if (userAccessXListAllCol.get(String.valueOf(userid)
					+ projectaccess + keyid + includePlan) != null) {
				projectidlist = (ArrayList) userAccessXListAllCol.get(String
						.valueOf(userid)
						+ projectaccess + keyid + includePlan);
			} else {
				projectidlist = dao.getUserAccessXList(userid,
						projectaccess, keyid, includePlan);
				userAccessXListAllCol.put(String.valueOf(userid) + projectaccess
						+ keyid + includePlan, projectidlist);
			}
			// 将用户直接可访问的对象ID放入ArrayList中
			retAl.addAll(projectidlist);
			
			//判断该类型是否有查看他人请求的权限
			if ((!collFlg)
					&& (!objecttype.equals(IDTYPE_PROJECT)))
			{
				// Without collection rights, non-project types return only the directly reachable
				// ids.
				return retAl;
			}
			//判断是否为项目对象,是否有查看项目基本信息或项目管理维度的权限
			if ((objecttype.equals(IDTYPE_PROJECT))
					&& (!collFlg)
					&& (!useProjectCol))
			{
				// Projects continue when either collection flag is held, since each project's type
				// picks which flag applies.
				return retAl;
			}

			// 对象,客户部门
			HashMap guestDept = dao.getGuestDept();
			   // 查询对象ID
            ArrayList objectidlist = new ArrayList();
            // 读取用户项目列表缓存是否存在
            if (userDenyXListAllCol.get(String.valueOf(userid)
                                        + baseinfotable
                                        + projectaccess
                                        + keyid + includePlan)
                != null) {
                    // Cached per user, tables, key column and includePlan, like the direct list
                    // above.
                    objectidlist = (ArrayList) userDenyXListAllCol.get(String.
                    valueOf(userid) + baseinfotable + projectaccess + keyid + includePlan);
            }
            else {
                    // 查询数据库
                objectidlist = dao.getUserAccessDenyXList(userid,
                                baseinfotable, projectaccess, keyid, includePlan);
                    // 缓存用户ArrayList
                userDenyXListAllCol.put(String.valueOf(userid) + baseinfotable +
                                                      projectaccess + keyid + includePlan,
                                                      objectidlist);
            }

            Iterator iterator = objectidlist.iterator();
			Vector vprojectid = new Vector();

			// All four department tables are loaded, or taken from cache, whatever the objecttype,
			// and stored per user for later calls.
			if (isPermitDeptProject.get(new Integer(userid)) != null) {
				vprojectid = (Vector) isPermitDeptProject.get(new Integer(
						userid));
			} else {
				// 每人建立对象DepartmentID的初始列表
				vprojectid = dbm
						.executeQueryVector3("select projectid, departmentid, type from pj_baseinfo");
				isPermitDeptProject.put(new Integer(userid), vprojectid);
			}
			Vector vprojectid_res = new Vector();
			if (isPermitDeptResTeam.get(new Integer(userid)) != null) {
				vprojectid_res = (Vector) isPermitDeptResTeam.get(new Integer(
						userid));
			} else {
				// 每人建立对象DepartmentID的初始列表
				vprojectid_res = dbm
						.executeQueryVector3("select teamid,departmentid from res_team");
				isPermitDeptResTeam.put(new Integer(userid), vprojectid_res);
			}
			Vector vprojectid_device = new Vector();
			if (isPermitDeptDevice.get(new Integer(userid)) != null) {
				vprojectid_device = (Vector) isPermitDeptDevice
						.get(new Integer(userid));
			} else {
				// 每人建立对象DepartmentID的初始列表
				vprojectid_device = dbm
						.executeQueryVector3("select equipmentgroupid NAMEID,departmentid from eq_equipmentgroupinfo");
				isPermitDeptDevice.put(new Integer(userid), vprojectid_device);
			}
			Vector vprojectid_finance = new Vector();
			if (isPermitDeptFinance.get(new Integer(userid)) != null) {
				vprojectid_finance = (Vector) isPermitDeptFinance.get(new Integer(
						userid));
			} else {
				// 每人建立对象DepartmentID的初始列表
				vprojectid_finance = dbm
						.executeQueryVector3("select contractid,departmentid from fin_cbs_baseinfo");
				isPermitDeptFinance.put(new Integer(userid), vprojectid_finance);
			}
            while (iterator.hasNext()) {
                    // 项目ID
                if (objecttype.equals(IDTYPE_PROJECT)) {
                    // Project ids are Longs. The first matching project row sets the department
                    // only when its type's flag is held; otherwise department stays 0 and only a
                    // guest department can admit the project.
                    Long object = (Long) iterator.next();
                    String type = "";
                    int department = 0;
                    for (Enumeration e = vprojectid.elements(); e.hasMoreElements();) {
                        Hashtable h = (Hashtable) e.nextElement();
                        if (((String) h.get("PROJECTID")).equals(String.valueOf(
                            object.longValue()))) {
                            type = (String) h.get("TYPE");

                            // 根据项目的TYPE判断适用的功能权限
                            if(   ((type.equals("4")&&useProjectCol))
                               || (!type.equals("4")&&collFlg)){
                               
                              if (!((String) h.get("DEPARTMENTID")).equals(""))
                                department = Integer.parseInt((String)
                                                                  h.get(
                                    "DEPARTMENTID"));
                              break;
                            }
                        }
                    }

                    boolean result = false;
                    // 判断项目的默认部门是否在用户管辖范围内
                    result = isSubjectDept(workDept, department, dt);
                    // guestDept maps a Long project id to a HashSet of department ids; any shared
                    // element with the work departments admits the project.
                    if (!result) {
                            // 取得当前项目的客户部门列表

                        Object queryList = guestDept.get(object);
                        if(queryList != null){
                            Object[] os = ((HashSet) queryList).toArray();
                                // 客户部门可具有来自部门相同之权限
                            for (int m = 0; m < os.length; m++) {
                                if (workDept.contains(os[m])) {
                                    result = true;
                                    break;
                                }
                            }
                    }
                    }
                    if (result) {
                            // 将当前项目添加入有权限列表中
                        retAl.add(object);
                    }
                } // end if(objecttype.equals...
                // 资源组信息
                else if (objecttype.equals(IDTYPE_RES_TEAM)) {
                    // Team ids are Integers; a team with no row or an empty DEPARTMENTID keeps
                    // department 0 and is not added.
                    Integer object = (Integer) iterator.next();
                    int department = 0;
                    for (Enumeration e = vprojectid_res.elements(); e.
                             hasMoreElements();) {
                        Hashtable h = (Hashtable) e.nextElement();
                        if (((String) h.get("TEAMID")).equals(String.valueOf(
                                object.intValue()))) { // 资源组ID
                            if (!((String) h.get("DEPARTMENTID")).equals(""))
                                department = Integer.parseInt((String)
                                                                  h.get(
                                        "DEPARTMENTID"));
                            break;
                        }
                    }

                        // 判断资源组的默认部门是否在用户管辖范围内
                        if (isSubjectDept(workDept, department, dt)) {
                            retAl.add(object); // 将资源组添加到用户管理队列中
                    }
                } // end if(objecttype.equals...
                // 部门信息
                else if (objecttype.equals(IDTYPE_DEPARTMENT)) {
                    Integer object = (Integer) iterator.next();
                    // A department's own id is checked against the tree, so departments under the
                    // user's work departments are added.
                    int department = object.intValue();
                        // 判断部门是否在用户管辖范围内
                        if (isSubjectDept(workDept, department, dt)) {
                            retAl.add(object); // 将部门添加到列表中

                    }
                } // end if(objecttype.equals...
                // 合同信息
                else if (objecttype.equals(IDTYPE_FINANCE)) {
                    // Contract ids are Integers here, unlike the Long used for finance in the
                    // objectid map.
                    Integer object = (Integer) iterator.next();
                    int department = 0;
                    // 显示用户可查看合同
                    for (Enumeration e = vprojectid_finance.elements(); e.
                             hasMoreElements();) {
                        Hashtable h = (Hashtable) e.nextElement();
                        if (((String) h.get("CONTRACTID")).equals(String.valueOf(
                                object.intValue()))) { // 合同ID
                            if (!((String) h.get("DEPARTMENTID")).equals(""))
                                department = Integer.parseInt((String)
                                                                  h.get(
                                        "DEPARTMENTID"));
                            break; // 如果找到对应的合同ID退出
                        }
                    }

                        // 判断合同的默认部门是否在用户管辖范围内
                        if (isSubjectDept(workDept, department, dt)) {
                            retAl.add(object); // 将合同加入到用户有权队列中
                    }
                } // end if(objecttype.equals...
                else if (objecttype.equals(IDTYPE_DEVICE)) {
                    // Device ids are Integers, matched against the NAMEID column as text.
                    Integer object = (Integer) iterator.next();
                    int department = 0;
                    
                    for (Enumeration e = vprojectid_device.elements(); e.
                             hasMoreElements();) {
                        Hashtable h = (Hashtable) e.nextElement();
                        if (((String) h.get("NAMEID")).equals(String.valueOf(
                                object.intValue()))) { // 设备ID
                            if (!((String) h.get("DEPARTMENTID")).equals(""))
                                department = Integer.parseInt((String)
                                                                  h.get(
                                        "DEPARTMENTID"));
                            break; // 如果找到对应的设备ID退出
                        }
                    }

                        // 判断设备的默认部门是否在用户管辖范围内
                        if (isSubjectDept(workDept, department, dt)) {
                            retAl.add(object); // 将设备加入到用户有权队列中
                    }

                }
                else {
                    // Other types, such as "opt", still advance the iterator but add nothing from
                    // this list.
                    iterator.next();
                }
            }

		} catch (SQLException e) {

			throw e;
		} catch (Exception e) {
			throw e;
		}
		return retAl;
	}

	// 功能访问列表HashMap
	private HashMap getCacheUserFuncList(int userid, long objectid)
			throws SQLException {
		// On a miss, merges the user's global list with the project, department, resource team,
		// contract, request, finance and document lists (all fetched with id -1), then one list
		// per workitem type that is not a document type. combinHM keeps the highest level per
		// component; the map stored is also the one returned.
		HashMap retHm = new HashMap();

		try {
			if (userFunctionListHm.get(new Integer(userid)) != null) {
				// 用户专有对象权限表中得到用户本人对象权限级别
				retHm = (HashMap) userFunctionListHm.get(new Integer(userid));
			} else {
				retHm = combinHM(combinHM(combinHM(combinHM(combinHM(combinHM(
						combinHM(dao.getUserFuncList(userid), dao
								.getUserProjectFuncList(userid, -1L)), dao
								.getUserDeptFuncList(userid, -1)), dao
								.getUserResteamFuncList(userid, -1)), dao
								.getUserContractFuncList(userid, -1)), dao
								.getUserReqFuncList(userid, -1)), dao
								.getUserFinFuncList(userid, -1)), dao
								.getUserDocFuncList(userid, -1));
				// Workitem entries are Strings parsed as int; a non-numeric entry throws
				// NumberFormatException.
				List wiList = new WorkitemConfiguration().getWorkitemList();
				for (int i = 0; i < wiList.size(); i++) {
					if (!EntityUtils.isDocObject(Integer.parseInt((String) wiList.get(i)))) {
						retHm = combinHM(retHm, dao.getUserAcFuncList(userid,
								Integer.parseInt((String) wiList.get(i))));
					}
				}
				userFunctionListHm.put(new Integer(userid), retHm);
			}

		} catch (SQLException se) {

			throw se;
		}
		return retHm;
	}

	private HashMap getCacheUserFuncList(int userid, int objecttype,
			long objectid) throws SQLException {
		// Merges the global list with the one object list for objecttype, but only when nothing
		// is cached yet for this user, type and object.
		HashMap retHm = new HashMap();
		// Example: user 12, type 4, object 305 gives "12_4_305".
		String cacheKey = userid + "_" + objecttype + "_" + objectid;

		try {
			if (userFunctionListHm.get(cacheKey) != null) {
				// 用户专有对象权限表中得到用户本人对象权限级别
				retHm = (HashMap) userFunctionListHm.get(cacheKey);
			} else {
				retHm = dao.getUserFuncList(userid);
				// Only types 4, 5, 6, 7 and 14 add an object list; other project kinds, requests
				// and custom entities get the global list alone. Narrowing objectid to int throws
				// NumberFormatException above the int range, e.g. 3000000000.
				switch (objecttype) {
				case AUTHTYPE_PROJECT:
					retHm = combinHM(retHm, dao.getUserProjectFuncList(userid,
							objectid));
					break;
				case AUTHTYPE_DEPARTMENT:
					retHm = combinHM(retHm, dao.getUserDeptFuncList(userid,
							Integer.parseInt(String.valueOf(objectid))));
					break;
				case AUTHTYPE_RES_TEAM:
					retHm = combinHM(retHm, dao.getUserResteamFuncList(userid,
							Integer.parseInt(String.valueOf(objectid))));
					break;
				case AUTHTYPE_FINANCE:
					retHm = combinHM(retHm, dao.getUserContractFuncList(userid,
							Integer.parseInt(String.valueOf(objectid))));
					break;
				case AUTHTYPE_DEVICE:
					retHm = combinHM(retHm, dao.getUserDeviceFuncList(userid,
							Integer.parseInt(String.valueOf(objectid))));
					break;
				}
				userFunctionListHm.put(cacheKey, retHm);
			}

		} catch (SQLException se) {

			throw se;
		}
		return retHm;
	}

	/**
	 * Loads the department tree once per user id and reuses it; the data itself is not
	 * user-specific.
	 */
	private DepartmentTree getCacheDeptTree(int userid) throws SQLException {
		// 部门树信息
		DepartmentTree dt = new DepartmentTree();
		if (isPermitHmDeptTree.get(new Integer(userid)) != null) {
			dt = (DepartmentTree) isPermitHmDeptTree.get(new Integer(userid));
		} else {
			try {
				dt.getDepartmentTree(dbm);
			} catch (SQLException se) {

				throw se;
			}
			isPermitHmDeptTree.put(new Integer(userid), dt);
		}
		return dt;
	}

	/**
	 * Loads all project rows only for the four project types; for other types it returns an empty
	 * Vector without caching it.
	 */
	private Vector getCacheProjectDept(int userid, int objecttype)
			throws Exception {
		// 项目部门列表
		Vector vprojectid = new Vector();

		if (isPermitDeptProject.get(new Integer(userid)) != null) {
			vprojectid = (Vector) isPermitDeptProject.get(new Integer(userid));
		} else if (objecttype == AUTHTYPE_PROJECT
				|| objecttype == AUTHTYPE_PROJECT_COMBIN
				|| objecttype == AUTHTYPE_PROJECT_OPR
				|| objecttype == AUTHTYPE_PROJECT_SUB) {
			// 每人建立对象DepartmentID的初始列表
			vprojectid = dbm
					.executeQueryVector3("select projectid, departmentid, type from pj_baseinfo");
			isPermitDeptProject.put(new Integer(userid), vprojectid);
		}
		return vprojectid;
	}

	/**
	 * Resource-team rows are loaded only for the resource-team type, and the empty Vector returned
	 * otherwise is not cached.
	 */
	private Vector getCacheResteamDept(int userid, int objecttype)
			throws Exception {
		// 资源组部门列表
		Vector vprojectid = new Vector();
		if (isPermitDeptResTeam.get(new Integer(userid)) != null) {
			vprojectid = (Vector) isPermitDeptResTeam.get(new Integer(userid));
		} else if (objecttype == AUTHTYPE_RES_TEAM) {
			// 资源组部门初始列表
			vprojectid = dbm
					.executeQueryVector3("select teamid,departmentid from res_team");
			isPermitDeptResTeam.put(new Integer(userid), vprojectid);
		}
		return vprojectid;
	}

	/**
	 * Device rows are loaded only for the device type; the id column is aliased nameid for the
	 * device branch's lookups.
	 */
	private Vector getCacheDeviceDept(int userid, int objecttype)
			throws Exception {
		// 设备部门列表
		Vector vprojectid = new Vector();
		if (isPermitDeptDevice.get(new Integer(userid)) != null) {
			vprojectid = (Vector) isPermitDeptDevice.get(new Integer(userid));
		} else if (objecttype == AUTHTYPE_DEVICE) {
			// 设备部门初始列表
			vprojectid = dbm
					.executeQueryVector3("select equipmentgroupid nameid, departmentid"
							+ " from eq_equipmentgroupinfo");
			isPermitDeptDevice.put(new Integer(userid), vprojectid);
		}
		return vprojectid;
	}

	/**
	 * Contract rows are loaded only for the finance type.
	 */
	private Vector getCacheFinanceDept(int userid, int objecttype)
			throws Exception {
		// 合同部门列表
		Vector vprojectid = new Vector();
		if (isPermitDeptFinance.get(new Integer(userid)) != null) {
			vprojectid = (Vector) isPermitDeptFinance.get(new Integer(userid));
		} else if (objecttype == AUTHTYPE_FINANCE) {
			// 合同部门初始列表
			vprojectid = dbm
					.executeQueryVector3("select contractid, departmentid from fin_cbs_baseinfo");
			isPermitDeptFinance.put(new Integer(userid), vprojectid);
		}
		return vprojectid;
	}

	/**
	 * Unions the id and department of the fixed custom-entity tables, then one table per entity id
	 * above 2010 that EntityUtils.isSimpleObject4User accepts.
	 */
	private Vector getCacheSimpObjDept(int userid, int objecttype)
			throws Exception {
		// 自定义实体部门列表
		Vector vprojectid = new Vector();
		if (isPermitDeptSimpObj.get(new Integer(userid)) != null) {
			vprojectid = (Vector) isPermitDeptSimpObj.get(new Integer(userid));
		} else if (objecttype == AUTHTYPE_SIMPOBJ) {
			// 自定义实体部门初始列表
			StringBuffer allSimpObjTable = new StringBuffer();
			allSimpObjTable.append("select id, departmentid from simpobj_2001");
			allSimpObjTable
					.append(" union all select id, departmentid from simpobj_2002");
			allSimpObjTable
					.append(" union all select id, departmentid from simpobj_2003");
			allSimpObjTable
					.append(" union all select id, departmentid from simpobj_2004");
			allSimpObjTable
					.append(" union all select id, departmentid from simpobj_2005");
			allSimpObjTable
					.append(" union all select id, departmentid from simpobj_2006");
			allSimpObjTable
					.append(" union all select id, departmentid from simpobj_2007");
			allSimpObjTable
					.append(" union all select id, departmentid from simpobj_2008");
			allSimpObjTable
					.append(" union all select id, departmentid from simpobj_2009");
			allSimpObjTable
					.append(" union all select id, departmentid from simpobj_2010");
			Vector rs = dbm
					.executeQueryVector3("select entityid from entity_table where entityid>2010");
			for (Iterator i = rs.iterator(); i.hasNext();) {
				Hashtable h = (Hashtable) i.next();
				if (EntityUtils.isSimpleObject4User(Integer.parseInt(h.get(
						"ENTITYID").toString()))) {
					allSimpObjTable.append(" union all ");
					allSimpObjTable.append("select id, departmentid from ");
					allSimpObjTable.append("simpobj_").append(
							h.get("ENTITYID").toString());
				}
			}
			vprojectid = dbm.executeQueryVector3(allSimpObjTable.toString());
			isPermitDeptSimpObj.put(new Integer(userid), vprojectid);
		}
		return vprojectid;
	}
	
	/**
	 * Each request row carries the department of the project it belongs to, aliased demandid so
	 * one lookup key serves all four request kinds.
	 */
	private Vector getCacheChangeDept(int userid, int objecttype)
			throws Exception {
		// 请求部门列表
		Vector vprojectid = new Vector();
		if (isPermitDeptChange.get(new Integer(userid)) != null) {
			vprojectid = (Vector) isPermitDeptChange.get(new Integer(userid));
		} else if (objecttype == AUTHTYPE_DEMAND) {
			// 请求部门初始列表
			vprojectid = dbm
					.executeQueryVector3("select a.changeid demandid, b.departmentid from pj_change a, pj_baseinfo b where b.projectid = a.projectid");
			isPermitDeptChange.put(new Integer(userid), vprojectid);
		}
		return vprojectid;
	}

	/**
	 * Maintain requests take their department from their project, like the change rows.
	 */
	private Vector getCacheMaintainDept(int userid, int objecttype)
			throws Exception {
		// 请求部门列表
		Vector vprojectid = new Vector();
		if (isPermitDeptMaintain.get(new Integer(userid)) != null) {
			vprojectid = (Vector) isPermitDeptMaintain.get(new Integer(userid));
		} else if (objecttype == AUTHTYPE_DEMAND) {
			// 请求部门初始列表
			vprojectid = dbm
					.executeQueryVector3("select a.maintainid demandid, b.departmentid from pj_maintain a, pj_baseinfo b where b.projectid = a.projectid");
			isPermitDeptMaintain.put(new Integer(userid), vprojectid);
		}
		return vprojectid;
	}

	/**
	 * Bug rows join to their project for the department.
	 */
	private Vector getCacheBugDept(int userid, int objecttype) throws Exception {
		// 请求部门列表
		Vector vprojectid = new Vector();
		if (isPermitDeptBug.get(new Integer(userid)) != null) {
			vprojectid = (Vector) isPermitDeptBug.get(new Integer(userid));
		} else if (objecttype == AUTHTYPE_DEMAND) {
			// 请求部门初始列表
			vprojectid = dbm
					.executeQueryVector3("select a.bugid demandid, b.departmentid from dmd_bug a, pj_baseinfo b where b.projectid = a.projectid");
			isPermitDeptBug.put(new Integer(userid), vprojectid);
		}
		return vprojectid;
	}

	/**
	 * Question rows come from pj_problem and take the department of their project.
	 */
	private Vector getCacheQuestionDept(int userid, int objecttype)
			throws Exception {
		// 请求部门列表
		Vector vprojectid = new Vector();
		if (isPermitDeptQuestion.get(new Integer(userid)) != null) {
			vprojectid = (Vector) isPermitDeptQuestion.get(new Integer(userid));
		} else if (objecttype == AUTHTYPE_DEMAND) {
			// 请求部门初始列表
			vprojectid = dbm
					.executeQueryVector3("select a.problemid demandid, b.departmentid from pj_problem a, pj_baseinfo b where b.projectid = a.projectid");
			isPermitDeptQuestion.put(new Integer(userid), vprojectid);
		}
		return vprojectid;
	}

	/**
	 * For each project the user has a role on, gives each component's highest level across those
	 * roles. The left outer join keeps a role without component rows, and getFuncList skips such
	 * rows when COMPONENTID is empty. The SQL is built on every call, even on a cache hit.
	 */
	private Vector getCacheProjectVisitorFuncList(int userid, int objecttype)
			throws Exception {
		// 项目对象授权信息
		StringBuffer cbs = new StringBuffer();
		cbs
				.append(" select projectid,componentid,max(accesslevel) accesslevel from ( ")
				.append(
						" select projectid,roleid from pj_projectaccess where userid='"
								+ userid + "') a ").append(
						" left outer join ( ").append(
						" select roleid,componentid,accesslevel accesslevel from org_roleaccess) ").append(
						" b on a.roleid = b.roleid group by projectid,componentid order by a.projectid ");
		Vector vprojectid = new Vector();
		if (deptProjectFunctionHm.get(new Integer(userid)) != null) {
			vprojectid = (Vector) deptProjectFunctionHm
					.get(new Integer(userid));
		} else if (objecttype == AUTHTYPE_PROJECT
				|| objecttype == AUTHTYPE_PROJECT_COMBIN
				|| objecttype == AUTHTYPE_PROJECT_OPR
				|| objecttype == AUTHTYPE_PROJECT_SUB) {
			// 建立对象表的初始列表
			vprojectid = dbm.executeQueryVector3(cbs.toString());
			deptProjectFunctionHm.put(new Integer(userid), vprojectid);
		}
		return vprojectid;
	}

	/**
	 * Same shape as the project query, per department from dpt_departmentaccess.
	 */
	private Vector getCacheDeptVisitorFuncList(int userid, int objecttype)
			throws Exception {
		// 部门对象授权信息
		StringBuffer dept = new StringBuffer();
		dept
				.append(" select departmentid,componentid,max(accesslevel) accesslevel from ( ")
				.append(
						" select departmentid,roleid from dpt_departmentaccess where userid='"
								+ userid + "') a ").append(
						" left outer join ( ").append(
						" select roleid,componentid,accesslevel accesslevel from org_roleaccess) ").append(
						" b on a.roleid = b.roleid group by departmentid,componentid order by a.departmentid");

		Vector vprojectid = new Vector();
		if (deptDeptFunctionHm.get(new Integer(userid)) != null) {
			// 得到部门所有权限信息
			vprojectid = (Vector) deptDeptFunctionHm.get(new Integer(userid));
		} else if (objecttype == AUTHTYPE_DEPARTMENT) {
			// 建立对象表的初始列表
			vprojectid = dbm.executeQueryVector3(dept.toString());
			deptDeptFunctionHm.put(new Integer(userid), vprojectid);
		}
		return vprojectid;
	}

	/**
	 * Per resource team from res_teamaccess; the user id is written into the SQL as a quoted
	 * literal.
	 */
	private Vector getCacheResteamVisitorFuncList(int userid, int objecttype)
			throws Exception {
		// 资源组对象授权信息
		StringBuffer rstm = new StringBuffer();
		rstm
				.append("select teamid,componentid,max(accesslevel) accesslevel from ( ")
				.append(
						" select teamid,roleid from res_teamaccess where userid='"
								+ userid + "') a ").append(
						" left outer join ( ").append(
						" select roleid,componentid,accesslevel accesslevel from org_roleaccess) ").append(
						" b on a.roleid = b.roleid group by teamid,componentid order by a.teamid");

		Vector vprojectid = new Vector();
		if (deptResTeamFunctionHm.get(new Integer(userid)) != null) {
			// 得到资源组所有权限信息
			vprojectid = (Vector) deptResTeamFunctionHm
					.get(new Integer(userid));
		} else if (objecttype == AUTHTYPE_RES_TEAM) {
			// 建立对象表的初始列表
			vprojectid = dbm.executeQueryVector3(rstm.toString());
			deptResTeamFunctionHm.put(new Integer(userid), vprojectid);
		}
		return vprojectid;
	}

	/**
	 * Per contract from fin_contractaccess, loaded only for the finance type.
	 */
	private Vector getCacheFinVisitorFuncList(int userid, int objecttype)
			throws Exception {
		// 财务合同对象授权信息
		StringBuffer fin = new StringBuffer();
		fin
				.append("select contractid,componentid,max(accesslevel) accesslevel from ( ")
				.append(
						" select contractid,roleid from fin_contractaccess where userid='"
								+ userid + "') a ").append(
						" left outer join ( ").append(
						" select roleid,componentid,accesslevel accesslevel from org_roleaccess) ").append(
						" b on a.roleid = b.roleid group by contractid,componentid order by a.contractid");

		Vector vprojectid = new Vector();
		if (deptFinanceFunctionHm.get(new Integer(userid)) != null) {
			// 得到合同所有权限信息
			vprojectid = (Vector) deptFinanceFunctionHm
					.get(new Integer(userid));
		} else if (objecttype == AUTHTYPE_FINANCE) {
			// 建立对象表的初始列表
			vprojectid = dbm.executeQueryVector3(fin.toString());
			deptFinanceFunctionHm.put(new Integer(userid), vprojectid);
		}
		return vprojectid;
	}

	/**
	 * Builds a union over all custom-entity access tables, including those of entity ids above
	 * 2010 accepted by isSimpleObject4User, filtered to this user, then groups by entity id and
	 * component.
	 */
	private Vector getCacheSimpObjVisitorFuncList(int userid, int objecttype)
			throws Exception {
		// 自定义实体对象授权信息
		StringBuffer simpObj = new StringBuffer();
		simpObj
				.append("select id,componentid,max(accesslevel) accesslevel from ( ")
				.append(" select id,roleid,userid from (").append(
						"select id,roleid,userid from simpobj_2001_access");
		simpObj.append(" union all select id,roleid,userid from simpobj_2002_access");
		simpObj.append(" union all select id,roleid,userid from simpobj_2003_access");
		simpObj.append(" union all select id,roleid,userid from simpobj_2004_access");
		simpObj.append(" union all select id,roleid,userid from simpobj_2005_access");
		simpObj.append(" union all select id,roleid,userid from simpobj_2006_access");
		simpObj.append(" union all select id,roleid,userid from simpobj_2007_access");
		simpObj.append(" union all select id,roleid,userid from simpobj_2008_access");
		simpObj.append(" union all select id,roleid,userid from simpobj_2009_access");
		simpObj.append(" union all select id,roleid,userid from simpobj_2010_access");
		Vector rs = dbm
				.executeQueryVector3("select entityid from entity_table where entityid>2010");
		for (Iterator i = rs.iterator(); i.hasNext();) {
			Hashtable h = (Hashtable) i.next();
			if (EntityUtils.isSimpleObject4User(Integer.parseInt(h.get(
					"ENTITYID").toString()))) {
				simpObj.append(" union all ");
				simpObj
						.append("select id, roleid,userid from simpobj_")
						.append(h.get("ENTITYID").toString()).append(
								"_access");
			}
		}
		simpObj.append(") where userid='" + userid + "') a ").append(
				" left outer join ( ").append(
				" select roleid,componentid,accesslevel accesslevel from org_roleaccess) ").append(
				" b on a.roleid = b.roleid group by id,componentid order by a.id");
		Vector vprojectid = new Vector();
		if (deptSimpObjFunctionHm.get(new Integer(userid)) != null) {
			// 得到自定义实体所有权限信息
			vprojectid = (Vector) deptSimpObjFunctionHm
					.get(new Integer(userid));
		} else if (objecttype == AUTHTYPE_SIMPOBJ) {
			// 建立对象表的初始列表
			vprojectid = dbm.executeQueryVector3(simpObj.toString());
			deptSimpObjFunctionHm.put(new Integer(userid), vprojectid);
		}
		return vprojectid;
	}

	/**
	 * The device id column is aliased NAMEID so the device branch can match it by that key.
	 */
	private Vector getCacheDeviceVisitorFuncList(int userid, int objecttype)
			throws Exception {
		// 设备对象授权信息
		StringBuffer dev = new StringBuffer();
		dev
				.append("select equipmentgroupid NAMEID,componentid,max(accesslevel) accesslevel from ( ")
				.append(
						" select equipmentgroupid,roleid from eq_equipmentaccess where userid='"
								+ userid + "') a ").append(
						" left outer join ( ").append(
						" select roleid,componentid,accesslevel accesslevel from org_roleaccess) ").append(
						" b on a.roleid = b.roleid group by equipmentgroupid,componentid order by a.equipmentgroupid");

		Vector vprojectid = new Vector();
		if (deptDeviceFunctionHm.get(new Integer(userid)) != null) {
			// 得到设备所有权限信息
			vprojectid = (Vector) deptDeviceFunctionHm.get(new Integer(userid));
		} else if (objecttype == AUTHTYPE_DEVICE) {
			// 建立对象表的初始列表
			vprojectid = dbm.executeQueryVector3(dev.toString());
			deptDeviceFunctionHm.put(new Integer(userid), vprojectid);
		}
		return vprojectid;
	}

	/**
	 * Adds one FunctionListItem per row whose objKey equals condition, keyed by its component id
	 * String. Example: row PROJECTID "305", COMPONENTID "40102", ACCESSLEVEL "2" with condition
	 * "305" puts "40102" at level 2. A later row for the same component replaces an earlier one,
	 * and a non-numeric level throws.
	 */
	private void getFuncList(HashMap objectidList, Vector isPermitDeptV,
			String objKey, String condition) {
		for (Enumeration e = isPermitDeptV.elements(); e.hasMoreElements();) {
			Hashtable h = (Hashtable) e.nextElement();
			if (((String) h.get(objKey)).equals(condition)
					&& !((String) h.get("COMPONENTID")).equals("")) { // 对象ID
				FunctionListItem fli = new FunctionListItem();
				fli.setComponentID(new Integer((String) h.get("COMPONENTID")));
				fli.setAccessLevel(new Integer((String) h.get("ACCESSLEVEL")));
				objectidList.put((String) h.get("COMPONENTID"), fli);
			}
		}
	}

	/**
	 * Returns the department of the first row whose objKey equals condition, or -1 when no row
	 * matches or its DEPARTMENTID is empty; -1 makes isSubjectDept return false.
	 */
	private int getSubjectDept(Vector isPermitDeptV, String objKey,
			String condition) {
		int department = -1;
		for (Enumeration e = isPermitDeptV.elements(); e.hasMoreElements();) {
			Hashtable h = (Hashtable) e.nextElement();
			if (((String) h.get(objKey)).equals(condition)) { // 对象ID
				if (!((String) h.get("DEPARTMENTID")).equals(""))
					department = Integer.parseInt((String) h
							.get("DEPARTMENTID"));
				break;
			}
		}
		return department;
	}

	/**
	 * This function is to get all pj workflow key objects which the user has
	 * permission to visit, whether the user is a project leader or in a right
	 * department.
	 * 
	 * @param dbmanager
	 *            Database manager
	 * @param userid
	 *            user id
	 * @param objecttype
	 *            object of type
	 * @param includePlan
	 *            if includes plan included
	 * @param wkNodeList
	 *            project ids to restrict the query to, or null for no restriction
	 * @return Get object list
	 * @exception SQLException
	 *                Exception
	 * @exception Exception
	 *                Exception
	 */
	public ArrayList getAllPJWKCol(DBManager dbmanager, int userid,
			String objecttype, boolean includePlan, ArrayList wkNodeList)
			throws SQLException, Exception {
		// Project-only form of getAllCol, both collection flags coming from 80106, with an
		// optional restriction to the project ids in wkNodeList. Cache keys gain "_wk" and the
		// restriction text, so restricted lists are stored apart from getAllCol's.
		this.log.debug("getAllCol start ...");
		ArrayList retAl = new ArrayList();
		// 获得用户有权限的对象列表
		// 对象权限功能号
		int componentid = 80106;
		// 对象用户关系表
		String projectaccess = "";
		// 对象表
		String baseinfotable = "";
		// 对象主键
		String keyid = "";
		if (objecttype.equals(this.IDTYPE_PROJECT)) {
			componentid = PRI_COL_DMD;
			projectaccess = "pj_projectaccess";
			baseinfotable = "pj_baseinfo";
			keyid = "projectid";
		}

		// The list entries are joined after a fixed leading value: [5, 7] gives "-100,5,7".
		String wkfNodeStr = "-100";
		if (wkNodeList != null) {
			for (int i = 0; i < wkNodeList.size(); i++) {
				wkfNodeStr += ("," + wkNodeList.get(i).toString());
			}
		}
		String wkfNodeExpress = new SQLUtils().convertInStatement("projectid",
				wkfNodeStr);
		String wkfexpr = "";
		// With no list there is no restriction and wkfexpr stays empty; otherwise it becomes " and
		// " plus the IN expression passed to the DAO.
		if (wkNodeList == null)
			wkfexpr = "";
		else
			wkfexpr = " and " + wkfNodeExpress;
		// 部门树信息
		DepartmentTree dt = new DepartmentTree();

		if (isPermitHmDeptTree.get(new Integer(userid)) != null) {
			dt = (DepartmentTree) isPermitHmDeptTree.get(new Integer(userid));
		} else {
			try {
				dt.getDepartmentTree(dbmanager);
			} catch (SQLException se) {

				throw se;
			}
		}
		this.log.debug("getAllCol get DepartmentTree ...");
		try {
			// 取得用户可见项目
			AccessCheckerDAO dao = new AccessCheckerDAO(dbmanager);
			// 判断项目在用户所在部门中可以查看到
			boolean collFlg = dao.isUserCol(userid, componentid);
			// Both flags are computed from component 80106 here, so the type "4" split below reads
			// the same right either way.
			boolean useProjectCol = dao.isUserCol(userid, PRI_COL_DMD);
			this.log.debug("getAllCol get User Auth ...");
			// 用户部门信息
			HashSet workDept = new HashSet();
			if (workDeptAllCol.get(new Integer(userid)) != null) {
				workDept = (HashSet) workDeptAllCol.get(new Integer(userid));
			} else {
				// 取得用户有效的部门信息
				workDept = dao.getWorkDept(userid);
				workDeptAllCol.put(new Integer(userid), workDept);
			}
			this.log.debug("getAllCol get User Work Dept ...");
			int key = 0;
			int dept = 0;

			ArrayList projectidlist = new ArrayList();
			if (userAccessXListAllCol.get(String.valueOf(userid)
					+ projectaccess + keyid + "_wk" + includePlan + wkfexpr) != null) {
				projectidlist = (ArrayList) userAccessXListAllCol.get(String.valueOf(userid)
						+ projectaccess + keyid + "_wk" + includePlan + wkfexpr);
			} else {
				projectidlist = dao.getUserAccessXWkList(userid,
						projectaccess, keyid, includePlan, wkfexpr);
				userAccessXListAllCol.put(String.valueOf(userid) + projectaccess + 
						keyid + "_wk" + includePlan + wkfexpr, projectidlist);
			}
			// 将用户直接可访问的项目ID放入ArrayList中
			retAl.addAll(projectidlist);
			this.log.debug("getAllCol get User Accessable ...");

			//判断该类型是否有查看他人请求的权限
			if ((!collFlg)
					&& (!objecttype.equals(IDTYPE_PROJECT)))
			{
				return retAl;
			}

			//判断是否为项目对象,是否有查看项目基本信息或项目管理维度的权限
			if ((objecttype.equals(IDTYPE_PROJECT))
					&& (!collFlg)
					&& (!useProjectCol))
			{
				return retAl;
			}

			// 对象,客户部门
			HashMap guestDept = dao.getGuestDept();
			   // 查询对象ID
            ArrayList objectidlist = new ArrayList();
            if (userDenyXListAllCol.get(String.valueOf(userid)
                                        + baseinfotable
                                        + projectaccess
                                        + keyid + "_wk" + includePlan + wkfexpr)
                != null) {
            	objectidlist = (ArrayList) userDenyXListAllCol.get(String.
                        valueOf(userid) + baseinfotable + projectaccess + keyid + "_wk" + includePlan + wkfexpr);
            }
            else {
                    // 查询数据库
                objectidlist = dao.getUserAccessDenyXWKList(userid,
                                baseinfotable, projectaccess, keyid, includePlan, wkfexpr);
                    // 缓存用户ArrayList
                userDenyXListAllCol.put(String.valueOf(userid) + baseinfotable +
                                                      projectaccess + keyid + "_wk" + includePlan + wkfexpr,
                                                      objectidlist);
            }
            this.log.debug("getAllCol get User Access deny ..." + objectidlist.size());
            Iterator iterator = objectidlist.iterator();
			Vector vprojectid = new Vector();

			if (isPermitDeptProject.get(new Integer(userid)) != null) {
				vprojectid = (Vector) isPermitDeptProject.get(new Integer(
						userid));
			} else {
				// 每人建立对象DepartmentID的初始列表
				vprojectid = dbmanager
						.executeQueryVector3("select projectid, departmentid, type from pj_baseinfo");
				isPermitDeptProject.put(new Integer(userid), vprojectid);
			}
			// 项目ID到部门ID的映射，TYPE为4的项目键加后缀"_4"
			HashMap vprojectidMap = new HashMap();
			for(Enumeration e = vprojectid.elements();e.hasMoreElements();)
			{
				Hashtable h = (Hashtable)e.nextElement();
				if(!((String) h.get("DEPARTMENTID")).equals("")){
					if(h.get("TYPE").toString().equals("4")){
						vprojectidMap.put(h.get("PROJECTID").toString()+"_4", h.get("DEPARTMENTID").toString());
					}else{
						vprojectidMap.put(h.get("PROJECTID").toString(), h.get("DEPARTMENTID").toString());
					}
				}
			}
			
			Vector vprojectid_res = new Vector();
			if (isPermitDeptResTeam.get(new Integer(userid)) != null) {
				vprojectid_res = (Vector) isPermitDeptResTeam.get(new Integer(
						userid));
			} else {
				// 每人建立对象DepartmentID的初始列表
				vprojectid_res = dbmanager
						.executeQueryVector3("select teamid,departmentid from res_team");
				isPermitDeptResTeam.put(new Integer(userid), vprojectid_res);
			}
			Vector vprojectid_device = new Vector();
			if (isPermitDeptDevice.get(new Integer(userid)) != null) {
				vprojectid_device = (Vector) isPermitDeptDevice
						.get(new Integer(userid));
			} else {
				// 每人建立对象DepartmentID的初始列表
				vprojectid_device = dbmanager
						.executeQueryVector3("select equipmentgroupid NAMEID,departmentid from eq_equipmentgroupinfo");
				isPermitDeptDevice.put(new Integer(userid), vprojectid_device);
			}
			Vector vprojectid_finance = new Vector();
			if (isPermitDeptFinance.get(new Integer(userid)) != null) {
				vprojectid_finance = (Vector) isPermitDeptFinance.get(new Integer(
						userid));
			} else {
				// 每人建立对象DepartmentID的初始列表
				vprojectid_finance = dbmanager
						.executeQueryVector3("select contractid,departmentid from fin_cbs_baseinfo");
				isPermitDeptFinance.put(new Integer(userid), vprojectid_finance);
			}
			this.log.debug("getAllCol get Object Dept ...");
            while (iterator.hasNext()) {
                    // 项目ID
                if (objecttype.equals(IDTYPE_PROJECT)) {
                    Long object = (Long) iterator.next();
                    int department = 0;
                    boolean tmpGoback = collFlg;
                    // The plain key is tried first with collFlg; a miss falls back to the "_4" key
                    // with useProjectCol.
                    Object deptObj = vprojectidMap.get(String.valueOf(object.longValue()));
                    if(deptObj == null){
                    	deptObj = vprojectidMap.get(String.valueOf(object.longValue())+"_4");
                    	tmpGoback = useProjectCol;
                    }
                    
                    // When no key matches or the flag is off, department stays 0, and only a guest
                    // department can still admit the project.
                    if(deptObj != null && tmpGoback){
                    	department = Integer.parseInt(deptObj.toString());
                    }

                    boolean result = false;
                    // 判断项目的默认部门是否在用户管辖范围内
                    result = isSubjectDept(workDept, department, dt);
                    if (!result) {
                            // 取得当前项目的客户部门列表

                        Object queryList = guestDept.get(object);
                        // Same guest-department test as in getAllCol: one shared department admits
                        // the project.
                        if(queryList != null){
                            Object[] os = ((HashSet) queryList).toArray();
                                // 客户部门可具有来自部门相同之权限
                            for (int m = 0; m < os.length; m++) {
                                if (workDept.contains(os[m])) {
                                    result = true;
                                    break;
                                }
                            }
                    }
                    }
                    if (result) {
                            // 将当前项目添加入有权限列表中
                        retAl.add(object);
                    }
                } // end if(objecttype.equals...

            }

			this.log.debug("getAllCol return Object ...");
		} catch (SQLException e) {

			throw e;
		} catch (Exception e) {
			throw e;
		}
		return retAl;
	}

}
