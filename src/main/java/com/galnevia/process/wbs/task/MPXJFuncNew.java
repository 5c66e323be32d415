/*
 * Reads a Microsoft Project file through MPXJ, either MSPDI XML or binary MPP, and writes its
 * tasks, resource assignments and predecessor relations into the task tables of a project or a
 * template, all inside one transaction. There are four public imports, and each has an overload
 * that supplies type 0 and default table names. They differ only in where the imported tree
 * attaches: after the existing top-level tasks, as the first children of a given task, right after
 * a given sibling, or right before one. Each runs the same sequence: check the ids, parse the
 * file, enforce the task limit, map resource names to user ids, lock a project, compute numbering
 * offsets, insert tasks in file order while mapping outline numbers to new taskids, renumber the
 * rows that follow, commit or roll back, unlock, and then schedule and refresh summaries. The
 * private helpers build zero-padded sequence keys, shift top-level outline numbers and remap the
 * clock times read from the file.
 */
package com.galnevia.process.wbs.task;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.wbs.TaskLocker;
import com.galnevia.process.wbs.TaskScheduler;

import java.io.InputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.ResourceAssignment;
import net.sf.mpxj.TimeUnit;
import net.sf.mpxj.mpp.MPPReader;
import net.sf.mpxj.mspdi.MSPDIReader;

public class MPXJFuncNew {
    /**
     * Logger named "MPXJFunc". Each import logs every parsed task's name, outline number, dates,
     * predecessors, assignments and percentage, and logs any exception it catches.
     */
    private static ILogger log = LoggerManager.getInstance().create("MPXJFunc");
    /**
     * Read once when the class loads and kept in this static double. Every later day-to-minute
     * conversion therefore uses that first value, computed as days × hoursofday × 60.
     */
    private static double  hoursofday = GlobalVariable.hoursOfDay();//每天的工作小时数

    /**
     * 根据wbs路径，生成排序字段：每一级补足4位后拼接
     */
    private static String getSequenceKey(String wbs) {
        // Builds a sortable key by cutting the dotted path at each '.', left-padding every segment
        // to four characters with zeros and joining them. String order of the keys then follows
        // numeric WBS order while no segment exceeds four digits. Example: "1.12.3" gives "0001",
        // "0012" and "0003", so "000100120003". A segment of five or more characters is appended
        // unpadded, an empty input returns "", and null throws.
        String sk = "";
        String wbst = "";
        int wbsl = 0;
        boolean first = true;
        // The test is > 0, not >= 0. A dot at position 0 therefore ends the loop, and the rest of
        // the string, leading dot included, is treated as the last segment.
        while ((wbsl = wbs.indexOf(".")) > 0) {
            wbst = wbs.substring(0, wbsl);
            // Both branches pad the same way. The flag only records whether at least one dot has
            // been consumed, so it never changes the key.
            if (first) {
                if (wbst.length() == 1)
                    wbst = "000" + wbst;
                else if (wbst.length() == 2)
                    wbst = "00" + wbst;
                else if (wbst.length() == 3)
                    wbst = "0" + wbst;
                first = false;
            } else {
                if (wbst.length() == 1)
                    wbst = "000" + wbst;
                else if (wbst.length() == 2)
                    wbst = "00" + wbst;
                else if (wbst.length() == 3)
                    wbst = "0" + wbst;
            }
            sk += wbst;
            // Drops the consumed segment and its dot, so the next indexOf finds the following
            // level.
            wbs = wbs.substring(wbsl + 1);
        }

        // What remains is the last segment, or the whole input when it had no dot. It gets the
        // same four-character padding before being appended.
        if (first) {
            if (wbs.length() == 1) {
                wbs = "000" + wbs;
            } else if (wbs.length() == 2) {
                wbs = "00" + wbs;
            } else if (wbs.length() == 3) {
                wbs = "0" + wbs;
            }
        } else {
            if (wbs.length() == 1) {
                wbs = "000" + wbs;
            } else if (wbs.length() == 2) {
                wbs = "00" + wbs;
            } else if (wbs.length() == 3) {
                wbs = "0" + wbs;
            }
        }

        sk += wbs;
        return sk;
    }

    /**
     * 根据项目中的最大wbs编号，重新计算当前wbs的编号
     * @param maxOutlineNumber 项目的最大建构树号
     * @param wbscode 当前的wbs号：1.2.3.4
     * @return 重新计算过wbs号
     */
    private static String getNewOutline(int maxOutlineNumber, String wbscode) {
        // A non-positive offset returns the code unchanged. An insert at the first position
        // (offset 0) therefore keeps the file's own numbering.
        if (maxOutlineNumber <= 0) return wbscode;
        StringBuffer sb = new StringBuffer();
        String wbst = "";
        int wbsl = 0;

        // Only the top segment is shifted. Deeper levels keep their numbers because they are
        // relative to their shifted ancestor.
        if ((wbsl = wbscode.indexOf(".")) > 0) {
            wbst = wbscode.substring(0, wbsl);
        } else {
            wbst = wbscode;
        }

        // Example: offset 3 and "2.1.4" give 3 + 2 = 5, and appending ".1.4" yields "5.1.4". A
        // non-numeric top segment throws NumberFormatException, which the import methods treat as
        // a failed import.
        maxOutlineNumber += Integer.parseInt(wbst);
        sb.append(String.valueOf(maxOutlineNumber));

        // wbsl still holds the dot's index, so substring(wbsl) appends the remainder including its
        // leading dot.
        if (wbsl > 0) {
            sb.append(wbscode.substring(wbsl));
        }

        return sb.toString();
    }

    /**
     * 取wbs路径中第一级的编号
     */
    private static int getOutlineNumber(String outlinenumber) {
        // Returns the top segment as an int: "3.2.1" gives 3 and "7" gives 7. The imports keep the
        // largest such value to know how far the following rows must be shifted.
        String wbst = "";
        int wbsl = 0;

        if ((wbsl = outlinenumber.indexOf(".")) > 0) {
            wbst = outlinenumber.substring(0, wbsl);
        } else {
            wbst = outlinenumber;
        }

        return Integer.parseInt(wbst);
    }

