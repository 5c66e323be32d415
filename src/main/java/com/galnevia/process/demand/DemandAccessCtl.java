package com.galnevia.process.demand;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.configmanager.SystemConfig;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * <p>
 * Title: 对实体和流程而言的权限判断
 * </p>
 * <p>
 * Description: 对实体和流程而言的权限判断
 * </p>
 */

public class DemandAccessCtl {

	// 日志
	private static ILogger log = LoggerManager.getInstance().create(DemandAccessCtl.class.getName());
	
	//begin 一些常量
	//需求相关信息
	private static String
		DB_CHANGE = "pj_change", 
		DB_MAINTAIN = "pj_maintain", 
		DB_PROBLEM = "pj_problem",
		DB_BUG = "dmd_bug";
	/**
	 * The key column of each demand table, matched against the id passed in.
	 */
	private static String
		ID_CHANGE = "changeid", 
		ID_MAINTAIN = "maintainid", 
		ID_PROBLEM = "problemid",
		ID_BUG = "bugid";
	/**
	 * The responsible person column of each table, selected under the alias DEALER.
	 */
	private static String
		ID_CHANGE2 = "PRINCIPALID", 
		ID_MAINTAIN2 = "ASSIGNUSERID", 
		ID_PROBLEM2 = "PRINCIPALID",
		ID_BUG2 = "ASSIGNUSERID";
	//文档相关信息
	private static String
		COL_PROJECT = "80101",
		COL_DEMAND = "80106";
	//需求相关权限操作
	private static String 
		ACL_CHG_NEW = "120101", 
		ACL_CHG_DEL = "120102", 
		ACL_CHG_ATTR = "120103", 
		ACL_CHG_LINK = "120104",
		ACL_CHG_FLOW = "120105",
		ACL_CHG_HIS = "120106";
	private static String 
		ACL_MTN_NEW = "120301", 
		ACL_MTN_DEL = "120302", 
		ACL_MTN_ATTR = "120303", 
		ACL_MTN_LINK = "120304",
		ACL_MTN_FLOW = "120305",
		ACL_MTN_HIS = "120306";
	private static String 
		ACL_PBM_NEW = "120501", 
		ACL_PBM_DEL = "120502", 
		ACL_PBM_ATTR = "120503", 
		ACL_PBM_LINK = "120504",
		ACL_PBM_FLOW = "120505",
		ACL_PBM_HIS = "120506";
	private static String 
		ACL_BUG_NEW = "120201", 
		ACL_BUG_DEL = "120202", 
		ACL_BUG_ATTR = "120203", 
		ACL_BUG_LINK = "120204",
		ACL_BUG_FLOW = "120205",
		ACL_BUG_HIS = "120206";
	//项目相关权限
	private static String 		
		ACL_PJ_CHG = "40701",	// 项目变更权限
		ACL_PJ_PBM = "40419",	// 项目问题权限
		ACL_PJ_MTN = "42531",	// 项目维护权限
		ACL_PJ_BUG = "42502";	// 项目缺陷权限
	//业务线相关权限
	private static String 
		ACL_OPR_CHG = "-1", 	// 没有业务部的变更权限
		ACL_OPR_MTN = "102111",	// 维护权限
		ACL_OPR_PBM = "100419",	// 问题权限
		ACL_OPR_BUG = "-1";		// 没有业务部的缺陷权限
	//项目部相关权限
	private static String 
		ACL_PJT_CHG = "31204",	// 项目部变更权限
		ACL_PJT_MTN = "-1", 	// 没有项目部的维护权限
		ACL_PJT_PBM = "30502",	// 项目部问题权限
		ACL_PJT_BUG = "-1";		// 没有项目部的缺陷权限
	//产品线相关权限
	private static String 
		ACL_PJS_CHG = "-1", 	// 没有产品线的变更权限
		ACL_PJS_MTN = "-1", 	// 没有产品线的维护权限
		ACL_PJS_PBM = "90419",	// 产品线问题权限	
		ACL_PJS_BUG = "-1";		// 没有产品线的缺陷权限
	/**
	 * The order of the six entries is fixed as new, delete, detail, link, flow, history, because
	 * the lookups read them by index.
	 */
	private static ArrayList chgACL = new ArrayList();
	static {
		chgACL.add(ACL_CHG_NEW);//0 新建变更权限
		chgACL.add(ACL_CHG_DEL);//1 删除变更权限
		chgACL.add(ACL_CHG_ATTR);//2 显示变更权限
		chgACL.add(ACL_CHG_LINK);//3 显示关联权限
		chgACL.add(ACL_CHG_FLOW);//4 显示流程权限
		chgACL.add(ACL_CHG_HIS);//5 显示历史纪录权限
	}
	private static ArrayList mtnACL = new ArrayList();
	static {
		mtnACL.add(ACL_MTN_NEW);//0 新建维护权限
		mtnACL.add(ACL_MTN_DEL);//1 删除维护权限
		mtnACL.add(ACL_MTN_ATTR);//2 显示维护权限
		mtnACL.add(ACL_MTN_LINK);//3 显示关联权限
		mtnACL.add(ACL_MTN_FLOW);//4 显示流程权限
		mtnACL.add(ACL_MTN_HIS);//5 显示历史纪录权限
	}
	private static ArrayList pbmACL = new ArrayList();
	static {
		pbmACL.add(ACL_PBM_NEW);//0 新建问题权限
		pbmACL.add(ACL_PBM_DEL);//1 删除问题权限
		pbmACL.add(ACL_PBM_ATTR);//2 显示问题权限
		pbmACL.add(ACL_PBM_LINK);//3 显示关联权限
		pbmACL.add(ACL_PBM_FLOW);//4 显示流程权限
		pbmACL.add(ACL_PBM_HIS);//5 显示历史纪录权限
	}
	private static ArrayList bugACL = new ArrayList();
	static {
		bugACL.add(ACL_BUG_NEW);//0 新建缺陷权限
		bugACL.add(ACL_BUG_DEL);//1 删除缺陷权限
		bugACL.add(ACL_BUG_ATTR);//2 显示缺陷权限
		bugACL.add(ACL_BUG_LINK);//3 显示关联权限
		bugACL.add(ACL_BUG_FLOW);//4 显示流程权限
		bugACL.add(ACL_BUG_HIS);//5 显示历史纪录权限
	}
	private static ArrayList chgPJACL = new ArrayList();
	static {
		// The index is the project's type value. Index 2 holds an empty string, and "-1" marks a
		// level without this right.
		chgPJACL.add(ACL_PJT_CHG);//0 项目部 变更权限
		chgPJACL.add(ACL_PJ_CHG);//1 项目 变更权限
		chgPJACL.add("");//2 代表某个部门的变更权限（无）
		chgPJACL.add(ACL_PJS_CHG);//3 产品线 变更权限
		chgPJACL.add(ACL_OPR_CHG);//4 业务线 变更权限
	}
	private static ArrayList mtnPJACL = new ArrayList();
	static {
		mtnPJACL.add(ACL_PJT_MTN);//0 项目部 维护权限
		mtnPJACL.add(ACL_PJ_MTN);//1 项目 维护权限
		mtnPJACL.add("");//2 代表某个部门的维护权限（无）
		mtnPJACL.add(ACL_PJS_MTN);//3 产品线 维护权限
		mtnPJACL.add(ACL_OPR_MTN);//4 业务线 维护权限
	}
	private static ArrayList pbmPJACL = new ArrayList();
	static {
		pbmPJACL.add(ACL_PJT_PBM);//0 项目部 问题权限
		pbmPJACL.add(ACL_PJ_PBM);//1 项目 问题权限
		pbmPJACL.add("");//2 代表某个部门的问题权限（无）
		pbmPJACL.add(ACL_PJS_PBM);//3 产品线 问题权限
		pbmPJACL.add(ACL_OPR_PBM);//4 业务线 问题权限
	}
	private static ArrayList bugPJACL = new ArrayList();
	static {
		bugPJACL.add(ACL_PJT_BUG);//0 项目部 缺陷权限
		bugPJACL.add(ACL_PJ_BUG);//1 项目 缺陷权限
		bugPJACL.add("");//2 代表某个部门的缺陷权限（无）
		bugPJACL.add(ACL_PJS_BUG);//3 产品线 缺陷权限
		bugPJACL.add(ACL_OPR_BUG);//4 业务线 缺陷权限
	}
	//end 常量
	
	
	//begin 内部公用方法
	/**
	 * 获取项目下需求列表的权限信息
	 * @param db DBManager
	 * @param user int
	 * @param project long		项目ID
	 * @param acl ArrayList		文档表类型所属的权限集合
	 * @param pjAcl ArrayList	项目权限对应的权限集合
	 * @return DemandAccess
	 * @throws Exception
	 */
	private static DemandAccess getDemandList(DBManager db, int user, 
			long project, ArrayList acl, ArrayList pjAcl) throws Exception {
		DemandAccess demandAccess = new DemandAccess();
		StringBuffer sql = new StringBuffer();
		sql.append("select type from pj_baseinfo where projectid='").append(project).append("'");
		log.debug(sql.toString());	

		int projectLevel = 0;
		try {
			AccessChecker ac = AccessChecker.getInstance();
			ac.setDBM(db);
			//节点权限
			HashMap acProject = ac.getAccessLevel(user, pjAcl, String.valueOf(project), COL_PROJECT);
			// An empty object id asks for the user's general rights on the demand node rather than
			// on one object.
			HashMap acDemand = ac.getAccessLevel(user, acl, "", COL_DEMAND);
			//遍历可以操作的项目部
			Vector v = db.executeQueryVector3(sql.toString());
			// When several rows come back, the last row processed decides projectLevel. With no
			// rows, projectLevel stays 0.
			for (int i = 0; i < v.size(); i++) {
				Hashtable h = (Hashtable) v.get(i);
				int operDepartment = 
					Integer.parseInt(h.get("TYPE").toString());
				// pjAcl is indexed by pj_baseinfo.type, so the type value must be 0 to 4 and the
				// list order must match those types. A "-1" entry fails the > 0 test below, and
				// that level then leaves projectLevel unchanged.
				String operDepartmentEntry = pjAcl.get(operDepartment).toString();
				int operDepartmentACL = 
					operDepartmentEntry.length() == 0 ? -1 : Integer.parseInt(operDepartmentEntry);
				if(operDepartmentACL > 0) {
					//权限
					projectLevel = Integer.parseInt((String) acProject.get(String.valueOf(operDepartmentACL)));
					// With the flow flag on, the user's step flag from the active workflow
					// replaces the ACL level outright. With it off, an active workflow step for
					// this domain only lowers level 2 to 1.
					if(SystemConfig.getFlowflag() == true) {
						StringBuffer flowSql = new StringBuffer();
						flowSql.append("select NVL(wa.flag, 0) from obj_workflow ow, pj_baseinfo pb, cfg_wfstep_access wa, obj_wfstep owf ")
						.append("where ow.objecttype = pb.type and ow.objectid = pb.projectid and ow.delflag = 0 and ow.status = 1");
						flowSql.append(" and pb.projectid='").append(project).append("'");
						flowSql.append(" and owf.objecttype = pb.type and owf.objectid = pb.projectid and owf.wfid = ow.wfid and owf.status = 1");
						flowSql.append(" and owf.userid='").append(user).append("'");			
						flowSql.append(" and wa.flowid=ow.flowid and wa.stepid=owf.stepid and wa.flag > 0 and wa.domainid = ").append(operDepartmentACL);
						projectLevel = db.executeQueryInt(flowSql.toString());
					}
					else {
						StringBuffer flowSql = new StringBuffer();
						flowSql.append("select count(*) from obj_workflow ow, pj_baseinfo pb, cfg_wfstep_access wa, obj_wfstep owf ")
						.append("where ow.objecttype = pb.type and ow.objectid = pb.projectid and ow.delflag = 0 and ow.status = 1");
						flowSql.append(" and pb.projectid='").append(project).append("'");
						flowSql.append(" and owf.objecttype = pb.type and owf.objectid = pb.projectid and owf.wfid = ow.wfid and owf.status = 1");
						flowSql.append(" and wa.flowid=ow.flowid and wa.stepid=owf.stepid and wa.flag > 0 and wa.domainid = ").append(operDepartmentACL);
						int flowCount = db.executeQueryInt(flowSql.toString());
						if(flowCount > 0) {
							// For example, level 2 becomes 1 while a matching step exists, and
							// levels 0 and 1 are kept as they are.
							projectLevel = projectLevel == 2?1:projectLevel;
						}
					}
					
				}
			}
			//写入
			demandAccess.initProjectAccess(projectLevel);
			// Create, delete and detail come from the node ACL, independently of the project level
			// computed above.
			demandAccess.setCreate(
					Integer.parseInt((String) acDemand.get(acl.get(0))));//0 新建权限
			demandAccess.setDelete(
					Integer.parseInt((String) acDemand.get(acl.get(1))), true);//1 删除权限
			demandAccess.setViewdetail(
					Integer.parseInt((String) acDemand.get(acl.get(2))), false);//2 显示权限
		}
		catch (Exception e) {
			log.error(sql.toString());
			log.error(e.getMessage());			
			throw e;
		}
		return demandAccess;
	}
	
