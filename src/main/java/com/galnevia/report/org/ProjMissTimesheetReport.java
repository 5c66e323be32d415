/*
 * Builds a tree report in which each user gets a header row followed by four weekly rows:
 * standard, valid, overtime and missing hours, with one TIMESHEETi column per week. crtResult runs
 * init, which reads the conditions into fields and builds the week calendar, and it must come
 * before getData. getData counts matching users into pagerecnum, then queries users left-joined to
 * weekly submitted timesheet sums. getFilterData appends each user's entries to nv through newUser
 * and newTimesheet and drops users that fail the miss filter. getPage then cuts one page of whole
 * users from nv, using the bounds given to setPage.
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
import com.galnevia.report.condition.ProjectCondition;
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

public class ProjMissTimesheetReport extends AbstractReportGenerator {
    private int misscond = 1;
    private String usercond = null;
    private String deptcond = null;
    private String pjcond = null;
    private String datecond = null;
    private DatePair dp = null;
    private CalendarDateUtil dateUtil = null;
    /**
     * Page bounds count users, not rows: pagestart is how many users to skip and pagenum the most
     * users to return.
     */
    private int pagestart=0;
    private int pagenum=0;
    /**
     * getData sets it to the count of users matching the user, department and project filters.
     * newTimesheet lowers it for each user it drops, so it ends as the number of users passing the
     * miss filter.
     */
    private int pagerecnum=0;
    /**
     * Holds five entries per kept user: the header row, then the four hour rows.
     */
    private Vector nv = new Vector();

    private final DecimalFormat df1 = new DecimalFormat("#.#");

    public ProjMissTimesheetReport() {
        super();
    }

    public void setPage(int pagestart, int pagenum){
        this.pagestart = pagestart;
        this.pagenum = pagenum;
    }

    public int getPageRecNum(){
        return this.pagerecnum;
    }

    protected IResult crtResult() {
        TreeListResult ir = new TreeListResult();
        ir.setTreeCol("childnum");
        ir.setDataCol("TIMESHEET");
        init();
        // TIMESHEET holds each child row's label and TIMESHEET0..n-1 its weekly values. childnum,
        // set to 4 on each header row, is the tree column.
        ir.setColNameList("resname,rescode,deptname,childnum,TIMESHEET" + getDynCol());
        return ir;
    }

    protected Vector getData(String sql) throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append("select count(ou.userid) from dpt_department dd, org_userinfo ou where ou.delflag=0 ");
        sb.append(" and dd.departmentid=ou.ATTACHDEPARTMENTID ");
        if (usercond != null && usercond.length() > 0) {
            sb.append(" and ").append(usercond);
        }
        if (deptcond != null && deptcond.length() > 0) {
            sb.append(" and ").append(deptcond);
        }
        if (pjcond != null && pjcond.length() > 0) {
            // A user passes the project filter when they have at least one assignment with
            // approvalstatus 1 on a project matching pjcond.
            sb.append(" and exists(").append("select p.userid from pj_assignment p where p.userid=ou.userid and p.approvalstatus=1 and ").
                    append(pjcond).append(")");
        }
        pagerecnum = this.dbm.executeQueryInt(sb.toString());

        // The buffer is reused for the data query. Its user subquery repeats the count query's
        // filters, so pagerecnum starts from the same users.
        sb.delete(0,sb.length());

        sb.append("select w.userid, w.resname, w.rescode, w.deptname, nvl(base.timesheetdate,'') timesheetdate, nvl(base.valwork,0) valwork, nvl(base.overwork,0) overwork from ");
        sb.append("(select ou.userid, dd.departmentowner deptname, ou.username resname, ou.EMPLOYEECODE rescode from dpt_department dd, org_userinfo ou where ou.delflag=0 ");
        sb.append(" and dd.departmentid=ou.ATTACHDEPARTMENTID ");
        if (usercond != null && usercond.length() > 0) {
            sb.append(" and ").append(usercond);
        }
        if (deptcond != null && deptcond.length() > 0) {
            sb.append(" and ").append(deptcond);
        }
        if (pjcond != null && pjcond.length() > 0) {
            sb.append(" and exists(").append("select p.userid from pj_assignment p where p.userid=ou.userid and p.approvalstatus=1 and ").
                    append(pjcond).append(")");
        }
        sb.append(") w");
        sb.append(" left join ");
        // Only detail rows with submitstate 1 are summed, per user and timesheet end date. The
        // date clause is built on base.timeenddate, so the timesheet table has to be aliased base
        // here.
        sb.append("(select base.userid, base.timeenddate timesheetdate, sum(wtd.manhour) valwork, sum(wtd.manovertime) overwork from wk_timesheet base, wk_timesheetdetail wtd");
        sb.append(" where wtd.submitstate = 1 and wtd.timesheetid=base.timesheetid ");
        if (datecond != null && datecond.length() > 0) {
            sb.append(" and ").append(datecond);
        }

        sb.append(" group by base.userid, base.timeenddate) base");
        sb.append(" on base.userid=w.userid");
        // Sorting by userid after rescode keeps each user's rows consecutive, which getFilterData
        // needs to close a user when the id changes.
        sb.append(" order by w.rescode,w.userid,base.timesheetdate");
        return getFilterData(this.dbm.executeQueryVector3(sb.toString()));
    }

    private void init() {
        getFilterCond();
        Tools t = new Tools();
        List l = t.getCalList(this.dbm, 0);
        dateUtil = new CalendarDateUtil(l);
        // Needs a TimesheetDateCondition, because dp comes from it. initWeekDate splits the range
        // into the weeks that getWeekCount and getWeekDate return.
        dateUtil.initWeekDate(dp.getStart(), dp.getFinish());
    }

    private void getFilterCond() {

        for (int i = 0; i < condlist.size(); i++) {
            if (condlist.get(i) instanceof ResCondition) {
                this.usercond = ((ICondition)condlist.get(i)).makeSQL("RESNAME", "ou.userid");
            }
            if (condlist.get(i) instanceof DeptCondition) {
                this.deptcond = ((ICondition)condlist.get(i)).makeSQL("DEPTID", "dd.departmentid");
            }
            if (condlist.get(i) instanceof ProjectCondition) {
                this.pjcond = ((ICondition)condlist.get(i)).makeSQL("ID", "p.projectid");
            }
            if (condlist.get(i) instanceof TimesheetMissCondition) {
                this.misscond = Integer.parseInt( ((TimesheetMissCondition)condlist.get(i)).getCondition("STAT").toString() );
            }
            if (condlist.get(i) instanceof TimesheetDateCondition) {
                TimesheetDateCondition tc = (TimesheetDateCondition) condlist.get(i);
                datecond = tc.makeSQL("DATEPAIR", "base.timeenddate");
                dp = (DatePair) tc.getCondition("DATEPAIR");
            }
        }
    }

    private Vector getFilterData(Vector data) throws Exception {

        Iterator it = data.iterator();
        String preUserID = "";
        HashMap datemap = new HashMap();
        HashMap datemapo = new HashMap();

        while (it.hasNext()) {
            Hashtable input = (Hashtable) it.next();
            String userid = input.get("USERID").toString();
            // Every row with a non-empty date puts that end date's valid and overtime sums into
            // the maps. A user with no timesheets in range arrives from the left join with an
            // empty date, so they get a header and zero hours.
            if(preUserID.equalsIgnoreCase(userid)){
                if(input.get("TIMESHEETDATE").toString().length()>0){
                    datemap.put(DateUtil.convertStringToDate("yyyy-MM-dd", input.get("TIMESHEETDATE").toString()), input.get("VALWORK").toString());
                    datemapo.put(DateUtil.convertStringToDate("yyyy-MM-dd", input.get("TIMESHEETDATE").toString()), input.get("OVERWORK").toString());
                }

            }else{

                if (preUserID.length() > 0) {
                    // The previous user is closed here, while their header is still the last entry
                    // in nv, which newTimesheet depends on when it drops a user.
                    nv.addAll(newTimesheet(datemap,datemapo));
                    datemap = new HashMap();
                    datemapo = new HashMap();
                }

                nv.add(newUser(input.get("RESNAME").toString(), input.get("RESCODE").toString(), input.get("DEPTNAME").toString()));
                if(input.get("TIMESHEETDATE").toString().length()>0){
                    datemap.put(DateUtil.convertStringToDate("yyyy-MM-dd", input.get("TIMESHEETDATE").toString()), input.get("VALWORK").toString());
                    datemapo.put(DateUtil.convertStringToDate("yyyy-MM-dd", input.get("TIMESHEETDATE").toString()), input.get("OVERWORK").toString());
                }
                preUserID = userid;
            }
        }

        if (preUserID.length() > 0) {
            nv.addAll(newTimesheet(datemap,datemapo));
        }

        return getPage();
    }

    private Vector getPage(){
        Vector rtn = new Vector();
        int recount=0;
        // Skips pagestart users of five entries each. For example, pagestart 2 with pagenum 10
        // starts at index 10 and takes up to 50 entries. The i+4 reads stay in range because nv
        // only ever holds complete groups of five.
        for(int i=this.pagestart*5;i<this.nv.size() && recount <this.pagenum; ){
            rtn.add(this.nv.get(i));
            rtn.add(this.nv.get(i+1));
            rtn.add(this.nv.get(i+2));
            rtn.add(this.nv.get(i+3));
            rtn.add(this.nv.get(i+4));

            i+=5;recount++;
        }

        return rtn;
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

    private Hashtable newUser(String resname, String rescode, String deptname) {
        Hashtable rtn = new Hashtable();
        rtn.put("RESNAME", resname);
        rtn.put("RESCODE", rescode);
        rtn.put("DEPTNAME", deptname);
        rtn.put("childnum", 4);
        return rtn;
    }

    private Vector newTimesheet(HashMap datemap, HashMap datemapo){
        Vector rtn = new Vector();

        //标准工时
        Hashtable ts1 = new Hashtable();
        ts1.put("TIMESHEET", "标准工时");

        //有效工时
        Hashtable ts2 = new Hashtable();
        ts2.put("TIMESHEET", "有效工时");

        //加班工时
        Hashtable ts2o = new Hashtable();
        ts2o.put("TIMESHEET", "加班工时");

        //漏报工时
        Hashtable ts3 = new Hashtable();
        ts3.put("TIMESHEET", "漏报工时");

        //标识是否有漏报
        boolean isMiss = false;

        // Example: 5 work days at 8 hours per day give a standard of 40. Valid hours of 32 then
        // give 8 missing hours, and valid hours of 45 give 0.
        int wc = dateUtil.getWeekCount();
        double hoursofday = getHoursOfDay();
        for (int i = 0; i < wc; i++) {
            DatePair dp = dateUtil.getWeekDate(i);
            //标准工时
            double saw = dp.getWorkDays() * hoursofday;
            ts1.put("TIMESHEET" + i, fmtNumber(saw));
            //有效工时
            Object teh = datemap.get(dp.getFinish());
            double tehd = (teh==null?0:Double.parseDouble(teh.toString()));
            ts2.put("TIMESHEET" + i, fmtNumber(tehd));

            //加班工时
            Object teho = datemapo.get(dp.getFinish());
            double thod = (teho==null?0:Double.parseDouble(teho.toString()));
            ts2o.put("TIMESHEET" + i, fmtNumber(thod));

            //漏报工时
            double shd = tehd >= saw?0:(saw-tehd);
            if(isMiss==false && shd>0){
                isMiss=true;
            }
            ts3.put("TIMESHEET" + i, fmtNumber(shd));
        }

        //只返回无漏报情况的结果
        if(misscond==2 && isMiss){
            this.nv.remove(nv.size()-1);
            this.pagerecnum--;
            return rtn;
        }

        //只返回有漏报情况的结果
        if(misscond==1 && !isMiss){
            //delete
            this.nv.remove(nv.size()-1);
            this.pagerecnum--;
            return rtn;
        }

        rtn.add(ts1);
        rtn.add(ts2);
        rtn.add(ts2o);
        rtn.add(ts3);
        return rtn;
    }


    /**
     * The loop leaves si at the last SystemInfo in the SystemPara values, so only that entry's
     * hoursofday is used.
     */
    private double getHoursOfDay(){
        double rtn = 0;
        SystemPara sp = (SystemPara) ParameterManager.getInstance().getPara("SystemPara");
        List l = sp.getAllValue();
        SystemInfo si = new SystemInfo();
        for(int i=0;i<l.size();i++){
            si = (SystemInfo) l.get(i);
        }
        rtn = Double.parseDouble(si.hoursofday);
        return rtn;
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
