/*
 * Builds a weekly project report by copying live project data into the cdm_rpt_* snapshot tables
 * under one week id. executeXMZB picks a date range, finds or creates the matching cdm_rpt_weeks
 * row, and deletes that week's earlier report rows, for all projects or just one. It then runs
 * seven select helpers and feeds each result Vector into the matching insert helper. Every helper
 * goes through the dbm field, which executeXMZB opens at the start and closes in its finally
 * block, so the helpers only work inside that call. Each select and insert step has its own try,
 * so a failing section is logged and the rest still run, and the Calendar helpers turn today or a
 * given yyyy-MM-dd string into Monday and Sunday bounds.
 */
package com.galnevia.second.report.pjweek.schedule;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.schedule.beans.ScheduleTask;
import com.galnevia.process.schedule.beans.TaskResponse;
import com.galnevia.process.schedule.exception.TaskProcessException;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Scheduler entry point: process starts one automatic run, and executeXMZB is public, so a run for
 * one project and a given date range can also be started directly.
 */
public class PjWeekReport implements ScheduleTask {

    /**
     * Shared by all instances; messages go to the logger created under the name Schedule.
     */
    private static ILogger log = LoggerManager.getInstance().create("Schedule");
    /**
     * Passed by process as the model argument of executeXMZB and never changed here, so scheduled
     * runs always use model 0: week ranges derived from today, covering all projects.
     */
    private int type = 0;//0 全量 1增量
    /**
     * Connection holder shared by every helper. executeXMZB replaces it with a new DBManager on
     * each call and closes it in finally, so the helpers must not be called outside that window.
     */
    private DBManager dbm = null;

    /**
     * Ignores the passed dbManager, because executeXMZB opens its own. Always runs model 0,
     * project 0, type 1, which covers this week's Monday to Sunday for all projects. Errors are
     * logged inside executeXMZB, and null is returned as the response.
     */
    @Override
    public TaskResponse process(DBManager dbManager)
            throws TaskProcessException {
        log.info("生成项目周报开始...");

        //创建项目周报
        this.executeXMZB(this.type, 0, 1, "", "");

        log.info("生成项目周报结束...");

        return null;
    }

    /**
     * @param model 生成模式 0：自动定时执行 1：手动生成
     * @param projectId  自动生成时为0 手动生成时为相关projectId
     * @param type 生成类型 1：本周报告 2：本、下周报告
     * @param startDate 手动生成时本周的开始时间
     * @param endDate 手动生成时本周的结束时间
     */
    public void executeXMZB(int model, int projectId, int type, String startDate, String endDate) {

        // One outer try wraps the whole run so that the finally below always closes the
        // connection. The inner tries let each section fail on its own.
        try {
            dbm = new DBManager();
            dbm.newConnection();

            // Both dates end up inside SQL string literals, so single quotes are doubled here
            // first; a null stays null.
            startDate = sqlText(startDate);
            endDate = sqlText(endDate);

            String beginTime = "";
            String finishTime = "";
            String bTime = "";
            String fTime = "";

            // Automatic mode derives the range from today, while manual mode takes the caller's
            // dates as given. For example, an automatic type 2 run on a Wednesday gives a
            // beginTime nine days earlier (the previous week's Monday) and a finishTime on the
            // coming Sunday: a 14-day range. A model other than 0 or 1, or a type other than 1 or
            // 2, leaves both strings empty.
            if (0 == model && 1 == type) { // 自动 本周报告
                beginTime = this.getMondayOfThisWeek();
                finishTime = this.getSundayOfThisWeek();
            } else if (0 == model && 2 == type) { // 自动 本、下周报告
                beginTime = this.getMondayOfPreWeek();
                finishTime = this.getSundayOfThisWeek();
            } else if (1 == model && 1 == type) { //手动 本周报告
                beginTime = startDate;
                finishTime = endDate;
            } else if (1 == model && 2 == type) { // 手动 本、下周报告
                beginTime = startDate;
                finishTime = endDate;
            }
            // Copies taken once the range is fixed. bTime is what insertProject uses to look up
            // the weekly remark by start date.
            bTime = beginTime;
            fTime = finishTime;

            // Looks for a week row whose begin and end dates match these strings exactly. A result
            // of 0 is treated as no such row.
            int newOrUpdate = this.updOrIns(beginTime, finishTime);

            // [1] 创建/查询 周报
            if (newOrUpdate == 0) {
                // The new week id is the current maximum plus one, or 1 on an empty table because
                // of nvl; for example, a maximum of 41 gives 42. The id is read here and inserted
                // by a separate statement.
                newOrUpdate = dbm.executeQueryInt("select nvl(max(iid),0)+1 from cdm_rpt_weeks");
                try {
                    // Stores the generation type (1 or 2) in the week row, not the model. If this
                    // insert fails, the id is still used for the report rows below.
                    insertWeeks(beginTime, finishTime, newOrUpdate, type);
                } catch (Exception e) {
                    // Each catch requests a garbage collection, logs only the message, and lets
                    // the run go on to the next step.
                    System.gc();
                    log.error(e.getLocalizedMessage());
                }
            }

            // [2] 删除当前周信息 根据模式和生成类型确定
            if (model == 0) { // 自动生成，全量删除

                try {
                    delData(newOrUpdate, 1, 0);
                } catch (Exception e) {
                    System.gc();
                    log.error(e.getLocalizedMessage());
                }

            } else { // 手动生成，如果存在项目则删除

                try {
                    delData(newOrUpdate, 1, projectId);
                } catch (Exception e) {
                    System.gc();
                    log.error(e.getLocalizedMessage());
                }

            }

            // From here each section is selected into its own Vector. A failed select leaves that
            // Vector null, and the matching insert helper then runs an empty batch.
            Vector vTable = null;

            // 1、项目基本信息
            try {
                // The project rows also drive the hours loop below when no single project is
                // given.
                vTable = this.selProject(projectId, finishTime, type);
            } catch (Exception e) {
                System.gc();
                log.error(e.getLocalizedMessage());
            }

            Vector vCurPhase = null;
            //2 、当前阶段信息 里程碑
            try {
                // Milestones are not limited by beginTime or finishTime; see selCurphase.
                vCurPhase = this.selCurphase(beginTime, finishTime, projectId, type);
            } catch (Exception e) {
                System.gc();
                log.error(e.getLocalizedMessage());
            }
            Vector vCurtask = null;
            // 3、当前工作内容
            try {
                // With curOrNext true, finished tasks whose actual span overlaps the week are kept
                // too.
                vCurtask = this.selCurtask(beginTime, finishTime, projectId, type, true);
            } catch (Exception e) {
                System.gc();
                log.error(e.getLocalizedMessage());
            }
            Vector vNexttask = null;
            // 4、下周工作内容
            try {
                // Receives the escaped endDate, not finishTime. Only the manual branches of
                // selNexttask parse it, and a value that cannot be parsed throws ParseException,
                // which leaves vNexttask null.
                vNexttask = this.selNexttask(projectId, model, type, endDate);
            } catch (Exception e) {
                System.gc();
                log.error(e.getLocalizedMessage());
            }

            Vector vCurproblem = null;
            // 5、存在问题
            try {
                vCurproblem = this.selCurproblem(beginTime, finishTime, projectId, type);
            } catch (Exception e) {
                System.gc();
                log.error(e.getLocalizedMessage());
            }

            Vector vCurrisk = null;
            // 6、风险应对
            try {
                vCurrisk = this.selCurrisk(beginTime, finishTime, projectId, type);
            } catch (Exception e) {
                System.gc();
                log.error(e.getLocalizedMessage());
            }

            Vector vCurhours = null;
            // 7、工时实绩 按类别
            try {
                // Hours are queried one project at a time because selCurhours writes the project
                // id into the result as a literal column. With projectId 0, the projectid of each
                // project row drives one call, and the results are concatenated. If the project
                // select failed, vCurhours stays null.
                if (projectId > 0) {
                    vCurhours = this.selCurhours(beginTime, finishTime, projectId, type);
                } else if (vTable != null) {
                    vCurhours = new Vector();
                    for (int i = 0; i < vTable.size(); i++) {
                        Object pid = ((Hashtable) vTable.get(i)).get("projectid");
                        // projectid is read back from the row through its string form, so it must
                        // be an integer value.
                        vCurhours.addAll(this.selCurhours(beginTime, finishTime, Integer.parseInt(pid.toString()), type));
                    }
                }
            } catch (Exception e) {
                System.gc();
                log.error(e.getLocalizedMessage());
            }

            // 2、本周：项目基本信息 类别
            try {
                // model goes into the parameter named type, which picks the run label. bTime is
                // the week start used to fetch the weekly remark.
                this.insertProject(newOrUpdate, vTable, model, bTime);
            } catch (Exception e) {
                System.gc();
                log.error(e.getLocalizedMessage());
            }

            // 3、当前阶段信息 里程碑
            try {
                this.insertCurphase(newOrUpdate, vCurPhase);
            } catch (Exception e) {
                System.gc();
                log.error(e.getLocalizedMessage());
            }

            // 4、当前工作 工作分解结构信息
            try {
                this.insertCurtask(newOrUpdate, vCurtask);
            } catch (Exception e) {
                System.gc();
                log.error(e.getLocalizedMessage());
            }

            // 5、下周工作内容 工作分解结构信息
            try {
                this.insertNexttask(newOrUpdate, vNexttask);
            } catch (Exception e) {
                System.gc();
                log.error(e.getLocalizedMessage());
            }

            // 6、当前问题信息 问题看板信息
            try {
                this.insertCurproblem(newOrUpdate, vCurproblem);
            } catch (Exception e) {
                System.gc();
                log.error(e.getLocalizedMessage());
            }

            // 7、当前阶段风险信息 风险看板信息
            try {
                this.insertCurrisk(newOrUpdate, vCurrisk);
            } catch (Exception e) {
                System.gc();
                log.error(e.getLocalizedMessage());
            }

            // 8、工时信息 时间表信息
            try {
                this.insertCurhours(newOrUpdate, vCurhours);
            } catch (Exception e) {
                System.gc();
                log.error(e.getLocalizedMessage());
            }

            // The logged count is the number of project rows selected, not the number of rows
            // inserted.
            log.info("共生成" + vTable.size() + "个项目周报");

        } catch (Exception e) {
            System.gc();
            log.error(e.getLocalizedMessage());
        } finally {
            // Runs even after errors, so the connection opened at the start is released.
            dbm.closeConnection();
        }

    }

