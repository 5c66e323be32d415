/*
 * Builds and runs SQL for task timesheets. The public `uptTask` reads approved timesheet rows for
 * the given task ids and rolls them up per task. It then batches one `tk_baseinfo` update per task
 * with completion percent, workload and dates. For weekly entry, a caller first asks `getFlag` for
 * an existing sheet id, then passes that id as `flag` to `importTimesheet`. With no existing
 * sheet, `importTimesheet` returns a header insert plus seven daily detail inserts. With an
 * existing sheet, it returns updates to the rows that are not yet approved. `getFlagworkLog`
 * checks `comm_notebook` for a log entry covering the same week.
 */
package com.galnevia.process.mywork;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.process.mywork.vo.MyTaskTimesheetVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class TimesheetUtil {
  
    /**
     * Each element's `toString` becomes one id in a comma-separated list. An empty list builds no
     * query and runs no batch.
     */
    public void uptTask(DBManager dbm, List tasks) throws Exception {
        List sqls = new ArrayList();
        StringBuffer ids = new StringBuffer();
        for (int i = 0; i < tasks.size(); i++) {
            ids.append(tasks.get(i).toString()).append(",");
        }
        
        // The substring drops the trailing comma. For example, ids 5 and 9 give "5,9".
        String taskstr = "";
        if (ids.length() > 1)
            taskstr = ids.substring(0, ids.length() - 1);
            
        if (taskstr.length() > 0) {
            sqls.addAll(uptTask(getTask(dbm, taskstr)));
            dbm.executeBatch(sqls);
        }
    }
    
    /**
     * Returns one `UtilTaskVO` per task that has approved detail rows; a task with none is absent
     * from the list.
     */
    private List getTask(DBManager dbm, String tasks) throws Exception {

        List tkList = new ArrayList();
        StringBuffer sb = new StringBuffer();
        String manhour = "";
        String sysparam = "select PARAVALUE from CFG_DICTIONARYPARA where PARAID=801111";
        String useovertime = dbm.executeQueryString(sysparam);
        // The parameter counts only when it reads "true", ignoring case. Any other value,
        // including null, leaves overtime out of `manhour`.
        if (new Boolean(useovertime).booleanValue()) {
            // 系统参数开启时，加班工时计入工时
            manhour = "wtd.MANHOUR+wtd.MANOVERTIME";
        }
        else {
            manhour = "wtd.MANHOUR";
        }
        
        // The descending sort puts the latest week's latest day first for each task, and the
        // grouping loop below depends on that order.
        sb.append("select wt.taskid, wt.timestartdate, wt.acompletepercent COMPLETEPERCENT, wt.aforecastremainwork REMAINWORK, wt.aforecastfinish FORCASTFINISH");
        sb.append(" , ").append(manhour).append(" manhour");
        sb.append(", wtd.timesheetdate");
        sb.append(" from wk_timesheet wt, wk_timesheetdetail wtd");
        sb.append(" where wt.taskid in (").append(tasks).append(")");
        sb.append(" and wtd.approvalstate = 1");
        sb.append(" and wtd.timesheetid = wt.timesheetid");
        sb.append(" order by wt.taskid, wt.timestartdate desc, wtd.timesheetdate DESC");
        
        int oldid = -1;
        UtilTaskVO task = null;
        Vector v = dbm.executeQueryVector3(sb.toString());
        
        // Consecutive rows with the same task id form one group. A group is stored when the next
        // task id appears, and the last group after the loop.
        for (int i = 0; i < v.size(); i++) {
            Hashtable ht = (Hashtable) v.get(i);
            int tid = Integer.parseInt(ht.get("TASKID").toString());
            // Completion, remaining work, forecast finish and `actualend` are read only from each
            // group's first row, which is the most recent.
            if (tid != oldid) {
                if (oldid > 0) {
                    tkList.add(task);
                }
                
                task = new UtilTaskVO();
                oldid = tid;
                task.taskid = tid;
                task.cp = Double.parseDouble(ht.get("COMPLETEPERCENT").toString());
                task.remainwork = Double.parseDouble(ht.get("REMAINWORK").toString());
                
                String forcastfinish = ht.get("FORCASTFINISH").toString();
                // Only the first ten characters are kept, the date part, before midnight is
                // appended for parsing.
                if (forcastfinish.length() > 10)
                    forcastfinish = forcastfinish.substring(0, 10);
                    
                task.forcastfinish = DateUtil.convertStringToDate(forcastfinish + " 00:00:00");
                
                String actualend = ht.get("TIMESHEETDATE").toString();
                if (actualend.length() > 10)
                    actualend = actualend.substring(0, 10);
                    
                task.actualend = DateUtil.convertStringToDate(actualend + " 00:00:00");
            }
            
            String sheetdate = ht.get("TIMESHEETDATE").toString();
            if (sheetdate.length() > 10)
                sheetdate = sheetdate.substring(0, 10);
                
            // Rows arrive newest first, so the last row with hours overwrites `actualstart`, which
            // leaves the earliest day with positive hours.
            double x = Double.parseDouble(ht.get("MANHOUR").toString());
            if (x > 0) {
                task.actualstart = DateUtil.convertStringToDate(sheetdate + " 00:00:00");
            }
            task.work += x;
        }
        
        // The final group is never followed by a new task id, so it is added here.
        if (task != null) {
            tkList.add(task);
        }
        
        return tkList;
    }
    
    /**
     * Holds one task's rollup. `cp` is on a 0 to 100 scale, and `work` is the summed hours of the
     * selected expression.
     */
    private class UtilTaskVO {
        private int taskid = -1;
        private double cp = 0;
        private double remainwork = 0;
        private Date forcastfinish;
        private double work = 0;
        private Date actualstart;
        private Date actualend;
    }
    
    /**
     * Fills in `cp` only when it is 0. Example: `work` 30 and `remainwork` 10 give 30*100/40 = 75;
     * with no remaining work it becomes 100.
     */
    private List uptTask(List tasks) {
        List sqls = new ArrayList();
        
        for (int i = 0; i < tasks.size(); i++) {
            UtilTaskVO task = (UtilTaskVO) tasks.get(i);
            if (task.cp == 0 && task.remainwork > 0) {
                task.cp = task.work * 100 / (task.work + task.remainwork);
            }
            else if (task.cp == 0 && task.remainwork == 0) {
                task.cp = 100;
            }
            
            StringBuffer sb = new StringBuffer();
            sb.append("update tk_baseinfo set ");
            // The percent is stored as a fraction, so 75 is written as 0.75.
            sb.append(" completepercent=").append(task.cp / 100.0);
            // Example: 30 summed hours are written as 1800.
            sb.append(", actualworkload = ").append(task.work * 60);
            sb.append(", actualstartdate = ").append(DateUtil.convertDate(task.actualstart));
            sb.append(", planstartdate = ").append(DateUtil.convertDate(task.actualstart));
            // A task counts as finished only at `cp` 100 or more. Only then does it get an actual
            // end date, which also becomes the plan end; otherwise the plan end is the forecast
            // finish.
            sb.append(", actualenddate = ").append(task.cp >= 100 ? DateUtil.convertDate(task.actualend) : "null");
            sb.append(", planenddate = ").append((task.cp >= 100 ? DateUtil.convertDate(task.actualend) : DateUtil.convertDate(task.forcastfinish)));
            sb.append(" where taskid = ").append(task.taskid);
            sqls.add(sb.toString());
        }
        return sqls;
    }
    
    /**
     * 获取日工时标识，用于判断是否已进行过填报
     * 
     * @param dbm
     * @param weekobj
     * @return
     */
    public int getFlag(DBManager dbm, MyTaskTimesheetVO weekobj) {
        int flag = 0;
        try {
            // Looks for a sheet with the same user, project and task whose start and end days
            // equal the week's planned dates, times of day ignored. The returned `timesheetid` is
            // what `importTimesheet` takes as `flag`.
            StringBuffer tsql = new StringBuffer();
            // 工时sql
            tsql.append("select NVL(timesheetid,'0') from wk_Timesheet where userid=" + weekobj.userid + " and projectid=" + weekobj.projectid + " and taskid=" + weekobj.taskid).append("");
            tsql.append(" and to_date(to_char(timestartdate,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char(" + DateUtil.convertDate(weekobj.planstartdate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')");
            tsql.append(" and to_date(to_char(timeenddate,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char(" + DateUtil.convertDate(weekobj.planenddate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')");
            
            flag = dbm.executeQueryInt(tsql.toString());
        }
        catch (SQLException e) {
            // Query failures are rethrown unchecked, so a caller cannot mistake them for "no
            // sheet" and insert a duplicate.
            throw new RuntimeException(e);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
        return flag;
    }
    
    /**
     * 生成该行任务工时的新增或更新语句
     * 
     * @param weekobj
     * @param id
     * @param i
     * @param j
     * @param flag
     * @return
     */
    public List importTimesheet(MyTaskTimesheetVO weekobj, long id, int i, int j, int flag) throws Exception {
        // Both helpers return the header statement first, followed by one statement for each of
        // the seven days.
        List sqlList = new ArrayList();
        // flag 为 -1 或 0 时新增，否则按 flag 对应的工时记录更新
        if (flag == -1 || flag == 0) {
            sqlList.addAll(importTimesheetIns(weekobj, id, i, j));
        }
        else {
            sqlList.addAll(importTimesheetUpt(weekobj, flag, i, j));
        }
        return sqlList;
    }
    
    /**
     * 新增该行任务的工时
     * 
     * @param weekobj
     * @param id
     * @param timesheetcount
     * @param j
     */
    private List importTimesheetIns(MyTaskTimesheetVO weekobj, long id, int timesheetcount, int j) throws Exception {
        // `timesheetcount` and `j` place this row inside a block of ids that ends at `id`. The
        // header and all seven details share the resulting sheet id.
        List sqlList = new ArrayList();
        Calendar today = DateUtil.getToday();
        // Every statement in this call uses the same submit date, taken from today.
        String submitdate = DateUtil.convertDate(DateUtil2.toString(today.getTime(), true));
        // 先插入任务工时记录
        StringBuffer timesheet = new StringBuffer();
        timesheet.append("Insert Into wk_Timesheet(userid,username,completepercent,remark,submitstate,timesheetid,projectid,taskid,forecastfinish,approvalstate,approvaluserid,forecastremainwork,timestartdate,timeenddate,taskphase,tasktype");
        timesheet.append(", submitdate, approvaldate, bcompletepercent, bforecastremainwork, bforecastfinish, acompletepercent, aforecastremainwork,aforecastfinish)");
        // The values follow the column list in order. Username and approver are empty, remaining
        // work is 0, phase is -1 and type is 0. The b- and a- snapshot columns repeat the percent
        // and forecast finish.
        timesheet.append("values( " + weekobj.userid);
        timesheet.append(",'");
        timesheet.append("");
        timesheet.append("','");
        timesheet.append(escapeSql(String.valueOf(weekobj.percent)));
        timesheet.append("','");
        timesheet.append(escapeSql(String.valueOf(weekobj.remark)));
        timesheet.append("','");
        timesheet.append(1);
        timesheet.append("','");
        // Example: `id` 100 with 5 sheets gives 96 for `j` 0 and 100 for `j` 4, so rows map onto
        // ids 96 to 100.
        timesheet.append(id - timesheetcount + j + 1);
        timesheet.append("','");
        timesheet.append(weekobj.projectid);
        timesheet.append("',");
        timesheet.append(weekobj.taskid);
        timesheet.append(",");
        timesheet.append(DateUtil.convertDate(weekobj.forecastfinish));
        timesheet.append(",'");
        timesheet.append(weekobj.approvalstat);
        timesheet.append("','");
        timesheet.append("");
        timesheet.append("','");
        timesheet.append("0");
        timesheet.append("',");
        timesheet.append(DateUtil.convertDate(weekobj.planstartdate));
        timesheet.append(",");
        timesheet.append(DateUtil.convertDate(weekobj.planenddate));
        timesheet.append(",");
        timesheet.append(-1);
        timesheet.append(",");
        timesheet.append(0);
        timesheet.append(",");
        timesheet.append(submitdate);
        timesheet.append(",");
        timesheet.append("null");
        timesheet.append(",'" + escapeSql(String.valueOf(weekobj.percent)) + "'");
        timesheet.append(",'0'");
        timesheet.append("," + DateUtil.convertDate(weekobj.forecastfinish) + "");
        timesheet.append(",'" + escapeSql(String.valueOf(weekobj.percent)) + "'");
        timesheet.append(",'0'");
        timesheet.append("," + DateUtil.convertDate(weekobj.forecastfinish) + "");
        timesheet.append(")");
        
        // 任务工时明细记录
        Calendar c1 = Calendar.getInstance();
        
        // 由于可能存在planstartdate为yyyy-mm-dd，解析日期时会出错，因此加上00:00:00
        if (weekobj.planstartdate.length() == 10)
            weekobj.planstartdate += " 00:00:00";
            
        // This padding changes `weekobj.planstartdate` itself, so later uses of the same object
        // see the padded value. The header above was built before the padding.
        c1.setTime(DateUtil.convertStringToDate(weekobj.planstartdate));
        
        // The header is listed before the details, so a batch run in list order creates the sheet
        // before its detail rows.
        sqlList.add(timesheet.toString());
        
        // Day index `i` from 1 to 7 is also the `timesheetdetailid` and the index passed to
        // `weekobj`'s per-day getters. `importTimesheetUpt` finds the rows again by this index.
        for (int i = 1; i <= 7; i++) {
            StringBuffer timesheetdetail = new StringBuffer();
            timesheetdetail.append("Insert Into wk_timesheetdetail");
            timesheetdetail.append("(timesheetdetailid,timesheetid,manhour,manovertime,timesheetdate ");
            timesheetdetail.append(", submitstate, approvalstate, approvaluserid, submitdate, approvaldate, remark)");
            timesheetdetail.append("values(");
            timesheetdetail.append(i);
            timesheetdetail.append(",");
            timesheetdetail.append(id - timesheetcount + j + 1);
            timesheetdetail.append(",");
            timesheetdetail.append(weekobj.getNormalTime(i));
            timesheetdetail.append(",");
            timesheetdetail.append(weekobj.getOverTime(i));
            timesheetdetail.append(",");
            // `c1` starts at the planned start and moves forward one day per pass, so the details
            // cover seven consecutive dates.
            timesheetdetail.append(DateUtil.convertDate(c1.getTime()));
            timesheetdetail.append(", 1");
            timesheetdetail.append(",").append(weekobj.getApprovalstate(i));
            timesheetdetail.append(", 0");
            timesheetdetail.append(",");
            timesheetdetail.append(submitdate);
            timesheetdetail.append(",");
            timesheetdetail.append("null");
            timesheetdetail.append(", ''");
            timesheetdetail.append(")");
            sqlList.add(timesheetdetail.toString());
            
            c1.add(Calendar.DATE, 1);
        }
        return sqlList;
    }
    
    /**
     * 更新该行任务的工时
     * 
     * @param weekobj
     * @param sheetid
     * @param timesheetcount
     * @param j
     */
    private List importTimesheetUpt(MyTaskTimesheetVO weekobj, long sheetid, int timesheetcount, int j) throws Exception {
        // Takes the existing sheet id from `getFlag` and builds one header update and seven detail
        // updates. It resets remaining work to 0 and stamps today as the submit date.
        List sqlList = new ArrayList();
        Calendar today = DateUtil.getToday();
        String submitdate = DateUtil.convertDate(DateUtil2.toString(today.getTime(), true));
        
        StringBuffer ts = new StringBuffer();
        ts.append("update wk_Timesheet ");
        ts.append(" set");
        ts.append(" completepercent = '").append(escapeSql(String.valueOf(weekobj.percent))).append("'");
        ts.append(",");
        ts.append(" remark = '").append(escapeSql(String.valueOf(weekobj.remark))).append("'");
        ts.append(",");
        ts.append(" submitstate = 1");
        ts.append(",");
        ts.append(" forecastfinish = ").append(DateUtil.convertDate(weekobj.forecastfinish));
        ts.append(",");
        ts.append(" forecastremainwork = 0");
        ts.append(",");
        ts.append(" submitdate = ").append(submitdate);
        ts.append(",");
        ts.append(" bcompletepercent = '").append(escapeSql(String.valueOf(weekobj.percent))).append("'");
        ts.append(",");
        ts.append(" bforecastremainwork = 0");
        ts.append(",");
        ts.append(" bforecastfinish = ").append(DateUtil.convertDate(weekobj.forecastfinish));
        // An approved header matches nothing here, so its percent, remark and forecast stay as
        // they are.
        ts.append(" where timesheetid = ").append(sheetid).append(" and approvalstate <> 1");
        
        Calendar c1 = Calendar.getInstance();
        // 由于可能存在planstartdate为yyyy-mm-dd，解析日期时会出错，因此加上00:00:00
        if (weekobj.planstartdate.length() == 10)
            weekobj.planstartdate += " 00:00:00";
            
        c1.setTime(DateUtil.convertStringToDate(weekobj.planstartdate));
        
        sqlList.add(ts.toString());
        for (int i = 1; i <= 7; i++) {
            StringBuffer timesheetdetail = new StringBuffer();
            timesheetdetail.append("update wk_timesheetdetail ");
            timesheetdetail.append(" set ");
            timesheetdetail.append(" manhour=").append(weekobj.getNormalTime(i));
            timesheetdetail.append(",");
            timesheetdetail.append(" manovertime=").append(weekobj.getOverTime(i));
            timesheetdetail.append(",");
            // 已审批的明细不更新
            timesheetdetail.append(" submitstate = 1");
            timesheetdetail.append(",");
            timesheetdetail.append(" submitdate = ").append(submitdate);
            // Each day is matched by sheet id and day index 1 to 7. Approved days match nothing
            // and keep their hours.
            timesheetdetail.append(" where timesheetid = ").append(sheetid).append(" and timesheetdetailid = ").append(i).append(" and approvalstate <> 1");
            
            sqlList.add(timesheetdetail.toString());
            c1.add(Calendar.DATE, 1);
        }
        return sqlList;
    }
    
    /**
     * 获取日志标识，用于判断是否已进行过填报
     * 
     * @param dbm
     * @param weekobj
     * @return
     */
    public int getFlagworkLog(DBManager dbm, MyTaskTimesheetVO weekobj) {
        // Returns the matching `userid` from `comm_notebook` for the same planned week. Errors are
        // only printed, so 0 can mean either no entry or a failed query.
        int flagworkLog = 0;
        try {
            StringBuffer wlsql = new StringBuffer();
            // 工作日志sql
            wlsql.append("select NVL(userid,'0') from comm_notebook where userid=" + weekobj.userid).append("");
            wlsql.append(" and to_date(to_char(startdate,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char(" + DateUtil.convertDate(weekobj.planstartdate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')");
            wlsql.append(" and to_date(to_char(enddate,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char(" + DateUtil.convertDate(weekobj.planenddate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')");
            
            flagworkLog = dbm.executeQueryInt(wlsql.toString());
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return flagworkLog;
    }
    
    /**
     * 转义SQL字符串字面量中的单引号，null 原样返回
     */
    private static String escapeSql(String value) {
        // Example: it's becomes it''s, so a value stays inside its single-quoted literal.
        return value == null ? null : value.replace("'", "''");
    }
}
