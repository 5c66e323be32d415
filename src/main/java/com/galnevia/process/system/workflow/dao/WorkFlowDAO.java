/*
 * Reads and writes workflow configuration for a numbered object: statuses in workprocess_stat,
 * types in workprocess, transitions in workprocess_vari with their type links in
 * workprocess_type_vari, and permission bits in workprocess_access. Every method takes the
 * caller's DBManager and builds SQL text. Result rows come back as Hashtables keyed by upper-case
 * column names and are mapped into VO objects, while writes are often collected into a statement
 * list for executeBatch. The check methods only return an error string, empty when the input
 * passes, and the caller decides whether to stop. For objects 0, 1 and 4, status names are
 * mirrored into org_functioncomponent, so updateOrgFunctionComponent has to run while the status
 * rows still exist.
 */
package com.galnevia.process.system.workflow.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.system.workflow.vo.DomainVO;
import com.galnevia.process.system.workflow.vo.StatusVO;
import com.galnevia.process.system.workflow.vo.TypeVO;
import com.galnevia.process.system.workflow.vo.VariVO;
import com.galnevia.workflow.VPStatUserUtil;
import com.galnevia.workflow.vo.StatUserDefVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 项目工作流引擎：此类负责向数据库操作数据
 */
public class WorkFlowDAO {
	/**
	 * One logger shared by all instances. Each catch block below logs the message, the exception
	 * text and the SQL held in the method's buffer at that moment, then rethrows a plain Exception
	 * that carries only the message, so callers see neither the original exception type nor its
	 * cause.
	 */
	private static ILogger log = LoggerManager.getInstance().create(
			WorkFlowDAO.class.getName());

	/**
	 * The class keeps no instance fields, so any instance behaves the same and all per-call state
	 * lives in the DBManager passed to each method.
	 */
	public WorkFlowDAO() {

	}

	// 字符串常量中的单引号转义
	private static String sqlString(String value) {
		// Doubles each single quote so the value can sit between quotes in an SQL literal; for
		// example it's becomes it''s. A null stays null, and StringBuffer.append or string
		// concatenation then writes the four letters null into the SQL.
		return value == null ? null : value.replaceAll("'", "''");
	}

	// 数值型id转换
	private static String sqlNumber(Object value) {
		// Parses the value as a long and prints it back, so only a plain decimal integer reaches
		// the SQL text; " 007 " becomes "7" and "+5" becomes "5". Any other text throws
		// NumberFormatException and a null value throws NullPointerException, which the callers'
		// catch blocks turn into a plain Exception.
		return String.valueOf(Long.parseLong(value.toString().trim()));
	}

