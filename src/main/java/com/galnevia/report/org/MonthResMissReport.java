/*
 * Builds a paged report of users whose monthly load history shows timesheet work below calendar
 * work, with one column per period giving the missing share as a percentage. crtResult runs init,
 * which reads the filter conditions into the fields and builds the period calendar. The SQL
 * builders and getData then read those fields, so crtResult has to run before any query is built.
 * getData joins getPageSQL to per-user, per-start-date load sums, and getFilterData folds each
 * user's rows into one row whose TIMESHEET0..n-1 cells are filled by addSum and getBHD.
 */
package com.galnevia.report.org;

import com.galnevia.business.utils.CalendarDateUtil;
import com.galnevia.business.utils.DatePair;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.Tools;
import com.galnevia.report.condition.ResCondition;
import com.galnevia.report.condition.ResLoadDateCondition;
import com.galnevia.report.condition.TimesheetMissCondition;
import com.galnevia.report.condition.inf.ICondition;
import com.galnevia.report.result.ListResult;
import com.galnevia.report.result.inf.IResult;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class MonthResMissReport extends AbstractPageReportGenerator {
    private String rescond = null;
    private String datecond = null;
    /**
     * Set from TimesheetMissCondition's STAT. 1 keeps users with at least one in-range load row
     * where timesheet work is below calendar work, 2 keeps users with none, and any other value
     * adds no such filter. Defaults to 1 when no such condition is given.
     */
    private int misscond = 1;
    private DatePair dp = null;
    private CalendarDateUtil dateUtil = null;

    /**
     * At most one decimal and no trailing zero: 25.0 prints as "25" and 12.34 as "12.3".
     */
    private final DecimalFormat df1 = new DecimalFormat("#.#");

    public MonthResMissReport() {
        super();
    }

    protected String getPageBaseSQL(){
        StringBuffer sb = new StringBuffer();
        sb.append("select base.userid,base.username,dpt.departmentowner deptname");
        sb.append(",nvl((select rs.name from cfg_resourcetype rs where rs.resourcetypeid=base.resourcetypeid),'') restype ");
        sb.append(" from org_userinfo base, dpt_department dpt where base.delflag=0");
        if(rescond!=null && rescond.length()>0){
            sb.append(" and ").append(rescond);
        }
        // The subquery applies the same date clause as the data query, so the miss test only looks
        // at load rows inside the chosen range.
        if(misscond==1){
            sb.append(" and exists(").append("select rl.userid from res_mon_his_load rl");
            sb.append(" where rl.userid=base.userid");
            if(datecond!=null && datecond.length()>0)
                sb.append(" and ").append(datecond);
            sb.append(" and rl.timesheetwork<rl.calendarwork");
            sb.append(")");
        }else if(misscond==2){
            sb.append(" and not exists(").append("select rl.userid from res_mon_his_load rl");
            sb.append(" where rl.userid=base.userid");
            if(datecond!=null && datecond.length()>0)
                sb.append(" and ").append(datecond);
            sb.append(" and rl.timesheetwork<rl.calendarwork");
            sb.append(")");
        }
        sb.append(" and dpt.departmentid=base.ATTACHDEPARTMENTID");
        return sb.toString();
    }

    protected String getPageOrderSQL(){
        StringBuffer sb = new StringBuffer();
        sb.append(" order by base.username");
        return sb.toString();
    }
    /**
     * Must filter the same users as getPageBaseSQL, department join included, or
     * the page count will not match the listed users.
     */
    protected String getPageCountSQL(){
        StringBuffer sb = new StringBuffer();
        sb.append("select count(base.userid) from org_userinfo base, dpt_department dpt where base.delflag=0");
        if(rescond!=null && rescond.length()>0){
            sb.append(" and ").append(rescond);
        }
        if(misscond==1){
            sb.append(" and exists(").append("select rl.userid from res_mon_his_load rl");
            sb.append(" where rl.userid=base.userid");
            if(datecond!=null && datecond.length()>0)
                sb.append(" and ").append(datecond);
            sb.append(" and rl.timesheetwork<rl.calendarwork");
            sb.append(")");
        }else if(misscond==2){
            sb.append(" and not exists(").append("select rl.userid from res_mon_his_load rl");
            sb.append(" where rl.userid=base.userid");
            if(datecond!=null && datecond.length()>0)
                sb.append(" and ").append(datecond);
            sb.append(" and rl.timesheetwork<rl.calendarwork");
            sb.append(")");
        }
        sb.append(" and dpt.departmentid=base.ATTACHDEPARTMENTID");
        return sb.toString();
    }

    protected IResult crtResult() {
        ListResult ir = new ListResult();
        init();
        ir.setColNameList("resname,deptname,restype" + getDynCol());
        return ir;
    }


    protected Vector getData(String sql) throws Exception {

        StringBuffer sb = new StringBuffer();
        sb.append("select w.userid, w.username resname, w.deptname, w.restype, base.startdate");
        sb.append(",nvl(base.timework,0) timework, nvl(base.calwork,0) calwork from ");
        sb.append("(");
        sb.append(getPageSQL());
        sb.append(") w");
        sb.append(" left join ");
        // Sums per user and start date. rescond is reused on this inner base alias, as in the page
        // query, and to_char fixes the date text that getBHD later matches.
        sb.append("(select rl.userid, to_char(rl.startdate,'yyyy-MM-dd') startdate, sum(rl.timesheetwork) timework, sum(rl.calendarwork) calwork from res_mon_his_load rl, org_userinfo base");
        sb.append(" where base.delflag = 0 ");
        if (rescond != null && rescond.length() > 0) {
            sb.append(" and ").append(rescond);
        }
        sb.append(" and rl.userid = base.userid");

        if (datecond != null && datecond.length() > 0) {
            sb.append(" and ").append(datecond);
        }

        sb.append(" group by rl.userid, rl.startdate) base");
        sb.append(" on base.userid=w.userid");
        sb.append(" order by w.username, w.userid, base.startdate");
        return getFilterData(this.dbm.executeQueryVector3(sb.toString()));
    }

    /**
     * Needs a ResLoadDateCondition in condlist, because dp comes from it. initMonthDate splits the
     * start..finish range into the periods that getWeekCount counts and that become the dynamic
     * columns.
     */
    private void init() {
        getFilterCond();
        Tools t = new Tools();
        List l = t.getCalList(this.dbm, 0);
        dateUtil = new CalendarDateUtil(l);
        dateUtil.initMonthDate(dp.getStart(), dp.getFinish(), false);
    }

    private String getDynCol() {
        StringBuffer rtn = new StringBuffer();
        int wc = dateUtil.getWeekCount();
        for (int i = 0; i < wc; i++) {
            rtn.append(",");
            rtn.append("TIMESHEET").append(i);
        }
        return rtn.toString();
    }

    /**
     * Each match assigns its field, so a later condition of the same type overwrites an earlier
     * one.
     */
    private void getFilterCond() {

        for (int i = 0; i < condlist.size(); i++) {
            if (condlist.get(i) instanceof ResCondition) {
                //用户过滤
                this.rescond = ((ICondition)condlist.get(i)).makeSQL();
            }
            if (condlist.get(i) instanceof ResLoadDateCondition) {
                //日期范围过滤
                ResLoadDateCondition rdc = (ResLoadDateCondition) condlist.get(i);
                // Built against rl.startdate, so this clause only fits queries that alias the load
                // table as rl.
                datecond = rdc.makeSQL("", "rl.startdate");
                dp = (DatePair) rdc.getCondition("DATEPAIR");
            }

            if (condlist.get(i) instanceof TimesheetMissCondition) {
                //漏报
                misscond = Integer.parseInt( ((ICondition)condlist.get(i)).getCondition("STAT").toString());
            }
        }
    }

    private Vector getFilterData(Vector data) throws Exception {
        Vector rtn = new Vector();
        Iterator it = data.iterator();
        // Groups consecutive rows by user id, relying on getData's ordering. -1 means no user yet,
        // and a group is flushed on the first row of the next user and once more after the loop.
        // Both flushes test preUserID > 0.
        int preUserID = -1;
        Hashtable preUserInfo = new Hashtable();
        HashMap timedata = new HashMap();
        while (it.hasNext()) {
            Hashtable input = (Hashtable) it.next();
            int userid = Integer.parseInt(input.get("USERID").toString());
            if (userid != preUserID && preUserID > 0) {
                rtn.addAll(addSum(preUserInfo, timedata));
                timedata = new HashMap();
            }

            preUserID = userid;
            preUserInfo = input;
            double timework = Double.parseDouble(input.get("TIMEWORK").toString());
            double calwork = Double.parseDouble(input.get("CALWORK").toString());
            // calwork 160 and timework 120 give (160-120)*100/160 = 25, shown as "25%". Timework
            // at or above calwork gives "0%", and calwork 0 gives "-" so there is no division by
            // zero.
            String misshour = calwork==0?"-":fmtNumber(timework >= calwork ? 0 : ((calwork-timework)*100/calwork)) + "%";
            timedata.put(input.get("STARTDATE").toString(),
            misshour);
        }

        if (preUserID > 0) {
            rtn.addAll(addSum(preUserInfo, timedata));
        }

        return rtn;
    }

    /**
     * Writes the TIMESHEETi cells into the user's last query row, so that row becomes the output
     * row. An empty row gives an empty vector.
     */
    private Vector addSum(Hashtable userinfo, HashMap timedata) {
        Vector rtn = new Vector();
        if (userinfo.size() < 1){
            return rtn;
        }

        int wc = dateUtil.getWeekCount();

        for (int i = 0; i < wc; i++) {
            userinfo.put("TIMESHEET" + i, getBHD(dateUtil.getWeekDate(i), timedata));
        }

        rtn.add(userinfo);
        return rtn;
    }

    /**
     * Only finds a value when convertDateToString2 yields the same text as the query's to_char
     * 'yyyy-MM-dd'. Periods with no load row get an empty cell.
     */
    private String getBHD(DatePair dp, HashMap timedata) {
        Object rtncol = timedata.get(DateUtil.convertDateToString2(dp.getStart()));
        if (rtncol != null) {
            return rtncol.toString();
        } else {
            return "";
        }
    }

    private String fmtNumber(double d){
        return df1.format(d);
    }

    private String fmtNumber(long d){
        return df1.format(d);
    }

    private String fmtNumber(int d){
        return df1.format(d);
    }

}