	/**
	 * 获取单条需求的基本及详细权限信息
	 * @param db DBManager
	 * @param user int
	 * @param id int		需求ID
	 * @param acl ArrayList		文档表类型所属的权限集合
	 * @param tablename String	需求表名
	 * @param keyname String	需要相应id
	 * @param dealername String	需求责任人对应字段名
	 * @param objectType String	需求流程对应objectype
	 * @param conditionTypeName String	需求流程对应id
	 * @param conditionStatName String	需求流程对应id	
	 * @param orientFlag boolean 是否连同定制流程进行判断
	 * @return DemandAccess
	 * @throws Exception
	 */
	private static DemandAccess getDemandInfo(DBManager db, int user, 
			int id, ArrayList acl, String tablename, String keyname, String dealername, String objectType, 
			String conditionTypeName, String conditionStatName, boolean orientFlag) throws Exception {
		DemandAccess demandAccess = new DemandAccess();
		StringBuffer sql = new StringBuffer();
		sql.append("select owner, ").append(dealername).append(" dealer");
		// The type and status names are qualified column names of the outer table, so this
		// subquery is correlated to the record's own row. INITSTAT is 1 when the record's type has
		// its current status as the default status, otherwise 0.
		sql.append(", NVL((select 1 from workprocess where objectid=" + objectType + " and classid=" + conditionTypeName + " and defaultstatid=" + conditionStatName + " and delflag=0), 0) INITSTAT");
		sql.append(" from ").append(tablename);
		sql.append(" where ").append(keyname).append("=").append(id);
		log.debug(sql.toString());	

		boolean ownerFlag = false,dealerFlag = false;
		int initStatId = 0;
		try {
			AccessChecker ac = AccessChecker.getInstance();
			ac.setDBM(db);
			//节点权限
			HashMap acDemand = ac.getAccessLevel(user, acl, "", COL_DEMAND);
			//是否创建者
			Vector v = db.executeQueryVector3(sql.toString());
			// Only the last row counts. When no row matches the id, both flags stay false and
			// INITSTAT stays 0.
			for (int i = 0; i < v.size(); i++) {
				Hashtable h = (Hashtable) v.get(i);
				ownerFlag = Integer.parseInt(h.get("OWNER").toString()) == user;
				dealerFlag = Integer.parseInt(h.get("DEALER").toString()) == user;
				initStatId = Integer.parseInt(h.get("INITSTAT").toString());
			}
			//权限
			int editLevel = Integer.parseInt((String) acDemand.get(acl.get(1)));
			int detailLevel = Integer.parseInt((String) acDemand.get(acl.get(2)));
			int linkLevel = Integer.parseInt((String) acDemand.get(acl.get(3)));
			int flowLevel = Integer.parseInt((String) acDemand.get(acl.get(4)));
			int hisLevel = Integer.parseInt((String) acDemand.get(acl.get(5)));
			StringBuffer countSql = new StringBuffer();
			countSql.append("select count(wfid) from obj_workflow where delflag = 0 and objecttype=" + objectType);
			// 存在定制流程时按流程固定权限判断
			if(db.executeQueryInt(countSql.toString()) > 0 && orientFlag) {
				editLevel = 0;
				detailLevel = 2;
				linkLevel = 1;
				flowLevel = 2;
				hisLevel = 0;
			}
			// With the flow flag on, flow view is never below 1, and this also applies on top of
			// the fixed levels above.
			if(SystemConfig.getFlowflag() && flowLevel < 1) flowLevel = 1;
			// The creator is treated as the dealer for every view right below, but delete still
			// depends on ownerFlag alone.
			if(ownerFlag) dealerFlag = ownerFlag;
			//写入
			demandAccess.initElementAccess();
			demandAccess.setDelete(editLevel, ownerFlag);//1 删除权限
			demandAccess.setViewdetail(detailLevel, dealerFlag);//2 显示权限
			demandAccess.setViewlink(linkLevel, dealerFlag);
			demandAccess.setViewflow(flowLevel, dealerFlag);
			demandAccess.setViewhis(hisLevel, dealerFlag);
			demandAccess.setChgowner(ownerFlag);//是否创建者
			// The dealer can be shown only when the user is dealer or creator and the record is
			// still at its initial status.
			demandAccess.setViewDealer(detailLevel, dealerFlag && (initStatId == 1));//显示责任人
		}
		catch (Exception e) {
			log.error(sql.toString());
			log.error(e.getMessage());			
			throw e;
		}
		return demandAccess;
	}

