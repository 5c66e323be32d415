/*
 * Builds a report of each active user's submitted hours per calendar week over a chosen date
 * range, set against standard hours, with the weekly shortfall. crtResult calls init, which reads
 * condlist into SQL fragments and the date range and builds the week ranges in dateUtil. getData
 * counts the matching users, left-joins them with weekly sums of submitted timesheet detail, and
 * passes the rows to getFilterData. getFilterData turns each user into five rows in the field nv
 * (a user row and four measure rows) and drops users who fail the miss filter. getPage then
 * returns one page of users from nv.
 */
package com.galnevia.report.org;

import com.galnevia.business.utils.CalendarDateUtil;
import com.galnevia.business.utils.DatePair;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.Tools;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.report.condition.DeptCondition;
import com.galnevia.report.condition.ResCondition;
import com.galnevia.report.condition.TimesheetDateCondition;
import com.galnevia.report.condition.TimesheetMissCondition;
import com.galnevia.report.condition.inf.ICondition;
import com.galnevia.report.result.TreeListResult;
import com.galnevia.report.result.inf.IResult;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 漏报工时统计表
 *
 */
public class MissTimesheetReport extends AbstractReportGenerator {

    // 检索条件
    private int misscond = 1;
    /**
     * SQL fragments built by getFilterCond; each stays null when its condition is absent and is
     * then left out of the queries.
     */
    private String usercond = null;
    private String deptcond = null;
    private String datecond = null;

    /**
     * Date range of the TimesheetDateCondition; init dereferences it, so that condition must be in
     * condlist before crtResult runs.
     */
    private DatePair dp = null;
    private CalendarDateUtil dateUtil = null;

    /**
     * pagestart is the index of the first user to return and pagenum the number of users, both
     * counted in users, not rows; pagerecnum is the user total.
     */
    private int pagestart = 0;
    private int pagenum = 0;
    private int pagerecnum = 0;
    /**
     * Flat row list, five entries per kept user, filled by getFilterData and newTimesheet and
     * sliced by getPage.
     */
    private Vector nv = new Vector();

    /**
     * Keeps at most one decimal and drops a trailing zero, so 40.0 becomes "40" and 7.25 becomes
     * "7.2" (half-even rounding).
     */
    private final DecimalFormat df1 = new DecimalFormat("#.#");

    /**
     * 设定分页情报（起始页码，页数）
     *
     * @param _pagestart
     * @param _pagenum
     */
    public void setPage(int _pagestart, int _pagenum) {
        // getPage multiplies pagestart by five rows per user, so pass a user index, not a page
        // number.
        this.pagestart = _pagestart;
        this.pagenum = _pagenum;
    }

    /**
     * 取得记录数
     *
     * @return
     */
    public int getPageRecNum() {
        // Set by getData to the number of matching users and reduced by one for each user that
        // newTimesheet drops, so it is only final after getData.
        return (pagerecnum);
    }

    /**
     * 创建结果对象
     *
     * @return
     */
    protected IResult crtResult() {
        // childnum on the user row gives the number of child rows under it (4); TIMESHEET holds
        // the label of each child row.
        TreeListResult tr = new TreeListResult();
        tr.setTreeCol("childnum");
        tr.setDataCol("TIMESHEET");

        // init must run before getDynCol, which reads the week count from dateUtil.
        init();

        // Fixed columns plus TIMESHEET0 to TIMESHEETn-1, one per week of the date range.
        tr.setColNameList("resname,rescode,deptname,childnum,TIMESHEET" + getDynCol());
        return (tr);
    }

