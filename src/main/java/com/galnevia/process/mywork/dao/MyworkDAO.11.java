package com.galnevia.process.mywork.dao;
import com.galnevia.business.configmanager.SystemConfig;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.mywork.vo.MyTaskVO;
import com.galnevia.process.wbs.task.ExactWBS;
import com.galnevia.process.wbs.task.VPWBSTimesheet;
import com.galnevia.process.wbs.task.vo.TaskInfoVO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class MyworkDAO {
    private ILogger log = LoggerManager.getInstance().create(MyworkDAO.class.getName());

    private DBManager dbm = null;

    public void sumTimesheet(long projectid) throws Exception {
        VPWBSTimesheet timesheet;
        StringBuffer sb;
        List assignlist;
        Hashtable item;
        String props;
        StringBuffer querysb;
        List list = new ArrayList();
        // 获取已提交并已审批的任务分配
        timesheet = new VPWBSTimesheet();
        sb = new StringBuffer();
        sb.append("select ta.* from tk_assignment ta where ta.projectid=").append(projectid);
        sb.append(" and ta.submitstatus=1 and ta.approvalstatus=1 ");
        sb.append(" order by ta.taskid, ta.userid");

        assignlist = dbm.executeQueryVector3(sb.toString());
        for (int i = 0; i < assignlist.size(); i++) {
            item = (Hashtable) assignlist.get(i);
            timesheet.addAssignInfo((String) item.get("TASKID"), (String) item.get("USERID"),
                    DateUtil.convertStringToDate((String) item.get("PLANSTARTDATE")),
                    DateUtil.convertStringToDate((String) item.get("PLANENDDATE")),
                    Double.parseDouble((String) item.get("WORKINBUDGET")) / 60.0);
        }

        props = "b.MANHOUR"; // 可选(b.MANHOUR+b.MANOVERTIME)
        String paravalue = dbm.executeQueryString(
                "select PARAVALUE from CFG_DICTIONARYPARA where PARAID=801111");
        if (Boolean.valueOf(paravalue).booleanValue()) {// 系统参数：加班时间参加工时累加值
            props = "b.MANHOUR+b.MANOVERTIME";
        }

        querysb = new StringBuffer();
        querysb.append(
                "select a.taskid, a.userid, a.acompletepercent, a.aforecastfinish FINISH, a.aforecastremainwork REMAINWORK");
        querysb.append(
                ", (select min(b.timesheetdate)  from wk_timesheetdetail b where b.timesheetid = a.timesheetid and (b.manhour <> 0 or b.manovertime <> 0) and b.approvalstate=1) STARTDATE");
        querysb.append(
                ", (select max(b.timesheetdate)  from wk_timesheetdetail b where b.timesheetid = a.timesheetid and (b.manhour <> 0 or b.manovertime <> 0) and b.approvalstate=1) ENDDATE");
        querysb.append(", (select sum(" + props + ")  from wk_timesheetdetail b where b.timesheetid = a.timesheetid "
                + "and b.approvalstate=1 ) WORK1");
        querysb.append(" from wk_timesheet a where projectid=").append(projectid);
        querysb.append(
                " and exists (select timesheetid from wk_timesheetdetail wtd where wtd.timesheetid = a.timesheetid and wtd.submitstate=1 and wtd.approvalstate=1) ");

        querysb.append(" order by taskid, userid, timestartdate");

        List timesheetlist = dbm.executeQueryVector3(querysb.toString());
        for (int i = 0; i < timesheetlist.size(); i++) {
            item = (Hashtable) timesheetlist.get(i);
            if (Double.parseDouble((String) item.get("ACOMPLETEPERCENT")) >= 100) {
                timesheet.addTimesheetInfo((String) item.get("TASKID"), (String) item.get("USERID"),
                        DateUtil.convertStringToDate((String) item.get("STARTDATE")),
                        DateUtil.convertStringToDate((String) item.get("ENDDATE")),
                        Double.parseDouble((String) item.get("WORK1")),
                        Double.parseDouble((String) item.get("ACOMPLETEPERCENT")),
                        Double.parseDouble((String) item.get("REMAINWORK")));
            } else {
                timesheet.addTimesheetInfo((String) item.get("TASKID"), (String) item.get("USERID"),
                        DateUtil.convertStringToDate((String) item.get("STARTDATE")),
                        DateUtil.convertStringToDate((String) item.get("FINISH")),
                        Double.parseDouble((String) item.get("WORK1")),
                        Double.parseDouble((String) item.get("ACOMPLETEPERCENT")),
                        Double.parseDouble((String) item.get("REMAINWORK")));
            }
        }

        list.add("delete from tk_forcast where projectid=" + projectid);

        // 汇总项目下有已审批工时的任务
        sb = new StringBuffer();
        sb.append(
                "select tb.taskid from tk_baseinfo tb where tb.delflag = 0 and tb.timesheetflag = 0 and tb.projectid=")
                .append(projectid);
        sb.append(
                " and exists (select a.timesheetid from wk_timesheetdetail wtd, wk_timesheet a where a.projectid=tb.projectid and a.taskid = tb.taskid and wtd.timesheetid = a.timesheetid and wtd.submitstate=1 and wtd.approvalstate=1) ");
        List v1 = dbm.executeQueryVector3(sb.toString());
        for (int i = 0; i < v1.size(); i++) {
            String taskid = ((Hashtable) v1.get(i)).get("TASKID").toString();
            timesheet.getTimesheet(taskid);
            Date startdate = timesheet.getActualStartdate(taskid, null);
            Date finishdate = timesheet.getPlanEnddate(taskid, null);
            double worktime = timesheet.getActualWork(taskid, "0");
            double remainwork = timesheet.getRemainwork(taskid, "0");
            double compPer = timesheet.getCompletePercent(taskid, "0");
            sb = new StringBuffer();
            sb.append(
                    "insert into tk_forcast(projectid, taskid, startdate, finishdate, worktime, remainwork, completepercent)");
            sb.append(" values(");
            sb.append(projectid).append(",").append(taskid).append(",'")
                    .append(DateUtil.convertDateToString2(startdate)).append("'").append(",'")
                    .append(DateUtil.convertDateToString2(finishdate)).append("'").append(",").append(worktime)
                    .append(",").append(remainwork).append(",").append(compPer);
            sb.append(")");
            list.add(sb.toString());
        }
        dbm.executeBatch(list);
    }

    /**
     * 我的工作 获取任务的上级任务、计划日期、分配的工时、本周工时、累计报工工时
     *
     * @param assginuserid
     * @param week_start
     * @param week_end
     * @param projectid
     * @param taskid
     * @param timesheetid
     * @return
     * @throws Exception
     */
    public String getTaskTimeSheetInfo(int assginuserid, String week_start, String week_end, String projectid,
            String taskid, String timesheetid) throws Exception {
        String result = "";
        StringBuffer sb = new StringBuffer();
        /* 要预览的任务分配工时总和 */
        double assign_work = 0;
        /* 要预览的任务 本周 具体个人分配工时和 */
        double currweek_work = 0;
        /* 要预览的任务 该时段内 具体个人已报工时 */
        double worltime = 0;
        // 本工单
        String thistask = "";
        String timeinfor = "";
        String planstartdate = "";
        String planenddate = "";

        String props = "wtd.MANHOUR";// 可选(wtd.MANHOUR+wtd.MANOVERTIME)
        String paravalue = dbm.executeQueryString(
                "select PARAVALUE from CFG_DICTIONARYPARA where PARAID=801111");
        if (Boolean.valueOf(paravalue).booleanValue()) {// 系统参数：加班时间参加工时累加值
            props = "wtd.MANHOUR+wtd.MANOVERTIME";
        }

        long taskidValue = Long.parseLong(taskid);
        String sql = "select sum(tt.planworkload)/60 from tk_timephaseddata tt where userid=" + assginuserid
                + " and taskid=" + taskidValue;
        /* 要预览的任务分配工时总和 */
        assign_work = dbm.executeQueryDouble(sql);

        sql = "select sum(tt.planworkload)/60 from tk_timephaseddata tt where userid=" + assginuserid
                + " and taskid=" + taskidValue + " and tt.taskdate<=" + DateUtil.convertDate(week_end)
                + " and tt.taskdate>=" + DateUtil.convertDate(week_start);
        /* 要预览的任务 本周 具体个人分配工时和 */
        currweek_work = dbm.executeQueryDouble(sql);

        // 要预览的任务 该时段内 具体个人已报工时
        sb.append("select sum(").append(props).append(") as sumwt from wk_timesheetdetail wtd where ")
                .append(" timesheetid=").append(timesheetid == null ? null : Long.valueOf(timesheetid.trim()));
        sb.append(" and wtd.timesheetdate<=").append(DateUtil.convertDate(week_end)).append(" and wtd.timesheetdate>=")
                .append(DateUtil.convertDate(week_start));
        worltime = dbm.executeQueryDouble(sb.toString());
        // 按具体天统计个人分配的工时
        ExactWBS wbs = new ExactWBS(dbm);
        HashMap taskids = new HashMap();
        HashMap projectids = new HashMap();
        taskids.put(new Long(taskid), new Long(taskid));
        projectids.put(new Long(projectid), new Long(projectid));
        wbs.getTaskWorks(taskids, projectids);
        TaskInfoVO tivo = wbs.getUserTaskWork(assginuserid, Long.parseLong(taskid),
                DateUtil.convertStringToDate((week_end) + " 00:00:00"));
        if (tivo != null) {
            assign_work = Math.round(tivo.planWorkload);
            currweek_work = Math.round(tivo.actualWorkload);
        }
        sql = "select parenttaskid from tk_baseinfo where delflag=0" + " and taskID=" + taskidValue;
        int t = dbm.executeQueryInt(sql);
        sql = "select '('||wbscode||')'||taskname from tk_baseinfo where delflag=0" + " and taskID=" + t;
        String s = dbm.executeQueryString(sql);
        sql = "select parenttaskid from tk_baseinfo where delflag=0" + " and taskID=" + t;
        int t1 = dbm.executeQueryInt(sql);
        String s1 = "";
        if (t1 != 0) {
            sql = "select '('||wbscode||')'||taskname from tk_baseinfo where delflag=0" + " and taskid=" + t1;
            s1 = dbm.executeQueryString(sql);
        }
        if (s1 != null && !s1.equals("")) {
            result = result + "<div>" + "上上级任务:" + s1 + "</div>";
        }
        if (s != null && !s.equals("")) {
            result = result + "<div>" + "上级任务:" + s + "</div>";
        }

        sql = "select wbscode,taskname,planstartdate,planenddate from tk_baseinfo where taskid=" + taskidValue;
        Vector vtask = (Vector) dbm.executeQueryVector3(sql);
        for (int i = 0; i < vtask.size(); i++) {
            Hashtable item = (Hashtable) vtask.get(i);
            planstartdate = DateUtil.getDateTime("yyyy-MM-dd",
                    DateUtil.convertStringToDate((String) item.get("PLANSTARTDATE")));
            planenddate = DateUtil.getDateTime("yyyy-MM-dd",
                    DateUtil.convertStringToDate((String) item.get("PLANENDDATE")));
            String wbscode = (String) item.get("WBSCODE");
            String taskname = (String) item.get("TASKNAME");
            thistask = result + "<div>" + "本任务:" + "(" + wbscode + ")" + taskname + "</div>";
            timeinfor = thistask + "<div>" + "计划开始:" + planstartdate + "</div>";
            result = timeinfor + "<div>" + "计划结束:" + planenddate + "</div>";
        }
        timeinfor = result + "<div>" + "分配工时:" + assign_work + "</div>"; // 按天记录个人分配

        timeinfor = timeinfor + "<div>" + "本周工时:" + currweek_work + "</div>";
        timeinfor = timeinfor + "<div>" + "累计报工工时:" + worltime + "</div>";
        return timeinfor;
    }

    private ArrayList getMyProjectTimeSheetList(int assginuserid, String beginDate, String endDate,
            boolean isForAll, String managerprojectids) throws SQLException {
        ArrayList listTemp = new ArrayList();
        ArrayList listInner = new ArrayList();

        new DateUtil();
        StringBuffer sbUserhistory = new StringBuffer();
        sbUserhistory.append(
                "select A.approvalstatus, A.ismatch, C.isselfmanage, B.projectid, B.projectname, B.planstartdate, B.planenddate, B.description, B.isopitem, A.planstartdate as pjassSta, A.planenddate as pjassEnd,B.timesheetmode,B.tracktype effortmode");
        sbUserhistory
                // 项目经理
                .append(",(select ou.username from PJ_PROJECTACCESS pp,org_userinfo ou where roleid in (select roleid from org_role where PRINCIPAL=1 and delflag=0) and ou.userid=pp.userid and projectid=B.projectid and rownum=1) priname");
        sbUserhistory // 父项目.
                .append(",(select projectname from pj_baseinfo where delflag=0 and projectid=b.parentprojectid) parentname");
        // 项目编码
        sbUserhistory.append(",B.projectcode");
        sbUserhistory.append(" from pj_assignment  A, pj_baseinfo  B, org_userinfo  C");
        sbUserhistory.append(" where A.userid = " + assginuserid + " and A.approvalstatus not in (0,2,4)");
        sbUserhistory.append(" and C.userid = A.userid ");
        sbUserhistory.append(" and (B.projectid = A.projectid");
        sbUserhistory.append(" or B.parentprojectid = A.projectid)");
        sbUserhistory.append(" and B.resourcesubstatus = 1");

        if (!isForAll) {
            sbUserhistory.append(" and (");
            sbUserhistory.append("B.planstartdate <= " + DateUtil.convertDate(endDate) + " and B.planenddate >= "
                    + DateUtil.convertDate(beginDate) + "");
            sbUserhistory.append(")");
        }
        sbUserhistory.append(" and B.projectid not in  (" + managerprojectids + ")");// 排除管理的项目
        sbUserhistory.append(" and B.timesheetmode in  (1,2,4)");
        log.debug(sbUserhistory);

        ResultSet rsHistoryTask = null;
        try {
            rsHistoryTask = dbm.read(sbUserhistory.toString());
            while (rsHistoryTask.next()) {
                MyTaskVO obj = new MyTaskVO();

                // 按 approvalstatus、ismatch、isselfmanage 确定状态
                if (rsHistoryTask.getInt(1) == 2 && rsHistoryTask.getInt(2) == 1 && rsHistoryTask.getInt(3) == 1) {
                    obj.status = 0;
                } else if (rsHistoryTask.getInt(1) == 3 && rsHistoryTask.getInt(2) == 1 && rsHistoryTask.getInt(3) == 1) {
                    obj.status = 2;
                } else if (rsHistoryTask.getInt(1) == 2 || rsHistoryTask.getInt(1) == 4
                        || rsHistoryTask.getInt(1) == 0) {
                    obj.status = -1; // 隐藏
                } else {
                    obj.status = 1;
                }
                obj.projectid = rsHistoryTask.getLong(4);
                obj.planstartdate = rsHistoryTask.getDate(6);
                obj.planenddate = rsHistoryTask.getDate(7);
                obj.description = rsHistoryTask.getString(8) == null ? "" : rsHistoryTask.getString(8);
                obj.projecttype = rsHistoryTask.getInt(9);
                obj.principal = rsHistoryTask.getString("priname");
                obj.parentprojectname = rsHistoryTask.getString("parentname");
                obj.pjname = rsHistoryTask.getString("projectname");
                obj.projectcode = rsHistoryTask.getString("projectcode");

                int effortmode = rsHistoryTask.getInt("effortmode"); // 项目上的消包基准
                // 项目的填报方式
                int timesheetmode = rsHistoryTask.getInt("timesheetmode");
                if (timesheetmode == 2 && effortmode == 2) {
                    obj.projectname = rsHistoryTask.getString(5)
                            + "(" + SystemConfig.getMsg("baogongdaorenwu") + "," + SystemConfig.getMsg("自动跟踪") + ")";
                } else if (timesheetmode == 2 && effortmode != 2) {
                    obj.projectname = rsHistoryTask.getString(5)
                            + "(" + SystemConfig.getMsg("baogongdaorenwu") + "," + SystemConfig.getMsg("手动跟踪") + ")";
                } else if (timesheetmode == 1) {
                    obj.projectname = rsHistoryTask.getString(5) + "(" + SystemConfig.getMsg("报工到项目") + ")";
                } else if (timesheetmode == 4 && effortmode == 2) {
                    obj.projectname = rsHistoryTask.getString(5)
                            + "(" + SystemConfig.getMsg("报工到项目和任务") + "," + SystemConfig.getMsg("自动跟踪") + ")";
                } else if (timesheetmode == 4 && effortmode != 2) {
                    obj.projectname = rsHistoryTask.getString(5)
                            + "(" + SystemConfig.getMsg("报工到项目和任务") + "," + SystemConfig.getMsg("手动跟踪") + ")";
                } else {
                    obj.projectname = rsHistoryTask.getString(5);
                }
                obj.setAssignPlanStartDate(rsHistoryTask.getDate("pjassSta"));
                obj.setAssignPlanEndDate(rsHistoryTask.getDate("pjassEnd"));
                obj.setTimesheetmode(timesheetmode);
                obj.setEffortmode(effortmode);
                if (obj.status != -1) {
                    if (!listInner.contains(String.valueOf(obj.projectid))) {
                        listTemp.add(obj);
                        listInner.add(String.valueOf(obj.projectid));
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        rsHistoryTask.close();
        return listTemp;
    }

}
