/*
 * Lists each active user's monthly ratio of project work (pjtswork) to calendar work as a
 * percentage, from res_mon_his_load. The getPage*SQL methods define the paged user set for
 * AbstractPageReportGenerator, and getData left-joins that page with per-month sums. crtResult
 * must run first: its init call reads the resource and date conditions and builds the month
 * ranges. getFilterData then gathers each user's months into one output row whose TIMESHEETn
 * columns follow those ranges.
 */
package com.galnevia.report.org;

import com.galnevia.business.utils.CalendarDateUtil;
import com.galnevia.business.utils.DatePair;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.Tools;
import com.galnevia.report.condition.ResCondition;
import com.galnevia.report.condition.ResLoadDateCondition;
import com.galnevia.report.condition.inf.ICondition;
import com.galnevia.report.result.ListResult;
import com.galnevia.report.result.inf.IResult;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 各事业部组别人天效能月汇总表
 *
 */
public class MonthResGSZBReport extends AbstractPageReportGenerator {

    // 检索条件
    private String rescond = null;
    /**
     * SQL fragments from condlist; null or empty values add no clause.
     */
    private String datecond = null;

    /**
     * Taken from ResLoadDateCondition and dereferenced in init, so that condition must be present.
     */
    private DatePair dp = null;
    private CalendarDateUtil dateUtil = null;

    /**
     * One decimal at most; 62.50 becomes "62.5".
     */
    private final DecimalFormat df1 = new DecimalFormat("#.#");

    /**
     * Active users with department and resource type name, '' when none, before paging.
     */
    protected String getPageBaseSQL() {

        StringBuffer whereSSql = new StringBuffer();
        whereSSql.append("select base.userid,base.username,dpt.departmentowner deptname");
        whereSSql
                .append(",nvl((select rs.name from cfg_resourcetype rs where rs.resourcetypeid=base.resourcetypeid),'') restype ");
        whereSSql.append(" from org_userinfo base, dpt_department dpt where base.delflag=0");

        if (rescond != null && rescond.length() > 0) {
            whereSSql.append(" and ").append(rescond);
        }

        whereSSql.append(" and dpt.departmentid=base.ATTACHDEPARTMENTID");

        return whereSSql.toString();
    }

    protected String getPageOrderSQL() {

        StringBuffer whereSSql = new StringBuffer();

        whereSSql.append(" order by base.username");

        return whereSSql.toString();
    }

    /**
     * Counts with the same filters as getPageBaseSQL so page totals match.
     */
    protected String getPageCountSQL() {

        StringBuffer cntSSql = new StringBuffer();

        cntSSql.append("select count(base.userid) from org_userinfo base, dpt_department dpt where base.delflag=0");

        if (rescond != null && rescond.length() > 0) {
            cntSSql.append(" and ").append(rescond);
        }

        cntSSql.append(" and dpt.departmentid=base.ATTACHDEPARTMENTID");
        return cntSSql.toString();
    }

    /**
     * 创建结果对象
     *
     * @return
     */
    protected IResult crtResult() {
        ListResult listresult = new ListResult();

        // Builds dateUtil, which getDynCol below reads.
        init();

        listresult.setColNameList("resname,deptname,restype" + getDynCol());

        return (listresult);
    }

    protected Vector getData(String datastr) throws Exception {
        // get all bhd
        StringBuffer whereSSql = new StringBuffer();
        whereSSql.append("select w.userid, w.username resname, w.deptname, w.restype, base.startdate");
        whereSSql.append(",nvl(base.timework,0) timework, nvl(base.calwork,0) calwork from ");
        whereSSql.append("(");
        whereSSql.append(getPageSQL());
        whereSSql.append(")");
        whereSSql.append(" w");
        whereSSql.append(" left join ");
        // 根据月效能表查询
        whereSSql
                .append("(select rl.userid, to_char(rl.startdate,'yyyy-MM-dd') startdate, sum(rl.pjtswork) timework, sum(rl.calendarwork) calwork from res_mon_his_load rl, org_userinfo base");

        // Applies rescond again so the sums are limited to the same users.
        whereSSql.append(" where base.delflag = 0 ");
        if (rescond != null && rescond.length() > 0) {
            whereSSql.append(" and ").append(rescond);
        }
        whereSSql.append(" and rl.userid = base.userid");

        if (datecond != null && datecond.length() > 0) {
            whereSSql.append(" and ").append(datecond);
        }
        whereSSql.append(" group by rl.userid, rl.startdate) base");

        whereSSql.append(" on base.userid=w.userid");
        // Consecutive rows per user are needed by getFilterData.
        whereSSql.append(" order by w.username, w.userid, base.startdate");

        // get bhd filter data
        return (getFilterData(dbm.executeQueryVector3(whereSSql.toString())));
    }

