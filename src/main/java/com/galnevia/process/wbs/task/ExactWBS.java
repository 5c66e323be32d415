/*
 * Spreads the planned workload of leaf tasks over calendar days and sums the result per day, per
 * user assignment or per task group, reading projects, tasks and approved assignments from the
 * database. Every multi-day task goes through the same scheme. Middle days take their time from an
 * ITaskTime: MSPTaskTime when the project's pptype is 0, VPTaskTime otherwise. The first and last
 * day take edge times on a scale 60 times larger, any gap to the target is spread evenly over all
 * days, and a final rounding rest goes to an edge day. Loaders must run before their readers:
 * getTaskWorks before getUserTaskWork, and getTaskWorksByWBSOrder before getExactWorkByTaskGroup
 * and getProjectInfo. The shared workHM map is replaced by several of these calls, so it only
 * holds the last call's data.
 */
package com.galnevia.process.wbs.task;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.SQLUtils;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.finance.ProjectPerformance;
import com.galnevia.process.wbs.task.vo.TaskInfoVO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * An instance keeps loaded data between calls: pjhm and tklist stay from the last
 * getTaskWorksByWBSOrder call, workHM from the last call that filled it, and pjtime keeps one
 * ITaskTime per project for the instance's whole lifetime.
 */
public class ExactWBS {
  private DBManager dbm;
  private ILogger log;
  /**
   * Read from the mspmode setting in init and 1 when none is given; the value 3 makes every
   * project with pptype 0 be skipped, giving null or -1 results for it.
   */
  private int mspMode;
  /**
   * Hours per day handed to every MSPTaskTime and VPTaskTime; stays 0 if no SystemInfo entry has a
   * non-empty hoursofday.
   */
  private double hoursofday;
  /**
   * Shared result map. In the day-spreading methods it maps a Date to a TaskInfoVO summing the
   * work booked on that day; after getTaskWorks it maps "taskId_userId" or "taskId_-1" strings to
   * task rows.
   */
  private HashMap workHM;
  /**
   * Reference date for the option1 day offsets; stays null if DateUtil.getToday throws, because
   * init ignores that exception.
   */
  private Date now;
  /**
   * Cache of ITaskTime objects keyed by the project id as a string, filled lazily by newTaskTime.
   */
  private HashMap pjtime;
  /**
   * Project id (Long) to a TaskInfoVO whose constraintType holds the project's pptype, as loaded
   * by getActProjectInfo.
   */
  private HashMap pjhm;
  /**
   * Leaf tasks of the projects in pjhm, ordered by project id and then sequence key; the group and
   * project scans depend on that order.
   */
  private List tklist;

  /**
   * Defaults are set before init runs, so settings found in SystemPara can override them.
   */
  public ExactWBS(DBManager dbm) {
    this.log = LoggerManager.getInstance().create(getClass().getName());
    this.mspMode = 1;
    this.hoursofday = 0.0D;
    this.workHM = new HashMap();

    this.pjtime = new HashMap();
    this.pjhm = new HashMap();
    this.tklist = new ArrayList();

    init(dbm);
  }

  /**
   * Scans every SystemInfo entry; a later entry with a non-empty value overrides an earlier one,
   * so the last non-empty hoursofday and mspmode win. A non-numeric value makes parseDouble or
   * parseInt throw out of the constructor.
   */
  private void init(DBManager dbManager)
  {
    this.dbm = dbManager;

    SystemPara systemPara = (SystemPara)ParameterManager.getInstance().getPara("SystemPara");
    Object values = systemPara.getAllValue();
    for (int i = 0; i < ((List)values).size(); i++) {
      SystemInfo info = (SystemInfo)((List)values).get(i);
      if ((info.hoursofday != null) && (!info.hoursofday.equals(""))) {
        this.hoursofday = Double.parseDouble(info.hoursofday);
      }
      if ((info.mspmode != null) && (!info.mspmode.equals(""))) {
        this.mspMode = Integer.parseInt(info.mspmode);
      }
    }
    try
    {
      this.now = DateUtil.getToday().getTime();
    }
    catch (Exception e)
    {
    }
  }

  /**
   * The dates count as the same day when DateUtil.getDays reports 0 between them. If getDays
   * throws, the error is logged and false is returned, which sends the task down the multi-day
   * path.
   */
  private boolean sameDay(Date first, Date second)
  {
    boolean same = false;
    try {
      if (DateUtil.getDays(second, first) == 0)
        same = true;
    }
    catch (Exception e)
    {
      this.log.error(e.getMessage());
    }
    return same;
  }

  /**
   * Returns projectid mapped to a TaskInfoVO that carries only pptype in constraintType. It covers
   * undeleted projects of type 1 or 3 that have no isopitem=2 row. A projectId of 0 or below drops
   * the id filter; getTaskWorksByWBSOrder(Date) passes -1 for this.
   */
  private HashMap getActProjectInfo(long projectId)
    throws Exception
  {
    HashMap result = new HashMap();
    ResultSet resultSet = null;
    StringBuffer sql = new StringBuffer();
    sql.append("select projectid, pptype");
    sql.append(" from pj_baseinfo a where ");
    sql.append(" a.delflag = 0 and (a.type=1 or a.type=3)");
    sql.append(" and not exists(select q.projectid from pj_baseinfo q where q.isopitem=2 and q.projectid = a.projectid)");
    if (projectId > 0L)
      sql.append(" and a.projectid = ").append(projectId);
    this.log.debug(sql.toString());
    try {
      resultSet = this.dbm.read(sql.toString());
      while (resultSet.next()) {
        TaskInfoVO vo = new TaskInfoVO();
        vo.constraintType = resultSet.getInt(2);

        // The key is a Long, which getidList casts back when it builds the id list.
        result.put(new Long(resultSet.getLong(1)), vo);
      }
    } catch (SQLException e) {
      // The statement and message are logged and the original SQLException is rethrown to the
      // caller.
      this.log.fatal(sql);
      this.log.fatal(e.getMessage());
      throw e;
    }
    resultSet.close();

    return result;
  }