	/**
	 * 是否有权限显示关联页
	 * @param db DBManager
	 * @param user int
	 * @param id int		需求ID
	 * @param acl ArrayList		文档表类型所属的权限集合
	 * @param tablename String	需求表名
	 * @param keyname String	需要相应id
	 * @param dealername String	需求责任人对应字段名
	 * @param objectType String	需求流程对应objectype
	 * @param conditionTypeName String	需求流程对应id
	 * @param conditionStatName String	需求流程对应id
	 * @return boolean
	 * @throws Exception
	 */
	private static boolean getOrientDemandInfo(DBManager db, int user, 
			int id, ArrayList acl, String tablename, String keyname, String dealername, String objectType, 
			String conditionTypeName, String conditionStatName) throws Exception {
		int initStatId = 0;
		StringBuffer sql = new StringBuffer();
		sql.append("select owner, ").append(dealername).append(" dealer");
		sql.append(" from ").append(tablename);
		sql.append(" where ").append(keyname).append("=").append(id);
		log.debug(sql.toString());	

		boolean ownerFlag = false,dealerFlag = false;
		try {
			AccessChecker ac = AccessChecker.getInstance();
			ac.setDBM(db);
			//节点权限
			HashMap acDemand = ac.getAccessLevel(user, acl, "", COL_DEMAND);
			//是否创建者
			Vector v = db.executeQueryVector3(sql.toString());
			for (int i = 0; i < v.size(); i++) {
				Hashtable h = (Hashtable) v.get(i);
				ownerFlag = Integer.parseInt(h.get("OWNER").toString()) == user ? true : false;
				dealerFlag = Integer.parseInt(h.get("DEALER").toString()) == user ? true : false;
			}
			//权限
			if(ownerFlag) dealerFlag = ownerFlag;
			// The delete right at index 1 is not considered. Any one of the view rights at indexes
			// 2 to 5 is enough.
			if(dealerFlag) return true;
			if(Integer.parseInt((String) acDemand.get(acl.get(2))) > 0) return true;
			if(Integer.parseInt((String) acDemand.get(acl.get(3))) > 0) return true;
			if(Integer.parseInt((String) acDemand.get(acl.get(4))) > 0) return true;
			return Integer.parseInt((String) acDemand.get(acl.get(5))) > 0;
		}
		catch (Exception e) {
			log.error(sql.toString());
			log.error(e.getMessage());			
			throw e;
		}
	}
	//end 内部公用方法
	