    /**
     * Deletes one week's report rows. type 0 also removes the cdm_rpt_weeks row; any other type
     * keeps it. A projectId above 0 adds a project filter on each of the eight report tables,
     * while 0 or below clears all projects. Ids are pasted into each delete statement as numbers.
     */
    private void delData(int iid, int type, int projectId) throws Exception {

        // 1、周信息
        if (type == 0) {
            dbm.delete("delete cdm_rpt_weeks where iid = " + iid);
        }

        // 2、本周：项目基本信息 类别
        dbm.delete("delete cdm_rpt_project where iid = " + iid + (projectId > 0 ? (" and projectid=" + projectId) : ""));

        // 3、当前阶段信息 里程碑
        dbm.delete("delete cdm_rpt_curphase where iid = " + iid + (projectId > 0 ? (" and projectid=" + projectId) : ""));

        // 6、当前阶段问题信息 问题看板信息
        dbm.delete("delete cdm_rpt_curproblem where iid = " + iid + (projectId > 0 ? (" and projectid=" + projectId) : ""));

        // 7、当前阶段风险信息 风险看板信息
        dbm.delete("delete cdm_rpt_currisk where iid = " + iid + (projectId > 0 ? (" and projectid=" + projectId) : ""));

        // 8、工时信息 时间表信息
        dbm.delete("delete cdm_rpt_hours where iid = " + iid + (projectId > 0 ? (" and projectid=" + projectId) : ""));

        // 4、当前工作 工作分解结构信息
        dbm.delete("delete cdm_rpt_curtask where iid = " + iid + (projectId > 0 ? (" and projectid=" + projectId) : ""));

        // 5、下周工作内容 工作分解结构信息
        dbm.delete("delete cdm_rpt_nexttask where iid = " + iid + (projectId > 0 ? (" and projectid=" + projectId) : ""));

        // 9、变更情况 变更信息
        dbm.delete("delete cdm_rpt_change where iid = " + iid + (projectId > 0 ? (" and projectid=" + projectId) : ""));
    }

    /**
     * 根据起始结束标识，查询周
     *
     * @param beginTime
     * @param finishTime
     * @return
     * @throws Exception
     */
    private int updOrIns(String beginTime, String finishTime) throws Exception {
        // Compares formatted dates as text, so beginTime and finishTime must be exactly yyyy-MM-dd
        // with zero-padded month and day, or no row matches.
        String strSQl = "select iid from cdm_rpt_weeks ws where to_char(ws.dbegin,'yyyy-MM-dd') = '" + beginTime + "' and to_char(ws.dend,'yyyy-MM-dd') = '" + finishTime + "'";
        return dbm.executeQueryInt(strSQl);
    }

    /**
     * Next-week task list: picks a range after the report week and reuses selCurtask with
     * curOrNext false. An automatic type 1 run on a Wednesday covers the Monday five days ahead
     * through the Sunday eleven days ahead; type 2 stretches the end to eighteen days ahead.
     * Manual mode does the same, counted from the week that contains finishTime.
     */
    private Vector selNexttask(int projectId, int model, int type, String finishTime)
            throws Exception {
        String beginTime = "";
        String endTime = "";
        if (0 == model && 1 == type) { // 自动 本周报告
            beginTime = this.getMondayOfNextWeek();
            endTime = this.getSundayOfNextWeek();
        } else if (0 == model && 2 == type) { // 自动 下周报告
            beginTime = this.getMondayOfNextWeek();
            endTime = this.getSundayOfNextNextWeek();
        } else if (1 == model && 1 == type) { // 手动 下周报告
            beginTime = this.getMondayOfNextWeek(finishTime);
            endTime = this.getSundayOfNextWeek(finishTime);
        } else if (0 != model && 2 == type) { // 手动 下周报告
            beginTime = this.getMondayOfNextWeek(finishTime);
            endTime = this.getSundayOfNextNextWeek(finishTime);
        }

        // Passing false adds the fpercent < 1 filter. Combined with the final filter in
        // selCurtask, only tasks with no actual end date remain.
        return selCurtask(beginTime, endTime, projectId, type, false);

    }

