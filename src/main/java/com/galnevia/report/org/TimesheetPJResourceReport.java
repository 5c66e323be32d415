/*
 * Builds a paged report of timesheet hours per user, with each user's subtotal row followed by one
 * detail row per project or task and state. crtResult calls init, which reads resource, project,
 * status and date conditions into SQL fragments and builds a holiday-aware date helper. The page
 * SQL methods select the current page of users holding an approved assignment, and getData
 * left-joins that page to hours from two unioned aggregates. getFilterData groups the rows by
 * USERID and addSum puts each subtotal ahead of its details; the SQL builders read the condition
 * fields, so they depend on init having run.
 */
package com.galnevia.report.org;

import com.galnevia.business.utils.CalendarDateUtil;
import com.galnevia.business.utils.DatePair;
import com.galnevia.business.utils.Tools;
import com.galnevia.report.condition.ProjectCondition;
import com.galnevia.report.condition.ResCondition;
import com.galnevia.report.condition.TimesheetDateDayCondition;
import com.galnevia.report.condition.TimesheetStatCondition;
import com.galnevia.report.condition.inf.ICondition;
import com.galnevia.report.result.ListResult;
import com.galnevia.report.result.inf.IResult;

import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class TimesheetPJResourceReport extends AbstractPageReportGenerator {

    private String appcond = null;
    /**
     * SQL fragments filled by getFilterCond; a null or empty fragment leaves that filter out.
     */
    private String rescond = null;
    private String pjcond = null;
    private String datecond = null;
    /**
     * Date range from the TimesheetDateDayCondition; init dereferences it, so a date condition
     * must be present or init throws NullPointerException.
     */
    private DatePair dp = null;
    private CalendarDateUtil dateUtil = null;
    /**
     * One decimal digit at most: 7.5 stays "7.5" and 4.0 prints as "4".
     */
    private final DecimalFormat df1 = new DecimalFormat("#.#");

    @Override
    protected String getPageBaseSQL() {
        StringBuffer sBuffer = new StringBuffer();
        // DISTINCT keeps a user with several approved assignments to one row; the count query uses
        // count(distinct base.userid) to match it.
        sBuffer.append("select distinct base.userid,base.username,base.EmployeeCode,dpt.departmentowner deptname from org_userinfo base, pj_baseinfo pj, pj_assignment pa, dpt_department dpt where base.delflag=0 ");
        sBuffer.append(" and dpt.departmentid=base.ATTACHDEPARTMENTID ");
        if (pjcond != null && pjcond.length() > 0) {
            sBuffer.append(" and ").append(pjcond);
        }
        // Only assignments with approvalstatus 1 make a user eligible for the page.
        sBuffer.append(" and pa.projectid=pj.projectid and pa.approvalstatus=1");
        sBuffer.append(" and base.userid=pa.userid");
        if (rescond != null && rescond.length() > 0) {
            sBuffer.append(" and ").append(rescond);
        }
        return sBuffer.toString();
    }

    @Override
    protected String getPageOrderSQL() {
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append(" order by base.username");
        return sBuffer.toString();
    }

    @Override
    protected String getPageCountSQL() {
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("select count(distinct base.userid) from org_userinfo base, pj_baseinfo pj, pj_assignment pa, dpt_department dpt where base.delflag=0 ");
        sBuffer.append(" and dpt.departmentid=base.ATTACHDEPARTMENTID ");
        if (pjcond != null && pjcond.length() > 0) {
            sBuffer.append(" and ").append(pjcond);
        }
        sBuffer.append(" and pa.projectid=pj.projectid and pa.approvalstatus=1");
        sBuffer.append(" and base.userid=pa.userid");
        if (rescond != null && rescond.length() > 0) {
            sBuffer.append(" and ").append(rescond);
        }
        return sBuffer.toString();
    }

    @Override
    protected IResult crtResult() {
        ListResult result = new ListResult();
        init();
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("resname,rescode,deptname,pjname,pjcode,pjdept,stat,valwork,overwork,totalwork");
        result.setColNameList(sBuffer.toString());
        return result;
    }

    @Override
    protected Vector getData(String monthStr_acctYearStr) throws Exception {
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("select w.userid, w.username resname, w.EmployeeCode rescode, w.deptname deptname, base.projectname pjname, base.projectcode pjcode, base.pjdpt pjdept");
        sBuffer.append(",(case base.submitstate when 0 then '已保存' when 2 then '已拒绝' when 1 then (case base.approvalstate when 1 then '已审批' else '已提交' end) else '' end) stat");
        sBuffer.append(",nvl(base.valwork,0) valwork, nvl(base.overwork,0) overwork, nvl(base.valwork+base.overwork,0) totalwork from ");
        sBuffer.append("(");
        sBuffer.append(getPageSQL());
        sBuffer.append(") w");
        sBuffer.append(" left join ");
        sBuffer.append(" (select * from ");
        sBuffer.append("(select base.userid, pj.projectname, 0 pjtype, pj.projectcode, dpt.departmentowner pjdpt, base.projectid, wtd.submitstate, wtd.approvalstate, sum(wtd.manhour) valwork, sum(wtd.manovertime) overwork from wk_timesheet base, wk_timesheetdetail wtd");
        sBuffer.append(", pj_baseinfo pj, dpt_department dpt");
        sBuffer.append(" where wtd.timesheetid=base.timesheetid ");
        // Both union branches take the same date and status filters, so a change to one must be
        // repeated in the other.
        if (datecond != null && datecond.length() > 0) {
          sBuffer.append(" and ").append(datecond);
        }
        if (appcond != null && appcond.length() > 0) {
          sBuffer.append(" and ").append(appcond);
        }
        else {
          // Without a status condition, detail rows whose submit or approval state is -1 are
          // excluded.
          sBuffer.append(" and wtd.submitstate <> -1 and wtd.approvalstate <> -1");
        }
        sBuffer.append(" and pj.projectid=base.projectid and pj.delflag=0 and pj.type in (0,1) and pj.ISOPITEM <> 2");
        sBuffer.append(" and dpt.departmentid=pj.DEPARTMENTID");
        sBuffer.append(" group by base.userid, pj.projectname, pj.projectCode, dpt.departmentowner, base.projectid, wtd.submitstate, wtd.approvalstate");
        sBuffer.append(" union all ");
        sBuffer.append(" select base.userid, tk.taskname projectname, 2 pjtype, '' projectcode, '' pjdpt, tk.taskid projectid, wtd.submitstate, wtd.approvalstate, sum(wtd.manhour) valwork, sum(wtd.manovertime) overwork from wk_timesheet base, wk_timesheetdetail wtd");
        sBuffer.append(", pj_baseinfo pj, tk_baseinfo tk");
        sBuffer.append(" where wtd.timesheetid=base.timesheetid ");
        if (datecond != null && datecond.length() > 0) {
          sBuffer.append(" and ").append(datecond);
        }
        if (appcond != null && appcond.length() > 0) {
          sBuffer.append(" and ").append(appcond);
        }
        else {
          sBuffer.append(" and wtd.submitstate <> -1 and wtd.approvalstate <> -1");
        }
        sBuffer.append(" and pj.projectid=base.projectid and pj.delflag=0 and pj.ISOPITEM=2");
        // Tying tk.taskid to base.taskid makes each row a task of that project, and the task id
        // fills the projectid column.
        sBuffer.append(" and tk.projectid=pj.projectid and tk.taskid=base.taskid");
        sBuffer.append(" group by base.userid, tk.taskname, tk.taskid, wtd.submitstate, wtd.approvalstate");
        sBuffer.append(")) base");
        sBuffer.append(" on base.userid=w.userid");
        // Sorting by userid after username keeps each user's rows contiguous when names repeat;
        // getFilterData relies on that.
        sBuffer.append(" order by w.username,w.userid,base.pjtype, base.projectname");
        Vector res = dbm.executeQueryVector3(sBuffer.toString());
        return getFilterData(res);
    }

    private void init() {
        getFilterCond();
        Tools tools = new Tools();
        List holiday = tools.getCalList(dbm, 0L); //节假日
        dateUtil = new CalendarDateUtil(holiday);
        dateUtil.initWeekDate(dp.getStart(), dp.getFinish());
    }

    private void getFilterCond() {
        // Each match reassigns its field, so a later condition of the same type replaces an
        // earlier one.
        for (int i = 0; i < condlist.size(); i++) {
            if (condlist.get(i) instanceof ResCondition) {
              rescond = ( (ICondition) condlist.get(i)).makeSQL(); //FILTER
            }
            if (condlist.get(i) instanceof ProjectCondition) {
              // The project condition is rendered against pj.projectid, matching the pj alias used
              // by both page queries.
              pjcond = ( (ICondition) condlist.get(i)).makeSQL("ID", "pj.projectid"); //FILTER
            }
            if (condlist.get(i) instanceof TimesheetStatCondition) {
              appcond = ( (ICondition) condlist.get(i)).makeSQL("", "wtd"); //FILTER
            }
            if (condlist.get(i) instanceof TimesheetDateDayCondition) {
                TimesheetDateDayCondition acc = (TimesheetDateDayCondition) condlist.
                    get(i);
                datecond = acc.makeSQL("DATEPAIR", "wtd.timesheetdate"); //FILTER
                dp = (DatePair) acc.getCondition("DATEPAIR"); //ALL
            }
        }
    }

    /**
     * Groups adjacent rows by USERID, flushing each finished group through addSum with its running
     * sums and then restarting them. For user 12 with detail rows of 4h and 3.5h normal work, the
     * flush passes valSum 7.5 and the subtotal shows "7.5". Rows after the first in a group lose
     * RESNAME, RESCODE and DEPTNAME so the user's details appear once.
     */
    private Vector getFilterData(Vector res) throws Exception {
      Vector vResult = new Vector();
      double valSum = 0.0d, overSum = 0.0d;
      // preResName starts at -1 so the first row does not flush an empty group.
      int curResName = -1, preResName = -1;

      Vector vUser = new Vector();
      for (int i=0; i<res.size(); i++){
          Hashtable ht = (Hashtable)res.get(i);
          curResName = Integer.parseInt(ht.get("USERID").toString());
          if (curResName != preResName && preResName > 0){
              vResult.addAll(addSum(vUser, valSum, overSum));
              vUser = new Vector();
              valSum = 0.0d;
              overSum = 0.0d;
          }
          preResName = curResName;
          // Sums use the raw values before the puts below overwrite them with formatted strings.
          valSum += Double.parseDouble(ht.get("VALWORK").toString());
          overSum += Double.parseDouble(ht.get("OVERWORK").toString());
          ht.put("VALWORK", fmtNumber(Double.parseDouble(ht.get("VALWORK").toString())));
          ht.put("OVERWORK", fmtNumber(Double.parseDouble(ht.get("OVERWORK").toString())));
          ht.put("TOTALWORK", fmtNumber(Double.parseDouble(ht.get("TOTALWORK").toString())));
          if (vUser.size() >= 1){
              ht.put("RESNAME", "");
              ht.put("RESCODE", "");
              ht.put("DEPTNAME", "");
          }
          vUser.add(ht);
      }
      // Flushes the last group; an empty result set returns an empty Vector.
      if (preResName > 0){
          vResult.addAll(addSum(vUser, valSum, overSum));
      }
      return vResult;
    }

    /**
     * Emits a subtotal row carrying the first row's user name, code and department with blank
     * project fields, then the detail rows only when the first row has a non-empty PJNAME. A user
     * with no hours from the left join thus gets only a zero subtotal. The first detail row's user
     * fields are cleared after being copied, so they show only on the subtotal.
     */
    private Vector addSum(Vector vUser, double valSum, double overSum){
        Vector vResult = new Vector();
        boolean hasResName = false;
        if (vUser.size() >= 1) {
            Hashtable htSum = new Hashtable();
            Hashtable firstHt = (Hashtable) vUser.get(0);
            htSum.put("RESNAME", firstHt.get("RESNAME"));
            htSum.put("RESCODE", firstHt.get("RESCODE"));
            htSum.put("DEPTNAME", firstHt.get("DEPTNAME"));
            htSum.put("PJNAME", "");
            htSum.put("PJCODE", "");
            htSum.put("PJDEPT", "");
            htSum.put("STAT", "小计");
            htSum.put("VALWORK", fmtNumber(valSum));
            htSum.put("OVERWORK", fmtNumber(overSum));
            // The total is recomputed from the two sums, and every amount is stored as a formatted
            // string.
            htSum.put("TOTALWORK", fmtNumber((valSum + overSum)));

            if (firstHt.get("PJNAME") != null && firstHt.get("PJNAME").toString().length() > 0){
                hasResName = true;
            }
            vResult.add(htSum);
            firstHt.put("RESNAME", "");
            firstHt.put("RESCODE", "");
            firstHt.put("DEPTNAME", "");
        }
        if (hasResName){
            vResult.addAll(vUser);
        }
        return vResult;
    }
    private String fmtNumber(double n) {
        return df1.format(n);
    }

    /**
     * The long and int overloads format the same way; whole numbers print without a decimal point.
     */
    private String fmtNumber(long n) {
        return df1.format(n);
    }

    private String fmtNumber(int n) {
        return df1.format(n);
    }
}