  /**
   * Reads leaf tasks only: the inner not exists drops any task that has an undeleted non-timesheet
   * child. An empty id list returns an empty list without a query. The projectid, sequencekey
   * order is what getExactWorkByTaskGroup and getProjectTasks rely on.
   */
  private List getProjectTaskByWBSOrder(String projectIds, Date date)
    throws Exception
  {
    List result = new ArrayList();
    ResultSet resultSet;
    if (projectIds.length() <= 0)
      return result;
    resultSet = null;
    StringBuffer sql = new StringBuffer();
    sql.append("select a.planstartdate, a.planenddate, a.planworkload, a.baseworkload, a.actualworkload, a.taskid");
    sql.append(" , a.projectid, a.sequencekey");
    sql.append(" , (select pb.pptype from pj_baseinfo pb where pb.projectid=a.projectid) pptype");
    sql.append(" from tk_baseinfo a where ").append(new SQLUtils().convertInStatement("a.projectid", projectIds));
    sql.append(" and a.delflag = 0 and a.timesheetflag = 0");
    sql.append(" and not exists(select q.projectid from pj_baseinfo q where q.isopitem=2 and q.projectid = a.projectid)");
    sql.append(" and not exists (select b.parenttaskid from tk_baseinfo b where b.projectid = a.projectid and b.delflag = 0 and b.timesheetflag = 0 and b.parenttaskid = a.taskid)");
    sql.append(" order by a.projectid, a.sequencekey");
    this.log.debug(sql.toString());
    try {
      resultSet = this.dbm.read(sql.toString());
      while (resultSet.next()) {
        TaskInfoVO vo = new TaskInfoVO();
        vo.planStartDate = resultSet.getString(1);
        vo.planEndDate = resultSet.getString(2);
        // Stored workloads are divided by 60, which puts them on the scale of middle-day times and
        // of edge times after their own division by 60, as the comparisons with planWorkload
        // require.
        vo.planWorkload = (resultSet.getDouble(3) / 60.0D);
        vo.baseWorkload = (resultSet.getDouble(4) / 60.0D);
        vo.actualWorkload = (resultSet.getDouble(5) / 60.0D);
        vo.taskID = resultSet.getLong(6);
        vo.projectID = resultSet.getLong(7);
        vo.sequenceKey = resultSet.getString(8);
        // Column 9 is the project's pptype, kept in constraintType so newTaskTime can pick the
        // time model.
        vo.constraintType = resultSet.getInt(9);

        result.add(vo);
      }
    } catch (SQLException e) {
      this.log.fatal(sql);
      this.log.fatal(e.getMessage());
      throw e;
    }
    resultSet.close();

    return result;
  }

  /**
   * Returns the leaf tasks among taskIds that have no submitted and approved assignment. They are
   * keyed "taskId_-1", so getUserTaskWork can fall back to them for any user.
   */
  private HashMap getProjectTaskNonWBS(String projectIds, String taskIds)
    throws Exception
  {
    HashMap result = new HashMap();
    if ((projectIds.length() <= 0) || (taskIds.length() <= 0))
      return result;
    ResultSet resultSet = null;
    StringBuffer sql = new StringBuffer();
    sql.append("select a.planstartdate, a.planenddate, a.planworkload, a.baseworkload, a.actualworkload, a.taskid");
    sql.append(" , (select pb.pptype from pj_baseinfo pb where pb.projectid=a.projectid), a.projectid");
    sql.append(" from tk_baseinfo a where ").append(new SQLUtils().convertInStatement("a.projectid", projectIds));
    sql.append(" and a.delflag = 0 and a.timesheetflag = 0");
    sql.append(" and not exists(select q.projectid from pj_baseinfo q where q.isopitem=2 and q.projectid = a.projectid)");
    sql.append(" and not exists (select b.parenttaskid from tk_baseinfo b where b.projectid = a.projectid and b.delflag = 0 and b.timesheetflag = 0 and b.parenttaskid = a.taskid)");

    sql.append(" and ").append(new SQLUtils().convertInStatement("a.taskid", taskIds));

    sql.append(" and not exists (select tb.taskid from tk_assignment tb where tb.projectid = a.projectid and tb.taskid = a.taskid and tb.SUBMITSTATUS=1 and tb.APPROVALSTATUS=1)");
    this.log.debug(sql.toString());
    try {
      resultSet = this.dbm.read(sql.toString());
      while (resultSet.next()) {
        TaskInfoVO vo = new TaskInfoVO();
        vo.planStartDate = resultSet.getString(1);
        vo.planEndDate = resultSet.getString(2);
        vo.planWorkload = (resultSet.getDouble(3) / 60.0D);
        vo.baseWorkload = (resultSet.getDouble(4) / 60.0D);
        vo.actualWorkload = (resultSet.getDouble(5) / 60.0D);

        // With completePercent and forecastWorkload both 1, the user share in getExactWorkByUser
        // is the whole plan (plan * 1 / 1).
        vo.completePercent = 1.0D;
        if (vo.planWorkload == 0.0D) vo.completePercent = 0.0D;
        vo.forecastWorkload = 1.0D;
        vo.constraintType = resultSet.getInt(7);

        vo.projectID = resultSet.getLong(8);

        result.put(resultSet.getString(6) + "_" + "-1", vo);
      }
    } catch (SQLException e) {
      this.log.fatal(sql);
      this.log.fatal(e.getMessage());
      throw e;
    }
    resultSet.close();

    return result;
  }

