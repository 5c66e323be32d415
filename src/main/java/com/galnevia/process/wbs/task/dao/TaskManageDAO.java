package com.galnevia.process.wbs.task.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.wbs.phase.dao.PhaseManageDAO;
import com.galnevia.process.wbs.project.vo.ProjectVO;
import com.galnevia.process.wbs.task.vo.ResqTKAssigmentVO;
import com.galnevia.process.wbs.task.vo.ResqTaskInfoVO;
import com.galnevia.process.wbs.task.vo.TaskCharacVO;
import com.galnevia.process.wbs.task.vo.TaskInfoVO;
import com.galnevia.process.wbs.task.vo.TkAssignmentVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 任务管理：任务列表、任务信息、任务特征、任务资源分配
 */
public class TaskManageDAO {
	private static ILogger log = LoggerManager.getInstance().create(TaskManageDAO.class.getName());

	/**
	 * 取得项目计划的全部任务（timesheetflag=0，按sequencekey排序）
	 */
	public ArrayList getTaskList(DBManager dbm, long projectId) throws Exception {
		ArrayList list = new ArrayList();
		// 我的任务树的“资源”（remark：分配的人员）与“已报工时”（comparedworkload：已提交的工时及加班，小时）
		Vector v = dbm.executeQueryVector3("select a.*,NVL((select username from org_userinfo b where b.userid=a.inchargepersonid),'') username,"
				+ "NVL((select sum(NVL(d.manhour,0)+NVL(d.manovertime,0)) from wk_timesheet t,wk_timesheetdetail d"
				+ " where t.timesheetid=d.timesheetid and t.taskid=a.taskid and d.submitstate=1),0) reportedwork"
				+ " from tk_baseinfo a where a.delflag=0 and a.timesheetflag=0 and a.projectid=? order by a.sequencekey", projectId);
		// Builds a map from task id to a comma-joined string of assigned user names; because the
		// query sorts by username, each string is in alphabetical order, e.g. userA and userB on
		// task 7 give "userA,userB".
		HashMap names = new HashMap();
		Vector r = dbm.executeQueryVector3("select a.taskid,b.username from tk_assignment a,org_userinfo b"
				+ " where a.userid=b.userid and a.projectid=? order by b.username", projectId);
		for (Iterator i = r.iterator(); i.hasNext();) {
			Hashtable h = (Hashtable) i.next();
			Long taskId = new Long((long) toDouble(h.get("TASKID")));
			// The first row for a task stores the bare name, and each later row appends "," plus
			// its name.
			names.put(taskId, names.containsKey(taskId) ? names.get(taskId) + "," + str(h, "USERNAME") : str(h, "USERNAME"));
		}
		for (Iterator i = v.iterator(); i.hasNext();) {
			Hashtable h = (Hashtable) i.next();
			TaskInfoVO info = toTaskInfo(h);
			// REPORTEDWORK is copied as the query sums it, with no unit conversion here.
			info.comparedworkload = toDouble(h.get("REPORTEDWORK"));
			// Tasks with no assignment rows get an empty remark rather than null.
			info.remark = names.containsKey(new Long(info.taskID)) ? (String) names.get(new Long(info.taskID)) : "";
			list.add(info);
		}
		return list;
	}

	/**
	 * 取得项目的全部任务（flag不另作筛选）
	 */
	public ArrayList getTaskList(DBManager dbm, long projectId, String flag) throws Exception {
		// The flag argument is ignored; this overload returns exactly what the two-argument
		// version returns.
		return getTaskList(dbm, projectId);
	}

	/**
	 * 取得一个任务的信息，任务不存在时返回空对象
	 */
	public TaskInfoVO getTaskInfo(DBManager dbm, long taskId, long projectId) throws Exception {
		// Matching on both taskid and projectid means that a task id from another project yields
		// no row.
		Vector v = dbm.executeQueryVector3("select a.*,NVL((select username from org_userinfo b where b.userid=a.inchargepersonid),'') username"
				+ " from tk_baseinfo a where a.taskid=? and a.projectid=?", taskId, projectId);
		// With no matching row, a freshly constructed TaskInfoVO comes back instead of null, so
		// callers never get null from this method.
		if (v.size() == 0) {
			return new TaskInfoVO();
		}
		// Only the first row is mapped; any further rows are ignored.
		return toTaskInfo((Hashtable) v.get(0));
	}

	/**
	 * 取得项目中所有任务的父任务ID
	 */
	public HashMap getTaskParentID(DBManager dbm, long projectId) throws Exception {
		// Delegates to ResqTaskDAO with the same DBManager.
		return new ResqTaskDAO().getTaskParentID(dbm, projectId);
	}