    protected Vector getData(String datastr) throws Exception {
        // count all resources
        StringBuffer rescountsql = new StringBuffer();
        // Uses the same user and department filters as the user subquery below, so the count
        // matches the users listed before the miss filter.
        rescountsql.append("select count(ou.userid) from dpt_department dd, org_userinfo ou where ou.delflag=0 ");
        rescountsql.append(" and dd.departmentid=ou.ATTACHDEPARTMENTID ");
        if (usercond != null && usercond.length() > 0) {
            rescountsql.append(" and ").append(usercond);
        }

        if (deptcond != null && deptcond.length() > 0) {
            rescountsql.append(" and ").append(deptcond);
        }

        pagerecnum = dbm.executeQueryInt(rescountsql.toString());
        StringBuffer whereSSql = new StringBuffer();
        // nvl gives users with no matching timesheet an empty date and zero hours, so each of them
        // still yields one row.
        whereSSql.append("select w.userid, w.resname, w.rescode, w.deptname, nvl(base.timesheetdate,'') timesheetdate, nvl(base.valwork,0) valwork, nvl(base.overwork,0) overwork from ");

        whereSSql.append("(");
        whereSSql.append("select ou.userid, dd.departmentowner deptname, ou.username resname, ou.EMPLOYEECODE rescode from dpt_department dd, org_userinfo ou where ou.delflag=0 ");
        whereSSql.append(" and dd.departmentid=ou.ATTACHDEPARTMENTID ");

        if (usercond != null && usercond.length() > 0) {
            whereSSql.append(" and ").append(usercond);
        }
        if (deptcond != null && deptcond.length() > 0) {
            whereSSql.append(" and ").append(deptcond);
        }
        whereSSql.append(")");
        whereSSql.append(" w");

        whereSSql.append(" left join ");
        // Sums submitted detail hours and overtime per user and timesheet end date; those end
        // dates are later matched against each week's finish date.
        whereSSql.append("(select base.userid, base.timeenddate timesheetdate, sum(wtd.manhour) valwork, sum(wtd.manovertime) overwork from wk_timesheet base, wk_timesheetdetail wtd");
        whereSSql.append(" where wtd.submitstate = 1"
                + " and wtd.timesheetid=base.timesheetid ");
        if (datecond != null && datecond.length() > 0) {
            whereSSql.append(" and ").append(datecond);
        }
        whereSSql.append(" group by base.userid, base.timeenddate) base");

        whereSSql.append(" on base.userid=w.userid");

        // Rows must be ordered by user, because getFilterData groups consecutive rows with the
        // same user id.
        whereSSql.append(" order by w.rescode,w.userid,base.timesheetdate");
        return (getFilterData(dbm.executeQueryVector3(whereSSql.toString())));
    }

    private void init() {
        getFilterCond();

        List allcaldates = new Tools().getCalList(dbm, 0L);
        dateUtil = new CalendarDateUtil(allcaldates);
        // Splits the chosen range into weeks; getWeekCount and getWeekDate used later depend on
        // this.
        dateUtil.initWeekDate(dp.getStart(), dp.getFinish());
    }

    /**
     * 取得检索条件
     */
    private void getFilterCond() {
        // get Filter Cond
        for (int i = 0; i < condlist.size(); i++) {
            if (condlist.get(i) instanceof ResCondition) {
                usercond = ((ICondition) condlist.get(i)).makeSQL("RESNAME",
                        "ou.userid");
            }
            if (condlist.get(i) instanceof DeptCondition) {
                deptcond = ((ICondition) condlist.get(i)).makeSQL("DEPTID",
                        "dd.departmentid");
            }
            // 1 (the default) keeps only users with a shortfall in some week, 2 keeps only users
            // without one, and any other value keeps all.
            if (condlist.get(i) instanceof TimesheetMissCondition) {
                misscond = Integer.parseInt(((TimesheetMissCondition) condlist.get(i)).getCondition(
                        "STAT")
                        .toString());
            }
            if (condlist.get(i) instanceof TimesheetDateCondition) {
                TimesheetDateCondition tdc = (TimesheetDateCondition) condlist.get(i);
                datecond = tdc.makeSQL("DATEPAIR", "base.timeenddate");
                dp = (DatePair) tdc.getCondition("DATEPAIR");
            }
        }
    }

    private Vector getFilterData(Vector result) throws Exception {
        Iterator it = result.iterator();
        // Starts empty so the first row always takes the new-user branch.
        String lastuser = "";
        Hashtable ht = null;
        String userid = null;
        HashMap weekmap = new HashMap();
        HashMap weekmap2 = new HashMap();

        while (it.hasNext()) {
            ht = (Hashtable) it.next();
            userid = ht.get("USERID").toString();

            if (lastuser.equalsIgnoreCase(userid)) {
                // An empty date comes from the nvl of an unmatched left join; skipping it leaves
                // the maps empty, so every week counts zero hours.
                if (ht.get("TIMESHEETDATE").toString().length() > 0) {
                    // Keys are parsed Dates, so hours are only found when a timesheet end date
                    // equals a week's finish date exactly.
                    weekmap.put(DateUtil.convertStringToDate("yyyy-MM-dd",
                            ht.get("TIMESHEETDATE").toString()),
                            ht.get("VALWORK")
                                    .toString());
                    weekmap2.put(DateUtil.convertStringToDate("yyyy-MM-dd",
                            ht.get("TIMESHEETDATE").toString()),
                            ht.get("OVERWORK").toString());
                }
            } else {
                // The previous user's rows are flushed before this user's row is added, because
                // newTimesheet may remove the last row of nv, which must still be the previous
                // user's.
                if (lastuser.length() > 0) {
                    nv.addAll(newTimesheet(weekmap, weekmap2));
                    weekmap = new HashMap();
                    weekmap2 = new HashMap();
                }
                nv.add(newUser(ht.get("RESNAME").toString(), ht.get("RESCODE").toString(), ht.get(
                        "DEPTNAME")
                        .toString()));
                if (ht.get("TIMESHEETDATE").toString().length() > 0) {
                    weekmap.put(DateUtil.convertStringToDate("yyyy-MM-dd",
                            ht.get("TIMESHEETDATE").toString()),
                            ht.get("VALWORK")
                                    .toString());
                    weekmap2.put(DateUtil.convertStringToDate("yyyy-MM-dd",
                            ht.get("TIMESHEETDATE").toString()),
                            ht.get("OVERWORK").toString());
                }
                lastuser = userid;
            }
        }
        // Flushes the last user, who has no following user to trigger it.
        if (lastuser.length() > 0) {
            nv.addAll(newTimesheet(weekmap, weekmap2));
        }
        return (getPage());
    }