    /**
     * Selects report tasks for a range from cdm_rpt_task_view, adding each task's tk_baseinfo
     * sequencekey and its newest message sent within the range. A row is kept when it passes the
     * date filter, the optional project and unfinished filters, and a sequencekey check, and then
     * a final test on actual dates. Results are ordered by project and sequencekey.
     */
    private Vector selCurtask(String beginTime, String finishTime, int projectId, int type, boolean curOrNext) throws Exception {

        StringBuilder temp = null;
        StringBuilder temp1 = null;

        // 取得出包括确定最顶层 任务信息的SQL
        temp = new StringBuilder();

        temp.append(" select * from ( ");
        temp.append(" select tv.*, tt.sequencekey,mm.msg from cdm_rpt_task_view tv ");
        temp.append(" left join tk_baseinfo tt on  tv.taskid = tt.taskid ");
        // For each objecttype among message links with objectid 31, first_value ordered by
        // senddate descending, together with distinct, yields one row carrying the latest message
        // content sent within the range. The join is on taskid = objecttype, so a task without
        // such a message gets a null msg.
        temp.append(" left join (select distinct mr.objecttype,first_VALUE(mi.msgcontent)  OVER(partition by mr.objecttype order by mi.senddate desc ) msg");
        temp.append(" from msg_relateobj mr ");
        temp.append(" left join msg_interact mi on mr.msgid=mi.msgid ");
        temp.append(" where objectid=31 and to_date(to_char(mi.senddate,'yyyy-MM-dd'),'yyyy-MM-dd') between to_date('" + beginTime + "', 'yyyy-MM-dd') and to_date('" + finishTime + "', 'yyyy-MM-dd')");
        temp.append(" ) mm on tv.taskid=mm.objecttype");

        // 日期条件
        temp1 = new StringBuilder();
        // Date filter, reused in the subquery below. A task passes when its planned span overlaps
        // the range, its actual span overlaps it, or it started by finishTime and has no actual
        // end. For example, in a Monday-to-Sunday range, a task planned from the previous Friday
        // to this Tuesday passes.
        temp1.append(" where ((to_date(tv.dplanbegin, 'yyyy-MM-dd') <= to_date('" + finishTime + "', 'yyyy-MM-dd') and to_date(tv.dplanend, 'yyyy-MM-dd') >= to_date('" + beginTime + "', 'yyyy-MM-dd')) ");
        temp1.append(" or (to_date(tv.dactbegin, 'yyyy-MM-dd') <= to_date('" + finishTime + "', 'yyyy-MM-dd') and to_date(tv.dactend, 'yyyy-MM-dd') >= to_date('" + beginTime + "', 'yyyy-MM-dd')) ");
        temp1.append(" or (tv.dactbegin is not null and tv.dactend is null ");
        temp1.append(" and to_date(tv.dactbegin, 'yyyy-MM-dd') <= to_date('" + finishTime + "', 'yyyy-MM-dd'))) ");

        temp.append(temp1.toString());

        // 存在项目 ID
        if (projectId > 0) {
            temp.append(" and tv.projectid=").append(projectId);
        }

        // 非 当前的工作，不查询完成的任务
        if (!curOrNext) {
            temp.append(" and tv.fpercent < 1 ");
        }

        // 判断最顶层 进行保存
        StringBuilder tempSQL = new StringBuilder();
        // Counts the rows in the same project that pass the same date filter (and project filter)
        // and whose sequencekey starts with this row's key. The fpercent filter is not repeated
        // here, so in the next-week list a finished child still hides its parent.
        tempSQL.append(" (select count(1) from (select tv.projectid, tt.sequencekey from cdm_rpt_task_view tv ");
        tempSQL.append(" left join tk_baseinfo tt on tv.taskid = tt.taskid");
        tempSQL.append(temp1.toString());

        if (projectId > 0) {
            tempSQL.append(" and tv.projectid=").append(projectId);
        }

        // A row always matches itself, so a count of 1 means no other filtered row extends its
        // key. For example, with keys 01 and 0102 both in range, 01 counts 2 and is dropped, while
        // 0102 counts 1 and is kept.
        tempSQL.append(" ) t where t.projectid = tv.projectid and t.sequencekey like '' || tt.sequencekey || '%') = 1");
        temp.append(" and " + tempSQL.toString());
        // Final filter: keeps tasks with no actual end, plus completed tasks (fpercent 1) whose
        // actual span overlaps the range. A task with an actual end but fpercent below 1 is
        // dropped.
        temp.append(" ) a where a.dactend is null or (a.fpercent=1 and to_date(a.dactbegin, 'yyyy-MM-dd') <= to_date('" + finishTime + "', 'yyyy-MM-dd') and to_date(a.dactend, 'yyyy-MM-dd') >= to_date('" + beginTime + "', 'yyyy-MM-dd'))");
        temp.append(" order by a.projectid,a.sequencekey ");

        // The insert helpers read the returned rows as Hashtables keyed by lowercase column names,
        // such as taskid and msg.
        return dbm.executeQueryVector3LowerCase(temp.toString());
    }

    /**
     * 人员工作实绩 按类别查询(取得项目某周内的工时计算的各值)
     *
     * @param beginTime
     * @param finishTime
     * @param projectId
     * @param type
     * @return
     * @throws Exception
     */
    private Vector selCurhours(String beginTime, String finishTime, int projectId, int type) throws Exception {

        // Builds one query from three parts. The first is the resource type list: 0 plus every
        // type with delflag 0. The second is the budgeted count per resource type at the highest
        // projectver in pj_budget_his. The third is timesheet hours per resource type and
        // tasktype. beginTime and type are not read, so the hours are cumulative up to finishTime.
        StringBuilder sql = new StringBuilder();

        // 工时体计划的SQL

        // 类别查询
        String resourceTypeSql = "select 0 resourcetypeid from dual union all select resourcetypeid  from cfg_resourcetype where delflag=0 order by resourcetypeid ";

        // 取得人员预算工时
        String budgetSql = "select resourcestype resourcetypeid, sum(count) fplan "
                + " from pj_budget_his "
                + " where projectid=" + projectId
                + " and projectver=" + " (select max(projectver) from pj_budget_his where projectid=" + projectId + ")"
                + " group by resourcestype ";

        // 取得人员 工时实绩
        String hoursSql = "select nvl(u.resourcetypeid,0) resourcetypeid,a.tasktype,sum(b.manovertime)manovertime,  "
                + " (sum(b.manhour)+sum(b.manovertime)) factl,sum(b.manhour) ftime,sum(b.manovertime) fovertime  "
                + " from (select timesheetid,tasktype,userid from wk_timesheet where projectid=" + projectId + ") a "
                + " left outer join wk_timesheetdetail b on a.timesheetid=b.timesheetid "
                + " left join org_userinfo u on u.userid = a.userid "
                + " where b.timesheetdate <= to_date('" + finishTime + "','yyyy-MM-dd') "
                + " group by u.resourcetypeid,a.tasktype";

        // The type list is left-joined to budget and hours, so every type yields at least one row,
        // with 0 for missing figures. A type worked under several tasktypes yields one row per
        // tasktype, each repeating the type's budget. Users with no resource type count as type 0.
        // fdeviation is plan minus actual, where actual is manhour plus overtime: a budget of 40
        // with 36 hours and 6 overtime gives 40 - 42 = -2.
        sql.append("select ")
                .append(projectId)
                .append(" projectid,ot.resourcetypeid resourceid,")
                .append("nvl(bb.tasktype,0)activeid, ")
                .append("nvl(aa.fplan,0)fplan, ")
                .append(" nvl(bb.factl,0)factl,nvl(bb.ftime,0)ftime,nvl(bb.fovertime,0)fovertime,")
                .append("nvl(fplan,0)-nvl(factl,0) fdeviation from (")
                .append(resourceTypeSql).append(" ) ot left outer join (")    // 类别代码
                .append(budgetSql).append(") aa on ot.resourcetypeid=aa.resourcetypeid") // 人员预算(类别)
                .append(" left outer join( ")
                .append(hoursSql).append(" ) bb on ot.resourcetypeid=bb.resourcetypeid"); // 人员工时实绩(类别)

        return dbm.executeQueryVector3LowerCase(sql.toString());
    }