    /**
     * 转义SQL字符串中的单引号
     */
    private static String escapeSql(String value) {
        // Doubling each single quote lets names, notes and paths sit inside the quoted literals of
        // the concatenated SQL. Null stays null, and StringBuilder.append writes that as the four
        // characters null, so a task without notes gets description 'null'.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 校验数字编号
     */
    private static String checkNumber(String value) {
        // Long.parseLong throws NumberFormatException on anything that is not an optional sign
        // plus digits within long range; otherwise the value is returned unchanged. The imports
        // call this before placing an id unquoted into SQL, so a bad id ends in their catch block
        // and a rollback.
        Long.parseLong(value);
        return value;
    }

    /**
     * 导入项目
     */
    public static List import4Project(DBManager dbmanager, InputStream mppis,
                                      String fileName, String projectId, int userId) {
        // Whole-project import with type 0 and the tables pj_baseinfo, tk_baseinfo,
        // tk_taskrelation and tk_assignment.
        return import4Project(dbmanager, mppis, fileName, projectId, userId, 0,
                              "pj_baseinfo", "tk_baseinfo", "tk_taskrelation",
                              "tk_assignment");
    }

    /**
     * 导入项目
     */
    public static List import4Project(DBManager dbmanager, InputStream mppis,
                                      String fileName, String projectId, int userId,
                                      int type, //0:项目；1:模板
                                      String pi_Table, String ti_Table, String tr_Table,
                                      String assignTable) {
        // Collects the outcome for the caller. The finally block puts a status string at index 0,
        // and each problem is a String[] of kind, name or id, and message. Resource problems are
        // only reported and do not stop the import; an exception does.
        List rexp = new ArrayList();//保存导入时的异常
        String csql = null;
        // Label used in the task-limit and system-error messages: "项目" when type is 0, "模板" for
        // any other value.
        String mem = type == 0 ? "项目" : "模板";

        // Set to false only in the catch block. It decides between commit and rollback, and
        // whether scheduling runs after the transaction.
        boolean commitable = true;
        try {
            // Runs before any database work, so a non-numeric project id fails before the file is
            // even parsed.
            checkNumber(projectId);
            // When this configuration value is 1, each task's forecast start, finish, duration and
            // work copy the planned values. Otherwise the forecast columns get null dates and
            // zeros.
            int jhsg = dbmanager.executeQueryInt(
                "select distinct jhsg from cfg_system");

            //初始化数据库操作参数
            dbmanager.setAutoCommit(false);
            // The reader is chosen by file name alone. A name ending in ".xml" (case-sensitive)
            // goes to MSPDIReader and any other name to MPPReader. A file that fails to parse
            // throws, and the whole import is rolled back.
            ProjectFile msp = null;

            //解析MPP、MPX内容
            if (fileName.endsWith(".xml"))
                msp = new MSPDIReader().read(mppis);
            else
                msp = new MPPReader().read(mppis); //读项目文件

            // Turns on MPXJ's automatic WBS, outline, ID and unique-ID handling for the parsed
            // ProjectFile before its tasks and resources are read.
            msp.setAutoWBS(true);
            msp.setAutoOutlineLevel(true);
            msp.setAutoOutlineNumber(true);
            msp.setAutoTaskID(true);
            msp.setAutoTaskUniqueID(true);
            msp.setAutoResourceID(true);
            msp.setAutoResourceUniqueID(true);

            // This generator supplies the block of task ids and each assignment id. Relation ids
            // come from a new generator made for each relation.
            UIDGenerator uid = new UIDGenerator();

            //判断是否超过最大任务数
            if (GlobalVariable.global_max_task > 0) {
                // Counts live tasks (delflag=0, timesheetflag=0) already in the project. A limit
                // of 0 or less skips the check.
                int tcount = dbmanager.executeQueryInt("select count(taskid) from " +
                        ti_Table + " where delflag=0 and timesheetflag=0" +
                        " and projectid=" + projectId);
                // getAllTasks().size() includes the root row and any blank rows, so those count
                // toward the limit even though the loop skips them. Going over the limit throws,
                // and nothing is written.
                if (tcount + msp.getAllTasks().size() > GlobalVariable.global_max_task) {
                    throw new Exception("任务数超出本" + mem + "的最大允许任务条数(" +
                                        GlobalVariable.global_max_task + ")，请裁剪任务");
                }
            }

            //导入资源
            List tolist = msp.getAllResources(); //获取资源列表
            // Maps a resource name from the file to the userid string found in the database. It is
            // filled only when assignTable is non-empty and is read again when assignments are
            // inserted.
            Map mapResource = new HashMap();

            // With an empty assignment table name, no resource is looked up and no assignment is
            // written later.
            if (assignTable.length() > 0)
                for (int r = 0; r < tolist.size(); r++) {
                    net.sf.mpxj.Resource res = (net.sf.mpxj.Resource) tolist.
                            get(r);
                    String rcode = res.getName();

                    // Both null and empty names fall through to the else branch below.
                    if ((rcode != null) && (!rcode.equals(""))) {
                        // Looks for a pj_assignment row in this project whose user has exactly
                        // this username. The name is escaped because it sits inside quotes.
                        String rid = dbmanager.executeQueryString(
                            "select userid from pj_assignment where userid in (select distinct userid from org_userinfo where username='" +
                            escapeSql(rcode) + "') and projectid=" + projectId);
                        // Unknown users are reported and left out of the map. Their assignments
                        // are then skipped later without failing the import.
                        if ((rid == null) || rid.equals("")) {
                            rexp.add(new String[] {
                                     "资源", res.getName(), "不存在用户:" + rcode});
                        } else {
                            Date td = Calendar.getInstance().getTime();
                            StringBuffer sql = new StringBuffer();

                            mapResource.put(rcode, rid);
                        }
                    } else if (res.getName() != null) {
                        // Reached for a null or empty name. Only an empty name is reported; a null
                        // name is passed over silently.
                        rexp.add(new String[] {
                                 "资源", res.getName(), "没有code"});
                    }
                }

            // Only projects (type 0) are locked; templates are imported without TaskLocker. For
            // type 0 the finally block calls unlock.
            if (type == 0)
                TaskLocker.lock(Integer.parseInt(projectId));

            //取当前最大的mspwbsid
            int mwid = dbmanager.executeQueryInt(
                "select max(mspwbsid) from " + ti_Table + " where projectid='" + projectId +
                "'");
            // Largest integer top-level wbscode among root tasks (parenttaskid=0), using Oracle's
            // nvl and trunc. It is added to each imported top segment so the file's tree is
            // numbered after the existing one. Example: existing top-level tasks 1 to 3 give mw =
            // 3, so the file's "1" becomes "4" and "2.1" becomes "5.1".
            int mw = dbmanager.executeQueryInt(
                "select max(trunc(nvl(wbscode,'0'))) from " + ti_Table +
                " where parenttaskid=0 and projectid='" + projectId + "'");

            // One timestamp for the whole import, written unquoted as both modifydate and
            // createdate of every inserted task.
            String mod = DateUtil.convertDate(Calendar.getInstance().getTime());
            //加载WBS映射关系
            HashMap mwbsmap = new HashMap();//内存中存放的与文件中的建树号：本表中的taskid的映射关系
            // mwbsmap, filled in the loop, maps each task's outline number after renumbering to
            // its new taskid string. A child finds its parent through
            // getParentTask().getOutlineNumber(), which already returns the shifted number because
            // setOutlineNumber changed that same Task object. Each parent must therefore be
            // handled before its children. A missing entry yields null, which is written as the
            // text null in parenttaskid.
            List tlist = msp.getAllTasks(); //获取任务列表

            dbmanager.setAutoCommit(false);
            // getNewID reserves a block of tlist.size() ids, and its result is treated as the
            // block's last id, so the first id is result − size + 1. Example: 10 rows and a result
            // of 1009 start the ids at 1000. Skipped rows use no id, so ids at the end of the
            // block can stay unused.
            long taskid = uid.getNewID(dbmanager, "taskid", tlist.size()) -
                          tlist.size() + 1; //taskid循环加
            for (int t = 0; t < tlist.size(); t++) {
                net.sf.mpxj.Task tk = (net.sf.mpxj.Task) tlist.
                                      get(t);
                // Blank rows are skipped before they are logged or numbered.
                if (tk.getNull()) continue;

                //任务各个属性
                log.debug(tk.getName() + " " + tk.getOutlineNumber() + " 工期：" +
                          tk.getDuration() + " 开始：" + tk.getStart() + " 结束：" +
                          tk.getFinish() + " 前置：" + tk.getPredecessors() + " 资源：" +
                          tk.getResourceAssignments() + " 完成百分比：" + tk.getPercentageComplete());

                // ID 0 is the file's project summary row. It is neither inserted nor mapped, so
                // its children become top-level tasks.
                if (tk.getID().intValue() == 0)
                    continue; //不处理根节点
                // An unnamed task is neither inserted nor mapped, so any child of it finds no
                // parent in the map.
                if (tk.getName() == null)
                    continue; //没有名称的任务

                //确定父节点： 最上层的父节点为0
                String paid = "0";
                // In a whole-project import, top-level tasks (no parent, or a parent with ID 0)
                // keep parenttaskid "0".
                if ((tk.getParentTask() != null) &&
                    (tk.getParentTask().getID().intValue() != 0))
                    paid = (String) mwbsmap.get(tk.getParentTask().
                                                getOutlineNumber());
                log.info("taskid=" + taskid + ",parenttaskid=" + paid);

                // Post-increment: the task takes the current id, and the counter advances only for
                // tasks that are actually inserted.
                long atask = taskid++; //taskid:循环累加编号

                //0:任务 1:里程碑 4:汇总任务
                int tktype = 0;
                // Summary is tested first, so a summary that is also flagged as a milestone is
                // stored as type 4. milestoneortask records the milestone flag separately as 1 or
                // 0.
                if (tk.getSummary()) { //summary任务类型改变
                    tktype = 4;
                } else if (tk.getMilestone()) { //里程碑
                    tktype = 1;
                }

                //wbscode
                tk.setOutlineNumber(getNewOutline(mw, tk.getOutlineNumber()));
                // The line above rewrote the outline number on the MPXJ Task itself, shifted by
                // mw. The stored wbscode, the map key and the children's parent lookups therefore
                // all use the same shifted value.
                String nwbs = tk.getOutlineNumber();
                // The key is built from the unescaped path and escaped afterwards, because both
                // values go inside quoted literals.
                String nsequencekey = escapeSql(getSequenceKey(nwbs));
                nwbs = escapeSql(nwbs);

                // The map key is the unescaped outline number, matching what getOutlineNumber
                // returns for a child's parent.
                mwbsmap.put(tk.getOutlineNumber(), String.valueOf(atask));

                //工期、工作量换算为分钟
                double pd = tk.getDuration().convertUnits(TimeUnit.DAYS,
                        msp.getProjectHeader()).getDuration() * hoursofday * 60;
                // Duration and work are converted to days with the project header's settings, then
                // to minutes. Example: 2 days with hoursofday 8 gives 2 × 8 × 60 = 960.
                double pw = tk.getWork().convertUnits(TimeUnit.DAYS,
                        msp.getProjectHeader()).getDuration() *
                            hoursofday * 60;
                double ad = tk.getActualDuration().convertUnits(TimeUnit.DAYS,
                        msp.getProjectHeader()).getDuration() * hoursofday * 60;
                double aw = tk.getActualWork().convertUnits(TimeUnit.DAYS,
                        msp.getProjectHeader()).getDuration() *
                            hoursofday * 60;
                // round(x − 0.5) rounds a fraction down and keeps whole numbers: 959.7 becomes
                // round(959.2) = 959, and 960.0 becomes round(959.5) = 960. Only planned and
                // actual duration are rounded; both work values keep their fractions.
                pd = Math.round(pd - 0.5);
                ad = Math.round(ad - 0.5);
                // Notes go to the description column after escaping. Null notes become the text
                // null.
                String ttp = tk.getNotes();

                // The task's file ID is offset by mwid, the largest mspwbsid already in the
                // project. Example: mwid 40 and file ID 3 give 43. Predecessor relations use the
                // same offset, so a relation can name a task that has not been inserted yet.
                int mspwbsid = mwid + tk.getID().intValue();
                // Status comes from the percentage and the actual dates. At 0%, no actual start
                // gives 0 and an actual start gives 1. Any other value below 100% gives 1. At 100%
                // or more, status is 2 only when an actual finish exists; otherwise it is 1.
                int tstate = 0; //0:未开始 1:已开工 2:已完工
                // Percent becomes a fraction, so 50 gives 0.5; the same fraction is stored as
                // completepercent.
                double ppc = tk.getPercentageComplete().doubleValue() / 100.0;
                if (ppc == 0) { //没有百分比
                    if (tk.getActualStart() == null)
                        tstate = 0;
                    else
                        tstate = 1;
                } else if (ppc < 1) { //百分比小于100
                    tstate = 1;
                } else {
                    if (tk.getActualFinish() == null)
                        tstate = 1;
                    else
                        tstate = 2;
                }

                // The column list and the value list must stay aligned position by position; in
                // this method mspwbsid comes before milestoneortask. Several numbers (parent, key,
                // mspwbsid, milestone flag, type, completion) are written inside quotes, so the
                // database converts them.
                StringBuilder sql = new StringBuilder();
                sql.append("insert into ").append(ti_Table)
                        .append(
                                "(taskstatus,workstat,modifydate,taskid,taskname,wbscode,parenttaskid ,sequencekey,")
                        .append(
                                "mspwbsid,milestoneortask,metatype,planstartdate,planenddate,planduration,planworkload,forecaststartdate,forecastenddate,forecastduration,forecastworkload,")
                        .append(
                                "actualstartdate,actualenddate,actualduration,actualworkload,completepercent,projectid,tasktypeid,modifyPerson,delflag,opdoc,description,createdate,creator)");
                // Planned start goes through convertMSP2VP and planned finish through
                // convertMSP2VP1. Both are then passed to DateUtil.convertDate and appended
                // unquoted, followed by duration and work in minutes.
                sql.append(" values (")
                        .append(tstate).append(",0,").append(mod).append(",")
                        .append(atask).append(",'").append(escapeSql(tk.getName())).
                        append("','").append(nwbs)
                        .append("','").append(paid).append("','").append(nsequencekey).append(
                        "','").append(mspwbsid)
                        .append("','").append(tk.getMilestone() ? 1 : 0).append("','").append(tktype) .append("'")
                        .append(",").append(DateUtil.convertDate(convertMSP2VP(tk.getStart())))
                        .append(",").append(DateUtil.convertDate(convertMSP2VP1(tk.getFinish(), tk.getMilestone())))
                        .append(",").append(pd).append(",").append(pw).append(",");
                // Both branches append exactly four values, so the value count still matches the
                // forecast columns.
                if (jhsg == 1) {
                    sql.append(DateUtil.convertDate(convertMSP2VP(tk.getStart())))
                        .append(",").append(DateUtil.convertDate(convertMSP2VP1(tk.getFinish(), tk.getMilestone()))).append(",").append(pd).
                        append(",").append(pw);
                } else {
                    sql.append("null,null,0,0");
                }

                // Actual dates are written only for projects. A template gets null for them even
                // when the file has them, but still receives actual duration and work. Then come
                // tasktypeid 0, modifyPerson userId, delflag 0, an empty opdoc, the notes,
                // createdate, and userId as creator.
                sql.append(",").append( (tk.getActualStart() != null && type == 0) ?
                                         DateUtil.convertDate(convertMSP2VP(tk.getActualStart())) :
                                         "null")
                        .append(",").append( (tk.getActualFinish() != null && type == 0) ?
                                             DateUtil.convertDate(convertMSP2VP1(tk.getActualFinish(), tk.getMilestone())) :
                                             "null").append(",").append(ad)
                        .append(",").append(aw).append(",")
                        .append("'").append(tk.getPercentageComplete().doubleValue() / 100.0)
                        .append("',").append(projectId).append(",").append(0)
                        .append(",").append(userId).append(",").append(0).
                        append(",'','").
                        append(escapeSql(ttp)).append("',")
                        .append(mod).append(",").append(userId).append(")");

                dbmanager.setAutoCommit(false);
                // Runs the INSERT inside the open transaction, so a later exception removes it
                // through the rollback in finally.
                int r = dbmanager.update(sql.toString());

                //插入任务责任人
                if (assignTable.length() > 0) {
                    // Assignments are written only when an assignment table name was given, the
                    // same condition under which resources were looked up.
                    List assigns = tk.getResourceAssignments();

                    // Clears any rows already keyed to this new taskid before the file's
                    // assignments are written.
                    if (assigns.size() > 0) {
                        dbmanager.setAutoCommit(false);
                        dbmanager.delete("delete " + assignTable +
                                         " where taskid=" + atask);
                    }

                    for (int i = 0; i < assigns.size(); i++) {
                        ResourceAssignment ra = (ResourceAssignment)
                                                assigns.get(i);
                        // An assignment with no resource is skipped. So is one whose resource is
                        // missing from mapResource, which was already reported.
                        if (ra.getResource() != null) {
                            String rid = (String) mapResource.get(ra.
                                    getResource().getName());
                            if (rid == null)
                                continue;
                          //判断是负责人是分到项目了，否则不插入资源分配
                          String QueryPidSql = "select count(*) from pj_assignment where approvalstatus=1 and projectid="+projectId+" and userid="+rid+"";

                          // Of the four imports, only this one also requires an approved
                          // (approvalstatus=1) pj_assignment row for the user in this project.
                          // Without it the assignment is reported as "没有分配到项目" and skipped.
                          if(dbmanager.executeQueryInt(QueryPidSql)<=0)
                            {
                                 rexp.add(new String[] {
                                 "资源", ra.getResource().getName().toString(), "没有分配到项目"});
                                continue;
                            }

                            dbmanager.setAutoCommit(false);
                            // One id per assignment row, drawn from the same generator as the task
                            // ids.
                            long aid = uid.getNewID(dbmanager,"tk_assignmentid");

                            StringBuffer iassign_sql = new StringBuffer();
                            // Assignment work becomes minutes by the days × hoursofday × 60 rule.
                            double pw0 = ra.getWork().convertUnits(TimeUnit.DAYS,
                                                msp.getProjectHeader()).
                                             getDuration() *
                                             hoursofday * 60;
                            // Units become loadrate as a fraction, so 100 gives 1.0 and 50 gives
                            // 0.5; submitstatus and approvalstatus are both 1. Start and finish go
                            // to convertDate directly, without convertMSP2VP, so their clock times
                            // are not remapped. mspid holds the task's mspwbsid.
                            iassign_sql.append("insert into " + assignTable +
                                               " (assignmentid,userid,taskid,")
                                    .append(
                                            "workinbudget,loadrate,submitstatus,approvalstatus,")
                                    .append(
                                            "remark,projectid,planstartdate,planenddate,mspid) values(")
                                    .append(aid).append(",").append(rid)
                                    .append(",")
                                    .append(atask).append(",").append(pw0)
                                    .append(",").append( (ra.getUnits().
                                    doubleValue() / 100.0) + ",1,1,").append(
                                    "'',").
                                    append(projectId)
                                    .append(",").append(DateUtil.convertDate(ra.
                                    getStart()))
                                    .append(",").append(DateUtil.convertDate(ra.
                                    getFinish()))
                                    .append(",").append(mspwbsid).append(")");

                            dbmanager.setAutoCommit(false);
                            int ic = dbmanager.insert(iassign_sql.toString());

                            // The loop index decides the in-charge person. Only the assignment at
                            // index 0 sets inchargepersonid, so if that one is skipped, the later
                            // inserted assignments leave it unset.
                            if(i==0)
                                {
                                dbmanager.setAutoCommit(false) ;
                                dbmanager.update("update "+ti_Table+" set inchargepersonid="+rid+" where taskid="+atask);
                                }
                        }
                    }
                }

                //插入前置
                dbmanager.setAutoCommit(false);
                // Relations are keyed by mspwbsid, not taskid. This removes existing same-project
                // relations (relatetype 0) that name this mspwbsid as successor, so the file's
                // predecessors replace them.
                dbmanager.delete("delete from " + tr_Table +
                                 " tt where tt.projectid =" +
                                 projectId +
                                 " and tt.projectid=tt.preprojectid and tt.relatetype=0 and posttaskid=" +
                                 mspwbsid);

                List pr = tk.getPredecessors();
                // A task without predecessors writes no relation rows, after the deletion above.
                if (pr != null) {
                    for (Iterator pit = pr.iterator(); pit.hasNext(); ) {
                        net.sf.mpxj.Relation rel = (net.sf.mpxj.Relation) pit.
                                                   next();
                        // The relation's target task is the predecessor. Its file ID plus mwid
                        // gives pretaskid, the same mspwbsid that task gets in this loop.
                        net.sf.mpxj.Task n1 = rel.getTargetTask();
                        rel.getType().toString();
                        // Every relation is stored as "FS", whatever type the file gives.
                        String type1 = "FS"; //前置关系统一按完成对开始类型处理

                        dbmanager.setAutoCommit(false);
                        UIDGenerator uid_rid = new UIDGenerator();
                        // A new generator and one id for each relation row.
                        long rid1 = uid_rid.getNewID(dbmanager,"taskrelationid");

                        //延隔时间换算为天
                        double lag = rel.getLag().
                                     convertUnits(TimeUnit.DAYS, msp.getProjectHeader()).getDuration();
                        // The lag, converted to days and possibly fractional, goes to bufferdays.
                        // relatetype is 0 and BASESTARTDATE is a fixed date literal made with
                        // Oracle's to_date.
                        int success = dbmanager.insert("insert into " + tr_Table +
                                "(taskrelationid,projectid,pretaskid,preprojectid,posttaskid,postprojectid,taskrelation,bufferdays,relatetype,BASESTARTDATE)"
                                +
                                " values(" + rid1 + "," + projectId +
                                "," + (mwid + n1.getID().intValue()) + "," +
                                projectId + "," + mspwbsid + "," +
                                projectId + ",'" + type1 + "'," +
                                lag + ",0,to_date('1900-01-01','yyyy-MM-dd'))");
                    }
                }

            }
        } catch (Exception e) {
            // Any exception in the try block lands here, including a parse failure, a number
            // error, an SQL error or the task limit. Its message is added as a triple with the
            // label and project id.
            commitable = false;
            e.printStackTrace();
            System.out.println("csql:" + csql);
            log.error(e.fillInStackTrace());
            rexp.add(new String[] {mem, projectId, "系统错误:" + e.getMessage()});
        } finally {
            try {
                // The status string goes in at index 0 before the commit or rollback, so callers
                // read the outcome from the first element.
                if (commitable) {
                    rexp.add(0, "导入成功");
                    dbmanager.commit();
                } else {
                    rexp.add(0, "导入失败");
                    dbmanager.rollback();
                }
                // Restores auto-commit on the shared DBManager after the transaction ends.
                dbmanager.setAutoCommit(true);
                // For projects this is the release that matches the lock taken earlier.
                if (type == 0) { //项目
                    TaskLocker.unlock(Integer.parseInt(projectId));
                }
            } catch (SQLException sqle) {
                // A failure in commit, rollback or unlock adds "导入失败" at the end of the list.
                // commitable is not changed here, so the scheduling step below still runs in that
                // case.
                sqle.printStackTrace();
                log.error(sqle.fillInStackTrace());
                rexp.add("导入失败");
            }
        }

        //计算
        if (commitable) {
            // Scheduling and summary refresh run after the commit, outside the transaction. An
            // error here is only logged and does not change the returned list.
            try {
                if (type == 0) {
                    // A project is scheduled in full with a TaskScheduler built from the DBManager
                    // alone.
                    new TaskScheduler(dbmanager).schedule(Integer.parseInt(projectId));

                    //刷新项目任务汇总
                    TaskManager tm = new TaskManager(dbmanager);
                    tm.uptProjectTasks(Integer.parseInt(projectId));

                } else {
                    // A template passes its own task and relation tables to the scheduler and
                    // refreshes through TaskTemplateManager.
                    new TaskScheduler(dbmanager, ti_Table, tr_Table).
                            schedule(Integer.parseInt(projectId));

                    //刷新项目任务汇总
                    TaskTemplateManager tm = new TaskTemplateManager(
                            dbmanager);
                    tm.uptProjectTasks(Integer.parseInt(projectId));
                }
            } catch (Exception oe) {
                log.error(oe.fillInStackTrace());
            }
        }

        return rexp;
    }

    /**
     * 在指定任务下导入文件中的任务，导入的顶层任务挂在该任务下
     */
    public static List import4ProjectTask(DBManager dbmanager,
                                           InputStream mppis, String fileName,
                                           String projectId, int userId,
                                           int taskId//:附加在哪一个节点上面
                                           ) {
        // Import under a task with type 0 and the tables tk_baseinfo, tk_taskrelation and
        // tk_assignment; the pi_Table argument passed here is "projectid".
        return import4ProjectTask(dbmanager, mppis, fileName, projectId,
                                  userId, taskId, 0,
                                  "projectid", "tk_baseinfo",
                                  "tk_taskrelation", "tk_assignment");
    }

    /**
     * 在指定任务下导入文件中的任务，导入的顶层任务挂在该任务下
     */
    public static List import4ProjectTask(DBManager dbmanager,
                                           InputStream mppis, String fileName,
                                           String projectId, int userId,
                                           int taskId, //:附加在哪一个节点上面
                                           int type, //0:项目；1:模板

                                           String pi_Table, String ti_Table, String tr_Table,
                                           String assignTable) {
        // Same sequence as import4Project, with three differences. The file's top-level tasks
        // become children of taskId, their paths are the parent's wbscode plus the file numbers,
        // and the parent's existing children are renumbered to follow them.
        List rexp = new ArrayList(); //保存导入时的异常
        String csql = null;
        String mem = type == 0 ? "项目" : "模板";

        // Holds the mspwbsid of the first task actually inserted, or −1 if none is. It is passed
        // to schedule4MPP.
        int mspwbsid_min=-1;//记录第一个任务的mspwbsid

        boolean commitable = true;
        try {
            checkNumber(projectId);
            int jhsg = dbmanager.executeQueryInt(
                "select distinct jhsg from cfg_system");

            //初始化数据库操作参数
            dbmanager.setAutoCommit(false);
            ProjectFile msp = null;

            //解析MPP、MPX内容
            if (fileName.endsWith(".xml"))
                msp = new MSPDIReader().read(mppis);
            else
                msp = new MPPReader().read(mppis); //读项目文件

            msp.setAutoWBS(true);
            msp.setAutoOutlineLevel(true);
            msp.setAutoOutlineNumber(true);
            msp.setAutoTaskID(true);
            msp.setAutoTaskUniqueID(true);
            msp.setAutoResourceID(true);
            msp.setAutoResourceUniqueID(true);

            UIDGenerator uid = new UIDGenerator();

            //判断是否超过最大任务数
            if (GlobalVariable.global_max_task > 0) {
                int tcount = dbmanager.executeQueryInt("select count(taskid) from " +
                        ti_Table + " where delflag=0 and timesheetflag=0" +
                        " and projectid=" + projectId);
                if (tcount + msp.getAllTasks().size() > GlobalVariable.global_max_task) {
                    throw new Exception("任务数超出本" + mem + "的最大允许任务条数(" +
                                        GlobalVariable.global_max_task + ")，请裁剪任务");
                }
            }

            //导入资源
            List tolist = msp.getAllResources(); //获取资源列表
            Map mapResource = new HashMap();

            if (assignTable.length() > 0)
                for (int r = 0; r < tolist.size(); r++) {
                    net.sf.mpxj.Resource res = (net.sf.mpxj.Resource) tolist.
                            get(r);
                    String rcode = res.getName();

                    if ((rcode != null) && (!rcode.equals(""))) {
                        // Here rownum=1 keeps Oracle to at most one row, and no approval check
                        // follows when assignments are inserted.
                        String rid = dbmanager.executeQueryString(
                            "select userid from pj_assignment where userid in (select distinct userid from org_userinfo where username='" +
                            escapeSql(rcode) + "') and projectid=" + projectId+" and rownum=1");
                        if ((rid == null) || rid.equals("")) {
                            rexp.add(new String[] {
                                     "资源", res.getName(), "不存在用户:" + rcode});
                        } else {
                            StringBuffer sql = new StringBuffer();

                            mapResource.put(rcode, rid);
                        }
                    } else if (res.getName() != null) {
                        rexp.add(new String[] {
                                 "资源", res.getName(), "没有code"});
                    }
                }

            if (type == 0)
                TaskLocker.lock(Integer.parseInt(projectId));

            //校验任务是否存在
            String wbscode = dbmanager.executeQueryString(
                "select wbscode from " + ti_Table + " where projectid=" +
                projectId + " and taskid=" + taskId);
            // The parent must still exist with a non-empty wbscode; otherwise the import stops and
            // rolls back. That wbscode prefixes every imported path.
            if ((wbscode == null) || (wbscode.length() == 0))
                throw new Exception("该任务已经不存在，请重新选择任务");

            //取当前最大的mspwbsid
            int mwid = dbmanager.executeQueryInt(
                "select max(mspwbsid) from " + ti_Table + " where projectid=" +
                projectId);

            //父节点的sequencekey
            String sk = dbmanager.executeQueryString(
                "select sequencekey from " + ti_Table + " where projectid=" +
                projectId +
                " and taskid=" + taskId);
            // A null key becomes "", which drops the LIKE filter from the query just above. That
            // query, run before any insert so it holds only existing rows, uses LIKE sk% plus >
            // sk+"0000" to select every descendant of the parent. Example: sk "0002" matches
            // "00020001" and "000200010003" but not "0002" itself.
            sk = (sk == null) ? "" : sk;

            //插入子节点，插入的入口taskid即是要附加的节点taskid
            String mod = DateUtil.convertDate(Calendar.getInstance().getTime());

            //父节点下原有的后续任务
            List tslist = dbmanager.executeQueryVector3(
                "select sequencekey, taskid, wbscode from " + ti_Table +
                " where delflag=0 and timesheetflag=0" +
                " and projectid=" + projectId +
                (sk.length() > 0 ? " and sequencekey like '" + escapeSql(sk) + "%'" : "") +
                " and sequencekey > '" + escapeSql(sk) + "0000' order by sequencekey");

            //加载WBS映射关系
            HashMap mwbsmap = new HashMap(); //内存中存放的与文件中的建树号：本表中的taskid的映射关系
            // Every file row, skipped ones included, counts toward the size of the id block.
            List tlist = msp.getAllTasks(); //获取任务列表

            dbmanager.setAutoCommit(false);
            long taskid = uid.getNewID(dbmanager, "taskid", tlist.size()) -
                          tlist.size() + 1; //taskid循环加

            //新建一个树桩
            if(tlist.size() > 0) {
               // Gives the parent metatype 4, the value this class uses for summary tasks. This
               // happens whenever the file has task rows, before any of them is inserted.
               dbmanager.update("update " + ti_Table + " set metatype=4 where projectid=" + projectId + " and taskid=" + taskId);
            }

            //进行循环导入
            int maxOutNumber=0;//记录正文最大的out

            for (int t = 0; t < tlist.size(); t++) {
                net.sf.mpxj.Task tk = (net.sf.mpxj.Task) tlist.
                                      get(t);
                if (tk.getNull())
                    continue;

                //任务各个属性
                log.info(tk.getName() + " " + tk.getOutlineNumber() + " 工期：" +
                          tk.getDuration() + " 开始：" + tk.getStart() + " 结束：" +
                          tk.getFinish() + " 前置：" + tk.getPredecessors() + " 资源：" +
                          tk.getResourceAssignments() + " 完成百分比：" +
                          tk.getPercentageComplete());

                if (tk.getID().intValue() == 0)
                    continue; //不处理根节点
                if (tk.getName() == null)
                    continue; //没有名称的任务

                //确定父节点： 最上层的父节点为taskId
                String paid = String.valueOf(taskId);
                // Imported top-level tasks hang under taskId; deeper tasks still find their parent
                // through the map.
                if ((tk.getParentTask() != null) &&
                    (tk.getParentTask().getID().intValue() != 0))
                    paid = (String) mwbsmap.get(tk.getParentTask().
                                                getOutlineNumber());
                log.info("taskid=" + taskId + ",parenttaskid=" + paid);

                long atask = taskid++; //taskid:循环累加编号

                //0:任务 1:里程碑 4:汇总任务
                int tktype = 0;
                if (tk.getSummary()) { //summary任务类型改变
                    tktype = 4;
                } else if (tk.getMilestone()) { //里程碑
                    tktype = 1;
                }

                //wbscode
                maxOutNumber=Math.max(maxOutNumber, getOutlineNumber(tk.getOutlineNumber()));
                // maxOutNumber, just above, keeps the largest top segment among inserted tasks:
                // outline numbers 1, 1.1, 2 and 3.4 give 3. Here the file number stays unshifted
                // and is prefixed with the parent's wbscode, so parent "2" and file "1.3" give
                // "2.1.3".
                String nwbs = wbscode.length() > 0 ?
                              (wbscode + "." + tk.getOutlineNumber()) :
                              tk.getOutlineNumber();
                // The unshifted file number is the key, which matches what
                // getParentTask().getOutlineNumber() returns in this method because nothing is
                // rewritten.
                mwbsmap.put(tk.getOutlineNumber(), String.valueOf(atask));
                // mwid, the largest existing mspwbsid, offsets the file ID exactly as in
                // import4Project.
                int mspwbsid = mwid + tk.getID().intValue();
                // Set only on the first inserted task and unchanged afterwards.
                if(mspwbsid_min<0) mspwbsid_min=mspwbsid;

                String nsequencekey = escapeSql(getSequenceKey(nwbs));
                nwbs = escapeSql(nwbs);

                //工期、工作量换算为分钟
                double pd = tk.getDuration().convertUnits(TimeUnit.DAYS,
                        msp.getProjectHeader()).getDuration() * hoursofday * 60;
                double pw = tk.getWork().convertUnits(TimeUnit.DAYS,
                        msp.getProjectHeader()).getDuration() *
                            hoursofday * 60;
                double ad = tk.getActualDuration().convertUnits(TimeUnit.DAYS,
                        msp.getProjectHeader()).getDuration() * hoursofday * 60;
                double aw = tk.getActualWork().convertUnits(TimeUnit.DAYS,
                        msp.getProjectHeader()).getDuration() *
                            hoursofday * 60;
                pd = Math.round(pd - 0.5);
                ad = Math.round(ad - 0.5);

                String ttp = tk.getNotes();

                int tstate = 0; //0:未开始 1:已开工 2:已完工
                double ppc = tk.getPercentageComplete().doubleValue() / 100.0;
                if (ppc == 0) { //没有百分比
                    if (tk.getActualStart() == null)
                        tstate = 0;
                    else
                        tstate = 1;
                } else if (ppc < 1) { //百分比小于100
                    tstate = 1;
                } else {
                    if (tk.getActualFinish() == null)
                        tstate = 1;
                    else
                        tstate = 2;
                }

                StringBuilder sql = new StringBuilder();
                sql.append("insert into ").append(ti_Table)
                        .append(
                                "(taskstatus,workstat,modifydate,taskid,taskname,wbscode,parenttaskid ,sequencekey,")
                        .append(
                                "mspwbsid,milestoneortask,metatype,planstartdate,planenddate,planduration,planworkload,forecaststartdate,forecastenddate,forecastduration,forecastworkload,")
                        .append(
                                "actualstartdate,actualenddate,actualduration,actualworkload,completepercent,projectid,tasktypeid,modifyPerson,delflag,opdoc,description,createdate,creator)");
                sql.append(" values (")
                        .append(tstate).append(",0,").append(mod).append(",")
                        .append(atask).append(",'").append(escapeSql(tk.getName())).
                        append("','").append(nwbs)
                        .append("','").append(paid).append("','").append(nsequencekey).append(
                        "','").append(mspwbsid)
                        .append("','").append(tk.getMilestone() ? 1 : 0).append("','").append(tktype) .append("'")
                        .append(",").append(DateUtil.convertDate(convertMSP2VP(tk.getStart())))
                        .append(",").append(DateUtil.convertDate(convertMSP2VP1(tk.getFinish(), tk.getMilestone())))
                        .append(",").append(pd).append(",").append(pw).append(",");
                if (jhsg == 1) {
                    sql.append(DateUtil.convertDate(convertMSP2VP(tk.getStart())))
                        .append(",").append(DateUtil.convertDate(convertMSP2VP1(tk.getFinish(), tk.getMilestone()))).append(",").append(pd).
                        append(",").append(pw);
                } else {
                    sql.append("null,null,0,0");
                }

                sql.append(",").append( (tk.getActualStart() != null && type == 0) ?
                                         DateUtil.convertDate(convertMSP2VP(tk.getActualStart())) :
                                         "null")
                        .append(",").append( (tk.getActualFinish() != null && type == 0) ?
                                             DateUtil.convertDate(convertMSP2VP1(tk.getActualFinish(), tk.getMilestone())) :
                                             "null").append(",").append(ad)
                        .append(",").append(aw).append(",")
                        .append("'").append(tk.getPercentageComplete().doubleValue() / 100.0)
                        .append("',").append(projectId).append(",").append(0)
                        .append(",").append(userId).append(",").append(0).
                        append(",'','").
                        append(escapeSql(ttp)).append("',")
                        .append(mod).append(",").append(userId).append(")");

                dbmanager.setAutoCommit(false);
                int r = dbmanager.update(sql.toString());

                //插入任务责任人
                if (assignTable.length() > 0) {
                    List assigns = tk.getResourceAssignments();

                    // Only a task with at least one assignment clears existing rows for its
                    // taskid.
                    if (assigns.size() > 0) {
                        dbmanager.setAutoCommit(false);
                        dbmanager.delete("delete " + assignTable +
                                         " where taskid=" + atask);
                    }

                    for (int i = 0; i < assigns.size(); i++) {
                        ResourceAssignment ra = (ResourceAssignment)
                                                assigns.get(i);
                        if (ra.getResource() != null) {
                            String rid = (String) mapResource.get(ra.
                                    getResource().
                                    getName());
                            if (rid == null)
                                continue;

                            dbmanager.setAutoCommit(false);
                            long aid = uid.getNewID(dbmanager,"tk_assignmentid");

                            StringBuffer iassign_sql = new StringBuffer();
                            double pw0 = ra.getWork().convertUnits(TimeUnit.DAYS,
                                                msp.getProjectHeader()).
                                             getDuration() *
                                             hoursofday * 60;

                            iassign_sql.append("insert into " + assignTable +
                                               " (assignmentid,userid,taskid,")
                                    .append(
                                            "workinbudget,loadrate,submitstatus,approvalstatus,")
                                    .append(
                                            "remark,projectid,planstartdate,planenddate,mspid) values(")
                                    .append(aid).append(",").append(rid)
                                    .append(",")
                                    .append(atask).append(",").append(pw0)
                                    .append(",").append( (ra.getUnits().
                                    doubleValue() / 100.0) + ",1,1,").append(
                                    "'',").
                                    append(projectId)
                                    .append(",").append(DateUtil.convertDate(ra.
                                    getStart()))
                                    .append(",").append(DateUtil.convertDate(ra.
                                    getFinish()))
                                    .append(",").append(mspwbsid).append(")");

                            dbmanager.setAutoCommit(false);
                            int ic = dbmanager.insert(iassign_sql.toString());

                            // As in import4Project, only the assignment at index 0 can set
                            // inchargepersonid.
                            if(i==0)
                                {
                                dbmanager.setAutoCommit(false) ;
                                dbmanager.update("update "+ti_Table+" set inchargepersonid="+rid+" where taskid="+atask);
                                }
                        }
                    }
                }

                //插入前置
                dbmanager.setAutoCommit(false);
                // Clears relations that name this mspwbsid as successor before the file's
                // predecessors are written.
                dbmanager.
                        delete("delete from " + tr_Table +
                               " tt where tt.projectid =" +
                               projectId +
                               " and tt.projectid=tt.preprojectid and tt.relatetype=0 and posttaskid=" +
                               mspwbsid);
                List pr = tk.getPredecessors();
                if (pr != null) {
                    for (Iterator pit = pr.iterator(); pit.hasNext(); ) {
                        net.sf.mpxj.Relation rel = (net.sf.mpxj.Relation) pit.
                                next();
                        net.sf.mpxj.Task n1 = rel.getTargetTask();
                        rel.getType().toString();
                        String type1 = "FS"; //前置关系统一按完成对开始类型处理

                        dbmanager.setAutoCommit(false);
                        UIDGenerator uid_rid = new UIDGenerator();
                        long rid1 = uid_rid.getNewID(dbmanager,"taskrelationid");
                        //延隔时间换算为天
                        double lag = rel.getLag().
                                     convertUnits(TimeUnit.DAYS, msp.getProjectHeader()).getDuration();
                        // pretaskid uses mwid plus the predecessor's file ID, which matches the
                        // mspwbsid that task receives.
                        int success = dbmanager.insert("insert into " + tr_Table +
                                "(taskrelationid,projectid,pretaskid,preprojectid,posttaskid,postprojectid,taskrelation,bufferdays,relatetype,BASESTARTDATE)"
                                +
                                " values(" + rid1 + "," + projectId +
                                "," + (mwid + n1.getID().intValue()) + "," +
                                projectId + "," + mspwbsid + "," +
                                projectId + ",'" + type1 + "'," +
                                lag + ",0,to_date('1900-01-01','yyyy-MM-dd'))");
                    }
                }
            }

            //调整后续任务的wbs编号
            for (Iterator k = tslist.iterator(); k.hasNext(); ) {
                // Each row is a Hashtable from executeQueryVector3, read with the upper-case keys
                // WBSCODE and TASKID.
                Hashtable tr = (Hashtable) k.next();
                String sqwbs = null;
                if (wbscode.length() > 0) {
                    // substring(wbscode.length() + 1) drops the parent prefix and its dot, and
                    // getNewOutline shifts the next segment by maxOutNumber. Example: parent "2"
                    // with children 2.1, 2.2 and 2.2.1 and imported tops 1 to 3. The imported
                    // tasks become 2.1 to 2.3, and the existing rows become 2.4, 2.5 and 2.5.1.
                    sqwbs = wbscode + "." + 
                            getNewOutline(maxOutNumber,tr.get("WBSCODE").toString().substring(wbscode.length() + 1));
                } else {
                    // With no parent prefix, the whole code is shifted at its first segment.
                    sqwbs = getNewOutline(maxOutNumber,tr.get("WBSCODE").toString());
                }
                // Each moved row gets a new sequence key built from its new path, so the keys sort
                // the imported block before it.
                String saqncekey = getSequenceKey(sqwbs);

                dbmanager.update("update " + ti_Table + " set wbscode='" +
                                 escapeSql(sqwbs) + "', sequencekey='" + escapeSql(saqncekey) +
                                 "' where taskid=" + tr.get("TASKID").toString());
            }
        } catch (Exception e) {
            commitable = false;
            e.printStackTrace();
            System.out.println("csql:" + csql);
            log.error(e.fillInStackTrace());
            rexp.add(new String[] {mem, projectId, "系统错误:" + e.getMessage()});
        } finally {
            try {
                if (commitable) {
                    rexp.add(0, "导入成功");
                    dbmanager.commit();
                } else {
                    rexp.add(0, "导入失败");
                    dbmanager.rollback();
                }
                dbmanager.setAutoCommit(true);
                // Locking and unlocking depend on type just as in import4Project.
                if (type == 0) //项目
                TaskLocker.unlock(Integer.parseInt(projectId));
            } catch (SQLException sqle) {
                sqle.printStackTrace();
                log.error(sqle.fillInStackTrace());
                rexp.add("导入失败");
            }
        }

        //计算
         if (commitable) {
            try {
                if (type == 0) {
                    // The scheduler is called through schedule4MPP and given the first inserted
                    // task's mspwbsid, or −1 when nothing was inserted.
                    new TaskScheduler(dbmanager).schedule4MPP(Integer.parseInt(projectId),mspwbsid_min);

                    //刷新项目任务汇总
                    TaskManager tm = new TaskManager(dbmanager);
                    tm.uptProjectTasks(Integer.parseInt(projectId));

                } else {
                    // A template passes its own task and relation tables, just as in
                    // import4Project.
                    new TaskScheduler(dbmanager, ti_Table, tr_Table).
                            schedule4MPP(Integer.parseInt(projectId),mspwbsid_min);

                    //刷新项目任务汇总
                    TaskTemplateManager tm = new TaskTemplateManager(
                            dbmanager);
                    tm.uptProjectTasks(Integer.parseInt(projectId));
                }
            } catch (Exception oe) {
                log.error(oe.fillInStackTrace());
            }
        }

        return rexp;
    }

    /**
     * 在任务下面导入：导入到指定同级节点之后，taskid为上一级节点
     */
    public static List import4ProjectTaskDown(DBManager dbmanager,
                                               InputStream mppis,
                                               String fileName, String projectId,
                                               int userId,
                                               int taskId, //:附加在哪一个节点上面
                                               String taskmspwbsid) {
        // Import after a sibling with type 0 and the tables pj_baseinfo, tk_baseinfo,
        // tk_taskrelation and tk_assignment.
        return import4ProjectTaskDown(dbmanager, mppis, fileName, projectId,
                                      userId, taskId, taskmspwbsid, 0,
                                      "pj_baseinfo", "tk_baseinfo",
                                      "tk_taskrelation", "tk_assignment");
    }

    /**
     * 在任务下面导入：导入到指定同级节点之后，taskid为上一级节点
     */
    public static List import4ProjectTaskDown(DBManager dbmanager,
                                               InputStream mppis,
                                               String fileName, String projectId,
                                               int userId,
                                               int taskId, //:附加在哪一个节点上面
                                               String taskmspwbsid, //:附加在哪一个节点地址后
                                               int type, //0:项目；1:模板

                                               String pi_Table, String ti_Table, String tr_Table,
                                               String assignTable) {

        // Same sequence, but the file's top-level tasks go right after the sibling whose mspwbsid
        // is taskmspwbsid, under taskId. They are numbered from that sibling's number plus one,
        // and the later siblings are shifted past them.
        List rexp = new ArrayList(); //保存导入时的异常
        String csql = null;
        boolean commitable = true;

        String mem = type == 0 ? "项目" : "模板";

        // mspwbsid of the first inserted task, or −1 if none; passed to schedule4MPP.
        int firstTaskMspId=-1;//第一个导入任务的mspwbsid

        try {
            checkNumber(projectId);
            // Both ids go unquoted into SQL below, so both are checked before anything is parsed
            // or read.
            checkNumber(taskmspwbsid);
            int jhsg = dbmanager.executeQueryInt(
                "select distinct jhsg from cfg_system");

            //初始化数据库操作参数
            dbmanager.setAutoCommit(false);

            ProjectFile msp = null;

            //解析MPP、MPX内容
            if (fileName.endsWith(".xml"))
                msp = new MSPDIReader().read(mppis);
            else
                msp = new MPPReader().read(mppis); //读项目文件

            msp.setAutoWBS(true);
            msp.setAutoOutlineLevel(true);
            msp.setAutoOutlineNumber(true);
            msp.setAutoTaskID(true);
            msp.setAutoTaskUniqueID(true);
            msp.setAutoResourceID(true);
            msp.setAutoResourceUniqueID(true);

            //获取taskid
            UIDGenerator uid = new UIDGenerator();

            //判断是否超过最大任务数
            if (GlobalVariable.global_max_task > 0) {
                int tcount = dbmanager.executeQueryInt("select count(taskid) from " +
                        ti_Table + " where delflag=0 and timesheetflag=0" +
                        " and projectid=" + projectId);
                if (tcount + msp.getAllTasks().size() > GlobalVariable.global_max_task) {
                    throw new Exception("任务数超出本" + mem + "的最大允许任务条数(" +
                                        GlobalVariable.global_max_task + ")，请裁剪任务");
                }
            }

            //导入资源
            List tolist = msp.getAllResources(); //获取资源列表
            Map mapResource = new HashMap();

            if (assignTable.length() > 0)
                for (int r = 0; r < tolist.size(); r++) {
                    net.sf.mpxj.Resource res = (net.sf.mpxj.Resource) tolist.
                            get(r);
                    String rcode = res.getName();

                    if ((rcode != null) && (!rcode.equals(""))) {
                        String rid = dbmanager.executeQueryString(
                            "select userid from pj_assignment where userid in (select distinct userid from org_userinfo where username='" +
                            escapeSql(rcode) + "') and projectid=" + projectId+" and rownum=1");
                        if ((rid == null) || rid.equals("")) {
                            rexp.add(new String[] {
                                     "资源", res.getName(), "不存在用户:" + rcode});
                        } else {
                            StringBuffer sql = new StringBuffer();
                            mapResource.put(rcode, rid);
                        }
                    } else if (res.getName() != null) {
                        rexp.add(new String[] {
                                 "资源", res.getName(), "没有code"});
                    }
                }

            // Only projects are locked, just as in the other imports.
            if (type == 0)
                TaskLocker.lock(Integer.parseInt(projectId));

            //获取父节点pwbscode
            String prwbs = dbmanager.executeQueryString("select wbscode from " +
                    ti_Table + " where projectid=" + projectId + " and taskid=" +
                    taskId);
            // An empty parent wbscode means the anchor is top-level, and imported paths then carry
            // no prefix.
            prwbs = (prwbs == null) ? "" : prwbs;

            //取当前最大的mspwbsid
            int maxMwid = dbmanager.executeQueryInt(
                "select max(mspwbsid) from " + ti_Table + " where projectid=" +
                projectId);

            //校验父节点的sequencekey是否还存在
            String sk = dbmanager.executeQueryString(
                "select sequencekey from " + ti_Table + " where projectid=" +
                projectId +
                " and taskid=" + taskId);
            // A null parent key becomes "", which skips both the direct-child check and the LIKE
            // filter below.
            sk = (sk == null) ? "" : sk;

            //校验子节点的sequencekey是否还存在
            String csk = dbmanager.executeQueryString(
                "select sequencekey from " + ti_Table +
                " where delflag=0 and timesheetflag=0" +
                " and projectid=" + projectId +
                " and mspwbsid=" + taskmspwbsid);
            // The anchor sibling is looked up by mspwbsid among live rows; a missing row stops the
            // import.
            if ( (csk == null) || (csk.length() == 0))
                throw new Exception("该任务已经不存在，请重新选择任务");
            // When the parent has a key, the anchor must be a direct child: its key starts with
            // the parent's key and is exactly four characters longer. Example: parent "0002"
            // accepts "00020003" but rejects "000200030001", and such a mismatch stops the import
            // with a request to refresh.
            if ( (sk.length() > 0) &&
                (! (csk.startsWith(sk) && (csk.length() == sk.length() + 4))))
                throw new Exception("该任务已经调整过位置，请刷新后重新选择任务");

            //插入子节点，插入的入口taskid即是要附加的节点taskid

            int outnumber = Integer.parseInt(dbmanager.executeQueryString(
                    "select wbscode from " + ti_Table +
                    " where delflag=0 and timesheetflag=0 and projectid=" + projectId +
                    " and mspwbsid=" + taskmspwbsid).substring(
                    prwbs.length() == 0 ? 0 : prwbs.length() + 1));

            //该节点之后的同级任务
            List tslist = dbmanager.executeQueryVector3(
                "select sequencekey, taskid, wbscode from " + ti_Table +
                " where delflag=0 and timesheetflag=0" +
                " and projectid=" + projectId +
                (sk.length() > 0 ? " and sequencekey like '" + escapeSql(sk) + "%'" : "") +
                " and sequencekey > '" + escapeSql(csk) + "'" +
                " and sequencekey not like '" + escapeSql(csk) + "%'" +
                " order by sequencekey");

            // The sibling query just above runs before any insert. Its conditions > csk and NOT
            // LIKE csk% pick the rows sorted after the anchor that are not its descendants, that
            // is the later siblings and their subtrees. Example: anchor "00020003" picks
            // "00020004" and "000200040001" but not "000200030001".
            int maxOutNumber = 0;

            String mod = DateUtil.convertDate(Calendar.getInstance().getTime());

            //加载WBS映射关系
            HashMap mwbsmap = new HashMap(); //内存中存放的与文件中的建树号：本表中的taskid的映射关系

            List tlist = msp.getAllTasks(); //获取任务列表

            dbmanager.setAutoCommit(false);
            // The id block is computed exactly as in import4Project.
            long taskid = uid.getNewID(dbmanager, "taskid", tlist.size()) -
                          tlist.size() + 1; //taskid循环加
            //进行循环导入
            for (int t = 0; t < tlist.size(); t++) {
                net.sf.mpxj.Task tk = (net.sf.mpxj.Task) tlist.
                                      get(t);
                if (tk.getNull())
                    continue;

                //任务各个属性
                log.info(tk.getName() + " " + tk.getOutlineNumber() + " 工期：" +
                          tk.getDuration() + " 开始：" + tk.getStart() + " 结束：" +
                          tk.getFinish() + " 前置：" + tk.getPredecessors() + " 资源：" +
                          tk.getResourceAssignments() + " 完成百分比：" +
                          tk.getPercentageComplete());

                if (tk.getID().intValue() == 0)
                    continue; //不处理根节点
                if (tk.getName() == null)
                    continue; //没有名称的任务

                //确定父节点： 最上层的父节点为taskId
                String paid = String.valueOf(taskId);
                if ((tk.getParentTask() != null) &&
                    (tk.getParentTask().getID().intValue() != 0))
                    paid = (String) mwbsmap.get(tk.getParentTask().
                                                getOutlineNumber());
                log.info("taskid=" + taskId + ",parenttaskid=" + paid);

                long atask = taskid++; //taskid:循环累加编号

                //0:任务 1:里程碑 4:汇总任务
                int tktype = 0;
                if (tk.getSummary()) { //summary任务类型改变
                    tktype = 4;
                } else if (tk.getMilestone()) { //里程碑
                    tktype = 1;
                }

                // maxOutNumber is taken from the unshifted file number before the line below
                // rewrites it.
                maxOutNumber = Math.max(maxOutNumber,
                                        getOutlineNumber(tk.
                        getOutlineNumber()));
                //重新定义wbscode
                tk.setOutlineNumber(getNewOutline(outnumber, tk.getOutlineNumber()));
                // The file's top segment is shifted by the anchor's number, so anchor 3 and file
                // "1.2" give "4.2", and the parent prefix makes "2.4.2". The shifted numbers also
                // serve as map keys, matching the children's parent lookups.
                String nwbs = prwbs.length() > 0 ?
                              (prwbs + "." + tk.getOutlineNumber()) :
                              tk.getOutlineNumber();
                mwbsmap.put(tk.getOutlineNumber(), String.valueOf(atask));
                int mspwbsid = maxMwid + tk.getID().intValue();
                // Set only on the first inserted task.
                if(firstTaskMspId<0) firstTaskMspId=mspwbsid;

                String nsequencekey = escapeSql(getSequenceKey(nwbs));
                nwbs = escapeSql(nwbs);

                //工期、工作量换算为分钟
                double pd = tk.getDuration().convertUnits(TimeUnit.DAYS,
                        msp.getProjectHeader()).getDuration() * hoursofday * 60;
                double pw = tk.getWork().convertUnits(TimeUnit.DAYS,
                        msp.getProjectHeader()).getDuration() *
                            hoursofday * 60;
                double ad = tk.getActualDuration().convertUnits(TimeUnit.DAYS,
                        msp.getProjectHeader()).getDuration() * hoursofday * 60;
                double aw = tk.getActualWork().convertUnits(TimeUnit.DAYS,
                        msp.getProjectHeader()).getDuration() *
                            hoursofday * 60;
                pd = Math.round(pd - 0.5);
                ad = Math.round(ad - 0.5);

                String ttp = tk.getNotes();

                int tstate = 0; //0:未开始 1:已开工 2:已完工
                double ppc = tk.getPercentageComplete().doubleValue() / 100.0;
                if (ppc == 0) { //没有百分比
                    if (tk.getActualStart() == null)
                        tstate = 0;
                    else
                        tstate = 1;
                } else if (ppc < 1) { //百分比小于100
                    tstate = 1;
                } else {
                    if (tk.getActualFinish() == null)
                        tstate = 1;
                    else
                        tstate = 2;
                }

                StringBuilder sql = new StringBuilder();
                // In this method the column list names milestoneortask before mspwbsid, and the
                // value list follows that order.
                sql.append("insert into ").append(ti_Table)
                        .append(
                                "(taskstatus,workstat,modifydate,taskid,taskname,wbscode,parenttaskid ,sequencekey,")
                        .append(
                                "milestoneortask,mspwbsid,metatype,planstartdate,planenddate,planduration,planworkload,forecaststartdate,forecastenddate,forecastduration,forecastworkload,")
                        .append(
                                "actualstartdate,actualenddate,actualduration,actualworkload,completepercent,projectid,tasktypeid,modifyPerson,delflag,opdoc,description,createdate,creator)");
                sql.append(" values (")
                        .append(tstate).append(",0,").append(mod).append(",")
                        .append(atask).append(",'").append(escapeSql(tk.getName())).
                        append("','").append(nwbs)
                        .append("','").append(paid).append("','").append(nsequencekey).append(
                        "','").append(tk.getMilestone() ? 1 : 0)
                        .append("','").append(mspwbsid).append("','").append(tktype) .append("'")
                        .append(",").append(DateUtil.convertDate(convertMSP2VP(tk.getStart())))
                        .append(",").append(DateUtil.convertDate(convertMSP2VP1(tk.getFinish(), tk.getMilestone())))
                        .append(",").append(pd).append(",").append(pw).append(",");
                if (jhsg == 1) {
                    sql.append(DateUtil.convertDate(convertMSP2VP(tk.getStart())))
                        .append(",").append(DateUtil.convertDate(convertMSP2VP1(tk.getFinish(), tk.getMilestone()))).append(",").append(pd).
                        append(",").append(pw);
                } else {
                    sql.append("null,null,0,0");
                }

                sql.append(",").append( (tk.getActualStart() != null && type == 0) ?
                                         DateUtil.convertDate(convertMSP2VP(tk.getActualStart())) :
                                         "null")
                        .append(",").append( (tk.getActualFinish() != null && type == 0) ?
                                             DateUtil.convertDate(convertMSP2VP1(tk.getActualFinish(), tk.getMilestone())) :
                                             "null").append(",").append(ad)
                        .append(",").append(aw).append(",")
                        .append("'").append(tk.getPercentageComplete().doubleValue() / 100.0)
                        .append("',").append(projectId).append(",").append(0)
                        .append(",").append(userId).append(",").append(0).
                        append(",'','").
                        append(escapeSql(ttp)).append("',")
                        .append(mod).append(",").append(userId).append(")");

                dbmanager.setAutoCommit(false);
                // The INSERT stays inside the transaction and is undone by the rollback on any
                // later failure.
                dbmanager.update(sql.toString());

                //插入任务责任人
                if (assignTable.length() > 0) {
                    List assigns = tk.getResourceAssignments();

                    if (assigns.size() > 0) {
                        dbmanager.setAutoCommit(false);
                        dbmanager.delete("delete " + assignTable +
                                         " where taskid=" + atask);
                    }

                    for (int i = 0; i < assigns.size(); i++) {
                        ResourceAssignment ra = (ResourceAssignment)
                                                assigns.get(i);
                        if (ra.getResource() != null) {
                            String rid = (String) mapResource.get(ra.
                                    getResource().
                                    getName());
                            if (rid == null)
                                continue;

                            dbmanager.setAutoCommit(false);
                            long aid = uid.getNewID(dbmanager,
                                    "tk_assignmentid");
                            StringBuffer iassign_sql = new StringBuffer();
                          double pw0 = ra.getWork().convertUnits(TimeUnit.DAYS,
                                              msp.getProjectHeader()).
                                           getDuration() *
                                           hoursofday * 60;
                          iassign_sql.append("insert into " + assignTable +
                                             " (assignmentid,userid,taskid,")
                                  .append(
                                          "workinbudget,loadrate,submitstatus,approvalstatus,")
                                  .append(
                                          "remark,projectid,planstartdate,planenddate,mspid) values(")
                                  .append(aid).append(",").append(rid)
                                  .append(",")
                                  .append(atask).append(",").append(pw0)
                                  .append(",").append( (ra.getUnits().
                                  doubleValue() / 100.0) + ",1,1,").append(
                                  "'',").
                                  append(projectId)
                                  .append(",").append(DateUtil.convertDate(ra.
                                  getStart()))
                                  .append(",").append(DateUtil.convertDate(ra.
                                  getFinish()))
                                  .append(",").append(mspwbsid).append(")");
                            dbmanager.setAutoCommit(false);
                            dbmanager.insert(iassign_sql.toString());

                            // Only the assignment at index 0 can set inchargepersonid.
                            if(i==0)
                                {
                                dbmanager.setAutoCommit(false) ;
                                dbmanager.update("update "+ti_Table+" set inchargepersonid="+rid+" where taskid="+atask);
                                }
                        }
                    }
                }

                //插入前置
                dbmanager.setAutoCommit(false);
                // Removes existing same-project relations whose successor is this mspwbsid before
                // the file's predecessors are written.
                int success1 = dbmanager.
                               delete("delete from " + tr_Table +
                                      " tt where tt.projectid =" +
                                      projectId +
                                      " and tt.projectid=tt.preprojectid and tt.relatetype=0 and posttaskid=" +
                                      mspwbsid);

                List pr = tk.getPredecessors();
                if (pr != null) {
                    for (Iterator pit = pr.iterator(); pit.hasNext(); ) {
                        net.sf.mpxj.Relation rel = (net.sf.mpxj.Relation) pit.
                                next();
                        net.sf.mpxj.Task n1 = rel.getTargetTask();
                        rel.getType().toString();
                        String type1 = "FS"; //前置关系统一按完成对开始类型处理
                        dbmanager.setAutoCommit(false);
                        UIDGenerator uid_rid = new UIDGenerator();
                        long rid1 = uid_rid.getNewID(dbmanager,"taskrelationid");
                        double lag = rel.getLag().
                                     convertUnits(TimeUnit.DAYS, msp.getProjectHeader()).getDuration();
                        // pretaskid is maxMwid plus the predecessor's file ID, consistent with the
                        // mspwbsid scheme above.
                        int success = dbmanager.insert("insert into " + tr_Table +
                                "(taskrelationid,projectid,pretaskid,preprojectid,posttaskid,postprojectid,taskrelation,bufferdays,relatetype,BASESTARTDATE)"
                                +
                                " values(" + rid1 + "," + projectId +
                                "," + (maxMwid + n1.getID().intValue()) + "," +
                                projectId + "," + mspwbsid + "," +
                                projectId + ",'" + type1 + "'," +
                                lag + ",0,to_date('1900-01-01','yyyy-MM-dd'))");
                    }
                }
            }

            //调整后续任务的wbs编号
            for (Iterator k = tslist.iterator(); k.hasNext(); ) {
                // The later siblings move past the imported block. With anchor 2.3 and file tops 1
                // and 2, the imported tasks are 2.4 and 2.5, so maxOutNumber 2 turns the existing
                // 2.4 into 2.6 and 2.4.1 into 2.6.1.
                Hashtable tr = (Hashtable) k.next();
                String sqwbs = null;
                if (prwbs.length() > 0) {
                    sqwbs = prwbs + "." +
                           getNewOutline(maxOutNumber,tr.get("WBSCODE").toString().substring(prwbs.length() + 1));
                } else {
                    sqwbs = getNewOutline(maxOutNumber,tr.get("WBSCODE").toString());
                }
                String saqncekey = getSequenceKey(sqwbs);
                dbmanager.update("update " + ti_Table + " set wbscode='" +
                                 escapeSql(sqwbs) + "', sequencekey='" + escapeSql(saqncekey) +
                                 "' where taskid=" + tr.get("TASKID").toString());
            }
        } catch (Exception e) {
            commitable = false;
            e.printStackTrace();
            System.out.println("csql:" + csql);
            log.error(e.fillInStackTrace());
            rexp.add(new String[] {mem, projectId, "系统错误:" + e.getMessage()});
        } finally {
            try {
                if (commitable) {
                    rexp.add(0, "导入成功");
                    dbmanager.commit();
                } else {
                    rexp.add(0, "导入失败");
                    dbmanager.rollback();
                }
                dbmanager.setAutoCommit(true);
                if (type == 0) //项目
                TaskLocker.unlock(Integer.parseInt(projectId));
            } catch (SQLException sqle) {
                sqle.printStackTrace();
                log.error(sqle.fillInStackTrace());
                rexp.add("导入失败");
            }
        }

        //计算
        if (commitable) {
           try {
               if (type == 0) {
                   // Scheduling starts from the first inserted task's mspwbsid, or −1 if none was
                   // inserted.
                   new TaskScheduler(dbmanager).schedule4MPP(Integer.parseInt(projectId),firstTaskMspId);

                   //刷新项目任务汇总
                   TaskManager tm = new TaskManager(dbmanager);
                   tm.uptProjectTasks(Integer.parseInt(projectId));

               } else {
                   // A template passes its own tables, just as in the other imports.
                   new TaskScheduler(dbmanager, ti_Table, tr_Table).
                           schedule4MPP(Integer.parseInt(projectId),firstTaskMspId);

                   //刷新项目任务汇总
                   TaskTemplateManager tm = new TaskTemplateManager(
                           dbmanager);
                   tm.uptProjectTasks(Integer.parseInt(projectId));
               }
           } catch (Exception oe) {
               log.error(oe.fillInStackTrace());
           }
       }
        // Returns the list even when scheduling failed, since that failure is only logged.
        return rexp;

    }

    /**
     * 在任务上面导入
     * @param taskId 上一级节点的taskid
     * @param taskmspwbsid 导入位置所在的同级节点的mspwbsid，导入的任务排在它之前
     */
    public static List import4ProjectTaskUp(DBManager dbmanager,
                                             InputStream mppis, String fileName,
                                             String projectId, int userId,
                                             int taskId,
                                             String taskmspwbsid) {
        // Import before a sibling with type 0 and the tables pj_baseinfo, tk_baseinfo,
        // tk_taskrelation and tk_assignment.
        return import4ProjectTaskUp(dbmanager, mppis, fileName, projectId,
                                    userId, taskId, taskmspwbsid,
                                    0,"pj_baseinfo","tk_baseinfo","tk_taskrelation","tk_assignment");
    }

    /**
     * 在任务上面导入
     * @param taskId 上一级节点的taskid
     * @param taskmspwbsid 导入位置所在的同级节点的mspwbsid，导入的任务排在它之前
     */
    public static List import4ProjectTaskUp(DBManager dbmanager,
                                   InputStream mppis,
                                   String fileName, String projectId,
                                   int userId,
                                   int taskId, //:附加在哪一个节点上面
                                   String taskmspwbsid, //:附加在哪一个节点地址前
                                   int type, //0:项目；1:模板

                                   String pi_Table,String ti_Table, String tr_Table, String assignTable) {

        // Same sequence as import4ProjectTaskDown, except that the imported tasks take the
        // anchor's position. The anchor, its subtree and all later siblings shift after them.
        List rexp = new ArrayList(); //保存导入时的异常
        String csql = null;
        String mem = type == 0 ? "项目" : "模板";

        boolean commitable = true;

        // mspwbsid of the first inserted task, or −1 if none; passed to schedule4MPP.
        int firstTaskMspId=-1;

        try {
            checkNumber(projectId);
            // The anchor's mspwbsid goes unquoted into the queries below, so it is checked like
            // the project id.
            checkNumber(taskmspwbsid);
            int jhsg = dbmanager.executeQueryInt(
                "select distinct jhsg from cfg_system");

            //初始化数据库操作参数
            dbmanager.setAutoCommit(false);

            ProjectFile msp = null;

            //解析MPP、MPX内容
            if (fileName.endsWith(".xml"))
                msp = new MSPDIReader().read(mppis);
            else
                msp = new MPPReader().read(mppis); //读项目文件

            msp.setAutoWBS(true);
            msp.setAutoOutlineLevel(true);
            msp.setAutoOutlineNumber(true);
            msp.setAutoTaskID(true);
            msp.setAutoTaskUniqueID(true);
            msp.setAutoResourceID(true);
            msp.setAutoResourceUniqueID(true);

            //获取taskid
            UIDGenerator uid = new UIDGenerator();

            //判断是否超过最大任务数
            if (GlobalVariable.global_max_task > 0) {
                int tcount = dbmanager.executeQueryInt("select count(taskid) from " +
                        ti_Table + " where delflag=0 and timesheetflag=0" +
                        " and projectid=" + projectId);
                if (tcount + msp.getAllTasks().size() > GlobalVariable.global_max_task) {
                    throw new Exception("任务数超出本" + mem + "的最大允许任务条数(" +
                                        GlobalVariable.global_max_task + ")，请裁剪任务");
                }
            }

            //导入资源
            List tolist = msp.getAllResources(); //获取资源列表
            Map mapResource = new HashMap();

            if (assignTable.length() > 0)
                for (int r = 0; r < tolist.size(); r++) {
                    net.sf.mpxj.Resource res = (net.sf.mpxj.Resource) tolist.
                            get(r);
                    String rcode = res.getName();

                    if ((rcode != null) && (!rcode.equals(""))) {
                        String rid = dbmanager.executeQueryString(
                            "select userid from pj_assignment where userid in (select distinct userid from org_userinfo where username='" +
                            escapeSql(rcode) + "') and projectid=" + projectId+" and rownum=1");
                        if ((rid == null) || rid.equals("")) {
                            rexp.add(new String[] { "资源", res.getName(),"不存在用户:" + rcode});
                        } else {
                            StringBuffer sql = new StringBuffer();
                            mapResource.put(rcode, rid);
                        }
                    } else if (res.getName() != null) {
                        rexp.add(new String[] { "资源", res.getName(),"没有code"});
                    }
                }

            if (type == 0)
                TaskLocker.lock(Integer.parseInt(projectId));

            //获取父节点pwbscode
            String prwbs = dbmanager.executeQueryString("select wbscode from " +
                    ti_Table + " where projectid=" + projectId + " and taskid=" +
                    taskId);
            prwbs = (prwbs == null) ? "" : prwbs;

            //取当前最大的mspwbsid
            int maxMwid = dbmanager.executeQueryInt(
                "select max(mspwbsid) from " + ti_Table + " where projectid=" +
                projectId);

            //校验父节点的sequencekey是否还存在
            String sk = dbmanager.executeQueryString(
                "select sequencekey from " + ti_Table + " where projectid=" +
                projectId + " and taskid=" + taskId);
            sk = (sk == null) ? "" : sk;

            //校验子节点的sequencekey是否还存在
            String csk = dbmanager.executeQueryString(
                "select sequencekey from " + ti_Table +
                " where delflag=0 and timesheetflag=0" +
                " and projectid=" + projectId +
                " and mspwbsid=" + taskmspwbsid);
            if ( (csk == null) || (csk.length() == 0))
                throw new Exception("该任务已经不存在，请重新选择任务");
            if ( (sk.length() > 0) &&
                (! (csk.startsWith(sk) && (csk.length() == sk.length() + 4))))
                throw new Exception("该任务已经调整过位置，请刷新后重新选择任务");


         // Read before any insert. The condition >= csk includes the anchor itself and its subtree
         // along with the later siblings and their subtrees, all within the parent's key prefix
         // when there is one.
         List tslist=dbmanager.executeQueryVector3("select sequencekey, taskid, wbscode from "+ti_Table+" where delflag=0 and timesheetflag=0 and projectid="+projectId+(sk.length()>0?" and sequencekey like '"+escapeSql(sk)+"%'":"")+" and sequencekey >= '"+escapeSql(csk)+"' order by sequencekey") ;

         // maxlevel is the anchor's segment minus one, so the imported top-level tasks start at
         // the anchor's old number. Example: parent "2" and anchor "2.3" give 2, and file tops 1
         // and 2 become 2.3 and 2.4. An anchor numbered 1 gives 0, and getNewOutline then keeps
         // the file numbers.
         int maxlevel=Integer.parseInt(dbmanager.executeQueryString("select wbscode from "+ti_Table+" where delflag=0 and timesheetflag=0 and projectid="+projectId+" and mspwbsid="+taskmspwbsid).substring(prwbs.length()==0?0:prwbs.length()+1))-1;

         //进行循环导入
         int outnumber=maxlevel;
         // Largest top segment among inserted tasks, which is how far the rows read above are
         // shifted.
         int maxOutNumber=0;//记录正文最大的out
         String mod=DateUtil.convertDate(Calendar.getInstance().getTime());

         //加载WBS映射关系
         HashMap mwbsmap=new HashMap() ;	//内存中存放的与文件中的建树号：本表中的taskid的映射关系
         List tlist=msp.getAllTasks() ; //获取任务列表

         dbmanager.setAutoCommit(false);
         // The id block is computed exactly as in import4Project: the first id is result − size +
         // 1.
         long taskid=uid.getNewID(dbmanager,"taskid",tlist.size())-tlist.size()+1 ;//taskid循环加
         for(int t=0;t<tlist.size();t++) {
                              net.sf.mpxj.Task tk= (net.sf.mpxj.Task)tlist.get(t);
				if(tk.getNull())
				  continue ;

                    //任务各个属性
                    log.info(tk.getName()+" "+tk.getOutlineNumber()+" 工期："+tk.getDuration()+" 开始："+tk.getStart()+" 结束："+tk.getFinish()+" 前置："+tk.getPredecessors()+" 资源："+tk.getResourceAssignments()+" 完成百分比："+tk.getPercentageComplete() ) ;

                    if(tk.getID().intValue()==0) continue;//不处理根节点
		      if(tk.getName()==null) continue ;//没有名称的任务

                    //确定父节点： 最上层的父节点为taskId
		      String paid=String.valueOf(taskId);
		      if(tk.getParentTask()!=null&&tk.getParentTask().getID().intValue()!=0)
		      {
			        paid=(String)mwbsmap.get(tk.getParentTask().getOutlineNumber()) ;
		      }
                    log.info("taskid="+taskId+",parenttaskid="+paid) ;

                    long atask=taskid ++ ;	//taskid:循环累加编号

                    //0:任务 1:里程碑 4:汇总任务
                    int tktype=0 ;
                    if(tk.getSummary())
				{ //summary任务类型改变
					tktype=4 ;
                    }else if(tk.getMilestone()){ //里程碑
                        tktype=1 ;
                    }

                    // Taken from the unshifted file number, before setOutlineNumber rewrites it
                    // below.
                    maxOutNumber=Math.max(maxOutNumber,getOutlineNumber(tk.getOutlineNumber()));
                    //重新定义wbscode
                    tk.setOutlineNumber(getNewOutline(outnumber,tk.getOutlineNumber()));
                    // The number was just shifted by maxlevel, and the parent prefix is added when
                    // it exists.
                    String nwbs=prwbs.length()>0?(prwbs+ "." + tk.getOutlineNumber()):tk.getOutlineNumber() ;
                    mwbsmap.put(tk.getOutlineNumber(),String.valueOf(atask)) ;
                    int mspwbsid=maxMwid+tk.getID().intValue() ;
                    if(firstTaskMspId<0) firstTaskMspId=mspwbsid;

                    String nsequencekey=escapeSql(getSequenceKey(nwbs)) ;
                    nwbs=escapeSql(nwbs) ;
                    
                    //工期、工作量换算为分钟
                    double pd=tk.getDuration().convertUnits(TimeUnit.DAYS, msp.getProjectHeader()).getDuration()*hoursofday*60;
                    double pw=tk.getWork().convertUnits(TimeUnit.DAYS, msp.getProjectHeader()).getDuration()*hoursofday*60;
                    double ad=tk.getActualDuration().convertUnits(TimeUnit.DAYS, msp.getProjectHeader()).getDuration()*hoursofday*60;
                    double aw=tk.getActualWork().convertUnits(TimeUnit.DAYS, msp.getProjectHeader()).getDuration()*hoursofday*60;
                    pd = Math.round(pd-0.5);
                    ad = Math.round(ad-0.5);

                    String ttp=tk.getNotes() ;

                    int tstate=0 ;//0:未开始 1:已开工 2:已完工
                    double ppc=tk.getPercentageComplete().doubleValue()/100.0 ;
                    if(ppc==0)//没有百分比
				{
                        if(tk.getActualStart()==null)
					tstate=0 ;
				else
					tstate=1 ;
                    }else if(ppc<1) //百分比小于100
				{
					tstate=1 ;
				}else{
					if(tk.getActualFinish()==null)
						tstate=1 ;
					else
						tstate=2 ;
                    }

                    StringBuilder sql=new StringBuilder() ;
                    sql.append("insert into ").append(ti_Table).append("(taskstatus,workstat,modifydate,taskid,taskname,wbscode,parenttaskid ,sequencekey,") ;
                    sql.append("milestoneortask,mspwbsid,metatype,planstartdate,planenddate,planduration,planworkload,forecaststartdate,forecastenddate,forecastduration,forecastworkload,") ;
                    sql.append("actualstartdate,actualenddate,actualduration,actualworkload,completepercent,projectid,tasktypeid,modifyPerson,delflag,opdoc,description,createdate,creator)") ;
                    sql.append(" values (").append(tstate).append(",0,").append(mod).append(",").append(atask).append(",'").append(escapeSql(tk.getName())).append("','").append(nwbs) ;
                    sql.append("','").append(paid).append("','").append(nsequencekey).append("','").append(tk.getMilestone()?1:0).append("','").append(mspwbsid).append("','").append(tktype).append("'").append(",") ;
                    sql.append(DateUtil.convertDate(convertMSP2VP(tk.getStart()))).append(",").append(DateUtil.convertDate(convertMSP2VP1(tk.getFinish(),tk.getMilestone()))).append(",").append(pd).append(",").append(pw).append(",");
                    if (jhsg == 1) {
                        sql.append(DateUtil.convertDate(convertMSP2VP(tk.getStart()))).append(",").append(DateUtil.convertDate(convertMSP2VP1(tk.getFinish(),tk.getMilestone()))).append(",").append(pd).append(",").append(pw);
                    } else {
                        sql.append("null,null,0,0");
                    }
                       sql.append(",");
                    sql.append((tk.getActualStart()!=null&&type==0)?DateUtil.convertDate(convertMSP2VP(tk.getActualStart())):"null").append(",").append((tk.getActualFinish()!=null&&type==0)?DateUtil.convertDate(convertMSP2VP1(tk.getActualFinish(),tk.getMilestone())):"null").append(",").append(ad).append(",").append(aw).append(",") ;
                    sql.append("'").append(tk.getPercentageComplete().doubleValue()/100.0).append("',").append(projectId).append(",").append(0).append(",").append(userId).append(",").append(0).append(",'','").
                    append(escapeSql(ttp)).append("',").append(mod).append(",").append(userId).append(")") ;

                dbmanager.setAutoCommit(false);
                // The INSERT stays inside the transaction opened before parsing.
                int r = dbmanager.update(sql.toString());

                //插入任务责任人
                if(assignTable.length()>0)
                  {
                  List assigns=tk.getResourceAssignments() ;

                  if(assigns.size()>0) {
                    dbmanager.setAutoCommit(false) ;
                    dbmanager.delete("delete "+assignTable+" where taskid="+atask) ;
                  }

                  for(int i=0;i<assigns.size();i++) {
                    ResourceAssignment ra=(ResourceAssignment)assigns.get(i) ;
                    if(ra.getResource()!=null) {
                      String rid=(String)mapResource.get(ra.getResource().getName()) ;
                      if(rid==null) continue ;

                      dbmanager.setAutoCommit(false) ;
                      long aid=uid.getNewID(dbmanager,"tk_assignmentid") ;
                      StringBuffer iassign_sql=new StringBuffer() ;
                      double pw0=ra.getWork().convertUnits(TimeUnit.DAYS, msp.getProjectHeader()).getDuration()*hoursofday*60;
                       iassign_sql.append("insert into "+assignTable+" (assignmentid,userid,taskid,") ;
                       iassign_sql.append("workinbudget,loadrate,submitstatus,approvalstatus,") ;
                       iassign_sql.append("remark,projectid,planstartdate,planenddate,mspid) values(") ;
                       iassign_sql.append(aid).append(",").append(rid).append(",") ;
                       iassign_sql.append(atask).append(",").append(pw0).append(",").append((ra.getUnits().doubleValue()/100.0)+",1,1,").append("'',").append(projectId) ;
                       iassign_sql.append(",").append(DateUtil.convertDate(ra.getStart())).append(",").append(DateUtil.convertDate(ra.getFinish())).append(",")
                           .append(mspwbsid).append(")") ;

                      dbmanager.setAutoCommit(false);
                      int ic = dbmanager.insert(iassign_sql.toString());

                      //第一个资源作为任务负责人
                      if(i==0)
                      {
                        dbmanager.setAutoCommit(false) ;
                        dbmanager.update("update "+ti_Table+" set inchargepersonid="+rid+" where taskid="+atask) ;
                      }
                    }
                  }
                }

                //插入前置
                dbmanager.setAutoCommit(false);
                // Removes existing same-project relations that name this mspwbsid as successor.
                int success1 = dbmanager.
                               delete("delete from " + tr_Table +
                                      " tt where tt.projectid =" +
                                      projectId +
                                      " and tt.projectid=tt.preprojectid and tt.relatetype=0 and posttaskid=" +
                                      mspwbsid);

                List pr = tk.getPredecessors();
                if (pr != null) {
                    for (Iterator pit = pr.iterator(); pit.hasNext(); ) {
                        net.sf.mpxj.Relation rel = (net.sf.mpxj.Relation) pit.
                                next();
                        net.sf.mpxj.Task n1 = rel.getTargetTask();
                        rel.getType().toString();
                        String type1 = "FS"; //前置关系统一按完成对开始类型处理
                        dbmanager.setAutoCommit(false);
                        UIDGenerator uid_rid = new UIDGenerator();
                        long rid1 = uid_rid.getNewID(dbmanager,"taskrelationid");
                        double lag = rel.getLag().
                                         convertUnits(TimeUnit.DAYS, msp.getProjectHeader()).getDuration();
                        // pretaskid is maxMwid plus the predecessor's file ID, as in the other
                        // imports.
                        int success = dbmanager.insert("insert into " + tr_Table +
                                "(taskrelationid,projectid,pretaskid,preprojectid,posttaskid,postprojectid,taskrelation,bufferdays,relatetype,BASESTARTDATE)"
                                +
                                " values(" + rid1 + "," + projectId +
                                "," + (maxMwid + n1.getID().intValue()) + "," +
                                projectId + "," + mspwbsid + "," +
                                projectId + ",'" + type1 + "'," +
                                lag + ",0,to_date('1900-01-01','yyyy-MM-dd'))");
                    }
                }
            }
          //调整后续任务的wbs编号
         for(Iterator k = tslist.iterator(); k.hasNext();) {
             // Continuing the example, maxOutNumber 2 moves the old anchor 2.3 to 2.5 and the old
             // 2.4 to 2.6, and their descendants keep their deeper segments.
             Hashtable tr = (Hashtable)k.next();
             String sqwbs = null;
             if (prwbs.length() > 0) {
               sqwbs = prwbs + "." +
               getNewOutline(maxOutNumber,tr.get("WBSCODE").toString().
                             substring(prwbs.length() + 1));
           } else {
             sqwbs = getNewOutline(maxOutNumber,tr.get("WBSCODE").toString());
           }
             String saqncekey= getSequenceKey(sqwbs);
             dbmanager.update("update " +  ti_Table + " set wbscode='" + escapeSql(sqwbs) +
                              "', sequencekey='" + escapeSql(saqncekey) +
                              "' where taskid=" + tr.get("TASKID").toString());
         }
        } catch (Exception e) {
            commitable = false;
            e.printStackTrace();
            System.out.println("csql:"+csql);
            log.error(e.fillInStackTrace());
            rexp.add(new String[] { mem, projectId, "系统错误:" +e.getMessage()});
        } finally {
            try {
              if(commitable)
              {
                    rexp.add(0, "导入成功");
                    dbmanager.commit() ;
              } else {
                  rexp.add(0, "导入失败");
                  dbmanager.rollback() ;
              }
              dbmanager.setAutoCommit(true) ;
                if (type == 0) //项目
                    TaskLocker.unlock(Integer.parseInt(projectId));
            } catch (SQLException sqle) {
                sqle.printStackTrace();
                log.error(sqle.fillInStackTrace());
                rexp.add("导入失败");
            }
        }

        //计算
        if (commitable) {
            try {
                if (type == 0) {
                   // Scheduling starts from the first inserted task's mspwbsid.
                   new TaskScheduler(dbmanager).schedule4MPP(Integer.parseInt(projectId),firstTaskMspId);

                   //刷新项目任务汇总
                   TaskManager tm = new TaskManager(dbmanager);
                   tm.uptProjectTasks(Integer.parseInt(projectId));

                } else {
                   new TaskScheduler(dbmanager, ti_Table, tr_Table).
                           schedule4MPP(Integer.parseInt(projectId),firstTaskMspId);

                    //刷新项目任务汇总
                   TaskTemplateManager tm = new TaskTemplateManager(
                           dbmanager);
                   tm.uptProjectTasks(Integer.parseInt(projectId));
                }
            } catch (Exception oe) {
                log.error(oe.fillInStackTrace());
            }
        }
        return rexp;
    }

    /**
     * Returns 00:00:00 of the same calendar day by formatting the date as yyyy-MM-dd and parsing
     * it back with DateUtil; null is returned as is.
     */
    private static Date convertMSP2VP0(Date mspd) throws Exception {
        if (mspd == null) return mspd;
        Date vpd = mspd;
        vpd = DateUtil.convertStringToDate(new
                                           SimpleDateFormat("yyyy-MM-dd").
                                           format(mspd) +
                                           " 00:00:00");
        return vpd;
    }

    /**
     * Returns convertMSP2VP(mspd); isMile does not change the result, so a milestone's finish is
     * remapped like any other date.
     */
    private static Date convertMSP2VP1(Date mspd, boolean isMile) throws
            Exception {
        return convertMSP2VP(mspd);
    }

    /**
     * Keeps the day and remaps the clock time by ranges of the local hour from Date.getHours, then
     * parses the rebuilt text with DateUtil; null is returned as is.
     */
    private static Date convertMSP2VP(Date mspd) throws Exception {
        if (mspd == null) return mspd;
        Date vpd = mspd;
        // Hours up to 8 become 00:00:00 and lose their minutes, so 08:59 also becomes midnight.
        if (mspd.getHours() <= 8) {
            vpd = DateUtil.convertStringToDate(new SimpleDateFormat(
                    "yyyy-MM-dd").format(mspd) + " 00:00:00");
        } else if (mspd.getHours() > 8 && mspd.getHours() <= 12) {
            // Hours 9 to 12 use (h − 8) × 3 and keep minutes and seconds, written without zero
            // padding. So 9:15 becomes 3:15, 10:30 becomes 6:30 and 12:00 becomes 12:0:0.
            int hours = (mspd.getHours() - 8) * 3;
            vpd = DateUtil.convertStringToDate(new SimpleDateFormat(
                    "yyyy-MM-dd").format(mspd) + " " + hours + ":" +
                                               mspd.getMinutes() + ":" +
                                               mspd.getSeconds());
        } else if (mspd.getHours() > 12 && mspd.getHours() < 17) {
            // Hours 13 to 16 use 12 + (h − 13) × 3, so 13:xx becomes 12:xx, 14:xx becomes 15:xx
            // and 16:xx becomes 21:xx.
            int hours = 12 + (mspd.getHours() - 13) * 3;
            vpd = DateUtil.convertStringToDate(new SimpleDateFormat(
                    "yyyy-MM-dd").format(mspd) + " " + hours + ":" +
                                               mspd.getMinutes() + ":" +
                                               mspd.getSeconds());
        } else if (mspd.getHours() >= 17) {
            // 17:00 or later becomes 23:59:59 of the same day.
            vpd = DateUtil.convertStringToDate(new SimpleDateFormat("yyyy-MM-dd").format(mspd) + " 23:59:59"); //.格式化整天
        }
        return vpd;
    }

}