	/**
	 * 取得项目名称、类型、上级项目
	 */
	public ProjectVO getProjectName(DBManager dbm, long projectId) {
		// Delegates to PhaseManageDAO; unlike most methods here, it declares no checked exception.
		return new PhaseManageDAO().getProjectName(dbm, projectId);
	}

	/**
	 * 任务已有的特征数
	 */
	public int getCharacNumber(DBManager dbm, int taskId, int projectId) throws Exception {
		// Counts the tk_taskcharac rows for the task and project pair, so a task with no
		// characteristics gives 0.
		return dbm.executeQueryInt("select count(*) from tk_taskcharac where taskid=? and projectid=?", taskId, projectId);
	}

	/**
	 * 增加任务特征的SQL
	 */
	public List addTaskCharac(DBManager dbm, ArrayList characList) {
		// Only builds the insert statements; the caller must execute the returned list.
		List sqls = new ArrayList();
		// A null or empty list yields an empty result rather than an exception.
		for (int i = 0; characList != null && i < characList.size(); i++) {
			TaskCharacVO vo = (TaskCharacVO) characList.get(i);
			// A null or empty date becomes the SQL literal null; otherwise the text T is wrapped
			// as to_date('T','yyyy-mm-dd'), so it must follow that pattern.
			String date = (vo.getDateTimeValue() == null || vo.getDateTimeValue().equals("")) ? "null"
					: "to_date(" + quote(vo.getDateTimeValue()) + ",'yyyy-mm-dd')";
			// Values are joined into the SQL text: strings go through quote, which doubles single
			// quotes, numbers are appended in their toString form, and modifydate takes the
			// database's sysdate.
			sqls.add("insert into tk_taskcharac(taskid,projectid,characid,stringvalue,intvalue,datetimevalue,characvalueid,modifydate,modifyperson,remark) values("
					+ vo.getTaskID() + "," + vo.getProjectID() + "," + vo.getCharacID() + "," + quote(vo.getStringValue()) + ","
					+ vo.getIntValue() + "," + date + "," + quote(vo.getCharacValueID()) + ",sysdate," + vo.getModifyPersonID() + ",'')");
		}
		return sqls;
	}

	/**
	 * 修改任务特征的SQL（删除任务的全部特征值后重新插入，未提交的特征如未勾选的多选即被清空）
	 */
	public List changeTaskCharac(DBManager dbm, ArrayList characList) {
		List sqls = new ArrayList();
		if (characList != null && characList.size() > 0) {
			// The delete uses the first element's task id only, so every element must belong to
			// that task; it is placed first in the list so the inserts that follow are not wiped.
			sqls.add("delete from tk_taskcharac where taskid=" + ((TaskCharacVO) characList.get(0)).getTaskID());
		}
		// A null or empty list returns no statements at all, so the existing characteristics stay
		// in place.
		sqls.addAll(addTaskCharac(dbm, characList));
		return sqls;
	}

	/**
	 * 取得任务的资源分配（负责人在前）
	 */
	public ArrayList getAssignmentList(DBManager dbm, int taskId) throws Exception {
		ArrayList list = new ArrayList();
		// The incharge subquery counts 1 when the assigned user is the task's inchargepersonid, so
		// sorting it in descending order puts the person in charge first, and the rest follow by
		// assignmentid.
		Vector v = dbm.executeQueryVector3("select a.userid,a.loadrate,b.username,b.employeecode,"
				+ "(select count(*) from tk_baseinfo t where t.taskid=a.taskid and t.inchargepersonid=a.userid) incharge"
				+ " from tk_assignment a,org_userinfo b where a.userid=b.userid and a.taskid=? order by incharge desc,a.assignmentid", taskId);
		for (Iterator i = v.iterator(); i.hasNext();) {
			Hashtable ht = (Hashtable) i.next();
			ResqTKAssigmentVO vo = new ResqTKAssigmentVO();
			vo.setUserID(Integer.parseInt(ht.get("USERID").toString()));
			vo.setUserName(ht.get("USERNAME").toString());
			vo.setUserCode(ht.get("EMPLOYEECODE").toString());
			// Any count above 0 becomes 1, so incharge is a 0 or 1 flag.
			vo.setIncharge(Integer.parseInt(ht.get("INCHARGE").toString()) > 0 ? 1 : 0);
			// loadrate存为比例，页面显示百分数
			vo.setPercent(toDouble(ht.get("LOADRATE")) * 100);
			list.add(vo);
		}
		return list;
	}

