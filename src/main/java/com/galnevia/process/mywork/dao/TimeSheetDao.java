/*
 * Loads task, assignment and weekly timesheet data by building SQL strings and running them
 * through the DBManager given to the constructor. The main path is getUserTaskTimeSheet. It
 * queries the user's assigned tasks through UserTaskCondition and the timesheet weeks, days and
 * approvals through TimeSheetCondition. packUserTaskWeekTimeSheet and packTimeSheet then fold the
 * flat rows into a UserTimeSheet of tasks, weeks and details. Both condition classes extend
 * SqlComponents, which supplies optional group-by, order-by and extra OR fragments. The public
 * methods print and rethrow query failures.
 */
package com.galnevia.process.mywork.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.mywork.vo.TimeSheetDetail;
import com.galnevia.process.mywork.vo.TimeSheetProject;
import com.galnevia.process.mywork.vo.TimeSheetTask;
import com.galnevia.process.mywork.vo.TimeSheetWeek;
import com.galnevia.process.mywork.vo.UserTimeSheet;
import com.galnevia.process.timesheet.vo.ApprovalInfo;

import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.collections.MapUtils;

public class TimeSheetDao {
	private static final ILogger log = LoggerManager.getInstance().create(
			TimeSheetDao.class.getName());

	private DBManager dbm = null;

	public TimeSheetDao(DBManager dbm) {
		this.dbm = dbm;
	}