    private void init() {
        getFilterCond();

        List allcaldates = new Tools().getCalList(dbm, 0L);
        dateUtil = new CalendarDateUtil(allcaldates);
        dateUtil.initMonthDate(dp.getStart(), dp.getFinish(), false);
    }

    /**
     * 取得检索条件
     *
     */
    private void getFilterCond() {
        // get Filter Cond
        for (int i = 0; i < condlist.size(); i++) {
            if (condlist.get(i) instanceof ResCondition) {
                rescond = ((ICondition) condlist.get(i)).makeSQL();
            }
            if (condlist.get(i) instanceof ResLoadDateCondition) {
                ResLoadDateCondition tdc = (ResLoadDateCondition) condlist.get(i);
                datecond = tdc.makeSQL("", "rl.startdate");
                dp = (DatePair) tdc.getCondition("DATEPAIR");
            }
        }
    }

    // 取得列情报
    private String getDynCol() {
        StringBuffer dyncol = new StringBuffer();
        // Counts month ranges, since init used initMonthDate.
        int weeknum = dateUtil.getWeekCount();
        for (int i = 0; i < weeknum; i++) {
            dyncol.append(",");
            dyncol.append("TIMESHEET").append(i);
        }
        return (dyncol.toString());
    }

    private Vector getFilterData(Vector result) throws Exception {
        Vector toreturn = new Vector();
        Iterator it = result.iterator();
        // -1 stands for no previous user; user ids must be positive for the flush checks to fire.
        int lastuser = -1;
        Hashtable ht = null;
        Hashtable lastht = new Hashtable();
        int userid = 0;
        HashMap tmap = new HashMap();
        double timework = 0;
        double calwork = 0;

        while (it.hasNext()) {
            ht = (Hashtable) it.next();
            userid = Integer.parseInt(ht.get("USERID").toString());
            // A new user id closes the previous user's row before this row is counted.
            if (userid != lastuser && lastuser > 0) { // new one

                toreturn.addAll(addSum(lastht, tmap));
                tmap = new HashMap();
            }
            lastuser = userid;
            // The last row read for a user is reused as that user's output row.
            lastht = ht;
            // calculate bhd
            timework = Double.parseDouble(ht.get("TIMEWORK").toString());
            calwork = Double.parseDouble(ht.get("CALWORK").toString());
            // E.g. 80 project hours over 160 calendar hours gives "50%"; 0 calendar hours gives
            // "-".
            tmap.put(ht.get("STARTDATE").toString(), (calwork == 0 ? "-" : fmtNumber(timework
                    * 100.0 / calwork)
                    + "%"));
        }
        // 最后一条数据
        if (lastuser > 0) {
            toreturn.addAll(addSum(lastht, tmap));
        }
        // get data
        return (toreturn);
    }

    private Vector addSum(Hashtable ht, HashMap hsData) {
        Vector v = new Vector();

        // The initial empty table means no rows were read, so nothing is added.
        if (ht.size() >= 1) {
            // fill in the value of each month
            int weeknum = dateUtil.getWeekCount();
            for (int i = 0; i < weeknum; i++) {
                // Missing months are filled with "" by getBHD.
                ht.put("TIMESHEET" + i, getBHD(dateUtil.getWeekDate(i), hsData));
            }
            v.add(ht);
        }
        return v;
    }

    private String getBHD(DatePair pair, HashMap map) {

        // Key is the month start as text and has to match the query's 'yyyy-MM-dd' startdate.
        Object d = map.get(DateUtil.convertDateToString2(pair.getStart()));
        if (d != null) {
            return d.toString();
        } else {
            return "";
        }
    }

    private String fmtNumber(double num) {
        return df1.format(num);
    }

    private String fmtNumber(long num) {
        return df1.format(num);
    }

    private String fmtNumber(int num) {
        return df1.format(num);
    }
}