	// 获得状态信息
	public StatusVO getStatusinfo(DBManager dm, String statid, String objectid)
			throws Exception {

		// If no row matches, this freshly constructed StatusVO is returned without any setter
		// having been called, so callers get no null to signal a missing status.
		StatusVO statvo = new StatusVO();
		StringBuffer sqlstr = new StringBuffer();
		// 获得状态信息的sql语句
		sqlstr
				.append(
						"select objectid,statid,statname,description,flag from ")
				.append(
						"workprocess_stat where delflag=0 and statid=").append(
						sqlNumber(statid)).append(" and objectid=").append(sqlNumber(objectid));
		Vector v = null;

		try {
			// The query filters on both statid and objectid, so normally at most one row comes
			// back; if several did, each pass overwrites the same VO and the last row wins.
			v = dm.executeQueryVector3(sqlstr.toString());
			for (Iterator it = v.iterator(); it.hasNext();) {
				Hashtable hash = (Hashtable) it.next();
				// A column whose key is absent from the row Hashtable makes get return null and
				// toString throw, and Integer.parseInt throws on non-numeric text; either lands in
				// the generic catch below.
				statvo
						.setDescription(hash.get("description".toUpperCase())
								.toString());
				statvo.setStatname(hash.get("statname".toUpperCase())
						.toString());
				statvo.setFlag(Integer.parseInt(hash.get("flag".toUpperCase())
						.toString()));
				statvo.setStatid(Integer.parseInt(hash.get("statid"
						.toUpperCase()).toString()));
				statvo.setObjectid(Integer.parseInt(hash.get("objectid"
						.toUpperCase()).toString()));
			}
		} catch (SQLException e) {
			log.error("getStatusinfo() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sqlstr);
			throw new Exception(e.getMessage());

		} catch (Exception e) {
			log.error("getStatusinfo() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sqlstr);
			throw new Exception(e.getMessage());
		}

		return statvo;
	}

	/**
	 * 验证状态
	 * 
	 * @param dm
	 *            连接数据库管理者
	 * @param statvo
	 *            需要添加的信息类
	 * @throws Exception
	 *             抛出异常
	 * @return 错误信息，验证通过时为空串
	 */
	public String checkAddStat(DBManager dm, StatusVO statvo) throws Exception {
		// Returns "" when the status may be saved, otherwise the first rule it breaks; only
		// objects 0, 1 and 4 are checked at all, so any other objectid always passes.
		StringBuffer sqlstr = new StringBuffer();
		String errorinfo = "";
		int count = 0;
		// These three objects are the ones whose statuses are mirrored into org_functioncomponent
		// by addStatusinfo, which is why they alone get the limit and name checks.
		if (statvo.getObjectid() == 0 || statvo.getObjectid() == 1
				|| statvo.getObjectid() == 4) {
			sqlstr = new StringBuffer();
			sqlstr.append("select count(*) from workprocess_stat where objectid = ");
			sqlstr.append(statvo.getObjectid()).append(" and delflag = 0");
			// Counts every live status of the object, whatever statvo.getStatid() holds, so the
			// limit test gives the same answer for a new status and for an edit.
			count = dm.executeQueryInt(sqlstr.toString());
			// With 19 live statuses the count is 19 and the save goes on; with 20 it returns the
			// limit message before the name check runs.
			if (count >= 20) {
				errorinfo = "状态最多可配置20个";
				return errorinfo;
			}

			sqlstr = new StringBuffer();
			sqlstr.append("select count(*) from workprocess_stat where objectid = ");
			sqlstr.append(statvo.getObjectid()).append("and STATNAME='");
			sqlstr.append(sqlString(statvo.getStatname())).append("'");
			// Excluding the status's own id lets an edit keep its current name; a new status
			// arrives with a negative id from addStatusinfo's convention, so no existing row is
			// excluded. Example: editing statid 7 named Open counts only other live rows named
			// Open.
			sqlstr.append(" and STATID!=").append(statvo.getStatid());
			sqlstr.append(" and delflag = 0");

			count = dm.executeQueryInt(sqlstr.toString());
			if (count > 0) {
				errorinfo = "状态名称不能重复";
				return errorinfo;
			}
		}

		return errorinfo;
	}

	// 添加或更新状态信息到数据表中
	public void addStatusinfo(DBManager dm, StatusVO statvo,
			StatUserDefVO statUserDef, int loginid) throws Exception {

		// Statements for the status rows, the component rename and the responsible users are
		// gathered here and sent in one executeBatch call near the end.
		ArrayList sqllist = new ArrayList();
		StringBuffer sqlstr = new StringBuffer();
		try {
			String statusidtmp;
			List sqllisttmp = new ArrayList();
			boolean bworkitem = false;
			// The object id is turned into a string and parsed back only to feed the two
			// EntityUtils tests; if either says the object is a work item, responsible-user rows
			// are written too.
			statusidtmp = String.valueOf(statvo.getObjectid());
			if (EntityUtils.isWorkitemObject(Integer.parseInt(statusidtmp))
					|| EntityUtils.isWorkItem4vn(Integer.parseInt(statusidtmp))) {
				bworkitem = true;
			}

			// 添加新状态
			if (statvo.getStatid() < 0) {
				// The new id is drawn from the UIDGenerator sequence keyed "statid", the same key
				// addTypeinfo and addVariinfo use for their own ids.
				long keyID = new UIDGenerator().getNewID(dm, "statid");
				sqlstr = new StringBuffer();
				sqlstr.append(
						"insert into workprocess_stat "
								+ "(statid,statname,description,flag,objectid,delflag)")
						.append(" values(").append(keyID).append(",'");

				sqlstr
						.append(sqlString(statvo.getStatname()))
						.append("','")
						.append(sqlString(statvo.getDescription()))
						.append("',")
						.append(statvo.getFlag())
						.append(",")
						.append(statvo.getObjectid())
						.append(",0)");
				// Queued rather than run, so the insert, the component rename and the
				// responsible-user rows reach the database together in the batch.
				sqllist.add(sqlstr.toString());
				
				if (statvo.getObjectid() == 0 || statvo.getObjectid() == 1
						|| statvo.getObjectid() == 4) {
					// Component type is objectid + 3 for objects 0 and 1 (giving 3 and 4) and 10
					// for object 4; the same mapping appears in the edit branch, getDomainInfoTree
					// and updateOrgFunctionComponent, so all of them must change together.
					int componentType = 0;
					String componentidHeader = "";
					String sequenceKeyHeader = "";
					if (statvo.getObjectid() == 4) {
						componentType = 10;
					} else {
						componentType = statvo.getObjectid() + 3;
					}
					if (statvo.getObjectid() == 0) {
						sequenceKeyHeader = "31501";
					} else if (statvo.getObjectid() == 1) {
						sequenceKeyHeader = "451";
					} else {
						sequenceKeyHeader = "a51";
					}
					// Picks the placeholder component of this type whose name starts with 未定义 and
					// whose sequencekey has the object's prefix, taking the lowest sequencekey;
					// the inner query sorts and the outer rownum <= 1 keeps only the first sorted
					// row.
					String componentName = dm.executeQueryString("select ComponentName from (select ComponentName from org_functioncomponent "
							+ "where delflag = 0 "
							+ " and ComponentType="
							+ componentType
							+ " and sequencekey like '"
							+ sequenceKeyHeader
							+ "%'"
							+ " and ComponentName like '" + "未定义" + "%' order by sequencekey)"
							+ " where rownum <= 1");

					// Component ids of mirrored statuses are the header followed by two
					// characters, so the like pattern header + "__" below matches, for example,
					// 41503 under header 415 but neither 415 itself nor 415033.
					if (statvo.getObjectid() == 0) {
						componentidHeader = "308";
					}
					if (statvo.getObjectid() == 1) {
						componentidHeader = "415";
					}
					if (statvo.getObjectid() == 4) {
						componentidHeader = "1015";
					}
					// Renames the chosen placeholder to the new status name, so the placeholder
					// pool shrinks by one for every new status; updateOrgFunctionComponent renames
					// it back when the status goes away.
					sqllist.add("update org_functioncomponent set ComponentName = '"
								+ sqlString(statvo.getStatname())
								+ "' where delflag = 0 and ComponentType="
								+ componentType
								+ " and ComponentName = '"
								+ sqlString(componentName)
								+ "' "
								+ "and componentid like '"
								+ componentidHeader + "__'");
				}

				// Responsible-user statements for the new status are built by VPStatUserUtil with
				// the freshly generated id cast to int, and join the same batch as the insert.
				if (bworkitem) {
					// 添加进状态责任人表当中
					VPStatUserUtil statuserutil = new VPStatUserUtil(dm,
							loginid);
					sqllisttmp = statuserutil.addStatUser(
							statvo.getObjectid(), (int) keyID, statUserDef);
					sqllist.addAll(sqllisttmp);
				}
			} else {
				
				// 修改状态
				if (statvo.getObjectid() == 0 || statvo.getObjectid() == 1
						|| statvo.getObjectid() == 4) {

					// Same component type and id header mapping as the insert branch above.
					int componentType = 0;
					String componentidHeader = "";
					if (statvo.getObjectid() == 4) {
						componentType = 10;
					} else {
						componentType = statvo.getObjectid() + 3;
					}
					if (statvo.getObjectid() == 0) {
						componentidHeader = "308";
					}
					if (statvo.getObjectid() == 1) {
						componentidHeader = "415";
					}
					if (statvo.getObjectid() == 4) {
						componentidHeader = "1015";
					}
					// 更新功能组件名称
					sqllist.add("update org_functioncomponent set ComponentName = '"
								+ sqlString(statvo.getStatname())
								+ "' where delflag = 0 and ComponentType="
								+ componentType
								+ " and componentid like '"
								+ componentidHeader
								+ "__' "
								+ " and ComponentName = (select statname from workprocess_stat where objectid="
								+ statvo.getObjectid()
								+ " and statid = "
								+ statvo.getStatid() + ")");
					
					log.error("update org_functioncomponent set ComponentName = '"
								+ statvo.getStatname()
								+ "' where delflag = 0 and ComponentType="
								+ componentType
								+ " and componentid like '"
								+ componentidHeader
								+ "__' "
								+ " and ComponentName = (select statname from workprocess_stat where objectid="
								+ statvo.getObjectid()
								+ " and statid = "
								+ statvo.getStatid() + ")");
				}

				// Edits touch name, description and flag only; objectid and statid identify the
				// row and are never changed here.
				sqlstr = new StringBuffer();
				sqlstr.append("update workprocess_stat set ").append(
						" statname='" + sqlString(statvo.getStatname()) + "',").append(
						" description='" + sqlString(statvo.getDescription()) + "',")
						.append(" flag=" + statvo.getFlag()).append(
								" where objectid=" + statvo.getObjectid()
										+ " and statid=" + statvo.getStatid());
				sqllist.add(sqlstr.toString());

				// 验证是否对状态名修改，若是，则更新表单字段
				String oldstatname = dm
						.executeQueryString("select statname from workprocess_stat where objectid="
								+ statvo.getObjectid()
								+ " and statid="
								+ statvo.getStatid());
				// Only a real rename rewrites entity_stat_form, whose rows refer to the status by
				// name rather than by id; an unchanged name adds no statement.
				if (!oldstatname.equals(statvo.getStatname())) {
					sqlstr = new StringBuffer();
					sqlstr.append("update entity_stat_form set ").append(
							" statname='" + sqlString(statvo.getStatname()) + "'").append(
							" where entityid = " + statvo.getObjectid())
							.append(" and statname = '" + sqlString(oldstatname) + "'");
					sqllist.add(sqlstr.toString());
				}

				if (bworkitem) {
					// 状态责任人
					VPStatUserUtil statuserutil = new VPStatUserUtil(dm,
							loginid);
					StatUserDefVO vo = statuserutil.getStatUser(statvo
							.getObjectid(), statvo.getStatid());
					// A returned VO with statid 0 is taken to mean no responsible-user record
					// exists yet, so one is added; otherwise the existing record is updated with
					// statUserDef.
					if (vo.getStatid() == 0) {
						sqllisttmp = statuserutil.addStatUser(statvo
								.getObjectid(), statvo.getStatid(), statUserDef);
					} else {
						sqllisttmp = statuserutil.uptStatUser(statvo
								.getObjectid(), statvo.getStatid(), statUserDef);

					}
					sqllist.addAll(sqllisttmp);
				}
			}
			// 执行
			dm.executeBatch(sqllist);
			// 流程类型的状态切换按状态名找目标状态（变更、维护、发布），改名后随之改名
			dm.update("update cfg_procconvert set objectname=? where relatedobject in (11,12,119) and relatedobject=? and tempconvertid=?",
					statvo.getStatname(), new Integer(statvo.getObjectid()), new Integer(statvo.getStatid()));
		} catch (SQLException e) {
			log.error("addStatusinfo() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sqlstr);
			throw new Exception(e.getMessage());

		} catch (Exception e) {
			log.error("addStatusinfo() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sqlstr);
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 验证状态
	 * 
	 * @param dbm
	 *            连接数据库管理者
	 * @param objectid
	 *            对象id
	 * @param list
	 *            进行判断的数据
	 * @throws Exception
	 *             抛出异常
	 * @return 错误信息，验证通过时为空串
	 */
	public String checkDelStat(DBManager dbm, int objectid, ArrayList list)
			throws Exception {
		// Returns "" when none of the given statuses is in use, otherwise the in-use message. The
		// list must hold at least one id, because the ids are joined into an IN list.
		StringBuffer sqlstr = new StringBuffer();
		String errorinfo = ""; // 返回信息
		String condition = ""; // 取得delsatus中的statid
		int count = 0;

		// Each id is normalized through sqlNumber and joined with commas; for example ["12", "
		// 15"] gives "12,15".
		for (int i = 0; i < list.size(); i++) {
			if (condition.equals("")) {
				condition = sqlNumber(list.get(i));
			} else {
				condition = condition + "," + sqlNumber(list.get(i));
			}
		}

		// Each branch counts, among the given live statuses, those still referenced by a live row
		// of the object's own table; for objects 0, 1 and 4 the row in pj_baseinfo must also have
		// the same type as the object.
		if (objectid == 0 || objectid == 1 || objectid == 4) {
			// 验证项目当中是否有在用
			sqlstr.append(
					"select count(*) from workprocess_stat ws where objectid=")
					.append(objectid).append(" and ws.statid in (").append(
							condition).append(")");
			sqlstr
					.append(
							" and exists (select pb.currentstatus from pj_baseinfo pb where pb.delflag = 0 and pb.type = ws.objectid and pb.currentstatus = ws.statid) and ws.delflag = 0");
			count = dbm.executeQueryInt(sqlstr.toString());
		} else if (objectid == 9) {
			// 验证合同当中是否有在用
			sqlstr = new StringBuffer();
			sqlstr.append(
					"select count(*) from workprocess_stat ws where objectid=")
					.append(objectid).append(" and ws.statid in (").append(
							condition).append(")");
			sqlstr
					.append(
							" and exists (select pb.finstatus from fin_cbs_baseinfo pb where pb.delflag = 0 and pb.finstatus = ws.statid) and ws.delflag = 0");
			count = dbm.executeQueryInt(sqlstr.toString());
		} else if (objectid == 11) {
			// 验证变更当中是否有在用
			sqlstr = new StringBuffer();
			sqlstr.append(
					"select count(*) from workprocess_stat ws where objectid=")
					.append(objectid).append(" and ws.statid in (").append(
							condition).append(")");
			sqlstr
					.append(
							" and exists (select pb.changestatus from pj_change pb where pb.delflag = 0 and pb.changestatus = ws.statid) and ws.delflag = 0");
			count = dbm.executeQueryInt(sqlstr.toString());
		} else if (objectid == 12) {
			// 验证维护当中是否有在用
			sqlstr = new StringBuffer();
			sqlstr.append(
					"select count(*) from workprocess_stat ws where objectid=")
					.append(objectid).append(" and ws.statid in (").append(
							condition).append(")");
			sqlstr
					.append(
							" and exists (select pb.status from pj_maintain pb where pb.delflag = 0 and pb.status = ws.statid) and ws.delflag = 0");
			count = dbm.executeQueryInt(sqlstr.toString());
		} else if (objectid == 90) {
			// 验证缺陷当中是否有在用
			sqlstr = new StringBuffer();
			sqlstr.append(
					"select count(*) from workprocess_stat ws where objectid=")
					.append(objectid).append(" and ws.statid in (").append(
							condition).append(")");
			sqlstr
					.append(
							" and exists (select pb.status from dmd_bug pb where pb.delflag = 0 and pb.status = ws.statid) and ws.delflag = 0");
			count = dbm.executeQueryInt(sqlstr.toString());
		} else if (objectid == 91) {
			// 验证问题当中是否有在用
			sqlstr = new StringBuffer();
			sqlstr.append(
					"select count(*) from workprocess_stat ws where objectid=")
					.append(objectid).append(" and ws.statid in (").append(
							condition).append(")");
			sqlstr
					.append(
							" and exists (select pb.status from pj_problem pb where pb.delflag = 0 and pb.status = ws.statid) and ws.delflag = 0");
			count = dbm.executeQueryInt(sqlstr.toString());
		}

		// An objectid outside 0, 1, 4, 9, 11, 12, 90 and 91 runs no query, so count stays 0 and
		// the deletion is always allowed.
		if (count > 0) {
			errorinfo = "此状态正在使用中，不能删除";
			return errorinfo;
		}

		return errorinfo;
	}

	// 删除所选择的状态及其状态责任人
	public void delStatus(DBManager dm, ArrayList statusidarray,
			String statusid, int loginid) throws Exception {
		// Despite its name, statusid here holds the object id: it is the first argument of
		// delStatUser and fills objectid in the delete below, while statusidarray holds the status
		// ids to remove.
		StringBuffer sqlstr = new StringBuffer();
		int delusersql = 0;
		String sqlstatusid = "";
		ArrayList sqlusers = new ArrayList();
		VPStatUserUtil statuserutil = new VPStatUserUtil(dm, loginid);

		try {

			// For each status the id is added to the IN list and the responsible-user delete SQL
			// is fetched from VPStatUserUtil; only the statement at index delusersql, which stays
			// 0, is kept.
			for (int i = 0; i < statusidarray.size(); i++) {
				if (sqlstatusid.equals("")) {
					sqlstatusid = sqlNumber(statusidarray.get(i));
				} else {
					sqlstatusid = sqlstatusid + ","
							+ sqlNumber(statusidarray.get(i));
				}

				List userdef = statuserutil
						.delStatUser(Integer.parseInt(statusid),
								Integer.parseInt(statusidarray.get(i)
										.toString()));
				sqlusers.add(userdef.get(delusersql).toString());
			}
			// 删除状态
			sqlstr = new StringBuffer();
			// Removes the rows outright instead of setting delflag; any component renaming by
			// updateOrgFunctionComponent has to happen before this, since its subquery reads these
			// rows.
			sqlstr.append("delete workprocess_stat where objectid=").append(
					sqlNumber(statusid)).append(" and statid in (").append(sqlstatusid)
					.append(")");
			dm.delete(sqlstr.toString());

			// 删除每个状态的责任人
			for (int i = 0; i < sqlusers.size(); i++) {
				dm.delete(sqlusers.get(i).toString());
			}

		} catch (SQLException e) {
			log.error("delStatus() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sqlstr);
			throw new Exception(e.getMessage());

		} catch (Exception e) {
			log.error("delStatus() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sqlstr);
			throw new Exception(e.getMessage());
		}
	}

	// 获得类别信息
	public TypeVO getTypeinfo(DBManager dm, String classid, String objectid)
			throws Exception {

		// As with getStatusinfo, no matching row returns an unfilled TypeVO and several rows would
		// leave the last one's values.
		TypeVO typevo = new TypeVO();
		StringBuffer sqlstr = new StringBuffer();
		// 获得工作流类别信息的sql语句
		sqlstr
				.append("select objectid,classid,classname,description,defaultstatid, nvl((select option1 from object_option where objectid=workprocess.objectid and classid=workprocess.classid),0) option1 ")
				.append(" from workprocess where delflag=0 and classid=")
				.append(sqlNumber(classid)).append(" and objectid=").append(sqlNumber(objectid));
		Vector v = null;

		try {
			v = dm.executeQueryVector3(sqlstr.toString());
			for (Iterator it = v.iterator(); it.hasNext();) {
				Hashtable hash = (Hashtable) it.next();
				typevo.setDescription(hash.get("description".toUpperCase())
						.toString());
				typevo.setClassname(hash.get("classname".toUpperCase())
						.toString());
				typevo.setDefaultstatid(Integer.parseInt(hash.get(
						"defaultstatid".toUpperCase()).toString()));
				typevo.setClassid(Integer.parseInt(hash.get("classid"
						.toUpperCase()).toString()));
				typevo.setObjectid(Integer.parseInt(hash.get("objectid"
						.toUpperCase()).toString()));
				typevo.setPhasemutual(Integer.parseInt(hash.get("option1"
						.toUpperCase()).toString()));
			}
		} catch (SQLException e) {
			log.error("getTypeinfo() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sqlstr);
			throw new Exception(e.getMessage());

		} catch (Exception e) {
			log.error("getTypeinfo() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sqlstr);
			throw new Exception(e.getMessage());
		}

		return typevo;
	}

	// 添加或更新类别信息到数据表中

	public void addTypeinfo(DBManager dm, TypeVO typevo) throws Exception {
		StringBuffer sqlstr = new StringBuffer();
		try {

			// Stays 0 on the edit path; it is only read when a new class is inserted, where it
			// becomes the classid of both new rows.
			long keyID = 0;
			// 添加新类别
			if (typevo.getClassid() == 0) {
				keyID = new UIDGenerator().getNewID(dm, "statid");
				sqlstr = new StringBuffer();
				sqlstr.append(
						"insert into workprocess "
								+ "(classid,classname,description,defaultstatid,objectid,delflag)")
						.append(" values(").append(keyID).append(",'");
				sqlstr
						.append(sqlString(typevo.getClassname()))
						.append("','")
						.append(sqlString(typevo.getDescription()))
						.append("',")
						.append(typevo.getDefaultstatid())
						.append(",")
						.append(typevo.getObjectid())
						.append(",0)");
			} else {
				// 修改类别
				sqlstr = new StringBuffer();
				sqlstr.append("update workprocess set ").append(
						" classname='" + sqlString(typevo.getClassname()) + "',").append(
						" description='" + sqlString(typevo.getDescription()) + "',")
						.append(
								" defaultstatid=" + typevo.getDefaultstatid())
						.append(
								" where objectid=" + typevo.getObjectid()
										+ " and classid=" + typevo.getClassid());
			}

			// dm.insert is used for both the insert and the update statement built above.
			dm.insert(sqlstr.toString());

			// 保存类别选项
			if (typevo.getObjectid() == 21 || typevo.getObjectid() == 22
					|| typevo.getObjectid() == 23) {
				sqlstr = new StringBuffer();
				// New types get an option row keyed by the generated id; edits update the existing
				// row, and if none exists the update changes no rows and none is created.
				if (typevo.getClassid() == 0) {
					sqlstr
							.append(
									"insert into object_option(objectid,classid,option1) values(")
							.append(typevo.getObjectid()).append(",").append(
									keyID).append(",").append(
									typevo.getPhasemutual()).append(")");
				} else {
					sqlstr.append("update object_option set option1=").append(
							typevo.getPhasemutual()).append(
							" where objectid=" + typevo.getObjectid()).append(
							" and classid=" + typevo.getClassid());
				}
				dm.insert(sqlstr.toString());
			}

		} catch (SQLException e) {
			log.error("addTypeinfo() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sqlstr);
			throw new Exception(e.getMessage());

		} catch (Exception e) {
			log.error("addTypeinfo() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sqlstr);
			throw new Exception(e.getMessage());
		}
	}

	// 验证类型
	public String checkDelType(DBManager dbm, int objectid, ArrayList list)
			throws Exception {
		// Same shape as checkDelStat, but each branch tests the given type ids against the class
		// column of the object's table instead of the status column, and returns the same message
		// text.
		StringBuffer sqlstr = new StringBuffer();
		String errorinfo = ""; // 返回信息
		String condition = ""; // 取得要删除的classid
		int count = 0;

		// Ids pass through sqlNumber and are joined with commas, so the list must not be empty.
		for (int i = 0; i < list.size(); i++) {
			if (condition.equals("")) {
				condition = sqlNumber(list.get(i));
			} else {
				condition = condition + "," + sqlNumber(list.get(i));
			}
		}

		// For objects 0, 1 and 4 a class counts as in use when a live pj_baseinfo row of the same
		// type stores it in projectstatusid.
		if (objectid == 0 || objectid == 1 || objectid == 4) {
			// 验证项目当中是否有在用
			sqlstr.append(
					"select count(*) from workprocess ws where objectid=")
					.append(objectid).append(" and ws.classid in (").append(
							condition).append(")");
			sqlstr
					.append(
							" and exists (select pb.projectstatusid from pj_baseinfo pb where pb.delflag = 0 and pb.type = ws.objectid and pb.projectstatusid = ws.classid) and ws.delflag = 0");
			count = dbm.executeQueryInt(sqlstr.toString());
		} else if (objectid == 9) {
			// 验证合同当中是否有在用
			sqlstr = new StringBuffer();
			sqlstr.append(
					"select count(*) from workprocess ws where objectid=")
					.append(objectid).append(" and ws.classid in (").append(
							condition).append(")");
			sqlstr
					.append(
							" and exists (select pb.contractsortid from fin_cbs_baseinfo pb where pb.delflag = 0 and pb.contractsortid = ws.classid) and ws.delflag = 0");
			count = dbm.executeQueryInt(sqlstr.toString());
		} else if (objectid == 11) {
			// 验证变更当中是否有在用
			sqlstr = new StringBuffer();
			sqlstr.append(
					"select count(*) from workprocess ws where objectid=")
					.append(objectid).append(" and ws.classid in (").append(
							condition).append(")");
			sqlstr
					.append(
							" and exists (select pb.changereason from pj_change pb where pb.delflag = 0 and pb.changereason = ws.classid) and ws.delflag = 0");
			count = dbm.executeQueryInt(sqlstr.toString());
		} else if (objectid == 12) {
			// 验证维护当中是否有在用
			sqlstr = new StringBuffer();
			sqlstr.append(
					"select count(*) from workprocess ws where objectid=")
					.append(objectid).append(" and ws.classid in (").append(
							condition).append(")");
			sqlstr
					.append(
							" and exists (select pb.maintaintype from pj_maintain pb where pb.delflag = 0 and pb.maintaintype = ws.classid) and ws.delflag = 0");
			count = dbm.executeQueryInt(sqlstr.toString());
		} else if (objectid == 90) {
			// 验证缺陷当中是否有在用
			sqlstr = new StringBuffer();
			sqlstr.append(
					"select count(*) from workprocess ws where objectid=")
					.append(objectid).append(" and ws.classid in (").append(
							condition).append(")");
			sqlstr
					.append(
							" and exists (select pb.bugtype from dmd_bug pb where pb.delflag = 0 and pb.bugtype = ws.classid) and ws.delflag = 0");
			count = dbm.executeQueryInt(sqlstr.toString());
		} else if (objectid == 91) {
			// 验证问题当中是否有在用
			sqlstr = new StringBuffer();
			sqlstr.append(
					"select count(*) from workprocess ws where objectid=")
					.append(objectid).append(" and ws.classid in (").append(
							condition).append(")");
			sqlstr
					.append(
							" and exists (select pb.probletype from pj_problem pb where pb.delflag = 0 and pb.probletype = ws.classid) and ws.delflag = 0");
			count = dbm.executeQueryInt(sqlstr.toString());
		}

		// Objects outside the listed branches run no query, so count stays 0 and "" is returned.
		if (count > 0) {
			errorinfo = "此状态正在使用中，不能删除";
			return errorinfo;
		}

		return errorinfo;
	}

	// 删除所选择的类别及其类别选项

	public void delType(DBManager dm, ArrayList classidarray, int objectid)
			throws Exception {
		StringBuffer sqlstr = new StringBuffer();
		ArrayList sqllist = new ArrayList();

		try {
			String sqltypeid = "";

			for (int i = 0; i < classidarray.size(); i++) {
				if (sqltypeid.equals("")) {
					sqltypeid = sqlNumber(classidarray.get(i));
				} else {
					sqltypeid = sqltypeid + ","
							+ sqlNumber(classidarray.get(i));
				}
			}

			// 删除类型
			sqlstr.append("delete workprocess where objectid=")
					.append(objectid).append(" and classid in (").append(
							sqltypeid).append(")");
			// Types and their option rows are deleted in one batch, so the two statements reach
			// the database together.
			sqllist.add(sqlstr.toString());

			// 同时删除类别选项
			sqllist.add("delete object_option where objectid=" + objectid
					+ " and classid in (" + sqltypeid + ")");
			dm.executeBatch(sqllist);

		} catch (SQLException e) {
			log.error("delType() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sqlstr);
			throw new Exception(e.getMessage());

		} catch (Exception e) {
			log.error("delType() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sqlstr);
			throw new Exception(e.getMessage());
		}
	}

	// 获得工作流状态的信息列表
	public ArrayList getStatuslist(DBManager dm, String objectid)
			throws Exception {

		// Returns one StatusVO per live status of the object, ordered by statid; an object with
		// none gives an empty list, not null.
		ArrayList statlist = new ArrayList();

		// objectid为3时使用objectid为1的状态
		if (objectid.equals("3")) {
			objectid = "1";
		}

		StringBuffer sqlstr = new StringBuffer();
		// 获得工作流状态信息的sql语句
		sqlstr
				.append(
						"select objectid,statid,statname,description,flag from ")
				.append(
						"workprocess_stat where delflag=0 and objectid=")
				.append(sqlNumber(objectid)).append(" order by statid");
		Vector v = null;

		try {
			v = dm.executeQueryVector3(sqlstr.toString());

			for (Iterator it = v.iterator(); it.hasNext();) {
				StatusVO statvo = new StatusVO();
				Hashtable hash = (Hashtable) it.next();
				statvo
						.setDescription(hash.get("description".toUpperCase())
								.toString());
				statvo.setStatname(hash.get("statname".toUpperCase())
						.toString());
				statvo.setFlag(Integer.parseInt(hash.get("flag".toUpperCase())
						.toString()));
				statvo.setStatid(Integer.parseInt(hash.get("statid"
						.toUpperCase()).toString()));
				statvo.setObjectid(Integer.parseInt(hash.get("objectid"
						.toUpperCase()).toString()));

				statlist.add(statvo);
			}
		} catch (SQLException e) {
			log.error("getStatuslist() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sqlstr);
			throw new Exception(e.getMessage());

		} catch (Exception e) {
			log.error("getStatuslist() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sqlstr);
			throw new Exception(e.getMessage());
		}

		return statlist;
	}

	// 获得已关闭状态的id字符串
	public String getCloseStatuslist(DBManager dm) throws Exception {
		// The list starts with -100 so the result is never empty and can be placed inside an IN
		// (...) list as it is; for example statuses 501 and 507 with flag 2 give "-100,501,507".
		String statidstr = "-100";

		StringBuffer sqlstr = new StringBuffer();
		// 获得工作流状态信息的sql语句
		sqlstr.append(
				"select objectid,statid,statname,description,flag from ")
				.append("workprocess_stat where delflag=0 and objectid>499 ")
				.append("order by statid");

		try {
			for (Iterator it = dm.executeQueryVector3(sqlstr.toString())
					.iterator(); it.hasNext();) {
				Hashtable hash = (Hashtable) it.next();
				if (Integer.parseInt(hash.get("flag".toUpperCase()).toString()) == 2) {
					statidstr = statidstr
							+ ","
							+ hash.get("statid".toUpperCase()).toString();
				}
			}
		} catch (SQLException e) {
			log.error("getCloseStatuslist() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sqlstr);
			throw new Exception(e.getMessage());

		} catch (Exception e) {
			log.error("getCloseStatuslist() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sqlstr);
			throw new Exception(e.getMessage());
		}

		return statidstr;
	}

	// 获得工作流类别的信息列表
	public ArrayList getTypelist(DBManager dm, String objectid)
			throws Exception {

		// Like getStatuslist, maps object 3 to object 1 and returns an empty list when there are
		// no live types.
		ArrayList typelist = new ArrayList();

		// objectid为3时使用objectid为1的类别
		if (objectid.equals("3")) {
			objectid = "1";
		}

		StringBuffer sqlstr = new StringBuffer();
		// 获得类别信息的sql语句
		sqlstr
				.append(
						"select w.objectid,w.classid,w.classname,w.description,w.defaultstatid,")
				.append(
						"(select ws.statname from workprocess_stat ws where ws.objectid=w.objectid and ws.statid=w.defaultstatid) statname ")
				.append(
						"from workprocess w where w.delflag=0 and w.objectid=")
				.append(sqlNumber(objectid)).append(" order by w.classid");
		Vector v = null;

		try {
			v = dm.executeQueryVector3(sqlstr.toString());

			for (Iterator it = v.iterator(); it.hasNext();) {
				TypeVO typevo = new TypeVO();
				Hashtable hash = (Hashtable) it.next();
				typevo
						.setDescription(hash.get("description".toUpperCase())
								.toString());
				typevo
						.setClassname(hash.get("classname".toUpperCase())
								.toString());
				typevo.setDefaultstatid(Integer.parseInt(hash.get(
						"defaultstatid".toUpperCase()).toString()));
				typevo.setClassid(Integer.parseInt(hash.get("classid"
						.toUpperCase()).toString()));
				typevo.setObjectid(Integer.parseInt(hash.get("objectid"
						.toUpperCase()).toString()));
				typevo.setStatusName(hash.get("statname".toUpperCase())
						.toString());

				typelist.add(typevo);
			}
		} catch (SQLException e) {
			log.error("getTypelist() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sqlstr);
			throw new Exception(e.getMessage());

		} catch (Exception e) {
			log.error("getTypelist() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sqlstr);
			throw new Exception(e.getMessage());
		}

		return typelist;
	}

	// 获得工作流激活状态的信息列表
	public ArrayList getStartStatuslist(DBManager dm, String objectid)
			throws Exception {

		// Unlike getStatuslist, there is no 3-to-1 remapping here, and only statuses with flag 1
		// are returned.
		ArrayList statlist = new ArrayList();
		StringBuffer sqlstr = new StringBuffer();
		// 获得工作流状态信息的sql语句
		sqlstr
				.append(
						"select objectid,statid,statname,description,flag from ")
				.append(
						"workprocess_stat where flag=1 and delflag=0 and objectid=")
				.append(sqlNumber(objectid)).append(" order by statid");
		Vector v = null;

		try {
			v = dm.executeQueryVector3(sqlstr.toString());

			for (Iterator it = v.iterator(); it.hasNext();) {
				StatusVO statvo = new StatusVO();
				Hashtable hash = (Hashtable) it.next();
				statvo
						.setDescription(hash.get("description".toUpperCase())
								.toString());
				statvo.setStatname(hash.get("statname".toUpperCase())
						.toString());
				statvo.setFlag(Integer.parseInt(hash.get("flag".toUpperCase())
						.toString()));
				statvo.setStatid(Integer.parseInt(hash.get("statid"
						.toUpperCase()).toString()));
				statvo.setObjectid(Integer.parseInt(hash.get("objectid"
						.toUpperCase()).toString()));

				statlist.add(statvo);
			}
		} catch (SQLException e) {
			// Both log lines here carry the label getStatuslist although they come from
			// getStartStatuslist, so search logs under that name.
			log.error("getStatuslist() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sqlstr);
			throw new Exception(e.getMessage());

		} catch (Exception e) {
			log.error("getStatuslist() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sqlstr);
			throw new Exception(e.getMessage());
		}

		return statlist;
	}

	// 获得工作流转变信息的信息列表
	public ArrayList getVarilist(DBManager dm, String objectid)
			throws Exception {

		ArrayList varilist = new ArrayList();
		StringBuffer sqlstr = new StringBuffer();
		// 获得工作流转变信息的sql语句
		sqlstr
				.append("select objectid,variid,variname,startstatid,arrivestatid,description,")
				.append(
						"(select statname from workprocess_stat where objectid=")
				.append(sqlNumber(objectid)).append(
						" and statid=workprocess_vari.startstatid) startstatname,")
				.append(
						"(select statname from workprocess_stat where objectid=")
				.append(sqlNumber(objectid)).append(
						" and statid=workprocess_vari.arrivestatid) arrivestatname")
				.append(" from workprocess_vari where delflag=0 and objectid=")
				.append(sqlNumber(objectid)).append(" order by variname");
		Vector v = null;

		try {
			v = dm.executeQueryVector3(sqlstr.toString());

			for (Iterator it = v.iterator(); it.hasNext();) {
				VariVO varivo = new VariVO();
				Hashtable hash = (Hashtable) it.next();
				varivo
						.setDescription(hash.get("description".toUpperCase())
								.toString());
				varivo.setVariname(hash.get("variname".toUpperCase())
						.toString());
				varivo.setStartstatid(Integer.parseInt(hash.get(
						"startstatid".toUpperCase()).toString()));
				varivo.setArrivestatid(Integer.parseInt(hash.get(
						"arrivestatid".toUpperCase()).toString()));
				varivo.setVariid(Integer.parseInt(hash.get("variid"
						.toUpperCase()).toString()));
				varivo.setObjectid(Integer.parseInt(hash.get("objectid"
						.toUpperCase()).toString()));
				varivo.setStartstatName(hash.get("startstatname".toUpperCase())
						.toString());
				varivo
						.setArrivestatName(hash.get("arrivestatname"
								.toUpperCase()).toString());

				// For each transition, getVariTypelist runs twice: once for class names
				// (typeOrName 1) to build the display text and once for class ids (typeOrName 0)
				// for the typelist, so N transitions cost 2N extra queries.
				ArrayList typeNames = getVariTypelist(dm, objectid, varivo.getVariid(), 1);
				String tmpstr = "";
				if(typeNames != null){
					for (int i = 0; i < typeNames.size(); i++) {
						// Joins names with commas and no spaces; classes named A and B give "A,B",
						// and a transition with no linked types gives "".
						if(tmpstr.equals("")){
							tmpstr = typeNames.get(i).toString();
						}else{
							tmpstr += ","+typeNames.get(i).toString();
						}
					}
				}
				varivo.setTypelist(getVariTypelist(dm, objectid, varivo.getVariid(), 0));
				varivo.setTypeName(tmpstr);
				varilist.add(varivo);
			}
		} catch (SQLException e) {
			log.error("getTypelist() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sqlstr);
			throw new Exception(e.getMessage());

		} catch (Exception e) {
			log.error("getTypelist() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sqlstr);
			throw new Exception(e.getMessage());
		}

		return varilist;
	}

	// 获得工作流转变的信息中的类型列表
	public ArrayList getVariTypelist(DBManager dm, String objectid, int variid,
			int typeOrName) throws Exception {

		// Returns Strings only: class ids when typeOrName is 0 and class names for any other
		// value, both ordered by classid.
		ArrayList varilist = new ArrayList();
		StringBuffer sqlstr = new StringBuffer();
		// 获得工作流转变信息的sql语句
		sqlstr.append("select classid,")
				.append("(select classname from workprocess where objectid=")
				.append(sqlNumber(objectid)).append(" and classid=workprocess_type_vari.classid) classname")
				.append(
						" from workprocess_type_vari where objectid=").append(
						sqlNumber(objectid)).append(" and variid=").append(variid)
				.append(" order by classid");
		Vector v = null;

		try {
			v = dm.executeQueryVector3(sqlstr.toString());

			for (Iterator it = v.iterator(); it.hasNext();) {
				Hashtable hash = (Hashtable) it.next();
				if (typeOrName == 0) {
					varilist.add(hash.get("classid".toUpperCase()).toString());
				} else {
					varilist.add(hash.get("classname".toUpperCase())
							.toString());
				}
			}
		} catch (SQLException e) {
			log.error("getVariTypelist() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sqlstr);
			throw new Exception(e.getMessage());

		} catch (Exception e) {
			log.error("getVariTypelist() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sqlstr);
			throw new Exception(e.getMessage());
		}

		return varilist;
	}

	// 获得工作流转变的信息
	public VariVO getVariinfo(DBManager dm, String variid, String objectid)
			throws Exception {

		VariVO variinfo = new VariVO();
		StringBuffer sqlstr = new StringBuffer();
		// 获得工作流转变信息的sql语句
		sqlstr
				.append(
						"select w.objectid,w.variid,w.variname,w.startstatid,w.arrivestatid,w.description,")
				.append(
						"(select ws.statname from workprocess_stat ws where ws.objectid=w.objectid and ws.statid=w.startstatid) startstatname,")
				.append(
						"(select ws.statname from workprocess_stat ws where ws.objectid=w.objectid and ws.statid=w.arrivestatid) arrivestatname,variAction")
				.append(
						" from workprocess_vari w where w.delflag=0 and objectid=")
				.append(sqlNumber(objectid)).append(" and w.variid=").append(sqlNumber(variid));
		Vector v = null;
		try {
			v = dm.executeQueryVector3(sqlstr.toString());
			for (Iterator it = v.iterator(); it.hasNext();) {
				Hashtable hash = (Hashtable) it.next();
				variinfo
						.setDescription(hash.get("description".toUpperCase())
								.toString());
				variinfo
						.setVariname(hash.get("variname".toUpperCase())
								.toString());
				variinfo.setStartstatid(Integer.parseInt(hash.get(
						"startstatid".toUpperCase()).toString()));
				variinfo.setArrivestatid(Integer.parseInt(hash.get(
						"arrivestatid".toUpperCase()).toString()));
				variinfo.setVariid(Integer.parseInt(hash.get("variid"
						.toUpperCase()).toString()));
				variinfo.setObjectid(Integer.parseInt(hash.get("objectid"
						.toUpperCase()).toString()));
				variinfo.setStartstatName(hash.get("startstatname".toUpperCase())
						.toString());
				variinfo
						.setArrivestatName(hash.get("arrivestatname"
								.toUpperCase()).toString());
				variinfo.setVariAction(hash.get("variAction".toUpperCase()).toString());

				// The type id list is read with the objectid taken from the row itself; the loop
				// runs at most once in practice because objectid and variid pick a single
				// transition.
				variinfo
						.setTypelist(getVariTypelist(dm, hash.get(
								"objectid".toUpperCase()).toString(), variinfo
								.getVariid(), 0));
			}
		} catch (SQLException e) {
			log.error("getVariinfo() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sqlstr);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getVariinfo() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sqlstr);
			throw new Exception(e.getMessage());
		}
		return variinfo;
	}

	// 添加或更新转变信息到数据表中
	public void addVariinfo(DBManager dm, VariVO varivo) throws Exception {
		StringBuffer sqlstr = new StringBuffer();
		ArrayList sqllist = new ArrayList();

		try {
			// 添加新变化
			if (varivo.getVariid() == 0) {
				long keyID = new UIDGenerator().getNewID(dm, "statid");
				sqlstr = new StringBuffer();
				sqlstr
						.append("insert into workprocess_vari "
								+ "(objectid,variid,variname,description,startstatid,arrivestatid,variAction,delflag)")
						.append(" values(").append(varivo.getObjectid() + ",")
						.append(keyID).append(",'").append(
								sqlString(varivo.getVariname())).append("','").append(
								sqlString(varivo.getDescription())).append("',").append(
								varivo.getStartstatid()).append(",").append(
								varivo.getArrivestatid()).append(",'").append(
								sqlString(varivo.getVariAction())).append("',0)");
				sqllist.add(sqlstr.toString());

				// One link row per entry of getTypelist(), each id normalized by sqlNumber; an
				// empty typelist leaves the transition without linked types.
				for (int i = 0; i < varivo.getTypelist().size(); i++) {
					sqlstr = new StringBuffer();
					sqlstr
							.append("insert into workprocess_type_vari(objectid,variid,classid) values(")
							.append(varivo.getObjectid()).append(",").append(
									keyID).append(",").append(
									sqlNumber(varivo.getTypelist().get(i)) + ")");
					sqllist.add(sqlstr.toString());
				}
			} else {
				// 修改变化
				sqlstr = new StringBuffer();
				sqlstr.append("update workprocess_vari set ").append(
						" variname='" + sqlString(varivo.getVariname()) + "',").append(
						" description='" + sqlString(varivo.getDescription()) + "',")
						.append(
								" startstatid=" + varivo.getStartstatid() + ",")
						.append(
								" arrivestatid=" + varivo.getArrivestatid()
										+ ",").append(
								" variAction='" + sqlString(varivo.getVariAction()) + "'")
						.append(" where objectid=").append(
								varivo.getObjectid()).append(
								" and variid=" + varivo.getVariid());
				sqllist.add(sqlstr.toString());

				// The edit path replaces the whole link set: the delete is queued before the
				// inserts so the batch first clears old links and then writes the new ones;
				// reversed, the new rows would be deleted as well.
				sqllist
						.add("delete workprocess_type_vari where objectid="
								+ varivo.getObjectid() + " and variid="
								+ varivo.getVariid());
				for (int i = 0; i < varivo.getTypelist().size(); i++) {
					sqlstr = new StringBuffer();
					sqlstr
							.append("insert into workprocess_type_vari(objectid,variid,classid) values(")
							.append(varivo.getObjectid()).append(",").append(
									varivo.getVariid()).append(",").append(
									sqlNumber(varivo.getTypelist().get(i)) + ")");
					sqllist.add(sqlstr.toString());
				}
			}

			// Transition row and link rows go to the database together in one executeBatch call.
			dm.executeBatch(sqllist);
		} catch (SQLException e) {
			log.error("addVariinfo() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sqlstr);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("addVariinfo() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sqlstr);
			throw new Exception(e.getMessage());
		}
	}

	// 删除所选择的转变及其关联类型
	public void delVari(DBManager dm, ArrayList varialist, String objectid)
			throws Exception {
		// This buffer is never filled, so the sql part of the log lines below is always empty.
		StringBuffer sqlstr = new StringBuffer();

		try {
			String sqlvariid = "";

			// Ids are normalized by sqlNumber and joined with commas; the list must hold at least
			// one id for the IN clause.
			for (int i = 0; i < varialist.size(); i++) {
				if (sqlvariid.equals("")) {
					sqlvariid = sqlNumber(varialist.get(i));
				} else {
					sqlvariid = sqlvariid + ","
							+ sqlNumber(varialist.get(i));
				}
			}
			// 执行
			ArrayList sql = new ArrayList();
			// 删除变化
			sql.add("delete workprocess_vari where objectid=" + sqlNumber(objectid)
					+ " and variid in (" + sqlvariid + ")");
			// 删除变化关联类型
			sql.add("delete workprocess_type_vari where objectid=" + sqlNumber(objectid)
					+ " and variid in (" + sqlvariid + ")");
			dm.executeBatch(sql);

		} catch (SQLException e) {
			log.error("delVari() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sqlstr);
			throw new Exception(e.getMessage());

		} catch (Exception e) {
			log.error("delVari() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sqlstr);
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 获取一个对象的权限域信息（详细信息）
	 * 
	 * @param dbm
	 *            数据库管理者
	 * @param accessid
	 *            权限id
	 * @param entityid
	 *            权限域所属对象的id
	 * @throws Exception
	 *             抛出异常
	 * @return 权限域的内容信息
	 */
	public HashMap getDomainAccessLevel(DBManager dbm, int accessid,
			int entityid) throws Exception {
		// Maps domainid to flag, both as strings; if the same domainid appears twice the later row
		// overwrites the earlier one. accesstype is selected but not used.
		HashMap hm = new HashMap();
		StringBuffer sqlstr = new StringBuffer();
		sqlstr
				.append(
						"select domainid,accesstype,accessid,flag from workprocess_access where accessid=")
				.append(accessid).append(" and objectid=").append(entityid);
		Vector v = null;
		try {
			// Every failure, SQL or not, is logged with its message only and rethrown as a plain
			// Exception.
			v = dbm.executeQueryVector3(sqlstr.toString());
			for (Iterator it = v.iterator(); it.hasNext();) {
				Hashtable hash = (Hashtable) it.next();
				hm.put(hash.get("domainid".toUpperCase()).toString(), hash
						.get("flag".toUpperCase()).toString());
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new Exception(e.getMessage());
		}
		return hm;
	}

	/**
	 * 获取列表结构权限域的序列码
	 * 
	 * @param dbm
	 *            数据库管理者
	 * @param entityid
	 *            权限域所属对象id
	 * @throws Exception
	 *             抛出异常
	 * @return 权限域的列表
	 */
	public ArrayList getSequencekeyList(DBManager dbm, int entityid)
			throws Exception {
		// Returns sequence keys as strings in ascending order; an object with no form_domain rows
		// gives an empty list.
		ArrayList al = new ArrayList();
		StringBuffer sqlstr = new StringBuffer();
		sqlstr.append(
				"select domainid,sequencekey from form_domain where objectid=")
				.append(entityid).append(" order by sequencekey");
		Vector v = null;
		try {
			v = dbm.executeQueryVector3(sqlstr.toString());
			for (Iterator it = v.iterator(); it.hasNext();) {
				Hashtable hash = (Hashtable) it.next();
				al.add(hash.get("SEQUENCEKEY").toString());
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new Exception(e.getMessage());
		}
		return al;
	}

	// 通过obiectid获取domaininfo
	public DomainVO getDomainInfoTree(DBManager dm, int obiectid,
			String objectname) throws Exception {

		// domainvo becomes a synthetic root with id 0; every node found below is collected in
		// arrlist and assigned to its allChild field at the end.
		DomainVO domainvo = new DomainVO();
		ArrayList arrlist = new ArrayList();
		StringBuffer sqlstr = new StringBuffer();
		// Object 9 reads component type 7, limited to component 701 and its direct children, in
		// one query.
		if (obiectid == 9) {
			sqlstr
					.append(
							"select a.componentid domainid,sequencekey,a.componentname domainname,0 baseflag,1 ctlflag,a.parentcomponentid parentdomainid from org_functioncomponent a")
					.append(
							" where componenttype=7 and (ComponentID=701 or parentcomponentid=701) and delflag=0 order by sequencekey");
		} else if (obiectid == 0) {
			// Objects 0, 1 and 4 read only top-level components (parentcomponentid 0) and leave
			// out the header id and the header + two-character ids, which are the components
			// addStatusinfo renames to status names.
			sqlstr
			.append("select a.componentid domainid,sequencekey,a.componentname domainname,0 baseflag,1 ctlflag,a.parentcomponentid parentdomainid from org_functioncomponent a")
			.append(" where componenttype=3 and delflag=0 and componentid not like '308__' and componentid!=308 and parentcomponentid=0 order by sequencekey");
		} else if (obiectid == 1) {
			sqlstr
					.append(
							"select a.componentid domainid,sequencekey,a.componentname domainname,0 baseflag,1 ctlflag,a.parentcomponentid parentdomainid from org_functioncomponent a")
					.append(
							" where componenttype=4 and delflag=0 and componentid not like '415__' and componentid!=415 and parentcomponentid=0 order by sequencekey");
		} else if (obiectid == 4) {
			sqlstr
					.append(
							"select a.componentid domainid,sequencekey,a.componentname domainname,0 baseflag,1 ctlflag,a.parentcomponentid parentdomainid from org_functioncomponent a")
					.append(
							" where componenttype=10 and delflag=0 and componentid not like '1015__' and componentid!=1015 and parentcomponentid=0 order by sequencekey");
		} else {
			// Any other object is read from form_domain, with parentdomainid fixed at 0 so all of
			// its rows sit directly under the root.
			sqlstr
					.append(
							"select domainid,sequencekey,domainname,baseflag,ctlflag,0 parentdomainid from form_domain where objectid=")
					.append(obiectid).append(" order by  sequencekey");
		}
		Vector v = null;
		try {
			v = dm.executeQueryVector3(sqlstr.toString());
			for (Iterator it = v.iterator(); it.hasNext();) {
				Hashtable hash = (Hashtable) it.next();
				// A component is skipped only when global_allcomponentid contains its id and
				// global_componentid does not; ids missing from both lists are kept. Example: an
				// id in the all-list but not the enabled list is left out.
				if (obiectid == 0 || obiectid == 1 || obiectid == 4 || obiectid == 9) {
					if (GlobalVariable.global_componentid.contains(hash
							.get("DOMAINID").toString())
							|| !GlobalVariable.global_allcomponentid
									.contains(hash.get("DOMAINID").toString())) {
					} else {
						continue;
					}
				}
				DomainVO node = new DomainVO();
				node.setDomainid(Integer.parseInt(hash.get("domainid"
						.toUpperCase()).toString()));
				node.setDomainname(hash.get("domainname".toUpperCase())
						.toString());
				node.setSequencekey(hash.get("SEQUENCEKEY".toUpperCase())
						.toString());
				node.setParentdomainid(Integer.parseInt(hash.get(
						"parentdomainid".toUpperCase()).toString()));
				node.setBaseflag(Integer.parseInt(hash.get("baseflag"
						.toUpperCase()).toString()));
				node.setCtlflag(Integer.parseInt(hash.get("ctlflag"
						.toUpperCase()).toString()));

				// Every node is tagged with the requested object id, including the child and
				// grandchild nodes added below.
				node.setObjectid(obiectid);
				arrlist.add(node);

				// For objects 0, 1 and 4 the tree goes two levels deeper: children of each kept
				// top-level component, then children of each kept child, each level costing one
				// query per parent.
				if (obiectid == 0 || obiectid == 1 || obiectid == 4) {
					// The component type for child queries follows the same mapping as the
					// top-level query: 0 gives 3, 1 gives 4 and 4 gives 10.
					String obiectidtmp = "";
					if (obiectid == 0) {
						obiectidtmp = "3";
					}
					if (obiectid == 1) {
						obiectidtmp = "4";
					}
					if (obiectid == 4) {
						obiectidtmp = "10";
					}

					Vector v1 = dm
							.executeQueryVector3("select a.componentid domainid,sequencekey,a.componentname domainname,0 baseflag,1 ctlflag,a.parentcomponentid parentdomainid from org_functioncomponent a"
									+ " where componenttype="
									+ obiectidtmp
									+ " and delflag=0 and parentcomponentid="
									+ hash.get("domainid".toUpperCase())
									+ " order by sequencekey");
					// Nodes are appended depth first, so the flat list reads parent, its first
					// child, that child's children, its next child, and so on; components below
					// the grandchild level are not loaded.
					for (int i = 0; i < v1.size(); i++) {
						Hashtable hash1 = (Hashtable) v1.get(i);
						if (GlobalVariable.global_componentid.contains(hash1
								.get("DOMAINID").toString())
								|| !GlobalVariable.global_allcomponentid
										.contains(hash1.get("DOMAINID")
												.toString())) {
						} else {
							// A child the filter rejects is skipped together with its own
							// children, since the grandchild query for it is never run.
							continue;
						}

						node = new DomainVO();
						node.setDomainid(Integer.parseInt(hash1.get(
								"domainid".toUpperCase()).toString()));
						node.setDomainname(hash1.get("domainname".toUpperCase())
								.toString());
						node.setSequencekey(hash1.get("SEQUENCEKEY"
								.toUpperCase()).toString());
						node.setParentdomainid(Integer.parseInt(hash1.get(
								"parentdomainid".toUpperCase()).toString()));
						node.setBaseflag(Integer.parseInt(hash1.get("baseflag"
								.toUpperCase()).toString()));
						node.setCtlflag(Integer.parseInt(hash1.get("ctlflag"
								.toUpperCase()).toString()));

						node.setObjectid(obiectid);
						arrlist.add(node);
						Vector v2 = dm
								.executeQueryVector3("select a.componentid domainid,sequencekey,a.componentname domainname,0 baseflag,1 ctlflag,a.parentcomponentid parentdomainid from org_functioncomponent a"
										+ " where componenttype="
										+ obiectidtmp
										+ " and delflag=0 and parentcomponentid="
										+ hash1.get("domainid".toUpperCase())
										+ " order by sequencekey");
						for (int j = 0; j < v2.size(); j++) {
							Hashtable hash2 = (Hashtable) v2.get(j);
							if (GlobalVariable.global_componentid.contains(hash2
									.get("DOMAINID").toString())
									|| !GlobalVariable.global_allcomponentid
											.contains(hash2.get("DOMAINID")
													.toString())) {
							} else {
								continue;
							}

							node = new DomainVO();
							node.setDomainid(Integer.parseInt(hash2.get(
									"domainid".toUpperCase()).toString()));
							node.setDomainname(hash2.get("domainname"
									.toUpperCase()).toString());
							node.setSequencekey(hash2.get("SEQUENCEKEY"
									.toUpperCase()).toString());
							node.setParentdomainid(Integer.parseInt(hash2
									.get("parentdomainid".toUpperCase())
									.toString()));
							node.setBaseflag(Integer.parseInt(hash2.get(
									"baseflag".toUpperCase()).toString()));
							node.setCtlflag(Integer.parseInt(hash2.get("ctlflag"
									.toUpperCase()).toString()));

							node.setObjectid(obiectid);
							arrlist.add(node);
						}
					}
				}

			}

			// The root uses the caller's objectname and ids 0 for itself and its parent; the real
			// nodes are all in allChild, without separate child lists per node.
			domainvo.setDomainid(0);
			domainvo.setDomainname(objectname);
			domainvo.setParentdomainid(0);
			domainvo.allChild = arrlist;
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new Exception(e.getMessage());
		}
		return domainvo;
	}

	// 保存访问控制的权限位到数据表中

	public void addDomainInfo(DBManager dm, ArrayList arlist, String objectid,
			String accessid) throws Exception {
		// Statements run in one batch: first the delete of every existing bit for this object and
		// access id, then one insert per DomainVO, so the saved set replaces the old one.
		ArrayList editList = new ArrayList();
		StringBuffer sqlstr = new StringBuffer();
		try {
			// An empty list is rejected before anything is deleted, so the stored bits stay as
			// they were.
			if (arlist.isEmpty()) {
				throw new Exception("访问控制最少需要设置一个权限位");
			}

			// 执行增加权限的一些处理
			sqlstr
					.append("delete workprocess_access where objectid="
							+ sqlNumber(objectid) + " and accessid=" + sqlNumber(accessid));
			editList.add(sqlstr.toString());

			for (int i = 0; i < arlist.size(); i++) {
				DomainVO vo = (DomainVO) arlist.get(i);
				// accesstype is 0 only when accessid is exactly the string "1" and 1 for any other
				// value; flag takes each VO's baseflag.
				if (accessid.equals("1")) {
					sqlstr = new StringBuffer();
					sqlstr
							.append("insert into workprocess_access (objectid,accesstype,accessid,domainid,flag) values(")
							.append(sqlNumber(objectid)).append(",0,").append(sqlNumber(accessid))
							.append(",").append(vo.getDomainid()).append(",")
							.append(vo.getBaseflag()).append(")");
					editList.add(sqlstr.toString());
				} else {
					sqlstr = new StringBuffer();
					sqlstr
							.append("insert into workprocess_access (objectid,accesstype,accessid,domainid,flag) values(")
							.append(sqlNumber(objectid)).append(",1,").append(sqlNumber(accessid))
							.append(",").append(vo.getDomainid()).append(",")
							.append(vo.getBaseflag()).append(")");
					editList.add(sqlstr.toString());
				}
			}

			dm.executeBatch(editList);
		} catch (SQLException e) {
			// The log labels here read addStatusinfo although they come from addDomainInfo, so
			// search logs under that name.
			log.error("addStatusinfo() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sqlstr);
			throw new Exception(e.getMessage());

		} catch (Exception e) {
			log.error("addStatusinfo() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sqlstr);
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Renames the components tied to the given statuses back to placeholder names, one update per
	 * status. It only acts for object "0", "1" or "4" and must run before those statuses are
	 * deleted.
	 */
	public void updateOrgFunctionComponent(DBManager dm, ArrayList statidArray, String objectid)
			throws Exception {
		
		String componentType = "";
		String componentidHeader = "";
		
		// The same object-to-type and id-header mapping as in addStatusinfo, here held as strings
		// because they are concatenated straight into the SQL.
		if((objectid!=null) && (objectid.equals("0"))){
			componentType = "3";
			componentidHeader="308";
		}
		if((objectid!=null) && (objectid.equals("1"))){
			componentType = "4";
			componentidHeader="415";
		}
		if((objectid!=null) && (objectid.equals("4"))){
			componentType = "10";
			componentidHeader="1015";
		}
		
		StringBuffer sqlstr = new StringBuffer();
		// Any objectid other than "0", "1" or "4", including null, leaves componentType empty, and
		// the method returns without touching the database.
		if(!componentType.equals("")){ 
			
			for (int i = 0; i < statidArray.size(); i++) {
				sqlstr = new StringBuffer();
				// Each element is cast to String, so the list must hold strings; the id still goes
				// through sqlNumber before reaching the SQL.
				String statid = (String)statidArray.get(i);
				// Gives the component back to the placeholder pool by renaming it to 未定义 followed
				// by componentid minus the id header times 100, so 41503 becomes 未定义3. The subquery reads the status name
				// from a row with delflag=0, so this has to run before that status row is deleted
				// or changes. Otherwise nothing matches and the name is left as it is.
				sqlstr.append("update org_functioncomponent set componentname='未定义'||(componentid-" + componentidHeader + "00) ")
				.append("where componenttype=" + componentType + " and componentname=(select statname from workprocess_stat ")
				.append("where statid=" + sqlNumber(statid) +" and delflag=0 and objectid="+objectid+") and delflag=0 ")
				.append("and componentid like '" + componentidHeader + "__'");
				try {
					// The full statement is logged at info level before it runs, and each status
					// is updated on its own, so statuses earlier in the list stay renamed if a
					// later update fails.
					log.info("-------"+sqlstr);
					dm.update(sqlstr.toString());
				} catch (SQLException e) {
					log.error("updateOrgFunctionComponent() [message]:"
							+ e.getMessage() + " [String]:" + e.toString()
							+ " [sql]:" + sqlstr);
					throw new Exception(e.getMessage());
				}
			}
		}
	
		
	}

}
