/*
 * Builds a paged monitoring query over running workflow instances and their active steps, then
 * turns each result row into a WorkflowVO carrying an ObjectVO and a StepVO. setSearch must be
 * called first, because getRunningFlow and getRunningFlowCount both read the SQL it stores in
 * basesql. setPage and addOrder fill the shared PageUtils and OrderCondition, which getRunningFlow
 * combines with basesql. Each row is also enriched with user names and step time limits through
 * WorkflowDAO on the same connection. The SQL dialect for date arithmetic follows the jdbc.dbtype
 * parameter and falls back to Oracle syntax.
 */
package com.galnevia.bpm.monitor;

import com.galnevia.bpm.config.vo.WStepLimit;
import com.galnevia.bpm.process.dao.WorkflowDAO;
import com.galnevia.bpm.process.vo.ObjectVO;
import com.galnevia.bpm.process.vo.StepVO;
import com.galnevia.bpm.process.vo.WorkflowVO;
import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil1;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.OrderCondition;
import com.galnevia.business.utils.PageUtils;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.EntityTableVO;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 流程监控
 *
 */
public class WFSeeker {
    /**
     * 日志对象实例，具体实现ILogger接口类的一个实例
     */
    private ILogger log = LoggerManager.getInstance().create(WFSeeker.class.getName());

    /**
     * 当前使用的数据库连接
     */
    private DBManager dbm;
    /**
     * Orders collected by addOrder and rendered by getRunningFlow; nothing in this class clears
     * them, so orders added across calls on one instance accumulate.
     */
    private OrderCondition oc = new OrderCondition();
    /**
     * Holds the row offset and page size from setPage and wraps basesql into a paged statement.
     */
    private PageUtils pu = new PageUtils();

    /**
     * 进行查询的基础语句
     */
    private String basesql = null;

    /**
     * Built in the constructor over the same connection; supplies user names and the step
     * time-limit table.
     */
    private WorkflowDAO dao = null;


    /**
     * 构造方法
     */
    public WFSeeker(DBManager dbm) {
        this.dbm = dbm;
        this.dao = new WorkflowDAO(dbm);
    }

    public void addOrder(String field, boolean asc) {
        this.oc.addOrder(field, asc);
    }

    /**
     * 设置分页参数
     *
     * @param pageno   页码，从1开始
     * @param pagesize 每页显示的记录个数
     */
    public void setPage(int pageno, int pagesize) {
        // Converts a 1-based page number to a row offset, e.g. pageno 3 with pagesize 20 gives
        // offset 40; a pageno of 0 or less starts at offset 0.
        pu.setPage(pageno >= 1 ? (pageno - 1) * pagesize : 0, pagesize);
    }