    /**
     * 取得当前周内对应项目的 问题
     *
     * @param beginTime
     * @param finishTime
     * @param projectId
     * @param type
     * @return
     * @throws Exception
     */
    private Vector selCurproblem(String beginTime, String finishTime, int projectId, int type) throws Exception {

        // Problems to report: those with flag 2 whose close date falls inside the range, plus
        // every problem whose flag is not 2. Under SQL comparison rules, a row with a null flag
        // matches neither test and is left out.
        StringBuilder sql = new StringBuilder();
        sql.append("select * from cdm_rpt_curproblem_view pmv")
                .append(" where ((to_date(pmv.CLOSEDATE,'yyyy-MM-dd') >= to_date('").append(beginTime)
                .append("','yyyy-MM-dd') and to_date(pmv.CLOSEDATE,'yyyy-MM-dd') <= to_date('").append(finishTime)
                .append("','yyyy-MM-dd') and pmv.flag = 2)  ")
                .append(" or pmv.flag != 2)");

        // The project filter is added outside the parenthesized date test, so it narrows both
        // cases.
        if (projectId > 0) {
            sql.append(" and projectid=").append(projectId);
        }

        return dbm.executeQueryVector3LowerCase(sql.toString());
    }

    /**
     * 取得当前周内对应项目的 风险
     *
     * @param beginTime
     * @param finishTime
     * @param projectId
     * @param type
     * @return
     * @throws Exception
     */
    private Vector selCurrisk(String beginTime, String finishTime, int projectId, int type) throws Exception {

        // Applies the same rule as selCurproblem to risks: flag 2 rows closed inside the range, or
        // any row with another non-null flag.
        StringBuilder sql = new StringBuilder();
        sql.append("select * from cdm_rpt_currisk_view pkv ")
                .append(" where ((to_date(pkv.CLOSEDATE,'yyyy-MM-dd') >= to_date('").append(beginTime)
                .append("','yyyy-MM-dd') and to_date(pkv.CLOSEDATE,'yyyy-MM-dd') <= to_date('").append(finishTime)
                .append("','yyyy-MM-dd') and pkv.flag = 2) ")
                .append(" or pkv.flag != 2)");

        if (projectId > 0) {
            sql.append(" and projectid=").append(projectId);
        }

        return dbm.executeQueryVector3LowerCase(sql.toString());
    }

    /**
     * 根据起始结束标识 取得当前项目的 里程碑信息
     *
     * @param beginTime
     * @param finishTime
     * @param projectId
     * @param type
     * @return
     * @throws Exception
     */
    private Vector selCurphase(String beginTime, String finishTime, int projectId, int type) throws Exception {

        // Returns milestone phases (phasetype 里程碑) from cdm_rpt_curphase_view together with
        // pj_phase.remark2. The dates and type are not applied, so all milestones of the chosen
        // projects are returned whatever the week.
        StringBuilder sql = new StringBuilder();

        sql.append(" select pv.*,pp.remark2 from cdm_rpt_curphase_view pv left join pj_phase pp on pv.phaseid=pp.phaseid  ");
        sql.append(" where 1=1 and pv.phasetype='里程碑' ");
         if(projectId > 0){
            sql.append(" and pv.projectid=").append(projectId);
        }

        return dbm.executeQueryVector3LowerCase(sql.toString());
    }

    /**
     * 根据起始结束标识 取得当前项目的 基本信息及进度
     *
     * @param finishTime
     * @param projectId
     * @param type
     * @return
     * @throws Exception
     */
    private Vector selProject(int projectId, String finishTime, int type) throws Exception {

        StringBuilder sql = null;
        StringBuilder joinSQL = null;
        sql = new StringBuilder();
        // The progress ratio jdb in the query below uses only the newest taskver of each project
        // and only its live leaf tasks (delflag 0, no live child in the same version). A leaf's full workload in days
        // is planduration / (hoursofday * 60), so with 8 hours a day a planduration of 2400 gives
        // 5. Tasks ending by finishTime count fully, and tasks starting after it count 0. A task
        // spanning finishTime counts the calendar days from its start through finishTime, plus
        // workflag 1 days and minus workflag 0 days from wbs_calendar over its whole planned span.
        // For example, a task started 3 days before finishTime with no calendar rows counts 4. jdb
        // is the sum of these values over the sum of full workloads.
        joinSQL = new StringBuilder();

        // 进度百分比
        String percentSql = " select projectid,sum(planworkloadcur)/sum(planworkloadall) jdb from ("
                + " select aa.projectid,bb.taskid,bb.planduration/(select hoursofday*60 from cfg_system) planworkloadall,"
                + "    case"
                + "       when trunc(bb.planenddate)<=to_date('" + finishTime + "','yyyy-MM-dd') then bb.planduration/(select hoursofday*60 from cfg_system) "
                + "    when trunc(bb.planstartdate)>to_date('" + finishTime + "','yyyy-MM-dd') then 0 "
                + "    when trunc(bb.planenddate)>to_date('" + finishTime + "','yyyy-MM-dd') then to_date('" + finishTime + "','yyyy-MM-dd')-trunc(bb.planstartdate)+1 "
                + "      +(select count(1) from wbs_calendar where projectid=bb.projectid and workflag=1 and delflag=0 and caldate between trunc(bb.planstartdate) and trunc(bb.planenddate)) "
                + "      -(select count(1) from wbs_calendar where projectid=bb.projectid and workflag=0 and delflag=0 and caldate between trunc(bb.planstartdate) and trunc(bb.planenddate)) "
                + "  else 0 end planworkloadcur "
                + "  from ( "
                + "   select * from(select row_number() over (partition by a.projectid order by a.taskver desc) lev, a.projectid,taskver from tk_baseinfo_his a) "
                + "   where lev=1 "
                + (projectId > 0 ? (" and projectid=" + projectId) : " ")
                + " ) aa left outer join tk_baseinfo_his bb on aa.projectid=bb.projectid and aa.taskver=bb.taskver "
                + " left outer join tk_baseinfo_his cc on bb.taskid=cc.parenttaskid and bb.taskver=cc.taskver and cc.delflag = 0 "
                + " where cc.taskid is null and bb.delflag = 0"
                + ") group by projectid";

        // Each project view row gets jdb from the query above and weekdesc from the
        // pj_weeksumarize row whose enddate equals finishTime. completepercent is turned from a 0
        // to 100 value into a fraction, with 0 when missing; for example, 75 becomes 0.75. A
        // project with no qualifying leaf task gets a null jdb.
        joinSQL.append(" select a.*,b.jdb,c.remark weekdesc,nvl(pp.completepercent,0)/100 completepercent from cdm_rpt_project_view a "
                + " left join pj_baseinfo pp on a.projectid=pp.projectid "
                + " left outer join (")
                .append(percentSql).append(") b on a.projectid=b.projectid ")
                .append(" left outer join pj_weeksumarize c on a.projectid=c.projectid and c.enddate=to_date('")
                .append(finishTime).append("','yyyy-MM-dd') ")
                .append(" left join pj_field pf on pf.itemid = a.projectid ")
                .append(" where 1=1 ");

        sql.append(joinSQL.toString());

        // Outer project filter. When projectId is above 0, percentSql also applies the same filter
        // internally.
        if (projectId > 0) {
            sql.append(" and a.projectid=").append(projectId);
        }

        return dbm.executeQueryVector3LowerCase(sql.toString());
    }

