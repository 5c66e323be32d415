/*
 * Builds WorkitemAccess objects from function-key access levels. The static tables map each work
 * item type code to the function keys for create, delete, attribute setting and project
 * participation. The fixed entries are extended once, at class load, from the lists EntityUtils
 * returns. The public methods look up the three work item keys in the order create, delete,
 * attribute, because the private methods read them by index 0, 1 and 2. getWorkitemList then gives
 * project-wide levels, and getWorkitemInfo adds the owner and dealer of one row.
 */
package com.galnevia.process.workitem.auth;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 任务权限控制类
 * 提供外部对任务权限及资料级权限的操作
 */
public class WorkitemAccessCtl {

	/** Logger */
	private static ILogger log = LoggerManager.getInstance().create(WorkitemAccessCtl.class.getName());

	// 任务的记录表
	private static String DB_WORKITEM = "WORKITEM_";

	// 任务 ID in table
	private static String ID_WORKITEM = "id";

	// 项目的 function 主键
	private static String COL_PROJECT = "80101";

	//新建任务不需要验证具体对象，这里先设定一个转换key
	private static String COL_WORKITEM = "-1";

	// 任务的新增权限的转换代号
	private static Hashtable ACL_WORKITEM_NEW = new Hashtable();

	// 任务的删除权限的转换代号
	private static Hashtable ACL_WORKITEM_DEL = new Hashtable();

	// 任务的属性设定权的转换代号
	private static Hashtable ACL_WORKITEM_ATTR = new Hashtable();

	// 通过任务设定参与项目权限所需的权限转换代号
	private static Hashtable ACL_PJ_WORKITEM = new Hashtable();
	
	//记录资料档-处理人的资料栏位
	private static String DEALER_WORKITEM = "assignto";