    /**
     * 设置数据查询条件
     *
     * @param entityID    实体ID，>0表示按业务实体类型查询，小于0表示不按此条件查询
     * @param objectName  业务对象名称，内部进行like方法查询
     * @param userid      启动流程的人。>0表示按此条件查询
     * @param flowName    流程名称，内部进行like方法查询
     * @param stepName    工作项名称，内部进行like方法查询
     * @param startDate   本工作项启动的起始时间，即在开始时间结束时间之间的启动可见
     * @param endDate     本工作项启动的结束时间，即在开始时间结束时间之间的启动可见
     * @param delayFlag   是否只显示超时的数据
     * @param lostUserFag 是否只显示丢失执行人的
     * @throws Exception
     */
    public void setSearch(int entityID, String objectName, int userid, String flowName, String stepName, Date startDate, Date endDate, boolean delayFlag, boolean lostUserFag) throws Exception {
        StringBuffer sql = new StringBuffer();
        String objsql;
        String flowsql;
        String stepsql;
        // At entityID 0 the object subquery is still built for entity 0, while getFlowSQL adds its
        // entity filter only above 0.
        if (entityID >= 0) {            // 按业务实体类型查询
            sql.append("select o.objectname, f.*, s.* from ");
            objsql = getObjectSQL(entityID, objectName);
            sql.append("(").append(objsql).append(") o");
            sql.append(" join ");
            flowsql = getFlowSQL(entityID, userid, flowName);
            sql.append("(").append(flowsql).append(") f");
            // Joining on both entityid and itemid keeps only flows whose business object exists
            // with delflag=0 and matches the object-name filter.
            sql.append(" on f.entityid=o.entityid");
            sql.append(" and f.itemid=o.itemid");
        } else {
            // Without the object subquery the rows have no OBJECTNAME column, so getRunningFlow
            // looks each name up through EntityUtils instead.
            sql.append("select f.*, s.* from ");
            flowsql = getFlowSQL(entityID, userid, flowName);
            sql.append("(").append(flowsql).append(") f");
        }
        sql.append(" join ");
        stepsql = getStepSQL(stepName, startDate, endDate, delayFlag, lostUserFag);
        sql.append("(").append(stepsql).append(") s");
        // pid is the step's wfid alias, so each row is one active step of one running instance; an
        // instance with several active steps yields several rows.
        sql.append(" on s.pid=f.wfid ");
        // Stored without ordering or paging so the count query can wrap the same text.
        basesql = sql.toString();
        log.info("流程干预SQL：" + sql.toString());
    }


    /**
     * 获取运行中的流程
     *
     * @return 返回流程VO集合。分页执行
     * @throws Exception
     */
    public List<WorkflowVO> getRunningFlow() throws Exception {
        List<WorkflowVO> flowList = new ArrayList<WorkflowVO>();
        pu.setBaseSQL(basesql);
        pu.setOrderSQL(oc.toSQL());
        String sql = pu.getPageSQL();

        Vector result = dbm.executeQueryVector3(sql);
        Map<String, WStepLimit> limitMap = new HashMap<String, WStepLimit>();
        // The limit table is read only when the page has rows; an empty result skips that query
        // and leaves the map empty.
        if (result.size() > 0) {
            limitMap = getLimit();
        }
        // getNow returns null if the date cannot be parsed, and that null is then passed to
        // setDelay.
        Date today = getNow();
        WorkflowVO flow;
        StepVO step;
        ObjectVO obj;
        for (Object r : result) {
            Hashtable record = (Hashtable) r;
            flow = new WorkflowVO();
            // Every numeric column here must be present and numeric: a null value throws
            // NullPointerException on toString, and a non-number throws NumberFormatException.
            flow.flowInsID = Integer.parseInt(record.get("WFID").toString());
            flow.flowid = Integer.parseInt(record.get("FLOWID").toString());
            flow.flowname = record.get("FLOWNAME").toString();
            flow.flowver = record.get("FLOWVER").toString();
            flow.status = Integer.parseInt(record.get("STATUS").toString());
            flow.user = record.get("USERNAME").toString();
            flow.userid = Integer.parseInt(record.get("INITPERSON").toString());

            obj = new ObjectVO();
            obj.entityid = Integer.parseInt(record.get("ENTITYID").toString());
            obj.objectid = Integer.parseInt(record.get("ITEMID").toString());
            if (record.get("OBJECTNAME") == null) {                // 业务对象名称为空取实例化时的默认值
                obj.objectname = EntityUtils.getNameByID(dbm, obj.entityid, obj.objectid);
            } else {
                obj.objectname = record.get("OBJECTNAME").toString();
            }
            obj.initObjCode(dbm);
            flow.object = obj;

            step = new StepVO();
            step.stepInsID = Integer.parseInt(record.get("WFSTEPID").toString());
            step.stepid = Integer.parseInt(record.get("STEPID").toString());
            step.stepname = record.get("STEPNAME").toString();
            step.steptype = Integer.parseInt(record.get("STEPTYPE").toString());
            step.startdate = record.get("STARTDATE").toString();
            step.enddate = record.get("FINISHDATE").toString();
            // The step subquery selects no status column, so this reads the same STATUS value as
            // the flow.
            step.status = Integer.parseInt(record.get("STATUS").toString());
            step.oper = record.get("OPER").toString();
            step.setUserMode(record.get("USERMODE").toString());
            String realuser = record.get("REALUSERID").toString();
            int initUserType = Integer.parseInt(record.get("INITUSERTYPE").toString());
            // An empty, zero or negative REALUSERID falls back to the assigned USERID list; a
            // non-numeric value throws NumberFormatException.
            if (realuser == null || realuser.length() == 0 || Integer.parseInt(realuser) <= 0) {
                // Only type 1 (user names) is resolved, whether the ids come from the real
                // executor or the assigned list.
                step.userid = getNames(record.get("USERID").toString(), 1);
            } else {
                step.userid = getNames(realuser, 1);
            }
            // Keys take the form flowid_stepid, e.g. flow 12 step 5 gives "12_5", matching the
            // keys built in getLimit.
            String key = getStepKey(flow.flowid, step.stepid);
            // Steps with no entry in the limit map keep the StepVO defaults for unit and limit.
            if (limitMap.containsKey(key)) {
                WStepLimit limit = limitMap.get(key);
                step.setUnit(limit.limittype);
                step.limit = limit.limitnum;
            }
            step.setDelay(today);
            flow.setStep(step);
            flowList.add(flow);
        }
        return flowList;
    }