  /**
   * Returns one entry per leaf task and approved assignment, keyed "taskId_userId", then adds the
   * unassigned tasks from getProjectTaskNonWBS. A task appears in only one of the two queries,
   * because one requires an approved assignment and the other excludes it.
   */
  private HashMap getProjectTaskWBS(String projectIds, String taskIds)
    throws Exception
  {
    HashMap result = new HashMap();
    if ((projectIds.length() <= 0) || (taskIds.length() <= 0))
      return result;
    ResultSet resultSet = null;
    StringBuffer sql = new StringBuffer();
    sql.append("select a.planstartdate, a.planenddate, a.planworkload, a.baseworkload, a.actualworkload, a.taskid");
    // Sum of the load rates of all approved assignments of the task, or 1 when there are none. It
    // is stored as completePercent and divides each user's share.
    sql.append(" ,NVL((select sum(ta.loadrate) from tk_assignment ta where ta.taskid=a.taskid and ta.SUBMITSTATUS=1 and ta.APPROVALSTATUS=1), 1)");

    sql.append(" , tb.userid, tb.loadrate");
    sql.append(" , (select pb.pptype from pj_baseinfo pb where pb.projectid=a.projectid), a.projectid");
    sql.append(" from tk_baseinfo a, tk_assignment tb where ").append(new SQLUtils().convertInStatement("a.projectid", projectIds));
    sql.append(" and a.delflag = 0 and a.timesheetflag = 0");
    sql.append(" and not exists(select q.projectid from pj_baseinfo q where q.isopitem=2 and q.projectid = a.projectid)");
    sql.append(" and not exists (select b.parenttaskid from tk_baseinfo b where b.projectid = a.projectid and b.delflag = 0 and b.timesheetflag = 0 and b.parenttaskid = a.taskid)");

    sql.append(" and ").append(new SQLUtils().convertInStatement("a.taskid", taskIds));

    sql.append(" and tb.taskid = a.taskid");
    sql.append(" and tb.SUBMITSTATUS=1 and tb.APPROVALSTATUS=1");
    this.log.debug(sql.toString());
    try {
      resultSet = this.dbm.read(sql.toString());
      while (resultSet.next()) {
        TaskInfoVO vo = new TaskInfoVO();
        vo.planStartDate = resultSet.getString(1);
        vo.planEndDate = resultSet.getString(2);
        vo.planWorkload = (resultSet.getDouble(3) / 60.0D);
        vo.baseWorkload = (resultSet.getDouble(4) / 60.0D);
        vo.actualWorkload = (resultSet.getDouble(5) / 60.0D);
        vo.taskID = resultSet.getLong(6);

        vo.completePercent = resultSet.getDouble(7);
        if (vo.planWorkload == 0.0D) vo.completePercent = 0.0D;

        // Example: plan 10 with approved load rates 0.5 and 1.5 gives completePercent 2. The 0.5
        // user gets forecastWorkload 0.5, so its target in getExactWorkByUser is 10 * 0.5 / 2 =
        // 2.5.
        vo.forecastWorkload = resultSet.getDouble(9);

        vo.constraintType = resultSet.getInt(10);

        vo.projectID = resultSet.getLong(11);

        result.put(resultSet.getString(6) + "_" + resultSet.getString(8), vo);
      }
    } catch (SQLException e) {
      this.log.fatal(sql);
      this.log.fatal(e.getMessage());
      throw e;
    }
    resultSet.close();

    HashMap nonWBS = getProjectTaskNonWBS(projectIds, taskIds);
    result.putAll(nonWBS);

    return result;
  }

  /**
   * Loads the leaf tasks of one project keyed by task id string. BUDGET_PLAN reads the live
   * tk_baseinfo; any other type reads tk_baseinfo_his. History rows are limited to the highest
   * task version for BUDGET_BASE, to the lowest for BUDGET_FIRST, and to no single version for
   * other values.
   */
  private HashMap getProjectWBS(long projectId, int budgetType)
    throws Exception
  {
    HashMap result = new HashMap();
    ResultSet resultSet = null;
    StringBuffer sql = new StringBuffer();
    sql.append("select a.planstartdate, a.planenddate, a.planworkload, a.baseworkload, a.actualworkload, a.taskid");
    // Here completePercent is the summed approved load rate, or 1 when there is none; getExactWork
    // multiplies it into every day's time.
    sql.append(" ,NVL((select sum(ta.loadrate) from tk_assignment ta where ta.taskid=a.taskid and ta.SUBMITSTATUS=1 and ta.APPROVALSTATUS=1), 1)");

    if (budgetType == ProjectPerformance.BUDGET_PLAN)
      sql.append(" from tk_baseinfo a where a.projectid=").append(projectId);
    else {
      sql.append(" from tk_baseinfo_his a where a.projectid=").append(projectId);

      if (budgetType == ProjectPerformance.BUDGET_BASE) {
        sql.append(" and a.taskver=(select max(c.taskver) from tk_baseinfo_his c where c.projectid = a.projectid)");
      }
      else if (budgetType == ProjectPerformance.BUDGET_FIRST) {
        sql.append(" and a.taskver=(select min(c.taskver) from tk_baseinfo_his c where c.projectid = a.projectid)");
      }
    }

    sql.append(" and a.delflag = 0 and a.timesheetflag = 0");
    sql.append(" and not exists(select q.projectid from pj_baseinfo q where q.isopitem=2 and q.projectid = a.projectid)");
    if (budgetType == ProjectPerformance.BUDGET_PLAN)
      sql.append(" and not exists (select b.parenttaskid from tk_baseinfo b where b.projectid = a.projectid and b.delflag = 0 and b.timesheetflag = 0 and b.parenttaskid = a.taskid)");
    else {
      // For history rows the leaf test only looks at children of the same task version.
      sql.append(" and not exists (select b.parenttaskid from tk_baseinfo_his b where b.taskver=a.taskver and b.projectid = a.projectid and b.delflag = 0 and b.timesheetflag = 0 and b.parenttaskid = a.taskid)");
    }

    this.log.debug(sql.toString());
    try {
      resultSet = this.dbm.read(sql.toString());
      while (resultSet.next()) {
        TaskInfoVO vo = new TaskInfoVO();
        vo.planStartDate = resultSet.getString(1);
        vo.planEndDate = resultSet.getString(2);
        vo.planWorkload = (resultSet.getDouble(3) / 60.0D);
        vo.baseWorkload = (resultSet.getDouble(4) / 60.0D);
        vo.actualWorkload = (resultSet.getDouble(5) / 60.0D);

        vo.completePercent = resultSet.getDouble(7);
        if (vo.planWorkload == 0.0D) vo.completePercent = 0.0D;

        result.put(resultSet.getString(6), vo);
      }
    } catch (SQLException e) {
      this.log.fatal(sql);
      this.log.fatal(e.getMessage());
      throw e;
    }
    resultSet.close();

    return result;
  }

  /**
   * Adds the work to the day's entry in workHM and creates the entry on first use. option1 holds
   * the day offset between the date and now, which MyComparator sorts by.
   */
  private void getWorkDay(Date taskDate, double work)
  {
    if (this.workHM.get(taskDate) == null) {
      TaskInfoVO vo = new TaskInfoVO();
      vo.taskdate = taskDate;

      vo.option1 = DateUtil.getDays(taskDate, this.now);

      this.workHM.put(taskDate, vo);
    }
    ((TaskInfoVO)this.workHM.get(taskDate)).planWorkload += work;
  }