    /**
     * Writes change rows for the week id. Values are positional, so their order must follow the
     * cdm_rpt_change columns. Text and dates pass through sqlText, and ids are pasted as numbers.
     * A missing key throws NullPointerException from toString before the batch runs, so none of
     * the rows are written. A null or empty Vector still runs an empty batch followed by a commit.
     */
    private void insertChange(int iid, Vector phaseVector) throws Exception {
        List<String> sqlList = new ArrayList<String>();

        if (phaseVector != null && !"".equals(phaseVector) && phaseVector.size() > 0) {
            for (int i = 0; i < phaseVector.size(); i++) {
                Hashtable phaseTable = (Hashtable) phaseVector.get(i);

                StringBuilder sql = new StringBuilder();
                sql.append("insert into cdm_rpt_change values(")
                        .append(iid).append(",")
                        .append(phaseTable.get("projectid").toString()).append(",")
                        .append(phaseTable.get("changeid").toString()).append(",'")
                        .append(sqlText(phaseTable.get("changecode").toString())).append("','")
                        .append(sqlText(phaseTable.get("changename").toString())).append("','")
                        .append(sqlText(phaseTable.get("objtype").toString())).append("','")
                        .append(sqlText(phaseTable.get("owner").toString())).append("',")
                        .append("to_date('").append(sqlText(phaseTable.get("createdate").toString())).append("','yyyy-MM-dd'),'")
                        .append(sqlText(phaseTable.get("description").toString())).append("',")
                        .append("to_date('").append(sqlText(phaseTable.get("confirmdate").toString())).append("','yyyy-MM-dd')")
                        .append(")");

                sqlList.add(sql.toString());
            }
        }
        dbm.executeBatch(sqlList);
        dbm.commit();
    }

    /**
     * Same pattern for next-week tasks: ten positional values with no msg column, and fpercent
     * pasted unquoted as a number.
     */
    private void insertNexttask(int iid, Vector phaseVector) throws Exception {
        List<String> sqlList = new ArrayList<String>();

        if (phaseVector != null && !"".equals(phaseVector) && phaseVector.size() > 0) {
            for (int i = 0; i < phaseVector.size(); i++) {
                Hashtable phaseTable = (Hashtable) phaseVector.get(i);

                StringBuilder sql = new StringBuilder();
                sql.append("insert into cdm_rpt_nexttask values(")
                        .append(iid).append(",")
                        .append(phaseTable.get("projectid").toString()).append(",")
                        .append(phaseTable.get("taskid").toString()).append(",'")
                        .append(sqlText(phaseTable.get("slamp").toString())).append("',")
                        .append("to_date('").append(sqlText(phaseTable.get("forecaststartdate").toString())).append("','yyyy-MM-dd'),")
                        .append("to_date('").append(sqlText(phaseTable.get("forecastenddate").toString())).append("','yyyy-MM-dd'),")
                        .append(phaseTable.get("fpercent").toString()).append(",")
                        .append("to_date('").append(sqlText(phaseTable.get("dactbegin").toString())).append("','yyyy-MM-dd'),")
                        .append("to_date('").append(sqlText(phaseTable.get("dactend").toString())).append("','yyyy-MM-dd'),'")
                        .append(sqlText(phaseTable.get("sperson").toString())).append("'")
                        .append(")");

                sqlList.add(sql.toString());
            }
        }
        dbm.executeBatch(sqlList);
        dbm.commit();
    }

    /**
     * Current tasks take eleven values: the next-task set, but with fpercent quoted as text and
     * the latest message appended as msg.
     */
    private void insertCurtask(int iid, Vector phaseVector) throws Exception {
        List<String> sqlList = new ArrayList<String>();

        if (phaseVector != null && !"".equals(phaseVector) && phaseVector.size() > 0) {
            for (int i = 0; i < phaseVector.size(); i++) {
                Hashtable phaseTable = (Hashtable) phaseVector.get(i);

                StringBuilder sql = new StringBuilder();
                sql.append("insert into cdm_rpt_curtask values(")
                        .append(iid).append(",")
                        .append(phaseTable.get("projectid").toString()).append(",")
                        .append(phaseTable.get("taskid").toString()).append(",'")
                        .append(sqlText(phaseTable.get("slamp").toString())).append("',")
                        .append("to_date('").append(sqlText(phaseTable.get("forecaststartdate").toString())).append("','yyyy-MM-dd'),")
                        .append("to_date('").append(sqlText(phaseTable.get("forecastenddate").toString())).append("','yyyy-MM-dd'),'")
                        .append(sqlText(phaseTable.get("fpercent").toString())).append("',")
                        .append("to_date('").append(sqlText(phaseTable.get("dactbegin").toString())).append("','yyyy-MM-dd'),")
                        .append("to_date('").append(sqlText(phaseTable.get("dactend").toString())).append("','yyyy-MM-dd'),'")
                        .append(sqlText(phaseTable.get("sperson").toString())).append("','")
                        .append(sqlText(phaseTable.get("msg").toString())).append("'")
                        .append(")");

                sqlList.add(sql.toString());
            }
        }
        dbm.executeBatch(sqlList);
        dbm.commit();

    }