    /**
     * 获取运行中的流程数量
     *
     * @return 运行中流程的数量
     * @throws Exception
     */
    public int getRunningFlowCount() throws Exception {
        // Counts step rows, not distinct flows, over the whole unpaged result; ordering and paging
        // are ignored.
        return dbm.executeQueryInt("select count(m.wfstepid) from (" + basesql + ") m");
    }

    /**
     * 获取1个对象的sql语句
     */
    private String getObjectSQL(int entityID, String objectName) throws Exception {
        if (entityID < 0) {
            return "";
        }
        StringBuffer sql = new StringBuffer();
        EntityTableVO tableVO = WorkitemConfiguration.getWorkitemTable(entityID);
        // The entity id is emitted as a constant column so the outer join on f.entityid works; the
        // id, name and table columns come from the workitem table configuration for that entity.
        sql.append("select ").append(entityID).append(" entityid, ").append(tableVO.mainid).append(" itemid");
        sql.append(",").append(tableVO.mainname).append(" objectname");
        sql.append(" from ").append(tableVO.maintable);
        sql.append(" where delflag=0");
        if (objectName != null && objectName.length() > 0) {
            // Quotes are escaped before the value goes into the LIKE literal, e.g. O'Neil becomes
            // O''Neil.
            sql.append(" and ").append(tableVO.mainname).append(" like '%").append(escapeQuotes(objectName)).append("%'");
        }
        return sql.toString();
    }

    /**
     * 获取1个流程的sql语句
     */
    private String getFlowSQL(int entityID, int userid, String flowName) throws Exception {
        StringBuffer sql = new StringBuffer();
        sql.append("select distinct a.entityid,a.itemid,a.wfid, a.flowid, a.flowname, a.status");
        // Yields the starter's name, or an empty value when no undeleted user matches initperson.
        sql.append(" , NVL((select b.username from org_userinfo b where b.userid = a.initperson and b.delflag = 0), '') username");
        sql.append(", a.initperson, c.flowver");
        sql.append(" from obj_wf_info a, cfg_wf_info c");
        sql.append(" where ");
        sql.append(" a.delflag = 0 and ");
        // Only instances with status 1 are listed, which getRunningFlow treats as running flows.
        sql.append(" a.status=1");
        sql.append(" and c.flowid=a.flowid");
        if (entityID > 0) {
            sql.append(" and a.entityid = ").append(entityID);
        }
        if (userid > 0) {
            sql.append(" and a.initperson = ").append(userid);
        }
        if (flowName != null && flowName.length() > 0) {
            sql.append(" and a.flowname like '%").append(escapeQuotes(flowName)).append("%'");
        }
        return sql.toString();
    }