  /**
   * Accumulates plan, actual and base work the same way. taskID and sequenceKey come from the task
   * that creates the day's entry, so a day shared by several tasks keeps the first one's ids.
   */
  private void getWorkDay(Date taskDate, double planWork, double actualWork, double baseWork, TaskInfoVO task)
  {
    if (this.workHM.get(taskDate) == null) {
      TaskInfoVO vo = new TaskInfoVO();
      vo.taskID = task.taskID;

      vo.sequenceKey = task.sequenceKey;
      vo.taskdate = taskDate;

      vo.option1 = DateUtil.getDays(taskDate, this.now);

      this.workHM.put(taskDate, vo);
    }
    ((TaskInfoVO)this.workHM.get(taskDate)).planWorkload += planWork;
    ((TaskInfoVO)this.workHM.get(taskDate)).actualWorkload += actualWork;
    ((TaskInfoVO)this.workHM.get(taskDate)).baseWorkload += baseWork;
  }

  /**
   * Spreads one multi-day task into workHM. Middle days are those strictly after startDay and
   * before endDay with a positive day time; their time, scaled by completePercent, is booked at
   * once. Edge times are on a scale 60 times larger and are divided by 60 when booked.
   */
  private void getExactWork(TaskInfoVO task, ITaskTime taskTime, Date startDay, Date endDay, Date startTime, Date endTime)
    throws Exception
  {
    List middleDays = null;
    double total = 0.0D;
    double diff = 0.0D;
    double share = 0.0D;
    double dayWork = 1.0D; double firstWork = 0.0D; double lastWork = 0.0D;

    middleDays = new ArrayList();

    // Runs while getDays(endDay, day) is positive, so reaching endDay ends the loop and endDay is
    // left to the last-day step.
    for (Date day = DateUtil.addDays(startDay, 1); DateUtil.getDays(endDay, day) > 0; 
      day = DateUtil.addDays(day, 1)) {
      dayWork = taskTime.getDayTime(day);
      dayWork *= task.completePercent;

      if (dayWork > 0.0D) {
        total += dayWork;

        middleDays.add(day);

        getWorkDay(day, dayWork);
      }
    }
    firstWork = taskTime.getFirstDayTime(startTime);
    firstWork *= task.completePercent;
    total += firstWork / 60.0D;
    lastWork = taskTime.getLastDayTime(endTime);
    lastWork *= task.completePercent;
    total += lastWork / 60.0D;
    // spread the gap to the planned workload over the first and last day
    if (total != task.planWorkload) {
      diff = task.planWorkload - total;
      // share is each day's part of the gap in edge units. Example: middle days 8, 8, 8, edge
      // times 240 and 120, plan 20. Then total is 24 + 4 + 2 = 30, diff is -10 and share is 12.
      // Each edge drops by 120, to 120 and 0, and total drops by 4 to 26.
      share = 60.0D / (middleDays.size() + 2);

      firstWork += new Double(Math.round(diff * share * 100.0D)).doubleValue() / 100.0D;
      lastWork += new Double(Math.round(diff * share * 100.0D)).doubleValue() / 100.0D;
      // Adds the two edges' part of the gap in day units; the middle days' part is added to total
      // in the loop below.
      total += new Double(Math.round(diff * share * 100.0D / 60.0D)).doubleValue() / 100.0D * 2.0D;
    }
    // A negative edge day is clamped to zero; its deficit moves to the other edge day.
    if (firstWork < 0.0D) {
      lastWork += firstWork;
      firstWork = 0.0D;
    }
    if (lastWork < 0.0D) {
      firstWork = Math.max(0.0D, firstWork + lastWork);
      lastWork = 0.0D;
    }
    // Converts the first edge back to day units, rounded to 0.01; in the example 120 becomes 2.00.
    getWorkDay(startDay, new Double(Math.round(firstWork * 100.0D / 60.0D)).doubleValue() / 100.0D);

    // Each middle day takes an equal part diff / (n + 2) of the gap, rounded to 0.01. In the
    // example each 8 becomes 6 and total reaches 20, so no rest is left.
    if (diff != 0.0D) {
      for (int index = 0; index < middleDays.size(); index++) {
        dayWork = new Double(Math.round(diff * 100.0D / (middleDays.size() + 2))).doubleValue() / 100.0D;
        getWorkDay((Date)middleDays.get(index), dayWork);

        total += dayWork;
      }
    }
    getWorkDay(endDay, new Double(Math.round(lastWork * 100.0D / 60.0D)).doubleValue() / 100.0D);

    // book the remaining rounding difference on the first or last day
    double roundedTotal = new Double(Math.round(total * 100.0D)).doubleValue() / 100.0D;
    // The rest goes to the first day only if that edge stays positive after it, otherwise to the
    // last day on the same test; if neither holds, it is not booked.
    if (roundedTotal != task.planWorkload) {
      double rest = new Double(Math.round((task.planWorkload - roundedTotal) * 100.0D)).doubleValue() / 100.0D;

      if (firstWork + rest * 60.0D > 0.0D) {
        getWorkDay(startDay, rest);
      }
      else if (lastWork + rest * 60.0D > 0.0D)
        getWorkDay(endDay, rest);
    }
  }

  /**
   * Resets workHM and spreads every task in the map. A task that starts and ends on the same day
   * books its whole planWorkload there, without the completePercent scaling. The date-only parse
   * gives the day keys, and the full parse gives the times for the edge calculations.
   */
  private HashMap getExactWork(HashMap tasks, ITaskTime taskTime)
    throws Exception
  {
    this.workHM = new HashMap();

    for (Iterator iterator = tasks.values().iterator(); iterator.hasNext(); ) { TaskInfoVO vo = (TaskInfoVO)iterator.next();
      Date startDay = DateUtil.convertStringToDate("yyyy-MM-dd", vo.planStartDate);
      Date endDay = DateUtil.convertStringToDate("yyyy-MM-dd", vo.planEndDate);
      Date startTime = DateUtil.convertStringToDate(vo.planStartDate);
      Date endTime = DateUtil.convertStringToDate(vo.planEndDate);

      if (sameDay(startDay, endDay)) {
        getWorkDay(startDay, vo.planWorkload);
      }
      else
        getExactWork(vo, taskTime, startDay, endDay, startTime, endTime);
    }
    return this.workHM;
  }

