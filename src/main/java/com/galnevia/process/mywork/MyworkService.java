/*
 * Dispatches commands for timesheets, work logs and resource requests by the command's action
 * name. It maps the request's data map onto MyworkDAO, QueryWorkDAO or direct SQL on the inherited
 * dbm, and packs each result into a CommandResponse data map. Most branches follow one pattern:
 * read typed values from the map, call one DAO method, then set either a success message or a fail
 * flag with a matching message. The approval branches build SQL by hand, quoting text through
 * escapeSql and toSqlInList, and recompute a parent timesheet's state from its per-day detail
 * rows. Any exception inside the dispatch becomes a failed response that carries its message.
 */
package com.galnevia.process.mywork;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.mywork.dao.MyworkAddonDAO;
import com.galnevia.process.mywork.dao.MyworkDAO;
import com.galnevia.process.mywork.dao.QueryWorkDAO;
import com.galnevia.process.mywork.vo.MyApprovalTimesheetVO;
import com.galnevia.process.mywork.vo.MyProjectTimesheetVO;
import com.galnevia.process.mywork.vo.MyTaskTimesheetVO;
import com.galnevia.process.mywork.vo.MyTimesheetVO;
import com.galnevia.process.share.dao.CharacDAO;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;
import com.galnevia.process.wbs.task.TaskManager;
import com.galnevia.process.wbs.task.dao.TaskManageDAO;
import com.galnevia.process.wbs.task.vo.TaskInfoVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class MyworkService extends AbstractService {

    /**
     * One logger is shared by all instances. Branches log the user id, the action name and key
     * parameters, and some also log elapsed milliseconds.
     */
    private static ILogger log = LoggerManager.getInstance().create(MyworkService.class.getName());
    /**
     * Start of the period chosen by getPeriod. Only getalltasklist reads it, right after getPeriod
     * overwrites it, so its value between calls means nothing.
     */
    private Date sstartdate = null;
    /**
     * End of the same period. Every case of getPeriod sets it together with sstartdate.
     */
    private Date senddate = null;

    public MyworkService() {
        super();
    }

    //转义SQL字符串中的单引号
    private static String escapeSql(String s) {
        // Doubles each single quote so the value can sit inside a quoted SQL literal; for example,
        // O'Neil becomes O''Neil. A null argument returns null.
        return s == null ? null : s.replace("'", "''");
    }

    //将逗号分隔的值转为带引号的SQL列表
    private static String toSqlInList(String s) {
        // Splits on commas, trims each piece, escapes it and wraps it in quotes for an SQL IN
        // list: "1, 3" becomes '1','3'. An empty string yields the single literal '', and a null
        // argument throws NullPointerException at split.
        StringBuffer sb = new StringBuffer();
        String[] parts = s.split(",");
        for (int i = 0; i < parts.length; i++) {
            if (i > 0)
                sb.append(",");
            sb.append("'").append(escapeSql(parts[i].trim())).append("'");
        }
        return sb.toString();
    }

    /**
     * The action name picks exactly one branch. An unrecognised or empty name returns a failed
     * response without touching the database.
     */
    public CommandResponse service(Command cmd) throws CommandException {
        CommandRequest _cmd = (CommandRequest) cmd;
        CommandResponse _rsp = new CommandResponse();

        String serviceName = _cmd.getActionName();
        // Checked before any user lookup, so an empty action fails before getUserInfo is called.
        if (serviceName == null || serviceName.equals("")) {
            log.debug(serviceName + "命令不存在");
            _rsp.setRetMsg("此命令不存在");
            _rsp.setFailFlag(true);

            return _rsp;
        }

        // Parsed outside the try block, so a non-numeric user id throws NumberFormatException out
        // of service instead of producing a failed response. Several branches later overwrite this
        // local to act for another user.
        int theUserId = Integer.parseInt(_cmd.getUserInfo().getUserID());
        // Untyped request map. Each branch casts entries to the exact wrapper type it expects
        // (Integer, Long, Date, String), so a value of another type throws ClassCastException and
        // lands in the catch block.
        HashMap hm = _cmd.getData();

        try {
            MyworkDAO dao = new MyworkDAO(dbm);
            QueryWorkDAO qd = new QueryWorkDAO(dbm);

            // New formats are built on every call, so no SimpleDateFormat instance (which is not
            // thread-safe) is shared. timeformat stamps approval remarks, and dateformat renders
            // the calendar day in the work-log SQL.
            SimpleDateFormat timeformat = new SimpleDateFormat();
            timeformat.applyPattern("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat dateformat = new SimpleDateFormat();
            dateformat.applyPattern("yyyy-MM-dd");

            if (serviceName.equals("copyTimesheet")) {
                HashMap<String, Object> ret = new HashMap<String, Object>();
                MyworkAddonDAO dao2 = new MyworkAddonDAO();
                String exTasks = (String) hm.get("exTasks");
                String theStartDate = (String) hm.get("thestartdate");
                String theEndDate = (String) hm.get("theenddate");
                // The addon DAO takes dbm per call, and the dates stay strings here. Its return
                // value goes back unchanged under the key ret.
                ret.put("ret", dao2.copyTimesheet(dbm, theUserId, exTasks, theStartDate, theEndDate));
                _rsp.setData(ret);
                log.info("[" + theUserId + "][" + serviceName + "][" + exTasks + "]");
            } else if (serviceName.equals("updatetimesheetdetail")) {
                String id = (String) hm.get("id");
                // The id is an underscore-joined key, and only parts 5 and 6 are used: part 5 is
                // the timesheet id and part 6 is the zero-based day offset within that timesheet.
                // An id with fewer than seven parts throws and ends in the catch block.
                String[] arrid = id.split("_");
                // Trimming and reparsing normalise the id before it goes into SQL; for example, "
                // 0042" becomes "42". Non-numeric text is rejected with NumberFormatException
                // before any update runs.
                arrid[5] = String.valueOf(Long.parseLong(arrid[5].trim()));
                String approvalstate = (String) hm.get("status");//1审核 2拒绝
                String remark = (String) hm.get("remark");
                // Holds the parent update first and then the detail update. One executeBatch call
                // sends both together.
                List<String> myworksql = new ArrayList<String>();
                String detailapprovalstate = approvalstate;
                String detailsubmitstate = approvalstate;
                //重新计算
                StringBuffer querysb = new StringBuffer();
                // Ordering by timesheetdetailid makes list position i stand for day i. That
                // position must match the detail row timesheetdetailid = i + 1 updated further
                // down.
                querysb.append("select * from wk_timesheetdetail where timesheetid=" + arrid[5] + " order by timesheetdetailid");
                Vector v = dbm.executeQueryVector3(querysb.toString());
                Hashtable detailht = null;
                MyTaskTimesheetVO taskts = new MyTaskTimesheetVO();
                // Rebuilds the day states in memory with the decision already applied to the
                // target day. This lets the parent's aggregate state reflect the new decision
                // before anything is written.
                for (int i = 0; i < v.size(); i++) {
                    detailht = (Hashtable) v.get(i);
                    // Example: with part 6 = 2, the third row is replaced. A rejection (2) sets
                    // both its states to 2; any other status takes the approval path, with
                    // approval state equal to the status and submit state 1.
                    if (i == Integer.parseInt(arrid[6])) {//当前审核日期
                        if (approvalstate.equals("2")) {//拒绝
                            taskts.addTimeSheet(i + 1, 0, 0, Integer.parseInt(approvalstate), Integer.parseInt(approvalstate), "");
                        } else {
                            taskts.addTimeSheet(i + 1, 0, 0, Integer.parseInt(approvalstate), 1, "");
                        }
                    } else {
                        // Stored states come back as strings. A null or non-numeric column throws
                        // and aborts the command before any write.
                        taskts.addTimeSheet(i + 1, 0, 0, Integer.parseInt((String) detailht.get("APPROVALSTATE")),
                                Integer.parseInt((String) detailht.get("SUBMITSTATE")), "");
                    }
                }
                // The parent's states are whatever MyTaskTimesheetVO derives from the rebuilt
                // days, not the raw status sent in.
                String aprovalstate = String.valueOf(taskts.getApprovalstate());
                String submitstate = String.valueOf(taskts.getSubmitstate());
                //更新父表
                StringBuffer updatesb = new StringBuffer();
                updatesb.append("update wk_timesheet set");
                updatesb.append(" approvalstate = " + aprovalstate);
                updatesb.append(" , submitstate = " + submitstate);
                updatesb.append(" , approvaluserid = " + theUserId);
                // approvaldate uses the database clock (sysdate), so parent and detail rows get
                // server time rather than application time.
                updatesb.append(" , approvaldate = sysdate");
                // Only an approval copies the reported progress columns into the approved ones. A
                // rejection leaves the previously approved progress untouched.
                if (!approvalstate.equals("2")) {//非拒绝
                    updatesb.append(" , acompletepercent=completepercent, aforecastremainwork=forecastremainwork, aforecastfinish=forecastfinish");
                }
                updatesb.append(" where timesheetid = " + arrid[5]);
                myworksql.add(updatesb.toString());
                //更新子表
                StringBuffer sb = new StringBuffer();
                sb.append("update wk_timesheetdetail set");
                sb.append(" approvalstate = " + Integer.parseInt(approvalstate));
                // Mirrors the in-memory rebuild: a rejected day goes back to submit state 2 and
                // anything else to 1, which keeps the detail row consistent with the recomputed
                // parent.
                if (approvalstate.equals("2"))
                    sb.append(" , submitstate = 2");
                else
                    sb.append(" , submitstate = 1");
                // A blank remark leaves the stored remark unchanged. A non-blank one is stamped
                // with the approver's name and the current time, as in "name  yyyy-MM-dd HH:mm:ss
                // :text".
                if (remark != null && !remark.trim().equals("")) {
                    remark = _cmd.getUserInfo().getUserName() + "  " + timeformat.format(new Date()) + " :" + remark;
                    // The new entry goes in front of the older text, separated by a newline, and
                    // SUBSTR keeps the first 256 characters, so the oldest text is cut first. For
                    // example, a 20-character entry plus its newline leaves room for 235 older
                    // characters.
                    sb.append(" , remark = SUBSTR(CONCAT('" + escapeSql(remark) + "\n',remark),1,256)");
                }
                sb.append(" , approvaluserid = " + theUserId);
                sb.append(" , approvaldate = sysdate");
                sb.append(" where timesheetid = " + arrid[5]);
                // Detail ids are one-based while part 6 is zero-based, so offset 0 updates detail
                // row 1.
                sb.append(" and timesheetdetailid = " + (Integer.parseInt(arrid[6]) + 1));//审核某天
                myworksql.add(sb.toString());
                // Both statements are sent after the in-memory recompute. The rejection message
                // below runs only if this batch returns normally.
                dbm.executeBatch(myworksql);

                //拒绝时发送消息给报工人
                if (approvalstate.equals("2")) {//拒绝
                    // Extra fields shown in the rejection message, keyed by their display labels.
                    Hashtable defineColumn = new Hashtable();
                    long tempprojectid = -1;
                    long temptaskid = -1;
                    int ownerid = -1;
                    Date startdate = null;
                    Date detaildate = null;
                    // Reads the timesheet's task, project, owner and start date. If several rows
                    // come back, the loop keeps the last one; if none come back, startdate stays
                    // null and no message is sent.
                    Vector tmpv = dbm.executeQueryVector3("select distinct taskid, projectid, userid, timestartdate, timeenddate from wk_timesheet where timesheetid=" + arrid[5]);
                    Hashtable tmpht = null;
                    for (int i = 0; i < tmpv.size(); i++) {
                        tmpht = (Hashtable) tmpv.get(i);
                        temptaskid = Long.parseLong((String) tmpht.get("TASKID"));
                        tempprojectid = Long.parseLong((String) tmpht.get("PROJECTID"));
                        ownerid = Integer.parseInt((String) tmpht.get("USERID"));
                        startdate = DateUtil.convertStringToDate("yyyy-MM-dd", (String) tmpht.get("TIMESTARTDATE"));
                    }
                    if (startdate != null) {
                        // The rejected day is the period start plus the zero-based offset; offset
                        // 3 gives the fourth day. Both ends of the reported range shown in the
                        // message are that single day.
                        detaildate = DateUtil.addDays(startdate, Integer.parseInt(arrid[6]));
                        //---------工时，拒绝理由
                        defineColumn.put("报工时段", DateUtil2.getDateDayFormat(detaildate) + "至" + DateUtil2.getDateDayFormat(detaildate));
                        defineColumn.put("报工归集对象", dbm.executeQueryString("select projectname from pj_baseinfo where projectid=" + tempprojectid));
                        defineColumn.put("报工任务", dbm.executeQueryString("select taskname from tk_baseinfo where taskid=" + temptaskid));
                        defineColumn.put("报工审批者", dbm.executeQueryString("select username from org_userinfo where userid=" + theUserId));
                        // Holds the stamped text when a remark was given, otherwise the raw input
                        // value.
                        defineColumn.put("报工审批意见", remark);
                        SystemMsgManager smanager = new SystemMsgManager();
                        // The statements returned here are run by the executeBatch below. The
                        // recipient is the timesheet's owner, passed as a string id.
                        List sqlList = smanager.addSystemMsg(dbm,
                                theUserId,
                                "报工",
                                102,
                                temptaskid,
                                tempprojectid,
                                0,
                                0,
                                String.valueOf(ownerid),
                                defineColumn);
                        dbm.executeBatch(sqlList);
                    }
                }
                HashMap<String, String> ret = new HashMap<String, String>();
                // The response carries the key ret with a null value, so success is visible only
                // through the absent fail flag.
                ret.put("ret", null);
                _rsp.setData(ret);
                // The logged remark is the stamped form when one was given.
                log.info("[" + theUserId + "][" + serviceName + "][][id=" + id + ",status=" + approvalstate + ",remark=" + remark + "]");
            } else if (serviceName.equals("inittimesheet4add")) {
                long beginTime = System.currentTimeMillis();
                // query and type must arrive as Integer. They go to QueryWorkDAO together with the
                // excluded tasks and projects to build the task list XML.
                int query = ((Integer) hm.get("query")).intValue();
                int type = ((Integer) hm.get("type")).intValue();
                String exTasks = (String) hm.get("exTasks");
                String exProjects = (String) hm.get("exProjects");
                String theProjectId = (String) hm.get("theprojectid");
                String xmlStr = qd.getTaskListXML(query, type, exTasks, exProjects, theUserId, theProjectId);
                HashMap<String, Object> ret = new HashMap<String, Object>();
                ret.put("xmlStr", xmlStr);
                // A missing project id puts the bare word null into the comparison, and in SQL
                // that matches no row. Otherwise the id is sent as a quoted, escaped literal.
                ret.put("theprojectname", dbm.executeQueryRow("select projectname from pj_baseinfo where projectid=" + (theProjectId == null ? null : "'" + escapeSql(theProjectId) + "'")));
                _rsp.setData(ret);
                log.info("[" + theUserId + "][" + serviceName + "][][query=" + query + ",type=" + type + "][" + (System.currentTimeMillis() - beginTime) + " ms ]");
            } else if (serviceName.equals("getalltasklist")) {
                // taskscope picks the period through getPeriod, which writes sstartdate and
                // senddate for the lines that follow, so that call must stay first.
                int flag = ((Integer) hm.get("taskscope")).intValue();
                getPeriod(flag);
                ArrayList mytasklist = null;
                // Scope 6 has no case in getPeriod and therefore uses today for both ends. It
                // differs from scope 1 only by the true flag passed to getMyTaskList.
                if (flag == 6)
                    mytasklist = dao.getMyTaskList(theUserId, sstartdate, senddate, true);
                else
                    mytasklist = dao.getMyTaskList(theUserId, sstartdate, senddate, false);

                HashMap<String, Object> resluthm = new HashMap<String, Object>();
                resluthm.put("pjtasklist", mytasklist);
                // Both mode values come from the DAO, not from the request.
                resluthm.put("timesheetmode", new Integer(dao.getTimesheetMode()));
                resluthm.put("mspmode", new Integer(dao.getMSPMode()));

                _rsp.setData(resluthm);
                log.info("[" + theUserId + "][" + serviceName + "][][flag=" + flag + "]");

            } else if (serviceName.equals("verifyresreq")) {
                // Long and Boolean entries are unboxed directly, so a missing projectid or
                // verified entry throws NullPointerException and ends as a failed response.
                Boolean result = dao.verifyResReq(theUserId,
                        ((Long) hm.get("projectid")).longValue(),
                        ((Boolean) hm.get("verified")).booleanValue(),
                        (String) hm.get("remark")
                );

                // Same reply pattern as the other write branches: the message goes under key
                // success or failure and matches the response message text.
                if (result) {
                    HashMap<String, String> m = new HashMap<String, String>();
                    m.put("success", "确认/拒绝资源需求成功");
                    _rsp.setData(m);
                    _rsp.setRetMsg("确认/拒绝资源需求成功");
                } else {
                    _rsp.setFailFlag(true);

                    HashMap<String, String> m = new HashMap<String, String>();
                    m.put("failure", "确认/拒绝资源需求失败");
                    _rsp.setData(m);
                    _rsp.setRetMsg("确认/拒绝资源需求失败");
                }

            } else if (serviceName.equals("getprojectres")) {
                // projectid must be a Long. The resource list from the DAO is returned as it is.
                ArrayList reslist = dao.getProjectRes(((Long) hm.get("projectid")).longValue());
                HashMap<String, Object> m = new HashMap<String, Object>();
                m.put("pjreslist", reslist);
                _rsp.setData(m);
            } else if (serviceName.equals("gettaskinfo")) {
                TaskManageDAO taskdao = new TaskManageDAO();
                long taskID = ((Long) hm.get("taskID")).longValue();
                long projectID = ((Long) hm.get("projectID")).longValue();
                TaskInfoVO taskInfoVO = null;
                taskInfoVO = taskdao.getTaskInfo(dbm, taskID, projectID);

                String tableName = "tk_taskcharac";//任务特征表
                // The clause ends with characid= and is handed to getTrait in that form.
                String whereSql = "where taskID=" + taskID + " and characid=";
                //获取任务特征
                CharacDAO chdao = new CharacDAO();
                ArrayList characList = new ArrayList();
                characList = chdao.getTrait(dbm, "TK", taskID, tableName, whereSql);

                // getTaskAssignDate leaves its result in the DAO's fields ssstartdate and
                // ssenddate instead of returning it. Those fields must be read after this call and
                // on this same dao instance.
                dao.getTaskAssignDate(theUserId, projectID, taskID, null, null);
                Date ssstartdate = dao.ssstartdate;
                Date ssenddate = dao.ssenddate;

                HashMap<String, Object> m = new HashMap<String, Object>();
                m.put("taskInfo", taskInfoVO);
                m.put("characList", characList);
                m.put("assignstartdate", ssstartdate);
                m.put("assignenddate", ssenddate);

                _rsp.setData(m);
            } else if (serviceName.equals("gettimesheet")) {
                long beginTime = System.currentTimeMillis();
                Date startdate = (Date) hm.get("startdate");
                Date enddate = (Date) hm.get("enddate");
                // A positive theuserid loads another user's timesheet. A zero, negative or missing
                // value keeps the caller.
                Integer otheruserid = (Integer) hm.get("theuserid");
                if (otheruserid != null && otheruserid.intValue() > 0)
                    theUserId = otheruserid.intValue();
                DictionaryPara dict = (DictionaryPara) ParameterManager.getInstance().getPara("DictionaryPara");
                List phasedisplayList = dict.getValue("TK_PHASE_DISPLAY");
                MyTimesheetVO mytimesheetlist = dao.getMyTimeSheetList(theUserId, startdate, enddate, 0);
                // get(0) throws when the parameter has no entries. Phases are loaded into the
                // timesheet only when the first entry's value is exactly "true".
                if (phasedisplayList.get(0) != null && ((ParaInfo) (phasedisplayList.get(0))).value.equals("true")) {
                    dao.getPhaseList(mytimesheetlist);
                }

                HashMap<String, Object> resluthm = new HashMap<String, Object>();
                resluthm.put("mytimesheetlist", mytimesheetlist);
                resluthm.put("timesheetapprovalmode", new Integer(dao.getTimesheetapprovalMode()));
                int cycle = dbm.executeQueryInt("select timesheetcycle from cfg_system");
                resluthm.put("timesheetcycle", new Integer(cycle));

                // Two dictionary parameters are fetched by id, and their values are returned under
                // keys built from the same ids.
                ParaInfo tPI = dict.getValueByID("801101");
                ParaInfo mPI = dict.getValueByID("801103");

                //任务类型显示,阶段显示

                List TK_TASKTYPE_DISPLAY = dict.getValue("TK_TASKTYPE_DISPLAY");
                resluthm.put("cd801101", tPI.value);
                resluthm.put("cd801103", mPI.value);
                // As with the phase flag, only the first entry of the task type parameter is used.
                resluthm.put("TK_TASKTYPE_DISPLAY", ((ParaInfo) TK_TASKTYPE_DISPLAY.get(0)).value);
                resluthm.put("TK_PHASE_DISPLAY", ((ParaInfo) phasedisplayList.get(0)).value);

                //日工时，周工时
                resluthm.put("hoursofday", new Double(dao.getHoursofday()));
                resluthm.put("hourofweek", new Double(dao.getHourofweek()));

                ArrayList pjList = mytimesheetlist.getProjectArray();
                // The task schedule columns are shown if any project has effort mode 2 or 4, and
                // the loop stops at the first match.
                boolean isshowtaskschl = false;
                for (int f = 0; f < pjList.size(); f++) {
                    int effortmode = ((MyProjectTimesheetVO) pjList.get(f)).effortmode;
                    if (effortmode == 2 || effortmode == 4) {
                        isshowtaskschl = true;
                        break;
                    }
                }
                resluthm.put("isshowtaskschl", new Boolean(isshowtaskschl));
                _rsp.setData(resluthm);
            } else if (serviceName.equals("getworkremark")) {
                String remark = dao.getWorkRemark(theUserId, (Date) hm.get("startdate"), (Date) hm.get("enddate"));

                HashMap<String, String> m = new HashMap<String, String>();
                // A null remark means no log exists, giving flag -1 and empty text; otherwise the
                // flag is 1 and the text is returned.
                m.put("remark", remark == null ? "" : remark);
                m.put("flag", remark == null ? "-1" : "1");

                _rsp.setData(m);
            } else if (serviceName.equals("uptworkremark")) {
                String flag = (String) hm.get("flag");
                String remark = (String) hm.get("remark");
                Date startdate = (Date) hm.get("startdate");
                Date enddate = (Date) hm.get("enddate");
                // dateformat drops the time, so the match is on the calendar day through to_date.
                // An existing row for this user and start day is deleted first, so the insert
                // below does not add a second entry for that day.
                int cnt_notebook = dbm.executeQueryInt("select count(*) from comm_notebook cn where cn.startdate=to_date('" + dateformat.format(startdate) + "','yyyy-MM-dd') and cn.userid=" + theUserId);
                if (cnt_notebook > 0) {
                    dbm.delete("delete from comm_notebook cn where cn.startdate=to_date('" + dateformat.format(startdate) + "','yyyy-MM-dd') and cn.userid=" + theUserId);
                }
                boolean result = dao.insWorkRemark(
                        theUserId,
                        startdate,
                        enddate,
                        remark
                );

                if (result) {
                    HashMap<String, String> m = new HashMap<String, String>();
                    m.put("success", "更新工作日志成功");
                    _rsp.setData(m);
                    _rsp.setRetMsg("更新工作日志成功");
                } else {
                    _rsp.setFailFlag(true);

                    HashMap<String, String> m = new HashMap<String, String>();
                    m.put("failure", "更新工作日志失败");
                    _rsp.setData(m);
                    _rsp.setRetMsg("更新工作日志失败");
                }
            } else if (serviceName.equals("savetimesheet")) {
                Date startdate = (Date) hm.get("startdate");
                Date enddate = (Date) hm.get("enddate");
                ArrayList tasklist = (ArrayList) hm.get("tasklist");
                // timeUserId lets the save be made for another user. When present, it must be an
                // Integer.
                if (hm.get("timeUserId") != null) {
                    theUserId = ((Integer) hm.get("timeUserId")).intValue();
                }
                boolean result = dao.saveTimeSheet(
                        theUserId,
                        startdate,
                        enddate,
                        tasklist
                );

                if (result) {
                    HashMap<String, String> m = new HashMap<String, String>();
                    m.put("success", "保存我的报工成功");
                    _rsp.setData(m);
                    _rsp.setRetMsg("保存我的报工成功");
                } else {
                    _rsp.setFailFlag(true);
                    HashMap<String, String> m = new HashMap<String, String>();
                    m.put("failure", "保存我的报工失败");
                    _rsp.setData(m);
                    _rsp.setRetMsg("保存我的报工失败");
                }
            } else if (serviceName.equals("submittimesheet")) {
                Date startdate = (Date) hm.get("startdate");
                Date enddate = (Date) hm.get("enddate");
                ArrayList tasklist = (ArrayList) hm.get("tasklist");
                Integer otheruserid = (Integer) hm.get("theuserid");
                // A positive theuserid sets byme and takes priority over timeUserId. With neither
                // present, the caller's own id is used and byme stays false.
                boolean byme = false;
                if (otheruserid != null && otheruserid.intValue() > 0) {
                    theUserId = otheruserid.intValue();
                    byme = true;
                } else if (hm.get("timeUserId") != null) {
                    theUserId = ((Integer) hm.get("timeUserId")).intValue();
                }
                boolean result = dao.submitTimeSheet(
                        theUserId,
                        startdate,
                        enddate,
                        tasklist,
                        byme
                );

                if (result) {
                    HashMap<String, String> m = new HashMap<String, String>();
                    m.put("success", "提交我的报工成功");
                    _rsp.setData(m);
                    _rsp.setRetMsg("提交我的报工成功");
                } else {
                    _rsp.setFailFlag(true);
                    HashMap<String, String> m = new HashMap<String, String>();
                    m.put("failure", "提交我的报工失败");
                    _rsp.setData(m);
                    _rsp.setRetMsg("提交我的报工失败");
                }
            } else if (serviceName.equals("deltimesheet")) {
                // Unlike save and submit, deletion always uses the caller's id.
                boolean result = dao.delTimeSheet(
                        theUserId,
                        (Date) hm.get("startdate"),
                        (Date) hm.get("enddate"),
                        (ArrayList) hm.get("tasklist")
                );

                if (result) {
                    HashMap<String, String> m = new HashMap<String, String>();
                    m.put("success", "删除我的报工成功");
                    _rsp.setData(m);
                    _rsp.setRetMsg("删除我的报工成功");
                } else {
                    _rsp.setFailFlag(true);

                    HashMap<String, String> m = new HashMap<String, String>();
                    m.put("failure", "删除我的报工失败");
                    _rsp.setData(m);
                    _rsp.setRetMsg("删除我的报工失败");
                }
            } else if (serviceName.equals("addmyworkdes")) {
                Date startdate = (Date) hm.get("startdate");
                Date enddate = (Date) hm.get("enddate");
                long projectid = ((Long) hm.get("projectid")).longValue();
                String description = (String) hm.get("description");
                // When positive, theuserid replaces the caller as the user the new work is added
                // for. projectid must be a Long.
                Integer theUserId_ = (Integer) hm.get("theuserid");
                int uid = theUserId;
                if (theUserId_ != null && theUserId_.intValue() > 0) {
                    uid = theUserId_.intValue();
                }
                long ret[] = dao.addTimesheetTask(
                        uid,
                        projectid,
                        startdate,
                        enddate,
                        description
                );

                // Success is judged by a non-empty id array from the DAO. The ids themselves are
                // not returned.
                if (ret.length > 0) {
                    HashMap<String, String> m = new HashMap<String, String>();
                    m.put("success", "增加我的工作成功");
                    _rsp.setData(m);
                    _rsp.setRetMsg("增加我的工作成功");
                } else {
                    _rsp.setFailFlag(true);

                    HashMap<String, String> m = new HashMap<String, String>();
                    m.put("failure", "增加我的工作失败");
                    _rsp.setData(m);
                    _rsp.setRetMsg("增加我的工作失败");
                }
            } else if (serviceName.equals("updatemyworkdes")) {
                long taskid = ((Long) hm.get("taskid")).longValue();
                long projectid = ((Long) hm.get("taskid")).longValue();
                String description = (String) hm.get("description");

                //更新任务名称--WBS编码为空(非任务管理下)
                dbm.update("update tk_baseinfo set taskname='" + escapeSql(description) + "' where wbscode is null and delflag=0 and taskid=" + taskid);
            } else if (serviceName.equals("searchmywork")) {
                // The three search branches differ only in the DAO method and the result key.
                // searchotherwork also passes flag as an Integer.
                ArrayList resultList = dao.searchMyWork(
                        theUserId,
                        (Date) hm.get("startdate"),
                        (Date) hm.get("enddate"),
                        (String) hm.get("projectname"),
                        (String) hm.get("taskname")
                );
                HashMap<String, Object> m = new HashMap<String, Object>();
                m.put("myworklist", resultList);

                _rsp.setData(m);
            } else if (serviceName.equals("addmywork")) {
                Date startdate = (Date) hm.get("startdate");
                Date enddate = (Date) hm.get("enddate");
                // addmywork, addotherwork and addpubwork call the same addTimesheet with the same
                // arguments and differ only in the message text.
                if (dao.addTimesheet(theUserId, (ArrayList) hm.get("projecttask"), startdate, enddate)) {
                    HashMap<String, String> m = new HashMap<String, String>();
                    m.put("success", "增加我的工作成功");
                    _rsp.setData(m);
                    _rsp.setRetMsg("增加我的工作成功");
                } else {
                    _rsp.setFailFlag(true);

                    HashMap<String, String> m = new HashMap<String, String>();
                    m.put("failure", "增加我的工作失败");
                    _rsp.setData(m);
                    _rsp.setRetMsg("增加我的工作失败");
                }
            } else if (serviceName.equals("searchotherwork")) {
                ArrayList resultList = dao.searchOtherWork(
                        theUserId,
                        (Date) hm.get("startdate"),
                        (Date) hm.get("enddate"),
                        (String) hm.get("projectname"),
                        (String) hm.get("taskname"),
                        (Integer) hm.get("flag")
                );

                HashMap<String, Object> m = new HashMap<String, Object>();
                m.put("otherworklist", resultList);

                _rsp.setData(m);
            } else if (serviceName.equals("searchpubwork")) {
                ArrayList resultList = dao.searchPubWork(theUserId, (Date) hm.get("startdate"), (Date) hm.get("enddate"), (String) hm.get("projectname"), (String) hm.get("taskname"));

                HashMap<String, Object> m = new HashMap<String, Object>();
                m.put("pubworklist", resultList);

                _rsp.setData(m);
            } else if (serviceName.equals("addotherwork")) {
                Date startdate = (Date) hm.get("startdate");
                Date enddate = (Date) hm.get("enddate");
                if (dao.addTimesheet(theUserId, (ArrayList) hm.get("projecttask"), startdate, enddate)) {
                    HashMap<String, String> m = new HashMap<String, String>();
                    m.put("success", "增加其他工作成功");
                    _rsp.setData(m);
                    _rsp.setRetMsg("增加其他工作成功");
                } else {
                    _rsp.setFailFlag(true);

                    HashMap<String, String> m = new HashMap<String, String>();
                    m.put("failure", "增加其他工作失败");
                    _rsp.setData(m);
                    _rsp.setRetMsg("增加其他工作失败");
                }

            } else if (serviceName.equals("addpubwork")) {
                Date startdate = (Date) hm.get("startdate");
                Date enddate = (Date) hm.get("enddate");
                if (dao.addTimesheet(theUserId, (ArrayList) hm.get("projecttask"), startdate, enddate)) {
                    HashMap<String, String> m = new HashMap<String, String>();
                    m.put("success", "增加公共活动成功");
                    _rsp.setData(m);
                    _rsp.setRetMsg("增加公共活动成功");
                } else {
                    _rsp.setFailFlag(true);

                    HashMap<String, String> m = new HashMap<String, String>();
                    m.put("failure", "增加公共活动失败");
                    _rsp.setData(m);
                    _rsp.setRetMsg("增加公共活动失败");
                }

            } else if (serviceName.equals("viewworkremark")) {
                Date startdate = (Date) hm.get("startdate");
                Date enddate = (Date) hm.get("enddate");
                // Reads another user's log. workuserid must be present, and unlike getworkremark
                // no flag is returned.
                int workuserid = ((Integer) hm.get("workuserid")).intValue();
                String remark = dao.getWorkRemark(workuserid, startdate, enddate);

                HashMap<String, String> m = new HashMap<String, String>();
                m.put("remark", remark == null ? "" : remark);

                _rsp.setData(m);
            } else if (serviceName.equals("verifytimesheet")) {
                Date startdate = (Date) hm.get("startdate");
                Date enddate = (Date) hm.get("enddate");
                boolean verified = ((Boolean) hm.get("verified")).booleanValue();
                String remark = (String) hm.get("remark");
                ArrayList tasklist = (ArrayList) hm.get("tasklist");
                ArrayList pjlist = (ArrayList) hm.get("pjlist");
                ArrayList timesheetdetailList = (ArrayList) hm.get("timesheetdetailList");
                // verified maps onto the same status codes as the single-day approval above: true
                // becomes 1 and false becomes 2. userList is passed as a Set.
                boolean result = dao.approvalTimesheet(theUserId,
                        (Set) hm.get("userList"),
                        startdate,
                        enddate,
                        tasklist,
                        pjlist,
                        verified ? 1 : 2,
                        remark,
                        timesheetdetailList);
                if (result) {
                    HashMap<String, String> m = new HashMap<String, String>();
                    m.put("success", "批准/拒绝报工成功");
                    _rsp.setData(m);
                    _rsp.setRetMsg("批准/拒绝报工成功");
                } else {
                    _rsp.setFailFlag(true);

                    HashMap<String, String> m = new HashMap<String, String>();
                    m.put("failure", "批准/拒绝报工失败");
                    _rsp.setData(m);
                    _rsp.setRetMsg("批准/拒绝报工失败");
                }
            } else if (serviceName.equals("getapprovaltimesheet")) {
                long beginTime = System.currentTimeMillis();
                HashMap m1 = new HashMap();
                Date startdate = (Date) hm.get("startdate");
                Date enddate = (Date) hm.get("enddate");
                int mode = ((Integer) hm.get("mode")).intValue();
                int filterid = ((Integer) hm.get("filterid")).intValue();
                // theprojectid arrives as an Integer here, while other branches take project ids
                // as Long.
                int projectId = ((Integer) hm.get("theprojectid")).intValue();
                int userpage = ((Integer) hm.get("userpage")).intValue();
                Set pjids = null;
                Set tkids = null;
                Set userids = null;
                // Filters 10 and up take their criteria from params, and each criteria group
                // yields an id set. A set stays null when all its criteria are empty, and is empty
                // but non-null when criteria are given and nothing matches, so these two cases
                // reach the DAO as different values.
                if (filterid >= 10) {//自定义过滤
                    Map parammap = (Map) hm.get("params");
                    // Every custom_query value must be present, because a null throws
                    // NullPointerException on equals below and the command fails.
                    String pjname = (String) parammap.get("custom_query_pjname");
                    String pjtype = (String) parammap.get("custom_query_pjtype");
                    String tktype = (String) parammap.get("custom_query_tktype");
                    String tkname = (String) parammap.get("custom_query_tkname");
                    String username = (String) parammap.get("custom_query_username");
                    String deptname = (String) parammap.get("custom_query_dptname");
                    String resteamname = (String) parammap.get("custom_query_resteamname");
                    String restype = (String) parammap.get("custom_query_restype");

                    if (!pjname.equals("") || !pjtype.equals("")) {
                        pjids = new HashSet();
                        // Projects are limited to those having timesheets whose start and end
                        // dates equal the requested period exactly, not merely overlap it.
                        String sql11 = "select projectid from pj_baseinfo where delflag=0 and projectid in (select distinct projectid from wk_timesheet where timestartdate=" + DateUtil.convertDate(DateUtil2.toString(startdate, false)) + " and timeenddate = " + DateUtil.convertDate(DateUtil2.toString(enddate, false)) + ") ";
                        if (!pjname.equals("")) {
                            sql11 = sql11 + "and projectname like '%" + escapeSql(pjname) + "%'";
                        }
                        if (!pjtype.equals("")) {
                            // pjtype may hold several comma-separated values, which toSqlInList
                            // turns into a quoted IN list.
                            sql11 = sql11 + "and isopitem in (" + toSqlInList(pjtype) + ")";
                        }
                        List templist = dbm.executeQueryVector1(sql11);
                        if (templist != null && templist.size() > 0)
                            pjids.addAll(templist);
                    }
                    if (!tktype.equals("") || !tkname.equals("")) {
                        tkids = new HashSet();
                        String sql12 = "select taskid from tk_baseinfo where  delflag=0 ";
                        // tktype 1 keeps tasks with a WBS code and 2 keeps tasks without one. Any
                        // other non-empty value adds no WBS condition but still applies the name
                        // and period limits.
                        if (tktype.equals("1")) {
                            sql12 = sql12 + " and wbscode is not null ";
                        } else if (tktype.equals("2")) {
                            sql12 = sql12 + " and wbscode is null ";
                        }
                        if (!tkname.equals("")) {
                            sql12 = sql12 + "and taskname like '%" + escapeSql(tkname) + "%'";
                        }
                        sql12 = sql12 + "and taskid in (select distinct taskid from wk_timesheet where timestartdate=" + DateUtil.convertDate(DateUtil2.toString(startdate, false)) + " and timeenddate = " + DateUtil.convertDate(DateUtil2.toString(enddate, false)) + ") ";
                        List temptklist = dbm.executeQueryVector1(sql12);
                        if (temptklist != null && temptklist.size() > 0)
                            tkids.addAll(temptklist);
                    }
                    // Each given person criterion (name, department, resource team, resource type)
                    // adds one AND condition. All of them are tied to timesheets of the exact
                    // period.
                    if (!username.equals("") || !deptname.equals("") || !resteamname.equals("") || !restype.equals("")) {
                        userids = new HashSet();
                        String sql2 = "select userid from org_userinfo where  delflag=0 ";
                        if (!username.equals("")) {
                            sql2 = sql2 + "and username like '%" + escapeSql(username) + "%'";
                        }
                        if (!deptname.equals("")) {
                            sql2 = sql2 + "and attachdepartmentid in  (select departmentid from dpt_department where delflag=0 and departmentname like '%" + escapeSql(deptname) + "%')";
                        }
                        if (!resteamname.equals("")) {
                            sql2 = sql2 + "and userid in (select distinct rtm.userid from res_team rt,res_teammember rtm where rt.teamid=rtm.teamid and  rt.teamname like '%" + escapeSql(resteamname) + "%')";
                        }
                        if (!restype.equals("")) {
                            sql2 = sql2 + "and resourcetypeid in (select distinct resourcetypeid from cfg_resourcetype where name like '%" + escapeSql(restype) + "%')";
                        }
                        sql2 = sql2 + "and userid in (select distinct userid from wk_timesheet where timestartdate=" + DateUtil.convertDate(DateUtil2.toString(startdate, false)) + " and timeenddate = " + DateUtil.convertDate(DateUtil2.toString(enddate, false)) + ") ";
                        List tempuserlist = dbm.executeQueryVector1(sql2);
                        if (tempuserlist != null && tempuserlist.size() > 0)
                            userids.addAll(tempuserlist);
                    }
                }
                // The resolved id sets are also returned to the client, null where no filter was
                // built.
                m1.put("pjids", pjids);
                m1.put("tkids", tkids);
                m1.put("userids", userids);

                // The sets are passed as built; for filterid below 10, all three are null.
                MyApprovalTimesheetVO mytimesheetlist = dao.getApprovalTimesheetList(theUserId, startdate, enddate, mode, filterid, projectId, pjids, tkids, userids, userpage);
                log.info("后台处理报工审批service part2耗时" + (System.currentTimeMillis() - beginTime) + "ms");
                m1.put("mytimesheetlist", mytimesheetlist);
                int cycle = dbm.executeQueryInt("select timesheetcycle from cfg_system");
                m1.put("timesheetcycle", new Integer(cycle));
                // Unlike gettimesheet, these display parameters are read straight from the
                // dictionary table rather than through DictionaryPara.
                String res801101 = dbm.executeQueryString("select paravalue from CFG_DICTIONARYPARA where paraid=801101");
                String res801103 = dbm.executeQueryString("select paravalue from CFG_DICTIONARYPARA where paraid=801103");
                String tktype_display = dbm.executeQueryString("select paravalue from cfg_dictionarypara where paratypename='TK_TASKTYPE_DISPLAY' and delflag=0");
                String phasetype_display = dbm.executeQueryString("select paravalue from cfg_dictionarypara where paratypename='TK_PHASE_DISPLAY' and delflag=0");
                m1.put("cd801101", res801101);
                m1.put("cd801103", res801103);
                m1.put("TK_TASKTYPE_DISPLAY", tktype_display);
                m1.put("TK_PHASE_DISPLAY", phasetype_display);
                boolean isshowtaskschl = false;//判断是否显示工时调整列
                // Any mode other than 1 lists by project. The flag turns on when a project's
                // timesheet mode is 2 or 4 and its tracktype (read as effortmode) is 2 or 4; for
                // example, timesheet mode 3 never sets it.
                if (mode != 1) {//项目
                    ArrayList pjList = mytimesheetlist.getProjectList();
                    // There is no early exit, so one query runs per listed project even after the
                    // flag is set. Projects without a pj_baseinfo row are skipped.
                    for (int f = 0; f < pjList.size(); f++) {
                        long tempprojectid = (Long) mytimesheetlist.getID(pjList, f);
                        Map pj = dbm.executeQueryHashtableLowerCase("select tracktype effortmode,timesheetmode from pj_baseinfo where projectid=" + tempprojectid);
                        if (pj == null || pj.size() == 0)
                            continue;
                        int pjeffortmode = Integer.parseInt((String) pj.get("effortmode"));
                        int timesheetmode = Integer.parseInt((String) pj.get("timesheetmode"));
                        if (timesheetmode == 2 && (pjeffortmode == 2 || pjeffortmode == 4)) {
                            isshowtaskschl = true;
                        } else if (timesheetmode == 4 && (pjeffortmode == 2 || pjeffortmode == 4)) {
                            isshowtaskschl = true;
                        }
                    }
                } else {//人员
                    // Mode 1 lists by person. Every project of every user is checked with the same
                    // rule, one query each, so a project shared by several users is queried once
                    // per user.
                    ArrayList userList = mytimesheetlist.getUserList();
                    for (int g = 0; g < userList.size(); g++) {
                        MyTimesheetVO usertl = (MyTimesheetVO) userList.get(g);
                        for (int f = 0; f < usertl.getProjectArray().size(); f++) {
                            MyProjectTimesheetVO mytl = (MyProjectTimesheetVO) usertl.getProjectArray().get(f);
                            long tempprojectid = mytl.projectid;
                            Map pj = dbm.executeQueryHashtableLowerCase("select tracktype effortmode,timesheetmode from pj_baseinfo where projectid=" + tempprojectid);
                            if (pj == null || pj.size() == 0)
                                continue;
                            int pjeffortmode = Integer.parseInt((String) pj.get("effortmode"));
                            int timesheetmode = Integer.parseInt((String) pj.get("timesheetmode"));
                            if (timesheetmode == 2 && (pjeffortmode == 2 || pjeffortmode == 4)) {
                                isshowtaskschl = true;
                            } else if (timesheetmode == 4 && (pjeffortmode == 2 || pjeffortmode == 4)) {
                                isshowtaskschl = true;
                            }
                        }
                    }
                }
                m1.put("isshowtaskschl", new Boolean(isshowtaskschl));
                _rsp.setData(m1);
                log.info("后台处理报工审批service part3耗时" + (System.currentTimeMillis() - beginTime) + "ms");
            } else if (serviceName.equals("getmyworkflow")) {
                ArrayList resultList = dao.getMyWorkflow(theUserId, (String) hm.get("type"));

                HashMap<String, Object> m = new HashMap<String, Object>();
                m.put("myworkflowList", resultList);

                _rsp.setData(m);
            } else if (serviceName.equals("projectlist")) {
                String type = (String) hm.get("type");
                // userID is converted with toString, so any type is accepted. type must be a
                // numeric string.
                String userid = hm.get("userID").toString();
                ArrayList resultList = dao.getProjectList(Integer.parseInt(type), userid);

                HashMap<String, Object> m = new HashMap<String, Object>();
                m.put("projectlist", resultList);

                _rsp.setData(m);
            } else if (serviceName.equals("delexceltimesheet")) {
                String startDate = (String) hm.get("startdate");
                String endDate = (String) hm.get("enddate");
                String projectID = (String) hm.get("projectid");
                String identifyperson = (String) hm.get("identifyperson");
                int startdayofweek = Integer.parseInt((String) hm.get("startdayofweek"));
                // Dates and ids stay strings here, and startdayofweek must parse as an int. The
                // rescheduling below runs only when projectID is non-empty and cfg_system.jhsjly
                // is 1, and it then needs projectID to parse as an int.
                dao.deleteTimesheet(dbm, "0", startDate, endDate, projectID, identifyperson, startdayofweek);
                // 与导入一样，按工时表重算项目
                if (projectID != null && !"".equals(projectID) && dbm.executeQueryInt("select jhsjly from cfg_system") == 1)
                    new TaskManager(dbm).ScheduleProject(Integer.parseInt(projectID));
                HashMap<String, Object> map = new HashMap<String, Object>();
                // An empty data map with no fail flag is the success reply.
                _rsp.setData(map);
            } else if (serviceName.equals("getTaskTimesheetInfo")) {
                String startDate = (String) hm.get("startDate");
                String endDate = (String) hm.get("endDate");
                String projectID = (String) hm.get("projectID");
                String taskID = (String) hm.get("taskID");
                String timesheetid = (String) hm.get("timesheetid");
                // All arguments are passed as strings, including timesheetid. The DAO's message is
                // returned under msg.
                String msg = dao.getTaskTimeSheetInfo(theUserId, startDate, endDate, projectID, taskID, timesheetid);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("msg", msg);
                _rsp.setData(map);
            } else {
                // Unknown names fail the same way as empty ones, but only after the DAO objects
                // have been created.
                _rsp.setRetMsg("此命令不存在");
                _rsp.setFailFlag(true);

                return _rsp;
            }
        } catch (Exception ex) {
            // Any exception in a branch, including bad casts and missing map entries, becomes a
            // failed response carrying the exception message, which may be null.
            ex.printStackTrace();
            _rsp.setRetMsg(ex.getMessage());
            _rsp.setFailFlag(true);
            return _rsp;
        }

        // Successful branches fall through to here with whatever data they set.
        return _rsp;
    }

    /**
     * Relative to the current moment, flags 1 to 5 give today, this week, today plus seven days,
     * this month, and today plus thirty days. Any other value, including the 6 sent by
     * getalltasklist, falls back to today.
     */
    private void getPeriod(int flag) {

        // today keeps the current time of day, so the single-day ranges start and end at the same
        // instant rather than at midnight.
        Date today = Calendar.getInstance().getTime();

        switch (flag) {
            case 1:// 今日
                senddate = today;
                sstartdate = today;

                break;
            case 2: // 本周
                // Week bounds come from DateUtil2, which decides the weekday a week starts on.
                sstartdate = DateUtil2.getFirstDayOfWeek(today);
                senddate = DateUtil2.getLastDayOfWeek(today);

                break;
            case 3:// 7天内
                sstartdate = today;
                // Example: a Monday start ends the following Monday, spanning eight calendar days
                // counting both ends.
                senddate = DateUtil.addDays(sstartdate, 7);

                break;
            case 4: // 本月
                sstartdate = DateUtil2.getFirstDayOfMonth(today);
                senddate = DateUtil2.getLastDayOfMonth(today);

                break;
            case 5:// 30天内
                sstartdate = today;
                // Like flag 3, the range starts now, not at the beginning of today; thirty days
                // are added to that instant.
                senddate = DateUtil.addDays(sstartdate, 30);

                break;

            default:
                // This default also serves flag 6, so both ends are the current instant.
                senddate = today;
                sstartdate = today;
                break;
        }
    }
}