	//begin 变更列表权限(列表权限用于界面显示)
	/**
	 * 项目下的变更的列表列表信息
	 * @param db DBManager
	 * @param user int
	 * @param project long		项目ID
	 * @return DemandAccess
	 * @throws Exception
	 */
	public static DemandAccess getChangeList(DBManager db, int user, 
			long project) throws Exception {
		return getDemandList(db, user, project, chgACL, chgPJACL);
	}
	
	/**
	 * 项目下的维护列表信息
	 * @param db DBManager
	 * @param user int
	 * @param project long		项目ID
	 * @return DemandAccess
	 * @throws Exception
	 */
	public static DemandAccess getMaintainList(DBManager db, int user, 
			long project) throws Exception {
		return getDemandList(db, user, project, mtnACL, mtnPJACL);
	}
	
	/**
	 * 项目下的问题列表信息
	 * @param db DBManager
	 * @param user int
	 * @param project long		项目ID
	 * @return DemandAccess
	 * @throws Exception
	 */
	public static DemandAccess getProblemList(DBManager db, int user, 
			long project) throws Exception {
		return getDemandList(db, user, project, pbmACL, pbmPJACL);
	}
	
	/**
	 * 项目下的缺陷列表信息
	 * @param db DBManager
	 * @param user int
	 * @param project long		项目ID
	 * @return DemandAccess
	 * @throws Exception
	 */
	public static DemandAccess getBugList(DBManager db, int user, 
			long project) throws Exception {
		return getDemandList(db, user, project, bugACL, bugPJACL);
	}
	//end 变更列表权限(列表权限用于界面显示)