    /**
     * 获取1个或多个工作项的sql语句
     */
    private String getStepSQL(String stepName, Date startDate, Date endDate, boolean delayFlag, boolean lostUserFag) throws Exception {
        StringBuffer sql = new StringBuffer();
        sql.append("select distinct a.wfid pid, a.wfstepid, a.stepid, a.stepname, a.steptype, a.startdate, a.finishdate");
        sql.append(" ,a.oper, a.modifydate, a.userid, a.realuserid,c.initusertype, c.usermode");
        // cfg_wfs_limit is an inner join, so a step with no configured limit row never appears,
        // whether or not delayFlag is set.
        sql.append(" from obj_wfs_info a, cfg_wfs_user c, cfg_wfs_limit w");
        sql.append(" where ");
        // Only active steps (status 1) are listed, and step type 3 is always excluded.
        sql.append(" a.status=1 and steptype<>3");
        sql.append(" and c.flowid=a.flowid and c.stepid=a.stepid");
        sql.append(" and w.flowid=a.flowid and w.stepid=a.stepid");
        if (stepName != null && stepName.length() > 0) {
            sql.append(" and a.stepname like '%").append(escapeQuotes(stepName)).append("%'");
        }
        if (startDate != null) {
            // The converted date is appended as is, so DateUtil.convertDate must return a complete
            // SQL date expression.
            sql.append(" and a.startdate>=").append(DateUtil.convertDate(startDate));
        }
        if (endDate != null) {
            sql.append(" and a.startdate<=").append(DateUtil.convertDate(endDate));
        }
        if (delayFlag) {                        // 只显示超时的示例数据
            String timeFlag1 = getTimeoutSQL1();
            String timeFlag0 = getTimeoutSQL0();
            // Limit type 1 counts hours and type 0 counts days; only limits with limitflag=1 take
            // part in the timeout filter.
            sql.append(" and w.limitflag=1 and ((limittype=1 and ").append(timeFlag1).append(") or");
            sql.append(" (limittype=0 and ").append(timeFlag0).append("))");
        }
        if (lostUserFag) {                    // 只显示丢失执行人的示例数据
            // A step counts as lost when it is in user mode 1 with no real executor (null or not
            // above 0), or when its assigned userid list is empty.
            sql.append(" and ((c.usermode=1 and (a.realuserid is null or a.realuserid<=0)) or nvl(length(nvl(a.userid,'')),0)=0)");
        }
        // Applied on every search, so steps whose realuserid is -2 never appear.
        sql.append(" and realuserid<>-2");
        return sql.toString();
    }

    /**
     * 转义字符串中的单引号（MySQL下同时转义反斜杠），用于拼接SQL字符串常量
     */
    private String escapeQuotes(String value) {
        String escaped = value;
        // MySQL treats a backslash as an escape character in string literals by default, so it is
        // doubled before the quotes are doubled.
        if ("mysql".equalsIgnoreCase(getDBName())) {
            escaped = escaped.replace("\\", "\\\\");
        }
        return escaped.replace("'", "''");
    }

    /**
     * 获取超时的SQL语句（小时类型）
     */
    private String getTimeoutSQL1() {
        StringBuffer sql = new StringBuffer();
        String dbtype = getDBName();
        // Example: limitnum 6 and a start at 08:00 make the step overdue after 14:00; the Oracle
        // branch adds 6/24 of a day to the start date.
        if (dbtype.equalsIgnoreCase("sqlserver")) {
            sql.append(" getdate()>dateadd(hh,w.limitnum,a.startdate)");
        } else if (dbtype.equalsIgnoreCase("mysql")) {
            sql.append(" now()>timestampadd(HOUR,w.limitnum,a.startdate)");
        } else {
            sql.append(" sysdate>").append("a.startdate+w.limitnum/24");
        }
        return sql.toString();
    }

