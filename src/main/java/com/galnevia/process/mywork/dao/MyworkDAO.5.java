package com.galnevia.process.mywork.dao;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.mywork.vo.MyTaskTimesheetVO;
import com.galnevia.process.mywork.vo.MyTaskVO;
import com.galnevia.process.mywork.vo.ProjectTaskVO;
import com.galnevia.process.wbs.task.vo.TaskInfoVO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MyworkDAO {
    private ILogger log = LoggerManager.getInstance().create(MyworkDAO.class.getName());

    private DBManager dbm;

    /**
     * Loads the existing detail rows of the given tasks for one user and one exact period, grouped
     * per timesheet. Keys are the timesheet id as a string, such as "1005", and each value is a
     * MyTaskTimesheetVO filled in detail-id order because of the order by.
     */
    private HashMap getTimesheetStat(String taskid, int userId, Date startDate, Date endDate) throws Exception {
        HashMap timesheetStat = new HashMap();
        StringBuffer sql = new StringBuffer();

        //stat by timesheet
        sql.append("select A.timesheetid, b.approvalstate, b.submitstate, b.timesheetdate, b.timesheetdetailid");
        sql.append(" , b.manhour, b.manovertime");
        sql.append(" from wk_Timesheet  A, wk_timesheetdetail B");

        sql.append(" where ");
        // An empty id string is replaced by 0 so the in-clause is never empty.
        sql.append(" A.taskid in ( " + (taskid.equals("")?"0":toIdList(taskid)) + ")");

        sql.append(" and A.userid = " + userId);
        sql.append(" and A.timestartdate = " + DateUtil.convertDate(DateUtil2.toString(startDate, false))+ "");
        sql.append(" and A.timeenddate = " + DateUtil.convertDate(DateUtil2.toString(endDate, false))+ "");
        sql.append(" and B.timesheetid = A.timesheetid");

        sql.append(" order by a.timesheetid, b.timesheetdetailid");
        log.debug(sql);

        ResultSet rs = null;
        try {
            rs = dbm.read(sql.toString());
            while (rs.next()) {
                long timesheetid = rs.getLong(1);
                int stat_approvalstate = rs.getInt(2);
                int stat_submitstate = rs.getInt(3);
                int stat_timesheetdetailid = rs.getInt(5);
                double mh = rs.getDouble(6);
                double mot = rs.getDouble(7);
                if (timesheetStat.get(String.valueOf(timesheetid)) == null) {
                    timesheetStat.put(String.valueOf(timesheetid), new MyTaskTimesheetVO());
                }
                ( (MyTaskTimesheetVO) timesheetStat.get(String.valueOf(timesheetid))).
                addTimeSheet(stat_timesheetdetailid, mh, mot, stat_approvalstate, stat_submitstate, "");
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            log.fatal(ex.getMessage());
            throw ex;
        }
        rs.close();

        return timesheetStat;
    }

    /**
     * Turns a comma-separated id string into a list of plain numbers for an SQL in-clause. Blank
     * parts are skipped, and every other part must parse as a long, so any other text throws
     * NumberFormatException before any SQL runs. For example, " 12, ,7" gives "12,7", and input
     * made only of blanks gives "".
     */
    private static String toIdList(String ids) {
        StringBuffer list = new StringBuffer();
        String[] parts = ids.split(",");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();
            if (part.length() == 0) {
                continue;
            }
            if (list.length() > 0) {
                list.append(",");
            }
            list.append(Long.parseLong(part));
        }
        return list.toString();
    }

    /**
     * Runs the same query as getTimesheetStat but groups by task. Keys join task and user, so task
     * 42 of user 7 gives "42_7". Hours are not read and are passed as 0.0, so only the states are
     * kept.
     */
    private HashMap getTimesheetStat2(String taskid, int userId, Date startDate, Date endDate) throws Exception {
        HashMap timesheetStat = new HashMap();
        StringBuffer sql = new StringBuffer();

        //stat by task
        sql.append("select A.taskid, b.approvalstate, b.submitstate, b.timesheetdate, b.timesheetdetailid from wk_Timesheet  A, wk_timesheetdetail B");

        sql.append(" where 1=1 ");
        // No substitute is made here for an empty id string, so callers pass at least one id.
        sql.append(" and A.taskid in ( " + toIdList(taskid) + ")");
        sql.append(" and A.userid = " + userId);
        sql.append(" and A.timestartdate = " + DateUtil.convertDate(DateUtil2.toString(startDate, false))+ "");
        sql.append(" and A.timeenddate = " + DateUtil.convertDate(DateUtil2.toString(endDate, false))+ "");
        sql.append(" and B.timesheetid = A.timesheetid");

        sql.append(" order by a.timesheetid, b.timesheetdetailid");
        log.debug(sql);

        ResultSet rs = null;
        try {
            rs = dbm.read(sql.toString());
            while (rs.next()) {
                long taskid2 = rs.getLong(1);
                int stat_approvalstate = rs.getInt(2);
                int stat_submitstate = rs.getInt(3);
                int stat_timesheetdetailid = rs.getInt(5);
                if (timesheetStat.get(String.valueOf(taskid2) + "_" + String.valueOf(userId)) == null) {
                    timesheetStat.put(String.valueOf(taskid2) + "_" + String.valueOf(userId), new MyTaskTimesheetVO());
                }
                ( (MyTaskTimesheetVO) timesheetStat.get(String.valueOf(taskid2) + "_" + String.valueOf(
                        userId))).
                addTimeSheet(stat_timesheetdetailid, 0.0, 0.0, stat_approvalstate, stat_submitstate, "");
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            log.fatal(ex.getMessage());
            throw ex;
        }
        rs.close();

        return timesheetStat;
    }

    public boolean saveTimeSheet(int userid, Date startDate, Date endDate, ArrayList timesheetList) throws Exception {
        ArrayList sqlList = new ArrayList();
        int timesheetCycle;

        timesheetCycle = dbm.executeQueryInt("select timesheetcycle  from cfg_system");
        //check 
        int timeallowed = dbm.executeQueryInt(
            "select paravalue from CFG_DICTIONARYPARA where paraid=801101");
        int timePassed = dbm.executeQueryInt(
            "select paravalue from CFG_DICTIONARYPARA where paraid=801103");
        // firstDay and lastDay bound the detail days 1 to 7 that may be written. They only narrow
        // when the timesheet cycle is 1.
        int lastDay = 7;
        int firstDay = 1;
        if (timesheetCycle == 1) {
            // Today is reparsed with the yyyy-MM-dd pattern so it carries no time of day, and the
            // day differences below count whole days.
            Date today = DateUtil.convertStringToDate("yyyy-MM-dd",
                DateUtil.convertDateToString2(DateUtil.getToday().getTime()));
            Date currentDate;
            // A negative timePassed turns off the lower limit. currentDate becomes startDate, so
            // compareResult is 0 and firstDay stays 1.
            if (timePassed >= 0) {
                currentDate = DateUtil.addDays(today, -timePassed);
            }
            else {
                currentDate = startDate;
            }

            Date allowedDate;
            // Likewise, a negative timeallowed makes allowedDate equal to endDate and leaves
            // lastDay at 7.
            if (timeallowed >= 0) {
                allowedDate = DateUtil.addDays(today, timeallowed);
            }
            else {
                allowedDate = endDate;
            }
            int compareResult = DateUtil.getDays(currentDate, startDate);
            int compareResult2 = DateUtil.getDays(endDate, allowedDate);

            // Only offsets of 1 to 6 days narrow the week, and any other offset leaves it fully
            // open. For example, compareResult 2 gives firstDay 3, and compareResult2 3 gives
            // lastDay 4.
            if (compareResult > 0 && compareResult < 7) {
                firstDay = firstDay + compareResult;
            }
            if (compareResult2 > 0 && compareResult2 < 7) {
                lastDay = lastDay - compareResult2;
            }
        }
        // Existing detail rows are loaded once before the loop and shared by every getTimeSheetSql
        // call.
        HashMap timesheetStat = getTimesheetStat(getTaskid(timesheetList), userid, startDate, endDate);
        //每个时间表保存
        for (Iterator it = timesheetList.iterator(); it.hasNext(); ) {
            MyTaskTimesheetVO timesheet = (MyTaskTimesheetVO) it.next();
            getTimeSheetSql(userid, startDate, endDate, timesheet, sqlList, false, false,
                            timesheetCycle, timesheetStat, lastDay, firstDay);
        } //for each timesheet

        // Statements from every timesheet go into a single batch after the loop, so nothing is
        // written if building any of them throws.
        try {
            dbm.executeBatch(sqlList);
        }
        catch (Exception e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }

        return true;
    }

    /**
     * Uses the same period limits as saveTimeSheet, but with the submit flag set.
     */
    public boolean submitTimeSheet(int userid, Date startDate, Date endDate, ArrayList timesheetList,
                                   boolean isAdmin) throws Exception {
        ArrayList sqlList = new ArrayList();
        int timesheetCycle;

        timesheetCycle = dbm.executeQueryInt("select timesheetcycle  from cfg_system");
        // Approval mode 3 forces isAdmin to true, whatever the caller passed.
        if (dbm.executeQueryInt("select timeSheetApprovalMode  from cfg_system") == 3) {
            isAdmin = true;
        }

        //check
        int timeallowed = dbm.executeQueryInt(
            "select paravalue from CFG_DICTIONARYPARA where paraid=801101");
        int timePassed = dbm.executeQueryInt(
            "select paravalue from CFG_DICTIONARYPARA where paraid=801103");
        int lastDay = 7;
        int firstDay = 1;
        if (timesheetCycle == 1) {
            Date today = DateUtil.convertStringToDate("yyyy-MM-dd",
                DateUtil.convertDateToString2(DateUtil.getToday().getTime()));
            Date currentDate;
            if (timePassed >= 0) {
                currentDate = DateUtil.addDays(today, -timePassed);
            }
            else {
                currentDate = startDate;
            }
            Date allowedDate;
            if (timeallowed >= 0) {
                allowedDate = DateUtil.addDays(today, timeallowed);
            }
            else {
                allowedDate = endDate;
            }
            int compareResult = DateUtil.getDays(currentDate, startDate);
            int compareResult2 = DateUtil.getDays(endDate, allowedDate);

            if (compareResult > 0 && compareResult < 7) {
                firstDay = firstDay + compareResult;
            }
            if (compareResult2 > 0 && compareResult2 < 7) {
                lastDay = lastDay - compareResult2;
            }
        }

        HashMap timesheetStat = getTimesheetStat(getTaskid(timesheetList), userid, startDate, endDate);
        //每个时间表提交
        for (Iterator it = timesheetList.iterator(); it.hasNext(); ) {
            MyTaskTimesheetVO timesheet = (MyTaskTimesheetVO) it.next();
            getTimeSheetSql(userid, startDate, endDate, timesheet, sqlList, true, isAdmin,
                            timesheetCycle, timesheetStat, lastDay, firstDay);
        }

        try {
            dbm.executeBatch(sqlList);
        }
        catch (Exception e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }

        return true;
    }

    public boolean delTimeSheet(int userid, Date startDate, Date endDate, ArrayList timesheetList) throws Exception {
        List sqlList = new ArrayList();

        for (Iterator it = timesheetList.iterator(); it.hasNext(); ) {
            MyTaskTimesheetVO timesheet = (MyTaskTimesheetVO) it.next();
            delTimeSheetSql(userid, startDate, endDate, timesheet, sqlList);
        }

        try {
            //delete task
            sqlList.add(
                "delete tk_baseinfo tb where tb.timesheetflag=1 and not exists(select wk.taskid from wk_timesheet wk where wk.taskid = tb.taskid)");
            dbm.executeBatch(sqlList);
        }
        catch (Exception e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        return true;
    }

    /*
           insertToTaskBaseInfo
       */
    private String insTimesheetTask(int userid, long projectid, long taskid, String name) throws Exception {
        StringBuffer sql = new StringBuffer();
        // String.valueOf turns a null name into the text "null". Single quotes are doubled so the
        // name stays one SQL literal.
        String escapedName = String.valueOf(name).replace("'", "''");

        sql.append(
            "insert into tk_baseinfo(taskid, projectid, modifydate, modifyperson, timesheetflag, taskname, description)");
        sql.append(" values(");
        sql.append(taskid);
        sql.append(" , " + projectid);
        sql.append(" , " + DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday().getTime(), true)) + "");
        sql.append(" , " + userid);
        // timesheetflag 1 marks a task created only for timesheets. The name fills both taskname
        // and description.
        sql.append(" , 1");
        sql.append(" , '" + escapedName + "'");
        sql.append(" , '" + escapedName + "'");
        sql.append(")");
        log.debug(sql);

        return sql.toString();
    }

    private String newWKTimesheet(long projectid, long taskid, int userid, Date startdate, Date enddate, long
                                  timesheetId) throws
        Exception {
        StringBuffer sql = new StringBuffer();

        sql.append("insert into wk_timesheet(timesheetid, projectid, taskid, userid, timestartdate, timeenddate, submitstate, approvalstate, submitdate)");
        sql.append(" values(");
        sql.append(timesheetId);
        sql.append(" , " + projectid);
        sql.append(" , " + taskid);
        sql.append(" , " + userid);
        sql.append(" , " + DateUtil.convertDate(DateUtil2.toString(startdate, false)) + "");
        sql.append(" , " + DateUtil.convertDate(DateUtil2.toString(enddate, false)) + "");
        // New timesheets start with submit and approval state -1. submitdate uses the database
        // clock through sysdate, not the application's clock.
        sql.append(" , -1");
        sql.append(" , -1");

        sql.append(" , sysdate");
        sql.append(")");
        log.debug(sql);

        return sql.toString();
    }

    /**
     * add a 0 timesheet
     * @param day int
     * @param recordDate Date
     * @param timesheetId long
     * @throws Exception
     * @return String
     */
    private String newWKTimesheetDetail(int day, Date recordDate, long timesheetId) throws
        Exception {
        // The detail id is the day number 1 to 7, and hours start at zero.
        StringBuffer sql = new StringBuffer();
        sql.append("insert into wk_timesheetdetail(timesheetid, timesheetdetailid, timesheetdate, manhour, manovertime, submitstate, approvalstate, submitdate)");
        sql.append(" values(");
        sql.append(timesheetId);
        sql.append(" , " + day);
        sql.append(" , " + DateUtil.convertDate(DateUtil2.toString(recordDate, false)));
        sql.append(" , 0");
        sql.append(" , 0");
        sql.append(" , -1");
        sql.append(" , -1");

        sql.append(" , sysdate");
        sql.append(")");
        log.debug(sql);

        return sql.toString();
    }

    //when not selected period matched task
    public long[] addTimesheetTask(int userid, long projectid, Date startDate, Date endDate, String timesheetName) throws Exception {
        // Both ids are drawn before the batch runs and are returned as {taskid, timesheetid}.
        // Statements are queued as task, then timesheet, then details.
        List sqlList = new ArrayList();
        UIDGenerator uid = new UIDGenerator();
        long taskid = uid.getNewID(dbm, "taskid");
        long timesheetid = uid.getNewID(dbm, "timesheetid");

        //create timesheet task
        sqlList.add(insTimesheetTask(userid, projectid, taskid, timesheetName));

        sqlList.add(newWKTimesheet(projectid, taskid, userid, startDate, endDate, timesheetid));

        //detail
        for (int i = 1; i <= 7; i++) {
            // Day i is dated startDate plus i-1 days, so day 1 is startDate and day 7 is startDate
            // plus 6.
            sqlList.add(newWKTimesheetDetail(i, DateUtil.addDays(startDate, i - 1), timesheetid));
        }

        try {
            dbm.executeBatch(sqlList);
        }
        catch (SQLException ex) {
            ex.printStackTrace();
            log.fatal(ex.getMessage());
            throw ex;
        }

        return new long[] {taskid, timesheetid};
    }

    /**
     * Lists the user's approved assignments (approvalstatus 1) on undeleted, non-timesheet tasks
     * of the project. The planned dates must lie entirely outside the period, starting after
     * endDate or ending before startDate. The task must also have no wk_timesheet row for this
     * user in any period.
     */
    private ArrayList getMyRemainTask(int userid, long projectid, Date startDate, Date endDate,
                                      String taskName) throws Exception {
        ArrayList taskList = new ArrayList();
        StringBuffer sql = new StringBuffer();

        //tasks in this project
        sql.append(
            "select A.taskid, A.taskname, A.description, A.planstartdate, A.planenddate");
        sql.append(" from tk_baseinfo  A, tk_assignment  B");

        sql.append(" where A.delflag = 0");
        sql.append(" and A.timesheetflag = 0");
        sql.append(" and A.projectid = " + projectid);

        sql.append(" and (");
        sql.append(" B.planstartdate > " + DateUtil.convertDate(DateUtil2.toString(endDate, false)) + "");
        sql.append(" or B.planenddate < " + DateUtil.convertDate(DateUtil2.toString(startDate, false)) + "");
        sql.append(")");

        sql.append(" and A.taskid not in(");
        sql.append("select taskid from wk_timesheet where userid = " + userid);
        sql.append(")");

        if (taskName != null && taskName.length() > 0) {
            // Quotes are doubled, and the name is matched as a substring anywhere in taskname.
            sql.append(" and A.taskname like '%" + taskName.replace("'", "''") + "%'");
        }
        sql.append(" and B.taskid = A.taskid");
        sql.append(" and B.userid = " + userid);
        sql.append(" and B.projectid = A.projectid");
        sql.append(" and B.approvalstatus = 1");

        log.debug(sql);

        ResultSet rs = null;
        try {
            rs = dbm.read(sql.toString());
            while (rs.next()) {
                TaskInfoVO taskInfo = new TaskInfoVO();

                taskInfo.taskID = rs.getLong(1);
                // Null names and descriptions become "" rather than null.
                taskInfo.taskName = (rs.getString(2) == null ? "" : rs.getString(2));
                taskInfo.description = (rs.getString(3) == null ? "" : rs.getString(3));
                taskInfo.setPlanStartDate(rs.getString(4));
                taskInfo.setPlanEndDate(rs.getString(5));

                taskList.add(taskInfo);
            } //for each remain task
        }
        catch (SQLException ex) {
            ex.printStackTrace();
            log.fatal(ex.getMessage());
            throw ex;
        }
        rs.close();

        return taskList;
    }

    public ArrayList searchMyWork(int userid, Date startDate, Date endDate, String projectName,
                                  String taskName) throws Exception {
        ArrayList rawList = getMyProjectList(userid, DateUtil2.toString(startDate, false),
                                             DateUtil2.toString(endDate, false), true, projectName);
        ArrayList reList = new ArrayList();

        //find remain list
        for (Iterator it = rawList.iterator(); it.hasNext(); ) {
            MyTaskVO project = (MyTaskVO) it.next();
            // Only projects with status 1 are kept, and each gets its remaining tasks attached.
            if (project.status == 1) {
                project.setTasklist(getMyRemainTask(userid, project.projectid, startDate, endDate,
                                                    taskName));
                reList.add(project);
            }
        }

        return reList;
    }

    public boolean addTimesheet(int userid, ArrayList timesheetList, Date startDate, Date endDate) throws Exception {
        List sqlList = new ArrayList();

        for (Iterator it = timesheetList.iterator(); it.hasNext(); ) {
            ProjectTaskVO task = (ProjectTaskVO) it.next();
            UIDGenerator uid = new UIDGenerator();
            long timesheetid = uid.getNewID(dbm, "timesheetid");

            //taskid not exist
            if (task.taskid <= 0) {
                long taskid = uid.getNewID(dbm, "taskid");
                sqlList.add(insTimesheetTask(userid, task.projectid, taskid, ""));
                task.taskid = taskid;
            }
            //timesheetinfo
            sqlList.add(newWKTimesheet(task.projectid, task.taskid, userid, startDate, endDate,
                                       timesheetid));

            //detail
            for (int i = 1; i <= 7; i++) {
                sqlList.add(newWKTimesheetDetail(i, DateUtil.addDays(startDate, i - 1), timesheetid));
            }
        }

        try {
            dbm.executeBatch(sqlList);
        }
        catch (SQLException ex) {
            ex.printStackTrace();
            log.fatal(ex.getMessage());
            throw ex;
        }

        return true;
    }

    //other project
    private ArrayList getOtherProjectList(int userid, String startDate, String endDate, boolean isMatchedProject,
                                          String projectname, boolean searchProjectType)
        throws SQLException {
        ArrayList projectList = new ArrayList();
        StringBuffer sql = new StringBuffer();

        sql.append("select B.projectid, B.projectname, B.planstartdate, B.planenddate, B.description");
        sql.append(" from pj_baseinfo  B");
        sql.append(" where ");
        // When searchProjectType is true, only projects whose isopitem is 2 are chosen; otherwise
        // every other isopitem is chosen.
        if (searchProjectType) {
            sql.append("  B.isopitem = 2");
        }
        else {
            sql.append("  B.isopitem <> 2");
        }

        //period control
        if (!isMatchedProject) {
            sql.append(" and (");
            sql.append("B.planstartdate <= " + DateUtil.convertDate(endDate) + " and B.planenddate >= " +
                       DateUtil.convertDate(startDate) + "");
            sql.append(")");
        }

        if (projectname != null && projectname.length() > 0) {
            sql.append(" and B.projectname like '%" + projectname.replace("'", "''") + "%'");
        }
        log.debug(sql);

        ResultSet rs = null;
        try {
            rs = dbm.read(sql.toString());
            while (rs.next()) {
                //create a fake project
                MyTaskVO fakeProject = new MyTaskVO();
                fakeProject.projectid = rs.getLong(1);
                fakeProject.projectname = rs.getString(2);
                fakeProject.planstartdate = rs.getDate(3);
                fakeProject.planenddate = rs.getDate(4);

                // A null description becomes "" while a null name is kept as null.
                fakeProject.description = (rs.getString(5) == null ? "" : rs.getString(5));

                projectList.add(fakeProject);
            } //for each project
        }
        catch (SQLException ex) {
            ex.printStackTrace();
            log.fatal(ex.getMessage());
            throw ex;
        }
        rs.close();

        return projectList;
    }
}