	//begin 单条变更权限信息
	/**
	 * 变更权限
	 * @param db DBManager
	 * @param user int
	 * @param changeid int
	 * @return DemandAccess
	 * @throws Exception
	 */
	public static DemandAccess getChangeInfo(DBManager db, int user, 
			int changeid) throws Exception {
		// Without the flag, the custom workflow never overrides the ACL levels.
		return getChangeInfo(db, user, changeid, false);
	}
	
	/**
	 * 变更权限
	 * @param db DBManager
	 * @param user int
	 * @param changeid int
	 * @param orientFlag boolean
	 * @return DemandAccess
	 * @throws Exception
	 */
	public static DemandAccess getChangeInfo(DBManager db, int user, 
			int changeid, boolean orientFlag) throws Exception {
		return getDemandInfo(db, user, changeid, chgACL, DB_CHANGE, ID_CHANGE, ID_CHANGE2, OBJTYPE_CHG, TYPENAME_CHG, STATNAME_CHG, orientFlag);
	}
	
	/**
	 * 变更权限
	 * @param db DBManager
	 * @param user int
	 * @param changeid int
	 * @return boolean
	 * @throws Exception
	 */
	public static boolean getOrientChangeInfo(DBManager db, int user, 
			int changeid) throws Exception {
		return getOrientDemandInfo(db, user, changeid, chgACL, DB_CHANGE, ID_CHANGE, ID_CHANGE2, OBJTYPE_CHG, TYPENAME_CHG, STATNAME_CHG);
	}
	//end 单条变更权限信息
	
	//begin 单条维护权限信息
	/**
	 * 维护权限
	 * @param db DBManager
	 * @param user int
	 * @param maintainid int
	 * @return DemandAccess
	 * @throws Exception
	 */
	public static DemandAccess getMaintainInfo(DBManager db, int user, 
			int maintainid) throws Exception {
		return getMaintainInfo(db, user, maintainid, false);
	}
	
	/**
	 * 维护权限
	 * @param db DBManager
	 * @param user int
	 * @param maintainid int
	 * @param orientFlag boolean
	 * @return DemandAccess
	 * @throws Exception
	 */
	public static DemandAccess getMaintainInfo(DBManager db, int user, 
			int maintainid, boolean orientFlag) throws Exception {
		return getDemandInfo(db, user, maintainid, mtnACL, DB_MAINTAIN, ID_MAINTAIN, ID_MAINTAIN2, OBJTYPE_MTN, TYPENAME_MTN, STATNAME_MTN, orientFlag);
	}
	
	/**
	 * 维护权限
	 * @param db DBManager
	 * @param user int
	 * @param maintainid int
	 * @return boolean
	 * @throws Exception
	 */
	public static boolean getOrientMaintainInfo(DBManager db, int user, 
			int maintainid) throws Exception {
		return getOrientDemandInfo(db, user, maintainid, mtnACL, DB_MAINTAIN, ID_MAINTAIN, ID_MAINTAIN2, OBJTYPE_MTN, TYPENAME_MTN, STATNAME_MTN);
	}
	//end 单条维护权限信息
	
	//begin 单条问题权限信息
	/**
	 * 问题权限
	 * @param db DBManager
	 * @param user int
	 * @param problemid int
	 * @return DemandAccess
	 * @throws Exception
	 */
	public static DemandAccess getProblemInfo(DBManager db, int user, 
			int problemid) throws Exception {
		return getProblemInfo(db, user, problemid, false);
	}
	
	/**
	 * 问题权限
	 * @param db DBManager
	 * @param user int
	 * @param problemid int
	 * @param orientFlag boolean
	 * @return DemandAccess
	 * @throws Exception
	 */
	public static DemandAccess getProblemInfo(DBManager db, int user, 
			int problemid, boolean orientFlag) throws Exception {
		return getDemandInfo(db, user, problemid, pbmACL, DB_PROBLEM, ID_PROBLEM, ID_PROBLEM2, OBJTYPE_PBM, TYPENAME_PBM, STATNAME_PBM, orientFlag);
	}
	
	/**
	 * 问题权限
	 * @param db DBManager
	 * @param user int
	 * @param problemid int
	 * @return boolean
	 * @throws Exception
	 */
	public static boolean getOrientProblemInfo(DBManager db, int user, 
			int problemid) throws Exception {
		return getOrientDemandInfo(db, user, problemid, pbmACL, DB_PROBLEM, ID_PROBLEM, ID_PROBLEM2, OBJTYPE_PBM, TYPENAME_PBM, STATNAME_PBM);
	}
	//end 单条问题权限信息
	
