/*
 * Reads and deletes timesheet data tied to plan work items, which live in per-plan tables named
 * phaseworkitem_<planId>, and assembles one user's weekly timesheets into a UserTimeSheet object
 * tree. Every method builds a SQL string and runs it through the DBManager given to the
 * constructor. On the read path, getUserTaskTimeSheet calls getUserTask for the user's assigned
 * tasks and getTimeSheet for the weekly sheets joined with their details and approvals. It then
 * hands both row sets to packUserTaskWeekTimeSheet, which uses packTimeSheet to fill the project,
 * task, week and detail maps. The inner condition classes supply the WHERE, group by and order by
 * fragments that these queries append.
 */
package com.galnevia.process.system.newplan.dao;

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

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.collections.MapUtils;

public class NewPlanTimeSheetDao {
	private static final ILogger log = LoggerManager.getInstance().create(
			NewPlanTimeSheetDao.class.getName());
	/**
	 * Every query and batch in this class goes through this one connection helper, so it must be
	 * set before any method is called.
	 */
	private DBManager dbm = null;	
	public NewPlanTimeSheetDao(DBManager dbm) {
		this.dbm = dbm;
	}
	
	/**
	 * Despite its name, planId is matched against tk_baseinfo.taskid. The inner join with
	 * pj_baseinfo drops tasks whose project row is missing, and the result is the single row that
	 * executeQueryHashtable returns.
	 */
	public Map getTaskBaseInfo(int planId) throws Exception {
		Hashtable task = null;
		String sql = "select t.taskId, t.taskName, p.projectid from tk_baseinfo t join pj_baseinfo p on t.projectid = p.projectid  where t.taskid = " + planId + " and t.delflag=0";
		try {
			task = dbm.executeQueryHashtable(sql);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return task;
	}
	
	/**
	 * The column aliases make rows from the per-plan table carry the same TASKID, TASKNAME and
	 * PROJECTID keys as getTaskBaseInfo. That is why the check below reads the upper-case key
	 * PROJECTID.
	 */
	public Map getNewPlanTaskBaseInfo(int taskId,int planid) throws Exception {
		Hashtable task = null;
		String sql = "select id as taskid,name as taskName,projectid from phaseworkitem_"+planid+" where id="+taskId;
		try {
			task = dbm.executeQueryHashtable(sql);
			// work items without a project fall back to project 400
			if(task.get("PROJECTID")==null||task.get("PROJECTID").equals("")){
				task.put("PROJECTID", "400");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return task;
	}
	
	/**
	 * Finds distinct users, sorted by name, from two sources. The first is users holding role 9 on
	 * the work item in the access table, filtered by opdate. The second is users who are the
	 * item's assignto, filtered by assigndate. Each date bound is added only when it is non-null,
	 * so with startDate null and endDate set, each branch gets only its upper bound.
	 */
	public Vector getTaskRes(int taskId,int planid, Date startDate, Date endDate)
			throws Exception {
		Vector vReSource = null;
		StringBuffer sql = new StringBuffer();		
		sql.append("select distinct u.userid, u.username from  org_userinfo u where u.userid in( select b.userid from phaseworkitem_").append(planid).append(" a, phaseworkitem_").append(planid+"_access").append(" b where  a.id=b.id and a.delflag=0 and b.roleid=9 ");
		
        if (endDate != null) {
            sql.append(" and b.opdate<="+DateUtil.convertDateShort(endDate));            
        }
        if (startDate != null) {
        	sql.append(" and b.opdate>="+DateUtil.convertDateShort(startDate));            
        }		
        sql.append(" and a.id="+taskId+")");
        
		// This is the second branch of the OR. Its date filters are built separately from the
		// first branch's, so a user qualifies through either source alone.
		sql.append("or u.userid in(select assignto from ").append("phaseworkitem_").append(planid).append(" where delflag=0 ");
		
        if (endDate != null) {
            sql.append(" and assigndate<="+DateUtil.convertDateShort(endDate));            
        }
        if (startDate != null) {
        	sql.append(" and assigndate>="+DateUtil.convertDateShort(startDate));            
        }		
        sql.append(" and id="+taskId+") order by username");
        
        
		try {
			vReSource = dbm.executeQueryVector3(sql.toString());
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return vReSource;
	}
	
	
	/**
	 * Takes a comma-separated list of plan ids. Each id is parsed with Integer.parseInt, so an
	 * entry like "x" throws before any SQL runs. For input "3, 5" the batch holds four statements
	 * in this order: detail deletes for 3 and 5, then header deletes for 3 and 5. Only sheets
	 * whose APPROVALSTATE is not 1 and whose task is a non-deleted item of that plan are removed.
	 * For null or empty input, an empty batch is still passed to executeBatch.
	 */
	public void deleteNewPlanTimeSheet(String planIds) throws Exception {
		List sqlList = new ArrayList();
		StringBuffer sql = new StringBuffer();
		if(planIds!=null&&!planIds.equals("")){
			String[] planId = planIds.split(",");
			
			// All detail deletes come before any header delete because each detail delete finds
			// its rows through WK_TIMESHEET. If the headers were removed first, their details
			// could no longer be reached.
			for(int i=0;i<planId.length;i++){
				sql = new StringBuffer();
				sql.append("DELETE FROM WK_TIMESHEETDETAIL ")
				   .append("WHERE TIMESHEETID IN(")
				   .append("SELECT TIMESHEETID FROM WK_TIMESHEET WHERE APPROVALSTATE!=1 AND TASKID IN (SELECT ID FROM PHASEWORKITEM_").append(Integer.parseInt(planId[i].trim())).append(" WHERE DELFLAG=0 )" )
				   .append(" )");
				sqlList.add(sql.toString());
			}
			for(int i=0;i<planId.length;i++){
				sql = new StringBuffer();
				sql.append("DELETE FROM WK_TIMESHEET")
				   .append(" WHERE APPROVALSTATE!=1 AND TASKID IN (SELECT ID FROM PHASEWORKITEM_").append(Integer.parseInt(planId[i].trim())).append(" WHERE DELFLAG=0 )" )
			       ;
				sqlList.add(sql.toString());
			}			
			
		}

		dbm.executeBatch(sqlList);
	}
	
	/**
	 * Here the ids are work-item ids that are matched directly against TASKID, so one IN list
	 * covers them all. The result is two statements, details first for the same reason as in
	 * deleteNewPlanTimeSheet.
	 */
	public void deleteNewPlanTimeSheetUnit(String planUnitids) throws Exception {
		List sqlList = new ArrayList();
		StringBuffer sql = new StringBuffer();
		if(planUnitids!=null&&!planUnitids.equals("")){
				String idList = toIdList(planUnitids);

				sql = new StringBuffer();
				sql.append("DELETE FROM WK_TIMESHEETDETAIL ")
				   .append("WHERE TIMESHEETID IN(")
				   .append("SELECT TIMESHEETID FROM WK_TIMESHEET WHERE APPROVALSTATE!=1 AND TASKID IN ( ")
				   .append(idList).append(" )")
				   .append(" )");
				sqlList.add(sql.toString());

				sql = new StringBuffer();
				sql.append("DELETE FROM WK_TIMESHEET")
				   .append(" WHERE APPROVALSTATE!=1 AND TASKID IN ( ")
				   .append(idList).append(" )")
			       ;
				sqlList.add(sql.toString());		
			
		}

		dbm.executeBatch(sqlList);
	}
	
	/**
	 * Parses each comma-separated part as an int and rejoins them, so "12, 7" becomes "12,7". An
	 * empty middle part, as in "1,,2", throws NumberFormatException.
	 */
	private static String toIdList(String ids) {
		String[] parts = ids.split(",");
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				buf.append(",");
			}
			buf.append(Integer.parseInt(parts[i].trim()));
		}
		return buf.toString();
	}
	
	/**
	 * Sums hours and overtime for one task over detail rows whose submit state and approval state
	 * are both 1. Because there is no group by, the aggregate yields one row, and that row is
	 * returned. If the query yields no rows, the method returns null. The full-week filter in
	 * getTimeSheet also applies here.
	 */
	public Map getTotalTime(int taskId) throws Exception {
		Hashtable table = null;
		try {
			String columns = "sum(tsd.manhour) manhour, sum(tsd.manovertime) manovertime";
			TimeSheetCondition cond = new TimeSheetCondition();
			cond.taskId = taskId;
			cond.submitStates = "1";
			cond.approvalStates = "1";
			Vector sheets = getTimeSheet(columns, cond);
			if (sheets.size() > 0) {
				table = (Hashtable) sheets.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return table;		
	}
	
	/**
	 * Every task goes under a single placeholder project with id 0, whatever its PROJECTID. The
	 * user name is taken from the first task row only, so it stays unset when the user has no task
	 * rows.
	 */
	private UserTimeSheet packUserTaskWeekTimeSheet(int userId, Vector tasks,
			Vector sheets) throws Exception {
		Hashtable table;
		Map taskMap;
		UserTimeSheet uts = new UserTimeSheet();
		uts.setUserId(userId);

		TimeSheetProject tProject = new TimeSheetProject();
		tProject.setProjectId(0);

		uts.getTimeSheetProjectMap().put(tProject.getProjectId(), tProject);
		taskMap = tProject.getTimeSheetTaskMap();
		for (int i = 0; i < tasks.size(); i++) {
			table = (Hashtable) tasks.get(i);
			if (i == 0) {
				uts.setUserName(MapUtils.getString(table, "USERNAME"));
			}
			TimeSheetTask tTask = new TimeSheetTask();
			tTask.setTaskId(MapUtils.getInteger(table, "TASKID"));
			tTask.setTaskName(MapUtils.getString(table, "TASKNAME"));
			tTask.setProjectId(MapUtils.getString(table, "PROJECTID"));
			taskMap.put(tTask.getTaskId(), tTask);
		}
		packTimeSheet(taskMap, sheets);
		return uts;
	}	
	/**
	 * Assumes the rows are ordered by task, then sheet, then detail, as getUserTaskTimeSheet
	 * requests. The current task and week are cached between rows, and the maps are consulted
	 * again only when the task id or the week start date changes.
	 */
	private void packTimeSheet(Map taskMap, Vector sheets) throws Exception {
		Hashtable table;
		TimeSheetTask tTask = null;
		TimeSheetWeek tWeek = null;
		Integer taskId = null;
		ApprovalInfo ts = null;
		Date weekSt = null;
		boolean weekChanged = true;
		for (int i = 0; i < sheets.size(); i++) {
			table = (Hashtable) sheets.get(i);
			taskId = MapUtils.getInteger(table, "TASKID");
			if (tTask == null || taskId.intValue() != tTask.getTaskId().intValue()) {
				tTask = (TimeSheetTask) taskMap.get(taskId);
				weekChanged = true;
			}
			// A sheet row whose task was not in the assignment list still gets a task, built from
			// the sheet row and added to the map.
			if (tTask == null) {
				Integer taskID = MapUtils.getInteger(table, "TASKID");
				String taskName = MapUtils.getString(table, "TASKNAME");
				tTask = new TimeSheetTask();
				tTask.setTaskId(taskID);
				tTask.setTaskName(taskName);
				tTask.setProjectId(MapUtils.getString(table, "PROJECTID"));
				taskMap.put(taskID, tTask);
			}
			weekSt = DateUtil.convertStringToDate(MapUtils.getString(table,
					"TIMESTARTDATE"));
			if (tWeek == null || weekChanged || !tWeek.getTimeStartDate().equals(weekSt)
					) {
				tWeek = tTask.getTimeSheetWeekMap().get(weekSt);
			}
			// The first row seen for a week creates that week's header and approval info. Later
			// rows of the same week only add details to it.
			if (tWeek == null) {
				tWeek = new TimeSheetWeek();
				tWeek.setTimeSheetId(MapUtils.getInteger(table, "TIMESHEETID"));

				tWeek.setTimeStartDate(weekSt);
				tWeek.setTimeEndDate(DateUtil.convertStringToDate(MapUtils
						.getString(table, "TIMEENDDATE")));
				tWeek.setCompletepercent(MapUtils.getFloat(table, "COMPLETEPERCENT"));
				tWeek.setForecastFinish(DateUtil.convertStringToDate(MapUtils
						.getString(table, "FORECASTFINISH")));
				tWeek.setForecastRemainWork(MapUtils.getFloat(table,
						"FORECASTREMAINWORK"));
				tWeek.setTaskPhase(MapUtils.getInteger(table, "TASKPHASE"));
				tWeek.setTaskType(MapUtils.getInteger(table, "TASKTYPE"));
				tWeek.setSubmitState(MapUtils.getInteger(table, "WEEKSUBMITSTATE"));
				tWeek.setApprovalState(MapUtils.getInteger(table, "WEEKAPPROVALSTATE"));
				
				ts = new ApprovalInfo();
				ts.setTimesheetid(tWeek.getTimeSheetId());
				// Missing or null approval columns from the left join default to 0.
				ts.setPjMgrApproval(MapUtils.getInteger(table, "PJMGRAPPROVAL",
						Integer.valueOf(0)));
				ts.setPjMgrApprovalPerson(MapUtils.getInteger(table,
						"PJMGRAPPROVALPERSON", Integer.valueOf(0)));
				ts.setPjMgrApprovalDate(MapUtils.getString(table,
						"PJMGRAPPROVALDATE", null), null);
				
				ts.setDptMgrApproval(MapUtils.getInteger(table, "DPTMGRAPPROVAL",
						Integer.valueOf(0)));
				ts.setDptMgrApprovalPerson(MapUtils.getInteger(table,
						"DPTMGRAPPROVALPERSON", Integer.valueOf(0)));
				ts.setDptMgrApprovalDate(MapUtils.getString(table,
						"DPTMGRAPPROVALDATE", null), null);
				
				tWeek.setApprovalInfo(ts);
				

				tTask.getTimeSheetWeekMap().put(tWeek.getTimeStartDate(), tWeek);
			}
			// Each row adds one detail, keyed by its detail id, to the current week.
			TimeSheetDetail ttSheet = new TimeSheetDetail();
			ttSheet.setTimeSheetDetailId(MapUtils.getInteger(table, "TIMESHEETDETAILID"));
			ttSheet.setTimeSheetDate(DateUtil.convertStringToDate(MapUtils
					.getString(table, "TIMESHEETDATE")));
			ttSheet.setManHour(MapUtils.getFloat(table, "MANHOUR"));
			ttSheet.setManOverTime(MapUtils.getFloat(table, "MANOVERTIME"));

			SystemPara param = (SystemPara) ParameterManager.getInstance()
					.getPara("SystemPara");
			SystemInfo info = (SystemInfo) param.getAllValue().get(0);
			
			ttSheet.setSubmitState(MapUtils.getInteger(table, "SUBMITSTATE"));
			ttSheet.setApprovalState(MapUtils.getInteger(table, "APPROVALSTATE"));
			tWeek.getTimeSheetDetialMap().put(ttSheet.getTimeSheetDetailId(),
					ttSheet);
			
		}
	}
	
	/**
	 * The taskId parameter only widens the task list. For user 4 and task 9, the getUserTask
	 * filter becomes "( 1=1 and ta.userid=4 ...dates... or (t.taskid=9 and ta.userid=4) )", which
	 * keeps task 9 even when its assignment lies outside the period. Timesheets are still fetched
	 * for all of the user's tasks.
	 */
	public UserTimeSheet getUserTaskTimeSheet(int userId, int taskId,
			Date startDate, Date endDate) throws Exception {
		try {
			String columnName = null;
			Vector tasks = null;
			Vector sheets = null;
			UserTaskCondition cond = new UserTaskCondition();
			cond.userId = userId;
			cond.startDate = startDate;
			cond.endDate = endDate;
			cond.defCond = " or (t.taskid=" + taskId + " and ta.userid=" + userId + ") ";
			columnName = "u.userid, u.userName, t.taskid, t.taskname, p.projectid";
			tasks = getUserTask(columnName, cond);

			TimeSheetCondition cond1 = new TimeSheetCondition();
			cond1.userId = userId;
			cond1.startDate = startDate;
			cond1.endDate = endDate;
			// packTimeSheet depends on this ordering to group consecutive rows by task and sheet.
			cond1.orderBy = "ts.taskid, ts.timesheetid, tsd.timesheetdetailid ";

			columnName = "t.taskid, t.taskname, t.projectid "
					+ ", ts.taskid, ts.timesheetid, ts.timestartdate, ts.timeenddate, ts.completepercent, ts.forecastfinish, ts.forecastremainwork, "
					+ "ts.taskphase, ts.tasktype, ts.submitstate weekSubmitState, ts.approvalstate weekApprovalState"
					+ ", tsd.timesheetdetailid, tsd.timesheetdate, tsd.manhour, tsd.manovertime, tsd.submitstate, tsd.approvalstate"
					+ ", tsa.pjMgrApproval, tsa.pjMgrApprovalPerson, tsa.pjMgrApprovalDate, tsa.dptMgrApproval, tsa.dptMgrApprovalPerson, tsa.dptMgrApprovalDate";

			sheets = getTimeSheet(columnName, cond1);
			
			return packUserTaskWeekTimeSheet(userId, tasks, sheets);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("Exception thrown in getUserTaskTimeSheet()! Message: "
					+ e.getMessage() + " StackTrace: " + e.getStackTrace());
			throw e;
		}	
	}
	
	/**
	 * Even with the right join, the inner join on org_userInfo and the filter ta.approvalstatus=1
	 * keep only tasks with an approved assignment to an existing user. Deleted tasks and deleted
	 * projects are also excluded.
	 */
	private Vector getUserTask(String columns, UserTaskCondition cond)
			throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("select ");
		sql.append(columns);
		sql.append(" from tk_assignment ta");
		sql.append(" right join tk_baseinfo t on t.taskid = ta.taskid");
		sql.append(" join pj_baseinfo p on p.projectid = t.projectid");		
		sql.append(" join org_userInfo u on u.userid = ta.userid");
		
		sql.append(" where ta.approvalstatus=1 and t.delflag=0 and p.delflag=0");
		sql.append(" and (" + cond.getCondtions() + cond.getDefCond() + ")");
		sql.append(cond.getGroupBy());
		sql.append(cond.getOrderBy());
		return dbm.executeQueryVector3(sql.toString());
	}
	/**
	 * When no clause is set, getGroupBy and getOrderBy return a single space, so their output can
	 * always be appended to the SQL.
	 */
	private abstract class SqlComponents {
		public String groupBy = null;
		public String orderBy = null;
		public String defCond = "";

		public abstract String getCondtions();

		public String getDefCond() {
			return defCond;
		}

		public String getGroupBy() {
			return groupBy != null ? " group by " + groupBy : " ";
		}

		public String getOrderBy() {
			return orderBy != null ? " order by " + orderBy : " ";
		}
	}
	
	/**
	 * Starts from " 1=1", so each optional clause can begin with "and". The two state fields are
	 * comma-separated lists placed inside an IN clause. The date bounds keep only sheets that lie
	 * wholly inside the period.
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
			StringBuffer buf = new StringBuffer(" 1=1");

			if (userId != null) {
				buf.append("\tand ts.userid=" + userId);
			}
			if (taskId != null) {
				buf.append("\tand ts.taskid=" + taskId);
			}
			if (projectId != null) {
				buf.append("\tand ts.projectid=" + projectId);
			}
			if (startDate != null) {
				buf.append("\tand ts.timestartdate>="
						+ DateUtil.convertDateShort(startDate));
			}
			if (endDate != null) {
				buf.append("\tand ts.timeenddate<="
						+ DateUtil.convertDateShort(endDate));
			}
			if (submitStates != null && submitStates.length() > 0) {
				buf.append("\tand tsd.submitstate in (" + submitStates + ")");
			}
			if (approvalStates != null && approvalStates.length() > 0) {
				buf.append("\tand tsd.approvalstate in (" + approvalStates + ")");
			}			
			return buf.toString();
		}
	}
	
	/**
	 * Checking the plan start against endDate and the plan end against startDate keeps any
	 * assignment that overlaps the period, even partly.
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
			StringBuffer buf = new StringBuffer(" 1=1");
			if (userId != null) {
				buf.append("\tand ta.userid=" + userId);
			}
			if (taskId != null) {
				buf.append("\tand t.taskid=" + taskId);
			}
			if (projectId != null) {
				buf.append("\tand p.projectid=" + projectId);
			}
			// assignments overlapping the requested period
			if (endDate != null) {
				buf.append("\tand ta.planstartdate <= "
						+ DateUtil.convertDateShort(endDate));
			}
			if (startDate != null) {
				buf.append("\tand ta.planenddate >= "
						+ DateUtil.convertDateShort(startDate));
			}			
			return buf.toString();
		}
	}	
	
	/**
	 * Each sheet row is repeated once per detail. An approval row joins when it matches that
	 * detail's id or when its detail id is -1.
	 */
	private Vector getTimeSheet(String columns, TimeSheetCondition cond)
			throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("select ");
		sql.append(columns);
		sql.append(" from wk_timesheet ts");
		sql.append(" join tk_baseinfo t on ts.taskid = t.taskid");
		sql.append(" left join wk_timesheetdetail tsd on tsd.timesheetid = ts.timesheetid");
		sql.append(" left join wk_timesheetapproval tsa on tsa.timesheetid = ts.timesheetid and (tsd.timesheetdetailid=tsa.timesheetdetailid or tsa.timesheetdetailid=-1)");		
		// only sheets spanning a full week
		sql.append(" where ").append(DateUtil.DateDiff4DataBase("ts.timeenddate", "ts.timestartdate")).append("=6 and t.delflag=0");
		// getCondtions starts with a space, so the result reads "and 1=1 ...".
		sql.append(" and" + cond.getCondtions());
		sql.append(cond.getGroupBy());
		sql.append(cond.getOrderBy());
		return dbm.executeQueryVector3(sql.toString());
	}
}
