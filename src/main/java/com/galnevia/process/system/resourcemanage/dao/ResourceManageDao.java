/*
 * Looks up per-user workload for a reporting screen, from the user list through to grouped result
 * objects. First the users are picked, either from a project's assignments or from the caller's
 * departments and work departments, with optional paging. That pass sets the row and page totals
 * and rebuilds the shared totalLst with one placeholder ResourceLoad per user. The workload or
 * task-detail query then filters by that user list and by an overlap with the date window. Its
 * rows are grouped per user and swapped into totalLst, which is returned. The user lookup must
 * therefore run before any conversion, and each query call overwrites the shared state.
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
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ResourceManageDao {

	/**
	 * pageTotal and rowTotal are written only through setPageTotal, so they reflect the most
	 * recent user lookup on this instance.
	 */
	private int pageTotal;
	private int rowTotal;
	/**
	 * Defaults to 8 until a detail query reads cfg_system, and is then copied into every
	 * ResourceTask built afterwards; loadResourceLoad never refreshes it.
	 */
	private float hoursofday = 8;
	/**
	 * getResIDs rebuilds this list in the user query's order (username, then userid), and the
	 * converters return it, so result order follows that query and not the workload query.
	 */
	private List totalLst; // 用來保存所有的用戶，包括還沒有工作量的
	/**
	 * Log entries are tagged with EntityDAO's class name, not this class's.
	 */
	private static ILogger log = LoggerManager.getInstance().create(
			EntityDAO.class.getName());

	public int getPageTotal() {
		return this.pageTotal;
	}

	public int getRowTotal() {
		return this.rowTotal;
	}

	/**
	 * Ceiling division: 25 rows with pageSize 10 gives 25 % 10 = 5, so 25 / 10 + 1 = 3 pages,
	 * while 20 rows gives exactly 2; a pageSize of 0 throws ArithmeticException.
	 */
	private void setPageTotal(int rowTot, int pageSize) {
		this.rowTotal = rowTot;
		if (rowTot % pageSize == 0) {
			this.pageTotal = rowTot / pageSize;
		} else {
			this.pageTotal = rowTot / pageSize + 1;
		}
	}

	/**
	 * 取項目組人員工作量詳細數據
	 * 
	 * @param dbManager
	 * @param userId
	 * @param deptSeqenceKey
	 * @param queryType
	 * @param startDate
	 * @param endDate
	 * @param pageNo
	 * @param pageSize
	 * @param userName
	 * @param resQueryType
	 * @param resourceTypeIds
	 * @param paging
	 * @param projectId
	 * @return
	 */
	public List getProjectWorkloadDetail(DBManager dbManager, int userId,
			String deptSeqenceKey, int queryType, String startDate,
			String endDate, int pageNo, int pageSize, String userName,
			int resQueryType, String resourceTypeIds, int paging, String projectId) {

		// Stays an empty list if any step in the try block throws.
		List resultList = new ArrayList();
		// Single quotes are doubled so the dates stay inside the SQL string literals below; these
		// two lines run before the try block, so a null startDate or endDate throws to the caller.
		startDate = startDate.replace("'", "''");
		endDate = endDate.replace("'", "''");
		String uresids = "";
		try {
			// 提取每天可工作小时
			hoursofday = dbManager
					.executeQueryFloat("SELECT hoursofDay from cfg_system");
			// Takes only assignments with submitstatus and approvalstatus of 1 and non-deleted
			// tasks and projects. The schedule indicator comes from a right join on rows of type
			// 1, so tasks with no indicator row are still kept. The text ends with "in" and must
			// be followed by the parenthesised id list.
			String sql = "select  distinct(pa.userid),tb.projectid ,tb.taskid,tb.taskname,tb.planstartdate,tb.planenddate,tb.planduration/60 planduration,tb.planworkload/60 planworkload,tb.completepercent ,tb.inchargepersonid,'' as inchargepersonname,pb.projectname as projectname ,psi.scheduleindicator as lightindicator from "
					+ "pj_assignment pa,pj_baseinfo pb,tk_baseinfo tb,pj_schedule_indicator psi right join tk_assignment ta on  psi.id=ta.taskid and psi.type=1 where  "
					+ "tb.delflag =0 and pb.delflag=0 and ta.taskid=tb.taskid and ta.userid=pa.userid   and pa.submitstatus=1"
					+ " and pa.approvalstatus=1"
					+ " and pa.userid in";

			// Any projectId other than "-999" (case-insensitive) is parsed as a number in
			// getProjectWorkers, and a non-numeric value throws and leaves an empty result; "-999"
			// switches to department-based selection.
			if (!projectId.equalsIgnoreCase("-999")) {
				uresids = this.getProjectWorkers(dbManager, userId,
						deptSeqenceKey, queryType, startDate, endDate, pageNo,
						pageSize, userName, resQueryType, resourceTypeIds,
						paging, projectId);
			} else {
				uresids = this.getUsersIDs(dbManager, userId, deptSeqenceKey,
						queryType, startDate, endDate, pageNo, pageSize,
						userName, resQueryType, resourceTypeIds, paging);
			}

			// The four OR clauses together keep every task whose planned span overlaps the window.
			// For a window of 10 to 20, a task planned 5 to 12 matches by its end date, and a task
			// planned 1 to 30 matches because the window start falls inside it.
			sql = sql
					+ uresids
					+ "and pa.projectid=ta.projectid and pa.projectid=pb.projectid and "
					+ "("
					+ "(tb.planstartdate between to_date('"
					+ startDate
					+ "','yyyy-mm-dd hh24:mi:ss') and to_date('"
					+ endDate
					+ "','yyyy-mm-dd hh24:mi:ss')) "
					+ "or (tb.planenddate between to_date('"
					+ startDate
					+ "','yyyy-mm-dd hh24:mi:ss') and to_date('"
					+ endDate
					+ "','yyyy-mm-dd hh24:mi:ss')) "
					+ "or (to_date('"
					+ startDate
					+ "','yyyy-mm-dd hh24:mi:ss') between tb.planstartdate  and tb.planenddate) "
					+ "or (to_date('" + endDate
					+ "','yyyy-mm-dd hh24:mi:ss') between tb.planstartdate  and tb.planenddate)) "


					+ " order by pa.userid";

			Vector vle = dbManager.executeQueryVector3(sql);

			// Returns totalLst with the grouped loads in place of their placeholders, so users
			// with no tasks in the window still appear.
			resultList = this.convert2LoadDetailList(vle);

			// Appends task-less projects to entries of resultList, which is totalLst itself, so
			// placeholder users can receive them too; it must run after the conversion so that the
			// per-user entries exist.
			this.addNoTaskProjects(dbManager, uresids, resultList, startDate,
					endDate);

		} catch (Exception e) {

			e.printStackTrace();
		}

		return resultList;
	}

	/**
	 * 取項目組人員工作量詳細數據
	 * 
	 * @param dbManager
	 * @param userId
	 * @param deptSeqenceKey
	 * @param queryType
	 * @param startDate
	 * @param endDate
	 * @param pageNo
	 * @param pageSize
	 * @param userName
	 * @param resQueryType
	 * @param resourceTypeIds
	 * @param paging
	 * @param projectId
	 * @return
	 */
	public List getProjectTeamWorkloadDetail(DBManager dbManager, int userId,
			String deptSeqenceKey, int queryType, String startDate,
			String endDate, int pageNo, int pageSize, String userName,
			int resQueryType, String resourceTypeIds, int paging, String projectId) {

		// Same flow as getProjectWorkloadDetail, but restricted to one project and without the
		// task-less project pass.
		List resultList = new ArrayList();
		startDate = startDate.replace("'", "''");
		endDate = endDate.replace("'", "''");
		String uresids = "";
		try {
			// 提取每天可工作小时
			hoursofday = dbManager
					.executeQueryFloat("SELECT hoursofDay from cfg_system");
			String sql = "select  distinct(pa.userid),tb.projectid ,tb.taskid,tb.taskname,tb.planstartdate,tb.planenddate,tb.planduration/60 planduration,tb.planworkload/60 planworkload,tb.completepercent ,tb.inchargepersonid,'' as inchargepersonname,pb.projectname as projectname ,psi.scheduleindicator as lightindicator from "
					+ "pj_assignment pa,pj_baseinfo pb,tk_baseinfo tb,pj_schedule_indicator psi right join tk_assignment ta on  psi.id=ta.taskid and psi.type=1 where  "
					+ "tb.delflag =0 and pb.delflag=0 and ta.taskid=tb.taskid and ta.userid=pa.userid   and pa.submitstatus=1"
					+ " and pa.approvalstatus=1"
					+ " and pa.userid in";

			if (!projectId.equalsIgnoreCase("-999")) {
				uresids = this.getProjectWorkers(dbManager, userId,
						deptSeqenceKey, queryType, startDate, endDate, pageNo,
						pageSize, userName, resQueryType, resourceTypeIds,
						paging, projectId);
			} else {
				uresids = this.getUsersIDs(dbManager, userId, deptSeqenceKey,
						queryType, startDate, endDate, pageNo, pageSize,
						userName, resQueryType, resourceTypeIds, paging);
			}

			// Long.parseLong both rejects non-numeric ids and normalises the value; with "-999"
			// the department path is used for the user list, yet the filter still becomes
			// pb.projectid=-999.
			sql = sql
					+ uresids
					+ " and pb.projectid=" + Long.parseLong(projectId.trim()) +
					" and pa.projectid=ta.projectid and pa.projectid=pb.projectid and "
					+ "("
					+ "(tb.planstartdate between to_date('"
					+ startDate
					+ "','yyyy-mm-dd hh24:mi:ss') and to_date('"
					+ endDate
					+ "','yyyy-mm-dd hh24:mi:ss')) "
					+ "or (tb.planenddate between to_date('"
					+ startDate
					+ "','yyyy-mm-dd hh24:mi:ss') and to_date('"
					+ endDate
					+ "','yyyy-mm-dd hh24:mi:ss')) "
					+ "or (to_date('"
					+ startDate
					+ "','yyyy-mm-dd hh24:mi:ss') between tb.planstartdate  and tb.planenddate) "
					+ "or (to_date('" + endDate
					+ "','yyyy-mm-dd hh24:mi:ss') between tb.planstartdate  and tb.planenddate)) "


					+ " order by pa.userid";

			Vector vle = dbManager.executeQueryVector3(sql);

			// Project-level rows with no tasks are not added here, unlike in
			// getProjectWorkloadDetail.
			resultList = this.convert2LoadDetailList(vle);

		} catch (Exception e) {

			e.printStackTrace();
		}

		return resultList;
	}

	/**
	 * Selects each (user, project) assignment that has no task assignment in that project, through
	 * the left join with ta.projectid null, and whose project plan overlaps the window using the
	 * same four-clause test as the task queries.
	 */
	private void addNoTaskProjects(DBManager dbManager, String uresids,
			List resultList, String startDate, String endDate) throws SQLException,
			Exception {
		// 加入尚未領取的任務的項目
		String prjs = "select pa.userid,pb.projectid,pb.projectname from pj_assignment pa left join tk_assignment ta on "
				+ "  pa.projectid =ta.projectid and pa.userid=ta.userid,pj_baseinfo pb"
				+ " where pa.projectid =pb.projectid and ta.projectid is null and pa.userid in"
				+ uresids;

		Vector prjvle = dbManager.executeQueryVector3(prjs + " and ("
				+ "(pb.planstartdate between to_date('" + startDate
				+ "','yyyy-mm-dd hh24:mi:ss') and to_date('" + endDate
				+ "','yyyy-mm-dd hh24:mi:ss')) "
				+ "or (pb.planenddate between to_date('" + startDate
				+ "','yyyy-mm-dd hh24:mi:ss') and to_date('" + endDate
				+ "','yyyy-mm-dd hh24:mi:ss')) "
				+ "or (to_date('" + startDate
				+ "','yyyy-mm-dd hh24:mi:ss') between pb.planstartdate  and pb.planenddate) "
				+ "or (to_date('" + endDate
				+ "','yyyy-mm-dd hh24:mi:ss') between pb.planstartdate  and pb.planenddate))");
		List proList = new ArrayList();
		// Each row becomes a ResourceProject with no tasks and is attached to the first entry with
		// the same userId; rows for users not in resultList are dropped.
		for (Object rr : prjvle) {
			Hashtable hss = (Hashtable) rr;
			ResourceProject rp = this.convert2RProject(hss, false);
			for (int j = 0; j < resultList.size(); j++) {
				ResourceLoad rload = (ResourceLoad) resultList.get(j);
				if (rload.getUserId().equals(rp.getUserId())){
					rload.getLoadList().add(rp);
					break;
				}
			}
		}
	}

	/**
	 * Wraps one detail row as a ResourceLoad holding one project that holds one task;
	 * convert2LoadDetailList then merges these per user.
	 */
	private ResourceLoad convert2WorkloadDeatail(Hashtable rv) {
		ResourceLoad rl = new ResourceLoad();
		rl.setUserId(rv.get(("userid".toUpperCase())).toString());
		ResourceProject rp = this.convert2RProject(rv, true);
		rl.getLoadList().add(rp);
		return rl;
	}

	/**
	 * Column lookups use upper-case names, the form the row tables are read with throughout; a
	 * missing userid, projectid or projectname throws NullPointerException on toString.
	 */
	private ResourceProject convert2RProject(Hashtable hss, boolean containTask) {
		ResourceProject rp = new ResourceProject();
		rp.setUserId(hss.get(("userid".toUpperCase())).toString());
		rp.setProjectId(hss.get(("projectid".toUpperCase())).toString());
		rp.setProjectName(hss.get(("projectname".toUpperCase())).toString());
		if (containTask) {
			ResourceTask rt = this.convert2RTask(hss);
			rp.getTasks().add(rt);
		}
		return rp;
	}

	/**
	 * Copies the task columns as strings; planduration and planworkload arrive already divided by
	 * 60 in the SQL, and the current hoursofday is stored alongside them.
	 */
	private ResourceTask convert2RTask(Hashtable hss) {
		ResourceTask rt = new ResourceTask();
		rt.setPlanEndDate(hss.get(("planenddate".toUpperCase())).toString());
		rt.setPlanStartDate(hss.get(("planstartdate".toUpperCase())).toString());
		rt.setInchargeId(hss.get(("inchargepersonid".toUpperCase())).toString());
		rt.setInchargeName(hss.get(("inchargepersonname".toUpperCase()))
				.toString());
		rt.setTaskId(hss.get(("taskid".toUpperCase())).toString());
		rt.setTaskName(hss.get(("taskname".toUpperCase())).toString());

		rt.setTaskStatus(hss.get(("lightindicator".toUpperCase())).toString());
		rt.setCompletePercent(hss.get(("completepercent".toUpperCase()))
				.toString());
		rt.setWorkduration(hss.get(("planduration".toUpperCase())).toString());
		rt.setHoursofday(this.hoursofday);
		rt
				.setWorkload(hss.get(("planworkload".toUpperCase()))
						.toString());
		return rt;
	}

	/**
	 * Groups rows by userId with a linear scan: the first row for a user becomes that user's
	 * entry, and later rows are merged into it through addProjectWorkDetail. For rows A, A, B, the
	 * result is two entries, A holding two merged rows and B holding one.
	 */
	private List convert2LoadDetailList(Vector dvec) {

		List rloadL = new ArrayList();
		boolean hasuser = false;
		for (Object obj : dvec) {
			Hashtable rv = (Hashtable) obj;
			ResourceLoad rl = this.convert2WorkloadDeatail(rv);
			hasuser = false;
			for (int i = 0; i < rloadL.size(); i++) {
				ResourceLoad r = (ResourceLoad) rloadL.get(i);
				if (r.getUserId().equals(rl.getUserId())) {
					r.addProjectWorkDetail(rl);
					hasuser = true;
					break;
				}
			}
			if (!hasuser) {
				rloadL.add(rl);
			}
		}
		// Replaces each placeholder in totalLst with the matching grouped entry; users whose rows
		// have no placeholder are not returned.
		for (int i = 0; i < totalLst.size(); i++) {
			ResourceLoad rload = (ResourceLoad) totalLst.get(i);
			for (int j = 0; j < rloadL.size(); j++) {
				ResourceLoad rl = (ResourceLoad) rloadL.get(j);
				if (rl.getUserId().equals(rload.getUserId())) {
					// The detail query selects no username column, so the name is taken from the
					// placeholder built by getResIDs.
					rl.setUserName(rload.getUserName());
					totalLst.set(i, rl);
					break;
				}
			}
		}
		return totalLst;
	}

	public List loadResourceLoad(DBManager dbManager, int userId,
			String deptSeqenceKey, int queryType, String startDate,
			String endDate, int pageNo, int pageSize, String userName,
			int resQueryType, String resourceTypeIds, int paging,
			String projectId) {
		// Holds the converted list on success; it stays empty if anything in the try block throws.
		List rloadL = new ArrayList(); // 存放最後的數值
		String uresids = "";

		try {
			startDate = startDate.replace("'", "''");
			endDate = endDate.replace("'", "''");
			String tableName = "res_load";
			// resQueryType 2 reads res_day_load and every other value reads res_load; both are
			// expected to have the same columns.
			if (resQueryType == 2) {
				tableName = "res_day_load";
			}
			if (!projectId.equalsIgnoreCase("-999")) {
				uresids = this.getProjectWorkers(dbManager, userId,
						deptSeqenceKey, queryType, startDate, endDate, pageNo,
						pageSize, userName, resQueryType, resourceTypeIds,
						paging, projectId);
			}
			else {
				uresids = this.getUsersIDs(dbManager, userId, deptSeqenceKey,
						queryType, startDate, endDate, pageNo, pageSize,
						userName, resQueryType, resourceTypeIds, paging);
			}
			// Unlike the user lookup, this query also admits virtual users (virtualres=1), even
			// when they are deleted, as long as they are in the id list. Load rows are kept when
			// their start-to-finish span overlaps the window by the same four-clause test.
			String sql = "select ui.userid, ui.username,dpt.departmentid,dpt.departmentname,ui.resourcetypeid,rt.name ,rl.startdate,rl.finishdate,rl.lr,rl.calendarwork,rl.timesheetwork,rl.assignwork from "
					+ tableName
					+ " rl , org_userinfo ui left join cfg_resourcetype rt on rt.resourcetypeid=ui.resourcetypeid,"
					+ "dpt_department dpt where dpt.delflag=0 and (ui.delflag=0 or ui.virtualres=1) and dpt.departmentid=ui.attachdepartmentid " +
							"  and rl.userid=ui.userid   and rl.userid in"
					+ uresids
					+ " and (" + "(rl.startdate between to_date('"
					+ startDate
					+ "','yyyy-mm-dd hh24:mi:ss') and to_date('"
					+ endDate
					+ "','yyyy-mm-dd hh24:mi:ss')) "
					+ "or (rl.finishdate between to_date('"
					+ startDate
					+ "','yyyy-mm-dd hh24:mi:ss') and to_date('"
					+ endDate
					+ "','yyyy-mm-dd hh24:mi:ss')) "
					+ "or (to_date('"
					+ startDate
					+ "','yyyy-mm-dd hh24:mi:ss') between rl.startdate  and rl.finishdate) "
					+ "or (to_date('" + endDate
					+ "','yyyy-mm-dd hh24:mi:ss') between rl.startdate  and rl.finishdate))   "
					+ " order by ui.username";

			log.info("loadResourceLoad:" + sql);
			Vector vte = dbManager.executeQueryVector3(sql);

			// Returns totalLst, so users with no load rows in the window keep their placeholder
			// with empty load fields.
			rloadL = this.convert2List(vte);

		} catch (Exception e) {
			e.printStackTrace();
			log.error("getEntityList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:");
		}
		return rloadL;
	}

	/**
	 * Of its parameters, only dpts, userName, resourceTypeIds and pageSize affect the result.
	 * userName and resourceTypeIds arrive already escaped and filtered by getUsersIDs.
	 */
	private void setThePagetotal(DBManager dbManager, int userId,
			String deptSeqenceKey, int queryType, String startDate,
			String endDate, int pageNo, int pageSize, String userName,
			int resQueryType, String resourceTypeIds, String dpts)
			throws SQLException, Exception {
		// Counts distinct users with the same filters as the list query in getUsersIDs, but
		// without paging, so rowTotal is the full match count.
		String sql = "select count(distinct(ui.userid)) from org_userinfo ui left join cfg_resourcetype rt on rt.resourcetypeid=ui.resourcetypeid "
				+ " ,dpt_department dpt where ui.delflag=0 and ui.virtualres=0 and dpt.departmentid=ui.attachdepartmentid and ("
				+ dpts
				+ ")"
				+ (userName.equals("") ? ""
						: " and  ui.username like '%" + userName + "%'  ")
				+ (resourceTypeIds.equals("") ? ""
						: " and ui.resourcetypeid in " + resourceTypeIds);
		int rows = dbManager.executeQueryInt(sql);

		this.setPageTotal(rows, pageSize);
	}

	/**
	 * 取得所有帶出的用戶ID，用於加在後面的SQL裡 ，且根據部門名稱，用戶名稱，用戶資源類型
	 * 
	 * @param dbManager
	 * @param userId
	 * @param deptSeqenceKey
	 * @param queryType
	 * @param startDate
	 * @param endDate
	 * @param pageNo
	 * @param pageSize
	 * @param userName
	 * @param resQueryType
	 * @param resourceTypeIds
	 * @param paging
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	private String getUsersIDs(DBManager dbManager, int userId,
			String deptSeqenceKey, int queryType, String startDate,
			String endDate, int pageNo, int pageSize, String userName,
			int resQueryType, String resourceTypeIds, int paging)
			throws SQLException, Exception {
		// Quotes are doubled because the key and name are placed inside SQL string literals.
		deptSeqenceKey = deptSeqenceKey.replace("'", "''");
		userName = userName.replace("'", "''");
		// Keeps only digits, commas, parentheses and whitespace, so the value must already be a
		// parenthesised list such as "(1,2)"; it is appended straight after "in".
		resourceTypeIds = resourceTypeIds.replaceAll("[^0-9,()\\s]", "");
		// Finds the sequence keys of the departments listed for userId in org_userworkdepartment;
		// the unjoined org_userinfo only repeats rows, which distinct collapses.
		String sql = "select distinct(dpt.sequencekey) from org_userinfo ui ,dpt_department dpt where dpt.departmentid in (select uw.departmentid from org_userworkdepartment uw where uw.userid="
				+ userId + ") ";
		Vector dptVec = dbManager.executeQueryVector3(sql);
		sql = "";

		// 先取得有權限的部門
		String dpts = "";
		// queryType 1 turns each key into a prefix match and any other value into an exact match.
		// With key "001", queryType 1 and one work department keyed "002", the result is
		// "(dpt.sequencekey like '001%') or (dpt.sequencekey like '002%')".
		dpts += "(dpt.sequencekey" + (queryType == 1 ? (" like '" + deptSeqenceKey + "%'")
				: ("='" + deptSeqenceKey + "'")) + ") ";
		;
		for (Object rr : dptVec) {
			Hashtable hss = (Hashtable) rr;
			dpts += " or (dpt.sequencekey"
					+ (queryType == 1 ? (" like '"
							+ hss.get("sequencekey".toUpperCase()).toString() + "%'")
							: "='" + hss.get("sequencekey".toUpperCase()).toString() + "'")
					+ ") ";
		}

		// Only non-deleted, non-virtual users are listed, ordered by username and then userid;
		// that order is kept in totalLst and fixes the display order.
		sql = "select distinct(ui.userid),ui.username,dpt.departmentid,dpt.departmentname,rt.resourcetypeid,rt.name "
				+ "from org_userinfo ui left join cfg_resourcetype rt on rt.resourcetypeid=ui.resourcetypeid "
				+ " ,dpt_department dpt where ui.delflag=0 and ui.virtualres=0 and dpt.departmentid=ui.attachdepartmentid and ("
				+ dpts
				+ ")"
				+ (userName.equals("") ? ""
						: " and  ui.username like '%" + userName + "%' ")
				+ (resourceTypeIds.equals("") ? ""
						: " and ui.resourcetypeid in " + resourceTypeIds)
				+ " order by ui.username, ui.userid";

		String uresids = "";

		Vector resvec = null;
		// Only paging 1 passes pageNo and pageSize to executeQueryVector4; any other value fetches
		// every matching user.
		if (paging == 1) {
			resvec = dbManager.executeQueryVector4(sql, pageNo, pageSize);
		}
		else {
			resvec = dbManager.executeQueryVector3(sql);
		}
		// This call also resets totalLst, so it must come before any conversion that reads it.
		uresids = this.getResIDs(resvec);

		this.setThePagetotal(dbManager, userId, deptSeqenceKey, queryType,
				startDate, endDate, pageNo, pageSize, userName, resQueryType,
				resourceTypeIds, dpts);
		return uresids;
	}

	/**
	 * 提取與項目有關聯的人員,且根据部門名稱，用戶名稱，用戶資源類型
	 * 
	 * @param dbManager
	 * @param userId
	 * @param deptSeqenceKey
	 * @param queryType
	 * @param startDate
	 * @param endDate
	 * @param pageNo
	 * @param pageSize
	 * @param userName
	 * @param resQueryType
	 * @param resourceTypeIds
	 * @param paging
	 * @param projectId
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	private String getProjectWorkers(DBManager dbManager, int userId,
			String deptSeqenceKey, int queryType, String startDate,
			String endDate, int pageNo, int pageSize, String userName,
			int resQueryType, String resourceTypeIds, int paging,
			String projectId) throws SQLException, Exception {
		// A non-numeric or null projectId throws here, before any query runs.
		projectId = String.valueOf(Long.parseLong(projectId.trim()));
		userName = userName.replace("'", "''");
		resourceTypeIds = resourceTypeIds.replaceAll("[^0-9,()\\s]", "");
		// 提取與項目有關聯的人員,且根据部門名稱，用戶名稱，用戶資源類型
		String sql = "select distinct(ui.userid),ui.username,dpt.departmentid,dpt.departmentname," +
				"rt.resourcetypeid,rt.name from org_userinfo ui left join cfg_resourcetype rt on rt.resourcetypeid=ui.resourcetypeid "
				+ " ,dpt_department dpt ,pj_assignment pa where ((ui.delflag=0 and ui.virtualres=0) or (ui.virtualres=1)) and pa.projectid="
				+ projectId
				+ " and ui.userid=pa.userid  and dpt.departmentid=ui.attachdepartmentid "
				+ (userName.equals("") ? ""
						: " and  ui.username like '%" + userName + "%' ")
				+ (resourceTypeIds.equals("") ? ""
						: " and ui.resourcetypeid in " + resourceTypeIds)
				+ " order by ui.username, ui.userid";

		// deptSeqenceKey and queryType play no part in this lookup: users are selected by project
		// assignment, name and resource type, and virtual users are included even when deleted.
		String uresids = "";
		Vector resvec = null;
		if (paging == 1) {
			resvec = dbManager.executeQueryVector4(sql, pageNo, pageSize);
		}
		else {
			resvec = dbManager.executeQueryVector3(sql);
		}
		uresids = this.getResIDs(resvec);

		// The count repeats the list query's filters without paging, so page totals cover the
		// whole project team.
		this.setPageTotalbyProject(dbManager, userId, deptSeqenceKey,
				queryType, startDate, endDate, pageNo, pageSize, userName,
				resQueryType, resourceTypeIds, paging, projectId);
		return uresids;
	}

	/**
	 * Only projectId, userName, resourceTypeIds and pageSize affect the count; all three filters
	 * arrive already normalised by getProjectWorkers.
	 */
	private void setPageTotalbyProject(DBManager dbManager, int userId,
			String deptSeqenceKey, int queryType, String startDate,
			String endDate, int pageNo, int pageSize, String userName,
			int resQueryType, String resourceTypeIds, int paging,
			String projectId) throws SQLException, Exception {
		// 設置分頁數據
		String sql = "select count(distinct(ui.userid)) from org_userinfo ui left join cfg_resourcetype rt on rt.resourcetypeid=ui.resourcetypeid "
				+ " ,dpt_department dpt ,pj_assignment pa where ((ui.delflag=0 and ui.virtualres=0) or (ui.virtualres=1)) and pa.projectid="
				+ projectId
				+ " and ui.userid=pa.userid  and dpt.departmentid=ui.attachdepartmentid "
				+ (userName.equals("") ? ""
						: " and  ui.username like '%" + userName + "%' ")
				+ (resourceTypeIds.equals("") ? ""
						: " and ui.resourcetypeid in " + resourceTypeIds);
		int rows = dbManager.executeQueryInt(sql); // 總記錄數

		// 設置分頁合計
		this.setPageTotal(rows, pageSize);
	}

	/**
	 * Returns the empty string when cfg_system has no rows or the query fails.
	 */
	public String getStartDayOfweek(DBManager dbManager) {
		String sql = "select startdayofweek from cfg_system";
		String startdayofweek = "";
		try {
			Vector vec = dbManager.executeQueryVector3(sql);
			// Each row overwrites the value, so with several rows the last one wins.
			for (Object obj : vec) {
				Hashtable rv = (Hashtable) obj;
				startdayofweek = rv.get("startdayofweek".toUpperCase()).toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getEntityList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:");

		}
		return startdayofweek;
	}

	/**
	 * Builds the IN list and rebuilds totalLst in one pass: user ids 5 and 9 give "(5," then
	 * "(5,9,", and the trailing comma is cut to "(5,9)". Department and resource-type fields
	 * missing from a row become "", and the load fields start empty.
	 */
	private String getResIDs(Vector vec) {
		String resids = "(";
		int tt = 0;
		this.totalLst = new ArrayList();
		ResourceLoad rl = null;
		for (Object obj : vec) {
			tt++;
			Hashtable hh = (Hashtable) obj;
			resids += hh.get("userid".toUpperCase()).toString() + ",";
			rl = new ResourceLoad();
			rl.setUserId(hh.get("userid".toUpperCase()).toString());
			rl.setUserName(hh.get("username".toUpperCase()).toString());
			rl.setDptId((hh.get("departmentid".toUpperCase()) == null) ? ""
					: hh.get("departmentid".toUpperCase()).toString());
			rl.setDptName((hh.get("departmentname".toUpperCase()) == null) ? ""
					: hh.get("departmentname".toUpperCase()).toString());
			rl.setResId((hh.get("resourcetypeid".toUpperCase()) == null) ? ""
					: hh.get("resourcetypeid".toUpperCase()).toString());
			rl.setResName((hh.get("name".toUpperCase()) == null) ? ""
					: hh.get("name".toUpperCase()).toString());
			rl.setStartDate("");
			rl.setEndDate("");
			rl.setLr("");
			rl.setCalendarWork("");
			rl.setTimeSheetWork("");
			rl.setAssignWork("");
			this.totalLst.add(rl);
		}
		// An empty user list becomes "(-99999)" so that "in" is still followed by a list.
		if (tt < 1) {
			resids = "(-99999)";
		}
		else {
			resids = resids.substring(0, resids.length() - 1) + ")";
		}
		return resids;
	}
	
	/**
	 * Returns an empty list if the query fails.
	 */
	public List getUserWorkDpts(DBManager dbManager,int userId)
	{
		List lst = new ArrayList();
		
		try
		{
			String sql ="select dpt.departmentID,dpt.sequencekey,dpt.departmentName,dpt.departmentCode from dpt_department dpt " +
					"where dpt.departmentid in (select departmentid from org_userworkdepartment where userid = "+userId+")";
			Vector vec = dbManager.executeQueryVector3(sql);
			for(Object obj:vec)
			{
				ParaInfo para = new ParaInfo();
				Hashtable hh = (Hashtable)obj;
				// ParaInfo fields are reused: value holds the department id, name the department
				// name, description the sequence key and paratypename the department code.
				para.value = hh.get("departmentID".toUpperCase()).toString();
				para.name = hh.get("departmentName".toUpperCase()).toString();
				para.description = hh.get("sequenceKey".toUpperCase()).toString();
				para.paratypename = hh.get("departmentCode".toUpperCase()).toString();
				lst.add(para);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getEntityList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:");
		}
		return lst;
	}

	/**
	 * The first row for a user becomes the head entry and is also added to its own loadList; later
	 * rows for that user go into the head's loadList. Rows A1, A2, B1 give A1.loadList = [A1, A2]
	 * and B1.loadList = [B1].
	 */
	private List convert2List(Vector vec) {
		List lst = new ArrayList();
		ResourceLoad rload = null;
		boolean hasUser = false;
		for (Object obj : vec) {
			Hashtable hh = (Hashtable) obj;
			rload = this.conver2VO(hh);
			hasUser = false;
			for (int i = 0; i < lst.size(); i++) {
				ResourceLoad rl = (ResourceLoad) lst.get(i);
				if (rl.getUserId().equals(rload.getUserId())) {
					rl.getLoadList().add(rload);
					hasUser = true;
					break;
				}
			}
			if (!hasUser) {
				rload.getLoadList().add(rload);
				lst.add(rload);
			}
		}

		// Each placeholder from getResIDs is swapped for that user's head entry, so list order
		// follows the user query and not this query's username order.
		for (int i = 0; i < totalLst.size(); i++) {
			ResourceLoad rload2 = (ResourceLoad) totalLst.get(i);
			for (int j = 0; j < lst.size(); j++) {
				ResourceLoad rl2 = (ResourceLoad) lst.get(j);
				if (rl2.getUserId().equals(rload2.getUserId())) {
					totalLst.set(i, rl2);
					break;
				}
			}
		}
		return totalLst;
	}

	/**
	 * Department, date and work columns are read without null checks, and a missing value throws
	 * NullPointerException; only the resource-type id and name fall back to "".
	 */
	private ResourceLoad conver2VO(Hashtable hh) {
		ResourceLoad rl = new ResourceLoad();
		rl.setUserId(hh.get("userid".toUpperCase()).toString());
		rl.setUserName(hh.get("username".toUpperCase()).toString());
		rl.setDptId(hh.get("departmentid".toUpperCase()).toString());
		rl.setDptName(hh.get("departmentname".toUpperCase()).toString());
		rl.setResId((hh.get("resourcetypeid".toUpperCase()) == null) ? ""
				: hh.get("resourcetypeid".toUpperCase()).toString());
		rl.setResName((hh.get("name".toUpperCase()) == null) ? "" : hh.get(
				"name".toUpperCase()).toString());
		rl.setStartDate(hh.get("startdate".toUpperCase()).toString());
		rl.setEndDate(hh.get("finishdate".toUpperCase()).toString());
		rl.setLr(hh.get("lr".toUpperCase()).toString());
		rl.setCalendarWork(hh.get("calendarwork".toUpperCase()).toString());
		rl.setTimeSheetWork(hh.get("timesheetwork".toUpperCase()).toString());
		rl.setAssignWork(hh.get("assignwork".toUpperCase()).toString());

		return rl;
	}

}