	//begin 单条缺陷权限信息
	/**
	 * 缺陷权限
	 * @param db DBManager
	 * @param user int
	 * @param bugid int
	 * @return DemandAccess
	 * @throws Exception
	 */
	public static DemandAccess getBugInfo(DBManager db, int user, 
			int bugid) throws Exception {
		return getBugInfo(db, user, bugid, false);
	}
	
	/**
	 * 缺陷权限
	 * @param db DBManager
	 * @param user int
	 * @param bugid int
	 * @param orientFlag boolean
	 * @return DemandAccess
	 * @throws Exception
	 */
	public static DemandAccess getBugInfo(DBManager db, int user, 
			int bugid, boolean orientFlag) throws Exception {
		return getDemandInfo(db, user, bugid, bugACL, DB_BUG, ID_BUG, ID_BUG2, OBJTYPE_BUG, TYPENAME_BUG, STATNAME_BUG, orientFlag);
	}
	
	/**
	 * 缺陷权限
	 * @param db DBManager
	 * @param user int
	 * @param bugid int
	 * @return boolean
	 * @throws Exception
	 */
	public static boolean getOrientBugInfo(DBManager db, int user, 
			int bugid) throws Exception {
		return getOrientDemandInfo(db, user, bugid, bugACL, DB_BUG, ID_BUG, ID_BUG2, OBJTYPE_BUG, TYPENAME_BUG, STATNAME_BUG);
	}
	//end 单条缺陷权限信息
	
	/**
	 * 返回空列表
	 * @param db DBManager
	 * @param user int
	 * @param list List
	 * @return List
	 * @throws Exception
	 */
	public static List getUnDelChangeInfo(DBManager db, int user, 
			List list) throws Exception {
		// The result is always a new empty list, whatever list is passed in.
		return new ArrayList();
	}
	
	/**
	 * 返回空列表
	 * @param db DBManager
	 * @param user int
	 * @param list List
	 * @return List
	 * @throws Exception
	 */
	public static List getUnDelMaintainInfo(DBManager db, int user, 
			List list) throws Exception {
		return new ArrayList();
	}
	
	//begin 获取需求的流程相关公用方法
	/**
	 * 获取需求信息的已知责任人
	 * @param db DBManager
	 * @param objectId int		需求ID
	 * @param objectType String	需求流程对应objectType
	 * @return HashMap
	 * @throws Exception
	 */
	private static HashMap getExistDealer(DBManager db, int objectId,
			String objectType) throws Exception {
		HashMap demandDealers = new HashMap();
		StringBuffer sql = new StringBuffer();
		sql.append("select statid, principalid, fixflag");
		// NVL turns a principal with no user row into an empty name, so toString below does not
		// meet a null.
		sql.append(", NVL((select username from org_userinfo where userid = dmdwp_instance.principalid), '') USERNAME");
		sql.append(" from dmdwp_instance");
		sql.append(" where objecttype=").append(objectType).append(" and objectid=").append(objectId);
		log.debug(sql.toString());
		try{
			Vector v = db.executeQueryVector3(sql.toString());
			for(int i = 0; i < v.size(); i++){
				Hashtable h = (Hashtable)v.get(i);
				DemandDealer dd = new DemandDealer();
				dd.statid = Integer.parseInt(h.get("STATID").toString());
				dd.principalid = Integer.parseInt(h.get("PRINCIPALID").toString());
				dd.fixflag = Integer.parseInt(h.get("FIXFLAG").toString());
				dd.principal = h.get("USERNAME").toString();
				// Keyed by status id, so a later row with the same status replaces an earlier one.
				demandDealers.put(new Integer(dd.statid), dd);
			}
		}catch (Exception e) {
			log.error(sql.toString());
			log.error(e.getMessage());			
			throw e;
		}	
		return demandDealers;
	}

	/**
	 * 获取流程的状态变更信息
	 * @param db DBManager
	 * @param type int			需求类型
	 * @param objectType String	需求流程对应objectType
	 * @return ArrayList
	 * @throws Exception
	 */
	private static ArrayList getVariList(DBManager db, int type,
			String objectType) throws Exception {
		ArrayList variList = new ArrayList();
		StringBuffer sql = new StringBuffer();
		sql.append("select startstatid, arrivestatid");
		sql.append(" from workprocess_vari");
		sql.append(" where objectid=").append(objectType).append(" and delflag=0");//过滤已删除的流程状态
		// Transitions bound to this type are kept, and so are transitions that are bound to no
		// type at all, which then apply to every type.
		sql.append(" and (variid in (select variid from workprocess_type_vari where objectid=" + objectType + " and classid=" + type + ")");
		sql.append(" or variid not in (select variid from workprocess_type_vari where objectid=" + objectType + ") )");
		log.debug(sql.toString());
		try{
			Vector v = db.executeQueryVector3(sql.toString());
			for(int i = 0; i < v.size(); i++){
				Hashtable h = (Hashtable)v.get(i);
				DemandVari dv = new DemandVari();
				dv.startstatid = Integer.parseInt(h.get("STARTSTATID").toString());
				dv.endstatid = Integer.parseInt(h.get("ARRIVESTATID").toString());
				variList.add(dv);
			}
		}catch (Exception e) {
			log.error(sql.toString());
			log.error(e.getMessage());			
			throw e;
		}	
		return variList;
	}

