/*
 * Reads resource workload data from the database for a forecast view. It first selects a page of
 * users, either those in a department tree plus the caller's work departments or the workers of
 * one project. It then loads either each user's tasks and projects or their period load records.
 * The selection step (getUsersIDs or getProjectWorkers) must run first: getResIDs rebuilds the
 * shared totalLst with one placeholder per user and returns the SQL id list that later queries
 * filter on. The converters then swap each placeholder for that user's grouped rows, so results
 * keep the selection order. Each selection also stores row and page counts, read afterwards
 * through getPageTotal and getRowTotal.
 */
package com.galnevia.process.system.resourcemanage.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.process.system.resourcemanage.ResourceLoad;
import com.galnevia.process.system.resourcemanage.ResourceProject;
import com.galnevia.process.system.resourcemanage.ResourceTask;
import com.galnevia.process.system.workitem.dao.EntityDAO;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ResourceForecastDao {
	/**
	 * Page count from the latest user selection, set by setPageTotal.
	 */
	private int pageTotal;
	/**
	 * Number of users matched by the latest selection's count query, before paging.
	 */
	private int rowTotal;
	/**
	 * Working hours per day handed to each ResourceTask; it stays 8 until getProjectWorkloadDetail
	 * reads it from cfg_system.
	 */
	private float hoursofday = 8;
	/**
	 * One ResourceLoad per selected user, in selection order; getResIDs rebuilds it and the
	 * converters fill it and return it.
	 */
	private List totalLst;
	/**
	 * Logs under the EntityDAO class name, not this class's.
	 */
	private static ILogger log = LoggerManager.getInstance().create(
			EntityDAO.class.getName());

	public ResourceForecastDao() {
	}

	public int getPageTotal() {
		return pageTotal;
	}

	public int getRowTotal() {
		return rowTotal;
	}

	/**
	 * Stores the row count and rounds the page count up, so 25 rows at page size 10 gives 25 / 10
	 * + 1 = 3 pages. A pageSize of zero throws ArithmeticException.
	 */
	private void setPageTotal(int totals, int pageSize) {
		rowTotal = totals;
		if (totals % pageSize == 0)
			pageTotal = totals / pageSize;
		else
			pageTotal = totals / pageSize + 1;
	}

	/**
	 * Returns one ResourceLoad per selected user, holding the projects and tasks whose planned
	 * dates overlap the period. Any exception is printed and swallowed. A failure before the task
	 * query returns an empty list; a later failure returns the list as built so far.
	 */
	public List getProjectWorkloadDetail(DBManager dbManager, int i,
			String dptName, int flag, String beginDate, String endDate,
			int start, int pageSize, String userName, int period,
			String resTypes, int isPage, String projectId) {
		List list = new ArrayList();
		try {
			// Read before the task rows are converted, because convert2RTask copies this value
			// into every task.
			hoursofday = dbManager
					.executeQueryFloat("SELECT hoursofDay from cfg_system");

			String userIDs = "";
			// "-999" means no project filter; any other value must parse as a long, or
			// getProjectWorkers throws and an empty list is returned.
			if (!projectId.equalsIgnoreCase("-999")) {

				userIDs = getProjectWorkers(dbManager, i, dptName, flag, beginDate, endDate, start, pageSize, userName, period, resTypes, isPage, projectId);
			} else {

				userIDs = getUsersIDs(dbManager, i, dptName, flag, beginDate, endDate, start, pageSize, userName, period, resTypes, isPage);
			}
			// The four date tests together match any task whose planned span overlaps [beginDate,
			// endDate]: start inside, end inside, or the period starting or ending inside the
			// task. userIDs ends with ")", so the following "and" still parses.
			Vector v = dbManager
					.executeQueryVector3("select  distinct(pa.userid),tb.projectid ,tb.taskid,tb.taskname,tb.planstartdate,tb.planenddate,tb.planduration/60 planduration,tb.planworkload/60 planworkload,tb.completepercent ,tb.inchargepersonid,'' as inchargepersonname,pb.projectname as projectname ,psi.scheduleindicator as lightindicator from pj_assignment pa,pj_baseinfo pb,tk_baseinfo tb,pj_schedule_indicator psi right join tk_assignment ta on  psi.id=ta.taskid and psi.type=1 where  tb.delflag =0 and pb.delflag=0 and ta.taskid=tb.taskid and ta.userid=pa.userid  "
							+ " and pa.submitstatus=1 and pa.approvalstatus=1 and pa.userid in"
							+ userIDs
							+ "and pa.projectid=ta.projectid and pa.projectid=pb.projectid and "
							+ "((tb.planstartdate between to_date('"
							+ escapeSql(beginDate)
							+ "','yyyy-mm-dd hh24:mi:ss') "
							+ "and to_date('"
							+ escapeSql(endDate)
							+ "','yyyy-mm-dd hh24:mi:ss')) "
							+ "or (tb.planenddate between to_date('"
							+ escapeSql(beginDate)
							+ "','yyyy-mm-dd hh24:mi:ss') "
							+ "and to_date('"
							+ escapeSql(endDate)
							+ "','yyyy-mm-dd hh24:mi:ss')) "
							+ "or (to_date('"
							+ escapeSql(beginDate)
							+ "','yyyy-mm-dd hh24:mi:ss') "
							+ "between tb.planstartdate  and tb.planenddate) "
							+ "or (to_date('"
							+ escapeSql(endDate)
							+ "','yyyy-mm-dd hh24:mi:ss') "
							+ "between tb.planstartdate  and tb.planenddate))  order by pa.userid");
			// Returns totalLst, so users without tasks stay in the result as placeholders.
			list = convert2LoadDetailList(v);
			// Mutates the entries of list in place, adding project-only rows after the task rows.
			addNoTaskProjects(dbManager, userIDs, list, beginDate, endDate);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Adds the projects a user is assigned to but has no tasks in, planned within the period.
	 */
	private void addNoTaskProjects(DBManager dbManager, String userIDs,
			List list, String beginDate, String endDate) throws SQLException, Exception {
		// The left join with "ta.projectid is null" keeps only project assignments where the user
		// has no task assignment. The six bind values fill the placeholders in order: begin, end,
		// begin, end, begin, end.
		Vector v = dbManager
				.executeQueryVector3("select pa.userid,pb.projectid,pb.projectname from pj_assignment pa left join tk_assignment ta on   pa.projectid =ta.projectid and pa.userid=ta.userid,pj_baseinfo pb where pa.projectid =pb.projectid and ta.projectid is null and pa.userid in"
						+ userIDs + " and ((pb.planstartdate between to_date(?,'yyyy-mm-dd hh24:mi:ss') and to_date(?,'yyyy-mm-dd hh24:mi:ss'))"
						+ " or (pb.planenddate between to_date(?,'yyyy-mm-dd hh24:mi:ss') and to_date(?,'yyyy-mm-dd hh24:mi:ss'))"
						+ " or (to_date(?,'yyyy-mm-dd hh24:mi:ss') between pb.planstartdate and pb.planenddate)"
						+ " or (to_date(?,'yyyy-mm-dd hh24:mi:ss') between pb.planstartdate and pb.planenddate))",
						beginDate, endDate, beginDate, endDate, beginDate, endDate);
		ResourceLoad u = null;
		ArrayList workList = new ArrayList();
		Hashtable ht = null;
		ResourceProject rLoad = null;
		for (Iterator itr = v.iterator(); itr.hasNext();) {
			ht = (Hashtable) itr.next();
			rLoad = convert2RProject(ht, false);
			
			// A project row is attached only to the first entry with the same user id; rows whose
			// user is absent from list are dropped.
			for (int j = 0; j < list.size(); j++) {
				u = (ResourceLoad) list.get(j);
				if(u.getUserId().equals( rLoad.getUserId())){
					u.getLoadList().add(rLoad);
					break;
				}
			}
		}

	}

	/**
	 * Wraps one task row as a user entry holding one project that holds one task, ready to be
	 * merged by user.
	 */
	private ResourceLoad convert2WorkloadDeatail(Hashtable ht) {
		ResourceLoad u = new ResourceLoad();
		// Columns are looked up by upper-case names; a missing or null column makes toString
		// throw.
		u.setUserId(ht.get("userid".toUpperCase()).toString());
		ResourceProject rLoad = convert2RProject(ht, true);
		u.getLoadList().add(rLoad);
		return u;
	}

	/**
	 * withTask is false for project-only rows, which carry no task columns.
	 */
	private ResourceProject convert2RProject(Hashtable ht,
			boolean withTask) {
		ResourceProject rLoad = new ResourceProject();
		rLoad.setUserId(ht.get("userid".toUpperCase()).toString());
		rLoad.setProjectId(ht.get("projectid".toUpperCase()).toString());
		rLoad.setProjectName(ht.get("projectname".toUpperCase()).toString());
		if (withTask) {
			ResourceTask rt = convert2RTask(ht);
			rLoad.getTasks().add(rt);
		}
		return rLoad;
	}

	/**
	 * Maps a task row; every column read here must be non-null, or toString throws.
	 */
	private ResourceTask convert2RTask(Hashtable ht) {
		ResourceTask rt = new ResourceTask();

		rt.setPlanEndDate(ht.get("planenddate".toUpperCase()).toString());
		rt.setPlanStartDate(ht.get("planstartdate".toUpperCase()).toString());
		rt.setInchargeId(ht.get("inchargepersonid".toUpperCase()).toString());
		rt.setInchargeName(ht.get("inchargepersonname".toUpperCase())
				.toString());

		rt.setTaskId(ht.get("taskid".toUpperCase()).toString());
		rt.setTaskName(ht.get("taskname".toUpperCase()).toString());
		rt.setTaskStatus(ht.get("lightindicator".toUpperCase()).toString());

		rt.setCompletePercent(ht.get("completepercent".toUpperCase()).toString());
		rt.setWorkduration(ht.get("planduration".toUpperCase()).toString());
		// Uses the value read most recently by getProjectWorkloadDetail, or the default of 8.
		rt.setHoursofday(hoursofday);
		rt.setWorkload(ht.get("planworkload".toUpperCase()).toString());
		return rt;
	}

	/**
	 * Groups the task rows per user and merges them into totalLst,
	 * which keeps every selected user.
	 */
	private List convert2LoadDetailList(Vector v) {
		List lst = new ArrayList();
		ResourceLoad u = null;
		for (Iterator itr = v.iterator(); itr.hasNext();) {
			Hashtable ht = (Hashtable) itr.next();
			u = convert2WorkloadDeatail(ht);
			boolean isExisted = false;
			// Linear search by user id; a user's second and later rows are merged into their first
			// entry through addProjectWorkDetail.
			for (int j = 0; j < lst.size(); j++) {
				ResourceLoad tempU = (ResourceLoad) lst.get(j);
				if (tempU.getUserId().equals(u.getUserId())) {
					tempU.addProjectWorkDetail(u);
					isExisted = true;
					break;
				}
			}
			if (!isExisted) {
				lst.add(u);
			}
		}

		// Swaps each placeholder for the grouped entry of the same user. The task query selects no
		// user name, so it is carried over from the placeholder.
		for (int i = 0; i < totalLst.size(); i++) {
			ResourceLoad u2 = (ResourceLoad) totalLst.get(i);
			for (int j = 0; j < lst.size(); j++) {
				ResourceLoad tempU = (ResourceLoad) lst.get(j);
				if (tempU.getUserId().equals(u2.getUserId())) {
					tempU.setUserName( u2.getUserName());
					totalLst.set(i, tempU);
					break;
				}
			}

		}
		// totalLst must already be built by getResIDs in the same call sequence, or this throws
		// NullPointerException.
		return totalLst;
	}

	/**
	 * Returns per-user load records (calendar, timesheet and assigned work plus load rate) for
	 * periods overlapping [startTime, endTime]. Errors are logged, and the list built so far, or
	 * an empty list, is returned.
	 */
	public List loadResourceLoad(DBManager dbManager, int userID, String dptID,
			int likeFlag, String startTime, String endTime, int start,
			int pageSize, String userName, int period, String resTypes,
			int isPage, String projectId) {
		List list = new ArrayList();
		try {

			String userIDs = "";
			if (!projectId.equalsIgnoreCase("-999")) {

				userIDs = getProjectWorkers(dbManager, userID, dptID,
						likeFlag, startTime, endTime, start, pageSize,
						userName, period, resTypes, isPage, projectId);
			} else {
				userIDs = getUsersIDs(dbManager, userID, dptID, likeFlag,
						startTime, endTime, start, pageSize, userName, period,
						resTypes, isPage);
			}
			String tableName = "res_mon_load";
			// Period 2 reads daily records; any other value reads monthly records.
			if (period == 2) {
				tableName = "res_day_load";
			}
			// Dates use 'yyyy-mm-dd' without a time part, unlike the task queries. Virtual
			// resources are kept even when deleted, through "or ui.virtualres=1".
			String sql = "select ui.userid, ui.username,dpt.departmentid,dpt.departmentname,ui.resourcetypeid,rt.name ,rl.startdate,rl.finishdate,rl.calendarwork,rl.timesheetwork,rl.assignwork from "
					+ tableName
					+ " rl , org_userinfo ui left join cfg_resourcetype rt on rt.resourcetypeid=ui.resourcetypeid,dpt_department dpt where dpt.delflag=0 and "
					+ "(ui.delflag=0 or ui.virtualres=1) and dpt.departmentid=ui.attachdepartmentid   "
					+ "and rl.userid=ui.userid   and rl.userid in"
					+ userIDs
					+ " and ((rl.startdate between to_date('"
					+ escapeSql(startTime)
					+ "','yyyy-mm-dd') "
					+ "and to_date('"
					+ escapeSql(endTime)
					+ "','yyyy-mm-dd')) "
					+ "or (rl.finishdate between to_date('"
					+ escapeSql(startTime)
					+ "','yyyy-mm-dd') "
					+ "and to_date('"
					+ escapeSql(endTime)
					+ "','yyyy-mm-dd')) "
					+ "or (to_date('"
					+ escapeSql(startTime)
					+ "','yyyy-mm-dd') "
					+ "between rl.startdate  and rl.finishdate) "
					+ "or (to_date('"
					+ escapeSql(endTime)
					+ "','yyyy-mm-dd') "
					+ "between rl.startdate  and rl.finishdate))    order by ui.username";

			// Logs the full SQL text at info level on every call.
			log.info("loadResourceLoad:"+sql);
			Vector v = dbManager.executeQueryVector3(sql);
			list = convert2List(v);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getEntityList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:");
		}
		return list;
	}

	/**
	 * Counts the distinct users matching the same department, name and resource type filters as
	 * getUsersIDs. The result sets rowTotal and pageTotal.
	 */
	private void setThePagetotal(DBManager dbManager, int userID, String dptID,
			int likeFlag, String startTime, String endTime, int start,
			int pageSize, String userName, int period, String resTypes,
			String whereSql) throws SQLException, Exception {
		// whereSql is passed in pre-built by getUsersIDs, so the count and the paged list match
		// the same departments.
		String sql = "select count(distinct(ui.userid)) from org_userinfo ui left join cfg_resourcetype rt on rt.resourcetypeid=ui.resourcetypeid  ,dpt_department dpt where"
				+ " ui.delflag=0 and ui.virtualres=0 "
				+ "and dpt.departmentid=ui.attachdepartmentid and ("
				+ whereSql
				+ ")"
				+ (userName.equals("") ? "" : " and  ui.username like '%"
						+ escapeSql(userName) + "%'  ")
				+ (resTypes.equals("") ? "" : " and ui.resourcetypeid in "
						+ resTypes);
		setPageTotal(dbManager.executeQueryInt(sql), pageSize);

	}

	/**
	 * Selects the users of the given department and of the user's work
	 * departments, and returns their ids as an SQL list.
	 */
	private String getUsersIDs(DBManager dbManager, int userID, String dptID,
			int likeFlag, String startTime, String endTime, int start,
			int pageSize, String userName, int period, String resTypes,
			int isPage) throws SQLException, Exception {
		// Drops every character except digits, commas, parentheses and whitespace, because
		// resTypes is spliced raw into an "in" clause. For example, "(1;x)" becomes "(1)".
		resTypes = resTypes.replaceAll("[^0-9,()\\s]", "");
		// userID is an int, so it is concatenated as a number.
		Vector v = dbManager
				.executeQueryVector3("select distinct(dpt.sequencekey) from org_userinfo ui ,dpt_department dpt where dpt.departmentid in "
						+ "(select uw.departmentid from org_userworkdepartment uw where uw.userid="
						+ userID + ") ");

		// With likeFlag 1 the department matches as a prefix of the sequence key, taking the whole
		// subtree; "001" gives "(dpt.sequencekey like '001%') ". Any other likeFlag matches the
		// key exactly.
		String whereSql = "(dpt.sequencekey"
				+ (likeFlag == 1 ? " like '" + escapeSql(dptID) + "%'" : "='" + escapeSql(dptID)
						+ "'") + ") ";

		// Adds one "or" clause per work department of userID, using the same prefix or exact rule.
		for (Iterator itr = v.iterator(); itr.hasNext();) {
			Hashtable hashtable = (Hashtable) itr.next();
			whereSql += " or (dpt.sequencekey"
					+ (likeFlag == 1 ? " like '"
							+ hashtable.get("sequencekey".toUpperCase())
									.toString() + "%'" : "='"
							+ hashtable.get("sequencekey".toUpperCase())
									.toString() + "'") + ") ";
		}
		String sql = "select distinct(ui.userid),ui.username,dpt.departmentid,dpt.departmentname,rt.resourcetypeid,rt.name from org_userinfo ui left join cfg_resourcetype rt on rt.resourcetypeid=ui.resourcetypeid  ,dpt_department dpt where ui.delflag=0 and ui.virtualres=0 "
				+ "and dpt.departmentid=ui.attachdepartmentid and ("
				+ whereSql
				+ ")"
				+ (userName.equals("") ? "" : " and  ui.username like '%"
						+ escapeSql(userName) + "%' ")
				+ (resTypes.equals("") ? "" : " and ui.resourcetypeid in "
						+ resTypes) + " order by ui.username, ui.userid";
		Vector v1 = null;
		// Only isPage 1 passes start and pageSize to executeQueryVector4; otherwise every matching
		// user is returned, but pageSize is still used by the count step.
		if (isPage == 1)
			v1 = dbManager.executeQueryVector4(sql, start, pageSize);
		else
			v1 = dbManager.executeQueryVector3(sql);
		String userIDs = getResIDs(v1);

		// Runs after getResIDs, so totalLst and the page counts come from the same filters.
		setThePagetotal(dbManager, userID, dptID, likeFlag, startTime, endTime,
				start, pageSize, userName, period, resTypes, whereSql);

		return userIDs;
	}

	/**
	 * Selects the users assigned to the given project and returns their ids
	 * as an SQL list.
	 */
	private String getProjectWorkers(DBManager dbManager, int userID,
			String dptID, int likeFlag, String startTime, String endTime,
			int start, int pageSize, String userName, int period,
			String resTypes, int isPage, String projectId)
			throws SQLException, Exception {
		// Same character filter as in getUsersIDs.
		resTypes = resTypes.replaceAll("[^0-9,()\\s]", "");
		// Long.parseLong keeps projectId numeric in the SQL and throws NumberFormatException for
		// other text. Virtual resources are included whatever their delete flag.
		String sql = "select distinct(ui.userid),ui.username,dpt.departmentid,dpt.departmentname,rt.resourcetypeid,rt.name from org_userinfo ui left join cfg_resourcetype rt on rt.resourcetypeid=ui.resourcetypeid  ,dpt_department dpt ,pj_assignment pa where ((ui.delflag=0 and ui.virtualres=0) or (ui.virtualres=1)) and pa.projectid="
				+ Long.parseLong(projectId)
				+ " and ui.userid=pa.userid  and dpt.departmentid=ui.attachdepartmentid "
				+ (userName.equals("") ? "" : " and  ui.username like '%"
						+ escapeSql(userName) + "%' ")
				+ (resTypes.equals("") ? "" : " and ui.resourcetypeid in "
						+ resTypes) + " order by ui.username, ui.userid";
		Vector v = null;
		// Paging follows the same isPage rule as getUsersIDs.
		if (isPage == 1)
			v = dbManager.executeQueryVector4(sql, start, pageSize);
		else
			v = dbManager.executeQueryVector3(sql);

		String userIDs = getResIDs(v);
		setPageTotalbyProject(dbManager, userID, dptID, likeFlag, startTime,
				endTime, start, pageSize, userName, period, resTypes, isPage,
				projectId);
		return userIDs;
	}

	/**
	 * Counts the distinct project workers under the same filters as getProjectWorkers, then sets
	 * rowTotal and pageTotal.
	 */
	private void setPageTotalbyProject(DBManager dbManager, int userID,
			String dptID, int likeFlag, String startTime, String endTime,
			int start, int pageSize, String userName, int period,
			String resTypes, int isPage, String projectId)
			throws SQLException, Exception {
		String sql = "select count(distinct(ui.userid)) from org_userinfo ui left join cfg_resourcetype rt on rt.resourcetypeid=ui.resourcetypeid  ,dpt_department dpt ,pj_assignment pa where ((ui.delflag=0 and ui.virtualres=0) or (ui.virtualres=1)) and pa.projectid="
				+ Long.parseLong(projectId)
				+ " and ui.userid=pa.userid"
				+ "  and dpt.departmentid=ui.attachdepartmentid "
				+ (userName.equals("") ? "" : " and  ui.username like '%"
						+ escapeSql(userName) + "%' ")
				+ (resTypes.equals("") ? "" : " and ui.resourcetypeid in "
						+ resTypes);

		setPageTotal(dbManager.executeQueryInt(sql), pageSize);

	}

	/**
	 * Returns the configured start day of the week as text, or "" when there is no row or the
	 * query fails.
	 */
	public String getStartDayOfweek(DBManager dbManager) {
		String sql = "select startdayofweek from cfg_system";
		String type = "";
		try {
			Vector v = dbManager.executeQueryVector3(sql);
			// If several rows come back, the last one wins.
			for (Iterator itr = v.iterator(); itr.hasNext();) {
				Hashtable hashtable = (Hashtable) itr.next();
				type = hashtable.get("startdayofweek".toUpperCase()).toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getEntityList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:");
		}
		return type;
	}

	/**
	 * Rebuilds totalLst from the user rows and returns the ids as
	 * "(id1,id2,...)", or "(-99999)" when there are none.
	 */
	private String getResIDs(Vector v) {
		// Rows with user ids 5 and 9 produce "(5,9)". No rows produce "(-99999)", so the "in"
		// clause is never empty.
		String userIDs = "(";
		int j = 0;
		// Replaced, not cleared, on each call, so earlier results returned to callers keep their
		// contents.
		totalLst = new ArrayList();
		for (Iterator itr = v.iterator(); itr.hasNext(); j++) {
			Hashtable hashtable = (Hashtable) itr.next();
			userIDs += hashtable.get("userid".toUpperCase()).toString() + ",";
			ResourceLoad u2 = new ResourceLoad();

			u2.setUserId(hashtable.get("userid".toUpperCase()).toString());

			u2.setUserName(hashtable.get("username".toUpperCase()).toString());

			// Department and resource type columns may be null and become ""; user id and name
			// must be present.
			u2.setDptId(hashtable.get("departmentid".toUpperCase()) == null ? ""
					: hashtable.get("departmentid".toUpperCase()).toString());

			u2.setDptName(hashtable.get("departmentname".toUpperCase()) == null ? ""
					: hashtable.get("departmentname".toUpperCase()).toString());

			u2.setResId(hashtable.get("resourcetypeid".toUpperCase()) == null ? ""
					: hashtable.get("resourcetypeid".toUpperCase()).toString());

			u2.setResName(hashtable.get("name".toUpperCase()) == null ? ""
					: hashtable.get("name".toUpperCase()).toString());

			// Load fields start empty so users without load rows can still be shown.
			u2.setStartDate("");

			u2.setEndDate("");

			u2.setLr("");

			u2.setCalendarWork("");

			u2.setTimeSheetWork("");

			u2.setAssignWork("");
			totalLst.add(u2);

		}
		// j counts the rows, so at least one id is present when the trailing comma is cut.
		if (j >= 1)
			userIDs = userIDs.substring(0, userIDs.length() - 1) + ")";
		else
			userIDs = "(-99999)";
		return userIDs;
	}

	/**
	 * Maps each work department of userId to a ParaInfo: id to value, name to name, sequence key
	 * to description, and code to paratypename. Errors return the rows read so far.
	 */
	public List getUserWorkDpts(DBManager dbManager, int userId) {
		List list = new ArrayList();
		try {
			// userId is an int, so the concatenation yields only a number.
			String sql = "select dpt.departmentID,dpt.sequencekey,dpt.departmentName,dpt.departmentCode from dpt_department dpt where dpt.departmentid in (select departmentid from org_userworkdepartment where userid = "
					+ userId + ")";
			Vector v = dbManager.executeQueryVector3(sql);
			for (Iterator itr = v.iterator(); itr.hasNext();) {
				ParaInfo paraInfo = new ParaInfo();
				Hashtable hashtable = (Hashtable) itr.next();
				paraInfo.value = hashtable.get("departmentID".toUpperCase())
						.toString();
				paraInfo.name = hashtable.get("departmentName".toUpperCase())
						.toString();
				paraInfo.description = hashtable.get("sequenceKey".toUpperCase())
						.toString();
				paraInfo.paratypename = hashtable.get("departmentCode".toUpperCase())
						.toString();
				list.add(paraInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getEntityList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:");
		}
		return list;
	}

	/**
	 * Groups load rows by user. The first row heads the group and is also its first load entry;
	 * later rows join the head's load list.
	 */
	private List convert2List(Vector v) {
		List list = new ArrayList();

		for (Iterator itr = v.iterator(); itr.hasNext();) {
			Hashtable hashtable = (Hashtable) itr.next();
			ResourceLoad u = conver2VO(hashtable);
			boolean isExisted = false;
			for (int j = 0; j < list.size(); j++) {
				ResourceLoad tempU = (ResourceLoad) list.get(j);
				if (tempU.getUserId().equals(u.getUserId())) {
					// Later rows of the same user become entries of the first row's load list, not
					// separate users.
					tempU.getLoadList().add(u);
					isExisted = true;
					break;
				}
			}
			if (!isExisted) {
				// the first row of a user is also its own first load entry
				u.getLoadList().add(u);
				list.add(u);
			}
		}
		// Puts each group head in place of the matching placeholder, so users with no load rows
		// keep empty fields.
		for (int i = 0; i < totalLst.size(); i++) {
			ResourceLoad u2 = (ResourceLoad) totalLst.get(i);
			for (int j = 0; j < list.size(); j++) {
				ResourceLoad u = (ResourceLoad) list.get(j);
				if (u.getUserId().equals(u2.getUserId())) {
					totalLst.set(i, u);
					break;
				}
			}

		}

		// Same order as the user selection, not the username order of the load query.
		return totalLst;
	}

	/**
	 * Maps one load row. User, department, date and work columns must be non-null; resource type
	 * columns may be null.
	 */
	private ResourceLoad conver2VO(Hashtable hashtable) {
		ResourceLoad u = new ResourceLoad();
		u.setUserId(hashtable.get("userid".toUpperCase()).toString());
		u.setUserName(hashtable.get("username".toUpperCase()).toString());
		u.setDptId(hashtable.get("departmentid".toUpperCase()).toString());
		u.setDptName(hashtable.get("departmentname".toUpperCase()).toString());
		u.setResId(hashtable.get("resourcetypeid".toUpperCase()) == null ? ""
				: hashtable.get("resourcetypeid".toUpperCase()).toString());
		u.setResName(hashtable.get("name".toUpperCase()) == null ? ""
				: hashtable.get("name".toUpperCase()).toString());
		u.setStartDate(hashtable.get("startdate".toUpperCase()).toString());
		u.setEndDate(hashtable.get("finishdate".toUpperCase()).toString());
		// load rate in percent: assigned work against calendar work
		double d = Double.valueOf(
				hashtable.get("assignwork".toUpperCase()).toString())
				.doubleValue()
				/ Double.valueOf(
						hashtable.get("calendarwork".toUpperCase()).toString())
						.doubleValue() * 100;
		// With assignwork 30 and calendarwork 40 the rate is 75.0. 12.3456 is rounded to 12.35.
		DecimalFormat df = new DecimalFormat("#0.00");
		// Only positive finite rates are rounded. Zero calendar work with positive assigned work
		// gives Infinity, and 0/0 gives NaN, which is not rounded.
		if (d > 0d && !Double.isInfinite(d))
			d = Double.valueOf(df.format(d)).doubleValue();
		// An infinite rate is stored as ""; any other value, NaN included, is stored as its string
		// form.
		u.setLr(Double.isInfinite(d) ? "" : String.valueOf(d));
		u.setCalendarWork(hashtable.get("calendarwork".toUpperCase())
				.toString());
		u.setTimeSheetWork(hashtable.get("timesheetwork".toUpperCase()).toString());
		u.setAssignWork(hashtable.get("assignwork".toUpperCase()).toString());
		return u;
	}

	/**
	 * Doubles single quotes so the value stays inside one SQL string literal; "a'b" becomes
	 * "a''b". Null passes through as null.
	 */
	private static String escapeSql(String s) {
		return s == null ? null : s.replace("'", "''");
	}

}
