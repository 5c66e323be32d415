/*
 * Reads a project's cost and workload figures from the database and gathers them into maps keyed
 * by period, for use by performance reporting. getCostList fills a map of ProjectCostInfo keyed by
 * "<fiscalyear>y<fiscalnumber>": first from budget details, then from fee details, then from
 * budget history versions chosen from getVerList. getWorkList fills a map of ProjectWorkloadInfo
 * keyed by the date's milliseconds: plan figures come from ExactWBS or timephased data, and
 * approved timesheet hours are added after them. The helpers newCostInfo and newWorkInfo create
 * map entries on first use, so every pass for the same period writes into one shared object. Each
 * query runs through the injected DBManager and logs its SQL at debug level; on SQLException it
 * logs the SQL at fatal level and rethrows.
 */
package com.galnevia.process.finance.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.finance.ProjectPerformance;
import com.galnevia.process.finance.vo.ProjectCostInfo;
import com.galnevia.process.finance.vo.ProjectFiscalInfo;
import com.galnevia.process.finance.vo.ProjectWorkloadInfo;
import com.galnevia.process.wbs.task.ExactWBS;
import com.galnevia.process.wbs.task.vo.TaskInfoVO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Holds only the DBManager passed to the constructor, and opens no connections of its own.
 */
public class ProjectPerformanceDAO {
	private ILogger log = LoggerManager.getInstance().create(
			ProjectPerformanceDAO.class.getName());
	
	/**
	 * Source of every ResultSet and scalar query in this class; getWorkList also hands it to
	 * ExactWBS.
	 */
	private DBManager dbm;
	
	public ProjectPerformanceDAO(DBManager dbm) {
		super();
		this.dbm = dbm;
	}


	/**
	 * Returns each fiscal period row whose delflag is 0, keyed the same way as cost entries so a
	 * caller can look up a period's dates from a cost key. For example, year 7 with number 3 gives
	 * the key "7y3".
	 */
	public HashMap getFiscalList() throws Exception {
		HashMap fiscalList = new HashMap();
		
		StringBuffer sql = new StringBuffer();
		sql.append("select fiscalyear, fiscalnumber, startdate, enddate");
		sql.append(" from cfg_fiscalyearpara");
		sql.append(" where delflag = 0");
		
		log.debug(sql);
		ResultSet rs = null;
		try {
			rs = dbm.read(sql.toString());
			while (rs.next()) {
				ProjectFiscalInfo vo = new ProjectFiscalInfo();
				vo.fiscalyear = rs.getInt(1);
				vo.fiscalnumber = rs.getInt(2);
				vo.startdate = rs.getDate(3);
				vo.enddate = rs.getDate(4);
				// A later row with the same year and number replaces the earlier one in the map.
				fiscalList.put(vo.fiscalyear+"y"+vo.fiscalnumber, vo);
			}
		} catch (SQLException ex) {
			// The exception is printed, then logged together with the failing SQL, then rethrown,
			// so the caller still receives the original SQLException.
			ex.printStackTrace();
			log.fatal(sql);
			log.fatal(ex.getMessage());
			throw ex;
		}
		rs.close();
		return fiscalList;
	}
	