	static {
		// Project participation keys per type; getWorkitemList puts only this one key into the
		// project list.
		ACL_PJ_WORKITEM.put("10", "42403");
		ACL_PJ_WORKITEM.put("11", "42404");
		ACL_PJ_WORKITEM.put("12", "42406");
		ACL_PJ_WORKITEM.put("90", "42405");
		ACL_PJ_WORKITEM.put("91", "42402");
		ACL_PJ_WORKITEM.put("92", "42401");
		ACL_PJ_WORKITEM.put("1001", "42481");
		ACL_PJ_WORKITEM.put("1002", "42482");
		ACL_PJ_WORKITEM.put("1003", "42483");
		ACL_PJ_WORKITEM.put("1004", "42484");
		ACL_PJ_WORKITEM.put("1005", "42485");
		ACL_PJ_WORKITEM.put("1006", "42486");
		ACL_PJ_WORKITEM.put("1007", "42487");
		ACL_PJ_WORKITEM.put("1008", "42488");
		ACL_PJ_WORKITEM.put("1009", "42489");
		ACL_PJ_WORKITEM.put("1010", "42490");

		ACL_WORKITEM_NEW.put("10", "120901");
		ACL_WORKITEM_NEW.put("11", "120101");
		ACL_WORKITEM_NEW.put("12", "120301");
		ACL_WORKITEM_NEW.put("90", "120201");
		ACL_WORKITEM_NEW.put("91", "120501");
		ACL_WORKITEM_NEW.put("92", "120801");
		ACL_WORKITEM_NEW.put("1001", "121001");
		ACL_WORKITEM_NEW.put("1002", "121101");
		ACL_WORKITEM_NEW.put("1003", "121201");
		ACL_WORKITEM_NEW.put("1004", "121301");
		ACL_WORKITEM_NEW.put("1005", "121401");
		ACL_WORKITEM_NEW.put("1006", "121501");
		ACL_WORKITEM_NEW.put("1007", "121601");
		ACL_WORKITEM_NEW.put("1008", "121701");
		ACL_WORKITEM_NEW.put("1009", "121801");
		ACL_WORKITEM_NEW.put("1010", "121901");
		
		//将任务(从取得任务清单)加入到参照清单里
		List workitem = EntityUtils.getWorkitem();
		for (int i=0;i<workitem.size();i++) {
			String entityId = workitem.get(i).toString();
			//权限代号前缀 = 任务代号 - 1010 + 1219
			String group = String.valueOf((
					Integer.parseInt(entityId)-1010)+1219); //转换流水号
			// put replaces any fixed entry with the same id, so the computed key wins.
			ACL_WORKITEM_NEW.put(entityId, group+"01");  
		}
		//将V4.0 资料档任务加入到参照清单里
		List workitem4V = EntityUtils.getWorkitem4V();
		for(int i=0;i<workitem4V.size();i++){
			String workitemId = workitem4V.get(i).toString();
			// Here the id itself is the prefix; an id 1500 would give "150001".
			ACL_WORKITEM_NEW.put(workitemId, workitemId+"01");
		}
		
		// Delete keys use suffix 02 with the same fixed entries and the same two derivations as
		// create.
		ACL_WORKITEM_DEL.put("10", "120902");
		ACL_WORKITEM_DEL.put("11", "120102");
		ACL_WORKITEM_DEL.put("12", "120302");
		ACL_WORKITEM_DEL.put("90", "120202");
		ACL_WORKITEM_DEL.put("91", "120502");
		ACL_WORKITEM_DEL.put("92", "120802");
		ACL_WORKITEM_DEL.put("1001", "121002");
		ACL_WORKITEM_DEL.put("1002", "121102");
		ACL_WORKITEM_DEL.put("1003", "121202");
		ACL_WORKITEM_DEL.put("1004", "121302");
		ACL_WORKITEM_DEL.put("1005", "121402");
		ACL_WORKITEM_DEL.put("1006", "121502");
		ACL_WORKITEM_DEL.put("1007", "121602");
		ACL_WORKITEM_DEL.put("1008", "121702");
		ACL_WORKITEM_DEL.put("1009", "121802");
		ACL_WORKITEM_DEL.put("1010", "121902");
		
		//将任务(从取得任务清单)加入到参照清单里
		for (int i=0;i<workitem.size();i++) {
			String entityId = workitem.get(i).toString();
			//权限代号前缀 = 任务代号 - 1010 + 1219
			String group = String.valueOf((
					Integer.parseInt(entityId)-1010)+1219); //转换流水号
			ACL_WORKITEM_DEL.put(entityId, group+"02");  
		}
		//将V4.0 资料档任务加入到参照清单里
		for(int i=0;i<workitem4V.size();i++){
			String workitemId = workitem4V.get(i).toString();
			ACL_WORKITEM_DEL.put(workitemId, workitemId+"02");
		}

		// Attribute keys use suffix 03 with the same scheme.
		ACL_WORKITEM_ATTR.put("10", "120903");
		ACL_WORKITEM_ATTR.put("11", "120103");
		ACL_WORKITEM_ATTR.put("12", "120303");
		ACL_WORKITEM_ATTR.put("90", "120203");
		ACL_WORKITEM_ATTR.put("91", "120503");
		ACL_WORKITEM_ATTR.put("92", "120803");
		ACL_WORKITEM_ATTR.put("1001", "121003");
		ACL_WORKITEM_ATTR.put("1002", "121103");
		ACL_WORKITEM_ATTR.put("1003", "121203");
		ACL_WORKITEM_ATTR.put("1004", "121303");
		ACL_WORKITEM_ATTR.put("1005", "121403");
		ACL_WORKITEM_ATTR.put("1006", "121503");
		ACL_WORKITEM_ATTR.put("1007", "121603");
		ACL_WORKITEM_ATTR.put("1008", "121703");
		ACL_WORKITEM_ATTR.put("1009", "121803");
		ACL_WORKITEM_ATTR.put("1010", "121903");
		
		//将任务(从取得任务清单)加入到参照清单里
		for (int i=0;i<workitem.size();i++) {
			String entityId = workitem.get(i).toString();
			//权限代号前缀 = 任务代号 - 1010 + 1219
			String group = String.valueOf((
					Integer.parseInt(entityId)-1010)+1219); //转换流水号
			ACL_WORKITEM_ATTR.put(entityId, group+"03");  
		}
		//将V4.0 资料档任务加入到参照清单里
		for(int i=0;i<workitem4V.size();i++){
			String workitemId = workitem4V.get(i).toString();
			ACL_WORKITEM_ATTR.put(workitemId, workitemId+"03");
		}
	}

