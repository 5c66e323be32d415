/*
 * Writes a parsed project plan into the database: project fields, the calendar, tasks, links
 * between tasks, resource assignments and per-day work figures. The two update methods call
 * private builders in a fixed order. Each builder appends SQL text to the shared sqlBatch list,
 * and the list is run in one executeBatch call only after all builders have finished, so later
 * statements can look up rows that earlier statements insert. A few steps query or write the
 * database directly while the batch is being built. The other public methods read existing plan
 * data back as value objects, id lists or key strings.
 */
package com.galnevia.process.wbs.task.dao;

import com.galnevia.business.indicator.IndicatorService;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.resource.vo.ProjectResAssignmentVO;
import com.galnevia.process.wbs.phase.dao.PhaseManageDAO;
import com.galnevia.process.wbs.project.ProjectIndicator;
import com.galnevia.process.wbs.task.VPWBSFunc;
import com.galnevia.process.wbs.task.WBSCtlMgr;
import com.galnevia.process.wbs.task.vo.CharaVO;
import com.galnevia.process.wbs.task.vo.TimesheetVO;
import com.galnevia.process.wbs.task.vo.TkAssignmentVO;
import com.galnevia.process.wbs.task.vo.TkRelationVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 * @function: MSP读取项目plan信息入库
 *
 */
public class MSPDAO {
    private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
    /**
     * Shared queue of SQL text. Every builder appends to it, and updateMSP and updateDefMSP run it
     * with executeBatch. Statement order matters, because later statements find rows by mspwbsid
     * or sequencekey that earlier inserts in the same batch create. updateMSP replaces the list
     * with a new one after a successful run. The field is public, so outside code can also read it
     * or add to it between calls.
     */
    public List sqlBatch = new ArrayList();

    /**
     * Chooses which progress figure becomes completepercent: 0 reads PercentComplete, and any
     * other value reads PercentWorkComplete. In the default-plan update, the values 0 and 1 also
     * allow progress fields to be written for tasks that are not milestones. Nothing in this class
     * assigns it, so it stays 0 unless set from outside.
     */
    public int CFG_SCH_TRACK_MODE;

