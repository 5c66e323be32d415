/*
 * Works out which kinds of access one user has to one WBS task and returns them as a WBSAccess.
 * getAccess stores the task and user ids, then init rebuilds the result by querying tk_baseinfo
 * and tk_assignment. It also lazily loads the plan and decomposition access levels through
 * AccessChecker. Those levels are cached in fields that init clears, and both depend on projectId,
 * so init must read the task row before isLeader or getFJAcl run.
 */
package com.galnevia.process.wbs.access;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.accessctl.FunctionListItem;
import com.galnevia.business.utils.DBManager;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.collections.MapUtils;

public class WBSAccessChecker {

	private DBManager dbm = null;

	private Integer taskId = null;

	private Integer userId = null;

	private WBSAccess access = null;

	private Integer projectId = null;

	private String sequencekey = null;

	private FunctionListItem wbsPlanAcl = null;

	private FunctionListItem FJAcl = null;

	public WBSAccessChecker(DBManager dbm) {

		this.dbm = dbm;
	}

	/**
	 * The ids go into fields that init reads; the returned object stays in access until the next
	 * call replaces it.
	 */
	public WBSAccess getAccess(int taskId, int userId) throws Exception {
		this.taskId = taskId;
		this.userId = userId;
		init();
		return access;
	}

	/**
	 * Builds access for a task not yet saved: id 0, a fixed name, task metatype and leader access,
	 * with no database query.
	 */
	public WBSAccess getNewTaskAccess() throws Exception {
		this.access = new WBSAccess();
		this.access.setTaskId(0);
		this.access.setTaskName("新建任务");
		this.access.setMetaType(WBSAccess.METATYPE_TASK);
		this.access.appendAccess(WBSAccess.ACCESSTYPE_LEADER);
		return access;
	}

	private void init() throws Exception {

		access = new WBSAccess();

		// Clearing these fields stops values from an earlier call on this instance being reused,
		// since the lazy getters reload only when their field is null.
		projectId = null;
		wbsPlanAcl = null;
		FJAcl = null;

		String sql = "select base.taskid, "
				+ "base.sequencekey, base.taskname, base.metatype, base.projectid "
				+ "from tk_baseinfo base where base.delflag=0 and base.timesheetflag=0 "
				+ "and base.taskid = " + taskId;
		Vector v = dbm.executeQueryVector3(sql);
		// An empty result means the task is absent, deleted (delflag not 0) or a timesheet task;
		// the exception leaves getAccess.
		if (v.size() == 0) {
			// 该任务不存在
			throw new RuntimeException("任务不存在！");
		}
		access.setTaskId(taskId.intValue());
		// Each found task gets OTHER access, and MY or LEADER is added on top of it.
		access.appendAccess(WBSAccess.ACCESSTYPE_OTHER);
		sequencekey = "";
		if (v.size() > 0) {
			Hashtable task = (Hashtable) v.get(0);
			access.setTaskName(MapUtils.getString(task, "TASKNAME"));
			access.setMetaType(MapUtils.getInteger(task, "METATYPE"));
			sequencekey = MapUtils.getString(task, "SEQUENCEKEY");
			projectId = MapUtils.getInteger(task, "PROJECTID");
		}

		// 判断是否是正在执行的任务
		int myCount = dbm
				.executeQueryInt("select count(assign.userid) "
						+ "from tk_assignment assign where assign.taskid="
						+ taskId
						+ " and assign.submitstatus=1 "
						+ "and assign.approvalstatus=1 and assign.userid=" + userId);
		// MY and LEADER exclude each other: isLeader is consulted only when the user has no
		// submitted and approved assignment on this task.
		if (myCount > 0) {
			// 正在执行的任务
			access.appendAccess(WBSAccess.ACCESSTYPE_MY);
		} else {
			if (isLeader()) {
				// 组织者
				access.appendAccess(WBSAccess.ACCESSTYPE_LEADER);
			}
		}

		int xtCount = dbm
				.executeQueryInt("select distinct xtjh from cfg_system");
		// The XT flag is true only when the query yields exactly 1.
		access.setXT(xtCount == 1);

		// 分解权限：访问级别为2时才可分解
		if (projectId != null) {
			FunctionListItem fj = this.getFJAcl();
			if (fj != null && fj.getAccessLevel() == 2) {
				access.setFJ(true);
			} else {
				access.setFJ(false);
			}
		}
	}

