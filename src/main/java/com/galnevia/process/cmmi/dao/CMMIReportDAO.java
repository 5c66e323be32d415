/*
 * Reads project, plan, timesheet, requirement-change, assessment and budget data and turns it into
 * insert, update and delete statements for the cmmi_rpt_* and pj_ctlpanel* tables, keyed by a
 * report id. A caller builds the object on a DBManager and calls init once; init sets the shared
 * CMMIDateUtil.now and loads per-project lookup maps that getProjectList and getTimesheetInfo read
 * later. The get* methods query at once and return info objects. The set* methods and clr only
 * append SQL text to sqlBatch, so beginBatch must come first and endBatch then sends the queued
 * list in order. Many inserts copy analysis text from the previous report id through scalar
 * subqueries.
 */
package com.galnevia.process.cmmi.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil1;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.cmmi.report.CMMIActInfo;
import com.galnevia.process.cmmi.report.CMMIDateUtil;
import com.galnevia.process.cmmi.report.CMMIFiscalInfo;
import com.galnevia.process.cmmi.report.CMMIObjectInfo;
import com.galnevia.process.cmmi.report.CMMIPhaseInfo;
import com.galnevia.process.cmmi.report.CMMIProjectInfo;
import com.galnevia.process.cmmi.report.CMMIWeekInfo;
import com.galnevia.process.cmmi.report.assess.CMMIProjectAssessInfo;
import com.galnevia.process.cmmi.report.budget.CMMICostInfo;
import com.galnevia.process.cmmi.report.budget.CMMIEVCostInfo;
import com.galnevia.process.cmmi.report.bug.CMMIBugBaseInfo;
import com.galnevia.process.cmmi.report.bug.CMMIBugInfo;
import com.galnevia.process.cmmi.report.bug.CMMIBugModuleInfo;
import com.galnevia.process.cmmi.report.bug.CMMIBugQuestionInfo;
import com.galnevia.process.cmmi.report.bug.CMMIBugSeverityInfo;
import com.galnevia.process.cmmi.report.bug.CMMIBugTypeInfo;
import com.galnevia.process.cmmi.report.cfglib.CMMICfgitemChgInfo;
import com.galnevia.process.cmmi.report.change.CMMIRegChgTopten;
import com.galnevia.process.cmmi.report.change.CMMIReqChgInfo;
import com.galnevia.process.cmmi.report.change.CMMIReqchgFiscalInfo;
import com.galnevia.process.cmmi.report.change.CMMIReqchgFiscalWorkInfo;
import com.galnevia.process.cmmi.report.change.CMMIReqchgPhaseInfo;
import com.galnevia.process.cmmi.report.change.CMMIReqchgPhaseWorkInfo;
import com.galnevia.process.cmmi.report.eval.CMMIEvalInfo;
import com.galnevia.process.cmmi.report.msp.CMMIAchiveInfo;
import com.galnevia.process.cmmi.report.msp.CMMIActMSPInfo;
import com.galnevia.process.cmmi.report.msp.CMMIRptMSPWorkInfo;
import com.galnevia.process.cmmi.report.msp.CMMISchdTaskDetailInfo;
import com.galnevia.process.cmmi.report.msp.CMMITaskBaseCollectionInfo;
import com.galnevia.process.cmmi.report.msp.CMMITaskBaseInfo;
import com.galnevia.process.cmmi.report.msp.CMMITimesheetDayInfo;
import com.galnevia.process.cmmi.report.msp.CMMITimesheetFiscalInfo;
import com.galnevia.process.cmmi.report.msp.CMMITimesheetTaskInfo;
import com.galnevia.process.cmmi.report.msp.CMMIWorkTimeInfo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * CMMI报表统计逻辑数据访问对象
 */
public class CMMIReportDAO {
    /**
     * Every query is logged here at debug level. When a query fails, the catch blocks log the
     * query text and the message at fatal level and then rethrow the exception.
     */
    private ILogger log = LoggerManager.getInstance().create(CMMIReportDAO.class.getName());

    /**
     * Connection manager used for every immediate read and for the final batch. getProjectMaxRptID
     * is the one method that reads through its own DBManager argument instead of this field.
     */
    public DBManager dbm;
    /**
     * Queue of SQL statements waiting for endBatch. It stays null until beginBatch creates it, so
     * calling any set* method, clr or clrdb before beginBatch throws a NullPointerException at the
     * first add.
     */
    private List sqlBatch;

    /**
     * Dictionary value of the KLOC assessment unit, read by init. It is -1 when the dictionary has
     * no KLOC entry, and then the unit filters below match only rows whose unit is also -1.
     */
    private int klocid;
    /**
     * Dictionary value of the page assessment unit, with the same -1 default. getAssessInfo
     * compares units against it and getAssessDocInfo filters on it.
     */
    private int pageid;

    /**
     * Maps a project id (Long) to the summed assessplan of its top-level scope rows in the KLOC
     * unit. init fills it, and getProjectList copies the value into scale, using 0 when the
     * project has no entry.
     */
    private HashMap pjgsscalehm;
    /**
     * Maps a project id (Long) to the summed assessplanworkload of its top-level scope rows over
     * every unit. getProjectList copies the value into workload, using 0 when the project has no
     * entry.
     */
    private HashMap pjgsworkhm;
    /**
     * Maps an Integer class id from workprocess to its class name. getProjectList looks it up with
     * the project's projectstatusid column, so a status id that is not a class id leaves type
     * null.
     */
    private HashMap pjtypehm;
    /**
     * Maps a project id (Long) to the sum of all of that project's planbudget rows. A project
     * without budget rows gets a budget of 0 in getProjectList.
     */
    private HashMap pjbudgethm;
    /**
     * Maps a project id (Long) to an ArrayList of CMMITimesheetDayInfo, one entry per day that has
     * approved hours, in date order. getTimesheetInfo hands these lists out directly.
     */
    private HashMap pjtimesheethm;

    /**
     * True when dictionary parameter 801111 holds the text true in any letter case.
     * getMSPTimesheetInfo copies the flag onto each record it returns.
     */
    private boolean incOver;

    /**
     * CMMI报表数据访问对象构造函数
     *
     * @param dbm 数据库连接池
     */
    public CMMIReportDAO(DBManager dbm) {
        // Only stores the manager. init must run before getProjectList, getTimesheetInfo,
        // getAssessInfo, getAssessDocInfo or getMSPTimesheetInfo, and before any date logic that
        // reads CMMIDateUtil.now, because those depend on state that init sets.
        this.dbm = dbm;
    }

    /**
     * 初始化函数
     *
     * @throws Exception 读取数据操作异常
     */
    public void init() throws Exception {
        // 获取当前系统日期
        CMMIDateUtil.now = DateUtil.getToday().getTime();
        // CMMIDateUtil.now is static and shared by the whole report run. Setting hours, minutes
        // and seconds to 0 puts it at the start of today, so the day counts and "today" fallbacks
        // below line up with the date-only values that come from SQL DATE columns.
        CMMIDateUtil.now.setHours(0);
        CMMIDateUtil.now.setMinutes(0);
        CMMIDateUtil.now.setSeconds(0);

        // 获取多种配置信息
        HashMap hm = getAccessUnitParaValue();
        // The keys are the paraname texts of the CMMI_ASSESSWORK_ASSESSUNIT dictionary rows. A
        // name missing from the dictionary gives null, which becomes -1 in the lines below.
        Object val = hm.get("KLOC");
        klocid = (val == null) ? -1 : ((Integer) val).intValue();
        val = hm.get("页");
        pageid = (val == null) ? -1 : ((Integer) val).intValue();
        // Order matters. getProjectAssessScaleValue builds its filter from klocid, so klocid must
        // already be set when it runs. The maps are loaded once here and reused for every project
        // in the run.
        pjtypehm = getProjectTypeParaValue();
        pjbudgethm = getProjectBudgetValue();
        pjgsscalehm = getProjectAssessScaleValue();
        pjgsworkhm = getProjectAssessWorkValue();
        pjtimesheethm = getProjectTimesheetValue();

        // 获取工时是否包含加班时间的设置
        String data = dbm.executeQueryString("select PARAVALUE from CFG_DICTIONARYPARA where PARAID=801111");
        // equalsIgnoreCase returns false for a null argument, so a missing parameter leaves
        // incOver false.
        incOver = "true".equalsIgnoreCase(data);
    }

    /**
     * 将日期类型转换为标准字符串
     *
     * @param date 时间
     *
     * @return SQL日期表达式
     */
    private String ConvertDate(Date date) {
        // DateUtil2 turns the date into text, and DateUtil.convertDate wraps that text as a SQL
        // date expression. The callers append the result without quotes, so it must already be a
        // complete SQL expression. Most date values written by the set* methods pass through this
        // method.
        return DateUtil.convertDate(DateUtil2.toString(date, false));
    }