	/**
	 * 保存任务的资源分配：替换tk_assignment中该任务的分配，并更新负责人
	 */
	public void insertAssigment(DBManager dbm, ResqTaskInfoVO vo) throws Exception {
		List res = vo.getResourcelist();
		// A null resource list leaves the existing assignments untouched, while an empty list
		// deletes them all and leaves the person in charge unchanged.
		if (res == null) {
			return;
		}
		// All rows for the task are deleted first, so the saved list replaces what was there
		// rather than merging with it.
		dbm.creatPrepareStatement("delete from tk_assignment where taskid=?");
		dbm.setInt(1, vo.getTaskID());
		dbm.executeUpdate();
		for (int i = 0; i < res.size(); i++) {
			ResqTKAssigmentVO as = (ResqTKAssigmentVO) res.get(i);
			// Each assignment draws a new id from UIDGenerator under the key tk_assignmentid.
			long uid = new UIDGenerator().getNewID(dbm, "tk_assignmentid");
			// 分配工作量 = 任务计划工期 * 投入比例
			dbm.creatPrepareStatement("insert into tk_assignment(assignmentid,userid,taskid,workinbudget,loadrate,submitstatus,approvalstatus,remark,projectid,planstartdate,planenddate,mspid)"
					+ " select ?,?,taskid,planduration*?,?,1,1,'',projectid,planstartdate,planenddate,0 from tk_baseinfo where taskid=?");
			dbm.setLong(1, uid);
			dbm.setInt(2, as.getUserID());
			// The page percent is turned back into a ratio, e.g. 40 becomes 0.4, which serves both
			// as the multiplier on planduration and as the stored loadrate, so parameters 3 and 4
			// carry the same value.
			dbm.setDouble(3, as.getPercent() / 100);
			dbm.setDouble(4, as.getPercent() / 100);
			dbm.setInt(5, vo.getTaskID());
			dbm.executeUpdate();
		}
		// The person in charge is updated only when at least one assignment was saved, and
		// vo.getIncharge() is written as given.
		if (res.size() > 0) {
			dbm.creatPrepareStatement("update tk_baseinfo set inchargepersonid=?,modifyperson=?,modifydate=sysdate where taskid=?");
			dbm.setInt(1, vo.getIncharge());
			dbm.setInt(2, vo.getModifyPerson());
			dbm.setInt(3, vo.getTaskID());
			dbm.executeUpdate();
		}
	}

	/**
	 * 修改一条任务分配的投入比例（页面为百分数）和预算工时（页面为小时，库中为分钟）
	 */
	public void updateAssignment(DBManager dbm, TkAssignmentVO vo) throws Exception {
		dbm.creatPrepareStatement("update tk_assignment set loadrate=?,workinbudget=? where assignmentid=?");
		// For example, a loadrate of 25 is stored as 0.25, and a workinbudget of 8 hours is stored
		// as 480 minutes.
		dbm.setDouble(1, vo.loadrate / 100);
		dbm.setDouble(2, vo.workinbudget * 60);
		// The update is keyed on assignmentid alone; an id that matches no row changes nothing.
		dbm.setLong(3, vo.assignmentid);
		dbm.executeUpdate();
	}

	/**
	 * 将任务状态置为完成
	 */
	public void updateTaskStatus(DBManager dbm, int taskId) throws Exception {
		// Only taskstatus changes; modifydate and modifyperson are left as they were, unlike in
		// insertAssigment.
		dbm.creatPrepareStatement("update tk_baseinfo set taskstatus=2 where taskid=?");
		dbm.setInt(1, taskId);
		dbm.executeUpdate();
	}

	/**
	 * 取得项目的任务请求历史
	 */
	public ArrayList getTaskHitList(DBManager dbm, String projectId) throws Exception {
		ArrayList list = new ArrayList();
		// projectId arrives as text and is parsed first, so a non-numeric value throws
		// NumberFormatException before any query runs.
		int pid = Integer.parseInt(projectId);
		// Loads every request task through ResqTaskDAO and filters by project in memory rather
		// than in SQL, keeping the order of the full list.
		for (Iterator i = new ResqTaskDAO().getResTaskList(dbm).iterator(); i.hasNext();) {
			ResqTaskInfoVO vo = (ResqTaskInfoVO) i.next();
			if (vo.getProjectID() == pid) {
				list.add(vo);
			}
		}
		return list;
	}

	/**
	 * 由甘特图中的任务ID(mspwbsid)取得任务的taskid，未保存的任务返回0
	 */
	public int getRealTaskId(DBManager dbm, Integer projectId, Integer taskId) throws Exception {
		// max(taskid) picks one id when several live rows share the mspwbsid, and NVL turns no
		// match into 0; both Integer arguments must be non-null, since intValue is called on them.
		return dbm.executeQueryInt("select NVL(max(taskid),0) from tk_baseinfo where delflag=0 and timesheetflag=0 and projectid=?"
				+ " and mspwbsid=?", projectId.intValue(), taskId.intValue());
	}