	// 判断是否任务组织者：上层任务的执行人，或计划权限级别为2
	private boolean isLeader() throws Exception {

		int superTaskAssignCount = 0;
		// The superior-task query runs only when both a sequence key and a project are known;
		// otherwise the count stays 0.
		if (sequencekey.length() != 0) {
			if (projectId != null) {
				// 任务的上层任务的执行人
				String key = sequencekey.replace("'", "''");
				// A row counts when its sequencekey is a proper prefix of this task's key, e.g.
				// key "0102" matches "01" but not "0102" itself; doubled quotes keep the key
				// inside the SQL literal.
				String sql = "select count(1) from tk_assignment ta "
						+ "where ta.projectid="
						+ projectId
						+ " and ta.submitstatus=1 and ta.approvalstatus=1 "
						+ "and exists (select tb.taskid from tk_baseinfo tb where tb.projectid=ta.projectid and tb.delflag=0 "
						+ "and tb.timesheetflag=0 and tb.sequencekey=substr('"
						+ key
						+ "',1,length(tb.sequencekey)) and tb.sequencekey<>'"
						+ key
						+ "' and tb.taskid=ta.taskid) and ta.userid = " + userId;
				superTaskAssignCount = dbm.executeQueryInt(sql);
			}
		}

		if (superTaskAssignCount > 0) {
			return true;
		}

		// 计划权限级别为2
		FunctionListItem wbsPlanACL = this.getWBSPlanAcl();
		// A plan access level of exactly 2 also makes the user a leader without any superior-task
		// assignment.
		if (wbsPlanACL != null && wbsPlanACL.getAccessLevel() == 2) {
			return true;
		}
		return false;
	}

	// 判断计划权限级别是否为1
	private boolean isOther() throws Exception {
		FunctionListItem wbsPlanACL = getWBSPlanAcl();
		if (wbsPlanACL != null && wbsPlanACL.getAccessLevel() == 1) {
			return true;
		}
		return false;
	}

	private FunctionListItem getWBSPlanAcl() throws Exception {
		// Loads at most once per init, because init resets the field to null.
		if (wbsPlanAcl == null) {
			loadWbsPlanACL();
		}
		return wbsPlanAcl;
	}

	/***************************************************************************
	 * 装载WBS计划的权限
	 */
	private void loadWbsPlanACL() throws Exception {

		wbsPlanAcl = new FunctionListItem();
		wbsPlanAcl.setComponentID(40201);
		// Without a project no level is fetched, so the item keeps the level a new
		// FunctionListItem starts with.
		if (projectId != null) {
			// 取用户的访问级别
			AccessChecker ac = AccessChecker.getInstance();
			ac.setDBM(dbm);
			HashMap hash = new HashMap();
			// The project id is passed as a Long under "project", so the level is looked up for
			// this project.
			hash.put("project", new Long(projectId.intValue()));
			wbsPlanAcl.setAccessLevel(ac.getAccessLevel(userId.intValue(),
					40201, hash, false));
		}
		if (wbsPlanAcl == null) {
			wbsPlanAcl.setAccessLevel(0);
		}
	}

	private FunctionListItem getFJAcl() throws Exception {
		if (FJAcl == null) {
			loadFJACL();
		}
		return FJAcl;
	}

	/***************************************************************************
	 * 装载分解权限
	 */
	private void loadFJACL() throws Exception {

		// Mirrors loadWbsPlanACL for component 40203; init grants FJ only when this level is 2.
		FJAcl = new FunctionListItem();
		FJAcl
				.setComponentID(40203);
		if (projectId != null) {
			// 取用户的访问级别
			AccessChecker ac = AccessChecker.getInstance();
			ac.setDBM(dbm);
			HashMap hash = new HashMap();
			hash.put("project", new Long(projectId.intValue()));
			FJAcl.setAccessLevel(ac.getAccessLevel(userId.intValue(),
					40203, hash, false));
		}
		if (FJAcl == null) {
			FJAcl.setAccessLevel(0);
		}
	}

}