  /**
   * Same spreading for one user's assignment, without touching workHM. Day times are scaled by
   * forecastWorkload (the user's load rate) and rounded to 0.01. planWorkload sums the user's
   * share, and actualWorkload sums the part on days not after date; both totals are rounded to
   * 0.01 at the end.
   */
  private TaskInfoVO getExactWorkByUser(TaskInfoVO task, Date date, ITaskTime taskTime, Date startDay, Date endDay, Date startTime, Date endTime)
    throws Exception
  {
    List middleDays = null;
    double total = 0.0D;
    double diff = 0.0D;
    double target = 0.0D;

    double dayWork = 0.0D; double firstWork = 0.0D; double lastWork = 0.0D;
    TaskInfoVO result = new TaskInfoVO();

    middleDays = new ArrayList();

    for (Date day = DateUtil.addDays(startDay, 1); DateUtil.getDays(endDay, day) > 0; 
      day = DateUtil.addDays(day, 1)) {
      dayWork = new Double(Math.round(taskTime.getDayTime(day) * 100L * task.forecastWorkload)).doubleValue() / 100.0D;

      if (dayWork > 0.0D) {
        total += dayWork;

        middleDays.add(day);

        result.planWorkload += dayWork;
        // Date.before is strict, so a day equal to date counts as worked.
        result.actualWorkload += (date.before(day) ? 0.0D : dayWork);
      }
    }
    firstWork = new Double(Math.round(taskTime.getFirstDayTime(startTime) * 100L * task.forecastWorkload)).doubleValue() / 100.0D;
    total += firstWork / 60.0D;
    lastWork = new Double(Math.round(taskTime.getLastDayTime(endTime) * 100L * task.forecastWorkload)).doubleValue() / 100.0D;
    total += lastWork / 60.0D;

    // the user's part of the task workload
    target = task.planWorkload * task.forecastWorkload / task.completePercent;

    // The gap, clamping and rest steps match getExactWork but are measured against target instead
    // of planWorkload.
    if (total != target) {
      diff = target - total;
      double share = 60.0D / (middleDays.size() + 2);

      firstWork += new Double(Math.round(diff * share * 100.0D)).doubleValue() / 100.0D;
      lastWork += new Double(Math.round(diff * share * 100.0D)).doubleValue() / 100.0D;
      total += new Double(Math.round(diff * share * 100.0D / 60.0D)).doubleValue() / 100.0D * 2.0D;
    }
    if (firstWork < 0.0D) {
      lastWork += firstWork;
      firstWork = 0.0D;
    }
    if (lastWork < 0.0D) {
      firstWork = Math.max(0.0D, firstWork + lastWork);
      lastWork = 0.0D;
    }
    dayWork = new Double(Math.round(firstWork * 100.0D / 60.0D)).doubleValue() / 100.0D;
    result.planWorkload += dayWork;
    result.actualWorkload += (date.before(startDay) ? 0.0D : dayWork);

    if (diff != 0.0D) {
      for (int index = 0; index < middleDays.size(); index++) {
        dayWork = new Double(Math.round(diff * 100.0D / (middleDays.size() + 2))).doubleValue() / 100.0D;

        result.planWorkload += dayWork;
        result.actualWorkload += (date.before((Date)middleDays.get(index)) ? 0.0D : dayWork);

        total += dayWork;
      }
    }

    dayWork = new Double(Math.round(lastWork * 100.0D / 60.0D)).doubleValue() / 100.0D;
    result.planWorkload += dayWork;
    result.actualWorkload += (date.before(endDay) ? 0.0D : dayWork);

    double roundedTotal = new Double(Math.round(total * 100.0D)).doubleValue() / 100.0D;
    if (roundedTotal != target) {
      double rest = new Double(Math.round((target - roundedTotal) * 100.0D)).doubleValue() / 100.0D;

      if (firstWork + rest * 60.0D > 0.0D) {
        result.planWorkload += rest;
        result.actualWorkload += (date.before(startDay) ? 0.0D : rest);
      }
      else if (lastWork + rest * 60.0D > 0.0D) {
        result.planWorkload += rest;
        result.actualWorkload += (date.before(endDay) ? 0.0D : rest);
      }
    }

    result.planWorkload = new Double(Math.round(result.planWorkload * 100.0D)).doubleValue() / 100.0D;
    result.actualWorkload = new Double(Math.round(result.actualWorkload * 100.0D)).doubleValue() / 100.0D;
    return result;
  }

  /**
   * A same-day task gives the user share plan * forecastWorkload / completePercent, rounded to
   * 0.01, and counts it as worked unless date is before that day.
   */
  private TaskInfoVO getExactWorkByUser(TaskInfoVO task, Date date, ITaskTime taskTime)
    throws Exception
  {
    TaskInfoVO result = new TaskInfoVO();

    Date startDay = DateUtil.convertStringToDate("yyyy-MM-dd", task.planStartDate);
    Date endDay = DateUtil.convertStringToDate("yyyy-MM-dd", task.planEndDate);
    Date startTime = DateUtil.convertStringToDate(task.planStartDate);
    Date endTime = DateUtil.convertStringToDate(task.planEndDate);

    if (sameDay(startDay, endDay)) {
      double work = new Double(Math.round(task.planWorkload * 100.0D * task.forecastWorkload / task.completePercent)).doubleValue() / 100.0D;

      result.planWorkload = work;
      result.actualWorkload = (date.before(startDay) ? 0.0D : work);
    }
    else {
      result = getExactWorkByUser(task, date, taskTime, startDay, endDay, startTime, endTime);
    }

    return result;
  }