    private Vector getPage() {
        Vector rev = new Vector();
        // each user takes 5 rows: the user row and 4 timesheet rows
        int count = 5;
        // For example, pagestart 2 and pagenum 3 start at row 10 (the third user) and return up to
        // 15 rows.
        int userquote = pagestart * count;
        int ridx = 0;
        // Relies on nv holding whole five-row groups; the loop stops at the end of nv or after
        // pagenum users.
        for (int i = userquote; i < nv.size() && ridx < pagenum; i += count, ridx++) {
            rev.add(nv.get(i));
            rev.add(nv.get(i + 1));
            rev.add(nv.get(i + 2));
            rev.add(nv.get(i + 3));
            rev.add(nv.get(i + 4));
        }
        return rev;
    }

    // 取得列情报
    private String getDynCol() {
        StringBuffer dyncol = new StringBuffer();
        int weeknum = dateUtil.getWeekCount();

        for (int i = 0; i < weeknum; i++) {
            dyncol.append(",");
            dyncol.append("TIMESHEET").append(i);
        }
        return (dyncol.toString());
    }

    private Hashtable newUser(String resname_p, String rescode_p, String deptname_p) {
        Hashtable r = new Hashtable();
        r.put("RESNAME", resname_p);
        r.put("RESCODE", rescode_p);
        r.put("DEPTNAME", deptname_p);
        // Four child rows follow each user row: standard, effective, overtime and missed hours.
        r.put("childnum", new Integer(4));
        return (r);
    }

    private Vector newTimesheet(HashMap valweek, HashMap overweek) {
        Vector tsheet = new Vector();

        Hashtable stand = new Hashtable();
        stand.put("TIMESHEET", "标准工时");

        Hashtable cd = new Hashtable();
        cd.put("TIMESHEET",
                "有效工时");

        Hashtable ot = new Hashtable();
        ot.put("TIMESHEET",
                "加班工时");

        Hashtable loss = new Hashtable();
        loss.put("TIMESHEET",
                "漏报工时");

        double standport = 0;
        double cdport = 0;
        double otport = 0;
        double lossport = 0;

        int weeknum = dateUtil.getWeekCount();
        boolean lv1flag = false;
        double hw = getHoursOfDay();
        for (int i = 0; i < weeknum; i++) {
            DatePair cdp = dateUtil.getWeekDate(i);

            // standard
            standport = hw * cdp.getWorkDays();

            // Looks up the sums by the week's finish date; a week with no entry counts 0.
            Object valobj = valweek.get(cdp.getFinish());
            cdport = valobj == null ? 0 : Double
                    .parseDouble(valobj.toString());
            Object otobj = overweek.get(cdp.getFinish());
            otport = otobj == null ? 0 : Double
                    .parseDouble(otobj.toString());
            // loss
            lossport = cdport >= standport ? 0 : standport - cdport;
            // Set once any week in the range has a shortfall; it decides the miss filter below.
            if (!lv1flag && lossport > 0) {
                lv1flag = true;
            }

            stand.put("TIMESHEET" + i,
                    fmtNumber(standport));
            cd.put("TIMESHEET" + i, fmtNumber(cdport));
            ot.put("TIMESHEET" + i, fmtNumber(otport));
            loss.put("TIMESHEET" + i, fmtNumber(lossport));
        }
        // drop the user row when it does not match the miss filter
        if ((misscond == 2 && lv1flag) || (misscond == 1 && !lv1flag)) {
            // The removed entry is this user's row, since getFilterData calls this before adding
            // the next user; the empty vector it returns adds nothing to nv.
            nv.remove(nv.size() - 1);
            pagerecnum--;
            return tsheet;
        }
        tsheet.add(stand);
        tsheet.add(cd);
        tsheet.add(ot);
        tsheet.add(loss);
        return (tsheet);
    }

    /**
     * 取得每日工时
     *
     * @return
     */
    private double getHoursOfDay() {
        // Walks the whole list and keeps the last SystemInfo, whose hoursofday text is parsed as
        // the daily hours.
        List c = ((SystemPara) ParameterManager
                .getInstance().getPara("SystemPara")).getAllValue();
        Iterator it = c.iterator();
        SystemInfo si = new SystemInfo();

        while (it.hasNext()) {
            Object p = it.next();
            si = (SystemInfo) p;
        }
        return Double.parseDouble(si.hoursofday);
    }

    /**
     * All three overloads use df1, so every value has at most one decimal.
     */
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