    /**
     * One row per resource type and task type from selCurhours. resourceid and activeid are pasted
     * as numbers, and the five hour figures as quoted text.
     */
    private void insertCurhours(int iid, Vector phaseVector) throws Exception {
        List<String> sqlList = new ArrayList<String>();

        if (phaseVector != null && !"".equals(phaseVector) && phaseVector.size() > 0) {
            for (int i = 0; i < phaseVector.size(); i++) {
                Hashtable phaseTable = (Hashtable) phaseVector.get(i);

                StringBuilder sql = new StringBuilder();
                sql.append("insert into cdm_rpt_hours values(")
                        .append(iid).append(",")
                        .append(phaseTable.get("projectid").toString()).append(",")
                        .append(phaseTable.get("resourceid").toString()).append(",")
                        .append(phaseTable.get("activeid").toString()).append(",'")
                        .append(sqlText(phaseTable.get("fplan").toString())).append("','")
                        .append(sqlText(phaseTable.get("factl").toString())).append("','")
                        .append(sqlText(phaseTable.get("ftime").toString())).append("','")
                        .append(sqlText(phaseTable.get("fovertime").toString())).append("','")
                        .append(sqlText(phaseTable.get("fdeviation").toString())).append("'")
                        .append(")");

                sqlList.add(sql.toString());
            }
        }
        dbm.executeBatch(sqlList);
        dbm.commit();

    }

    /**
     * Twelve positional values per problem. problemid is pasted as a number, and both dates go
     * through to_date in yyyy-MM-dd.
     */
    private void insertCurproblem(int iid, Vector phaseVector) throws Exception {
        List<String> sqlList = new ArrayList<String>();

        if (phaseVector != null && !"".equals(phaseVector) && phaseVector.size() > 0) {
            for (int i = 0; i < phaseVector.size(); i++) {
                Hashtable phaseTable = (Hashtable) phaseVector.get(i);

                StringBuilder sql = new StringBuilder();
                sql.append("insert into cdm_rpt_curproblem values(")
                        .append(iid).append(",")
                        .append(phaseTable.get("projectid").toString()).append(",")
                        .append(phaseTable.get("problemid").toString()).append(",'")
                        .append(sqlText(phaseTable.get("sdesc").toString())).append("',")
                        .append("to_date('").append(sqlText(phaseTable.get("ddate").toString())).append("','yyyy-MM-dd'),'")
                        .append(sqlText(phaseTable.get("stype").toString())).append("','")
                        .append(sqlText(phaseTable.get("measures").toString())).append("','")
                        .append(sqlText(phaseTable.get("sperson").toString())).append("','")
                        .append(sqlText(phaseTable.get("state").toString())).append("','")
                        .append(sqlText(phaseTable.get("yzjb").toString())).append("',")
                        .append("to_date('").append(sqlText(phaseTable.get("reqfinishdate").toString())).append("','yyyy-MM-dd')")
                        .append(",'").append(sqlText(phaseTable.get("remark").toString())).append("')");

                sqlList.add(sql.toString());
            }
        }
        dbm.executeBatch(sqlList);
        dbm.commit();
    }


    /**
     * Risk rows mirror problem rows, except that riskid is quoted as text and sphase and yzcd take
     * the places of ddate and yzjb.
     */
    private void insertCurrisk(int iid, Vector phaseVector) throws Exception {
        List<String> sqlList = new ArrayList<String>();

        if (phaseVector != null && !"".equals(phaseVector) && phaseVector.size() > 0) {
            for (int i = 0; i < phaseVector.size(); i++) {
                Hashtable phaseTable = (Hashtable) phaseVector.get(i);

                StringBuilder sql = new StringBuilder();
                sql.append("insert into cdm_rpt_currisk values(")
                        .append(iid).append(",")
                        .append(phaseTable.get("projectid").toString()).append(",'")
                        .append(sqlText(phaseTable.get("riskid").toString())).append("','")
                        .append(sqlText(phaseTable.get("sdesc").toString())).append("','")
                        .append(sqlText(phaseTable.get("sphase").toString())).append("','")
                        .append(sqlText(phaseTable.get("stype").toString())).append("','")
                        .append(sqlText(phaseTable.get("measures").toString())).append("','")
                        .append(sqlText(phaseTable.get("sperson").toString())).append("','")
                        .append(sqlText(phaseTable.get("state").toString())).append("','")
                        .append(sqlText(phaseTable.get("yzcd").toString())).append("',")
                        .append("to_date('").append(sqlText(phaseTable.get("reqfinishdate").toString())).append("','yyyy-MM-dd')")
                        .append(",'").append(sqlText(phaseTable.get("remark").toString())).append("')");

                sqlList.add(sql.toString());
            }
        }
        dbm.executeBatch(sqlList);
        dbm.commit();

    }


    /**
     * Thirteen positional values per milestone, ending with state and pj_phase.remark2.
     */
    private void insertCurphase(int iid, Vector phaseVector) throws Exception {
        List<String> sqlList = new ArrayList<String>();

        if (phaseVector != null && !"".equals(phaseVector) && phaseVector.size() > 0) {
            for (int i = 0; i < phaseVector.size(); i++) {
                Hashtable phaseTable = (Hashtable) phaseVector.get(i);

                StringBuilder sql = new StringBuilder();
                sql.append("insert into cdm_rpt_curphase values(");
                sql.append(iid).append(",");
                sql.append(phaseTable.get("projectid").toString()).append(",");
                sql.append(phaseTable.get("phaseid").toString()).append(",'");
                sql.append(sqlText(phaseTable.get("slamp").toString())).append("','");
                sql.append(sqlText(phaseTable.get("slampvalue").toString())).append("','");
                sql.append(sqlText(phaseTable.get("phasename").toString())).append("','");
                sql.append(sqlText(phaseTable.get("phasetype").toString())).append("',");
                // These three values go to sqlText as objects without toString, while daclend and
                // the text fields call toString first.
                sql.append("to_date('").append(sqlText(phaseTable.get("forecaststartdate"))).append("','yyyy-MM-dd'),");
                sql.append("to_date('").append(sqlText(phaseTable.get("forecastenddate"))).append("','yyyy-MM-dd'),");
                sql.append("to_date('").append(sqlText(phaseTable.get("daclbegin"))).append("','yyyy-MM-dd'),");
                sql.append("to_date('").append(sqlText(phaseTable.get("daclend").toString())).append("','yyyy-MM-dd'),");

                sql.append("'" + sqlText(phaseTable.get("state").toString())).append("','").append(sqlText(phaseTable.get("remark2").toString())).append("'");

                sql.append(")");
                sqlList.add(sql.toString());
            }
        }
        dbm.executeBatch(sqlList);
        dbm.commit();
    }