  /**
   * Returns only the part of the plan that falls on days up to date. It uses unscaled day times
   * with the same gap, clamp and rest steps as getExactWork, and rounds the sum to 0.01.
   */
  private double getExactWorkByTask(TaskInfoVO task, Date date, ITaskTime taskTime, Date startDay, Date endDay, Date startTime, Date endTime)
    throws Exception
  {
    double worked = 0.0D;
    List middleDays = null;
    double total = 0.0D;
    double diff = 0.0D;
    double unused = 0.0D;
    double dayWork = 0.0D; double firstWork = 0.0D; double lastWork = 0.0D;

    middleDays = new ArrayList();

    for (Date day = DateUtil.addDays(startDay, 1); DateUtil.getDays(endDay, day) > 0; 
      day = DateUtil.addDays(day, 1)) {
      dayWork = new Double(Math.round(taskTime.getDayTime(day) * 100L)).doubleValue() / 100.0D;

      if (dayWork > 0.0D) {
        total += dayWork;

        middleDays.add(day);

        worked += (date.before(day) ? 0.0D : dayWork);
      }
    }

    firstWork = new Double(Math.round(taskTime.getFirstDayTime(startTime) * 100L)).doubleValue() / 100.0D;
    total += firstWork / 60.0D;
    lastWork = new Double(Math.round(taskTime.getLastDayTime(endTime) * 100L)).doubleValue() / 100.0D;
    total += lastWork / 60.0D;

    if (total != task.planWorkload) {
      diff = task.planWorkload - total;
      double share = 60.0D / (middleDays.size() + 2);

      firstWork += new Double(Math.round(diff * share * 100.0D)).doubleValue() / 100.0D;
      lastWork += new Double(Math.round(diff * share * 100.0D)).doubleValue() / 100.0D;
      total += new Double(Math.round(diff * share * 100.0D / 60.0D)).doubleValue() / 100.0D * 2.0D;
    }
    if (firstWork < 0.0D) {
      lastWork += firstWork;
      firstWork = 0.0D;
    }
    if (lastWork < 0.0D) {
      firstWork = Math.max(0.0D, firstWork + lastWork);
      lastWork = 0.0D;
    }
    double edgeWork = new Double(Math.round(firstWork * 100.0D / 60.0D)).doubleValue() / 100.0D;
    // The first day counts unless date is before startDay; the middle and last days are tested the
    // same way below.
    worked += (date.before(startDay) ? 0.0D : edgeWork);

    if (diff != 0.0D) {
      for (int index = 0; index < middleDays.size(); index++) {
        dayWork = new Double(Math.round(diff * 100.0D / (middleDays.size() + 2))).doubleValue() / 100.0D;

        worked += (date.before((Date)middleDays.get(index)) ? 0.0D : dayWork);

        total += dayWork;
      }
    }

    edgeWork = new Double(Math.round(lastWork * 100.0D / 60.0D)).doubleValue() / 100.0D;
    worked += (date.before(endDay) ? 0.0D : edgeWork);

    double roundedTotal = new Double(Math.round(total * 100.0D)).doubleValue() / 100.0D;
    if (roundedTotal != task.planWorkload) {
      double rest = new Double(Math.round((task.planWorkload - roundedTotal) * 100.0D)).doubleValue() / 100.0D;

      if (firstWork + rest * 60.0D > 0.0D) {
        worked += (date.before(startDay) ? 0.0D : rest);
      }
      else if (lastWork + rest * 60.0D > 0.0D) {
        worked += (date.before(endDay) ? 0.0D : rest);
      }

    }

    return new Double(Math.round(worked * 100.0D)).doubleValue() / 100.0D;
  }

  /**
   * A same-day task counts its whole planWorkload once date reaches the start day, and 0 before
   * that.
   */
  private double getExactWorkByTask(TaskInfoVO task, Date date, ITaskTime taskTime)
    throws Exception
  {
    double work = 0.0D;

    Date startDay = DateUtil.convertStringToDate("yyyy-MM-dd", task.planStartDate);
    Date endDay = DateUtil.convertStringToDate("yyyy-MM-dd", task.planEndDate);
    Date startTime = DateUtil.convertStringToDate(task.planStartDate);
    Date endTime = DateUtil.convertStringToDate(task.planEndDate);

    if (sameDay(startDay, endDay)) {
      work = date.before(startDay) ? 0.0D : task.planWorkload;
    }
    else {
      work = getExactWorkByTask(task, date, taskTime, startDay, endDay, startTime, endTime);
    }

    return work;
  }

  /**
   * Same spreading as getExactWork but without completePercent. Each booking goes into plan,
   * actual and base work alike through the five-argument getWorkDay, which also tags the day
   * entries with the task's ids.
   */
  private void getExactWorkByTaskAll(TaskInfoVO task, ITaskTime taskTime, Date startDay, Date endDay, Date startTime, Date endTime)
    throws Exception
  {
    List middleDays = null;
    double total = 0.0D;
    double diff = 0.0D;
    double share = 0.0D;
    double dayWork = 0.0D; double firstWork = 0.0D; double lastWork = 0.0D;

    middleDays = new ArrayList();

    for (Date day = DateUtil.addDays(startDay, 1); DateUtil.getDays(endDay, day) > 0; 
      day = DateUtil.addDays(day, 1)) {
      dayWork = new Double(Math.round(taskTime.getDayTime(day) * 100L)).doubleValue() / 100.0D;

      if (dayWork > 0.0D) {
        total += dayWork;

        middleDays.add(day);

        getWorkDay(day, dayWork, dayWork, dayWork, task);
      }
    }
    firstWork = new Double(Math.round(taskTime.getFirstDayTime(startTime) * 100L)).doubleValue() / 100.0D;

    total += firstWork / 60.0D;
    lastWork = new Double(Math.round(taskTime.getLastDayTime(endTime) * 100L)).doubleValue() / 100.0D;

    total += lastWork / 60.0D;
    if (total != task.planWorkload) {
      diff = task.planWorkload - total;
      share = 60.0D / (middleDays.size() + 2);

      firstWork += new Double(Math.round(diff * share * 100.0D)).doubleValue() / 100.0D;

      lastWork += new Double(Math.round(diff * share * 100.0D)).doubleValue() / 100.0D;

      total += new Double(Math.round(diff * share * 100.0D / 60.0D)).doubleValue() / 100.0D * 2.0D;
    }

    if (firstWork < 0.0D) {
      lastWork += firstWork;
      firstWork = 0.0D;
    }
    if (lastWork < 0.0D) {
      firstWork = Math.max(0.0D, firstWork + lastWork);
      lastWork = 0.0D;
    }

    dayWork = new Double(Math.round(firstWork * 100.0D / 60.0D)).doubleValue() / 100.0D;

    getWorkDay(startDay, dayWork, dayWork, dayWork, task);

    if (diff != 0.0D) {
      for (int index = 0; index < middleDays.size(); index++) {
        dayWork = new Double(Math.round(diff * 100.0D / (middleDays.size() + 2))).doubleValue() / 100.0D;

        getWorkDay((Date)middleDays.get(index), dayWork, dayWork, dayWork, task);

        total += dayWork;
      }
    }

    dayWork = new Double(Math.round(lastWork * 100.0D / 60.0D)).doubleValue() / 100.0D;

    getWorkDay(endDay, dayWork, dayWork, dayWork, task);

    double roundedTotal = new Double(Math.round(total * 100.0D)).doubleValue() / 100.0D;
    if (roundedTotal != task.planWorkload) {
      double rest = new Double(Math.round((task.planWorkload - roundedTotal) * 100.0D)).doubleValue() / 100.0D;

      if (firstWork + rest * 60.0D > 0.0D) {
        getWorkDay(startDay, rest, rest, rest, task);
      }
      else if (lastWork + rest * 60.0D > 0.0D)
        getWorkDay(endDay, rest, rest, rest, task);
    }
  }