	/**
	 * 获取流程的状态信息
	 * @param db DBManager
	 * @param objectType String	需求流程对应objectType
	 * @return HashMap
	 * @throws Exception
	 */
	private static HashMap getStatList(DBManager db, String objectType) throws Exception {
		HashMap statList = new HashMap();
		StringBuffer sql = new StringBuffer();
		sql.append("select statid, statname, flag");
		sql.append(" from workprocess_stat");
		sql.append(" where objectid=").append(objectType).append(" and delflag=0");//过滤已删除的流程状态
		// The sort order fixes index, which starts at 1 here. Sorting later by index therefore
		// reproduces flag, then name order.
		sql.append(" order by flag, statname");
		log.debug(sql.toString());
		try{
			int index = 1;
			Vector v = db.executeQueryVector3(sql.toString());
			for(int i = 0; i < v.size(); i++){
				Hashtable h = (Hashtable)v.get(i);
				DemandDealer dd = new DemandDealer();
				dd.statid = Integer.parseInt(h.get("STATID").toString());
				dd.statname = h.get("STATNAME").toString();
				dd.statflag = Integer.parseInt(h.get("FLAG").toString());
				dd.index = index++;
				statList.put(new Integer(dd.statid), dd);
			}
		}catch (Exception e) {
			log.error(sql.toString());
			log.error(e.getMessage());			
			throw e;
		}	
		return statList;
	}

	/**
	 * 合并需求流程状态及流程状态对应的人员信息
	 * @param dd DemandDealer	需求流程状态信息
	 * @param demandDealers HashMap		需求流程状态对应的人员信息
	 * @param statId int		流程状态ID
	 * @return DemandDealer
	 */
	private static DemandDealer combinDealer(DemandDealer dd,
			HashMap demandDealers, int statId){
		// Copies the assigned person onto dd itself, which is the shared object from the status
		// map. The map entry is therefore changed too.
		Object obj = demandDealers.get(new Integer(statId));
		if(obj != null){
			DemandDealer dealer = (DemandDealer)obj;
			dd.principal = dealer.principal;
			dd.principalid = dealer.principalid;
			dd.fixflag = dealer.fixflag;
		}
		return dd;
	}
	
	/**
	 * 取得下一节点信息
	 * @param statId 当前状态ID
	 * @param variList 状态变更列表，已使用的变更会被移除
	 * @param statSert 已访问的状态集合
	 * @return 未访问过的下一状态ID列表
	 */
	private static List getNextStat(int statId, ArrayList variList, HashSet statSert){
		List statList = new ArrayList();
		// Iterates over a copy because entries are removed from variList inside the loop, and
		// removing while indexing the same list would skip elements.
		ArrayList vl = (ArrayList)variList.clone();
		for(int i = 0; i < vl.size(); i++){
			DemandVari dv = (DemandVari)vl.get(i);
			if(dv.startstatid == statId){
				// Every transition leaving statId is consumed here, even when its target was
				// already visited, so each transition is followed at most once and the outer loop
				// always terminates.
				variList.remove(dv);
				//过滤流程环路
				Integer sid = new Integer(dv.endstatid);
				// statSert holds every state already placed, so a loop back to an earlier state
				// adds nothing.
				if(!statSert.contains(sid)){
					statList.add(sid);
					statSert.add(sid);
				}
			}
		}
		return statList;
	}
	
	/**
	 * 转换为关闭流程排列
	 * @param sl 关闭状态列表
	 * @return 按序号排序后的列表
	 */
	private static List getCloseStat(ArrayList sl){
		ArrayList statList = (ArrayList)sl.clone();
		// Sorts a copy, so the caller's list keeps its order.
		Collections.sort(statList,new MyComparator());
		return statList;
	}
	
	/**
	 * 转换为排队流程排列
	 * @param sl 排队状态列表
	 * @return 按序号排序后的列表
	 */
	private static List getQueueStat(ArrayList sl){
		ArrayList statList = (ArrayList)sl.clone();
		Collections.sort(statList,new MyComparator());
		return statList;
	}