    /**
     * 转义SQL字符串常量中的单引号
     *
     * @param value 字符串内容
     *
     * @return 可置于单引号内的字符串
     */
    private String escapeSql(Object value) {
        // String.valueOf turns null into the four letters null, so a null name is stored as that
        // text rather than as SQL NULL.
        String s = String.valueOf(value);
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Each single quote is doubled and every other character is copied unchanged. For
            // example, it's becomes it''s, which the database reads back as it's inside the quotes
            // that the callers add around the result.
            if (c == '\'') {
                sb.append('\'');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * 获取评估单位参数
     *
     * @return 参数结构
     *
     * @throws Exception 读取数据操作异常
     */
    private HashMap getAccessUnitParaValue() throws Exception {
        // A paraname that appears twice keeps the paravalue of the last row read. paravalue is
        // read with getInt, so a SQL NULL becomes 0.
        HashMap hm = new HashMap();

        StringBuffer qry = new StringBuffer();
        qry.append("select paraname, paravalue from cfg_DictionaryPara");
        qry.append(" where paratypename = 'CMMI_ASSESSWORK_ASSESSUNIT' and delflag = 0");

        log.debug(qry);
        ResultSet rSet = null;
        try {
            rSet = dbm.read(qry.toString());
            // Loop over rows of paraname and paravalue.
            while (rSet.next()) {
                hm.put(rSet.getString(1), new Integer(rSet.getInt(2)));
            }
        } catch (SQLException e) {
            // The failure is logged with its query text and then rethrown. Because init calls this
            // method, the whole initialisation stops at the first lookup that fails.
            e.printStackTrace();
            log.fatal(qry);
            log.fatal(e.getMessage());
            throw e;
        }

        rSet.close();
        return hm;
    }

    /**
     * 获取项目类型参数
     *
     * @return 参数结构
     *
     * @throws Exception 读取数据操作异常
     */
    private HashMap getProjectTypeParaValue() throws Exception {
        HashMap hm = new HashMap();

        StringBuffer qry = new StringBuffer();
        // Only workprocess rows with objectid 1 and delflag 0 are read. Each row maps its classid
        // to its classname.
        qry.append("select classid, classname from workprocess");
        qry.append(" WHERE delflag=0 and objectid = 1");

        log.debug(qry);
        ResultSet rSet = null;
        try {
            rSet = dbm.read(qry.toString());
            while (rSet.next()) {
                hm.put(new Integer(rSet.getInt(1)), rSet.getString(2));
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(qry);
            log.fatal(e.getMessage());
            throw e;
        }

        rSet.close();
        return hm;
    }

    /**
     * 获取项目预算信息
     *
     * @return 预算信息结构
     *
     * @throws Exception 读数据操作异常
     */
    private HashMap getProjectBudgetValue() throws Exception {
        // There is no delflag or paraid filter, so every budget row of a project counts.
        // getCostInfo, by contrast, keeps only rows with delflag 0 and paraid 0.
        HashMap hm = new HashMap();
        StringBuffer qry = new StringBuffer();
        qry.append("select projectid, sum(planbudget)");
        qry.append(" from pj_financebudget");
        qry.append(" group by projectid order by projectid");

        log.debug(qry);
        ResultSet rSet = null;
        try {
            rSet = dbm.read(qry.toString());
            while (rSet.next()) {
                // The keys must be Long objects, because getProjectList looks them up with new
                // Long(projectid), and Long.equals returns false for an Integer key with the same
                // number.
                hm.put(new Long(rSet.getLong(1)), new Double(rSet.getDouble(2)));
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(qry);
            log.fatal(e.getMessage());
            throw e;
        }

        rSet.close();
        return hm;
    }

    /**
     * 获取项目预测代码规模信息
     *
     * @return 代码规模信息结构
     *
     * @throws Exception 读数据操作异常
     */
    private HashMap getProjectAssessScaleValue() throws Exception {
        HashMap hm = new HashMap();
        StringBuffer qry = new StringBuffer();
        qry.append("select projectid, sum(assessplan) from TK_TASKSCOPEINFO");
        // parenttaskid = 0 keeps only top-level scope rows. klocid is inserted as a number, so if
        // the KLOC unit is missing the filter becomes assessunit = -1.
        qry.append(" where assessunit = " + klocid + " and parenttaskid = 0");
        qry.append(" group by projectid");

        log.debug(qry);
        ResultSet rSet = null;
        try {
            rSet = dbm.read(qry.toString());
            while (rSet.next()) {
                hm.put(new Long(rSet.getLong(1)), new Double(rSet.getDouble(2)));
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(qry);
            log.fatal(e.getMessage());
            throw e;
        }

        rSet.close();
        return hm;
    }

    /**
     * 获取项目预测工作量信息
     *
     * @return 工作量信息结构
     *
     * @throws Exception 读数据操作异常
     */
    private HashMap getProjectAssessWorkValue() throws Exception {
        HashMap hm = new HashMap();
        StringBuffer qry = new StringBuffer();
        qry.append("select projectid, sum(assessplanworkload) from TK_TASKSCOPEINFO");
        // Unlike the scale query, this one has no assessunit filter, so workload is summed across
        // every unit.
        qry.append(" where parenttaskid = 0 group by projectid ");

        log.debug(qry);
        ResultSet rSet = null;
        try {
            rSet = dbm.read(qry.toString());
            while (rSet.next()) {
                hm.put(new Long(rSet.getLong(1)), new Double(rSet.getDouble(2)));
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(qry);
            log.fatal(e.getMessage());
            throw e;
        }

        rSet.close();
        return hm;
    }

    /**
     * 获取项目投入成本信息
     *
     * @return 项目投入成本信息结构
     *
     * @throws Exception 读数据操作异常
     */
    private HashMap getProjectTimesheetValue() throws Exception {
        // Builds one list per project from approved timesheet detail grouped by project and day.
        // Because the query sorts by project, the rows of one project arrive together, and a new
        // projectid means the previous project's list is complete.
        HashMap hm = new HashMap();
        ArrayList ary = new ArrayList();

        // -1 means that no row has been read yet. The first row only records its project id and
        // does not store anything.
        long lastProjectid = -1;

        StringBuffer qry = new StringBuffer();
        qry.append("select a.projectid, b.timesheetdate, sum(b.manhour), sum(b.manovertime)");
        qry.append(" from wk_timesheet a, wk_timesheetdetail b");
        qry.append(" where a.timesheetid = b.timesheetid and b.approvalstate=1");
        qry.append(" group by a.projectid, b.timesheetdate");
        qry.append(" order by a.projectid, b.timesheetdate");

        log.debug(qry);
        ResultSet rSet = null;
        try {
            rSet = dbm.read(qry.toString());
            while (rSet.next()) {
                CMMITimesheetDayInfo info;
                if (lastProjectid == -1) {
                    lastProjectid = rSet.getLong(1);
                } else if (rSet.getLong(1) != lastProjectid){
                    hm.put(new Long(lastProjectid), ary);
                    ary = new ArrayList();
                    lastProjectid = rSet.getLong(1);
                }
                // Each entry holds one day's summed manhour and manovertime values for the
                // project.
                info = new CMMITimesheetDayInfo();
                info.timesheetdate = rSet.getDate(2);
                info.worktime       = rSet.getDouble(3);
                info.overtime       = rSet.getDouble(4);
                ary.add(info);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(qry);
            log.fatal(e.getMessage());
            throw e;
        }

        rSet.close();
        // The last project's list is stored after the loop, because no later row triggers the
        // store. With no rows at all the map receives key -1 with an empty list.
        hm.put(new Long(lastProjectid), ary);
        return hm;
    }

    /**
     * 获取确定角色之后的人员姓名
     *
     * @param role 项目角色名称
     *
     * @return 条件语句
     */
    private StringBuffer getUserNameByRole(String role) {
        // A correlated subquery that refers to the outer alias a, so it only works inside a query
        // over a table aliased a, as in getProjectList. A role held by two users of a project (the
        // access page allows two project managers) is read once (rownum=1), as the weekly report reads it.
        StringBuffer sb = new StringBuffer();
        sb.append("(select u.username ");
        sb.append("from org_userinfo u, org_role r, pj_projectaccess p ");
        sb.append("where p.projectid = a.projectid ");
        sb.append("and p.roleid = r.roleid and r.delflag = 0 and r.rolename='");
        sb.append(role);
        sb.append("' ");
        sb.append("and u.userid = p.userid and rownum=1)");
        return sb;
    }

    /**
     * 获取确定特征值之后的项目配置信息
     *
     * @param character 特征值名称
     *
     * @return 条件语句
     */
    private StringBuffer getCharacByProject(String character) {
        // Builds a scalar subquery that reads the named column of cmmi_pjbaseinfo for the outer
        // row's project. It refers to alias a, so it only works inside a query over a table
        // aliased a. The column name goes into the SQL as given. If a project had two
        // cmmi_pjbaseinfo rows, the subquery would return two rows and the database would reject
        // the whole project query.
        StringBuffer sb = new StringBuffer();
        sb.append("(select c.").append(character);
        sb.append(" from cmmi_pjbaseinfo c ");
        sb.append(" where c.projectid = a.projectid)");
        return sb;
    }

    /**
     * 获取系统默认配置信息
     *
     * @param character 特征值名称
     *
     * @return 条件语句
     */
    private StringBuffer getCharacBySystem(String character) {
        // Builds a scalar subquery for the PARAVALUE of the dictionary row with type PJ_CMMI_DELAY
        // and the fixed name shown. It has no reference to alias a, so every project row of
        // getProjectList gets the same value.
        StringBuffer sb = new StringBuffer();
        sb.append("(select c.PARAVALUE");
        sb.append(" from CFG_DICTIONARYPARA c ");
        sb.append(" where c.PARATYPENAME = 'PJ_CMMI_DELAY' ");
        sb.append("and c.PARANAME = '延迟计算周数')");
        return sb;
    }

    /**
     * 获取CMMI报表涉及的项目列表相关信息
     *
     * @return 项目信息结构
     *
     * @throws Exception 读数据操作异常
     */
    public ArrayList getProjectList() throws Exception {
        // Returns one CMMIProjectInfo for each pj_baseinfo row with delflag 0, isopitem 0 and type
        // 1. Each object combines the row's columns, the role and detail subqueries, and the maps
        // loaded by init. If init has not run, those maps are null and the first map lookup
        // throws.
        ArrayList ary = new ArrayList();
        StringBuffer qry = new StringBuffer();
        qry.append("select a.projectid, a.planstartdate, a.planenddate");
        qry.append(", a.projectcode, a.projectname");
        qry.append(", a.projectstatusid");
        qry.append(", a.actualenddate");
        qry.append(", a.actualstartdate");
        qry.append(", ");
        qry.append(getCharacByProject("teamscale"));
        qry.append(", ");
        // The two literals keep places 10 and 11 in the select list. The loop reads them into
        // softlifecycle and duration, and this keeps the later column numbers fixed.
        qry.append("''");
        qry.append(", ");
        qry.append("''");
        qry.append(", ");
        qry.append(getCharacByProject("reqnum"));
        qry.append(", ");
        qry.append(getCharacByProject("cfgitemnum"));
        qry.append(", ");
        qry.append(getUserNameByRole("项目经理"));
        qry.append(", ");
        qry.append(getUserNameByRole("质量经理"));
        qry.append(", ");
        qry.append(getUserNameByRole("项目总监"));
        qry.append(", ");
        qry.append(getUserNameByRole("项目监理"));
        qry.append(", ");
        qry.append(getUserNameByRole("度量工程师"));
        qry.append(", a.completepercent");
        qry.append(", a.currentstatus");
        qry.append(", ");
        qry.append(getCharacByProject("gsk"));
        qry.append(", ");
        qry.append(getCharacBySystem("delayweek"));
        // The select order fixes the indexes the loop uses: 1 to 8 are base columns, 9 to 13
        // project details, 14 to 18 the five role names, 19 and 20 progress and status, 21 gsk and
        // 22 the delay setting.
        qry.append(" from pj_baseinfo a");
        qry.append(" where a.delflag = 0");
        qry.append(" and a.isopitem = 0");
        qry.append(" and a.type = 1");

        log.debug(qry);
        ResultSet rSet = null;
        try {
            rSet = dbm.read(qry.toString());
            while (rSet.next()) {
                CMMIProjectInfo info = new CMMIProjectInfo();
                info.projectid          = rSet.getLong(1);
                info.startdate          = rSet.getDate(2);
                info.enddate            = rSet.getDate(3);

                info.projectcode        = rSet.getString(4);
                info.projectname        = rSet.getString(5);

                // Column 6, projectstatusid, is used twice: here as a key into the workprocess
                // class map, and below as statussetid.
                info.type               = (String) pjtypehm.get(new Integer(rSet.getInt(6)));

                Object o = pjbudgethm.get(new Long(info.projectid));
                // A project with no budget rows gets 0.
                info.budget             = (o == null) ? 0d : ((Double) o).doubleValue();

                // lastdate is the actual end date, or today when the project has none.
                // isEndProject measures its grace week from this value.
                info.lastdate           = (rSet.getDate( 7) == null) ? CMMIDateUtil.now : rSet.getDate( 7);
                // When there is no actual start, the plan start date is used instead.
                // isStartProject tests this field.
                info.actualstartdate    = (rSet.getDate( 8) == null) ? info.startdate   : rSet.getDate( 8);

                // A missing team scale becomes the text 0, and setCoverInfo writes that text into
                // the cover row.
                info.teamscale          = (rSet.getString( 9) == null) ? "0" : rSet.getString( 9);
                info.softlifecycle      = (rSet.getString(10) == null) ? "0" : rSet.getString(10);
                info.duration           = rSet.getDouble(11);
                info.reqnum             = rSet.getInt(12);
                info.cfgitemnum         = rSet.getInt(13);
                // A role that nobody holds gives an empty name rather than null. The same rule
                // applies to the other four role columns below.
                info.pm                 = (rSet.getString(14) == null) ? "" : rSet.getString(14);
                info.qc                 = (rSet.getString(15) == null) ? "" : rSet.getString(15);
                info.pmd                = (rSet.getString(16) == null) ? "" : rSet.getString(16);
                info.ps                 = (rSet.getString(17) == null) ? "" : rSet.getString(17);
                info.me                 = (rSet.getString(18) == null) ? "" : rSet.getString(18);

                o = pjgsscalehm.get(new Long(info.projectid));
                // A project with no top-level KLOC scope rows gets a scale of 0.
                info.scale              = (o == null) ? 0d : ((Double) o).doubleValue();

                o = pjgsworkhm.get(new Long(info.projectid));
                info.workload           = (o == null) ? 0d : ((Double) o).doubleValue();

                info.completepercent    = rSet.getDouble(19);
                // Reads column 6 again, the same value that served as the type key above.
                info.statussetid        = rSet.getInt(6);
                info.statusid           = rSet.getInt(20);

                info.gsk                = (rSet.getString( 21) == null) ? "" : rSet.getString( 21);
                // getInt reads a SQL NULL as 0, so a missing delay setting gives 0 weeks.
                info.delayweek          = rSet.getInt(22);

                ary.add(info);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(qry);
            log.fatal(e.getMessage());
            throw e;
        }

        rSet.close();
        return ary;
    }

    /**
     * 获取CMMI报表唯一标识
     *
     * @return 标识代码
     *
     * @throws Exception 生成过程异常
     */
    public long getRptID() throws Exception {
        // Asks UIDGenerator for the next rptid value through the manager. This runs at once and is
        // not part of the batch.
        UIDGenerator uid = new UIDGenerator();
        return uid.getNewID(dbm, "rptid");
    }

    /**
     * 构造批处理数据结构
     */
    public void beginBatch() {
        // Must be called before any set* method, clr or clrdb. Calling it again drops every
        // statement that has not yet been sent by endBatch.
        sqlBatch = new ArrayList();
    }

    /**
     * 执行批处理语句
     *
     * @throws Exception 数据操作异常
     */
    public void endBatch() throws Exception {
        try {
            // Statements run in the order they were queued. If clr is queued before the set* calls
            // for the same rptid, its deletes run before the new inserts. A failure is logged and
            // rethrown to the caller.
            dbm.executeBatch(sqlBatch);
        } catch (Exception e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
    }

    /**
     * 得到所有任务活动内容
     *
     * @return 活动内容信息结构
     *
     * @throws Exception 操作异常
     */
    public ArrayList getActInfo() throws Exception {
        // Reads the task-type dictionary rows in paravalue order. actid is the numeric paravalue
        // and paraid the dictionary row id. setActInfo and setResWorkInfo write actid, not paraid.
        ArrayList act = new ArrayList();

        StringBuffer qry = new StringBuffer();
        qry.append("select paraid, paraname, paravalue from cfg_DictionaryPara");
        qry.append(" where paratypename='TK_TASKTYPE' and delflag = 0 order by paravalue");

        log.debug(qry);
        ResultSet rSet = null;
        try {
            rSet = dbm.read(qry.toString());
            while (rSet.next()) {
                CMMIActInfo aInfo = new CMMIActInfo();
                aInfo.actid      = rSet.getInt(3);
                aInfo.paraid    = rSet.getLong(1);
                aInfo.actname   = rSet.getString(2);
                act.add(aInfo);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(qry);
            log.fatal(e.getMessage());
            throw e;
        }

        rSet.close();
        return act;
    }

    /**
     * 存储任务活动内容名称
     *
     * @param rptid 报表标识
     * @param act   活动内容列表
     *
     * @throws Exception 操作异常
     */
    public void setActInfo(long rptid, ArrayList act) throws Exception {
        for (Iterator iter = act.iterator(); iter.hasNext();) {
            CMMIActInfo aInfo = (CMMIActInfo) iter.next();

            StringBuffer qry = new StringBuffer();
            qry.append("insert into cmmi_rpt_actinfo");
            // Like every insert in this class, it gives no column list, so the order of values
            // must match the table's column order exactly.
            qry.append(" values(").append(rptid).append(", ");
            qry.append(aInfo.actid).append(", '");
            qry.append(escapeSql(aInfo.actname)).append("')");

            log.debug(qry);
            sqlBatch.add(qry.toString());
        }
    }

    /**
     * 得到公司财年月度信息
     *
     * @return 信息结构
     *
     * @throws Exception 读数据操作异常
     */
    public ArrayList getFiscalInfo() throws Exception {
        // Returns every live fiscal period in fiscalyearid order. setMonthInfo scans this list
        // assuming the periods come in time order.
        ArrayList ary = new ArrayList();

        StringBuffer qry = new StringBuffer();
        qry.append("select fiscalyear, fiscalnumber, fiscalname, startdate, enddate");
        qry.append(" from cfg_fiscalyearpara");
        // Reads the fiscal periods immediately, outside the batch.
        qry.append(" where delflag = 0 order by fiscalyearid");

        log.debug(qry);
        ResultSet rSet = null;
        try {
            rSet = dbm.read(qry.toString());
            while (rSet.next()) {
                CMMIFiscalInfo info = new CMMIFiscalInfo();
                info.fiscalyear     = rSet.getInt(1);
                info.fiscalnumber   = rSet.getInt(2);
                info.fiscalname     = rSet.getString(3);
                info.startdate      = rSet.getDate(4);
                info.enddate        = rSet.getDate(5);
                ary.add(info);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(qry);
            log.fatal(e.getMessage());
            throw e;
        }

        rSet.close();
        return ary;
    }

    /**
     * 存储项目跨公司月度信息
     *
     * @param rptid  CMMI报表标识
     * @param info   月度信息结构
     * @param pinfo  项目信息
     *
     * @throws Exception 操作异常
     */
    public void setMonthInfo(long rptid, ArrayList info, CMMIProjectInfo pinfo) throws Exception {
        // Queues the fiscal periods that overlap the project's plan dates and numbers them from 1.
        // Example: for periods P1 to P4, with the plan start inside P2 and the plan end inside P3,
        // P1 is skipped, P2 becomes month 1, P3 becomes month 2, and the scan stops at P4. Both
        // plan dates must be non-null, because compareTo is called on and with them.
        boolean mark1 = false;
        boolean mark2 = false;
        int    index = 0;

        for (Iterator iter = info.iterator(); iter.hasNext();) {
            CMMIFiscalInfo fInfo = (CMMIFiscalInfo) iter.next();

            // 判断起始月份
            if (!mark1 && pinfo.startdate.compareTo(fInfo.enddate) > 0) {
                continue;
            } else if (!mark1) {
                mark1 = true;
            }

            // 判断最后月份
            if (!mark2 && fInfo.startdate.compareTo(pinfo.enddate) > 0) {
                mark2 = true;
                break;  // 超出项目信息范围则停止迭代
            }

            // 增加记录信息
            if (mark1) {
                StringBuffer qry = new StringBuffer();
                qry.append("insert into cmmi_rpt_monthinfo");
                qry.append(" values(").append(rptid).append(", ");
                // index counts only the periods written, so month ids start at 1 however many
                // periods were skipped.
                qry.append(++index).append(", ");
                qry.append(ConvertDate(fInfo.startdate)).append(", ");
                qry.append(ConvertDate(fInfo.enddate)).append(")");

                log.debug(qry);
                sqlBatch.add(qry.toString());
            }
        }
    }

    /**
     * 存储项目跨公司周月度信息
     *
     * @param  rptid  CMMI报表标识
     * @param  info   月度信息结构
     *
     * @throws Exception 操作异常
     */
    public void setWeekMonthInfo(long rptid, ArrayList info) throws Exception {
        // Queues every period in the list, numbered from 1, into the same table as setMonthInfo,
        // with no clipping to the project's dates. The caller decides which periods to pass.
        int index = 0;

        // 增加记录信息
        for (Iterator iter = info.iterator(); iter.hasNext();) {
            CMMIFiscalInfo fInfo = (CMMIFiscalInfo) iter.next();
            StringBuffer qry = new StringBuffer();
            qry.append("insert into cmmi_rpt_monthinfo");
            qry.append(" values(").append(rptid).append(", ");
            qry.append(++index).append(", ");
            qry.append(ConvertDate(fInfo.startdate)).append(", ");
            qry.append(ConvertDate(fInfo.enddate)).append(")");

            log.debug(qry);
            sqlBatch.add(qry.toString());
        }
    }

    /**
     * 根据项目ID获得上次报表ID
     *
     * @param  projectid  项目标识
     * @param  rptType    报表类型
     *
     * @return 报表标识
     *
     * @throws Exception 操作异常
     */
    public int getPreRptID(long projectid, String rptType) throws Exception {
        // Returns the rptid of the project's newest cover row of this type, or 0 when there is
        // none. The set* methods take this value as preRptid. With 0, their copy subqueries find
        // no earlier row unless a report with id 0 exists, so the analysis columns get NULL.
        int rptid = 0;

        StringBuffer qry = new StringBuffer();
        qry.append("select rptid from cmmi_rpt_cover");
        qry.append(" where projectid=" + projectid + " and rpttype='" + escapeSql(rptType) + "'");
        qry.append(" order by rptdate DESC");

        log.debug(qry);
        ResultSet rSet = null;
        try {
            rSet = dbm.read(qry.toString());
            // Only the first row is read. After the descending sort on rptdate, that row is the
            // latest report.
            if (rSet.next()) {
                rptid = rSet.getInt(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(qry);
            log.fatal(e.getMessage());
            throw e;
        }

        rSet.close();
        return rptid;
    }

    /**
     * 获取某类型报告当前版本号
     *
     * @param  projectid  项目唯一标识
     * @param  rptType    报表类型
     *
     * @return 当前版本号
     *
     * @throws Exception 读取数据操作异常
     */
    public int getCurIndex(long projectid, String rptType) throws Exception {
        // max(curindex) is NULL when the project has no report of this type, and getInt reads that
        // as 0, so the first version number is 1. Example: existing versions 1, 2 and 3 give 4.
        int index = 0;

        StringBuffer qry = new StringBuffer();
        qry.append("select max(curindex) from cmmi_rpt_cover");
        qry.append(" where projectid=" + projectid + " and rpttype='" + escapeSql(rptType) + "'");

        log.debug(qry);
        ResultSet rSet = null;
        try {
            rSet = dbm.read(qry.toString());
            // An aggregate without group by returns exactly one row, so this loop runs once.
            while (rSet.next()) {
                index = rSet.getInt(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(qry);
            log.fatal(e.getMessage());
            throw e;
        }

        rSet.close();
        return index + 1;
    }

    /**
     * 存储CMMI报表的首页封面信息
     *
     * @param  rptid    CMMI报表标识
     * @param  info     项目信息
     * @param  rptType  报表类型
     * @param  curIndex 当前版本号
     *
     * @throws Exception 操作异常
     */
    public void setCoverInfo(long rptid, CMMIProjectInfo info, String rptType, int curIndex) throws Exception {
        // Queues the cover row that getPreRptID, getCurIndex and getProjectMaxRptID read back
        // later. totalwork, totalduration and totaltask are only filled when getProjectSumWBSInfo
        // has run on info beforehand.
        StringBuffer qry = new StringBuffer();
        qry.append("insert into cmmi_rpt_cover");
        qry.append(" values(");
        qry.append(rptid).append(", ");
        qry.append(info.projectid).append(", '");
        qry.append(escapeSql(info.projectcode)).append("', '");
        qry.append(escapeSql(info.projectname)).append("', '");
        qry.append(escapeSql(rptType)).append("', ");
        qry.append(curIndex).append(", '");
        qry.append(escapeSql(info.teamscale)).append("', ");
        qry.append(info.reqnum).append(", ");
        qry.append(info.cfgitemnum).append(", ");
        // The WBS totals go into the row exactly as they are on info at this moment.
        qry.append(info.totalwork).append(", ");
        qry.append(info.totalduration).append(", ");
        qry.append(info.totaltask).append(", '");
        qry.append(escapeSql(info.gsk)).append("', ");
        qry.append(info.delayweek).append(", ");
        // The last value is today from CMMIDateUtil.now. getPreRptID sorts reports by the rptdate
        // column.
        qry.append(ConvertDate(CMMIDateUtil.now)).append(")");

        log.debug(qry);
        sqlBatch.add(qry.toString());
    }

    /**
     * 获取项目阶段（活动）状态
     *
     * @param projectid 项目标识
     *
     * @return 阶段（活动）信息集合
     *
     * @throws Exception 读数据操作异常
     */
    public ArrayList getPhaseInfo(long projectid) throws Exception {
        // Reads the project's live top-level phases (phaseorstep 0) in plan start order. phaseid
        // numbers them 1, 2, 3 in that order, while phaseuid keeps the database id.
        ArrayList ary = new ArrayList();
        int phaseid = 0;

        StringBuffer qry = new StringBuffer();
        qry.append("select phaseid, phasename, planstartdate, planenddate ");
        qry.append(", basestartdate, baseenddate");
        qry.append(", actualstartdate, acutalenddate");
        qry.append(" from pj_phase");
        qry.append(" where phaseorstep = 0 and delflag = 0 and projectid = " + projectid);
        qry.append(" order by planstartdate");

        log.debug(qry);
        ResultSet rSet = null;
        try {
            rSet = dbm.read(qry.toString());
            while (rSet.next()) {
                CMMIPhaseInfo phase = new CMMIPhaseInfo();
                // Numbering follows the order of the query, so whenever plan start dates change,
                // the phase numbers can change with them.
                phase.phaseid       = ++phaseid;
                phase.phaseuid      = rSet.getLong(1);
                phase.phasename     = rSet.getString(2);

                // A missing plan start or end date becomes today.
                phase.startdate = rSet.getDate(3) == null ? CMMIDateUtil.now    : rSet.getDate(3);
                phase.enddate   = rSet.getDate(4) == null ? CMMIDateUtil.now    : rSet.getDate(4);

                java.util.Date bsd = rSet.getDate(5) == null ? phase.startdate : rSet.getDate(5);
                java.util.Date bed = rSet.getDate(6) == null ? phase.enddate   : rSet.getDate(6);

                // One is added to the DateUtil1.getDays result, so a phase whose start and end
                // give 0 from getDays has a duration of 1.
                phase.planduration  =
                    DateUtil1.getDays(phase.startdate, phase.enddate) + 1;

                java.sql.Date asd = rSet.getDate(7);
                java.sql.Date aed = rSet.getDate(8);
                // Missing actual dates fall back to the plan dates. Because of this, getDuration
                // never receives null here, and a phase with no actual dates gets the same
                // duration as its plan.
                phase.actualduration =
                    getDuration(asd == null ? phase.startdate : asd, aed == null ? phase.enddate : aed);

                ary.add(phase);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(qry);
            log.fatal(e.getMessage());
            throw e;
        }

        rSet.close();
        return ary;

    }

    /**
     * 存储项目阶段（活动）状态
     *
     * @param  rptid CMMI报表标识
     * @param  list  阶段（活动）信息集合
     *
     * @throws Exception 操作异常
     */
    public void setPhaseInfo(long rptid, ArrayList list) throws Exception {
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            CMMIPhaseInfo info = (CMMIPhaseInfo) iter.next();
            StringBuffer qry = new StringBuffer();
            qry.append("insert into cmmi_rpt_phaseinfo");
            qry.append(" values(").append(rptid).append(", ");
            qry.append(info.phaseid).append(", '");
            qry.append(escapeSql(info.phasename)).append("', ");
            qry.append(ConvertDate(info.startdate)).append(", ");
            qry.append(ConvertDate(info.enddate)).append(")");

            log.debug(qry);
            sqlBatch.add(qry.toString());
        }
    }

    /**
     * 获取项目复杂度规模评估信息
     *
     * @param  projectid 项目标识
     *
     * @return 评估信息集合
     *
     * @throws Exception 读数据操作异常
     */
    public ArrayList getObjectInfo(long projectid) throws Exception {
        // Reads the project's assessment reports ordered by product name and then report id, and
        // numbers them 1, 2, 3 across the whole list. turn counts how many times a name has
        // repeated in a row. Example: rows A, A, B give turns 1, 2 and 1.
        ArrayList ary = new ArrayList();
        int objectid = 0;

        StringBuffer qry = new StringBuffer();
        qry.append("select productname, productscale, assessreportid from cmmi_assessreport");
        qry.append(" where projectid=" + projectid + " order by productname, assessreportid");

        log.debug(qry);
        ResultSet rSet = null;
        try {
            String lastname = "";
            int turn = 1;
            rSet = dbm.read(qry.toString());
            while (rSet.next()) {
                CMMIObjectInfo object = new CMMIObjectInfo();
                object.objectid    = ++objectid;

                // The name comparison ignores letter case. A null name never matches, so it gets
                // turn 1.
                if (lastname.equalsIgnoreCase(rSet.getString(1))) {
                    turn++;
                } else {
                    turn = 1;
                }

                object.objectname  = rSet.getString(1);
                // A null name is remembered as empty text for the next row's comparison.
                lastname = object.objectname == null ? "" : object.objectname;
                object.scale       = rSet.getDouble(2);
                object.turn        = turn;
                // Every object read here is given type 1.
                object.objtype     = 1; // 任务类型指定
                object.objectuid   = rSet.getLong(3);   // 提取代码评估唯一标识

                ary.add(object);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(qry);
            log.fatal(e.getMessage());
            throw e;
        }

        rSet.close();
        return ary;
    }

    /**
     * 存储项目复杂度规模评估信息
     *
     * @param  rptid     报表标识
     * @param  evallist  评估信息集合
     *
     * @throws Exception 数据操作异常
     */
    public void setObjectInfo(long rptid, ArrayList evallist) throws Exception {
        // Queues objectid, name, turn, scale and type for each entry. objectuid is not written to
        // the table.
        for (Iterator iter = evallist.iterator(); iter.hasNext();) {
            CMMIObjectInfo object = (CMMIObjectInfo) iter.next();
            StringBuffer qry = new StringBuffer();
            qry.append("insert into cmmi_rpt_objectinfo");
            qry.append(" values(");
            qry.append(rptid).append(", ");
            qry.append(object.objectid).append(", '");
            qry.append(escapeSql(object.objectname)).append("', ");
            qry.append(object.turn).append(", ");
            qry.append(object.scale).append(", ");
            qry.append(object.objtype).append(")");

            log.debug(qry);
            sqlBatch.add(qry.toString());
        }
    }

    /**
     * 存储项目周信息
     *
     * @param  rptid     报表标识
     * @param  weekinfo  周信息集合
     *
     * @throws Exception 数据操作异常
     */
    public void setWeekInfo(long rptid, ArrayList weekinfo) throws Exception {
        // Each week row keeps the weekid the caller gave it. Nothing here checks the order of the
        // weeks or gaps between them.
        for (Iterator iter = weekinfo.iterator(); iter.hasNext();) {
            CMMIWeekInfo week = (CMMIWeekInfo) iter.next();
            StringBuffer qry = new StringBuffer();
            qry.append("insert into cmmi_rpt_weekinfo");
            qry.append(" values(").append(rptid).append(", ");
            qry.append(week.weekid).append(", ");
            qry.append(ConvertDate(week.startdate)).append(", ");
            qry.append(ConvertDate(week.enddate)).append(")");

            log.debug(qry);
            sqlBatch.add(qry.toString());
        }
    }

    /**
     * 获取项目评估工作量及代码规模信息
     *
     * @param  projectid 项目标识
     *
     * @return 评估信息集合
     *
     * @throws Exception 读数据操作异常
     */
    public ArrayList getAssessInfo(long projectid) throws Exception {
        // Reads scope history for the project, ordered by version and then modify date. Rows whose
        // taskid is the parent of a current scope row are left out. The code treats taskver as a
        // time in milliseconds and uses it as both assessdate and assessver.
        ArrayList ary = new ArrayList();

        StringBuffer qry = new StringBuffer();
        qry.append("select taskver, assessplan, assessplanworkload,");
        qry.append(" assessactual, assessactualworkload, assessunit, taskname ");
        qry.append(" from tk_taskscopeinfo_his ");
        qry.append(" where projectid=" + projectid);
        // The parent test reads the current tk_taskscopeinfo table, not the history table.
        qry.append(" and taskid not in (select parenttaskid from tk_taskscopeinfo where projectid = " + projectid + ")");
        qry.append(" order by taskver, modifydate");

        log.debug(qry);
        ResultSet rSet = null;
        try {
            rSet = dbm.read(qry.toString());
            while (rSet.next()) {
                CMMIProjectAssessInfo assess = new CMMIProjectAssessInfo();
                // new Date reads taskver as milliseconds since the epoch, which matches how
                // getTaskVerTimeBase compares versions with Date.getTime.
                assess.assessdate           = new Date(rSet.getLong(1));
                assess.forcastscale         = rSet.getDouble(2);
                assess.forcastwork          = rSet.getDouble(3);
                assess.actualscale          = rSet.getDouble(4);
                assess.actualwork           = rSet.getDouble(5);
                int unittype = rSet.getInt(6);
                // The page unit is tested before KLOC, so if both ids held the same value the row
                // would count as pages. A unit that is neither leaves producttype at its initial
                // value.
                if (unittype == pageid) {
                    assess.producttype = 1;
                } else if (unittype == klocid) {
                    assess.producttype = 0;
                }
                // 暂时存储任务版本信息
                assess.assessver = rSet.getLong(1);
                assess.productname = rSet.getString(7);
                ary.add(assess);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(qry);
            log.fatal(e.getMessage());
            throw e;
        }

        rSet.close();
        return ary;
    }

    /**
     * 获取项目各阶段评估工作量及代码规模信息
     *
     * @param  projectid 项目标识
     *
     * @return 评估信息集合
     *
     * @throws Exception 读数据操作异常
     */
    public ArrayList getAssessDocInfo(long projectid) throws Exception {
        // Works like getAssessInfo, but on current scope rows in the page unit only, ordered by
        // assessphase. Every row therefore gets producttype 1, and none carries a version or date.
        ArrayList ary = new ArrayList();

        StringBuffer qry = new StringBuffer();
        qry.append("select assessplan, assessplanworkload,");
        qry.append(" assessactual, assessactualworkload, assessphase, taskname ");
        qry.append(" from tk_taskscopeinfo ");
        // pageid is inserted as a number, so when the page unit is missing the filter becomes
        // assessunit = -1.
        qry.append(" where projectid=" + projectid + " and assessunit=" + pageid);
        qry.append(" and taskid not in (select parenttaskid from tk_taskscopeinfo where projectid = " + projectid + ")");
        qry.append(" order by assessphase");

        log.debug(qry);
        ResultSet rSet = null;
        try {
            rSet = dbm.read(qry.toString());
            while (rSet.next()) {
                CMMIProjectAssessInfo assess = new CMMIProjectAssessInfo();
                assess.forcastscale         = rSet.getDouble(1);
                assess.forcastwork          = rSet.getDouble(2);
                assess.actualscale          = rSet.getDouble(3);
                assess.actualwork           = rSet.getDouble(4);
                assess.producttype          = 1;
                assess.assessphase          = rSet.getLong(5);
                assess.productname          = rSet.getString(6);
                ary.add(assess);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(qry);
            log.fatal(e.getMessage());
            throw e;
        }

        rSet.close();
        return ary;
    }

    /**
     * 存储项目工作量预测偏差信息
     *
     * @param  rptid    CMMI报表标识
     * @param  evallist 评估信息集合
     *
     * @throws Exception 数据操作异常
     */
    public void setForcastWarpInfo(long rptid, ArrayList evallist) throws Exception {
        // An empty list queues nothing. A later setWBSPlanWorkInfo update then finds no row to
        // change.
        if (evallist.isEmpty()) {
            return;
        }
        // The list must be in time order, as getAssessInfo returns it. The first entry gives the
        // original forecasts, and the last gives the latest actual values and the latest work
        // forecast. Example: a first forecast scale of 10 and a last actual scale of 12 are
        // written as 10 and 12.
        CMMIProjectAssessInfo first = (CMMIProjectAssessInfo) evallist.get(0);
        CMMIProjectAssessInfo last  = (CMMIProjectAssessInfo) evallist.get(evallist.size() - 1);

        StringBuffer qry = new StringBuffer();
        qry.append("insert into cmmi_rpt_forcastwarp");
        qry.append(" values(");
        qry.append(rptid).append(", ");
        qry.append(first.forcastscale).append(", ");
        qry.append( last.actualscale ).append(", ");
        qry.append(first.forcastwork ).append(", ");
        qry.append( last.actualwork  ).append(", ");
        // The latest forecast work goes last, after the original forecast and the actual work.
        qry.append( last.forcastwork ).append(")");

        log.debug(qry);
        sqlBatch.add(qry.toString());
    }

    /**
     * 存储项目工作量预测偏差-阶段信息
     *
     * @param  rptid        CMMI报表标识
     * @param  phaseid      阶段标识
     * @param  forcastwork  估计工作量
     * @param  actualwork   实际工作量
     *
     * @throws Exception 数据操作异常
     */
    public void setForcastWarpPhaseInfo(long rptid, int phaseid,
            double forcastwork, double actualwork) throws Exception{

        // Queues one phase row with figures the caller has already computed. Nothing checks
        // whether a row for this phase is already queued.
        StringBuffer qry = new StringBuffer();
        qry.append("insert into cmmi_rpt_forcastwarp_phase");
        qry.append(" values(");
        qry.append(rptid).append(", ");
        qry.append(phaseid).append(", ");
        qry.append(forcastwork).append(", ");
        qry.append( actualwork ).append(")");

        log.debug(qry);
        sqlBatch.add(qry.toString());
    }

    /**
     * 存储项目代码规模偏差-CODE信息
     *
     * @param  rptid     CMMI报表标识
     * @param  evallist  评估信息集合
     *
     * @throws Exception 数据操作异常
     */
    public void setScaleCodeInfo(long rptid, ArrayList evallist) throws Exception {
        // An empty list queues nothing. Otherwise it uses the first forecast scale and the last
        // actual scale, as setForcastWarpInfo does.
        if (evallist.isEmpty()) {
            return;
        }
        CMMIProjectAssessInfo first = (CMMIProjectAssessInfo) evallist.get(0);
        CMMIProjectAssessInfo last  = (CMMIProjectAssessInfo) evallist.get(evallist.size() - 1);

        StringBuffer qry = new StringBuffer();
        qry.append("insert into cmmi_rpt_scale_code");
        qry.append(" values(");
        qry.append(rptid).append(", ");
        qry.append(first.forcastscale).append(", ");
        // The third column is written as an empty text literal.
        qry.append( last.actualscale ).append(", '')");

        log.debug(qry);
        sqlBatch.add(qry.toString());
    }

    /**
     * 存储项目代码规模偏差-阶段文档信息
     *
     * @param rptid         CMMI报表标识
     * @param phaseid       阶段唯一数字标识
     * @param forcastscale  估计代码规模
     * @param actualscale   实际代码规模
     * @param docid         文档标识
     *
     * @throws Exception 数据操作异常
     */
    public void setScaleDocPhaseInfo(long rptid, int phaseid, double forcastscale,
            double actualscale, int docid) throws Exception {
        // Queues one row for a phase and document pair. The last column is written as empty text.
        StringBuffer qry = new StringBuffer();
        qry.append("insert into cmmi_rpt_scale_phasedoc");
        qry.append(" values(");
        qry.append(rptid).append(", ");
        qry.append(phaseid).append(", ");
        qry.append(forcastscale).append(", ");
        qry.append(actualscale).append(", ");
        qry.append(docid).append(", '')");

        log.debug(qry);
        sqlBatch.add(qry.toString());
    }

    /**
     * 存储项目代码规模偏差-文档信息
     *
     * @param rptid         CMMI报表标识
     * @param docid         文档标识
     * @param docname       文档名称
     * @param forcastscale  估计代码规模
     * @param actualscale   实际代码规模
     *
     * @throws Exception 数据操作异常
     */
    public void setScaleDocInfo(long rptid, int docid, String docname,
            double forcastscale, double actualscale) throws Exception {
        // The document name is escaped because it is placed between quotes.
        StringBuffer qry = new StringBuffer();
        qry.append("insert into cmmi_rpt_scale_doc");
        qry.append(" values(");
        qry.append(rptid).append(", ");
        qry.append(docid).append(", '");
        qry.append(escapeSql(docname)).append("', ");
        qry.append(forcastscale).append(", ");
        qry.append(actualscale).append(")");

        log.debug(qry);
        sqlBatch.add(qry.toString());
    }

    /**
     * 获取项目实际投入工时信息
     *
     * @param  projectid 项目标识
     *
     * @return 项目各周实际投入工时信息
     *
     * @throws Exception 读数据操作异常
     */
    public ArrayList getMSPTimesheetInfo(long projectid) throws Exception {
        // Sums approved and submitted hours per task type and timesheet week end, over the project
        // and its live child projects. Rows come in week-end order, and within one week the task
        // types have no set order.
        ArrayList ary = new ArrayList();

        StringBuffer qry = new StringBuffer();
        qry.append("select a.tasktype, a.timeenddate");
        qry.append(" , sum(b.manhour), sum(b.manovertime)");
        qry.append(" from wk_timesheet a, wk_timesheetdetail b");
        // getProjectid with the prefix a. adds the condition on the project and its child
        // projects.
        qry.append(" where ").append(getProjectid(projectid, "a."));
        qry.append(" and b.submitstate = 1 and b.approvalstate = 1");
        qry.append(" and b.timesheetid = a.timesheetid");
        // Grouping by type and week end gives at most one row for each pair.
        qry.append(" group by a.tasktype, a.timeenddate");
        qry.append(" order by a.timeenddate");

        log.debug(qry);
        ResultSet rSet = null;
        try {
            rSet = dbm.read(qry.toString());
            while (rSet.next()) {
                CMMITimesheetDayInfo info = new CMMITimesheetDayInfo();
                info.activity       = rSet.getInt(1);
                info.timesheetdate  = rSet.getDate(2);
                info.worktime       = rSet.getDouble(3);
                info.overtime       = rSet.getDouble(4);
                info.incOver        = incOver;
                ary.add(info);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(qry);
            log.fatal(e.getMessage());
            throw e;
        }

        rSet.close();
        return ary;
    }

    /**
     * 存储项目工作计划状态信息
     *
     * @param rptid     当前版本标识
     * @param preRptid  上一版本标识
     * @param worklist  工作计划状态信息
     * @param type      报表类型
     *
     * @throws Exception 数据操作异常
     */
    public void setWorkRptInfo(long rptid, long preRptid, ArrayList worklist, int type) throws Exception {
        // type 0 selects the weekly table and its weekno column. Any other value selects the
        // monthly table and monthno.
        String tableName = (type == 0) ? "cmmi_rpt_work_week" : "cmmi_rpt_work_month";
        String colname = (type == 0) ? "weekno" : "monthno";

        CMMIRptMSPWorkInfo info;
        for (Iterator iter = worklist.iterator(); iter.hasNext();) {
            info = (CMMIRptMSPWorkInfo) iter.next();
            StringBuffer qry = new StringBuffer();
            qry.append("insert into ").append(tableName).append(" values(");
            qry.append(rptid).append(", ");
            qry.append(info.id).append(", ");
            qry.append(ConvertDate(info.basedate)).append(", ");
            qry.append(ConvertDate(info.curbasedate)).append(", ");
            qry.append(info.planwork).append(", ");
            qry.append(info.curplanwork).append(", ");
            qry.append(info.actualwork).append(", ");
            qry.append(info.ev).append(", ");
            qry.append(info.curev).append(", ");
            qry.append(info.bcws).append(", ");
            qry.append(info.curbcws).append(", ");
            qry.append(info.acwp).append(", ");
            qry.append(info.bcwp).append(", ");
            // The last value is a scalar subquery that copies analysis from the previous report's
            // row with the same period number. It gives NULL when that row does not exist. If the
            // previous report has two rows for the period, the database rejects the insert.
            qry.append(info.curbcwp).append(", (select analysis from ");
            qry.append(tableName).append(" where rptid = ").append(preRptid);
            qry.append(" and ").append(colname).append(" = ").append(info.id).append("))");

            log.debug(qry);
            sqlBatch.add(qry.toString());
        }
    }

    /**
     * 存储项目任务计划进度偏差信息
     *
     * @param rptid     当前版本标识
     * @param preRptid  上一版本标识
     * @param schdlist  周期累积任务计划进度信息
     * @param type      报表类型
     *
     * @throws Exception 数据操作异常
     */
    public void setSchdInfo(long rptid, long preRptid, ArrayList schdlist, int type) throws Exception {
        // Follows the same pattern as setWorkRptInfo, with ten dates and four delay figures. Both
        // measure and analysis are carried over from the previous report.
        String tableName = (type == 0) ? "CMMI_RPT_schd_date_week" : "CMMI_RPT_schd_date_month";
        String colname = (type == 0) ? "weekno" : "monthno";

        CMMIWorkTimeInfo info;
        for (Iterator iter = schdlist.iterator(); iter.hasNext();) {
            info = (CMMIWorkTimeInfo) iter.next();
            StringBuffer qry = new StringBuffer();
            qry.append("insert into ").append(tableName).append(" values(");
            qry.append(rptid).append(", ");
            qry.append(info.id).append(", ");
            qry.append(ConvertDate(info.basedate)).append(", ");
            qry.append(ConvertDate(info.curbasedate)).append(", ");
            qry.append(ConvertDate(info.planstartdate)).append(", ");
            qry.append(ConvertDate(info.planenddate)).append(", ");
            qry.append(ConvertDate(info.curplanstartdate)).append(", ");
            qry.append(ConvertDate(info.curplanenddate)).append(", ");
            qry.append(ConvertDate(info.actualenddate)).append(", ");
            qry.append(ConvertDate(info.forecastenddate)).append(", ");
            qry.append(info.schdwarp).append(", ");
            qry.append(info.curschdwarp).append(", ");
            qry.append(info.sumschdwarp).append(", ");
            qry.append(info.sumcurschdwarp).append(", ");
            // Two separate subqueries copy measure and analysis, each matched on preRptid and the
            // period number.
            qry.append("(select measure from ").append(tableName);
            qry.append(" where rptid = ").append(preRptid).append(" and ");
            qry.append(colname).append(" = ").append(info.id).append("), ");
            qry.append("(select analysis from ").append(tableName);
            qry.append(" where rptid = ").append(preRptid).append(" and ");
            qry.append(colname).append(" = ").append(info.id).append("))");

            log.debug(qry);
            sqlBatch.add(qry.toString());
        }
    }

    /**
     * 存储项目任务计划进度偏差细节信息
     *
     * @param rptid     当前版本标识
     * @param tableName 存储表名
     * @param id        报表内序号
     * @param basedate  实际计划完成日期
     * @param curbasedate 当前统计日期
     * @param info      任务细节信息
     */
    private void setSchdDetailInfo(long rptid, String tableName, int id,
            Date basedate, Date curbasedate, CMMISchdTaskDetailInfo.CMMITaskSchdDetail info) {
        // Queues one task detail row for one period. Its values are the period's id and base
        // dates, followed by the task's name, completion figures, dates and delays.
        StringBuffer qry = new StringBuffer();
        qry.append("insert into ").append(tableName).append(" values(");
        qry.append(rptid).append(", ");
        qry.append(id).append(", ");
        qry.append(ConvertDate(basedate)).append(", ");
        qry.append(ConvertDate(curbasedate)).append(", '");
        qry.append(escapeSql(info.taskname)).append("', ");
        qry.append(info.complete).append(", ");
        qry.append(info.plancomplete).append(", ");
        qry.append(info.curplancomplete).append(", ");
        qry.append(ConvertDate(info.planstartdate)).append(", ");
        qry.append(ConvertDate(info.planenddate)).append(", ");
        qry.append(ConvertDate(info.curplanstartdate)).append(", ");
        qry.append(ConvertDate(info.curplanenddate)).append(", ");
        qry.append(ConvertDate(info.actualstartdate)).append(", ");
        qry.append(ConvertDate(info.actualenddate)).append(", ");
        qry.append(ConvertDate(info.forecastenddate)).append(", ");
        qry.append(info.schdwarp).append(", ");
        qry.append(info.curschdwarp).append(")");

        log.debug(qry);
        sqlBatch.add(qry.toString());
    }

    /**
     * 存储项目任务计划进度偏差细节信息
     *
     * @param rptid     当前版本标识
     * @param schdlist  任务进度信息
     * @param type      类型
     *
     * @throws Exception 数据操作异常
     */
    public void setSchdDetailInfo(long rptid, ArrayList schdlist, int type) throws Exception {
        // type 0 writes the weekly task table, and any other value the monthly one.
        String tableName = (type == 0) ?
                "CMMI_RPT_schd_date_week_task" : "CMMI_RPT_schd_date_month_task";

        CMMISchdTaskDetailInfo info;
        for (Iterator iter = schdlist.iterator(); iter.hasNext();) {
            info = (CMMISchdTaskDetailInfo) iter.next();
            // A period with no tasks still gets one row, built from the detail object returned by
            // getNew, so every period number appears in the task table. A period with tasks gets
            // one row per task, all with the same id and base dates.
            if (info.size() == 0) {
                setSchdDetailInfo(rptid, tableName, info.id, info.basedate, info.curbasedate, info.getNew());
            } else {
                for (int i = 0; i < info.size(); i++) {
                    CMMISchdTaskDetailInfo.CMMITaskSchdDetail detail =
                        info.get(i);
                    setSchdDetailInfo(rptid, tableName, info.id, info.basedate, info.curbasedate, detail);
                }
            }
        }
    }

    /**
     * 获取居于开始时间与结束时间之间的工期
     *
     * @param s 开始时间
     * @param e 结束时间
     *
     * @return 距离天数
     */
    private int getDuration(Date s, Date e) {
        // Returns 0 for a null start. With a null end it counts up to today, and otherwise it
        // returns getDays plus 1. The only caller, getPhaseInfo, never passes null, so only the
        // last branch runs.
        int state = 0;
        if (s == null) {
            state = 0;
        } else if (e == null) {
            // Today comes from CMMIDateUtil.now, which init sets.
            state = DateUtil1.getDays(s, CMMIDateUtil.now) + 1;
        } else {
            state = DateUtil1.getDays(s, e) + 1;
        }
        return state;
    }

    /**
     * 存储项目进度状态信息
     *
     * @param rptid     当前版本标识
     * @param preRptid  上一版本标识
     * @param schdlist  周期累积进度信息
     * @param type      报表类型
     *
     * @throws Exception 数据操作异常
     */
    public void setAchiveWeekInfo(long rptid, long preRptid, ArrayList schdlist, int type) throws Exception {
        // type 0 writes the weekly archive table and any other value the monthly one. Each period
        // holds plan, current-plan and actual task counts, with their running sums.
        String tableName = (type == 0) ? "CMMI_RPT_archive_week" : "CMMI_RPT_archive_month";
        String colname = (type == 0) ? "weekno" : "monthno";

        CMMIAchiveInfo info;
        for (Iterator iter = schdlist.iterator(); iter.hasNext();) {
            info = (CMMIAchiveInfo) iter.next();
            StringBuffer qry = new StringBuffer();
            qry.append("insert into ").append(tableName).append(" values(");
            qry.append(rptid).append(", ");
            qry.append(info.id).append(", ");
            qry.append(ConvertDate(info.basedate)).append(", ");
            qry.append(ConvertDate(info.curbasedate)).append(", ");
            qry.append(info.plantasknum).append(", ");
            qry.append(info.curplantasknum).append(", ");
            qry.append(info.actualendnum).append(", ");
            qry.append(info.sumplantasknum).append(", ");
            qry.append(info.sumcurplantasknum).append(", ");
            qry.append(info.sumactualendnum).append(", ");
            // measure and analysis are copied from the previous report's row with the same period
            // number, as in setSchdInfo.
            qry.append("(select measure from ").append(tableName);
            qry.append(" where rptid = ").append(preRptid).append(" and ");
            qry.append(colname).append(" = ").append(info.id).append("), ");
            qry.append("(select analysis from ").append(tableName);
            qry.append(" where rptid = ").append(preRptid).append(" and ");
            qry.append(colname).append(" = ").append(info.id).append("))");

            log.debug(qry);
            sqlBatch.add(qry.toString());
        }
    }

    /**
     * 获取项目成本状态信息
     *
     * @param  projectid 项目标识
     *
     * @return 成本信息集合
     *
     * @throws Exception 读取数据操作异常
     */
    public ArrayList getCostInfo(long projectid) throws Exception {
        // Sums plan and actual budget per fiscal year and period number, in year order and then
        // period order. A period with no matching rows is absent from the list rather than present
        // with zero.
        ArrayList ary = new ArrayList();

        StringBuffer qry = new StringBuffer();
        qry.append("select fiscalyear, fiscalnumber, sum(planbudget), sum(actualbudget)");
        qry.append(" from pj_financebudget where projectid=" + projectid);
        // Only rows with delflag 0 and paraid 0 are counted here.
        qry.append(" and delflag = 0 and paraid = 0");
        qry.append(" group by fiscalyear, fiscalnumber");
        qry.append(" order by fiscalyear, fiscalnumber");

        log.debug(qry);
        ResultSet rSet = null;
        try {
            rSet = dbm.read(qry.toString());
            while (rSet.next()) {
                CMMICostInfo cost = new CMMICostInfo();
                cost.fiscalyear     = rSet.getInt(1);
                cost.fiscalnumber   = rSet.getInt(2);
                cost.basebudget     = rSet.getDouble(3);
                cost.actualbudget   = rSet.getDouble(4);
                ary.add(cost);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(qry);
            log.fatal(e.getMessage());
            throw e;
        }

        rSet.close();
        return ary;
    }

    /**
     * 存储项目成本状态月度信息
     *
     * @param rptid     当前版本标识
     * @param monthlist 月度状态信息
     *
     * @throws Exception 数据操作异常
     */
    public void setCostInfo(long rptid, ArrayList monthlist) throws Exception {
        // Queues the earned value figures for each month as the caller computed them. No text is
        // carried over from the previous report.
        CMMIEVCostInfo info;
        for (Iterator iter = monthlist.iterator(); iter.hasNext();) {
            info = (CMMIEVCostInfo) iter.next();
            StringBuffer qry = new StringBuffer();
            qry.append("insert into cmmi_rpt_cost_month values(");
            qry.append(rptid).append(", ");
            qry.append(info.monthid).append(", ");
            qry.append(info.bcws).append(", ");
            qry.append(info.bcwp).append(", ");
            qry.append(info.acwp).append(", ");
            qry.append(info.eac).append(", ");
            qry.append(info.spi).append(", ");
            qry.append(info.cpi).append(")");

            log.debug(qry);
            sqlBatch.add(qry.toString());
        }
    }

    /**
     * 获取项目需求变更信息
     *
     * @param  projectid 项目标识
     *
     * @return 需求变更信息
     *
     * @throws Exception 读数据操作异常
     */
    public ArrayList getReqchgInfo(long projectid) throws Exception {
        // Reads the project's live changes that are not initial requirements, in record date
        // order. recorddate is stored in approvaldate, and the rest are copied as read.
        ArrayList ary = new ArrayList();

        StringBuffer qry = new StringBuffer();
        qry.append("select functioncode, changetype, recorddate, planworkload, actualworkload, changephase, funcpnum from pj_change");
        qry.append(" where projectid=" + projectid);
        // initialreq = 0 leaves out the initial requirements, which getInitReq counts separately.
        qry.append(" and delflag = 0 and initialreq = 0");
        qry.append(" order by recorddate");

        log.debug(qry);
        ResultSet rSet = null;
        try {
            rSet = dbm.read(qry.toString());
            while (rSet.next()) {
                CMMIReqChgInfo chg = new CMMIReqChgInfo();
                chg.functioncode    = rSet.getString(1);
                chg.changetype      = rSet.getInt(2);
                chg.approvaldate    = rSet.getDate(3);
                chg.planworkload      = rSet.getDouble(4);
                chg.actualworkload    = rSet.getDouble(5);
                chg.changephase     = rSet.getLong(6);
                chg.funcnum         = rSet.getInt(7);
                ary.add(chg);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(qry);
            log.fatal(e.getMessage());
            throw e;
        }

        rSet.close();
        return ary;
    }

    /**
     * 存储项目需求变更月度统计信息
     *
     * @param rptid         当前版本标识
     * @param preRptid      上一版本标识
     * @param freqlist      月度统计信息
     *
     * @throws Exception 数据操作异常
     */
    public void setReqchgFiscalInfo(long rptid, long preRptid, ArrayList freqlist) throws Exception {
        // For each month it queues the counts, then the previous report's analysis for the same
        // monthid, and then sumrate, in the table's column order.
        CMMIReqchgFiscalInfo info;
        for (Iterator iter = freqlist.iterator(); iter.hasNext();) {
            info = (CMMIReqchgFiscalInfo) iter.next();
            StringBuffer qry = new StringBuffer();
            qry.append("insert into cmmi_rpt_reqchg_fiscal values(");
            qry.append(rptid).append(", ");
            qry.append(info.monthid).append(", ");
            qry.append(info.initreq).append(", ");
            qry.append(info.addreq).append(", ");
            qry.append(info.delreq).append(", ");
            qry.append(info.uptreq).append(", ");
            // The month is matched on monthid alone, so the previous report must hold at most one
            // row per month.
            qry.append("(select analysis from cmmi_rpt_reqchg_fiscal");
            qry.append(" where rptid = ").append(preRptid);
            qry.append(" and monthid = ").append(info.monthid).append("), ");
            qry.append(info.sumrate).append(")");

            log.debug(qry);
            sqlBatch.add(qry.toString());
        }
    }

    /**
     * 存储项目需求变更月度工作量统计信息
     *
     * @param rptid         当前版本标识
     * @param preRptid      上一版本标识
     * @param freqlist      月度工作量统计信息
     *
     * @throws Exception 数据操作异常
     */
    public void setReqchgFiscalWorkInfo(long rptid, long preRptid, HashMap freqlist) throws Exception {
        // The rows come from the map's values, so they are queued in HashMap order, which does not
        // follow insertion order. The last column is written as empty text.
        CMMIReqchgFiscalWorkInfo info;
        for (Iterator iter = freqlist.values().iterator(); iter.hasNext();) {
            info = (CMMIReqchgFiscalWorkInfo) iter.next();
            StringBuffer qry = new StringBuffer();
            qry.append("insert into cmmi_rpt_reqchg_fiscal_work values(");
            qry.append(rptid).append(", ");
            qry.append(info.monthid).append(", '");
            qry.append(escapeSql(info.reqname)).append("', ");
            qry.append(info.reqwork).append(", '')");

            log.debug(qry);
            sqlBatch.add(qry.toString());
        }
    }

    /**
     * 存储项目需求变更阶段统计信息
     *
     * @param rptid         当前版本标识
     * @param preRptid      上一版本标识
     * @param freqlist      阶段统计信息
     *
     * @throws Exception 数据操作异常
     */
    public void setReqchgPhaseInfo(long rptid, long preRptid, ArrayList freqlist) throws Exception {
        CMMIReqchgPhaseInfo info;
        for (Iterator iter = freqlist.iterator(); iter.hasNext();) {
            info = (CMMIReqchgPhaseInfo) iter.next();
            StringBuffer qry = new StringBuffer();
            qry.append("insert into cmmi_rpt_reqchg_phase values(");
            qry.append(rptid).append(", ");
            qry.append(info.phaseid).append(", ");
            qry.append(info.initreq).append(", ");
            qry.append(info.addreq).append(", ");
            qry.append(info.delreq).append(", ");
            qry.append(info.uptreq).append(", ");
            qry.append("(select analysis from cmmi_rpt_reqchg_phase");
            qry.append(" where rptid = ").append(preRptid);
            qry.append(" and phaseid = ").append(info.phaseid).append("))");

            log.debug(qry);
            sqlBatch.add(qry.toString());
        }
    }

    /**
     * 存储需求变更阶段工作量统计信息
     *
     * @param rptid         当前版本标识
     * @param preRptid      上一版本标识
     * @param freqlist      阶段工作量统计信息
     * @param worklist      总体工作量统计
     *
     * @throws Exception 数据操作异常
     */
    public void setReqchgPhaseWorkInfo(long rptid, long preRptid,
            HashMap freqlist, ArrayList worklist) throws Exception {
        // First queues one row per map value in HashMap order, then one work_phase row per entry
        // of worklist, which matches the shape returned by getTimesheetPhaseInfo.
        CMMIReqchgPhaseWorkInfo info;
        for (Iterator iter = freqlist.values().iterator(); iter.hasNext();) {
            info = (CMMIReqchgPhaseWorkInfo) iter.next();
            StringBuffer qry = new StringBuffer();
            qry.append("insert into cmmi_rpt_reqchg_phase_work values(");
            qry.append(rptid).append(", ");
            qry.append(info.phaseid).append(", '");
            qry.append(escapeSql(info.reqname)).append("', ");
            qry.append(info.reqwork).append(", '')");

            log.debug(qry);
            sqlBatch.add(qry.toString());
        }

        // Each phase total becomes one work_phase row with a zero in two columns.
        for (int i = 0; i < worklist.size(); i++) {
            CMMITimesheetDayInfo winfo = (CMMITimesheetDayInfo) worklist.get(i);
            StringBuffer qry = new StringBuffer();
            qry.append("insert into CMMI_RPT_work_phase values(");
            qry.append(rptid).append(", ");
            qry.append(winfo.taskphase).append(", 0");
            // The combined hours are written twice: once divided by 8 and once as they are.
            // Overtime is always added here, whatever incOver holds. Example: 30 work hours plus
            // 10 overtime give 5 and 40.
            qry.append(", ").append((winfo.worktime + winfo.overtime) / 8).append(", 0");
            qry.append(", ").append(winfo.worktime + winfo.overtime).append(", '')");

            log.debug(qry);
            sqlBatch.add(qry.toString());
        }
    }

    /**
     * 存储配置项变更月度状态信息
     *
     * @param rptid     当前版本标识
     * @param preRptid  上一版本标识
     * @param clist     配置库月度状态信息
     *
     * @throws Exception 数据操作异常
     */
    public void setCfgChgFiscalInfo(long rptid, long preRptid, ArrayList clist) throws Exception {
        // Each period queues two rows: one with the counts and the previous analysis, and one
        // top-ten row. The top-ten row asks info for names and counts at positions 0 to 9,
        // whatever number of items the period has.
        CMMICfgitemChgInfo info;
        for (Iterator iter = clist.iterator(); iter.hasNext();) {
            info = (CMMICfgitemChgInfo) iter.next();
            StringBuffer qry = new StringBuffer();
            qry.append("insert into cmmi_rpt_cfgitemchg_fiscal values(");
            qry.append(rptid).append(", ");
            qry.append(info.id).append(", ");
            qry.append(info.enditem).append(", ");
            qry.append(info.additem).append(", ");
            qry.append(info.delitem).append(", ");
            qry.append(info.uptitem).append(", ");
            qry.append("(select analysis from cmmi_rpt_cfgitemchg_fiscal");
            qry.append(" where rptid = ").append(preRptid);
            qry.append(" and monthid = ").append(info.id).append("))");

            log.debug(qry);
            sqlBatch.add(qry.toString());

            // The top-ten row holds ten pairs of name and count in positions 0 to 9, with each
            // name escaped.
            qry = new StringBuffer();
            qry.append("insert into cmmi_rpt_cfgitemchg_topten values(");
            qry.append(rptid).append(", ");
            qry.append(info.id).append(", '");
            qry.append(escapeSql(info.getItemName(0))).append("', ");
            qry.append(info.getItemChgnum(0)).append(", '");
            qry.append(escapeSql(info.getItemName(1))).append("', ");
            qry.append(info.getItemChgnum(1)).append(", '");
            qry.append(escapeSql(info.getItemName(2))).append("', ");
            qry.append(info.getItemChgnum(2)).append(", '");
            qry.append(escapeSql(info.getItemName(3))).append("', ");
            qry.append(info.getItemChgnum(3)).append(", '");
            qry.append(escapeSql(info.getItemName(4))).append("', ");
            qry.append(info.getItemChgnum(4)).append(", '");
            qry.append(escapeSql(info.getItemName(5))).append("', ");
            qry.append(info.getItemChgnum(5)).append(", '");
            qry.append(escapeSql(info.getItemName(6))).append("', ");
            qry.append(info.getItemChgnum(6)).append(", '");
            qry.append(escapeSql(info.getItemName(7))).append("', ");
            qry.append(info.getItemChgnum(7)).append(", '");
            qry.append(escapeSql(info.getItemName(8))).append("', ");
            qry.append(info.getItemChgnum(8)).append(", '");
            qry.append(escapeSql(info.getItemName(9))).append("', ");
            qry.append(info.getItemChgnum(9)).append(")");

            log.debug(qry);
            sqlBatch.add(qry.toString());
        }
    }

    /**
     * 存储配置项变更阶段状态信息
     *
     * @param rptid     当前版本标识
     * @param preRptid  上一版本标识
     * @param clist     配置库阶段状态信息
     *
     * @throws Exception 数据操作异常
     */
    public void setCfgChgPhaseInfo(long rptid, long preRptid, ArrayList clist) throws Exception {
        // Here the previous analysis is matched on phaseid = info.id, while setCfgChgFiscalInfo
        // matches on monthid. The running totals sumadd to sumchgtimes follow the analysis.
        CMMICfgitemChgInfo info;
        for (Iterator iter = clist.iterator(); iter.hasNext();) {
            info = (CMMICfgitemChgInfo) iter.next();
            StringBuffer qry = new StringBuffer();
            qry.append("insert into cmmi_rpt_cfgitemchg_phase values(");
            qry.append(rptid).append(", ");
            qry.append(info.id).append(", ");
            qry.append(info.lib).append(", ");
            qry.append(info.additem).append(", ");
            qry.append(info.delitem).append(", ");
            qry.append(info.uptitem).append(", ");
            qry.append(info.chgtimes).append(", ");
            qry.append("(select analysis from cmmi_rpt_cfgitemchg_phase");
            qry.append(" where rptid = ").append(preRptid);
            // Copies the previous analysis text for the same phase.
            qry.append(" and phaseid = ").append(info.id).append("), ");
            qry.append(info.sumadd).append(", ");
            qry.append(info.sumdel).append(", ");
            qry.append(info.sumupt).append(", ");
            qry.append(info.sumall).append(", ");
            qry.append(info.sumchgtimes).append(")");

            log.debug(qry);
            sqlBatch.add(qry.toString());
        }
    }

    /**
     * 存储项目缺陷分类基本信息
     *
     * @param rptid 当前版本标识
     * @param flag  分类标识 type : 质量问题， severity : 问题级别， module : 模块， other ：其他
     * @param info  基本信息
     *
     * @throws Exception 数据操作异常
     */
    public void setBugBaseInfo(long rptid, String flag, ArrayList info) throws Exception {
        // flag becomes part of the table name. For example, type gives cmmi_rpt_bug_type. The text
        // of flag is pasted in without any check.
        CMMIBugBaseInfo ainfo;
        for (Iterator iter = info.iterator(); iter.hasNext();) {
            ainfo = (CMMIBugBaseInfo) iter.next();
            StringBuffer qry = new StringBuffer();
            // One row per item: its id and its escaped name.
            qry.append("insert into cmmi_rpt_bug_").append(flag).append(" values(");
            qry.append(rptid).append(", ");
            qry.append(ainfo.id).append(", '");
            qry.append(escapeSql(ainfo.name)).append("')");

            log.debug(qry);
            sqlBatch.add(qry.toString());
        }
    }

    /**
     * 存储项目缺陷分类基本信息
     *
     * @param rptid     当前版本标识
     * @param flag      分类标识 type : 质量问题， severity : 问题级别， module : 模块， other ：其他
     * @param info      基本信息
     * @param otherid   其他类型号
     *
     * @throws Exception 数据操作异常
     */
    public void setBugBaseInfo2(long rptid, String flag, ArrayList info, int otherid) throws Exception {
        // Works like setBugBaseInfo, with otherid as an extra second column placed before each
        // item's id.
        CMMIBugBaseInfo ainfo;
        for (Iterator iter = info.iterator(); iter.hasNext();) {
            ainfo = (CMMIBugBaseInfo) iter.next();
            StringBuffer qry = new StringBuffer();
            qry.append("insert into cmmi_rpt_bug_").append(flag).append(" values(");
            qry.append(rptid).append(", ");
            qry.append(otherid).append(", ");
            qry.append(ainfo.id).append(", '");
            qry.append(escapeSql(ainfo.name)).append("')");

            log.debug(qry);
            sqlBatch.add(qry.toString());
        }
    }

    /**
     * 存储项目质量数据分布统计信息
     *
     * @param rptid     当前版本标识
     * @param preRptid  上一版本标识
     * @param qlist     基本信息
     *
     * @throws Exception 数据操作异常
     */
    public void setBugQuestionInfo(long rptid, long preRptid, ArrayList qlist) throws Exception {
        // For each phase it queues one summary row with two analysis texts copied from the
        // previous report. It then queues one severity row for each index of info.severity, read
        // through getItemID and getItemBug.
        CMMIBugQuestionInfo info;
        for (Iterator iter = qlist.iterator(); iter.hasNext();) {
            info = (CMMIBugQuestionInfo) iter.next();
            StringBuffer qry = new StringBuffer();
            qry.append("insert into cmmi_rpt_question values(");
            qry.append(rptid).append(", ");
            qry.append(info.phaseid).append(", ");
            qry.append(info.product).append(", ");
            qry.append(info.process).append(", ");
            qry.append("(select typeanalysis from cmmi_rpt_question where rptid = ");
            qry.append(preRptid).append(" and phaseid = ").append(info.phaseid).append("), ");
            qry.append("(select levelanalysis from cmmi_rpt_question where rptid = ");
            qry.append(preRptid).append(" and phaseid = ").append(info.phaseid).append("), ");
            qry.append(info.bug).append(")");

            log.debug(qry);
            sqlBatch.add(qry.toString());

            // The loop bound is the size of info.severity, so getItemID and getItemBug must accept
            // every index below that size.
            for (int i = 0; i < info.severity.size(); i++) {
                qry = new StringBuffer();
                qry.append("insert into cmmi_rpt_question_severity values(");
                qry.append(rptid).append(", ");
                qry.append(info.phaseid).append(", ");
                qry.append(info.getItemID(i)).append(", ");
                qry.append(info.getItemBug(i)).append(")");

                log.debug(qry);
                sqlBatch.add(qry.toString());
            }
        }
    }

    /**
     * 存储项目发现缺陷数据分布统计信息
     *
     * @param rptid     当前版本标识
     * @param preRptid  上一版本标识
     * @param blist     基本信息
     *
     * @throws Exception 数据操作异常
     */
    public void setBugInfo(long rptid, long preRptid, ArrayList blist) throws Exception {
        // Each phase row copies four analysis columns from the previous report's row for the same
        // phase.
        CMMIBugInfo info;
        for (Iterator iter = blist.iterator(); iter.hasNext();) {
            info = (CMMIBugInfo) iter.next();
            StringBuffer qry = new StringBuffer();
            qry.append("insert into cmmi_rpt_bug values(");
            qry.append(rptid).append(", ");
            qry.append(info.phaseid).append(", ");
            qry.append(info.openbug).append(", ");
            qry.append(info.closebug).append(", ");
            qry.append("(select fpanalysis  from cmmi_rpt_bug where rptid = ");
            qry.append(preRptid).append(" and phaseid = ").append(info.phaseid).append("), ");
            qry.append("(select ftanalysis  from cmmi_rpt_bug where rptid = ");
            qry.append(preRptid).append(" and phaseid = ").append(info.phaseid).append("), ");
            qry.append("(select openanalysis  from cmmi_rpt_bug where rptid = ");
            qry.append(preRptid).append(" and phaseid = ").append(info.phaseid).append("), ");
            qry.append("(select closeanalysis  from cmmi_rpt_bug where rptid = ");
            qry.append(preRptid).append(" and phaseid = ").append(info.phaseid).append("))");

            log.debug(qry);
            sqlBatch.add(qry.toString());
        }
    }

    /**
     * 存储项目质量数据阶段分布统计信息
     *
     * @param rptid     当前版本标识
     * @param preRptid  上一版本标识
     * @param tlist     数据分布信息
     *
     * @throws Exception 数据操作异常
     */
    public void setBugTypeInfo(long rptid, long preRptid, ArrayList tlist) throws Exception {
        // The previous analysis is matched on both findid and phaseid, so each pair of find and
        // phase keeps its own text.
        CMMIBugTypeInfo info;
        for (Iterator iter = tlist.iterator(); iter.hasNext();) {
            info = (CMMIBugTypeInfo) iter.next();
            StringBuffer qry = new StringBuffer();
            qry.append("insert into cmmi_rpt_bug_type values(");
            qry.append(rptid).append(", ");
            qry.append(info.findid).append(", ");
            qry.append(info.phaseid).append(", ");
            qry.append(info.bug).append(", ");
            // Copies the previous analysis for the same findid and phaseid pair.
            qry.append("(select analysis from cmmi_rpt_bug_type where rptid = ");
            qry.append(preRptid).append(" and findid = ").append(info.findid);
            qry.append(" and phaseid = ").append(info.phaseid).append("))");

            log.debug(qry);
            sqlBatch.add(qry.toString());

            // One breakdown row per index of info.items, with the item id and its bug count.
            for (int i = 0; i < info.items.size(); i++) {
                qry = new StringBuffer();
                qry.append("insert into cmmi_rpt_bug_type_type values(");
                qry.append(rptid).append(", ");
                qry.append(info.findid).append(", ");
                qry.append(info.phaseid).append(", ");
                qry.append(info.getItemID(i)).append(", ");
                qry.append(info.getItemBug(i)).append(")");

                log.debug(qry);
                sqlBatch.add(qry.toString());
            }
        }
    }

    /**
     * 存储项目质量数据级别统计信息
     *
     * @param rptid     当前版本标识
     * @param preRptid  上一版本标识
     * @param slist     阶段统计数据
     *
     * @throws Exception 数据操作异常
     */
    public void setBugSeverityInfo(long rptid, long preRptid, ArrayList slist) throws Exception {
        // Each entry queues a summary row, one breakdown row per item, and then a
        // cmmi_rpt_bug_find row.
        CMMIBugSeverityInfo info;
        for (Iterator iter = slist.iterator(); iter.hasNext();) {
            info = (CMMIBugSeverityInfo) iter.next();
            StringBuffer qry = new StringBuffer();
            qry.append("insert into cmmi_rpt_bug_severity values(");
            qry.append(rptid).append(", ");
            qry.append(info.findid).append(", ");
            qry.append(info.phaseid).append(", ");
            qry.append(info.bug).append(", ");
            qry.append("(select analysis from cmmi_rpt_bug_severity where rptid = ");
            qry.append(preRptid).append(" and findid = ").append(info.findid);
            qry.append(" and phaseid = ").append(info.phaseid).append("))");

            log.debug(qry);
            sqlBatch.add(qry.toString());

            for (int i = 0; i < info.items.size(); i++) {
                qry = new StringBuffer();
                qry.append("insert into cmmi_rpt_bug_severity_type values(");
                qry.append(rptid).append(", ");
                qry.append(info.findid).append(", ");
                qry.append(info.phaseid).append(", ");
                qry.append(info.getItemID(i)).append(", ");
                qry.append(info.getItemBug(i)).append(")");

                log.debug(qry);
                sqlBatch.add(qry.toString());
            }

            // The find row repeats the entry's phase, find id and bug count, so the find table is
            // filled from the severity entries rather than from a list of its own.
            qry = new StringBuffer();
            qry.append("insert into cmmi_rpt_bug_find values(");
            qry.append(rptid).append(", ");
            qry.append(info.phaseid).append(", ");
            qry.append(info.findid).append(", ");
            qry.append(info.bug).append(")");

            log.debug(qry);
            sqlBatch.add(qry.toString());
        }
    }

    /**
     * 存储项目质量数据模块统计分布信息
     *
     * @param rptid     当前版本标识
     * @param preRptid  上一版本标识
     * @param mlist     统计分布信息
     *
     * @throws Exception 数据操作异常
     */
    public void setBugModuleInfo(long rptid, long preRptid, ArrayList mlist) throws Exception {
        // Queues one row per module with its scale, its bug count and the previous analysis,
        // followed by one breakdown row per item.
        CMMIBugModuleInfo info;
        for (Iterator iter = mlist.iterator(); iter.hasNext();) {
            info = (CMMIBugModuleInfo) iter.next();
            StringBuffer qry = new StringBuffer();
            qry.append("insert into cmmi_rpt_bug_module values(");
            qry.append(rptid).append(", ");
            qry.append(info.moduleid).append(", ");
            qry.append(info.scale).append(", ");
            qry.append(info.bug).append(", ");
            qry.append("(select analysis from cmmi_rpt_bug_module where rptid = ");
            qry.append(preRptid).append(" and moduleid = ").append(info.moduleid).append("))");

            log.debug(qry);
            sqlBatch.add(qry.toString());

            for (int i = 0; i < info.items.size(); i++) {
                qry = new StringBuffer();
                qry.append("insert into cmmi_rpt_bug_module_type values(");
                qry.append(rptid).append(", ");
                qry.append(info.moduleid).append(", ");
                qry.append(info.getItemID(i)).append(", ");
                qry.append(info.getItemBug(i)).append(")");

                log.debug(qry);
                sqlBatch.add(qry.toString());
            }
        }
    }

    /**
     * 存储项目缺陷停留时间分布统计信息
     *
     * @param rptid     当前版本标识
     * @param phaseid   阶段号
     * @param bugNum1   停留时间小于等于发现
     * @param bugNum2   1个版本
     * @param bugNum3   1-3个版本
     * @param bugNum4   3个版本以上
     *
     * @throws Exception 数据操作异常
     */
    public void setBugStayInfo(long rptid, int phaseid,
            int bugNum1, int bugNum2, int bugNum3, int bugNum4) throws Exception{
        // Queues the four stay-time bucket counts for one phase. The last column is written as
        // empty text.
        StringBuffer qry = new StringBuffer();
        qry.append("insert into cmmi_rpt_bug_stay values(");
        qry.append(rptid).append(", ");
        qry.append(phaseid).append(", ");
        qry.append(bugNum1).append(", ");
        qry.append(bugNum2).append(", ");
        qry.append(bugNum3).append(", ");
        qry.append(bugNum4).append(", '')");

        log.debug(qry);
        sqlBatch.add(qry.toString());
    }

    /**
     * 存储人员产出率信息
     *
     * @param rptid     当前版本标识
     * @param assesslist  评估信息
     *
     * @throws Exception 数据操作异常
     */
    public void setProductivityInfo(long rptid, ArrayList assesslist) throws Exception {
        // An empty list queues nothing.
        if (assesslist.isEmpty()) {
            return;
        }
        // Only the last assessment is used: its actual scale, actual work and productactualwork.
        // Two zeros and three empty texts fill the remaining columns.
        CMMIProjectAssessInfo last = (CMMIProjectAssessInfo) assesslist.get(assesslist.size() - 1);

        StringBuffer qry = new StringBuffer();
        qry.append("insert into CMMI_RPT_PRODUCTIVITY values(");
        qry.append(rptid).append(", ");
        qry.append(last.actualscale).append(", ");
        qry.append(last.actualwork).append(", ");
        qry.append(last.productactualwork).append(", 0, 0");
        qry.append(", '', '', '')");

        log.debug(qry);
        sqlBatch.add(qry.toString());
    }

    /**
     * 获取项目人员投入状态信息
     *
     * @param  projectid 项目标识
     *
     * @return 人员投入状态信息集合
     */
    public ArrayList getTimesheetInfo(long projectid) {
        // Returns the list held in the map loaded by init, not a copy, so a caller's changes are
        // seen by later calls for the same project. A project with no approved hours gets a new
        // empty list.
        ArrayList ary = (ArrayList) pjtimesheethm.get(new Long(projectid));
        return ary == null ? new ArrayList() : ary;
    }

    /**
     * 存储项目人员投入状态信息
     *
     * @param  rptid     当前版本标识
     * @param  tslist    人员投入状态信息集合
     *
     * @throws Exception 数据操作异常
     */
    public void setTimesheetInfo(long rptid, ArrayList tslist) throws Exception {
        // Queues one people row per fiscal period, with two fixed zeros before the work and
        // overtime totals.
        CMMITimesheetFiscalInfo info;
        for (Iterator iter = tslist.iterator(); iter.hasNext();) {
            info = (CMMITimesheetFiscalInfo) iter.next();
            StringBuffer qry = new StringBuffer();
            qry.append("insert into cmmi_rpt_people values(");
            qry.append(rptid).append(", ");
            qry.append(info.fiscalid).append(", ");
            // The two zero columns are filled with fixed values and are not read from info.
            qry.append("0").append(", ");
            qry.append("0").append(", ");   // 待定
            qry.append(info.worktime).append(", ");
            qry.append(info.overtime).append(")");

            log.debug(qry);
            sqlBatch.add(qry.toString());
        }
    }

    /**
     * 获取项目评审计划状态信息
     *
     * @param  projectid 项目唯一标识
     *
     * @return 项目评审状态信息集合
     *
     * @throws Exception 读数据操作异常
     */
    public ArrayList getEvalInfo(long projectid) throws Exception {
        // Reads the project's assessment reports ordered by product name and start date, and
        // numbers repeats of each name. Example: rows A, A, B give turns 1, 2 and 1.
        ArrayList ary = new ArrayList();
        String lastname = "";
        int turn = 0;

        StringBuffer qry = new StringBuffer();
        qry.append("select productname, productscale, totalworkload, planworkload, actualbug, teamfindbug");
        qry.append(" from cmmi_assessreport where projectid=" + projectid);
        qry.append(" order by productname, startdate");

        log.debug(qry);
        ResultSet rSet = null;
        try {
            rSet = dbm.read(qry.toString());
            while (rSet.next()) {
                CMMIEvalInfo info = new CMMIEvalInfo();
                info.objectname = (rSet.getString(1) == null) ? "" : rSet.getString(1);
                // An empty remembered name means that no name has been seen yet, so the row starts
                // at turn 1 and becomes the remembered name.
                if (lastname.equals("")) {
                    lastname = info.objectname;
                    turn = 1;
                } else if (lastname.equalsIgnoreCase(info.objectname)) {
                    turn++;
                } else {
                    turn = 1;
                    lastname = info.objectname;
                }
                info.turn       = turn;
                info.scale      = rSet.getDouble(2);
                info.workload   = rSet.getDouble(3);
                info.planworkload = rSet.getDouble(4);
                // The bug count adds actualbug and teamfindbug. getInt reads a SQL NULL in either
                // column as 0.
                info.bug        = rSet.getInt(5) + rSet.getInt(6);
                ary.add(info);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(qry);
            log.fatal(e.getMessage());
            throw e;
        }

        rSet.close();
        return ary;
    }

    /**
     * 存储项目评审统计信息
     *
     * @param rptid     当前版本标识
     * @param evallist  评审信息集合
     *
     * @throws Exception 数据操作异常
     */
    public void setEvalInfo(long rptid, ArrayList evallist) throws Exception {
        // Queues the name, turn, scale, workload, plan workload and bug count for each entry.
        CMMIEvalInfo info;
        for (Iterator iter = evallist.iterator(); iter.hasNext();) {
            info = (CMMIEvalInfo) iter.next();
            StringBuffer qry = new StringBuffer();
            qry.append("insert into cmmi_rpt_neweval values(");
            qry.append(rptid).append(", '");
            qry.append(escapeSql(info.objectname)).append("', ");
            qry.append(info.turn).append(", ");
            qry.append(info.scale).append(", ");
            qry.append(info.workload).append(", ");
            qry.append(info.planworkload).append(", ");
            qry.append(info.bug).append(")");

            log.debug(qry);
            sqlBatch.add(qry.toString());
        }
    }

    /**
     * 获取最大项目报告ID表的键值
     *
     * @param   dbm 数据访问管理器
     *
     * @return  项目标识到最大报表标识的映射
     * @throws  java.lang.Exception
     */
    public HashMap getProjectMaxRptID(
        DBManager dbm) throws Exception {

        // Returns the largest rptid of each project that has a cover row. It reads through the dbm
        // argument, not the field.
        String sql = "select projectID,max(rptID) as rptID from cmmi_rpt_cover group by projectID";

        HashMap maxRptIDHaspMap = new java.util.HashMap();
        try {
            // Each row is a Hashtable. The loop below reads the columns under upper-case names.
            Vector ary = dbm.executeQueryVector3(sql);
            for (Iterator iter = ary.iterator();iter.hasNext();) {
                Hashtable ht = (Hashtable) iter.next();
                // The key is the PROJECTID value turned into a String, so lookups must use the
                // text form of the id. A null PROJECTID would throw here.
                maxRptIDHaspMap.put(ht.get("PROJECTID").toString(), ht.get("RPTID"));
            }
        } catch (SQLException ee) {
            ee.printStackTrace();
            throw ee;
        } catch (Exception ee) {
            ee.printStackTrace();
            throw ee;
        }
        return maxRptIDHaspMap;
    }

    /**
     * 存储项目需求变更Topten信息
     *
     * @param rptid     当前版本标识
     * @param tplist    Topten信息集合
     *
     * @throws Exception 数据操作异常
     */
    public void setReqchgToptenInfo(long rptid, ArrayList tplist) throws Exception {
        // Queues one row per month with ten escaped names and counts at positions 0 to 9.
        CMMIRegChgTopten info;
        for (Iterator iter = tplist.iterator(); iter.hasNext();) {
            info = (CMMIRegChgTopten) iter.next();
            StringBuffer qry = new StringBuffer();
            qry.append("insert into cmmi_rpt_reqchg_topten values(");
            qry.append(rptid).append(", ");
            qry.append(info.monthid).append(", '");
            qry.append(escapeSql(info.getName(0))).append("'");
            qry.append(", ").append(info.getNum(0)).append(", '");
            qry.append(escapeSql(info.getName(1))).append("'");
            qry.append(", ").append(info.getNum(1)).append(", '");
            qry.append(escapeSql(info.getName(2))).append("'");
            qry.append(", ").append(info.getNum(2)).append(", '");
            qry.append(escapeSql(info.getName(3))).append("'");
            qry.append(", ").append(info.getNum(3)).append(", '");
            qry.append(escapeSql(info.getName(4))).append("'");
            qry.append(", ").append(info.getNum(4)).append(", '");
            qry.append(escapeSql(info.getName(5))).append("'");
            qry.append(", ").append(info.getNum(5)).append(", '");
            qry.append(escapeSql(info.getName(6))).append("'");
            qry.append(", ").append(info.getNum(6)).append(", '");
            qry.append(escapeSql(info.getName(7))).append("'");
            qry.append(", ").append(info.getNum(7)).append(", '");
            qry.append(escapeSql(info.getName(8))).append("'");
            qry.append(", ").append(info.getNum(8)).append(", '");
            qry.append(escapeSql(info.getName(9))).append("'");
            qry.append(", ").append(info.getNum(9)).append(")");

            log.debug(qry);
            sqlBatch.add(qry.toString());
        }
    }

    /**
     * 存储项目资源状态信息
     *
     * @param rptid     当前版本标识
     * @param preRptID  上一版本标识
     * @param worklist  周期工作量信息集合
     * @param type      报表类型
     * @param actlist   活动信息集合
     *
     * @throws Exception 数据操作异常
     */
    public void setResWorkInfo(long rptid, long preRptID, ArrayList worklist,
            int type, ArrayList actlist) throws Exception {
        // type 0 writes the weekly resource tables and any other value the monthly ones. The
        // per-activity rows go into the same table name with work appended, for example
        // cmmi_rpt_res_weekwork.
        String tableName = (type == 0) ? "cmmi_rpt_res_week" : "cmmi_rpt_res_month";
        String colname = (type == 0) ? "weekno" : "monthno";

        CMMIActMSPInfo info;
        for (Iterator iter = worklist.iterator(); iter.hasNext();) {
            info = (CMMIActMSPInfo) iter.next();
            StringBuffer qry = new StringBuffer();
            qry.append("insert into ").append(tableName).append(" values(");
            qry.append(rptid).append(", ");
            qry.append(info.id).append(", ");
            qry.append(ConvertDate(info.basedate)).append(", ");
            qry.append(ConvertDate(info.curbasedate)).append(", ");
            qry.append(info.planwork).append(", ");
            qry.append(info.curplanwork).append(", ");
            qry.append(info.actualwork).append(", ");
            // Copies the previous analysis for the same period number.
            qry.append("(select analysis from ").append(tableName).append(" where rptid = ");
            qry.append(preRptID).append(" and ").append(colname).append(" = ").append(info.id).append("))");

            log.debug(qry);
            sqlBatch.add(qry.toString());

            // Each period gets one row for every activity in actlist, looked up by actid, with a 0
            // between plan and actual. Example: 4 weeks and 6 activities queue 4 summary rows and
            // 24 activity rows.
            for (int i = 0; i < actlist.size(); i++) {
                CMMIActInfo ainfo = (CMMIActInfo) actlist.get(i);
                qry = new StringBuffer();
                qry.append("insert into ").append(tableName).append("work values(");
                qry.append(rptid).append(", ");
                qry.append(info.id).append(", ");
                qry.append(ainfo.actid).append(", ");
                qry.append(info.getPlanWork(ainfo.actid)).append(", 0, ");
                qry.append(info.getActualWork(ainfo.actid)).append(")");

                log.debug(qry);
                sqlBatch.add(qry.toString());
            }
        }
    }

    /**
     * 存储项目计划工作量信息
     *
     * @param rptid     当前版本标识
     * @param planwork  计划工作量
     *
     * @throws Exception 数据操作异常
     */
    public void setWBSPlanWorkInfo(long rptid, double planwork) throws Exception {
        // Changes the forcastwarp row that setForcastWarpInfo queued. The update must be queued
        // after that insert, or it finds no row when the batch runs.
        StringBuffer qry = new StringBuffer();
        qry.append("update cmmi_rpt_forcastwarp set planwork = ").append(planwork);
        qry.append(" where rptid = ").append(rptid);

        log.debug(qry);
        sqlBatch.add(qry.toString());
    }

    /**
     * 存储控制需求信息
     *
     * @param projectid     项目标识
     * @param totalInitReq  初始需求
     * @param reqBudget     需求预算
     * @param realReq       实际需求
     *
     * @return 控制需求标识
     *
     * @throws Exception 数据库操作异常
     */
    public long setCtlPanelReq(long projectid, int totalInitReq,
            double reqBudget, int realReq) throws Exception {
        // Insert or update of a project's control row. The check for an existing row reads the
        // database at once, while the insert is only queued, so two calls for one project before
        // endBatch would both see no row and create two ids.
        long id = -1;
        StringBuffer qry = new StringBuffer();

        qry.append("select ctlpanelid from pj_ctlpanelrequire");
        qry.append(" where projectid = " + projectid);
        ResultSet rSet = dbm.read(qry.toString());
        // If several rows exist, the id read last wins.
        while (rSet.next()) {
            id = rSet.getLong(1);
        }
        rSet.close();

        // id stays -1 only when no row came back. In that case a new id comes from UIDGenerator.
        if (id < 0) {
            UIDGenerator uid = new UIDGenerator();
            id = uid.getNewID(dbm, "ctlPanelID");
            qry = new StringBuffer();
            qry.append("insert into pj_ctlpanelrequire values(");
            qry.append(id).append(", ");
            // Today's date, then an empty text column, then the counts and the project id.
            qry.append(ConvertDate(CMMIDateUtil.now)).append(", ");
            qry.append("''").append(", ");
            qry.append(totalInitReq).append(", ");
            qry.append(reqBudget).append(", ");
            qry.append(projectid).append(", ");
            qry.append(realReq).append(")");

            log.debug(qry);
            sqlBatch.add(qry.toString());

        } else {
            qry = new StringBuffer();
            qry.append("update pj_ctlpanelrequire set ");
            qry.append("modifydate = ").append(ConvertDate(CMMIDateUtil.now)).append(", ");
            qry.append("totalinitrequire = ").append(totalInitReq).append(", ");
            qry.append("requirebudget = ").append(reqBudget).append(", ");
            qry.append("projectrequire = ").append(realReq);
            qry.append(" where ctlpanelid = " + id);

            log.debug(qry);
            sqlBatch.add(qry.toString());
        }

        return id;
    }

    /**
     * 存储控制信息
     *
     * @param panelid   控制标识
     * @param fiscal    财年月度信息
     * @param version   月度版本
     *
     * @return 控制周期标识
     *
     * @throws Exception 数据访问操作异常
     */
    public long setCtlPanel(long panelid, CMMIFiscalInfo fiscal, int version) throws Exception {
        // Insert or update of one control period, looked up by panel id and report version. As in
        // setCtlPanelReq, the lookup reads the database while the write is only queued.
        long id = -1;
        StringBuffer qry = new StringBuffer();
        qry.append("select ctlperiodid from pj_ctlpanel");
        qry.append(" where ctlpanelid = ").append(panelid).append(" and reportversion = ").append(version);

        ResultSet rSet = dbm.read(qry.toString());
        while (rSet.next()) {
            id = rSet.getLong(1);
        }
        rSet.close();

        if (id < 0) {
            UIDGenerator uid = new UIDGenerator();
            id = uid.getNewID(dbm, "ctlPeriodID");
            qry = new StringBuffer();
            qry.append("insert into pj_ctlpanel values(");
            qry.append(id).append(", '");
            // The period label is the start and end dates in convertDateToString2 form, joined by
            // the separator shown.
            qry.append(DateUtil.convertDateToString2(fiscal.startdate) + " 至 " +
                DateUtil.convertDateToString2(fiscal.enddate)).append("', ");
            // Today is formatted with convertDateToString2 and then converted back into a SQL date
            // expression. The next value uses ConvertDate, so the two columns may hold different
            // formats of the same day.
            qry.append(DateUtil.convertDate(DateUtil.convertDateToString2(CMMIDateUtil.now))).append(", ");
            qry.append(ConvertDate(CMMIDateUtil.now)).append(", ");
            qry.append("''").append(", ");
            qry.append(version).append(", ");
            qry.append(panelid).append(", ");
            qry.append(DateUtil.convertDate(DateUtil.convertDateToString2(fiscal.startdate))).append(", ");
            qry.append(DateUtil.convertDate(DateUtil.convertDateToString2(fiscal.enddate))).append(")");

            log.debug(qry);
            sqlBatch.add(qry.toString());

        } else {
            // An existing period only gets new modify and report dates. Its label and period dates
            // stay as they were first stored.
            qry = new StringBuffer();
            qry.append("update pj_ctlpanel set ");
            qry.append("modifydate = ").append(ConvertDate(CMMIDateUtil.now)).append(", ");
            qry.append("reportdate = ").append(DateUtil.convertDate(DateUtil.convertDateToString2(CMMIDateUtil.now)));
            qry.append(" where ctlperiodid = " + id);

            log.debug(qry);
            sqlBatch.add(qry.toString());
        }

        return id;
    }

    /**
     * 存入项目控制信息条目
     *
     * @param ctlpid    控制标识
     * @param itemid    条目标识
     * @param type      类型
     * @param colos     颜色
     * @param value     值
     *
     * @throws Exception 数据访问异常
     */
    public void setCtlPanelItem(long ctlpid, int itemid, int type,
            int colos, double value) throws Exception {
        // Insert or update of one item in a period. An update changes only itemvalue, so the type
        // and colour stay as first stored.
        int id = -1;
        StringBuffer qry = new StringBuffer();
        qry.append("select ctlitemid from pj_ctlpanelitem");
        qry.append(" where ctlperiodid = ").append(ctlpid).append(" and ctlitemid = ").append(itemid);

        ResultSet rSet = dbm.read(qry.toString());
        while (rSet.next()) {
            id = rSet.getInt(1);
        }
        rSet.close();

        // As in the other control methods, the check reads the database at once while the insert
        // is only queued.
        if (id < 0) {
            qry = new StringBuffer();
            qry.append("insert into pj_ctlpanelitem values(");
            qry.append(itemid).append(", ");
            qry.append(ctlpid).append(", ");
            qry.append(type).append(", ");
            qry.append(colos).append(", ");
            qry.append(value).append(")");

            log.debug(qry);
            sqlBatch.add(qry.toString());

        } else {
            qry = new StringBuffer();
            qry.append("update pj_ctlpanelitem set ");
            qry.append("itemvalue = ").append(value);
            qry.append(" where ctlperiodid = ").append(ctlpid).
                append(" and ctlitemid = ").append(itemid);

            log.debug(qry);
            sqlBatch.add(qry.toString());
        }

    }

    /**
     * 存入项目控制信息条目(已存在则不更新)
     *
     * @param ctlpid    控制标识
     * @param itemid    条目标识
     * @param type      类型
     * @param colos     颜色
     * @param value     值
     *
     * @throws Exception 数据访问异常
     */
    public void setCtlPanelItem2(long ctlpid, int itemid, int type,
            int colos, double value) throws Exception {
        // Insert only. An item that already exists keeps its stored value.
        int id = -1;
        StringBuffer qry = new StringBuffer();
        qry.append("select ctlitemid from pj_ctlpanelitem");
        qry.append(" where ctlperiodid = ").append(ctlpid).append(" and ctlitemid = ").append(itemid);

        ResultSet rSet = dbm.read(qry.toString());
        while (rSet.next()) {
            id = rSet.getInt(1);
        }
        rSet.close();

        if (id < 0) {
            qry = new StringBuffer();
            qry.append("insert into pj_ctlpanelitem values(");
            qry.append(itemid).append(", ");
            qry.append(ctlpid).append(", ");
            qry.append(type).append(", ");
            qry.append(colos).append(", ");
            qry.append(value).append(")");

            log.debug(qry);
            sqlBatch.add(qry.toString());
        }
    }

    /**
     * 判断项目是否已启动
     *
     * @param info  项目信息结构
     *
     * @return      启动标识
     *
     * @throws Exception 运行期间异常
     */
    public boolean isStartProject(CMMIProjectInfo info) throws Exception {
        // The cut-off is the last day of the week that contains today, not today itself. It is
        // compared with actualstartdate, which getProjectList fills with the plan start when there
        // is no actual start.
        Date thisWeek = DateUtil2.getLastDayOfWeek(CMMIDateUtil.now);
        return !CMMIDateUtil.before(thisWeek, info.actualstartdate);
    }

    /**
     * 判断项目是否已结束
     *
     * @param info  项目信息结构
     *
     * @return      结束标识
     *
     * @throws Exception 运行期间异常
     */
    public boolean isEndProject(CMMIProjectInfo info) throws Exception {
        // The first day of this week is compared with lastdate plus 7 days. lastdate is the actual
        // end date, or today for a project with no actual end, as set in getProjectList.
        Date thisWeek = DateUtil2.getFirstDayOfWeek(CMMIDateUtil.now);
        Date lastWeek = DateUtil.addDays(info.lastdate, 7);
        return CMMIDateUtil.after(thisWeek, lastWeek);
    }

    /**
     * 得到项目BASE下的WBS信息
     *
     * @param info  项目信息结构
     *
     * @return 更新信息
     *
     * @throws Exception 读数据操作异常
     */
    public CMMIProjectInfo getProjectSumWBSInfo(CMMIProjectInfo info) throws Exception {
        // Sums plan work, finds the earliest plan start and latest plan end, and counts the leaf
        // tasks of the project's newest baseline version. It writes the results into info and
        // returns the same object.
        StringBuffer qry = new StringBuffer();
        // 汇总工作量、起止日期及任务数
        qry.append("select sum(planworkload), min(planstartdate), max(planenddate), count(taskid)");
        qry.append(" from tk_baseinfo_his his_a where ");
        qry.append(" projectid=" + info.projectid);
        qry.append(" and delflag = 0");
        qry.append(" and milestoneortask = 0");
        qry.append(" and timesheetflag = 0");
        // A task is a leaf when it is not the parent of any live, non-timesheet history row of the
        // project, in any version. The NOT NULL filter keeps NOT IN from comparing against NULL.
        qry.append(" and taskid not in (select parenttaskid from tk_baseinfo_his where parenttaskid is not null and delflag = 0 and timesheetflag = 0 and projectid = " + info.projectid + ")");
        // 时间最大版本
        qry.append(" and taskver = (");
        // his_b is correlated on the project, so the version is the highest version that project
        // has in the history table.
        qry.append("select max(taskver) from tk_baseinfo_his his_b where his_b.projectid = his_a.projectid");
        qry.append(" )");

        log.debug(qry);
        ResultSet rSet = null;
        try {
            rSet = dbm.read(qry.toString());
            while (rSet.next()) {
                // Plan work is divided by 60, like every planworkload and actualworkload read from
                // the task tables in this class. An aggregate over no rows gives NULL, which
                // getDouble reads as 0.
                info.totalwork = rSet.getDouble(1) / 60;
                java.sql.Date start = rSet.getDate(2);
                java.sql.Date end   = rSet.getDate(3);
                // Without tasks both dates are null, so totalduration keeps whatever value it had
                // before. Otherwise the span counts both end days, as in getPhaseInfo.
                if (start != null && end != null) {
                    info.totalduration = DateUtil1.getDays(start, end) + 1;
                }
                info.totaltask = rSet.getInt(4);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(qry);
            log.fatal(e.getMessage());
            throw e;
        }

        rSet.close();
        return info;
    }

    /**
     * 获取项目的最新版本（BASE）
     *
     * @param projectid 项目标识
     *
     * @return 最新版本号
     *
     * @throws Exception 数据操作异常
     */
    private long getTaskVerLastBase(long projectid) throws Exception {
        // The aggregate always returns one row. max over no rows is NULL, which getLong reads as
        // 0, so a project without history gets 0, not -1.
        long realver = -1;
        StringBuffer qry = new StringBuffer();
        qry.append("select max(taskver) from tk_baseinfo_his").append(" where projectid = ").append(projectid);

        log.debug(qry);
        ResultSet rSet = null;
        try {
            rSet = dbm.read(qry.toString());
            while (rSet.next()) {
                realver = rSet.getLong(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(qry);
            log.fatal(e.getMessage());
            throw e;
        }

        rSet.close();
        return realver;
    }

    /**
     * 获取时间最近邻的一个项目BASE版本
     *
     * @param projectid 项目标识
     * @param item      时间项目
     *
     * @return 版本号
     *
     * @throws Exception 数据库操作异常
     */
    private long getTaskVerTimeBase(long projectid, Date item) throws Exception {
        // Picks the newest version at or before the given time. If there is none, it picks the
        // oldest version after it. Example: with versions at 100 and 200, a time of 150 gives 100
        // and a time of 50 gives 200. With no history at all, both queries give 0.
        long realver = -1;
        StringBuffer qry = new StringBuffer();
        qry.append("select max(taskver) from tk_baseinfo_his").append(" where projectid = ").append(projectid);
        qry.append(" and taskver <= ").append(item.getTime());

        log.debug(qry);
        ResultSet rSet = null;
        try {
            rSet = dbm.read(qry.toString());
            while (rSet.next()) {
                realver = rSet.getLong(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(qry);
            log.fatal(e.getMessage());
            throw e;
        }

        rSet.close();
        // A NULL maximum reads as 0, which means that no version is at or before the time, so the
        // search moves to later versions.
        if (realver > 0) {
            return realver;
        }
        qry = new StringBuffer();
        qry.append("select min(taskver) from tk_baseinfo_his").append(" where projectid = ").append(projectid);
        qry.append(" and taskver > ").append(item.getTime());

        log.debug(qry);
        rSet = null;
        try {
            rSet = dbm.read(qry.toString());
            while (rSet.next()) {
                realver = rSet.getLong(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(qry);
            log.fatal(e.getMessage());
            throw e;
        }

        rSet.close();
        return realver;
    }

    /**
     * 得到叶子任务数据条件语句
     *
     * @param tableName     任务信息表名
     * @param projectid     项目标识
     *
     * @return 条件表达句
     */
    private String getLeafTaskSQLString(String tableName, long projectid) {
        // These column conditions carry no table prefix, so in the caller's query they apply to
        // the unaliased task table named in FROM.
        StringBuffer sb = new StringBuffer();
        sb.append(" tasktypeid = 0");
        sb.append(" and milestoneortask = 0");
        sb.append(" and timesheetflag = 0");
        sb.append(" and delflag = 0");
        // A leaf task is one whose id is no live row's parenttaskid within the project. The
        // "parenttaskid is not null" filter matters because in SQL, NOT IN against a list that
        // holds a NULL is never true, and every task would drop out. The subquery covers all rows
        // of tableName for the project, so for the history table it covers every version.
        sb.append(" and taskid not in (select parenttaskid from " + tableName + " where parenttaskid is not null and delflag = 0 and projectid = " + projectid + ")");
        return sb.toString();
    }

    /**
     * 得到项目ID条件数据语句
     *
     * @param projectid 项目标识
     * @param head      表别名前缀
     *
     * @return 条件数据语句
     */
    private String getProjectid(long projectid, String head) {
        // Matches the project itself or any live project whose parentprojectid is this id. Only
        // one level of children is included. head is an alias with its dot, so a. gives
        // a.projectid.
        StringBuffer sb = new StringBuffer();
        sb.append(" (" + head + "projectid = " + projectid);
        sb.append(" or " + head + "projectid in (");
        sb.append(" select projectid from pj_baseinfo where ");
        sb.append(" parentprojectid = " + projectid);
        sb.append(" and delflag = 0))");
        return sb.toString();
    }

    /**
     * 获取最新的项目任务计划信息(PLAN)
     *
     * @param projectid 项目标识
     *
     * @return 计划信息集合
     */
    public ArrayList getMSPInfoByPlan(long projectid) throws Exception {
        // Reads the current plan's leaf tasks for the project and its children, ordered by plan
        // end, with both work values divided by 60.
        ArrayList ary = new ArrayList();

        StringBuffer qry = new StringBuffer();
        qry.append("select taskid, taskname, planstartdate, planenddate, actualstartdate, actualenddate, planworkload, actualworkload from tk_baseinfo");
        qry.append(" where ").append(getProjectid(projectid, ""));
        qry.append(" and ").append(getLeafTaskSQLString("tk_baseinfo", projectid));
        qry.append(" order by planenddate");

        log.debug(qry);
        ResultSet rSet = null;
        try {
            rSet = dbm.read(qry.toString());
            while (rSet.next()) {
                CMMITaskBaseInfo info = new CMMITaskBaseInfo();
                info.taskid = rSet.getLong(1);
                info.taskname = rSet.getString(2);
                info.planstartdate = rSet.getDate(3);
                info.planenddate = rSet.getDate(4);
                info.actualstartdate = rSet.getDate(5);
                info.actualenddate = rSet.getDate(6);
                // Same division by 60 as for the baseline totals in getProjectSumWBSInfo.
                info.planwork = rSet.getDouble(7) / 60;
                info.actualwork = rSet.getDouble(8) / 60;
                ary.add(info);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(qry);
            log.fatal(e.getMessage());
            throw e;
        }

        rSet.close();
        return ary;
    }

    /**
     * 获取项目的最新任务计划信息(BASE)
     *
     * @param projectid 项目标识
     *
     * @return 计划信息集合
     */
    public CMMITaskBaseCollectionInfo getMSPInfoByLastBase(long projectid) throws Exception {
        // Reads the leaf tasks of the project's newest baseline version. The version number comes
        // from a separate query that runs while the SQL text is being built.
        CMMITaskBaseCollectionInfo ary = new CMMITaskBaseCollectionInfo();

        StringBuffer qry = new StringBuffer();
        qry.append("select taskid, taskname, planstartdate, planenddate, actualstartdate, actualenddate, planworkload, actualworkload, taskver from tk_baseinfo_his");
        qry.append(" where ").append(getProjectid(projectid, ""));
        // If the project has no history, this becomes taskver = 0.
        qry.append(" and taskver = " + getTaskVerLastBase(projectid));
        qry.append(" and ").append(getLeafTaskSQLString("tk_baseinfo_his", projectid));
        qry.append(" order by planenddate");

        log.debug(qry);
        ResultSet rSet = null;
        try {
            rSet = dbm.read(qry.toString());
            while (rSet.next()) {
                CMMITaskBaseInfo info = new CMMITaskBaseInfo();
                info.taskid         = rSet.getLong(1);
                info.taskname       = rSet.getString(2);
                info.planstartdate  = rSet.getDate(3);
                info.planenddate    = rSet.getDate(4);
                info.actualstartdate = rSet.getDate(5);
                info.actualenddate  = rSet.getDate(6);
                info.planwork       = rSet.getDouble(7) / 60;
                info.actualwork     = rSet.getDouble(8) / 60;
                // baseDate is the version value read as milliseconds, the same reading
                // getAssessInfo uses.
                info.baseDate       = new Date(rSet.getLong(9));
                ary.add(info);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(qry);
            log.fatal(e.getMessage());
            throw e;
        }

        rSet.close();
        return ary;
    }

    /**
     * 获取项目的最新任务计划信息(BASE)
     *
     * @param projectid 项目标识
     * @param item      任务基线日期
     *
     * @return 计划信息集合
     */
    public CMMITaskBaseCollectionInfo getMSPInfoByTimeBase(long projectid, Date item) throws Exception {
        // Works like getMSPInfoByLastBase, but the version is the one getTaskVerTimeBase picks for
        // the given time.
        CMMITaskBaseCollectionInfo ary = new CMMITaskBaseCollectionInfo();

        StringBuffer qry = new StringBuffer();
        qry.append("select taskid, taskname, planstartdate, planenddate, actualstartdate, actualenddate, planworkload, actualworkload, taskver from tk_baseinfo_his");
        qry.append(" where ").append(getProjectid(projectid, ""));
        // The nearest version is fetched first, while the SQL text is being built. Its number is
        // placed in the query as a literal.
        qry.append(" and taskver = " + getTaskVerTimeBase(projectid, item));
        qry.append(" and ").append(getLeafTaskSQLString("tk_baseinfo_his", projectid));
        qry.append(" order by planenddate");

        log.debug(qry);
        ResultSet rSet = null;
        try {
            rSet = dbm.read(qry.toString());
            while (rSet.next()) {
                CMMITaskBaseInfo info = new CMMITaskBaseInfo();
                info.taskid         = rSet.getLong(1);
                info.taskname       = rSet.getString(2);
                info.planstartdate  = rSet.getDate(3);
                info.planenddate    = rSet.getDate(4);
                info.actualstartdate = rSet.getDate(5);
                info.actualenddate  = rSet.getDate(6);
                info.planwork       = rSet.getDouble(7) / 60;
                info.actualwork     = rSet.getDouble(8) / 60;
                info.baseDate       = new Date(rSet.getLong(9));
                ary.add(info);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(qry);
            log.fatal(e.getMessage());
            throw e;
        }

        rSet.close();
        return ary;
    }

    /**
     * 获取项目的最新实际工时信息
     *
     * @param projectid 项目编号
     * @param startdate 统计开始日期
     * @param enddate   统计结束日期
     *
     * @return 项目实际工时信息集合
     */
    public ArrayList getActualTimesheetValue(long projectid, Date startdate, Date enddate) throws Exception {
        // Reads each approved weekly timesheet of the project and its children whose week end lies
        // between startdate and enddate, both included. It derives percent, remaining work and a
        // forecast end, then merges rows of the same task and week into one.
        ArrayList ary = new ArrayList();

        StringBuffer qry = new StringBuffer();
        // 选择所有项目工时记录
        qry.append("select a.taskid, a.tasktype, a.acompletepercent, a.aforecastremainwork, a.aforecastfinish");
        qry.append(" , a.timeenddate");// 选择记录
        // 累积实际工时
        qry.append(" , (select sum(b.manhour) + sum(b.manovertime) from wk_timesheetdetail b where b.timesheetid in (select timesheetid from wk_timesheet c where c.taskid = a.taskid and c.userid = a.userid ) and b.submitstate = 1 and b.approvalstate = 1 and b.timesheetdate <= " + DateUtil.convertDate(enddate) + ") work");
        // The first and last approved days with non-zero hours on the task, counted for all users
        // together.
        qry.append(" , (select min(b.timesheetdate) from wk_timesheetdetail b where b.timesheetid in (select timesheetid from wk_timesheet c where c.taskid = a.taskid  ) and b.submitstate = 1 and b.approvalstate = 1 and (b.manhour <> 0 OR b.manovertime <> 0)) actualstartdate");// 累积实际开始时间
        qry.append(" , (select max(b.timesheetdate) from wk_timesheetdetail b where b.timesheetid in (select timesheetid from wk_timesheet c where c.taskid = a.taskid  ) and b.submitstate = 1 and b.approvalstate = 1 and (b.manhour <> 0 OR b.manovertime <> 0)) actualenddate");
        qry.append(" from wk_timesheet a");
        qry.append(" where ").append(getProjectid(projectid, "a."));
        qry.append(" and exists (select timesheetid from wk_timesheetdetail wtd where wtd.submitstate = 1 and wtd.approvalstate = 1 and wtd.timesheetid = a.timesheetid group by wtd.timesheetid)");
        // The date window applies to the week end of each timesheet, not to the days inside it.
        qry.append(" and (timeenddate <= " + DateUtil.convertDate(enddate) + " and timeenddate >= " + DateUtil.convertDate(startdate) + ")");
        // 排序以便后面合并同一任务同一日期的记录
        qry.append(" order by a.timeenddate, a.taskid DESC");

        log.debug(qry);
        ResultSet rSet = null;
        try {
            CMMITimesheetTaskInfo ftsi = null;
            rSet = dbm.read(qry.toString());
            while (rSet.next()) {
                CMMITimesheetTaskInfo nsct = new CMMITimesheetTaskInfo();
                nsct.taskid = rSet.getLong(1);
                nsct.activity = rSet.getInt(2);
                nsct.timesheetdate = rSet.getDate(6);
                nsct.percent = rSet.getDouble(3);
                nsct.remainwork = rSet.getDouble(4);
                nsct.forecastfinish = rSet.getDate(5);


                nsct.worktime = rSet.getDouble(7);
                nsct.overtime = 0;

                nsct.actualstartdate = rSet.getDate(8);
                nsct.actualenddate = rSet.getDate(9);

                // If the task has no approved day with hours, the week end is used for both the
                // start and the end date.
                if (nsct.actualstartdate == null) {
                    nsct.actualstartdate = nsct.timesheetdate;
                }
                if (nsct.actualenddate == null) {
                    nsct.actualenddate = nsct.timesheetdate;
                }

                // 预测完成时间
                if (nsct.percent == 100) {
                    // A row at 100 percent has no work left. A row at 0 percent with no remaining
                    // estimate is left as it is, and its forecast may stay null.
                    nsct.remainwork = 0;
                } else if (nsct.remainwork > 0) {
                    // percent is recomputed from hours done and hours left. Example: 30 hours done
                    // with 10 left gives 30 × 100 / 40 = 75.
                    nsct.percent = nsct.worktime * 100 /
                    (nsct.worktime + nsct.remainwork);

                    // The forecast is the week end plus 6 days plus the whole part of remaining
                    // work divided by 8. Example: 30 hours left adds 6 + 3 = 9 days.
                    if (nsct.forecastfinish == null)
                        nsct.forecastfinish =
                            DateUtil.addDays(nsct.timesheetdate,
                            6 + new Double(nsct.remainwork).intValue() / 8);

                } else if (nsct.percent != 0) {
                    // Remaining work is derived from the stated percent. Example: 20 hours done at
                    // 40 percent gives 20 × 60 / 40 = 30 hours left.
                    nsct.remainwork =
                        nsct.worktime * (100 - nsct.percent) / nsct.percent;

                    if (nsct.forecastfinish == null)
                        nsct.forecastfinish =
                            DateUtil.addDays(nsct.timesheetdate,
                            6 + new Double(nsct.remainwork).intValue() / 8);
                }

                // 判断是否与上一条记录合并
                if (ftsi != null && nsct.taskid == ftsi.taskid &&
                        nsct.timesheetdate.equals(ftsi.timesheetdate)) {
                    // Rows reach this merge only when the previous kept row has the same task and
                    // the same week end date. The query's ORDER BY on timeenddate then taskid
                    // keeps such rows next to each other. Hours and remaining work are summed, and
                    // percent is then recomputed from the totals. Example: 10 h done with 30 h
                    // left, plus 20 h done with 20 h left, gives 30 / 80, so 37.5. With no work
                    // left in total (rows at 100, or at 0 with no estimate) percent is kept.
                    ftsi.worktime += nsct.worktime;
                    // remainwork is summed before percent is recomputed below. A complete row adds
                    // 0.
                    ftsi.remainwork += nsct.remainwork;

                    // 更新预估完成时间
                    if (ftsi.percent == 100) {
                        // When the kept row is complete, the new row's forecast replaces it.
                        ftsi.forecastfinish = nsct.forecastfinish;
                    } else if (nsct.percent != 100) {
                        // Otherwise, an incomplete new row makes the later of the two forecasts
                        // win, and a complete new row leaves the forecast unchanged.
                        ftsi.forecastfinish =
                            CMMIDateUtil.getMaxDate(ftsi.forecastfinish,
                            nsct.forecastfinish);
                    }

                    // 修改完成百分比
                    if (ftsi.remainwork > 0)
                        ftsi.percent = ftsi.worktime * 100 /
                            (ftsi.worktime + ftsi.remainwork);

                    // 修改实际工期
                    ftsi.actualstartdate =
                        CMMIDateUtil.getMinDate(ftsi.actualstartdate, nsct.actualstartdate);            // 累积实际开始时间
                    // The merged span runs from the earlier start to the later end of the two
                    // rows.
                    ftsi.actualenddate =
                        CMMIDateUtil.getMaxDate(ftsi.actualenddate, nsct.actualenddate);
                } else {
                    // ftsi is always the last row kept, so a merge can only join a row to the row
                    // directly before it in query order.
                    ary.add(nsct);
                    ftsi = nsct;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(qry);
            log.fatal(e.getMessage());
            throw e;
        }
        rSet.close();

        return ary;
    }

    /**
     * 获取最新实际工时数据
     *
     * @param projectid 项目标识
     *
     * @return 工时数据集合
     */
    public ArrayList getActualTimesheetValue(long projectid) throws Exception {
        // Does the same processing as the ranged overload over all approved timesheets, with no
        // date window. Each row's hours are counted only up to its own week end, so the totals
        // grow from week to week.
        ArrayList ary = new ArrayList();

        StringBuffer qry = new StringBuffer();
        // 选择所有项目工时记录
        qry.append("select a.taskid, a.tasktype, a.acompletepercent, a.aforecastremainwork, a.aforecastfinish");
        qry.append(" , a.timeenddate");// 选择记录
        // 累积实际工时
        qry.append(" , (select sum(b.manhour) + sum(b.manovertime) from wk_timesheetdetail b where b.timesheetid in (select timesheetid from wk_timesheet c where c.taskid = a.taskid  and c.userid = a.userid ) and b.submitstate = 1 and b.approvalstate = 1 and b.timesheetdate <= a.timeenddate) work");
        qry.append(" , (select min(b.timesheetdate) from wk_timesheetdetail b where b.timesheetid in (select timesheetid from wk_timesheet c where c.taskid = a.taskid  ) and b.submitstate = 1 and b.approvalstate = 1 and (b.manhour <> 0 OR b.manovertime <> 0)) actualstartdate");// 累积实际开始时间
        qry.append(" , (select max(b.timesheetdate) from wk_timesheetdetail b where b.timesheetid in (select timesheetid from wk_timesheet c where c.taskid = a.taskid )  and b.submitstate = 1 and b.approvalstate = 1 and (b.manhour <> 0 OR b.manovertime <> 0)) actualenddate");
        qry.append(" from wk_timesheet a");
        qry.append(" where ").append(getProjectid(projectid, "a."));
        qry.append(" and exists (select timesheetid from wk_timesheetdetail wtd where wtd.submitstate = 1 and wtd.approvalstate = 1 and wtd.timesheetid = a.timesheetid group by wtd.timesheetid)");
        // Tasks are sorted in ascending order within each week here, while the ranged overload
        // sorts them in descending order. Either order keeps rows of one task and week next to
        // each other.
        qry.append(" order by a.timeenddate, a.taskid");

        log.debug(qry);
        ResultSet rSet = null;
        try {
            CMMITimesheetTaskInfo ftsi = null;
            rSet = dbm.read(qry.toString());
            while (rSet.next()) {
                CMMITimesheetTaskInfo nsct = new CMMITimesheetTaskInfo();
                nsct.taskid         = rSet.getLong(1);
                nsct.activity       = rSet.getInt(2);
                nsct.timesheetdate  = rSet.getDate(6);
                nsct.percent        = rSet.getDouble(3);
                nsct.remainwork     = rSet.getDouble(4);
                nsct.forecastfinish = rSet.getDate(5);
                nsct.worktime       = rSet.getDouble(7);
                nsct.overtime       = 0;

                nsct.actualstartdate = rSet.getDate(8);
                nsct.actualenddate = rSet.getDate(9);
                // As in the ranged overload, the week end is used when the task has no approved
                // day with hours.
                if (nsct.actualstartdate == null) {
                    nsct.actualstartdate = nsct.timesheetdate;
                }
                if (nsct.actualenddate == null) {
                    nsct.actualenddate = nsct.timesheetdate;
                }

                // 预测完成时间
                if (nsct.percent == 100) {
                    // The derivation of percent, remaining work and forecast is identical to the
                    // ranged overload.
                    nsct.remainwork = 0;
                } else if (nsct.remainwork > 0) {
                    // Example: 12 hours done with 4 left gives 75 percent.
                    nsct.percent = nsct.worktime * 100 /
                        (nsct.worktime + nsct.remainwork);
                    if (nsct.forecastfinish == null) {
                        nsct.forecastfinish = DateUtil.addDays(nsct.timesheetdate,
                                6 + new Double(nsct.remainwork).intValue() / 8);
                    }
                } else if (nsct.percent != 0) {
                    // Example: 15 hours done at 60 percent gives 10 hours left.
                    nsct.remainwork = nsct.worktime * (100 - nsct.percent) / nsct.percent;
                    if (nsct.forecastfinish == null) {
                        nsct.forecastfinish = DateUtil.addDays(nsct.timesheetdate,
                                6 + new Double(nsct.remainwork).intValue() / 8);
                    }
                }

                // 判断是否与上一条记录合并
                if (ftsi != null && nsct.taskid == ftsi.taskid &&
                        nsct.timesheetdate.equals(ftsi.timesheetdate)) {

                    // Merging follows the same rules as the ranged overload.
                    ftsi.worktime += nsct.worktime;
                    ftsi.remainwork += nsct.remainwork;

                    // 更新预估完成时间
                    if (ftsi.percent == 100) {
                        ftsi.forecastfinish = nsct.forecastfinish;
                    } else if (nsct.percent != 100) {
                        ftsi.forecastfinish =
                            CMMIDateUtil.getMaxDate(ftsi.forecastfinish,
                            nsct.forecastfinish);
                    }

                    // 修改完成百分比
                    if (ftsi.remainwork > 0)
                        ftsi.percent = ftsi.worktime * 100 /
                            (ftsi.worktime + ftsi.remainwork);

                    // 修改实际工期
                    ftsi.actualstartdate =
                        CMMIDateUtil.getMinDate(ftsi.actualstartdate, nsct.actualstartdate);            // 累积实际开始时间
                    ftsi.actualenddate =
                        CMMIDateUtil.getMaxDate(ftsi.actualenddate, nsct.actualenddate);
                } else {
                    // A row with a new task or a new week end starts a new entry and becomes the
                    // row the next merge compares against.
                    ary.add(nsct);
                    ftsi = nsct;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(qry);
            log.fatal(e.getMessage());
            throw e;
        }

        rSet.close();
        return ary;
    }

    /**
     * 获取项目在各个阶段的项目投入状况
     *
     * @param projectid 项目标识
     *
     * @return 项目投入状态信息集合
     */
    public ArrayList getTimesheetPhaseInfo(long projectid) throws Exception {
        // Sums approved, submitted hours per taskphase over the project and its children.
        // setReqchgPhaseWorkInfo takes the result as its worklist and reads taskphase, worktime
        // and overtime from each entry.
        ArrayList ary = new ArrayList();

        StringBuffer qry = new StringBuffer();
        qry.append("select a.taskphase");
        qry.append(" , sum(b.manhour), sum(b.manovertime)");
        qry.append(" from wk_timesheet a, wk_timesheetdetail b");
        qry.append(" where ").append(getProjectid(projectid, "a."));
        qry.append(" and b.timesheetid = a.timesheetid");
        qry.append(" and b.submitstate = 1 and b.approvalstate = 1");
        // One row per phase, in no set order.
        qry.append(" group by a.taskphase");

        log.debug(qry);
        ResultSet rSet = null;
        try {
            rSet = dbm.read(qry.toString());
            while (rSet.next()) {
                CMMITimesheetDayInfo info = new CMMITimesheetDayInfo();
                info.taskphase = rSet.getLong(1);
                info.worktime = rSet.getDouble(2);
                info.overtime = rSet.getDouble(3);
                ary.add(info);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(qry);
            log.fatal(e.getMessage());
            throw e;
        }

        rSet.close();
        return ary;
    }

    /**
     * 提交数据库操作
     *
     * @param sql 操作语句
     */
    private void clrdb(String sql) {
        // Queues the statement rather than running it, so beginBatch must have been called first.
        sqlBatch.add(sql);
    }

    /**
     * 删除本版本数据库操作数据
     *
     * @param rptid 版本号
     *
     * @throws Exception 数据库操作异常
     */
    public void clr(long rptid) throws Exception {
        // Queues a delete of this rptid from each report table, the cover row included. Queued
        // before the set* inserts for the same rptid, these deletes replace that report's rows
        // when the batch runs. The pj_ctlpanel* rows are not deleted here; the control methods
        // update those in place.
        clrdb("delete from cmmi_rpt_cover where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_cfg_warpinfo where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_weekinfo where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_monthinfo where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_actinfo where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_phaseinfo where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_cfgitemchg_fiscal where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_cfgitemchg_phase where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_cfgitemchg_topten where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_reqchg_fiscal where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_reqchg_fiscal_work where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_reqchg_phase where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_reqchg_phase_work where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_reqchg_topten where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_objectinfo where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_eval where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_eval_severity where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_test where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_test_severity where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_neweval where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_bug_findinfo where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_bug_moduleinfo where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_bug_seriousinfo where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_bug_stayinfo where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_bug_typeinfo where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_bug where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_bug_type where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_bug_type_type where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_bug_severity where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_bug_severity_type where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_bug_module where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_bug_module_type where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_bug_stay where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_bug_find where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_archive_week where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_archive_month where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_schd_date_week where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_schd_date_month where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_schd_date_week_task where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_schd_date_month_task where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_work_week where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_work_month where rptid = " + rptid);
        // The per-activity resource tables are cleared along with their summary tables.
        clrdb("delete from CMMI_RPT_res_weekwork where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_res_monthwork where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_res_week where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_res_month where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_scale_code where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_scale_doc where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_scale_phasedoc where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_forcastwarp where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_forcastwarp_phase where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_cost_month where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_work_phase where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_question where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_question_severity where rptid = " + rptid);
        clrdb("delete from CMMI_RPT_people where rptid = " + rptid);
        // Like the other statements here, these deletes only run when endBatch sends the batch.
        clrdb("delete from CMMI_RPT_productivity where rptid = " + rptid);
    }

    /**
     * 得到初始需求数量
     *
     * @param projectid 项目标识
     *
     * @return 需求数量
     *
     * @throws Exception 数据库访问异常
     */
    public int getInitReq(long projectid) throws Exception {
        // Adds funcpnum over live initial requirements that are not changetype 2, then subtracts
        // funcpnum over those that are. Example: 40 and 5 give 35. A sum over no rows is NULL and
        // is read as 0.
        int planreq = 0;
        StringBuffer qry = new StringBuffer();

        qry.append("select sum(funcpnum) from pj_change where delflag = 0 and initialreq = 1 and changetype <> 2 and projectid = ").append(projectid);
        log.debug(qry);
        ResultSet rSet = null;
        try {
            rSet = dbm.read(qry.toString());
            while (rSet.next()) {
                planreq = rSet.getInt(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(qry);
            log.fatal(e.getMessage());
            throw e;
        }

        rSet.close();

        qry = new StringBuffer();
        // This second query runs only after the first one has closed its result set.
        qry.append(" select sum(funcpnum) from pj_change where delflag = 0 and initialreq = 1 and changetype = 2 and projectid = ");
        qry.append(projectid);
        log.debug(qry);
        rSet = null;
        try {
            rSet = dbm.read(qry.toString());
            while (rSet.next()) {
                // The subtraction can make the result negative if the changetype 2 rows add up to
                // more than the others.
                planreq -= rSet.getInt(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(qry);
            log.fatal(e.getMessage());
            throw e;
        }

        rSet.close();
        return planreq;
    }
}