  /**
   * Returns per-day entries for one task. A same-day task yields one entry that copies its own
   * plan, actual and base workloads, with no option1 set. A longer task resets workHM first, so
   * the list holds only this task's days.
   */
  private List getExactWorkByTaskAll(TaskInfoVO task, ITaskTime taskTime)
    throws Exception
  {
    List result = new ArrayList();
    Date startDay = DateUtil.convertStringToDate("yyyy-MM-dd", task.planStartDate);
    Date endDay = DateUtil.convertStringToDate("yyyy-MM-dd", task.planEndDate);
    Date startTime = DateUtil.convertStringToDate(task.planStartDate);
    Date endTime = DateUtil.convertStringToDate(task.planEndDate);

    if (sameDay(startDay, endDay)) {
      TaskInfoVO vo = new TaskInfoVO();
      vo.planWorkload = task.planWorkload;
      vo.actualWorkload = task.actualWorkload;
      vo.baseWorkload = task.baseWorkload;
      vo.taskID = task.taskID;
      vo.sequenceKey = task.sequenceKey;
      vo.taskdate = startDay;

      result.add(vo);
    }
    else {
      this.workHM = new HashMap();
      getExactWorkByTaskAll(task, taskTime, startDay, endDay, startTime, endTime);

      result.addAll(this.workHM.values());
    }

    return result;
  }

  /**
   * Reads the project's pptype and returns null for pptype 0 when mspMode is 3. Otherwise it
   * spreads all live-plan leaf tasks over days and returns the day entries sorted by option1.
   */
  public List getExactWorkByProject(long projectId)
    throws Exception
  {
    List result = new ArrayList();
    try
    {
      int ppType = 1;
      StringBuffer sql = new StringBuffer();
      sql.append("select pptype from pj_baseinfo where projectid=" + projectId);
      ppType = this.dbm.executeQueryInt(sql.toString());
      if ((ppType == 0) && (this.mspMode == 3)) {
        return null;
      }

      HashMap projectWBS = getProjectWBS(projectId, ProjectPerformance.BUDGET_PLAN);
      // pptype 0 selects MSPTaskTime and every other value VPTaskTime; a new one is built here
      // rather than taken from the pjtime cache.
      if (ppType == 0) getExactWork(projectWBS, new MSPTaskTime(this.hoursofday, this.dbm, projectId)); else {
        getExactWork(projectWBS, new VPTaskTime(this.hoursofday, this.dbm, projectId));
      }

      // getExactWork reset workHM, so it now holds only this project's days.
      result.addAll(this.workHM.values());
      Collections.sort(result, new MyComparator());
    }
    catch (Exception e)
    {
      throw e;
    }
    return result;
  }

  /**
   * Same as the single-argument form, but the tasks come from the budget version chosen by
   * budgetType in getProjectWBS.
   */
  public List getExactWorkByProject(long projectId, int budgetType)
    throws Exception
  {
    List result = new ArrayList();
    try
    {
      int ppType = 1;
      StringBuffer sql = new StringBuffer();
      sql.append("select pptype from pj_baseinfo where projectid=" + projectId);
      ppType = this.dbm.executeQueryInt(sql.toString());
      if ((ppType == 0) && (this.mspMode == 3)) {
        return null;
      }

      HashMap projectWBS = getProjectWBS(projectId, budgetType);
      if (ppType == 0) getExactWork(projectWBS, new MSPTaskTime(this.hoursofday, this.dbm, projectId)); else {
        getExactWork(projectWBS, new VPTaskTime(this.hoursofday, this.dbm, projectId));
      }

      result.addAll(this.workHM.values());
      Collections.sort(result, new MyComparator());
    }
    catch (Exception e)
    {
      throw e;
    }
    return result;
  }

  /**
   * Joins the keys, which must be Long, into a list such as "1,2,3" with the trailing comma cut.
   * The order follows HashMap iteration. An empty map gives an empty string, which the loaders
   * treat as nothing to read.
   */
  private String getidList(HashMap map)
  {
    StringBuffer ids = new StringBuffer();
    for (Iterator iterator = map.keySet().iterator(); iterator.hasNext(); ) { Long id = (Long)iterator.next();

      ids.append(String.valueOf(id.longValue())).append(",");
    }

    if (ids.length() > 0) {
      ids.setLength(ids.length() - 1);
    }
    return ids.toString();
  }

  /**
   * Loads the assignment rows that getUserTaskWork reads; only the keys of the two maps are used.
   * Projects with pptype 0 are dropped when mspMode is 3. If no project or task id is left, workHM
   * stays empty.
   */
  public void getTaskWorks(HashMap taskMap, HashMap projectMap)
    throws Exception
  {
    this.workHM = new HashMap();
    ResultSet resultSet = null;
    try
    {
      String taskIds = getidList(taskMap);
      String projectIds = getidList(projectMap);

      if ((projectIds.length() == 0) || (taskIds.length() == 0)) return;
      HashMap projects = new HashMap();
      resultSet = this.dbm.read("select projectid, pptype from pj_baseinfo where " + new SQLUtils().convertInStatement("projectid", projectIds));
      while (resultSet.next()) {
        long projectId = resultSet.getLong(1);

        if ((resultSet.getInt(2) == 0) && (this.mspMode == 3)) {
          continue;
        }
        // Key and value are both the id; getidList only uses the keys.
        projects.put(new Long(projectId), new Long(projectId));
      }

      String activeProjectIds = getidList(projects);
      if (activeProjectIds.length() == 0) {
        resultSet.close();
        return;
      }
      // workHM now holds String keys instead of Date keys. Any later day-spreading call replaces
      // it, including getProjectInfo through getExactWorkByTaskAll.
      this.workHM.putAll(getProjectTaskWBS(activeProjectIds, taskIds));
    } catch (Exception e) {
      throw e;
    }
    resultSet.close();
  }