	private TaskInfoVO toTaskInfo(Hashtable h) {
		TaskInfoVO info = new TaskInfoVO();
		info.taskID = (long) toDouble(h.get("TASKID"));
		info.projectID = (long) toDouble(h.get("PROJECTID"));
		info.wbsCode = str(h, "WBSCODE");
		info.taskName = str(h, "TASKNAME");
		info.inChargePersonID = (int) toDouble(h.get("INCHARGEPERSONID"));
		// USERNAME is the alias from the callers' subquery on org_userinfo, not a tk_baseinfo
		// column.
		info.inChargePerson = str(h, "USERNAME");
		info.taskTypeID = (int) toDouble(h.get("TASKTYPEID"));
		info.planStartDate = str(h, "PLANSTARTDATE");
		info.planEndDate = str(h, "PLANENDDATE");
		info.actualStartDate = str(h, "ACTUALSTARTDATE");
		info.actualEndDate = str(h, "ACTUALENDDATE");
		info.forecastStartDate = str(h, "FORECASTSTARTDATE");
		info.forecastEndDate = str(h, "FORECASTENDDATE");
		info.baseStartDate = str(h, "BASESTARTDATE");
		info.baseEndDate = str(h, "BASEENDDATE");
		// A row with no parent value gives 0 here.
		info.parentTaskID = (long) toDouble(h.get("PARENTTASKID"));
		info.description = str(h, "DESCRIPTION");
		info.modifyDate = str(h, "MODIFYDATE");
		info.modifyPerson = (int) toDouble(h.get("MODIFYPERSON"));
		info.delFlag = (int) toDouble(h.get("DELFLAG"));
		info.completePercent = toDouble(h.get("COMPLETEPERCENT"));
		info.sequenceKey = str(h, "SEQUENCEKEY");
		// 工作量、工期以分钟存储，换算为小时
		info.planWorkload = toDouble(h.get("PLANWORKLOAD")) / 60;
		info.actualWorkload = toDouble(h.get("ACTUALWORKLOAD")) / 60;
		info.forecastWorkload = toDouble(h.get("FORECASTWORKLOAD")) / 60;
		info.planDuration = toDouble(h.get("PLANDURATION")) / 60;
		info.actualDuration = toDouble(h.get("ACTUALDURATION")) / 60;
		info.forecastDuration = toDouble(h.get("FORECASTDURATION")) / 60;
		info.comparedstartdate = str(h, "COMPAREDSTARTDATE");
		info.comparedenddate = str(h, "COMPAREDENDDATE");
		info.keyTask = (int) toDouble(h.get("KEYTASK"));
		info.mspWbsID = (int) toDouble(h.get("MSPWBSID"));
		info.accountCode = str(h, "ACCOUNTCODE");
		info.taskStatus = (int) toDouble(h.get("TASKSTATUS"));
		info.mspTaskType = (int) toDouble(h.get("MSPTASKTYPE"));
		info.milestoneOrTask = (int) toDouble(h.get("MILESTONEORTASK"));
		info.constraintType = (int) toDouble(h.get("CONSTRAINTTYPE"));
		info.constraintDate = str(h, "CONSTRAINTDATE");
		info.estimated = (int) toDouble(h.get("ESTIMATED"));
		info.metatype = (int) toDouble(h.get("METATYPE"));
		info.ctlstat = (int) toDouble(h.get("CTLSTAT"));
		info.tasktype = (int) toDouble(h.get("TASKTYPE"));
		info.opdoc = str(h, "OPDOC");
		return info;
	}

	private static String str(Hashtable h, String key) {
		// Returns the column's text, or "" when the key is absent.
		Object o = h.get(key);
		return o == null ? "" : o.toString();
	}

	private static double toDouble(Object o) {
		// Blank or missing values give 0, and " 12.5 " is trimmed and parses to 12.5.
		if (o == null || o.toString().trim().equals("")) {
			return 0;
		}
		try {
			// Text that is not a number is logged and also gives 0, so bad data never throws here
			// but looks the same as a real 0.
			return Double.parseDouble(o.toString().trim());
		} catch (NumberFormatException e) {
			log.error("TaskManageDAO: not a number: " + o);
			return 0;
		}
	}

	private static String quote(String s) {
		// Wraps text in single quotes for SQL and doubles any embedded quote, e.g. it's becomes
		// 'it''s'; null becomes a pair of quotes with nothing between them.
		return s == null ? "''" : "'" + s.replaceAll("'", "''") + "'";
	}
}