    /**
     * 获取超时的SQL语句（天类型）
     */
    private String getTimeoutSQL0() {
        StringBuffer sql = new StringBuffer();
        String dbtype = getDBName();
        if (dbtype.equalsIgnoreCase("sqlserver")) {
            sql.append(" getdate()>dateadd(dd,w.limitnum,a.startdate)");
        } else if (dbtype.equalsIgnoreCase("mysql")) {
            sql.append(" now()>timestampadd(DAY,w.limitnum,a.startdate)");
        } else {
            sql.append(" sysdate>").append("a.startdate+w.limitnum");
        }
        return sql.toString();
    }

    /**
     * 获取当前数据库的类型
     */
    private String getDBName() {
        try {
            // Any failure to read the parameter, including a missing one, selects Oracle syntax.
            return Environment.getInstance().getParameter("jdbc.dbtype").getValue();
        } catch (Exception ex) {
            return "oracle";
        }
    }

    /**
     * 根据类型和ID获取名称
     *
     * @param ids  单个/多个ID
     * @param type 当前的类型
     * @return 获取资源名称字符串
     * @throws Exception
     */
    private String getNames(String ids, int type) throws Exception {
        // Resolves a comma list of ids to a comma list of names: type 0 or 1 gives users, 4 gives
        // groups, 2 gives roles, and any other type gives an empty string. Ids without a name are
        // skipped, e.g. "3,7,9" with 7 unknown gives the names of 3 and 9 only. A non-numeric id
        // throws NumberFormatException.
        if (ids == null || ids.length() == 0) {
            return "";
        }
        StringBuffer names = new StringBuffer();
        String[] keys = ids.split(",");
        String name;
        for (int i = 0; i < keys.length; i++) {
            name = null;
            if (type == 1 || type == 0) {
                name = dao.getUserName(Integer.parseInt(keys[i]));
            } else if (type == 4) {
                name = dao.getUserGroupName(Integer.parseInt(keys[i]));
            } else if (type == 2) {
                name = dao.getUserRoleName(Integer.parseInt(keys[i]));
            }
            if (name == null || name.length() == 0) {
                continue;
            }
            if (names.length() > 0) {
                names.append(",");
            }
            names.append(name);
        }
        return names.toString();
    }

    /**
     * Builds the flowid_stepid lookup of step time limits; if two rows share a key, the later one
     * replaces the earlier.
     */
    private Map<String, WStepLimit> getLimit() throws Exception {
        Map<String, WStepLimit> map = new HashMap<String, WStepLimit>();
        List limit = dao.getTimeLimit();
        WStepLimit stepLimit;
        String key;
        for (Object l : limit) {
            Hashtable record = (Hashtable) l;
            stepLimit = new WStepLimit(Integer.parseInt(record.get("FLOWID").toString()), Integer.parseInt(record.get("STEPID").toString()));
            key = getStepKey(stepLimit.flowid, stepLimit.stepid);
            stepLimit.limittype = Integer.parseInt(record.get("LIMITTYPE").toString());
            stepLimit.limitnum = Integer.parseInt(record.get("LIMITNUM").toString());
            map.put(key, stepLimit);
        }
        return map;
    }

    /**
     * Unit 1 measures the gap in hours and any other unit in days, from lastdate to today via
     * DateUtil1.getDays.
     */
    private int getDelay(int unit, Date today, Date lastdate) {
        int delay = 0;
        if (unit == 1) {
            delay = DateUtil1.getDays(lastdate, today, "H");
        } else {
            delay = DateUtil1.getDays(lastdate, today, "D");
        }
        return delay;
    }

    private String getStepKey(int flowid, int stepid) {
        return flowid + "_" + stepid;
    }

    /**
     * Returns today's date from DateUtil.getToday; on ParseException the stack trace is printed
     * and null is returned.
     */
    private Date getNow() {
        try {
            return DateUtil.getToday().getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

}