  /**
   * Returns the project's cached time model and builds one on first use: constraintType 0 gives
   * MSPTaskTime, other values VPTaskTime. Later calls for the same project ignore constraintType.
   */
  private ITaskTime newTaskTime(int constraintType, long projectId) {
    if (this.pjtime.get(String.valueOf(projectId)) == null) {
      if (constraintType == 0) {
        MSPTaskTime mspTaskTime = new MSPTaskTime(this.hoursofday, this.dbm, projectId);
        this.pjtime.put(String.valueOf(projectId), mspTaskTime);
      }
      else {
        VPTaskTime vpTaskTime = new VPTaskTime(this.hoursofday, this.dbm, projectId);
        this.pjtime.put(String.valueOf(projectId), vpTaskTime);
      }
    }

    return (ITaskTime)this.pjtime.get(String.valueOf(projectId));
  }

  /**
   * Needs getTaskWorks first. Looks up the user's own assignment row, falls back to the task's
   * "taskId_-1" row, and returns null if neither exists. The result holds the user's planned
   * workload and the part worked up to date.
   */
  public TaskInfoVO getUserTaskWork(int userId, long taskId, Date date)
    throws Exception
  {
    TaskInfoVO result = null;
    Object entry = this.workHM.get(String.valueOf(taskId) + "_" + String.valueOf(userId));
    if (entry == null) entry = this.workHM.get(String.valueOf(taskId) + "_" + "-1");
    if (entry != null) {
      TaskInfoVO task = (TaskInfoVO)entry;

      result = getExactWorkByUser(task, date, newTaskTime(task.constraintType, task.projectID));
    }

    return result;
  }

  /**
   * Loads all active projects, since -1 disables the id filter, together with their leaf tasks
   * into pjhm and tklist.
   */
  public void getTaskWorksByWBSOrder(Date date)
    throws Exception
  {
    this.pjhm = getActProjectInfo(-1L);
    this.tklist = getProjectTaskByWBSOrder(getidList(this.pjhm), date);
  }

  /**
   * Limited to one project; a project that fails the filters leaves pjhm and tklist empty.
   */
  public void getTaskWorksByWBSOrder(Date date, long projectId)
    throws Exception
  {
    this.pjhm = getActProjectInfo(projectId);
    this.tklist = getProjectTaskByWBSOrder(getidList(this.pjhm), date);
  }

  /**
   * Needs getTaskWorksByWBSOrder first. Sums the worked-to-date part of every leaf task of the
   * project whose sequenceKey starts with the given key. Returns -1 when the project is not loaded
   * or is skipped under mspMode 3, and 0 when no task matches.
   */
  public double getExactWorkByTaskGroup(long projectId, long taskId, String sequenceKey, Date date)
    throws Exception
  {
    double d = -1.0D;
    Object project = this.pjhm.get(new Long(projectId));
    if (project == null) return d;

    if ((((TaskInfoVO)project).constraintType == 0) && (this.mspMode == 3)) {
      return d;
    }
    double work = 0.0D;
    byte found = 0;

    // tasks are ordered by project and sequence key, so the group is contiguous
    for (Iterator iterator = this.tklist.iterator(); iterator.hasNext(); ) { TaskInfoVO task = (TaskInfoVO)iterator.next();
      if ((found == 0) && (task.projectID == projectId) && (task.sequenceKey.startsWith(sequenceKey))) {
        found = 1;

        work = getExactWorkByTask(task, date, newTaskTime(task.constraintType, task.projectID));
      }
      else if ((found != 0) && (task.projectID == projectId) && (task.sequenceKey.startsWith(sequenceKey))) {
        work += getExactWorkByTask(task, date, newTaskTime(task.constraintType, task.projectID));
      }

      // Stops at the first task after the group that leaves the project or the prefix, so the rest
      // of tklist is not scanned.
      if ((found != 0) && ((task.projectID != projectId) || (!task.sequenceKey.startsWith(sequenceKey))))
        break;
    }
    return work;
  }

  /**
   * Collects the per-day entries of every leaf task of the project from tklist; the scan stops at
   * the first task of another project after the project's block.
   */
  private List getProjectTasks(long projectId)
    throws Exception
  {
    List result = new ArrayList();
    byte found = 0;

    for (Iterator iterator = this.tklist.iterator(); iterator.hasNext(); ) { TaskInfoVO task = (TaskInfoVO)iterator.next();
      if ((found == 0) && (task.projectID == projectId)) {
        found = 1;

        // For multi-day tasks each call replaces workHM, so any data loaded by getTaskWorks is
        // gone afterwards.
        result.addAll(getExactWorkByTaskAll(task, newTaskTime(task.constraintType, task.projectID)));
      }
      else if ((found != 0) && (task.projectID == projectId))
      {
        result.addAll(getExactWorkByTaskAll(task, newTaskTime(task.constraintType, task.projectID)));
      }
      if ((found != 0) && (task.projectID != projectId))
        break;
    }
    return result;
  }

  /**
   * Maps each loaded project id to its tasks' per-day entries, or to null when the project has
   * pptype 0 and mspMode is 3. Needs getTaskWorksByWBSOrder first.
   */
  public HashMap getProjectInfo()
    throws Exception
  {
    HashMap result = new HashMap();
    Object projectKey;
    for (Iterator iterator = this.pjhm.keySet().iterator(); iterator.hasNext(); ) { projectKey = iterator.next();
      if ((((TaskInfoVO)this.pjhm.get(projectKey)).constraintType == 0) && (this.mspMode == 3)) {
        result.put(projectKey, null);
      }
      else {
        result.put(projectKey, getProjectTasks(((Long)projectKey).longValue()));
      }
    }
    return result;
  }

  /**
   * Sorts day entries in ascending order of option1, the offset from now that getWorkDay sets.
   */
  public static class MyComparator
    implements Comparator
  {
    @Override
    public int compare(Object first, Object second)
    {
      TaskInfoVO firstTask = (TaskInfoVO)first;
      TaskInfoVO secondTask = (TaskInfoVO)second;

      return firstTask.option1 - secondTask.option1;
    }
  }
}