    /**
     * 插入项目基本信息数据
     *
     * @param phaseVector 项目所有相关信息
     * @param type        周报生成类型 0：自动生成 1：手动生成
     */
    private void insertProject(int iid, Vector phaseVector, int type, String timeStart) throws Exception {
        // The model passed in as type sets the label stored in the last column: 定时 for 0, 手动 for
        // anything else.
        String projectType = "";
        if (0 == type) {
            projectType = "定时";
        } else {
            projectType = "手动";
        }

        List<String> sqlList = new ArrayList<String>();

        if (phaseVector != null && !"".equals(phaseVector) && phaseVector.size() > 0) {
            for (int i = 0; i < phaseVector.size(); i++) {
                Hashtable phaseTable = (Hashtable) phaseVector.get(i);

                StringBuilder sql = new StringBuilder();
                // Twenty-three positional values per project, with sysdate stored right after the
                // planned end date. The second-to-last value is a scalar subquery that reads the
                // pj_weeksumarize remark whose startdate equals timeStart, whereas selProject's
                // weekdesc matched on enddate.
                sql.append("insert into cdm_rpt_project values(")
                        .append(iid).append(",")
                        .append(phaseTable.get("projectid").toString()).append(",'")
                        .append(sqlText(phaseTable.get("projectcode").toString())).append("','")
                        .append(sqlText(phaseTable.get("projectname").toString())).append("',")
                        .append(phaseTable.get("departmentid").toString()).append(",'")
                        .append(sqlText(phaseTable.get("departmentname").toString())).append("','")
                        .append(sqlText(phaseTable.get("dptsequencekey").toString())).append("','")
                        .append(sqlText(phaseTable.get("sstage").toString())).append("','")
                        .append(sqlText(phaseTable.get("sstate").toString())).append("','")
                        .append(sqlText(phaseTable.get("slamp1").toString())).append("','")
                        .append(sqlText(phaseTable.get("slamp2").toString())).append("','")
                        .append(sqlText(phaseTable.get("slamp3").toString())).append("','")
                        .append(sqlText(phaseTable.get("slamp4").toString())).append("',")
                        .append("to_date('").append(sqlText(phaseTable.get("dplanbegin").toString())).append("','yyyy-MM-dd'),")
                        .append("to_date('").append(sqlText(phaseTable.get("dplanend").toString())).append("','yyyy-MM-dd'),")
                        .append("sysdate").append(",")
                        .append("to_date('").append(sqlText(phaseTable.get("dactbegin").toString())).append("','yyyy-MM-dd'),")
                        .append("to_date('").append(sqlText(phaseTable.get("dfstend").toString())).append("','yyyy-MM-dd'),'")
                        .append(sqlText(phaseTable.get("pmname").toString())).append("','")
                        .append(sqlText(phaseTable.get("jdb"))).append("','")
                        .append(sqlText(phaseTable.get("completepercent").toString()))
                        .append("',").append("(select remark from pj_weeksumarize where projectid=" + phaseTable.get("projectid").toString() + " and startdate=to_date('" + sqlText(timeStart) + "','yyyy-MM-dd'))")
                        .append(",'").append(projectType).append("')");

                sqlList.add(sql.toString());
            }
        }
        dbm.executeBatch(sqlList);
        dbm.commit();
    }

    /**
     * 取得某个项目的 计划进度百分比
     *
     * @param projectid
     * @return
     * @throws Exception
     */
    private String getPlanPercent(String projectid) throws Exception {
        // Ratio of working days elapsed to planned working days, summed over all tasks of one
        // project in cdm_rpt_project_task_view. Returns an empty string when the view has no rows,
        // and 0 when the planned total is 0.
        String strReturn = "";

        int leftsum = 0;
        int sum = 0;

        StringBuilder sb = new StringBuilder();
        sb.append("select * from cdm_rpt_project_task_view w where w.projectid = " + projectid);
        Vector list = dbm.executeQueryVector3LowerCase(sb.toString());

        if (list != null && !"".equals(list) && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                Hashtable hash = (Hashtable) list.get(i);

                String plstart = (String) hash.get("planstartdate");
                String acttart = (String) hash.get("enddate");
                String plend = (String) hash.get("planenddate");

                // For each task, counts working days from the planned start to enddate and from
                // the planned start to the planned end. Each count is its own getWorkDay query, so
                // a project with n tasks costs 2n queries.
                int leftday = getWorkDay(plstart, acttart);
                int sumday = getWorkDay(plstart, plend);

                leftsum += leftday;
                sum += sumday;
            }

            // The pattern #.0000 keeps four decimals and drops a zero integer part: 3 of 10 days
            // gives .3000, and 10 of 10 gives 1.0000.
            DecimalFormat df = new DecimalFormat("#.0000");
            if (0 == sum) {
                strReturn = "0";
            } else {
                strReturn = df.format((double) leftsum / sum); // 全项目已经计划的天数 / 全项目总计划天数
            }
        }