	/**
	 * Finds the highest task version in the EV history that is not above projectver. An aggregate
	 * returns one row even when nothing matches; SQL NULL is then read by getLong as 0, so the -1
	 * default survives only if no row comes back.
	 */
	private long getMaxTaskVer(long projectID, long projectver) throws Exception {
		long ver = -1;
		StringBuffer sql = new StringBuffer();
		sql.append("select max(taskver)");
		sql.append(" from tk_baseinfo_his_ev ");
		sql.append(" where delflag = 0 ");
		sql.append(" and projectid = " + projectID);
		sql.append(" and taskver <= " + projectver);

		log.debug(sql);
		ResultSet rs = null;
		try {
			rs = dbm.read(sql.toString());
			while (rs.next()) {
				ver = rs.getLong(1);
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			log.fatal(sql);
			log.fatal(ex.getMessage());
			throw ex;
		}
		rs.close();
		return ver;
	}
	
	/**
	 * Returns the entry for key, first storing an empty ProjectCostInfo if none exists. This lets
	 * the plan, actual and version passes all fill one object per fiscal period.
	 */
	private ProjectCostInfo newCostInfo(HashMap costList, String key) {
		if (costList.get(key) == null) {
			costList.put(key, new ProjectCostInfo());
		}
		return (ProjectCostInfo)costList.get(key);
	}
	
	/**
	 * Sums fee detail money per fiscal period and per labor flag. Each fee goes to the non-deleted
	 * period whose start and end dates contain its occurrence date.
	 */
	private void getActualCostList(long projectID, HashMap costList)throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("select c.fiscalyear, c.fiscalnumber");
		sql.append(", sum(a.money) ");
		sql.append(", b.labor");
		sql.append(" from feedetails a, cfg_financeaccountpara b, cfg_fiscalyearpara c");
		sql.append(" where a.delflag = 0  ");
		sql.append(" and a.projectid = " + projectID);
		sql.append(" and b.delflag = 0");
		sql.append(" and b.financetypeid = a.costsubject");
		// The to_char/to_date round trip drops the time of day, so a fee made at any hour on a
		// period's end date still falls inside that period.
		sql.append(" and c.delflag=0 and to_date(to_char(a.occurdate,'yyyy-MM-dd'),'yyyy-MM-dd')>=c.startdate");
		sql.append(" and to_date(to_char(a.occurdate,'yyyy-MM-dd'),'yyyy-MM-dd')<=c.enddate");
		// Grouping by labor gives up to two rows per period, and both of them reach the same map
		// entry.
		sql.append(" group by c.fiscalyear, c.fiscalnumber, b.labor");
		sql.append(" order by c.fiscalyear, c.fiscalnumber, b.labor");
		
		log.debug(sql);
		ResultSet rs = null;
		try {
			rs = dbm.read(sql.toString());
			while (rs.next()) {
				int ny = rs.getInt(1);
				int nj = rs.getInt(2);
				ProjectCostInfo vo = newCostInfo(costList, ny+"y"+nj);
				vo.fiscalyear = ny;
				vo.fiscalnumber = nj;
				// Only a labor value of 1 counts as labor. The row's sum goes into the first
				// argument and 0 into the second, or the reverse: a labor row summing 500 calls
				// setActualBudget(500, 0), and a non-labor row summing 200 calls
				// setActualBudget(0, 200).
				int isLabor = rs.getInt(4); 
				vo.setActualBudget(
						isLabor == 1?rs.getDouble(3):0,
						isLabor != 1?rs.getDouble(3):0); 
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			log.fatal(sql);
			log.fatal(ex.getMessage());
			throw ex;
		}
		rs.close();		
	}
	
	/**
	 * Same period and labor split as getActualCostList, but it sums budget details and fills the
	 * plan figures through setPlanBudget.
	 */
	private void getPlanCostList(long projectID, HashMap costList)throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("select c.fiscalyear, c.fiscalnumber");
		sql.append(", sum(a.money) ");
		sql.append(", b.labor");
		sql.append(" from budgetdetails a, cfg_financeaccountpara b, cfg_fiscalyearpara c");
		sql.append(" where a.delflag = 0  ");
		sql.append(" and a.projectid = " + projectID);
		sql.append(" and b.delflag = 0");
		sql.append(" and b.financetypeid = a.costsubject");
		sql.append(" and c.delflag=0 and to_date(to_char(a.occurdate,'yyyy-MM-dd'),'yyyy-MM-dd')>=c.startdate");
		sql.append(" and to_date(to_char(a.occurdate,'yyyy-MM-dd'),'yyyy-MM-dd')<=c.enddate");
		sql.append(" group by c.fiscalyear, c.fiscalnumber, b.labor");
		sql.append(" order by c.fiscalyear, c.fiscalnumber, b.labor");
	
		log.debug(sql);
		ResultSet rs = null;
		try {
			rs = dbm.read(sql.toString());
			while (rs.next()) {
				int ny = rs.getInt(1);
				int nj = rs.getInt(2);
				ProjectCostInfo vo = newCostInfo(costList, ny+"y"+nj);
				vo.fiscalyear = ny;
				vo.fiscalnumber = nj;
				int isLabor = rs.getInt(4); 
				vo.setPlanBudget(
						isLabor == 1?rs.getDouble(3):0,
						isLabor != 1?rs.getDouble(3):0); 
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			log.fatal(sql);
			log.fatal(ex.getMessage());
			throw ex;
		}
		rs.close();		
	}
	
	/**
	 * Lists the project's distinct budget history versions in ascending order, boxed as Long. An
	 * empty list makes getCostList skip all three version-based passes.
	 */
	private ArrayList getVerList(long projectID) throws Exception {
		ArrayList verList = new ArrayList();
		StringBuffer sql = new StringBuffer();
		sql.append("select projectver");
		sql.append(" from pj_budget_his");
		sql.append(" where ");
		sql.append(" projectid = " + projectID);
		sql.append(" group by projectver");
		sql.append(" order by projectver");
		
		log.debug(sql);
		ResultSet rs = null;
		try {
			rs = dbm.read(sql.toString());
			while (rs.next()) {
				verList.add(new Long(rs.getLong(1))); 
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			log.fatal(sql);
			log.fatal(ex.getMessage());
			throw ex;
		}
		rs.close();		
		return verList;
	}
	
	/**
	 * Sums planbudget from the budget history rows of the single version ver, split by period and
	 * labor, and stores the result through setBaseBudget.
	 */
	private void getBaseCostList(long projectID, HashMap costList, long ver)throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("select c.fiscalyear, c.fiscalnumber");
		sql.append(", sum(a.planbudget) ");
		sql.append(", b.labor");
		sql.append(" from pj_budget_his a, cfg_financeaccountpara b, cfg_fiscalyearpara c");
		sql.append(" where ");
		sql.append(" a.projectid = " + projectID);
		sql.append(" and a.projectver = " + ver);
		sql.append(" and b.delflag = 0");
		sql.append(" and b.financetypeid = a.costsubject");
		sql.append(" and c.delflag=0 and to_date(to_char(a.occurdate,'yyyy-MM-dd'),'yyyy-MM-dd')>=c.startdate");
		sql.append(" and to_date(to_char(a.occurdate,'yyyy-MM-dd'),'yyyy-MM-dd')<=c.enddate");
		sql.append(" group by c.fiscalyear, c.fiscalnumber, b.labor");
		sql.append(" order by c.fiscalyear, c.fiscalnumber, b.labor");
		
		log.debug(sql);
		ResultSet rs = null;
		try {
			rs = dbm.read(sql.toString());
			while (rs.next()) {
				int ny = rs.getInt(1);
				int nj = rs.getInt(2);
				ProjectCostInfo vo = newCostInfo(costList, ny+"y"+nj);
				vo.fiscalyear = ny;
				vo.fiscalnumber = nj;
				int isLabor = rs.getInt(4); 
				vo.setBaseBudget(
						isLabor == 1?rs.getDouble(3):0,
						isLabor != 1?rs.getDouble(3):0); 
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			log.fatal(sql);
			log.fatal(ex.getMessage());
			throw ex;
		}
		rs.close();		
	}

	/**
	 * Runs the same query as getBaseCostList and differs only in calling setFirstBudget, so the
	 * version getCostList passes in decides what these figures mean.
	 */
	private void getFirstCostList(long projectID, HashMap costList, long ver)throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("select c.fiscalyear, c.fiscalnumber");
		sql.append(", sum(a.planbudget) ");
		sql.append(", b.labor");
		sql.append(" from pj_budget_his a, cfg_financeaccountpara b, cfg_fiscalyearpara c");
		sql.append(" where ");
		sql.append(" a.projectid = " + projectID);
		sql.append(" and a.projectver = " + ver);
		sql.append(" and b.delflag = 0");
		sql.append(" and b.financetypeid = a.costsubject");
		sql.append(" and c.delflag=0 and to_date(to_char(a.occurdate,'yyyy-MM-dd'),'yyyy-MM-dd')>=c.startdate");
		sql.append(" and to_date(to_char(a.occurdate,'yyyy-MM-dd'),'yyyy-MM-dd')<=c.enddate");
		sql.append(" group by c.fiscalyear, c.fiscalnumber, b.labor");
		sql.append(" order by c.fiscalyear, c.fiscalnumber, b.labor");
		
		log.debug(sql);
		ResultSet rs = null;
		try {
			rs = dbm.read(sql.toString());
			while (rs.next()) {
				int ny = rs.getInt(1);
				int nj = rs.getInt(2);
				ProjectCostInfo vo = newCostInfo(costList, ny+"y"+nj);
				vo.fiscalyear = ny;
				vo.fiscalnumber = nj;
				int isLabor = rs.getInt(4); 
				vo.setFirstBudget(
						isLabor == 1?rs.getDouble(3):0,
						isLabor != 1?rs.getDouble(3):0); 
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			log.fatal(sql);
			log.fatal(ex.getMessage());
			throw ex;
		}
		rs.close();		
	}
		
	/**
	 * Runs the same query as getBaseCostList but stores the result through setPreBudget.
	 * getCostList passes the version just before the latest, or the only version if there is just
	 * one.
	 */
	private void getPreCostList(long projectID, HashMap costList, long ver)throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("select c.fiscalyear, c.fiscalnumber");
		sql.append(", sum(a.planbudget) ");
		sql.append(", b.labor");
		sql.append(" from pj_budget_his a, cfg_financeaccountpara b, cfg_fiscalyearpara c");
		sql.append(" where ");
		sql.append("  a.projectid = " + projectID);
		sql.append(" and a.projectver = " + ver);
		sql.append(" and b.delflag = 0");
		sql.append(" and b.financetypeid = a.costsubject");
		sql.append(" and c.delflag=0 and to_date(to_char(a.occurdate,'yyyy-MM-dd'),'yyyy-MM-dd')>=c.startdate");
		sql.append(" and to_date(to_char(a.occurdate,'yyyy-MM-dd'),'yyyy-MM-dd')<=c.enddate");
		sql.append(" group by c.fiscalyear, c.fiscalnumber, b.labor");
		sql.append(" order by c.fiscalyear, c.fiscalnumber, b.labor");
		
		log.debug(sql);
		ResultSet rs = null;
		try {
			rs = dbm.read(sql.toString());
			while (rs.next()) {
				int ny = rs.getInt(1);
				int nj = rs.getInt(2);
				ProjectCostInfo vo = newCostInfo(costList, ny+"y"+nj);
				vo.fiscalyear = ny;
				vo.fiscalnumber = nj;
				int isLabor = rs.getInt(4); 
				vo.setPreBudget(
						isLabor == 1?rs.getDouble(3):0,
						isLabor != 1?rs.getDouble(3):0); 
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			log.fatal(sql);
			log.fatal(ex.getMessage());
			throw ex;
		}
		rs.close();		
	}
	
	/**
	 * Plan and actual totals are loaded first, then three version passes. With versions [1, 3, 5],
	 * base reads 5, first reads 1 and previous reads 3. With [4], all three read 4. With no
	 * versions, none of them runs and only plan and actual are filled.
	 */
	public HashMap getCostList(long projectID) throws Exception {
		HashMap list = new HashMap();

		getPlanCostList(projectID, list);

		getActualCostList(projectID, list);

		ArrayList verList = getVerList(projectID);

		int idx = 0;
		// idx is the index of the latest version, or -1 when the list is empty.
		idx = verList.size() - 1; 
		if (idx>=0) {
			getBaseCostList(projectID, list, ((Long)verList.get(idx)).longValue());
		}
		
		if (verList.size()>0) {
			getFirstCostList(projectID, list, ((Long)verList.get(0)).longValue());
		}
		
		// previous version is the one before the latest
		idx = idx > 0?idx-1:0;
		// When idx is 0 the previous pass reuses index 0, which is the latest version. When the
		// list is empty, idx is also set to 0, but this size check stops the call.
		if (verList.size()>0) {
			getPreCostList(projectID, list, ((Long)verList.get(idx)).longValue());
		}
		
		return list;
	}
	
	/**
	 * Returns the entry for the given millisecond key, creating it if absent. Entries merge only
	 * when the millisecond values are equal, so plan rows and timesheet rows share an entry only
	 * when their dates carry the same time.
	 */
	private ProjectWorkloadInfo newWorkInfo(HashMap workList, long time) {
		Long key = new Long(time);
		if (workList.get(key) == null) {
			workList.put(key, new ProjectWorkloadInfo());
		}
		return (ProjectWorkloadInfo)workList.get(key);
	}
	
	private void getActualWorkList(long projectID, HashMap workList)throws Exception {
		// Dictionary row 801111 switches overtime on only when its value is "true" in any letter
		// case. Any other value, or a null result, leaves overtime off.
		boolean includeOvertime = "true".equalsIgnoreCase(dbm.executeQueryString(
				"select PARAVALUE from CFG_DICTIONARYPARA where PARAID=801111"));
		StringBuffer sql = new StringBuffer();
		sql.append("select a.timesheetdate");
		sql.append(", sum(a.manhour) ");
		sql.append(", sum(a.manovertime)");
		sql.append(" from wk_timesheetdetail a, wk_timesheet b");
		sql.append(" where  ");
		sql.append("  b.projectid = " + projectID);
		// Only detail lines whose submitstate and approvalstate are both 1 are summed, one row per
		// timesheet date.
		sql.append(" and a.submitstate = 1 and a.approvalstate = 1");
		sql.append(" and a.timesheetid = b.timesheetid");
		sql.append(" group by a.timesheetdate");
		sql.append(" order by a.timesheetdate");
		
		log.debug(sql);
		ResultSet rs = null;
		try {
			rs = dbm.read(sql.toString());
			while (rs.next()) {
				java.util.Date dt = rs.getDate(1);
				ProjectWorkloadInfo vo = newWorkInfo(workList, dt.getTime());
				vo.workdate = dt;
				double manhour = rs.getDouble(2);
				double manovertime = rs.getDouble(3);
				// For example, 8 normal hours plus 2 overtime hours store 10 when overtime is
				// included and 8 when it is not.
				vo.setActualWork(includeOvertime?manhour+manovertime:manhour); 
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			log.fatal(sql);
			log.fatal(ex.getMessage());
			throw ex;
		}
		rs.close();		
	}
	
	/**
	 * BUDGET_PLAN reads the live timephased table. Every other type reads the history table:
	 * BUDGET_BASE is limited to the highest task version and BUDGET_FIRST to the lowest, and any
	 * other type sums across all history versions.
	 */
	private void getPlanWorkList(long projectID, HashMap workList, int budgetType)throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("select a.taskdate");
		// Each workload sum is divided by 60 in SQL, so a stored total of 480 becomes 8.
		sql.append(", sum(a.planworkload)/60 ");
		sql.append(", sum(a.baseworkload)/60");
		sql.append(", sum(a.actualworkload)/60");
		if (budgetType == ProjectPerformance.BUDGET_PLAN) {
			sql.append(" from tk_timephaseddata a");
		} else {
			sql.append(" from tk_timephaseddata_his a");
		}
		sql.append(" where  ");
		sql.append("  a.projectid = " + projectID);
		if (budgetType == ProjectPerformance.BUDGET_BASE) {
			sql.append(" and a.taskver=(select max(c.taskver) from tk_timephaseddata_his c where c.projectid = a.projectid)");
		} else if (budgetType == ProjectPerformance.BUDGET_FIRST) {
			sql.append(" and a.taskver=(select min(c.taskver) from tk_timephaseddata_his c where c.projectid = a.projectid)");
		}
		if (budgetType == ProjectPerformance.BUDGET_PLAN) {
			// A task is skipped when it is the parent of a non-deleted child whose timesheetflag
			// is 0. For the history table, that child must come from the same task version as the
			// row.
			sql.append(" and not exists (select tb.parenttaskid from tk_baseinfo tb where tb.delflag = 0 and tb.timesheetflag = 0 and tb.parenttaskid=a.taskid)");
		} else {
			sql.append(" and not exists (select tb.parenttaskid from tk_baseinfo_his tb where tb.taskver = a.taskver and tb.delflag = 0 and tb.timesheetflag = 0 and tb.parenttaskid=a.taskid)");
		}
		sql.append(" group by a.taskdate");
		sql.append(" order by a.taskdate");
		
		log.debug(sql);
		ResultSet rs = null;
		try {
			rs = dbm.read(sql.toString());
			while (rs.next()) {
				java.util.Date dt = rs.getDate(1);
				ProjectWorkloadInfo vo = newWorkInfo(workList, dt.getTime());
				vo.workdate = dt;
				double planwork = rs.getDouble(2);
				double basework = rs.getDouble(3);
				rs.getDouble(4);
				vo.setPlanWork(planwork); 
				vo.setBaseWork(basework);
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			log.fatal(sql);
			log.fatal(ex.getMessage());
			throw ex;
		}
		rs.close();		
	}
	
	/**
	 * Copies each task's planWorkload onto the entry for its taskdate. The tasks must have a
	 * non-null taskdate, because its time is used as the key.
	 */
	private void getPlanWorkList2(long projectID, HashMap workList, List taskList)throws Exception {
		for (int i=0;i<taskList.size();i++) {
			TaskInfoVO task = (TaskInfoVO)taskList.get(i);
			ProjectWorkloadInfo vo = newWorkInfo(workList, task.taskdate.getTime());
			vo.workdate = task.taskdate;
			vo.setPlanWork(task.planWorkload);
		}		
	}

	/**
	 * Plan figures come from ExactWBS when it returns a list, and from timephased SQL only when it
	 * returns null; an empty list therefore leaves the plan side empty. Actual timesheet hours are
	 * then merged into the same date-keyed map.
	 */
	public HashMap getWorkList(long projectID, int budgetType) throws Exception {
		HashMap list = new HashMap();

		List taskList = new ExactWBS(dbm).getExactWorkByProject(projectID, budgetType);
		if (taskList == null) {
			getPlanWorkList(projectID, list, budgetType);
		} else {
			getPlanWorkList2(projectID, list, taskList);
		}
		
		getActualWorkList(projectID, list);
		
		return list;
	}


	/**
	 * Reads the project's stored completepercent and divides it by 100, so 45 gives 0.45. Any
	 * exception is logged at error level and the method returns 0 instead of throwing.
	 */
	public double getCompletePercent(long projectID, long projectver) {
		double complete = 0;
		try {
			complete = dbm.executeQueryDouble("select completepercent from pj_baseinfo where projectid = "+projectID)/100d;
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		return complete;
	}
}