	/**
	 * 根据需求、需求类型、需求流程等信息，整理出处理人列表
	 * @param db DBManager
	 * @param objectid int		需求id
	 * @param type int			需求类型
	 * @param defaultstatid int	需求流程判断起始点
	 * @param objectType String	需求对应的objectType
	 * @return List
	 * @throws Exception
	 */
	private static List getDemandDealerList(DBManager db, int objectid, 
			int type, int defaultstatid, String objectType) throws Exception {
		List dealerList = new ArrayList();
		try{
			//已用户原已经确定的处理人为主，如果没有则使用系统判断的下一个处理人
			HashMap demandDealers = getExistDealer(db, objectid, objectType );
			ArrayList variList = getVariList(db, type, objectType );
			HashMap statList = getStatList(db, objectType);
			ArrayList closeList = new ArrayList();
			//从默认点开始
			HashSet statSert = new HashSet();
			// Walks the workflow breadth first from defaultstatid. The start state comes first
			// whatever its flag. Each later layer's non-closing states follow, sorted by index.
			// States with statflag 2 are held back and appended at the very end. If the start
			// state is missing from statList, the result is empty. Example: A goes to B and C, B
			// goes to D (flag 2), and C goes back to A; the result is A, B, C, D.
			Object obj = statList.get(new Integer(defaultstatid));
			if(obj != null){
				dealerList.add(combinDealer((DemandDealer)obj, demandDealers, defaultstatid));
				statSert.add(new Integer(defaultstatid));
				List statTemp = getNextStat(defaultstatid, variList, statSert);
				while(statTemp.size() > 0){
					int statidtmp = defaultstatid;
					List statTmp = new ArrayList();
					ArrayList sends = new ArrayList();
					for(int i = 0; i < statTemp.size(); i++){
						//每一个节点都单独取出下一个节点，确保关闭点排列在后边
						int sid = ((Integer)statTemp.get(i)).intValue();
						// Each state's successors are collected before moving on, so closing
						// states found in any layer still end up after all the others.
						DemandDealer ddtmp = combinDealer((DemandDealer)statList.get(statTemp.get(i)), demandDealers, sid);
						statTmp.addAll(getNextStat(sid, variList, statSert));
						if(ddtmp.statflag == 2){
							closeList.add(ddtmp);
						}
						else{
							sends.add(ddtmp);
						}
					}
					// Within a layer, the non-closing states are ordered by their status index,
					// not by the order of discovery.
					dealerList.addAll(getQueueStat(sends));
					statTemp = statTmp;
				}
				dealerList.addAll(getCloseStat(closeList));
			}
		}
		catch (Exception e) {
			log.error(e.getMessage());			
			throw e;
		}
		return dealerList;
	}
	//end 获取需求的流程相关公用方法
	
	//begin 获取需求的处理人列表
	/**
	 * 获取这个变更的流程列表(服务于变更的流程显示)。
	 * @param db DBManager
	 * @param type int			变更类型
	 * @param defaultstatid int	变更流程判断起始点
	 * @return List
	 * @throws Exception
	 */
	public static List getChangeDealerList(DBManager db, int user, int objectid, 
			int type, int defaultstatid) throws Exception {
		return getDemandDealerList(db, objectid, type, defaultstatid, OBJTYPE_CHG);
	}
	
	/**
	 * 获取这个维护的流程列表(服务于维护的流程显示)。
	 * @param db DBManager
	 * @param type int			维护类型
	 * @param defaultstatid int	维护流程判断起始点
	 * @return List
	 * @throws Exception
	 */
	public static List getMaintainDealerList(DBManager db, int user, int objectid, 
			int type, int defaultstatid) throws Exception {
		return getDemandDealerList(db, objectid, type, defaultstatid, OBJTYPE_MTN);
	}
		
	/**
	 * 获取这个问题的流程列表(服务于问题的流程显示)。
	 * @param db DBManager
	 * @param type int			问题类型
	 * @param defaultstatid int	问题流程判断起始点
	 * @return List
	 * @throws Exception
	 */
	public static List getProblemDealerList(DBManager db, int user, int objectid, 
			int type, int defaultstatid) throws Exception {
		return getDemandDealerList(db, objectid, type, defaultstatid, OBJTYPE_PBM);
	}
	
	/**
	 * 获取这个缺陷的流程列表(服务于缺陷的流程显示)。
	 * @param db DBManager
	 * @param type int			缺陷类型
	 * @param defaultstatid int	缺陷流程判断起始点
	 * @return List
	 * @throws Exception
	 */
	public static List getBugDealerList(DBManager db, int user, int objectid, 
			int type, int defaultstatid) throws Exception {
		return getDemandDealerList(db, objectid, type, defaultstatid, OBJTYPE_BUG);
	}
	//end 获取需求的处理人列表
	
	//begin 常量
	private static String 
		OBJTYPE_CHG = "11",
		OBJTYPE_MTN = "12",
		OBJTYPE_BUG = "90",
		OBJTYPE_PBM = "91";
	/**
	 * These strings are spliced into SQL as column references of the demand tables. They must stay
	 * qualified with their table names for the correlated subquery to resolve.
	 */
	private static String 
		TYPENAME_CHG = "pj_change.changereason",
		STATNAME_CHG = "pj_change.changestatus",
		TYPENAME_MTN = "pj_maintain.maintaintype",
		STATNAME_MTN = "pj_maintain.status",
		TYPENAME_PBM = "pj_problem.probletype",
		STATNAME_PBM = "pj_problem.status",
		TYPENAME_BUG = "dmd_bug.bugtype",
		STATNAME_BUG = "dmd_bug.status";
	//end 常量
	
	//begin 比较器
	// 按状态序号排序
	private static class MyComparator implements Comparator {
		public int compare(Object arg0, Object arg1) {
			int result = 0;
			int flag1 = 0, flag2 = 0;
			DemandDealer d1 = (DemandDealer) arg0;
			DemandDealer d2 = (DemandDealer) arg1;
			// Ascending by index. Subtraction cannot overflow, because the indexes are small
			// positive counters.
			result = d1.index - d2.index;
			return result;
		}
	}
	//end 比较器

}