        return strReturn;
    }

    /**
     * 取得当前时间范围内的工作日
     *
     * @param valueA
     * @param valueB
     * @return
     * @throws Exception
     */
    private int getWorkDay(String valueA, String valueB) throws Exception {
        // Counts working days from valueA to valueB inclusive with a single query; both strings
        // must be yyyy-MM-dd.
        int nReturn = 0;

        valueA = sqlText(valueA);
        valueB = sqlText(valueB);

        StringBuilder sb = new StringBuilder();

        // connect by level lists every date in the range, valueB - valueA + 1 of them (7 from a
        // Monday through the next Sunday). Dates whose to_char 'd' value is 1 or 7 are dropped;
        // that numbering follows the session territory setting. Calendar dates with workflag 1 are
        // added and dates with workflag 0 removed, and the outer bounds keep only dates inside the
        // range.
        sb.append(" select count(1) from (")
                .append(" select dt_time ")
                .append(" from (select to_date('").append(valueA).append("','yyyy-MM-dd') + level - 1  dt_time")
                .append(" from dual connect by level <= to_date('").append(valueB).append("','yyyy-MM-dd') - to_date('").append(valueA).append("','yyyy-MM-dd') + 1")
                .append(" )")
                .append(" where to_char(dt_time,'d') not in ('1','7')")
                .append(" union all ")
                .append(" select caldate from v_zrpoc_calendar where workflag=1")
                .append(" ) where dt_time not in (select caldate from v_zrpoc_calendar where workflag=0)")
                .append(" and dt_time >= to_date('").append(valueA).append("','yyyy-MM-dd') and dt_time <= to_date('").append(valueB).append("','yyyy-MM-dd')");

        nReturn = dbm.executeQueryInt(sb.toString());

        return nReturn;
    }

    private int insertWeeks(String beginTime, String finishTime, int iid, int type)
            throws Exception {

        // Values in order: the iid, the generation type as a quoted string, sysdate as the
        // creation time, and the two range bounds as dates.
        StringBuilder sql = new StringBuilder();
        sql.append("insert into cdm_rpt_weeks values(")
                .append(iid) // iid
                .append(",")
                .append("'" + type + "',") // type
                .append("sysdate") // sjdate
                .append(",")
                .append("to_date('").append(beginTime).append("','yyyy-MM-dd'),")
                .append("to_date('").append(finishTime).append("','yyyy-MM-dd'))");

        dbm.insert(sql.toString());

        // Returns the id it was given; no id is generated here.
        return iid;
    }

    /**
     * 将值转为SQL字符串字面量内容（单引号加倍）
     *
     * @param value
     * @return
     */
    private static String sqlText(Object value) {
        // Doubles each single quote so the value can sit inside a SQL string literal; for example,
        // a'b becomes a''b. null returns null, which StringBuilder.append writes out as the text
        // null.
        return value == null ? null : value.toString().replace("'", "''");
    }

    /**
     * 获取当前周一
     *
     * @return
     */
    public String getMondayOfThisWeek() {
        Calendar c = Calendar.getInstance();
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7. Subtracting 1 and mapping 0 to 7 gives
        // Monday 1 through Sunday 7, so every helper here treats weeks as running Monday to
        // Sunday.
        int day_of_week = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (day_of_week == 0) {
            day_of_week = 7;
        }
        // Moves back d - 1 days: on a Wednesday (3) that is 2 days back to Monday, and on a Sunday
        // (7) it is 6 days back to the Monday of the week that Sunday ends.
        c.add(Calendar.DATE, -day_of_week + 1);

        // The time of day taken from getInstance stays in the Calendar, but the pattern prints
        // only the date, in the default time zone.
        SimpleDateFormat SimpleFormat = new SimpleDateFormat("yyyy-MM-dd");

        return SimpleFormat.format(c.getTime()); // 获取该周第一天
    }

    /**
     * 获取当前周日
     *
     * @return
     */
    public String getSundayOfThisWeek() {
        Calendar c = Calendar.getInstance();
        int day_of_week = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (day_of_week == 0) {
            day_of_week = 7;
        }
        // Moves forward 7 - d days: a Wednesday goes 4 days ahead, and a Sunday stays put.
        c.add(Calendar.DATE, -day_of_week + 7);

        SimpleDateFormat SimpleFormat = new SimpleDateFormat("yyyy-MM-dd");

        return SimpleFormat.format(c.getTime()); // 获取该周最后一天
    }

    /**
     * 获取上周的周一
     *
     * @return
     */
    public String getMondayOfPreWeek() {
        Calendar c = Calendar.getInstance();
        int day_of_week = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (day_of_week == 0) {
            day_of_week = 7;
        }
        // Monday of the previous week: a Wednesday moves 3 + 7 - 1 = 9 days back.
        c.add(Calendar.DATE, -day_of_week - 7 + 1);

        SimpleDateFormat SimpleFormat = new SimpleDateFormat("yyyy-MM-dd");

        return SimpleFormat.format(c.getTime()); // 获取该周第一天
    }

    /**
     * 获取上周的周日
     *
     * @return
     */
    public String getSundayOfPreWeek() {
        Calendar c = Calendar.getInstance();
        int day_of_week = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (day_of_week == 0) {
            day_of_week = 7;
        }
        // The Sunday just before this week's Monday: a Wednesday moves 3 days back, and a Sunday
        // moves 7.
        c.add(Calendar.DATE, -day_of_week);

        SimpleDateFormat SimpleFormat = new SimpleDateFormat("yyyy-MM-dd");

        return SimpleFormat.format(c.getTime()); // 获取该周最后一天
    }

    /**
     * 获取下周的周一
     *
     * @return
     */
    public String getMondayOfNextWeek() {
        Calendar c = Calendar.getInstance();
        int day_of_week = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (day_of_week == 0) {
            day_of_week = 7;
        }
        // Moves 8 - d days ahead to the following Monday: a Wednesday moves 5 days, and a Sunday
        // moves 1.
        c.add(Calendar.DATE, -day_of_week + 8);

        SimpleDateFormat SimpleFormat = new SimpleDateFormat("yyyy-MM-dd");

        return SimpleFormat.format(c.getTime()); // 获取该周第一天
    }

    /**
     * 获取下周的周日
     *
     * @return
     */
    public String getSundayOfNextWeek() {
        Calendar c = Calendar.getInstance();
        int day_of_week = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (day_of_week == 0) {
            day_of_week = 7;
        }
        // Moves 14 - d days ahead: a Wednesday moves 11 days, to the Sunday after this week's
        // Sunday.
        c.add(Calendar.DATE, -day_of_week + 14);

        SimpleDateFormat SimpleFormat = new SimpleDateFormat("yyyy-MM-dd");

        return SimpleFormat.format(c.getTime()); // 获取该周最后一天
    }

    /**
     * 获取下下周的周日
     *
     * @return
     */
    public String getSundayOfNextNextWeek() {
        Calendar c = Calendar.getInstance();
        int day_of_week = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (day_of_week == 0) {
            day_of_week = 7;
        }
        // Moves 21 - d days ahead: a Wednesday moves 18 days, two Sundays past this week's Sunday.
        c.add(Calendar.DATE, -day_of_week + 21);

        SimpleDateFormat SimpleFormat = new SimpleDateFormat("yyyy-MM-dd");

        return SimpleFormat.format(c.getTime()); // 获取该周最后一天
    }

    /**
     * 获取下周的周一(手动使用)
     *
     * @return
     * @throws ParseException
     */
    public String getMondayOfNextWeek(String workDay) throws ParseException {
        // Manual variant: applies the same offset as the no-argument version, but from the parsed
        // workDay. An empty or malformed string throws ParseException.
        SimpleDateFormat SimpleFormat = new SimpleDateFormat("yyyy-MM-dd");

        Calendar c = Calendar.getInstance();
        // setTime replaces the current instant with the start of workDay in the default time zone,
        // so the week is counted from that date.
        c.setTime(SimpleFormat.parse(workDay));// 指定一个时间

        int day_of_week = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (day_of_week == 0) {
            day_of_week = 7;
        }
        c.add(Calendar.DATE, -day_of_week + 8);

        return SimpleFormat.format(c.getTime()); // 获取该周第一天
    }

    /**
     * 获取下周的周日(手动使用)
     *
     * @return
     * @throws ParseException
     */
    public String getSundayOfNextWeek(String workDay) throws ParseException {
        SimpleDateFormat SimpleFormat = new SimpleDateFormat("yyyy-MM-dd");

        Calendar c = Calendar.getInstance();
        c.setTime(SimpleFormat.parse(workDay)); // 指定一个时间

        int day_of_week = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (day_of_week == 0) {
            day_of_week = 7;
        }
        // From a Sunday workDay (d = 7), 14 - 7 moves 7 days to the next Sunday.
        c.add(Calendar.DATE, -day_of_week + 14);

        return SimpleFormat.format(c.getTime()); // 获取该周最后一天
    }

    /**
     * 获取下下周的周日(手动使用)
     *
     * @return
     * @throws ParseException
     */
    public String getSundayOfNextNextWeek(String workDay)
            throws ParseException {
        SimpleDateFormat SimpleFormat = new SimpleDateFormat("yyyy-MM-dd");

        Calendar c = Calendar.getInstance();
        c.setTime(SimpleFormat.parse(workDay)); // 指定一个时间

        int day_of_week = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (day_of_week == 0) {
            day_of_week = 7;
        }
        // From a Sunday workDay, 21 - 7 moves 14 days; from a Friday (5), it moves 16.
        c.add(Calendar.DATE, -day_of_week + 21);

        return SimpleFormat.format(c.getTime()); // 获取该周最后一天
    }
}