	/**
	 * get base info for a task
	 */
	public Map getTaskBaseInfo(int taskId) throws Exception {
		Hashtable retTab = null;
		// The inner join to pj_baseinfo means a task without a matching project yields no row, and
		// so does a task with delflag set.
		String strQuery = "select t.taskId, t.taskName, p.projectid from tk_baseinfo t"
				+ " join pj_baseinfo p on t.projectid = p.projectid "
				+ " where t.taskid = " + taskId + " and t.delflag=0";
		try {
			retTab = dbm.executeQueryHashtable(strQuery);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return retTab;
	}

	/**
	 * get base info for a new plan task
	 */
	public Map getNewPlanTaskBaseInfo(int taskId, int phaseNo) throws Exception {
		Hashtable retTab = null;
		// The table name is built from phaseNo, so phase 151 reads phaseworkitem_151. The columns
		// are aliased to the names getTaskBaseInfo returns.
		String strQuery = "select id as taskid,name as taskName,projectid from phaseworkitem_"
				+ phaseNo + " where id=" + taskId;
		try {
			retTab = dbm.executeQueryHashtable(strQuery);
			// A missing or empty project id is replaced by "400", the same value the union in
			// getTimeSheet substitutes for a null projectid in these tables.
			if (retTab.get("PROJECTID") == null
					|| retTab.get("PROJECTID").equals("")) {
				retTab.put("PROJECTID", "400");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return retTab;
	}

	/**
	 * get users that be assigned to a task between two dates
	 */
	public Vector getTaskRes(int taskId, Date week1, Date week2)
			throws Exception {
		String retSql = null;
		StringBuffer retStrbuf = new StringBuffer();

		// Lists each user once who holds an assignment on the task with approvalstatus 1 and
		// virtualres 0, sorted by name.
		retStrbuf
				.append("select distinct u.userid, u.username from tk_assignment ta")
				.append(" join tk_baseinfo t on ta.taskid = t.taskid")
				.append(" join org_userinfo u on ta.userid = u.userid")
				.append(
						" where ta.approvalstatus=1 and virtualres=0");
		// The two optional bounds keep only assignments whose plan window overlaps week1..week2.
		// An assignment must start on or before week2 and end on or after week1, and a null bound
		// drops that side of the test.
		if (week2 != null) {
			retStrbuf.append(" and ta.planstartdate <= ").append(
					DateUtil.convertDateShort(week2));
		}
		if (week1 != null) {
			retStrbuf.append(" and ta.planenddate >= ").append(
					DateUtil.convertDateShort(week1));
		}
		retStrbuf.append(" and t.taskid = ").append(taskId)
				.append(" and t.delflag=0");

		retStrbuf.append(" order by username");

		retSql = retStrbuf.toString();

		Vector tasks = null;

		try {

			tasks = dbm.executeQueryVector3(retSql);

		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		return tasks;
	}

	/**
	 * get sum of manhour and manovertime for a task
	 */
	public Map getTotalTime(int taskId) throws Exception {
		Map timeMap = null;
		try {
			// With no group-by set, the sums come back as one row totalling manhour and
			// manovertime over the task's detail rows that have submitstate 1 and approvalstate 1.
			String columns = "sum(tsd.manhour) manhour, sum(tsd.manovertime) manovertime";

			TimeSheetCondition condition = new TimeSheetCondition();
			condition.taskId = taskId;
			condition.submitStates = "1";
			condition.approvalStates = "1";
			Vector times = getTimeSheet(columns, condition);

			// The result stays null when no row is returned; otherwise it is the first row's
			// Hashtable.
			if (times.size() > 0) {
				timeMap = (Hashtable)times.get(0);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		return timeMap;
	}

	/**
	 * get user's timesheet for a specify task
	 */
	public UserTimeSheet getUserTaskTimeSheet(int userId, int taskId,
			Date startDate, Date endDate) throws Exception {
		// The order of steps matters: the assigned tasks are loaded first so that packing can
		// attach each week's rows to an existing task entry.
		try {
			// get all allocation tasks for the specify user
			UserTaskCondition taskCond = new UserTaskCondition();
			taskCond.userId = userId;
			taskCond.startDate = startDate;
			taskCond.endDate = endDate;
			
			// also include the user's assignment to the given task regardless of the period
			taskCond.defCond = " or (t.taskid=" + taskId + " and ta.userid=" + userId + ") ";
			
			final String taskCols = "u.userid, u.userName, t.taskid, t.taskname, p.projectid";

			Vector tasks = getUserTask(taskCols, taskCond);

			TimeSheetCondition tsdCond = new TimeSheetCondition();
			tsdCond.userId = userId;
			tsdCond.startDate = startDate;
			tsdCond.endDate = endDate;
			// This ordering puts rows of the same task and sheet next to each other, which lets
			// packTimeSheet keep the current task between consecutive rows.
			tsdCond.orderBy = "ts.taskid, ts.timesheetid, tsd.timesheetdetailid ";
			final String tsCols = "t.taskid, t.taskname, t.projectid" +
									" , ts.taskid, ts.timesheetid, ts.timestartdate, ts.timeenddate, ts.completepercent, ts.forecastfinish, ts.forecastremainwork, ts.taskphase, ts.tasktype, ts.submitstate weekSubmitState, ts.approvalstate weekApprovalState" +
									" , tsd.timesheetdetailid, tsd.timesheetdate, tsd.manhour, tsd.manovertime, tsd.submitstate, tsd.approvalstate" +
									" , tsa.pjMgrApproval, tsa.pjMgrApprovalPerson, tsa.pjMgrApprovalDate, tsa.dptMgrApproval, tsa.dptMgrApprovalPerson, tsa.dptMgrApprovalDate";
			// A sheet is kept only when its whole week lies inside startDate..endDate. This test
			// is stricter than the overlap test used for tasks.
			Vector timeSheets = getTimeSheet(tsCols, tsdCond);

			UserTimeSheet userTimeSheet = packUserTaskWeekTimeSheet(userId,
					tasks, timeSheets);

			return userTimeSheet;
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error("Exception thrown in getUserTaskTimeSheet()!"
					+ " Message: " + ex.getMessage() + " StackTrace: "
					+ ex.getStackTrace());
			throw ex;
		}
	}

	// get user's alocation task and project to which task belongs
	private Vector getUserTask(String columns, UserTaskCondition condition)
			throws Exception {
		Vector taskProject = null;

		StringBuffer buffer = new StringBuffer();
		buffer.append("select ");
		buffer.append(columns);
		buffer.append(" from tk_assignment ta");
		buffer.append(" right join tk_baseinfo t on t.taskid = ta.taskid");
		buffer.append(" join pj_baseinfo p on p.projectid = t.projectid");
		buffer.append(" join org_userInfo u on u.userid = ta.userid");
		buffer.append(" where ta.approvalstatus=1 and t.delflag=0 and p.delflag=0");
		// The extra clause is ORed inside the parentheses, and since and binds tighter the filter
		// reads (1=1 and user and dates) or (given task and user). For example, task 7 for user 3
		// is included even when its plan dates fall outside the period.
		buffer.append(" and (" + condition.getCondtions() + condition.getDefCond() + ")");
		buffer.append(condition.getGroupBy());
		buffer.append(condition.getOrderBy());

		taskProject = dbm.executeQueryVector3(buffer.toString());

		return taskProject;
	}

	// get timesheet info
	private Vector getTimeSheet(String columns, TimeSheetCondition condition)
			throws Exception {
		Vector timeSheets = null;

		StringBuffer buffer = new StringBuffer();
		buffer.append("select ");
		buffer.append(columns);
		buffer.append(" from wk_timesheet ts");
		// tasks from tk_baseinfo and from the new plan tables
		buffer.append(" join ( " + "select taskid, taskname, projectid,delflag from tk_baseinfo" + 
				 " union all  " +
				 "select id as taskid,name as taskname,decode(projectid,null,400,projectid),delflag from phaseworkitem_151 " +
				 " union all " + 
				 "select id as taskid,name as taskname,decode(projectid,null,400,projectid),delflag from phaseworkitem_152 " +
				 " union all " + 
				 "select id as taskid,name as taskname,decode(projectid,null,400,projectid),delflag from phaseworkitem_153 " +
				 " union all " + 
				 "select id as taskid,name as taskname,decode(projectid,null,400,projectid),delflag from phaseworkitem_154 " +
				 " union all " + 
				 "select id as taskid,name as taskname,decode(projectid,null,400,projectid),delflag from phaseworkitem_155 " +
				 " ) t on ts.taskid = t.taskid");
		buffer.append(" left join wk_timesheetdetail tsd on tsd.timesheetid = ts.timesheetid");
		// An approval row attaches either to its own detail row or, when its timesheetdetailid is
		// -1, to every detail row of the sheet.
		buffer.append(" left join wk_timesheetapproval tsa on tsa.timesheetid = ts.timesheetid and (tsd.timesheetdetailid=tsa.timesheetdetailid or tsa.timesheetdetailid=-1)");

		buffer.append(" where ");
		// Keeps only sheets whose end date is 6 days after their start date, measured by the
		// database expression that DateUtil builds.
		buffer.append(DateUtil.DateDiff4DataBase("ts.timeenddate",
				"ts.timestartdate"));
		buffer.append("=6 and t.delflag=0");

		// getCondtions begins with " 1=1", so this reads "and 1=1" followed by the optional
		// filters, each separated by a tab.
		buffer.append(" and" + condition.getCondtions());
		buffer.append(condition.getGroupBy());
		buffer.append(condition.getOrderBy());

		timeSheets = dbm.executeQueryVector3(buffer.toString());

		return timeSheets;
	}

	// pack user timesheet for all the allocated tasks and timesheet that
	// connected with that task.
	private UserTimeSheet packUserTaskWeekTimeSheet(int userId,
			Vector userTasks, Vector timeSheets) throws Exception {
		// Every task goes into one TimeSheetProject with id 0. Each task's own PROJECTID is stored
		// on the task itself.
		int projectId = 0;

		UserTimeSheet userTimeSheet = new UserTimeSheet();

		userTimeSheet.setUserId(userId);

		TimeSheetProject timeProject = new TimeSheetProject();
		timeProject.setProjectId(projectId);

		userTimeSheet.getTimeSheetProjectMap().put(timeProject.getProjectId(),
				timeProject);

		Map timeSheetTaskMap = timeProject.getTimeSheetTaskMap();

		for (int index = 0; index < userTasks.size(); index++) {
			Hashtable myTask = (Hashtable)userTasks.get(index);

			// The user name is set only from rows belonging to this user. Rows with the same task
			// id overwrite each other in the task map.
			if (MapUtils.getIntValue(myTask, "USERID") == userId) {
				userTimeSheet.setUserName(MapUtils.getString(myTask, "USERNAME"));
			}

			TimeSheetTask timeTask = new TimeSheetTask();
			timeTask.setTaskId(MapUtils.getInteger(myTask, "TASKID"));
			timeTask.setTaskName(MapUtils.getString(myTask, "TASKNAME"));
			timeTask.setProjectId(MapUtils.getString(myTask,"PROJECTID"));

			timeSheetTaskMap.put(timeTask.getTaskId(), timeTask);
		}

		packTimeSheet(timeSheetTaskMap, timeSheets);

		return userTimeSheet;
	}

	// pack timesheet detail for tasks.
	private void packTimeSheet(Map taskMap, Vector timeSheets) throws Exception {
		TimeSheetTask timeTask = null;
		TimeSheetWeek timeWeek = null;
		Hashtable timeSheet = null;
		Integer oldTaskId = null;
		Date oldTimeStartDate = null;
		boolean bCreated = true;

		for (int index = 0; index < timeSheets.size(); index++) {
			timeSheet = (Hashtable)timeSheets.get(index);

			Integer taskId = MapUtils.getInteger(timeSheet, "TASKID");

			// The current task is reused while consecutive rows share its id, and it is looked up
			// in the map again when the id changes.
			if (timeTask == null || taskId.intValue() != timeTask.getTaskId().intValue()) {
				timeTask = (TimeSheetTask)taskMap.get(taskId);

				bCreated = true;
			}

			// A sheet row whose task is not among the assigned tasks creates a new task entry from
			// the row's own id, name and project, so its hours still appear.
			if (timeTask == null) {
				Integer tTaskId = MapUtils.getInteger(timeSheet, "TASKID");

				String taskName = MapUtils.getString(timeSheet, "TASKNAME");

				timeTask = new TimeSheetTask();
				timeTask.setTaskId(tTaskId);
				timeTask.setTaskName(taskName);
				timeTask.setProjectId(MapUtils.getString(timeSheet, "PROJECTID"));

				taskMap.put(tTaskId, timeTask);
			}
			
			Date timeStartDate = DateUtil.convertStringToDate(MapUtils.getString(timeSheet,"TIMESTARTDATE"));

			// bCreated starts true and is never cleared, so this lookup in the current task's week
			// map, keyed by the row's start date, runs on every row.
			if (timeWeek == null || bCreated
					|| !timeWeek.getTimeStartDate().equals(timeStartDate)) {
				timeWeek = timeTask.getTimeSheetWeekMap().get(timeStartDate);
			}

			// The first row seen for a week fills the week header and its approval info, and later
			// rows of that week only add details. Approval values missing from the left join
			// default to 0.
			if (timeWeek == null) {
				timeWeek = new TimeSheetWeek();
				timeWeek.setTimeSheetId(MapUtils.getInteger(timeSheet,"TIMESHEETID"));
				timeWeek.setTimeStartDate(timeStartDate);
				timeWeek.setTimeEndDate(DateUtil.convertStringToDate(MapUtils.getString(timeSheet,"TIMEENDDATE")));
				timeWeek.setCompletepercent(MapUtils.getFloat(timeSheet,"COMPLETEPERCENT"));
				timeWeek.setForecastFinish(DateUtil.convertStringToDate(MapUtils.getString(timeSheet,"FORECASTFINISH")));
				timeWeek.setForecastRemainWork(MapUtils.getFloat(timeSheet,"FORECASTREMAINWORK"));
				timeWeek.setTaskPhase(MapUtils.getInteger(timeSheet,"TASKPHASE"));
				timeWeek.setTaskType(MapUtils.getInteger(timeSheet,"TASKTYPE"));
				timeWeek.setSubmitState(MapUtils.getInteger(timeSheet,"WEEKSUBMITSTATE"));
				timeWeek.setApprovalState(MapUtils.getInteger(timeSheet,"WEEKAPPROVALSTATE"));

				ApprovalInfo approvalInfo = new ApprovalInfo();
				approvalInfo.setTimesheetid(timeWeek.getTimeSheetId());
				approvalInfo.setPjMgrApproval(MapUtils.getInteger(timeSheet,"PJMGRAPPROVAL",Integer.valueOf(0)));
				approvalInfo.setPjMgrApprovalPerson(MapUtils.getInteger(timeSheet, "PJMGRAPPROVALPERSON",Integer.valueOf(0)));
				approvalInfo.setPjMgrApprovalDate(MapUtils.getString(timeSheet,"PJMGRAPPROVALDATE",null), null);
				approvalInfo.setDptMgrApproval(MapUtils.getInteger(timeSheet,"DPTMGRAPPROVAL",Integer.valueOf(0)));
				approvalInfo.setDptMgrApprovalPerson(MapUtils.getInteger(timeSheet, "DPTMGRAPPROVALPERSON", Integer.valueOf(0)));
				approvalInfo.setDptMgrApprovalDate(MapUtils.getString(timeSheet,"DPTMGRAPPROVALDATE", null), null);
				timeWeek.setApprovalInfo(approvalInfo);

				timeTask.getTimeSheetWeekMap().put(timeWeek.getTimeStartDate(),timeWeek);
			}

			// Each row contributes one day detail keyed by its detail id. Rows repeated for the
			// same detail, for example from two matching approval rows, overwrite one another.
			TimeSheetDetail timeDetail = new TimeSheetDetail();
			timeDetail.setTimeSheetDetailId(MapUtils.getInteger(timeSheet,"TIMESHEETDETAILID"));
			timeDetail.setTimeSheetDate(DateUtil.convertStringToDate(MapUtils.getString(timeSheet,"TIMESHEETDATE")));
			timeDetail.setManHour(MapUtils.getFloat(timeSheet,"MANHOUR"));
			timeDetail.setManOverTime(MapUtils.getFloat(timeSheet,"MANOVERTIME"));
			
			SystemPara systemPara = (SystemPara)ParameterManager.getInstance().getPara("SystemPara");
			SystemInfo systemInfo = (SystemInfo)systemPara.getAllValue().get(0);
			timeDetail.setSubmitState(MapUtils.getInteger(timeSheet,"SUBMITSTATE"));
			timeDetail.setApprovalState(MapUtils.getInteger(timeSheet,"APPROVALSTATE"));

			timeWeek.getTimeSheetDetialMap().put(timeDetail.getTimeSheetDetailId(),timeDetail);
		}
	}

	/**
	 * Holds the optional SQL fragments shared by both condition types, while subclasses build the
	 * where filters.
	 */
	private abstract class SqlComponents {
		public String groupBy = null;
		public String orderBy = null;
		/**
		 * Empty by default, so appending it inside the where parentheses adds nothing.
		 */
		public String defCond = "";
		
		abstract public String getCondtions();

		public String getDefCond() {
			return(defCond);
			
		}
		
		public String getGroupBy() {
			// Returns a single space when unset, so the concatenated SQL still has a separator.
			if (groupBy != null) {
				return " group by " + groupBy;
			} else {
				return " ";
			}
		}

		public String getOrderBy() {
			if (orderBy != null) {
				return " order by " + orderBy;
			} else {
				return " ";
			}
		}
	}

	/**
	 * Filters for assignment queries, written against the ta, t and p aliases of getUserTask.
	 */
	private class UserTaskCondition extends SqlComponents {
		public Integer userId = null;
		public Integer taskId = null;
		public Integer projectId = null;
		public Date startDate = null;
		public Date endDate = null;
		public String groupBy = null;
		public String orderBy = null;

		public String getCondtions() {
			// Starting with 1=1 lets each optional filter begin with and. For example, userId 3
			// with endDate set gives " 1=1 and ta.userid=3 and ta.planstartdate <= " followed by
			// the date.
			StringBuffer condBuffer = new StringBuffer(" 1=1");

			if (userId != null) {
				condBuffer.append("	and ta.userid=" + userId);
			}
			if (taskId != null) {
				condBuffer.append("	and t.taskid=" + taskId);
			}
			if (projectId != null) {
				condBuffer.append("	and p.projectid=" + projectId);
			}
			if (endDate != null) {
				// the assignment overlaps the period when it starts on or before
				// the end date and ends on or after the start date
				condBuffer.append("	and ta.planstartdate <= "). append(DateUtil.convertDateShort(endDate));
			}
			if (startDate != null) {
				// see the overlap condition above
				condBuffer.append("	and ta.planenddate >= "). append(DateUtil.convertDateShort(startDate));
			}

			return condBuffer.toString();
		}
	}

	/**
	 * Filters for timesheet queries, written against the ts and tsd aliases of getTimeSheet.
	 */
	private class TimeSheetCondition extends SqlComponents {
		public Integer userId = null;
		public Integer taskId = null;
		public Integer projectId = null;
		public Date startDate = null;
		public Date endDate = null;
		public String submitStates = null;
		public String approvalStates = null;

		public String getCondtions() {
			StringBuffer condBuffer = new StringBuffer(" 1=1");

			if (userId != null) {
				condBuffer.append("	and ts.userid=" + userId);
			}
			if (taskId != null) {
				condBuffer.append("	and ts.taskid=" + taskId);
			}
			if (projectId != null) {
				condBuffer.append("	and ts.projectid=" + projectId);
			}
			// The two date bounds must contain the whole week: the sheet starts on or after
			// startDate and ends on or before endDate.
			if (startDate != null) {
				condBuffer.append("	and ts.timestartdate>=").append(
						DateUtil.convertDateShort(startDate));
			}
			if (endDate != null) {
				condBuffer.append("	and ts.timeenddate<=").append(
						DateUtil.convertDateShort(endDate));
			}
			// The states string is inserted as a list inside in(...), so "1,2" gives in (1,2). A
			// null or empty string skips the filter.
			if (submitStates != null && submitStates.length() > 0) {
				condBuffer.append("	and tsd.submitstate in (").append(
						submitStates).append(")");
			}
			if (approvalStates != null && approvalStates.length() > 0) {
				condBuffer.append("	and tsd.approvalstate in (").append(
						approvalStates).append(")");
			}

			return condBuffer.toString();
		}
	}
}