	/**
	 * 取得该需求级单个项目相关的任务管理权限
	 */
	private static WorkitemAccess getDemandList(DBManager dbM, int userId,
			long projectId, ArrayList workitemList, ArrayList pjAuth)
			throws Exception {
		WorkitemAccess da = new WorkitemAccess();
		int pjLevel = 0;

		try {
			AccessChecker ac = AccessChecker.getInstance();
			ac.setDBM(dbM);
			// 取得项目的参与权限
			HashMap prjList = ac.getAccessLevel(userId, pjAuth, String
					.valueOf(projectId), COL_PROJECT);
			// 取得该workitem 的 new / delete / view 权限
			HashMap wiList = ac.getAccessLevel(userId, workitemList, "",
					COL_WORKITEM);

			// 判断项目权限级别
			int pji = Integer.parseInt(pjAuth.get(0).toString());
			// If the key is not above 0, pjLevel stays 0, so setCreate and setDelete will yield 0.
			// A missing or non-numeric key throws here.
			if (pji > 0)
				pjLevel = Integer.parseInt((String) prjList.get(String
						.valueOf(pji)));
			// This must come before setCreate and setDelete, which both read pj.
			da.initProjectAccess(pjLevel);

			// 给WorkitemAccess 赋值
			da.setCreate(Integer.parseInt((String) wiList.get(workitemList
					.get(0))));
			// Passing true for isOwner makes the delete level depend only on pj being 2.
			da.setDelete(Integer.parseInt((String) wiList.get(workitemList
					.get(1))), true);
			da.setViewdetail(Integer.parseInt((String) wiList
					.get(workitemList.get(2))), false);

		} catch (Exception e) {
			// The failure is logged and rethrown, so the caller never receives a partly filled
			// object.
			log.error(e.getMessage());
			throw e;
		}

		return da;
	}

	/**
	 * 取得某个需求级workitem相关管理权限
	 */
	private static WorkitemAccess getDemandInfo(DBManager dbM, int userId,
			int wiId, ArrayList workitemList, String tableName, String level,
			int type) throws Exception {
		WorkitemAccess da = new WorkitemAccess();
		StringBuffer sbSql = new StringBuffer();
		// This builds "select owner, assignto dealer from <table> where id=<wiId>". The row's
		// OWNER and DEALER columns are read below.
		sbSql.append("select owner, ").append(DEALER_WORKITEM).append(" dealer");
		sbSql.append(" from ").append(tableName);
		sbSql.append(" where ").append(ID_WORKITEM).append("=").append(
				wiId);
		
		log.debug(sbSql.toString());

		boolean owner = false; // 判断任务拥有者
		boolean dealer = false; // 判断任务处理人

		try {
			AccessChecker ac = AccessChecker.getInstance();
			ac.setDBM(dbM);
			// 取得该workitem 的 new / delete / view 权限
			HashMap wiList = ac.getAccessLevel(userId, workitemList, "",
					COL_WORKITEM);
			// 判断拥有者/处理人
			if (tableName.length() > 0) {
				Vector vec = dbM.executeQueryVector3(sbSql.toString());
				Hashtable row;
				// If several rows match, the last row decides. With no rows, both flags stay
				// false.
				for (Iterator iter = vec.iterator(); iter.hasNext();) {
					row = (Hashtable) iter.next();
					owner = Integer.parseInt(row.get("OWNER").toString()) == userId;
					dealer = Integer.parseInt(row.get("DEALER").toString()) == userId;
				}
			}

			// 判断 delete 删除权限&view查看权限级别
			int deleteLevel = Integer.parseInt((String) wiList
					.get(workitemList.get(1)));
			int viewLevel = Integer.parseInt((String) wiList.get(workitemList
					.get(2)));

			// 给WorkitemAccess 赋值
			da.initElementAccess();
			da.setCreate(Integer.parseInt((String) wiList.get(workitemList
					.get(0))));
			// Only the owner keeps the delete level; everyone else gets 0.
			da.setDelete(deleteLevel, owner);

			//有特殊控制时，既不是拥有者又不是处理人则降为旁观者
			if (level.length() > 0 && (!owner) && (!dealer)) {
				viewLevel = 1;
			}
			// A dealer gets 2 and anyone else gets 0.
			da.setViewdetail(viewLevel, dealer);
			// This runs after setViewdetail because it copies viewdetail: an owner who is also the
			// dealer gets 2, and an owner who is not the dealer gets 0.
			da.setChgowner(owner);
			// An owner or a dealer gets set-dealer level 2; anyone else gets 0.
			da.setViewDealer(viewLevel, (owner ? owner : dealer));

		} catch (Exception e) {
			log.error(sbSql.toString());
			log.error(e.getMessage());
			throw e;
		}

		return da;
	}