    /**
     * 更新项目plan
     * @param conn 数据库连接
     * @param map 任务相关信息
     * @param userid 操作用户id
     * @throws Exception
     */
    public void updateMSP(DBManager conn, HashMap map, int userid) throws Exception {
        ArrayList customFieldList;
        HashMap iDnameMap;
        ArrayList calList;
        List resourceList;

        // projectid may arrive as any object, but its toString must be a plain integer, or
        // parseInt throws before anything is queued.
        int projectId = Integer.parseInt(map.get("projectid").toString());
        // The tool type drives the branches below. Only a TOOL_MSP project keeps custom fields on
        // update, writes task descriptions, uses mspid-keyed assignment statements and loads
        // timephased data.
        int prjtype = VPWBSFunc.getToolType(conn,projectId);

      // The pj_baseinfo update is queued first. If the map is empty or a value fails to parse, no
      // project statement is queued and the other steps still run.
      getProjectSQL(projectId,(HashMap)map.get("project"));

        Element root = (Element)map.get("calendar");
        getCalendarSQL(conn,projectId,root);

        HashMap taskmap = (HashMap)map.get("task");

        // The del list holds task ids as text. delTaskSQL flags the tasks that have timesheets,
        // and getDelTaskSQL below removes the rest, so each listed task ends either flagged or
        // gone, depending on whether wk_timesheet refers to it.
        ArrayList delList = (ArrayList)taskmap.get("del");
        delTaskSQL(projectId,delList);

        // Both lookups run once and are reused for every task. customFieldList holds the task
        // characteristics copied from plan fields, and iDnameMap maps employee code to userid so
        // that Contact can be resolved.
        customFieldList = getCustomField(conn);
        iDnameMap = getUserInfo(conn);

        getDelTaskSQL(conn,projectId,delList,customFieldList);

        // New tasks are inserted with parenttaskid 0. The sequencekey update near the end of this
        // method fills in the real parent.
        getAddTaskSQL(conn,projectId,(ArrayList)taskmap.get("add"),customFieldList,iDnameMap,userid);

        // For projects of another tool type, the list is emptied so updated tasks keep their
        // stored custom values, because getUptCustomFieldSQL does nothing for an empty list. New
        // tasks above were still given the full list.
        if(prjtype != VPWBSFunc.TOOL_MSP) {
            customFieldList = new ArrayList();
        }

        // update and uptid are parallel lists: the plan element at index i of update is written to
        // the task whose id is at index i of uptid. The last argument leaves out the description
        // column for projects of another tool type.
        getUptTaskSQL(conn,projectId,(ArrayList)taskmap.get("update"),(ArrayList)taskmap.get("uptid"),customFieldList,iDnameMap,prjtype != VPWBSFunc.TOOL_MSP);

        // Task links are queued after the task inserts and updates, so the statements in pretask
        // that refer to tasks run once those rows exist.
        getPreTaskSQL(conn,projectId,(HashMap)map.get("pretask"));

        // Assignments come after the tasks because their statements look up taskid by mspwbsid in
        // tk_baseinfo while the batch runs. Tasks inserted in this same batch are found only
        // because their inserts come earlier in the list.
        if(prjtype == VPWBSFunc.TOOL_MSP) {
            resourceList = (List)map.get("resource");

            getAssignmentSQL(conn,projectId,(HashMap)map.get("assignment"),resourceList);
        } else {
            resourceList = (List)map.get("resource");

            getAssignmentSQL2(conn,projectId,(HashMap)map.get("assignment"),resourceList);
        }

        if(prjtype == VPWBSFunc.TOOL_MSP) {
            calList = (ArrayList)map.get("timephaseddata");

            // An empty timephased list leaves the project's stored rows untouched. A non-empty
            // list replaces all of them.
            if(calList.size() > 0) {
                getTimephasedDataSQL(conn,projectId,calList);
                // The inserted timephased rows carry only the task's mspwbsid and the resource's
                // employee code. These two updates, queued after the inserts, fill taskid from the
                // live task with that mspwbsid and userid from the live user with that employee
                // code. A scalar subquery that finds no row sets the column to NULL.
                String timenum = "update tk_timephaseddata set taskid=(select taskid from tk_baseinfo where tk_baseinfo.delflag=0 and tk_baseinfo.mspwbsid=tk_timephaseddata.taskmspwbsid and tk_baseinfo.projectid=tk_timephaseddata.projectid) where tk_timephaseddata.projectid=\'" + projectId + "\'";
                String timeid = "update tk_timephaseddata set userid=(select userid from org_userinfo where org_userinfo.delflag=0 and org_userinfo.employeecode=tk_timephaseddata.employeecode) where tk_timephaseddata.projectid=\'" + projectId + "\'";
                this.sqlBatch.add(timenum);
                this.sqlBatch.add(timeid);
            }
        }

        try {
            StringBuffer timenum1 = new StringBuffer();
            // Relinks every task of the project to its parent through the fixed four-character
            // levels of sequencekey. The parent is the live task whose key equals the child's key
            // without its last four characters. Example: child 000100120003 finds parent 00010012.
            // A top-level key such as 0001 finds nothing, and nvl gives 0.
            timenum1.append("UPDATE tk_baseinfo tbi SET parenttaskid = nvl((");
            timenum1.append("SELECT tk.taskid FROM tk_baseinfo tk ");
            timenum1.append("WHERE tk.projectid = tbi.projectid ");
            timenum1.append("AND LENGTH (tbi.sequencekey) - 4 = LENGTH (tk.sequencekey) ");
            timenum1.append("AND tk.sequencekey =");
            timenum1.append("SUBSTR (tbi.sequencekey,1, LENGTH (tk.sequencekey) ) and tk.delflag=0),0) ");
            timenum1.append("WHERE projectid = ").append(projectId);
            this.sqlBatch.add(timenum1.toString());

            // Statistics statements are appended last, so they run after every task, link and
            // assignment change in the batch.
            this.sqlBatch.addAll((new WBSCtlMgr()).refreshStat(conn,projectId));
            // Everything queued so far runs here in list order. On SQLException, sqlBatch keeps
            // its statements, and the error is logged and rethrown as a plain Exception with the
            // same message.
            conn.executeBatch(this.sqlBatch);
            (new ProjectIndicator(conn)).publish(projectId,ProjectIndicator.TYPE_WBS);
            // The list is replaced only after a successful run, so a later call on this instance
            // starts with an empty queue.
            this.sqlBatch = new ArrayList();
            // The phase plan and the indicators are updated after the batch, so they read the
            // tasks as just written.
            PhaseManageDAO phaseDao = new PhaseManageDAO();
            phaseDao.updatePhasePlan(conn,String.valueOf(projectId));
            IndicatorService indSrv = new IndicatorService(conn);
            // Each live task with timesheetflag 0 gets its indicator recalculated, one call per
            // task, all with the same fixed first and last arguments.
            Vector task = conn.executeQueryVector3("select taskid from tk_baseinfo where delflag=0 and timesheetflag=0 and projectid=" + projectId);
            Iterator iterator = task.iterator();

            while(iterator.hasNext()) {
                Hashtable task1 = (Hashtable)iterator.next();
                indSrv.calcLightManual(31,Integer.parseInt(task1.get("TASKID").toString()),1);
            }

            this.log.info("更新任务信息成功");
        } catch (SQLException e) {
            this.log.error(e.getMessage());
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 更新默认项目plan
     * @param conn 数据库连接
     * @param map 任务相关信息
     * @throws Exception
     */
    public void updateDefMSP(DBManager conn, HashMap map) throws Exception {
        // A lighter refresh of an existing plan: no task inserts, deletes, links, timephased data
        // or parent relinking. customFieldList stays empty, so the task update changes no custom
        // values.
        ArrayList customFieldList = new ArrayList();
        int projectId = Integer.parseInt(map.get("projectid").toString());
        int prjtype = VPWBSFunc.getToolType(conn,projectId);

      getProjectSQL(projectId,(HashMap)map.get("project"));

        Element root = (Element)map.get("calendar");
        getCalendarSQL(conn,projectId,root);
        HashMap taskmap = (HashMap)map.get("task");
        HashMap iDnameMap = getUserInfo(conn);

        // getDefUptTaskSQL keeps parenttaskid and sequencekey as stored, which is why no
        // parent-link statement is queued here.
        getDefUptTaskSQL(conn,projectId,(ArrayList)taskmap.get("update"),(ArrayList)taskmap.get("uptid"),customFieldList,iDnameMap);

        List list1;
        // Assignments use the same tool-type split as in updateMSP: mspid-keyed statements for
        // TOOL_MSP projects, and user-and-task-keyed statements otherwise.
        if(prjtype == VPWBSFunc.TOOL_MSP) {
           list1 = (List)map.get("resource");
            getAssignmentSQL(conn,projectId,(HashMap)map.get("assignment"),list1);
        } else {
           list1 = (List)map.get("resource");
            getAssignmentSQL2(conn,projectId,(HashMap)map.get("assignment"),list1);
        }

        try {
            // The queued statements and the statistics refresh run together. On SQLException the
            // message is logged and rethrown, and the phase plan update is skipped.
            this.sqlBatch.addAll((new WBSCtlMgr()).refreshStat(conn,projectId));
            conn.executeBatch(this.sqlBatch);
            (new PhaseManageDAO()).updatePhasePlan(conn,String.valueOf(projectId));
            this.log.info("更新任务信息成功");
        } catch (SQLException e) {
            this.log.error(e.getMessage());
            throw new Exception(e.getMessage());
        }
    }

    private void updateTimeData(DBManager conn, int projectId) throws Exception {
        // Rebuilds the project's tk_timephaseddata from stored tasks and assignments instead of
        // from plan input. All rows are deleted, then one row per day is queued for each
        // assignment, and one row per day for each leaf task that has no assignment. Only live
        // tasks with timesheetflag 0 and both plan dates set take part.
        StringBuffer sqlBuf = null;
        sqlBuf = new StringBuffer();
        sqlBuf.append("delete from tk_timephaseddata where projectid=\'").append(projectId).append("\'");
        this.sqlBatch.add(sqlBuf.toString());
        HashMap taskUidMap = new HashMap();
        sqlBuf = new StringBuffer();
        // First pass: the sum of assignment loadrate per task, kept as text under the taskid text.
        // It becomes the denominator when a task's workload is shared among its assignees.
        sqlBuf.append("select a.taskid, count(b.userid) USERNUM, sum(b.loadrate) LOADRATE").append(" from tk_baseinfo a, tk_assignment b").append(" where a.projectid = " + projectId).append(" and a.delflag = 0 and a.timesheetflag = 0 and a.planstartdate is not null and a.planenddate is not null").append(" and b.taskid=a.taskid").append(" group by a.taskid");
        Vector taskUserVector = conn.executeQueryVector3(sqlBuf.toString());
        String taskId = null;

        int i;
        Hashtable taskUserMap;
        Hashtable rowMap;
        for(i = 0; i < taskUserVector.size(); ++i) {
            taskUserMap = (Hashtable)taskUserVector.get(i);
            taskId = taskUserMap.get("TASKID").toString();
            Integer.parseInt(taskUserMap.get("USERNUM").toString());
            taskUidMap.put(taskId, taskUserMap.get("LOADRATE").toString());
        }

        sqlBuf = new StringBuffer();
        // Second pass: one result row per task and assigned user, joined to org_userinfo for the
        // employee code written into each daily row.
        sqlBuf.append("select a.taskid, a.mspwbsid, b.userid, b.loadrate, c.employeecode, a.planstartdate, a.planenddate, a.planworkload, a.actualworkload, a.baseworkload").append(" from tk_baseinfo a, tk_assignment b, org_userinfo c").append(" where a.projectid = " + projectId).append(" and a.delflag = 0 and a.timesheetflag = 0 and a.planstartdate is not null and a.planenddate is not null").append(" and b.taskid=a.taskid").append(" and c.userid = b.userid");
        taskUserVector = conn.executeQueryVector3(sqlBuf.toString());

        for(i = 0; i < taskUserVector.size(); ++i) {
            taskUserMap = (Hashtable)taskUserVector.get(i);
            taskId = taskUserMap.get("TASKID").toString();
            String mspWbsId = taskUserMap.get("MSPWBSID").toString();
            Date startDate = DateUtil.convertStringToDate("yyyy-MM-dd",taskUserMap.get("PLANSTARTDATE").toString());
            Date endDate = DateUtil.convertStringToDate("yyyy-MM-dd",taskUserMap.get("PLANENDDATE").toString());
            rowMap = (Hashtable)taskUserVector.get(i);
            int userId = Integer.parseInt(rowMap.get("USERID").toString());
            String employeeCode = rowMap.get("EMPLOYEECODE").toString();
            // days is getDays(endDate, startDate) plus one, the same span the loop below walks one
            // date at a time.
            int days = DateUtil.getDays(endDate,startDate) + 1;
            double loadRate = Double.parseDouble(rowMap.get("LOADRATE").toString());
            String adPlanWorkload = rowMap.get("PLANWORKLOAD").toString();
            // Empty text or the word null means no value. The insert then writes SQL NULL for that
            // column.
            if(adPlanWorkload == null || adPlanWorkload.equalsIgnoreCase("") || adPlanWorkload.equalsIgnoreCase("null")) {
                adPlanWorkload = "";
            }

            // spread the workload by the user's share of the task's total load rate over each day
            if(!adPlanWorkload.equals("")) {
                // Example: planworkload 80, this user's loadrate 0.5, task loadrate sum 1.0 and 10
                // days give 80 × 0.5 / (10 × 1.0) = 4 per day. Actual and base workloads below use
                // the same formula.
                adPlanWorkload = String.valueOf(Double.parseDouble(adPlanWorkload) * loadRate / ((double)days * Double.parseDouble((String) taskUidMap.get(taskId))));
            }

            String adActualWorkload = rowMap.get("ACTUALWORKLOAD").toString();
            if(adActualWorkload == null || adActualWorkload.equalsIgnoreCase("") || adActualWorkload.equalsIgnoreCase("null")) {
                adActualWorkload = "";
            }

            if(!adActualWorkload.equals("")) {
                adActualWorkload = String.valueOf(Double.parseDouble(adActualWorkload) * loadRate / ((double)days * Double.parseDouble((String) taskUidMap.get(taskId))));
            }

            String adBaseWorkload = rowMap.get("BASEWORKLOAD").toString();
            if(adBaseWorkload == null || adBaseWorkload.equalsIgnoreCase("") || adBaseWorkload.equalsIgnoreCase("null")) {
                adBaseWorkload = "";
            }

            if(!adBaseWorkload.equals("")) {
                adBaseWorkload = String.valueOf(Double.parseDouble(adBaseWorkload) * loadRate / ((double)days * Double.parseDouble((String) taskUidMap.get(taskId))));
            }

            Date taskDate = startDate;

            // One insert for each date from start to end, stepping one day at a time with no
            // working-day check. The loop ends when getDays(endDate, taskDate) turns negative.
            // Appending a Java null to the buffer writes the text null, which is SQL NULL.
            while(DateUtil.getDays(endDate,taskDate) >= 0) {
                sqlBuf = new StringBuffer();
                sqlBuf.append("insert into tk_timephaseddata (projectid,taskid,taskmspwbsid,userid,employeecode,taskdate,");
                sqlBuf.append("planworkload,actualworkload,baseworkload) values (");
                sqlBuf.append(projectId).append(",").append(taskId).append(",");
                sqlBuf.append("\'").append(mspWbsId).append("\'").append(",");
                sqlBuf.append(userId).append(",");
                sqlBuf.append("\'").append(employeeCode).append("\'").append(",");
                sqlBuf.append(DateUtil.convertDate(taskDate)).append(",");
                sqlBuf.append(adPlanWorkload.equals("")?null:adPlanWorkload).append(",");
                sqlBuf.append(adActualWorkload.equals("")?null:adActualWorkload).append(",");
                sqlBuf.append(adBaseWorkload.equals("")?null:adBaseWorkload);
                sqlBuf.append(")");
                this.sqlBatch.add(sqlBuf.toString());
                taskDate = DateUtil.addDays(taskDate, 1);
            }
        }

        sqlBuf = new StringBuffer();
        // Third pass: leaf tasks, meaning no live child names them as parenttaskid, that have no
        // assignment at all. Their rows have no userid or employee code.
        sqlBuf.append("select a.taskid, a.mspwbsid, a.planstartdate, a.planenddate, a.planworkload, a.actualworkload, a.baseworkload").append(" from tk_baseinfo a").append(" where a.projectid = " + projectId).append(" and not exists (select b.parenttaskid from tk_baseinfo b where b.delflag = 0 and b.timesheetflag = 0 and b.parenttaskid = a.taskid)").append(" and a.delflag = 0 and a.timesheetflag = 0 and a.planstartdate is not null and a.planenddate is not null").append(" and not exists (select b.userid from tk_assignment b where b.taskid = a.taskid)");
        taskUserVector = conn.executeQueryVector3(sqlBuf.toString());

        for(i = 0; i < taskUserVector.size(); ++i) {
            taskUserMap = (Hashtable)taskUserVector.get(i);
            int currentTaskId = Integer.parseInt(taskUserMap.get("TASKID").toString());
            String mspWbsId = taskUserMap.get("MSPWBSID").toString();
            Date startDate = DateUtil.convertStringToDate("yyyy-MM-dd",taskUserMap.get("PLANSTARTDATE").toString());
            Date endDate = DateUtil.convertStringToDate("yyyy-MM-dd",taskUserMap.get("PLANENDDATE").toString());
            rowMap = (Hashtable)taskUserVector.get(i);
            int days = DateUtil.getDays(endDate,startDate) + 1;
            String adTmpWorkload = rowMap.get("PLANWORKLOAD").toString();
            if(adTmpWorkload == null || adTmpWorkload.equalsIgnoreCase("") || adTmpWorkload.equalsIgnoreCase("null")) {
                adTmpWorkload = "";
            }

            if(!adTmpWorkload.equals("")) {
                // Without assignees the workload is split evenly: planworkload 30 over 6 days
                // gives 5 per day. The same applies to actual and base workloads.
                adTmpWorkload = String.valueOf(Double.parseDouble(adTmpWorkload) / (double)days);
            }

            String adActWorkload = rowMap.get("ACTUALWORKLOAD").toString();
            if(adActWorkload == null || adActWorkload.equalsIgnoreCase("") || adActWorkload.equalsIgnoreCase("null")) {
                adActWorkload = "";
            }

            if(!adActWorkload.equals("")) {
                adActWorkload = String.valueOf(Double.parseDouble(adActWorkload) / (double)days);
            }

            String adBasWorkload = rowMap.get("BASEWORKLOAD").toString();
            if(adBasWorkload == null || adBasWorkload.equalsIgnoreCase("") || adBasWorkload.equalsIgnoreCase("null")) {
                adBasWorkload = "";
            }

            if(!adBasWorkload.equals("")) {
                adBasWorkload = String.valueOf(Double.parseDouble(adBasWorkload) / (double)days);
            }

            Date taskDate = startDate;

            while(DateUtil.getDays(endDate,taskDate) >= 0) {
                sqlBuf = new StringBuffer();
                sqlBuf.append("insert into tk_timephaseddata (projectid,taskid,taskmspwbsid,taskdate,");
                sqlBuf.append("planworkload,actualworkload,baseworkload) values (");
                sqlBuf.append(projectId).append(",").append(currentTaskId).append(",");
                sqlBuf.append("\'").append(mspWbsId).append("\'").append(",");
                sqlBuf.append(DateUtil.convertDate(taskDate)).append(",");
                sqlBuf.append(adTmpWorkload.equals("")?null:adTmpWorkload).append(",");
                sqlBuf.append(adActWorkload.equals("")?null:adActWorkload).append(",");
                sqlBuf.append(adBasWorkload.equals("")?null:adBasWorkload);
                sqlBuf.append(")");
                this.sqlBatch.add(sqlBuf.toString());
                taskDate = DateUtil.addDays(taskDate, 1);
            }
        }
    }

    private void getProjectSQL(long projectId, HashMap map) {
        // Each map entry becomes one assignment in a single UPDATE of pj_baseinfo. Keys are used
        // as column names as given, and values are escaped and quoted. Example: {projectname=A}
        // for project 7 becomes update pj_baseinfo set projectname = 'A' where projectid = 7.
        StringBuffer sqlBuf = new StringBuffer();
        sqlBuf.append("update pj_baseinfo set ");
        Iterator iterator = map.keySet().iterator();

        try {
            while(iterator.hasNext()) {
                String key = (String)iterator.next();
                String value = (String)map.get(key);
                if(key.equals("planenddate")) {
                    // planenddate is written as a date, after any T is turned into a space. A
                    // value longer than eight characters that falls before the cutoff date in the
                    // code is left out, so the stored end date stays as it is.
                    if(value.length() > 8 && DateUtil.convertStringToDate(value.replaceAll("T"," ")).before(DateUtil.convertStringToDate("1910-01-01 00:00:00"))) {
                        continue;
                    }

                    sqlBuf.append(key).append(" = ").append(DateUtil.convertDate(escapeSql(value.replaceAll("T"," ")))).append(", ");
                } else {
                    sqlBuf.append(key).append(" = ").append("\'").append(escapeSql(value)).append("\'").append(", ");
                }
            }

            // With no entries there is no comma, lastIndexOf gives -1, and nothing is queued.
            // Otherwise the last comma is removed, and the space after it separates the list from
            // the where clause.
            int lastComma = sqlBuf.lastIndexOf(",");
            if(lastComma <= 0) {
                return;
            }

            sqlBuf.deleteCharAt(lastComma);
        } catch (Exception e) {
            return;
        }

        sqlBuf.append("where projectid = ").append(projectId);
        this.sqlBatch.add(sqlBuf.toString());
    }

    private void getCalendarSQL(DBManager conn, long projectId, Element root) {
        StringBuffer sqlBuf = null;
        // The project's calendar is reused when one exists. Otherwise a new id is drawn and an
        // insert is queued. root must have a Name child, because selectSingleNode returns null for
        // a missing node and getText then throws.
        long calendarId = this.hasProjectCalendar(conn,projectId);
        if(calendarId == 0L) {
            try {
                UIDGenerator generator = new UIDGenerator();
                calendarId = generator.getNewID(conn,"calendarid");
            } catch (Exception e) {
                this.log.error(e.getMessage());
            }

            sqlBuf = new StringBuffer();
            sqlBuf.append("insert into cfg_calendar (calendarid,calendarname,").append("projectid,userid,modifydate,modifyperson,delflag,remark)").append(" values (").append(calendarId).append(",\'").append(escapeSql(root.selectSingleNode("Name").getText())).append("\',").append(projectId).append(",").append("null,null,0,0,null)");
            this.sqlBatch.add(sqlBuf.toString());
        } else {
            StringBuffer updateBuf = new StringBuffer();
            updateBuf.append("update cfg_calendar set calendarname=\'").append(escapeSql(root.selectSingleNode("Name").getText())).append("\' where projectid=").append(projectId);
            this.sqlBatch.add(updateBuf.toString());
        }

        sqlBuf = new StringBuffer();
        // The calendar's items are replaced as a whole rather than merged: every item is deleted,
        // then rebuilt from the WeekDays children.
        sqlBuf.append("delete from cfg_calendaritem where calendarid=").append(calendarId);
        this.sqlBatch.add(sqlBuf.toString());
        List dayList = ((Element)root.selectNodes("WeekDays").get(0)).elements();
        int size = dayList.size();
        long identityStart = 0L;
        if(size > 0) {
            try {
                UIDGenerator generator = new UIDGenerator();
                // One block of ids is reserved for all WeekDays children. An item's id is
                // identityStart minus the child's index, so children skipped by the DayType check
                // leave their ids unused. Example: identityStart 900 with four children gives
                // candidate ids 900, 899, 898 and 897.
                identityStart = generator.getNewID(conn,"calendaritemId",size);
            } catch (Exception e) {
                this.log.error(e.getMessage());
            }

            for(int index = 0; index < size; ++index) {
                Element t = (Element)dayList.get(index);
                // Only children whose DayType text is 0 become calendar items.
                if(t.selectSingleNode("DayType").getText().equals("0")) {
                    String dayWorking = t.selectSingleNode("DayWorking").getText();
                    // calendartype is 1 when DayWorking is 0, and 2 otherwise. dayworktype is
                    // DayWorking plus one for the texts 0 to 4, and falls back to calendartype for
                    // any other text. Example: DayWorking 3 gives 2 and 4, while DayWorking 7
                    // gives 2 and 2.
                    int type = 0;
                    if(dayWorking.equals("0")) {
                        type = 1;
                    } else {
                        type = 2;
                    }

                    int dayType = type;
                    if(dayWorking.equals("0") || dayWorking.equals("1") || dayWorking.equals("2") || dayWorking.equals("3") || dayWorking.equals("4")) {
                        dayType = Integer.parseInt(dayWorking) + 1;
                    }

                    StringBuffer startBuf = new StringBuffer();
                    // The item's range comes from FromDate and ToDate inside TimePeriod.
                    // getDateSql1 swaps T for a space before converting.
                    startBuf.append("insert into cfg_calendaritem (calendarid,").append("itemid,startdate,enddate,itemname,delflag,").append("remark,modifydate,modifyperson,calendartype,").append("calendarname, dayworktype) values (").append(calendarId).append(",").append(identityStart - (long)index).append(",").append(this.getDateSql1(t.selectSingleNode("TimePeriod").selectSingleNode("FromDate").getText())).append(",").append(this.getDateSql1(t.selectSingleNode("TimePeriod").selectSingleNode("ToDate").getText())).append(",null,0,null,null,0,").append(type).append(",null,").append(dayType).append(")");
                    this.sqlBatch.add(startBuf.toString());
                }
            }

        }
    }

    private int updateTaskEV(DBManager conn, long projectId) throws Exception {
        // Copies every tk_baseinfo row of the project into TK_BASEINFO_HIS_EV column by column.
        // All rows copied by one statement share a TASKVER equal to the current time in
        // milliseconds. The statement is only queued, and result stays -1 in every case.
        int result = -1;
        StringBuffer sqlBuf = new StringBuffer();
        sqlBuf.append("insert into TK_BASEINFO_HIS_EV (TASKID, ").append("PROJECTID,WBSCODE,TASKNAME,INCHARGEPERSONID,TASKTYPEID,PLANSTARTDATE,PLANENDDATE,").append("ACTUALSTARTDATE,ACTUALENDDATE,FORECASTENDDATE,PARENTTASKID,DESCRIPTION,MODIFYDATE,").append("MODIFYPERSON,DELFLAG,COMPLETEPERCENT,SEQUENCEKEY,FORECASTWORKLOAD,PLANWORKLOAD,").append("ACTUALWORKLOAD,KEYTASK,MSPWBSID,ACCOUNTCODE,FORECASTSTARTDATE,TASKSTATUS,BASESTARTDATE,").append("BASEENDDATE,FIRSTSTARTDATE,FIRSTENDDATE,PREVIOUSSTARTDATE,PREVIOUSENDDATE,BASEWORKLOAD,").append("FIRSTWORKLOAD,PREVIOUSWORKLOAD,COMPAREDSTARTDATE,COMPAREDENDDATE,COMPAREDWORKLOAD,").append("BASEDURATION,PLANDURATION,ACTUALDURATION,FIRSTDURATION,PREVIOUSDURATION,COMPAREDDURATION,").append("MSPTASKTYPE,MILESTONEORTASK,CONSTRAINTTYPE,CONSTRAINTDATE,ESTIMATED,TIMESHEETFLAG,").append("SCOPESTATUS,SCOPETYPE,SCOPEPRIORITY,SCOPECOMPLEX,").append("TASKVER) ").append("select TASKID,PROJECTID,WBSCODE,TASKNAME,INCHARGEPERSONID,TASKTYPEID,PLANSTARTDATE,").append("PLANENDDATE,ACTUALSTARTDATE,ACTUALENDDATE,FORECASTENDDATE,PARENTTASKID,DESCRIPTION, ").append("MODIFYDATE,MODIFYPERSON,DELFLAG,COMPLETEPERCENT,SEQUENCEKEY,FORECASTWORKLOAD,PLANWORKLOAD,").append("ACTUALWORKLOAD,KEYTASK,MSPWBSID,ACCOUNTCODE,FORECASTSTARTDATE,TASKSTATUS,BASESTARTDATE,").append("BASEENDDATE,FIRSTSTARTDATE,FIRSTENDDATE,PREVIOUSSTARTDATE,PREVIOUSENDDATE,BASEWORKLOAD,").append("FIRSTWORKLOAD,PREVIOUSWORKLOAD,COMPAREDSTARTDATE,COMPAREDENDDATE,COMPAREDWORKLOAD,").append("BASEDURATION,PLANDURATION,ACTUALDURATION,FIRSTDURATION,PREVIOUSDURATION,COMPAREDDURATION,").append("MSPTASKTYPE,MILESTONEORTASK,CONSTRAINTTYPE,CONSTRAINTDATE,ESTIMATED,TIMESHEETFLAG,").append("SCOPESTATUS,SCOPETYPE,SCOPEPRIORITY,SCOPECOMPLEX,").append(System.currentTimeMillis()).append(" from tk_baseinfo where projectid=").append(projectId);
        this.sqlBatch.add(sqlBuf.toString());
        return result;
    }

    private void getAddCustomFieldSQL(long projectId, String taskId, HashMap map, ArrayList clist, DBManager conn) {
        // Copies task characteristic values from a new task's plan element. For each
        // characteristic, the plan field name is mppfield with its first pjCustomTask removed, so
        // pjCustomTaskText5 reads the Text5 node. A characteristic whose node is absent gets no
        // row.
        Element t = (Element)map.get("task");
        String field = null;
        String value = null;
        // This load runs before the try, so a failure here escapes as RuntimeException instead of
        // being logged. It reads the whole cfg_characvalue table again on every call, which means
        // once per task.
        List characValueList = this.getTaskCharacValue(conn);

        try {
            for(int i = 0; i < clist.size(); ++i) {
                CharaVO c = (CharaVO)clist.get(i);
                field = c.getMppfield().replaceFirst("pjCustomTask","");
                if(t.selectSingleNode(field) != null) {
                    value = t.selectSingleNode(field).getText();
                    StringBuffer sqlBuf = new StringBuffer();
                    sqlBuf.append("INSERT INTO tk_taskcharac (taskid,projectid,characid,");
                    if(c.getDataType().equals("L")) {
                        sqlBuf.append("characvalueid,");
                    } else if(c.getDataType().equals("S") || c.getDataType().equals("T")) {
                        sqlBuf.append("stringvalue,");
                    } else if(c.getDataType().equals("I")) {
                        sqlBuf.append("intvalue,");
                    } else if(c.getDataType().equals("D")) {
                        sqlBuf.append("datetimevalue,");
                    }

                    sqlBuf.append("modifydate,remark) values(\'");
                    sqlBuf.append(taskId).append("\',\'").append(projectId).append("\',\'");
                    sqlBuf.append(c.getCharaID()).append("\',");
                    // For list types, the plan text is compared with the stringvalue of
                    // cfg_characvalue records that belong to this characteristic. The first
                    // match's characvalue is written unquoted, and with no match an empty string
                    // goes in. Example: text High matching a record {7, id, High} writes 7.
                    if(c.getDataType().equals("L")) {
                        boolean found = false;

                        for(int rows = 0; rows < characValueList.size(); ++rows) {
                            String[] characValue = (String[])characValueList.get(rows);
                            if(c.getCharaID().equals(characValue[1]) && value.equals(characValue[2])) {
                                sqlBuf.append(characValue[0] + ",");
                                found = true;
                                break;
                            }
                        }

                        if(!found) {
                            sqlBuf.append("\'\',");
                        }
                    } else if(c.getDataType().equals("S") || c.getDataType().equals("T")) {
                        sqlBuf.append("\'").append(escapeSql(value)).append("\'").append(",");
                    } else if(c.getDataType().equals("I")) {
                        sqlBuf.append("\'").append(escapeSql(value)).append("\'").append(",");
                    } else if(c.getDataType().equals("D")) {
                        sqlBuf.append(this.getDateSql1(value)).append(",");
                    }

                    // modifydate is the current time, formatted to text and converted back through
                    // getDateSql1. The remark marks the row as coming from the plan file.
                    sqlBuf.append(this.getDateSql1(DateUtil.convertDateToString(Calendar.getInstance().getTime()))).append(",\'From MPP\'");
                    sqlBuf.append(")");
                    this.sqlBatch.add(sqlBuf.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.log.error("getAddCustomFieldSQL:" + e.getMessage());
        }

    }

    private void getUptCustomFieldSQL(long projectId, String taskId, HashMap map, ArrayList clist, DBManager conn) {
        // Works like the add variant, but first queues a delete of each characteristic's existing
        // value for the task. The delete is queued even when the plan element lacks the field, so
        // such a value ends up cleared.
        Element t = (Element)map.get("task");
        String field = null;
        String value = null;
        List characValueList = this.getTaskCharacValue(conn);

        try {
            for(int i = 0; i < clist.size(); ++i) {
                CharaVO c = (CharaVO)clist.get(i);
                StringBuffer sqlBuf = new StringBuffer();
                sqlBuf.append("DELETE FROM tk_taskcharac WHERE projectid=\'").append(projectId);
                sqlBuf.append("\' AND characid=\'").append(c.getCharaID());
                sqlBuf.append("\' AND taskid=");
                sqlBuf.append("\'").append(taskId).append("\'");
                this.sqlBatch.add(sqlBuf.toString());
                field = c.getMppfield().replaceFirst("pjCustomTask","");
                if(t.selectSingleNode(field) != null) {
                    value = t.selectSingleNode(field).getText();
                    sqlBuf = new StringBuffer();
                    sqlBuf.append("INSERT INTO tk_taskcharac (taskid,projectid,characid,");
                    if(c.getDataType().equals("L")) {
                        sqlBuf.append("characvalueid,");
                    } else if(c.getDataType().equals("S") || c.getDataType().equals("T")) {
                        sqlBuf.append("stringvalue,");
                    } else if(c.getDataType().equals("I")) {
                        sqlBuf.append("intvalue,");
                    } else if(c.getDataType().equals("D")) {
                        sqlBuf.append("datetimevalue,");
                    }

                    sqlBuf.append("modifydate,remark) values(");
                    sqlBuf.append("\'").append(taskId).append("\'");
                    sqlBuf.append(",\'").append(projectId).append("\',\'");
                    sqlBuf.append(c.getCharaID()).append("\',");
                    // List lookup and value formatting follow getAddCustomFieldSQL. When no stored
                    // list value matches, an empty string goes into characvalueid.
                    if(c.getDataType().equals("L")) {
                        boolean found = false;

                        for(int rows = 0; rows < characValueList.size(); ++rows) {
                            String[] characValue = (String[])characValueList.get(rows);
                            if(c.getCharaID().equals(characValue[1]) && value.equals(characValue[2])) {
                                sqlBuf.append(characValue[0] + ",");
                                found = true;
                                break;
                            }
                        }

                        if(!found) {
                            sqlBuf.append("\'\',");
                        }
                    } else if(c.getDataType().equals("S") || c.getDataType().equals("T")) {
                        sqlBuf.append("\'").append(escapeSql(value)).append("\'").append(",");
                    } else if(c.getDataType().equals("I")) {
                        sqlBuf.append("\'").append(escapeSql(value)).append("\'").append(",");
                    } else if(c.getDataType().equals("D")) {
                        sqlBuf.append(this.getDateSql1(value)).append(",");
                    }

                    sqlBuf.append(this.getDateSql1(DateUtil.convertDateToString(Calendar.getInstance().getTime()))).append(",\'From MPP\'");
                    sqlBuf.append(")");
                    this.sqlBatch.add(sqlBuf.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.log.error("getUptCustomFieldSQL:" + e.getMessage());
        }

    }

    private void getDelCustomFieldSQL(long projectId, String taskId, ArrayList clist) {
        // Queues one delete per characteristic for the task. The wk_timesheet guard matches the
        // one in getDelTaskSQL, so a task that survives because of timesheets also keeps its
        // custom values.
        try {
            for(int i = 0; i < clist.size(); ++i) {
                CharaVO c = (CharaVO)clist.get(i);
                StringBuffer sqlBuf = new StringBuffer();
                sqlBuf.append("DELETE FROM tk_taskcharac WHERE projectid=\'").append(projectId);
                sqlBuf.append("\' AND characid=\'").append(c.getCharaID());
                sqlBuf.append("\' AND taskid=");
                sqlBuf.append("\'").append(taskId).append("\'");
                sqlBuf.append(" and not exists (select taskid from wk_timesheet where taskid = tk_taskcharac.taskid)");
                this.sqlBatch.add(sqlBuf.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.log.error("getDelCustomFieldSQL:" + e.getMessage());
        }

    }

    private void getAddTaskSQL(DBManager conn, long projectId, ArrayList alist, ArrayList clist, HashMap iDnameMap, int userId) {
        // Builds one tk_baseinfo insert for each new plan task, plus optional estimate,
        // deliverable and custom field statements. Every named node is read through
        // selectSingleNode(...).getText(), so each must exist. A missing node raises
        // NullPointerException, which is not caught here and ends the update before the batch
        // runs.
        StringBuffer sqlBuf = null;
        sqlBuf = new StringBuffer();
        long count = 0L;
        int size = alist.size();
        if(size > 0) {
            try {
                UIDGenerator generator = new UIDGenerator();
                // A block of task ids is reserved, and the task at index i gets count - i.
                // Example: three tasks and count 500 give ids 500, 499 and 498. The estimate row,
                // the deliverable update and the custom values reuse the same id.
                count = generator.getNewID(conn,"taskid",size);
            } catch (Exception e) {
                this.log.error(e.getMessage());
            }

            // today is taken once, so every task of this call gets the same modifydate and
            // createdate.
            Calendar calendar = Calendar.getInstance();
            Date today = calendar.getTime();

            try {
                for(int index = 0; index < size; ++index) {
                    sqlBuf = new StringBuffer();
                    // The values appended below must follow these 57 columns one to one. A new
                    // column needs its value added at the same position.
                    sqlBuf.append("insert into tk_baseinfo (taskid,projectid,wbscode,").append("taskname,inchargepersonid,tasktypeid,planstartdate,").append("planenddate,forecaststartdate,forecastenddate,").append("firststartdate,firstenddate,previousstartdate,").append("previousenddate,baseenddate,basestartdate,parenttaskid,").append("description,modifydate,modifyperson,delflag,").append("sequencekey,forecastworkload,planworkload,").append("firstworkload,previousworkload,baseworkload,").append("keytask,mspwbsid,accountcode,taskstatus,").append("baseduration,planduration,firstduration,").append("previousduration,comparedduration,msptasktype,").append("milestoneortask, metatype,ConstraintType,ConstraintDate,").append("Estimated,timesheetflag,comparedstartdate,").append("comparedenddate,comparedworkload,actualstartdate,").append("actualenddate,completepercent,actualworkload,").append("actualduration,phaseid,currentphaseid,relatesubprojectid,tasktype,createdate,creator) values (");
                    Element mi = (Element)alist.get(index);
                    sqlBuf.append(count - (long)index);
                    sqlBuf.append("," + projectId);
                    sqlBuf.append(",\'" + escapeSql(mi.selectSingleNode("OutlineNumber").getText()) + "\'");
                    sqlBuf.append(",\'" + escapeSql(mi.selectSingleNode("Name").getText()) + "\'");
                    // Contact holds an employee code, which iDnameMap turns into a userid. An
                    // unknown code gives 0, and an empty mapped value is also replaced by 0.
                    String tmpUsername = this.getUserID(iDnameMap,mi.selectSingleNode("Contact").getText());
                    if(tmpUsername.length() == 0) {
                        tmpUsername = "0";
                    }

                    sqlBuf.append("," + tmpUsername);
                    // IsSubproject is stored in tasktypeid. Integer.parseInt throws
                    // NumberFormatException on empty or non-numeric text, which the catch at the
                    // end logs and rethrows.
                    sqlBuf.append("," + Integer.parseInt(mi.selectSingleNode("IsSubproject").getText()));
                    String tmpA = mi.selectSingleNode("Start").getText();
                    String tmpF = mi.selectSingleNode("Finish").getText();
                    sqlBuf.append("," + this.getDateSql1(tmpA));
                    sqlBuf.append("," + this.getDateSql1(tmpF));
                    // These eight NULLs fill the forecast, first, previous and base date columns.
                    // Concatenating a null with a string produces the text null.
                    sqlBuf.append("," + null);
                    sqlBuf.append("," + null);
                    sqlBuf.append("," + null);
                    sqlBuf.append("," + null);
                    sqlBuf.append("," + null);
                    sqlBuf.append("," + null);
                    sqlBuf.append("," + null);
                    sqlBuf.append("," + null);
                    // parenttaskid starts at 0. updateMSP later sets it from sequencekey.
                    sqlBuf.append(",0");
                    sqlBuf.append(",\'" + escapeSql(mi.selectSingleNode("Notes").getText()) + "\'");
                    sqlBuf.append("," + this.getDateSql1(DateUtil.convertDateToString(today)));
                    sqlBuf.append("," + userId);
                    sqlBuf.append(",0");
                    // The sequence key pads each outline level to four digits, so outline 1.12.3
                    // gives 000100120003. The parent relinking in updateMSP depends on this fixed
                    // width.
                    String sequencekey = this.getSequenceKey(mi.selectSingleNode("OutlineNumber").getText());
                    sqlBuf.append(",\'" + escapeSql(sequencekey) + "\'");
                    sqlBuf.append(",0");
                    sqlBuf.append("," + this.convertMSPWorkload(mi.selectSingleNode("Work").getText()));
                    sqlBuf.append(",0");
                    sqlBuf.append(",0");
                    sqlBuf.append(",0");
                    // Critical goes into keytask and UID into mspwbsid. Assignments, timephased
                    // rows and later updates find this task through that mspwbsid.
                    sqlBuf.append("," + Integer.parseInt(mi.selectSingleNode("Critical").getText()));
                    sqlBuf.append("," + Integer.parseInt(mi.selectSingleNode("UID").getText()));
                    sqlBuf.append("," + null);
                    sqlBuf.append("," + this.getTaskStatus(mi));

                    // baseduration is 0, and planduration takes the plan's Duration as a plain
                    // number with no unit change.
                    sqlBuf.append(",0");
                    sqlBuf.append("," + this.convertMSPWorkload(mi.selectSingleNode("Duration").getText()));
                    sqlBuf.append(",0");
                    sqlBuf.append(",0");
                    sqlBuf.append("," + this.convertMSPWorkload(mi.selectSingleNode("comparedduration").getText()));
                    sqlBuf.append("," + Integer.parseInt(mi.selectSingleNode("Type").getText()));
                    // Milestone fills both milestoneortask and metatype. The deliverable check
                    // below may later raise metatype to 3.
                    sqlBuf.append("," + Integer.parseInt(mi.selectSingleNode("Milestone").getText()));
                    sqlBuf.append("," + Integer.parseInt(mi.selectSingleNode("Milestone").getText()));
                    sqlBuf.append("," + Integer.parseInt(mi.selectSingleNode("ConstraintType").getText()));
                    sqlBuf.append("," + this.getDateSql1(mi.selectSingleNode("ConstraintDate").getText()));
                    sqlBuf.append("," + Integer.parseInt(mi.selectSingleNode("Estimated").getText()));
                    sqlBuf.append(",0");
                    sqlBuf.append("," + this.getDateSql1(mi.selectSingleNode("comparedstartdate").getText()));
                    sqlBuf.append("," + this.getDateSql1(mi.selectSingleNode("comparedenddate").getText()));
                    sqlBuf.append("," + this.convertMSPWorkload(mi.selectSingleNode("comparedworkload").getText()));
                    sqlBuf.append("," + this.getDateSql1(mi.selectSingleNode("ActualStart").getText()));
                    sqlBuf.append("," + this.getDateSql1(mi.selectSingleNode("ActualFinish").getText()));
                    double mspPercentComplete;
                    // Mode 0 uses PercentComplete and any other mode uses PercentWorkComplete; 45
                    // gives 0.45, and empty text gives 0. Actual work and actual duration are
                    // written the same way in both branches.
                    if(this.CFG_SCH_TRACK_MODE == 0) {
                        mspPercentComplete = 0.0D;
                        if(!mi.selectSingleNode("PercentComplete").getText().equals("")) {
                            mspPercentComplete = Double.parseDouble(mi.selectSingleNode("PercentComplete").getText()) / 100.0D;
                        }

                        sqlBuf.append("," + mspPercentComplete);
                        sqlBuf.append("," + this.convertMSPWorkload(mi.selectSingleNode("ActualWork").getText()));
                        sqlBuf.append("," + this.convertMSPWorkload(mi.selectSingleNode("ActualDuration").getText()));
                    } else {
                        mspPercentComplete = 0.0D;
                        if(!mi.selectSingleNode("PercentWorkComplete").getText().equals("")) {
                            mspPercentComplete = Double.parseDouble(mi.selectSingleNode("PercentWorkComplete").getText()) / 100.0D;
                        }

                        sqlBuf.append("," + mspPercentComplete);
                        sqlBuf.append("," + this.convertMSPWorkload(mi.selectSingleNode("ActualWork").getText()));
                        sqlBuf.append("," + this.convertMSPWorkload(mi.selectSingleNode("ActualDuration").getText()));
                    }

                    // The phaseid column gets 0, and the phase found by the name in TEXT22 goes
                    // into currentphaseid. A failed lookup is logged and leaves 0.
                    sqlBuf.append(",0");
                    int phaseId = 0;

                    try {
                        phaseId = conn.executeQueryInt("SELECT phaseid from pj_phase where projectid=\'" + projectId + "\' and delflag = 0 and phasename=\'" + escapeSql(mi.selectSingleNode("TEXT22").getText()) + "\' AND phaseorstep=\'0\'");
                    } catch (Exception e) {
                        this.log.error("获取任务阶段id时出现了错误");
                    }

                    sqlBuf.append(",nvl(" + phaseId + ", 0)");
                    // relatesubprojectid is the vtask text when that node exists, and 0 otherwise.
                    Node relateSubProject = mi.selectSingleNode("vtask");
                    if(relateSubProject == null) {
                        sqlBuf.append(", 0");
                    } else {
                        sqlBuf.append(", \'").append(escapeSql(relateSubProject.getText())).append("\'");
                    }

                    // tasktype is the dictionary value whose TASKTYPE name equals seltasktype. An
                    // empty result or a failed lookup keeps -1. The value is placed unquoted
                    // inside nvl.
                    String taskType = "-1";

                    try {
                        taskType = conn.executeQueryString("select PARAVALUE from CFG_DICTIONARYPARA where PARATYPENAME = \'TASKTYPE\' and delflag = 0 and PARANAME=\'" + escapeSql(mi.selectSingleNode("seltasktype").getText()) + "\'");
                        if(taskType == null || taskType.length() == 0) {
                            taskType = "-1";
                        }
                    } catch (Exception e) {
                        this.log.error("获取任务类别id时出现了错误");
                    }

                    sqlBuf.append(",nvl(" + taskType + ", -1)");
                    sqlBuf.append("," + this.getDateSql1(DateUtil.convertDateToString(today)));
                    sqlBuf.append(",").append(userId);
                    sqlBuf.append(")");
                    this.sqlBatch.add(sqlBuf.toString());
                    // An estimate node adds a tk_field row for the new task. No existence check is
                    // made, unlike on the update path.
                    if(mi.selectSingleNode("estimate") != null) {
                        String tmpEstimate = mi.selectSingleNode("estimate").getText();
                        if(tmpEstimate == null) {
                            tmpEstimate = "";
                        }

                        StringBuffer estimateBuffer = new StringBuffer();
                        estimateBuffer.append("insert into tk_field(projectid,taskid,estimateworkload) values(").append(projectId).append(",").append(count - (long)index).append(",\'" + escapeSql(tmpEstimate) + "\'").append(")");
                        this.sqlBatch.add(estimateBuffer.toString());
                    }

                    Node deliverableNode = mi.selectSingleNode("TEXT26");
                    // A milestone whose TEXT26 equals either deliverable label, ignoring case, is
                    // set to metatype 3 by an update queued right after its insert.
                    if(Integer.parseInt(mi.selectSingleNode("Milestone").getText()) == 1 && deliverableNode != null && (deliverableNode.getText().equalsIgnoreCase("交付物") || deliverableNode.getText().equalsIgnoreCase("Product"))) {
                        StringBuffer metaBuf = new StringBuffer();
                        metaBuf.append("update tk_baseinfo set metatype=3 where taskid=").append(count - (long)index);
                        this.sqlBatch.add(metaBuf.toString());
                    }

                    HashMap taskMap = new HashMap();
                    taskMap.put("task",mi);
                    this.getAddCustomFieldSQL(projectId,String.valueOf(count - (long)index),taskMap,clist,conn);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                this.log.error("getAddTaskSQL:" + e.getMessage());
                throw e;
            }

        }
    }

    private void getUptTaskSQL(DBManager conn, long projectId, ArrayList alist, ArrayList ulist, ArrayList clist, HashMap iDnameMap, boolean defupt) {
        // Rewrites existing tasks from their plan elements, one UPDATE each, plus estimate and
        // custom field statements. Every named node must exist, and the loop reads as many ids
        // from ulist as there are elements in alist.
        StringBuffer sqlBuf = null;
        int size = alist.size();
        if(size > 0) {
            try {
                Calendar calendar = Calendar.getInstance();
                Date today = calendar.getTime();

                for(int i = 0; i < size; ++i) {
                    String taskId = (String)ulist.get(i);
                    Element mi = (Element)alist.get(i);
                    String outlineNumber = mi.selectSingleNode("OutlineNumber").getText();
                    sqlBuf = new StringBuffer();
                    sqlBuf.append("update tk_baseinfo set ");
                    sqlBuf.append("wbscode=\'" + escapeSql(mi.selectSingleNode("OutlineNumber").getText()) + "\'");
                    sqlBuf.append(",taskname=\'" + escapeSql(mi.selectSingleNode("Name").getText()) + "\',");
                    sqlBuf.append("inchargepersonid=\'" + this.getUserID(iDnameMap,mi.selectSingleNode("Contact").getText()) + "\'");
                    sqlBuf.append(",tasktypeid=" + Integer.parseInt(mi.selectSingleNode("IsSubproject").getText()));
                    String startDate = mi.selectSingleNode("Start").getText();
                    String finishDate = mi.selectSingleNode("Finish").getText();
                    sqlBuf.append(",planstartdate=" + this.getDateSql1(startDate));
                    sqlBuf.append(",planenddate=" + this.getDateSql1(finishDate));
                    // parenttaskid is reset to 0 and sequencekey is rewritten from the new outline
                    // number. updateMSP's final parent update then relinks every task, so a moved
                    // task gets its new parent.
                    sqlBuf.append(",parenttaskid=0");
                    // The description is written only when defupt is false, which updateMSP passes
                    // for TOOL_MSP projects.
                    if(!defupt) {
                        sqlBuf.append(",description=\'" + escapeSql(mi.selectSingleNode("Notes").getText()) + "\'");
                    }

                    // Setting delflag=0 also revives a task that was flagged as deleted before,
                    // when the plan contains it again.
                    sqlBuf.append(",delflag=0");
                    String sequencekey = this.getSequenceKey(outlineNumber);
                    sqlBuf.append(",sequencekey=\'" + escapeSql(sequencekey) + "\'");
                    sqlBuf.append(",planworkload=" + this.convertMSPWorkload(mi.selectSingleNode("Work").getText()));
                    sqlBuf.append(",keytask=" + Integer.parseInt(mi.selectSingleNode("Critical").getText()));
                    sqlBuf.append(",mspwbsid=" + Integer.parseInt(mi.selectSingleNode("UID").getText()));
                    sqlBuf.append(",taskstatus=" + this.getTaskStatus(mi));

                    sqlBuf.append(",planduration=" + this.convertMSPWorkload(mi.selectSingleNode("Duration").getText()));
                    sqlBuf.append(",comparedduration=" + this.convertMSPWorkload(mi.selectSingleNode("comparedduration").getText()));
                    sqlBuf.append(",comparedstartdate=" + this.getDateSql1(mi.selectSingleNode("comparedstartdate").getText()));
                    sqlBuf.append(",comparedenddate=" + this.getDateSql1(mi.selectSingleNode("comparedenddate").getText()));
                    sqlBuf.append(",comparedworkload=" + this.convertMSPWorkload(mi.selectSingleNode("comparedworkload").getText()));
                    sqlBuf.append(",msptasktype=" + Integer.parseInt(mi.selectSingleNode("Type").getText()));
                    sqlBuf.append(",milestoneortask=" + Integer.parseInt(mi.selectSingleNode("Milestone").getText()));
                    Node deliverableNode = mi.selectSingleNode("TEXT26");
                    // On this path metatype is written every time: 3 for a deliverable milestone,
                    // and the Milestone value otherwise. A task that is no longer a deliverable
                    // therefore loses metatype 3.
                    if(Integer.parseInt(mi.selectSingleNode("Milestone").getText()) == 1 && deliverableNode != null) {
                        if(deliverableNode.getText().equalsIgnoreCase("交付物") || deliverableNode.getText().equalsIgnoreCase("Product")) {
                            sqlBuf.append(",metatype=3");
                        } else {
                            sqlBuf.append(",metatype=" + Integer.parseInt(mi.selectSingleNode("Milestone").getText()));
                        }
                    } else {
                        sqlBuf.append(",metatype=" + Integer.parseInt(mi.selectSingleNode("Milestone").getText()));
                    }

                    sqlBuf.append(",constrainttype=" + Integer.parseInt(mi.selectSingleNode("ConstraintType").getText()));
                    sqlBuf.append(",constraintdate=" + this.getDateSql1(mi.selectSingleNode("ConstraintDate").getText()));
                    sqlBuf.append(",estimated=" + Integer.parseInt(mi.selectSingleNode("Estimated").getText()));
                    sqlBuf.append(",modifydate=" + this.getDateSql1(DateUtil.convertDateToString(today)));
                    String actualstartdate = mi.selectSingleNode("ActualStart").getText();
                    String actualenddate = mi.selectSingleNode("ActualFinish").getText();
                    sqlBuf.append(",actualstartdate=" + this.getDateSql1(actualstartdate));
                    sqlBuf.append(",actualenddate=" + this.getDateSql1(actualenddate));
                    sqlBuf.append(",actualduration=" + this.convertMSPWorkload(mi.selectSingleNode("ActualDuration").getText()));
                    sqlBuf.append(",actualworkload=" + this.convertMSPWorkload(mi.selectSingleNode("ActualWork").getText()));
                    double percent = 0.0D;
                    // completepercent follows the same mode rule as for new tasks. Example:
                    // PercentWorkComplete 80 in a mode other than 0 gives 0.8.
                    if(this.CFG_SCH_TRACK_MODE == 0) {
                        if(!mi.selectSingleNode("PercentComplete").getText().equals("")) {
                            percent = Double.parseDouble(mi.selectSingleNode("PercentComplete").getText()) / 100.0D;
                        }

                        sqlBuf.append(",completepercent=" + percent);
                    } else {
                        if(!mi.selectSingleNode("PercentWorkComplete").getText().equals("")) {
                            percent = Double.parseDouble(mi.selectSingleNode("PercentWorkComplete").getText()) / 100.0D;
                        }

                        sqlBuf.append(",completepercent=" + percent);
                    }

                    // Phase and task type are resolved by subqueries when the batch runs, falling
                    // back through nvl to 0 and -1. The insert path instead queries them while
                    // building.
                    sqlBuf.append(",currentphaseid=nvl((select phaseid from pj_phase where projectid=\'").append(projectId).append("\'");
                    sqlBuf.append(" and delflag = 0 and phasename=\'").append(escapeSql(mi.selectSingleNode("TEXT22").getText())).append("\' AND phaseorstep=\'0\'), 0)");
                    sqlBuf.append(",tasktype=nvl((select PARAVALUE from CFG_DICTIONARYPARA where PARATYPENAME = \'TASKTYPE\' and delflag = 0 and PARANAME=\'" + escapeSql(mi.selectSingleNode("seltasktype").getText()) + "\'), -1)");
                    sqlBuf.append(" where projectid=" + projectId);
                    sqlBuf.append(" and taskid=\'" + escapeSql(taskId) + "\'");
                    this.sqlBatch.add(sqlBuf.toString());
                    if(mi.selectSingleNode("estimate") != null) {
                        String tmpEstimate = mi.selectSingleNode("estimate").getText();
                        if(tmpEstimate == null) {
                            tmpEstimate = "";
                        }

                        // This count runs now, while building: an existing tk_field row is
                        // updated, and otherwise one is inserted.
                        int fieldCount = conn.executeQueryInt("select count(*) from tk_field where projectid=" + projectId + " and taskid=\'" + escapeSql(taskId) + "\'");
                        if(fieldCount > 0) {
                            StringBuffer estimateBuffer = new StringBuffer();
                            estimateBuffer.append("update tk_field set estimateworkload=").append("\'" + escapeSql(tmpEstimate) + "\'").append(" where projectid=" + projectId).append(" and taskid=\'" + escapeSql(taskId) + "\'");
                            this.sqlBatch.add(estimateBuffer.toString());
                        } else {
                            StringBuffer estimateBuffer = new StringBuffer();
                            estimateBuffer.append("insert into tk_field(projectid,taskid,estimateworkload) values(").append(projectId).append(",\'").append(escapeSql(taskId)).append("\'").append(",\'" + escapeSql(tmpEstimate) + "\'").append(")");
                            this.sqlBatch.add(estimateBuffer.toString());
                        }
                    }

                    HashMap taskMap = new HashMap();
                    taskMap.put("task",mi);
                    this.getUptCustomFieldSQL(projectId,taskId,taskMap,clist,conn);
                }

            } catch (Exception e) {
                e.printStackTrace();
                this.log.error("getUptTaskSQL:" + e.getMessage());
                throw new RuntimeException(e);
            }
        }
    }

    private void getDefUptTaskSQL(DBManager conn, long projectId, ArrayList alist, ArrayList ulist, ArrayList clist, HashMap iDnameMap) {
        // Narrower rewrite for the default plan. It sets name, contact, dates, workloads, compared
        // values, type, milestone, constraint, phase and task type. It keeps wbscode, sequencekey,
        // parent, keytask, mspwbsid, tasktypeid and description as stored.
        StringBuffer sqlBuf = null;
        int size = alist.size();
        if(size > 0) {
            try {
                Calendar calendar = Calendar.getInstance();
                Date today = calendar.getTime();

                for(int i = 0; i < size; ++i) {
                    String taskId = (String)ulist.get(i);
                    Element mi = (Element)alist.get(i);
                    mi.selectSingleNode("OutlineNumber").getText();
                    sqlBuf = new StringBuffer();
                    sqlBuf.append("update tk_baseinfo set ");
                    sqlBuf.append(" taskname=\'" + escapeSql(mi.selectSingleNode("Name").getText()) + "\',");
                    sqlBuf.append("inchargepersonid=\'" + this.getUserID(iDnameMap,mi.selectSingleNode("Contact").getText()) + "\'");
                    String startDate = mi.selectSingleNode("Start").getText();
                    String finishDate = mi.selectSingleNode("Finish").getText();
                    sqlBuf.append(",planstartdate=" + this.getDateSql1(startDate));
                    sqlBuf.append(",planenddate=" + this.getDateSql1(finishDate));
                    sqlBuf.append(",delflag=0");
                    sqlBuf.append(",planworkload=" + this.convertMSPWorkload(mi.selectSingleNode("Work").getText()));
                    sqlBuf.append(",planduration=" + this.convertMSPWorkload(mi.selectSingleNode("Duration").getText()));
                    sqlBuf.append(",comparedduration=" + this.convertMSPWorkload(mi.selectSingleNode("comparedduration").getText()));
                    sqlBuf.append(",comparedstartdate=" + this.getDateSql1(mi.selectSingleNode("comparedstartdate").getText()));
                    sqlBuf.append(",comparedenddate=" + this.getDateSql1(mi.selectSingleNode("comparedenddate").getText()));
                    sqlBuf.append(",comparedworkload=" + this.convertMSPWorkload(mi.selectSingleNode("comparedworkload").getText()));
                    sqlBuf.append(",msptasktype=" + Integer.parseInt(mi.selectSingleNode("Type").getText()));
                    sqlBuf.append(",milestoneortask=" + Integer.parseInt(mi.selectSingleNode("Milestone").getText()));
                    Node deliverableNode = mi.selectSingleNode("TEXT26");
                    if(Integer.parseInt(mi.selectSingleNode("Milestone").getText()) == 1 && deliverableNode != null) {
                        if(!deliverableNode.getText().equalsIgnoreCase("交付物") && !deliverableNode.getText().equalsIgnoreCase("Product")) {
                            sqlBuf.append(",metatype=" + Integer.parseInt(mi.selectSingleNode("Milestone").getText()));
                        } else {
                            sqlBuf.append(",metatype=3");
                        }
                    } else {
                        sqlBuf.append(",metatype=" + Integer.parseInt(mi.selectSingleNode("Milestone").getText()));
                    }

                    sqlBuf.append(",constrainttype=" + Integer.parseInt(mi.selectSingleNode("ConstraintType").getText()));
                    sqlBuf.append(",constraintdate=" + this.getDateSql1(mi.selectSingleNode("ConstraintDate").getText()));
                    sqlBuf.append(",estimated=" + Integer.parseInt(mi.selectSingleNode("Estimated").getText()));
                    sqlBuf.append(",modifydate=" + this.getDateSql1(DateUtil.convertDateToString(today)));
                    // Status, actual dates, actual work and duration, and completepercent are
                    // written only when the track mode is 0 or 1, or the task is a milestone.
                    // Otherwise the stored progress stays.
                    if(this.CFG_SCH_TRACK_MODE == 0 || this.CFG_SCH_TRACK_MODE == 1 || Integer.parseInt(mi.selectSingleNode("Milestone").getText()) == 1) {
                        String actualstartdate = mi.selectSingleNode("ActualStart").getText();
                        String actualenddate = mi.selectSingleNode("ActualFinish").getText();
                        sqlBuf.append(",taskstatus=" + this.getTaskStatus(mi));
                        sqlBuf.append(",actualstartdate=" + this.getDateSql1(actualstartdate));
                        sqlBuf.append(",actualenddate=" + this.getDateSql1(actualenddate));
                        sqlBuf.append(",actualduration=" + this.convertMSPWorkload(mi.selectSingleNode("ActualDuration").getText()));
                        sqlBuf.append(",actualworkload=" + this.convertMSPWorkload(mi.selectSingleNode("ActualWork").getText()));
                        double percent = 0.0D;
                        // Inside this branch, mode 0 reads PercentComplete. Mode 1, and milestones
                        // under any other mode, read PercentWorkComplete.
                        if(this.CFG_SCH_TRACK_MODE == 0) {
                            if(!mi.selectSingleNode("PercentComplete").getText().equals("")) {
                                percent = Double.parseDouble(mi.selectSingleNode("PercentComplete").getText()) / 100.0D;
                            }

                            sqlBuf.append(",completepercent=" + percent);
                        } else {
                            if(!mi.selectSingleNode("PercentWorkComplete").getText().equals("")) {
                                percent = Double.parseDouble(mi.selectSingleNode("PercentWorkComplete").getText()) / 100.0D;
                            }

                            sqlBuf.append(",completepercent=" + percent);
                        }
                    }

                    sqlBuf.append(",currentphaseid=nvl((select phaseid from pj_phase where projectid=\'").append(projectId).append("\'");
                    sqlBuf.append(" and delflag = 0 and phasename=\'").append(escapeSql(mi.selectSingleNode("TEXT22").getText())).append("\' AND phaseorstep=\'0\'), 0)");
                    sqlBuf.append(",tasktype=nvl((select PARAVALUE from CFG_DICTIONARYPARA where PARATYPENAME = \'TASKTYPE\' and delflag = 0 and PARANAME=\'" + escapeSql(mi.selectSingleNode("seltasktype").getText()) + "\'), -1)");
                    sqlBuf.append(" where projectid=" + projectId);
                    sqlBuf.append(" and taskid=\'" + escapeSql(taskId) + "\'");
                    this.sqlBatch.add(sqlBuf.toString());
                    HashMap taskMap = new HashMap();
                    taskMap.put("task",mi);
                    this.getUptCustomFieldSQL(projectId,taskId,taskMap,clist,conn);
                }

            } catch (Exception e) {
                e.printStackTrace();
                this.log.error("getUptTaskSQL:" + e.getMessage());
                throw new RuntimeException(e);
            }
        }
    }

    private void getDelTaskSQL(DBManager conn, long projectId, ArrayList ulist, ArrayList clist) {
        // For each task id, queues deletes of the task row and its timephased rows, guarded so
        // tasks with timesheets stay (delTaskSQL flags those instead). The id goes into the SQL
        // unquoted, so each entry must be numeric text.
        StringBuffer sqlBuf = null;
        int size = ulist.size();
        if(size > 0) {
            for(int i = 0; i < size; ++i) {
                String taskId = (String)ulist.get(i);
                sqlBuf = new StringBuffer();
                sqlBuf.append("delete from tk_baseinfo where projectid=").append(projectId).append(" and ");
                sqlBuf.append("taskid =");
                sqlBuf.append(taskId);
                sqlBuf.append(" and not exists (select taskid from wk_timesheet where taskid = tk_baseinfo.taskid)");
                StringBuffer timeBuf = new StringBuffer();
                timeBuf.append("DELETE FROM tk_timephaseddata WHERE projectid=").append(projectId).append(" AND ").append("taskid =").append(taskId);
                timeBuf.append(" and not exists (select taskid from wk_timesheet where taskid = tk_timephaseddata.taskid)");
                this.sqlBatch.add(sqlBuf.toString());
                this.sqlBatch.add(timeBuf.toString());
                try {
                    // The assignment delete runs at once through conn.update with bound
                    // parameters, before the queued batch. A failure is only logged, and the loop
                    // continues with the queued statements.
                    conn.update("delete from tk_assignment where projectid=? and taskid=? and not exists (select taskid from wk_timesheet where taskid = tk_assignment.taskid)", projectId, taskId);
                } catch (SQLException e) {
                    this.log.error(e.getMessage());
                }
                this.getDelCustomFieldSQL(projectId,taskId,clist);
            }

        }
    }

    private long hasProjectCalendar(DBManager conn, long projectId) {
        // Returns the first calendarid found for the project, or 0 when there is none or the query
        // fails. getCalendarSQL reads 0 as having no calendar.
        long calprojectId = 0L;
        String sql = "select calendarid from cfg_calendar where projectid=" + projectId;

        try {
            Vector rows = conn.executeQueryVector3(sql);
            Iterator iterator = rows.iterator();
            if(iterator.hasNext()) {
                Hashtable table = (Hashtable)iterator.next();
                calprojectId = Long.parseLong(table.get("CALENDARID").toString());
            }
        } catch (SQLException e) {
            this.log.error(e.getMessage());
        } catch (Exception e) {
            this.log.error(e.getMessage());
        }

        return calprojectId;
    }

    public ArrayList getAssignmentList(DBManager conn, long projectId) throws Exception {
        // Reads every assignment of the project with its task's mspwbsid and the user's name.
        // workinbudget is divided by 60 as it is read, so 480 stored gives 8. On any failure,
        // including a bad value in one row, the error is logged and the rows read so far are
        // returned.
        ArrayList assignmentList = new ArrayList();
        StringBuffer sqlBuf = new StringBuffer();
        sqlBuf.append("select a.*,b.mspwbsid,c.username from tk_assignment a,").append("tk_baseinfo b,org_userinfo c where a.projectid=").append(projectId).append(" and a.taskid=b.taskid and a.userid=c.userid");

        try {
            Vector rows = conn.executeQueryVector3(sqlBuf.toString());

            for(int i = 0; i < rows.size(); ++i) {
                Hashtable hs = (Hashtable)rows.get(i);
                TkAssignmentVO as = new TkAssignmentVO();
                as.userid = Integer.parseInt(hs.get("USERID").toString());
                as.userName = hs.get("USERNAME").toString();
                as.taskid = Long.parseLong(hs.get("TASKID").toString());
                as.taskuid = Integer.parseInt(hs.get("MSPWBSID").toString());
                as.workinbudget = Double.parseDouble(hs.get("WORKINBUDGET").toString()) / 60.0D;
                as.loadrate = Double.parseDouble(hs.get("LOADRATE").toString());
                as.submitstatus = Integer.parseInt(hs.get("SUBMITSTATUS").toString());
                as.approvalstatus = Integer.parseInt(hs.get("APPROVALSTATUS").toString());
                as.remark = hs.get("REMARK").toString();
                as.planstartdate = hs.get("PLANSTARTDATE").toString();
                as.planenddate = hs.get("PLANENDDATE").toString();
                as.mspid = Integer.parseInt(hs.get("MSPID").toString());
                assignmentList.add(as);
            }
        } catch (Exception e) {
            this.log.error(sqlBuf.toString());
            this.log.error(e.getMessage());
        }

        return assignmentList;
    }

    public ArrayList getAssignmentList2(DBManager conn, long projectId) throws Exception {
        // Like getAssignmentList, but limited to assignments with submitstatus and approvalstatus
        // 1 on live tasks, and carrying the employee code instead of the name. Rows inserted by
        // the assignment builders get 1 for both, so they appear here.
        ArrayList assignmentList = new ArrayList();
        StringBuffer sqlBuf = new StringBuffer();
        sqlBuf.append("select a.*,b.mspwbsid,c.EmployeeCode from tk_assignment a,").append("tk_baseinfo b,org_userinfo c where a.projectid=").append(projectId).append(" and a.taskid=b.taskid and a.userid=c.userid");
        sqlBuf.append(" and a.submitstatus = 1 and a.approvalstatus = 1 and b.delflag = 0");

        try {
            Vector rows = conn.executeQueryVector3(sqlBuf.toString());

            for(int i = 0; i < rows.size(); ++i) {
                Hashtable hs = (Hashtable)rows.get(i);
                TkAssignmentVO as = new TkAssignmentVO();
                as.userid = Integer.parseInt(hs.get("USERID").toString());
                as.employeeCode = hs.get("EMPLOYEECODE").toString();
                as.taskid = Long.parseLong(hs.get("TASKID").toString());
                as.taskuid = Integer.parseInt(hs.get("MSPWBSID").toString());
                as.workinbudget = Double.parseDouble(hs.get("WORKINBUDGET").toString()) / 60.0D;
                as.loadrate = Double.parseDouble(hs.get("LOADRATE").toString());
                as.submitstatus = Integer.parseInt(hs.get("SUBMITSTATUS").toString());
                as.approvalstatus = Integer.parseInt(hs.get("APPROVALSTATUS").toString());
                as.remark = hs.get("REMARK").toString();
                as.planstartdate = hs.get("PLANSTARTDATE").toString();
                as.planenddate = hs.get("PLANENDDATE").toString();
                as.mspid = Integer.parseInt(hs.get("MSPID").toString());
                assignmentList.add(as);
            }
        } catch (Exception e) {
            this.log.error(sqlBuf.toString());
            this.log.error(e.getMessage());
        }

        return assignmentList;
    }

    public ArrayList getAssignmentkList(DBManager conn, long projectId) throws Exception {
        // Returns the mspid of every assignment in the project as text. Failures are logged and
        // rethrown.
        String sql = "SELECT mspid FROM tk_assignment WHERE projectid=" + projectId;
        ArrayList mspIdList = new ArrayList();

        try {
            for(Iterator iterator = conn.executeQueryVector3(sql).iterator(); iterator.hasNext(); ) {
                mspIdList.add(((Hashtable)iterator.next()).get("MSPID").toString());
            }
        } catch (Exception e) {
            this.log.error(e.getMessage());
            throw new Exception(e.getMessage());
        }

        return mspIdList;
    }

    public ArrayList getAssignmentkList2(DBManager conn, long projectId) throws Exception {
        // Keys in mspwbsid_userid form, the form the del list of getAssignmentSQL2 splits on.
        // Example: task UID 12 and user 345 give 12_345. The join does not check delflag, so
        // flagged tasks are included.
        String sql = "SELECT a.mspwbsid, b.userid FROM tk_baseinfo a, tk_assignment b WHERE b.projectid=" + projectId + " and a.taskid=b.taskid";
        ArrayList mspIdList = new ArrayList();

        try {
            for(Iterator iterator = conn.executeQueryVector3(sql).iterator(); iterator.hasNext(); ) {
                Hashtable hs = (Hashtable)iterator.next();
                mspIdList.add(hs.get("MSPWBSID").toString() + "_" + hs.get("USERID").toString());
            }
        } catch (Exception e) {
            this.log.error(e.getMessage());
            throw new Exception(e.getMessage());
        }

        return mspIdList;
    }

    public ArrayList getAssignmentkList3(DBManager conn, long projectId, HashMap taskmap) throws Exception {
        // Same keys as getAssignmentkList2, limited to tasks whose mspwbsid equals the UID of an
        // element in taskmap's update list. Each assignment is compared with every update element,
        // so a UID that appears twice in that list produces its key twice.
        String sql = "SELECT a.mspwbsid, b.userid FROM tk_baseinfo a, tk_assignment b WHERE b.projectid=" + projectId + " and a.taskid=b.taskid";
        ArrayList mspIdList = new ArrayList();

        try {
            ArrayList updateList = (ArrayList)taskmap.get("update");
            Vector taskList = conn.executeQueryVector3(sql);
            Iterator iterator = taskList.iterator();

            while(iterator.hasNext()) {
                Hashtable hs = (Hashtable)iterator.next();
                int count = updateList.size();

                for(int i = 0; i < count; ++i) {
                    Element el = (Element)updateList.get(i);
                    if(hs.get("MSPWBSID").toString().equals(el.selectSingleNode("UID").getText())) {
                        mspIdList.add(hs.get("MSPWBSID").toString() + "_" + hs.get("USERID").toString());
                    }
                }
            }

            return mspIdList;
        } catch (Exception e) {
            this.log.error(e.getMessage());
            throw new Exception(e.getMessage());
        }
    }

    private void getAssignmentSQL(DBManager conn, int projectId, HashMap allist, List resourceList) {
        // Turns the add, update and del assignment lists of a TOOL_MSP project into statements
        // keyed by the plan assignment UID, stored as mspid.
        StringBuffer sqlBuf = null;
        ArrayList alist = (ArrayList)allist.get("add");
        long count = 0L;
        int size = alist.size();

        try {
            UIDGenerator generator = new UIDGenerator();
            // Ids are reserved even when the add list is empty. The assignment at index i gets
            // count - i, so count 70 gives 70, 69 and so on.
            count = generator.getNewID(conn,"tk_assignmentid",size);
        } catch (Exception e) {
            this.log.error(e.getMessage());
        }

        int i;
        if(size > 0) {
            for(i = 0; i < size; ++i) {
                Element element = (Element)alist.get(i);
                String resourceUid = element.selectSingleNode("ResourceUID").getText();
                String mspId = element.selectSingleNode("UID").getText();
                String taskUid = element.selectSingleNode("TaskUID").getText();
                sqlBuf = new StringBuffer();
                // INSERT ... SELECT from org_userinfo: a row is created only when getCondition
                // matches a live user by the resource's Code. An unknown resource gives 1=2 and
                // inserts nothing. getCondition's text ends with the ) that closes the opening
                // (select. taskid is looked up by TaskUID among live tasks when the batch runs.
                sqlBuf.append("insert into tk_assignment (assignmentid,userid,taskid,").append("workinbudget,loadrate,submitstatus,approvalstatus,").append("remark,projectid,planstartdate,planenddate,mspid) (select \'").append(count - (long)i).append("\',userid,(").append("select taskid from tk_baseinfo where delflag=0 and ").append("projectid=\'").append(projectId).append("\' and mspwbsid=\'").append(escapeSql(taskUid)).append("\'),").append(this.convertMSPWorkload(element.selectSingleNode("Work").getText())).append(",").append("\'").append(escapeSql(element.selectSingleNode("Units").getText())).append("\',").append("1,").append("1,\'").append(escapeSql(element.selectSingleNode("Notes").getText())).append("\',\'").append(projectId).append("\',").append(DateUtil.convertDate(escapeSql(element.selectSingleNode("Start").getText()))).append(",").append(DateUtil.convertDate(escapeSql(element.selectSingleNode("Finish").getText()))).append(",\'").append(escapeSql(mspId)).append("\'").append(" from org_userinfo where ").append(this.getCondition(resourceUid,resourceList));
                this.sqlBatch.add(sqlBuf.toString());
            }
        }

        ArrayList ulist = (ArrayList)allist.get("update");
        size = ulist.size();
        if(size > 0) {
            for(i = 0; i < size; ++i) {
                Element element = (Element)ulist.get(i);
                String resourceUid = element.selectSingleNode("ResourceUID").getText();
                String mspId = element.selectSingleNode("UID").getText();
                String taskUid = element.selectSingleNode("TaskUID").getText();
                sqlBuf = new StringBuffer();
                // In the update, the same condition text closes the userid subquery. For an
                // unknown resource that subquery returns no row, so userid becomes NULL.
                sqlBuf.append("update tk_assignment set userid=(select userid ");
                sqlBuf.append("from org_userinfo where ");
                sqlBuf.append(this.getCondition(resourceUid,resourceList));
                sqlBuf.append(",taskid=(select taskid from tk_baseinfo where delflag=0 and ");
                sqlBuf.append("projectid=");
                sqlBuf.append(projectId);
                sqlBuf.append(" and mspwbsid=\'");
                sqlBuf.append(escapeSql(taskUid));
                sqlBuf.append("\'),workinbudget=");
                sqlBuf.append(this.convertMSPWorkload(element.selectSingleNode("Work").getText()));
                sqlBuf.append(",loadrate=\'");
                sqlBuf.append(escapeSql(element.selectSingleNode("Units").getText()));
                sqlBuf.append("\',remark=\'");
                sqlBuf.append(escapeSql(element.selectSingleNode("Notes").getText()));
                sqlBuf.append("\',planstartdate=");
                sqlBuf.append(DateUtil.convertDate(escapeSql(element.selectSingleNode("Start").getText())));
                sqlBuf.append(",planenddate=");
                sqlBuf.append(DateUtil.convertDate(escapeSql(element.selectSingleNode("Finish").getText())));
                sqlBuf.append(" where projectid=").append(projectId);
                sqlBuf.append(" and mspid=\'").append(escapeSql(mspId)).append("\'");
                this.sqlBatch.add(sqlBuf.toString());
            }
        }

        ArrayList dlist = (ArrayList)allist.get("del");
        size = dlist.size();
        if(size > 0) {
            for(i = 0; i < size; ++i) {
                String mspId = (String)dlist.get(i);
                sqlBuf = new StringBuffer();
                // The del list holds mspid strings, and each removes the assignment with that
                // mspid in the project.
                sqlBuf.append("delete from tk_assignment where projectid=\'").append(projectId).append("\' and mspid=\'").append(escapeSql(mspId)).append("\'");
                this.sqlBatch.add(sqlBuf.toString());
            }
        }

    }

    private void getAssignmentSQL2(DBManager conn, int projectId, HashMap allist, List resourceList) {
        // Used for projects of another tool type. Inserts match getAssignmentSQL, but updates find
        // the row by the USERID and TaskID elements, and deletes use mspwbsid_userid keys, so rows
        // are identified by user and task rather than by mspid.
        StringBuffer sqlBuf = null;
        ArrayList alist = (ArrayList)allist.get("add");
        long count = 0L;
        int size = alist.size();

        try {
            UIDGenerator generator = new UIDGenerator();
            count = generator.getNewID(conn,"tk_assignmentid",size);
        } catch (Exception e) {
            this.log.error(e.getMessage());
        }

        int i;
        if(size > 0) {
            for(i = 0; i < size; ++i) {
                Element element = (Element)alist.get(i);
                String resourceUid = element.selectSingleNode("ResourceUID").getText();
                String mspId = element.selectSingleNode("UID").getText();
                String taskUid = element.selectSingleNode("TaskUID").getText();
                sqlBuf = new StringBuffer();
                sqlBuf.append("insert into tk_assignment (assignmentid,userid,taskid,").append("workinbudget,loadrate,submitstatus,approvalstatus,").append("remark,projectid,planstartdate,planenddate,mspid) (select \'").append(count - (long)i).append("\',userid,(").append("select taskid from tk_baseinfo where delflag=0 and ").append("projectid=\'").append(projectId).append("\' and mspwbsid=\'").append(escapeSql(taskUid)).append("\'),").append(this.convertMSPWorkload(element.selectSingleNode("Work").getText())).append(",").append("\'").append(escapeSql(element.selectSingleNode("Units").getText())).append("\',").append("1,").append("1,\'").append(escapeSql(element.selectSingleNode("Notes").getText())).append("\',\'").append(projectId).append("\',").append(DateUtil.convertDate(escapeSql(element.selectSingleNode("Start").getText()))).append(",").append(DateUtil.convertDate(escapeSql(element.selectSingleNode("Finish").getText()))).append(",\'").append(escapeSql(mspId)).append("\'").append(" from org_userinfo where ").append(this.getCondition(resourceUid,resourceList));
                this.sqlBatch.add(sqlBuf.toString());
            }
        }

        ArrayList ulist = (ArrayList)allist.get("update");
        size = ulist.size();
        if(size > 0) {
            for(i = 0; i < size; ++i) {
                Element element = (Element)ulist.get(i);
                String resourceUid = element.selectSingleNode("ResourceUID").getText();
                element.selectSingleNode("UID").getText();
                String taskUid = element.selectSingleNode("TaskUID").getText();
                // USERID and TaskID locate the existing row, while ResourceUID and TaskUID supply
                // the user and task it is set to.
                String userId = element.selectSingleNode("USERID").getText();
                String taskId = element.selectSingleNode("TaskID").getText();
                sqlBuf = new StringBuffer();
                sqlBuf.append("update tk_assignment set userid=(select userid ");
                sqlBuf.append("from org_userinfo where ");
                sqlBuf.append(this.getCondition(resourceUid,resourceList));
                sqlBuf.append(",taskid=(select taskid from tk_baseinfo where delflag=0 and ");
                sqlBuf.append("projectid=");
                sqlBuf.append(projectId);
                sqlBuf.append(" and mspwbsid=\'");
                sqlBuf.append(escapeSql(taskUid));
                sqlBuf.append("\'),workinbudget=");
                sqlBuf.append(this.convertMSPWorkload(element.selectSingleNode("Work").getText()));
                sqlBuf.append(",loadrate=\'");
                sqlBuf.append(escapeSql(element.selectSingleNode("Units").getText()));
                sqlBuf.append("\',remark=\'");
                sqlBuf.append(escapeSql(element.selectSingleNode("Notes").getText()));
                sqlBuf.append("\',planstartdate=");
                sqlBuf.append(DateUtil.convertDate(escapeSql(element.selectSingleNode("Start").getText())));
                sqlBuf.append(",planenddate=");
                sqlBuf.append(DateUtil.convertDate(escapeSql(element.selectSingleNode("Finish").getText())));
                sqlBuf.append(" where projectid=").append(projectId);
                sqlBuf.append(" and userid=\'").append(escapeSql(userId)).append("\'");
                sqlBuf.append(" and taskid=\'").append(escapeSql(taskId)).append("\'");
                this.sqlBatch.add(sqlBuf.toString());
            }
        }

        ArrayList dlist = (ArrayList)allist.get("del");
        size = dlist.size();
        if(size > 0) {
            for(i = 0; i < size; ++i) {
                // key format: <mspwbsid>_<userid>
                String assignmentKey = (String)dlist.get(i);
                // keyParts[0] is the task's mspwbsid and keyParts[1] the userid. A key without an
                // underscore leaves one part, and reading keyParts[1] throws
                // ArrayIndexOutOfBoundsException.
                String[] keyParts = assignmentKey.split("_");
                sqlBuf = new StringBuffer();
                sqlBuf.append("delete from tk_assignment where projectid=\'").append(projectId).append("\' and userid=\'").append(escapeSql(keyParts[1])).append("\'");
                sqlBuf.append(" and taskid=(select taskid from tk_baseinfo where delflag=0 and ").append("projectid=").append(projectId).append(" and mspwbsid=\'").append(escapeSql(keyParts[0])).append("\')");
                this.sqlBatch.add(sqlBuf.toString());
            }
        }

    }

    private void getTimephasedDataSQL(DBManager conn, int projectId, ArrayList dlist) {
        // Replaces all tk_timephaseddata rows of the project with the plan's per-day records. The
        // delete is queued even for an empty list, although updateMSP calls this only when the
        // list has entries.
        StringBuffer sqlBuf = null;
        int size = dlist.size();
        sqlBuf = new StringBuffer();
        sqlBuf.append("delete from tk_timephaseddata where projectid=\'").append(projectId).append("\'");
        this.sqlBatch.add(sqlBuf.toString());
        if(size > 0) {
            for(int i = 0; i < size; ++i) {
                Element element = (Element)dlist.get(i);
                sqlBuf = new StringBuffer();
                // Rows store the task mspwbsid, the employee code and the resource UID only.
                // taskid and userid are filled by the two updates that updateMSP queues right
                // after.
                sqlBuf.append("insert into tk_timephaseddata (projectid,taskmspwbsid,employeecode,usermspuid,taskdate,");
                sqlBuf.append("planworkload,actualworkload,baseworkload) values (");
                sqlBuf.append(projectId).append(",");
                sqlBuf.append("\'").append(escapeSql(element.selectSingleNode("TaskMSPWBSID").getText())).append("\',\'");
                sqlBuf.append(escapeSql(element.selectSingleNode("ResourceCode").getText())).append("\',\'");
                sqlBuf.append(escapeSql(element.selectSingleNode("ResourceMSPUID").getText())).append("\',");
                sqlBuf.append(DateUtil.convertDate(escapeSql(element.selectSingleNode("Date").getText()))).append(",");
                // Empty Work, ActualWork or BaselineWork becomes SQL NULL. Other values are
                // inserted as quoted text.
                if(element.selectSingleNode("Work").getText() == null || element.selectSingleNode("Work").getText().equals("")) {
                    sqlBuf.append("null,");
                } else {
                    sqlBuf.append("\'" + escapeSql(element.selectSingleNode("Work").getText())).append("\',");
                }

                if(element.selectSingleNode("ActualWork").getText() == null || element.selectSingleNode("ActualWork").getText().equals("")) {
                    sqlBuf.append("null,");
                } else {
                    sqlBuf.append("\'" + escapeSql(element.selectSingleNode("ActualWork").getText())).append("\',");
                }

                if(element.selectSingleNode("BaselineWork").getText() == null || element.selectSingleNode("BaselineWork").getText().equals("")) {
                    sqlBuf.append("null)");
                } else {
                    sqlBuf.append("\'" + escapeSql(element.selectSingleNode("BaselineWork").getText())).append("\')");
                }

                this.sqlBatch.add(sqlBuf.toString());
            }
        }

    }

    public ArrayList getPreTaskList(DBManager conn, long projectId) {
        // Reads links between tasks of this project only: relatetype 0, with both ends and the
        // owner all the same project. On failure the error is logged and the links read so far are
        // returned.
        ArrayList preTaskList = new ArrayList();
        StringBuffer sqlBuf = new StringBuffer();
        sqlBuf.append("select pretaskid,posttaskid,taskrelation,").append("bufferdays from tk_taskrelation where relatetype=\'0\' and projectid=").append(projectId).append(" and preprojectid=").append(projectId).append(" and postprojectid=").append(projectId);

        try {
            Vector rows = conn.executeQueryVector3(sqlBuf.toString());

            for(int i = 0; i < rows.size(); ++i) {
                Hashtable table = (Hashtable)rows.get(i);
                TkRelationVO vo = new TkRelationVO();
                vo.pretaskid = Integer.parseInt(table.get("PRETASKID").toString());
                vo.posttaskid = Integer.parseInt(table.get("POSTTASKID").toString());
                vo.taskrelation = table.get("TASKRELATION").toString();
                vo.bufferdays = Double.parseDouble(table.get("BUFFERDAYS").toString());
                preTaskList.add(vo);
            }
        } catch (Exception e) {
            this.log.error(sqlBuf.toString());
            this.log.error(e.getMessage());
        }

        return preTaskList;
    }

    private void getPreTaskSQL(DBManager conn, int projectId, HashMap map) {
        StringBuffer sqlBuf = null;
        ArrayList ulist = (ArrayList)map.get("add");
        int size = ulist.size();
        long count = 0L;

        try {
            UIDGenerator generator = new UIDGenerator();
            // Relation ids are reserved as a block and counted down, so count 300 gives 300, 299
            // and so on for the add entries.
            count = generator.getNewID(conn,"taskrelationid",size);
        } catch (Exception e) {
            this.log.error(e.getMessage());
        }

        int i;
        if(ulist.size() > 0) {
            for(i = 0; i < ulist.size(); ++i) {
                sqlBuf = new StringBuffer();
                // Each add entry is value text appended after the id. It must hold the remaining
                // values from projectid to basestartdate and the closing parenthesis, since
                // nothing else is appended.
                sqlBuf.append("insert into tk_taskrelation (taskrelationid,").append("projectid,pretaskid,preprojectid,posttaskid,postprojectid,").append("taskrelation,bufferdays,basestartdate) values (").append(count - (long)i).append(",").append(ulist.get(i));
                this.sqlBatch.add(sqlBuf.toString());
            }
        }

        ulist = (ArrayList)map.get("update");
        size = ulist.size();
        if(size > 0) {
            for(i = 0; i < ulist.size(); ++i) {
                // Update entries are complete statements and are queued as they are.
                this.sqlBatch.add(ulist.get(i).toString());
            }
        }

        ulist = (ArrayList)map.get("del");
        size = ulist.size();
        if(size > 0) {
            for(i = 0; i < ulist.size(); ++i) {
                sqlBuf = new StringBuffer();
                // Del entries are TkRelationVO objects. Their pretaskid and posttaskid select the
                // in-project link to remove.
                TkRelationVO vo = (TkRelationVO)ulist.get(i);
                sqlBuf.append("delete from tk_taskrelation where relatetype=\'0\' and projectid=").append(projectId).append(" and preprojectid=").append(projectId).append(" and postprojectid=").append(projectId).append(" and pretaskid=").append(vo.pretaskid).append(" and posttaskid=").append(vo.posttaskid);
                this.sqlBatch.add(sqlBuf.toString());
            }
        }

    }

    /**
     * Builds the sequence key by left-padding each outline level to four digits.
     */
    private String getSequenceKey(String outlineNumber) {
        String sequencekey = "";
        String changoutlineNumber = "";
        int point = 0;
        boolean first = false;

        // Each pass cuts off the level before the next dot and pads it to four digits. A level of
        // four or more digits is kept as it is. Example: 1.12.3 gives 0001, then 0012, then the
        // tail 3 below, for 000100120003. The first level and later levels are padded the same
        // way.
        while((point = outlineNumber.indexOf(".")) > 0) {
            changoutlineNumber = outlineNumber.substring(0,point);
            if(!first) {
                if(changoutlineNumber.length() == 1) {
                    changoutlineNumber = "000" + changoutlineNumber;
                } else if(changoutlineNumber.length() == 2) {
                    changoutlineNumber = "00" + changoutlineNumber;
                } else if(changoutlineNumber.length() == 3) {
                    changoutlineNumber = "0" + changoutlineNumber;
                }

                first = true;
            } else if(changoutlineNumber.length() == 1) {
                changoutlineNumber = "000" + changoutlineNumber;
            } else if(changoutlineNumber.length() == 2) {
                changoutlineNumber = "00" + changoutlineNumber;
            } else if(changoutlineNumber.length() == 3) {
                changoutlineNumber = "0" + changoutlineNumber;
            }

            sequencekey = sequencekey + changoutlineNumber;
            outlineNumber = outlineNumber.substring(point + 1);
        }

        // The last level, which is the whole text when there is no dot, is padded the same way, so
        // 7 alone gives 0007.
        if(!first) {
            if(outlineNumber.length() == 1) {
                outlineNumber = "000" + outlineNumber;
            } else if(outlineNumber.length() == 2) {
                outlineNumber = "00" + outlineNumber;
            } else if(outlineNumber.length() == 3) {
                outlineNumber = "0" + outlineNumber;
            }
        } else if(outlineNumber.length() == 1) {
            outlineNumber = "000" + outlineNumber;
        } else if(outlineNumber.length() == 2) {
            outlineNumber = "00" + outlineNumber;
        } else if(outlineNumber.length() == 3) {
            outlineNumber = "0" + outlineNumber;
        }

        sequencekey = sequencekey + outlineNumber;
        return sequencekey;
    }

    private String getUserID(HashMap iDnameMap, String resourceID) {
        // Looks up a userid by employee code and returns 0 as text when the code is not in the
        // map.
        String iDname = "0";
        Object objectid = iDnameMap.get(resourceID);
        if(objectid != null) {
            iDname = (String)objectid;
        }

        return iDname;
    }

    private HashMap getUserInfo(DBManager conn) {
        // Maps employee code to userid, both as text, for live users. When two users share a code,
        // the later row wins. On failure the error is logged, and the map may be empty or partial.
        String sql = "SELECT userid, employeecode FROM org_userinfo WHERE delflag = 0";
        HashMap iDnameMap = new HashMap();

        try {
            for(Iterator iterator = conn.executeQueryVector3(sql).iterator(); iterator.hasNext(); ) {
                Hashtable hs = (Hashtable)iterator.next();
                iDnameMap.put(hs.get("EMPLOYEECODE").toString(), hs.get("USERID").toString());
            }
        } catch (Exception e) {
            this.log.error(e.getMessage());
        }

        return iDnameMap;
    }

    public boolean canDelTask(DBManager conn, long projectId, ArrayList taskList) {
        // Returns false when any listed task has completepercent above 0. It returns true for an
        // empty list, when no such task exists, or when the count query fails and complete stays
        // -1. Whatever the result, it also immediately flags as deleted, in its own batch, the
        // listed tasks that have timesheets.
        boolean result = true;
        int complete = -1;
        if(taskList.size() > 0) {
            StringBuffer sqlBuf = new StringBuffer();
            sqlBuf.append("select count(1) count from tk_baseinfo where projectid=").append(projectId);
            sqlBuf.append(" and taskid in (");

            int i;
            for(i = 0; i < taskList.size(); ++i) {
                // Task ids are joined unquoted into an IN list, and the trailing comma is removed
                // afterwards. Example: [4, 9] gives taskid in (4,9).
                sqlBuf.append(taskList.get(i)).append(",");
            }

            sqlBuf.deleteCharAt(sqlBuf.length() - 1);
            sqlBuf.append(") and completepercent>0");

            try {
                Vector rows = conn.executeQueryVector3(sqlBuf.toString());
                Iterator iterator = rows.iterator();
                if(iterator.hasNext()) {
                    Hashtable rs = (Hashtable)iterator.next();
                    complete = Integer.parseInt(rs.get("COUNT").toString());
                }
            } catch (Exception e) {
                this.log.error(e.getMessage());
            }

            StringBuffer sqlBuf1 = new StringBuffer();
            sqlBuf1.append("update tk_baseinfo set delflag = 1 where projectid=").append(projectId);
            sqlBuf1.append(" and taskid in (");

            for(i = 0; i < taskList.size(); ++i) {
                sqlBuf1.append(taskList.get(i)).append(",");
            }

            sqlBuf1.deleteCharAt(sqlBuf1.length() - 1);
            sqlBuf1.append(") and exists (select taskid from wk_timesheet where projectid = " + projectId + " and taskid = tk_baseinfo.taskid)");
            List batch = new ArrayList();
            batch.add(sqlBuf1.toString());

            try {
                conn.executeBatch(batch);
            } catch (Exception e) {
                e.printStackTrace();
                this.log.fatal(e.getMessage());
            }
        }

        if(complete > 0) {
            result = false;
        }

        return result;
    }

    public void delTaskSQL(long projectId, ArrayList taskList) {
        // Queues a soft delete (delflag 1) for each listed task that has timesheets in this
        // project. Tasks without timesheets are left for getDelTaskSQL to remove.
        StringBuffer sqlBuf = null;
        int size = taskList.size();
        if(size > 0) {
            for(int i = 0; i < size; ++i) {
                String taskId = (String)taskList.get(i);
                sqlBuf = new StringBuffer();
                sqlBuf.append("update tk_baseinfo set delflag = 1 where projectid=").append(projectId);
                sqlBuf.append(" and taskid = ").append(taskId).append(" and exists (select taskid from wk_timesheet where projectid = " + projectId + " and taskid = tk_baseinfo.taskid)");
                this.sqlBatch.add(sqlBuf.toString());
            }

        }
    }

    // A task's status from its progress: 2 when done, 1 when started or partly done, 0 otherwise.
    private int getTaskStatus(Element mi) {
        // PercentWorkComplete is read as a percentage, and empty text counts as 0. Example: 100
        // gives 1.0 and status 2, while 0 together with an ActualStart value gives status 1.
        double workPercent = this.convertMSPWorkload(mi.selectSingleNode("PercentWorkComplete").getText()) / 100.0D;
        if(workPercent >= 1.0D) return 2;
        return workPercent > 0.0D || !mi.selectSingleNode("ActualStart").getText().equals("") ? 1 : 0;
    }

    private double convertMSPWorkload(String workload) {
        // Empty text gives 0, and other text is parsed as a double. Non-numeric text throws
        // NumberFormatException. It serves work, durations and percentages alike, with no unit
        // change.
        double a = 0.0D;
        if(workload.length() > 0) {
            a = Double.parseDouble(workload);
        }

        return a;
    }

    // Returns the closing part of an org_userinfo subquery condition (the live user of the code); matches nothing when the resource is unknown.
    private String getCondition(String mspId, List resourceList) {
        String condition = "1=2)";

        // The first resource element whose UID matches wins. Its Code is compared with the
        // EmployeeCode of live users.
        for(int i = 0; i < resourceList.size(); ++i) {
            Element element = (Element)resourceList.get(i);
            if(element.selectSingleNode("UID").getText().equals(mspId)) {
                String name = element.selectSingleNode("Code").getText();
                condition = "delflag=0 and EmployeeCode=\'" + escapeSql(name) + "\')";
                break;
            }
        }

        return condition;
    }

    private String getDateSql1(String date) {
        // A T between date and time is replaced by a space before escaping and conversion. null
        // passes through, and appending it later writes SQL NULL.
        return date == null?null:DateUtil.convertDate(escapeSql(date.replaceAll("T"," ")));
    }

    private String escapeSql(String value) {
        // Doubles each single quote so the text can sit inside a quoted SQL literal, turning it's
        // into it''s. null stays null.
        return value == null?null:value.replaceAll("'","''");
    }

    public int getProjectEffortMode(DBManager conn, long projectId) {
        // Returns -1 when the project has no row or the query fails.
        String sql = "select effortmode from pj_baseinfo where projectid=" + projectId;
        int effortMode = -1;

        try {
            Vector rows = conn.executeQueryVector3(sql);
            Iterator iterator = rows.iterator();
            if(iterator.hasNext()) {
                Hashtable table = (Hashtable)iterator.next();
                effortMode = Integer.parseInt(table.get("EFFORTMODE").toString());
            }
        } catch (Exception e) {
            this.log.error(sql);
            this.log.error(e.getMessage());
        }

        return effortMode;
    }

    public HashMap getPjCheckOutStatus(DBManager conn, long projectId) throws Exception {
        // Returns flag, userid, effortmode and username for the project's checkout. An empty
        // checkout user becomes -1, and a missing user name becomes empty text through nvl. An
        // unknown project gives an empty map, and query failures are rethrown.
        StringBuffer sqlBuf = new StringBuffer();
        sqlBuf.append("select checkoutflag,checkoutuserid,effortmode ").append(",nvl((select username from org_userinfo where userid=pj_baseinfo.checkoutuserid), \'\') username").append(" from pj_baseinfo where projectid=").append(projectId);
        HashMap statusMap = new HashMap();

        try {
            Vector rows = conn.executeQueryVector3(sqlBuf.toString());
            Iterator iterator = rows.iterator();
            if(iterator.hasNext()) {
                Hashtable table = (Hashtable)iterator.next();
                String flag = table.get("CHECKOUTFLAG").toString();
                String userid = table.get("CHECKOUTUSERID").toString();
                statusMap.put("flag",flag);
                statusMap.put("userid",userid.length() > 0?userid:"-1");
                statusMap.put("effortmode",table.get("EFFORTMODE").toString());
                statusMap.put("username",table.get("USERNAME").toString());
            }
        } catch (Exception e) {
            this.log.error(sqlBuf.toString());
            this.log.error(e.getMessage());
            throw new Exception(e.getMessage());
        }

        return statusMap;
    }

    public String setPjCheckOutStatus(DBManager conn, long projectId, int userid, int flag) throws Exception {
        // Only builds and returns the statement; the caller has to run it.
        StringBuffer sqlBuf = new StringBuffer();
        sqlBuf.append("update pj_baseinfo set ").append("checkoutflag=").append(flag).append(",checkoutuserid=").append(userid).append(" where projectid=").append(projectId);
        return sqlBuf.toString();
    }

    public ArrayList getPjResource(DBManager conn, long projectId) throws Exception {
        // Approved project members (approvalstatus 1). DISTINCT covers all four columns, so a user
        // with several different assignment percents appears once per percent.
        ArrayList assignmentList = new ArrayList();
        StringBuffer sqlBuf = new StringBuffer();
        sqlBuf.append("select distinct b.userid,b.employeecode,b.username,a.assignmentpercent").append(" from pj_assignment a, org_userinfo b where a.projectid = ").append(projectId).append(" and a.approvalstatus = 1 and b.userid = a.userid");

        try {
            Vector rows = conn.executeQueryVector3(sqlBuf.toString());

            for(int i = 0; i < rows.size(); ++i) {
                Hashtable hs = (Hashtable)rows.get(i);
                ProjectResAssignmentVO as = new ProjectResAssignmentVO();
                as.userid = Integer.parseInt(hs.get("USERID").toString());
                as.employeecode = hs.get("EMPLOYEECODE").toString();
                as.name = hs.get("USERNAME").toString();
                as.percent = Double.parseDouble(hs.get("ASSIGNMENTPERCENT").toString());
                assignmentList.add(as);
            }
        } catch (Exception e) {
            this.log.error(sqlBuf.toString());
            this.log.error(e.getMessage());
            throw new Exception(e.getMessage());
        }

        return assignmentList;
    }

    public ArrayList getTimesheet(DBManager conn, long projectId) throws Exception {
        // A dictionary flag read first decides whether overtime counts. The value true, in any
        // case, sums MANHOUR and MANOVERTIME, and anything else uses MANHOUR alone. The chosen
        // expression is used both in the select and in the non-zero filter.
        String selectString = "true".equalsIgnoreCase(conn.executeQueryString("select PARAVALUE from CFG_DICTIONARYPARA where PARAID=801111"))?"b.MANHOUR+b.MANOVERTIME":"b.MANHOUR";
        StringBuffer sqlBuf = new StringBuffer();
        sqlBuf.append("SELECT d.EMPLOYEECODE,c.MSPWBSID,b.TIMESHEETDATE, (" + selectString + ") MANHOUR ");
        sqlBuf.append(" , a.aCOMPLETEPERCENT COMPLETEPERCENT, a.aFORECASTREMAINWORK FORECASTREMAINWORK");
        sqlBuf.append(" FROM wk_timesheet a,wk_timesheetdetail b,tk_baseinfo c,org_userinfo d");
        sqlBuf.append(" WHERE a.TIMESHEETID=b.TIMESHEETID and b.approvalstate = 1 AND c.TASKID=a.TASKID AND a.USERID=d.USERID and ((" + selectString + ")<>0 OR b.timesheetdetailid = 5) AND a.PROJECTID=\'");
        // Rows are ordered by task, user and date, so the hours of one task and user are next to
        // each other.
        sqlBuf.append(projectId).append("\' and c.timesheetflag = 0 order by c.taskid, d.userid, b.timesheetdate");
        ArrayList timeList = new ArrayList();

        try {
            Vector rows = conn.executeQueryVector3(sqlBuf.toString());

            for(int i = 0; i < rows.size(); ++i) {
                Hashtable rs = (Hashtable)rows.get(i);
                TimesheetVO at = new TimesheetVO();
                at.setEmployeeCode(rs.get("EMPLOYEECODE").toString());
                at.setMspWBSID(rs.get("MSPWBSID").toString());
                at.setTimesheetDate(rs.get("TIMESHEETDATE").toString());
                at.setManHour(rs.get("MANHOUR").toString());
                at.percent = rs.get("COMPLETEPERCENT").toString();
                at.remainwork = rs.get("FORECASTREMAINWORK").toString();
                timeList.add(at);
            }
        } catch (Exception e) {
            this.log.error(sqlBuf.toString());
            this.log.error(e.getMessage());
            throw new Exception(e.getMessage());
        }

        return timeList;
    }

    public ArrayList getProjectPhase(DBManager conn, long projectId) {
        // Collects the names of the project's live top-level phases (phaseorstep 0). On failure
        // the error is logged and the names read so far are returned.
        ArrayList phaseNameList = new ArrayList();
        StringBuffer sqlBuf = new StringBuffer();
        sqlBuf.append("SELECT phasename FROM pj_phase ");
        sqlBuf.append("WHERE projectid=\'").append(projectId).append("\' AND phaseorstep=\'0\' and delflag=0");
        sqlBuf.append("ORDER BY sequencekey");

        try {
            Vector rows = conn.executeQueryVector3(sqlBuf.toString());
            Iterator iterator = rows.iterator();

            while(iterator.hasNext()) {
                Hashtable rs = (Hashtable)iterator.next();
                String phaseName = "";
                phaseName = rs.get("PHASENAME").toString();
                phaseNameList.add(phaseName);
            }
        } catch (Exception e) {
            this.log.error(sqlBuf.toString());
            this.log.error(e.getMessage());
            e.printStackTrace();
        }

        return phaseNameList;
    }

    public ArrayList getCustomField(DBManager conn) {
        // Loads live task characteristics, those whose module name contains TK, in sequence order.
        // List-type (L) ones also get a map from characvalueid to display text. On failure the
        // error is logged and the characteristics read so far are returned, and the task builders
        // use them as they are.
        ArrayList customFieldList = new ArrayList();
        StringBuffer sqlBuf = new StringBuffer();
        sqlBuf.append("select charaid,datatype,name,ismandatory,defaultvalue,mppfield ");
        sqlBuf.append("from cfg_charac where modulename like \'%TK%\' AND delflag=\'0\' ORDER BY sequencekey");

        try {
            Vector rows = conn.executeQueryVector3(sqlBuf.toString());
            Iterator iterator = rows.iterator();

            while(iterator.hasNext()) {
                CharaVO c = new CharaVO();
                Hashtable rs = (Hashtable)iterator.next();
                c.setCharaID(rs.get("CHARAID").toString());
                c.setDataType(rs.get("DATATYPE").toString());
                c.setName(rs.get("NAME").toString());
                c.setIsMandatory(rs.get("ISMANDATORY").toString());
                c.setDefaultValue(rs.get("DEFAULTVALUE").toString());
                c.setMppfield(rs.get("MPPFIELD").toString());
                HashMap cl = new HashMap();
                if(c.getDataType().equals("L")) {
                    StringBuffer sqlBuf2 = new StringBuffer();
                    sqlBuf2.append("SELECT stringvalue,characvalueid FROM cfg_characvalue ");
                    sqlBuf2.append("WHERE charaid=\'").append(c.getCharaID()).append("\' ORDER BY sequencekey");
                    Vector t2 = conn.executeQueryVector3(sqlBuf2.toString());

                    for(int i2 = 0; i2 < t2.size(); ++i2) {
                        Hashtable rs2 = (Hashtable)t2.get(i2);
                        cl.put(rs2.get("CHARACVALUEID").toString(), rs2.get("STRINGVALUE").toString());
                    }
                }

                c.setList(cl);
                customFieldList.add(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.log.fatal(sqlBuf.toString());
            this.log.fatal(e.getMessage());
        }

        return customFieldList;
    }

    public ArrayList getTaskUIDList(DBManager conn, long projectId, ArrayList curidlist) throws Exception {
        // Returns the mspwbsids of live tasks with timesheetflag 0. It also appends their taskids
        // to curidlist in the same order, so index i of both lists refers to the same task.
        // curidlist is not cleared first.
        StringBuffer sqlBuf = new StringBuffer();
        sqlBuf.append("SELECT taskid, mspwbsid");
        sqlBuf.append(",wbscode FROM tk_baseinfo WHERE projectid=").append(projectId);
        sqlBuf.append(" and timesheetflag=0 and delflag = 0");
        ArrayList uidList = new ArrayList();

        try {
            Vector rows = conn.executeQueryVector3(sqlBuf.toString());

            for(int i = 0; i < rows.size(); ++i) {
                Hashtable rs = (Hashtable)rows.get(i);
                uidList.add(rs.get("MSPWBSID").toString());
                curidlist.add(rs.get("TASKID").toString());
            }
        } catch (Exception e) {
            this.log.error(sqlBuf.toString());
            this.log.error(e.getMessage());
            throw new Exception(e.getMessage());
        }

        return uidList;
    }

    public ArrayList getTaskDelWBSList(DBManager conn, long projectId) throws Exception {
        // Returns flagged tasks as wbscode-mspwbsid text ordered by wbscode, so wbscode 1.2 with
        // mspwbsid 17 gives 1.2-17.
        String sql = "SELECT wbscode, mspwbsid FROM tk_baseinfo WHERE projectid=" + projectId + " and timesheetflag=0 and delflag=1 order by wbscode";
        ArrayList delWBSList = new ArrayList();

        try {
            for(Iterator iterator = conn.executeQueryVector3(sql).iterator(); iterator.hasNext(); ) {
                Hashtable rs = (Hashtable)iterator.next();
                delWBSList.add(rs.get("WBSCODE").toString() + "-" + rs.get("MSPWBSID").toString());
            }
        } catch (Exception e) {
            this.log.error(sql);
            this.log.error(e.getMessage());
            throw new Exception(e.getMessage());
        }

        return delWBSList;
    }

    private List getTaskCharacValue(DBManager conn) {
        // Each record is [characvalue, charaid, stringvalue]. The custom field builders match on
        // entries 1 and 2 and insert entry 0. A failure is rethrown as RuntimeException, and
        // because those builders call this outside their try blocks, it leaves them too.
        ArrayList records = new ArrayList();

        try {
            Vector rows = conn.executeQueryVector3("SELECT characvalue,charaid,stringvalue FROM cfg_characvalue");
            Iterator iterator = rows.iterator();

            while(iterator.hasNext()) {
                Hashtable rs = (Hashtable)iterator.next();
                String[] record = new String[3];
                record[0] = (String)rs.get("CHARACVALUE");
                record[1] = (String)rs.get("CHARAID");
                record[2] = (String)rs.get("STRINGVALUE");
                records.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.log.error("getTaskCharacValue:" + e.getMessage());
            throw new RuntimeException(e);
        }

        return records;
    }
}