	/**
	 * 取得项目中某类任务的权限
	 * 
	 * @param dbM
	 * @param userId
	 * @param projectId
	 * @param type
	 * @return
	 * @throws Exception
	 */
	public static WorkitemAccess getWorkitemList(DBManager dbM, int userId,
			long projectId, int type) throws Exception {

		// 取得workitem function 主键
		ArrayList wil = new ArrayList();
		// The insertion order is create, delete, attribute; getDemandList reads the list by index.
		wil.add(ACL_WORKITEM_NEW.get(String.valueOf(type)));
		wil.add(ACL_WORKITEM_DEL.get(String.valueOf(type)));
		wil.add(ACL_WORKITEM_ATTR.get(String.valueOf(type)));

		// 取得项目 function 主键
		ArrayList pjl = new ArrayList();
		pjl.add(ACL_PJ_WORKITEM.get(String.valueOf(type)));
		
		return getDemandList(dbM, userId, projectId, wil, pjl);
	}

	/**
	 * Passes an empty level, which turns off the downgrade of users who are neither owner nor
	 * dealer.
	 */
	public static WorkitemAccess getWorkitemInfo(DBManager dbM, int userId,
			int wiId, int type) throws Exception {
		// 取得DB名
		String tableName = EntityUtils.getTableName(type);
		// 取得workitem function 主键
		ArrayList wil = new ArrayList();
		wil.add(ACL_WORKITEM_NEW.get(String.valueOf(type)));
		wil.add(ACL_WORKITEM_DEL.get(String.valueOf(type)));
		wil.add(ACL_WORKITEM_ATTR.get(String.valueOf(type)));

		return getDemandInfo(dbM, userId, wiId, wil, tableName, "", type);
	}
	
	//level 非空时，对既不是拥有者又不是处理人的用户作特殊控制
	public static WorkitemAccess getWorkitemInfo(DBManager dbM, int userId,
			int wiId, int type, String level) throws Exception {
		// 取得DB名
		String tableName = EntityUtils.getTableName(type);
		// 取得workitem function 主键
		ArrayList wil = new ArrayList();
		wil.add(ACL_WORKITEM_NEW.get(String.valueOf(type)));
		wil.add(ACL_WORKITEM_DEL.get(String.valueOf(type)));
		wil.add(ACL_WORKITEM_ATTR.get(String.valueOf(type)));

		// A non-empty level downgrades users who are neither owner nor dealer to view level 1
		// before the view-detail and set-dealer levels are set.
		return getDemandInfo(dbM, userId, wiId, wil, tableName, level, type);
	}
}
